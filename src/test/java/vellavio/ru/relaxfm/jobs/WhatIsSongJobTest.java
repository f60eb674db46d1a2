/*
 * Drives the what-is-song screen in UniversalActivity. The search helper opens the panel, sets a
 * date and a time through the picker dialogs and saves, and the screen then lists the tracks of
 * the hour ending at that time, with the period shown as date, start and end. The first test also
 * rebuilds the adapter twice in a row, plays a sample from track 1's row and searches the silent
 * hour. The others check that 01:11 and 11:01 give separate periods, and that a reattached
 * fragment's new view gets an adapter again.
 */
package vellavio.ru.relaxfm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.adapters.SearchHistoryAdapter;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.model.searchBroadcast.Tracks;
import vellavio.ru.relaxfm.service.PlayerService;

/**
 * What was playing. A date and hour picked in the panel list the songs of the hour before
 * it with the period shown, a sample plays, and an hour with nothing aired says so.
 */
public class WhatIsSongJobTest extends JobTest {

    @Test
    public void pickedPeriodListedWithSampleAndSilentHourHasNoData() {
        // The player service is started before the screen opens, so the sample tap below has a
        // running service to reach.
        PlayerService player = startPlayer();
        // isAnotherPlay is static, so it is reset here; a value left by an earlier test would
        // otherwise satisfy the wait below before any tap.
        WhatIsSongFragment.isAnotherPlay = false;
        UniversalActivity activity = open(R.string.whatIsSong_tab_name);
        TextView info = activity.findViewById(R.id.what_is_song_info_textView);
        TextView noData = activity.findViewById(R.id.noWhatIsSongTextView);
        RecyclerView list = activity.findViewById(R.id.what_is_song_listView);
        // The first load asks for the last hour; wait for its answer before picking.
        waitFor(() -> !info.getText().toString().equals("За последний час"));

        Calendar yesterday = Calendar.getInstance();
        // Calendar.add on DAY_OF_MONTH rolls across month and year borders, so 1 March becomes the
        // last day of February.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        search(activity, yesterday, 12, 0);
        // The same dd.MM.yyyy pattern the date field shows, so the strings can be compared
        // directly.
        String day = new SimpleDateFormat("dd.MM.yyyy").format(yesterday.getTime());
        assertEquals(day, ((TextView) activity.findViewById(R.id.setDateTextView)).getText().toString());
        assertEquals("12 : 00", ((TextView) activity.findViewById(R.id.setTimeTextView)).getText().toString());
        // Picking 12:00 lists the hour before it: 11:00 - 12:00 on the picked day.
        waitFor(() -> info.getText().toString().equals(day + " 11:00 - 12:00"));
        // Songs of about an hour, newest first; rows show once their covers are in.
        waitFor(() -> list.getAdapter().getItemCount() > 10
                && !((TextView) row(list, 0).findViewById(R.id.artist_history)).getText().toString().isEmpty());
        // With songs found, the no-data text must stay hidden.
        assertEquals(View.GONE, noData.getVisibility());

        // Two rebuilds of the list in quick succession leave every row on its own track.
        SearchHistoryAdapter adapter = (SearchHistoryAdapter) list.getAdapter();
        // Waits until the adapter's private arr list holds one entry per item, then idles the
        // looper so pending posts run before the rows are recorded.
        waitFor(() -> ((List<?>) field(adapter, "arr")).size() == adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        String shown = shown(list);
        AtomicInteger redraws = new AtomicInteger();
        // Counts onChanged calls, so the test can tell when both rebuilds have been delivered.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });
        // Clearing Glide's memory cache means both rebuilds have to load their covers again rather
        // than find them in memory.
        Glide.get(activity).clearMemory();
        // notifyDataSetChange is the adapter's own method, fed twice with its own trackses list,
        // which is read by reflection.
        adapter.notifyDataSetChange((ArrayList<Tracks>) field(adapter, "trackses"));
        adapter.notifyDataSetChange((ArrayList<Tracks>) field(adapter, "trackses"));
        waitFor(() -> redraws.get() == 2);
        // The rows must read exactly as before the rebuilds, position by position.
        assertEquals(shown, shown(list));

        // Track 1 airs in every hour of the station's loop; its row plays its own sample.
        int position = 0;
        // Searches for the first row whose track is Тихая гавань, which is track 1.
        while (!((TextView) row(list, position).findViewById(R.id.track_history)).getText().toString().equals("Тихая гавань"))
            position++;
        row(list, position).findViewById(R.id.playPauseButton_history).performClick();
        stepUntil(() -> WhatIsSongFragment.isAnotherPlay);
        // The sample played must be track 1's, the row that was tapped.
        assertEquals(server.baseUrl() + "/sample/1.mp3", playing(player).getUri().toString());

        // 04:00-05:00 is the station's silent hour: no songs in it.
        search(activity, yesterday, 5, 0);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("Данные не найдены", noData.getText().toString());
        // Both the no-data label and the period line must switch to their no-data texts.
        assertEquals("Нет данных за выбранный период", info.getText().toString());
    }

    @Test
    public void timesWithTheSameDigitsGetTheirOwnPeriods() {
        UniversalActivity activity = open(R.string.whatIsSong_tab_name);
        TextView info = activity.findViewById(R.id.what_is_song_info_textView);
        waitFor(() -> !info.getText().toString().equals("За последний час"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String day = new SimpleDateFormat("dd.MM.yyyy").format(yesterday.getTime());

        // 01:11 and 11:01 use the same digits. Each must show its own hour-before period, 00:11 -
        // 01:11 and then 10:01 - 11:01.
        search(activity, yesterday, 1, 11);
        waitFor(() -> info.getText().toString().equals(day + " 00:11 - 01:11"));
        search(activity, yesterday, 11, 1);
        waitFor(() -> info.getText().toString().equals(day + " 10:01 - 11:01"));
    }

    @Test
    public void newViewOfTheScreenGetsTheList() {
        UniversalActivity activity = open(R.string.whatIsSong_tab_name);
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.what_is_song_listView)).getAdapter() != null);
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment screen = fragments.findFragmentById(R.id.frame_layout_to_fragment);
        // A detach with commitNow destroys the fragment's view but keeps the fragment. The attach
        // creates a new view.
        fragments.beginTransaction().detach(screen).commitNow();
        fragments.beginTransaction().attach(screen).commitNow();
        // The list is looked up again because the earlier view was destroyed with the detach.
        RecyclerView list = activity.findViewById(R.id.what_is_song_listView);
        waitFor(() -> list.getAdapter() != null);
    }

