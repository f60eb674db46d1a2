package vellavio.ru.relaxfm.rules;

import android.app.AlarmManager;
import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import vellavio.ru.relaxfm.alarmClock.AlarmManagerHelper;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AlarmManagerHelper.setAlarms: the next selected day this week whose time is still ahead (today
 * only when the minute is later), else, for weekly alarms, the first selected day of next week;
 * nothing for disabled alarms. The code reads the wall clock through Calendar.getInstance(), so
 * the default time zone is set to one where it is now Wednesday 12:30:30.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {

    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private TimeZone savedZone;
    /** Wednesday 00:00 of this week, local time, in epoch milliseconds. */
    private long wednesday;
    /** The offset of the Wednesday zone. */
    private int offset;
    private Context app;

    @Before
    public void setUp() throws Exception {
        Reset.db();
        app = RuntimeEnvironment.getApplication();
        savedZone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        long firstWednesday = 6 * DAY; // 1970-01-07
        long localNow = firstWednesday + Math.round((double) (now - firstWednesday) / (7 * DAY)) * 7 * DAY
                + 12 * HOUR + 30 * MINUTE + 30_000L;
        offset = (int) (localNow - now);
        TimeZone.setDefault(new SimpleTimeZone(offset, "Wednesday 12:30:30"));
        wednesday = localNow - 12 * HOUR - 30 * MINUTE - 30_000L - offset;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Saves an alarm for the given Calendar days (SUNDAY..SATURDAY) and returns its id. */
    private long alarm(int hour, int minute, boolean weekly, boolean enabled, int... days) {
        AlarmModel alarm = new AlarmModel();
        alarm.name = "";
        alarm.timeHour = hour;
        alarm.timeMinute = minute;
        alarm.repeatWeekly = weekly;
        alarm.isEnabled = enabled;
        alarm.alarmTone = Uri.parse("content://media/internal/audio/media/1");
        for (int day : days) alarm.setRepeatingDay(day - 1, true);
        return DB.getInstance(app).createAlarm(alarm);
    }

    /** Epoch seconds of a local time, days after this Wednesday. */
    private long at(int daysAfterWednesday, int hour, int minute) {
        return (wednesday + daysAfterWednesday * DAY + hour * HOUR + minute * MINUTE) / 1000;
    }

    /** Alarm id to the scheduled trigger time in epoch seconds. */
    private Map<Long, Long> scheduled() {
        AlarmManagerHelper.setAlarms(app);
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Map<Long, Long> result = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms())
            result.put(shadowOf(alarm.operation).getSavedIntent().getLongExtra(AlarmManagerHelper.ID, -1),
                    alarm.getTriggerAtMs() / 1000);
        return result;
    }

    @Test
    public void nextSelectedDayThisWeek() {
        long laterHour = alarm(13, 10, false, true, Calendar.WEDNESDAY);
        long laterMinute = alarm(12, 31, false, true, Calendar.WEDNESDAY);
        long friday = alarm(8, 0, false, true, Calendar.MONDAY, Calendar.FRIDAY);

        Map<Long, Long> scheduled = scheduled();

        assertEquals(3, scheduled.size());
        assertEquals(at(0, 13, 10), (long) scheduled.get(laterHour));
        assertEquals(at(0, 12, 31), (long) scheduled.get(laterMinute));
        assertEquals(at(2, 8, 0), (long) scheduled.get(friday));
    }

    @Test
    public void weeklyAlarmWithNoDayLeftGoesToFirstSelectedDayNextWeek() {
        long sameMinute = alarm(12, 30, true, true, Calendar.WEDNESDAY);
        long mondayAndWednesday = alarm(9, 0, true, true, Calendar.MONDAY, Calendar.WEDNESDAY);
        long sunday = alarm(9, 0, true, true, Calendar.SUNDAY);

        Map<Long, Long> scheduled = scheduled();

        assertEquals(3, scheduled.size());
        assertEquals(at(7, 12, 30), (long) scheduled.get(sameMinute));
        assertEquals(at(5, 9, 0), (long) scheduled.get(mondayAndWednesday));
        assertEquals(at(4, 9, 0), (long) scheduled.get(sunday));
    }

    @Test
    public void mondayFirstLocaleOnSundaySchedulesTomorrowsMonday() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        // Sunday 12:30:30, three days before or four after the Wednesday: its midnight is the
        // Wednesday's in epoch time, so at() still counts days from today.
        TimeZone.setDefault(new SimpleTimeZone(offset >= 0 ? offset - (int) (3 * DAY) : offset + (int) (4 * DAY), "Sunday"));
        try {
            long monday = alarm(9, 0, false, true, Calendar.MONDAY);

            assertEquals(at(1, 9, 0), (long) scheduled().get(monday));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void nothingForOneOffWithNoDayLeftOrDisabled() {
        alarm(9, 0, false, true, Calendar.MONDAY, Calendar.WEDNESDAY);
        alarm(13, 0, true, false, Calendar.FRIDAY);

        assertTrue(scheduled().isEmpty());
    }
}
