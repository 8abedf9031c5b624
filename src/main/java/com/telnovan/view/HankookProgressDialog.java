/*
 * Progress dialog subclass that adds nothing beyond the platform constructor.
 */
package com.telnovan.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待框
 */
public class HankookProgressDialog extends ProgressDialog {

    public HankookProgressDialog(Context context) {
        super(context);
    }
}