    /** The artist and track of each row. */
    private static String shown(RecyclerView list) {
        StringBuilder shown = new StringBuilder();
        // Each line is artist - track, so two snapshots are equal only if every position shows the
        // same pair in the same order.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++)
            shown.append(((TextView) row(list, position).findViewById(R.id.artist_history)).getText()).append(" - ")
                    .append(((TextView) row(list, position).findViewById(R.id.track_history)).getText()).append('\n');
        return shown.toString();
    }

    /** Opens the pickers, picks the day, the hour and the minute in their dialogs, and searches. */
    private static void search(UniversalActivity activity, Calendar day, int hour, int minute) {
        activity.findViewById(R.id.click_to_close).performClick();
        activity.findViewById(R.id.setDateLayout).performClick();
        // Waits until the latest dialog is the date picker, since an earlier dialog may still be
        // the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof DatePicker);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button runs the dialog's listener, so the date is set before
        // the time dialog opens.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.setTimeLayout).performClick();
        // The date dialog stays the latest one until the time dialog appears, so this waits for
        // the TimePicker itself.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TimePicker);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        // setHour takes the 24-hour value, so 12 means noon.
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving runs the search, and the list must then be on screen.
        activity.findViewById(R.id.save_state).performClick();
        assertTrue(activity.findViewById(R.id.what_is_song_listView).isShown());
    }
}
