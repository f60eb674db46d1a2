/*
 * Drives UniversalActivity into the promotions section, by the "fragmentTag" extra or through
 * open() with the tab's string, and polls with waitFor because the list fills after a network
 * load. The tests check the rows, the DB cache and the detail screen a cover tap starts. They also
 * cover the title when extras carry no section, a section chosen by ConfigClass.AppName, the empty
 * state after a failed load, and that a resume sends the station request again.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.ProgrammsDetailsActivity;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;

/** The promotions section (a drawer item here) and a promotion's screen. */
public class ActionsJobTest extends JobTest {

    @Test
    public void actionsListedCachedAndCoverOpensDetails() {
        openMain();
        Intent section = new Intent().putExtra("fragmentTag", "Акции");
        UniversalActivity activity = Robolectric.buildActivity(UniversalActivity.class, section).setup().get();
        ListView list = activity.findViewById(R.id.actions_listview);

        // The "stock" section of station.json has 3 promotions.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The load has also written the section to the DB cache, not only to the adapter.
        assertNotNull(DB.getInstance(activity).getServiceFromCashe(2, 60_000));
        assertEquals(View.GONE, activity.findViewById(R.id.textView_no_action).getVisibility());
        // A null convertView makes the adapter inflate a fresh row.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Розыгрыш билетов", ((TextView) first.findViewById(R.id.titleAction)).getText().toString());
        assertEquals("до 31.05.2024", ((TextView) first.findViewById(R.id.dateAction)).getText().toString());

        first.findViewById(R.id.coverAction).performClick();
        // Robolectric only records the started intent, so the details activity is built from it by
        // hand.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgrammsDetailsActivity.class.getName(), open.getComponent().getClassName());
        ProgrammsDetailsActivity details = Robolectric.buildActivity(ProgrammsDetailsActivity.class, open).setup().get();
        assertEquals("Розыгрыш билетов", ((TextView) details.findViewById(R.id.titleProgramm)).getText().toString());
        assertEquals("до 31.05.2024", ((TextView) details.findViewById(R.id.dateProgramm)).getText().toString());
        assertEquals("Позвоните в студию и выиграйте билеты на концерт.",
                ((TextView) details.findViewById(R.id.main_text)).getText().toString().trim());

        // The third has no picture: in the first one's recycled row it shows the no-cover image.
        View third = list.getAdapter().getView(2, first, list);
        // Passing the first row as convertView checks that the adapter sets the no-cover image
        // instead of keeping the first promotion's picture.
        assertEquals(R.drawable.demo_nocover_track, glideModel(third.findViewById(R.id.coverAction)));
    }

    @Test
    public void extrasWithoutSectionOpenActions() {
        // An id but no fragmentTag extra still lands on the promotions section.
        Intent other = new Intent().putExtra("id", 1L);
        UniversalActivity activity = Robolectric.buildActivity(UniversalActivity.class, other).setup().get();
        assertEquals("Акции", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void otherAppListsItsOwnSection() {
        ConfigClass.AppName = "relaxfm";
        ListView list = open(R.string.action_tab_name).findViewById(R.id.actions_listview);
        // Its "actions" section has 2 promotions.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void unreachableStationEndsTheSpinner() throws Exception {
        // Nothing normally listens on loopback port 1, so the connection is refused and the
        // failure path runs.
        stationAt("http://127.0.0.1:1");
        UniversalActivity activity = open(R.string.action_tab_name);
        waitFor(() -> activity.findViewById(R.id.textView_no_action).getVisibility() == View.VISIBLE);
        // The failure both shows the no-promotions text and hides the loading spinner.
        assertEquals(View.GONE, activity.findViewById(R.id.start_loading_progressBar).getVisibility());
    }

    @Test
    public void requestCancelledOnPauseIsSentAgainOnResume() throws Exception {
        // A station slow to answer, so the list is still loading when the user leaves.
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // If no request arrives within 10 s, accept throws and the test fails instead of
            // hanging.
            slow.setSoTimeout(10_000);
            stationAt("http://127.0.0.1:" + slow.getLocalPort());
            ActivityController<UniversalActivity> actions = Robolectric.buildActivity(UniversalActivity.class,
                    new Intent().putExtra("fragmentTag", "Акции")).setup();
            // The first request is accepted and never answered, so it is still pending when the
            // activity pauses.
            try (Socket first = slow.accept()) {
                actions.pause().resume();
                // A second accepted connection shows that resume sent the request again;
                // try-with-resources closes both sockets.
                slow.accept().close();
            }
        }
    }
}
