/*
 * Follows one alarm from the DB to a stopped ring, each step waiting on or reading Robolectric's
 * shadows. The boot broadcast schedules the stored alarm, firing it starts AlarmScreen and
 * schedules it again, and the screen starts AlarmPlayService. Robolectric only records started
 * activities and services, so the test builds each one from the recorded intent. PlayerService
 * must be running before AlarmPlayService is created, since that service's onCreate binds it and
 * sends the loop message once connected.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.AlarmScreen;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.service.AlarmPlayService;
import vellavio.ru.relaxfm.service.PlayerService;

/**
 * A saved alarm, scheduled again by the boot broadcast, goes off: AlarmScreen shows its
 * time and starts AlarmPlayService, which makes PlayerService loop the alarm sound (msg 23) until
 * the stop button.
 */
public class AlarmGoingOffJobTest extends JobTest {

    @Test
    public void bootReschedulesThenAlarmScreenRingsUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmModel saved = new AlarmModel();
        saved.timeHour = 6;
        saved.timeMinute = 45;
        saved.name = "";
        saved.isEnabled = true;
        saved.repeatWeekly = true;
        // Every day of the week is on, so whatever day the test runs has a matching day.
        for (int day = 0; day < 7; day++) saved.setRepeatingDay(day, true);
        DB.getInstance(app).createAlarm(saved);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Nothing is scheduled yet, so the single alarm awaited next can only come from the boot
        // broadcast.
        assertEquals(0, alarms.getScheduledAlarms().size());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);

        // The alarm goes off: its broadcast opens the alarm screen and sets the next one.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Still one: the reschedule after firing replaced the alarm instead of adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // peekNextStartedActivity left the intent in place; getNextStartedActivity takes it.
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmScreen.class.getName(), ring.getComponent().getClassName());
        ActivityController<AlarmScreen> ringing = Robolectric.buildActivity(AlarmScreen.class, ring).setup();
        AlarmScreen screen = ringing.get();
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(
                ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
        // While the ringing screen is shown, the keyguard lock is disabled.
        assertFalse(keyguard.isEnabled());
        assertEquals("06 : 45", ((TextView) screen.findViewById(R.id.alarm_screen_time)).getText().toString());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmPlayService.class.getName(), started.getComponent().getClassName());
        // The player is started before the ringer's create, because AlarmPlayService.onCreate
        // binds PlayerService at once.
        PlayerService player = startPlayer();
        ServiceController<AlarmPlayService> ringer = Robolectric.buildService(AlarmPlayService.class, started).create();
        // isPlaying turns true after the binding connects and message 23 reaches the player.
        waitFor(() -> PlayerService.isPlaying);
        assertEquals("file:///android_asset/alarm.mp3", playing(player).getUri().toString());
        assertTrue(playing(player).isLooping());
        assertEquals(-1, PlayerService.anotherId);
        assertEquals(-1, PlayerService.historyId);

        // Stop: the screen stops the ringing service and closes; the player stops with it.
        screen.findViewById(R.id.alarm_screen_button).performClick();
        assertEquals(AlarmPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Closed, the screen enables the keyguard again.
        ringing.pause().stop().destroy();
        assertTrue(keyguard.isEnabled());
        // Destroying the ringer sends message 20 to the player and unbinds, which is what stops
        // playback.
        ringer.destroy();
        waitFor(() -> !PlayerService.isPlaying);
        assertFalse(PlayerService.isPlaying);
    }
}
