package vellavio.ru.relaxfm.rules;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.jobs.JobTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stream tab's share text: the artist and track when a track is known, the general
 * invitation before the first title and while the title is only the "..." placeholder. JobTest
 * points the app at the stand-in server its tests share; no PlayerService is created here, so the
 * titles come only from the messages the test sends.
 */
public class ShareTextTest extends JobTest {

    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void openMainScreen() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
    }

    @After
    public void closeMainScreen() {
        screen.pause().stop().destroy();
    }

    private String share() {
        main.findViewById(R.id.share).performClick();
        ShadowActivity shadow = shadowOf(main);
        for (Intent started = shadow.getNextStartedActivity(); started != null; started = shadow.getNextStartedActivity())
            if (Intent.ACTION_CHOOSER.equals(started.getAction()))
                return ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        throw new AssertionError("no share chooser");
    }

    private static void title(String artist, String track) {
        Bundle data = new Bundle();
        data.putString("Artist", artist);
        data.putString("Track", track);
        data.putString("Cover", "NoCover");
        Message message = Message.obtain(null, 8);
        message.setData(data);
        StreamFragment.handleMessageS(message);
    }

    private void assertInvitation(String text, String start) {
        assertTrue(text, text.startsWith(start));
        assertTrue(text, text.endsWith(" " + ConfigClass.baseUrl + "/apps"));
    }

    @Test
    public void shareTextNamesTrackOnlyWhenOneIsKnown() {
        String withoutTrack = share();
        title("...", "...");
        String placeholder = share();
        title("Test Artist", "Test Track");
        String withTrack = share();

        assertInvitation(withoutTrack, "Я слушаю мобильное приложение ");
        assertEquals(withoutTrack, placeholder);
        assertInvitation(withTrack, "Я слушаю Test Artist - Test Track в мобильном приложении ");
    }
}
