/*
 * Provides a quantity-entry keyboard made of a KeyboardView, a hide button and four quick-fill
 * buttons. Each quick-fill button writes a share of quantity into the EditText, as computed by the
 * current LotRounder. The rounder can be swapped between the default, which rounds down to whole
 * hundreds, and two rounders that enforce a minimum of 100 or 200. showKeyboard hides the system
 * keyboard, reveals the views and, after a 100 ms delay, moves anchorView up by however far the
 * hide button covers the edit text. hideKeyboard cancels that pending move or undoes it, using the
 * shared scrollOffset and pendingShift fields.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

public final class NumericKeyboard {
    /**
     * Holds the strategy the quick-fill buttons use; the constructor sets it to the default, and
     * the use* methods replace it.
     */
    public LotRounder rounder;
    private boolean exactMode = false;
    /**
     * How many pixels anchorView is currently moved up: it is positive only while moved, and
     * hideKeyboard resets it to 0.
     */
    int scrollOffset = 0;
    /**
     * The delayed shift posted by the latest showKeyboard, or null once it ran or the keyboard
     * was hidden.
     */
    private Runnable pendingShift = null;
    /**
     * The base amount the quick-fill buttons split; the caller sets it.
     */
    public int quantity = 0;
    public QuantityKeyboardListener listener = null;
    /**
     * The anchor's Y when the keyboard was built; hideKeyboard compares against it before moving
     * the anchor back.
     */
    private float originalY = 0.0f;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // Quick-fill buttons do nothing without a quantity or a listener
            if (v.getId() != R.id.keyboard_quantity_hide && NumericKeyboard.this.quantity <= 0 && NumericKeyboard.this.listener == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.keyboard_quantity_hide) {
                NumericKeyboard.this.hideKeyboard();
            } else if (id == R.id.keyboard_left_button_1) {
                // Button 1 writes the whole-lot amount; with the default rounder not in exact
                // mode, 1234 becomes 1200. The caret then moves to the end of the new text.
                NumericKeyboard.this.editText.setText("" + NumericKeyboard.this.rounder.roundToHundred(NumericKeyboard.this.quantity));
                Selection.setSelection(NumericKeyboard.this.editText.getText(), NumericKeyboard.this.editText.getText().length());
                if (NumericKeyboard.this.listener != null) {
                    NumericKeyboard.this.listener.onLeftButton1();
                }
            } else if (id == R.id.keyboard_left_button_2) {
                // Button 2 writes half; with the default rounder, 1234 / 200 = 6, times 100 gives
                // 600.
                NumericKeyboard.this.editText.setText("" + NumericKeyboard.this.rounder.roundHalf(NumericKeyboard.this.quantity));
                Selection.setSelection(NumericKeyboard.this.editText.getText(), NumericKeyboard.this.editText.getText().length());
                if (NumericKeyboard.this.listener != null) {
                    NumericKeyboard.this.listener.onLeftButton2();
                }
            } else if (id == R.id.keyboard_left_button_3) {
                // Button 3 writes a third; with the default rounder, 1234 / 300 = 4, giving 400.
                NumericKeyboard.this.editText.setText("" + NumericKeyboard.this.rounder.roundThird(NumericKeyboard.this.quantity));
                Selection.setSelection(NumericKeyboard.this.editText.getText(), NumericKeyboard.this.editText.getText().length());
                if (NumericKeyboard.this.listener != null) {
                    NumericKeyboard.this.listener.onLeftButton3();
                }
            } else if (id == R.id.keyboard_left_button_4) {
                // Button 4 writes a quarter; with the default rounder, 1234 / 400 = 3, giving 300.
                NumericKeyboard.this.editText.setText("" + NumericKeyboard.this.rounder.roundQuarter(NumericKeyboard.this.quantity));
                Selection.setSelection(NumericKeyboard.this.editText.getText(), NumericKeyboard.this.editText.getText().length());
                if (NumericKeyboard.this.listener != null) {
                    NumericKeyboard.this.listener.onLeftButton4();
                }
            }
        }
    };
    private Context context;
    EditText editText;
    private InputMethodManager inputMethodManager;
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        public final void swipeUp() {
        }

        public final void swipeRight() {
        }

        public final void swipeLeft() {
        }

        public final void swipeDown() {
        }

        public final void onText(CharSequence text) {
        }

        public final void onRelease(int primaryCode) {
        }

        public final void onPress(int primaryCode) {
        }

        public final void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = NumericKeyboard.this.editText.getText();
            int start = NumericKeyboard.this.editText.getSelectionStart();
            if (primaryCode == -3) {
                NumericKeyboard.this.hideKeyboard();
            } else if (primaryCode == -5) {
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == 99000) {
                // "000" key
                if (NumericKeyboard.this.editText.getText() == null || NumericKeyboard.this.editText.getText().equals("")) {
                    NumericKeyboard.this.editText.setText("000");
                } else {
                    // Appends at the end of the text rather than at the cursor.
                    NumericKeyboard.this.editText.append("000");
                }
            } else {
                // Every other code is inserted at the cursor as one character, e.g. 48 inserts
                // "0".
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }
    };
    private Keyboard quantityKeyboard;
    private View rootView;

    public interface QuantityKeyboardListener {
        void onLeftButton4();
        void onLeftButton3();
        void onLeftButton2();
        void onLeftButton1();
    }

    /**
     * rootView must contain every id looked up here. The anchor's Y is captured once, at
     * construction time.
     */
    public NumericKeyboard(View rootView, Context context, EditText editText, View anchorView) {
        this.rootView = rootView;
        this.context = context;
        this.editText = editText;
        this.anchorView = anchorView;
        this.originalY = anchorView.getY();
        this.quantityKeyboard = new Keyboard(context, R.xml.keyboard_quantity);
        this.keyboardView = (KeyboardView) rootView.findViewById(R.id.keyboard_quantity_view);
        this.hideButton = (ImageView) rootView.findViewById(R.id.keyboard_quantity_hide);
        this.keyboardLayout = (LinearLayout) rootView.findViewById(R.id.keyboard_ll);
        this.leftButton1 = (Button) rootView.findViewById(R.id.keyboard_left_button_1);
        this.leftButton2 = (Button) rootView.findViewById(R.id.keyboard_left_button_2);
        this.leftButton3 = (Button) rootView.findViewById(R.id.keyboard_left_button_3);
        this.leftButton4 = (Button) rootView.findViewById(R.id.keyboard_left_button_4);
        this.keyboardView.setKeyboard(this.quantityKeyboard);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(false);
        this.keyboardView.setOnKeyboardActionListener(this.keyListener);
        this.hideButton.setOnClickListener(this.clickListener);
        this.leftButton1.setOnClickListener(this.clickListener);
        this.leftButton2.setOnClickListener(this.clickListener);
        this.leftButton3.setOnClickListener(this.clickListener);
        this.leftButton4.setOnClickListener(this.clickListener);
        // Must be created before useDefaultRounder, which only copies this field into rounder.
        this.defaultRounder = new ToggleLotRounder();
        useDefaultRounder();
    }

    /**
     * The flag reaches only the rounder that is current at call time, and only when it is the
     * default ToggleLotRounder.
     */
    public final void setExactMode(boolean exact) {
        this.exactMode = exact;
        if (this.rounder instanceof ToggleLotRounder) {
            ((ToggleLotRounder) this.rounder).exact = exact;
        }
    }

    private LotRounder defaultRounder;
    private LotRounder hundredRounder;
    private LotRounder twoHundredRounder;

    /**
     * Created on first use, then reused, so later calls keep the same instance.
     */
    public final void useTwoHundredRounder() {
        if (this.twoHundredRounder == null) {
            this.twoHundredRounder = new MinTwoHundredRounder();
        }
        this.rounder = this.twoHundredRounder;
    }

    public final void useHundredRounder() {
        if (this.hundredRounder == null) {
            this.hundredRounder = new MinHundredRounder();
        }
        this.rounder = this.hundredRounder;
    }

    public final void useDefaultRounder() {
        this.rounder = this.defaultRounder;
    }

    /**
     * Hides the system soft keyboard first so it and this keyboard are not shown together.
     */
    public final void showKeyboard() {
        ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        int visible = this.keyboardView.getVisibility();
        // Acts only when the keyboard is GONE or INVISIBLE. Calling this while it is
        // already visible cannot shift the anchor twice.
        if (visible == View.GONE || visible == View.INVISIBLE) {
            this.keyboardView.setVisibility(View.VISIBLE);
            this.hideButton.setVisibility(View.VISIBLE);
            this.keyboardLayout.setVisibility(View.VISIBLE);
            // Shift the anchor view up if the keyboard covers the edit text
            this.pendingShift = new Runnable() {
                public final void run() {
                    // A runnable from an earlier show, or one queued before hideKeyboard nulled
                    // pendingShift, finds a different pendingShift and does nothing; the same
                    // happens if the keyboard is hidden.
                    if (NumericKeyboard.this.pendingShift != this || !NumericKeyboard.this.isKeyboardShowing()) {
                        return;
                    }
                    NumericKeyboard.this.pendingShift = null;
                    int[] buttonPos = new int[2];
                    NumericKeyboard.this.hideButton.getLocationOnScreen(buttonPos);
                    int[] editPos = new int[2];
                    NumericKeyboard.this.editText.getLocationOnScreen(editPos);
                    // The overlap is the edit text's bottom minus the hide button's top: with the
                    // edit text at y 850 and 50 high against a button at 820, the offset is 80,
                    // and the anchor moves up 80. Zero or a negative value means no overlap, so
                    // nothing moves.
                    NumericKeyboard.this.scrollOffset = (editPos[1] + NumericKeyboard.this.editText.getMeasuredHeight()) - buttonPos[1];
                    if (NumericKeyboard.this.scrollOffset > 0 && NumericKeyboard.this.anchorView != null) {
                        NumericKeyboard.this.anchorView.offsetTopAndBottom(-NumericKeyboard.this.scrollOffset);
                    }
                }
            };
            // The delay lets the newly visible views be laid out before their screen positions are
            // read. Handler() binds to the calling thread's looper, so this method must run on a
            // thread with a looper.
            new Handler().postDelayed(this.pendingShift, 100);
        }
    }

    public final void hideKeyboard() {
        // Clearing this cancels any shift that is still queued.
        this.pendingShift = null;
        if (this.keyboardView.getVisibility() == View.VISIBLE) {
            this.keyboardView.setVisibility(View.INVISIBLE);
            this.hideButton.setVisibility(View.INVISIBLE);
            this.keyboardLayout.setVisibility(View.INVISIBLE);
            // The anchor moves back down only if its Y differs from the value captured at
            // construction; scrollOffset is reset to 0 either way.
            if (this.scrollOffset > 0 && this.anchorView != null) {
                if (this.originalY != this.anchorView.getY()) {
                    this.anchorView.offsetTopAndBottom(this.scrollOffset);
                }
                this.scrollOffset = 0;
            }
        }
    }

    public final boolean isKeyboardShowing() {
        return this.keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Each method maps a quantity to the amount one quick-fill button writes.
     */
    public interface LotRounder {
        int roundToHundred(int i);
        int roundHalf(int i);
        int roundThird(int i);
        int roundQuarter(int i);
    }

    /**
     * Rounds down to whole hundreds using integer division. exact affects only roundToHundred,
     * which then returns the quantity unchanged.
     */
    static final class ToggleLotRounder implements LotRounder {
        boolean exact;

        ToggleLotRounder() {
        }

        public final int roundHalf(int qty) {
            return (qty / 200) * 100;
        }

        public final int roundThird(int qty) {
            return (qty / 300) * 100;
        }

        public final int roundQuarter(int qty) {
            return (qty / 400) * 100;
        }

        public final int roundToHundred(int qty) {
            if (this.exact) {
                return qty;
            }
            return (qty / 100) * 100;
        }
    }

    /**
     * Splits without rounding to lots but never goes below 200: 500 halves to 250, 300 halves to
     * 150, which is raised to 200, and 150 is returned as is because it is already at or below the
     * minimum.
     */
    static final class MinTwoHundredRounder implements LotRounder {
        private final int minimum;

        MinTwoHundredRounder() {
            this.minimum = 200;
        }

        public final int roundHalf(int quantity) {
            if (quantity <= this.minimum) {
                return quantity;
            }
            int rounded = quantity / 2;
            if (rounded <= this.minimum) {
                return this.minimum;
            }
            return rounded;
        }

        public final int roundThird(int quantity) {
            if (quantity <= this.minimum) {
                return quantity;
            }
            int rounded = quantity / 3;
            if (rounded <= this.minimum) {
                return this.minimum;
            }
            return rounded;
        }

        public final int roundQuarter(int quantity) {
            if (quantity <= this.minimum) {
                return quantity;
            }
            int rounded = quantity / 4;
            if (rounded <= this.minimum) {
                return this.minimum;
            }
            return rounded;
        }

        /**
         * Returns the quantity unchanged, so button 1 always writes the full amount.
         */
        public final int roundToHundred(int quantity) {
            return quantity;
        }
    }

    /**
     * Like the 200 rounder but with a floor of 100: 250 quartered is 62, which is raised to 100.
     */
    static final class MinHundredRounder implements LotRounder {
        private final int minimum;

        MinHundredRounder() {
            this.minimum = 100;
        }

        public final int roundHalf(int quantity) {
            if (quantity <= this.minimum) {
                return quantity;
            }
            int rounded = quantity / 2;
            if (rounded <= this.minimum) {
                return this.minimum;
            }
            return rounded;
        }

        public final int roundThird(int quantity) {
            if (quantity <= this.minimum) {
                return quantity;
            }
            int rounded = quantity / 3;
            if (rounded <= this.minimum) {
                return this.minimum;
            }
            return rounded;
        }

        public final int roundQuarter(int quantity) {
            if (quantity <= this.minimum) {
                return quantity;
            }
            int rounded = quantity / 4;
            if (rounded <= this.minimum) {
                return this.minimum;
            }
            return rounded;
        }

        public final int roundToHundred(int quantity) {
            return quantity;
        }
    }

    private KeyboardView keyboardView;
    ImageView hideButton;
    private LinearLayout keyboardLayout;
    private Button leftButton1;
    private Button leftButton2;
    private Button leftButton3;
    private Button leftButton4;
    /**
     * The view that showKeyboard moves up and hideKeyboard moves back.
     */
    View anchorView;
}
