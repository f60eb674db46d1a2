// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2;

/**
 * Content types that Util.inferContentType returns.
 */
public final class C {

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * Marks an int that holds one of the TYPE_* values.
     */
    public @interface ContentType {
    }

    private C() {
    }
}
