/*
 * Shows an agreement page loaded from the "url" extra and lets the user accept it and sign it.
 * SelectClickListener sets agreed and enables sendButton. SendClickListener posts the trace
 * request, and its reply comes back through SaveTraceCallback as message 0. On success, message 0
 * starts a GET for strategy definitions, whose reply arrives through DefsCallback as message 1.
 * Message 1 then opens NewRobotMain for a single definition, or StrategyMenu for several. The
 * fields those helper classes touch are package-private for that reason.
 */
package com.android.dazhihui.ui.strategy.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.strategy.StrategyMenu;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.HttpsClient;
import com.android.dazhihui.util.RequestParamUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议签署界面。
 */

public class StrategyProtocolScreen extends BaseActivity {
    private int strategyId;
    private String url;
    private MyWebVeiw webView;
    private RelativeLayout selectRow;
    /**选择图标*/
    ImageView selectIcon;
    /**签署按钮*/
    Button sendButton;
    /**是否勾选协议*/
    boolean agreed;
    ProtocolHandler handler;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.strategy_protocol_layout);
        Bundle bundle = getIntent().getExtras();
        // Without extras, url stays null and strategyId stays 0.
        if(bundle != null){
            url = bundle.getString("url", "");
            strategyId = bundle.getInt("id_Mark", 0);
        }
        agreed = false;
        // The handler is created before any listener is attached, because every callback posts to
        // screen.handler.
        handler = new ProtocolHandler(this);
        webView = (MyWebVeiw) findViewById(R.id.myWebView);
        selectRow = (RelativeLayout) findViewById(R.id.sel_rl);
        selectIcon = (ImageView) findViewById(R.id.sel_iv);
        sendButton = (Button) findViewById(R.id.send_btn);

        webView.loadUrl(url);

        selectRow.setOnClickListener(new SelectClickListener(this));
        sendButton.setOnClickListener(new SendClickListener(this));
    }

    /** 设置数据的消息处理器 */
    static final class ProtocolHandler extends Handler {
        private final WeakReference<StrategyProtocolScreen> screenRef;

        public ProtocolHandler(StrategyProtocolScreen screen) {
            this.screenRef = new WeakReference<StrategyProtocolScreen>(screen);
        }

        @Override
        public final void handleMessage(Message message) {
            StrategyProtocolScreen screen = screenRef.get();
            if (screen != null) {
                switch (message.what) {
                    case 0:
                        String saveReply = (String) message.obj;
                        // An empty or null reply is ignored with no toast.
                        if (!TextUtils.isEmpty(saveReply)) {
                            try {
                                JSONObject result = new JSONObject(saveReply);
                                String status = result.optString("code", "");
                                // Only a code of "0" counts as success. Any other code is turned
                                // into a message by getErrorMessage and shown as a toast.
                                if (status.equals("0")) {
                                    // optBoolean yields false when "result" is missing, so a
                                    // success code without result is still reported as a signing
                                    // failure.
                                    boolean signStatus = result.optBoolean("result");
                                    if (signStatus) {
                                        screen.showShortToast("协议签署成功");
                                        // The definitions request carries only the base parameters
                                        // and is signed the same way as the trace request. The
                                        // unsorted map is passed as the query parameters, while
                                        // the signature is built from the sorted entries.
                                        Map<String, String> map = RequestParamUtil.createBaseParams();// 构造参数列表
                                        List<Map.Entry<String, String>> entrys = RequestParamUtil.sortEntries(map);
                                        Map<String, String> headers = new HashMap<String, String>();// 请求头
                                        String strSign = RequestParamUtil.buildSignString(entrys);
                                        headers.put("sign", strSign);// 签名添加到请求头
                                        HttpsClient.requestHttps("https://203.0.113.10:9443/v1/strategy-def/defs?", map, headers, "GET", new DefsCallback(screen));
                                    } else {
                                        screen.showShortToast("协议签署失败");
                                    }
                                } else {
                                    screen.showShortToast(RequestParamUtil.getErrorMessage(status));
                                }
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                // A malformed JSON reply ends here and is reported as a signing
                                // failure.
                                screen.showShortToast("协议签署失败");
                            }
                        }
                        break;
                    case 1:
                        String listReply = (String) message.obj;
                        if (!TextUtils.isEmpty(listReply)) {
                            try {
                                JSONObject result = new JSONObject(listReply);
                                String status = result.optString("code", "");
                                if (status.equals("0")) {
                                    JSONArray array = result.optJSONArray("result");
                                    // A missing result array, or an empty one, leads to no
                                    // navigation and no message.
                                    if (array != null) {
                                        // For example, a single definition named "X" opens
                                        // NewRobotMain with name_Mark "X", while three definitions
                                        // open StrategyMenu with three rows.
                                        if (array.length() == 1) {
                                            JSONObject object = array.getJSONObject(0);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("name_Mark", object.optString("name"));
                                            screen.startActivity(NewRobotMain.class, bundle);
                                        } else if (array.length() > 1) {
                                            // 跳转到自定义导航页
                                            ArrayList<StrategyItem> items = new ArrayList<StrategyItem>();
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject object = array.getJSONObject(i);
                                                StrategyItem item = new StrategyItem();
                                                // Missing fields default to "", so StrategyMenu's
                                                // icon comparison never gets a null from this list.
                                                item.name = object.optString("name", "");
                                                item.depict = object.optString("depict", "");
                                                item.icon = object.optString("icon", "");
                                                items.add(item);
                                            }
                                            Bundle bundle = new Bundle();
                                            // The menu title is the Strategy_Trade string
                                            // resource, not a value taken from the reply.
                                            bundle.putString("name_Mark", screen.getResources().getString(R.string.Strategy_Trade));
                                            bundle.putSerializable("list", items);
                                            screen.startActivity(StrategyMenu.class, bundle);
                                        }
                                    }

                                } else {
                                    String err = RequestParamUtil.getErrorMessage(status);
                                    screen.showShortToast(err);
                                }
                            } catch (Exception e) {
                                // Unlike message 0, a parse failure here shows no toast; the error
                                // is only printed.
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                        break;
                }
            }
        }
    }
}
