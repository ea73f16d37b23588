/*
 * Hosts a fragment chosen at run time beneath a header built in code. init lays out a vertical
 * LinearLayout holding a DzhHeader and a FrameLayout, titles the header from the templateTitle
 * extra, and on first creation instantiates the fragment class named by the name extra, passing
 * all intent extras as its arguments. When bundle is not null no fragment is added, so the one the
 * fragment manager restores is kept rather than duplicated.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class TemplateActivity extends BaseActivity
{
  @Override
  protected void init(Bundle bundle)
  {
    LinearLayout rootLayout = new LinearLayout(this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    DzhHeader dzhHeader = new DzhHeader(this, null);
    dzhHeader.setBackgroundResource(R.drawable.title_bg);
    dzhHeader.setup(this, new DzhHeader.HeaderConfigListener()
    {
      @Override
      public final void setHeader(DzhHeader header)
      {
      }

      @Override
      public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig)
      {
        headerConfig.flags = 4392;
        headerConfig.clickListener = new DzhHeader.HeaderClickListener()
        {
          @Override
          public final boolean onHeaderClick(View view)
          {
            // Only the tag-0 button finishes the activity and reports the click as handled; every
            // other tag falls to default and returns false.
            switch (((Integer)view.getTag()).intValue())
            {
            default:
              return false;
            case 0:
            }
            TemplateActivity.this.finish();
            return true;
          }
        };
      }
    });
    // Width -1 is MATCH_PARENT, and the height comes from the title_height dimension.
    rootLayout.addView(dzhHeader, -1, getResources().getDimensionPixelSize(R.dimen.title_height));
    FrameLayout container = new FrameLayout(this);
    // The container is built in code without a layout id, so it is given one here. The fragment
    // transaction needs an id to place the fragment, and it must stay the same across recreation.
    container.setId(TemplateActivity.class.getName().hashCode());
    rootLayout.addView(container);
    setContentView(rootLayout);
    if (getIntent() != null)
    {
      Bundle extras = getIntent().getExtras();
      String fragmentName = extras.getString("name");
      dzhHeader.setTitle(extras.getString("templateTitle"));
      if (bundle == null)
      {
        BaseFragment fragment = (BaseFragment)Fragment.instantiate(this, fragmentName, extras);
        fragment.setBundleArgs(extras);
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
      }
    }
  }
}
