/*
 * Runs the stream tab's share, copy and search actions on the track on air at second 10 of the
 * station loop. Share must start a chooser wrapping an ACTION_SEND whose text names artist and
 * track and ends with the server's /apps link. A tap on either the artist or the track puts the
 * same text on the clipboard and shows a toast. A cover tap must start an ACTION_VIEW whose
 * search_query holds artist and track.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.fragment.StreamFragment;

/** Share the track, copy it, search for it. */
public class ShareJobTest extends JobTest {

    @Test
    public void shareCopyAndSearchTheTrackOnAir() {
        // The loop length comes from NowPlayingJobTest; at second 10 the first track, Северный
        // Ветер - Тихая гавань, is on air.
        loopSecond(10, NowPlayingJobTest.LOOP);
        MainActivity activity = openMain();
        View tab = page(StreamFragment.class).getView();
        TextView artist = tab.findViewById(R.id.artist);
        waitFor(() -> "Северный Ветер".equals(artist.getText().toString()));

        tab.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a mismatch prints the whole share line.
        assertTrue(text, text.startsWith("Я слушаю Северный Ветер - Тихая гавань в мобильном приложении "));
        assertTrue(text, text.endsWith(" " + server.baseUrl() + "/apps"));

        // A tap on the artist or on the track copies both.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        for (int id : new int[]{R.id.artist, R.id.track}) {
            // The clip and toasts are cleared each pass, so the second tap cannot pass on what the
            // first one left.
            clipboard.clearPrimaryClip();
            ShadowToast.reset();
            tab.findViewById(id).performClick();
            // The clip is the track, two spaces, then the artist, for both taps.
            assertEquals("Тихая гавань  Северный Ветер", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("скопировано", ShadowToast.getTextOfLatestToast());
        }

        tab.findViewById(R.id.cover).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The query is artist then track with one space, the reverse of the clipboard order.
        assertEquals("Северный Ветер Тихая гавань", search.getData().getQueryParameter("search_query"));
    }
}
