/*
 * Turns an entrust request into an activity launch. The request is either a numeric flag plus a
 * stock code, or a query-like DynaMenu string. startEntrust first checks that the flag is enabled
 * and sends the user to login if it is not. It then fills a Bundle with the code, flag and
 * DynaMenu and picks the target screen per flag. Every case except the routed 32031 one needs a
 * logged-in session whose sessionState is 0. Otherwise the bundle is parked in MallManager and
 * login opens, so the navigation data is kept across the login screen.
 */
package com.android.dazhihui.ui.delegate.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.FundActivity;
import com.android.dazhihui.ui.delegate.screen.FundActivityNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.ETFFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseEntrustNew;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundEntrust;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 打开委托。
 */
public final class EntrustLauncher {

    /**
     * Raw "key=value&..." string. startEntrust builds one from the flag and code when it is null.
     */
    private String dynaMenu;
    private int gotoFlag;
    private String stockCode;

    /**
     * Defaults to flag 31200 with an empty code. dynaMenu stays null and is built at launch.
     */
    public EntrustLauncher() {
        this(31200, "");
    }

    /**
     * Flag and code come only from dynaMenu. Absent keys leave gotoFlag at 0 and stockCode null,
     * and flag 0 is not enabled, so startEntrust would just open login.
     */
    public EntrustLauncher(String dynaMenu) {
        this.dynaMenu = dynaMenu;
        parseDynaMenu();
    }

    public EntrustLauncher(int gotoFlag, String stockCode) {
        this.gotoFlag = gotoFlag;
        this.stockCode = stockCode;
    }

