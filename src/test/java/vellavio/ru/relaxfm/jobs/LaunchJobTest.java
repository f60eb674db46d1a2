/*
 * Runs on its own runner without extending JobTest, so its @Before never replaces the server
 * settings. The first test checks the values read at application start and the request header. It
 * then sets up SplashScreen, waits for its image and checks that it started MainActivity and is
 * finishing. The second test leaves the splash early and checks that no activity was started
 * afterwards.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.SplashScreen;
import vellavio.ru.relaxfm.config.ConfigClass;

/** The launcher activity with the Application's config, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    @Test
    public void configLoadedSplashShownNoAdThenMainScreen() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // These are the values as MyApplication read them from config.json when the application
        // was created for the test.
        assertEquals("demo", ConfigClass.AppName);
        assertEquals("http://127.0.0.1:8080", ConfigClass.baseUrl);
        assertEquals("http://127.0.0.1:8080/101", ConfigClass.baseUrl101);
        assertTrue(ConfigClass.socketUrl.startsWith("ws://127.0.0.1:8080/ws?"));
        assertEquals(100, ConfigClass.channelId);
        assertTrue(ConfigClass.isNewsInToolbar);
        assertEquals(2, ConfigClass.persDO.getThematicalAdditionList().theme.size());
        assertEquals("AndroidApp_demo_1.0", app.getRequestHeader().get("User-Agent"));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ImageView image = splash.findViewById(R.id.splash_img);
        // The image is set asynchronously; waitFor runs the main looper in 50 ms steps and fails
        // after 10 s.
        JobTest.waitFor(() -> image.getDrawable() != null);

        // The interstitial stand-in has no ad: its "failed to load" opens the main screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingBeforeTheAdAnswersOpensNothing() {
        // Back before the interstitial stand-in answers: its later answer opens no main screen.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).create().start().resume();
        // Back is pressed and the activity is driven through pause, stop and destroy before any
        // answer arrives.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Running every pending main-looper task gives a late callback its chance to start an
        // activity before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
