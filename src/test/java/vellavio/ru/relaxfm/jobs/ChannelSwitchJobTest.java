package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.Utils.PersistenceHelper;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.service.PlayerService;

/** The thematic channel spinner of the stream tab. */
public class ChannelSwitchJobTest extends JobTest {

    @Test
    public void pickedChannelReloadsTitleHistoryAndStreamAndIsSaved() {
        // Every channel's loop is at its first track.
        server.setClock(Clock.fixed(Instant.ofEpochSecond(EPOCH + 10), ZoneId.systemDefault()));
        openMain();
        View tab = page(StreamFragment.class).getView();
        Spinner channels = tab.findViewById(R.id.spinner1);
        TextView artist = tab.findViewById(R.id.artist);

        // Group 1 of station.json, after the station itself.
        waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 4);
        assertEquals("Демо радио", channels.getAdapter().getItem(0));
        assertEquals("Демо Спокойное", channels.getAdapter().getItem(1));
        assertEquals("Демо Ночное", channels.getAdapter().getItem(3));
        waitFor(() -> "Северный Ветер".equals(artist.getText().toString()));

        // The listener is installed by a post, and the restored selection is ignored for 1 s.
        waitFor(() -> channels.getOnItemSelectedListener() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        channels.setSelection(1);
        waitFor(() -> ConfigClass.channelId == 201);

        // Channel 201 opens with track 2; its stream plays and the history is its own.
        waitFor(() -> "Lumen Drift".equals(artist.getText().toString()));
        waitFor(() -> PlayerService.isPlaying);
        String stream = playing(service.get()).getUri().toString();
        assertTrue(stream, stream.endsWith("/stream/main/201-android-AAC-64"));
        RecyclerView history = tab.findViewById(R.id.history_listview);
        waitFor(() -> {
            layout(history);
            View first = history.getChildAt(0);
            return first != null && "Lumen Drift".equals(((TextView) first.findViewById(R.id.artist_history)).getText().toString());
        });

        // The choice is in pers.json, which the next start reads first.
        assertEquals(201, PersistenceHelper.getPersDO(main.get()).getThematicalChoice().getIdChannel());
        assertEquals(1, PersistenceHelper.getPersDO(main.get()).getThematicalChoice().getPosChannel());
    }
}
