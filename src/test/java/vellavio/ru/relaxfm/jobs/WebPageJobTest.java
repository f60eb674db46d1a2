package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.ActivityWebPage;

/** The station web page loads station pages only; back walks the WebView history. */
public class WebPageJobTest extends JobTest {

    @Test
    public void stationPagesLoadOthersNotAndBackWalksHistory() {
        // The station name appears only in the query string here, and that must not count as the
        // station host.
        assertNull(shadowOf(webView(open("http://other.example/?station.example"))).getLastLoadedUrl());
        assertNull(shadowOf(webView(open("javascript:alert(1)"))).getLastLoadedUrl());

        // A relative path is loaded under the station's www host over http.
        ActivityWebPage page = open("/news/1");
        WebView webView = webView(page);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://www.station.example/news/1", shadow.getLastLoadedUrl());
        // Entries are pushed into the shadow's history by hand so the back key has a page to
        // return to.
        shadow.pushEntryToHistory("http://www.station.example/news/1");

        // A link in the page opens in the WebView itself.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://station.example/news/2");
        assertEquals("https://station.example/news/2", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://station.example/news/2");
        // A link or redirect to another host loads nothing.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://other.example/");
        // The last loaded URL stays news/2, so nothing was loaded for the foreign host.
        assertEquals("https://station.example/news/2", shadow.getLastLoadedUrl());

        // A volume key leaves the page open.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two history entries allow one goBack. After it there is no page to return to, so the
        // second back finishes the activity and the count stays at 1.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    private static ActivityWebPage open(String path) {
        // Each call builds a new, resumed activity whose only input is the path extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWebPage.class).putExtra("path", path);
        return Robolectric.buildActivity(ActivityWebPage.class, intent).setup().get();
    }

    private static WebView webView(ActivityWebPage page) {
        return page.findViewById(R.id.webView);
    }
}
