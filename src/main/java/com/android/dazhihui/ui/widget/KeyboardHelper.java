/*
 * Drives an on-screen numeric keypad held in a FrameLayout of the given root view and feeds its
 * presses into an EditText. The constructor looks up every button and gives all of them one click
 * listener. That listener maps each button id either to a KeyboardListener callback (left buttons
 * 1 to 4 and right button 2) or to a key code sent to keyListener. keyListener edits whichever
 * EditText was last passed to the constructor or to attachEditText. attachEditText shows the pad,
 * hideKeyboard hides it and reports onClose, and setTradeMode restyles the confirm button.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.android.dazhihui.R;

public final class KeyboardHelper
{

	private View rootView;

	private Button leftButton1;
	private Button leftButton2;
	private Button leftButton3;
	private Button leftButton4;
	private Button leftButton5;
	private Button middleButton0;
	private Button middleButton1;
	private Button middleButton2;
	private Button middleButton3;
	private Button middleButton4;
	private Button middleButton5;
	private Button middleButton6;
	private Button middleButton7;
	private Button middleButton8;
	private Button middleButton9;
	private Button middleButton000;
	private ImageButton closeButton;
	private ImageButton rightButton1;
	private Button rightButton2;

	/**
	 * Container of the whole pad; its visibility is what attachEditText and hideKeyboard toggle.
	 */
	private FrameLayout keyboardLayout;

	/**
	 * Used to reach the input method service and to load the buy and sell text color lists in
	 * setTradeMode.
	 */
	private Context context;

	public KeyboardHelper(View rootView, Context context, EditText editText)
	{
		this.rootView = rootView;
		this.context = context;
		this.editText = editText;

		// Every lookup and cast assumes rootView holds the keypad layout with these ids and view
		// types; a missing id returns null and the setOnClickListener calls below would throw.
		this.keyboardLayout = (FrameLayout) rootView.findViewById(R.id.fl_keyboard);
		this.leftButton1 = (Button) rootView.findViewById(R.id.keyboard_left_button_1);
		this.leftButton2 = (Button) rootView.findViewById(R.id.keyboard_left_button_2);
		this.leftButton3 = (Button) rootView.findViewById(R.id.keyboard_left_button_3);
		this.leftButton4 = (Button) rootView.findViewById(R.id.keyboard_left_button_4);
		this.leftButton5 = (Button) rootView.findViewById(R.id.keyboard_left_button_5);

		this.middleButton0 = (Button) rootView.findViewById(R.id.keyboard_middle_button_0);
		this.middleButton1 = (Button) rootView.findViewById(R.id.keyboard_middle_button_1);
		this.middleButton2 = (Button) rootView.findViewById(R.id.keyboard_middle_button_2);
		this.middleButton3 = (Button) rootView.findViewById(R.id.keyboard_middle_button_3);
		this.middleButton4 = (Button) rootView.findViewById(R.id.keyboard_middle_button_4);
		this.middleButton5 = (Button) rootView.findViewById(R.id.keyboard_middle_button_5);
		this.middleButton6 = (Button) rootView.findViewById(R.id.keyboard_middle_button_6);
		this.middleButton7 = (Button) rootView.findViewById(R.id.keyboard_middle_button_7);
		this.middleButton8 = (Button) rootView.findViewById(R.id.keyboard_middle_button_8);
		this.middleButton9 = (Button) rootView.findViewById(R.id.keyboard_middle_button_9);
		this.middleButton000 = (Button) rootView.findViewById(R.id.keyboard_middle_button_000);
		this.closeButton = (ImageButton) rootView.findViewById(R.id.keyboard_middle_button_close);

		this.rightButton1 = (ImageButton) rootView.findViewById(R.id.keyboard_right_button_1);
		this.rightButton2 = (Button) rootView.findViewById(R.id.keyboard_right_button_2);

		// All buttons share buttonClickListener, which tells them apart only by view id.
		this.leftButton1.setOnClickListener(this.buttonClickListener);
		this.leftButton2.setOnClickListener(this.buttonClickListener);
		this.leftButton3.setOnClickListener(this.buttonClickListener);
		this.leftButton4.setOnClickListener(this.buttonClickListener);
		this.leftButton5.setOnClickListener(this.buttonClickListener);

		this.middleButton0.setOnClickListener(this.buttonClickListener);
		this.middleButton1.setOnClickListener(this.buttonClickListener);
		this.middleButton2.setOnClickListener(this.buttonClickListener);
		this.middleButton3.setOnClickListener(this.buttonClickListener);
		this.middleButton4.setOnClickListener(this.buttonClickListener);
		this.middleButton5.setOnClickListener(this.buttonClickListener);
		this.middleButton6.setOnClickListener(this.buttonClickListener);
		this.middleButton7.setOnClickListener(this.buttonClickListener);
		this.middleButton8.setOnClickListener(this.buttonClickListener);
		this.middleButton9.setOnClickListener(this.buttonClickListener);
		this.middleButton000.setOnClickListener(this.buttonClickListener);
		this.closeButton.setOnClickListener(this.buttonClickListener);

		this.rightButton1.setOnClickListener(this.buttonClickListener);
		this.rightButton2.setOnClickListener(this.buttonClickListener);

	}

	/**
	 * Target of every edit made by keyListener; it is read at press time, so replacing it in
	 * attachEditText redirects all later input.
	 */
	EditText editText;

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it. Each branch does nothing while its listener is null.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// Left buttons 1 to 4 carry no text input; they only notify the KeyboardListener.
			if (id == R.id.keyboard_left_button_1)
			{
				if (listener != null)
					listener.onButton1();
			} else if (id == R.id.keyboard_left_button_2)
			{
				if (listener != null)
					listener.onButton2();
			} else if (id == R.id.keyboard_left_button_3)
			{
				if (listener != null)
					listener.onButton3();
			} else if (id == R.id.keyboard_left_button_4)
			{
				if (listener != null)
					listener.onButton4();
			} else if (id == R.id.keyboard_left_button_5)
			{
				// Left button 5 types a decimal point; character literals are widened to their
				// char codes, e.g. '7' is passed as 55 and cast back to "7" when inserted.
				if (keyListener != null)
					keyListener.onKey('.', null);
			} else if (id == R.id.keyboard_middle_button_0)
			{
				if (keyListener != null)
					keyListener.onKey('0', null);
			} else if (id == R.id.keyboard_middle_button_1)
			{
				if (keyListener != null)
					keyListener.onKey('1', null);
			} else if (id == R.id.keyboard_middle_button_2)
			{
				if (keyListener != null)
					keyListener.onKey('2', null);
			} else if (id == R.id.keyboard_middle_button_3)
			{
				if (keyListener != null)
					keyListener.onKey('3', null);
			} else if (id == R.id.keyboard_middle_button_4)
			{
				if (keyListener != null)
					keyListener.onKey('4', null);
			} else if (id == R.id.keyboard_middle_button_5)
			{
				if (keyListener != null)
					keyListener.onKey('5', null);
			} else if (id == R.id.keyboard_middle_button_6)
			{
				if (keyListener != null)
					keyListener.onKey('6', null);
			} else if (id == R.id.keyboard_middle_button_7)
			{
				if (keyListener != null)
					keyListener.onKey('7', null);
			} else if (id == R.id.keyboard_middle_button_8)
			{
				if (keyListener != null)
					keyListener.onKey('8', null);
			} else if (id == R.id.keyboard_middle_button_9)
			{
				if (keyListener != null)
					keyListener.onKey('9', null);
			} else if (id == R.id.keyboard_middle_button_000)
			{
				// 99000 is a code of this pad's own, matched by keyListener's branch that adds
				// three zeros.
				if (keyListener != null)
					keyListener.onKey(99000, null);
			} else if (id == R.id.keyboard_middle_button_close)
			{
				// -3 and -5 equal Keyboard.KEYCODE_CANCEL and Keyboard.KEYCODE_DELETE, which
				// keyListener treats as close and backspace.
				if (keyListener != null)
					keyListener.onKey(-3, null);
			} else if (id == R.id.keyboard_right_button_1)
			{
				if (keyListener != null)
					keyListener.onKey(-5, null);
			} else if (id == R.id.keyboard_right_button_2)
			{
				// The confirm button only notifies the listener; it neither hides the pad nor
				// changes the text.
				if (listener != null)
					listener.onConfirm();
			}
		}
	};

	/**
	 * Turns key codes into edits of editText at its current cursor. Only onKey does work; the
	 * swipe, text, press and release callbacks are empty.
	 */
	KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener()
	{

		public void onKey(int primaryCode, int[] keyCodes)
		{
			// 获得当前编辑器中可编辑内容
			Editable editable = editText.getText();

			// 获得当前光标所在位置
			int start = editText.getSelectionStart();

			if (primaryCode == -3)
			{// 关闭
				// Closing goes through hideKeyboard, so it also fires listener.onClose.
				hideKeyboard();
			} else if (primaryCode == -5)
			{// 删除
				if (editable != null && editable.length() > 0)
				{
					// Removes the one character left of the cursor, e.g. text "123" with the
					// cursor at 2 becomes "13"; with the cursor at 0 nothing changes.
					if (start > 0)
					{
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == 99000)
			{// 输入3个0
				// Unlike the digit keys, both paths put "000" at the end of the text rather than
				// at the cursor; the setText path replaces the whole content.
				if (editText.getText() != null && !editText.getText().equals(""))
				{
					editText.append("000");
				} else
				{
					editText.setText("000");
				}
			} else
			{
				// 插入字符
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		public void swipeUp()
		{
		}

		public void swipeRight()
		{
		}

		public void swipeLeft()
		{
		}

		public void swipeDown()
		{
		}

		public void onText(CharSequence text)
		{
		}

		public void onRelease(int primaryCode)
		{
		}

		public void onPress(int primaryCode)
		{
		}
	};

	/**
	 * Modes 1, 9, 5 and 7 give the confirm button the buy background and text colors, modes 2, 10,
	 * 6 and 8 the sell style, each with its own Chinese label. Any other mode leaves the button as
	 * it was.
	 */
	public void setTradeMode(int mode)
	{
		if (mode == 1 || mode == 9)
		{

			this.rightButton2.setText("买入");
			this.rightButton2.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			this.rightButton2.setTextColor(this.context.getResources().getColorStateList(
					R.color.wt_button_buy_text_color));

		} else if (mode == 2 || mode == 10)
		{

			this.rightButton2.setText("卖出");
			this.rightButton2.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			this.rightButton2.setTextColor(this.context.getResources().getColorStateList(
					R.color.wt_button_sell_text_color));

		} else if (mode == 6)
		{

			this.rightButton2.setText("担保卖出");
			this.rightButton2.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			this.rightButton2.setTextColor(this.context.getResources().getColorStateList(
					R.color.wt_button_sell_text_color));

		} else if (mode == 5)
		{

			this.rightButton2.setText("担保买入");
			this.rightButton2.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			this.rightButton2.setTextColor(this.context.getResources().getColorStateList(
					R.color.wt_button_buy_text_color));

		} else if (mode == 8)
		{

			this.rightButton2.setText("融券卖出");
			this.rightButton2.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			this.rightButton2.setTextColor(this.context.getResources().getColorStateList(
					R.color.wt_button_sell_text_color));

		} else if (mode == 7)
		{

			this.rightButton2.setText("融资买入");
			this.rightButton2.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			this.rightButton2.setTextColor(this.context.getResources().getColorStateList(
					R.color.wt_button_buy_text_color));

		}
	}

	/**
	 * Switches keyListener to a new EditText and shows the pad. The system soft keyboard is hidden
	 * first so it does not cover or compete with this pad.
	 */
	public void attachEditText(EditText editText)
	{

		this.editText = editText;
		// Make the other keyboard view disappear.
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 设置显示或隐藏
		int visibility = keyboardLayout.getVisibility();
		// Only ever makes the pad visible; calling again while it is shown changes nothing here.
		if (visibility == View.GONE || visibility == View.INVISIBLE)
		{
			keyboardLayout.setVisibility(View.VISIBLE);
		}

		// Places the cursor after the last character so typed keys append, e.g. text "12.5" gets
		// position 4.
		Selection.setSelection(editText.getText(), editText.getText().length());
	}

	/**
	 * Hides the pad if shown, but notifies onClose on every call, even when the pad was already
	 * hidden.
	 */
	public void hideKeyboard()
	{
		if (keyboardLayout.getVisibility() == View.VISIBLE)
		{
			keyboardLayout.setVisibility(View.GONE);
		}
		if (listener != null)
		{
			listener.onClose();
		}
	}

	/**
	 * Callbacks for the non-typing buttons: onButton1 to onButton4 for left buttons 1 to 4,
	 * onConfirm for right button 2, onClose for each hideKeyboard call.
	 */
	public interface KeyboardListener
	{
		public void onButton1();

		public void onButton2();

		public void onButton3();

		public void onButton4();

		public void onConfirm();

		public void onClose();
	}

	/**
	 * Package-visible and null until assigned; while null, the non-typing buttons and closing send
	 * no callbacks.
	 */
	KeyboardListener listener = null;

}
