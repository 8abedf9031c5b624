/*
 * Dialog for entering a server address. Its views are bound in onCreate, so setOldIP and
 * getInputResult work only after the dialog has been created. Cancel dismisses the dialog, while
 * OK only forwards the click to the caller's listener, which must validate with getInputResult and
 * dismiss the dialog itself.
 */
package com.telnovan.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telnovan.base.BaseDialog;
import com.telnovan.pda.R;

/**
 * 输入服务器地址（ip:端口）
 */
public class InputServerIPDialog extends BaseDialog {

    private EditText et_ip;
    private View.OnClickListener okListener;

    public InputServerIPDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_serverip);
        et_ip = (EditText) findViewById(R.id.serverip_et_input);
        findViewById(R.id.serverip_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.serverip_tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) okListener.onClick(v);
            }
        });
    }

    public void setOldIP(String ip) {
        et_ip.setText(ip);
        // The cursor is placed after the last character of the old address.
        et_ip.setSelection(et_ip.length());
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        okListener = listener;
    }

    /**
     * @return 输入的 "a.b.c.d:端口"，格式不对时为 null
     */
    public String getInputResult() {
        String ip = et_ip.getText().toString().trim();
        // The pattern checks only the shape, four groups of 1–3 digits plus a port of 1–5 digits,
        // so a group such as 999 passes here and is rejected below.
        if (!ip.matches("(\\d{1,3}\\.){3}\\d{1,3}:\\d{1,5}")) return null;
        // Splitting on dots and the colon gives exactly five parts, four octets then the port; for
        // example, "a.b.c.d:p" gives a, b, c, d, p.
        String[] parts = ip.split("[.:]");
        for (int i = 0; i < 4; i++) {
            if (Integer.parseInt(parts[i]) > 255) return null;
        }
        int port = Integer.parseInt(parts[4]);
        // Port 0 and ports above 65535 are rejected, so 99999 matches the five-digit pattern but
        // fails here.
        return port > 0 && port <= 65535 ? ip : null;
    }
}
