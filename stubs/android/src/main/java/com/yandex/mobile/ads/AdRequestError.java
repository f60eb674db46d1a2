// Stand-in for Yandex Mobile Ads (banner and interstitial), written from this app's callers,
// because an ad service cannot be reached here: no ad is ever served.
package com.yandex.mobile.ads;

/**
 * Why an ad did not load; here always because no ad is served.
 */
public final class AdRequestError {

    private final String description;

    AdRequestError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
