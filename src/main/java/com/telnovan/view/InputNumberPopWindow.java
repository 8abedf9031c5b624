/*
 * Popup of number keys that edits a given text view directly. The constructor inflates the layout,
 * shows the hint, and registers this popup as the click listener of every child in the key grid.
 * onClick then deletes the last character, dismisses the popup, or appends the label of the button
 * pressed.
 */
package com.telnovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnovan.pda.R;

/**
 * 数字键盘弹窗：按下的数字直接写入目标输入栏
 */
public class InputNumberPopWindow extends PopupWindow implements View.OnClickListener {

    private TextView target;

    public InputNumberPopWindow(Context context, TextView target, String hint) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_input_number, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.target = target;
        View root = getContentView();
        ((TextView) root.findViewById(R.id.popnum_tv_hint)).setText(hint);
        ViewGroup keys = (ViewGroup) root.findViewById(R.id.popnum_gl_keys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setOnClickListener(this);
        }
        setOutsideTouchable(true);
        // With outside touch enabled and a background set, a touch outside the popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.dialog_bg)));
    }

    @Override
    public void onClick(View v) {
        CharSequence text = target.getText();
        if (v.getId() == R.id.popnum_btn_del) {
            // Delete on empty text does nothing.
            if (text.length() > 0) target.setText(text.subSequence(0, text.length() - 1));
        } else if (v.getId() == R.id.popnum_btn_ok) {
            dismiss();
        } else {
            // Every other child is cast to Button, so each key in the grid apart from delete and
            // OK has to be a Button; for example, text "12" and key "3" give "123".
            target.setText(text.toString() + ((Button) v).getText());
        }
    }
}
