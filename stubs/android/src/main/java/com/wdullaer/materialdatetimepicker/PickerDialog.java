// Part of the stand-in for Material DateTime Picker 3.x (com.wdullaer): what the date and time
// dialogs share, the theme, the accent colour and the OK / Cancel dialog around android's picker.
package com.wdullaer.materialdatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;

public abstract class PickerDialog extends DialogFragment {

    private boolean themeDark;
    private boolean hasAccentColor;
    private int accentColor;

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    /** Colours the dialog's buttons. */
    public void setAccentColor(int color) {
        hasAccentColor = true;
        accentColor = color;
    }

    /** OK runs onOk; Cancel only closes. */
    protected Dialog buildDialog(View picker, DialogInterface.OnClickListener onOk) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), themeDark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (hasAccentColor) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
                }
            });
        }
        return dialog;
    }
}
