package com.android.dazhihui.ui.delegate.account;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

/**
 * Maps a PageRequest to an Intent or Fragment, letting an installed resolver take precedence.
 */
public final class PageRouter {
  /**
   * The default resolver always returns null, so the built-in INIT and MAIN mapping applies until
   * setResolver is called.
   */
  private static IntentResolver resolver = new IntentResolver() {
    @Override
    public Intent resolve(PageRequest request) {
      return null;
    }
  };

  public interface IntentResolver {
    Intent resolve(PageRequest request);
  }

  /**
   * Null is ignored so resolver is never null.
   */
  public static void setResolver(IntentResolver newResolver) {
    if (newResolver != null) {
      resolver = newResolver;
    }
  }

  public static Intent resolveIntent(PageRequest request) {
    Intent intent = new Intent();
    intent = resolver.resolve(request);
    // Other types get no target class and return the request's Intent as it is, possibly empty.
    if (intent == null) {
      switch (request.type) {
        case PageRequest.INIT:
          request.setTargetClass(InitScreen.class);
          break;
        case PageRequest.MAIN:
          request.setTargetClass(MainScreen.class);
          break;
        case 5002: // the business outlets near the user (营业网点), asked for by the mine tab
          request.setTargetClass(com.android.businessoutlets.ui.businessoutlets.OutletsActivity.class);
          break;
        case 5028: // a pushed message's detail, asked for by the message centre's rows (MessageUtils.openMessageDetail)
          request.setTargetClass(com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSystemDetailScreen.class);
          break;
        case 5005: // 账户管理, asked for by the mine tab's account icon: the phone account's page (修改 / 注销手机号)
          request.setTargetClass(com.android.dazhihui.ui.delegate.screen.trade.MobileAccountManagerScreen.class);
          break;
        case 5016: { // the web page of the request's "url" (the mine tab's 客户账单, a web page's upchina://router/gotourl)
          request.setTargetClass(com.android.dazhihui.ui.screen.BrowserActivity.class);
          android.os.Bundle carried = request.extras != null ? request.extras : request.getIntent().getExtras();
          request.getIntent().putExtra("nexturl", carried == null ? null : carried.getString("url"));
          break;
        }
        case 5000: // the stock account opening (股票开户) and
        case 5003: // the online business hall (掌厅): the broker's web pages, in the app's browser
          request.setTargetClass(com.android.dazhihui.ui.screen.BrowserActivity.class);
          boolean opening = request.type == 5000;
          request.getIntent().putExtra("nexturl", request.getContext().getString(
              opening ? com.android.dazhihui.R.string.OpenAccountUrl : com.android.dazhihui.R.string.PalmHallUrl));
          request.getIntent().putExtra("names", request.getContext().getString(
              opening ? com.android.dazhihui.R.string.item_gupiaokaihu : com.android.dazhihui.R.string.item_zhangting));
          break;
      }
      intent = request.getIntent();
    }
    return intent;
  }

  public static Fragment resolveFragment(PageRequest request) {
    // The fragment is created once and cached on the request, so repeated calls return the same
    // instance.
    if (request.fragment == null) {
      request.fragment = PageRequest.createFragment(request.fragmentClass);
    }
    return request.fragment;
  }
}
