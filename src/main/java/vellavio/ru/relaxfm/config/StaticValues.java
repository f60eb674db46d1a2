package vellavio.ru.relaxfm.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared constants and small static helpers.
 */
public class StaticValues {
    //Cashe Time
    public static final long CASHE_TIME = 3600000;//(1h)
    /**
     * 10800000 ms = 3 * 60 * 60 * 1000, i.e. 3 h. The other cache times follow the same
     * arithmetic.
     */
    public static final long CASHE_TIME_ACTIONS = 10800000;//(3h)
    public static final long CASHE_TIME_SPONSOR = 7200000;//(2h)
    public static final long CASHE_TIME_NEWS = 1200000;//(20m)
    public static final long CASHE_TIME_PROGRAMMS = 14400000;//(4h)
    public static final long CASHE_TIME_MUSIC_NOVELTIES = 7200000;//(2h)
    public static final long CASHE_TIME_CHART = 43200000;//(12h)

    /**
     * Cache ids 1 to 6 must stay distinct, because each identifies one cached section.
     */
    public static final int CACHE_ID_PROGRAMM = 1;
    public static final int CASHE_ID_ACTION = 2;
    public static final int CASHE_ID_NEWS = 3;
    public static final int CASHE_ID_CHART = 4;
    public static final int CASHE_ID_MUSIC_NOVELTIES = 5;
    public static final int CASHE_ID_SPONSOR = 6;
    //make list with index
    public static final int TAG_TAB_STREAM = 0;
    /**
     * Tab tags run consecutively from 0 to 8, so they can serve as list indexes.
     */
    public static final int TAG_TAB_NEWS = 1;
    public static final int TAG_TAB_NOVELTIES = 2;
    public static final int TAG_TAB_PROGRAMMS = 3;
    public static final int TAG_TAB_ACTIONS = 4;
    public static final int TAG_TAB_ALARM = 5;
    public static final int TAG_TAB_WHATISSONG = 6;
    public static final int TAG_TAB_CHART = 7;
    public static final int TAG_TAB_INSTUDIO = 8;


    //    ALARM
    public static final String ALARM_ID = "Alarm_Id";
    public static final String ANOTHER_ID = "ANOTHER_Id";
    //Cover constants
    public static final String HISTORY_ID = "History_Id";
    public static final String NEWS_ID = "News_id";
    public static final String CONCRETE_NEWS_CONTENT = "Concrete_news_content";
    public static final String HISTORY_MASSIVE = "History_Array";
    public static final String TEXT = "text";
    public static final String TITLE = "title";
    public static final String TIME = "time";
    public static final String TRACK = "Track";
    public static final String ARTIST = "Artist";
    public static final String SAMPLE = "Sample";
    public static final String COVER = "Cover";
    public static final String isAutoStartTag = "isAutoStart";


    // из каких мест пришел пользователь
    public static final int isHistory = 0;
    /**
     * Origin codes 0 to 3. They must not collide, since they tell the entry points apart.
     */
    public static final int isAnother = 1;
    public static final int isStream = 2;
    public static final int isAlarm = 3;

    //    NewCommunication with Player Service
    public static final int MSG_REGISTER_CLIENT = 1;
    /**
     * Message what-codes 1 to 32. Both sides of the message exchange must use the same values, and
     * each must stay unique.
     */
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_PLAYER_STARTING = 3;
    public static final int MSG_STARTSTOP_BUTTON_CLICKED = 4;
    public static final int MSG_PLAYER_PREPARE_START = 5;
    public static final int MSG_PLAYER_STOPPED = 6;
    public static final int MSG_NO_INTERNET = 7;
    public static final int MSG_TITLE = 8;
    public static final int MSG_CURRENTPROGRESS = 9;
    public static final int MSG_HISTORY_PLAYER_START = 10;
    public static final int MSG_HISTORY_PLAYER_STOP = 11;
    public static final int MSG_HISTORY_ID_START_PLAY = 12;
    public static final int MSG_HISTORY_ARRAY_FLAG = 13;

