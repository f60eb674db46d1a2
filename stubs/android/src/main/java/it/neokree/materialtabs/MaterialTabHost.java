// Stand-in for MaterialTabs (it.neokree), written from this app's callers, because the library is
// not served on Maven Central.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of icon tabs of equal width. The first tab added starts selected. Tapping a
 * tab tells its listener; setSelectedNavigationItem only moves the selection.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selectedPosition = -1;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        addView(tab.getView(), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tab.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(tab);
            }
        });
        if (selectedPosition < 0) {
            setSelectedNavigationItem(0);
        }
    }

    public void setSelectedNavigationItem(int position) {
        if (selectedPosition >= 0) {
            tabs.get(selectedPosition).setSelected(false);
        }
        selectedPosition = position;
        tabs.get(position).setSelected(true);
    }

    private void onTabClicked(MaterialTab tab) {
        if (tab.getPosition() == selectedPosition) {
            if (tab.getTabListener() != null) tab.getTabListener().onTabReselected(tab);
            return;
        }
        MaterialTab previous = selectedPosition >= 0 ? tabs.get(selectedPosition) : null;
        setSelectedNavigationItem(tab.getPosition());
        if (previous != null && previous.getTabListener() != null) {
            previous.getTabListener().onTabUnselected(previous);
        }
        if (tab.getTabListener() != null) tab.getTabListener().onTabSelected(tab);
    }
}
