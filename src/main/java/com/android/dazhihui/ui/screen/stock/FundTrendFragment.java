package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FundLineView;

/**
 * Trend tab of a fund's chart screen: the fund's value history (request 2311) drawn by a
 * FundLineView, with its prices formatted for the fund's market (request 2310, sent first in the
 * same packet). The point the user touches is reported to the host screen when it listens.
 */
public class FundTrendFragment extends BaseFragment implements DzhHeader.HeaderConfigListener {
    private static final int COMMAND_CURRENCY_REQUEST = 2310;
    private static final int COMMAND_STOCK_REQUEST = 2311;
    protected String code;
    protected boolean isCurrency;
    private FundLineView lineView;
    private DzhHeader header;
    private int marketType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.code = bundle.getString("code");
            this.isCurrency = bundle.getBoolean("is_currency");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lineView = new FundLineView(getActivity());
        lineView.setIsCurrency(isCurrency);
        if (getActivity() instanceof FundLineView.OnChangeListener) {
            lineView.setOnChangeListener((FundLineView.OnChangeListener) getActivity());
        }
        return lineView;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    private void requestData() {
        PacketWriter market = new PacketWriter(COMMAND_CURRENCY_REQUEST);
        market.writeString(code);
        PacketWriter history = new PacketWriter(COMMAND_STOCK_REQUEST);
        history.writeString(code);
        PacketRequest packet = new PacketRequest(new PacketWriter[]{market, history});
        registRequestListener(packet);
        sendRequest(packet);
        if (header != null) {
            header.showLoading();
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        try {
            if (!(response instanceof ResponsePacket) || ((ResponsePacket) response).body == null) {
                return;
            }
            ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
            if (body.data == null) {
                return;
            }
            if (body.funcId == COMMAND_CURRENCY_REQUEST) {
                // Two strings, the type byte, then the market byte that formats the prices.
                PacketReader reader = new PacketReader(body.data);
                reader.readString();
                reader.readString();
                reader.readByte();
                marketType = reader.readByte();
                reader.close();
            } else if (body.funcId == COMMAND_STOCK_REQUEST && lineView != null) {
                lineView.parseData(body.data, (byte) Math.max(marketType, 0));
                lineView.postInvalidate();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            if (header != null) {
                header.stopRefresh();
            }
        }
    }

    @Override
    public final void onLoadingEnd() {
        if (isVisible()) {
            requestData();
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }
}
