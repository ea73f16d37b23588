/*
 * Shows agreement text passed in through the launching intent and, when the button is tapped,
 * sends one trade request built from "18800" with field "1026" set to "0". When the reply to that
 * request succeeds, a dialog shows the server message, and its confirm button sets
 * AccountRequests.accountType to "1", opens one of four screens chosen by the "screenId" extra,
 * and finishes this screen. A failed reply only shows a toast. The header takes its title and
 * flags from configureHeader, and its back tag closes the screen.
 */
package com.android.dazhihui.ui.delegate.newtrade.screen;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.AccountDiagnosisMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.CaptialAnalMainScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.PortfolioScreen;
import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.newtrade.riskcontrol.RiskControlScreen;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

public class AgreementScreen extends NewTradeBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Holds the request from the latest tap so handleResponse can pick out its reply. A second tap
     * replaces it, so the reply to an earlier tap is then ignored here.
     */
    TradeRequest2 pendingRequest = null;
    private DzhHeader header;
    private TextView contentView;
    private Button confirmButton;
    /**
     * Stays 0 when there are no extras, and getInt also gives 0 when the key is missing, so either
     * case later opens CaptialAnalMainScreen.
     */
    private int screenId;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.captial_agreement_layout);
        header = (DzhHeader) findViewById(R.id.main_header);
        contentView = (TextView) findViewById(R.id.tv_content);
        confirmButton = (Button) findViewById(R.id.btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TradeResult result = TradeSession.createRequest("18800").put("1026", "0");
                Packet2[] packets = new Packet2[] {
                    new Packet2(result.getBytes())
                };
                pendingRequest = new TradeRequest2(packets);
                // Registers before sending so the reply is routed back to this activity's
                // handleResponse.
                registRequestListener(pendingRequest);
                sendRequestWithDialog(pendingRequest, true);
            }
        });
        // Passes this screen both as the config listener, which fills in title and flags, and as
        // the header holder, which setHeader assigns.
        header.setup(this, this);

        String agreementInfo = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            screenId = extras.getInt("screenId");
            // getString returns null when the key is absent, which is why the text is guarded
            // before display.
            agreementInfo = extras.getString("agreementStr");
        }
        contentView.setText(agreementInfo == null ? "" : agreementInfo);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // When checkConnected reports false, nothing below runs, so neither the dialog nor the
        // toast appears.
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }

        DataBuffer.decodeGbk(packet.payload);
        TradeResult result = TradeResult.parse(packet.payload);

        // Replies to any other request get only the superclass handling above.
        if (requestHandle == pendingRequest) {
            if (result.isSuccess()) {
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("提示");
                // The message under key "1208" becomes the dialog body; a failed reply instead
                // toasts the message under "21009".
                dialog.content = result.getMessage("1208");
                dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        // Set before the target screen starts, so that screen already sees the new
                        // account type.
                        AccountRequests.accountType = "1";
                        // Open the screen the agreement was shown for
                        switch (screenId) {
                            case 0:
                                AppContext.getInstance().getCurrentActivity().startActivity(CaptialAnalMainScreen.class);
                                break;
                            case 1:
                                AppContext.getInstance().getCurrentActivity().startActivity(AccountDiagnosisMainScreen.class);
                                break;
                            case 2:
                                AppContext.getInstance().getCurrentActivity().startActivity(RiskControlScreen.class);
                                break;
                            case 3:
                                AppContext.getInstance().getCurrentActivity().startActivity(PortfolioScreen.class);
                                break;
                            default:
                                break;
                        }
                        AgreementScreen.this.finish();
                    }
                });
                // Back or an outside tap cannot close the dialog, so confirm is the only way to
                // reach the switch and finish().
                dialog.setCancelable(false);
                dialog.showIfAttached(this);
            } else {
                showShortToast(result.getMessage("21009"));
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    @Override
    protected void changeLookFace(LookFace theme) {
        super.changeLookFace(theme);
        // A null theme is skipped. BLACK and WHITE are both forwarded to the header, and the null
        // check covers calls made while header is unassigned.
        if (theme != null) {

            switch (theme) {
                case BLACK:
                    if (header != null) {
                        header.changeLookFace(theme);
                    }
                    break;
                case WHITE:
                    if (header != null) {
                        header.changeLookFace(theme);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = "账户分析用户服务协议";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the header found in init with the instance the header passes back.
        this.header = dzhHeader;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // The tag must be an Integer. A missing tag throws on unboxing. Only tag 0 closes the
        // screen, yet every tag returns true.
        int tag = ((Integer) view.getTag()).intValue();
        switch (tag) {
            case 0:
                finish();
                break;
            default:
                break;
        }
        return true;

    }
}
