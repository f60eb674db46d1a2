// Stand-in for Yandex Mobile Ads (banner and interstitial), written from this app's callers,
// because an ad service cannot be reached here: no ad is ever served.
package com.yandex.mobile.ads;

public final class AdSize {

    public static final AdSize BANNER_320x50 = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
