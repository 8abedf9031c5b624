/*
 * Themed dialog that sets its layout in the constructor, so findViewById works as soon as it is
 * built.
 */
package com.telnovan.view;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import com.telnovan.pda.R;

/**
 * 退货条码列表弹窗
 */
public class FacCKTHSLDialog extends AppCompatDialog {

    public FacCKTHSLDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_facckxq_thsl);
    }
}
