/*
 * Turns JSON text into a tree of plain beans with Gson and gives the pieces back through getters
 * and setters. A caller hands a string to one of the static factory methods on the root class or
 * on any nested class. Gson then creates a fresh instance, binds each JSON key to the field of the
 * same name, and fills nested beans and typed lists by following the declared field types. The
 * keyed factory variants first open the text with org.json, take out one member by name, and pass
 * that member's text to Gson instead. No state is shared: each factory call creates its own Gson,
 * and a bean holds only what Gson or a setter stored, so parsing has to happen before any getter
 * returns data.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of the tree, holding the data and header sections. Gson builds it through the implicit
 * no-argument constructor, so every field starts at its Java default and keeps that value when the
 * JSON has no matching key.
 */
public class ThreeMarketHeadVo {
    /**
     * Bound to the JSON key "data". With no naming policy and no annotation, Gson matches on the
     * field name itself, so renaming this field would silently leave it null after parsing. It is
     * also null when the key is present but holds JSON null.
     */
    private DataBean data;
    /**
     * Bound to the key "header" by the same name rule. Data and header are read independently, so
     * either one can be null while the other is filled.
     */
    private HeaderBean header;

    /**
     * Parses a complete JSON object into the root bean in one Gson pass. Nothing is caught, so
     * malformed text or a value of the wrong shape reaches the caller as Gson's
     * JsonSyntaxException, while null or empty input returns null instead of throwing. Example:
     * for {"data":{},"header":{}} both getters return beans whose own fields are all still
     * default.
     */
    public static ThreeMarketHeadVo objectFromData(String json) {

        // Gson reads the fields of this class by reflection and ignores the getters and setters,
        // so the JSON keys must match the field names exactly, case included. Keys with no
        // matching field are skipped without error.
        return new Gson().fromJson(json, ThreeMarketHeadVo.class);
    }

    /**
     * Parses one member of an outer object rather than the whole text. For {"result":{"data":{}}}
     * with key "result", getString returns the member as text and Gson parses that text as the
     * root bean. A missing key, or outer text that is not an object, makes org.json throw
     * JSONException, which is printed and turned into a null return. Errors raised by Gson are of
     * another type and still reach the caller.
     */
    public static ThreeMarketHeadVo objectFromData(String json, String key) {

        try {
            // Empty text or text that is not a JSON object throws JSONException here, so the
            // member lookup below never runs.
            JSONObject jsonObject = new JSONObject(json);

            // The outer text is parsed once by org.json and the extracted member a second time by
            // Gson; only the second parse binds fields to this class.
            return new Gson().fromJson(jsonObject.getString(key), ThreeMarketHeadVo.class);
        } catch (JSONException e) {
            // Only prints the stack trace. The exception is not rethrown, so the caller learns of
            // the failure solely through the null returned below.
            ThrowableExtension.printStackTrace(e);
        }
        // Runs only after a JSONException. A caller cannot tell this null apart from one Gson
        // returns for empty member text, so the result must be null-checked in either case.
        return null;
    }

    /**
     * Parses a JSON array whose elements each have the root's shape. The anonymous TypeToken
     * subclass keeps the generic argument at run time; with a plain class literal Gson would see a
     * raw list and fill it with generic maps instead of ThreeMarketHeadVo objects. Input [] yields
     * an empty list, and null or empty text yields null rather than an empty list.
     */
    public static List<ThreeMarketHeadVo> arrayXinSanbanHeadVoFromData(String json) {

        // The braces create an anonymous subclass, and that subclass is what lets getType() report
        // ArrayList<ThreeMarketHeadVo> instead of an erased type.
        Type listType = new TypeToken<ArrayList<ThreeMarketHeadVo>>() {
        }.getType();

        // Gson instantiates the concrete type named in the token, so the list returned is an
        // ArrayList even though the signature only promises List. A JSON object in place of an
        // array throws JsonSyntaxException.
        return new Gson().fromJson(json, listType);
    }

