package com.android.dazhihui.ui.model.stock;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.stock.OptionalStockHomeFragment;
import com.android.dazhihui.ui.screen.stock.market.AHParityListFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBJStockExchangeFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketChuangYeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketKCFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListScreenFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketMoreFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketForeignExchangeFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSHKFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * The markets the quote server ranks (a tree of {@link MarketVo}: a menu holds the lists that open
 * under it, a list's id is the quote server's list id) and the pages of the market tab's menu. The market pages open
 * 沪深市场's and 涨速排名's lists by index: 沪深市场 holds 北交所 at 1 where the Beijing market is on (上证A股 at 1 where
 * it is off) and 科创板 after 深证A股 (at 4, or 3); 涨速排名 holds 科创板 at 2. 创业板 is found by name, as are 外汇's
 * lists that its page's titles open (全球外汇, 国际贵金属, and 人民币外汇 under the title 人民币中间价).
 */
public final class MarketManager {
    private static MarketManager instance;

    private final ArrayList<MarketVo> markets = new ArrayList<>();
    /** Market names the user opened, with the code they came from, not yet sent. */
    private final ArrayList<String[]> pendingActions = new ArrayList<>();

    private MarketManager() {
        MarketVo hs = new MarketVo("沪深市场", true, false, 0);
        hs.addChild(new MarketVo("沪深A股", false, false, 0));
        if (AppConfig.isSupportBjStockExchange()) {
            hs.addChild(new MarketVo("北交所", false, false, 47));
        }
        hs.addChild(new MarketVo("上证A股", false, false, 1));
        hs.addChild(new MarketVo("深证A股", false, false, 2));
        hs.addChild(new MarketVo("科创板", false, false, 72));
        hs.addChild(new MarketVo("创业板", false, false, 3));
        markets.add(hs);
        MarketVo decision = new MarketVo("决策", true, false, 0);
        decision.addChild(new MarketVo("涨幅排名", false, false, 0));
        decision.addChild(new MarketVo("跌幅排名", false, false, 0));
        decision.addChild(new MarketVo("成交额排名", false, false, 0));
        MarketVo speed = new MarketVo("涨速排名", true, false, 0);
        speed.addChild(new MarketVo("沪深A股", false, false, 0));
        speed.addChild(new MarketVo("创业板", false, false, 3));
        speed.addChild(new MarketVo("科创板", false, false, 72));
        decision.addChild(speed);
        markets.add(decision);
        markets.add(new MarketVo("板块", false, true, 100));
        markets.add(new MarketVo("股指", false, false, -100));
        MarketVo forex = new MarketVo("外汇", true, false, 0);
        forex.addChild(new MarketVo("全球外汇", false, false, 2317));
        forex.addChild(new MarketVo("国际贵金属", false, false, 2318));
        forex.addChild(new MarketVo("人民币外汇", false, false, 2319));
        markets.add(forex);
    }

    public static synchronized MarketManager get() {
        if (instance == null) {
            instance = new MarketManager();
        }
        return instance;
    }

    /** The market of that name, searched through the whole tree; null when there is none. */
    public MarketVo getMarketVo(String name) {
        return find(markets, name);
    }

    private static MarketVo find(ArrayList<MarketVo> list, String name) {
        for (MarketVo vo : list) {
            if (vo.getName().equals(name)) {
                return vo;
            }
            MarketVo child = find(vo.getChildList(), name);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The lists under the market of that name (empty when it has none). */
    public ArrayList<MarketVo> getChildList(String name) {
        MarketVo vo = getMarketVo(name);
        return vo == null ? new ArrayList<MarketVo>() : vo.getChildList();
    }

    /** Notes that the user opened a market (by name) from code, for the next report. */
    public void setStatisticsUserAction(String code, String name) {
        synchronized (pendingActions) {
            pendingActions.add(new String[]{code, name});
        }
    }

    /** Counts the markets opened since the last call into the statistics report, by market id. */
    public void sendMarketType() {
        synchronized (pendingActions) {
            for (String[] action : pendingActions) {
                MarketVo vo = getMarketVo(action[1]);
                if (vo != null) {
                    Functions.statisticsCount(action[0], vo.getId());
                }
            }
            pendingActions.clear();
        }
    }

    /** The list page of a market (args carry it as "market_vo"). */
    public MarketBaseFragment createFragment(Bundle args, MarketVo vo) {
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putParcelable("market_vo", vo);
        return MarketListScreenFragment.newInstance(bundle);
    }

    /**
     * The page of a tab of the market menu: a link tab (type "2" or "3") is a browser page of its
     * link, a market tab the page of its name (自选 the user's self-selected stocks), else the list
     * of the market of that name.
     */
    public BaseFragment createFragmentByMarketType(MarketMenuVo.MenuItem item) {
        if (("2".equals(item.getType()) || "3".equals(item.getType())) && !TextUtils.isEmpty(item.getUrlPath())) {
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", item.getUrlPath());
            bundle.putBoolean("ISSHOWTITLE", false);
            return BrowserFragment.newInstance(bundle);
        }
        String name = item.getName() == null ? "" : item.getName();
        switch (name) {
            case "自选":
                return new OptionalStockHomeFragment();
            case "综合":
                return new MarketHSPlateFragment();
            case "沪深":
                return new MarketHSFragment();
            case "板块":
                return new MarketPlateFragment();
            case "指数":
            case "股指":
                return new MarketIndexFragment();
            case "港股":
                return new MarketHKFragment();
            case "美股":
                return new MarketUSFragment();
            case "港美":
            case "港美股":
                return new MarketUSHKFragment();
            case "全球":
                return new MarketGlobalFragment();
            case "科创板":
                return new MarketKCFragment();
            case "创业板":
                return new MarketChuangYeBanFragment();
            case "北交所":
                return new MarketBJStockExchangeFragment();
            case "外汇":
                return new MarketForeignExchangeFragment();
            case "AH股":
                return AHParityListFragment.newInstance(new Bundle());
            case "更多":
            case "其他":
                return new MarketMoreFragment();
            default:
                MarketVo vo = getMarketVo(name);
                Bundle bundle = null;
                if (vo != null) {
                    bundle = new Bundle();
                    bundle.putParcelable("market_vo", vo);
                }
                return MarketListScreenFragment.newInstance(bundle);
        }
    }
}
