/*
 * Walks one alarm through the alarm list and its editor, with the DB singleton and the shadowed
 * AlarmManager as the state both screens share. The editor is reached by the menu item and by the
 * add button, its clicks set 07:05 and the days, and saving passes the battery dialog. The test
 * then reads the stored row and the scheduled PendingIntent, lays the list out by hand to inspect
 * the row, switches the alarm off and deletes it through the long-press dialog.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.AlarmDetailsActivity;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.service.AlarmBroadcast;

/**
 * The alarm list and editor. Add opens the editor, whose save writes the row and
 * schedules it; the list shows it; its switch disables it; a long press deletes it.
 */
public class AlarmListJobTest extends JobTest {

    @Test
    public void addEditEnableAndDeleteAnAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ActivityController<UniversalActivity> screen = Robolectric.buildActivity(UniversalActivity.class,
                new Intent(app, UniversalActivity.class).putExtra("fragmentTag", app.getString(R.string.alarm_tab_name))).setup();
        UniversalActivity activity = screen.get();
        View noAlarm = activity.findViewById(R.id.no_alarm_relativeLayout);
        assertEquals(View.VISIBLE, noAlarm.getVisibility());

        // The menu's add opens the editor for a new alarm.
        shadowOf(activity).clickMenuItem(R.id.add_alarm);
        // An id of -1 marks a new alarm; the default 0 would show that the extra was missing.
        assertEquals(-1L, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));

        // Add: the editor for a new alarm; 08:00 less an hour, plus five minutes, weekdays only.
        activity.findViewById(R.id.add_alarm_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmDetailsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(-1L, add.getLongExtra("id", 0));
        AlarmDetailsActivity editor = Robolectric.buildActivity(AlarmDetailsActivity.class, add).setup().get();
        assertEquals("Новый будильник", editor.getSupportActionBar().getTitle().toString());
        // From the editor's 08:00, one hour down gives 07 and the five minute-ups give 05.
        editor.findViewById(R.id.hour_down).performClick();
        for (int i = 0; i < 5; i++) editor.findViewById(R.id.minute_up).performClick();
        editor.findViewById(R.id.sb).performClick();
        editor.findViewById(R.id.vs).performClick();
        // Save asks for the battery exemption first; its "Отмена" saves without it.
        editor.findViewById(R.id.alarm_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work queued by the dialog button, so the save and the
        // finish have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        List<AlarmModel> saved = DB.getInstance(app).getAlarms();
        assertEquals(1, saved.size());
        AlarmModel alarm = saved.get(0);
        assertEquals(7, alarm.timeHour);
        assertEquals(5, alarm.timeMinute);
        assertTrue(alarm.isEnabled);
        // Day indices 1 to 5 are on, and 0 and 6 are off.
        for (int day = 0; day < 7; day++) assertEquals(day >= 1 && day <= 5, alarm.getRepeatingDay(day));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getScheduledAlarms().get(0);
        // The scheduled PendingIntent is read through its shadow to check that it targets
        // AlarmBroadcast.
        assertEquals(AlarmBroadcast.class.getName(),
                shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        // triggerAtTime is in epoch milliseconds; the Calendar reads it in the default time zone,
        // so 07:05 local time is expected.
        at.setTimeInMillis(scheduled.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(at.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && at.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        // The next occurrence lies in the future, so on a weekday already past 07:05 it moves to
        // the next weekday.
        assertTrue(scheduled.triggerAtTime > System.currentTimeMillis());

        // Back on the list, the row shows the alarm.
        screen.pause().resume();
        ListView list = activity.findViewById(android.R.id.list);
        // ListView creates its child rows only in layout, so without this measure and layout
        // getChildAt(0) would be null; the sizes just leave room for a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        View row = list.getChildAt(0);
        // With a row present, the placeholder is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, noAlarm.getVisibility());
        assertEquals("07 : 05", ((TextView) row.findViewById(R.id.time_alarm)).getText().toString());
        // A leading space comes first, and each day name is followed by a space.
        assertEquals(" ПН ВТ СР ЧТ ПТ ", ((TextView) row.findViewById(R.id.days_alarm)).getText().toString());

        // Edit opens the editor on this alarm.
        row.findViewById(R.id.edit).performClick();
        assertEquals(alarm.id, shadowOf(activity).getNextStartedActivity().getLongExtra("id", -1));

        // The switch turns it off: stored off, nothing scheduled.
        ((SwitchButton) row.findViewById(R.id.switch_alarm)).toggle(false);
        assertFalse(DB.getInstance(app).getAlarm(alarm.id).isEnabled);
        assertEquals(0, alarms.getScheduledAlarms().size());

        // A long press asks, and its button deletes.
        row.performLongClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.delite_alarm_button);
        dialog.performClick();
        // With no rows left, getAlarms returns null rather than an empty list.
        assertEquals(null, DB.getInstance(app).getAlarms());
        assertEquals(View.VISIBLE, noAlarm.getVisibility());
        // The list's adapter drops the row in place, without another resume.
        assertEquals(0, list.getAdapter().getCount());
    }
}
