/*
 * Sends one trade query when loadData is called and turns its reply into a NewStockInfo2 for the
 * listener. The fragment carries the request, so handleResponse has to be called from the
 * fragment's response callback. It acts only on the handle that loadData last created and reads
 * only the first row. The listener gets a result only when the query succeeds with at least one
 * row. A failed query shows the server's message in a centered toast instead, and the listener is
 * not called.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.Functions;

import java.io.Serializable;

/**
 * 新股模块的查询处理类，查询结果回调给监听者
 */
public final class NewStockPresenter implements NewStockTask{

    private DelegateBaseFragment fragment = null;
    private NewStockResultListener listener = null;

    /**
     * Last request sent by loadData. Replies are matched to it by reference, so once loadData runs
     * again, replies to older requests are ignored.
     */
    private TradeRequest2 request = null;

    public NewStockPresenter(DelegateBaseFragment fragment, NewStockResultListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    // 发送 18016 查询
    @Override
    public final void loadData() {
        TradeResult res = TradeSession.createRequest("18016");
        Packet2[] packets = new Packet2[]{new Packet2(res.getBytes())};
        request = new TradeRequest2(packets);
        // The request is registered before it is sent so that its reply is delivered back through
        // the fragment.
        fragment.registRequestListener(request);
        fragment.sendRequest(request, true);
    }

    // 查询回包
    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
        Packet2 pack2 = ((TradeResponse2)response).packet;
        if (Packet2.checkConnected(pack2, fragment.getActivity())) {
            if (requestHandle == this.request) {
                TradeResult res = TradeResult.parse(pack2.payload);
                if (res.isSuccess()) {
                    if (res.getRowCount() > 0) {
                        // Only row 0 is read. flag is true only when field 1863 is exactly "1", so
                        // null, "0" or any other value all give false.
                        NewStockInfo2 info = new NewStockInfo2(Functions.formatText(res.getValue(0, "1208")), "1".equals(res.getValue(0, "1863")));
                        this.listener.onResult(info);
                        return;
                    }
                    // A successful reply with no rows ends here without calling the listener.
                    return;
                }
                Toast toast = Toast.makeText(fragment.getActivity(), res.getField("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    public static final class NewStockInfo2
            implements Serializable {
        public final String code;
        public final boolean flag;

        public NewStockInfo2(String code, boolean flag) {
            this.code = code;
            this.flag = flag;
        }
    }

}
