package vellavio.ru.relaxfm.rules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vellavio.ru.relaxfm.UtilsHelperJava;

import static org.junit.Assert.assertEquals;

/**
 * UtilsHelperJava.toHash, the key of cache_table: the 31-multiplier hash seeded with 7, as a
 * non-negative decimal string, also when the int overflows to a negative value.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsHelperJavaTest {

    @Test
    public void knownVectors() {
        assertEquals("7", UtilsHelperJava.toHash(""));
        assertEquals("9832", UtilsHelperJava.toHash("ab"));
        assertEquals("1333933206", UtilsHelperJava.toHash("getTrackInfo"));
    }
}
