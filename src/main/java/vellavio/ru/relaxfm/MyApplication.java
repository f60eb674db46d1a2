/*
 * Sets up process-wide state when the app starts. It reads saved user data and the bundled
 * config.json into static ConfigClass fields, then uses those values to name the preferences file
 * and start the Yandex and Flurry analytics. Other code then asks the application for shared
 * pieces built from that config: request headers, ExoPlayer data source factories, lazily created
 * ServiceApi clients and per-station title fonts. The order matters, because loadConfiguration
 * must finish before anything reads ConfigClass, and the font getters also depend on AppName being
 * set.
 */
package vellavio.ru.relaxfm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.gson.Gson;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import vellavio.ru.relaxfm.Utils.PersistenceHelper;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.network.ApiFactory;
import vellavio.ru.relaxfm.network.ServiceApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication{
    /**
     * Key of the JSON array in config.json whose first object holds the settings; it is not the
     * station name, which comes from that object's appName.
     */
    String appName = "config";

    /**
     * Each client is created on the first call to its getter and reused afterwards; the three come
     * from different ApiFactory methods.
     */
    ServiceApi serviceApiInstance;
    ServiceApi serviceApiInstance101;
    ServiceApi serviceApiInstanceCashed;
    static Gson gson;

    /**
     * Shared by all callers once loaded; they stay null until a lookup succeeds for one of the
     * four known station names.
     */
    private static Typeface tfBold;
    private static Typeface tfRegular;

    /**
     * Request headers filled at the end of loadConfiguration; if parsing fails earlier, this stays
     * null and getRequestHeader returns null.
     */
    HashMap<String, String> map;

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the preferences name, the metrica key and the Flurry key below are all
        // read from ConfigClass, which this fills. With AppName "energy" the preferences file is
        // "vellavio.ru.energy".
        loadConfiguration();
        sPref = getSharedPreferences("vellavio.ru." + ConfigClass.AppName, Context.MODE_PRIVATE);
        try {
            //yandex metrica
            YandexMetricaConfig.Builder configBuilder = YandexMetricaConfig.newConfigBuilder(ConfigClass.yandexMetrika);
            YandexMetrica.activate(getApplicationContext(), configBuilder.build());
            // The flag defaults to true, so this branch runs only on the first launch; commit
            // writes it synchronously before the builder is told that this first activation is not
            // an update.
            if (sPref.getBoolean("firstrun", true)) {
                SharedPreferences.Editor editor = sPref.edit();
                editor.putBoolean("firstrun", false);
                editor.commit();
                configBuilder.handleFirstActivationAsUpdate(false);
            }
            // The builder is built again so the first-run setting is included in this second
            // activation.
            YandexMetricaConfig config = configBuilder.build();
            YandexMetrica.activate(getApplicationContext(), config);
            YandexMetrica.enableActivityAutoTracking(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, ConfigClass.flurryBugTracker);
    }

    public HashMap<String,String> getRequestHeader(){
        return map;
    }

    /**
     * The default factory serves local URIs itself and hands network URIs to the HTTP factory;
     * both report to the same bandwidth meter.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The player's user agent is "androidApp_" plus the app_name string resource, which
        // differs from the "AndroidApp_" header value built in loadConfiguration.
        return new DefaultHttpDataSourceFactory("androidApp" + "_" + getResources().getString(R.string.app_name),
                bandwidthMeter);
    }




    SharedPreferences sPref;


    /**
     * Fills ConfigClass and the header map, turning read, parse and lookup failures into a toast
     * or a log entry instead of letting them stop onCreate.
     */
    private void loadConfiguration() {

        try {
            // Saved user data is read first because the channel choice below depends on it; a
            // failure is only logged and persDO keeps its previous value.
            ConfigClass.persDO = PersistenceHelper.getPersDO(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String json = null;
        try {
            InputStream is = getAssets().open("config.json");
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            // On a read failure json stays null, so the parse below throws and lands in the
            // NullPointerException branch, showing the same toast again.
            Toast.makeText(this, "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show();
        }
        try {
            JSONArray jsonArrayConfig = new JSONObject(json).getJSONArray(appName);
            JSONObject jsonObject = jsonArrayConfig.getJSONObject(0);
            // Each getter throws JSONException when its key is missing or has the wrong type;
            // fields assigned before that point keep the new values and the rest keep what they
            // held before.
            ConfigClass.AppName = jsonObject.getString("appName");
            ConfigClass.AppNameRUS = jsonObject.getString("appNameRUS");
            ConfigClass.baseUrl = jsonObject.getString("baseUrl");
            ConfigClass.baseUrl101 = jsonObject.getString("baseUrl101");
            ConfigClass.socketUrl = jsonObject.getString("socketUrl");

            ConfigClass.channelStd = jsonObject.getInt("channelStd");
            // A saved thematic channel wins over the config default: a stored id of 12 gives
            // channelId 12, while a stored 0 falls back to the config's channelId. A null persDO
            // raises NullPointerException here.
            ConfigClass.channelId = ConfigClass.persDO.getThematicalChoice().getIdChannel() != 0 ?
                    ConfigClass.persDO.getThematicalChoice().getIdChannel() : jsonObject.getInt("channelId");
            ConfigClass.idGroup = jsonObject.getInt("idGroup");
            ConfigClass.channleType = jsonObject.getString("channelType");
            ConfigClass.stationFormat = jsonObject.getString("stationFormat");
            ConfigClass.quality = jsonObject.getInt("quality");
            ConfigClass.vkUrl = jsonObject.getString("vkUrl");
            ConfigClass.dataBaseName = jsonObject.getString("dataBaseName");
            ConfigClass.isWhatsUp = jsonObject.getBoolean("isWhatsUp");
            ConfigClass.WhatsUpNumber = jsonObject.getString("WhatsUpNumber");
            ConfigClass.isViber = jsonObject.getBoolean("isViber");
            ConfigClass.ViberNumber = jsonObject.getString("ViberNumber");
            ConfigClass.isSMS = jsonObject.getBoolean("isSMS");
            ConfigClass.SMSNumber = jsonObject.getString("SMSNumber");
            ConfigClass.isCall = jsonObject.getBoolean("isCall");
            ConfigClass.phoneStudio = jsonObject.getString("phoneStudio");
            ConfigClass.fullScreenAdMob = jsonObject.getString("fullScreenAdMob");
            ConfigClass.bannerScreenAdMob = jsonObject.getString("bannerScreenAdMob");
            ConfigClass.yandexMetrika = jsonObject.getString("yandexMetrika");
            ConfigClass.googleAnalytic = jsonObject.getString("GoogleAnalytic");
            ConfigClass.flurryBugTracker = jsonObject.getString("flurryBugTracker");
            ConfigClass.isEmail = jsonObject.getBoolean("isEmail");
            ConfigClass.emailAdress = jsonObject.getString("emailAdress");
            ConfigClass.OkId = jsonObject.getString("OkId");
            ConfigClass.OkApp = jsonObject.getString("OkApp");
            ConfigClass.VkId = jsonObject.getString("VkId");
            ConfigClass.FbId = jsonObject.getString("FbId");
            ConfigClass.isNews = jsonObject.getBoolean("isNews");
            ConfigClass.isNewsInToolbar = jsonObject.getBoolean("isNewsInToolbar");
            ConfigClass.isProgramms = jsonObject.getBoolean("isProgramms");
            ConfigClass.isProgrammsInToolbar = jsonObject.getBoolean("isProgrammsInToolbar");
            ConfigClass.isInstudioInToolbar = jsonObject.getBoolean("isInstudioInToolbar");
            ConfigClass.isAction = jsonObject.getBoolean("isAction");
            ConfigClass.isActionInToolbar = jsonObject.getBoolean("isActionInToolbar");
            ConfigClass.isHistory = jsonObject.getBoolean("isHistory");
            ConfigClass.isHistoryInToolbar = jsonObject.getBoolean("isHistoryInToolbar");
            ConfigClass.isSearchHistory = jsonObject.getBoolean("isSearchHistory");
            ConfigClass.isAlarm = jsonObject.getBoolean("isAlarm");
            ConfigClass.isAlarmInToolbar = jsonObject.getBoolean("isAlarmInToolbar");
            ConfigClass.isChart = jsonObject.getBoolean("isChart");
            ConfigClass.isChartInToolbar = jsonObject.getBoolean("isChartInToolbar");
            ConfigClass.isContact = jsonObject.getBoolean("isContact");
            ConfigClass.isContactInToolbar = jsonObject.getBoolean("isContactInToolbar");
            // Keys must match config.json exactly, including spellings such as "iswhatIsSong" and
            // "GoogleAnalytic".
            ConfigClass.isWhatIsSong = jsonObject.getBoolean("iswhatIsSong");
            ConfigClass.isWhatIsSongInToolbar = jsonObject.getBoolean("iswhatIsSongInToolbar");
            ConfigClass.isNovelties = jsonObject.getBoolean("isNovelties");
            ConfigClass.isNoveltiesInToolbar = jsonObject.getBoolean("isNoveltiesInToolbar");

            // A missing package throws here, before the map is created, so the headers stay null.
            String yourversionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // The map is only built after every field parsed, so any earlier failure leaves it
            // null.
            map = new HashMap<>();
            map.put("Content-Type", "application/json");
            map.put("Accept-Charset", "utf-8");
            // For AppName "energy" this gives "AndroidApp_energy_" followed by the installed
            // versionName.
            map.put("User-Agent", "AndroidApp" + "_" + ConfigClass.AppName + "_" + yourversionName);

        } catch (JSONException e) {
            Toast.makeText(this, "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            Toast.makeText(this, "Не удалось загрузить настройки, попробуйте переустановить приложение", Toast.LENGTH_SHORT).show();

        }
    }

    public ServiceApi getServiceApi(){
        if(serviceApiInstance == null) {
            serviceApiInstance = ApiFactory.getService();
        }
        return serviceApiInstance;
    }
    public ServiceApi getServiceApi101(){
        if(serviceApiInstance101 == null) {
            serviceApiInstance101 = ApiFactory.getService101();
        }
        return serviceApiInstance101;
    }

    public ServiceApi getServiceApiCashed(){
        if(serviceApiInstanceCashed == null) {
            serviceApiInstanceCashed = ApiFactory.getCachedService();
        }
        return serviceApiInstanceCashed;
    }

    public static Gson getGsonInstace() {
        if(gson == null) {
            gson = new Gson();
        }
        return new Gson();
    }



    /**
     * Picks the font folder and file by AppName and caches the result; humor, romantika and energy
     * use the same file for bold and regular, only detifm has separate files. Any other name
     * returns null without caching, so later calls check again, and once cached the font is
     * returned even if AppName changes.
     */
    public static Typeface getTitleFontBold(AssetManager assets){
        try {
            if (tfBold == null) {
                if (ConfigClass.AppName.equals("humor")) {
                    tfBold = Typeface.createFromAsset(assets, "fonts/humor/" + "titleFont" + ".otf");

                } else if (ConfigClass.AppName.equals("romantika")) {
                    tfBold = Typeface.createFromAsset(assets, "fonts/romantika/" + "titleFont" + ".ttf");

                } else if (ConfigClass.AppName.equals("energy")) {
                    tfBold = Typeface.createFromAsset(assets, "fonts/energy/" + "titleFont" + ".otf");

                } else if (ConfigClass.AppName.equals("detifm")) {
                    tfBold = Typeface.createFromAsset(assets, "fonts/detifm/" + "titleFontBold" + ".otf");

                } else
                    tfBold = null;
            }
            return tfBold;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same selection and caching as the bold getter, except that detifm loads its regular file.
     */
    public static Typeface getTitleFontRegular(AssetManager assets){
        try {
            if (tfRegular == null) {
                if (ConfigClass.AppName.equals("humor")) {
                    tfRegular = Typeface.createFromAsset(assets, "fonts/humor/" + "titleFont" + ".otf");

                } else if (ConfigClass.AppName.equals("romantika")) {
                    tfRegular = Typeface.createFromAsset(assets, "fonts/romantika/" + "titleFont" + ".ttf");

                } else if (ConfigClass.AppName.equals("energy")) {
                    tfRegular = Typeface.createFromAsset(assets, "fonts/energy/" + "titleFont" + ".otf");

                } else if (ConfigClass.AppName.equals("detifm")) {
                    tfRegular = Typeface.createFromAsset(assets, "fonts/detifm/" + "titleFontRegular" + ".otf");

                } else
                    tfRegular = null;
            }
            return tfRegular;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded by the startup code.
        MultiDex.install(this);
    }
}
