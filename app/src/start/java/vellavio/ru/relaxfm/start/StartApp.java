package vellavio.ru.relaxfm.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.SplashScreen;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.service.PlayerService;

/**
 * The start of the app on its host, Robolectric (run by start.sh through the Maven profile
 * "start", not part of the test run). Does what the phone would: the real Application, the launcher
 * activity SplashScreen, the activity it starts and the service that one starts; runs the main
 * looper for some seconds while the app talks to the stand-in server that start.sh started on the
 * port of assets/config.json; then prints what the main screen shows and writes a PNG of it.
 * The summary also goes to target/start-screen.txt, which start.sh shows (the profile sends the
 * app's own log to target/surefire-reports).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final long SPLASH_MILLIS = 10_000;
    private static final long RUN_MILLIS = 8_000;
    private static final String PNG = "target/start-screen.png";
    private static final String TXT = "target/start-screen.txt";

    @Test
    public void start() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = null;
        long end = System.currentTimeMillis() + SPLASH_MILLIS;
        while (next == null && System.currentTimeMillis() < end) {
            runLooper();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        if (next == null) throw new AssertionError("SplashScreen started no activity");
        StringBuilder shown = new StringBuilder();
        shown.append("SplashScreen started ").append(next.getComponent().getClassName()).append('\n');
        splash.pause().stop().destroy();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<PlayerService> service = null;
        if (started != null) {
            shown.append("MainActivity started ").append(started.getComponent().getClassName()).append('\n');
            service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        }

        end = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < end) runLooper();

        MainActivity activity = main.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ViewGroup tabHost = activity.findViewById(R.id.tabHost);
        View stream = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof StreamFragment) stream = fragment.getView();
        shown.append("toolbar title: ").append(toolbar.getTitle()).append('\n');
        shown.append("tabs:          ").append(tabHost.getChildCount()).append('\n');
        if (stream != null) {
            shown.append("stream artist: ").append(((TextView) stream.findViewById(R.id.artist)).getText()).append('\n');
            shown.append("stream track:  ").append(((TextView) stream.findViewById(R.id.track)).getText()).append('\n');
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(PNG);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shown.append("screen:        ").append(png.getAbsolutePath()).append(" (").append(decor.getWidth()).append('x').append(decor.getHeight()).append(")\n");
        System.out.print(shown);
        Files.write(Paths.get(TXT), shown.toString().getBytes(StandardCharsets.UTF_8));

        main.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    private static void runLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
