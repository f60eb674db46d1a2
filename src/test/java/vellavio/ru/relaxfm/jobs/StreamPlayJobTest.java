/*
 * Presses the stream tab's play button while the test server fails a set number of stream servers
 * with errors. With two failing, playback must start on the third, the spinner must hide, the
 * button must turn to the pause drawable and a foreground notification must appear. A second press
 * must bring back the play drawable, stop playback and leave the foreground. With all three
 * failing, a channel-unavailable toast must show, the spinner must hide and nothing may play.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.service.PlayerService;

/** The stream tab's play button plays the live stream, a second press stops it. */
public class StreamPlayJobTest extends JobTest {

    @Test
    public void playFallsOverToWorkingServerThenStops() {
        // The first two stream servers answer 503: the player falls over to the third.
        server.setFailingStreams(2);
        openMain();
        View tab = page(StreamFragment.class).getView();
        ImageView play = tab.findViewById(R.id.play);
        View loading = tab.findViewById(R.id.progressbarMainStream);

        play.performClick();
        waitFor(() -> PlayerService.isPlaying && loading.getVisibility() == View.GONE);
        // The button's image is checked through the model Glide was given, a drawable resource id.
        // It is boxed so that equals compares it with that id.
        waitFor(() -> Integer.valueOf(R.drawable.demo_main_player_pause).equals(glideModel(play)));
        // The notification comes once Glide has the cover.
        waitFor(() -> !shadowOf(service.get()).isForegroundStopped()
                && shadowOf(service.get()).getLastForegroundNotification() != null);

        play.performClick();
        waitFor(() -> Integer.valueOf(R.drawable.demo_main_player_play).equals(glideModel(play)));
        // After the second press, playback must be off and the service must no longer be in the
        // foreground.
        assertTrue(!PlayerService.isPlaying && shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void allServersFailingEndsWithChannelUnavailable() {
        // Failing three servers leaves the player no working one to fall over to.
        server.setFailingStreams(3);
        openMain();
        View tab = page(StreamFragment.class).getView();
        View loading = tab.findViewById(R.id.progressbarMainStream);

        tab.findViewById(R.id.play).performClick();
        waitFor(() -> "Канал недоступен, попробуйте позже".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> loading.getVisibility() == View.GONE);
        // Besides the toast and the hidden spinner, playback must still be off.
        assertTrue(!PlayerService.isPlaying);
    }
}
