/*
 * Drives an on-screen KeyboardView that edits one EditText, switching between a letter layout and
 * a symbols layout loaded from XML. The key listener turns each key code into an action: negative
 * codes close, delete, shift or switch layouts, two codes move the cursor, 10000 hands input to
 * the system keyboard, codes found in specialCodes write a fixed digit prefix, and any other code
 * is inserted as a character at the cursor. The shiftOn and symbolsShown flags track the current
 * mode, and shift rewrites the qwerty layout's keys in place. The three constructors differ only
 * in where they look up keyboard_view, and each starts on the symbols layout.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.util.Functions;

import java.util.List;

public final class KeyboardHelper3 {
    KeyboardCallback callback;
    private Activity activity;
    Context context;
    EditText editText;
    InputMethodManager inputMethodManager;
    KeyboardView keyboardView;
    Keyboard qwertyKeyboard;
    private View parentView;
    Keyboard symbolsKeyboard;
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        public final void onKey(int primaryCode, int[] keyCodes) {
            int i = 0;
            Editable editable = KeyboardHelper3.this.editText.getText();
            int start = KeyboardHelper3.this.editText.getSelectionStart();
            // The done key hides the view only while callback is null; when a callback is set,
            // this branch does nothing.
            if (primaryCode == -3) {
                if (KeyboardHelper3.this.callback == null) {
                    KeyboardHelper3.this.hideKeyboardView();
                }
            } else if (primaryCode == -5) {
                // Deletes the one character before the cursor; the start > 0 guard skips a cursor
                // at position 0 and the -1 that getSelectionStart returns when there is no
                // selection.
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == -1) {
                KeyboardHelper3 keyboardHelper3 = KeyboardHelper3.this;
                // Shift rewrites every letter key of the qwerty layout in place, changing both the
                // label case and codes[0] by 32, which is the ASCII gap between cases: 'a' (97)
                // becomes 'A' (65) and back again. Keys whose label is null or not a letter keep
                // their code.
                List<Keyboard.Key> keys = keyboardHelper3.qwertyKeyboard.getKeys();
                if (keyboardHelper3.shiftOn) {
                    keyboardHelper3.shiftOn = false;
                    for (Keyboard.Key key : keys) {
                        if (key.label != null && KeyboardHelper3.isLetter(key.label.toString())) {
                            key.label = key.label.toString().toLowerCase();
                            key.codes[0] = key.codes[0] + 32;
                        }
                    }
                } else {
                    keyboardHelper3.shiftOn = true;
                    for (Keyboard.Key key : keys) {
                        if (key.label != null && KeyboardHelper3.isLetter(key.label.toString())) {
                            key.label = key.label.toString().toUpperCase();
                            key.codes[0] = key.codes[0] - 32;
                        }
                    }
                }
                // Setting the same keyboard again makes the view redraw, so the new labels appear.
                KeyboardHelper3.this.keyboardView.setKeyboard(KeyboardHelper3.this.qwertyKeyboard);
            } else if (primaryCode == -2) {
                // Toggles between the two layouts, and each direction records its own user-action
                // id.
                if (KeyboardHelper3.this.symbolsShown) {
                    KeyboardHelper3.this.symbolsShown = false;
                    KeyboardHelper3.this.keyboardView.setKeyboard(KeyboardHelper3.this.qwertyKeyboard);
                    Functions.recordUserAction("", 1069);
                    return;
                }
                KeyboardHelper3.this.symbolsShown = true;
                KeyboardHelper3.this.keyboardView.setKeyboard(KeyboardHelper3.this.symbolsKeyboard);
                Functions.recordUserAction("", 1178);
            } else if (primaryCode == 57419) {
                // 57419 and 57421 move the cursor one place left or right, clamped at 0 and at the
                // text length.
                if (start > 0) {
                    KeyboardHelper3.this.editText.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) {
                if (start < KeyboardHelper3.this.editText.length()) {
                    KeyboardHelper3.this.editText.setSelection(start + 1);
                }
            } else if (primaryCode == 10000) {
                // Switch to the system input method
                KeyboardHelper3 helper = KeyboardHelper3.this;
                helper.hideKeyboardView();
                // The manager is fetched again here, and the system keyboard is shown with no
                // flags after this view is hidden.
                helper.inputMethodManager = (InputMethodManager) helper.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                helper.inputMethodManager.showSoftInput(helper.editText, 0);
            } else {
                // Keys that enter a stock code prefix
                while (i < KeyboardHelper3.this.specialCodes.length) {
                    // specialCodes and specialTexts are parallel arrays, so a match at index i
                    // writes specialTexts[i]; for example, 99003 gives "688". The text goes to the
                    // end of the field rather than the cursor, and the return stops the
                    // fall-through insert below.
                    if (primaryCode != KeyboardHelper3.this.specialCodes[i]) {
                        i++;
                    } else if (KeyboardHelper3.this.editText.getText() == null || KeyboardHelper3.this.editText.getText().equals("")) {
                        KeyboardHelper3.this.editText.setText(KeyboardHelper3.this.specialTexts[i]);
                        return;
                    } else {
                        KeyboardHelper3.this.editText.append(KeyboardHelper3.this.specialTexts[i]);
                        return;
                    }
                }
                // Every other code is taken as a character and inserted at the cursor, e.g. 49
                // inserts "1".
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        public final void onPress(int primaryCode) {
        }

        public final void onRelease(int primaryCode) {
        }

        public final void onText(CharSequence text) {
        }

        public final void swipeDown() {
        }

        public final void swipeLeft() {
        }

        public final void swipeRight() {
        }

        public final void swipeUp() {
        }
    };
    /**
     * Must stay the same length as specialTexts, because onKey indexes both arrays with one loop
     * index.
     */
    int[] specialCodes;
    String[] specialTexts;
    public boolean shiftOn = false;
    /**
     * Starts true to match the constructors, which show symbolsKeyboard first.
     */
    public boolean symbolsShown = true;

    public interface KeyboardCallback {
    }

    /**
     * The activity's layout must contain keyboard_view; this instance's listener replaces any
     * listener the view already had.
     */
    public KeyboardHelper3(Activity activity, Context context, EditText editText) {
        this.specialCodes = new int[]{99003, 99004, 99060, 99000, 99300};
        this.specialTexts = new String[]{"688", "002", "600", "000", "300"};
        this.activity = activity;
        this.context = context;
        this.editText = editText;
        this.qwertyKeyboard = new Keyboard(this.context, R.xml.dzh_qwerty);
        this.symbolsKeyboard = new Keyboard(context, R.xml.dzh_symbols);
        this.keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        this.keyboardView.setKeyboard(this.symbolsKeyboard);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(true);
        this.keyboardView.setOnKeyboardActionListener(this.keyListener);
    }

    /**
     * Looks up keyboard_view inside the given view instead of the activity, though it still keeps
     * the activity.
     */
    public KeyboardHelper3(Activity activity, Context context, EditText editText, View view) {
        this.specialCodes = new int[]{99003, 99004, 99060, 99000, 99300};
        this.specialTexts = new String[]{"688", "002", "600", "000", "300"};
        this.activity = activity;
        this.context = context;
        this.editText = editText;
        this.qwertyKeyboard = new Keyboard(this.context, R.xml.dzh_qwerty);
        this.symbolsKeyboard = new Keyboard(context, R.xml.dzh_symbols);
        this.keyboardView = (KeyboardView) view.findViewById(R.id.keyboard_view);
        this.keyboardView.setKeyboard(this.symbolsKeyboard);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(true);
        this.keyboardView.setOnKeyboardActionListener(this.keyListener);
    }

    /**
     * Takes no activity; the keyboard view is found inside contentView, which is kept as
     * parentView.
     */
    public KeyboardHelper3(View contentView, Context context, EditText editText) {
        this.specialCodes = new int[]{99003, 99004, 99060, 99000, 99300};
        this.specialTexts = new String[]{"688", "002", "600", "000", "300"};
        this.parentView = contentView;
        this.context = context;
        this.editText = editText;
        this.qwertyKeyboard = new Keyboard(this.context, R.xml.dzh_qwerty);
        this.symbolsKeyboard = new Keyboard(context, R.xml.dzh_symbols);
        this.keyboardView = (KeyboardView) contentView.findViewById(R.id.keyboard_view);
        this.keyboardView.setKeyboard(this.symbolsKeyboard);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(true);
        this.keyboardView.setOnKeyboardActionListener(this.keyListener);
    }

    /**
     * Hides with HIDE_NOT_ALWAYS and keeps the manager in inputMethodManager.
     */
    public final void hideInput() {
        ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hides the system keyboard first so the two are never visible together, then reveals the view
     * on whichever layout was last set.
     */
    public final void showInput() {
        hideInput();
        int visible = this.keyboardView.getVisibility();
        if (visible == View.GONE || visible == View.INVISIBLE) {
            this.keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so the screen does not reflow when it hides.
     */
    public final void hideKeyboardView() {
        if (this.keyboardView.getVisibility() == View.VISIBLE) {
            this.keyboardView.setVisibility(View.INVISIBLE);
        }
    }

    public final boolean isKeyboardShowing() {
        return this.keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * True when the lowercased label occurs in the alphabet string: "Q" becomes "q" and is found,
     * while "1" gives -1.
     */
    static boolean isLetter(String str) {
        return "abcdefghijklmnopqrstuvwxyz".indexOf(str.toLowerCase()) >= 0;
    }
}
