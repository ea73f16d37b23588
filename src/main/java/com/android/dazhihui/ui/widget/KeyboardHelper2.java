/*
 * Runs a KeyboardView found in the activity, switching between a letter keyboard and a symbol
 * keyboard built from XML, and types its key codes into the current EditText. showKeyboard hides
 * the system input method, then shuffles or restores the letter and digit keys. It makes the view
 * visible and, 100 ms later, moves the scroll view up so the field sits above the keyboard;
 * hideKeyboard undoes that move. keyListener handles shift, mode switch, delete, done,
 * cursor-right and a switch to the system keyboard. shuffleKeys saves the original letter and
 * digit keys once into letterKeys and symbolKeys, and showKeyboard writes them back when shuffling
 * is off.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class KeyboardHelper2
{
	

	/**
	 * Pixels the scroll view was moved up by the last offset task; hideKeyboard moves it back by
	 * this amount and resets it to 0.
	 */
	int scrollOffset = 0;

	private Activity activity;

	private ImageView hideButton;

	Keyboard letterKeyboard;
	Keyboard symbolKeyboard;

	/**
	 * Mode restored by selectKeyAtX; setEditText stores the mode in force here before forcing the
	 * symbol keyboard.
	 */
	private boolean savedSymbolMode = true;
	public boolean symbolMode = true;
	/**
	 * Whether the letter labels on letterKeyboard are currently upper case; toggled by the shift
	 * key.
	 */
	public boolean shifted = false;
	/**
	 * If set, receives the done key instead of the keyboard hiding itself.
	 */
	public InputHelperListener doneListener = null;

	KeyboardView keyboardView;

	Context context;

	EditText editText;

	boolean keysSaved;

	/**
	 * Set when the code-10000 key hands input to the system keyboard; cleared by showKeyboard.
	 */
	public boolean softInputRequested ;

	View scrollView;

	/**
	 * When true, showKeyboard and the mode key shuffle the letter and digit keys; when false,
	 * showKeyboard restores any saved originals.
	 */
	public boolean shuffleEnabled = false;

	InputMethodManager inputMethodManager;

	/**
	 * Pending delayed scroll adjustment; the task runs only while this field still refers to it,
	 * so clearing or replacing the field cancels it.
	 */
	private Runnable offsetTask;

	public KeyboardHelper2(Activity activity, Context context, EditText editText, ScrollView scrollView)
	{
		this.activity = activity;
		this.context = context;
		this.editText = editText;
		this.scrollView = scrollView;

		// Both keyboards are built once, and their Key objects are later relabelled in place by
		// shift and shuffle.
		letterKeyboard = new Keyboard(context, R.xml.dzh_qwerty);
		symbolKeyboard = new Keyboard(context, R.xml.symbols2);

		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		hideButton = (ImageView) activity.findViewById(R.id.keyboard_login_hide);

		// Starts on the symbol keyboard; keyListener is a field initializer, so it already exists
		// here.
		keyboardView.setKeyboard(symbolKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyListener);

		keysSaved = false;

		softInputRequested = false;

	}

	/**
	 * Retargets input to another field and forces the symbol keyboard, keeping the previous mode
	 * in savedSymbolMode for selectKeyAtX.
	 */
	public void setEditText(EditText editText)
	{
		savedSymbolMode = symbolMode;
		symbolMode = true;
		this.editText = editText;
		keyboardView.setKeyboard(symbolKeyboard);
		keyboardView.setOnKeyboardActionListener(keyListener);
	}

	/**
	 * Maps a touch x inside the field to a cursor index, assuming every character has the same
	 * width: index = (x − left padding) / whole text width × length. E.g. text "12345" 100 px
	 * wide, padding 10, x = 60 gives 50/100 × 5 = 2.5, truncated to 2. Results past the end are
	 * clamped to the length, negative ones leave the cursor alone, and the mode saved by
	 * setEditText is then restored.
	 */
	public void selectKeyAtX(float x)
	{
		if (this.editText.getText() == null || this.editText.getText().toString().equals(""))
		{
			return;
		}

		int singleTextWidth = DrawUtils.measureTextWidthBySize(this.editText.getText().toString(),
				this.editText.getTextSize());

		int keyIndex = (int) ((x - this.editText.getPaddingLeft()) / singleTextWidth * this.editText.getText()
				.toString().length());

		if (keyIndex > this.editText.getText().toString().length())
			keyIndex = this.editText.getText().toString().length();

		if (keyIndex >= 0)
			this.editText.setSelection(keyIndex);

		if (savedSymbolMode)
		{
			symbolMode = true;
			keyboardView.setKeyboard(symbolKeyboard);
			Functions.statisticsUserAction("", 1178);
		} else
		{
			symbolMode = false;
			keyboardView.setKeyboard(letterKeyboard);
			Functions.statisticsUserAction("", 1069);
		}
	}

	/**
	 * hideKeyboard runs first to undo any earlier scroll move and cancel a pending offset task.
	 * The view is therefore never VISIBLE when its visibility is read below, so the show branch
	 * always runs.
	 */
	public void showKeyboard()
	{
		hideKeyboard();

		softInputRequested = false;

		// Make the other keyboard view disappear.
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		this.inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		this.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		keysSaved = true;

		int visibility = keyboardView.getVisibility();

		// 设置显示为随机数字
		if (shuffleEnabled)
		{
			// Shuffles only the keyboard now on the view; the other one is shuffled when the mode
			// key switches to it.
			shuffleKeys(keyboardView.getKeyboard());
			keyboardView.invalidateAllKeys();
		} else
		{
			// 先判断下之前是否随机过Key
			if (letterKeys != null)
			{
				if (symbolKeys != null)
				{
					if (keyboardView.getKeyboard() != null)
					{// 设置正常模式
						// 恢复字母键盘原始按键
						List<Key> keys = letterKeyboard.getKeys();
						List<Key> letterOrDigitKey = new ArrayList<Key>();
						int count = keys.size();
						for (int i = 0; i < count; i++)
						{
							Key key = keys.get(i);
							CharSequence label = key.label;
							// isLetter lower-cases first, so upper-case keys after shift are still
							// found and get their saved label and code back.
							if (label != null
									&& (isLetter(label.toString()) || isDigit(label.toString())))
							{
								letterOrDigitKey.add(key);
							}
						}
						count = letterOrDigitKey.size();
						for (int i = 0; i < count; i++)
						{
							Key key = letterOrDigitKey.get(i);
							KeyEntry temp = letterKeys.get(i);
							key.label = temp.label;
							key.codes[0] = temp.code;
						}

						// 同理恢复符号键盘原始按键
						keys = symbolKeyboard.getKeys();
						letterOrDigitKey = new ArrayList<Key>();
						count = keys.size();
						for (int i = 0; i < count; i++)
						{
							Key key = keys.get(i);
							CharSequence label = key.label;
							if (label != null
									&& (isLetter(label.toString()) || isDigit(label.toString())))
							{
								letterOrDigitKey.add(key);
							}
						}
						count = letterOrDigitKey.size();
						for (int i = 0; i < count; i++)
						{
							Key key = letterOrDigitKey.get(i);
							KeyEntry temp = symbolKeys.get(i);
							key.label = temp.label;
							key.codes[0] = temp.code;
						}
					}
				}
			}
		}

		// 设置显示或隐藏
		if (visibility == View.GONE || visibility == View.INVISIBLE)
		{
			keyboardView.setVisibility(View.VISIBLE);
			// Once the keyboard is laid out, measures how far the field bottom plus 6 px lies
			// below the keyboard top and moves the scroll view up that much. E.g. field top 900,
			// height 80, keyboard top 950: 900 + 80 + 6 − 950 = 36, so it moves up 36 px; a result
			// of 0 or less moves nothing.
			offsetTask = new Runnable()
			{
				@Override
				public void run()
				{
					// A task cleared by hideKeyboard or replaced by a newer showKeyboard does
					// nothing.
					if (offsetTask != this)
						return;
					offsetTask = null;
					int[] keyboardLocation = new int[2];
					keyboardView.getLocationOnScreen(keyboardLocation);
					int[] editTextLocation = new int[2];
					editText.getLocationOnScreen(editTextLocation);
					int editTextHeight = editText.getMeasuredHeight();
					scrollOffset = editTextLocation[1] + editTextHeight
							+ 6 - keyboardLocation[1];
					if (scrollOffset > 0 && scrollView != null)
						scrollView.offsetTopAndBottom(-scrollOffset);
				}
			};
			// new Handler() binds to the calling thread's looper, so showKeyboard must run on a
			// looper thread such as the UI thread.
			new Handler().postDelayed(offsetTask, 100L);
		}
	}

	/**
	 * Undoes the scroll move before hiding, so a show and hide pair leaves the scroll view where
	 * it started. INVISIBLE keeps the view's space in the layout.
	 */
	public void hideKeyboard()
	{
		int visibility = keyboardView.getVisibility();
		offsetTask = null;
		if (scrollOffset > 0 && scrollView != null)
		{
			scrollView.offsetTopAndBottom(scrollOffset);
			scrollOffset = 0;
		}

		if (visibility == View.VISIBLE)
		{
			keyboardView.setVisibility(View.INVISIBLE);
		}

	}

	public boolean isShowing()
	{
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener()
	{

		public void onKey(int primaryCode, int[] keyCodes)
		{
			// 获得当前编辑器中可编辑内容
			Editable editable = editText.getText();

			// 获得当前光标所在位置
			int start = editText.getSelectionStart();

			// Codes -1 to -5 equal Keyboard's KEYCODE_SHIFT, KEYCODE_MODE_CHANGE, KEYCODE_CANCEL,
			// KEYCODE_DONE and KEYCODE_DELETE; 10000 and 57421 are codes of this layout; any other
			// code is inserted at the cursor as one char.
			if (primaryCode == -4)
			{// 完成
				if (doneListener != null)
				{
					doneListener.onDone();
				} else
				{
					hideKeyboard();
				}
			} else if (primaryCode == -3)
			{// 关闭
				hideKeyboard();
			} else if (primaryCode == -5)
			{// 删除
				// Removes the character before the cursor; at position 0 or on empty text nothing
				// happens.
				if (editable != null && editable.length() > 0)
				{
					if (start > 0)
					{
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == -1)
			{// 大小写切换，将键盘切换为全字母键盘
				// Shift flips the case of every letter key on letterKeyboard in place, changing
				// label and primary code together by 32, e.g. 'a' (97) becomes 'A' (65). It then
				// shows letterKeyboard even if the symbol keyboard was active.
				List<Key> keys = letterKeyboard.getKeys();
				if (shifted)
				{
					shifted = false;
					for (Key key : keys)
					{
						if (key.label != null && isLetter(key.label.toString()))
						{
							key.label = key.label.toString().toLowerCase();
							key.codes[0] = key.codes[0] + 32;
						}
					}
				} else
				{
					shifted = true;
					for (Key key : keys)
					{
						if (key.label != null && isLetter(key.label.toString()))
						{

							key.label = key.label.toString().toUpperCase();

							key.codes[0] = key.codes[0] - 32;
						}
					}
				}

				symbolMode = false;
				keyboardView.setKeyboard(letterKeyboard);
			} else if (primaryCode == -2)
			{
				// Toggles between the two keyboards, reshuffling the one shown when shuffling is
				// on.
				if (symbolMode)
				{
					symbolMode = false;
					keyboardView.setKeyboard(letterKeyboard);
					if (shuffleEnabled)
						shuffleKeys(letterKeyboard);
					Functions.statisticsUserAction("", 1069);
				} else
				{
					symbolMode = true;
					keyboardView.setKeyboard(symbolKeyboard);
					if (shuffleEnabled)
						shuffleKeys(symbolKeyboard);
					Functions.statisticsUserAction("", 1178);
				}
			} else if (primaryCode == 10000)
			{
				// The flag stays true until the next showKeyboard, so callers can tell this hide
				// was a switch to the system keyboard.
				softInputRequested = true;
				hideKeyboard();
				inputMethodManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editText, 0);
			} else if (primaryCode == 57421)
			{// 光标右移
				// Moves the cursor one place right, stopping at the end of the text.
				if (start < editText.length())
					editText.setSelection(start + 1);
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
	 * True when str, lower-cased, occurs in the alphabet string: single letters of either case
	 * pass, and so does a run of consecutive letters such as "ab", but not "ba".
	 */
	static boolean isLetter(String str)
	{
		return "abcdefghijklmnopqrstuvwxyz".indexOf(str.toLowerCase()) >= 0;
	}

	/**
	 * Accepts exactly one character from 0 to 9; null or longer strings give false.
	 */
	private static boolean isDigit(String key)
	{
		if (key == null || key.length() != 1)
			return false;

		int index = "0123456789".indexOf(key);
		return index >= 0;
	}

	// 键盘随机显示----------------------------------------------------------

	final class KeyEntry
	{
		/**
		 * Primary key code and label, copied from or written back to a Key.
		 */
		Integer code;
		String label;

		public KeyEntry(Integer code, String label)
		{
			this.code = code;
			this.label = label;
		}
	}

	/**
	 * Original letter and digit keys of each keyboard in getKeys order, saved on the first
	 * shuffleKeys call and used by showKeyboard to undo shuffling.
	 */
	private ArrayList<KeyEntry> letterKeys;
	private ArrayList<KeyEntry> symbolKeys;

	/**
	 * Randomly swaps labels and primary codes among the letter and digit keys of the given
	 * keyboard; key positions and all other keys stay as they are. The first call also saves both
	 * keyboards, holding whatever labels they had then, including shifted case.
	 */
	final void shuffleKeys(Keyboard keyboard)
	{
		if (keyboard == null)
			return;

		// Copies are taken only once; later shuffles keep the first copy.
		if (letterKeys == null && symbolKeys == null)
		{
			List<Key> keys = letterKeyboard.getKeys();
			letterKeys = new ArrayList<KeyEntry>();
			int count = keys.size();
			for (int i = 0; i < count; i++)
			{
				CharSequence label = keys.get(i).label;
				if (label != null && (isLetter(label.toString()) || isDigit(label.toString())))
				{
					letterKeys.add(new KeyEntry(Integer.valueOf(keys.get(i).codes[0]), keys.get(i).label
							.toString()));
				}
			}

			// 同理保存符号键盘的按键
			keys = symbolKeyboard.getKeys();
			symbolKeys = new ArrayList<KeyEntry>();
			count = keys.size();
			for (int i = 0; i < count; i++)
			{
				CharSequence label = keys.get(i).label;
				if (label != null && (isLetter(label.toString()) || isDigit(label.toString())))
				{
					symbolKeys.add(new KeyEntry(Integer.valueOf(keys.get(i).codes[0]), keys.get(i).label
							.toString()));
				}
			}
		}
		List<Key> keys = keyboard.getKeys();
		ArrayList<Key> letterKeyList = new ArrayList<Key>();
		int count = keys.size();
		for (int i = 0; i < count; i++)
		{
			Key key = keys.get(i);
			CharSequence label = key.label;
			if (label != null && (isLetter(label.toString()) || isDigit(label.toString())))
			{
				letterKeyList.add(key);
			}
		}
		count = letterKeyList.size();
		ArrayList<KeyEntry> chars = new ArrayList<KeyEntry>();
		LinkedList<KeyEntry> chars2 = new LinkedList<KeyEntry>();
		for (int i = 0; i < count; i++)
		{
			chars2.add(new KeyEntry(Integer.valueOf(letterKeyList.get(i).codes[0]), letterKeyList.get(i).label
					.toString()));
		}
		Random random = new SecureRandom();
		random.setSeed(SystemClock.currentThreadTimeMillis());

		// Draws without replacement: each step picks a random remaining entry and removes it, so
		// every order can occur, e.g. with 3 keys nextInt(3), then nextInt(2), then nextInt(1).
		for (int i = 0; i < count; i++)
		{
			int index = random.nextInt(count - i);
			KeyEntry theChar = chars2.get(index);
			chars.add(new KeyEntry(theChar.code, theChar.label));
			chars2.remove(index);
		}
		count = letterKeyList.size();
		// Writes the drawn entries back in key order, so the i-th letter or digit key takes the
		// i-th drawn label and code.
		for (int i = 0; i < count; i++)
		{
			Key key = letterKeyList.get(i);

			KeyEntry keyEntry = chars.get(i);
			key.label = keyEntry.label;
			key.codes[0] = keyEntry.code;
		}
	}
	
	
	/**
	 * Callback for the done key; when one is set, keyListener leaves hiding the keyboard to it.
	 */
	public interface InputHelperListener
	{
		public void onDone();
	}
	

}
