package com.ralnolor.newsapplication.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DisplayUtils {

    /**
     * Moves the focus to the field with the cursor at the end of its text, and opens the soft
     * keyboard for it when showKeyboard is true.
     */
    public static void requestFocus(Activity activity, EditText editText, boolean showKeyboard) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
