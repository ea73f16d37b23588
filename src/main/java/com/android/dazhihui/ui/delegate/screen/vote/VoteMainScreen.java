/*
 * Lets the user vote on a meeting's proposals and sends the votes. On init the screen reads the
 * meeting id and vote code from the intent and sends the 12882 proposal query. handleResponse
 * passes that reply to showProposals, which builds one radio group per matching row and fills
 * proposalIds and choiceGroups at the same index. On submit, submitVotes reads those groups,
 * builds one 12884 per checked group into voteRequests and sends them all. Each successful vote
 * reply is removed from voteRequests, and the completion prompt appears once that list is empty.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Votes on the proposals of one shareholder meeting ("num", field 6075) for one vote code
 * ("votecode", field 1036): 12882 lists the meeting's proposals (6076 the proposal number), each
 * gets 同意/反对/弃权, and the submit button sends one 12884 per chosen proposal with 6017/6018/6019
 * (agree/oppose/abstain) set to 1 for the choice.
 */
public class VoteMainScreen extends DelegateBaseActivity
        implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * CHOICES and CHOICE_FIELDS are parallel arrays: index c is both the radio button id set in
     * showProposals and the field set to "1". Example: a checked id of 1 (反对) sends 6017 "0", 6018
     * "1", 6019 "0".
     */
    private static final String[] CHOICES = {"同意", "反对", "弃权"};
    private static final String[] CHOICE_FIELDS = {"6017", "6018", "6019"};

    private DzhHeader header;
    private LinearLayout proposalLayout;
    private String meetingId;
    private String voteCode;
    private TradeRequest2 proposalRequest;
    /**
     * Vote requests of the latest submit that have not yet had a successful reply.
     */
    private final List<TradeRequest2> voteRequests = new ArrayList<>();
    /**
     * proposalIds and choiceGroups always grow and clear together, so index i in one matches index
     * i in the other.
     */
    private final List<String> proposalIds = new ArrayList<>();
    private final List<RadioGroup> choiceGroups = new ArrayList<>();

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.vote_main_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        proposalLayout = (LinearLayout) findViewById(R.id.ll);
        Bundle extras = getIntent().getExtras();
        // Missing extras leave both values empty, and an empty vote code then matches only rows
        // whose trimmed 1036 is empty.
        meetingId = extras != null ? extras.getString("num", "") : "";
        voteCode = extras != null ? extras.getString("votecode", "") : "";
        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVotes();
            }
        });
        // The query is keyed by meeting only; rows are filtered by vote code later, in
        // showProposals.
        TradeResult input = TradeSession.newRequest("12882").put("6075", meetingId)
                .put("6077", 0).put("1026", "1").put("2315", "0");
        proposalRequest = new TradeRequest2(new Packet2[]{new Packet2(input.toBytes())});
        registRequestListener(proposalRequest);
        sendRequest(proposalRequest, true);
    }

    /** Sends a 12884 for each proposal that has a choice; none chosen asks the user to choose. */
    private void submitVotes() {
        // Clearing drops the requests of an earlier submit, so late replies to them fail the check
        // in handleResponse and are ignored.
        voteRequests.clear();
        for (int i = 0; i < proposalIds.size(); i++) {
            int checked = choiceGroups.get(i).getCheckedRadioButtonId();
            // RadioGroup returns -1 when nothing is checked, and that proposal is left out of the
            // batch.
            if (checked == -1) {
                continue;
            }
            TradeResult input = TradeSession.newRequest("12884").put("6075", meetingId)
                    .put("1036", voteCode).put("6076", proposalIds.get(i)).put("2315", "0");
            for (int c = 0; c < CHOICE_FIELDS.length; c++) {
                input.put(CHOICE_FIELDS[c], checked == c ? "1" : "0");
            }
            TradeRequest2 request = new TradeRequest2(new Packet2[]{new Packet2(input.toBytes())});
            voteRequests.add(request);
        }
        // When every group is unchecked, nothing is sent and the user is asked to choose.
        if (voteRequests.isEmpty()) {
            promptTrade("请选择投票意见。");
            return;
        }
        // The whole batch is collected before any request is sent, so voteRequests holds every
        // request that the completion prompt waits on.
        for (TradeRequest2 request : voteRequests) {
            registRequestListener(request);
            sendRequest(request, true);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // Replies to requests this screen did not send are left to the base class alone.
        if (requestHandle != proposalRequest && !voteRequests.contains(requestHandle)) {
            return;
        }
        Packet2 packet = ((TradeResponse2) response).packet;
        // When the connection check fails, a vote request stays in voteRequests, so this batch
        // never shows the completion prompt.
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        // A failure shows the server's message from header 21009 and leaves that vote request
        // pending as well.
        if (!result.isSuccess()) {
            promptTrade(result.getHeaderValue("21009"));
            return;
        }
        if (requestHandle == proposalRequest) {
            showProposals(result);
        } else {
            voteRequests.remove(requestHandle);
            if (voteRequests.isEmpty()) {
                promptTrade("投票委托已提交。");
            }
        }
    }

    /** One row per proposal of this vote code: its number and a 同意/反对/弃权 choice. */
    private void showProposals(TradeResult result) {
        // All three are reset together so that the row indices stay aligned.
        proposalLayout.removeAllViews();
        proposalIds.clear();
        choiceGroups.clear();
        for (int i = 0; i < result.getRowCount(); i++) {
            String code = result.getValue(i, "1036", "").trim();
            if (!voteCode.equals(code)) {
                continue;
            }
            String proposal = result.getValue(i, "6076", "").trim();
            TextView title = new TextView(this);
            title.setText("议案 " + proposal);
            proposalLayout.addView(title);
            RadioGroup group = new RadioGroup(this);
            group.setOrientation(RadioGroup.HORIZONTAL);
            for (int c = 0; c < CHOICES.length; c++) {
                RadioButton button = new RadioButton(this);
                // The ids are 0 to 2 in every group; ids can repeat across groups because each
                // group is read on its own.
                button.setId(c);
                button.setText(CHOICES[c]);
                group.addView(button);
            }
            proposalLayout.addView(group);
            proposalIds.add(proposal);
            choiceGroups.add(group);
        }
        // When no row matches the vote code, the empty layout shows the norecord background.
        if (proposalIds.isEmpty()) {
            proposalLayout.setBackgroundResource(R.drawable.norecord);
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Only the view tagged 0 finishes the screen, and every click returns false.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header that changeLookFace refreshes.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }
}
