// Stand-in for Yandex Mobile Ads (banner and interstitial), written from this app's callers,
// because an ad service cannot be reached here: no ad is ever served.
package com.yandex.mobile.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
