/*
 * Shows agreement text passed in the "content" intent extra and lets the user confirm it. Pressing
 * the button while a trade session is logged in builds one trade request, stores it in the request
 * field and sends it. handleResponse matches the reply against that stored request. On success it
 * shows the returned message, opens NewRobotTabActivity and closes; otherwise it shows an error or
 * a connection-failure toast. The header is set up with this activity as both its click and config
 * listener, and header tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class NewRobotRiskAgreementActivity extends DelegateBaseActivity
        implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    private TextView contentView;

    private String content;

    private DzhHeader header;

    private TradeRequest2 request;

    private Button btn;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.riskagreement_layout);
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            // Without the extra, content stays null and the text view is given null.
            content = extras.getString("content");
        }
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // Passing this twice registers the activity as both HeaderClickListener and
        // HeaderConfigListener.
        header.setup(this, this);

        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText(content);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断登录状态
                if (TradeSession.isLoggedIn()) {
                    TradeResult tr = TradeSession.createRequest("18018");
                    Packet2[] packets = new Packet2[] {new Packet2(tr.getPayload())};
                    // Kept in a field because handleResponse recognises its own reply by comparing
                    // against this exact object.
                    request = new TradeRequest2(packets);
                    request.setListener(NewRobotRiskAgreementActivity.this);
                    // When not logged in, the click does nothing and no request is built.
                    sendRequest(request, true);
                }
            }
        });
    }

    @Override
    public boolean onHeaderClick(View v) {
        // The view's tag must be an Integer; a null tag would throw a NullPointerException when
        // unboxed on the next line.
        Integer tag = (Integer) v.getTag();
        int id = tag;
        switch (id) {
            case 0:
                finish();
                break;
        }
        // Returns false for every tag, including 0 after calling finish.
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = "打新机器人服务协议";
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }


    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        // Identity comparison, so replies to any other request only reach the base handler.
        if ( request == this.request ) {
            TradeResponse2 tr = (TradeResponse2) response;
            Packet2 packet = tr.packet;
            // When checkConnected fails, the connection-failure toast below is shown instead of
            // parsing the payload.
            if ( Packet2.checkConnected(packet, this) ) {
                TradeResult result = TradeResult.fromPayload(packet.payload);
                if (result.isSuccess()) {
                    Toast toast = Toast.makeText(this, result.getString(0, "1208"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    startActivity(NewRobotTabActivity.class);
                    // Finishing after starting the tab screen keeps the agreement off the back
                    // stack.
                    finish();
                } else {
                    Toast toast = Toast.makeText(this, result.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // Relies on init having assigned header; before that, this call would throw.
        header.refreshLookFace();
    }

}
