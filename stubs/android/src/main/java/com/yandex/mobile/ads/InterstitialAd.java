// Stand-in for Yandex Mobile Ads (banner and interstitial), written from this app's callers,
// because an ad service cannot be reached here: no ad is ever served.
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. No ad is served here: loadAd() reports onInterstitialFailedToLoad on the main
 * looper, isLoaded() stays false and show() has nothing to show.
 */
public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String blockId;
    private InterstitialEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener in place when the answer comes is told; none when it was cleared.
                if (listener != null) {
                    listener.onInterstitialFailedToLoad(new AdRequestError("No ad for block " + blockId));
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }
}
