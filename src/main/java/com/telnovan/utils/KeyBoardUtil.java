/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package com.telnovan.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtil {

    // 关闭软键盘
    public static void closeKeybord(View view) {
        // A null view is ignored; a view that is not attached has a null window token.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
