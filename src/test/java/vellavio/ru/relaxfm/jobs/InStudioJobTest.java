/*
 * Clears MainActivity's two static video links and opens the main screen. It waits until a
 * background load has filled both, then clicks each button on the in-studio page and checks the
 * URL the WebView last loaded.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.fragment.InStudioFragment;

/** The In studio tab loads the video stream links of getAboutStation by its buttons. */
public class InStudioJobTest extends JobTest {

    @Test
    public void okAndVkButtonsLoadTheStationsVideoStreams() {
        // A new process has no links yet.
        MainActivity.okURLVideoStreaming = null;
        MainActivity.vkURLVideoStreaming = null;
        openMain();
        waitFor(() -> MainActivity.okURLVideoStreaming != null && MainActivity.vkURLVideoStreaming != null);

        View tab = page(InStudioFragment.class).getView();
        WebView webView = tab.findViewById(R.id.webView1);
        tab.findViewById(R.id.btnOkVideo).performClick();
        assertEquals(server.baseUrl() + "/video/ok", shadowOf(webView).getLastLoadedUrl());
        tab.findViewById(R.id.btnVkVideo).performClick();
        assertEquals(server.baseUrl() + "/video/vk", shadowOf(webView).getLastLoadedUrl());
    }
}
