/*
 * Keeps one SQLite-backed store per process for stream URLs, alarms and three kinds of cached
 * response bodies, all held in tables made by DBHelper. Almost every public method opens a fresh
 * helper and writable database through open(), does its query or write, and closes the helper
 * before returning, so calls do not share a connection. getURLFromCashe is the exception: it reads
 * through whatever mDB was last opened. Cache reads compare a stored millisecond timestamp with
 * the current time and treat rows older than the given age as absent. getFromCache turns a cached
 * JSON string into an object with Gson and hands it to a callback.
 */
package vellavio.ru.relaxfm.model.cashe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.Gson;

import vellavio.ru.relaxfm.UtilsHelperJava;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DB {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DB ourInstance = null;

    private DBHelper mDBHelper;
    private SQLiteDatabase mDB;
    /**
     * Static and set from the constructor to the application context, so open() can build a helper
     * without a context from the caller.
     */
    private static Context context;
    /**
     * Shared ContentValues used by the stream, cache-service, news and cache-table inserts; each
     * one fills it and clears it after writing.
     */
    ContentValues cv;

    /**
     * Stores the application context, not the caller's, so the singleton does not keep an Activity
     * alive; once the instance exists, the context argument of later calls is ignored.
     */
    public static DB   getInstance(Context context) {
        if(ourInstance==null){
            ourInstance = new DB(context.getApplicationContext());
        }
        return ourInstance;
    }

    private DB(Context context) {
        this.context = context;
    }


    /**
     * Builds a new DBHelper on each call and opens it writable, which runs onCreate or onUpgrade
     * the first time the database file is used.
     */
    public void open() {
        mDBHelper = new DBHelper(context);

        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also closes the database obtained in open(); it does nothing if open()
     * has never run.
     */
    public void close() {
        if (mDBHelper != null) mDBHelper.close();
    }

    // TABLE STREAMURLS
    public void addStreamURLtoCashe(String idStation, String type, String[] Url, String format) {
        // Replaces the whole stream list: every existing row is deleted first, then one row is
        // written per URL. Each row carries the same station id, type and format and the current
        // time in milliseconds. An empty Url array leaves the table empty.
        open();

        mDB.delete("`StreamUrlTable`", null, null);

        cv = new ContentValues();

        for (int i = 0; i < Url.length; i++) {
            cv.put("idStation", idStation);
            cv.put("type", type);
            cv.put("format", format);
            cv.put("StreamURL", Url[i]);
            cv.put("last_update", Calendar.getInstance().getTimeInMillis());
            mDB.insert("`StreamUrlTable`", null, cv);

            cv.clear();
        }
        close();
    }

    /**
     * Does not call open(); it reads through the mDB from the last open(), and the caller must
     * close the returned cursor.
     */
    public Cursor getURLFromCashe() {
        return mDB.rawQuery("Select * from `StreamUrlTable`", null);
    }

    /**
     * ALARM
     */
    public AlarmModel getAlarm(long id){
        // The id is concatenated into the SQL as a number; the method returns the first matching
        // row or null.
        open();

        String SELECT_ALARM = "SELECT * FROM `alarm` WHERE `idprimary` = " + id;

        Cursor cursor=mDB.rawQuery(SELECT_ALARM,null);
        // The body returns on the first row, so the loop acts as an if; the cursor and the helper
        // are closed on both paths.
        while (cursor.moveToNext()){
            AlarmModel alarm = populateModel(cursor);
            cursor.close();
            close();
            return alarm;
        }
        cursor.close();
        close();
        return null;
    }

    /**
     * Returns every alarm row, or null rather than an empty list when the table has no rows or
     * when any Throwable is thrown; each path closes the helper.
     */
    public List<AlarmModel> getAlarms() {

        try {
            //requires context

            open();

            String SELECT_ALL_ALARMS = "SELECT * FROM `alarm` ";
            Cursor cursor=mDB.rawQuery(SELECT_ALL_ALARMS,null);
            List<AlarmModel> result = new ArrayList<>();
            while(cursor.moveToNext()) {
                result.add(populateModel(cursor));
            }
            cursor.close();
            if(!result.isEmpty()) {
                close();
                return result;
            } else {
                close();
                return null;
            }
        }catch (SQLException e){
            close();
            return null;
        }catch (RuntimeException e){
            close();
            return null;
        }
        catch (Exception e){
            close();
            return null;
        }
        catch (Throwable e){
            close();
            return null;
        }

    }

    /**
     * Maps one alarm row to an AlarmModel. days_alarm holds comma-separated booleans as written by
     * populateContent; entry i sets repeating day i, and any text other than "false" counts as
     * true. For "true,false,false,false,false,false,true," split drops the trailing empty item,
     * which gives seven entries with days 0 and 6 set. time_create is read as text and parsed with
     * Long.parseLong, which throws on a non-numeric value.
     */
    private AlarmModel populateModel(Cursor cursor) {

        AlarmModel alarm = new AlarmModel();

        alarm.id = cursor.getLong(cursor.getColumnIndex("idprimary"));
        alarm.name = cursor.getString(cursor.getColumnIndex("name_alarm"));
        alarm.timeHour = cursor.getInt(cursor.getColumnIndex("hour_alarm"));
        alarm.timeMinute = cursor.getInt(cursor.getColumnIndex("minute_alarm"));
        alarm.repeatWeekly = cursor.getInt(cursor.getColumnIndex("weekly_alarm"))!=0;
        alarm.alarmTone =cursor.getString(cursor.getColumnIndex("tone_alarm"))!=""? Uri.parse(cursor.getString(cursor.getColumnIndex("tone_alarm"))) :null;
        alarm.isEnabled = cursor.getInt(cursor.getColumnIndex("enabled_alarm"))!=0;
        String[] tmp =cursor.getString(cursor.getColumnIndex("days_alarm")).split(",");
        for(int i=0;i<tmp.length;i++) {
            alarm.setRepeatingDay(i, !tmp[i].equals("false"));
        }
        alarm.time_create = Long.parseLong(cursor.getString(cursor.getColumnIndex("time_create")));

        return alarm;
    }

    /**
     * Returns the new row id from insert, which is -1 if the insert fails; the id field of the
     * passed model is not written.
     */
    public long createAlarm(AlarmModel alarm) {

        open();
        ContentValues cv = populateContent(alarm);
        long result = mDB.insert("`alarm`", null, cv);
        close();
        return result;
    }

    /**
     * Builds the column values used by both createAlarm and updateAlarm. A null tone is stored as
     * the system default ringtone URI. days_alarm is the seven getRepeatingDay values, each
     * followed by a comma, e.g. "false,true,false,false,false,false,false,".
     */
    private ContentValues populateContent(AlarmModel alarm){
        String sound = String.valueOf(alarm.alarmTone);
        ContentValues cv = new ContentValues();
        cv.put("name_alarm", alarm.name);
        cv.put("hour_alarm", alarm.timeHour);
        cv.put("minute_alarm", alarm.timeMinute);
        cv.put("weekly_alarm", alarm.repeatWeekly);
        cv.put("tone_alarm", (alarm.alarmTone != null ? alarm.alarmTone : Settings.System.DEFAULT_RINGTONE_URI).toString());
        cv.put("enabled_alarm", alarm.isEnabled);
        cv.put("time_create", alarm.time_create);

        String days="";

        for(int i=0;i<7;i++) {
            days= days+alarm.getRepeatingDay(i)+",";
        }

        cv.put("days_alarm", days);
        return cv;
    }

    /**
     * Rewrites every mapped column of the row whose idprimary equals alarm.id; returns the number
     * of rows changed, which is 0 when no row has that id.
     */
    public long updateAlarm(AlarmModel alarm) {

        open();

        ContentValues cv = populateContent(alarm);

        long result = mDB.update("alarm", cv, "idprimary = ?",
                new String[]{String.valueOf(alarm.id)});
        close();
        return result;
    }

    /**
     * Returns the number of deleted rows, which is 0 when the id is absent.
     */
    public int deleteAlarm(long id) {
        open();
        int result = mDB.delete("alarm","idprimary = ?",
                new String[]{String.valueOf(id)});
        close();
        return result;
    }

    /**
     * CASHE
     */
    public void insertCacheService(int serviceName,String response){
        // Appends a row; earlier rows for the same service stay, and getServiceFromCashe reads
        // only the first row its query returns.
        open();
        cv =   new ContentValues();
        cv.put("service_name",serviceName);
        cv.put("response_body ", response);
        Calendar c = new GregorianCalendar();
        cv.put("time_create", c.getTimeInMillis());

        mDB.insert("`cashe`", null, cv);

        cv.clear();

        close();
    }

    /**
     * Returns the response body of the first returned row for the service if that row is at most
     * timeCash milliseconds old. A stale row is deleted and null is returned. Example: stored at 1
     * 000, now 7 000, timeCash 5 000 gives an age of 6 000, so the row is removed. Any exception
     * yields null.
     */
    public String getServiceFromCashe(int service,long timeCash) {
        String result=null;
        try {

            open();

            String SELECT_SERVICE = "Select * from `cashe` WHERE `service_name`=" + service;

            Cursor cursor = mDB.rawQuery(SELECT_SERVICE, null);

            if(cursor.getCount() == 0){
                cursor.close();
                close();
                return result;
            }

            cursor.moveToFirst();
            long unixTime = cursor.getLong(cursor.getColumnIndex("time_create"));

            GregorianCalendar gc = new GregorianCalendar();
            long lastUnixTime = gc.getTimeInMillis();

            if((lastUnixTime - unixTime) > timeCash){

                mDB.delete("cashe", "idprimary = ?", new String[] { cursor.getString(cursor.getColumnIndex("idprimary"))});

                cursor.close();
                close();
                return result;
            }

            result = cursor.getString(cursor.getColumnIndex("response_body"));
            cursor.close();
            close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Appends a row keyed by URL with the current time; older rows for the same URL stay.
     */
    public void insertCacheNews(String url, String response){
        open();
        cv =   new ContentValues();
        cv.put("url_request",url);
        cv.put("response_body ", response);
        Calendar c = new GregorianCalendar();
        cv.put("time_create", c.getTimeInMillis());

        mDB.insert("`cashe_news`", null, cv);

        cv.clear();

        close();
    }

    /**
     * Binds url as a parameter and checks only the first returned row. If that row is older than
     * timeCash milliseconds, every row of cashe_news is deleted, not only this URL's rows, and
     * null is returned; otherwise its body is returned. Exceptions are not caught here.
     */
    public String getNewsFromCahe(String url, long timeCash){

        String result=null;
        open();

        String SELECT_SERVICE = "Select * from `cashe_news` WHERE `url_request`=?";

        Cursor cursor = mDB.rawQuery(SELECT_SERVICE, new String[]{url});

        if(cursor.getCount() == 0){
            cursor.close();
            close();
            return result;
        }

        cursor.moveToFirst();
        long unixTime = cursor.getLong(cursor.getColumnIndex("time_create"));

        GregorianCalendar gc = new GregorianCalendar();
        long lastUnixTime = gc.getTimeInMillis();

        if((lastUnixTime - unixTime) > timeCash){

            mDB.delete("cashe_news", null, null);

        }else
        result = cursor.getString(cursor.getColumnIndex("response_body"));
        cursor.close();
        close();
        return result;

    }


    /**
     * Delegates with ten seconds (10 * 1000 ms) as timeCashe.
     */
    public void insertToCache(String idEntity, String data) {
        insertToCache(idEntity, data, (long)10 * 1000);
    }


    /**
     * The key is the hash of idEntity. A row with that key is deleted before the insert, and
     * insertOrThrow throws if the insert fails.
     */
    synchronized public void insertToCache(String idEntity, String data, Long timeCashe) {
        open();
        // Both this method and getCache hash the raw key with UtilsHelperJava.toHash, so a lookup
        // matches only when it uses the same raw key.
        idEntity = UtilsHelperJava.toHash(idEntity);
        mDB.delete("cache_table", "id = ?", new String[]{idEntity});

        cv =   new ContentValues();
        cv.put("id",idEntity);
        cv.put("data ", data);
        // Write time in milliseconds; getCache measures the row's age from this value.
        Long dt = Calendar.getInstance().getTimeInMillis() ;
        cv.put("dt", dt);


        mDB.insertOrThrow("cache_table", null, cv);
        cv.clear();
        close();
    }


    public String getCache(String key) {
        // Delegates with a maxAge of five seconds (5 * 1000 ms).
        return  getCache(key,  (long)5*1000);
    }

    /**
     * Looks up the row by the hash of the key. Returns null for a null key, no row, a row older
     * than maxAge, or any exception.
     */
    synchronized public String getCache(String key, long maxAge)   {
        if(key == null){
            return null;
        }
        Cursor cur = null;
        try {
        key= UtilsHelperJava.toHash(key);
            open();
            String str = "Select * from cache_table WHERE id=?";
            cur = mDB.rawQuery(str, new String[]{key});
            if (cur.getCount() == 0) {
                cur.close();
                close();
                return null;
            }

            cur.moveToFirst();

            long unixTime = cur.getLong(cur.getColumnIndex("dt"));
            Long today = Calendar.getInstance().getTimeInMillis();
            // Example: dt 10 000, now 16 000 and maxAge 5 000 give an age of 6 000, which is over
            // the limit, so null is returned; a row exactly 5 000 old is still returned.
            if ((today - unixTime) > maxAge) {
                cur.close();
                close();
                return null;
            }
            String json = cur.getString(cur.getColumnIndex("data"));
            cur.close();
            close();
            return json;
        }
        catch (Exception e){
            e.printStackTrace();
            if (cur != null) cur.close();
            close();
        }

        return null;
    }


    /**
     * Deserializes json into typeToken with a new Gson, stores the result in the callback's
     * response field and runs the callback on the calling thread; no database access happens here.
     */
    public static void getFromCache(String json,Type typeToken,  TitleHelperCallbackFirst titleCallback) {

        Gson gson = new Gson();
        titleCallback.response = gson.fromJson(json, typeToken);
        titleCallback.run();
    }
}
