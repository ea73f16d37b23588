/*
 * Builds a menu screen that shows a handful of account figures from a trade query, lists menu
 * items loaded from string-array resources, and can open a popup table with all columns of the
 * last query. The view-building method must run findViews, then initMenus (which fills
 * listContainer and loads labels and codes), then initColumns, which depends on those codes. Data
 * moves down one request chain: requestInfo, then for some terminal ids requestOrders, then
 * requestWinStocks. handleResponse tells the replies apart by comparing the request object's
 * identity with infoRequest, orderRequest and winRequest. The info reply fills the five value
 * views and saves lastQuery and rowIndex for the dropdown popup, the orders reply can change item
 * states in every adapter, and the win reply can show the remind banner.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import com.android.dazhihui.net.protocol.NetRequest;
import com.android.dazhihui.net.protocol.NetResponse;
import com.android.dazhihui.net.protocol.TradeRequest;
import com.android.dazhihui.net.protocol.TradeResponse;
import com.android.dazhihui.util.AppSettings;
import com.android.dazhihui.ui.delegate.config.FieldConfig;
import com.android.dazhihui.ui.delegate.model.TradeData;
import com.android.dazhihui.ui.delegate.model.DelegateState;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.AgreementResult;
import com.android.dazhihui.ui.delegate.screen.newstock.AgreementResultListener;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.ResponseListener;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.app.res.ResArray;
import com.app.res.ResColor;
import com.app.res.ResDimen;
import com.app.res.ResId;
import com.app.res.ResLayout;
import com.app.res.ResString;

/**
 * Implements AgreementResultListener so that an agreement check can hand its outcome back through
 * onAgreementResult.
 */
