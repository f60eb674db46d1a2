package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import vellavio.ru.relaxfm.service.PlayerService;

/**
 * The audio focus changes while the stream plays, play and pause from the media session,
 * and the headset unplugged. Robolectric's media session does not route a controller's transport
 * controls to the session, so the test calls the callback the service gave its session, as the
 * system does.
 */
public class MediaControlsJobTest extends JobTest {

    @Test
    public void audioFocusSessionControlsAndHeadset() {
        PlayerService player = startPlayer();
        MediaSessionCompat.Callback session = (MediaSessionCompat.Callback) field(player, "mMediaSessionCallback");
        PlayerService.handleMessageS(Message.obtain(null, 4));
        waitFor(() -> PlayerService.isPlaying);

        // Focus: ducking lowers the volume, a short loss pauses, the gain restores both.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, (float) field(field(player, "player"), "volume"), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse((boolean) field(field(player, "player"), "playWhenReady"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue((boolean) field(field(player, "player"), "playWhenReady"));
        assertEquals(1f, (float) field(field(player, "player"), "volume"), 0f);
        assertTrue(PlayerService.isPlaying);
        // A lasting loss stops.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(PlayerService.isPlaying);

        // The session shows the state, for the system's controls.
        MediaControllerCompat controller = ((MediaSessionCompat) field(player, "mMediaSession")).getController();
        session.onPlay();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        waitFor(() -> PlayerService.isPlaying);
        session.onPause();
        assertFalse(PlayerService.isPlaying);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());

        session.onPlay();
        waitFor(() -> PlayerService.isPlaying);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> !PlayerService.isPlaying);
    }

    @Test
    public void playFromSessionWhilePlayingKeepsOneWakeLock() {
        PlayerService player = startPlayer();
        MediaSessionCompat.Callback session = (MediaSessionCompat.Callback) field(player, "mMediaSessionCallback");
        PlayerService.handleMessageS(Message.obtain(null, 4));
        waitFor(() -> PlayerService.isPlaying);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        // The controller's play that the service sends itself once the stream is ready.
        session.onPlay();
        waitFor(() -> (boolean) field(player, "isPrepared"));
        session.onPause();
        assertFalse(lock.isHeld());
    }
}