    /**
     * Keyed list parser: for {"items":[{},{}]} with key "items" it returns a list of two root
     * beans with default fields. On a JSONException from a missing key or non-object outer text,
     * it prints the error and returns an empty list. The keyed single-object parser returns null
     * in the same case, so callers of both need different checks.
     */
    public static List<ThreeMarketHeadVo> arrayXinSanbanHeadVoFromData(String json, String key) {

        try {
            // Any failure here jumps straight to the catch, before the type token is even built.
            JSONObject jsonObject = new JSONObject(json);

            Type listType = new TypeToken<ArrayList<ThreeMarketHeadVo>>() {
            }.getType();

            // If the member holds an object instead of an array, Gson throws JsonSyntaxException,
            // which this catch does not cover.
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // A raw ArrayList is returned through an unchecked conversion. Because it is empty, no
        // element of the wrong type can reach the caller, and each failure produces a new list, so
        // callers may add to it without affecting later calls.
        return new ArrayList();
    }

    /**
     * Returns the stored reference, not a copy, so changes made through the returned section are
     * seen by every holder of this root.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Stores the reference as given, with no copy and no null check; passing null removes the
     * section.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Same direct return as getData. The value is null until parsing or setHeader fills it.
     */
    public HeaderBean getHeader() {
        return header;
    }

    /**
     * Replaces only the header reference; the data section is left untouched.
     */
    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    /**
     * Section bound to the key "data". A few members are single nested objects, while most are
     * typed lists of menu-style entries. Every list stays null when its key is absent and becomes
     * empty only when the JSON holds []. Each nested class below carries its own copy of the four
     * factory methods, so any section can also be parsed on its own.
     */
    public static class DataBean {
        /**
         * Single nested object. A JSON array under "gubaModular" makes the whole document fail to
         * parse, not just this field.
         */
        private GubaModularBean gubaModular;
        private HysModularBean hysModular;
        /**
         * Bound to "domainUrl" inside data. HeaderBean also has a domainUrl field, but there it is
         * a plain string, so the two keys carry different JSON shapes at their two levels.
         */
        private DomainUrlBean domainUrl;
        /**
         * Single object with an int flag read from the key "switch" and a raw datetime string.
         */
        private ListenCloudBean listenCloud;
        /**
         * List of five-field entries. The order of elements is kept exactly as in the JSON array.
         */
        private List<TopMenuBean> topMenu;
        private List<OwnerUserBean> ownerUser;
        private List<HsMarketBean> hsMarket;
        /**
         * Each ConfigBean has one more image field than the other menu entries. ConfigBean lists
         * are therefore not interchangeable with TopMenuBean lists, even when the JSON looks
         * alike.
         */
        private List<ConfigBean> config;
        private List<KcMarketBean> kcMarket;
        private List<HjMarketBean> hjMarket;
        /**
         * Plain string list. Numbers and booleans in the array are read as their text, but an
         * object or array element makes the whole parse fail.
         */
        private List<String> hjIndexMark;
        private List<XsbMarketBean> xsbMarket;
        /**
         * Same element rules as hjIndexMark; each list is bound only to its own key.
         */
        private List<String> xsbIndexMark;
        /**
         * The wildcard element type makes Gson fill this list with raw JSON values: String for
         * text, Double for every number, Boolean, maps for objects and lists for arrays. Callers
         * must check and cast each element.
         */
        private List<?> kcIndexMark;
        private List<PersonalMenuBean> personalMenu;
        /**
         * Untyped like kcIndexMark, so a JSON 3 comes back as the Double 3.0, never as an Integer.
         */
        private List<?> indexNum;
        /**
         * Another plain string list with the same element rules as hjIndexMark.
         */
        private List<String> engIndexMark;
        /**
         * Elements are GroupMenuBean, which carries two extra string fields beyond the common menu
         * shape.
         */
        private List<GroupMenuBean> groupMenu;
        private List<AgTradeMenuBean> agTradeMenu;
        private List<GmyTradeMenuBean> gmyTradeMenu;
        /**
         * Elements have only an id, a name and a URL, with no type or image fields.
         */
        private List<NewPersonalBean> newPersonal;
        /**
         * Elements pair an int id with a group name.
         */
        private List<GroupImBean> groupIm;
        /**
         * Elements are ButtonConfBean, whose JSON keys are bName and bUrl exactly as spelled in
         * its fields.
         */
        private List<ButtonConfBean> buttonConf;

        /**
         * Parses text that already holds just the data object, skipping the root wrapper. The
         * rules are the same as for the root's one-argument parser: no catch, and null for null or
         * empty input.
         */
        public static DataBean objectFromData(String json) {

            return new Gson().fromJson(json, DataBean.class);
        }

        /**
         * Keyed form for the data section. With {"data":{"topMenu":[]}} and key "data" it returns
         * a DataBean whose topMenu is an empty list and whose other fields are null. A missing key
         * gives null after the stack trace is printed.
         */
        public static DataBean objectFromData(String json, String key) {

            try {
                JSONObject jsonObject = new JSONObject(json);

                return new Gson().fromJson(jsonObject.getString(key), DataBean.class);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }

        /**
         * List form of the data parser; the array's elements must each be a data-shaped object.
         */
        public static List<DataBean> arrayDataBeanFromData(String json) {

            Type listType = new TypeToken<ArrayList<DataBean>>() {
            }.getType();

            return new Gson().fromJson(json, listType);
        }

        /**
         * Keyed list form. It returns an empty list when org.json fails, but Gson failures still
         * propagate.
         */
        public static List<DataBean> arrayDataBeanFromData(String json, String key) {

            try {
                JSONObject jsonObject = new JSONObject(json);

                Type listType = new TypeToken<ArrayList<DataBean>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return new ArrayList();
        }

        public GubaModularBean getGubaModular() {
            return gubaModular;
        }

        public void setGubaModular(GubaModularBean gubaModular) {
            this.gubaModular = gubaModular;
        }

        public HysModularBean getHysModular() {
            return hysModular;
        }

        public void setHysModular(HysModularBean hysModular) {
            this.hysModular = hysModular;
        }

        public DomainUrlBean getDomainUrl() {
            return domainUrl;
        }

        public void setDomainUrl(DomainUrlBean domainUrl) {
            this.domainUrl = domainUrl;
        }

        public ListenCloudBean getListenCloud() {
            return listenCloud;
        }

        public void setListenCloud(ListenCloudBean listenCloud) {
            this.listenCloud = listenCloud;
        }

        /**
         * Returns the live list Gson built, so adding or removing entries through it changes this
         * bean.
         */
        public List<TopMenuBean> getTopMenu() {
            return topMenu;
        }

        /**
         * Keeps the caller's list object itself, so later changes the caller makes to that list
         * show up here.
         */
        public void setTopMenu(List<TopMenuBean> topMenu) {
            this.topMenu = topMenu;
        }

        public List<OwnerUserBean> getOwnerUser() {
            return ownerUser;
        }

        public void setOwnerUser(List<OwnerUserBean> ownerUser) {
            this.ownerUser = ownerUser;
        }

        public List<HsMarketBean> getHsMarket() {
            return hsMarket;
        }

        public void setHsMarket(List<HsMarketBean> hsMarket) {
            this.hsMarket = hsMarket;
        }

        public List<ConfigBean> getConfig() {
            return config;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public List<KcMarketBean> getKcMarket() {
            return kcMarket;
        }

        public void setKcMarket(List<KcMarketBean> kcMarket) {
            this.kcMarket = kcMarket;
        }

        public List<HjMarketBean> getHjMarket() {
            return hjMarket;
        }

        public void setHjMarket(List<HjMarketBean> hjMarket) {
            this.hjMarket = hjMarket;
        }

        public List<String> getHjIndexMark() {
            return hjIndexMark;
        }

        public void setHjIndexMark(List<String> hjIndexMark) {
            this.hjIndexMark = hjIndexMark;
        }

        public List<XsbMarketBean> getXsbMarket() {
            return xsbMarket;
        }

        public void setXsbMarket(List<XsbMarketBean> xsbMarket) {
            this.xsbMarket = xsbMarket;
        }

        public List<String> getXsbIndexMark() {
            return xsbIndexMark;
        }

        public void setXsbIndexMark(List<String> xsbIndexMark) {
            this.xsbIndexMark = xsbIndexMark;
        }

        /**
         * The wildcard return type lets callers read elements as Object but add nothing except
         * null, a rule the Java compiler enforces.
         */
        public List<?> getKcIndexMark() {
            return kcIndexMark;
        }

        /**
         * Accepts a list of any element type, since the field is declared with a wildcard.
         */
        public void setKcIndexMark(List<?> kcIndexMark) {
            this.kcIndexMark = kcIndexMark;
        }

        public List<PersonalMenuBean> getPersonalMenu() {
            return personalMenu;
        }

        public void setPersonalMenu(List<PersonalMenuBean> personalMenu) {
            this.personalMenu = personalMenu;
        }

        /**
         * Same wildcard rules as getKcIndexMark: each element is an Object and must be cast.
         */
        public List<?> getIndexNum() {
            return indexNum;
        }

        public void setIndexNum(List<?> indexNum) {
            this.indexNum = indexNum;
        }

        /**
         * Returns the string list bound from engIndexMark, or null when that key was absent.
         */
        public List<String> getEngIndexMark() {
            return engIndexMark;
        }

        public void setEngIndexMark(List<String> engIndexMark) {
            this.engIndexMark = engIndexMark;
        }

        public List<GroupMenuBean> getGroupMenu() {
            return groupMenu;
        }

        public void setGroupMenu(List<GroupMenuBean> groupMenu) {
            this.groupMenu = groupMenu;
        }

        public List<AgTradeMenuBean> getAgTradeMenu() {
            return agTradeMenu;
        }

        public void setAgTradeMenu(List<AgTradeMenuBean> agTradeMenu) {
            this.agTradeMenu = agTradeMenu;
        }

        public List<GmyTradeMenuBean> getGmyTradeMenu() {
            return gmyTradeMenu;
        }

        public void setGmyTradeMenu(List<GmyTradeMenuBean> gmyTradeMenu) {
            this.gmyTradeMenu = gmyTradeMenu;
        }

        public List<NewPersonalBean> getNewPersonal() {
            return newPersonal;
        }

        public void setNewPersonal(List<NewPersonalBean> newPersonal) {
            this.newPersonal = newPersonal;
        }

        public List<GroupImBean> getGroupIm() {
            return groupIm;
        }

        public void setGroupIm(List<GroupImBean> groupIm) {
            this.groupIm = groupIm;
        }

        public List<ButtonConfBean> getButtonConf() {
            return buttonConf;
        }

        public void setButtonConf(List<ButtonConfBean> buttonConf) {
            this.buttonConf = buttonConf;
        }

        /**
         * Module settings made of an int flag and two untyped lists. Because the flag is an int, a
         * JSON number or numeric string binds to it, while a JSON boolean makes parsing fail.
         */
        public static class GubaModularBean {
            /**
             * Holds 0 when the key is absent, which callers cannot tell apart from an explicit 0
             * in the JSON.
             */
            private int isDisplay;
            /**
             * Untyped list: its elements arrive as String, Double, Boolean, map or list, depending
             * on the JSON.
             */
            private List<?> typeDisplay;
            private List<?> stockDisplay;

            /**
             * Parses a lone module object; malformed text throws JsonSyntaxException to the
             * caller.
             */
            public static GubaModularBean objectFromData(String json) {

                return new Gson().fromJson(json, GubaModularBean.class);
            }

            /**
             * Keyed form: for {"gubaModular":{"isDisplay":1}} and key "gubaModular" it returns a
             * bean with isDisplay 1 and both lists null.
             */
            public static GubaModularBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), GubaModularBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            /**
             * Array form: each element becomes its own GubaModularBean, and null JSON elements
             * stay null in the list.
             */
            public static List<GubaModularBean> arrayGubaModularBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<GubaModularBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form; a missing key prints the error and gives an empty list.
             */
            public static List<GubaModularBean> arrayGubaModularBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<GubaModularBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public int getIsDisplay() {
                return isDisplay;
            }

            public void setIsDisplay(int isDisplay) {
                this.isDisplay = isDisplay;
            }

            /**
             * Returns the untyped list as stored, with any numbers in it held as Double.
             */
            public List<?> getTypeDisplay() {
                return typeDisplay;
            }

            public void setTypeDisplay(List<?> typeDisplay) {
                this.typeDisplay = typeDisplay;
            }

            public List<?> getStockDisplay() {
                return stockDisplay;
            }

            public void setStockDisplay(List<?> stockDisplay) {
                this.stockDisplay = stockDisplay;
            }
        }

        /**
         * Module settings with an int flag, a display name and an untyped exclusion list. The same
         * int-binding rules as in GubaModularBean apply to isDisplay.
         */
        public static class HysModularBean {
            private int isDisplay;
            /**
             * Read as text; a JSON number here is accepted and stored as its string form.
             */
            private String hysName;
            /**
             * Untyped list whose elements keep whatever JSON type they had, with numbers as
             * Double.
             */
            private List<?> excludeDisplay;

            /**
             * Parses text holding just this module object.
             */
            public static HysModularBean objectFromData(String json) {

                return new Gson().fromJson(json, HysModularBean.class);
            }

            /**
             * Keyed form: with {"hysModular":{"hysName":"x"}} and key "hysModular" the result has
             * hysName "x", isDisplay 0 and excludeDisplay null.
             */
            public static HysModularBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), HysModularBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            /**
             * Array form; an empty array gives an empty list, and null input gives null.
             */
            public static List<HysModularBean> arrayHysModularBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<HysModularBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form; it returns an empty list after printing when the outer parse or
             * the key lookup fails.
             */
            public static List<HysModularBean> arrayHysModularBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<HysModularBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public int getIsDisplay() {
                return isDisplay;
            }

            public void setIsDisplay(int isDisplay) {
                this.isDisplay = isDisplay;
            }

            public String getHysName() {
                return hysName;
            }

            public void setHysName(String hysName) {
                this.hysName = hysName;
            }

            public List<?> getExcludeDisplay() {
                return excludeDisplay;
            }

            public void setExcludeDisplay(List<?> excludeDisplay) {
                this.excludeDisplay = excludeDisplay;
            }
        }

        /**
         * Table of URL strings under upper-case keys. Gson matches the keys exactly as written, so
         * a lower-case key such as kline_url_config in the JSON would leave KLINE_URL_CONFIG null.
         * Every field is null when its key is absent, and no value is checked or changed.
         */
        public static class DomainUrlBean {
            /**
             * A separate key from KLINE_URL_CONFIG; the two are bound independently.
             */
            private String KLINE_URL_CONFIG_FUND;
            private String PLATE_NEW_URL_CONFIG;
            private String STOCK_US_NEWS_CONFIG;
            private String KLINE_URL_CONFIG;
            private String PLATE_F10_BASE_URL;
            private String STOCK_F10_URL_FUTURE;
            private String STOCK_US_F10_BASE_URL;
            private String STOCK_GDR_F10_BASE_URL;
            private String STOCK_F10_BASE_URL;
            private String STOCK_FY_BASE_URL;
            private String STOCK_YT_BASE_URL;
            private String SEARCH_WEB_URL;
            private String SEARCH_SHOW_URL;
            private String SEARCH_SUGGEST_URL;
            private String SEARCH_URL;
            private String SEARCH_LOG_URL;
            private String FUTURE_COMM_BASE_F10_URL;

            /**
             * Parses text that holds only the URL table.
             */
            public static DomainUrlBean objectFromData(String json) {

                return new Gson().fromJson(json, DomainUrlBean.class);
            }

            /**
             * Keyed form: with {"domainUrl":{"SEARCH_URL":"u"}} and key "domainUrl" the result has
             * SEARCH_URL "u" and all other fields null.
             */
            public static DomainUrlBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), DomainUrlBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            /**
             * Array form; each element must be an object using the same upper-case keys.
             */
            public static List<DomainUrlBean> arrayDomainUrlBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<DomainUrlBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form, with the same JSONException handling as the other keyed list
             * parsers.
             */
            public static List<DomainUrlBean> arrayDomainUrlBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<DomainUrlBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            /**
             * Getter names keep the field's spelling. They play no part in JSON binding, which
             * uses fields only.
             */
            public String getKLINE_URL_CONFIG_FUND() {
                return KLINE_URL_CONFIG_FUND;
            }

            public void setKLINE_URL_CONFIG_FUND(String KLINE_URL_CONFIG_FUND) {
                this.KLINE_URL_CONFIG_FUND = KLINE_URL_CONFIG_FUND;
            }

            public String getPLATE_NEW_URL_CONFIG() {
                return PLATE_NEW_URL_CONFIG;
            }

            public void setPLATE_NEW_URL_CONFIG(String PLATE_NEW_URL_CONFIG) {
                this.PLATE_NEW_URL_CONFIG = PLATE_NEW_URL_CONFIG;
            }

            public String getSTOCK_US_NEWS_CONFIG() {
                return STOCK_US_NEWS_CONFIG;
            }

            public void setSTOCK_US_NEWS_CONFIG(String STOCK_US_NEWS_CONFIG) {
                this.STOCK_US_NEWS_CONFIG = STOCK_US_NEWS_CONFIG;
            }

            public String getKLINE_URL_CONFIG() {
                return KLINE_URL_CONFIG;
            }

            public void setKLINE_URL_CONFIG(String KLINE_URL_CONFIG) {
                this.KLINE_URL_CONFIG = KLINE_URL_CONFIG;
            }

            public String getPLATE_F10_BASE_URL() {
                return PLATE_F10_BASE_URL;
            }

            public void setPLATE_F10_BASE_URL(String PLATE_F10_BASE_URL) {
                this.PLATE_F10_BASE_URL = PLATE_F10_BASE_URL;
            }

            public String getSTOCK_F10_URL_FUTURE() {
                return STOCK_F10_URL_FUTURE;
            }

            public void setSTOCK_F10_URL_FUTURE(String STOCK_F10_URL_FUTURE) {
                this.STOCK_F10_URL_FUTURE = STOCK_F10_URL_FUTURE;
            }

            public String getSTOCK_US_F10_BASE_URL() {
                return STOCK_US_F10_BASE_URL;
            }

            public void setSTOCK_US_F10_BASE_URL(String STOCK_US_F10_BASE_URL) {
                this.STOCK_US_F10_BASE_URL = STOCK_US_F10_BASE_URL;
            }

            public String getSTOCK_GDR_F10_BASE_URL() {
                return STOCK_GDR_F10_BASE_URL;
            }

            public void setSTOCK_GDR_F10_BASE_URL(String STOCK_GDR_F10_BASE_URL) {
                this.STOCK_GDR_F10_BASE_URL = STOCK_GDR_F10_BASE_URL;
            }

            public String getSTOCK_F10_BASE_URL() {
                return STOCK_F10_BASE_URL;
            }

            public void setSTOCK_F10_BASE_URL(String STOCK_F10_BASE_URL) {
                this.STOCK_F10_BASE_URL = STOCK_F10_BASE_URL;
            }

            public String getSTOCK_FY_BASE_URL() {
                return STOCK_FY_BASE_URL;
            }

            public void setSTOCK_FY_BASE_URL(String STOCK_FY_BASE_URL) {
                this.STOCK_FY_BASE_URL = STOCK_FY_BASE_URL;
            }

            public String getSTOCK_YT_BASE_URL() {
                return STOCK_YT_BASE_URL;
            }

            public void setSTOCK_YT_BASE_URL(String STOCK_YT_BASE_URL) {
                this.STOCK_YT_BASE_URL = STOCK_YT_BASE_URL;
            }

            public String getSEARCH_WEB_URL() {
                return SEARCH_WEB_URL;
            }

            public void setSEARCH_WEB_URL(String SEARCH_WEB_URL) {
                this.SEARCH_WEB_URL = SEARCH_WEB_URL;
            }

            public String getSEARCH_SHOW_URL() {
                return SEARCH_SHOW_URL;
            }

            public void setSEARCH_SHOW_URL(String SEARCH_SHOW_URL) {
                this.SEARCH_SHOW_URL = SEARCH_SHOW_URL;
            }

            public String getSEARCH_SUGGEST_URL() {
                return SEARCH_SUGGEST_URL;
            }

            public void setSEARCH_SUGGEST_URL(String SEARCH_SUGGEST_URL) {
                this.SEARCH_SUGGEST_URL = SEARCH_SUGGEST_URL;
            }

            public String getSEARCH_URL() {
                return SEARCH_URL;
            }

            public void setSEARCH_URL(String SEARCH_URL) {
                this.SEARCH_URL = SEARCH_URL;
            }

            public String getSEARCH_LOG_URL() {
                return SEARCH_LOG_URL;
            }

            public void setSEARCH_LOG_URL(String SEARCH_LOG_URL) {
                this.SEARCH_LOG_URL = SEARCH_LOG_URL;
            }

            public String getFUTURE_COMM_BASE_F10_URL() {
                return FUTURE_COMM_BASE_F10_URL;
            }

            public void setFUTURE_COMM_BASE_F10_URL(String FUTURE_COMM_BASE_F10_URL) {
                this.FUTURE_COMM_BASE_F10_URL = FUTURE_COMM_BASE_F10_URL;
            }
        }

        /**
         * Holds an int flag and a datetime string. The annotation on the flag lets Gson read and
         * write the JSON key "switch", which cannot be a Java field name because it is a reserved
         * word.
         */
        public static class ListenCloudBean {
            /**
             * With this annotation Gson binds only "switch"; a JSON key named switchX would be
             * ignored.
             */
            @SerializedName(value = "switch")
            private int switchX;
            /**
             * Kept as raw text with no date parsing, so its format is whatever the JSON sent.
             */
            private String datetime;

            /**
             * Parses text that holds just this object.
             */
            public static ListenCloudBean objectFromData(String json) {

                return new Gson().fromJson(json, ListenCloudBean.class);
            }

            /**
             * Keyed form: with {"listenCloud":{"switch":1}} and key "listenCloud" the result has
             * switchX 1 and datetime null.
             */
            public static ListenCloudBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), ListenCloudBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            /**
             * Array form; the element order follows the JSON array.
             */
            public static List<ListenCloudBean> arrayListenCloudBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<ListenCloudBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form; it returns an empty list after a printed JSONException.
             */
            public static List<ListenCloudBean> arrayListenCloudBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<ListenCloudBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            /**
             * Returns the value read from the "switch" key, or 0 when that key was absent.
             */
            public int getSwitchX() {
                return switchX;
            }

            public void setSwitchX(int switchX) {
                this.switchX = switchX;
            }

            public String getDatetime() {
                return datetime;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }
        }

        /**
         * Menu entry with a type, an image path, a name, a call URL and an int count.
         * OwnerUserBean, HsMarketBean, KcMarketBean, HjMarketBean, XsbMarketBean, AgTradeMenuBean,
         * GmyTradeMenuBean, RightRmTopBean and ZdpMenuBean declare the same five fields. Each is
         * still its own class, so a list of one cannot be passed where another is expected without
         * copying.
         */
        public static class TopMenuBean {
            /**
             * Kept as a string, so numeric type codes in the JSON arrive as their text; for
             * example, 1 becomes "1".
             */
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            /**
             * An int, so a fractional JSON number here makes Gson throw, and an absent key leaves
             * 0.
             */
            private int countid;

            /**
             * Parses a single entry.
             */
            public static TopMenuBean objectFromData(String json) {

                return new Gson().fromJson(json, TopMenuBean.class);
            }

            /**
             * Keyed form: for {"item":{"menuname":"m","countid":2}} and key "item" the result has
             * menuname "m", countid 2 and the other strings null.
             */
            public static TopMenuBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), TopMenuBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            /**
             * Array form, matching how these entries sit in DataBean; [] gives an empty list.
             */
            public static List<TopMenuBean> arrayTopMenuBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<TopMenuBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form: for {"topMenu":[{},{}]} and key "topMenu" it returns two entries
             * with all fields default.
             */
            public static List<TopMenuBean> arrayTopMenuBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<TopMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            /**
             * Returns 0 when the JSON had no countid.
             */
            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Same five-field entry shape as TopMenuBean, bound into the ownerUser list.
         */
        public static class OwnerUserBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static OwnerUserBean objectFromData(String json) {

                return new Gson().fromJson(json, OwnerUserBean.class);
            }

            public static OwnerUserBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), OwnerUserBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<OwnerUserBean> arrayOwnerUserBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<OwnerUserBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form; a missing key yields an empty list, not null.
             */
            public static List<OwnerUserBean> arrayOwnerUserBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<OwnerUserBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Same five-field shape again, bound into the hsMarket list.
         */
        public static class HsMarketBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static HsMarketBean objectFromData(String json) {