    /**
     * Returns true when the request is handled: by launching, by opening login, or by doing
     * nothing on a null context. Returns false for an unmatched flag, or when login is needed but
     * hasMenu is false. The passed launcher's dynaMenu may be filled in as a side effect.
     */
    public static boolean startEntrust(Context context, EntrustLauncher entrust, boolean hasMenu) {
        boolean result = true;
        if (context == null) {
            return result;
        }

        // 判断该功能是否开放，未开放时提示登录
        boolean loggable;
        // The first group of flags is always enabled, the next two groups follow AppConfig
        // switches, and any other flag is treated as not open.
        switch (entrust.gotoFlag) {
            case 31801:
            case 31901:
            case 32001:
            case 32011:
            case 32031:
                loggable = true;
                break;
            case 31200:
            case 31201:
            case 31202:
            case 31203:
                loggable = AppConfig.isSupportTradeOpenFund();
                break;
            case 31300:
            case 31301:
            case 31302:
                loggable = AppConfig.isSupportTradeIfund();
                break;
            default:
                loggable = false;
                break;
        }

        if (!loggable) {
            TradeSession.openLogin(context);
            return result;
        }

        Resources res = DzhApplication.getInstance().getResources();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("codes", entrust.stockCode);
        bundle.putString("gotoFlag", String.valueOf(entrust.gotoFlag));
        // The default launcher gets "QSID=31200&code=". The string is stored on the launcher, so
        // later calls with the same instance reuse it.
        if (entrust.dynaMenu == null) {
            entrust.dynaMenu = "QSID=" + entrust.gotoFlag + "&code=" + entrust.stockCode;
        }
        bundle.putString("DynaMenu", entrust.dynaMenu);

        // 未登录时交由 TradeSession 打开委托
        boolean needLogin = false;
        switch (entrust.gotoFlag) {
            case 31801:
                // Being logged in is not enough: sessionState must also be 0. Otherwise the login
                // path runs and is passed that state.
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    bundle.putString("name", res.getString(R.string.ETFFundMenu_SingleMarketBuy));
                    intent.setClass(context, ETFFundMenu.class);
                } else {
                    needLogin = true;
                }
                break;
            case 31200:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    if (AppConfig.isSupportFundVersionNew()) {
                        intent.setClass(context, FundActivityNew.class);
                    } else {
                        intent.setClass(context, FundActivity.class);
                    }
                } else {
                    needLogin = true;
                }
                break;
            case 31201:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    // Flags 31201 and 31202 differ only in this screenId, 0 or 1, passed to the
                    // same entrust screen.
                    bundle.putInt("screenId", 0);
                    if (AppConfig.isSupportFundVersionNew()) {
                        intent.setClass(context, FundEntrustNew.class);
                    } else {
                        intent.setClass(context, FundEntrust.class);
                    }
                } else {
                    needLogin = true;
                }
                break;
            case 31202:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    bundle.putInt("screenId", 1);
                    if (AppConfig.isSupportFundVersionNew()) {
                        intent.setClass(context, FundEntrustNew.class);
                    } else {
                        intent.setClass(context, FundEntrust.class);
                    }
                } else {
                    needLogin = true;
                }
                break;
            case 31203:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    bundle.putInt("id_Mark", 11906);
                    bundle.putString("name_Mark", context.getString(R.string.HZ_JJSH));
                    bundle.putInt("mark_type", 3);
                    intent.setClass(context, FundFragmentActivity.class);
                } else {
                    needLogin = true;
                }
                break;
            case 31901:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    bundle.putInt("mark_id", 0);
                    bundle.putString("mark_name", res.getString(R.string.HZ_HBJJSG));
                    intent.setClass(context, TianfuFundEntrust.class);
                } else {
                    needLogin = true;
                }
                break;
            case 32011:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    if(AppConfig.getFlag()==8647||AppConfig.getFlag()==8621) {
                        intent.setClass(context, OfferRepurchaseEntrustNew.class);
                    }else {
                        intent.setClass(context, OfferRepurchaseEntrustNew.class);
                    }
                } else {
                    needLogin = true;
                }
                break;
            case 32001:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    bundle.putInt("id_Mark", 12308);
                    bundle.putString("name_Mark", res.getString(R.string.CashBaoMenu_ZJBLGDSZ));
                    intent.setClass(context, CashBaoEntrust.class);
                } else {
                    needLogin = true;
                }
                break;
            case 32031:
                // This flag has no login check here. PageRouter builds the intent from the
                // context, bundle and flag, and the bundle is put onto that intent again below.
                intent = PageRouter.resolveIntent(new PageRequest(context, bundle, 0, 32031));
                break;
            case 31300:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    intent.setClass(context, IFundMenu.class);
                }else{
                    needLogin = true;
                }
                break;
            case 31301:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    bundle.putString("name", context.getResources().getString(R.string.HZ_CNRG));
                    intent.setClass(context, IFundMenu.class);
                }else{
                    needLogin = true;
                }
                break;
            case 31302:
                if (TradeSession.isLoggedIn() && 0 == TradeSession.sessionState) {
                    bundle.putString("name", context.getResources().getString(R.string.HZ_CNSG));
                    intent.setClass(context, IFundMenu.class);
                }else{
                    needLogin = true;
                }
                break;
            default:
                result = false;
                break;
        }

        // Without a menu, a request that needs login is refused and nothing is shown. Otherwise
        // entrust_mode 0 is added, and the bundle is stored in MallManager before login opens.
        if (needLogin) {
            if (!hasMenu) {
                return false;
            }
            bundle.putInt("entrust_mode", 0);
            MallManager.getInstance().setNavBundle(bundle);
            TradeSession.openLogin(context, TradeSession.sessionState);
            return true;
        }
        // The bundle is attached only here, after the switch, so every extra added by the chosen
        // case is included.
        if (result) {
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        return result;
    }

    /**
     * Splits on & and then on =, using only the first value after each key.
     * "QSID=31201&code=600000" sets gotoFlag to 31201 and stockCode to "600000". Pairs with no
     * value, such as "code=", split to one element and are ignored, as are unknown keys.
     */
    private void parseDynaMenu() {
        if (dynaMenu == null) {
            return;
        }

        String[] ds = null;
        String[] dynaMenus = dynaMenu.split("&");
        for (String s : dynaMenus) {
            ds = s.split("=");
            if (ds.length > 1) {
                if (ds[0].equals("QSID")) {
                    gotoFlag = Functions.toInt(ds[1]);
                } else if (ds[0].equals("code")) {
                    stockCode = ds[1];
                }
            }
        }
    }

}
