package com.android.dazhihui.util;

import android.content.res.Resources;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.delegate.model.TradeSession;

public final class AppConfig {
    public static String changePasswordUrl = "https://wsyyt.broker-a.example/m/ygt/index.html#!/myAccount/CommuPwd.html";
    public static boolean testFlag = false;
    /**
     * Holds the last list written by getServerAddresses or refreshDispatch; getServerAddresses
     * recomputes it on every call instead of returning what is stored.
     */
    private static String[] serverAddresses;
    private static String[] serverNames;
    private static boolean testEnabled = false;
    private static String qsFlag;
    private static String qsName;
    /**
     * 0 marks "not read yet", so a resource value of 0 is never cached and R.integer.flag is read
     * again on each call, with the same result.
     */
    private static int flag;
    /**
     * Same 0 sentinel as flag; getMarginGtFlag also falls back to this value.
     */
    private static int gtFlag;
    //融资融券业务标识
    private static int marginGtFlag;
    private static int[] levelCodes = null;
    private static int[] levelCodesAlt = null;
    private static String[] serverNamesAlt = null;
    private static String[] serverAddressesAlt = null;
    /**
     * Boolean rather than boolean so that null can mark "not read yet"; it is unboxed on return.
     */
    private static Boolean technologySupport;
    private static Boolean marketPriceGetCount;
    private static String listShowMode;
    private static String mobileMode;
    private static String softAlias;
    /**
     * Any negative value means "not read yet", so a negative resource value is read again on every
     * call.
     */
    private static int refreshShowMode = -1;

