/*
 * Base dialog that shows the layout_exit_mainactivity layout on a transparent window background,
 * placed slightly above the screen center. Touches outside and the back key do not close it, so
 * only code can dismiss it.
 */
package com.telnovan.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AppCompatDialog;

import com.telnovan.pda.R;

public class BaseDialog extends AppCompatDialog {

    /**
     * Applies R.style.DialogStyle; the second constructor lets a caller pick another theme
     * instead.
     */
    public BaseDialog(Context context) {
        // 这里重定义style
        super(context, R.style.DialogStyle);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exit_mainactivity);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            LayoutParams layoutParams = window.getAttributes();
            // With CENTER gravity, y shifts the window away from the center; the negative value
            // moves it 60 pixels up.
            layoutParams.y = -60;//对话框纵坐标位置
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
