/*
 * Shows the detail of one fund auto-investment record passed in by intent, together with the fund
 * it belongs to. When the record's state is the completed state, it computes a date one month
 * after the fund's start date and sends one trade query. The reply fills the confirmed amount,
 * share, net value, fee and times. Any other state hides those rows and shows the record's failure
 * remark instead. The query handle is kept in a field so handleResponse acts only on that reply,
 * and the header's back action closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 基金定投记录详情
 */
public class RecordDetailActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.record_detail_activity);
        header = (DzhHeader) findViewById(R.id.dzh_header);
        fundNameView = (TextView) findViewById(R.id.tv_fundName);
        fundCodeView = (TextView) findViewById(R.id.tv_fundCode);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        investmentLabel = (TextView) findViewById(R.id.tv_investment);
        investmentValue = (TextView) findViewById(R.id.tv_investment_value);
        statusView = (TextView) findViewById(R.id.tv_state);
        errorDivider = findViewById(R.id.error_divider);
        failView = (TextView) findViewById(R.id.tv_fail);
        failContentView = (TextView) findViewById(R.id.tv_fail_content);
        failLayout = (LinearLayout) findViewById(R.id.ll_fail);
        confirmMoneyLayout = (LinearLayout) findViewById(R.id.ll_confirmMoney);
        confirmMoneyView = (TextView) findViewById(R.id.tv_confirmMoney);
        confirmShareLayout = (LinearLayout) findViewById(R.id.ll_confirmShare);
        confirmShareView = (TextView) findViewById(R.id.tv_confirmShare);
        confirmNetLayout = (LinearLayout) findViewById(R.id.ll_confirmNet);
        confirmNetValView = (TextView) findViewById(R.id.tv_confirmNetVal);
        feeLayout = (LinearLayout) findViewById(R.id.ll_fee);
        feeView = (TextView) findViewById(R.id.tv_confirmFee);
        buyTimeLayout = (LinearLayout) findViewById(R.id.ll_buyTime);
        buyTimeView = (TextView) findViewById(R.id.tv_buyTime);

        confirmTimeLayout = (LinearLayout) findViewById(R.id.ll_confirmTime);
        confirmTimeView = (TextView) findViewById(R.id.tv_confirmTime);

        // Without extras nothing is filled in and no query is sent; the code expects both a
        // "content" and a "data" entry whenever extras exist.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //投资标的
            fund = bundle.getParcelable("content");
            fundNameView.setText(fund.fundName);
            fundCodeView.setText(fund.fundCode);
            investmentValue.setText(fund.investValue);

            //记录
            record = (FundAutoRecordModel) bundle.getParcelable("data");
            // Only the exact completed-state string takes the success path; every other state,
            // including null, falls to the failure branch.
            if ("已成".equals(record.state)) {
                failLayout.setVisibility(View.GONE);
                statusView.setText("定投成功");
                // 起始日期加一个月
                try {
                    Calendar c = Calendar.getInstance();
                    // Reads the start date as yyyyMMdd: characters 0-4 give the year, 4-6 the
                    // month and 6-8 the day; the month is reduced by one because Calendar months
                    // are zero-based.
                    c.set(Functions.toInt((fund.startDate.substring(0, 4))), Functions.toInt(fund.startDate.substring(4, 6)) - 1, Functions.toInt(fund.startDate.substring(6, 8)));
                    // Adding a month clamps the day to the end of a shorter month, so a start on
                    // the 31st followed by a 30-day month lands on the 30th.
                    c.add(Calendar.MONTH, 1);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    investDate = sdf.format(c.getTime());
                } catch (Exception e) {
                    // A start date that is too short or fails to parse ends here, and investDate
                    // keeps its empty default, which is still sent in the query.
                    e.printStackTrace();
                }
                // The query carries the record serial number, the fund company code, the fund
                // code, the start date and the computed date, with three further fields left
                // empty.
                TradeResult r = TradeSession.createRequest("22162").put("1042", record.serialNo).put("1115", fund.companyCode).put("1090", fund.fundCode).put("1022", fund.startDate).put("1023", investDate).put("1206", "").put("1277", "").put("1972", "");
                request = new TradeRequest2(new Packet2[]{new Packet2(r.getData())});
                // Registering before sending routes the reply to handleResponse, where its handle
                // is compared with the stored request.
                registRequestListener(request);
                sendRequest(request, true);
            } else {
                // Failure view: the confirmed amount, share, net value, fee and confirm-time rows
                // are hidden, leaving the buy time built from the record's own date and time and
                // the remark as the failure text.
                errorDivider.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.VISIBLE);
                confirmMoneyLayout.setVisibility(View.GONE);
                confirmShareLayout.setVisibility(View.GONE);
                confirmNetLayout.setVisibility(View.GONE);

                feeLayout.setVisibility(View.GONE);
                confirmTimeLayout.setVisibility(View.GONE);

                statusView.setText("定投失败");
                buyTimeView.setText(formatDateTime(record.date, record.time));
                failContentView.setText(record.remark);
                statusView.setTextColor(getResources().getColor(R.color.fund_auto_add_fail_color));
            }
        }
        // Runs on both paths and also when no extras were given.
        header.setup(this, this);
    }

    /**
     * 颜色变换
     */
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();// 刷新标题栏
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The flag value is passed to DzhHeader unchanged; header clicks come back through
        // onHeaderClick.
        config.flags = 40;
        config.title = "记录详情";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // The clicked view's tag must hold an Integer; tag 0 closes the screen, other tags do
        // nothing, and false is returned in every case.
        int id = ((Integer) view.getTag()).intValue();
        switch (id) {
        case 0:
            finish();
            break;
        }
        return false;
    }

    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        super.handleResponse(handle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // When checkConnected reports failure, the reply is dropped before parsing.
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);

        // Only the reply to the stored detail query is handled; replies with other handles are
        // parsed and then ignored.
        if (handle == request) {
            if (result.isOk()) {
                // An OK result with no rows leaves the views as they were; otherwise only row 0 is
                // read, with nonNull applied to each field before its text is built.
                if (result.getRowCount() > 0) {
                    confirmMoneyView.setText(Functions.nonNull(result.getString(0, "1049")) + "元");
                    confirmShareView.setText(Functions.nonNull(result.getString(0, "1047")));
                    // 净值确认
                    if (!TextUtils.isEmpty(result.getString(0, "1094"))) {
                        confirmNetValView.setText(new BigDecimal(Functions.nonNull(result.getString(0, "1094"))).stripTrailingZeros().toPlainString());
                    }
                    // 手续费
                    feeView.setText(Functions.nonNull(result.getString(0, "1137")) + "元");
                    // 申请时间
                    buyTimeView.setText(formatDateTime(Functions.nonNull(result.getString(0, "1038")), Functions.nonNull(result.getString(0, "1039"))));
                    // 确认时间
                    confirmTimeView.setText(formatDateTime(Functions.nonNull(result.getString(0, "1045")), Functions.nonNull(result.getString(0, "1046"))));
                }
            } else {
                // On a failed result, the text in header field 21009 is shown through promptTrade.
                promptTrade(result.getHeader("21009"));
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle handle) {
        super.handleTimeout(handle);
    }

    /**
     * Expects a date of eight characters in year-month-day order: ("12345678", "093000") gives
     * "1234-56-78 093000". A shorter date is joined to the time unchanged, so ("", "0930") gives
     * "0930". The date must not be null.
     */
    private static String formatDateTime(String date, String time) {
        if (date.length() < 8) {
            return date + time;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(date.substring(0, 4)).append('-');
        sb.append(date.substring(4, 6)).append('-');
        sb.append(date.substring(6, 8)).append(' ');
        sb.append(time);
        return sb.toString();
    }

    private LinearLayout contentLayout;
    private TextView fundCodeView, fundNameView, investmentLabel, investmentValue;
    private TextView statusView;
    private View errorDivider;
    private TextView failView, failContentView; // 提示
    private LinearLayout failLayout;
    private LinearLayout confirmMoneyLayout;
    private TextView confirmMoneyView; // 确认金额
    private LinearLayout confirmShareLayout;
    private TextView confirmShareView; // 确认份额
    private LinearLayout confirmNetLayout;
    private TextView confirmNetValView; // 确认净值
    private LinearLayout feeLayout;
    private TextView feeView;
    private LinearLayout buyTimeLayout;
    private TextView buyTimeView; // 购买时间
    private LinearLayout confirmTimeLayout;
    private TextView confirmTimeView;
    /**
     * Stays empty when the one-month computation fails, and is then sent as is.
     */
    private String investDate = "";
    private DzhHeader header;
    // 数据
    private FundAutoRecordModel record;
    private FundAutoModel fund; // 传入的基金对象

    // 请求
    private TradeRequest2 request;
}
