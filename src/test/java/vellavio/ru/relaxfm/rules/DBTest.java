/*
 * Each test gets a new database through a dropped singleton, then drives DB only through its
 * public calls. The two cache tests follow one pattern: write an entry, read it under a 60 s
 * limit, wait, read it under a 10 ms limit, then write it again and read it once more. The alarm
 * test saves one filled-in model and one blank model, and reads each back by the id that
 * createAlarm returns.
 */
package vellavio.ru.relaxfm.rules;

import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * DB: the cashe and cashe_news tables answer while an entry is fresh, not once it is older than
 * the caller's limit, and answer again once it is written anew; an alarm row reads back as written.
 * (cache_table goes through TitleHelperCacheTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class DBTest {

    private DB db;

    @Before
    public void setUp() throws Exception {
        // This must run before getInstance, or getInstance would return the instance built on an
        // earlier test's Application.
        Reset.db();
        db = DB.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serviceCacheExpires() throws Exception {
        db.insertCacheService(4, "old chart");
        assertEquals("old chart", db.getServiceFromCashe(4, 60_000L));

        // After 50 ms the entry is older than the 10 ms limit passed next, so the same key that
        // answered under 60 000 ms must now give null.
        Thread.sleep(50);
        assertNull(db.getServiceFromCashe(4, 10L));

        // Writing key 4 again must replace the text and restart its age, since the next read under
        // the long limit expects the new value.
        db.insertCacheService(4, "new chart");
        assertEquals("new chart", db.getServiceFromCashe(4, 60_000L));
    }

    @Test
    public void newsCacheExpires() throws Exception {
        db.insertCacheNews("news?offset=20", "old page");
        assertEquals("old page", db.getNewsFromCahe("news?offset=20", 60_000L));

        Thread.sleep(50);
        assertNull(db.getNewsFromCahe("news?offset=20", 10L));

        db.insertCacheNews("news?offset=20", "new page");
        assertEquals("new page", db.getNewsFromCahe("news?offset=20", 60_000L));
    }

    @Test
    public void alarmRowReadsBackWithDaysAndTone() {
        AlarmModel alarm = new AlarmModel();
        alarm.name = "";
        alarm.timeHour = 7;
        alarm.timeMinute = 45;
        alarm.repeatWeekly = true;
        alarm.isEnabled = true;
        alarm.time_create = 1_700_000_000_000L;
        alarm.alarmTone = Uri.parse("content://media/internal/audio/media/42");
        // setRepeatingDay takes Calendar day minus one, so indexes 1, 3 and 6 are Monday,
        // Wednesday and Saturday.
        alarm.setRepeatingDay(1, true);
        alarm.setRepeatingDay(3, true);
        alarm.setRepeatingDay(6, true);
        // With no fields set, the row stores no tone, and it must read back as the system default
        // ringtone.
        AlarmModel noTone = new AlarmModel();

        AlarmModel read = db.getAlarm(db.createAlarm(alarm));
        AlarmModel readNoTone = db.getAlarm(db.createAlarm(noTone));

        assertEquals(7, read.timeHour);
        assertEquals(45, read.timeMinute);
        assertTrue(read.repeatWeekly && read.isEnabled);
        assertEquals(1_700_000_000_000L, read.time_create);
        assertEquals(alarm.alarmTone, read.alarmTone);
        // All seven days are compared, so unset days must read back false as well.
        for (int day = 0; day < 7; day++)
            assertEquals("day " + day, alarm.getRepeatingDay(day), read.getRepeatingDay(day));
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, readNoTone.alarmTone);
    }
}
