/*
 * Lists stored alarms from the local DB in a ListFragment, with a placeholder layout when there
 * are none. A new alarm is started from a toolbar menu item or a button, and both open the details
 * activity with an id of -1. The adapter is given this fragment. The public methods that enable or
 * delete an alarm by id work in one order: cancel the scheduled alarms through AlarmManagerHelper,
 * change the DB, then schedule again from it.
 */
package vellavio.ru.relaxfm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.ListFragment;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.activities.AlarmDetailsActivity;
import vellavio.ru.relaxfm.adapters.AlarmListAdapter;
import vellavio.ru.relaxfm.alarmClock.AlarmManagerHelper;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;

import java.util.List;

public class AlarmClockFragment extends ListFragment {

    private AlarmListAdapter mAdapter;
    RelativeLayout relativeLayout;
    AlarmModel alarmDetails;
    Button addAlarmButton;
    Context context;
    /**
     * Obtained in onAttach, so it is available from onCreateView onward.
     */
    private DB db;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // used.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alarm_clock_menu, menu);
    }

    public static AlarmClockFragment getInstance(){
        return new AlarmClockFragment();
    }

    public AlarmClockFragment(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        db = DB.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_alarm, container, false);
        relativeLayout = (RelativeLayout) root.findViewById(R.id.no_alarm_relativeLayout);
        addAlarmButton = (Button) root.findViewById(R.id.add_alarm_button);
        if(ConfigClass.isAlarmInToolbar) {
            RelativeLayout root_layout = (RelativeLayout) root.findViewById(R.id.root_layout_alarm);
            float dpStatus = 105;
            // Applies the same 105 dp top padding as the actions screen, converted with the
            // display density.
            float dp = context.getResources().getDisplayMetrics().density;
            int statusH = (int) (dp * dpStatus);
            root_layout.setPadding(0, statusH, 0, 0);
        }
        addAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 as the "id" extra, the same value the menu item uses.
                startAlarmDetailsActivity(-1l);
            }
        });
        return root;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in the details activity show up when the user
        // returns. A null list shows the placeholder, and the adapter still receives null.
        List<AlarmModel> list = db.getAlarms();
        if(list != null && list.size() != 0){
            // INVISIBLE hides the placeholder but keeps its space in the layout.
            relativeLayout.setVisibility(View.INVISIBLE);
        }
        else{
            relativeLayout.setVisibility(View.VISIBLE);
        }
        mAdapter = new AlarmListAdapter(context, list, this);
        setListAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.add_alarm:
                startAlarmDetailsActivity(-1l);
                return true;
            // Returning false leaves other menu items to other handlers.
            default: return false;
        }

    }

    public void startAlarmDetailsActivity(long id){
        Intent intent = new Intent(context,AlarmDetailsActivity.class);
        intent.putExtra("id", id);
        // The scene transition is only used on API 22 and above, with no shared elements. The
        // context cast works because it is the host activity saved in onAttach.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, null).toBundle());
        } else {
            startActivity(intent);
        }
    }

    public void setAlarmEnabled(long id, boolean isChecked){
        // Cancelling comes before the DB update and rescheduling comes after it, so the scheduled
        // alarms are rebuilt from the updated record.
        AlarmManagerHelper.cancelAlarms(context);
        AlarmModel alarm = db.getAlarm(id);
        alarm.isEnabled = isChecked;
        db.updateAlarm(alarm);
        AlarmManagerHelper.setAlarms(context);
    }

    public void deleteAlarm(final long alarmId) {
        // Skips the dialog when the fragment is not attached or the activity is finishing, because
        // a dialog cannot be shown on a finishing activity.
        if(context!=null&&!((Activity)context).isFinishing()) {
            final View deleteDialogView = LayoutInflater.from(context).inflate(R.layout.delite_alarm_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(deleteDialogView);
            builder.setCancelable(true);
            // show() returns the dialog it creates, so the delete button can dismiss it.
            final AlertDialog dialog = builder.show();
            View delete = deleteDialogView.findViewById(R.id.delite_alarm_button);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmManagerHelper.cancelAlarms(getActivity());
                    db.deleteAlarm(alarmId);
                    // Reloads the list after deletion so the placeholder and the adapter match the
                    // DB.
                    List<AlarmModel> listAlarms = db.getAlarms();
                    if(listAlarms != null && listAlarms.size() != 0){
                        relativeLayout.setVisibility(View.INVISIBLE);
                    }
                    else{
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                    // The existing adapter gets the new list in place, and notifyDataSetChanged
                    // redraws the rows.
                    mAdapter.setAlarms(listAlarms);
                    mAdapter.notifyDataSetChanged();
                    AlarmManagerHelper.setAlarms(context);
                    dialog.dismiss();
                }
            });
        }
    }


}
