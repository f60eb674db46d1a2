/*
 * Sets the sleep timer from the main activity's menu while the stream plays and checks that the
 * badge shows the stop time. While the timer runs, the same menu item cancels it without opening a
 * dialog, and 96 idle minutes then leave playback on. Set again, the timer must not fire after 94
 * minutes but must stop playback and hide the badge within the next minute.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.service.PlayerService;

/** The sleep timer of the stream tab's menu. */
public class SleepTimerJobTest extends JobTest {

    @Test
    public void timerShowsStopTimeAndStopsPlaybackMenuCancels() {
        MainActivity activity = openMain();
        View tab = page(StreamFragment.class).getView();
        tab.findViewById(R.id.play).performClick();
        waitFor(() -> PlayerService.isPlaying);

        // now is read just before the timer is set. The badge is accepted against both this time
        // and a fresh one, so crossing a minute boundary in between still passes. For example, a
        // timer set at 10:59:59.9 may show 12:34 or 12:35.
        LocalTime now = LocalTime.now();
        setTimer(activity);
        TextView badge = activity.findViewById(R.id.cart_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        String shown = badge.getText().toString();
        // The dialog's 01:35 is 95 minutes from now.
        assertTrue(shown, shown.equals(hhmm.format(now.plusMinutes(95))) || shown.equals(hhmm.format(LocalTime.now().plusMinutes(95))));

        // While it runs, the menu cancels it instead of opening the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.sleep_timer);
        assertEquals(View.GONE, badge.getVisibility());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // 96 minutes is one past the 95-minute timer, so a cancelled timer that still fired would
        // stop playback here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(96));
        assertTrue(PlayerService.isPlaying);

        // Set again, it fires at the stop time, not before: playback stops and the badge goes.
        setTimer(activity);
        // 94 minutes is one short of the stop time, so playback must still be on; the next minute
        // crosses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(94));
        assertTrue(PlayerService.isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(PlayerService.isPlaying);
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** Menu, dialog: hour up to 01, minutes from 30 up to 35, save. */
    private static void setTimer(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.sleep_timer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.hour_up).performClick();
        dialog.findViewById(R.id.minute_up).performClick();
        // The texts are checked before saving, so a changed default or step size fails here rather
        // than as a wrong stop time.
        assertEquals("01", ((TextView) dialog.findViewById(R.id.hour_text_view)).getText().toString());
        assertEquals("35", ((TextView) dialog.findViewById(R.id.minute_text_view)).getText().toString());
        dialog.findViewById(R.id.alarm_save).performClick();
        // Saving must close the dialog.
        assertFalse(dialog.isShowing());
    }
}
