/*
 * Exercises the programs section in UniversalActivity. The list must show a first page of 20 of
 * the 22 fixture programs and cache the response. A cover tap must start ProgrammsDetailsActivity,
 * a program without a picture must fall back to the no-cover drawable, and a scroll must load the
 * last two. Other tests tap play on both screens while PlayerService cannot be bound, switch
 * ConfigClass.AppName to check the request's section parameter, and close the screen before its 50
 * s retry runs.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import retrofit2.Call;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.ProgrammsDetailsActivity;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.service.PlayerService;

/** The programs section (a drawer item here), its paging and a program's screen. */
public class ProgramsJobTest extends JobTest {

    @Test
    public void programsListedPagedCachedAndCoverOpensDetails() {
        openMain();
        Intent section = new Intent().putExtra("fragmentTag", "Программы");
        UniversalActivity activity = Robolectric.buildActivity(UniversalActivity.class, section).setup().get();
        RecyclerView list = activity.findViewById(R.id.programms_listview);

        // station.json has 22 programs, 20 a page.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // The programs response must be cached under key 1, read with 60_000 as the second
        // argument.
        assertNotNull(DB.getInstance(activity).getServiceFromCashe(1, 60_000));
        // Rows are read with getChildAt, which returns views only after the list has been laid
        // out.
        layout(list);
        View first = list.getChildAt(0);
        assertEquals("Программа 1", ((TextView) first.findViewById(R.id.textViewOne)).getText().toString());
        assertEquals("Ведущий программы 1", ((TextView) first.findViewById(R.id.textViewTwo)).getText().toString());

        first.findViewById(R.id.coverProgramm).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgrammsDetailsActivity.class.getName(), open.getComponent().getClassName());
        // Program 4 has no picture: bound into the first row's holder it shows the no-cover image.
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(first), 3);
        assertEquals(R.drawable.demo_nocover_track, glideModel(first.findViewById(R.id.coverProgramm)));
        // A scroll far past the end reaches the last row and loads the second page: 22 items minus
        // a page of 20 leaves 2.
        list.scrollBy(0, 1_000_000);
        waitFor(() -> list.getAdapter().getItemCount() == 22);

        // The intent captured from the cover tap belongs to the first row, so the details screen
        // must show Программа 1.
        ProgrammsDetailsActivity details = Robolectric.buildActivity(ProgrammsDetailsActivity.class, open).setup().get();
        assertEquals("Программа 1", ((TextView) details.findViewById(R.id.titleProgramm)).getText().toString());
        assertEquals("Пн 06:00", ((TextView) details.findViewById(R.id.dateProgramm)).getText().toString());
        assertEquals("О программе 1: музыка, разговоры и гости студии.",
                ((TextView) details.findViewById(R.id.main_text)).getText().toString().trim());
    }

    @Test
    public void playTapsWithoutPlayerServiceKeepTheButton() {
        // No player service runs: the screens' binds find none.
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric makes any bindService call for PlayerService fail, so both screens run with
        // no connection.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayerService.class));
        UniversalActivity activity = open(R.string.programms_tab_name);
        activity.findViewById(R.id.playPauseButton).performClick();
        // With nothing bound, the tap must leave the button visible and throw nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playPauseButton).getVisibility());

        // The details screen is built from hand-made extras, title and an empty text, with no list
        // involved.
        Intent open = new Intent(app, ProgrammsDetailsActivity.class).putExtra("title", "Программа 1").putExtra("text", "");
        ProgrammsDetailsActivity details = Robolectric.buildActivity(ProgrammsDetailsActivity.class, open).setup().get();
        details.findViewById(R.id.playPauseButton).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.playPauseButton).getVisibility());
    }

    @Test
    public void otherAppAsksItsOwnSection() {
        // Set before the screen opens, so the request the fragment builds reflects this app name.
        ConfigClass.AppName = "energy";
        UniversalActivity activity = open(R.string.programms_tab_name);
        Object programs = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_to_fragment);
        // The fragment's private call field is read by reflection. request() returns the OkHttp
        // request without running it, and its section parameter must be mobileprograms.
        assertEquals("mobileprograms", ((Call<?>) field(programs, "call")).request().url().queryParameter("section"));
    }

    @Test
    public void retryTimerStopsWithTheScreen() throws Exception {
        // Loopback port 1 normally refuses connections, so loading fails and the screen schedules
        // its retry.
        stationAt("http://127.0.0.1:1");
        ActivityController<UniversalActivity> programs = Robolectric.buildActivity(UniversalActivity.class,
                new Intent().putExtra("fragmentTag", "Программы")).setup();
        // Left without a list; the retry 50 s on must not reach the closed screen.
        programs.pause().stop().destroy();
        // Idling 51 s runs every main-looper task due within that time, including the 50 s retry.
        // The test passes only if that task throws nothing on the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
    }
}