                return new Gson().fromJson(json, HsMarketBean.class);
            }

            public static HsMarketBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), HsMarketBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<HsMarketBean> arrayHsMarketBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<HsMarketBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form with the same empty-list result on a JSONException.
             */
            public static List<HsMarketBean> arrayHsMarketBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<HsMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Menu entry with a second image field, imageWhite, bound from its own key; its other
         * fields match TopMenuBean.
         */
        public static class ConfigBean {
            private String type;
            private String imagepath;
            /**
             * Null whenever the JSON gives only imagepath; the two image fields are never filled
             * from each other.
             */
            private String imageWhite;
            private String menuname;
            private String callurl;
            private int countid;

            public static ConfigBean objectFromData(String json) {

                return new Gson().fromJson(json, ConfigBean.class);
            }

            public static ConfigBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), ConfigBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<ConfigBean> arrayConfigBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<ConfigBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<ConfigBean> arrayConfigBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<ConfigBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getImageWhite() {
                return imageWhite;
            }

            public void setImageWhite(String imageWhite) {
                this.imageWhite = imageWhite;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field entry bound into the kcMarket list.
         */
        public static class KcMarketBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static KcMarketBean objectFromData(String json) {

                return new Gson().fromJson(json, KcMarketBean.class);
            }

            public static KcMarketBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), KcMarketBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<KcMarketBean> arrayKcMarketBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<KcMarketBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<KcMarketBean> arrayKcMarketBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<KcMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field entry bound into the hjMarket list.
         */
        public static class HjMarketBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static HjMarketBean objectFromData(String json) {

                return new Gson().fromJson(json, HjMarketBean.class);
            }

            public static HjMarketBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), HjMarketBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<HjMarketBean> arrayHjMarketBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<HjMarketBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<HjMarketBean> arrayHjMarketBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<HjMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field entry bound into the xsbMarket list.
         */
        public static class XsbMarketBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static XsbMarketBean objectFromData(String json) {

                return new Gson().fromJson(json, XsbMarketBean.class);
            }

            public static XsbMarketBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), XsbMarketBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<XsbMarketBean> arrayXsbMarketBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<XsbMarketBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<XsbMarketBean> arrayXsbMarketBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<XsbMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Entry with an int id in place of the image path; its type, name, URL and count are as in
         * the other menu entries.
         */
        public static class PersonalMenuBean {
            /**
             * An int, so a JSON string holding digits is accepted, while any other text makes
             * parsing fail.
             */
            private int id;
            private String type;
            private String menuname;
            private String callurl;
            private int countid;

            public static PersonalMenuBean objectFromData(String json) {

                return new Gson().fromJson(json, PersonalMenuBean.class);
            }

            public static PersonalMenuBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), PersonalMenuBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<PersonalMenuBean> arrayPersonalMenuBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<PersonalMenuBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<PersonalMenuBean> arrayPersonalMenuBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<PersonalMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Menu entry with two extra strings, dicType and menutype. The keys menutype and type are
         * separate and case-sensitive, so a menuType key in the JSON fills neither of them.
         */
        public static class GroupMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;
            /**
             * Null unless the JSON has exactly the key dicType.
             */
            private String dicType;
            private String menutype;

            public static GroupMenuBean objectFromData(String json) {

                return new Gson().fromJson(json, GroupMenuBean.class);
            }

            public static GroupMenuBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), GroupMenuBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<GroupMenuBean> arrayGroupMenuBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<GroupMenuBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<GroupMenuBean> arrayGroupMenuBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<GroupMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public String getDicType() {
                return dicType;
            }

            public void setDicType(String dicType) {
                this.dicType = dicType;
            }

            public String getMenutype() {
                return menutype;
            }

            public void setMenutype(String menutype) {
                this.menutype = menutype;
            }
        }

        /**
         * Five-field entry bound into the agTradeMenu list.
         */
        public static class AgTradeMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static AgTradeMenuBean objectFromData(String json) {

                return new Gson().fromJson(json, AgTradeMenuBean.class);
            }

            public static AgTradeMenuBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), AgTradeMenuBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<AgTradeMenuBean> arrayAgTradeMenuBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<AgTradeMenuBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<AgTradeMenuBean> arrayAgTradeMenuBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<AgTradeMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field entry bound into the gmyTradeMenu list.
         */
        public static class GmyTradeMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static GmyTradeMenuBean objectFromData(String json) {

                return new Gson().fromJson(json, GmyTradeMenuBean.class);
            }

            public static GmyTradeMenuBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), GmyTradeMenuBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<GmyTradeMenuBean> arrayGmyTradeMenuBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<GmyTradeMenuBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<GmyTradeMenuBean> arrayGmyTradeMenuBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<GmyTradeMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Smallest menu-like entry: an int id, a name and a URL.
         */
        public static class NewPersonalBean {
            private int id;
            private String menuname;
            private String callurl;

            public static NewPersonalBean objectFromData(String json) {

                return new Gson().fromJson(json, NewPersonalBean.class);
            }

            public static NewPersonalBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), NewPersonalBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<NewPersonalBean> arrayNewPersonalBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<NewPersonalBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<NewPersonalBean> arrayNewPersonalBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<NewPersonalBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }
        }

        /**
         * Pairs an int id with a group name; nothing else from the JSON is kept.
         */
        public static class GroupImBean {
            private int id;
            private String groupName;

            public static GroupImBean objectFromData(String json) {

                return new Gson().fromJson(json, GroupImBean.class);
            }

            public static GroupImBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), GroupImBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<GroupImBean> arrayGroupImBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<GroupImBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<GroupImBean> arrayGroupImBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<GroupImBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }
        }

        /**
         * Button entry whose JSON keys are exactly bName and bUrl. Gson binds by field name, so
         * the capitalized getter names getBName and getBUrl have no effect on which keys are read.
         */
        public static class ButtonConfBean {
            private int id;
            /**
             * A lower-case b followed by a capital N, so a JSON key spelled BName or bname would
             * not bind.
             */
            private String bName;
            private String bUrl;

            public static ButtonConfBean objectFromData(String json) {

                return new Gson().fromJson(json, ButtonConfBean.class);
            }

            public static ButtonConfBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), ButtonConfBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<ButtonConfBean> arrayButtonConfBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<ButtonConfBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<ButtonConfBean> arrayButtonConfBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<ButtonConfBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getBName() {
                return bName;
            }

            public void setBName(String bName) {
                this.bName = bName;
            }

            public String getBUrl() {
                return bUrl;
            }

            public void setBUrl(String bUrl) {
                this.bUrl = bUrl;
            }
        }
    }

    /**
     * Section bound to the key "header": many scalar settings plus four typed lists. Field types
     * decide what JSON is accepted: int fields take numbers or numeric strings, and string fields
     * take text and also store numbers or booleans as text.
     */
    public static class HeaderBean {
        private String vs;
        /**
         * An int, so absent means 0, which callers cannot tell apart from an explicit 0.
         */
        private int period;
        private int isTable;
        /**
         * Declared as a string although the neighbouring is-prefixed fields are ints, so a JSON 1
         * here becomes "1" and must be compared as text.
         */
        private String isUpload;
        private int backMinute;
        private int guqunMinuteT;
        private int kjSeconds;
        private int showTable;
        private String showUrl;
        private int isShowBird;
        private int exposureTime;
        private int lengthTime;
        private int iskcbshou;
        private int isKcBank;
        private int isAuth;
        private int isHotStock;
        private int hysSeconds;
        private int displayModul;
        private int displayModulNext;
        private int backDefTabMinute;
        /**
         * A plain string here, unlike the DomainUrlBean object of the same name inside data; the
         * two keys sit at different levels and are bound separately.
         */
        private String domainUrl;
        private String detailUrl;
        private String simplDetailUrl;
        /**
         * An int, so a fractional JSON number makes the whole header parse fail.
         */
        private int refreshTime;
        private int wordLength;
        private int videoSize;
        private String stPurchase;
        private String jzPurchase;
        private String diaUrl;
        private String scourUrl;
        private String huiYenDongUrl;
        private String inTime;
        private String hisData;
        private String shareCode;
        private String scoreboard;
        private String vipUrl;
        private String level2Url;
        private String customer;
        private String iosMarketUrl;
        private String androidMarketUrl;
        private String aiVipUrl;
        private String aiAndroidJiuzhuan;
        private String aiIosJiuzhuan;
        private String aiAndroidShuangt;
        private String aiIosShuangt;
        private String aiIosRobot;
        private String aiAndroidRobot;
        private String bdwPurchase;
        private String wpdnPurchase;
        private String accountUrl;
        private String transactionUrl;
        private String accountListUrl;
        /**
         * List of five-field entries, null when the key is absent.
         */
        private List<RightRmTopBean> rightRmTop;
        private List<ZdpMenuBean> zdpMenu;
        /**
         * List of type/content pairs; agreementMsg has the same shape but uses a distinct class.
         */
        private List<ImForbiddenTipsBean> imForbiddenTips;
        private List<AgreementMsgBean> agreementMsg;

        /**
         * Parses text holding just the header object.
         */
        public static HeaderBean objectFromData(String json) {

            return new Gson().fromJson(json, HeaderBean.class);
        }

        /**
         * Keyed form: with {"header":{"period":5}} and key "header" the result has period 5, every
         * other int 0, and every string and list null.
         */
        public static HeaderBean objectFromData(String json, String key) {

            try {
                JSONObject jsonObject = new JSONObject(json);

                return new Gson().fromJson(jsonObject.getString(key), HeaderBean.class);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }

        /**
         * Array form of the header parser; null or empty text gives null.
         */
        public static List<HeaderBean> arrayHeaderBeanFromData(String json) {

            Type listType = new TypeToken<ArrayList<HeaderBean>>() {
            }.getType();

            return new Gson().fromJson(json, listType);
        }

        /**
         * Keyed array form; a missing key prints the error and returns an empty list.
         */
        public static List<HeaderBean> arrayHeaderBeanFromData(String json, String key) {

            try {
                JSONObject jsonObject = new JSONObject(json);

                Type listType = new TypeToken<ArrayList<HeaderBean>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return new ArrayList();
        }

        public String getVs() {
            return vs;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }

        /**
         * Returns the int as bound, or 0 when the key was absent.
         */
        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public int getIsTable() {
            return isTable;
        }

        public void setIsTable(int isTable) {
            this.isTable = isTable;
        }

        /**
         * Returns text, so callers checking this value against a number must compare strings.
         */
        public String getIsUpload() {
            return isUpload;
        }

        public void setIsUpload(String isUpload) {
            this.isUpload = isUpload;
        }

        public int getBackMinute() {
            return backMinute;
        }

        public void setBackMinute(int backMinute) {
            this.backMinute = backMinute;
        }

        public int getGuqunMinuteT() {
            return guqunMinuteT;
        }

        public void setGuqunMinuteT(int guqunMinuteT) {
            this.guqunMinuteT = guqunMinuteT;
        }

        public int getKjSeconds() {
            return kjSeconds;
        }

        public void setKjSeconds(int kjSeconds) {
            this.kjSeconds = kjSeconds;
        }

        public int getShowTable() {
            return showTable;
        }

        public void setShowTable(int showTable) {
            this.showTable = showTable;
        }

        public String getShowUrl() {
            return showUrl;
        }

        public void setShowUrl(String showUrl) {
            this.showUrl = showUrl;
        }

        public int getIsShowBird() {
            return isShowBird;
        }

        public void setIsShowBird(int isShowBird) {
            this.isShowBird = isShowBird;
        }

        public int getExposureTime() {
            return exposureTime;
        }

        public void setExposureTime(int exposureTime) {
            this.exposureTime = exposureTime;
        }

        public int getLengthTime() {
            return lengthTime;
        }

        public void setLengthTime(int lengthTime) {
            this.lengthTime = lengthTime;
        }

        public int getIskcbshou() {
            return iskcbshou;
        }

        public void setIskcbshou(int iskcbshou) {
            this.iskcbshou = iskcbshou;
        }

        public int getIsKcBank() {
            return isKcBank;
        }

        public void setIsKcBank(int isKcBank) {
            this.isKcBank = isKcBank;
        }

        public int getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(int isAuth) {
            this.isAuth = isAuth;
        }

        public int getIsHotStock() {
            return isHotStock;
        }

        public void setIsHotStock(int isHotStock) {
            this.isHotStock = isHotStock;
        }

        public int getHysSeconds() {
            return hysSeconds;
        }

        public void setHysSeconds(int hysSeconds) {
            this.hysSeconds = hysSeconds;
        }

        public int getDisplayModul() {
            return displayModul;
        }

        public void setDisplayModul(int displayModul) {
            this.displayModul = displayModul;
        }

        public int getDisplayModulNext() {
            return displayModulNext;
        }

        public void setDisplayModulNext(int displayModulNext) {
            this.displayModulNext = displayModulNext;
        }

        public int getBackDefTabMinute() {
            return backDefTabMinute;
        }

        public void setBackDefTabMinute(int backDefTabMinute) {
            this.backDefTabMinute = backDefTabMinute;
        }

        public String getDomainUrl() {
            return domainUrl;
        }

        public void setDomainUrl(String domainUrl) {
            this.domainUrl = domainUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getSimplDetailUrl() {
            return simplDetailUrl;
        }

        public void setSimplDetailUrl(String simplDetailUrl) {
            this.simplDetailUrl = simplDetailUrl;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public void setRefreshTime(int refreshTime) {
            this.refreshTime = refreshTime;
        }

        public int getWordLength() {
            return wordLength;
        }

        public void setWordLength(int wordLength) {
            this.wordLength = wordLength;
        }

        public int getVideoSize() {
            return videoSize;
        }

        public void setVideoSize(int videoSize) {
            this.videoSize = videoSize;
        }

        public String getStPurchase() {
            return stPurchase;
        }

        public void setStPurchase(String stPurchase) {
            this.stPurchase = stPurchase;
        }

        public String getJzPurchase() {
            return jzPurchase;
        }

        public void setJzPurchase(String jzPurchase) {
            this.jzPurchase = jzPurchase;
        }

        public String getDiaUrl() {
            return diaUrl;
        }

        public void setDiaUrl(String diaUrl) {
            this.diaUrl = diaUrl;
        }

        public String getScourUrl() {
            return scourUrl;
        }

        public void setScourUrl(String scourUrl) {
            this.scourUrl = scourUrl;
        }

        public String getHuiYenDongUrl() {
            return huiYenDongUrl;
        }

        public void setHuiYenDongUrl(String huiYenDongUrl) {
            this.huiYenDongUrl = huiYenDongUrl;
        }

        public String getInTime() {
            return inTime;
        }

        public void setInTime(String inTime) {
            this.inTime = inTime;
        }

        public String getHisData() {
            return hisData;
        }

        public void setHisData(String hisData) {
            this.hisData = hisData;
        }

        public String getShareCode() {
            return shareCode;
        }

        public void setShareCode(String shareCode) {
            this.shareCode = shareCode;
        }

        public String getScoreboard() {
            return scoreboard;
        }

        public void setScoreboard(String scoreboard) {
            this.scoreboard = scoreboard;
        }

        public String getVipUrl() {
            return vipUrl;
        }

        public void setVipUrl(String vipUrl) {
            this.vipUrl = vipUrl;
        }

        public String getLevel2Url() {
            return level2Url;
        }

        public void setLevel2Url(String level2Url) {
            this.level2Url = level2Url;
        }

        public String getCustomer() {
            return customer;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
        }

        public String getIosMarketUrl() {
            return iosMarketUrl;
        }

        public void setIosMarketUrl(String iosMarketUrl) {
            this.iosMarketUrl = iosMarketUrl;
        }

        public String getAndroidMarketUrl() {
            return androidMarketUrl;
        }

        public void setAndroidMarketUrl(String androidMarketUrl) {
            this.androidMarketUrl = androidMarketUrl;
        }

        public String getAiVipUrl() {
            return aiVipUrl;
        }

        public void setAiVipUrl(String aiVipUrl) {
            this.aiVipUrl = aiVipUrl;
        }

        public String getAiAndroidJiuzhuan() {
            return aiAndroidJiuzhuan;
        }

        public void setAiAndroidJiuzhuan(String aiAndroidJiuzhuan) {
            this.aiAndroidJiuzhuan = aiAndroidJiuzhuan;
        }

        public String getAiIosJiuzhuan() {
            return aiIosJiuzhuan;
        }

        public void setAiIosJiuzhuan(String aiIosJiuzhuan) {
            this.aiIosJiuzhuan = aiIosJiuzhuan;
        }

        public String getAiAndroidShuangt() {
            return aiAndroidShuangt;
        }

        public void setAiAndroidShuangt(String aiAndroidShuangt) {
            this.aiAndroidShuangt = aiAndroidShuangt;
        }

        public String getAiIosShuangt() {
            return aiIosShuangt;
        }

        public void setAiIosShuangt(String aiIosShuangt) {
            this.aiIosShuangt = aiIosShuangt;
        }

        public String getAiIosRobot() {
            return aiIosRobot;
        }

        public void setAiIosRobot(String aiIosRobot) {
            this.aiIosRobot = aiIosRobot;
        }

        public String getAiAndroidRobot() {
            return aiAndroidRobot;
        }

        public void setAiAndroidRobot(String aiAndroidRobot) {
            this.aiAndroidRobot = aiAndroidRobot;
        }

        public String getBdwPurchase() {
            return bdwPurchase;
        }

        public void setBdwPurchase(String bdwPurchase) {
            this.bdwPurchase = bdwPurchase;
        }

        public String getWpdnPurchase() {
            return wpdnPurchase;
        }

        public void setWpdnPurchase(String wpdnPurchase) {
            this.wpdnPurchase = wpdnPurchase;
        }

        public String getAccountUrl() {
            return accountUrl;
        }

        public void setAccountUrl(String accountUrl) {
            this.accountUrl = accountUrl;
        }

        public String getTransactionUrl() {
            return transactionUrl;
        }

        public void setTransactionUrl(String transactionUrl) {
            this.transactionUrl = transactionUrl;
        }

        public String getAccountListUrl() {
            return accountListUrl;
        }

        public void setAccountListUrl(String accountListUrl) {
            this.accountListUrl = accountListUrl;
        }

        /**
         * Returns the live list, so changes made through it stay on this header.
         */
        public List<RightRmTopBean> getRightRmTop() {
            return rightRmTop;
        }

        public void setRightRmTop(List<RightRmTopBean> rightRmTop) {
            this.rightRmTop = rightRmTop;
        }

        public List<ZdpMenuBean> getZdpMenu() {
            return zdpMenu;
        }

        public void setZdpMenu(List<ZdpMenuBean> zdpMenu) {
            this.zdpMenu = zdpMenu;
        }

        public List<ImForbiddenTipsBean> getImForbiddenTips() {
            return imForbiddenTips;
        }

        public void setImForbiddenTips(List<ImForbiddenTipsBean> imForbiddenTips) {
            this.imForbiddenTips = imForbiddenTips;
        }

        public List<AgreementMsgBean> getAgreementMsg() {
            return agreementMsg;
        }

        public void setAgreementMsg(List<AgreementMsgBean> agreementMsg) {
            this.agreementMsg = agreementMsg;
        }

        /**
         * Five-field entry bound into the header's rightRmTop list.
         */
        public static class RightRmTopBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static RightRmTopBean objectFromData(String json) {

                return new Gson().fromJson(json, RightRmTopBean.class);
            }

            /**
             * Keyed form: for {"top":{"callurl":"c"}} and key "top" the result has callurl "c" and
             * countid 0.
             */
            public static RightRmTopBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), RightRmTopBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<RightRmTopBean> arrayRightRmTopBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<RightRmTopBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<RightRmTopBean> arrayRightRmTopBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<RightRmTopBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field entry bound into the header's zdpMenu list.
         */
        public static class ZdpMenuBean {
            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static ZdpMenuBean objectFromData(String json) {

                return new Gson().fromJson(json, ZdpMenuBean.class);
            }

            public static ZdpMenuBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), ZdpMenuBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<ZdpMenuBean> arrayZdpMenuBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<ZdpMenuBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form; a non-object outer text prints the error and gives an empty list.
             */
            public static List<ZdpMenuBean> arrayZdpMenuBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<ZdpMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Pair of strings, type and content, stored as received without any check or trimming.
         */
        public static class ImForbiddenTipsBean {
            private String type;
            private String content;

            public static ImForbiddenTipsBean objectFromData(String json) {

                return new Gson().fromJson(json, ImForbiddenTipsBean.class);
            }

            public static ImForbiddenTipsBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), ImForbiddenTipsBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<ImForbiddenTipsBean> arrayImForbiddenTipsBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<ImForbiddenTipsBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            /**
             * Keyed array form: for {"tips":[{"type":"t"}]} and key "tips" it returns one entry
             * with type "t" and content null.
             */
            public static List<ImForbiddenTipsBean> arrayImForbiddenTipsBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<ImForbiddenTipsBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /**
         * Same two-field shape as ImForbiddenTipsBean, but a separate class bound into
         * agreementMsg.
         */
        public static class AgreementMsgBean {
            private String type;
            private String content;

            public static AgreementMsgBean objectFromData(String json) {

                return new Gson().fromJson(json, AgreementMsgBean.class);
            }

            /**
             * Keyed form; it returns null after printing when the key is missing.
             */
            public static AgreementMsgBean objectFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    return new Gson().fromJson(jsonObject.getString(key), AgreementMsgBean.class);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return null;
            }

            public static List<AgreementMsgBean> arrayAgreementMsgBeanFromData(String json) {

                Type listType = new TypeToken<ArrayList<AgreementMsgBean>>() {
                }.getType();

                return new Gson().fromJson(json, listType);
            }

            public static List<AgreementMsgBean> arrayAgreementMsgBeanFromData(String json, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(json);

                    Type listType = new TypeToken<ArrayList<AgreementMsgBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return new ArrayList();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
