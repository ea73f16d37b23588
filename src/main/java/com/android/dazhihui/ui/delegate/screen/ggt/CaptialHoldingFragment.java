/*
 * Shows one capital record as label/value pairs in a two-column table, with three buttons that
 * pick the currency and request the data again. initTableView must run first: it reads sh_sz_type,
 * loads the matching dictionary of labels and field keys, and builds the value views that
 * handleResponse later fills. arrangeDualColumns sends the capital request and keeps its handle in
 * request, so handleResponse can tell that reply apart. After the first matching reply,
 * requestData(true) is called once to load the list. Clicking a list row opens a confirm dialog
 * that starts GgtEntrust with the row's fields.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

// 港股通资金持仓
@SuppressLint("ValidFragment")
public class CaptialHoldingFragment extends TradeTableBaseFragment{
    /**
     * Only the selected currency's indicator gets the selected drawable; the other two are set to
     * plain white.
     */
    ImageView rmbIndicator;//人民币选择指示条
    ImageView dollarIndicator;//美元选择指示条
    ImageView hkIndicator;//港元选择指示条
    Button rmbButton;//人民币
    Button dollarButton;//美元
    Button hkButton ;//港元

    /**
     * Both colors are read from resources in initTableView; the currency buttons swap between
     * them.
     */
    int selectedColor;
    int normalColor;

    private LinearLayout leftTitle;
    private TableLayout tableLayout2;
    private String[] titles;
    private String[] extraTitles;
    private String[] labels;
    /**
     * fieldKeys runs parallel to labels and valueViews: the value for fieldKeys[j] is shown in
     * valueViews[j].
     */
    private String[] fieldKeys;

    /**
     * Saved by onRowClick so that the sell dialog's listener can read the same row again through
     * rowIndex.
     */
    private TableLayoutGroup.TableRow2 selectedRow;
    int rowIndex;

    /**
     * Both arrays have one entry per field key; entry r is placed in table row r / 2, at pair
     * position r % 2.
     */
    TextView[] labelViews;//2列显示
    TextView[] valueViews;

    //是否在激活状态
    protected boolean enabled = true;
    /**
     * Set from the response's row count; zero leads to the "no capital" message and "--" values.
     */
    protected int recordCount = 0;// 记录条数
    protected int pageNo = 0;// 当前页数
    protected int lineCount = 0;

    /**
     * Sent as field 1028 in arrangeDualColumns; each currency button sets it before requesting
     * again.
     */
    int marketIndex = 0;//币种：0 人民币，1 美元，2 港元

    /**
     * Read from the fragment arguments, defaulting to 0; it picks the dictionary and the request
     * codes.
     */
    private int shSzType ;// 沪深类型：0 或 1

    @Override
    public final void initTableView() {
        // The arguments are read first because the dictionary loaded below depends on shSzType.
        Bundle arguments = getArguments();
        if (arguments != null) {
            shSzType = arguments.getInt("sh_sz_type", 0);
        }
        RelativeLayout contentView = (RelativeLayout) layoutInflater
                .inflate(R.layout.trade_ggtstock_fragment, null);
        setContentView(contentView);
        rmbButton = (Button) contentView.findViewById(R.id.funkstock_rmb_button);
        rmbIndicator = (ImageView) contentView.findViewById(R.id.funkstock_rmb_indicator);

        dollarButton = (Button) contentView.findViewById(R.id.funkstock_doller_button);
        dollarIndicator = (ImageView) contentView.findViewById(R.id.funkstock_doller_indicator);

        hkButton = (Button) contentView.findViewById(R.id.funkstock_hk_button);
        hkIndicator = (ImageView) contentView.findViewById(R.id.funkstock_hk_indicator);
        leftTitle = (LinearLayout) contentView.findViewById(R.id.funkstock_left_title);
        leftTitle.setVisibility(View.GONE);

        Resources resources = getResources();
        selectedColor = resources.getColor(R.color.sub_title_text_selected_color);
        normalColor = resources.getColor(R.color.sub_title_text_color);

        // The starting highlight matches marketIndex 0, so the first button shows as selected.
        rmbButton.setTextColor(selectedColor);
        dollarButton.setTextColor(normalColor);
        hkButton.setTextColor(normalColor);

        rmbIndicator.setBackgroundResource(R.drawable.text_bg_selected_title);
        dollarIndicator.setBackgroundColor(Color.WHITE);
        hkIndicator.setBackgroundColor(Color.WHITE);

        //列表变2列显示
        tableLayout2 = (TableLayout) contentView.findViewById(R.id.auto_table);

        //两列显示模式
        String[][] infos = null;
        // infos[0] holds the display labels and infos[1] the matching field keys; which dictionary
        // is loaded depends on shSzType.
        if(shSzType == 0) {
            infos = DictionaryLoader.loadDictionary("12667");
        }else if(shSzType == 1){
            infos = DictionaryLoader.loadDictionary("12995");
        }
        labels = infos[0];
        fieldKeys = infos[1];

        // The count comes from fieldKeys, so labels must have at least as many entries.
        final int totalCount = fieldKeys.length;
        valueViews = new TextView[totalCount];
        labelViews = new TextView[totalCount];
        for (int j = 0; j < totalCount; j++) {
            TextView labelView = new TextView(getActivity());
            labelView.setTextColor(Color.BLACK);
            labelView.setTextSize(14.0f);
            labelView.setGravity(Gravity.LEFT);
            labelView.setPadding(10 , 5 , 10 , 5);
            labelViews[j] = labelView;

            TextView valueView = new TextView(getActivity());
            valueView.setTextColor(Color.BLACK);
            valueView.setTextSize(14.0f);
            valueView.setGravity(Gravity.LEFT);
            valueView.setPadding(10 , 5 , 10 , 5);
            valueViews[j] = valueView;
        }
        // Rounds totalCount / 2 up: 7 fields give 4 rows, and the last row holds only the pair for
        // index 6.
        int maxRow = 0;
        if (totalCount % 2 == 0) {
            maxRow = totalCount / 2;
        } else {
            maxRow = (totalCount / 2 + 1);
        }
        TableRow[] rows = new TableRow[maxRow];
        for (int k = 0; k < maxRow; k++) {
            rows[k] = new TableRow(getActivity());
            for (int m = 0; m < 2; m++) {
                // Maps each row and column to a field index, for example k = 1, m = 1 gives r = 3.
                int r = k * 2 + m;
                if(r >= totalCount){
                    break;
                }
                if (r < totalCount) {
                    TextView labelView = labelViews[r];
                    TextView valueView = valueViews[r];
                    if (labelView != null) {
                        rows[k].addView(labelView);
                        labelView.setText(labels[r]);
                    }
                    if (valueView != null) {
                        rows[k].addView(valueView);
                        // Placeholder text until a response fills in real values.
                        valueView.setText("--");
                    }
                }
            }
        }
        for (int n = 0; n < maxRow; n++) {
            tableLayout2.addView(rows[n]);
        }

        // Each currency button sets marketIndex, requests again, then recolors so that only its
        // own label and indicator are highlighted.
        rmbButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                marketIndex = 0;
                arrangeDualColumns();

                rmbButton.setTextColor(selectedColor);
                rmbIndicator
                        .setBackgroundResource(R.drawable.text_bg_selected_title);

                dollarButton.setTextColor(normalColor);
                dollarIndicator.setBackgroundColor(Color.WHITE);

                hkButton.setTextColor(normalColor);
                hkIndicator.setBackgroundColor(Color.WHITE);

            }
        });

        dollarButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                marketIndex = 1;
                arrangeDualColumns();

                dollarButton.setTextColor(selectedColor);
                dollarIndicator
                        .setBackgroundResource(R.drawable.text_bg_selected_title);
                rmbButton.setTextColor(normalColor);
                rmbIndicator.setBackgroundColor(Color.WHITE);
                hkButton.setTextColor(normalColor);
                hkIndicator.setBackgroundColor(Color.WHITE);
            }
        });

        hkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                marketIndex = 2;
                arrangeDualColumns();

                hkButton.setTextColor(selectedColor);
                hkIndicator
                        .setBackgroundResource(R.drawable.text_bg_selected_title);
                dollarButton.setTextColor(normalColor);
                dollarIndicator.setBackgroundColor(Color.WHITE);
                rmbButton.setTextColor(normalColor);
                rmbIndicator.setBackgroundColor(Color.WHITE);
            }
        });
    }

    @Override
    public final void fetchData() {
        // Loading data here means only the capital request; the list is loaded later from
        // replaceWithBusinessName.
        arrangeDualColumns();
    }

    public final void arrangeDualColumns() {
        // Without a login no request is sent and the views keep their current text.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // The request code depends on shSzType, field 1028 carries the selected currency, and 2315
        // is set to "3".
        TradeResult tradeRequest = TradeSession.createRequest(shSzType==1?"12994":"12666")
                .put("1028", ""+marketIndex).put("2315", "3");
        Packet2[] packets = {new Packet2(tradeRequest.getData())};
        // Kept in a field so that handleResponse can compare handles by identity and ignore other
        // replies.
        request = new TradeRequest2(packets);
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public final TradeResult prepareRequest(TradeResult tradeResult) {
        // Adds 1026 (4 when shSzType is 1, otherwise 1) and 2315 to the passed result and returns
        // that same object.
        tradeResult.put("1026", shSzType==1?4:1).put("2315", "3");
        return tradeResult;
    }

	@Override
	public final void onRowClick(TableLayoutGroup.TableRow2 selectedRow, int rowIndex,
                        String[] titles, String[] extraTitles) {
        this.selectedRow = selectedRow;
        this.rowIndex = rowIndex;
        this.titles = titles;
        this.extraTitles = extraTitles;
        // Builds one line per cell, pairing values[i] with titles[i] and showing null as "-";
        // titles must have at least as many entries as values.
        String[] values = this.selectedRow.values;
        StringBuffer message = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value == null) {
                value = "-";
            }
            message.append("\n").append(this.titles[i]).append(": ")
                    .append(value);
        }
        this.showConfirmDialog("提示信息", message.toString(), "卖出", "取消",
                new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        // When confirmed, reads the row again by rowIndex and passes field 1036 as
                        // codes and 1019 as saccount; sh_sz_type is 1 when field 1021 equals "21",
                        // otherwise 0.
                        Hashtable data = CaptialHoldingFragment.this.getRowData(CaptialHoldingFragment.this.rowIndex);
                        Bundle extras = new Bundle();
                        extras.putInt("screenId", 16387);
                        extras.putInt("type", 1);
                        extras.putString("codes", (String) data.get("1036"));
                        extras.putString("saccount", (String) data.get("1019"));
                        extras.putInt("sh_sz_type",CaptialHoldingFragment.this.getRowData(CaptialHoldingFragment.this.rowIndex).get("1021").equals("21")?1:0);
                        startActivity(GgtEntrust.class, extras);
                    }
                }, null);
	}

    /**
     * Counts follow-up list loads; replaceWithBusinessName only acts while it is 0, so it acts
     * once.
     */
    private int loadCount =0;
    @Override
    public void handleResponse(RequestHandle requestHandle,
                               Response response) {
        // The base class handles the reply first; a failed connection check then stops here.
        super.handleResponse(requestHandle, response);
        TradeResponse2 tR = (TradeResponse2) response;
        Packet2 tx = tR.packet;
        if (!Packet2.checkConnected(tx, getActivity())) {
            return;
        }
        // Only the reply to this fragment's own capital request fills the two-column table; other
        // replies go only to the base class.
        if(requestHandle == request) {
            TradeResult result = TradeResult.parse(tx.payload);

            // On failure the message in field 21009 is shown and all values are reset, but
            // dataReady is still set so the one follow-up list load still happens.
            if (!result.isSuccess()) {
                showMessage(result.getString("21009"));
                for (TextView valueView : valueViews) {
                    valueView.setText("--");
                }
                dataReady = true;
                replaceWithBusinessName();
                return;
            }
            recordCount = result.getRowCount();
            if (recordCount > 0) {
                // Uses the first row whose 1415 field is "1", otherwise row 0; with flags [0, 1,
                // 1] the loop picks row 1.
                int rowPos = 0;
                for (int i = 0; i < recordCount; i++) {
                    String buyCoustomFlag = result.getValue(i, "1415");
                    if (buyCoustomFlag != null && buyCoustomFlag.equals("1")) {
                        rowPos = i;
                        break;
                    }
                }
                for (int j = 0; j < fieldKeys.length; j++) {
                    // Each raw value is formatted according to its own field key before it is
                    // shown.
                    String value = TradeSession.formatValue(fieldKeys[j],result.getValue(rowPos, fieldKeys[j]));
                    valueViews[j].setTextColor(Color.BLACK);
                    valueViews[j].setText(value);
                }
            } else {
                showMessage("没有资金显示");
                for (TextView valueView : valueViews) {
                    valueView.setText("--");
                }
            }
            dataReady = true;
            replaceWithBusinessName();
        }
    }

    // 首次收到数据后再请求一次列表
    private void replaceWithBusinessName(){
        // After the first reply, the list is requested once if logged in; clearing dataReady and
        // raising loadCount stops later replies from starting it again, even when no login meant
        // nothing was sent.
        if(loadCount == 0&&dataReady){
            if (TradeSession.isLoggedIn()) {
                requestData(true);
            }
            dataReady = false;
            loadCount++;
        }
    }
    private boolean initialized = false;
    private boolean dataReady = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.capitalbletable_menu, menu);
    }

    private TradeRequest2 request = null;

    @Override
    public void netException(RequestHandle requestHandle,
                             Exception exception) {
        super.netException(requestHandle, exception);
        // The network error dialog appears only when this fragment's activity is the app's current
        // activity.
        if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(9);
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        // The timeout uses the same check as network errors but passes a different dialog code.
        if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(1);
        }
    }
}
