/*
 * Runs a step-by-step questionnaire: it fetches the questions from the trade server, shows one at
 * a time on ten reused radio buttons, and records the chosen option numbers. When the last
 * question is passed, it sends the answers back and leaves for the next screen. The intent extra
 * "type" is kept in the static evalType, with 1 for the risk evaluation and 2 for the credit
 * authorisation. That value shapes both requests, decides which options showQuestion locks, and
 * picks how the submit response is handled. init sends the query, handleResponse builds the
 * Question list and shows index 0, and the next button moves currentIndex forward until it
 * submits.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;

public class XwrZxsx extends DelegateBaseActivity
  implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  /**
   * Static, so it is shared by all instances and survives restarts of this activity; it is only
   * overwritten when the intent carries extras.
   */
  public static int evalType;
  /**
   * Rows returned by the query; it stays 0 until that response arrives, so every index check
   * against it fails before then.
   */
  private int questionCount;
  private int currentIndex;
  private TextView titleView;
  private LinearLayout container;
  private Button nextButton;
  private Button returnButton;
  private RadioGroup optionGroup;
  /**
   * Sent as field "1352" of the question query; the shown code never changes it from 0.
   */
  private int sessionFlag = 0;
  private TradeRequest2 queryRequest;
  private TradeRequest2 submitRequest;
  /**
   * 1-based option numbers, as strings, for the question on screen; the radio listener replaces
   * the contents with one entry, while the check box listener adds and removes entries.
   */
  private ArrayList<String> selectedAnswers = new ArrayList();
  private ArrayList<Question> questions = new ArrayList();
  private ArrayList<RadioButton> radioButtons = new ArrayList();
  private ArrayList<CheckBox> checkBoxes = new ArrayList();
  /**
   * Collects every question's answers as "a,b,;" segments in question order, and is sent as field
   * "1333".
   */
  private StringBuffer answerBuffer = new StringBuffer();

  private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener()
  {
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
      // clearCheck fires this callback with id -1, but then no radio is checked and
      // isQuestionAnswered returns false, so nothing is recorded for it.
      if (XwrZxsx.this.isQuestionAnswered(XwrZxsx.this.currentIndex)) {
        XwrZxsx.this.selectedAnswers.clear();
        // In credit mode, on the question at index 8, once the user has signed and no choice is
        // recorded (status null, empty or "1"), option one is greyed out again after every change.
        if ((evalType == 2) && (XwrAuthHelper.signed) && (XwrZxsx.this.currentIndex == 8))
        {
          XwrZxsx.Question question = XwrZxsx.this.questions.get(XwrZxsx.this.currentIndex);
          if ((question == null) || (question.answerStatus == null) || (question.answerStatus.equals("")) || (question.answerStatus.equals("1")))
          {
            XwrZxsx.this.radioButtons.get(0).setEnabled(false);
            XwrZxsx.this.radioButtons.get(0).setClickable(false);
            XwrZxsx.this.radioButtons.get(0).setTextColor(-2134982978);
          }
        }
        // Addition is evaluated before concatenation, so radio id 2 yields "3", not "21"; ids 0..9
        // were assigned in init.
        XwrZxsx.this.selectedAnswers.add(checkedId + 1 + "");
      }
    }
  };

  private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
  {
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      int id = buttonView.getId();
      if (isChecked)
        XwrZxsx.this.selectedAnswers.add(id + 1 + "");
      else
        XwrZxsx.this.selectedAnswers.remove(id + 1 + "");
    }
  };

  public void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.trade_fundrisk_evaluation_new);
    Bundle bundle = getIntent().getExtras();
    //风险测评  type=1
    //征信授信  type=2
    if (bundle != null) {
      // A missing "type" key falls back to 1, the risk evaluation.
      evalType = bundle.getInt("type", 1);
    }

    this.titleView = ((TextView)findViewById(R.id.title_content));
    this.container = ((LinearLayout)findViewById(R.id.ll));

    this.optionGroup = new RadioGroup(this);
    // Ten radios with ids 0..9, so a checked id maps straight back to its index in radioButtons;
    // showQuestion relies on answerNum being at most ten.
    for (int i = 0; i < 10; i++) {
      RadioButton rb = new RadioButton(this);
      rb.setId(i);
      this.optionGroup.addView(rb);
      this.radioButtons.add(rb);
    }
    this.container.addView(this.optionGroup);
    this.optionGroup.setOnCheckedChangeListener(this.radioListener);

    // 多选选项
    for (int i = 0; i < 10; i++) {
      CheckBox cb = new CheckBox(this);
      cb.setId(i);
      cb.setOnCheckedChangeListener(this.checkListener);
      this.checkBoxes.add(cb);
      this.container.addView(cb);
    }

    this.nextButton = ((Button)findViewById(R.id.btnNext));
    this.nextButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The prompt is skipped when currentIndex is already at or past questionCount, so a click
        // after the last question goes on to submit.
        if ((!isQuestionAnswered(currentIndex)) && (currentIndex < questionCount)) {
          promptTrade("您还没有完成此题");
          return;
        }
        currentIndex = (1 + currentIndex);
        // Passing the last question submits; the segments are appended only when the index lands
        // exactly on questionCount.
        if (currentIndex >= questionCount) {
          if (currentIndex == questionCount)
          {
            // Saves the last question, which the normal advance path below never reaches.
            saveAnswers(currentIndex - 1, selectedAnswers);
            // For example, question 1 saved as ["2"] and question 2 as ["1","3"] append
            // "2,;1,3,;"; a question never saved contributes just ";".
            for (int j = 0; j < questionCount; j++) {
              Question question = questions.get(j);
              int sum = question.selectedOptions.size();
              String[] answer = question.selectedOptions.toArray(new String[sum]);
              String codes = "";
              for (int k = 0; k < answer.length; k++)
                codes = codes + answer[k] + ",";
              answerBuffer.append(codes + ";");
            }
          }

          // Field "1350" is 1 for an individual client and 2 otherwise, and "1671" carries the
          // mode. The response is routed in handleResponse by comparing it with submitRequest.
          TradeResult result = TradeSession.createRequest("12758")
                  .put("1350", (XwrAuthHelper.individual ? 1 : 2))
                  .put("1671", evalType).put("1333", answerBuffer.toString())
                  .put("1552", 0).put("2315", "0");

          Packet2[] packets = { new Packet2(result.build()) };
          submitRequest = new TradeRequest2(packets);
          registRequestListener(submitRequest);
          sendRequest(submitRequest, true);
          return;
        }
        // On reaching the final question the button label changes to "提交" (submit), because the
        // next click sends the answers.
        if (currentIndex == questionCount - 1)
        {
          nextButton.setText("提交");
        }

        if (currentIndex <= questionCount - 1) {
          // The previous question's choice must be saved before showQuestion runs, because
          // showQuestion checks option 1, and that fires the radio listener, which overwrites
          // selectedAnswers.
          hideOptions();
          saveAnswers(currentIndex - 1, selectedAnswers);
          showQuestion(currentIndex);
        }
      }

    });
    this.returnButton = ((Button)findViewById(R.id.btnReturn));
    this.returnButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        String message = "";
        if (evalType == 1)
          message = "是否中断风险测评流程？";
        else {
          message = "是否中断征信授信流程？";
        }
        // The confirmation text names the flow being interrupted, based on evalType.
        showMessage(message, true);
      }

    });
    // 清空选项
    optionGroup.clearCheck();

    // Query for the questions; its response fills questions and shows the first one.
    TradeResult result = TradeSession.createRequest("12756").put("1352", sessionFlag)
            .put("1353", 30).put("1350", XwrAuthHelper.individual ? 1 : 2)
            .put("1671", evalType).put("1552", 0).put("1750", 7).put("2315", "0");

    Packet2[] packets = { new Packet2(result.build()) };
    queryRequest = new TradeRequest2(packets);
    registRequestListener(queryRequest);
    sendRequest(queryRequest, true);
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  public void handleResponse(RequestHandle request, Response response)
  {
    super.handleResponse(request, response);
    if (response == null) {
      return;
    }

    // Responses are matched by request identity, so each branch handles only its own request.
    if (request == this.queryRequest) {
      Packet2 packet = ((TradeResponse2)response).packet;
      if (Packet2.checkConnected(packet, this)) {
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isSuccess()) {
          // A failed result shows the server's field "21009" text in a centred toast, and no
          // questions are built.
          Toast toast = Toast.makeText(this, result.getField("21009"), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          return;
        }

        questionCount = result.getRowCount();

        // With no rows, nothing is shown and the option views stay as created.
        if (questionCount == 0)
        {
          return;
        }

        for (int i = 0; i < questionCount; i++) {
          Question question = new Question();
          question.questionId = result.getInt(i, "1673");
          question.content = result.getString(i, "1360");
          question.answerNum = result.getInt(i, "1381");
          question.questionType = result.getInt(i, "1672");
          if (evalType == 2) {
            // When field "1577" is absent, it defaults to "2"; for all but the question at index
            // 8, showQuestion then leaves the options unlocked even if a saved answer exists.
            question.answerMode = result.getString(i, "1577");
            if (question.answerMode == null) {
              question.answerMode = "2";
            }
            // Previously recorded answer for the question, as a 1-based option number;
            // showQuestion uses it to lock and pre-check options.
            question.answerStatus = result.getString(i, "1739");
          }

          int j = question.answerNum;
          question.answers = new String[j];
          // Option texts are read from fields "1361".."1370" in order, so answerNum above ten
          // would run past answerKeys.
          for (int k = 0; k < j; k++) {
            question.answers[k] = result.getString(i, question.answerKeys[k]);
          }

          questions.add(question);

        }

        // Hides all twenty option views; showQuestion then shows only the first answerNum radios.
        hideOptions();
        currentIndex = 0;
        showQuestion(currentIndex);
        nextButton.setText("下一题");
      }
      return;
    }


    // Submit result: mode 1 routes on the risk result, and mode 2 shows the credit factor before
    // moving on.
    if (request == this.submitRequest) {
      Packet2 packet = ((TradeResponse2)response).packet;
      if (Packet2.checkConnected(packet, this)) {
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isSuccess()) {
          showMessage(result.getField("21009"), true);
          return;
        }

        // 风险测评  type=1
        if (evalType == 1) {
          String riskLevel = result.getString(0, "1336");
          String type = result.getString(0, "1322");
          String pointsStr = result.getString(0, "1393");
          // A result type of "1" means a low risk level, so the user must confirm before going on;
          // cancelling just closes the screen.
          if ((type != null) && (type.equals("1"))) {
            promptTrade("信息提示", "客户风险等级测评得分为：" + pointsStr
                    + ",等级为" + riskLevel
                    + ",您的风险等级过低，不适合参与小微融业务，您确定继续吗？", "确定", "取消", new BaseDialog.DialogListener()
            {
              public void onListener() {
                // If the user has signed and is authorised, the trade menu opens; if the user has
                // signed but is not authorised, a second choice is offered; if the user has not
                // signed, this screen restarts in credit mode.
                if (XwrAuthHelper.signed) {
                  if (XwrAuthHelper.authorized) {
                    startActivity(XwrTradeMenu.class);
                    finish();
                  } else {
                    promptTrade("信息提示", "您已做过征信授信，可直接进协议签署。", "重新授信", "跳过授信", new BaseDialog.DialogListener()
                    {
                      // "重新授信" restarts this activity with type 2 to redo the credit
                      // questionnaire.
                      public void onListener() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        startActivity(XwrZxsx.class, bundle);
                        finish();
                      }
                    }
                    , new BaseDialog.DialogListener()
                    {
                      // "跳过授信" opens the agreement signing screen, with id 12376 and the isxwrsign
                      // flag.
                      public void onListener() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_Mark", 12376);
                        bundle.putString("name_Mark", "小微融协议签署");
                        bundle.putBoolean("isxwrsign", true);
                        startActivity(CashBaoQuirys.class, bundle);
                        finish();
                      }
                    }, null);
                  }
                } else {
                  Bundle bundle = new Bundle();
                  bundle.putInt("type", 2);
                  startActivity(XwrZxsx.class, bundle);
                  finish();
                }
              }
            }
                    , new BaseDialog.DialogListener()
            {
              public void onListener() {
                finish();
              }
            }, null);
          } else {
            // Without a low-risk warning, the same routing happens at once, and finish always
            // follows.
            if (XwrAuthHelper.signed) {
              if (XwrAuthHelper.authorized) {
                startActivity(XwrTradeMenu.class);
              } else {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12376);
                bundle.putString("name_Mark", "小微融协议签署");
                bundle.putBoolean("isxwrsign", true);
                startActivity(CashBaoQuirys.class, bundle);
              }
            } else {
              Bundle bundle = new Bundle();
              bundle.putInt("type", 2);
              startActivity(XwrZxsx.class, bundle);
            }
            finish();
          }

        } else {  //征信授信
          String sxfactor = result.getString(0, "2440");
          // A missing factor is shown as an empty string instead of "null".
          sxfactor = sxfactor == null ? "" : result.getString(0, "2440");
          BaseDialog dialog = new BaseDialog();
          dialog.setTitle("信息提示");
          dialog.content = ("尊敬的客户，您的小微融业务授信系数为" + sxfactor
                  + ",融资金额 = 证券市值 * 产品折算率 * 授信系数。");
          dialog.setConfirmButton("确认", new BaseDialog.DialogListener()
          {
            public void onListener() {
              if (XwrAuthHelper.authorized) {// 已授权
                startActivity(XwrTradeMenu.class);
              } else {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12376);
                bundle.putString("name_Mark", "小微融协议签署");
                bundle.putBoolean("isxwrsign", true);
                startActivity(CashBaoQuirys.class, bundle);
              }
              finish();
            }
          });
          // Not cancelable, so the confirm button is the only way out, and it always finishes this
          // screen.
          dialog.setCancelable(false);
          dialog.showIfAttached(this);
        }

      }

    }
  }

  private void hideOptions()
  {
    // Iterates over the radio count and indexes the check boxes with it, relying on both lists
    // holding ten items.
    int sum = this.radioButtons.size();
    for (int i = 0; i < sum; i++) {
      this.radioButtons.get(i).setVisibility(View.GONE);
      this.checkBoxes.get(i).setVisibility(View.GONE);
    }
  }

  private void showQuestion(int qId)
  {
    // Clearing and then checking option 1 makes every question start with "1" in selectedAnswers,
    // so the next button accepts it without further input.
    this.optionGroup.clearCheck();
    this.radioButtons.get(0).setChecked(true);
    Question question = this.questions.get(qId);
    this.titleView.setText(question.questionId + "，" + question.content);
    //answerStatus   已保存的答案
    for (int i = 0; i < question.answerNum; i++) {
      RadioButton radioButton = this.radioButtons.get(i);
      radioButton.setVisibility(View.VISIBLE);
      // The buttons are reused across questions, so colour, text and, in mode 2, enabled state are
      // reset on each before the locking rules apply.
      radioButton.setTextColor(Color.BLACK);
      radioButton.setText(question.answers[i]);

      if (evalType == 2) {
        radioButton.setClickable(true);
        radioButton.setEnabled(true);

        // At index 8, if the user has not signed, only options 1 and 2 are enabled. If the user
        // has signed and the record is a value other than "1" or "", everything is locked on the
        // recorded option: "2" checks option 2 and greys the rest. Otherwise options 1 and 2 stay
        // enabled.
        if (this.currentIndex == 8) {
          // 未签署
          if (!XwrAuthHelper.signed) {
            if ((i == 0) || (i == 1))
            {
              radioButton.setClickable(true);
              radioButton.setEnabled(true);
            } else {
              radioButton.setClickable(false);
              radioButton.setEnabled(false);
              radioButton.setTextColor(-2134982978);
            }
            // 已经签署
          } else if ((question.answerStatus != null)
                  && (!question.answerStatus.equals("1"))
                  && (!question.answerStatus.equals("")) )
          {
            radioButton.setClickable(false);
            radioButton.setEnabled(false);
            if (question.answerStatus.equals((i + 1) + "")) // 根据记录选择
              radioButton.setChecked(true);
            else
            {
              radioButton.setChecked(false);
              radioButton.setTextColor(-2134982978);
            }

            //没记录
          } else if ((i == 0) || (i == 1))
          {
            radioButton.setClickable(true);
            radioButton.setEnabled(true);
          } else {
            radioButton.setClickable(false);
            radioButton.setEnabled(false);
            radioButton.setTextColor(-2134982978);
          }
        } else if ((question.answerStatus != null) && (question.answerStatus.length() > 0))
        {
          // For any other question, a saved answer locks the options only when answerMode is "1"
          // or "3"; any other mode leaves this option editable.
          if ((!question.answerMode.equals("1")) && (!question.answerMode.equals("3")))
          {
            continue;
          }

          radioButton.setClickable(false);
          radioButton.setEnabled(false);
          // An out-of-range record, such as "0" or "5" with four options, falls back to checking
          // option 1; an in-range record checks its own option and greys the others.
          if ((Functions.toInt(question.answerStatus) > question.answerNum) || (Functions.toInt(question.answerStatus) <= 0))
            if (i == 0)
              radioButton.setChecked(true);
            else
            {
              radioButton.setChecked(false);
              radioButton.setTextColor(-2134982978);
            }
          else if (question.answerStatus.equals((i + 1) + ""))
              radioButton.setChecked(true);
          else {
            radioButton.setChecked(false);
            radioButton.setTextColor(-2134982978);
          }
        }
      }
    }
  }

  private void saveAnswers(int qIndex, ArrayList<String> answArrayList)
  {
    // Indexes at or past questionCount are ignored.
    if (qIndex >= this.questionCount) {
      return;
    }
    Question question = this.questions.get(qIndex);
    // An empty selection keeps whatever was saved before. The clone stops later clears of
    // selectedAnswers from changing the saved list.
    if (answArrayList.size() != 0) {
      question.selectedOptions = ((ArrayList)answArrayList.clone());
      // This is a string sort, so ["10","2"] stays in that order, since "10" sorts before "2".
      Collections.sort(question.selectedOptions);
    }
  }

  /**
   * Looks only at the first answerNum radios; check box state is not considered.
   */
  private boolean isQuestionAnswered(int questionIndex) {
    boolean answered = false;
    if (questionIndex >= this.questionCount) {
      return false;
    }

    Question question = this.questions.get(questionIndex);

    for (int n = 0; n < question.answerNum; n++) {
      if (this.radioButtons.get(n).isChecked()) {
        answered = true;
        break;
      }
    }
    return answered;
  }

  @Override
  public void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
  }

  @Override
  public boolean onHeaderClick(View v) {
    return false;
  }

  @Override
  public void setHeader(DzhHeader header) {
  }



  /**
   * Inner class holding one query row; the activity fills its fields directly in handleResponse.
   */
  public final class Question
  {
    int questionId;
    String content;
    int answerNum;
    String[] answers;
    int questionType;
    /**
     * Maps option position 0..9 to the response field that holds that option's text.
     */
    public final String[] answerKeys = { "1361", "1362", "1363", "1364", "1365", "1366", "1367", "1368", "1369", "1370" };
    /**
     * Starts empty, so a question whose answers were never saved still yields a ";" segment.
     */
    ArrayList<String> selectedOptions = new ArrayList();
    /**
     * answerMode and answerStatus are read only in mode 2 and stay null in mode 1.
     */
    String answerMode;
    String answerStatus;

    public Question()
    {
    }

    public final String toString() {
      return "id=" + this.questionId + ", content" + this.content + ", answerNum=" + this.answerNum + "anwsers={" + this.answers.toString() + "}";
    }
  }
}
