// Stand-in for AndroidSlidingUpPanel (com.sothree), written from this app's callers, because what
// is served is built on the old android.support library, which cannot join this AndroidX app.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout with two children: the main content first, then the panel. EXPANDED shows the
 * panel over the content, COLLAPSED hides it. The panel starts COLLAPSED.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    private PanelState panelState = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showPanelState();
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        panelState = state;
        showPanelState();
    }

    private void showPanelState() {
        View panel = getChildAt(1);
        if (panel != null) {
            panel.setVisibility(panelState == PanelState.EXPANDED ? VISIBLE : GONE);
        }
    }

    public enum PanelState {
        EXPANDED,
        COLLAPSED
    }
}
