// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

import java.util.Locale;
import java.util.regex.Pattern;

public final class Util {

    private static final Pattern SS_NAME = Pattern.compile(".*\\.isml?(/manifest(\\(.+\\))?)?");

    private Util() {
    }

    /**
     * The content type a file name or extension stands for, ignoring case: ".mpd" is DASH, ".m3u8"
     * HLS, ".ism" or ".isml" (optionally followed by "/manifest...") SmoothStreaming, anything else
     * OTHER.
     */
    @C.ContentType
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (SS_NAME.matcher(name).matches()) {
            return C.TYPE_SS;
        } else {
            return C.TYPE_OTHER;
        }
    }
}
