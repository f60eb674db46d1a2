/*
 * Drives the news screens end to end against the test server. The main activity's news page must
 * show a first page of 20 items, and a far scroll must fetch the remaining two. Tapping a row
 * starts the details activity, and that captured intent is replayed into a real details screen to
 * check its title, HTML body, image and mini-player. A second test fixes the server clock to get
 * the empty state. A third points the station at an unreachable address and closes the screen
 * before its retry is due.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.NewsDetatilsActivity;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.fragment.NewsFragment;
import vellavio.ru.relaxfm.model.cashe.DB;

/** The news tab, its paging, and a news item's screen. */
public class NewsJobTest extends JobTest {

    @Test
    public void newsListedMorePagesOnScrollAndItemOpens() {
        MainActivity activity = openMain();
        RecyclerView list = page(NewsFragment.class).getView().findViewById(R.id.news_listview);

        // station.json has 22 news of rubric 1, newest first, 20 a page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // Rows are read with getChildAt, which returns views only after the list has been laid
        // out.
        layout(list);
        View first = list.getChildAt(0);
        assertEquals("Новость 26: Гость утреннего шоу", ((TextView) first.findViewById(R.id.titleNews)).getText().toString());
        assertEquals("25.12.2023 17:02", ((TextView) first.findViewById(R.id.dateNews)).getText().toString());

        first.findViewById(R.id.main_layout_item_news).performClick();
        // Robolectric records the started activity instead of launching it; the intent is kept and
        // used below to build the details screen.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetatilsActivity.class.getName(), open.getComponent().getClassName());
        // Scrolling far past the end reaches the last row and loads the next page, so the count
        // must rise from 20 to 22.
        list.scrollBy(0, 1_000_000);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The cache is keyed by the full request URL, so offset, rubric and both image sizes must
        // match what the fragment sent. width / 2 is integer division, so a width of 1081 gives
        // 540.
        assertNotNull(DB.getInstance(activity).getNewsFromCahe(server.baseUrl() + "/api/news?offset=20&rubrics=1&width="
                + width + "&height=" + width / 2, 1200000L));

        // setup() runs create, start and resume, so the details screen is built from the captured
        // intent's extras.
        NewsDetatilsActivity details = Robolectric.buildActivity(NewsDetatilsActivity.class, open).setup().get();
        assertEquals("Новость 26: Гость утреннего шоу", ((TextView) details.findViewById(R.id.titleConcreteNews)).getText().toString());
        WebView body = details.findViewById(R.id.textViewConcreteNews);
        assertEquals(ConfigClass.baseUrl, shadowOf(body).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Текст новости номер 26: гость утреннего шоу.</p>"));
        ImageView image = details.findViewById(R.id.imageConcreteNews);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The image is asked for at the same width-by-half-width size as the list request.
        assertEquals(server.baseUrl() + "/img/news-26.png?w=" + width + "&h=" + width / 2, glideModel(image));
        // The mini-player shows the track on air.
        TextView artist = details.findViewById(R.id.artist);
        waitFor(() -> artist.getText().length() > 0);
    }

    @Test
    public void noNewsYet() {
        // A fixed clock earlier than the news dates, such as 25.12.2023 above, leaves the server
        // nothing to list. The empty text must show and the spinner must be gone.
        server.setClock(Clock.fixed(Instant.parse("2023-01-01T00:00:00Z"), ZoneId.systemDefault()));
        openMain();
        View tab = page(NewsFragment.class).getView();
        waitFor(() -> tab.findViewById(R.id.textView_no_news).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.content_loading_progressBar).getVisibility());
    }

    @Test
    public void retryTimerStopsWithTheScreen() throws Exception {
        // Loopback port 1 normally refuses connections, so the first request fails and the screen
        // schedules its retry.
        stationAt("http://127.0.0.1:1");
        ActivityController<UniversalActivity> news = Robolectric.buildActivity(UniversalActivity.class,
                new Intent().putExtra("fragmentTag", "Новости")).setup();
        // Left before the first page came; the retry 5 s on must not reach the closed screen.
        news.pause().stop().destroy();
        // Idling 6 s runs every main-looper task due within that time, including the 5 s retry.
        // With no assertion, the test passes only if that task throws nothing on the destroyed
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }
}
