// Stand-in for AndroidImageSlider (com.daimajia.slider), written from this app's callers, because
// what is served is built on the old android.support library, which cannot join this AndroidX app.
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain layout: the app only sizes and hides it and never adds slides.
 */
public class SliderLayout extends FrameLayout {

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
