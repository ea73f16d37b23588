/*
 * Runs an evaluation questionnaire on a trade screen. queryQuestions sends request 12184;
 * handleResponse fills the Question list from the reply, and resetQuestions shows the first
 * question. The same ten radio buttons and ten check boxes are reused for every question. Their
 * listeners collect the current selection in selectedAnswers, and the next button saves it into
 * the Question and advances currentIndex. After the last question it joins all answers into
 * answerBuffer and submits request 12186. The submit reply sets static FundMenu fields and then
 * chooses a follow-up by evaluationType and app flag: a message, answering again, or the Ggt
 * opening flow through request 12376.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The header callbacks below have empty bodies, and onHeaderClick returns false, so the header is
 * neither configured nor handled here.
 */
public class RiskEvaluationNew extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Never changed in this class, so every question query sends 0 as field 1352.
     */
    private int pageStart = 0; // 开始页
    /**
     * Static, so it is shared by all instances. It keeps its previous value when the intent
     * carries no extras. It selects the extra fields of both requests and the branch taken on the
     * submit reply.
     */
    public static int evaluationType;// 2:基金风险评测 3、4:知识评测 7:OTC评测
    /**
     * Not assigned in this class; whatever value is stored here (0 by default) goes out as field
     * 1350 in both the query and the submit request.
     */
    public static int accountType;
    /**
     * Set from the query reply's row count. hasAnswer and saveAnswers treat any index at or past
     * it as having no question.
     */
    private int questionCount;
    /**
     * Runs from 0 to questionCount. Reaching questionCount means every question has been answered
     * and triggers the submit.
     */
    private int currentIndex;// 当前题号
    private TextView titleView;
    private Button nextButton, returnButton;
    /**
     * One group holds all ten radio buttons, so checking one unchecks the others. Its listener
     * also fires on clearCheck.
     */
    RadioGroup radioGroup;
    /**
     * Holds the 1-based option numbers, as strings, for the question on screen. saveAnswers copies
     * them into the Question before the list is cleared.
     */
    private ArrayList<String> selectedAnswers = new ArrayList<String>();// 当前答案索引
    private LinearLayout container;
    private ArrayList<Question> questions = new ArrayList<>();
    /**
     * Ten of each are created once in init and reused. showQuestion only reveals the first
     * answerCount of them.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * These handles are compared by identity in handleResponse to tell which request a reply
     * belongs to.
     */
    private TradeRequest2 submitRequest;
    private TradeRequest2 queryRequest;
    private TradeRequest2 ggtRequest;
    /**
     * Comes from the "isggtopen" extra. For evaluation types 3 to 6 it decides whether the Ggt
     * follow-up runs after a successful submit.
     */
    private boolean isGgtOpen;
    private String otcInstitutionCode;
    /**
     * Built only when the last question is passed, in the form "2,;1,3,;" (each option followed by
     * a comma, each question by a semicolon). It must be emptied before answering again, because
     * building it only appends.
     */
    StringBuffer answerBuffer = new StringBuffer();

    @Override
    public void onBackPressed() {
        // Sets the same finish flags that confirming the interrupt dialog sets.
        super.onBackPressed();
        FundEntrust.sFinishFlag = 1;
        FundEntrustNew.sFinishFlag = 1;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundrisk_evaluation_new);
        Bundle recv = getIntent().getExtras();
        if (recv != null) {
            evaluationType = recv.getInt("type", 2);
            isGgtOpen = recv.getBoolean("isggtopen", false);
            otcInstitutionCode = recv.getString("otcinstitutioncode");
        }
        titleView = (TextView) findViewById(R.id.title_content);
        container = (LinearLayout) findViewById(R.id.ll);
        radioGroup = new RadioGroup(this);
        // Ids 0 to 9 let radioChangeListener turn checkedId into the option number: the third
        // button has id 2 and records "3".
        for (int i = 0; i < 10; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(i);
            radioGroup.addView(radioButton);
            radioButtons.add(radioButton);
        }
        container.addView(radioGroup);
        radioGroup.setOnCheckedChangeListener(radioChangeListener);
        // The check boxes sit directly in the container, outside the RadioGroup, so several can be
        // checked together. Their ids give option numbers the same way.
        for (int i = 0; i < 10; i++) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setId(i);
            checkBox.setOnCheckedChangeListener(checkChangeListener);
            checkBoxes.add(checkBox);
            container.addView(checkBox);
        }
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks advancing while the shown question has no checked control. hasAnswer
                // looks at the controls, not at selectedAnswers.
                if (!hasAnswer(currentIndex) && currentIndex < questionCount) {
                    promptTrade("您还没有完成此题");
                    return;
                }
                currentIndex++;
                if (currentIndex < questionCount) {
                    // With 5 questions, moving to index 4 relabels the button as submit, so the
                    // next press sends the answers.
                    if (currentIndex == questionCount - 1) {
                        nextButton.setText("提交");
                    }
                } else if (currentIndex == questionCount) {
                    saveAnswers(currentIndex - 1, selectedAnswers);

                    for (int i = 0; i < questionCount; i++) {
                        Question question = questions.get(i);
                        int num = question.selectedOrder.size();
                        String[] answers = question.selectedOrder.toArray(new String[num]);
                        String tmp = "";
                        for (int j = 0; j < answers.length; j++) {
                            tmp += answers[j] + ",";
                        }
                        answerBuffer.append(tmp + ";");
                    }
                }
                // Order matters. The previous answer is saved before showQuestion, because
                // showQuestion unchecks boxes and so fires checkChangeListener, which removes
                // entries from selectedAnswers. Clearing afterwards drops those leftovers.
                if (currentIndex <= questionCount - 1) {
                    hideAnswers();
                    saveAnswers(currentIndex - 1, selectedAnswers);
                    showQuestion(currentIndex);
                    selectedAnswers.clear();
                } else {
                    // 提交题目
                    TradeResult request = TradeSession.newRequest("12186")//
                            .put("1350", accountType)//
                            .put("1671", evaluationType)//
                            .put("1333", answerBuffer.toString());//
                    if (evaluationType == 7) {
                        request.put("6110", otcInstitutionCode);
                        request.put("2315", "2");
                    } else if (evaluationType == 3 || evaluationType == 4 || evaluationType == 5 || evaluationType == 6) {
                        request.put("2315", "3");
                    }
                    Packet2[] packets = { new Packet2(request.build()) };
                    submitRequest = new TradeRequest2(packets);
                    registRequestListener(submitRequest);
                    sendRequest(submitRequest, true);
                }
            }
        });
        returnButton = (Button) findViewById(R.id.btnReturn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fund text is used for type 2 and the securities text for the others, then
                // types 3, 4 and 7 override it; type 5, for example, keeps the securities text.
                String msg;
                if (evaluationType == 2) {
                    msg = "是否中断基金风险评测测试？";
                } else {
                    msg = "是否中断证券风险评测测试？";
                }
                if (evaluationType == 3 || evaluationType == 4) {
                    msg = "是否中断知识评测测试？";
                } else if (evaluationType == 7) {
                    msg = "是否中断OTC风险测评？";
                }
                // Only under app flag 8647 does the screen build its own dialog, whose confirm
                // sets the finish flags and closes the screen. Other flags hand the text to
                // showMessage.
                if (AppConfig.getFlag() == 8647) {
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getResources().getString(R.string.warn));
                    dialog.content = msg;
                    dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            FundEntrust.sFinishFlag = 1;
                            FundEntrustNew.sFinishFlag = 1;
                            finish();
                        }
                    });
                    dialog.dismissListener = new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                        }
                    };
                    dialog.showIfAttached(RiskEvaluationNew.this);
                } else {
                    showMessage(msg, true);
                }
            }
        });
        // Nothing is loaded yet (questionCount is 0), so the check change this fires adds no
        // answer.
        radioGroup.clearCheck();
        queryQuestions();
    }

    /**
     * The hasAnswer guard skips the call clearCheck makes with checkedId -1, because no button is
     * checked then. A real check keeps exactly one entry: id 2 gives ["3"].
     */
    private RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 单选
            if (hasAnswer(currentIndex)) {
                selectedAnswers.clear();
                selectedAnswers.add("" + (checkedId + 1));
            }
        }
    };
    /**
     * Also runs when showQuestion unchecks boxes from code. Removal matches by string equality, so
     * "3" removes the entry for the box with id 2.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 多选
            int tag = buttonView.getId();
            if (isChecked) {
                selectedAnswers.add("" + (tag + 1));
            } else {
                selectedAnswers.remove("" + (tag + 1));
            }
        }
    };

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        if (requestHandle == queryRequest) {
            TradeResponse2 hsResponse = (TradeResponse2) response;
            Packet2 packet = hsResponse.packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    // With zero rows, questionCount is already 0 but the old questions and screen
                    // stay as they were.
                    questionCount = result.getCount();
                    if (questionCount == 0) {
                        return;
                    }
                    questions.clear();
                    Question item;
                    for (int i = 0; i < questionCount; i++) {
                        item = new Question();
                        item.questionId = result.getInt(i, "1673");
                        item.content = result.getString(i, "1360");
                        item.answerCount = result.getInt(i, "1381");
                        item.answerType = result.getInt(i, "1672");
                        // An answerType of -1 is treated as single choice.
                        if (item.answerType == -1) {
                            item.answerType = Question.TYPE_RADIO;
                        }
                        // Option j's text is read from the field answerCodes[j], so the options
                        // keep the order of those codes.
                        item.answers = new String[item.answerCount];
                        for (int j = 0; j < item.answerCount; j++) {
                            String answer = result.getString(i, item.answerCodes[j]);
                            item.answers[j] = answer;
                        }
                        questions.add(item);
                    }
                    // Showing the first question and resetting the index happens on every
                    // successful query, including a requery for a new attempt.
                    resetQuestions();
                } else {
                    // On failure, the text of field 21009 is shown as a centered toast and no
                    // question is shown.
                    Toast toast = Toast.makeText(this, result.getMessage("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } else if (requestHandle == submitRequest) {
            TradeResponse2 hsResponse = (TradeResponse2) response;
            Packet2 packet = hsResponse.packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    // Risk level and tolerance are stored in static FundMenu fields, and
                    // hasSignedAgreement is reset, before any branch below runs.
                    FundMenu.riskLevel = result.getString(0, "1336");
                    FundMenu.riskTolerance = result.getString(0, "1322");
                    String msg = result.getString(0, "1208");
                    TradeLoginInfoScreen.hasSignedAgreement = false;
                    // For session type 1 under flag 8661, -99 marks an empty tolerance. An empty
                    // message shows the level. Tolerance "3" or an empty tolerance shows success.
                    // Tolerance "1" offers to take the test again or finish.
                    if (TradeSession.sessionType == 1 && AppConfig.getFlag() == 8661) {
                        int riskTolerance = -99;
                        if (!TextUtils.isEmpty(FundMenu.riskTolerance)) {
                            riskTolerance = Integer.valueOf(FundMenu.riskTolerance);
                        }
                        if (TextUtils.isEmpty(msg)) {
                            showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskLevel, true);
                            return;
                        }
                        if (riskTolerance > 2) {
                            showMessage("答题成功！" + msg, true);
                            return;
                        } else if (riskTolerance == -99) {
                            showMessage("答题成功！" + msg, true);
                            return;
                        } else {
                            promptTrade("提示", "答题成功！" + msg, "立即测评", "取消", new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    // Taking the test again empties the buffer and queries the
                                    // questions again. The query reply then resets the index
                                    // through resetQuestions.
                                    answerBuffer = new StringBuffer();
                                    queryQuestions();
                                }
                            }, new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    finish();
                                }
                            }, new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    finish();
                                }
                            });
                            return;
                        }
                    }
                    // Both values pass through Functions.nonNull before the equals checks below
                    // use them.
                    if (evaluationType == 3 || evaluationType == 4 || evaluationType == 5 || evaluationType == 6) {
                        String canOpenGgt = result.getString(0, "6191");
                        canOpenGgt = Functions.nonNull(canOpenGgt);
                        msg = result.getString(0, "1208");
                        msg = Functions.nonNull(msg);
                        if (this.isGgtOpen) {
                            // Under flag 8621, "0" shows a dialog from GGTOpenDialogTip's entry
                            // for 12186/"15", with the first "[XX]" replaced by field 1393.
                            // Nothing appears if there is no such entry. Any other value sends
                            // request 12376 instead.
                            if (AppConfig.getFlag() == 8621) {
                                if (canOpenGgt.equals("0")) {
                                    String riskLevel = result.getString(0, "1393");
                                    riskLevel = Functions.nonNull(riskLevel);
                                    GGTOpenDialogTip.DialogInfo dialogInfo = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12186", "15");
                                    if (dialogInfo != null) {
                                        promptTrade("信息提示", dialogInfo.msg.replaceFirst("\\[XX\\]", riskLevel), dialogInfo.lbtn, dialogInfo.rbtn, new BaseDialog.DialogListener() {
                                            @Override
                                            public void onListener() {
                                                // 重新作答
                                                radioGroup.clearCheck();
                                                // Answering again reuses the loaded questions
                                                // without a new query. The buffer must be emptied,
                                                // since the next submit appends to it.
                                                answerBuffer.setLength(0);
                                                resetQuestions();
                                            }
                                        }, new BaseDialog.DialogListener() {
                                            @Override
                                            public void onListener() {
                                                finish();
                                            }
                                        }, null);
                                    }
                                } else {
                                    TradeResult request = TradeSession.newRequest("12376")//
                                            .put("1026", "0");
                                    Packet2[] packets = { new Packet2(request.build()) };
                                    ggtRequest = new TradeRequest2(packets);
                                    registRequestListener(ggtRequest);
                                    sendRequest(ggtRequest);
                                }
                            } else if (canOpenGgt.equals("1")) {
                                promptTrade("信息提示", msg, "继续开通", null, new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        // 开通港股通
                                        GgtTradeMenu.pendingCode++;
                                        String[] funDataString = TradeSession.splitValues(GgtTradeMenu.userCode, GgtTradeMenu.pendingCode);
                                        int isKTGGT = 0;
                                        if (evaluationType == 3 || evaluationType == 5) {
                                            isKTGGT = 0;
                                        } else if (evaluationType == 4 || evaluationType == 6) {
                                            isKTGGT = 1;
                                        }
                                        openTradeFunction(funDataString, isKTGGT);
                                        finish();
                                    }
                                }, null, null);
                            } else {
                                // Any other value asks whether to answer again ("是" runs
                                // resetQuestions) or to close the screen.
                                promptTrade("信息提示", msg, "是", "否", new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        // 重新作答
                                        radioGroup.clearCheck();
                                        answerBuffer.setLength(0);
                                        resetQuestions();
                                    }
                                }, new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        finish();
                                    }
                                }, null);
                            }
                        } else {
                            // Without isGgtOpen, a knowledge evaluation only reports success with
                            // the reply message.
                            showMessage("答题成功！" + msg, true);
                        }
                    } else if (evaluationType == 7) {
                        // For type 7, a message from the reply is shown as is. Otherwise a dialog
                        // shows the risk level, or a completion text when the level is empty, and
                        // closes on confirm.
                        if (!TextUtils.isEmpty(msg)) {
                            showMessage(msg, true);
                        } else {
                            BaseDialog dialog = new BaseDialog();
                            dialog.setTitle("提示");
                            if (!TextUtils.isEmpty(FundMenu.riskLevel)) {
                                dialog.content = "答题成功！你当前的风险等级为：" + FundMenu.riskLevel;
                            } else {
                                dialog.content = "测评已完成";
                            }
                            dialog.setConfirmButton("确认", new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    finish();
                                }
                            });
                            dialog.showIfAttached(this);
                        }
                    } else {
                        // Types not handled above, such as 2, only report the stored risk level.
                        showMessage("答题成功！你当前的风险等级为：" + FundMenu.riskLevel, true);
                    }
                } else {
                    // A failed submit shows field 21009 through showMessage.
                    String errorMsg = result.getMessage("21009");
                    showMessage(errorMsg, true);
                }

            }
        } else if (requestHandle == ggtRequest) {
            TradeResponse2 hsResponse = (TradeResponse2) response;
            Packet2 packet = hsResponse.packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    // Field 1863 "0" first shows the dialog for 12376/"16", whose left button
                    // opens CashBaoQuirys with protocoltype 0. Any other value opens it directly
                    // with protocoltype 1 and a different title. Each path that opens it also
                    // closes this screen.
                    String isSigned = result.getString(0, "1863");
                    isSigned = Functions.nonNull(isSigned);
                    if (isSigned.equals("0")) {
                        GGTOpenDialogTip.DialogInfo dialogInfo = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12376", "16");
                        if (dialogInfo != null) {
                            promptTrade("信息提示", dialogInfo.msg, dialogInfo.lbtn, dialogInfo.rbtn, new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    Bundle extras = new Bundle();
                                    extras.putInt("id_Mark", 12376);
                                    extras.putString("name_Mark", "电子签名约定书");
                                    extras.putBoolean("isggtopen", true);
                                    extras.putInt("protocoltype", 0);
                                    extras.putInt("sh_sz_type", 0);
                                    startActivity(CashBaoQuirys.class, extras);
                                    finish();
                                }
                            }, new BaseDialog.DialogListener() {
                                @Override
                                public void onListener() {
                                    finish();
                                }
                            }, null);
                        }
                    } else {
                        Bundle extras = new Bundle();
                        extras.putInt("id_Mark", 12376);
                        extras.putString("name_Mark", "沪港通协议签署");
                        extras.putBoolean("isggtopen", true);
                        extras.putInt("protocoltype", 1);
                        extras.putInt("sh_sz_type", 0);
                        startActivity(CashBaoQuirys.class, extras);
                        finish();
                    }
                } else {
                    String errorMsg = result.getMessage("21009");
                    promptTrade(errorMsg);
                }

            }
        }
    }

    /**
     * 重新答题
     */
    final void resetQuestions() {
        // 初始化界面
        hideAnswers();
        // Called on every successful query and on each attempt to answer again. The index and
        // selection are reset before showing, and the button gets back its next label after a
        // submit label.
        currentIndex = 0;
        selectedAnswers.clear();
        showQuestion(currentIndex);
        nextButton.setText("下一题");
    }

    /**
     * Goes on opening the HK connect of a market (0 Shanghai, 1 Shenzhen) after its evaluation:
     * its authority screen shows what is still needed. step is the open step reached.
     */
    private void openTradeFunction(String[] step, int marketType) {
        // The step array is not used; only marketType reaches GgtAuthorityActivity.start.
        com.android.dazhihui.ui.delegate.screen.ggt.GgtAuthorityActivity.start(this, marketType);
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig header) {

    }

    @Override
    public final void setHeader(DzhHeader header) {

    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Returning false leaves header clicks unhandled here.
        return false;
    }

    /**
     * 初始化隐藏答案控件
     */
    private void hideAnswers() {
        // Uses the radio list's size to index both lists, which works because both hold ten
        // controls.
        int size = radioButtons.size();
        for (int i = 0; i < size; i++) {
            radioButtons.get(i).setVisibility(View.GONE);
            checkBoxes.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * 显示题目和答案
     * @param index 题目序号
     */
    private void showQuestion(int index) {
        // A questionId of -1 shows the text without a number. Id 3 with text "X" shows "3，X".
        Question question = questions.get(index);
        if (question.questionId == -1) {
            titleView.setText(question.content);
        } else {
            titleView.setText(question.questionId + "，" + question.content);
        }
        // Only the first answerCount controls of the question's type become visible. Callers run
        // hideAnswers first so that controls left from a longer question stay hidden.
        for (int i = 0; i < question.answerCount; i++) {
            if (question.answerType == Question.TYPE_RADIO) {
                radioGroup.clearCheck();
                RadioButton button = radioButtons.get(i);
                button.setVisibility(View.VISIBLE);
                button.setTextColor(Color.BLACK);
                button.setText(question.answers[i]);
            } else if (question.answerType == Question.TYPE_CHECK) {
                CheckBox box = checkBoxes.get(i);
                box.setVisibility(View.VISIBLE);
                box.setTextColor(Color.BLACK);
                box.setText(question.answers[i]);
                // Unchecking fires checkChangeListener, which removes the option from
                // selectedAnswers. This is why the next button saves before calling this method.
                box.setChecked(false);
            }
        }
    }

    /**
     * 保存题目答案
     */
    private void saveAnswers(int questionIndex, ArrayList<String> answers) {
        // Indexes past the end are ignored. An empty selection leaves the earlier selectedOrder in
        // place.
        if (questionIndex >= questionCount) {
            return;
        }
        Question question = questions.get(questionIndex);
        if (answers.size() != 0) {
            // The clone keeps the stored answer intact when selectedAnswers is cleared. Sorting is
            // by string, so "10" comes before "2".
            question.selectedOrder = (ArrayList<String>) answers.clone();
            Collections.sort(question.selectedOrder);
        }
    }

    /**
     * Only the first answerCount controls of the question's own type count, so a box left checked
     * from another question is not taken into account.
     */
    private boolean hasAnswer(int questionIndex) {
        if (questionIndex >= questionCount) {
            return false;
        }
        Question question = questions.get(questionIndex);
        if (question.answerType == Question.TYPE_CHECK) {
            for (int i = 0; i < question.answerCount; i++) {
                CheckBox checkBox = checkBoxes.get(i);
                if (checkBox.isChecked()) {
                    return true;
                }
            }
            return false;
        } else {
            for (int j = 0; j < question.answerCount; j++) {
                RadioButton radioButton = radioButtons.get(j);
                if (radioButton.isChecked()) {
                    return true;
                }
            }
            return false;
        }
    }

    private String defaultAnswers = "1,";// 默认选择答案

    /**
     * 查询测试题
     */
    final void queryQuestions() {
        // Asks for the questions from pageStart, with 30 in field 1353 and the same account and
        // type fields the submit sends.
        TradeResult request = TradeSession.newRequest("12184")//
                .put("1352", pageStart)//
                .put("1353", 30)//
                .put("1350", accountType)//
                .put("1671", evaluationType);//
        if (evaluationType == 7) {
            request.put("6110", otcInstitutionCode);
            request.put("2315", "2");
        } else if (evaluationType == 3 || evaluationType == 4 || evaluationType == 5 || evaluationType == 6) {
            request.put("2315", "3");
        }
        Packet2[] packets = { new Packet2(request.build()) };
        queryRequest = new TradeRequest2(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    /**
     * Holds one loaded question and the answer stored for it. selectedOrder starts empty, so a
     * question never saved adds only ";" to answerBuffer.
     */
    public final class Question {
        public final static int TYPE_RADIO = 0;
        public final static int TYPE_CHECK = 1;
        /**
         * The field codes for up to ten option texts; index j gives the field for option j+1.
         */
        public final String[] answerCodes = { "1361", "1362", "1363", "1364", "1365", "1366", "1367", "1368", "1369", "1370" };
        int questionId;// 题目ID
        String content; // 题目描述
        int answerCount;// 当前题目答案个数
        int answerType;
        String[] answers; // 答案内容
        ArrayList<String> selectedOrder = new ArrayList<String>();// 已选答案

        @Override
        public String toString() {
            return "id=" + questionId + ", content" + content + ", answerNum=" + answerCount + "anwsers={" + answers.toString() + "}";
        }
    }
}
