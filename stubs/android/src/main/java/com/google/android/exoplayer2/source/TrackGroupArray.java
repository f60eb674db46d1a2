// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2.source;

/**
 * A listener parameter type only; the stand-in player selects no tracks.
 */
public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
