/*
 * Themed dialog that sets its layout in onCreate, which runs when the dialog is first created or
 * shown. Looking up its views before then finds nothing.
 */
package com.telnovan.view;

import android.content.Context;
import android.os.Bundle;

import com.telnovan.base.BaseDialog;
import com.telnovan.pda.R;

/**
 * 库存盘点 规格代码输入框
 */
public class FacKCPDDialog extends BaseDialog {

    public FacKCPDDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fac_kcpd);
    }
}
