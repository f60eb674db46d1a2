package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vellavio.ru.relaxfm.AdmanHelper;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.Utils.PersistenceHelper;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.service.PlayerService;

/**
 * The audio ad through the Adman stand-in (an empty ad: READY, then COMPLETED). The first
 * play press runs it once; later an advertising title while playing (msg 32) runs it after 4 s:
 * READY stops the stream (msg 20), COMPLETED starts it again (msg 4).
 */
public class AudioAdJobTest extends JobTest {

    /** Seconds of the main channel's loop in station.json: track 3 on air, then the ad at 623. */
    private static final long LOOP = 2518;

    @Test
    public void firstPlayAndAdvertisingTitleRunTheAdAroundTheStream() throws RemoteException {
        // As in a new process: no ad shown yet.
        AdmanHelper.Companion.setFirstLaunchAdHasBeen(false);
        ConfigClass.tempdtAd = 0;
        loopSecond(600, LOOP);
        openMain();
        List<Integer> codes = record();

        codes.clear();
        page(StreamFragment.class).getView().findViewById(R.id.play).performClick();
        assertTrue(AdmanHelper.Companion.getFirstLaunchAdHasBeen());
        waitFor(() -> PlayerService.isPlaying);
        // Each start stops first (6): the press (msg 4), the ad's READY (msg 20), its COMPLETED (msg 4).
        assertEquals(List.of(6, 6, 6), codes.subList(0, 3));
        assertEquals(0, ConfigClass.persDO.adTime);

        // The advertising item comes on air; the title socket pushes it.
        codes.clear();
        loopSecond(630, LOOP);
        waitFor(() -> codes.contains(32));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> codes.indexOf(6) > codes.indexOf(32) && codes.lastIndexOf(3) > codes.indexOf(6));
        waitFor(() -> PlayerService.isPlaying);

        // The ad's time is kept, in memory and in pers.json.
        assertTrue(ConfigClass.persDO.adTime > System.currentTimeMillis() - 60_000);
        assertEquals(ConfigClass.persDO.adTime,
                PersistenceHelper.getPersDO(RuntimeEnvironment.getApplication()).adTime);
    }

    /** Registers as a client of the service (msg 1) and collects the codes it sends. */
    private List<Integer> record() throws RemoteException {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        Message hello = Message.obtain(null, 1);
        hello.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        new Messenger(service.get().onBind(new Intent())).send(hello);
        waitFor(() -> !codes.isEmpty());
        return codes;
    }
}
