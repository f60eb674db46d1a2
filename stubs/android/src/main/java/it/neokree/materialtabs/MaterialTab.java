// Stand-in for MaterialTabs (it.neokree), written from this app's callers, because the library is
// not served on Maven Central.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One icon tab of a MaterialTabHost, shown as a clickable ImageView.
 */
public class MaterialTab {

    private static final float UNSELECTED_ALPHA = 0.6f;

    private final ImageView view;
    private MaterialTabListener listener;
    private int position;

    MaterialTab(Context context) {
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setClickable(true);
        setSelected(false);
    }

    public MaterialTab setIcon(Drawable icon) {
        view.setImageDrawable(icon);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    ImageView getView() {
        return view;
    }

    MaterialTabListener getTabListener() {
        return listener;
    }

    void setSelected(boolean selected) {
        view.setSelected(selected);
        view.setAlpha(selected ? 1f : UNSELECTED_ALPHA);
    }
}
