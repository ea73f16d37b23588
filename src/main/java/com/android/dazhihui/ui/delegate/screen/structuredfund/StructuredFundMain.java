/*
 * Runs a structured-fund trading screen: a holdings table with capital totals above it, plus menu
 * buttons and a per-row popup that open buy, sell, cancel, query, split, merge, subscribe, redeem
 * and quote screens. fetchData sends a capital query, and its response handler fills the available
 * and withdrawable amounts and then calls requestData(true) to load the table. onDataLoaded
 * reorders the rows so funds sharing a mother fund code sit together, with groups ordered by
 * summed market value, and copies them into fundList. The click handlers filter fundList into
 * mother and child lists for the split and merge screens. formatCell accumulates the market value
 * and profit totals that processRows then displays.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Fills the table fragment's hooks for this screen and acts as the click listener for the eight
 * menu buttons wired in initTableView.
 */
public class StructuredFundMain extends TradeTableBaseFragment implements View.OnClickListener{
    /**
     * One String[] per loaded row, with cells in columnCodes order. Index 6 holds the 6116 status,
     * where "1" marks a mother fund, and the split/merge bundles point into these arrays by index.
     */
    Vector<String[]> fundList;
    /**
     * How far the table was shifted when the popup opened on the last row. The popup's dismiss
     * listener shifts back by this amount and resets it to zero.
     */
    int scrollOffset;
    private LinearLayout buyMenu;
    private LinearLayout sellMenu;
    private LinearLayout cancelMenu;
    private LinearLayout queryMenu;
    private LinearLayout mergeMenu;
    private LinearLayout splitMenu;
    private LinearLayout subscribeMenu;
    private LinearLayout redeemMenu;

    private TextView totalFund;
    private TextView totalBalance;
    private TextView canUsedMoney;
    private TextView canGetMoney;


    /**
     * Their order fixes the array indices used elsewhere. Index 3 (1090) is what fundComparator
     * sorts on and what codePos points to, index 6 (6116) is read by getSonFunds/getMotherFunds,
     * and index 8 (1060) is passed as havePos.
     */
    private String[] columnCodes = {
            "1019", "6111", "6128",
            "1090", "1091", "1021",
            "6116", "1065", "1060",
            "1064"
    };
    /**
     * Never reassigned here, so every trade screen launched from this class receives
     * typefund=true.
     */
    Boolean typeFund=true;
    /**
     * Created by the first showQuickMenu call and reused afterwards, so its size is fixed by the
     * table's dimensions at that first call.
     */
    PopupWindow quickMenuWindow = null;
    /**
     * Kept so handleResponse can tell the capital query's reply apart from other responses
     * delivered to this fragment.
     */
    private TradeRequest2 queryRequest = null;
    /**
     * Running sums that formatCell builds from cells 1065 and 1064; onDataLoaded zeroes both
     * before each load.
     */
    protected float totalMarketValue = 0f;
    protected float totalProfit = 0f;
    /**
     * Orders fund rows by the numeric value at index 3, the fund code in fundList rows. A null or
     * short first row sorts ahead. Example: a row with "150022" at index 3 comes before one with
     * "150023".
     */
    public static  final Comparator<String[]> fundComparator = new Comparator<String[]>() {
        @Override
        public final int compare(String[] arrayOfString1, String[] arrayOfString2) {
            if (arrayOfString1 == null || arrayOfString1.length < 2)
                return -1;
            if (arrayOfString2 == null || arrayOfString2.length < 2)
                return 1;
            double d1 = NumberUtils.toDouble(arrayOfString1[3]);
            double d2 = NumberUtils.toDouble(arrayOfString2[3]);
            return (int)(d1 - d2);
        }
    };

