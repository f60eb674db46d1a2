// Stand-in for Material DateTime Picker 3.x (com.wdullaer), written from this app's callers,
// because the builds that take android.app.FragmentManager are built on the old android.support
// library, which cannot join this AndroidX app.
package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import com.wdullaer.materialdatetimepicker.PickerDialog;

/**
 * A dialog with android's TimePicker. OK calls onTimeSet with the chosen hour and minute (second
 * 0); Cancel calls nothing.
 */
public class TimePickerDialog extends PickerDialog {

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(is24HourMode);
        picker.setHour(hourOfDay);
        picker.setMinute(minute);
        return buildDialog(picker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (callback != null) {
                    callback.onTimeSet(TimePickerDialog.this, picker.getHour(), picker.getMinute(), 0);
                }
            }
        });
    }

    public interface OnTimeSetListener {

        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }
}
