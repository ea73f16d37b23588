/*
 * Shows the user's fund auto-investment plans, fetched from the trade server, in one of two modes
 * chosen by the integer "type" extra. With type 1 it lists plans inside a selectable date range
 * and hides the bottom bar; with any other value it lists plans over a fixed wide range and offers
 * buttons that open the type-1 screen or the fund product screen. Every load goes through
 * requestList, which keeps its TradeRequest2 in a field. handleResponse passes only that handle's
 * result to refreshListData, which rebuilds modelList and refreshes ItemAdapter. Date tabs, the
 * date picker result and the EventBus flag each update startDate, endDate, selectedTab or
 * resultState before asking for a new load.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.EventBusHelper;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundProductInfoActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * One activity class serves both modes; the mode is fixed once init reads the extras.
 */
public class FundAutoInvestmentActivity extends DelegateBaseActivity implements
        View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    private DzhHeader header;
    private ListView listView;
    private LayoutInflater inflater;
    private ItemAdapter adapter;
    private LinearLayout noRecordLayout;
    private LinearLayout bottomLayout;
    private TextView stopInvestmentText;
    private Button investButton;
    /**
     * Read from the extras in init and never changed afterwards. The value 1 selects the
     * date-range mode, and configureHeader, getView and the row click all read it.
     */
    int type;

    private TextView weekText;
    private TextView oneMonthText;
    private TextView threeMonthText;
    private TextView dateShowText;
    private RelativeLayout selectDateLayout;
    private LinearLayout dateLayout;
    private ImageView dateImage;
    /**
     * Backs ItemAdapter. Its indexes match list view positions, which is why onItemClick can index
     * it directly.
     */
    ArrayList<FundAutoModel> modelList = new ArrayList<>();
    /**
     * Kept as eight-digit yyyyMMdd strings, the form updateDateText slices and requestList sends
     * in history mode.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * A nonzero value replaces that tab's default start offset. At zero the default offset is
     * used.
     */
    private int weekOffset = 0;
    private int oneMonthOffset = 0;
    private int threeMonthOffset = 0;
    /**
     * Holds 0, 1 or 2 for the week, one-month and three-month tabs, and -1 for none. It starts at
     * -1 even though the week tab is drawn as selected, so the first tap on the week tab still
     * reloads.
     */
    int selectedTab = -1;
    /**
     * Remembered so handleResponse can tell this screen's latest list reply from any other
     * response.
     */
    private TradeRequest2 request;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fund_auto_investment_activity);
        header = (DzhHeader)findViewById(R.id.dzh_header);
        listView = (ListView)findViewById(R.id.listView);
        noRecordLayout = (LinearLayout)findViewById(R.id.norecord);
        bottomLayout = (LinearLayout)findViewById(R.id.linear_bottom);
        stopInvestmentText = (TextView)findViewById(R.id.tv_stopped_investment);
        investButton = (Button)findViewById(R.id.btn_investment);


        selectDateLayout = (RelativeLayout)findViewById(R.id.rl_selectDate);
        weekText = (TextView)this.findViewById(R.id.week);
        oneMonthText = (TextView)this.findViewById(R.id.one_month);
        threeMonthText = (TextView)this.findViewById(R.id.three_month);
        DateTabClickListener dateTabListener = new DateTabClickListener();
        weekText.setOnClickListener(dateTabListener);
        oneMonthText.setOnClickListener(dateTabListener);
        threeMonthText.setOnClickListener(dateTabListener);
        dateImage = (ImageView)this.findViewById(R.id.img_date);
        dateImage.setOnClickListener(this);
        dateLayout = (LinearLayout)this.findViewById(R.id.ll_date);

        dateShowText = (TextView)this.findViewById(R.id.date_show_tv);
        // Both ends of the default range are set before updateDateText, which parses them and
        // would fail on the empty initial strings.
        startDate = TradeSession.getOffsetDate(-6);
        endDate = TradeSession.getOffsetDate(0);
        weekText.setBackgroundResource(R.drawable.card_item_history_date_left);
        weekText.setTextColor(Color.WHITE);
        updateDateText();


        stopInvestmentText.setOnClickListener(this);
        investButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Position indexes modelList with no offset, which relies on the list having no
                // header rows.
                FundAutoModel model = modelList.get(position);
                Intent intent = new Intent();
                Bundle args = new Bundle();
                args.putParcelable("data",model);
                args.putInt("type", type);
                intent.putExtras(args);
                intent.setClass(FundAutoInvestmentActivity.this,FundAutoDetailActivity.class);
                // The detail screen is started for a result. A canceled return is handled in
                // onActivityResult by clearing and reloading the list.
                startActivityForResult(intent, 0);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Missing extras leave type at 0, which behaves like the normal, non-history mode.
        if (bundle!=null)
            type = bundle.getInt("type");

        // Modes differ in the controls shown and in the history flag given to requestList.
        if (type!=1)
        {
            selectDateLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            requestList(false);
        }
        else
        {
            bottomLayout.setVisibility(View.GONE);
            selectDateLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            requestList(true);
        }

        // This runs after type is read, and configureHeader picks its title from type.
        header.setup(this, this);
        inflater = LayoutInflater.from(this);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // Registration is what lets onPlanAdded receive posted flags. The matching unregister is
        // in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Set by onPlanAdded and read once in onResume.
     */
    FlagHolder resultState;

    /** A plan was added (FundAutoAddActivity posts the flag): the list reloads on the next resume. */
    @Subscribe
    public void onPlanAdded(FlagHolder state) {
        // Only stores the flag. The reload waits until the screen is resumed.
        resultState = state;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Setting resultState back to null afterwards means each posted flag causes one reload.
        // The reload always uses the non-history request, whatever the mode.
        if (resultState != null && resultState.enabled) {
            // The list is emptied before the reload so stale rows are not kept.
            modelList.clear();
            requestList(false);
            resultState = null;
        }
    }

    /**
     * Each date must have at least eight characters, or substring throws. parseInt drops leading
     * zeros, so a month part "03" is shown as 3. The method also makes dateLayout visible,
     * whatever the mode.
     */
    private void updateDateText()
    {
        int startYear = Integer.parseInt(startDate.substring(0,4));
        int startMonth = Integer.parseInt(startDate.substring(4,6));
        int startDay = Integer.parseInt(startDate.substring(6,8));

        int endYear = Integer.parseInt(endDate.substring(0,4));
        int endMonth = Integer.parseInt(endDate.substring(4,6));
        int endDay = Integer.parseInt(endDate.substring(6,8));
        dateShowText.setText(startYear + "年" + startMonth + "月" + startDay + "日——" + endYear + "年" + endMonth + "月" + endDay +"日");
        dateLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Turns a dash-separated "year-month-day" string into yyyyMMdd form by arithmetic. A month "3"
     * and a day "7" add 300 + 7 = 307, which prints as "0307" after the year, so unpadded parts
     * come out zero-padded.
     */
    private static String toDateInt(String d) {
        String[] ss = d.split("-");
        return String.valueOf(Functions.toInt(ss[0]) * 10000 + Functions.toInt(ss[1]) * 100 + Functions.toInt(ss[2]));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the detail screen by back press also
        // clears and reloads this screen's list.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            modelList.clear();
            requestList(type == 1);
            return;
        }

        // Result code 1 carries the picked range as "startdate" and "enddate" extras in
        // dash-separated form, and toDateInt converts them.
        if(resultCode == 1)
        {
            Bundle bundle = data.getExtras();

            if (bundle != null)
            {
                // A custom range matches no tab. Resetting to -1 lets a later tap on any tab
                // reload.
                selectedTab = -1;
                String sdate = bundle.getString("startdate");
                String edate = bundle.getString("enddate");
                startDate = toDateInt(sdate);
                endDate = toDateInt(edate);

                // Both calls read the fields just assigned, so the new range is requested and
                // shown.
                requestList(true);
                updateDateText();

                // The highlight is cleared from all three tabs because the picked range belongs to
                // none of them.
                weekText.setBackgroundResource(0);
                weekText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                oneMonthText.setBackgroundResource(0);
                oneMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                threeMonthText.setBackgroundResource(0);
                threeMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
            }

        }
    }


    /**
     * History mode sends "1010" as "2" with the chosen range. Otherwise it sends "1" with the
     * fixed bounds "19800101" to "20991230".
     */
    private void requestList(boolean isShowHistory)
    {
        TradeResult requestData = TradeSession.createRequest("12086");
        if(isShowHistory)
            requestData.put("1010", "2").put("1022", this.startDate).put("1023", this.endDate);
        else
            requestData.put("1010", "1").put("1022", "19800101").put("1023", "20991230");

        Packet2[] packets = new Packet2[1];
        Packet2 packet = new Packet2(requestData.getData());
        packets[0] = packet;
        // Replacing the field makes handleResponse drop replies to any earlier request still
        // pending.
        this.request = new TradeRequest2(packets);
        this.request.isHistory = isShowHistory;
        // The listener is registered before sending so the reply reaches handleResponse.
        registRequestListener(this.request);
        sendRequest(this.request, true);
    }

    /**
     * 查询列表数据填充
     *
     * @param result 应答数据
     */
    private void refreshListData( TradeResult result) {
        // A failed result leaves modelList and the list view as they were and only shows a prompt.
        if (result.isSuccess())
        {
            // Cleared before filling so a reload does not append duplicate rows.
            modelList.clear();
            int i = result.getRowCount();
            if (i > 0)
            {
                listView.setVisibility(View.VISIBLE);
                noRecordLayout.setVisibility(View.GONE);
                for (int j=0; j<i; j++)
                {
                    FundAutoModel fundAutoModel = new FundAutoModel();
                    fundAutoModel.fundCode = Functions.nonNull(result.getValue(j,"1090"));  //基金代码
                    fundAutoModel.fundName = Functions.nonNull(result.getValue(j, "1091"));  //基金名称
                    fundAutoModel.companyCode = Functions.nonNull(result.getValue(j,"1115"));

                    fundAutoModel.planNo = Functions.nonNull(result.getValue(j,"1042"));
                    fundAutoModel.planDate = Functions.nonNull(result.getValue(j,"1038"));
                    fundAutoModel.startDate = Functions.nonNull(result.getValue(j,"1022")); //开始日期
                    fundAutoModel.endDate = Functions.nonNull(result.getValue(j,"1023")); //结束日期

                    fundAutoModel.investmentValue = Functions.nonNull(result.getValue(j,"2282"));
                    fundAutoModel.alreadyInvestValue = Functions.nonNull(result.getValue(j,"6315"));

                    fundAutoModel.cycleDay = Functions.nonNull(result.getValue(j,"1397"));
                    fundAutoModel.cycleType = Functions.nonNull(result.getValue(j,"1398"));
                    fundAutoModel.investValue = Functions.nonNull(result.getValue(j,"1093"));
                    fundAutoModel.endCondition = Functions.nonNull(result.getValue(j,"6317"));
                    fundAutoModel.moneyLimit = Functions.nonNull(result.getValue(j,"6318"));
                    fundAutoModel.successLimit = Functions.nonNull(result.getValue(j,"6319"));
                    fundAutoModel.recordId = Functions.nonNull(result.getValue(j,"1208"));

                    modelList.add(fundAutoModel);
                }
                // Called only when rows exist; the empty branch hides the list instead.
                adapter.notifyDataSetChanged();
            }
            else
            {
                // With zero rows, the no-record layout replaces the list.
                listView.setVisibility(View.GONE);
                noRecordLayout.setVisibility(View.VISIBLE);
                modelList.clear();
            }
        }
        else
        {
            // The error text shown comes from field "21009" of the result.
            promptTrade(result.getString("21009"));
        }
    }

    @Override
    public void onClick(View v) {
        // The three views handled here share one Bundle, filled per branch.
        int i = v.getId();

        Bundle args = new Bundle();
        if (i==R.id.tv_stopped_investment)
        {
            // Opens a second instance of this same activity in the type-1 mode.
            args.putInt("type",1);
            startActivity(FundAutoInvestmentActivity.class, args);
        }
        else if (i==R.id.btn_investment)
        {
            // Both flags go to the fund product screen as booleans.
            args.putBoolean("flag",true);
            args.putBoolean("type",true);
            startActivity(FundProductInfoActivity.class, args);
        }
        else if (i == R.id.img_date) {
            Intent intent = new Intent();
            intent.setClass(this, HistoryDateSelecteActivity.class);
            // The picker starts from the current range and returns through onActivityResult with
            // request code 1.
            intent.putExtra("parm_sDate", NumberUtils.formatDate(startDate));
            intent.putExtra("parm_eDate", NumberUtils.formatDate(endDate));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title depends on type, so the header must be configured after init has read it.
        String title="我的定投";
        if (type==1)
            title = "已终止的定投";
        config.flags = 40;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }


    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        header.refreshLookFace();
    }

    @Override
    public final boolean onHeaderClick(View button) {
        // The tag must be an Integer, or the unboxing cast throws. Tag 0 closes the screen; every
        // click returns false.
        int id = (Integer)button.getTag();
        switch (id) {
            case 0://返回
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        Packet2 packet = tradeResponse.packet;
        // The payload is parsed only when checkConnected returns true.
        boolean connected = Packet2.checkConnected(packet,  FundAutoInvestmentActivity.this);
        if(connected)
        {
            TradeResult result = TradeResult.parse(packet.payload);
            // The result is parsed before the handle check, but only the stored list request
            // updates the screen.
            if (requestHandle==this.request)
            {
                refreshListData( result);
            }
        }
    }
    /**
     * Caches a row's text views so recycled rows skip findViewById.
     */
    final class ItemViewHolder {
        TextView fundNameText;
        TextView fundCodeText;
        TextView investValueText;
        TextView investedValueText;
        TextView endText;
    }

    /**
     * Reads modelList directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    final class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return modelList.size();
        }

        @Override
        public Object getItem(int position) {
            return modelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // comes from the view's tag.
            if (convertView == null) {
                holder = new ItemViewHolder();
                view = inflater.inflate(R.layout.fund_auto_item, null);
                holder.fundNameText = (TextView)view.findViewById(R.id.tv_fundName);
                holder.fundCodeText = (TextView)view.findViewById(R.id.tv_fundCode);
                holder.investValueText = (TextView)view.findViewById(R.id.tv_investment_value);
                holder.investedValueText = (TextView) view.findViewById(R.id.tv_already_invest_value);
                holder.endText = (TextView)view.findViewById(R.id.tv_have_end);
                view.setTag(holder);

            }
            else {
                view = convertView;
                holder = (ItemViewHolder)view.getTag();
            }

            // The end label is only ever made visible, never hidden again. Because type is fixed
            // for the activity, all rows on one screen agree.
            if (type==1)
            {
                holder.endText.setVisibility(View.VISIBLE);
            }

            FundAutoModel model = modelList.get(position);
            holder.fundNameText.setText(model.fundName);
            holder.fundCodeText.setText(model.fundCode);
            holder.investValueText.setText(model.investmentValue);
            holder.investedValueText.setText(model.alreadyInvestValue);
            return view;
        }
    }

    /**
     * All three date tabs share one listener that branches on the view id. Each branch sets the
     * range, restyles the tabs, records selectedTab and reloads in history mode.
     */
    final class DateTabClickListener implements View.OnClickListener {

        @Override
        @SuppressLint("ResourceAsColor")
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.week) {
                // Tapping the tab that is already selected does nothing, which avoids a repeat
                // request.
                if (selectedTab == 0) {
                    return;
                }
                // weekOffset overrides the default start of -6; the end is always offset 0.
                if (weekOffset != 0) {
                    startDate = TradeSession.getOffsetDate(weekOffset);
                }
                else {
                    startDate = TradeSession.getOffsetDate(-6);
                }
                endDate = TradeSession.getOffsetDate(0);
                updateDateText();
                // Only the chosen tab gets a background and white text. The others lose their
                // background and return to the unselected color.
                weekText.setBackgroundResource(R.drawable.card_item_history_date_left);
                weekText.setTextColor(Color.WHITE);
                oneMonthText.setBackgroundResource(0);
                oneMonthText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                threeMonthText.setBackgroundResource(0);
                threeMonthText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                selectedTab = 0;
                requestList(true);
            }
            else if (id == R.id.one_month) {
                if (selectedTab == 1) {
                    return;
                }
                // The one-month default start offset is -30.
                if (oneMonthOffset != 0) {
                    startDate = TradeSession.getOffsetDate(oneMonthOffset);
                }
                else {
                    startDate = TradeSession.getOffsetDate(-30);
                }
                endDate = TradeSession.getOffsetDate(0);
                updateDateText();
                oneMonthText.setBackgroundResource(R.drawable.card_item_history_date_selector);
                oneMonthText.setTextColor(Color.WHITE);
                weekText.setBackgroundResource(0);
                weekText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                threeMonthText.setBackgroundResource(0);
                threeMonthText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                selectedTab = 1;
                requestList(true);
            }
            else if (id == R.id.three_month) {
                if (selectedTab == 2) {
                    return;
                }
                // The three-month default start offset is -90.
                if (threeMonthOffset != 0) {
                    startDate = TradeSession.getOffsetDate(threeMonthOffset);
                }
                else {
                    startDate = TradeSession.getOffsetDate(-90);
                }
                endDate = TradeSession.getOffsetDate(0);
                updateDateText();
                threeMonthText.setBackgroundResource(R.drawable.card_item_history_date_right);
                threeMonthText.setTextColor(Color.WHITE);
                weekText.setBackgroundResource(0);
                weekText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                oneMonthText.setBackgroundResource(0);
                oneMonthText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                selectedTab = 2;
                requestList(true);
            }
        }

    }
}
