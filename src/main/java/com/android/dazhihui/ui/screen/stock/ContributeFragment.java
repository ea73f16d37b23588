/*
 * A fragment hosted by StockChartScreen that requests two ranked lists of stocks with the same
 * packet type, 2929, and fills the ContributeView's min and max lists from them. loadData sends
 * both requests and tags them 0 and 1. handleResponse decodes each reply and uses the tag to
 * choose which side of the view to set. Data is requested again on resume, on loading end and on
 * startRequests, and resume also applies theme colors first. Tapping a stock in the view replaces
 * the shared AppState stock list with that one stock and passes it to the host's
 * StockChartFragment.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ContributeView;
import com.android.dazhihui.util.PriceFormatter;

import java.util.List;
import java.util.Vector;

public class ContributeFragment extends BaseFragment implements ResponseListener {
    private ContributeView contributeView;
    private String code;
    private String name;
    private View rootView;
    private ScrollView scrollView;

    /**
     * This field is set in onCreate by casting the host activity, so attaching the fragment to any
     * other activity type throws ClassCastException.
     */
    private StockChartScreen chartScreen;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code argument must have at least two characters, because loadData takes its first
        // two.
        Bundle bundle = getArgs();
        this.code = bundle.getString("code");
        this.name = bundle.getString("name");
        this.chartScreen = (StockChartScreen) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.contribute_layout, null);
        this.scrollView = (ScrollView) this.rootView.findViewById(R.id.contribute_scrollview);
        this.contributeView = (ContributeView) this.rootView.findViewById(R.id.tline_contr);
        this.contributeView.setOnClickListener(new ContributeView.OnStockClickListener() {
            @Override
            public final void onStockClick(String name, String code) {
                // The shared stock list is cleared and given the tapped stock at index 0, so the
                // chart screen's list holds only that stock. The first StockChartFragment found
                // among the host's fragments receives it through applyNewExtras. If there is none,
                // the tap changes only AppState.
                Vector<StockVo> stockVos = AppState.getInstance().stockList;
                stockVos.clear();
                AppState.getInstance().stockIndex = 0;
                StockVo stockVo = new StockVo(code, name, 1, false);
                stockVos.add(stockVo);

                Bundle params = new Bundle();
                params.putParcelable("stock_vo", stockVo);

                List<Fragment> fragments = chartScreen.getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof StockChartFragment) {
                        ((StockChartFragment)fragment).applyNewExtras(params);
                        break;
                    }
                }
            }
        });
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so a theme change made while the fragment was hidden is
        // applied before the data is requested again.
        if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
            this.rootView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            this.rootView.setBackgroundColor(-15657703);
        }
        // 按当前主题设置贡献视图的配色
        ContributeView view = this.contributeView;
        if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
            view.textColor = view.getResources().getColor(R.color.white);
            view.bgColor = -12499378;
            view.lineColor = -10000537;
            view.stockNameColor = view.getResources().getColor(R.color.theme_black_stock_name);
        } else {
            view.textColor = view.getResources().getColor(R.color.black);
            view.bgColor = view.getResources().getColor(R.color.white);
            view.lineColor = -2697514;
            view.stockNameColor = view.getResources().getColor(R.color.theme_white_stock_name);
        }
        loadData();
    }

    @Override
    public final void onLoadingEnd() {
        loadData();
    }

    @Override
    public final void startRequests() {
        loadData();
    }

    /**
     * The two requests differ only in their third written byte (0 for the first, 1 for the second)
     * and in their data tag, which is the same 0 or 1. handleResponse relies on that tag to route
     * each reply.
     */
    private void loadData() {
        byte[] bArr;
        new PacketWriter();
        PacketWriter upReq = new PacketWriter(2929);
        // The first two characters of code are written as two single bytes; for example,
        // "SH600000" yields 'S' and 'H'. A code shorter than two characters makes substring throw
        // before any request is sent.
        bArr = this.code.substring(0, 2).getBytes();
        upReq.writeByte(bArr[0]);
        upReq.writeByte(bArr[1]);
        upReq.writeByte(0);
        upReq.writeShort(0);
        upReq.writeShort(20);
        PacketRequest upRequest = new PacketRequest(upReq);
        upRequest.data = 0;
        upRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(upRequest);

        PacketWriter downReq = new PacketWriter(2929);
        bArr = this.code.substring(0, 2).getBytes();
        downReq.writeByte(bArr[0]);
        downReq.writeByte(bArr[1]);
        downReq.writeByte(1);
        downReq.writeShort(0);
        downReq.writeShort(20);
        PacketRequest downRequest = new PacketRequest(downReq);
        downRequest.data = 1;
        downRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(downRequest);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        ResponsePacket networkResp = (ResponsePacket) response;
        ResponsePacket.ResponseBody rspBody = networkResp.body;
        byte[] b = rspBody.data;
        // Replies with no body data or with any other function id are ignored.
        if (b != null && rspBody.funcId == 2929) {
            PacketReader paReader = new PacketReader(b);
            // The body is an unsigned short count followed by that many records. Each record holds
            // a name string, a code string, a little-endian int and a short, read in that order.
            int count = paReader.readUnsignedShort();
            Vector<ContributeItem> conts = new Vector<ContributeItem>();
            for (int i = 0; i < count; i++) {
                String stockName = paReader.readString();
                String stockCode = paReader.readString();
                String v = PriceFormatter.formatDecimal(paReader.readIntLE(), 2);
                // The short is offset by 10000 before formatting against a base of 10000. For
                // example, a stored -250 becomes 9750 and a stored 0 becomes 10000.
                String cont = PriceFormatter.formatRate(paReader.readShort() + 10000, 10000);
                conts.add(new ContributeItem(stockName, stockCode, cont, v));
            }
            paReader.close();
            // request.getData() returns the tag set in loadData. Tag 1, from the second request,
            // fills the max list, and tag 0 fills the min list.
            if (((Integer) request.getData()).intValue() != 0) {
                this.contributeView.setMaxContrs(conts);
            } else {
                this.contributeView.setMinContrs(conts);
            }
        }
    }

    /**
     * The scroll view, not rootView, is the content view reported to the base fragment.
     */
    @Override
    public final View getContentView() {
        return this.scrollView;
    }

    /**
     * Timeouts and network errors are ignored, so the view keeps whatever lists it last received.
     */
    @Override
    public void handleTimeout(RequestHandle request) {
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
    }
}
