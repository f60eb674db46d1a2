/*
 * Sets up MainActivity directly rather than through openMain, so no PlayerService is created, and
 * walks its navigation. It checks the pager's fragments, the tab count, tab clicks and pager moves
 * together with the toolbar title. Drawer rows and options-menu items must each start
 * UniversalActivity with a section name, and a double back press must finish the activity. The
 * helpers row and shows find a drawer row by searching its views recursively for a TextView with
 * the exact text.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import it.neokree.materialtabs.MaterialTabHost;
import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.fragment.InStudioFragment;
import vellavio.ru.relaxfm.fragment.NewsFragment;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;

/** Tabs and pages from the config flags, the drawer, the options menu and back. */
public class MainScreenJobTest extends JobTest {

    @Test
    public void tabsPagesDrawerMenuAndBack() {
        // Assigning the inherited main field lets JobTest's @After pause, stop and destroy this
        // activity.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        MaterialTabHost tabs = activity.findViewById(R.id.tabHost);
        ViewPager pager = activity.findViewById(R.id.pager);

        // config.json: stream first, then news, what-was-playing, chart and in-studio in the toolbar.
        List<Class<?>> pages = new ArrayList<>();
        // getFragments also returns a Glide fragment whose class name starts with com.bumptech;
        // filtering it out leaves only the pages, in the pager's order.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (!fragment.getClass().getName().startsWith("com.bumptech")) pages.add(fragment.getClass());
        assertEquals(List.of(StreamFragment.class, NewsFragment.class, WhatIsSongFragment.class,
                ChartFragment.class, InStudioFragment.class), pages);
        assertEquals(5, tabs.getChildCount());
        assertEquals("Эфир", activity.getSupportActionBar().getTitle());

        // A tab click moves the pager, and setCurrentItem below moves the tab selection the other
        // way; both change the title.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Что звучало", activity.getSupportActionBar().getTitle());
        pager.setCurrentItem(3);
        assertTrue(tabs.getChildAt(3).isSelected() && !tabs.getChildAt(2).isSelected());
        assertEquals("Хит-парад", activity.getSupportActionBar().getTitle());

        // The other sections are drawer items; each opens UniversalActivity with its section.
        RecyclerView drawer = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // The drawer's rows exist as children only after a layout pass, and row searches only the
        // current children.
        layout(drawer);
        View programs = row(drawer, "Программы");
        View novelties = row(drawer, "Новинки");
        // These two items are looked up only to check that they exist; row throws an
        // AssertionError when one is missing.
        for (String name : new String[]{"Акции", "Будильник"}) row(drawer, name);
        programs.performClick();
        assertSection(activity, "Программы");
        novelties.performClick();
        assertSection(activity, "Новинки");

        shadowOf(activity).clickMenuItem(R.id.contact_Activity);
        assertSection(activity, "Контакты");
        shadowOf(activity).clickMenuItem(R.id.about_company);
        assertSection(activity, "О компании");

        // The first back press only shows the toast and keeps the activity open; the second one
        // finishes it.
        activity.onBackPressed();
        assertEquals("Нажмите кнопку Назад еще раз, чтобы выйти", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void assertSection(MainActivity activity, String section) {
        // Each click is followed by exactly one check, so the oldest recorded intent always
        // belongs to the click just made.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UniversalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(section, started.getStringExtra("fragmentTag"));
    }

    /** The drawer row showing the name. */
    private static View row(RecyclerView drawer, String name) {
        for (int i = 0; i < drawer.getChildCount(); i++)
            if (shows(drawer.getChildAt(i), name)) return drawer.getChildAt(i);
        throw new AssertionError("no drawer item " + name);
    }

    private static boolean shows(View view, String text) {
        // The text has to match in full, so a longer label that contains the name does not count.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        // Searches depth-first through nested ViewGroups and stops at the first TextView that
        // matches.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
