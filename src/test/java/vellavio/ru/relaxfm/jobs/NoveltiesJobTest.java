/*
 * Checks the novelties list opened in UniversalActivity against station.json: six rows in fixture
 * order, and the response stored in the cache. A tap on a row's play button must make the service
 * play that track's sample and set the fragment's isAnotherPlay flag. It then appends an item
 * parsed from an empty JSON object to the adapter's own list, and checks that the row binds blank
 * with the play button hidden.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.novelties.NoveltiesItem;
import vellavio.ru.relaxfm.service.PlayerService;

/** The novelties section; a sample plays through the bound service messenger. */
public class NoveltiesJobTest extends JobTest {

    @Test
    public void noveltiesListedCachedAndSamplePlaysThroughBoundService() {
        // The player service is started before the screen opens, so it is already running when the
        // play tap is sent.
        PlayerService player = startPlayer();
        UniversalActivity activity = open(R.string.novelties_tab_name);
        NoveltiesFragment fragment = (NoveltiesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout_to_fragment);
        RecyclerView list = activity.findViewById(R.id.chartList);
        waitFor(() -> list.getAdapter() != null);

        // station.json "novelties": tracks 12, 10, 8, 6, 4, 2.
        assertEquals(6, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Nordic Hollow", ((TextView) first.findViewById(R.id.artist_history)).getText().toString());
        assertEquals("Snowfall", ((TextView) first.findViewById(R.id.track_history)).getText().toString());
        // The novelties response must already be in the cache under key 5 by the time the list
        // shows.
        assertNotNull(DB.getInstance(RuntimeEnvironment.getApplication()).getServiceFromCashe(5, 7200000));

        // Msg 16 goes to the service's messenger; its 17 comes back to the fragment's.
        first.findViewById(R.id.playPauseButton_history).performClick();
        // playing(player) stays null until the service takes the request. Its URI must then be the
        // sample of the first row's track, 12.
        stepUntil(() -> playing(player) != null);
        assertEquals(server.baseUrl() + "/sample/12.mp3", playing(player).getUri().toString());
        stepUntil(() -> fragment.isAnotherPlay);

        // A novelty without shorting data binds as a row without names or play button.
        ((List<NoveltiesItem>) field(list.getAdapter(), "novels")).add(new Gson().fromJson("{}", NoveltiesItem.class));
        list.getAdapter().notifyDataSetChanged();
        // Position 6 is the seventh row, the one just added after the six fixture items.
        View last = row(list, 6);
        assertEquals("", ((TextView) last.findViewById(R.id.artist_history)).getText().toString());
        assertEquals(View.GONE, last.findViewById(R.id.playPauseButton_history).getVisibility());
    }
}
