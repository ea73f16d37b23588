/*
 * Shows one block of text for a code: it sends function 2315 with the code from its arguments and
 * reads a single string from the reply. The string passes through Functions.formatText and goes
 * into a scrollable text view. The fragment reloads on every resume and on onLoadingEnd while
 * visible. Each request starts the header's loading indicator when a header is set, and any reply,
 * error or timeout stops it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

public class FundTextFragment extends BaseFragment implements DzhHeader.HeaderConfigListener {
    protected String code;
    protected String name;
    private ScrollView scrollView;
    private TextView textView;
    private DzhHeader header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host's switchFragment supplies these arguments, and requestData sends the code read
        // here.
        Bundle bundle = getArguments();
        this.code = bundle.getString("code");
        this.name = bundle.getString("name");
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig header) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fundtext_layout, null);
        this.scrollView = (ScrollView) view
                .findViewById(R.id.fund_ScrollView);
        this.textView = (TextView) view.findViewById(R.id.fund_TextView);
        // The look's plain colour, on the fund screen's background of that look (white or dark grey).
        this.textView.setTextColor(PriceFormatter.equalColor());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData();
    }

    private void requestData() {
        PacketWriter request = new PacketWriter(2315);
        request.writeString(code);
        PacketRequest packet = new PacketRequest(request);
        registRequestListener(packet);
        sendRequest(packet);
        // The header is null until setHeader runs, in which case the request goes out with no
        // loading indicator.
        if (header != null) {
            header.setMoreRefresh(true);
            header.showLoading();
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        try {
            ResponsePacket rpPacket = (ResponsePacket) response;
            if (rpPacket == null) {
                return;
            }
            ResponsePacket.ResponseBody body = rpPacket.body;
            if (body == null) {
                return;
            }
            // Unlike the structure table, this reply's function id is not checked: any reply
            // reaching this listener is read as one string.
            PacketReader reader = new PacketReader(body.data);
            String text = reader.readString();
            textView.setText(Functions.formatText(text));
            reader.close();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            // Runs on every path, including the early returns and parse failures, so the indicator
            // does not stay on after a reply.
            if (header != null) {
                header.stopRefresh();
            }
        }

    }

    @Override
    public final void onLoadingEnd() {
        // The host calls this when a header view tagged 2 is clicked; nothing is sent while the
        // fragment is hidden.
        if (isVisible()) {
            requestData();
        }
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exc) {
        super.netException(requestHandle, exc);
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (header != null) {
            header.stopRefresh();
        }
    }
}
