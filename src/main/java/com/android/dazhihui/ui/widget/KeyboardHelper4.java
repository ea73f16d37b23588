/*
 * Drives an on-screen KeyboardView for one EditText, with three modes: a symbols layout, a letter
 * layout, or the system soft keyboard. The chosen mode is saved in AppPreferences. The key
 * listener maps each key code to an editing action or a mode change, and all mode changes go
 * through setKeyboardType, which saves the value, updates the views and reports the new mode to an
 * optional KeyboardListener. close() reports -1 and hides both keyboards without changing the
 * saved mode. Shift rewrites the qwerty layout's keys in place, as tracked by shiftOn.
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

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.R;
import com.android.dazhihui.util.Functions;

import java.util.List;

public final class KeyboardHelper4 {
    private Activity activity;
    private Context context;
    EditText editText;
    /**
     * 0 is symbols, 1 is letters and 2 is the system keyboard; the constructor fills this from
     * preferences.
     */
    public int keyboardType = 0;
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        public final void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = KeyboardHelper4.this.editText.getText();
            int start = KeyboardHelper4.this.editText.getSelectionStart();
            // The done key goes through close(), so the listener hears -1 before anything is
            // hidden.
            if (primaryCode == -3) {
                KeyboardHelper4.this.close();
            } else if (primaryCode == -5) {
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == -1) {
                KeyboardHelper4 keyboardHelper4 = KeyboardHelper4.this;
                // Flips case by changing each letter key's label and its codes[0] by 32, so 'a'
                // (97) becomes 'A' (65); the layout is then set again so it redraws.
                List<Keyboard.Key> keys = keyboardHelper4.qwertyKeyboard.getKeys();
                if (keyboardHelper4.shiftOn) {
                    keyboardHelper4.shiftOn = false;
                    for (Keyboard.Key key : keys) {
                        if (key.label != null && KeyboardHelper4.isLetter(key.label.toString())) {
                            key.label = key.label.toString().toLowerCase();
                            key.codes[0] = key.codes[0] + 32;
                        }
                    }
                } else {
                    keyboardHelper4.shiftOn = true;
                    for (Keyboard.Key key : keys) {
                        if (key.label != null && KeyboardHelper4.isLetter(key.label.toString())) {
                            key.label = key.label.toString().toUpperCase();
                            key.codes[0] = key.codes[0] - 32;
                        }
                    }
                }
                KeyboardHelper4.this.keyboardView.setKeyboard(KeyboardHelper4.this.qwertyKeyboard);
            } else if (primaryCode == -2) {
                // Toggles between layouts: from 0 it goes to 1, and from any other type, 2
                // included, it goes to 0.
                if (KeyboardHelper4.this.keyboardType == 0) {
                    Functions.recordUserAction("", 20365);
                    KeyboardHelper4.this.setKeyboardType(1);
                    return;
                }
                Functions.recordUserAction("", 20364);
                KeyboardHelper4.this.setKeyboardType(0);
            } else if (primaryCode == 57419) {
                if (start > 0) {
                    KeyboardHelper4.this.editText.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) {
                if (start < KeyboardHelper4.this.editText.length()) {
                    KeyboardHelper4.this.editText.setSelection(start + 1);
                }
            } else if (primaryCode == 10000) {
                // 10000 switches to the system keyboard through setKeyboardType(2), so that choice
                // is also saved.
                Functions.recordUserAction("", 20366);
                KeyboardHelper4.this.setKeyboardType(2);
            } else if (primaryCode == 10002) {
                // 10002 clears the whole field, not just the character before the cursor.
                if (editable != null && editable.length() > 0) {
                    editable.clear();
                }
            } else if (primaryCode == 10001) {
                // 10001 only notifies the listener; nothing is hidden here.
                if (KeyboardHelper4.this.listener != null) {
                    KeyboardHelper4.this.listener.onClose();
                }
            } else {
                // Keys that enter a stock code prefix
                for (int i = 0; i < KeyboardHelper4.this.specialCodes.length; i++) {
                    // A matching code writes the text at the same index in specialTexts; e.g.
                    // 99900 writes "00". The text goes to the end of the field, and the return
                    // skips the character insert.
                    if (primaryCode == KeyboardHelper4.this.specialCodes[i]) {
                        if (KeyboardHelper4.this.editText.getText() == null || KeyboardHelper4.this.editText.getText().equals("")) {
                            KeyboardHelper4.this.editText.setText(KeyboardHelper4.this.specialTexts[i]);
                        } else {
                            KeyboardHelper4.this.editText.append(KeyboardHelper4.this.specialTexts[i]);
                        }
                        return;
                    }
                }
                // Any code not handled above is inserted as a single character at the cursor.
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
    public KeyboardListener listener;
    Keyboard qwertyKeyboard;
    /**
     * Parallel to specialTexts: both arrays must keep the same length and order.
     */
    int[] specialCodes = {99600, 99300, 99002, 99000, 99900};
    String[] specialTexts = {"600", "300", "002", "000", "00"};
    private Keyboard symbolsKeyboard;
    /**
     * The cast requires the keyboard_view in contentView to be a MyKeyboardView.
     */
    public MyKeyboardView keyboardView;
    public boolean shiftOn = false;

    /**
     * onKeyboardTypeChanged receives 0 to 2 from setKeyboardType, or -1 from close().
     */
    public interface KeyboardListener {
        void onClose();

        void onKeyboardTypeChanged(int i);
    }

    public KeyboardHelper4(Activity activity, Context context, EditText editText, View contentView) {
        this.activity = activity;
        this.context = context;
        this.editText = editText;
        this.qwertyKeyboard = new Keyboard(this.context, R.xml.qwerty_wizard);
        this.symbolsKeyboard = new Keyboard(context, R.xml.symbols_wizard);
        this.keyboardView = (MyKeyboardView) contentView.findViewById(R.id.keyboard_view);
        this.keyboardView.setKeyboard(this.symbolsKeyboard);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(true);
        this.keyboardView.setOnKeyboardActionListener(this.keyListener);
        // The saved type is only stored here; the view keeps showing the symbols layout until
        // setKeyboardType is called.
        this.keyboardType = AppPreferences.getInstance().getInt("keyboard_show_type", "keyboard_show_type", 0);
    }

    private void hideIme() {
        setImeVisible(false, this.editText);
    }

    /**
     * The view is given focus before showing, because showSoftInput acts on the focused view. Hiding
     * passes no flags.
     */
    private void setImeVisible(Boolean visible, View v) {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible.booleanValue()) {
            v.requestFocus();
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            return;
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // 0: symbols keyboard, 1: letters keyboard, 2: system input method
    public final void setKeyboardType(int keyboardType) {
        // Values outside 0..2 are not saved and reset the field to 0, but the branches below test
        // the argument, so for example 5 changes no view while the listener still receives 0.
        if (keyboardType >= 0 && keyboardType < 3) {
            AppPreferences.getInstance().putInt("keyboard_show_type", "keyboard_show_type", keyboardType);
            this.keyboardType = keyboardType;
        } else {
            this.keyboardType = 0;
        }
        // Modes 0 and 1 hide the system keyboard before revealing this view, so the two never show
        // together.
        if (keyboardType == 0) {
            hideIme();
            int visible = this.keyboardView.getVisibility();
            if (visible == View.GONE || visible == View.INVISIBLE) {
                this.keyboardView.setVisibility(View.VISIBLE);
            }
            this.keyboardView.setKeyboard(this.symbolsKeyboard);
            Functions.recordUserAction("", 1178);
        } else if (keyboardType == 1) {
            hideIme();
            int visible = this.keyboardView.getVisibility();
            if (visible == View.GONE || visible == View.INVISIBLE) {
                this.keyboardView.setVisibility(View.VISIBLE);
            }
            this.keyboardView.setKeyboard(this.qwertyKeyboard);
            Functions.recordUserAction("", 1069);
        } else if (keyboardType == 2) {
            // Mode 2 hides this view first and then forces the system keyboard onto the edit text.
            hideKeyboardView();
            setImeVisible(true, this.editText);
        }
        // The listener is notified after the views change, with the stored value rather than the
        // argument.
        if (this.listener != null) {
            this.listener.onKeyboardTypeChanged(this.keyboardType);
        }
    }

    /**
     * GONE, rather than INVISIBLE, frees the view's layout space.
     */
    private void hideKeyboardView() {
        if (this.keyboardView.getVisibility() == View.VISIBLE) {
            this.keyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves keyboardType and the saved preference unchanged, so the next setKeyboardType call
     * decides what shows.
     */
    public final void close() {
        if (this.listener != null) {
            this.listener.onKeyboardTypeChanged(-1);
        }
        hideKeyboardView();
        hideIme();
    }

    /**
     * True when the lowercased label occurs in the alphabet string, e.g. "K" gives "k", which is
     * found.
     */
    static boolean isLetter(String str) {
        return "abcdefghijklmnopqrstuvwxyz".indexOf(str.toLowerCase()) >= 0;
    }
}
