package com.android.dazhihui.ui.screen.stock;

import android.text.Editable;
import android.widget.EditText;

/** Editing helpers of the forum comment input (the emoji panel's delete key). */
public class GUHDetailBZTJ {

    /** Deletes the character (a whole emoji too) before the cursor, or the selected text. */
    public static void deleteBeforeCursor(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }
}
