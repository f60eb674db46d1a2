/*
 * Static helpers used around the app: a numeric string hash, a web search for a song, copying a
 * song's author and title to the clipboard, and checking whether a package is installed.
 */
package vellavio.ru.relaxfm;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import vellavio.ru.relaxfm.model.thematics.ThematicManager;

import java.util.ArrayList;
import java.util.List;

public class UtilsHelperJava {

    /**
     * Polynomial hash starting at 7 and multiplying by 31 per character, with int overflow
     * wrapping; "ab" gives (7*31+97)*31+98 = 9832, and an empty string gives "7".
     */
    public static String toHash(String text) {
        int hash= 7;
        for (int i = 0; i < text.length(); i++) {
            hash*=31;
            hash+=text.charAt(i);
        }
        return String.valueOf(Math.abs(hash));
    }

    public static void mapping(String response, String tag) {
        Gson gson = new Gson();
        if (tag.equals("thematics")) {
            ArrayList<ThematicManager> filters = gson.fromJson(response,
                    new TypeToken<List<ThematicManager>>(){}.getType());

            }
    }

    /**
     * Opens a web search for "artist track". The context may be a non-activity one, so the intent
     * starts a new task.
     */
    public static void openYoutubeSearch(Context context, String artist, String track) {
        // Uri.encode escapes the space between artist and track as %20, along with any reserved
        // characters in the names.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(artist + " " + track)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context ctx, String title, String autor) {
        // Nothing happens below API 23 or when either text is null; the clip holds the author, two
        // spaces, then the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (title != null && autor != null) {
                ClipData clip = ClipData.newPlainText("авторадио", autor + "  " + title);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ctx, "скопировано", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        // Scans every installed application's package name for an exact match; flag 0 asks for no
        // extra metadata.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) return true;
        }
        return false;
    }


}
