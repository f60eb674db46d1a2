package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.service.PlayerService;

/** The chart section (popular tracks for this AppName); a row's sample plays and stops. */
public class ChartJobTest extends JobTest {

    @Test
    public void popularTracksListedCachedAndSamplePlaysThenStops() {
        PlayerService player = startPlayer();
        ChartFragment.isAnotherPlay = false;
        UniversalActivity activity = open(R.string.chart_tab_name);
        RecyclerView list = activity.findViewById(R.id.chartList);
        waitFor(() -> list.getAdapter() != null);

        // station.json: the app 402 list, all 12 tracks, ranked from 1.
        assertEquals(12, list.getAdapter().getItemCount());
        // The row icons come in after the adapter is made, each redrawing the rows: all are in
        // before the redraws below are counted.
        for (String icon : new String[] {"avtoradio_history_dark_pause", "avtoradio_history_dark_play",
                "avtoradio_history_light_pause", "avtoradio_history_light_play", "nocover"})
            waitFor(() -> field(list.getAdapter(), icon) != null);
        View first = row(list, 0);
        assertEquals("1", ((TextView) first.findViewById(R.id.numberOfChart)).getText().toString());
        assertEquals("Северный Ветер", ((TextView) first.findViewById(R.id.artist_history)).getText().toString());
        assertEquals("Тихая гавань", ((TextView) first.findViewById(R.id.track_history)).getText().toString());
        assertNotNull(DB.getInstance(RuntimeEnvironment.getApplication())
                .getServiceFromCashe(4, StaticValues.CASHE_TIME_CHART));

        AtomicInteger redraws = new AtomicInteger();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });

        // Play (msg 16): the service reports 17 once the sample plays, which redraws the rows.
        first.findViewById(R.id.playPauseButton_history).performClick();
        redraws.set(0); // the stop before the start (6) has redrawn them already
        stepUntil(() -> ChartFragment.isAnotherPlay);
        assertEquals(1, redraws.get());
        assertTrue(PlayerService.isPlaying);
        assertEquals(0, PlayerService.anotherId);
        assertEquals(server.baseUrl() + "/sample/1.mp3", playing(player).getUri().toString());

        // The same row again stops it (msg 20), and the 6 that follows redraws the rows.
        row(list, 0).findViewById(R.id.playPauseButton_history).performClick();
        assertFalse(PlayerService.isPlaying);
        assertEquals(-1, PlayerService.anotherId);
        assertFalse(ChartFragment.isAnotherPlay);
        assertEquals(2, redraws.get());
    }
}