    public static final int MSG_START_HISTORY_PLAY = 14;
    public static final int MSG_CHANNEL_NOT_WORK = 15;
    public static final int MSG_START_ANOTHER_FILE = 16;
    public static final int MSG_ANOTHER_READY = 17;
    public static final int MSG_ANOTHER_END = 18;
    public static final int MSG_ANOTHER_ERROR = 19;
    public static final int MSG_STOP_PLAYER = 20;
    public static final int MSG_STATE_BUFFERING = 21;

    public static final int MSG_ANOTHER_STOP = 22;
    public static final int MSG_START_STANDART_ALARM = 23;
    public static final int MSG_ALARM_ERROR = 24;
    public static final int MSG_START_ALARM = 25;
    public static final int MSG_SLEEP_TIMER = 26;
    public static final int MSG_SLEEP_TIMER_REGISTER = 27;
    public static final int MSG_SLEEP_TIMER_END = 28;
    public static final int MSG_SLEEP_TIMER_STOP = 29;
    public static final int MSG_THEMATICAL = 30;
    public static final int MSG_CHANGE_THEMATICAL = 31;
    public static final int MSG_AD = 32;


//    для панели
    public static final String IMGHEIGHT = "imgHeight";
    public static final String FRAGMENT_TAG = "fragmentTag";


    /**
     * Reads assets/config.json whole as UTF-8. The buffer is sized by available(), and a single
     * read() is expected to fill it. Returns null on IOException.
     */
    public static String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("config.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


//    это нужно для инициализации объекта читаемым их json
public static Object getObject(Object object, Class cls) {
    // Round-trips through Gson, so fields map onto cls by JSON name, and types Gson cannot convert
    // make it throw. A null input yields null. An ArrayList is converted element by element into a
    // raw List of cls. Any other collection type is passed whole to fromJson.
    if (object == null) return null;
    Gson gson = new Gson();
    String strFromJavaObject = gson.toJson(object);
    if (object instanceof ArrayList<?>) {
        //            Создаем лист, приводим object к листу, проходимся по листу
        ArrayList<?> objectList = (ArrayList<?>) object;
        List result = new ArrayList();
        for (Object objecti : objectList) {
            String strFromJavai = gson.toJson(objecti);
            result.add(gson.fromJson(strFromJavai, cls));
        }

        return result;
    } else
        return gson.fromJson(strFromJavaObject, cls);
}


    /**
     * Размытие вместо эффекта parallaxBlur
     */
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        // If context is null, the input is returned unchanged. Any Exception or Error after
        // conversion returns the ARGB_8888 copy, not the original bitmap.
        if (context == null) return smallBitmap;
        try {
            // The copy is ARGB_8888 so that it matches the U8_4 element the blur script is created
            // with.
            smallBitmap = RGB565toARGB888(smallBitmap);
            Bitmap bitmap = Bitmap.createBitmap(
                    smallBitmap.getWidth(), smallBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            RenderScript renderScript = RenderScript.create(context);
            Allocation blurInput = Allocation.createFromBitmap(renderScript, smallBitmap);
            Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(blurInput);
            // A radius outside (0, 25] makes setRadius throw, and the method then returns the
            // unblurred bitmap.
            blur.setRadius(radius); // радиус размытия: 0 < radius <= 25

            blur.forEach(blurOutput);
            blurOutput.copyTo(bitmap);

            renderScript.destroy();

            return bitmap;
        } catch (Exception e) {
            return smallBitmap;
        } catch (Error error) {
            return smallBitmap;
        }
    }

    /***
     * Convert 565 to 8888 [This eliminates color banding]
     */
    private static Bitmap RGB565toARGB888(Bitmap src) throws Exception {
        // The pixel array uses 4 bytes per pixel. For example, a 1000 x 1000 bitmap needs about 4
        // MB on top of both bitmaps.
        int numPixels = src.getWidth() * src.getHeight();
        int[] pixels = new int[numPixels];

        //Get pixels.  Each int is the color values for one pixel.
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The scale is densityDpi / 160. At 480 dpi, 10 dp gives 30 px. The int cast truncates, so
        // 0.5 dp at 160 dpi gives 0.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse scale without rounding. At 480 dpi, 30 px gives 10.0 dp.
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * Returns false when there is no active network. Otherwise it returns the active network's
     * connected state.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
