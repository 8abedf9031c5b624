// Stand-in for the handheld's barcode-scanner SDK (a device): keeps the output mode it is given; scans reach the app as the android.intent.action.SCANRESULT broadcast (extra "value").
package com.telnovan.utils;

import android.content.Context;

public class ScannerInterface {

    private final Context context;
    private int outputMode;

    public ScannerInterface(Context context) {
        this.context = context;
    }

    // 1: scans are sent as the android.intent.action.SCANRESULT broadcast
    public void setOutputMode(int mode) {
        outputMode = mode;
    }
}
