/*
 * Wraps an AlertDialog around an inflated DatePicker preset to a given time. On OK, the chosen
 * year, month and day are written into the same Calendar, which keeps the hour, minute and second
 * of the starting time. The listener, if one is set, then receives that instant in milliseconds.
 * In MONTH mode the day column is hidden and the day is forced to 1.
 */
package com.telnovan.pda.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.telnovan.pda.R;

import java.util.Calendar;

/**
 * 日期选择对话框：确定时回传所选日期（毫秒）；模式"MONTH"只选年月
 */
public class DateTimePickerDialog {

    public interface OnDateTimeSetListener {
        void OnDateTimeSet(AlertDialog dialog, long date);
    }

    private final AlertDialog dialog;
    /**
     * May be set or replaced after construction, because the OK handler reads it only when the
     * button is clicked.
     */
    private OnDateTimeSetListener listener;

    public DateTimePickerDialog(Context context, long date) {
        this(context, date, null);
    }

    public DateTimePickerDialog(Context context, long date, final String mode) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        final DatePicker picker = (DatePicker) LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        // The platform's internal "day" id is looked up by name. If the picker style has no such
        // view, day is null and the column stays visible, yet MONTH mode still sets the day to 1
        // on OK.
        View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if ("MONTH".equals(mode) && day != null) {
            day.setVisibility(View.GONE);
        }
        dialog = new AlertDialog.Builder(context).setView(picker)
                .setPositiveButton(R.string.b_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // getMonth is zero-based like Calendar.MONTH, so it can be passed straight
                        // to set; in MONTH mode, any day the user picked is replaced by 1.
                        c.set(picker.getYear(), picker.getMonth(), "MONTH".equals(mode) ? 1 : picker.getDayOfMonth());
                        if (listener != null) {
                            listener.OnDateTimeSet((AlertDialog) d, c.getTimeInMillis());
                        }
                    }
                })
                .setNegativeButton(R.string.b_cancel, null).create();
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
