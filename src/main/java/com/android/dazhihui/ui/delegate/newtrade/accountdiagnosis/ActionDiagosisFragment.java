package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.RadoView;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;
import com.android.dazhihui.util.Functions;

import java.util.LinkedHashMap;

/**
 * @Description: 操作诊断
 */
public class ActionDiagosisFragment extends NewTradeBaseFragment {
    private TradeRequest2 diagnosisRequest = null;
    private View rootView = null;
    private RadoView radarView;
    private RatingBar ratingBar;
    private TextView monthText, threeMonthText;
    private TextView[] tdTexts = new TextView[5];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.action_diagosis_fragment, container, false);
        //雷达图
        radarView = (RadoView) rootView.findViewById(R.id.radio);
        //等级
        ratingBar = (RatingBar) rootView.findViewById(R.id.rating);
        monthText = (TextView) rootView.findViewById(R.id.tv_month_tc);//月度
        threeMonthText = (TextView) rootView.findViewById(R.id.tv_3month_tc);//三月度
        tdTexts[0] = (TextView) rootView.findViewById(R.id.tv_td1);
        tdTexts[1] = (TextView) rootView.findViewById(R.id.tv_td2);
        tdTexts[2] = (TextView) rootView.findViewById(R.id.tv_td3);
        tdTexts[3] = (TextView) rootView.findViewById(R.id.tv_td4);
        tdTexts[4] = (TextView) rootView.findViewById(R.id.tv_td5);
        requestDiagnosis();
        return rootView;
    }

    @Override
    public final void onFragmentShow() {
        super.onFragmentShow();
        if (!isAdded()) return;
        requestDiagnosis();
    }

    private void requestDiagnosis() {
        TradeResult req = TradeSession.createRequest("18832");
        req.put("1016", "1");
        Packet2 vPack = new Packet2(req.getBytes());
        diagnosisRequest = new TradeRequest2(new Packet2[]{vPack});
        registRequestListener(diagnosisRequest);
        sendRequestWithDialog(diagnosisRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 pack = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(pack, getActivity())) {
            TradeResult result = TradeResult.parse(pack.payload);
            if (requestHandle == diagnosisRequest) {
                if (result != null && result.isSuccess()) {
                    if (result.getCount() == 0) return;
                    int py = result.getInt(0, "9030");//py
                    int cy = result.getInt(0, "9031");//cy
                    int xgnl = result.getInt(0, "9032");//xgnl
                    int cgfsd = result.getInt(0, "9033");//cf
                    int wdx = result.getInt(0, "9034");//wd
                    String yText = Functions.nonNull(result.getString(0, "1867"));//yt
                    String tdString = Functions.nonNull(result.getString(0, "9035"));//td
                    int[] items = new int[]{py, cy, xgnl, cgfsd, wdx};
                    LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
                    map.put("盈利能力", py);
                    map.put("交易频率", cy);
                    map.put("稳定性", wdx);
                    map.put("持股分散度", cgfsd);
                    map.put("选股能力", xgnl);
                    radarView.setMap(map);
                    int scoreNum = (items[0] + items[1] + items[2] + items[3] + items[4]) / 5;
                    radarView.setScore(scoreNum);
                    ratingBar.setRating(Functions.divide(String.valueOf(scoreNum), "20", 1).floatValue());
                    String[] ytas = yText.split("\\" + "\u0002");
                    if (ytas != null && ytas.length > 0)
                        monthText.setText(ytas[0]);
                    if (ytas != null && ytas.length > 1)
                        threeMonthText.setText(ytas[1]);
                    String[] tds = tdString.split("\\" + "\u0002");
                    for (int i = 0; i < 5; i++) {
                        if (tds != null && tds.length > i && !tds[i].equals("")) {
                            tdTexts[i].setText(tds[i]);
                            tdTexts[i].setVisibility(View.VISIBLE);
                        } else {
                            tdTexts[i].setVisibility(View.GONE);
                        }
                    }


                } else if (result != null) {
                    showToast(result.getString("21009"));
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
        Activity me = getActivity();
        if (me == AppContext.getInstance().getCurrentActivity()) {
            Toast toast = Toast.makeText(getActivity(), "  网络连接超时请重试......", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public final void onEmptyCallback() {
        requestDiagnosis();
    }
}
