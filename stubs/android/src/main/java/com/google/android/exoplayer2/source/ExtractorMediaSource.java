// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * A progressive file or stream (mp3 and the like). The stand-in reads its bytes without
 * extracting anything.
 */
public final class ExtractorMediaSource extends UriMediaSource {

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        super(uri, dataSourceFactory);
    }

    /**
     * Load errors; the stand-in reports them to Player.EventListener.onPlayerError only.
     */
    public interface EventListener {

        void onLoadError(IOException error);
    }
}
