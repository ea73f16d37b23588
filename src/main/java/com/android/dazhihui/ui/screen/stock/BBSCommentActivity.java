/*
 * Comment editor screen for a stock forum: it takes a code and a name from the intent extras, lets
 * the user type, insert one of five preset phrases or pick emoji, and returns the trimmed text as
 * "send_text" with RESULT_OK. switchPanel alone toggles the input menu, tool area, phrase list,
 * icons and soft keyboard for each of four panel states. A Handler runs two delayed steps: message
 * 333 opens the text panel 200 ms after init, and message 222 shows the phrase list 100 ms after
 * the add panel is chosen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.EmojiParser;
import com.android.dazhihui.ui.widget.FacePanel;
import com.android.dazhihui.util.Functions;

public class BBSCommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "code" extra, default empty; used as the key for the usage statistics.
	 */
	protected String stockCode;
	protected String stockName;

	private View headMenuLeft;

	private TextView sendButton;

	private RelativeLayout commentMenu;
	private EditText commentEdit;
	private ImageView keyboardIcon;
	private ImageView addIcon;
	private ImageView emojiIcon;
	private LinearLayout addToolLayout;
	// 常用语
	private LinearLayout phraseList;
	private TextView phrase1;
	private TextView phrase2;
	private TextView phrase3;
	private TextView phrase4;
	private TextView phrase5;

	private Handler uiHandler;
	// 表情面板
	private FacePanel emojiPanel;
	// 表情选择监听器
	private FacePanel.FaceSelectListener faceSelectListener;

	@Override
	public void init(Bundle bundle) {
		Bundle extras = getIntent().getExtras();
		stockCode = extras.getString("code", "");
		stockName = extras.getString("name", "");
		setContentView(R.layout.bbs_comment_activity);

		headMenuLeft = findViewById(R.id.head_menu_left);
		sendButton = (TextView) findViewById(R.id.send);

		commentMenu = (RelativeLayout) findViewById(R.id.comment_menu_rl);
		commentEdit = (EditText) findViewById(R.id.comment_edittext);
		keyboardIcon = (ImageView) findViewById(R.id.menu_jianpan_iv);
		addIcon = (ImageView) findViewById(R.id.menu_add_iv);
		emojiIcon = (ImageView) findViewById(R.id.menu_biaoqing_iv);
		addToolLayout = (LinearLayout) findViewById(R.id.add_tool_ll);

		phraseList = (LinearLayout) findViewById(R.id.phrase_list_ll);
		phrase1 = (TextView) findViewById(R.id.phrase_1);
		phrase2 = (TextView) findViewById(R.id.phrase_2);
		phrase3 = (TextView) findViewById(R.id.phrase_3);
		phrase4 = (TextView) findViewById(R.id.phrase_4);
		phrase5 = (TextView) findViewById(R.id.phrase_5);

		headMenuLeft.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		commentEdit.setOnClickListener(this);
		keyboardIcon.setOnClickListener(this);
		addIcon.setOnClickListener(this);
		emojiIcon.setOnClickListener(this);

		// 常用语事件
		phrase1.setOnClickListener(this);
		phrase2.setOnClickListener(this);
		phrase3.setOnClickListener(this);
		phrase4.setOnClickListener(this);
		phrase5.setOnClickListener(this);

		// Message 222 reveals the phrase list and is sent by the add panel; 333 opens the text
		// panel and is sent at the end of init.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 222) {
					phraseList.setVisibility(View.VISIBLE);
				} else if (msg.what == 333) {
					switchPanel(SWITCH_PANEL_TEXT);
				}
			}
		};

		// 表情选择监听器
		faceSelectListener = new FacePanel.FaceSelectListener() {
			@Override
			public void onFaceSelected(SpannableString spanEmojiStr) {
				if (spanEmojiStr != null) {
					commentEdit.append(EmojiParser.replaceEmoji(spanEmojiStr));
				}
			}

			@Override
			public void onDeleteClick() {
				GUHDetailBZTJ.deleteBeforeCursor(commentEdit);
			}
		};

		// Opens the text panel and keyboard 200 ms after setup.
		uiHandler.sendEmptyMessageDelayed(333, 200);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_menu_left:
				switchPanel(SWITCH_PANEL_NONE);
				finish();
				break;
			case R.id.send:
				// Whitespace-only input shows a toast and keeps the screen open; otherwise panels
				// and keyboard are hidden before returning the text.
				String translate = commentEdit.getText().toString().trim();
				if (translate.equals("")) {
					Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					switchPanel(SWITCH_PANEL_NONE);
					Intent intent = new Intent();
					intent.putExtra("send_text", translate);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case R.id.comment_edittext:
				switchPanel(SWITCH_PANEL_TEXT);
				break;
			case R.id.menu_jianpan_iv:
				switchPanel(SWITCH_PANEL_TEXT);
				break;
			case R.id.menu_add_iv:
				switchPanel(SWITCH_PANEL_ADD);
				break;
			case R.id.menu_biaoqing_iv:
				Functions.statisticsCount(stockCode,
						20089);
				switchPanel(SWITCH_PANEL_EMOJI);
				break;
			// Records statistic 20077 and inserts the tapped phrase at the selection start, or
			// appends it when there is no selection (start below 0); inserting "hi" in "abc" with
			// the cursor at 1 gives "ahibc".
			case R.id.phrase_1:
			case R.id.phrase_2:
			case R.id.phrase_3:
			case R.id.phrase_4:
			case R.id.phrase_5:
				Functions.statisticsCount(stockCode,
						20077);
				EditText editText = commentEdit;
				String textToAdd = ((TextView) view).getText().toString();
				int start = editText.getSelectionStart();
				if (start < 0) {
					start = editText.getText().length();
				}
				editText.getText().insert(start, textToAdd);
				break;
		}
	}

	/**
	 * Showing uses SHOW_FORCED on the view; hiding uses the view's window token.
	 */
	private void toggleSoftInput(Boolean show, View editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Panel ids for switchPanel; any other value changes nothing.
	 */
	private static final int SWITCH_PANEL_NONE = 0x01;
	private static final int SWITCH_PANEL_TEXT = 0x02;
	private static final int SWITCH_PANEL_ADD = 0x03;
	private static final int SWITCH_PANEL_EMOJI = 0x04;

	public void switchPanel(int panelID) {
		if (panelID == SWITCH_PANEL_NONE) {
			commentMenu.setVisibility(View.GONE);
			addToolLayout.setVisibility(View.GONE);
			phraseList.setVisibility(View.GONE);
			addIcon.setVisibility(View.GONE);
			toggleSoftInput(false, commentEdit);
		} else if (panelID == SWITCH_PANEL_TEXT) {
			commentMenu.setVisibility(View.VISIBLE);
			addToolLayout.setVisibility(View.GONE);
			phraseList.setVisibility(View.GONE);
			addIcon.setVisibility(View.VISIBLE);
			keyboardIcon.setVisibility(View.GONE);
			toggleSoftInput(true, commentEdit);
		} else if (panelID == SWITCH_PANEL_ADD) {
				addIcon.setVisibility(View.GONE);
				addToolLayout.setVisibility(View.GONE);
				commentMenu.setVisibility(View.VISIBLE);
				toggleSoftInput(false, commentEdit);
				keyboardIcon.setVisibility(View.VISIBLE);
				uiHandler.sendEmptyMessageDelayed(222, 100);
		} else if (panelID == SWITCH_PANEL_EMOJI) {
			toggleSoftInput(false, commentEdit);
			phraseList.setVisibility(View.GONE);

			if (emojiPanel == null) {
				emojiPanel = new FacePanel(this, addToolLayout);
				emojiPanel.listener = faceSelectListener;
			}

			addToolLayout.setVisibility(View.VISIBLE);
		}
	}}
