// Stand-in for Material DateTime Picker 3.x (com.wdullaer), written from this app's callers,
// because the builds that take android.app.FragmentManager are built on the old android.support
// library, which cannot join this AndroidX app.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.wdullaer.materialdatetimepicker.PickerDialog;

import java.util.Calendar;

/**
 * A dialog with android's DatePicker. OK calls onDateSet with the chosen date, kept between the
 * min and max dates; Cancel calls nothing.
 */
public class DatePickerDialog extends PickerDialog {

    private OnDateSetListener callback;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private Calendar minDate;
    private Calendar maxDate;

    public DatePickerDialog() {
    }

    /**
     * monthOfYear is 0-based, as in Calendar.
     */
    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear,
                                               int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setMinDate(Calendar calendar) {
        minDate = startOfDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setMaxDate(Calendar calendar) {
        maxDate = startOfDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        picker.init(year, monthOfYear, dayOfMonth, null);
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        return buildDialog(picker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Calendar chosen = startOfDay(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                if (minDate != null && chosen.before(minDate)) chosen = minDate;
                if (maxDate != null && chosen.after(maxDate)) chosen = maxDate;
                if (callback != null) {
                    callback.onDateSet(DatePickerDialog.this, chosen.get(Calendar.YEAR),
                            chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
                }
            }
        });
    }

    private static Calendar startOfDay(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return calendar;
    }

    public interface OnDateSetListener {

        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }
}
