/*
 * One test builds an edited copy of the shipped config.json and zips it with pers.json into an apk
 * file. A new MyApplication gets a base context whose getAssets serves only that file, and its
 * private loadConfiguration then runs through reflection. The other test saves a PersDO with
 * PersistenceHelper on the test Application and reads it back.
 */
package vellavio.ru.relaxfm.rules;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.Utils.PersistenceHelper;
import vellavio.ru.relaxfm.Utils.model.PersDO;
import vellavio.ru.relaxfm.config.ConfigClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The settings: MyApplication.loadConfiguration with a key missing from config.json, and the
 * channel choice PersistenceHelper saves and reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A new MyApplication whose assets hold the app's pers.json and its config.json without the
     * last key and with isNovelties, the key before it, flipped: the keys before the missing one
     * are read, then the toast shows, and no header map is built.
     */
    @Test
    public void missingKeyShowsToastAndBuildsNoHeaderMap() throws Exception {
        JSONObject config;
        try (InputStream in = app.getAssets().open("config.json")) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject first = config.getJSONArray("config").getJSONObject(0);
        // The flag is flipped so the assertion can tell a value read from the edited file from one
        // already in ConfigClass. For example, if the shipped file says true, the edited one says
        // false and ConfigClass.isNovelties must end false.
        boolean isNovelties = !first.getBoolean("isNovelties");
        first.put("isNovelties", isNovelties);
        first.remove("isNoveltiesInToolbar");
        File apk = new File(app.getCacheDir(), "edited-config.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entries sit under "assets/" so that an AssetManager given this zip serves them
            // as assets.
            zip.putNextEntry(new ZipEntry("assets/config.json"));
            zip.write(config.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/pers.json"));
            try (InputStream in = app.getAssets().open("pers.json")) {
                zip.write(in.readAllBytes());
            }
        }
        // This AssetManager holds only the zip, so loadConfiguration can find nothing but the
        // edited files.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        MyApplication edited = new MyApplication();
        // The new MyApplication has no base context of its own, so one is put into
        // ContextWrapper's mBase field. That wrapper passes every call on to the test Application
        // except getAssets.
        Field base = ContextWrapper.class.getDeclaredField("mBase");
        base.setAccessible(true);
        base.set(edited, new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        Method loadConfiguration = MyApplication.class.getDeclaredMethod("loadConfiguration");
        loadConfiguration.setAccessible(true);

        // Method.invoke wraps any exception in an InvocationTargetException, so the test fails if
        // loadConfiguration throws instead of showing the toast.
        loadConfiguration.invoke(edited);

        assertEquals(isNovelties, ConfigClass.isNovelties);
        assertEquals("Не удалось загрузить настройки, попробуйте переустановить приложение",
                ShadowToast.getTextOfLatestToast());
        assertNull(edited.getRequestHeader());
    }

    @Test
    public void savedChannelChoiceIsReadBack() {
        PersDO pers = PersistenceHelper.getPersDO(app);
        // 202 and 2 are arbitrary values; getPersDO builds a new object, and it must return them
        // after savePersDO.
        pers.getThematicalChoice().setIdChannel(202);
        pers.getThematicalChoice().setPosChannel(2);

        PersistenceHelper.savePersDO(app, pers);
        PersDO read = PersistenceHelper.getPersDO(app);

        assertEquals(202, read.getThematicalChoice().getIdChannel());
        assertEquals(2, read.getThematicalChoice().getPosChannel());
    }
}
