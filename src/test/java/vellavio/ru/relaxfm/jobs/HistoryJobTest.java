package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.service.PlayerService;

/** The broadcast history in the stream tab's sliding panel, and a row's sample. */
public class HistoryJobTest extends JobTest {

    @Test
    public void historyPanelListsAiredTracksAndPlaysASample() {
        long at = loopSecond(10, NowPlayingJobTest.LOOP);
        openMain();
        View tab = page(StreamFragment.class).getView();
        SlidingUpPanelLayout panel = tab.findViewById(R.id.sliding_layout);
        RecyclerView list = tab.findViewById(R.id.history_listview);

        tab.findViewById(R.id.history).performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        layout(list);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // Newest first: the track on air, started 10 s ago, then the last one of the loop before.
        assertEquals("Северный Ветер", text(first, R.id.artist_history));
        assertEquals("Тихая гавань", text(first, R.id.track_history));
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(at - 10).atZone(ZoneId.systemDefault())),
                text(first, R.id.time_history));
        assertEquals("Nordic Hollow", text(second, R.id.artist_history));
        assertEquals(server.baseUrl() + "/img/cover-1-150.png", glideModel(first.findViewById(R.id.cover_history)));

        // A row's play button plays its sample (once the service has its stream server list); a
        // second tap stops it.
        waitFor(() -> !((List<?>) field(service.get(), "urlString")).isEmpty());
        first.findViewById(R.id.playPauseButton_history).performClick();
        assertEquals(0, PlayerService.historyId);
        assertEquals(server.baseUrl() + "/sample/1.mp3", playing(service.get()).getUri().toString());
        first.findViewById(R.id.playPauseButton_history).performClick();
        assertEquals(-1, PlayerService.historyId);
        assertFalse(PlayerService.isPlaying);

        // When the title moves on, the new track is prepended and the list keeps its length.
        loopSecond(204 + 10, NowPlayingJobTest.LOOP);
        waitFor(() -> {
            layout(list);
            return "Lumen Drift".equals(text(list.getChildAt(0), R.id.artist_history));
        });
        assertEquals("Северный Ветер", text(list.getChildAt(1), R.id.artist_history));
        assertEquals(20, list.getAdapter().getItemCount());

        // A row that showed a cover, bound again to a track without one (track 5), or to an item
        // without shorting data, drops that cover's load.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));
        ImageView cover = holder.itemView.findViewById(R.id.cover_history);
        List<History> histories = (List<History>) field(adapter, "histories");
        int noCover = 0;
        while (!"Лёгкий Бриз".equals(histories.get(noCover).getTitleExecutor())) noCover++;
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, noCover);
        assertNull(glideModel(cover));
        adapter.bindViewHolder(holder, 1);
        histories.set(0, new Gson().fromJson("{\"titleExecutor\":\"Artist\",\"titleTrack\":\"Track\"}", History.class));
        adapter.bindViewHolder(holder, 0);
        assertNull(glideModel(cover));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
