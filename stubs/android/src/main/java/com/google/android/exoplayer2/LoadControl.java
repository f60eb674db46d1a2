// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2;

/**
 * The buffering policy handed to ExoPlayerFactory. The stand-in player reads as the bytes come
 * and asks nothing of it, so it declares no methods.
 */
public interface LoadControl {
}
