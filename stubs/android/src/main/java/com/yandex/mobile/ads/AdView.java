// Stand-in for Yandex Mobile Ads (banner and interstitial), written from this app's callers,
// because an ad service cannot be reached here: no ad is ever served.
package com.yandex.mobile.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner that stays empty: no ad is served, so it takes no room.
 */
public class AdView extends View {

    private String blockId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** No ad is served, so the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Nothing was loaded, so there is nothing to free. */
    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
