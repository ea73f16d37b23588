/*
 * Runs a multiple-choice risk questionnaire. loadQuestions sends a query, handleResponse parses
 * the reply into Question objects and shows the first one, and the next button then walks through
 * the questions, appending each chosen answer to answerRecord. Once the index passes the last
 * question, the record is sent in a second request. That reply stores the risk level and tolerance
 * in FundMenu's static fields and shows either a message or a retake prompt. The two replies are
 * told apart by comparing the handle with m_evaluationRequest and m_submitRequest, and leaving the
 * screen sets the finish flags of FundEntrust and FundEntrustNew.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class RiskEvaluation extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
        DzhHeader.HeaderConfigListener {

    /**
     * Static and sent in both the query and the submit request; this class reads it but never
     * assigns it, so it holds whatever value it had when the screen opened.
     */
    public static int branchNo;

    /**
     * Static and sent under "1671" in both requests; init overwrites it from the "type" extra
     * (default 2) only when the intent has extras, otherwise the earlier value stays, and the
     * return button picks its message by whether it equals 2.
     */
    public static int type;
    /**
     * Stays 0 in this class and is only sent in the questionnaire query.
     */
    private int evaluationType = 0;

    private TextView titleView;
    private Button nextButton;
    private Button returnButton;
    private RadioGroup answerGroup;

    //问卷
    private ArrayList<Question> questions = new ArrayList<Question>();
    //当前题目索引
    private int questionIndex;
    //问卷数目
    private int questionCount;
    //选择答案按钮
    private ArrayList<RadioButton> answerButtons = new ArrayList<RadioButton>();
    //答案记录
    StringBuffer answerRecord = new StringBuffer();

    //发往服务器的答案
    private String selectedAnswer = "1,";

    //查询问卷的请求
    private TradeRequest2 m_evaluationRequest;
    //发送答案的请求
    private TradeRequest2 m_submitRequest;


    /**
     * Maps the checked button to its one-based option number followed by a comma, so answer_2
     * gives "3,". selectedAnswer is reset to "1," first, so an id matching none of the ten
     * buttons, such as -1 when the group is cleared, leaves option 1 selected.
     */
    private RadioGroup.OnCheckedChangeListener answerListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // 默认索引值为“A”的索引值（1）
            selectedAnswer = "1,";
            if (checkedId == R.id.answer_0) {
                selectedAnswer = "1,";
            } else if (checkedId == R.id.answer_1) {
                selectedAnswer = "2,";

            } else if (checkedId == R.id.answer_2) {
                selectedAnswer = "3,";

            } else if (checkedId == R.id.answer_3) {
                selectedAnswer = "4,";

            } else if (checkedId == R.id.answer_4) {
                selectedAnswer = "5,";

            } else if (checkedId == R.id.answer_5) {
                selectedAnswer = "6,";

            } else if (checkedId == R.id.answer_6) {
                selectedAnswer = "7,";

            } else if (checkedId == R.id.answer_7) {
                selectedAnswer = "8,";

            } else if (checkedId == R.id.answer_8) {
                selectedAnswer = "9,";

            } else if (checkedId == R.id.answer_9) {
                selectedAnswer = "10,";

            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // The layout must be set before the findViewById calls below can find these views.
        setContentView(R.layout.trade_fundrisk_evaluation);
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            type = b.getInt("type", 2);
        }
        titleView = (TextView) this.findViewById(R.id.title_content);
        answerGroup = (RadioGroup) findViewById(R.id.ansRadioGroup);
        answerGroup.setOnCheckedChangeListener(answerListener);
        // The buttons are added in order, so list position i is option i+1, matching the numbering
        // in answerListener and the ten keys in Question.answerKeys.
        answerButtons.add((RadioButton) findViewById(R.id.answer_0));
        answerButtons.add((RadioButton) findViewById(R.id.answer_1));
        answerButtons.add((RadioButton) findViewById(R.id.answer_2));
        answerButtons.add((RadioButton) findViewById(R.id.answer_3));
        answerButtons.add((RadioButton) findViewById(R.id.answer_4));
        answerButtons.add((RadioButton) findViewById(R.id.answer_5));
        answerButtons.add((RadioButton) findViewById(R.id.answer_6));
        answerButtons.add((RadioButton) findViewById(R.id.answer_7));
        answerButtons.add((RadioButton) findViewById(R.id.answer_8));
        answerButtons.add((RadioButton) findViewById(R.id.answer_9));
        //下一题 保存答案记录
        nextButton = (Button) this.findViewById(R.id.btnNext);
        // The index is advanced first, so it points at the question about to be shown while
        // selectedAnswer still holds the answer to the previous one. With three questions, the
        // first click moves to 1, records question 0's answer and shows question 1. The second
        // moves to 2, relabels the button and records question 1's answer. The third reaches 3,
        // records question 2's answer and submits.
        nextButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionIndex++;
                //如果是最后一题，点击下一题就是提交按钮
                if (questionIndex >= questionCount) {
                    // The last question's answer is appended only on the click that makes the
                    // index equal questionCount.
                    if (questionIndex == questionCount) {
                        answerRecord.append(selectedAnswer + ";");
                    }
                    //发送答题信息
                    TradeResult tradeResult = TradeSession.newRequest("12186")
                            .putInt("1350", branchNo)
                            .putInt("1671", type)
                            .putString("1333", answerRecord.toString());
                    // The record is a run of option numbers, each keeping its own comma and
                    // followed by a semicolon, e.g. "1,;3,;2,;" for three questions; it goes out
                    // with branchNo and type.
                    Packet2 packet = new Packet2(tradeResult.getData());
                    m_submitRequest = new TradeRequest2(new Packet2[]{packet});
                    // Keeping the handle in m_submitRequest lets handleResponse recognise this
                    // reply by identity.
                    RiskEvaluation.this.registRequestListener(m_submitRequest);
                    sendRequest(m_submitRequest, true);
                    // Returning here keeps the question-display code below from running once the
                    // questionnaire is done.
                    return;
                }
                //如果不是最后一题，点击下一题就是下一题按钮
                if (questionIndex == questionCount - 1) {
                    // The label is changed as the last question is shown, so the following click
                    // takes the submit branch above.
                    nextButton.setText("\u63d0\u4ea4");
                }
                if (questionIndex <= questionCount - 1) {
                    Question question = questions.get(questionIndex);
                    // All ten buttons are hidden first, so buttons left over from a question with
                    // more answers do not stay visible; only the first answerCount are shown
                    // again.
                    hideAnswerButtons();
                    // This answer belongs to the previous question, because selectedAnswer is
                    // reset to "1," only in the loop below.
                    answerRecord.append(selectedAnswer + ";");
                    titleView.setText(question.id + "\uff0c" + question.content);
                    for (int i = 0; i < question.answerCount; i++) {
                        RadioButton answerBtn = answerButtons
                                .get(i);
                        answerBtn.setVisibility(View.VISIBLE);
                        answerBtn.setText(question.answers[i]);
                        // setChecked fires answerListener only when the button was not already
                        // checked, so selectedAnswer is also set directly and each new question
                        // starts at option 1.
                        if (i == 0) {
                            answerBtn.setChecked(true);
                            selectedAnswer = "1,";
                        }
                    }
                }

            }
        });
        //return
        returnButton = (Button) this.findViewById(R.id.btnReturn);
        // Builds one of two messages based on type. When AppConfig.getFlag() is 8647, a dialog is
        // shown whose confirm sets both finish flags and closes the screen; otherwise the message
        // goes through showMessage.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMsg;
                if (type == 2) {
                    strMsg = "\u662f\u5426\u4e2d\u65ad\u57fa\u91d1\u98ce\u9669\u8bc4\u6d4b\u6d4b\u8bd5\uff1f";
                } else {
                    strMsg = "\u662f\u5426\u4e2d\u65ad\u8bc1\u5238\u98ce\u9669\u8bc4\u6d4b\u6d4b\u8bd5\uff1f";
                }
                if (AppConfig.getFlag() == 8647) {
                    BaseDialog moreDeteledialog = new BaseDialog();
                    moreDeteledialog.setTitle(getResources()
                            .getString(R.string.warn));
                    moreDeteledialog.content = strMsg;
                    moreDeteledialog.setConfirmButton(
                            getResources().getString(R.string.confirm),
                            new BaseDialog.DialogListener() {

                                @Override
                                public void onListener() {
                                    // Both flags are set before finish(), as in onBackPressed.
                                    FundEntrust.sFinishFlag = 1;
                                    FundEntrustNew.sFinishFlag = 1;
                                    finish();
                                }
                            });
                    moreDeteledialog.dismissListener = new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {

                        }
                    };
                    moreDeteledialog.showIfAttached(RiskEvaluation.this);
                } else
                    RiskEvaluation.this.showMessage(strMsg, true);
            }
        });
        // The query is sent only after every view and listener above exists, because
        // handleResponse writes into them.
        loadQuestions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flags are set after the default back handling, the same two assignments the return
        // dialog's confirm makes.
        FundEntrust.sFinishFlag = 1;
        FundEntrustNew.sFinishFlag = 1;
    }

    /**
     * One parsed question. answerKeys lists the reply field keys read for answer positions 0 to 9,
     * so, like answerButtons, it covers at most ten answers.
     */
    public final class Question {
        int id;
        String content;
        int answerCount;
        String answers[];
        public final String answerKeys[] = {"1361", "1362", "1363", "1364",
                "1365", "1366", "1367", "1368", "1369", "1370", };

        public String toString() {
            return "id=" + id + ", content" + content + ", answerNum=" + answerCount
                    + "anwsers={" + answers.toString() + "}";

        }
    }

    /**
     * The header callbacks are empty, and onHeaderClick reports every click as unhandled.
     */
    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {

    }

    @Override
    public void setHeader(DzhHeader mHeader) {

    }

    @Override
    public boolean onHeaderClick(View v) {
        return false;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base handling runs first; a null response then stops here before either request is
        // matched.
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        //评测问卷结果响应
        if (requestHandle == m_evaluationRequest) {
            final Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                final TradeResult tradeResult = TradeResult.parse(packet.payload);
                if (tradeResult.isSuccess()) {
                    // The row count becomes questionCount; with zero rows the method returns early
                    // and the previous questions and buttons stay as they were.
                    questionCount = tradeResult.getCount();
                    if (questionCount == 0) {
                        return;
                    }
                    // The existing list is cleared first, so a reload after the retake prompt
                    // replaces the previous questionnaire.
                    questions.clear();
                    // Row i becomes one Question: its id, text and answer count come from fixed
                    // keys, then answers[j] is read with answerKeys[j] for j from 0 to
                    // answerCount-1.
                    for (int i = 0; i < questionCount; i++) {
                        Question question = new Question();
                        question.id = tradeResult.getIntValue(i,
                                "1673");
                        question.content = tradeResult.getValue(i,
                                "1360");
                        question.answerCount = tradeResult.getIntValue(i,
                                "1381");
                        question.answers = new String[question.answerCount];
                        for (int j = 0; j < question.answerCount; j++) {
                            question.answers[j] = tradeResult.getValue(i,
                                    question.answerKeys[j]);
                        }
                        questions.add(question);
                    }
                    // The index is reset to 0 and the label restored below, so a retake after a
                    // finished run starts again from the first question; answerRecord itself is
                    // cleared by the retake listener, not here.
                    hideAnswerButtons();
                    //展示第一题
                    questionIndex = 0;
                    Question question = questions.get(questionIndex);
                    titleView.setText(question.id + "\uff0c" + question.content);
                    // As in the next-button path, the first button is checked and selectedAnswer
                    // is reset to "1,".
                    for (int i = 0; i < question.answerCount; i++) {
                        RadioButton answerBtn = answerButtons.get(i);
                        answerBtn.setVisibility(View.VISIBLE);
                        answerBtn.setText(question.answers[i]);
                    }
                    answerButtons.get(0).setChecked(true);
                    selectedAnswer = "1,";
                    nextButton.setText("\u4e0b\u4e00\u9898");

                } else {
                    // On failure, the text from getMessage("21009") is shown as a centred short
                    // toast.
                    Toast toast = Toast.makeText(this, tradeResult.getMessage("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            }
        }//评测答案提交结果响应
        else if (requestHandle == m_submitRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    // The results go to FundMenu's static fields, which outlive this screen, and
                    // TradeLoginInfoScreen.hasSignedAgreement is cleared.
                    FundMenu.riskLevel = result.getValue(0, "1336");
                    FundMenu.riskTolerance = result.getValue(0, "1322");
                    String tips = result.getValue(0, "1208");
                    TradeLoginInfoScreen.hasSignedAgreement = false;
                    // Only when sessionFlag is 1 and the flag is 8661 do tips and tolerance pick
                    // the outcome. Empty tips show the level message. A tolerance above 2, or an
                    // empty tolerance, shows the tips. Otherwise the retake prompt appears. For
                    // example, tolerance "1" with non-empty tips gives ton 1 and the prompt, while
                    // "3" gives the message.
                    if (TradeSession.sessionFlag == 1 && AppConfig.getFlag() == 8661) {
                        // -99 marks an empty tolerance field so it lands in its own branch below.
                        int ton = -99;
                        if (!TextUtils.isEmpty(FundMenu.riskTolerance))
                            ton = Integer.valueOf(FundMenu.riskTolerance);
                        if (TextUtils.isEmpty(tips)) {
                            showMessage("\u7b54\u9898\u6210\u529f\uff01\u4f60\u5f53\u524d\u7684\u98ce\u9669\u7b49\u7ea7\u4e3a\uff1a" + FundMenu.riskLevel, true);
                        } else if (ton > 2) {
                            showMessage("\u7b54\u9898\u6210\u529f\uff01" + tips, true);
                        } else if (ton == -99) {
                            showMessage("\u7b54\u9898\u6210\u529f\uff01" + tips, true);
                        } else {
                            promptTrade("\u63d0\u793a", "\u7b54\u9898\u6210\u529f\uff01" + tips, "\u7acb\u5373\u6d4b\u8bc4", "\u53d6\u6d88",

                                    new BaseDialog.DialogListener() {

                                        @Override
                                        public void onListener() {
                                            // answerRecord is replaced before reloading because
                                            // the next button only appends; without this the old
                                            // answers would be sent ahead of the new ones.
                                            answerRecord = new StringBuffer();
                                            loadQuestions();
                                        }
                                    },
                                    new BaseDialog.DialogListener() {
                                        @Override
                                        public void onListener() {
                                            // The second and third listeners both close the
                                            // screen, so only the first leads to a retake.
                                            finish();
                                        }
                                    }, new BaseDialog.DialogListener() {
                                        @Override
                                        public void onListener() {
                                            finish();
                                        }
                                    });
                        }
                    } else
                        showMessage("\u7b54\u9898\u6210\u529f\uff01\u4f60\u5f53\u524d\u7684\u98ce\u9669\u7b49\u7ea7\u4e3a\uff1a" + FundMenu.riskLevel, true);
                } else {
                    // A failed submission shows the text from getMessage("21009").
                    showMessage(result.getMessage("21009"), true);
                }
            }
        }

    }

    /**
     * Hides every answer button; callers then show only the first answerCount of them.
     */
    private void hideAnswerButtons() {
        int count = answerButtons.size();
        for (int i = 0; i < count; i++) {
            RadioButton answerBtn = answerButtons.get(i);
            answerBtn.setVisibility(View.GONE);
        }
    }

    //查询问卷
    final void loadQuestions() {
        // Builds the query from evaluationType, the fixed 30, branchNo and type. Each call
        // replaces m_evaluationRequest, so handleResponse processes only the reply to the latest
        // query.
        TradeResult tradeResult = TradeSession.newRequest("12184")
                .putInt("1352", evaluationType)
                .putInt("1353", 30)
                .putInt("1350", branchNo)
                .putInt("1671", type);
        Packet2 packet = new Packet2(tradeResult.getData());
        m_evaluationRequest = new TradeRequest2(new Packet2[]{packet});
        registRequestListener(m_evaluationRequest);
        sendRequest(m_evaluationRequest, true);
    }
}
