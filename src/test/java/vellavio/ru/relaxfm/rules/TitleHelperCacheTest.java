/*
 * Each test calls TitleHelper's cached request through request() with a Retrofit call from
 * trackCall, whose interceptor stamps every outgoing request into requests. Answers come back only
 * through the shared callback, which stores them in answer, and await polls until that field is
 * set. The assertions then check the answer's artist, the number of stamps and, for retries, the
 * gap between the first two stamps. tearDown cancels the helper's timer so that a pending retry
 * cannot run during the next test.
 */
package vellavio.ru.relaxfm.rules;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.cashe.TitleHelperCallbackFirst;
import vellavio.ru.relaxfm.model.title.TrackManager;
import vellavio.ru.relaxfm.network.ServiceApi;
import vellavio.ru.relaxfm.service.TitleHelper;
import vellavio.ru.relaxfm.stubs.server.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TitleHelper.getCachedRestAPI: cache or network, and the retry 10 s after a failed attempt.
 * The retry runs on a java.util.Timer, which counts real time, so the retry tests wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleHelperCacheTest {

    /**
     * The artist "Cached artist" lets a test tell a cached answer from one that came from the
     * server.
     */
    private static final String CACHED =
            "{\"status\":\"1\",\"result\":{\"shorting\":{\"titleExecutor\":\"Cached artist\"}}}";

    /**
     * The list holds one System.nanoTime stamp per attempt. It is written from OkHttp and timer
     * threads while the test reads it.
     */
    private final List<Long> requests = new CopyOnWriteArrayList<>();
    /**
     * This field is volatile because the callback may set it on a thread other than the one
     * awaiting it.
     */
    private volatile TrackManager answer;
    private final TitleHelperCallbackFirst callback = new TitleHelperCallbackFirst() {
        @Override
        public void run() {
            answer = (TrackManager) response;
        }
    };
    private Context app;
    private StationServer server;

    @Before
    public void setUp() throws Exception {
        Reset.db();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take a free port, and baseUrl() later gives its address.
        server = StationServer.start(0);
    }

    @After
    public void tearDown() throws Exception {
        Timer timer = TitleHelper.Companion.getMTimer();
        if (timer != null) timer.cancel();
        server.close();
    }

    /** getTrackInfo on the stand-in server; the first attempt goes to firstUrl when given. */
    private Call<TrackManager> trackCall(String firstUrl) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            requests.add(System.nanoTime());
            Request request = chain.request();
            // The size is 1 only on the first attempt, so the redirect hits once and the retry
            // reaches the normal path on the server.
            if (requests.size() == 1 && firstUrl != null)
                request = request.newBuilder().url(firstUrl).build();
            return chain.proceed(request);
        }).build();
        // Retrofit needs a base URL that ends in "/".
        return new Retrofit.Builder().baseUrl(server.baseUrl() + "/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ServiceApi.class).getTrackInfo(new HashMap<>());
    }

    private void request(String id, long timeout, Call<TrackManager> call) {
        TitleHelper.Companion.getCachedRestAPI(app, id, TrackManager.class, timeout, callback, call);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The 15 s bound is above the 10 s retry delay. When it runs out, await returns without
        // failing, and the assertions that follow report what went wrong.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // This runs whatever has been posted to the main looper, so work the helper posts
            // there can reach the callback.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String artist(TrackManager trackManager) {
        return trackManager.getResult().getShorting().getTitleExecutor();
    }

    @Test
    public void freshEntryAnswersWithoutRequest() {
        DB.getInstance(app).insertToCache("fresh", CACHED);
        Call<TrackManager> call = trackCall(null);

        request("fresh", 60_000L, call);

        // No await comes before this check, so the cached path must call back before
        // getCachedRestAPI returns.
        assertEquals("Cached artist", artist(answer));
        assertFalse(call.isExecuted());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void expiredEntryGoesToNetworkAndIsRefreshed() throws Exception {
        DB.getInstance(app).insertToCache("expired", CACHED);
        // After 50 ms the entry is older than the 10 ms timeout passed next, so it counts as
        // expired.
        Thread.sleep(50);

        request("expired", 10L, trackCall(null));
        await(() -> answer != null);

        assertEquals(1, requests.size());
        assertNotNull(artist(answer));
        assertNotEquals("Cached artist", artist(answer));
        // A 60 s limit accepts the entry just rewritten, which must now hold the server's artist.
        assertTrue(DB.getInstance(app).getCache("expired", 60_000L).contains(artist(answer)));
    }

    @Test
    public void failureIsRetriedAfterTenSeconds() throws Exception {
        int closedPort;
        // The socket closes when this block ends, leaving a port with no listener, so the first
        // attempt fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        request("failure", 10L, trackCall("http://127.0.0.1:" + closedPort + "/api/track"));

        assertRetriedOnceAfterTenSeconds();
    }

    @Test
    public void httpErrorIsRetriedAfterTenSeconds() throws Exception {
        request("httpError", 10L, trackCall(server.baseUrl() + "/missing/api/track"));

        assertRetriedOnceAfterTenSeconds();
    }

    private void assertRetriedOnceAfterTenSeconds() throws InterruptedException {
        await(() -> answer != null);

        assertNotNull("no answer after the retry", answer);
        assertNotNull(artist(answer));
        assertEquals(2, requests.size());
        // For example, stamps 10.02 s apart give 10 020 ms, which is above the 9 900 ms bound.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(requests.get(1) - requests.get(0)) >= 9_900);
    }
}
