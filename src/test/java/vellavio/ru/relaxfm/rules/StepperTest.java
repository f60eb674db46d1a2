/*
 * Each test opens a real AlarmDetailsActivity and presses a stepper button a given number of
 * times, then reads the stepper's text view. The sleep timer dialog is shown over that activity,
 * so both tests depend on setUp. The expected texts also fix the starting values: the dialog at 0
 * hours and 30 minutes, the editor at 8:00.
 */
package vellavio.ru.relaxfm.rules;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.AlarmDetailsActivity;
import vellavio.ru.relaxfm.viewelement.SleepTimerDialog;

import static org.junit.Assert.assertEquals;

/**
 * The hour and minute steppers: the sleep timer's (hours 0..2, minutes 0..55 by 5) and the alarm
 * editor's (0..23, 0..59), each wrapping at both ends, driven by clicks on their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StepperTest {

    private AlarmDetailsActivity editor;

    @Before
    public void setUp() throws Exception {
        // The editor activity may open the database, so the old singleton is dropped before it
        // starts.
        Reset.db();
        editor = Robolectric.buildActivity(AlarmDetailsActivity.class).setup().get();
    }

    private static String click(Activity activity, int button, int times, int text) {
        for (int i = 0; i < times; i++) activity.findViewById(button).performClick();
        return ((TextView) activity.findViewById(text)).getText().toString();
    }

    /**
     * This is the same loop as the activity version, taking a dialog because Activity and Dialog
     * share findViewById without a common type.
     */
    private static String click(SleepTimerDialog dialog, int button, int times, int text) {
        for (int i = 0; i < times; i++) dialog.findViewById(button).performClick();
        return ((TextView) dialog.findViewById(text)).getText().toString();
    }

    @Test
    public void sleepTimerWrapsHoursAtTwoAndMinutesAtFiftyFive() {
        SleepTimerDialog dialog = new SleepTimerDialog(editor);
        dialog.show();

        assertEquals("02", click(dialog, R.id.hour_down, 1, R.id.hour_text_view));
        assertEquals("00", click(dialog, R.id.hour_up, 1, R.id.hour_text_view));
        assertEquals("35", click(dialog, R.id.minute_up, 1, R.id.minute_text_view));
        // From 35, five presses go 40, 45, 50, 55 and then wrap to 00.
        assertEquals("00", click(dialog, R.id.minute_up, 5, R.id.minute_text_view));
        assertEquals("55", click(dialog, R.id.minute_down, 1, R.id.minute_text_view));
    }

    @Test
    public void alarmEditorWrapsHoursAtTwentyThreeAndMinutesAtFiftyNine() {
        // From 8, eight presses reach 0 and the ninth wraps to 23.
        assertEquals("23", click(editor, R.id.hour_down, 9, R.id.hour_text_view));
        assertEquals("00", click(editor, R.id.hour_up, 1, R.id.hour_text_view));
        assertEquals("59", click(editor, R.id.minute_down, 1, R.id.minute_text_view));
        assertEquals("00", click(editor, R.id.minute_up, 1, R.id.minute_text_view));
    }
}