    /**对应tradeMainMenu下的**.xml的name值*/
    private static String directoryName;
    /**
     * Picks the source on each call. Test mode without the common-json test takes the comma-split
     * test list, for example "a,b" gives {"a","b"}. Outside test mode, a static home page takes
     * the comma-split production list, and otherwise the list comes from
     * DispatchManager.getServers(). When test and common-json test are both on, the test branch is
     * skipped and the non-test sources are used.
     */
    public static String[] getServerAddresses() {
        if (isTestMode() && !isCommonJsonTest()) {
            serverAddresses = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_TEST).split(",");
        } else {
            if(isStaticHomePage()){
                serverAddresses = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER).split(",");
            }else{

                // Whatever DispatchManager holds at the moment of the call is returned, so calling
                // this before the dispatch has filled it gives that earlier state.
                serverAddresses = DispatchManager.getInstance().getServers();
            }
        }

        return serverAddresses;
    }

    /**
     * Unlike getServerAddresses, the static-home flag plays no part here: outside the test branch
     * the names always come from DispatchManager's serverNames field.
     */
    public static String[] getServerNames() {
        if (isTestMode() && !isCommonJsonTest()) {
            serverNames = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_NAME).split(",");
        } else {
            serverNames = DispatchManager.getInstance().serverNames;
        }

        return serverNames;
    }

    /**
     * Each list is taken separately from the arrays saved in AppDatabase under the dispach_* keys.
     * A null or empty saved array falls back to DispatchManager for that list alone, so the
     * addresses may come from the database while the names come from DispatchManager. The next
     * getServerAddresses or getServerNames call overwrites these fields, so the values written
     * here last only until then.
     */
    public static void refreshDispatch(){
        String[] serverAddressesJson = AppDatabase.getInstance().getStringArray("dispach_address_from_json");
        String[] serverNamesJson = AppDatabase.getInstance().getStringArray("dispach_name_from_json");

        if (serverAddressesJson==null || serverAddressesJson.length==0){
            serverAddresses = DispatchManager.getInstance().getServers();
        }else{
            serverAddresses = serverAddressesJson;
        }

        if (serverNamesJson==null || serverNamesJson.length==0){
            serverNames = DispatchManager.getInstance().serverNames;
        }else{
            serverNames = serverNamesJson;
        }
    }
    /**
     * R.bool.test is read on every call; testEnabled only keeps the latest result and is not a
     * cache.
     */
    public static boolean isTestMode() {
        testEnabled = DzhApplication.getInstance().getResources().getBoolean(R.bool.test);
        return testEnabled;
    }

    /**
     * Only consulted together with isTestMode: it turns the test-server branch off even when test
     * mode is on.
     */
    private static boolean isCommonJsonTest() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.common_json_test);
    }
    public static boolean isDispatchFromJson(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.DISPATCH_FROM_JSON);
    }

    /** Trade answers start a check of the trade configuration files. */
    public static boolean isTradeCheckEnabled() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.TRADE_CHECK_ENABLED);
    }

    /**
     * Cached after the first read; getTradeName also falls back to this value for flags that have
     * no fixed name.
     */
    public static String getQsFlag() {
        if (qsFlag == null) {
            qsFlag = DzhApplication.getInstance().getResources().getString(R.string.qsflag);
        }
        return qsFlag;
    }

    public static String getQsName() {
        if (qsName == null) {
            qsName = DzhApplication.getInstance().getResources().getString(R.string.qsname);
        }
        return qsName;
    }

    /** scheme://host:port that the SANBAN_CFG / SANBAN_CYB configs are fetched from instead of the code's; null: the code's address. */
    private static String sanbanBaseUrl;

    /** Points the start's STAR / ChiNext config requests at another server (tests and runs: the stand-in WebServer). */
    public static void setSanbanBaseUrl(String url) {
        // Nothing is cached here: each getSanbanCfg or getSanbanCyb call rebases its resource URL
        // with the current value, so a change takes effect on the next call, and null restores the
        // resource address.
        sanbanBaseUrl = url;
    }

    /**
     * With a null base the SANBAN_CFG string is returned unchanged; otherwise its scheme and host
     * part is replaced as rebase describes.
     */
    public static String getSanbanCfg() {
        return rebase(DzhApplication.getInstance().getResources().getString(R.string.SANBAN_CFG), sanbanBaseUrl);
    }

    public static String getSanbanCyb() {
        return rebase(DzhApplication.getInstance().getResources().getString(R.string.SANBAN_CYB), sanbanBaseUrl);
    }

    public static int getFlag() {
        if (flag == 0) {
            flag = DzhApplication.getInstance().getResources().getInteger(R.integer.flag);
        }
        return flag;
    }

    public static int getGtFlag() {
        if (gtFlag == 0) {
            gtFlag = DzhApplication.getInstance().getResources().getInteger(R.integer.gtflag);
        }
        return gtFlag;
    }

    /**
     * The result is cached once read. A value of 0 is never cached, so in that case both resources
     * are read again on the next call.
     */
    public static int getMarginGtFlag() {
        if (marginGtFlag == 0) {
            // 获取融资融券类型标识，未配置(-1)时沿用gtflag
            marginGtFlag = DzhApplication.getInstance().getResources().getInteger(R.integer.margingtflag);

            // -1 in the resource means "not configured". The gtflag value is then copied in, so
            // later calls return it without reading margingtflag again, unless that copied value
            // is 0.
            if (marginGtFlag == -1) {
                marginGtFlag = getGtFlag();
            }
        }
        return marginGtFlag;
    }

    /**
     * Three flag values are checked in order and map to fixed display names. Any other flag
     * returns the qsflag resource string, not the qsname one.
     */
    public static String getTradeName(){
        if (8606 == AppConfig.getFlag()) {
            return "示例券商一";
        } else if (8617 == AppConfig.getFlag()) {
            return "示例券商二";
        }else if (8660 == AppConfig.getFlag()){
            return "示例券商三";
        }else{
            return getQsFlag();
        }
    }
    public static boolean isSupportTradeNewStock(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_NEWSTOCK);
    }

    /**
     * 输入账号支持融资融券
     */
    public static boolean isSupportMargin() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN);
    }

    public static boolean isSupportMarginNewStock(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN_NEWSTOCK);
    }

    public static boolean isSupportTradeOtc(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OTC);
    }

    public static boolean isSupportTradeGgt(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_GGT);
    }

    /** Whether an entrust screen tags a stock with a price limit (extended status bit 20) next to its limit prices. */
    public static boolean isShowPriceLimitTag() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isShowPriceLimitTag);
    }

    public static boolean isSupportNationalDebt(){
        return   DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NATIONAL_DEBT);
    }

    public static boolean isSupportFundNewInterface(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT__FUND_NEW_INTERFACE);
    }

    public static boolean isSupportTradeSgt(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_SGT);
    }

    public static boolean isSupportTradeOpenFund(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OPENFUND);
    }

    public static boolean isSupportTradeCashbao(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_CASHBAO);
    }

    public static boolean isSupportTradeIfund(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_IFUND);
    }

    public static boolean isSupportTradeOfferRepurchase(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_OFFERREPURCHASE);
    }

    public static boolean isSupportTradeAgreedRepurchase(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_AGREEDREPURCHASE);
    }

    public static boolean isSupportStockOption(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_STOCKOPTION);
    }

    /** 统一登录: 一次交易登录后在普通、信用、期权账户之间切换 */
    public static boolean isUnifiedLogin(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_UNIFIED_LOGIN);
    }

    public static boolean isSupportGgtOpen(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_GGTOPEN);
    }

    /**
     * 是否支持科技项目覆盖（取自配置，首次读取后缓存）
     */
    public static boolean isSupportTechnology() {
        // Read once and then served from technologySupport. This is a different resource from
        // SUPPORT_HQ_TECHNOLOGY, which isSupportHqTechnology reads uncached.
        if (technologySupport == null) {
            technologySupport = DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TECHNOLOGY);
        }
        return technologySupport;
    }

    /** Whether trade headers show the more button (list / card switch) beside the refresh one. */
    public static boolean isNewHeaderStyle() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.NEW_HEADER_STYLE);
    }

    /** How the credit screen's cancel tab works: 0 the list of cancellable orders (12140), else the cancel screen. */
    public static int getCancelMode() {
        return DzhApplication.getInstance().getResources().getInteger(R.integer.CANCEL_MODE);
    }

    /**
     * Cached in the same way as isSupportTechnology, through a null-able Boolean.
     */
    public static boolean isSupportMarketPriceGetCount() {
        if (marketPriceGetCount == null) {
            marketPriceGetCount = DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARKET_PRICE_GET_COUNT);
        }
        return marketPriceGetCount;
    }
    /**
     * 默认列表模式
     */
    public static int getListShowMode(){
        if(listShowMode ==null){
            listShowMode = DzhApplication.getInstance().getResources().getString(R.string.listShowMode);
        }
        return Integer.valueOf(listShowMode).intValue();
    }
    /**
     * Same pattern as getListShowMode, reading the resource named moblieMode; a non-numeric value
     * throws NumberFormatException.
     */
    public static int getMobileMode() {
        if(mobileMode ==null){
            mobileMode = DzhApplication.getInstance().getResources().getString(R.string.moblieMode);
        }
        return Integer.valueOf(mobileMode);
    }
    /**返回APP的SoftName**/
    public static String getSoftAlias(){
        if (softAlias == null) {
            softAlias = DzhApplication.getInstance().getResources().getString(R.string.SOFT_ALIAS);
        }
        return softAlias;
    }

    /**默认的刷新时间**/
    public static int getRefreshShowMode() {
        // A negative resource value never satisfies the cache, so it is read again each time.
        if (refreshShowMode < 0) {
            refreshShowMode = DzhApplication.getInstance().getResources().getInteger(R.integer.refreshShowMode);
        }
        return refreshShowMode;
    }

    /** Prefix of this app's folders under the cache directory: its directory name. */
    public static String getDirPrefix() {
        // Returns exactly the cached directory name, so both getters change together.
        return getDirectoryName();
    }

    /**对应tradeMainMenu下的**.xml的name值**/
    public static String getDirectoryName() {
        if (directoryName == null) {
            directoryName = DzhApplication.getInstance().getResources().getString(R.string.DirectoryName);
        }
        return directoryName;
    }

    /**dispach的地址**/
    private static String dispatchUrl;

    /** Points the start's dispatch request at another address (tests and runs: the stand-in web server). */
    public static void setDispatchUrl(String url) {
        // Once set, getDispatchUrl returns this value and never reads DISPATCH_URL. Setting null
        // makes the next get read the resource again. The other URL setters below follow the same
        // pattern for their own fields.
        dispatchUrl = url;
    }
    /**
     * A value cached here stays for the life of the process unless setDispatchUrl replaces it.
     */
    public static String getDispatchUrl() {
        if (dispatchUrl == null) {
            dispatchUrl = DzhApplication.getInstance().getResources().getString(R.string.DISPATCH_URL);
        }
        return dispatchUrl;
    }

    /**首页图片的地址**/
    private static String homePageUrl;
    public static String getHomePageUrl() {
        if (homePageUrl == null) {
            homePageUrl = DzhApplication.getInstance().getResources().getString(R.string.HOME_PAGE_URL);
        }
        return homePageUrl;
    }

    /**新股申购json的地址**/
    public static String getXgsgJsonUrl() {
        return DzhApplication.getInstance().getResources().getString(R.string.XGSG_JSON);
    }

    /**其他分类json的地址**/
    public static String getOtherJsonUrl() {
        return DzhApplication.getInstance().getResources().getString(R.string.OTHER_JSON);
    }

    /**公告列表json的地址**/
    private static String noticeListUrl;
    /**
     * Unlike the resource-backed URLs, this one comes from the dispatch response held by
     * DispatchManager.
     */
    public static String getNoticeListUrl() {
        if (noticeListUrl == null) {
            DispatchBean.Notice notice = DispatchManager.getInstance().notice;
            // While the dispatch has no notice, the field stays null, so null is returned and the
            // next call looks again; once a URL is found it is cached.
            if(notice != null){
                noticeListUrl = notice.getNoticelisturl();
            }
        }
        return noticeListUrl;
    }

    /**广告图片的地址**/
    private static String advertisingImagesUrl;
    public static String getAdvertisingImagesUrl() {
        if (advertisingImagesUrl == null) {
            advertisingImagesUrl = DzhApplication.getInstance().getResources().getString(R.string.ADVERTISING_IMAGES_URL);
        }
        return advertisingImagesUrl;
    }

    /**功能分类的地址**/
    private static String functionalAppListUrl;

    /** Points the function list at another address (tests: the stand-in web server). */
    public static void setFunctionalAppListUrl(String url) {
        functionalAppListUrl = url;
    }
    public static String getFunctionalAppListUrl() {
        if (functionalAppListUrl == null) {
            functionalAppListUrl = DzhApplication.getInstance().getResources().getString(R.string.FUNCTIONAL_APP_LIST_URL);
        }
        return functionalAppListUrl;
    }

    /**根据券商标志获取风险提示文件地址*/
    private static String functionalKfrxUrl;
    public static String getFunctionalKfrxUrl() {
        if (functionalKfrxUrl == null) {
            // Built from the resource prefix plus the flag: with flag 1234 the result is the
            // prefix followed by "1234.json". It is cached, so a later change of flag does not
            // affect it.
            functionalKfrxUrl = DzhApplication.getInstance().getResources().getString(R.string.FUNCTIONAL_KFRX_URL) + AppConfig.getFlag() + ".json";
        }
        return functionalKfrxUrl;
    }

    /**IPO申购功能中打新分析地址**/
    private static String newStockAnalyseUrl;
    public static String getNewStockAnalyseUrl() {
        if (newStockAnalyseUrl == null) {
            newStockAnalyseUrl = DzhApplication.getInstance().getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL);
        }
        return newStockAnalyseUrl;
    }

    /**资讯频道标题json的地址**/
    private static String newsTitleJsonUrl;

    /** Points the news channel's title config at another address (tests: the stand-in web server). */
    public static void setNewsTitleJsonUrl(String url) {
        newsTitleJsonUrl = url;
    }
    /**
     * The first matching option decides the suffix. News distribution gives flag + "_31.json",
     * burying point gives "_34td.json", and two specific flags use a fixed host. Everything else
     * gives "_30.json", so flag 1234 with neither option yields the prefix + "1234_30.json".
     */
    public static String getNewsTitleJsonUrl() {
        if (newsTitleJsonUrl == null) {
            if(AppConfig.isSupportNewsDistribute()){
                newsTitleJsonUrl = DzhApplication.getInstance().getResources().getString(R.string.URL_NEWS_TITLE_JSON_NEW) + AppConfig.getFlag() + "_31.json";
            }else if(AppConfig.isSupportBuryingPoint()){
                newsTitleJsonUrl = DzhApplication.getInstance().getResources().getString(R.string.URL_NEWS_TITLE_JSON_NEW) + AppConfig.getFlag() + "_34td.json";
            }else {
                // These two flag values take their navigation file from a fixed host instead of
                // the URL_NEWS_TITLE_JSON_NEW prefix.
                if(AppConfig.getFlag() == 8664 || AppConfig.getFlag() == 8671){
                    newsTitleJsonUrl = "https://mnews.vendor.example/wap/data/qs/common/navigat" + AppConfig.getFlag() + ".json";
                }else{
                    newsTitleJsonUrl = DzhApplication.getInstance().getResources().getString(R.string.URL_NEWS_TITLE_JSON_NEW) + AppConfig.getFlag() + "_30.json";
                }
            }

        }
        return newsTitleJsonUrl;
    }

    /**可转债申购json的地址**/
    private static String kzzsgJsonUrl;

    /** Points the trade menus' convertible-bond list at another address (tests and runs: the stand-in web server). */
    public static void setKzzsgJsonUrl(String url) {
        kzzsgJsonUrl = url;
    }
    public static String getKzzsgJsonUrl() {
        if (kzzsgJsonUrl == null) {
            kzzsgJsonUrl = DzhApplication.getInstance().getResources().getString(R.string.KZZSG_JSON);
        }
        return kzzsgJsonUrl;
    }

    /**行情列表菜单json的地址**/
    private static String marketMenuUrl;

    /** Points the market tab's menu at another address (tests: the stand-in web server). */
    public static void setMarketMenuUrl(String url) {
        // A value set before the first getMarketMenuUrl call means the menu resources and feature
        // flags are never consulted for this URL.
        marketMenuUrl = url;
    }

    /** scheme://host:port that the strategy robot's calls (HttpsClient) go to instead of the fixed one in the code; null: the code's address. */
    private static String strategyBaseUrl;

    /** Points HttpsClient's calls at another server (tests and runs: the stand-in StrategyServer). */
    public static void setStrategyBaseUrl(String url) {
        // Read on each strategyUrl call, so a change applies to the next request built; null
        // restores the address given in the code.
        strategyBaseUrl = url;
    }

    /** The url as HttpsClient calls it: its scheme://host:port replaced by the set base, if any. */
    public static String strategyUrl(String url) {
        return rebase(url, strategyBaseUrl);
    }

    /**
     * scheme://host:port that the home's config check and its download (StaticHomeFragment) go to
     * instead of the update server in the code; null: the code's address.
     */
    private static String updateBaseUrl;

    /** Points the home's config check at another server (tests and runs: the stand-in WebServer). */
    public static void setUpdateBaseUrl(String url) {
        updateBaseUrl = url;
    }

    /** The url as the config check calls it: its scheme://host:port replaced by the set base, if any. */
    public static String updateUrl(String url) {
        // Works like strategyUrl, with its own base field, so the strategy and update servers can
        // be redirected independently.
        return rebase(url, updateBaseUrl);
    }

    private static String rebase(String url, String base) {
        return base == null ? url : url.replaceFirst("^https?://[^/]+", base);
    }

    /**
     * The resulting URL is cached, so the feature flags are read only for the first call that
     * finds the field null.
     */
    public static String getMarketMenuUrl() {
        if (marketMenuUrl == null) {
            // The checks run in priority order and the first true one picks the suffix: Beijing
            // exchange _37, REITs _36, ChiNext 2020 _35, burying point _34td, index options _33,
            // market technology _32, then the new-market branch. With more than one flag on, only
            // the highest one counts.
            if(AppConfig.isSupportBjStockExchange()){
                marketMenuUrl = DzhApplication.getInstance()
                        .getResources().getString(R.string.MARKET_MENU_URL) + AppConfig.getFlag() + "_37.json";
            }else if(AppConfig.isSupportInfrastructureReits()){
                marketMenuUrl = DzhApplication.getInstance()
                        .getResources().getString(R.string.MARKET_MENU_URL) + AppConfig.getFlag() + "_36.json";
            }else if(AppConfig.isSupportChuangyebanStock20200616()){
                marketMenuUrl = DzhApplication.getInstance()
                        .getResources().getString(R.string.MARKET_MENU_URL) + AppConfig.getFlag() + "_35.json";
            }else if(AppConfig.isSupportBuryingPoint()){
                marketMenuUrl = DzhApplication.getInstance()
                        .getResources().getString(R.string.MARKET_MENU_URL) + AppConfig.getFlag() + "_34td.json";
            }else if(DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARKET_INDEX_OPTION)){
                marketMenuUrl = DzhApplication.getInstance()
                        .getResources().getString(R.string.MARKET_MENU_URL) + AppConfig.getFlag() + "_33.json";
            }else if(isSupportHqTechnology()){
                marketMenuUrl = DzhApplication.getInstance()
                        .getResources().getString(R.string.MARKET_MENU_URL) + AppConfig.getFlag() + "_32.json";
            }else if(DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET)){
                // 新三板规则变更后使用单独的行情菜单json
                if(AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()){
                    // The rule-change check is also true when the 20200107 three-market flag is
                    // on, so that flag alone selects the _20 file here.
                    marketMenuUrl = DzhApplication.getInstance()
                            .getResources().getString(R.string.MARKET_MENU_URL) + AppConfig.getFlag() + "_20.json";
                }else{
                    marketMenuUrl = DzhApplication.getInstance()
                            .getResources().getString(R.string.MARKET_MENU_URL) + AppConfig.getFlag() + ".json";
                }
            }else{
                // Only this last fallback uses MARKET_MENU_URL_NEW as the whole URL, with no flag
                // or suffix appended.
                marketMenuUrl = DzhApplication.getInstance()
                        .getResources().getString(R.string.MARKET_MENU_URL_NEW);
            }

        }
        return marketMenuUrl;
    }

    /**分享给微信朋友的文案**/
    public static String getShareFriendUrl() {
        return DzhApplication.getInstance().getResources().getString(R.string.SHARE_FRIEND_URL);
    }

    /**是否支持港股通权限---默认权限--新版**/
    public static boolean isSupportGgtVersionNew() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_GGT_VERSION_NEW);
    }

    /**最大或者默认查询期限**/
    public static int getMaxOnlineTime() {
        return DzhApplication.getInstance().getResources().getInteger(R.integer.Max_OnlineTime);
    }
    /**
     * -1 in Default_OnlineTime means "use the maximum", so the result falls back to
     * Max_OnlineTime; any other value, 0 included, is returned as is.
     */
    public static int getDefaultOnlineTime() {
        if(DzhApplication.getInstance().getResources().getInteger(R.integer.Default_OnlineTime)==-1){
            return DzhApplication.getInstance().getResources().getInteger(R.integer.Max_OnlineTime);
        }else{
            return DzhApplication.getInstance().getResources().getInteger(R.integer.Default_OnlineTime);
        }
    }

    /**
     * 对部分功能进行特殊处理的flag
     */
    public static boolean isSpecialFlag(){
        // True for exactly one flag value; every other flag gives false.
        return AppConfig.getFlag() == 8626;
    }
    /**是否支持新股申购通知**/
    public static boolean isSupportPushNewStock(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_PUSH_NEWSTOCK);
    }

    /**是否支持新三板精选层交易**/
    /** 适当性不匹配时是否可签署风险揭示书: 业务类型5 */
    public static boolean canSignAgreementType5() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_SIGN_AGREEMENT_TYPE5);
    }

    /** 适当性不匹配时是否可签署风险揭示书: 业务类型7 */
    public static boolean canSignAgreementType7() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_SIGN_AGREEMENT_TYPE7);
    }

    /** 适当性不匹配时是否可签署风险揭示书: 业务类型12 */
    public static boolean canSignAgreementType12() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_SIGN_AGREEMENT_TYPE12);
    }

    /** 适当性不匹配时是否可重新测评 */
    public static boolean isRetestEnabled() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_APPROPRIATENESS_RETEST);
    }

    /** 场外(OTC)业务适当性不匹配时是否可重新测评 */
    public static boolean isOtcRetestEnabled() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_OTC_RETEST);
    }

    /** Whether the trade menu asks the login info (22036) before it opens functions. */
    public static boolean needLoginInfoQuery(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.NEED_LOGIN_INFO_QUERY);
    }

    /** Whether the broker has its own risk-information query instead of the appropriateness request. */
    public static boolean hasCustomRiskQuery(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.HAS_CUSTOM_RISK_QUERY);
    }

    public static boolean isSupportNewThreeBan(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEW_THREE_BAN);
    }

    public static boolean isNewTradeFlag(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.newTradeFlag);
    }

    /**行情底部是否支持查看更多**/
    public static boolean isSupportHqBottomMore(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.IS_SUPPORT_HQ_BOTTOM_MORE);
    }
    /**
     * 是否使用定制的调度模式
     */
    public static boolean isCustomDispatchMode() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isHongxinDiaoduMode);
    }
    /**
     * 是否隐藏部分行情展示内容
     */
    public static boolean isReducedDisplayMode() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isHaiTongMode);
    }
    /**
     * 是否使用自选新版样式 新样式在自选有 ‘分组’ ‘基金份额’
     */
    public static boolean isGroupedSelfStockMode() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isXiangcaiSelfStockMode);
    }

    /**
     * 是否使用协议版本的开户风险揭示书
     */
    public static boolean isNewAppropriateness() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.NEW_APPROPRIATENESS);
    }

    public static boolean isSupportTszlbkt(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TSZLBKT);
    }

    /**
     * 是否显示风险揭示书
     */
    public static boolean isSupportFxjsbkt(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_FXJSBKT);
    }

    /**
     * 是否支持科技项目覆盖
     */
    public static boolean isSupportHqTechnology(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_HQ_TECHNOLOGY);
    }

    public static boolean isSupportBjhgNew(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_BJHG_NEW);
    }

    /**是否有 交易 -- 存托凭证 **/
    public static boolean hasCdrTradeMenu() {
        // Only trade sessions of type 0 are searched; any other type returns false without reading
        // the menus.
        if(TradeSession.type == 0){
            Resources resources = DzhApplication.getInstance().getResources();
            String tradeMenuCdr = resources.getString(R.string.TradeMenu_CDR);

            // Each entry names another array resource, one per menu category. The search returns
            // true at the first menu item equal to the TradeMenu_CDR string and false only after
            // every category has been scanned.
            String [] tradeMenuCateKeys = resources.getStringArray(R.array.TradeMenuMainIds);
            for (String cateKey : tradeMenuCateKeys) {

                // getIdentifier returns 0 when no array of that name exists in the app package,
                // and getStringArray(0) then throws Resources.NotFoundException. Every key in
                // TradeMenuMainIds must therefore name an array.
                int id = resources.getIdentifier(cateKey, "array",
                        DzhApplication.getInstance().getApplicationContext().getPackageName());
                String[] tradeMenus = resources.getStringArray(id);
                for (String menu : tradeMenus) {
                    if (menu.equals(tradeMenuCdr)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    //判断是否有风险测评
    public static boolean isRiskTestEnabled() {
        Resources resources = DzhApplication.getInstance().getResources();
        // Margin sessions (type 1) decide by whether the appropriateness entry appears in any
        // margin menu category. Every other session type uses the SUPPORT_RISK_TEST flag instead.
        if (TradeSession.type == 1) {
            String riskTestStr = resources.getString(R.string.TradeMenu_Appropriateness);
            String[] marginCateKeys = resources.getStringArray(R.array.MarginMenuMainIds);
            for (String cateKey : marginCateKeys) {

                // Same lookup-by-name as hasCdrTradeMenu, here over MarginMenuMainIds, so each of
                // those keys must also name an array resource.
                int id = resources.getIdentifier(cateKey, "array", DzhApplication.getInstance().getApplicationContext().getPackageName());
                String[] tradeMenus = resources.getStringArray(id);

                for (String menu : tradeMenus) {
                    if (menu.equals(riskTestStr)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return resources.getBoolean(R.bool.SUPPORT_RISK_TEST);
        }
    }

    //检查是否有理财板块，融资融券没有
    public static boolean hasFinancialMenu() {
        Resources resources = DzhApplication.getInstance().getResources();
        // Two conditions must both hold for a type 0 session: some trade menu category lists the
        // financial entry, and the financial sub-menu array contains the Financial_LCKH id. Other
        // session types always get false.
        if (TradeSession.type == 0) {
            String financial = resources.getString(R.string.TradeMenu_Financial);//理财菜单
            String[] tradeMenuCateKeys = resources.getStringArray(R.array.TradeMenuMainIds);
            int temp = 0;
            String[] tradeMenus = null;
            for (String cateKey : tradeMenuCateKeys) {
                int id = resources.getIdentifier(cateKey, "array",
                        DzhApplication.getInstance().getApplicationContext().getPackageName());
                tradeMenus = resources.getStringArray(id);

                for (String menu : tradeMenus) {
                    if (menu.equals(financial)) {
                        // The loop keeps scanning after a hit; temp only records that at least one
                        // category matched.
                        temp = 1;
                    }
                }
            }
            if (temp == 0)
                return false;
            // Reached only when the financial entry was found; a match of Financial_LCKH in
            // tradeFinancialMenu is what turns the result true.
            String financListIds[] = resources.getStringArray(R.array.tradeFinancialMenu);
            for (int i = 0; i < financListIds.length; i++) {
                if (financListIds[i].equals(DzhApplication.getInstance().getResources().getString(R.string.Financial_LCKH))) {
                    return true;
                }
            }

        }

        return false;
    }

    public static String getSpecialBusinessUrl(){
        // Only two flag values have an address; the first also switches between its test and
        // production hosts using isTestMode.
        if(AppConfig.getFlag() == 8627){
             if(isTestMode()){
                 return "http://webopentest.broker-b.example/ywblqyb/#!/business";
             }else{
                 return "https://wpt.broker-b.example/ywbl/";
             }
         }else if(AppConfig.getFlag() == 8654){
             return "http://203.0.113.37:83/static/views/sicencePlate.html";
         }else{
            // Every other flag gets an empty string, not null.
            return "";
        }

    }

    /**
     * The host depends only on isTestMode, which is read again on each call; the flag plays no
     * part.
     */
    public static String getWindUrl(){
        if(isTestMode()){
            return "http://webopentest.broker-b.example/wind.html";
        }else{
            return "https://wpt.broker-b.example/wind.html";
        }
    }
    /** Whether the dispatch flagged the app server it gave ("1" in the address's third part). */
    public static boolean serverFlag;

    /**
     * Plain setter for the public field; the value stays false until the dispatch handling sets
     * it.
     */
    public static void setServerFlag(boolean flag) {
        serverFlag = flag;
    }

    //新窗口跳转
    public static String getPageUrl(int type){
        // Type 0 gives a path only, with no scheme or host. Type 1 gives a full URL whose host
        // follows isTestMode. Any other type returns the empty string.
        String url = "";
        switch (type){
            case 0:
                //业务办理
                url = "/ywbl/";
                break;
            case 1:
                url = isTestMode() ? "http://webopentest.broker-b.example/sc2/m/mall/index.html#!/main/index.html" : "https://wpt.broker-b.example/lcsc/m/mall/index.html#!/main/index.html";
                break;
        }
        return url;
    }


    /**
     * 是否支持改版的选举页面
     */
    public static boolean isSupportElectionContractSign(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_ELECTION_CONTRACT_SIGN);
    }

    /**
     * 是否支持选举横屏展示
     */
    public static boolean isSupportVoteNewScreen(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_VOTE_NEW_SCREEN);
    }

    /**
     * 新三板新老股票区分方式是否使用变更后的规则
     */
    public static boolean isSupportNewThreeMarketAfterRuleChange() {
        // True when any one of three flags is on, so enabling only the 20200107 three-market flag
        // is enough to switch to the changed rule.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE) ||
                DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE_20180501) ||
                isSupportThreeMarketStock20200107();
    }

    /**
     * 新三板新老股票区分方式是否使用20180501变更后的规则
     */
    public static boolean isSupportNewThreeMarketAfterRuleChange20180501() {
        // Narrower than the general rule-change check: the plain
        // SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE flag does not count here, but the 20200107 flag
        // still does.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWTHREEMARKET_AFTER_RULE_CHANGE_20180501) ||
                isSupportThreeMarketStock20200107();
    }

    /**
     * 行情信息-点赞功能
     */
    public static boolean isSupportDxjl(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_DXJL);
    }

    private static Integer tenderOfferType;
    public static Integer getTenderOfferType(){
        // The Integer field uses null as "not read yet", so any value from the resource, 0
        // included, is cached after the first call.
        if(tenderOfferType == null){
            tenderOfferType = DzhApplication.getInstance().getResources().getInteger(R.integer.SUPPORT_TENDER_OFFER_TYPE);
        }
        return tenderOfferType;
    }

    /**
     * isSelfGrouping，从配置获取
     **/
    private static Boolean selfGrouping;
    /**
     * Cached after the first read through the null-able Boolean selfGrouping.
     */
    public static boolean isSelfGrouping() {
        if(selfGrouping == null){
            selfGrouping = DzhApplication.getInstance().getResources().getBoolean(R.bool.isSelfGrouping);
        }
        return selfGrouping;
    }

    /**是否支持交易新版样式**/
    private static Boolean supportNewTrade;
    /**
     * Cached like isSelfGrouping; this is a different resource from the uncached newTradeFlag that
     * isNewTradeFlag reads.
     */
    public static boolean isSupportNewTradeFlag(){
        if(supportNewTrade == null){
            supportNewTrade = DzhApplication.getInstance().getResources().getBoolean(R.bool.supportNewTradeFlag);
        }
        return supportNewTrade;
    }

    /**
     * 资讯是否需要显示
     */
    public static boolean isSupportNews(){
        // News shows only when SUPPORT_NEWS is on and HIDDEN_ALL_NEWS is off, so the hide flag
        // overrides the support flag.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_NEWS) && !DzhApplication.getInstance().getResources().getBoolean(R.bool.HIDDEN_ALL_NEWS);
    }

    /**
     * 运行时设置的交易入口开关
     */
    private static boolean tradeFlag;
    /**
     * Not backed by a resource: it is false until setTradeFlag is called and lasts only for the
     * process.
     */
    public static boolean getTradeFlag(){
        return tradeFlag;
    }
    public static void setTradeFlag(boolean trade) {
        tradeFlag = trade;
    }

    /**
     * 支持Cdr存托凭证开通流程检测
     */
    public static boolean isSupportCdrAppropriateness(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_CDR_APPROPRIATENESS);
    }

    /**
     * 基金版本 是否支持基金交易新版
     */
    public static boolean isSupportFundVersionNew(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_FUND_VERSION_NEW);
    }

    /**
     * 该变量控制是否支持mine tab
     */
    public static boolean isSupportMineTab(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MINE_TAB);
    }
    public static boolean isSupportServicePush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportServicePush);
    }

    /**
     * 控制android app端选项卡切换
     * 决定“我的”，“交易”是否展示
     **/
    public static boolean isSupportListSwitch(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LIST_SWITCH);
    }

    public static boolean isSupportPartnerPushMessage(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_DATONG_SUOOPRT_PUSH_MESSAGE);
    }

    /**
     * app端三板成分股 从json中获取
     **/
    public static boolean isSupportSanbanConstituentStocksFromJson(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_SANBAN_CONSTITUENT_STOCKS_FROM_JSON);
    }

    /**
     * 展示基金和lof基金的详细信息
     */
    public static boolean isSupportGeneralEntrustLofFundDetails(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_GENERAL_ENTRUST_LOF_FUND_DETAILS);
    }

    /**
     * lof基金的详情展示
     */
    public static boolean isSupportLofFundDetails(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LOF_FUND_DETAILS);
    }

    /**
     * 首页展示静态文件（本地展示）
     */
    private static Boolean staticHomePage;
    /**
     * Read once; getServerAddresses uses it to choose the bundled production list over the
     * dispatch servers.
     */
    public static boolean isStaticHomePage() {
        if(staticHomePage == null){
            staticHomePage = DzhApplication.getInstance().getResources().getBoolean(R.bool.isStaticHomePage);
        }
        return staticHomePage;
    }
    public static boolean isSupportSelfTransactionPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportSelfTransactionPush);
    }
    public static boolean isSupportStockWarnPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportStockWarnPush);
    }
    public static boolean isSupportPublicNewsPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportPublicNewsPush);
    }
    public static boolean isSupportNewStockFirstOpenPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportNewStockFirstOpenPush);
    }
    public static boolean isSupportInvestmentSecretaryPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportInvestmentSecretaryPush);
    }
    public static boolean isSupportTradingAssistantPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportTradingAssistantPush);
    }
    public static boolean isSupportNewTipsPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportNewTipsPush);
    }
    public static boolean isSupportSystemNewsPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportSystemNewsPush);
    }

    /**
     * 是否需要显示标准协议
     * true：需要显示
     */
    public static boolean isSupportStandardProtocolShow(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_STANDARD_PROTOCOL_SHOW);
    }

    /**
     * 交易模块的三种方式（港股通。深股通。沪股通）便捷交易展示控制
     *
     * @return TRUE 不展示
     * False 展示
     */
    public static boolean isSupportThreeTradeConvenient(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_THREE_TRADE_CONVENIENT);
    }

    /**
     * 是否显示三板相关信息
     * @return false 不展示 ,true展示
     */
    public static boolean isSupportThreeMarketStock20200107(){
        // Besides its own use, this flag also makes both three-market rule-change checks return
        // true.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_STOCK_20200107);
    }

    /**
     * 是否显示创新层、基础层相关信息
     * @return false 不展示 ,true展示
     */
    public static boolean isSupportChuangyebanStock20200616(){
        // Third in the market menu priority: it only affects that URL when the Beijing-exchange
        // and REITs flags are off.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_CHUANGYEBAN_STOCK_20200616);
    }

    /**
     * 是否支持埋点
     */
    private static boolean isSupportBuryingPoint(){
        // Private, used only to pick the _34td files: in the news title it ranks below news
        // distribution, and in the market menu below the ChiNext flag.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_BURYING_POINT);
    }

    /**
     * 是否支持可转债功能(申购/成交查询/中签查询)
     *
     * @return false 不展示 ,true展示
     */
    public static boolean isSupportTradeNewConvertibleBond(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_NEW_CONVERTIBLE_BOND);
    }
    public static boolean isSupportMarginNewConvertibleBond(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_MARGIN_NEW_CONVERTIBLE_BOND);
    }
    /**
     * 是否需要提示用户阅读个人信息安全政策
     */
    public static boolean isSecurityPolicy() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.sercrity_poricy);
    }
    /**
     * 是否支持最新的协议显示
     **/
    public static boolean isSupportTechnologyQuery(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TECHNOLOGY_QUERY);
    }
    /**
     * 登录结果信息分别统计
     **/
    public static boolean isSupportLoginMsgSeparate(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LOGIN_MSG_SEPARATE);
    }
    /**
     * 登录页点击交易时是否先走分流流程
     **/
    public static boolean isSupportDiversionLogin(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_LIANCHU_LOGIN);
    }

    /**
     * 是否隐藏所有的资讯入口
     **/
    public static boolean isHiddenAllNews(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.HIDDEN_ALL_NEWS);
    }

    /**
     * 是否支持第三方push功能
     **/
    public static boolean isSupportThirdPartyPush(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_JIUZHOU_PUSH);
    }

   /**
    * 开户时是否需要科创板投资者风险等级提示
   **/
    public static boolean isSupportKcbkzzTip(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_KCBKZZ_TIP);
    }

    /**
     * 是否支持基础设施REITs
     */
    public static boolean isSupportInfrastructureReits(){
        // Second in the market menu priority, after the Beijing-exchange flag.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_INFRASTRUCTURE_REITS);
    }

    /**
     * is support news distribute
     * 支持资讯 分发
     */
    public static boolean isSupportNewsDistribute() {
        // Takes precedence over the burying-point flag when choosing the news title file.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.isSupportNewsDistribute);
    }

    /**
     * 交易主页功能是否可编辑
     */
    public static boolean isSupportTradeMainFunctionsEditable(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADEMAIN_FUNCTIONS_EDITABLE);
    }

    /**
     * 北交所上市公司、申购、中签背景色
     */
    public static boolean isSupportBjStockExchange(){
        // The first check in getMarketMenuUrl: when this is on, the _37 menu is used whatever the
        // other menu flags say.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_BJ_STOCK_EXCHANGE);
    }

    /**
     * 是否支持HUI_SOU功能
     */
    public static boolean isSupportHuiSou(){
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_HUI_SOU);
    }

    /** 交易登录用证书验证 */
    public static boolean isCertLogin() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_CERT_LOGIN);
    }

    /** 交易登录用国密证书验证 */
    public static boolean isSmCertLogin() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_SMCERT_LOGIN);
    }

    /** 交易服务器用行情服务器下发的主机 */
    public static boolean isCustomServer() {
        // Read on every call like the other login flags below; none of them is cached, so a
        // resource change applies on the next call.
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.TRADE_CUSTOM_SERVER);
    }

    /** 登录后不检查账户状态 */
    public static boolean isStatusCheckDisabled() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.TRADE_STATUS_CHECK_OFF);
    }

    /** 是否支持预埋单 */
    public static boolean isSupportPresetOrder() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_PRESET_ORDER);
    }

    /** 登录后定时上报 */
    public static boolean isSupportTradeTiming() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.SUPPORT_TRADE_TIMING);
    }

    /** 推送消息用消息列表界面 (不弹出对话框) */
    public static boolean isMessageListMode() {
        return DzhApplication.getInstance().getResources().getBoolean(R.bool.MESSAGE_LIST_MODE);
    }
}
