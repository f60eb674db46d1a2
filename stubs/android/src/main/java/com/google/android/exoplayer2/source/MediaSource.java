// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * What the stand-in player reads: a Uri, the factory to open it with, and whether to start over at
 * its end.
 */
public interface MediaSource {

    Uri getUri();

    DataSource.Factory getDataSourceFactory();

    boolean isLooping();

    /**
     * A listener parameter type only.
     */
    final class MediaPeriodId {

        private MediaPeriodId() {
        }
    }
}
