// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2.extractor;

/**
 * The stand-in extracts nothing, so the factory has nothing to make.
 */
public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
