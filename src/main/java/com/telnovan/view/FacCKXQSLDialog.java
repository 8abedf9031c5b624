/*
 * Themed dialog that sets its quantity layout in the constructor, so callers can wire up the views
 * before showing it.
 */
package com.telnovan.view;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.telnovan.pda.R;

/**
 * 修改需求数量弹窗(输入框与加、减、确定按钮由调用方处理)
 */
public class FacCKXQSLDialog extends AppCompatDialog {

    public FacCKXQSLDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_facckxq_xqsl);
    }
}
