/*
 * Shows each stored alarm as a row with its time, repeating weekdays, an on/off switch and an edit
 * label, and passes user actions back to the AlarmClockFragment given to the constructor. The
 * fragment supplies the alarm list, may replace it through setAlarms, and receives calls to
 * enable, edit or delete an alarm by its id. getView colors rows alternately from theme attributes
 * and creates new listeners on every bind, each holding the alarm the row shows at that moment.
 */
package vellavio.ru.relaxfm.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.fragment.AlarmClockFragment;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;

import java.util.List;

/**
 * Адаптер для списка будильников.
 *
 */
public class AlarmListAdapter extends BaseAdapter
{
    private List<AlarmModel> mAlarms;
    private Context          mContext;

    /**
     * The fragment passed as the third argument receives the switch, edit and long-press
     * callbacks. mAlarms may be null, and the count and lookups then act as if the list were
     * empty.
     */
    public AlarmListAdapter(Context context, List<AlarmModel> alarms, AlarmClockFragment top) {
        super();
        alarmClockFragment = top;

        mContext = context;
        mAlarms = alarms;
    }

    /**
     * Only swaps the reference; the rows change once the caller calls notifyDataSetChanged.
     */
    public void setAlarms(List<AlarmModel> newAlarms) {
        mAlarms = newAlarms;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (mAlarms != null) {
            count = mAlarms.size();
        }

        return count;
    }

    @Override
    public Object getItem(int i) {
        Object object = null;

        if (mAlarms != null) {
            object = mAlarms.get(i);
        }

        return object;
    }

    /**
     * Returns the alarm's own id rather than its position, so the id follows the alarm if the list
     * changes order; without a list it returns 0.
     */
    @Override
    public long getItemId(int i) {
        long id = 0;

        if (mAlarms != null) {
            id = mAlarms.get(i).id;
        }

        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_alarm, parent, false);

            holder = new ViewHolder();

            holder.time_alarm = (TextView) view.findViewById(R.id.time_alarm);
            holder.switch_alarm = (SwitchButton) view.findViewById(R.id.switch_alarm);
            holder.days_alarm = (TextView) view.findViewById(R.id.days_alarm);
            holder.edit = (TextView) view.findViewById(R.id.edit);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The four theme attributes are resolved again on every bind, and each TypedValue's data
        // field holds the resolved color used below.
        try {
            TypedValue alarmDark = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.alarmBackgroundDark, alarmDark, true);


            TypedValue alarmLight = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.alarmBackgroundLight, alarmLight, true);


            TypedValue textHLC = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.historyCellDarkTextColor, textHLC, true);

            TypedValue textHLCL = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.historyCellLightTextColor, textHLCL, true);


            // Even positions get the dark background with the dark-cell text color, and odd
            // positions get the light pair, so rows 0, 2 and 4 are dark and rows 1 and 3 are
            // light.
            if ((position % 2 == 0) || position == 0) {
                view.setBackgroundColor(alarmDark.data);
                holder.time_alarm.setTextColor(textHLC.data);
                holder.days_alarm.setTextColor(textHLC.data);
                holder.edit.setTextColor(textHLC.data);
            } else {
                view.setBackgroundColor(alarmLight.data);
                holder.time_alarm.setTextColor(textHLCL.data);
                holder.days_alarm.setTextColor(textHLCL.data);
                holder.edit.setTextColor(textHLCL.data);
            }

            final AlarmModel model = (AlarmModel) getItem(position);

            if (MyApplication.getTitleFontBold(mContext.getAssets()) != null)
                holder.time_alarm.setTypeface(MyApplication.getTitleFontBold(mContext.getAssets()));

            // Hour and minute are zero-padded to two digits around a spaced colon, so hour 7 and
            // minute 5 show as "07 : 05".
            holder.time_alarm.setText(String.format("%02d : %02d", model.timeHour, model.timeMinute));


            // The text starts with a space, and each repeating day adds its abbreviation and a
            // space, from Monday (index 1) to Saturday (index 6), with Sunday (index 0) last. An
            // alarm that repeats on no day shows only the space.
            String daysText = " ";

            if (model.getRepeatingDay(1)) {
                daysText += "ПН ";
            }

            if (model.getRepeatingDay(2)) {
                daysText += "ВТ ";
            }

            if (model.getRepeatingDay(3)) {
                daysText += "СР ";
            }

            if (model.getRepeatingDay(4)) {
                daysText += "ЧТ ";
            }

            if (model.getRepeatingDay(5)) {
                daysText += "ПТ ";
            }

            if (model.getRepeatingDay(6)) {
                daysText += "СБ ";
            }

            if (model.getRepeatingDay(0)) {
                daysText += "ВС ";
            }

            holder.days_alarm.setText(daysText);
            // The switch is tagged with the alarm id so the view itself carries which alarm it
            // controls.
            holder.switch_alarm.setChecked(model.isEnabled);
            holder.switch_alarm.setTag(model.id);

            //    При нажатии на чекбокс

            holder.switch_alarm.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // The fragment applies the change by alarm id, not by list position.
                    alarmClockFragment.setAlarmEnabled(model.id, isChecked);
                }
            });

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alarmClockFragment.startAlarmDetailsActivity(model.id);
                }
            });

            // A long press anywhere on the row deletes the alarm through the fragment with no
            // confirmation step here. Returning true consumes the press, so no ordinary click
            // follows.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    alarmClockFragment.deleteAlarm(model.id);
                    return true;
                }
            });

        } catch (Exception e) {
        }

        return view;
    }

    public static class ViewHolder {
        TextView time_alarm;
        TextView days_alarm;
        SwitchButton switch_alarm;
        TextView edit;

    }

    /**
     * Assigned in the constructor; every row callback goes through it.
     */
    AlarmClockFragment alarmClockFragment;
}
