/*
 * A dialog for choosing an hour and minute with arrow buttons that step two text views in place.
 * Those text views are the only store of the chosen values: each click parses the current text,
 * steps it with wrap-around, and writes it back zero-padded. The clear button closes the dialog.
 */
package vellavio.ru.relaxfm.viewelement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;

public class SleepTimerDialog extends Dialog implements View.OnClickListener {

    private final Button save_button, clear_button;
    private final ImageView hourDown, hourUp, minuteDown, minuteUp;
    /**
     * These views hold the selected time as text, so their content must stay a plain integer
     * string or Integer.parseInt in countClock throws NumberFormatException.
     */
    private final TextView textViewHour, textViewMinute;

    public SleepTimerDialog(Context context) {
        super(context);

        setContentView(R.layout.alert_list_sleep_timer);
        setTitle("Прекратить проигрывание через");
        setCancelable(true);

        hourDown = (ImageView) findViewById(R.id.hour_down);
        hourUp = (ImageView) findViewById(R.id.hour_up);
        minuteDown = (ImageView) findViewById(R.id.minute_down);
        minuteUp = (ImageView) findViewById(R.id.minute_up);
        textViewHour = (TextView) findViewById(R.id.hour_text_view);
        textViewMinute = (TextView) findViewById(R.id.minute_text_view);
        // The bold title font is applied only when the helper returns non-null; otherwise the
        // layout's default typeface stays.
        if (MyApplication.getTitleFontBold(context.getAssets()) != null) {
            textViewHour.setTypeface(MyApplication.getTitleFontBold(context.getAssets()));
            textViewMinute.setTypeface(MyApplication.getTitleFontBold(context.getAssets()));
        }

        save_button = (Button) findViewById(R.id.alarm_save);
        clear_button = (Button) findViewById(R.id.alarm_clear);

        hourDown.setOnClickListener(this);
        hourUp.setOnClickListener(this);
        minuteDown.setOnClickListener(this);
        minuteUp.setOnClickListener(this);
        clear_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each arrow maps to one countClock call, with the first flag choosing hours or minutes
        // and the second choosing the direction.
        switch (v.getId()) {

            case R.id.hour_down:
                countClock(true, false);
                break;
            case R.id.hour_up:
                countClock(true, true);
                break;
            case R.id.minute_up:
                countClock(false, true);
                break;
            case R.id.minute_down:
                countClock(false, false);
                break;
            case R.id.alarm_clear:
                // Dismissing leaves both text views as they were.
                dismiss();
                break;
        }
    }

    // Steps hours within 0..2 and minutes within 0..55 by 5, wrapping around at both ends.
    public void countClock(boolean hour, boolean up) {
        int value;
        if (hour) {
            // For example, "02" parses to 2, wraps to 0 on up, and is shown as "00".
            value = Integer.parseInt(String.valueOf(textViewHour.getText()));
            if (up) {
                if (value == 2) value = 0;
                else value++;
            } else {
                if (value == 0) value = 2;
                else value--;
            }
            // Padding keeps two digits; parseInt reads "00" back as 0 on the next click.
            if (value < 10) textViewHour.setText("0" + value);
            else textViewHour.setText(String.valueOf(value));

        } else {
            value = Integer.parseInt(String.valueOf(textViewMinute.getText()));
            if (up) {
                if (value == 55) value = 0;
                else value += 5;
            } else {
                // Stepping down from "00" gives 55, and from "05" gives 0, shown as "00".
                if (value == 0) value = 55;
                else value -= 5;
            }
            if (value < 10) textViewMinute.setText("0" + value);
            else textViewMinute.setText(String.valueOf(value));
        }
    }
}