    @Override
    public final void initTableView() {
        // Inflates the capital layout and caches the summary text views and menu buttons. fundList
        // is only created at the end, so this must run before onDataLoaded or any click handler
        // touches it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.trade_structured_fund_capital, null);
        setContentView(view);
        totalFund = (TextView) view.findViewById(R.id.total_fund);
        totalBalance = (TextView) view.findViewById(R.id.total_balance);
        canUsedMoney = (TextView) view.findViewById(R.id.can_used_money);//可用资金
        canGetMoney = (TextView) view.findViewById(R.id.can_get_money);//可取资金
        buyMenu = (LinearLayout) view.findViewById(R.id.fund_menu_mairu);
        sellMenu = (LinearLayout) view.findViewById(R.id.fund_menu_maichu);
        cancelMenu = (LinearLayout) view.findViewById(R.id.fund_menu_chedan);
        queryMenu = (LinearLayout) view.findViewById(R.id.fund_menu_chaxun);
        mergeMenu = (LinearLayout) view.findViewById(R.id.fund_menu_hebing_structured);
        splitMenu = (LinearLayout) view.findViewById(R.id.fund_menu_chaifen_structured);
        subscribeMenu = (LinearLayout) view.findViewById(R.id.fund_menu_shengou_structured);
        redeemMenu = (LinearLayout) view.findViewById(R.id.fund_menu_shuhui_structured);

        // Under app flag 8606, the two column headers get fixed text in place of what the layout
        // supplies.
        if (AppConfig.getFlag() == 8606){
            TextView valuetextView = (TextView) view.findViewById(R.id.value_fund);
            valuetextView.setText("市值");
            TextView ploss = (TextView) view.findViewById(R.id.yingkui_fund);
            ploss.setText("盈亏");
        }

        buyMenu.setOnClickListener(this);
        sellMenu.setOnClickListener(this);
        cancelMenu.setOnClickListener(this);
        queryMenu.setOnClickListener(this);
        mergeMenu.setOnClickListener(this);
        splitMenu.setOnClickListener(this);
        subscribeMenu.setOnClickListener(this);
        redeemMenu.setOnClickListener(this);
        fundList = new Vector<>();
    }

