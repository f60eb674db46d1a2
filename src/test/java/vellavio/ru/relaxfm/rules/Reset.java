package vellavio.ru.relaxfm.rules;

import java.lang.reflect.Field;

import vellavio.ru.relaxfm.model.cashe.DB;

/**
 * DB keeps its singleton, with the Application context of the test that made it, in a static
 * field; every Robolectric test has a new Application and a new data folder, so each test that
 * uses the database drops the old singleton first.
 */
final class Reset {

    private Reset() {
    }

    static void db() throws ReflectiveOperationException {
        Field instance = DB.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
