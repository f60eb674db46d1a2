/*
 * The tests reach the private static isStationUrl by reflection and check its answer on lookalike
 * hosts, other schemes and backslash tricks.
 */
package vellavio.ru.relaxfm.rules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import vellavio.ru.relaxfm.activities.ActivityWebPage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ActivityWebPage.isStationUrl: http(s) only, station.example or its subdomains, no backslash. */
@RunWith(RobolectricTestRunner.class)
public class StationUrlTest {

    private static boolean isStationUrl(String url) throws ReflectiveOperationException {
        Method method = ActivityWebPage.class.getDeclaredMethod("isStationUrl", String.class);
        method.setAccessible(true);
        // The receiver is null because the method is static, and the Boolean result is unboxed for
        // the assertions.
        return (Boolean) method.invoke(null, url);
    }

    @Test
    public void onlyStationHostAndItsSubdomains() throws Exception {
        assertTrue(isStationUrl("http://station.example/news/1"));
        assertTrue(isStationUrl("https://www.station.example/apps"));
        assertTrue(isStationUrl("HTTPS://Live.Station.Example/"));
        // These are near misses: the name without the dot boundary, the name as a prefix of
        // another host, the name only in the path, and the name as userinfo before '@'.
        assertFalse(isStationUrl("http://evilstation.example/"));
        assertFalse(isStationUrl("http://station.example.evil.test/"));
        assertFalse(isStationUrl("http://evil.test/station.example"));
        assertFalse(isStationUrl("http://station.example@evil.test/"));
    }

    @Test
    public void onlyHttpAndHttps() throws Exception {
        assertFalse(isStationUrl("ftp://station.example/file"));
        assertFalse(isStationUrl("javascript://station.example/%0aalert(1)"));
        assertFalse(isStationUrl("file:///station.example/index.html"));
        // A string with no scheme must be refused as well.
        assertFalse(isStationUrl("station.example/news"));
    }

    @Test
    public void backslashIsRefused() throws Exception {
        // Android 15's Uri ends the authority at the backslash (host station.example), older
        // parsers at the '@' (host evil.test): the rule refuses both readings.
        assertFalse(isStationUrl("http://station.example\\@evil.test/"));
        assertFalse(isStationUrl("http://evil.test\\@station.example/"));
    }
}
