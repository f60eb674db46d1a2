package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.NewsDetatilsActivity;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.service.PlayerService;

/** The current track from the REST title call and from the title web socket. */
public class NowPlayingJobTest extends JobTest {

    /** The main channel's loop in station.json lasts 2518 s; it opens with tracks 1 and 2. */
    static final long LOOP = 2518;

    @Test
    public void trackShownOnStreamTabNotificationAndMiniPlayer() throws Exception {
        loopSecond(10, LOOP);
        openMain();
        View tab = page(StreamFragment.class).getView();
        TextView artist = tab.findViewById(R.id.artist);
        TextView track = tab.findViewById(R.id.track);
        waitFor(() -> "Северный Ветер".equals(artist.getText().toString()));
        assertEquals("Тихая гавань", track.getText().toString());
        assertEquals(server.baseUrl() + "/img/cover-1-400.png", glideModel(tab.findViewById(R.id.cover)));

        // While playing, the notification names the track.
        tab.findViewById(R.id.play).performClick();
        waitFor(() -> PlayerService.isPlaying && "Северный Ветер".equals(notificationTitle()));

        // The next track is pushed through the web socket when the loop moves on.
        loopSecond(204 + 10, LOOP);
        waitFor(() -> "Lumen Drift".equals(artist.getText().toString()));
        assertEquals("Quiet Hours", track.getText().toString());
        waitFor(() -> "Lumen Drift".equals(notificationTitle()));
        // The media session has it too, as artist and title. Robolectric's framework session keeps
        // no metadata, so the compat session's own copy is read.
        Object impl = field(field(service.get(), "mMediaSession"), "mImpl");
        Field kept = impl.getClass().getSuperclass().getDeclaredField("mMetadata");
        kept.setAccessible(true);
        MediaMetadataCompat session = (MediaMetadataCompat) kept.get(impl);
        assertEquals("Lumen Drift", session.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("Quiet Hours", session.getString(MediaMetadataCompat.METADATA_KEY_TITLE));

        // The mini-player of another screen asks the service for the track when it resumes.
        Intent open = new Intent(main.get(), NewsDetatilsActivity.class)
                .putExtra("Concrete_news_content", "{\"title\":\"t\",\"text\":\"x\",\"images\":false}");
        NewsDetatilsActivity details = Robolectric.buildActivity(NewsDetatilsActivity.class, open).setup().get();
        assertEquals("Lumen Drift", ((TextView) details.findViewById(R.id.artist)).getText().toString());
        assertEquals("Quiet Hours", ((TextView) details.findViewById(R.id.track)).getText().toString());
        ImageView cover = details.findViewById(R.id.cover);
        assertEquals(server.baseUrl() + "/img/cover-2-400.png", glideModel(cover));
    }

    private String notificationTitle() {
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        return shown == null ? null : shown.extras.getString(Notification.EXTRA_TITLE);
    }
}
