// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a Uri for the stand-in player to read. close() may be called from another thread to end
 * a read in progress.
 */
public interface DataSource {

    InputStream open(Uri uri) throws IOException;

    void close() throws IOException;

    interface Factory {

        DataSource createDataSource();
    }
}
