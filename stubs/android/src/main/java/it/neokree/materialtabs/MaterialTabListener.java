// Stand-in for MaterialTabs (it.neokree), written from this app's callers, because the library is
// not served on Maven Central.
package it.neokree.materialtabs;

/**
 * Told when a tab is tapped: onTabSelected for a tab not selected before (after onTabUnselected
 * for the one that was), onTabReselected for the tab already selected.
 */
public interface MaterialTabListener {

    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
