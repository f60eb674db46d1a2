/*
 * Opens the app's SQLite file at schema version 8 and creates the five tables that DB reads and
 * writes; the file name is a fixed prefix plus ConfigClass.dataBaseName. Creation and upgrade run
 * the same CREATE TABLE IF NOT EXISTS statements. An upgrade therefore only adds missing tables
 * and leaves existing tables and their columns as they were.
 */
package vellavio.ru.relaxfm.model.cashe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import vellavio.ru.relaxfm.config.ConfigClass;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {

        super(context, "vellavio.ru.templateapp.model.Cashe." + ConfigClass.dataBaseName, null, 8);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
       createTables(sqLiteDatabase);

    }

    /**
     * The time_create columns are declared TEXT; DB reads them back with getLong or Long.parseLong
     * and relies on SQLite's type affinity to keep the millisecond numbers.
     */
    private void createTables(SQLiteDatabase database){
        database.execSQL("CREATE TABLE IF NOT EXISTS `StreamUrlTable` (idprimary integer primary key autoincrement,"
                + "idStation text,"
                + "type text,"
                + "format text,"
                + "StreamURL text,"
                + "last_update text" + ");");


        database.execSQL("CREATE TABLE IF NOT EXISTS `alarm` (idprimary INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name_alarm TEXT,"+
                "hour_alarm INTEGER,"+
                "minute_alarm INTEGER,"+
                "days_alarm TEXT,"+
                "weekly_alarm BOOLEAN,"+
                "tone_alarm TEXT,"+
                "enabled_alarm BOOLEAN," +
                "time_create TEXT" +
                " );");


        database.execSQL("CREATE TABLE IF NOT EXISTS `cashe` (idprimary INTEGER PRIMARY KEY AUTOINCREMENT," +
                "service_name TEXT,"+
                "response_body TEXT,"+
                "time_create TEXT" +
                " );");

        database.execSQL("CREATE TABLE IF NOT EXISTS `cashe_news` (idprimary INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url_request TEXT,"+
                "response_body TEXT,"+
                "time_create TEXT" +
                " );");


        String sql = "CREATE TABLE IF NOT EXISTS cache_table "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "data TEXT,"
                + "dt INTEGER," +
                "prefix TEXT);";
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        createTables(database);
    }
}
