/*
 * A trading screen that hosts either a query fragment or an entrust fragment and lets the user
 * flip between two table view modes from the header. configureHeader reads the stored view mode
 * when markType is 1 and picks the header flags and right-hand icon. initViews then pushes that
 * mode into the current table fragment. A header tap with tag 3 flips the stored mode, reloads it
 * into viewMode and reruns refreshHeaderImage, so the fragment and the icon follow the stored
 * setting.
 */
package com.android.dazhihui.ui.delegate.screen.financial;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 理财页面
 *
 */
public class FinancialFragmentActivity extends TradeBaseFragmentActivity {

  @Override
  protected final void initViews() {
    super.initViews();
    // Applies the current viewMode to the header icon and to the current fragment once the base
    // initialisation has run.
    this.refreshHeaderImage();
  }

  private void refreshHeaderImage() {
    // Only table fragments take a view mode; any other fragment is left alone and just the header
    // icon changes.
    if (currentFragment instanceof TradeTableBaseFragment) {
      ((TradeTableBaseFragment) currentFragment).setViewMode(viewMode);
    }
    // 更新标题栏图标
    if (viewMode == ViewMode.ORIGINAL) {
      header.setRightImage(getResources().getDrawable(R.drawable.card));
    } else {
      header.setRightImage(getResources().getDrawable(R.drawable.list));
    }
  }

  @Override
  public final BaseFragment createFragment(int index) {
    BaseFragment fragment = null;
    Bundle bundle = new Bundle();
    // Index 1 gives the query fragment and index 2 the entrust fragment, both with the same
    // category in their arguments; any other index returns null and no bundle is attached.
    switch (index) {
           case 1:
               fragment = new FinancialQueryFragment();
              bundle.putInt("category", category);
              break;
             case 2:
               fragment = new FinancialEntrustFragment();
             bundle.putInt("category", category);
        break;
    }
    if (fragment != null) {
      fragment.setArguments(bundle);
    }
    return fragment;
  }

  @Override
  public final boolean onHeaderClick(View v) {
    int tag = (Integer) v.getTag();
    if (tag == 0) {
      finish();
    } else if (tag == 3) {
      // Relies on the two modes having values 0 and 1: 1 - value maps 0 to 1 and 1 to 0. The field
      // is then re-read from AppConfig2 rather than set locally, so it matches what was stored.
      AppConfig2.getInstance().setViewMode(1 - viewMode.value); // 存储切换定义
      viewMode = AppConfig2.getInstance().viewMode; // 切换数据

      refreshHeaderImage();
    }
    // Returns false for every tag, including the ones it handled.
    return false;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    // Only markType 1 gets the list-switch flags and the view-mode icon, and only this branch
    // reloads viewMode from AppConfig2; other mark types keep the base header unchanged.
    if (markType == 1) {

      super.configureHeader(context, config);
      //支持列表切换时，显示列表切换按钮,否则不显示
      if (AppConfig.isSupportListSwitch()) {
        config.flags = 8232;
      } else {
        config.flags = 40;
      }
      viewMode = AppConfig2.getInstance().viewMode;
      if (viewMode == ViewMode.ORIGINAL) {
        config.rightImage = getResources().getDrawable(R.drawable.card);
      } else if (viewMode == ViewMode.NEW) {
        config.rightImage = getResources().getDrawable(R.drawable.list);
      }
    } else {
      super.configureHeader(context, config);
    }
  }

}