public class MarginMenuMainFragmentTest extends DelegateBaseFragment implements AgreementResultListener {
    LayoutInflater inflater;
    /**
     * The last successful, non-empty info reply; the dropdown arrow opens the popup from it, and
     * it stays null until such a reply arrives.
     */
    TradeData lastQuery;
    private LayoutParams[] itemLayoutParams;
    private String[] labels;
    private String[] codes;
    /**
     * filteredLabels and filteredCodes hold labels and codes with every "1028" entry removed, in
     * the same order; the popup rows are built from these two arrays.
     */
    private String[] filteredLabels;
    private String[] filteredCodes;
    /**
     * Number of popup rows, which is the column count minus one when "1028" is present.
     */
    private int rowCount;
    /**
     * Row of lastQuery that the info reply selected; the popup reads its values from this same
     * row.
     */
    private int rowIndex;
    private NoScrollListView[] listViews;
    /**
     * menus, adapters, listViews and itemLayoutParams are parallel arrays, one slot per entry of
     * the MarginMenuMainIds array.
     */
    private String[][] menus;
    View rootView;
    private MarginMenuAdapter[] adapters;
    /**
     * Set at the end of view creation and cleared at the end of v(), so the first v() call after
     * creation skips a second info request.
     */
    private boolean viewCreated;
    private ScrollView scrollView;
    private LinearLayout listContainer;
    /**
     * When set, it receives every non-null response after this class has handled it.
     */
    ResponseListener listener = null;
    /**
     * Each request field keeps the object that was sent, because handleResponse uses reference
     * equality to decide which branch handles a reply.
     */
    private TradeRequest infoRequest = null;
    private TradeRequest orderRequest = null;
    private TradeRequest winRequest = null;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;
    private TextView value1;
    private TextView value2;
    private TextView value3;
    private TextView value4;
    private TextView value5;
    private LinearLayout dbpmrLayout;
    private LinearLayout dbpmcLayout;
    private LinearLayout rzmrLayout;
    private LinearLayout cancelLayout;
    private LinearLayout rqmcLayout;
    private Button yzzzButton;
    /**
     * Last value given to b(boolean); v() only refreshes while this is false.
     */
    private boolean userVisible = false;
    private TextView xgsgMsgView;
    private LinearLayout tipLayout;
    private ImageView dropdownArrow;
    LinearLayout remindLayout;
    private TextView xgsgPayView;
    private ImageView closeButton;
    String message;
    PopupWindow popupWindow;
    //弹窗
    private TableLayout autoTable;
    //弹窗成员变量
    private TextView[] labelViews;
    /**
     * labelViews and valueViews are made once in initColumns and reused by every popup, so each
     * popup must detach them from the previous table first.
     */
    private TextView[] valueViews;
    /**
     * Splits the configured columns into the popup set and creates one label view and one value
     * view per popup row. For example, codes {"1028","1064","2223"} give size 2, filteredCodes
     * {"1064","2223"} and rowCount 2. codes must already be loaded by initMenus.
     */
    private void initColumns() {
        int count = codes.length;//总列数，包括“1028”
        // The filtered arrays are sized one shorter when "1028" appears anywhere in codes.
        int size = Arrays.asList(codes).contains("1028") ? count - 1 : count;
        filteredCodes = new String[size];
        filteredLabels = new String[size];
        int k = 0;
        int index = -1;//“1028”的索引
        for (int i = 0; i < count; i++) {
            // Records where "1028" was found but copies nothing for it, so k trails i by one after
            // that point.
            if ("1028".equals(codes[i])) {
                index = i;
            } else {
                //去掉“1028”
                filteredCodes[k] = codes[i];
                filteredLabels[k] = labels[i];
                k++;
            }
        }
        // index stays -1 only when no "1028" entry was met, and then every column becomes a popup
        // row.
        if (index == -1) {
            rowCount = count;
        } else {
            rowCount = count - 1;
        }
        valueViews=new TextView[rowCount];
        labelViews=new TextView[rowCount];
        for(int i=0;i<rowCount;i++){
            TextView label=new TextView(j());
            label.setTextColor(k().getColor(ResColor.black));
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setPadding(10,5,10,5);
            labelViews[i]=label;
            TextView value=new TextView(j());
            value.setTextColor(k().getColor(ResColor.black));
            value.setGravity(Gravity.CENTER_HORIZONTAL);
            // The larger left padding on the value views separates them from their labels within
            // each table row.
            value.setPadding(70,5,10,5);
            valueViews[i]=value;
        }
    }
    /**
     * Binds the fixed header views by id; it must run before any method that touches label1 to
     * label5, value1 to value5 or the click targets.
     */
    private void findViews() {
        label1 = (TextView) rootView.findViewById(ResId.tv_1);
        value1 = (TextView) rootView.findViewById(ResId.tv_11);
        label2 = (TextView) rootView.findViewById(ResId.tv_2);
        value2 = (TextView) rootView.findViewById(ResId.tv_22);
        label3 = (TextView) rootView.findViewById(ResId.tv_3);
        value3 = (TextView) rootView.findViewById(ResId.tv_33);
        label4 = (TextView) rootView.findViewById(ResId.tv_4);
        value4 = (TextView) rootView.findViewById(ResId.tv_44);
        label5 = (TextView) rootView.findViewById(ResId.tv_5);
        value5 = (TextView) rootView.findViewById(ResId.tv_55);
        yzzzButton = (Button) rootView.findViewById(ResId.btn_yzzz);
        dbpmrLayout = (LinearLayout) rootView.findViewById(ResId.ll_dbpmr);
        dbpmcLayout = (LinearLayout) rootView.findViewById(ResId.ll_dbpmc);
        rzmrLayout = (LinearLayout) rootView.findViewById(ResId.ll_rzmr);
        cancelLayout = (LinearLayout) rootView.findViewById(ResId.ll_cancel);
        rqmcLayout = (LinearLayout) rootView.findViewById(ResId.ll_rqmc);
        scrollView = (ScrollView) rootView.findViewById(ResId.scroll);
        listContainer = (LinearLayout) rootView.findViewById(ResId.ll_listview);
        tipLayout = (LinearLayout) rootView.findViewById(ResId.tip);
        xgsgMsgView = (TextView) rootView.findViewById(ResId.xgsgMsg);
        xgsgPayView = (TextView) rootView.findViewById(ResId.xgsgPay);
        dropdownArrow = (ImageView) rootView.findViewById(ResId.img_xiala);
        remindLayout = (LinearLayout) rootView.findViewById(ResId.remind);
        closeButton = (ImageView) rootView.findViewById(ResId.close);
        // Only hides the remind banner; showRemind makes it visible again when the next win reply
        // shows it.
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                remindLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Runs after a non-empty orders reply. Items whose text equals the NewStockMenu_XGSG string
     * get state 0 and all other items get 4, the values of View.VISIBLE and View.INVISIBLE. The
     * adapters are then told to redraw.
     */
    private void updateItemStates() {
        for (int i = 0; i < adapters.length; i++) {
            int[] states = new int[menus[i].length];
            for (int j = 0; j < menus[i].length; j++) {
                if (menus[i][j].equals(k().getString(ResString.NewStockMenu_XGSG))) {
                    states[j] = 0;
                } else {
                    states[j] = 4;
                }
            }
            adapters[i].setItemVisibilities(states);
            adapters[i].notifyDataSetChanged();
        }
    }

    /**
     * For each name in MarginMenuMainIds, looks up the array resource with that name, builds an
     * adapter and a NoScrollListView for it, and stacks the lists inside listContainer. It also
     * loads the column labels and codes for "12133".
     */
    private void initMenus() {
        inflater = LayoutInflater.from(j());
        String[] menuIds = k().getStringArray(ResArray.MarginMenuMainIds);
        int size = menuIds.length;
        listViews = new NoScrollListView[size];
        menus = new String[size][];
        adapters = new MarginMenuAdapter[size];
        itemLayoutParams = new LayoutParams[size];
        for (int i = 0; i < size; i++) {
            // The names are resolved at run time as resources of type "array" in this package, so
            // every entry must name an existing string array.
            int menuId = k().getIdentifier(menuIds[i], "array", j().getPackageName());
            menus[i] = k().getStringArray(menuId);
            adapters[i] = new MarginMenuAdapter(this);
            adapters[i].setItems(menus[i]);
            // Every item starts in state 4; only updateItemStates changes this later.
            int[] states = new int[menus[i].length];
            for (int j = 0; j < menus[i].length; j++) {
                states[j] = 4;
            }
            adapters[i].setItemVisibilities(states);
            listViews[i] = new NoScrollListView(j());
            listViews[i].setAdapter(adapters[i]);
            listViews[i].setBackgroundColor(-1);
            listViews[i].setDivider(k().getDrawable(ResColor.margin_main_menu_divider));
            listViews[i].setDividerHeight((int) k().getDimension(ResDimen.dip1));
            listViews[i].setPadding((int) k().getDimension(ResDimen.dip15), 0, 0, 0);
            itemLayoutParams[i] = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // Only lists after the first get a top margin, which leaves a dip10 gap between
            // stacked lists.
            if (i != 0) {
                itemLayoutParams[i].setMargins(0, (int) k().getDimension(ResDimen.dip10), 0, 0);
            }
            listContainer.addView(listViews[i], itemLayoutParams[i]);
        }
        // Row 0 of the returned table is taken as the labels and row 1 as the codes, and the two
        // are read as parallel arrays.
        String[][] temp = FieldConfig.getFields("12133");
        labels = temp[0];
        codes = temp[1];
    }
//弹窗显示内容
    private void showPopup(TradeData query){
        // Builds a fresh popup each time it is called, with one TableRow per filtered column
        // showing the label and that column's value from the given query at rowIndex.
        LayoutInflater layoutInflater=LayoutInflater.from(j());
        LinearLayout layoutPopup=(LinearLayout)layoutInflater.inflate(ResLayout.fund_detail_popwin,null);
        autoTable=(TableLayout)layoutPopup.findViewById(ResId.auto_table);
        TableRow[] rows=new TableRow[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = new TableRow(j());
            rows[i].setGravity(Gravity.CENTER);
            TextView label = labelViews[i];
            TextView value = valueViews[i];
            if (label != null) {
                // A view can have only one parent, so the reused label is removed from the table
                // of an earlier popup before it is added again.
                if (label.getParent() != null) {
                    ((ViewGroup) label.getParent()).removeView(label);
                }
                rows[i].addView(label);
                label.setText(filteredLabels[i]);
            }
            if (value != null) {
                if (value.getParent() != null) {
                    ((ViewGroup) value.getParent()).removeView(value);
                }
                rows[i].addView(value);
                // The placeholder is overwritten by the value loop below; it only shows when a
                // value view has no column to fill it.
                value.setText("--");
            }
        }
        for (int i = 0; i < rowCount; i++) {
            autoTable.addView(rows[i]);
        }
        int len = filteredCodes.length;
        for (int i = 0; i < len; i++) {
            // Reads from the row that the info reply selected, not always row 0.
            String val = query.getValue(rowIndex, filteredCodes[i]);
            valueViews[i].setTextColor(Color.BLACK);
            // Only these three codes get sign-based colouring, and all other values stay black
            // from the line above.
            if (filteredCodes[i].equals("1064") || filteredCodes[i].equals("2223") || filteredCodes[i].equals("6099")) {

                setValueColor(val,valueViews[i]);
            }
            valueViews[i].setText(val);
        }
        ImageView cancel=(ImageView)layoutPopup.findViewById(ResId.img_x);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup takes focus and dismisses when touched outside; the close image dismisses it
        // as well.
        popupWindow=new PopupWindow(layoutPopup,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setBackgroundDrawable(k().getDrawable(ResColor.popwinbackg));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // For example, a root view 900 px wide gives a popup 600 px wide.
        popupWindow.setWidth(rootView.getWidth()*2/3);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }
    /**
     * Colours a numeric string by sign: "12.5" turns red, "-3" turns bule_color, and "0" or an
     * empty or null string stays black.
     */
    private void setValueColor(String data,TextView textView){
        if(!TextUtils.isEmpty(data)&&Double.parseDouble(data)>0){
            textView.setTextColor(Color.RED);
        }else if(!TextUtils.isEmpty(data)&&Double.parseDouble(data)<0){
            textView.setTextColor(k().getColor(ResColor.bule_color));
        }else {
            textView.setTextColor(Color.BLACK);
        }
    }
    /**
     * Puts the first five labels into the five fixed label views and ignores any further labels.
     * When labels or codes is null, both become single empty-string arrays so later loops over
     * codes find no null.
     */
    private void fillLabels() {
        if (labels != null && codes != null) {
            if (labels.length > 0) {
                label1.setText(labels[0]);
            }
            if (labels.length > 1) {
                label2.setText(labels[1]);
            }
            if (labels.length > 2) {
                label3.setText(labels[2]);
            }
            if (labels.length > 3) {
                label4.setText(labels[3]);
            }
            if (labels.length > 4) {
                label5.setText(labels[4]);
            }
        } else {
            labels = new String[] { "" };
            codes = new String[] { "" };
        }
    }

    /**
     * One MenuClickListener serves all fixed entries and both new-stock texts, and one
     * MenuItemClickListener serves every menu list.
     */
    private void bindListeners() {
        MenuClickListener menuListener = new MenuClickListener(this);
        dbpmrLayout.setOnClickListener(menuListener);
        dbpmcLayout.setOnClickListener(menuListener);
        rzmrLayout.setOnClickListener(menuListener);
        rqmcLayout.setOnClickListener(menuListener);
        cancelLayout.setOnClickListener(menuListener);
        yzzzButton.setOnClickListener(menuListener);
        MenuItemClickListener itemListener = new MenuItemClickListener(this);
        for (int i = 0; i < listViews.length; i++) {
            listViews[i].setOnItemClickListener(itemListener);
        }
        xgsgMsgView.setOnClickListener(menuListener);
        xgsgPayView.setOnClickListener(menuListener);
        dropdownArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup opens only after an info reply with at least one row has stored
                // lastQuery.
                if (lastQuery != null) {
                    showPopup(lastQuery);
                }
            }
        });
    }
    /**
     * 发送委托消息
     */
    public void requestInfo() {
        // Nothing is sent when TradeHelper reports no login, so the values stay cleared until a
        // later refresh.
        if (TradeHelper.isLoggedIn()) {
            // Asks for "12132" with fixed fields; its reply fills the header values and may start
            // the orders request.
            TradeData query = TradeHelper.createRequest("12132").put("1028", "0").put("1234", "1");
            TradePacket[] reqs = new TradePacket[] { new TradePacket(query.build())};
            infoRequest = new TradeRequest(reqs);
            registRequestListener(infoRequest);
            sendRequest(infoRequest, true);
        }
    }
    /**
     * Sends a "12938" query with fixed fields, including 1277 set to 20; its reply is handled in
     * the orderRequest branch of handleResponse.
     */
    public void requestOrders() {
        if (TradeHelper.isLoggedIn()) {
            TradeData query = TradeHelper.createRequest(String.valueOf("12938")).putInt("1206", 0).put("1022", "").put("1023", "").putInt("1277", 20).put("2315", "4").put("1972", "");
            TradePacket[] reqs = new TradePacket[] { new TradePacket(query.build()) };
            orderRequest = new TradeRequest(reqs);
            registRequestListener(orderRequest);
            sendRequest(orderRequest, true);
        }
    }

    /**
     * Sends a "12522" query in which fields 1022 and 1023 both get the value of
     * TradeHelper.getDate(0); its rows feed the remind banner.
     */
    public void requestWinStocks() {
        if (TradeHelper.isLoggedIn()) {
            TradeData query = TradeHelper.createRequest(String.valueOf("12522")).putInt("1206", 0).putInt("1277", 20).put("1022", TradeHelper.getDate(0)).put("1023", TradeHelper.getDate(0));
            TradePacket[] reqs = new TradePacket[] { new TradePacket(query.build()) };
            winRequest = new TradeRequest(reqs);
            registRequestListener(winRequest);
            sendRequest(winRequest, true);
        }
    }
    @Override
    public void Z() {
        super.Z();
        // rootView is null until the view has been created, and findViews has not run before that,
        // so the refresh is skipped.
        if (rootView != null) {
            clearValues();
            fillLabels();
            requestInfo();
            // Returns the scroll view to the top so a refresh always starts from the header.
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and runs the setup steps in a fixed order: initColumns needs codes
        // from initMenus, and bindListeners needs listViews from initMenus.
        rootView = inflater.inflate(ResLayout.margin_menu_main_test, container, false);
        findViews();
        initMenus();
        initColumns();
        clearValues();
        fillLabels();
        bindListeners();
        requestInfo();
        // Marks the view as new so the next v() call does not send a second info request.
        viewCreated = true;
        return rootView;
    }

    /**
     * Clears only the text; colours set by an earlier reply stay until the next reply sets them
     * again.
     */
    public void clearValues() {
        value1.setText("");
        value2.setText("");
        value3.setText("");
        value4.setText("");
        value5.setText("");
    }

    @Override
    public void onAgreementResult(AgreementResult result) {
        // The agreed flag picks the next screen; when not agreed, the result's content goes in the
        // bundle under the key "content".
        if (result.agreed) {
            ((BaseActivity) j()).startScreen(NewRobotTabActivity.class);
        } else {
            Bundle b = new Bundle();
            b.putString("content", result.content);
            ((BaseActivity) j()).startScreenWithBundle(NewRobotRiskAgreementActivity.class, b);
        }
    }

    @Override
    public void b(boolean isVisibleToUser) {
        super.b(isVisibleToUser);
        // Keeps the flag that v() checks before refreshing.
        userVisible = isVisibleToUser;
    }

    /**
     * Shows the banner with the given text; the close image hides it again.
     */
    public void showRemind(String str) {
        remindLayout.setVisibility(View.VISIBLE);

        xgsgPayView.setText(str);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // A null response is ignored completely and is not passed to listener either.
        if (response != null) {
            if (request == infoRequest) {
                TradePacket res = ((TradeResponse) response).getTradePacket();
                if (TradePacket.check(res, j())) {
                    TradeData query = TradeData.parse(res.getData());
                    // A failed reply shows its message in a centred toast and returns early, which
                    // stops the request chain and also skips listener.
                    if (!query.isSuccess()) {
                        Toast temp = Toast.makeText(j(), query.getMessage(), Toast.LENGTH_SHORT);
                        temp.setGravity(Gravity.CENTER, 0, 0);
                        temp.show();
                        return;
                    }
                    int count = query.getRowCount();
                    if (count > 0) {
                        // Takes the first row whose 1415 value is "1", or row 0 when none has it.
                        // For example, flags "0","1","1" give index 1.
                        int index = 0;
                        for (int i = 0; i < count; i++) {
                            String flag = query.getValue(i, "1415");
                            if (flag != null && flag.equals("1")) {
                                index = i;
                                break;
                            }
                        }
                        // Every code is read and formatted, but only positions 0 to 4 have value
                        // views to fill.
                        for (int j = 0; j < codes.length; j++) {
                            String val = query.getValue(index, codes[j]);
                            String format = TradeHelper.formatValue(codes[j], val);
                            if (j == 0) {
                                value1.setText(format == null ? "" : format);
                            }
                            if (j == 1) {
                                value2.setText(format == null ? "" : format);
                            }
                            if (j == 2) {
                                value3.setText(format == null ? "" : format);
                            }
                            if (j == 3) {
                                value4.setText(format == null ? "" : format);
                            }
                            if (j == 4) {
                                value5.setText(format == null ? "" : format);
                            }
                            // Sign colouring applies only to the "1064" column, and only when that
                            // column is one of the first five; the default branches do nothing.
                            if (codes[j].equals("1064")) {
                                if (!TextUtils.isEmpty(format) && Double.parseDouble(format) > 0) {
                                    switch (j) {
                                        case 0:
                                            value1.setTextColor(Color.RED);
                                            break;

                                        case 1:
                                            value2.setTextColor(Color.RED);
                                            break;

                                        case 2:
                                            value3.setTextColor(Color.RED);
                                            break;

                                        case 3:
                                            value4.setTextColor(Color.RED);
                                            break;

                                        case 4:
                                            value5.setTextColor(Color.RED);
                                            break;

                                        default:
                                            break;
                                    }
                                } else if (!TextUtils.isEmpty(format) && Double.parseDouble(format) < 0) {
                                    switch (j) {
                                        case 0:
                                            value1.setTextColor(k().getColor(ResColor.bule_color));
                                            break;

                                        case 1:
                                            value2.setTextColor(k().getColor(ResColor.bule_color));
                                            break;

                                        case 2:
                                            value3.setTextColor(k().getColor(ResColor.bule_color));
                                            break;

                                        case 3:
                                            value4.setTextColor(k().getColor(ResColor.bule_color));
                                            break;

                                        case 4:
                                            value5.setTextColor(k().getColor(ResColor.bule_color));
                                            break;

                                        default:
                                            break;
                                    }
                                } else {
                                    switch (j) {
                                        case 0:
                                            value1.setTextColor(Color.BLACK);
                                            break;
                                        case 1:
                                            value2.setTextColor(Color.BLACK);
                                            break;
                                        case 2:
                                            value3.setTextColor(Color.BLACK);
                                            break;
                                        case 3:
                                            value4.setTextColor(Color.BLACK);
                                            break;
                                        case 4:
                                            value5.setTextColor(Color.BLACK);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                            // Saved only when the reply has rows, so the dropdown popup uses the
                            // same row shown in the header.
                            lastQuery = query;
                            rowIndex = index;

                    }

                    // 只有以下终端继续请求后续数据
                    if (AppSettings.getTerminalId() == 8642 || AppSettings.getTerminalId() == 8659 || AppSettings.getTerminalId() == 8610 || AppSettings.getTerminalId() == 8606 || AppSettings.getTerminalId() == 8601
                            || AppSettings.getTerminalId() == 8663) {
                        requestOrders();
                    }
                }
            } else if (request == orderRequest) {
                TradePacket res = ((TradeResponse) response).getTradePacket();
                if (TradePacket.check(res, j())) {
                    TradeData query = TradeData.parse(res.getData());
                    if (!query.isSuccess()) {
                        Toast temp = Toast.makeText(j(), query.getMessage(), Toast.LENGTH_SHORT);
                        temp.setGravity(Gravity.CENTER, 0, 0);
                        temp.show();
                        return;
                    }
                    int count = query.getRowCount();
                    if (count > 0) {
                        // Item states change only when the orders reply has rows, but the win
                        // request is sent whether or not it has any.
                        updateItemStates();
                    }
                    requestWinStocks();
                }
            } else if (request == winRequest) {
                TradePacket res = ((TradeResponse) response).getTradePacket();
                if (TradePacket.check(res, j())) {
                    TradeData query = TradeData.parse(res.getData());
                    if (!query.isSuccess()) {
                        Toast temp = Toast.makeText(j(), query.getMessage(), Toast.LENGTH_SHORT);
                        temp.setGravity(Gravity.CENTER, 0, 0);
                        temp.show();
                        return;
                    }
                    int count = query.getRowCount();
                    if (count > 0) {
                        // Builds the banner text with one "name (code )count股" part for each row
                        // and a trailing " 详情". For example, two rows A/600001/500 and
                        // B/000002/1000 give both parts joined in row order.
                        String remind = "恭喜您中签啦！";
                        for (int i = 0; i < count; i++) {
                            String name = query.getValue(i, "1037");
                            String code = query.getValue(i, "1036");
                            String number = query.getValue(i, "1219");
                            remind += name + " (" + code + " )" + number + "股  ";
                        }
                        remind += " 详情";
                        SharedPreferences sp = j().getSharedPreferences("data", Context.MODE_PRIVATE);
                        boolean remindxg = false;
                        // The key "remindrz" in the "data" preferences defaults to 1, so the
                        // banner shows unless some other value has been stored under it.
                        int isRemindrz = sp.getInt("remindrz", 1);
                        if (isRemindrz == 1) {
                            remindxg = true;
                        }
                        if (remindxg) {
                            showRemind(remind);
                        }
                    }
                }
            }
            // Forwarding happens after this class has finished its own handling, and for every
            // request type, including requests this class did not make.
            if (listener != null) {
                listener.onResponse(request, response);
            }
        }
    }

    @Override
    public void v() {
        super.v();
        // Refreshes only when s() is false, the user-visible flag is off and this is not the first
        // call after view creation, and also only when DelegateState is not active and the user is
        // logged in.
        if (!s() && !userVisible) {
            if (!viewCreated) {
                if (!DelegateState.getInstance(j()).isActive()) {
                    if (TradeHelper.isLoggedIn()) {
                        clearValues();
                        fillLabels();
                        requestInfo();
                        scrollView.scrollTo(0, 0);
                    }
                }
            }
        }
        // Cleared on every call, so only the first v() after creation is skipped.
        viewCreated = false;
    }
}
