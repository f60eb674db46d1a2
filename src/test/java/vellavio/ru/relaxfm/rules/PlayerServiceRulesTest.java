package vellavio.ru.relaxfm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.exoplayer2.source.MediaSource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.jobs.JobTest;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.service.PlayerService;

/**
 * PlayerService's rules, through the real service bound by a Messenger client as the screens
 * bind it, with the player stand-in and the stand-in server (three stream servers, the first
 * answering 503 unless a test says otherwise).
 */
public class PlayerServiceRulesTest extends JobTest {

    /** The main channel's loop in station.json lasts 2518 s; it opens with tracks 1 and 2. */
    private static final long LOOP = 2518;

    /** What the bound client was sent, copied as it came. */
    private final List<Message> got = new ArrayList<>();
    private Messenger messenger;

    @Test
    public void failingFirstServerFallsOverToTheNextUrl() throws Exception {
        PlayerService player = bind();
        send(4, 0);
        waitFor(() -> PlayerService.isPlaying);
        assertEquals(((List<?>) field(player, "urlString")).get(1), openUrl(player));
        assertEquals(0, count(15));
    }

    @Test
    public void allServersFailingTriesEachOnceThenChannelUnavailable() throws Exception {
        server.setFailingStreams(3);
        bind();
        send(4, 0);
        waitFor(() -> count(15) > 0);
        assertEquals("Канал недоступен, попробуйте позже", ShadowToast.getTextOfLatestToast());
        // Each start of the player reports buffering (21) once.
        assertEquals(3, count(21));
        assertFalse(PlayerService.isPlaying);
    }

    @Test
    public void offlineRetriesWithoutMovingOnAHundredTimesThenGivesUp() throws Exception {
        server.setFailingStreams(3);
        PlayerService player = bind();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(4, 0);
        stepUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Проверьте соединение с интернетом", ShadowToast.getTextOfLatestToast());
        // The first start and 100 retries of the URL after it, whose index stays put.
        assertEquals(101, count(21));
        assertEquals(1, field(player, "streamUrlsNumber"));
        assertEquals(0, count(15));
        assertFalse(PlayerService.isPlaying);
    }

    @Test
    public void newTitlePrependsToHistoryKeepingItsLength() throws Exception {
        loopSecond(10, LOOP);
        bind();
        waitFor(() -> "Северный Ветер".equals(last(8).getString("Artist")) && history().size() == 20
                && "Северный Ветер".equals(history().get(0)));
        List<String> before = history();

        // The title web socket pushes the next track when the loop moves on.
        loopSecond(204 + 10, LOOP);
        waitFor(() -> "Lumen Drift".equals(last(8).getString("Artist")));
        List<String> expected = new ArrayList<>(before.subList(0, 19));
        expected.add(0, "Lumen Drift");
        assertEquals(expected, history());
    }

    @Test
    public void sleepTimerStopsAtTheWholeMinute() throws Exception {
        bind();
        // Away from a minute's edges, so the rounding is seconds long and the test's clock
        // readings fall in one minute.
        while (LocalTime.now().getSecond() < 3 || LocalTime.now().getSecond() > 55) Thread.sleep(200);
        long before = System.currentTimeMillis();
        send(26, 120_000);
        shadowOf(Looper.getMainLooper()).idle();
        long after = System.currentTimeMillis();
        long minute = (before + 120_000) / 60_000 * 60_000;
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(minute).atZone(ZoneId.systemDefault())),
                last(27).getString("time"));

        // The delay ends at that minute (its seconds dropped), not two minutes on.
        got.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minute - after - 100));
        assertEquals(0, count(28));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after - before + 1_200));
        assertEquals(1, count(28));
    }

    /** Starts the service and registers a client with msg 1, as the screens do once bound. */
    private PlayerService bind() throws RemoteException {
        PlayerService player = startPlayer();
        messenger = new Messenger(player.onBind(new Intent(RuntimeEnvironment.getApplication(), PlayerService.class)));
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        messenger.send(register);
        return player;
    }

    private void send(int what, int arg1) throws RemoteException {
        messenger.send(Message.obtain(null, what, arg1, 0));
    }

    private int count(int what) {
        return (int) got.stream().filter(m -> m.what == what).count();
    }

    /** The data of the last message of that code, empty when none came. */
    private Bundle last(int what) {
        Bundle data = new Bundle();
        for (Message m : got) if (m.what == what) data = m.getData();
        return data;
    }

    /** The artists of the history list last sent (msg 13), newest first. */
    private List<String> history() {
        String json = last(13).getString("History_Array");
        List<String> artists = new ArrayList<>();
        if (json == null) return artists;
        for (History h : Arrays.asList(MyApplication.getGsonInstace().fromJson(json, History[].class)))
            artists.add(h.getTitleExecutor());
        return artists;
    }

    /** The Uri the player stand-in has open. */
    private static String openUrl(PlayerService player) {
        Object reader = field(field(player, "player"), "reader");
        return ((MediaSource) field(reader, "source")).getUri().toString();
    }
}