    @Override
    public final TradeResult prepareRequest(TradeResult t) {
        // Adds four fields to the table request: three empty, and 2315 set to "0". The caller's
        // TradeResult is changed in place and returned.
        t.put("1206", "")
                .put("1277", "")
                .put("1972", "")
                .put("2315", "0");
        return t;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // Base handling runs first; everything after it only concerns the capital query sent by
        // fetchData.
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        if (packet == null) {
            return;
        }
        // Responses to any other request stop here, after the base class has handled them.
        if (requestHandle == queryRequest) {
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                // The table load starts as soon as the connection check passes, whether or not the
                // query succeeded. This is how fetchData chains both requests.
                requestData(true);
                if (tradeResult.isSuccess()) {
                    int rowCount = tradeResult.getRowCount();
                    int index = 0;
                    // Picks the first row whose 1415 field is "1"; if none matches, index stays 0
                    // and row 0 supplies the figures. With 1415 values "0","1","1", row 1 is used.
                    if (rowCount > 0) {
                        for (int k = 0; k < rowCount; k++) {
                            String str1 = tradeResult.getString(k, "1415");
                            if (str1 != null && str1.equals("1")) {
                                index = k;
                                break;
                            }
                        }
                        String str2 = tradeResult.getString(index, "1078");//可用资金
                        String str3 = tradeResult.getString(index, "1079");//可取资金
                        // A missing value clears the field instead of leaving the previous figure
                        // on screen.
                        canUsedMoney.setText(str2 == null ? "" : str2);
                        canGetMoney.setText(str3 == null ? "" : str3);
                    }
                } else {
                    // On failure, the message in field 21009 is shown in a short centred toast,
                    // and the capital fields keep their old values.
                    String str = tradeResult.getValue("21009");//错误信息
                    Toast toast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    @Override
    public final void onDataLoaded(TradeResult tradeResult, String[] cookies, int pageNumber) {
        // Zeroed here because formatCell adds to these totals for every matching cell it formats
        // after this load.
        totalMarketValue = 0;
        totalProfit = 0;
        // Arrays.asList returns a fixed-size view backed by tradeResult.rows, so the set() swaps
        // below reorder that array in place.
        List list1 = Arrays.asList(tradeResult.rows); // 将数组转换为列表
        // Exchange sort: for each position i, every later row j is compared, and rows are swapped
        // so that mother codes (6111) run from largest to smallest and, within one code, status
        // 6116 runs from smallest to largest. Pairs where either code is empty stay as they are.
        // Example: rows A(150,2), B(160,1), C(150,1) become B, C, A.
        for (int i = 0; i < list1.size() - 1; i++) {
            for (int j = i + 1; j < list1.size(); j++) {
                String hebing = Functions.nonNull((String) ((Hashtable) list1.get(i)).get("6111"));//母基金代码
                String hebing2 = Functions.nonNull((String) ((Hashtable) list1.get(i)).get("6116"));//基金状态
                String chaifen = Functions.nonNull((String) ((Hashtable) list1.get(j)).get("6111"));//母基金代码
                String chaifen2 = Functions.nonNull((String) ((Hashtable) list1.get(j)).get("6116"));//基金状态
                if (!hebing.equals("") && !chaifen.equals("")) {
                    if (NumberUtils.toDouble(chaifen) - Double.valueOf(hebing) == 0) {
                        if (NumberUtils.toDouble(chaifen2) - Double.valueOf(hebing2) < 0) {//基金状态递增
                            Hashtable t = (Hashtable) list1.get(i);
                            list1.set(i, list1.get(j));
                            list1.set(j, t);
                        }
                    } else {
                        if (NumberUtils.toDouble(chaifen) - Double.valueOf(hebing) > 0) {//母基金代码递减
                            Hashtable t = (Hashtable) list1.get(i);
                            list1.set(i, list1.get(j));
                            list1.set(j, t);
                        }
                    }
                }
            }
        }

        //按母基金分组，组间按市值合计递减排序
        List sortedList;
        if (list1 == null) {
            sortedList = null;
        } else {
            sortedList = new ArrayList<>();
            // After the sort, rows with the same mother code are adjacent, so each change of 6111
            // between neighbours starts a new group. motherCodes[0..last] collects one code per
            // group, in row order.
            String[] motherCodes = new String[list1.size()];
            HashMap<String, Double> sums = new HashMap<>();
            motherCodes[0] = Functions.nonNull((String) ((Hashtable) list1.get(0)).get("6111"));
            int last = 0;
            for (int k = 0; k < list1.size(); k++) {
                if (k < list1.size() - 1) {
                    String code = Functions.nonNull((String) ((Hashtable) list1.get(k)).get("6111"));
                    int next = k + 1;
                    if (!code.equals(Functions.nonNull((String) ((Hashtable) list1.get(next)).get("6111")))) {
                        last++;
                        motherCodes[last] = Functions.nonNull((String) ((Hashtable) list1.get(next)).get("6111"));
                    }
                }
            }
            // Sums field 1065 over every row carrying each group's code. For example, a group
            // whose rows hold 200 and 300 totals 500.
            for (int k = 0; k < last + 1; k++) {
                double sum = 0.0;
                for (int m = 0; m < list1.size(); m++) {
                    if (motherCodes[k].equals(Functions.nonNull((String) ((Hashtable) list1.get(m)).get("6111")))) {
                        sum += Double.parseDouble(Functions.nonNull((String) ((Hashtable) list1.get(m)).get("1065")));
                    }
                }
                sums.put(motherCodes[k], sum);
            }
            // Groups are sorted by that total, largest first. Equal totals have no fixed order,
            // because the entries come out of a HashMap.
            List<Map.Entry<String, Double>> entries = new ArrayList<>(sums.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, Double>>() {
                @Override
                public final int compare(Map.Entry<String, Double> first, Map.Entry<String, Double> second) {
                    return second.getValue().compareTo(first.getValue());
                }
            });
            // Rows are appended group by group in that order, and each group keeps its in-group
            // status order. With totals 500 for code 150 and 100 for 160, B, C, A becomes C, A, B.
            // A code repeated in motherCodes appears only once as a map key, so no row is added
            // twice.
            for (int k = 0; k < entries.size(); k++) {
                String key = entries.get(k).getKey();
                for (int m = 0; m < list1.size(); m++) {
                    if (key.equals(Functions.nonNull((String) ((Hashtable) list1.get(m)).get("6111")))) {
                        sortedList.add(list1.get(m));
                    } else if (m == list1.size() - 1) {
                        break;
                    }
                }
            }
        }
        // The regrouped rows replace tradeResult.rows, so later reads through this TradeResult by
        // row index see the new order.
        Hashtable[] HS2 = new Hashtable[sortedList.size()];
        for (int k = 0; k < sortedList.size(); k++) {
            HS2[k] = (Hashtable) sortedList.get(k);
        }
        tradeResult.rows = HS2;
        // fundList is rebuilt from scratch for the first pageNumber rows, one array per row in
        // columnCodes order. Any exception while reading or trimming a cell stores "-" instead.
        fundList.removeAllElements();
        for (int i = 0; i < pageNumber; i++) {
            String[] rowData = new String[columnCodes.length];
            for (int j = 0; j < columnCodes.length; j++) {
                try {
                    rowData[j] = tradeResult.getString(i, columnCodes[j]).trim();
                } catch (Exception e) {
                    rowData[j] = "-";
                }
            }
            fundList.add(rowData);
        }
    }

    @Override
    public final String formatCell(String columnCode, String value) {
        // Called per cell; only columns 1065 and 1064 contribute, and an empty value counts as 0.
        // For example, market value cells "120.5" and "79.5" leave totalMarketValue at 200.
        if ("1065".equals(columnCode)) {
            totalMarketValue += Float.parseFloat(TextUtils.isEmpty(value) ? "0" : value);
        } else if ("1064".equals(columnCode)) {
            totalProfit += Float.parseFloat(TextUtils.isEmpty(value) ? "0" : value);
        }
        return null;
    }

    @Override
    public final List<TableLayoutGroup.TableRow2> processRows(List<TableLayoutGroup.TableRow2> rows, TradeResult tradeResult) {
        // The pattern ".##" keeps at most two decimals and forces no integer digit, so 1234.567
        // shows as 1234.57 and 0.5 as .5. The totals shown are whatever formatCell accumulated
        // since onDataLoaded reset them.
        DecimalFormat decimalFormat = new DecimalFormat(".##");//最多保留两位小数
        totalFund.setText(decimalFormat.format(totalMarketValue) + "");
        totalBalance.setText(decimalFormat.format(totalProfit) + "");
        return super.processRows(rows, tradeResult);
    }

    @Override
    public final int getRowColor(TradeResult tradeResult, int rowPosition, int which) {
        // Colours the row by the sign of its 1064 value: zero or empty gives black, positive gives
        // red, and negative gives the bule_color resource. A value of "-12.3" gets bule_color.
        String profitStr = tradeResult.getString(rowPosition, "1064");
        double profit = Double.parseDouble(TextUtils.isEmpty(profitStr) ? "0" : profitStr);
        int flag = 0;
        if (profit == 0) {
            flag = Color.BLACK;
        } else if (profit > 0) {
            flag = Color.RED;
        } else {
            flag = getResources().getColor(R.color.bule_color);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A fresh Bundle for each click. The first four buttons open the same trade screen and
        // differ only in the type extra: 0, 1, 2 or 4.
        Bundle bundle = new Bundle();
        if (id == R.id.fund_menu_mairu) {
            bundle.putInt("type", 0);
            bundle.putBoolean("typefund", typeFund);
            startScreen(TradeCommonStock.class, bundle);
        } else if (id == R.id.fund_menu_maichu) {
            bundle.putInt("type", 1);
            bundle.putBoolean("typefund", typeFund);
            startScreen(TradeCommonStock.class, bundle);
        } else if (id == R.id.fund_menu_chedan) {
            bundle.putInt("type", 2);
            bundle.putBoolean("typefund", typeFund);
            startScreen(TradeCommonStock.class, bundle);
        } else if (id == R.id.fund_menu_chaxun) {
            bundle.putInt("type", 4);
            bundle.putBoolean("typefund", typeFund);
            startScreen(TradeCommonStock.class, bundle);
        } else if (id == R.id.fund_menu_hebing_structured) {
            // Merge needs only the child funds, meaning rows whose status at index 6 is not "1",
            // ordered by fund code.
            Vector<String[]> son = getSonFunds(fundList);
            Collections.sort(son, fundComparator);
            bundle.putSerializable("fundson", son);
            // The *Pos extras tell the target screen which index of each fundList array holds
            // which value, so they must change together with columnCodes.
            bundle.putInt("codePos",3);//基金代码
            bundle.putInt("codeNamePos",4);//基金名称
            bundle.putInt("accountTypePos",5);//基金账号类别
            bundle.putInt("motherCodePos",1);//母基金代码
            bundle.putInt("motherNamePos",2);//母基金名称
            bundle.putInt("havePos",8);//持有份额
            bundle.putInt("accountCodePos",0);//基金账号
            bundle.putString("tag","hebing");//合并
            startScreen(StructuredFundSplitOrMerge.class, bundle);
        } else if (id == R.id.fund_menu_chaifen_structured) {
            // Split passes both the mother funds (status "1") and the child funds, each list
            // sorted by fund code.
            Vector<String[]> mother = getMotherFunds(fundList);
            Collections.sort(mother, fundComparator);
            bundle.putSerializable("fundmother", mother);
            Vector<String[]> son = getSonFunds(fundList);
            Collections.sort(son, fundComparator);
            bundle.putSerializable("fundson", son);
            bundle.putInt("codePos",3);//基金代码
            bundle.putInt("codeNamePos",4);//基金名称
            bundle.putInt("accountTypePos",5);//基金账号类别
            bundle.putInt("motherCodePos",1);//母基金代码
            bundle.putInt("motherNamePos",2);//母基金名称
            bundle.putInt("havePos",8);//持有份额
            bundle.putInt("accountCodePos",0);//基金账号
            bundle.putString("tag","chaifen");//拆分
            startScreen(StructuredFundSplitOrMerge.class, bundle);
        }else if (id == R.id.fund_menu_shengou_structured) {
            // Subscribe opens its screen with no extras, while redeem passes only the tag.
            startScreen(StructuredFundEntrustTabMain.class, null);
        }else if (id == R.id.fund_menu_shuhui_structured) {
            bundle.putString("tag","shuhui");
            startScreen(StructuredFundShengouOrShuhui.class,bundle);
        }
    }
    //获取子基金
    public static Vector<String[]> getSonFunds(Vector<String[]> fundall) {
        // Every row whose index 6 is not "1" is kept, "-" placeholders included, in input order.
        // The result holds the same array objects as the input.
        Vector<String[]> son = new Vector<String[]>();
        for (int i = 0; i < fundall.size(); i++) {
            String[] fund = (String[]) fundall.get(i);
            if (!fund[6].equals("1")) {
                son.add(fundall.get(i));
            }
        }
        return son;
    }
    //获取母基金
    public static Vector<String[]> getMotherFunds(Vector<String[]> fundall) {
        // Complement of getSonFunds: only rows whose index 6 equals "1" are kept, so each row
        // lands in exactly one of the two lists.
        Vector<String[]> mother = new Vector<String[]>();
        for (int i = 0; i < fundall.size(); i++) {
            String[] fund = (String[]) fundall.get(i);
            if (fund[6].equals("1")) {
                mother.add(fundall.get(i));
            }
        }
        return mother;
    }

    @Override
    public final void showQuickMenu(TableLayoutGroup.TableRow2 tableRow2, int i, String[] cookies, String[] ids) {
        TextView textView1,textView2,textView3,textView4;
        ImageView imageView1,imageView2,imageView3,imageView4;
        LinearLayout ll_buy, ll_sell, ll_fc, ll_hq;
        // The popup and its child views are built on the first call only. Each child is stored as
        // a tag on the root under its own id, so later calls fetch them from the tags without
        // another findViewById.
        if (quickMenuWindow == null) {
            quickMenuWindow = new PopupWindow(getActivity());
            LinearLayout view = (LinearLayout) LayoutInflater.from(
                    getActivity()).inflate(R.layout.trade_structured_fund_quick_entrust_layout, null);
            ll_buy = (LinearLayout) view.findViewById(R.id.ll_buy);
            ll_sell = (LinearLayout) view.findViewById(R.id.ll_sell);
            ll_fc = (LinearLayout) view.findViewById(R.id.ll_fc);
            ll_hq = (LinearLayout) view.findViewById(R.id.ll_hq);

            textView1 = (TextView) view.findViewById(R.id.tv_buy);
            textView2 = (TextView) view.findViewById(R.id.tv_sell);
            textView3 = (TextView) view.findViewById(R.id.tv_fc);
            textView4 = (TextView) view.findViewById(R.id.tv_hq);

            imageView1 = (ImageView) view.findViewById(R.id.iv_buy);
            imageView2 = (ImageView) view.findViewById(R.id.iv_sell);
            imageView3 = (ImageView) view.findViewById(R.id.iv_fc);
            imageView4 = (ImageView) view.findViewById(R.id.iv_hq);

            view.setTag(R.id.ll_buy, ll_buy);
            view.setTag(R.id.ll_sell, ll_sell);
            view.setTag(R.id.ll_fc, ll_fc);
            view.setTag(R.id.ll_hq, ll_hq);

            view.setTag(R.id.tv_buy, textView1);
            view.setTag(R.id.tv_sell, textView2);
            view.setTag(R.id.tv_fc, textView3);
            view.setTag(R.id.tv_hq, textView4);

            view.setTag(R.id.iv_buy, imageView1);
            view.setTag(R.id.iv_sell, imageView2);
            view.setTag(R.id.iv_fc, imageView3);
            view.setTag(R.id.iv_hq, imageView4);

            quickMenuWindow.setContentView(view);
            // A background drawable is set so that touches outside the window can dismiss it.
            quickMenuWindow.setBackgroundDrawable(new BitmapDrawable());
            // Width and height are taken from the table once, at creation: the popup is one row
            // height plus 30 tall.
            quickMenuWindow.setWidth(tableLayout.getWidth());
            quickMenuWindow.setHeight(tableLayout.getContentHeight() + 30);
            quickMenuWindow.setOutsideTouchable(true);
            quickMenuWindow.setFocusable(true);
            // On dismiss, any shift recorded in scrollOffset is undone and the table is redrawn.
            quickMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(scrollOffset != 0){
                        tableLayout.offsetScrollY(-scrollOffset);
                        scrollOffset = 0;
                    }
                    tableLayout.invalidate();
                }
            });
        } else {
            LinearLayout views = (LinearLayout) quickMenuWindow.getContentView();
            ll_buy = (LinearLayout) views.getTag(R.id.ll_buy);
            ll_sell = (LinearLayout) views.getTag(R.id.ll_sell);
            ll_fc = (LinearLayout) views.getTag(R.id.ll_fc);
            ll_hq = (LinearLayout) views.getTag(R.id.ll_hq);

            textView1 = (TextView) views.getTag(R.id.tv_buy);
            textView2 = (TextView) views.getTag(R.id.tv_sell);
            textView3 = (TextView) views.getTag(R.id.tv_fc);
            textView4 = (TextView) views.getTag(R.id.tv_hq);

            imageView1 = (ImageView) views.getTag(R.id.iv_buy);
            imageView2 = (ImageView) views.getTag(R.id.iv_sell);
            imageView3 = (ImageView) views.getTag(R.id.iv_fc);
            imageView4 = (ImageView) views.getTag(R.id.iv_hq);
        }
        Hashtable rowData = getRowData(i);
        // Menu contents depend on the row's 1021 and 6116 values. The views are reused, so a
        // combination not matched below keeps the labels, icons and quote visibility from the
        // previous display.
        final String jjzh = Functions.nonNull((String) rowData.get("1021")); //基金账号类别
        final String jjdm = Functions.nonNull((String) rowData.get("6116")); //基金状态
        // 1021 "2" with status "1": subscribe, redeem and split, with the quote item hidden.
        if (jjzh.equals("2") && jjdm.equals("1")) {
            ll_hq.setVisibility(View.GONE);
            textView1.setText("申购");
            imageView1.setBackgroundResource(R.drawable.fund_gou);
            textView2.setText("赎回");
            imageView2.setBackgroundResource(R.drawable.fund_shu);
            textView3.setText("分拆");
            imageView3.setBackgroundResource(R.drawable.fund_chai);
        }else if (jjzh.equals("3") && jjdm.equals("1")) {
            textView1.setText("买入");
            imageView1.setBackgroundResource(R.drawable.wt_buy);
            textView2.setText("卖出");
            imageView2.setBackgroundResource(R.drawable.wt_sell);
            textView3.setText("分拆");
            imageView3.setBackgroundResource(R.drawable.fund_chai);
            textView4.setText("行情");
            imageView4.setBackgroundResource(R.drawable.wt_hq);
            ll_hq.setVisibility(View.VISIBLE);
        }else if (jjdm.equals("2") || jjdm.equals("3")) {
            textView1.setText("买入");
            imageView1.setBackgroundResource(R.drawable.wt_buy);
            textView2.setText("卖出");
            imageView2.setBackgroundResource(R.drawable.wt_sell);
            textView3.setText("合并");
            imageView3.setBackgroundResource(R.drawable.fund_he);
            textView4.setText("行情");
            imageView4.setBackgroundResource(R.drawable.wt_hq);
            ll_hq.setVisibility(View.VISIBLE);
        }
        // One listener serves all four items and branches on the same conditions as the labels
        // above, so each item does what its label shows. rowData, jjzh, jjdm and i are captured
        // from this call.
        View.OnClickListener clickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                Bundle bundle = new Bundle();
                // The fund code (1090) and 1019 are read from the row only when an item is tapped.
                final String fundCode = Functions.nonNull((String) rowData.get("1090"));//基金代码
                final String gddm = Functions.nonNull((String) rowData.get("1019"));  //股东代码
                if (id == R.id.ll_buy){
                    if (jjzh.equals("2") && jjdm.equals("1")){//申购
                        bundle.putString("scode", fundCode);
                        bundle.putString("tag","shengou");
                        startScreen(StructuredFundShengouOrShuhui.class, bundle);
                    }else if ((jjzh.equals("3") && jjdm.equals("1")) || (jjdm.equals("2") || jjdm.equals("3"))) {//买入
                        bundle.putString("scode", fundCode);
                        bundle.putInt("type", 0);
                        bundle.putBoolean("typefund", typeFund);
                        startScreen(TradeCommonStock.class, bundle);
                    }
                }else if (id == R.id.ll_sell){
                    if (jjzh.equals("2") && jjdm.equals("1")){//赎回
                        bundle.putString("scode", fundCode);
                        bundle.putString("tag","shuhui");
                        startScreen(StructuredFundShengouOrShuhui.class, bundle);
                    }else if ((jjzh.equals("3") && jjdm.equals("1")) || (jjdm.equals("2") || jjdm.equals("3"))) {//卖出
                        bundle.putString("scode", fundCode);
                        bundle.putString("saccount", gddm);
                        bundle.putInt("type", 1);
                        bundle.putBoolean("typefund", typeFund);
                        startScreen(TradeCommonStock.class, bundle);
                    }
                }else if (id == R.id.ll_fc){
                    if ((jjzh.equals("2") && jjdm.equals("1")) || (jjzh.equals("3") && jjdm.equals("1"))){//分拆
                        Vector<String[]> mother = getMotherFunds(fundList);
                        Collections.sort(mother, fundComparator);
                        bundle.putSerializable("fundmother", mother);
                        Vector<String[]> son = getSonFunds(fundList);
                        Collections.sort(son, fundComparator);
                        bundle.putSerializable("fundson", son);
                        bundle.putInt("codePos",3);//基金代码
                        bundle.putInt("codeNamePos",4);//基金名称
                        bundle.putInt("accountTypePos",5);//基金账号类别
                        bundle.putInt("motherCodePos",1);//母基金代码
                        bundle.putInt("motherNamePos",2);//母基金名称
                        bundle.putInt("havePos",8);//持有份额
                        bundle.putInt("accountCodePos",0);//基金账号
                        // The value at index 1 of fundList row i is passed as scodeMother, read at
                        // the same index as the tapped table row.
                        bundle.putString("scodeMother", fundList.get(i)[1]);
                        bundle.putString("tag","chaifen");
                        startScreen(StructuredFundSplitOrMerge.class, bundle);
                    }else if ((jjdm.equals("2") || jjdm.equals("3"))){//合并
                        Vector<String[]> son = getSonFunds(fundList);
                        Collections.sort(son, fundComparator);
                        bundle.putSerializable("fundson", son);
                        bundle.putInt("codePos",3);//基金代码
                        bundle.putInt("codeNamePos",4);//基金名称
                        bundle.putInt("accountTypePos",5);//基金账号类别
                        bundle.putInt("motherCodePos",1);//母基金代码
                        bundle.putInt("motherNamePos",2);//母基金名称
                        bundle.putInt("havePos",8);//持有份额
                        bundle.putInt("accountCodePos",0);//基金账号
                        bundle.putString("scodeMother", fundList.get(i)[1]);
                        bundle.putString("tag","hebing");
                        startScreen(StructuredFundSplitOrMerge.class, bundle);
                    }
                }else if (id == R.id.ll_hq){
                    // The global stock list is cleared, and a single StockVo is set as current at
                    // index 0 before the chart opens. The code gets the prefix SH for account type
                    // "3", SZ for "2", and no prefix otherwise.
                    AppState.getInstance().stockList.clear();
                    String shortname = ((String[]) fundList.get(i))[4];
                    String code = fundCode;
                    if(jjzh.equals("3")) {
                        code = "SH" + fundCode;
                    }else if(jjzh.equals("2")) {
                        code = "SZ" + fundCode;
                    }

                    StockVo stockVo = new StockVo(shortname,code, 1,false);
                    AppState.getInstance().setStockVo(stockVo);
                    AppState.getInstance().currentIndex = 0;
                    bundle.putParcelable("stock_vo", stockVo);
                    startScreen(StockChartScreen.class, bundle);
                }
                // Every tap dismisses the popup, which also runs the dismiss listener's scroll
                // reset.
                if(quickMenuWindow != null){
                    quickMenuWindow.dismiss();
                }
            }
        };
        ll_buy.setOnClickListener(clickListener);
        ll_sell.setOnClickListener(clickListener);
        ll_fc.setOnClickListener(clickListener);
        ll_hq.setOnClickListener(clickListener);
        // Positions the popup over the tapped row: babaY is the row's bottom edge and more is the
        // space left below it inside the table body. Example: height 500, header 40, row height
        // 50, scroll 0, row 8 gives babaY 450 and more 10.
        int babaY = tableLayout.getScrllY() + (i + 1) * (tableLayout.getContentHeight());  //所点行底部的纵坐标
        int more = tableLayout.getHeight() - tableLayout.getHeaderHeight() - babaY; //所点行底部距离表格底部还有多高
        // With less than one row of room, the table scrolls by more minus one row height (-40 in
        // the example) to make space. Only for the last row is this shift stored in scrollOffset
        // and undone on dismiss.
        if (more < tableLayout.getContentHeight()) {
            if(i == tableLayout.getDataModel().size() - 1){
                scrollOffset = more - tableLayout.getContentHeight();
            }
            tableLayout.offsetScrollY(more-tableLayout.getContentHeight());
            tableLayout.invalidate();
            quickMenuWindow.showAsDropDown(tableLayout, 0, -tableLayout.getContentHeight() - 30);
        } else {
            // Otherwise the popup drops from the table's bottom edge, moved back up by more plus
            // 30.
            quickMenuWindow.showAsDropDown(tableLayout, 0, -more - 30);
        }
    }

    @Override
    public final void fetchData() {
        // Nothing is sent when no trade session is logged in, so along this path neither the
        // capital figures nor the table get loaded.
        if (TradeSession.isLoggedIn()) {
            // Builds request 11104 with 1028 and 1234 set to "0". The handle is kept in
            // queryRequest and a listener is registered before sending, so handleResponse receives
            // and recognises the reply.
            TradeResult t = TradeSession.createRequest("11104")
                    .put("1028", "0")
                    .put("1234", "0");
            Packet2[] packets = {
                    new Packet2(t.getData())
            };
            queryRequest = new TradeRequest2(packets);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }
    }
}
