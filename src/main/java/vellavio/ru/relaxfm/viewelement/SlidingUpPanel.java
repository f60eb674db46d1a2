package vellavio.ru.relaxfm.viewelement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the pickers and, as its last child, the results panel laid over them. openPanel() shows
 * the results panel over the pickers; closePanel() takes it away, so the pickers are shown.
 */
public class SlidingUpPanel extends FrameLayout {

    public SlidingUpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openPanel() {
        show(true);
    }

    public void closePanel() {
        show(false);
    }

    // The children under the panel are hidden while it is open, so they take no taps through it.
    private void show(boolean panelOpen) {
        int last = getChildCount() - 1;
        for (int i = 0; i <= last; i++) {
            getChildAt(i).setVisibility((i == last) == panelOpen ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
