/*
 * Shows the investment style questionnaire for account diagnosis as a list of questions, each with
 * up to five options to choose from. init sets up the list and sends the load request.
 * handleResponse takes the introduction from row 0 of the reply and turns each later row into a
 * PositionRecord in styleItems, with all options unselected. OptionAdapter draws those records,
 * and OptionClickListener, rebound to a question and option on every draw, changes the record's
 * selection flags and asks the adapter to redraw. styleItems is only ever appended to, so
 * onRefresh loads again only while the list is empty.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.PositionRecord;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.mall.LookFaceManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * @Description: 账户诊断--投资风格测试
 */
public class InvestmentStyleTest extends NewTradeBaseActivity implements LookFaceManager.LookFaceListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    /**
     * Handles that handleResponse compares against to tell the load reply from the submit reply.
     */
    private TradeRequest2 loadRequest, submitRequest;

    private LayoutInflater inflater;
    private DzhHeader header;
    private TextView introduceText;
    private ListView listView;
    /**
     * Question records in reply order; the adapter and click listeners index into this list by row
     * position, so it must not be reordered while rows are shown.
     */
    private ArrayList<PositionRecord> styleItems;
    private OptionAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.investment_style_test_layout);
        header = (DzhHeader) findViewById(R.id.main_header);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        listView = (ListView) findViewById(R.id.listview);
        header.setup(this, this);
        inflater = LayoutInflater.from(this);
        styleItems = new ArrayList<>();
        listView.setDivider(null);
        adapter = new OptionAdapter();
        listView.setAdapter(adapter);
        // The list starts empty, and rows appear once the load reply arrives and the adapter is
        // told of the change.
        requestStyles();
    }

    /**
     * Builds a new request on each call and stores it in loadRequest, so only the reply to the
     * latest load is parsed as questions.
     */
    private void requestStyles() {
        TradeResult vReq = TradeSession.createRequest("18824");
        vReq.put("1352", "0").put("1353", "6");
        Packet2 vPack = new Packet2(vReq.getBytes());
        loadRequest = new TradeRequest2(new Packet2[]{vPack});
        registRequestListener(loadRequest);
        sendRequestWithDialog(loadRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 pack = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(pack, this)) {
            TradeResult result = TradeResult.parse(pack.payload);
            if (requestHandle == loadRequest) {
                // On success, row 0 holds the introduction text and rows 1 to count-1 hold one
                // question each; a reply with 3 rows, for example, sets the introduction and adds
                // two questions.
                if (result.isSuccess()) {
                    int len = result.getCount();
                    if (len > 0) {
                        String introduceStr = Functions.nonNull(result.getString(0, "1208"));
                        introduceText.setText(introduceStr);
                    }
                    // Each new record is appended to styleItems without clearing the list first,
                    // which is why onRefresh reloads only an empty list.
                    for (int i = 1; i < len; i++) {
                        int quesType = result.getInt(i, "1672");//问卷题型
                        String quesid = Functions.nonNull(result.getString(i, "1356"));//问题ID
                        String quesFirstName = Functions.nonNull(result.getString(i, "1357"));//问题第一级名称
                        String quesSecondName = Functions.nonNull(result.getString(i, "1358"));//问题第二级名称
                        String quesCatalog = Functions.nonNull(result.getString(i, "1359"));//问题目录
                        String quesTitle = Functions.nonNull(result.getString(i, "1360"));//问题标题
                        int optionCount = result.getInt(i, "1381");//选项数量
                        // All five option slots are filled even when a question uses fewer; the
                        // adapter later hides the slots at or past the option count.
                        String[] options = new String[5];//选项
                        String[] optionCodes = new String[5];//选项代码
                        options[0] = Functions.nonNull(result.getString(i, "1361"));
                        optionCodes[0] = Functions.nonNull(result.getString(i, "1371"));
                        options[1] = Functions.nonNull(result.getString(i, "1362"));
                        optionCodes[1] = Functions.nonNull(result.getString(i, "1372"));
                        options[2] = Functions.nonNull(result.getString(i, "1363"));
                        optionCodes[2] = Functions.nonNull(result.getString(i, "1373"));
                        options[3] = Functions.nonNull(result.getString(i, "1364"));
                        optionCodes[3] = Functions.nonNull(result.getString(i, "1374"));
                        options[4] = Functions.nonNull(result.getString(i, "1365"));
                        optionCodes[4] = Functions.nonNull(result.getString(i, "1375"));
                        // Every option of a new question starts unselected.
                        boolean[] realSelect = new boolean[5];
                        realSelect[0] = false;
                        realSelect[1] = false;
                        realSelect[2] = false;
                        realSelect[3] = false;
                        realSelect[4] = false;
                        PositionRecord record = new PositionRecord(quesType, quesid, quesFirstName, quesSecondName,
                                quesCatalog, quesTitle, optionCount, options, optionCodes, realSelect);
                        styleItems.add(record);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showShortToast(result.getString("21009"));
                }
            } else if (requestHandle == submitRequest) {
                // A successful submit reply shows the message from row 0 if there are rows, and
                // otherwise from the reply's own field; an empty message is not shown, and the
                // screen closes in both cases.
                if (result.isSuccess()) {
                    String errMsg;
                    if (result.getCount() > 0) {
                        errMsg = Functions.nonNull(result.getString(0, "1208"));
                    } else {
                        errMsg = Functions.nonNull(result.getString("1208"));
                    }
                    if (!errMsg.equals("")) {
                        showShortToast(errMsg);
                    }
                    finish();
                } else {
                    // A failed reply shows its error text and leaves the screen open, so the
                    // answers are kept.
                    showShortToast(result.getString("21009"));
                }
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    @Override
    public final void onRefresh() {
        // Reloading while questions are shown would append them a second time, so refresh loads
        // only when the list is null or empty, for example after a failed first load.
        if (styleItems == null || styleItems.size() == 0) {
            requestStyles();
        }
    }

    @Override
    public final boolean onHeaderClick(View backView) {
        // Only tag 0 closes the screen, but every click is reported as handled.
        if ((Integer) backView.getTag() == 0)
            finish();
        return true;
    }

    @Override
    public final void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = "账户诊断";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        if (look != null) {
            switch (look) {
                case BLACK:
                    if (header != null)
                        header.changeLookFace(look);
                    return;
                case WHITE:
                    if (header != null)
                        header.changeLookFace(look);
                    break;
            }
        }
    }

    /**
     * Views of one list row: the title, plus the layout, the unselected icon, the selected icon
     * and the text of each of the five option slots.
     */
    final class OptionViewHolder {
        TextView titleText;
        ImageView[] unselectedIcons;
        ImageView[] selectedIcons;
        TextView[] optionTexts;
        LinearLayout[] optionLayouts;
    }

    /**
     * One listener per option slot. Rows are recycled, so getView rewrites itemIndex and
     * optionIndex on every bind, and a click acts on the question that row now shows.
     */
    final class OptionClickListener implements View.OnClickListener {
        int itemIndex;//问题索引
        int optionIndex;

        public OptionClickListener() {
        }

        @Override
        public final void onClick(View v) {
            // A type of 0 is handled as single choice: the tapped option becomes selected and all
            // others are cleared, and tapping the option already selected keeps it selected. For
            // example, flags F,T,F,F,F with a tap on option 3 become F,F,F,T,F. Any other type
            // toggles only the tapped option.
            boolean single = styleItems.get(itemIndex).type == 0;
            if (single) {
                if (!styleItems.get(itemIndex).flags[optionIndex]) {
                    styleItems.get(itemIndex).flags[optionIndex] = true;
                }
                for (int i = 0; i < styleItems.get(itemIndex).flags.length; i++) {
                    if (optionIndex != i) {
                        styleItems.get(itemIndex).flags[i] = false;
                    }
                }
            } else {
                if (styleItems.get(itemIndex).flags[optionIndex]) {
                    styleItems.get(itemIndex).flags[optionIndex] = false;
                } else {
                    styleItems.get(itemIndex).flags[optionIndex] = true;
                }
            }
            // Redraws all rows so the icons match the new flags.
            adapter.notifyDataSetChanged();
        }
    }

    final class OptionAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return styleItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return styleItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated only when no recycled view is given. Its holder is stored as the
         * plain tag and the listener array under the title view's id as key, so a recycled row
         * gives back both.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            OptionClickListener[] listeners = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.investment_test_layout, null);
                holder = new OptionViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.optionLayouts = new LinearLayout[5];
                holder.unselectedIcons = new ImageView[5];
                holder.selectedIcons = new ImageView[5];
                holder.optionTexts = new TextView[5];
                // The options container must hold five child layouts, each with the unselected
                // icon at child 0, the selected icon at child 1 and the text at child 2; the casts
                // depend on this order.
                ViewGroup slots = (ViewGroup) convertView.findViewById(R.id.ll_options);
                listeners = new OptionClickListener[5];
                for (int i = 0; i < 5; i++) {
                    holder.optionLayouts[i] = (LinearLayout) slots.getChildAt(i);
                    holder.unselectedIcons[i] = (ImageView) holder.optionLayouts[i].getChildAt(0);
                    holder.selectedIcons[i] = (ImageView) holder.optionLayouts[i].getChildAt(1);
                    holder.optionTexts[i] = (TextView) holder.optionLayouts[i].getChildAt(2);
                    listeners[i] = new OptionClickListener();
                    holder.optionLayouts[i].setOnClickListener(listeners[i]);
                }
                convertView.setTag(holder);
                convertView.setTag(holder.titleText.getId(), listeners);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
                listeners = (OptionClickListener[]) convertView.getTag(holder.titleText.getId());
            }
            // The title joins code, name and shortName with dots and leaves out the name when it
            // is empty; code "3", name "" and shortName "abc" give "3.abc".
            String title = "";
            PositionRecord record = styleItems.get(position);
            title = title + record.code + ".";
            if (!record.name.equals("")) {
                title = title + record.name + ".";
            }
            title = title + record.shortName;
            holder.titleText.setText(title);
            // Slots at or past the record's count are hidden; a count of 3, for example, hides
            // slots 3 and 4. Slots below the count are made visible on every bind, which undoes
            // hiding left over from a recycled row, and only the icons differ between selected and
            // unselected.
            for (int i = 0; i < record.codes.length; i++) {
                if (i >= record.count) {
                    holder.optionLayouts[i].setVisibility(View.GONE);
                    continue;
                }
                if (record.flags[i]) {
                    holder.unselectedIcons[i].setVisibility(View.GONE);
                    holder.selectedIcons[i].setVisibility(View.VISIBLE);
                    holder.optionLayouts[i].setVisibility(View.VISIBLE);
                    holder.optionTexts[i].setVisibility(View.VISIBLE);
                    holder.optionTexts[i].setText(record.codes[i]);
                } else {
                    holder.unselectedIcons[i].setVisibility(View.VISIBLE);
                    holder.selectedIcons[i].setVisibility(View.GONE);
                    holder.optionLayouts[i].setVisibility(View.VISIBLE);
                    holder.optionTexts[i].setVisibility(View.VISIBLE);
                    holder.optionTexts[i].setText(record.codes[i]);
                }
            }
            // Rebinding the listeners here, after any reuse, ties each slot's click to this
            // position and to that slot's own option index.
            for (int i = 0; i < 5; i++) {
                listeners[i].optionIndex = i;
                listeners[i].itemIndex = position;
            }
            return convertView;
        }
    }
}
