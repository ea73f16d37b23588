package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 适当性测评
 */
public class ApproriatenessTest extends DelegateBaseActivity
        implements AppropriatenessManager.AppropriatenessListener,
        AppropriatenessManager.ResultReceiver,
        PhoneVerifier.VerifyCallback,
        DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    public static String tipText;
    /** Questionnaire of the client (2002 of the login). */
    public static String questionnaireCode;
    PhoneVerifier verifyHelper;
    private LayoutInflater inflater;
    ListView listView;
    Button goButton;
    QuestionAdapter adapter;
    ArrayList<LevelConfig> levels;
    boolean questionLoaded = false;
    int category = 2;
    TradeRequest2 retestRequest;
    boolean newGgtOpen = false;
    private String otcInstitutionCode;
    String token;
    private TradeRequest2 statusRequest = null;
    private TradeRequest2 questionRequest;
    private TradeRequest2 answerRequest;
    private TradeRequest2 confirmRequest;
    ScrollView tipScroll;
    private TextView tipView;
    private DzhHeader header;
    private CustomTextView topTipView;
    String[] biaoTiTab = null;
    String[] neiRongTab = null;
    String[] xianShiLeiXingTab = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.investment_style_test_layout);
        header = (DzhHeader) findViewById(R.id.main_header);
        listView = (ListView) findViewById(R.id.listview);
        goButton = (Button) findViewById(R.id.btn);
        tipScroll = (ScrollView) findViewById(R.id.sv_tip);
        tipView = (TextView) findViewById(R.id.tv_tip);
        topTipView = (CustomTextView) findViewById(R.id.tv_top_tip);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = bundle.getInt("category", 2);
            otcInstitutionCode = bundle.getString("otcinstitutioncode");
            newGgtOpen = bundle.getBoolean("isnewggtopen", false);
        }

        header.setup(this, this);

        inflater = LayoutInflater.from(this);
        levels = new ArrayList<LevelConfig>();
        listView.setDivider(null);
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);

        if (AppConfig.getFlag() == 8634) {
            goButton.setText("我已阅读");
        }

        if (AppConfig.getFlag() == 8635 || AppConfig.getFlag() == 8654) {
            tipScroll.setVisibility(View.GONE);
            goButton.setVisibility(View.GONE);
            AppropriatenessManager.getAltInstance().reset();
            AppropriatenessManager.getAltInstance().begin(this, this, null, null, null, "28", null, "0");
        } else {
            setupTipText();
        }

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 首次点击时切换到题目列表并查询测评状态
                if (!questionLoaded) {
                    questionLoaded = true;
                    tipScroll.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    goButton.setText("提交");
                    requestStatus();
                    return;
                }
                if (AppConfig.getFlag() == 8650 || AppConfig.getFlag() == 8684) {
                    sendRetestQuery();
                } else {
                    submitAnswers();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness()) {
            if (AppropriatenessManager.getAltInstance().isBoundTo(this) && AppropriatenessManager.getAltInstance().waitingForReturn) {
                AppropriatenessManager.getAltInstance().proceed();
            }
        }
    }

    private void setupTipText() {
        String text = "\u5c0a\u656c\u7684\u5ba2\u6237\uff1a\n        \u672c\u95ee\u5377\u65e8\u5728\u4e86\u89e3\u60a8\u53ef\u627f\u53d7\u7684\u98ce\u9669\u7a0b\u5ea6\u7b49\u60c5\u51b5\uff0c\u501f\u6b64\u534f\u52a9\u60a8\u9009\u62e9\u5408\u9002\u7684\u4ea7\u54c1\u6216\u670d\u52a1\u7c7b\u522b\uff0c\u4ee5\u7b26\u5408\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u3002\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u662f\u672c\u516c\u53f8\u5411\u6295\u8d44\u8005\u5c65\u884c\u9002\u5f53\u6027\u804c\u8d23\u7684\u4e00\u4e2a\u73af\u8282\uff0c\u5176\u76ee\u7684\u662f\u4f7f\u672c\u516c\u53f8\u6240\u63d0\u4f9b\u7684\u4ea7\u54c1\u6216\u670d\u52a1\u4e0e\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u7b49\u7ea7\u76f8\u5339\u914d\u3002\u672c\u516c\u53f8\u7279\u522b\u63d0\u9192\u60a8\uff1a\u672c\u516c\u53f8\u5411\u6295\u8d44\u8005\u5c65\u884c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u7b49\u9002\u5f53\u6027\u804c\u8d23\uff0c\u5e76\u4e0d\u80fd\u53d6\u4ee3\u60a8\u81ea\u5df1\u7684\u6295\u8d44\u5224\u65ad\uff0c\u4e5f\u4e0d\u4f1a\u964d\u4f4e\u4ea7\u54c1\u6216\u670d\u52a1\u7684\u56fa\u6709\u98ce\u9669\u3002\u540c\u65f6\uff0c\u4e0e\u4ea7\u54c1\u6216\u670d\u52a1\u76f8\u5173\u7684\u6295\u8d44\u98ce\u9669\u3001\u5c65\u7ea6\u8d23\u4efb\u4ee5\u53ca\u8d39\u7528\u7b49\u5c06\u7531\u60a8\u81ea\u884c\u627f\u62c5\u3002\u672c\u516c\u53f8\u63d0\u793a\u60a8\uff1a\u672c\u516c\u53f8\u6839\u636e\u60a8\u63d0\u4f9b\u7684\u4fe1\u606f\u5bf9\u60a8\u8fdb\u884c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\uff0c\u5f00\u5c55\u9002\u5f53\u6027\u5de5\u4f5c\u3002\u60a8\u5e94\u5f53\u5982\u5b9e\u63d0\u4f9b\u76f8\u5173\u4fe1\u606f\u53ca\u8bc1\u660e\u6750\u6599\uff0c\u5e76\u5bf9\u6240\u63d0\u4f9b\u7684\u4fe1\u606f\u548c\u8bc1\u660e\u6750\u6599\u7684\u771f\u5b9e\u6027\u3001\u51c6\u786e\u6027\u3001\u5b8c\u6574\u6027\u8d1f\u8d23\u3002\n        \u672c\u516c\u53f8\u5efa\u8bae\uff1a\u5f53\u60a8\u7684\u5404\u9879\u72b6\u51b5\u53d1\u751f\u91cd\u5927\u53d8\u5316\u65f6\uff0c\u9700\u5bf9\u60a8\u6240\u6295\u8d44\u7684\u4ea7\u54c1\u53ca\u65f6\u8fdb\u884c\u91cd\u65b0\u5ba1\u89c6\uff0c\u4ee5\u786e\u4fdd\u60a8\u7684\u6295\u8d44\u51b3\u5b9a\u4e0e\u60a8\u53ef\u627f\u53d7\u7684\u6295\u8d44\u98ce\u9669\u7a0b\u5ea6\u7b49\u5b9e\u9645\u60c5\u51b5\u4e00\u81f4\u3002\u672c\u516c\u53f8\u5728\u6b64\u627f\u8bfa\uff0c\u5bf9\u4e8e\u60a8\u5728\u672c\u95ee\u5377\u4e2d\u6240\u63d0\u4f9b\u7684\u4e00\u5207\u4fe1\u606f\uff0c\u672c\u516c\u53f8\u5c06\u4e25\u683c\u6309\u7167\u6cd5\u5f8b\u6cd5\u89c4\u8981\u6c42\u627f\u62c5\u4fdd\u5bc6\u4e49\u52a1\u3002\u9664\u6cd5\u5f8b\u6cd5\u89c4\u89c4\u5b9a\u7684\u6709\u6743\u673a\u5173\u4f9d\u6cd5\u5b9a\u7a0b\u5e8f\u8fdb\u884c\u67e5\u8be2\u4ee5\u5916\uff0c\u672c\u516c\u53f8\u4fdd\u8bc1\u4e0d\u4f1a\u5c06\u6d89\u53ca\u60a8\u7684\u4efb\u4f55\u4fe1\u606f\u63d0\u4f9b\u3001\u6cc4\u9732\u7ed9\u4efb\u4f55\u7b2c\u4e09\u65b9\uff0c\u6216\u8005\u5c06\u76f8\u5173\u4fe1\u606f\u7528\u4e8e\u8fdd\u6cd5\u3001\u4e0d\u5f53\u7528\u9014\u3002\n";
        if (AppConfig.getFlag() == 8617) {
            text = "\u5c0a\u656c\u7684\u5ba2\u6237\uff1a\n        \u672c\u95ee\u5377\u65e8\u5728\u4e86\u89e3\u60a8\u53ef\u627f\u53d7\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u7b49\u60c5\u51b5\uff0c\u501f\u6b64\u534f\u52a9\u60a8\u9009\u62e9\u5408\u9002\u7684\u4ea7\u54c1\u6216\u670d\u52a1\u7c7b\u522b\uff0c\u4ee5\u7b26\u5408\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u3002\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u662f\u672c\u516c\u53f8\u5411\u6295\u8d44\u8005\u5c65\u884c\u9002\u5f53\u6027\u804c\u8d23\u7684\u4e00\u4e2a\u73af\u8282\uff0c\u5176\u76ee\u7684\u662f\u4f7f\u672c\u516c\u53f8\u6240\u63d0\u4f9b\u7684\u4ea7\u54c1\u6216\u670d\u52a1\u4e0e\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u7b49\u7ea7\u76f8\u5339\u914d\u3002\n        \u672c\u516c\u53f8\u7279\u522b\u63d0\u9192\u60a8\uff1a\u672c\u516c\u53f8\u5411\u6295\u8d44\u8005\u5c65\u884c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u7b49\u9002\u5f53\u6027\u804c\u8d23\uff0c\u5e76\u4e0d\u80fd\u53d6\u4ee3\u60a8\u81ea\u5df1\u7684\u6295\u8d44\u5224\u65ad\uff0c\u4e5f\u4e0d\u4f1a\u964d\u4f4e\u4ea7\u54c1\u6216\u670d\u52a1\u7684\u56fa\u6709\u98ce\u9669\u3002\u540c\u65f6\uff0c\u4e0e\u4ea7\u54c1\u6216\u670d\u52a1\u76f8\u5173\u7684\u6295\u8d44\u98ce\u9669\u3001\u5c65\u7ea6\u8d23\u4efb\u4ee5\u53ca\u8d39\u7528\u7b49\u5c06\u7531\u60a8\u81ea\u884c\u627f\u62c5\u3002\u8bf7\u60a8\u5982\u5b9e\u63d0\u4f9b\u76f8\u5173\u4fe1\u606f\u53ca\u8bc1\u660e\u6750\u6599\uff0c\u5e76\u5bf9\u771f\u5b9e\u6027\u3001\u51c6\u786e\u6027\u3001\u5b8c\u6574\u6027\u8d1f\u8d23\u3002\u5982\u5f53\u60a8\u7684\u5404\u9879\u72b6\u51b5\u53d1\u751f\u91cd\u5927\u53d8\u5316\u65f6\uff0c\u9700\u5bf9\u60a8\u6240\u6295\u8d44\u7684\u4ea7\u54c1\u53ca\u65f6\u8fdb\u884c\u91cd\u65b0\u5ba1\u89c6\uff0c\u4ee5\u786e\u4fdd\u60a8\u7684\u6295\u8d44\u51b3\u5b9a\u4e0e\u60a8\u53ef\u627f\u53d7\u7684\u6295\u8d44\u98ce\u9669\u7a0b\u5ea6\u7b49\u5b9e\u9645\u60c5\u51b5\u4e00\u81f4\u3002\u672c\u516c\u53f8\u5728\u6b64\u627f\u8bfa\u5c06\u5bf9\u60a8\u5728\u672c\u95ee\u5377\u4e2d\u6240\u63d0\u4f9b\u7684\u4e00\u5207\u4fe1\u606f\u4e25\u683c\u4fdd\u5bc6\u3002\n";
        } else if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8634) {
            String json = PreferenceStore.getInstance(this).getString("TIP_JSON");
            try {
                List<TipJson> list = new Gson().fromJson(json, new TypeToken<List<TipJson>>() {
                }.getType());
                if (list != null && list.size() > 0)
                    text = list.get(0).getData().getFCTS().get(0).getInfo();
            } catch (Exception e) {
                Functions.logError();
            }
        } else if (AppConfig.getFlag() == 8650) {
            if (RiskEvaluationNew.accountType != 0) {
                text = "\u672c\u95ee\u5377\u65e8\u5728\u4e86\u89e3\u8d35\u5355\u4f4d\u53ef\u627f\u53d7\u7684\u98ce\u9669\u7a0b\u5ea6\u7b49\u60c5\u51b5\uff0c\u501f\u6b64\u534f\u52a9\u8d35\u5355\u4f4d\u9009\u62e9\u5408\u9002\u7684\u91d1\u878d\u4ea7\u54c1\u6216\u91d1\u878d\u670d\u52a1\u7c7b\u522b\uff0c\u4ee5\u7b26\u5408\u8d35\u5355\u4f4d\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u3002\n\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u662f\u672c\u516c\u53f8\u5411\u5ba2\u6237\u5c65\u884c\u9002\u5f53\u6027\u804c\u8d23\u7684\u4e00\u4e2a\u73af\u8282\uff0c\u5176\u76ee\u7684\u662f\u4f7f\u672c\u516c\u53f8\u6240\u63d0\u4f9b\u7684\u91d1\u878d\u4ea7\u54c1\u6216\u91d1\u878d\u670d\u52a1\u4e0e\u8d35\u5355\u4f4d\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u7b49\u7ea7\u76f8\u5339\u914d\u3002\n\u672c\u516c\u53f8\u7279\u522b\u63d0\u9192\u8d35\u5355\u4f4d\uff1a\u672c\u516c\u53f8\u5411\u5ba2\u6237\u5c65\u884c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u7b49\u9002\u5f53\u6027\u804c\u8d23\uff0c\u5e76\u4e0d\u80fd\u53d6\u4ee3\u8d35\u5355\u4f4d\u81ea\u5df1\u7684\u6295\u8d44\u5224\u65ad\uff0c\u4e5f\u4e0d\u4f1a\u964d\u4f4e\u91d1\u878d\u4ea7\u54c1\u6216\u91d1\u878d\u670d\u52a1\u7684\u56fa\u6709\u98ce\u9669\u3002\u540c\u65f6\uff0c\u4e0e\u91d1\u878d\u4ea7\u54c1\u6216\u91d1\u878d\u670d\u52a1\u76f8\u5173\u7684\u6295\u8d44\u98ce\u9669\u3001\u5c65\u7ea6\u8d23\u4efb\u4ee5\u53ca\u8d39\u7528\u7b49\u5c06\u7531\u8d35\u5355\u4f4d\u81ea\u884c\u627f\u62c5\u3002\u8bf7\u8d35\u5355\u4f4d\u5728\u8d2d\u4e70\u4ea7\u54c1\u6216\u670d\u52a1\u65f6\uff0c\u6ce8\u610f\u6838\u5bf9\u81ea\u8eab\u7684\u98ce\u9669\u8bc6\u522b\u548c\u98ce\u9669\u627f\u53d7\u80fd\u529b\uff0c\u9009\u62e9\u4e0e\u81ea\u8eab\u98ce\u9669\u8bc6\u522b\u80fd\u529b\u548c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u76f8\u5339\u914d\u7684\u4ea7\u54c1\u6216\u670d\u52a1\u3002\n\u672c\u516c\u53f8\u63d0\u793a\u8d35\u5355\u4f4d\uff1a\u672c\u516c\u53f8\u6839\u636e\u60a8\u63d0\u4f9b\u7684\u4fe1\u606f\u5bf9\u60a8\u8fdb\u884c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\uff0c\u5f00\u5c55\u9002\u5f53\u6027\u5de5\u4f5c\u3002\u8bc4\u4f30\u7ed3\u679c\u662f\u6211\u516c\u53f8\u5411\u60a8\u5c65\u884c\u9002\u5f53\u6027\u4e49\u52a1\u7684\u57fa\u7840\uff0c\u5b8c\u6210\u8bc4\u4f30\u540e30\u65e5\u5185\u4e0d\u80fd\u81ea\u884c\u8c03\u6574\uff0c\u8bf7\u60a8\u52a1\u5fc5\u6839\u636e\u81ea\u8eab\u5b9e\u9645\u60c5\u51b5\u586b\u5199\uff0c\u5e76\u5bf9\u6240\u63d0\u4f9b\u7684\u4fe1\u606f\u7684\u771f\u5b9e\u6027\u3001\u51c6\u786e\u6027\u3001\u5b8c\u6574\u6027\u8d1f\u8d23\u3002\u572830\u65e5\u5185\uff0c\u5982\u60a8\u7684\u4fe1\u606f\u53d1\u751f\u53d8\u5316\uff0c\u53ef\u80fd\u5f71\u54cd\u60a8\u98ce\u9669\u627f\u53d7\u80fd\u529b\u7684\uff0c\u53ef\u8054\u7cfb\u5f00\u6237\u673a\u6784\u4e34\u67dc\u91cd\u65b0\u8fdb\u884c\u6d4b\u8bc4\u3002\n\u672c\u516c\u53f8\u5efa\u8bae\uff1a\u5f53\u8d35\u5355\u4f4d\u7684\u5404\u9879\u72b6\u51b5\u53d1\u751f\u91cd\u5927\u53d8\u5316\u65f6\uff0c\u9700\u5bf9\u8d35\u5355\u4f4d\u6240\u6295\u8d44\u7684\u91d1\u878d\u4ea7\u54c1\u53ca\u65f6\u8fdb\u884c\u91cd\u65b0\u5ba1\u89c6\uff0c\u4ee5\u786e\u4fdd\u8d35\u5355\u4f4d\u7684\u6295\u8d44\u51b3\u5b9a\u4e0e\u8d35\u5355\u4f4d\u53ef\u627f\u53d7\u7684\u6295\u8d44\u98ce\u9669\u7a0b\u5ea6\u7b49\u5b9e\u9645\u60c5\u51b5\u4e00\u81f4\u3002\n\u672c\u516c\u53f8\u5728\u6b64\u627f\u8bfa\uff0c\u5bf9\u4e8e\u8d35\u5355\u4f4d\u5728\u672c\u95ee\u5377\u4e2d\u6240\u63d0\u4f9b\u7684\u4e00\u5207\u4fe1\u606f\uff0c\u672c\u516c\u53f8\u5c06\u4e25\u683c\u6309\u7167\u6cd5\u5f8b\u6cd5\u89c4\u8981\u6c42\u627f\u62c5\u4fdd\u5bc6\u4e49\u52a1\u3002\u9664\u6cd5\u5f8b\u6cd5\u89c4\u89c4\u5b9a\u7684\u6709\u6743\u673a\u5173\u4f9d\u6cd5\u5b9a\u7a0b\u5e8f\u8fdb\u884c\u67e5\u8be2\u4ee5\u5916\uff0c\u672c\u516c\u53f8\u4fdd\u8bc1\u4e0d\u4f1a\u5c06\u6d89\u53ca\u8d35\u5355\u4f4d\u7684\u4efb\u4f55\u4fe1\u606f\u63d0\u4f9b\u3001\u6cc4\u9732\u7ed9\u4efb\u4f55\u7b2c\u4e09\u65b9\uff0c\u6216\u8005\u5c06\u76f8\u5173\u4fe1\u606f\u7528\u4e8e\u8fdd\u6cd5\u3001\u4e0d\u5f53\u7528\u9014\u3002";

            } else {
                text = "  \u672c\u95ee\u5377\u65e8\u5728\u4e86\u89e3\u60a8\u53ef\u627f\u53d7\u7684\u98ce\u9669\u7a0b\u5ea6\u7b49\u60c5\u51b5\uff0c\u501f\u6b64\u534f\u52a9\u60a8\u9009\u62e9\u5408\u9002\u7684\u91d1\u878d\u4ea7\u54c1\u6216\u91d1\u878d\u670d\u52a1\u7c7b\u522b\uff0c\u4ee5\u7b26\u5408\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u3002\n    \u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u662f\u672c\u516c\u53f8\u5411\u5ba2\u6237\u5c65\u884c\u9002\u5f53\u6027\u804c\u8d23\u7684\u4e00\u4e2a\u73af\u8282\uff0c\u5176\u76ee\u7684\u662f\u4f7f\u672c\u516c\u53f8\u6240\u63d0\u4f9b\u7684\u91d1\u878d\u4ea7\u54c1\u6216\u91d1\u878d\u670d\u52a1\u4e0e\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u7b49\u7ea7\u76f8\u5339\u914d\u3002\n    \u672c\u516c\u53f8\u7279\u522b\u63d0\u9192\u60a8\uff1a\u672c\u516c\u53f8\u5411\u5ba2\u6237\u5c65\u884c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\u7b49\u9002\u5f53\u6027\u804c\u8d23\uff0c\u5e76\u4e0d\u80fd\u53d6\u4ee3\u60a8\u81ea\u5df1\u7684\u6295\u8d44\u5224\u65ad\uff0c\u4e5f\u4e0d\u4f1a\u964d\u4f4e\u91d1\u878d\u4ea7\u54c1\u6216\u91d1\u878d\u670d\u52a1\u7684\u56fa\u6709\u98ce\u9669\u3002\u540c\u65f6\uff0c\u4e0e\u91d1\u878d\u4ea7\u54c1\u6216\u91d1\u878d\u670d\u52a1\u76f8\u5173\u7684\u6295\u8d44\u98ce\u9669\u3001\u5c65\u7ea6\u8d23\u4efb\u4ee5\u53ca\u8d39\u7528\u7b49\u5c06\u7531\u60a8\u81ea\u884c\u627f\u62c5\u3002\u8bf7\u60a8\u5728\u8d2d\u4e70\u4ea7\u54c1\u6216\u670d\u52a1\u65f6\uff0c\u6ce8\u610f\u6838\u5bf9\u81ea\u8eab\u7684\u98ce\u9669\u8bc6\u522b\u548c\u98ce\u9669\u627f\u53d7\u80fd\u529b\uff0c\u9009\u62e9\u4e0e\u81ea\u8eab\u98ce\u9669\u8bc6\u522b\u80fd\u529b\u548c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u76f8\u5339\u914d\u7684\u4ea7\u54c1\u6216\u670d\u52a1\u3002\n    \u672c\u516c\u53f8\u63d0\u793a\u60a8\uff1a\u672c\u516c\u53f8\u6839\u636e\u60a8\u63d0\u4f9b\u7684\u4fe1\u606f\u5bf9\u60a8\u8fdb\u884c\u98ce\u9669\u627f\u53d7\u80fd\u529b\u8bc4\u4f30\uff0c\u5f00\u5c55\u9002\u5f53\u6027\u5de5\u4f5c\u3002\u8bc4\u4f30\u7ed3\u679c\u662f\u6211\u516c\u53f8\u5411\u60a8\u5c65\u884c\u9002\u5f53\u6027\u4e49\u52a1\u7684\u57fa\u7840\uff0c \u5b8c\u6210\u8bc4\u4f30\u540e30\u65e5\u5185\u4e0d\u80fd\u81ea\u884c\u8c03\u6574 \uff0c\u8bf7\u60a8\u52a1\u5fc5\u6839\u636e\u81ea\u8eab\u5b9e\u9645\u60c5\u51b5\u586b\u5199\uff0c\u5e76\u5bf9\u6240\u63d0\u4f9b\u7684\u4fe1\u606f\u7684\u771f\u5b9e\u6027\u3001\u51c6\u786e\u6027\u3001\u5b8c\u6574\u6027\u8d1f\u8d23\u3002\u572830\u65e5\u5185\uff0c\u5982\u60a8\u7684\u4fe1\u606f\u53d1\u751f\u53d8\u5316\uff0c\u53ef\u80fd\u5f71\u54cd\u60a8\u98ce\u9669\u627f\u53d7\u80fd\u529b\u7684\uff0c\u53ef\u8054\u7cfb\u5f00\u6237\u673a\u6784\u4e34\u67dc\u91cd\u65b0\u8fdb\u884c\u6d4b\u8bc4\u3002\n    \u672c\u516c\u53f8\u5efa\u8bae\uff1a\u5f53\u60a8\u7684\u5404\u9879\u72b6\u51b5\u53d1\u751f\u91cd\u5927\u53d8\u5316\u65f6\uff0c\u9700\u5bf9\u60a8\u6240\u6295\u8d44\u7684\u91d1\u878d\u4ea7\u54c1\u53ca\u65f6\u8fdb\u884c\u91cd\u65b0\u5ba1\u89c6\uff0c\u4ee5\u786e\u4fdd\u60a8\u7684\u6295\u8d44\u51b3\u5b9a\u4e0e\u60a8\u53ef\u627f\u53d7\u7684\u6295\u8d44\u98ce\u9669\u7a0b\u5ea6\u7b49\u5b9e\u9645\u60c5\u51b5\u4e00\u81f4\u3002\n    \u672c\u516c\u53f8\u5728\u6b64\u627f\u8bfa\uff0c\u5bf9\u4e8e\u60a8\u5728\u672c\u95ee\u5377\u4e2d\u6240\u63d0\u4f9b\u7684\u4e00\u5207\u4fe1\u606f\uff0c\u672c\u516c\u53f8\u5c06\u4e25\u683c\u6309\u7167\u6cd5\u5f8b\u6cd5\u89c4\u8981\u6c42\u627f\u62c5\u4fdd\u5bc6\u4e49\u52a1\u3002\u9664\u6cd5\u5f8b\u6cd5\u89c4\u89c4\u5b9a\u7684\u6709\u6743\u673a\u5173\u4f9d\u6cd5\u5b9a\u7a0b\u5e8f\u8fdb\u884c\u67e5\u8be2\u4ee5\u5916\uff0c\u672c\u516c\u53f8\u4fdd\u8bc1\u4e0d\u4f1a\u5c06\u6d89\u53ca\u60a8\u7684\u4efb\u4f55\u4fe1\u606f\u63d0\u4f9b\u3001\u6cc4\u9732\u7ed9\u4efb\u4f55\u7b2c\u4e09\u65b9\uff0c\u6216\u8005\u5c06\u76f8\u5173\u4fe1\u606f\u7528\u4e8e\u8fdd\u6cd5\u3001\u4e0d\u5f53\u7528\u9014\u3002";

            }
        }
        tipView.setText(text);

        if (8 == category || newGgtOpen || category == 11) {
            questionLoaded = true;
            tipScroll.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            goButton.setText("提交");
            requestQuestions();
        } else {
            tipScroll.setVisibility(View.VISIBLE);
        }
        goButton.setVisibility(View.VISIBLE);
        if (AppConfig.getFlag() == 8654) {
            goButton.setText("知道了，开始测评");
        }
    }

    class QuestionViewHolder {
        TextView title;
        ImageView[] icons;
        TextView[] labels;
        LinearLayout[] rows;
        View[] dividers;
        LinearLayout optionContainer;
    }

    class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return levels.size();
        }

        @Override
        public Object getItem(int position) {
            return levels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            int maxChoice = 10;
            LevelConfig config = levels.get(pos);
            QuestionViewHolder holder;
            if (config.score > 10) {
                maxChoice = config.score;
            }
            if (v == null) {
                v = inflater.inflate(R.layout.investment_test_layout, null);
                holder = new QuestionViewHolder();
                holder.title = (TextView) v.findViewById(R.id.tv_title);
                holder.optionContainer = (LinearLayout) v.findViewById(R.id.checkviewLL);
                v.setTag(holder);
            } else {
                holder = (QuestionViewHolder) v.getTag();
                holder.optionContainer.removeAllViews();
            }

            holder.rows = new LinearLayout[maxChoice];
            holder.icons = new ImageView[maxChoice];
            holder.labels = new TextView[maxChoice];
            holder.dividers = new View[maxChoice];

            for (int j = 0; j < maxChoice; j++) {
                holder.rows[j] = new LinearLayout(ApproriatenessTest.this);
                holder.rows[j].setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.rows[j].setOrientation(LinearLayout.HORIZONTAL);
                holder.rows[j].setGravity(Gravity.CENTER_VERTICAL);
                holder.rows[j].setPadding(10, 0, 10, 0);

                holder.icons[j] = new ImageView(ApproriatenessTest.this);
                holder.icons[j].setScaleX((float) 0.5);
                holder.icons[j].setScaleY((float) 0.5);
                holder.rows[j].addView(holder.icons[j]);

                holder.labels[j] = new TextView(ApproriatenessTest.this);
                holder.labels[j].setTextSize(16);
                holder.labels[j].setTextColor(Color.BLACK);
                holder.labels[j].setPadding(10, 15, 10, 15);

                holder.dividers[j] = new View(ApproriatenessTest.this);
                holder.dividers[j].setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                holder.dividers[j].setBackgroundColor(0xFFE5E5E5);

                holder.rows[j].addView(holder.labels[j]);
                holder.optionContainer.addView(holder.rows[j]);
                holder.optionContainer.addView(holder.dividers[j]);
            }
            QuestionClickListener[] clickListeners = new QuestionClickListener[maxChoice];
            for (int j = 0; j < maxChoice; j++) {
                clickListeners[j] = new QuestionClickListener();
                holder.rows[j].setOnClickListener(clickListeners[j]);
            }

            String titleText = "";
            if (config.name != null && config.name.trim().length() > 0) {
                titleText = config.name + "." + config.code + (config.isNone() ? "（单选）" : "（多选）");
            } else {
                titleText = config.code + (config.isNone() ? "（单选）" : "（多选）");
            }
            holder.title.setText(titleText);
            for (int j = 0; j < maxChoice; j++) {
                if (j >= config.score || j >= config.options.length) {
                    holder.rows[j].setVisibility(View.GONE);
                    holder.dividers[j].setVisibility(View.GONE);
                } else {
                    String label = config.options[j];
                    if (config.checked[j] && config.isNone()) {//单选,点击
                        if (!TextUtils.isEmpty(levels.get(pos).hint)) {
                            holder.icons[j].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_selected_enable));
                        } else {
                            holder.icons[j].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_selected));
                        }
                        holder.rows[j].setVisibility(View.VISIBLE);
                        holder.labels[j].setVisibility(View.VISIBLE);
                        holder.dividers[j].setVisibility(View.VISIBLE);
                        holder.labels[j].setText(label);
                    } else if (!config.checked[j] && config.isNone()) {//单选,未点
                        holder.icons[j].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape));
                        holder.rows[j].setVisibility(View.VISIBLE);
                        holder.labels[j].setVisibility(View.VISIBLE);
                        holder.dividers[j].setVisibility(View.VISIBLE);
                        holder.labels[j].setText(label);
                    } else if (config.checked[j] && !config.isNone()) {//多选，点
                        if (!TextUtils.isEmpty(levels.get(pos).hint)) {
                            holder.icons[j].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected_enable));
                        } else {
                            holder.icons[j].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                        }
                        holder.rows[j].setVisibility(View.VISIBLE);
                        holder.labels[j].setVisibility(View.VISIBLE);
                        holder.dividers[j].setVisibility(View.VISIBLE);
                        holder.labels[j].setText(label);
                    } else if (!config.checked[j] && !config.isNone()) {//多选，未点
                        holder.icons[j].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                        holder.rows[j].setVisibility(View.VISIBLE);
                        holder.labels[j].setVisibility(View.VISIBLE);
                        holder.dividers[j].setVisibility(View.VISIBLE);
                        holder.labels[j].setText(label);
                    }
                }


            }
            for (int j = 0; j < maxChoice; j++) {
                clickListeners[j].questionIndex = pos;
                clickListeners[j].optionIndex = j;
            }

            return v;
        }

    }

    class QuestionClickListener implements View.OnClickListener {
        int questionIndex, optionIndex;

        public QuestionClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(levels.get(questionIndex).hint)) {
                return;
            }
            // 第五题选择的学历与个人信息中的学历冲突时给予提示
            boolean isCheck = false;
            if (AppConfig.getFlag() == 8654) {
                String hint = levels.get(18).hint;
                if (questionIndex == 4 && !TextUtils.isEmpty(hint)) {
                    String[] strings = hint.split(",");
                    for (String string : strings) {
                        if ((string.equals("1") || string.equals("2")) && optionIndex == 1) {
                            isCheck = true;
                            break;
                        }
                    }
                }
            }
            if (isCheck) {
                promptTrade("第5题与存于个人信息中的学历信息冲突，请您依据学历信息重新作答。");
                for (int i = 0; i < levels.get(4).checked.length; i++) {
                    levels.get(4).checked[i] = false;
                }
                adapter.notifyDataSetChanged();
                return;
            }
            if (levels.get(questionIndex).isNone()) {
                if (!levels.get(questionIndex).checked[optionIndex]) {
                    levels.get(questionIndex).checked[optionIndex] = true;
                }
                for (int i = 0; i < levels.get(questionIndex).checked.length; i++) {
                    if (optionIndex == i) {
                        continue;
                    }
                    levels.get(questionIndex).checked[i] = false;
                }
            } else {
                if (levels.get(questionIndex).checked[optionIndex]) {
                    levels.get(questionIndex).checked[optionIndex] = false;
                } else {
                    levels.get(questionIndex).checked[optionIndex] = true;
                }
            }
            adapter.notifyDataSetChanged();
            if (levels.get(questionIndex).isNone() && AppConfig.getFlag() == 8659) {
                if (questionIndex != levels.size() - 1) {
                    listView.setSelection(questionIndex + 1);
                }
            }
        }

    }


    void requestStatus() {
        TradeResult tradeResult = TradeSession.newRequest("12282");
        if (category == 7) {
            tradeResult.set("2315", "2").set("1671", "");
        } else {
            if (category == 1) {
                tradeResult.set("1671", "1");
            } else {
                tradeResult.set("1671", "2");
            }
        }
        Packet2[] packet = new Packet2[]{new Packet2(tradeResult.getData())};
        statusRequest = new TradeRequest2(packet);
        registRequestListener(statusRequest);
        sendRequest(statusRequest, true);
    }

    void requestQuestions() {
        TradeResult tradeResult = TradeSession.newRequest("12184");
        tradeResult.set("1352", "0");
        tradeResult.set("1353", "100");
        tradeResult.set("1350", RiskEvaluationNew.accountType);
        tradeResult.set("1671", category);
        if (token != null)
            tradeResult.set("6225", token);
        if (category == 7) {
            String yybdm;
            if (otcInstitutionCode == null) {
                yybdm = "";
            } else {
                yybdm = otcInstitutionCode;
            }
            tradeResult.set("2315", "2").set("6110", yybdm);
        } else {
            tradeResult.set("2315", "0");
        }
        Packet2[] packet = new Packet2[]{new Packet2(tradeResult.getData())};
        questionRequest = new TradeRequest2(packet);
        registRequestListener(questionRequest);
        sendRequest(questionRequest, true);
    }

    void submitAnswers() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < levels.size(); i++) {
            for (int j = 0; j < levels.get(i).checked.length; j++) {
                if (levels.get(i).checked[j]) {
                    sb.append((j + 1) + ",");
                }
            }
            sb.append(";");
        }
        TradeResult tradeResult = TradeSession.newRequest("12186");
        tradeResult.set("1671", category);
        tradeResult.set("1333", sb.toString());
        tradeResult.set("1350", RiskEvaluationNew.accountType);
        if (token != null)
            tradeResult.set("6225", token);
        if (category == 7) {
            String yybdm;
            if (otcInstitutionCode == null) {
                yybdm = "";
            } else {
                yybdm = otcInstitutionCode;
            }
            tradeResult.set("2315", "2").set("6110", yybdm);
        } else {
            tradeResult.set("2315", "0");
        }
        Packet2[] packet = new Packet2[]{new Packet2(tradeResult.getData())};
        answerRequest = new TradeRequest2(packet);
        registRequestListener(answerRequest);
        sendRequest(answerRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        Packet2 bodyPacket = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(bodyPacket, this)) {
            TradeResult tr = TradeResult.parse(bodyPacket.payload);
            if (request == statusRequest) {
                if (tr.isOk() && tr.getRowCount() != 0) {
                    String type = tr.getString(0, "6085");
                    String status = tr.getString(0, "1292");
                    if ("0".equals(type))
                        showMessage(status, true);
                    else {
                        promptTrade(null, status, "确定", null, new DialogListener() {
                            @Override
                            public void onListener() {
                                requestQuestions();
                                if (TradeLoginInfoScreen.hasSignedAgreement || TradeSession.tradeType == 1) {
                                    topTipView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    Toast toast = Toast.makeText(this, tr.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if (request == questionRequest) {
                if (tr.isOk()) {
                    int number = tr.getRowCount();
                    if (number == 0)
                        return;
                    levels.clear();
                    for (int i = 0; i < number; i++) {
                        int code = Functions.parseInt(Functions.nonNull(tr.getString(i, "1672")));
                        String name = Functions.nonNull(tr.getString(i, "1673"));
                        String hint = Functions.nonNull(tr.getString(i, "1360"));
                        String[] options;
                        int score;
                        boolean[] checked;
                        String options_str = Functions.nonNull(tr.getString(i, "1867"));
                        if (TextUtils.isEmpty(options_str)) {
                            options = new String[]{
                                    Functions.nonNull(tr.getString(i, "1361")), // 第一个选项
                                    Functions.nonNull(tr.getString(i, "1362")), // 第二个选项
                                    Functions.nonNull(tr.getString(i, "1363")), // 第三个选项
                                    Functions.nonNull(tr.getString(i, "1364")), // 第四个选项
                                    Functions.nonNull(tr.getString(i, "1365")), // 第五个选项
                                    Functions.nonNull(tr.getString(i, "1366")), // 第六个选项
                                    Functions.nonNull(tr.getString(i, "1367")), // 第七个选项
                                    Functions.nonNull(tr.getString(i, "1368")), // 第八个选项
                                    Functions.nonNull(tr.getString(i, "1369")), // 第九个选项
                                    Functions.nonNull(tr.getString(i, "1370")), // 第十个选项
                            };
                            score = Functions.parseInt(Functions.nonNull(tr.getString(i, "1381")));
                            checked = new boolean[]{
                                    false, false, false, false, false,
                                    false, false, false, false, false
                            };
                        } else {
                            String[] optionTexts = options_str.split("\\|");
                            score = optionTexts.length;
                            options = new String[score];
                            checked = new boolean[score];
                            for (int j = 0; j < score; j++) {
                                options[j] = Functions.nonNull(optionTexts[j]);
                                checked[j] = false;
                            }
                        }
                        String checked_str = Functions.nonNull(tr.getString(i, "1333"));
                        if (!TextUtils.isEmpty(checked_str)) {
                            String[] strs = checked_str.split(",");
                            boolean isHasChecked = false;
                            for (int j = 0; j < strs.length; j++) {
                                int index = Functions.parseInt(strs[j]);
                                if (index > 0 && index < (score > 10 ? score + 1 : 11)) {
                                    checked[index - 1] = true;
                                    isHasChecked = true;
                                }
                            }
                            if (!isHasChecked) {
                                checked_str = "";
                            }
                        }
                        LevelConfig config = new LevelConfig(code, name, hint, score, options, checked, checked_str);
                        levels.add(config);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showMessage(tr.getString("21009"), true);
                }
            } else if (request == retestRequest) {
                if (tr.isOk()) {
                    if (tr.getRowCount() > 0) {
                        if (AppConfig.getFlag() == 8650) {
                            String text1 = tr.getStringOrDefault(0, "1208", "");
                            String service = tr.getString(0, "1800");
                            String addValue = new String(new byte[]{2});
                            String biaoTi = tr.getString(0, "6219");
                            String neiRong = tr.getString(0, "6220");
                            String qianMing = Functions.nonNull(tr.getString(0, "6221"));
                            String xianShiLeiXing = tr.getString(0, "6224");
                            if (!TextUtils.isEmpty(biaoTi)
                                    && !TextUtils.isEmpty(neiRong)
                                    && !TextUtils.isEmpty(xianShiLeiXing)) {
                                biaoTiTab = biaoTi.split(addValue);
                                neiRongTab = neiRong.split(addValue);
                                xianShiLeiXingTab = xianShiLeiXing.split(addValue);
                            }
                            //判断标题后台是否有返回,16进制为02则有两行标题，有一个返回是一行标题
                            if (biaoTiTab != null && biaoTiTab.length == 1) {
                                final BaseDialog mBaseDialog = new BaseDialog();
                                mBaseDialog.setTitle(biaoTiTab[0]);
                                mBaseDialog.content = neiRongTab[0];
                                if (xianShiLeiXingTab[0].equals("1") || xianShiLeiXingTab[0].equals("2")) {
                                    LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                                    MyWebVeiw webview = (MyWebVeiw) view.findViewById(R.id.webview);
                                    if (xianShiLeiXingTab[0].equals("2")) {
                                        webview.loadDataWithBaseURL(null, neiRongTab[0], "text/html", "utf-8", null);
                                    } else {
                                        webview.loadUrl(neiRongTab[0]);
                                    }
                                    mBaseDialog.customView = view;
                                } else {
                                    mBaseDialog.content = neiRongTab[0];
                                }
                                mBaseDialog.setCancelButton("取消", null);
                                mBaseDialog.setConfirmButton("确定", new DialogListener() {
                                    @Override
                                    public void onListener() {
                                        if (!TextUtils.isEmpty(text1)) {
                                            showConfirmDialog(qianMing, "", text1, "", "", "");
                                        } else {
                                            submitAnswers();
                                        }
                                    }

                                });
                                mBaseDialog.showIfAttached(ApproriatenessTest.this);
                                return;
                            } else if (biaoTiTab != null && biaoTiTab.length == 2) {
                                final BaseDialog mBaseDialog = new BaseDialog();
                                mBaseDialog.setTitle(biaoTiTab[0]);
                                if (xianShiLeiXingTab[0].equals("1") || xianShiLeiXingTab[0].equals("2")) {
                                    LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                                    MyWebVeiw webview = (MyWebVeiw) view.findViewById(R.id.webview);
                                    if (xianShiLeiXingTab[0].equals("2")) {
                                        webview.loadDataWithBaseURL(null, neiRongTab[0], "text/html", "utf-8", null);
                                    } else {
                                        webview.loadUrl(neiRongTab[0]);
                                    }
                                    mBaseDialog.customView = view;
                                } else {
                                    mBaseDialog.content = neiRongTab[0];
                                }
                                mBaseDialog.setCancelButton("取消", null);
                                mBaseDialog.setConfirmButton("确定", new DialogListener() {
                                    @Override
                                    public void onListener() {
                                        final BaseDialog mBaseDialogWebView = new BaseDialog();
                                        mBaseDialogWebView.setTitle(biaoTiTab[1]);
                                        if (xianShiLeiXingTab[1].equals("1") || xianShiLeiXingTab[1].equals("2")) {
                                            LinearLayout viewWebView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                                            MyWebVeiw webview = (MyWebVeiw) viewWebView.findViewById(R.id.webview);
                                            if (xianShiLeiXingTab[1].equals("2")) {
                                                webview.loadDataWithBaseURL(null, neiRongTab[1], "text/html", "utf-8", null);
                                            } else {
                                                webview.loadUrl(neiRongTab[1]);
                                            }
                                            mBaseDialogWebView.customView = viewWebView;
                                        } else {
                                            mBaseDialogWebView.content = neiRongTab[1];
                                        }
                                        mBaseDialogWebView.setCancelButton("取消", null);
                                        mBaseDialogWebView.setConfirmButton("确定", new DialogListener() {
                                            @Override
                                            public void onListener() {
                                                if (!TextUtils.isEmpty(text1)) {
                                                    showConfirmDialog(qianMing, "", text1, "", "", "");
                                                } else {
                                                    submitAnswers();
                                                }
                                            }

                                        });
                                        mBaseDialogWebView.setCancelable(false);
                                        mBaseDialogWebView.showIfAttached(ApproriatenessTest.this);
                                    }

                                });
                                mBaseDialog.showIfAttached(ApproriatenessTest.this);
                                return;
                            } else {
                                if (!TextUtils.isEmpty(text1)) {
                                    showConfirmDialog(qianMing, "", text1, "", "", "");
                                } else {
                                    submitAnswers();
                                }
                            }
                        } else {
                            final String text1 = tr.getStringOrDefault(0, "1208", "");
                            final String secvice = tr.getString(0, "1800");
                            final BaseDialog mBaseDialog = new BaseDialog();
                            mBaseDialog.setTitle("提示信息");
                            mBaseDialog.content = text1;
                            if (AppConfig.getFlag() == 8635) {
                                mBaseDialog.setConfirmButton("确定", new DialogListener() {
                                    @Override
                                    public void onListener() {
                                        AppropriatenessManager.getAltInstance().sendAnswers("7", secvice, null, null, null);
                                    }
                                });
                                mBaseDialog.setCancelable(false);
                            } else if (AppConfig.getFlag() == 8684) {
                                mBaseDialog.style = 2;
                                mBaseDialog.setConfirmButton("客户与产品风险等级对照表", new DialogListener() {
                                    @Override
                                    public void onListener() {
                                        openRiskAbilityQuery();
                                    }
                                });
                                mBaseDialog.setSecondaryButton("重新测评", new DialogListener() {
                                    @Override
                                    public void onListener() {
                                        levels.clear();
                                        adapter.notifyDataSetChanged();
                                        requestQuestions();
                                        requestStatus();
                                    }
                                });

                                mBaseDialog.setCancelButton("确认评估结果", new DialogListener() {
                                    @Override
                                    public void onListener() {
                                        submitAnswers();
                                    }
                                });
                                mBaseDialog.setCancelable(false);
                            }
                            mBaseDialog.showIfAttached(ApproriatenessTest.this);
                        }
                    }
                } else {
                    promptTrade(tr.getString("21009"));
                }
            } else if (request == answerRequest) {
                if (tr.isOk()) {
                    String showText = "", showType = "", flowNo = "", secvice = "", textPublic = "";
                    TradeLoginInfoScreen.hasSignedAgreement = false;
                    if (tr.getRowCount() > 0) {
                        showText = Functions.nonNull(tr.getString(0, "1208"));
                        showType = Functions.nonNull(tr.getString(0, "6224"));
                        textPublic = Functions.nonNull(tr.getString(0, "6220"));
                        flowNo = Functions.nonNull(tr.getString(0, "6191"));
                        secvice = Functions.nonNull(tr.getString(0, "1010"));
                    } else {
                        showText = Functions.nonNull(tr.getString("1208"));
                        showType = Functions.nonNull(tr.getString("6224"));
                        textPublic = Functions.nonNull(tr.getString("6220"));
                        flowNo = Functions.nonNull(tr.getString("6191"));
                        secvice = Functions.nonNull(tr.getString("1010"));
                    }

                    if (8 == category) {
                        if (!TextUtils.isEmpty(showText)) {
                            showMessage(showText, true);
                        }
                    } else {
                        if (AppConfig.getFlag() == 8677) {
                            int resultCode = tr.getInt(0, "6221");
                            String service = tr.getString(0, "1800");
                            if (resultCode == 1) {
                                AppropriatenessManager manager = AppropriatenessManager.getAltInstance();
                                if (TradeSession.isLoggedIn()) {
                                    manager.dialogTitle = null;
                                    manager.flowType = null;
                                    manager.message = null;
                                    manager.sendAnswers("7", service, null, null, null);
                                }
                            }
                            if (!TextUtils.isEmpty(showText)) {
                                final String tishixinxi = getResources().getString(R.string.tishixinxi);
                                AgreementDialog mBaseDialog = new AgreementDialog();
                                mBaseDialog.showCheckBox = false;
                                if (showType.equals("1") || showType.equals("2")) {
                                    LinearLayout smsTextViewLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                                    MyWebVeiw webView = (MyWebVeiw) smsTextViewLayout.findViewById(R.id.webview);
                                    if (showType.equals("2")) {
                                        webView.loadDataWithBaseURL(null, showText, "text/html", "utf-8", null);
                                    } else {
                                        webView.loadUrl(showText);
                                    }
                                    mBaseDialog.customView = smsTextViewLayout;
                                } else {
                                    mBaseDialog.content = showText;
                                }
                                mBaseDialog.setTitle(tishixinxi);
                                mBaseDialog.setConfirmButton("确定", new DialogListener() {
                                    @Override
                                    public void onListener() {
                                        ApproriatenessTest.this.finish();
                                    }
                                });
                                mBaseDialog.setCancelable(false);

                                mBaseDialog.showIfAttached(ApproriatenessTest.this);
                            }
                        } else if (AppConfig.getFlag() == 8684) {
                            openRiskAbilityQuery();
                            finish();
                        } else {
                            if (newGgtOpen || category == 11) {
                                if (flowNo.equals("1")) {
                                    promptTrade("信息提示", showText, "确定", null, new DialogListener() {
                                        @Override
                                        public void onListener() {
                                            openRiskAbilityQuery();
                                            finish();
                                        }
                                    }, null, null);
                                } else {
                                    promptTrade("信息提示", showText, "是", "否", new DialogListener() {
                                        @Override
                                        public void onListener() {
                                            openRiskAbilityQuery();
                                            finish();
                                        }
                                    }, new DialogListener() {
                                        @Override
                                        public void onListener() {
                                            ApproriatenessTest.this.finish();
                                        }
                                    }, null);
                                }
                            } else if (!TextUtils.isEmpty(showText)) {
                                String title = getResources().getString(R.string.tishixinxi);
                                String confirm = getResources().getString(R.string.confirm);
                                int flag = AppConfig.getFlag();
                                final String text = showText;
                                if (flag == 8638) {
                                    title = Functions.nonNull(tr.getString("6219"));
                                    if (TradeSession.tradeType == 1) {
                                        confirm = "我接受";
                                        showText = showText.split("\\|")[0];
                                    }
                                }
                                BaseDialog mBaseDialog = new BaseDialog();
                                mBaseDialog.setTitle(title);
                                mBaseDialog.content = showText;
                                mBaseDialog.setConfirmButton(confirm, new DialogListener() {
                                    @Override
                                    public void onListener() {
                                        if (AppConfig.getFlag() == 8638 && TradeSession.tradeType == 1) {
                                            boolean logined = TradeSession.isLoggedIn();
                                            if (logined) {
                                                TradeResult tradeResult = TradeSession.newRequest("22010").set("1026", "9").set("1800", text).set("9006", "").set("2315", "0");
                                                Packet2[] packet = new Packet2[]{new Packet2(
                                                        tradeResult.getData())};
                                                confirmRequest = new TradeRequest2(packet);
                                                ApproriatenessTest.this.registRequestListener(confirmRequest);
                                                sendRequest(confirmRequest);
                                            }
                                            return;
                                        }
                                        openRiskAbilityQuery();
                                        finish();
                                    }
                                });
                                mBaseDialog.showIfAttached(ApproriatenessTest.this);
                            } else {
                                openRiskAbilityQuery();
                                finish();
                            }
                        }
                    }
                } else {
                    promptTrade(tr.getString("21009"));
                }
            } else if (request == confirmRequest) {
                if (tr.isOk()) {
                    String flag = Functions.nonNull(tr.getString(0, "1799"));
                    String content = Functions.nonNull(tr.getString(0, "1292"));
                    if ("8".equals(flag)) {
                        String[] res = content.split("\\" + "\u0002", -1);
                        if (res.length < 2) {
                            return;
                        }
                        LinearLayout webView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                        MyWebVeiw webview = (MyWebVeiw) webView.findViewById(R.id.webview);
                        webview.loadUrl(res[1]);
                        final BaseDialog baseDialog = new BaseDialog();
                        baseDialog.customView = webView;
                        baseDialog.setTitle("信息提示");
                        baseDialog.setConfirmButton("马上重新评估", new DialogListener() {
                            @Override
                            public void onListener() {
                                levels.clear();
                                adapter.notifyDataSetChanged();
                                requestQuestions();
                                requestStatus();
                            }
                        });
                        baseDialog.setCancelButton("已知并确认", new DialogListener() {
                            @Override
                            public void onListener() {
                                openRiskAbilityQuery();
                                ApproriatenessTest.this.finish();
                            }
                        });
                        baseDialog.setCancelable(false);
                        baseDialog.showIfAttached(ApproriatenessTest.this);
                    } else {
                        openRiskAbilityQuery();
                        ApproriatenessTest.this.finish();
                    }
                }
            }
        }
    }

    void showConfirmDialog(final String flowNo, final String textFlag, String dialogContent, final String title, final String content, final String service) {
        BaseDialog mBaseDialog = new BaseDialog();
        mBaseDialog.setTitle("提示信息");
        mBaseDialog.content = dialogContent;
        mBaseDialog.setCancelButton("取消", null);
        mBaseDialog.setConfirmButton("确定", new DialogListener() {
            @Override
            public void onListener() {
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    submitAnswers();
                    return;
                }

                final BaseDialog mBaserialog = new BaseDialog();
                mBaserialog.setTitle(title);
                if (textFlag.equals("1") || textFlag.equals("2")) {
                    LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_webview, null);
                    MyWebVeiw webview = (MyWebVeiw) view.findViewById(R.id.webview);
                    if (textFlag.equals("2")) {
                        webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    } else {
                        webview.loadUrl(content);
                    }
                    mBaserialog.customView = view;
                } else {
                    mBaserialog.content = content;
                }
                mBaserialog.setCancelButton("取消", null);
                mBaserialog.setConfirmButton("确定", new DialogListener() {
                    @Override
                    public void onListener() {
                        AppropriatenessManager.getAltInstance().sendAnswers(flowNo, service, null, "1", null);
                    }
                });
                mBaserialog.showIfAttached(ApproriatenessTest.this);
            }
        });
        mBaseDialog.showIfAttached(this);
    }

    void openRiskAbilityQuery() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(this, RiskAbilityQuery.class);
        bundle.putInt("category", category);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        super.netException(requestHandle, e);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        super.handleTimeout(requestHandle);
    }

    @Override
    public void onBackPressed() {
        if (8 == category) {
            confirmExit();
        } else {
            if (AppConfig.getFlag() != 8638 || !TradeLoginInfoScreen.hasSignedAgreement && TradeSession.tradeType != 1) {
                super.onBackPressed();

                FundEntrust.returnFlag = 1;

                finish();
            }
        }
    }

    @Override
    public boolean onHeaderClick(View view) {
        int tag = (Integer) view.getTag();
        switch (tag) {
            case 0:
                if (8 == category) {
                    confirmExit();
                } else {
                    FundEntrust.returnFlag = 1;

                    finish();
                }
                break;
            default:
                break;
        }
        return true;
    }

    void confirmExit() {
        BaseDialog mBaseDialog = new BaseDialog();
        mBaseDialog.setTitle(getResources().getString(R.string.warn));
        mBaseDialog.content = "尊敬的客户，您当前尚有题目还未完成，请继续答题！点击取消，则会直接退出登录";
        mBaseDialog.setConfirmButton("继续答题", null);
        mBaseDialog.setCancelButton("取消", new DialogListener() {
            @Override
            public void onListener() {
                TradeSession.clearSession();
                AccountLoginManager.getInstance().reset();
                TradeSession.openLogin(ApproriatenessTest.this);
            }
        });
        mBaseDialog.setCancelable(false);
        mBaseDialog.showIfAttached(this);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig c) {
        if (AppConfig.getFlag() == 8638 && (TradeLoginInfoScreen.hasSignedAgreement || TradeSession.tradeType == 1)) {
            c.flags = 32;
        } else {
            c.flags = 40;
        }
        if (8 == category) {
            c.title = "新开户自主回访";
        } else if (newGgtOpen) {
            c.title = "港股通知识测评";
        } else if (category == 11) {
            c.title = "科创板知识测评";
        } else {
            c.title = "风险承受能力测评";
        }
        c.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        this.header.refreshLookFace();
    }

    @Override
    public void showMessage(String message) {
        if (message != null) {
            showMessage(message, true);
        } else {
            finish();
        }
    }

    @Override
    public void onFailure() {
        showMessage("网络或接口异常，适当性检查中断", true);
    }

    @Override
    public void onSuccess(String token) {
        this.token = token;
        setupTipText();
    }


    void sendRetestQuery() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < levels.size(); i++) {
            for (int j = 0; j < levels.get(i).checked.length; j++) {
                if (levels.get(i).checked[j]) {
                    sb.append((j + 1) + ",");
                }
            }
            sb.append(";");
        }
        TradeResult tradeResult = TradeSession.newRequest("12186");
        tradeResult.set("1671", 9);
        tradeResult.set("1333", sb.toString());
        tradeResult.set("1350", RiskEvaluationNew.accountType);
        tradeResult.set("2315", "0");
        if (token != null)
            tradeResult.set("6225", token);
        Packet2[] packet = new Packet2[]{new Packet2(tradeResult.getData())};
        retestRequest = new TradeRequest2(packet);
        registRequestListener(retestRequest);
        sendRequest(retestRequest, true);
    }

    @Override
    public void onSuccess(String userName, String secure) {
        AppropriatenessManager.getAltInstance().continueWithResult(this, null);
    }

    @Override
    public void onFailure(String message) {
        if (message != null) {
            promptTrade(message);
        }
    }

    @Override
    public void receiveResult(String token) {
        this.token = token;
        submitAnswers();
    }
}
