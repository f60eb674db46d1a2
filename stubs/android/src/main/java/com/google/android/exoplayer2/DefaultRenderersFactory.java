// Stand-in for ExoPlayer 2 (old 2.9-style API), written from this app's callers, because the
// API this code calls is not served on Maven Central (only later versions with another API are).
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Nothing is decoded or rendered by the stand-in player, so this only carries the context.
 */
public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
