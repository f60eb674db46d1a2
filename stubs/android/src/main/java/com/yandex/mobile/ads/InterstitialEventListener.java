// Stand-in for Yandex Mobile Ads (banner and interstitial), written from this app's callers,
// because an ad service cannot be reached here: no ad is ever served.
package com.yandex.mobile.ads;

/**
 * Called on the main looper.
 */
public interface InterstitialEventListener {

    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialDismissed();

    void onAdClosed();

    /**
     * Empty bodies, to override the calls wanted.
     */
    class SimpleInterstitialEventListener implements InterstitialEventListener {

        public SimpleInterstitialEventListener() {
        }

        @Override
        public void onInterstitialLoaded() {
        }

        @Override
        public void onInterstitialFailedToLoad(AdRequestError error) {
        }

        @Override
        public void onInterstitialDismissed() {
        }

        @Override
        public void onAdClosed() {
        }
    }
}
