package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.source.MediaSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.network.ApiFactory;
import vellavio.ru.relaxfm.service.PlayerService;
import vellavio.ru.relaxfm.service.TitleHelper;
import vellavio.ru.relaxfm.stubs.server.StationServer;

/**
 * Base of the per-job tests. The real MyApplication has loaded assets/config.json when a test
 * starts; the settings that name the station's servers are then pointed at the stand-in server.
 * network.ApiFactory builds each Retrofit once and keeps it in a static field, which lives as long
 * as Robolectric's sandbox, so one server serves every test of the sandbox on the same port; a
 * test that points them elsewhere (stationAt) has them built anew for the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /** 2024-01-01T00:00:00Z, the start of the stand-in station's loops (station.json "epoch"). */
    static final long EPOCH = 1704067200L;

    protected static StationServer server;

    @Before
    public void pointAtServer() throws Exception {
        if (server == null) server = StationServer.start(0);
        server.setClock(Clock.systemDefaultZone());
        server.setFailingStreams(1);
        ConfigClass.baseUrl = server.baseUrl();
        ConfigClass.baseUrl101 = server.baseUrl101();
        ConfigClass.socketUrl = server.socketUrl();
        // DB keeps its singleton, with the context of the test that made it, in a static field.
        Field instance = DB.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A service of an earlier test must not answer this test's screens.
        PlayerService.iMsg = null;
        PlayerService.isPlaying = false;
        PlayerService.historyId = -1;
        PlayerService.anotherId = -1;
    }

    @After
    public void closeScreens() throws Exception {
        // Ends the service's socket, timers and player, as leaving the app does.
        if (main != null) main.pause().stop().destroy();
        if (service != null) service.destroy();
        main = null;
        service = null;
        if (!server.baseUrl().equals(ConfigClass.baseUrl)) {
            stationAt(server.baseUrl());
            // TitleHelper's retry of a request that found no station.
            Timer retry = TitleHelper.Companion.getMTimer();
            if (retry != null) retry.cancel();
        }
    }

    /**
     * Points the app's services at another address, such as a closed port where no station
     * answers; closeScreens points them back at the stand-in server.
     */
    static void stationAt(String baseUrl) throws ReflectiveOperationException {
        ConfigClass.baseUrl = baseUrl;
        for (String name : new String[] {"service", "cachedService"}) {
            Field built = ApiFactory.class.getDeclaredField(name);
            built.setAccessible(true);
            built.set(null, null);
        }
    }

    ActivityController<MainActivity> main;
    ServiceController<PlayerService> service;

    /** Opens the main screen and creates the PlayerService it starts, as the system does. */
    MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        // Screens that bind to the running service get its messenger.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                started, started.getComponent(), service.get().onBind(started));
        return main.get();
    }

    /** The fragment of that class among the main screen's pages. */
    <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return type.cast(fragment);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Fixes the server's clock at a moment, not before now, that is the given second of its
     * loop of the given length (seconds), so the answers name a known track that is still on air.
     */
    protected static long loopSecond(long second, long loopLength) {
        long now = System.currentTimeMillis() / 1000;
        long at = now + Math.floorMod(EPOCH + second - now, loopLength);
        server.setClock(Clock.fixed(Instant.ofEpochSecond(at), ZoneId.systemDefault()));
        return at;
    }

    /** What Glide was last asked to load into the view: a drawable id, a URL. */
    static Object glideModel(ImageView view) {
        try {
            Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    /** Lays the view out on a phone-sized screen, so lists bind their rows. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The main looper's clock moves on with the wall clock, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like waitFor, but runs one main-looper task at a time, so it stops as soon as the condition holds. */
    protected static void stepUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * PlayerService as MainActivity's start creates it; bindService hands out its messenger, as the
     * system does. Returns once the service has its stream server list, which sample playback
     * needs too.
     */
    protected PlayerService startPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayerService.class).create();
        PlayerService player = service.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                player.onBind(new Intent(app, PlayerService.class)));
        waitFor(() -> !((List<?>) field(player, "urlString")).isEmpty());
        return player;
    }

    /** UniversalActivity with the section of that tab name, as the drawer opens it. */
    static UniversalActivity open(int tabName) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UniversalActivity.class).putExtra("fragmentTag", app.getString(tabName));
        return Robolectric.buildActivity(UniversalActivity.class, intent).setup().get();
    }

    /** The row view at that position, after a layout pass of the list. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The source the service's player reads now (the stand-in player's current reading), or null. */
    static MediaSource playing(PlayerService player) {
        Object exoPlayer = field(player, "player");
        Object reader = exoPlayer == null ? null : field(exoPlayer, "reader");
        return reader == null ? null : (MediaSource) field(reader, "source");
    }

    /** A private field's value, for state the app keeps to itself. */
    protected static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
