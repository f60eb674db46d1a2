// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2;

/**
 * Reported to Player.EventListener.onPlayerError when the source cannot be opened or read. The
 * cause is the IOException from the data source.
 */
public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
