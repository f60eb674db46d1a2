/*
 * Stores and loads JSON text for the app. A PersDO object is turned into JSON with Gson and
 * written as pers.json to the app's private files directory. getPersDO reads that saved file first
 * and falls back to the copy bundled in the assets. Both read methods read the whole stream into
 * one buffer and decode it as UTF-8, and read failures end in null rather than an exception.
 */
package vellavio.ru.relaxfm.Utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;

import vellavio.ru.relaxfm.Utils.model.PersDO;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PersistenceHelper {
    /**
     * Reads a bundled asset as UTF-8 text. On any IOException it shows a short toast naming the
     * file and returns null.
     */
    public static String readJsonFromAssets(Context context, String fileName){
        String json;
        try {
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized from available() and then filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Toast.makeText(context,"Не удалось загрузить "+fileName+" , попробуйте переустановить приложение",Toast.LENGTH_SHORT).show();
            return null;
        }
        return json;
    }

    /**
     * Returns a file that saveJsonToAssets wrote to the app's files directory, or null when there
     * is none.
     */
    public static String readJsonFromFiles(Context context, String fileName){
        String json;
        try {
            InputStream is = context.openFileInput(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            return null;
        }
        return json;
    }

    /**
     * Writes into the private files directory with MODE_PRIVATE, replacing any earlier content,
     * which is where readJsonFromFiles reads. Exceptions are printed and dropped, so the caller
     * gets no sign of failure.
     */
    public static void saveJsonToAssets(Context context,String json,String fileName){


        try {

            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(json.getBytes());
            fos.close();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the pers.json saved by savePersDO, else the one in the assets. Returns null when
     * pers.json cannot be read or its JSON cannot be parsed into PersDO.
     */
    public static PersDO getPersDO(Context context){

        PersDO persDO = null;
        String json = readJsonFromFiles(context,"pers.json");
        if(null==json)
            json = readJsonFromAssets(context,"pers.json");

        if(null!=json)
        try{
            Gson gson = new Gson();
            persDO = gson.fromJson(json,PersDO.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        return persDO;
    }

    public static void savePersDO(Context context,PersDO persDO){

        // A null object writes nothing, so an earlier saved pers.json stays as it was.
        if(null==persDO)
            return;

        Gson gson = new Gson();
        String json = gson.toJson(persDO);

        if(null==json)
            return;

        saveJsonToAssets(context,json,"pers.json");

    }
}
