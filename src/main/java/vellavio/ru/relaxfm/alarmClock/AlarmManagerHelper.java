/*
 * Schedules the app's alarm broadcasts with the system AlarmManager from the alarms stored in DB.
 * setAlarms, run directly or from onReceive, reads every alarm, cancels the pending broadcasts of
 * the enabled ones, then computes one next firing time per enabled alarm and registers it. Each
 * alarm maps to one PendingIntent for AlarmBroadcast keyed by its id, so cancelling and setting
 * address the same entry.
 */
package vellavio.ru.relaxfm.alarmClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.service.AlarmBroadcast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmManagerHelper extends BroadcastReceiver {
    public static String TAG = AlarmManagerHelper.class.getSimpleName();

    /**
     * Keys of the extras that createPendingIntent puts into every alarm intent.
     */
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String TIME_HOUR = "timeHour";
    public static final String TIME_MINUTE = "timeMinute";
    public static final String TONE = "alarmTone";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any broadcast delivered here rebuilds the whole schedule from the database and ignores
        // the intent's contents.
        setAlarms(context);

    }

    public static void setAlarms(Context context) {
        DB db = DB.getInstance(context);
        Log.d("Database", "Set Alarms...start");
        List<AlarmModel> alarms = db.getAlarms();
        // A null list returns before cancelAlarms, so existing system alarms stay as they were.
        if (alarms == null) {
            Log.d("Database", "Set Alarms...Alarms = null");
            return;
        }
        // cancelAlarms reads the list again and rebuilds PendingIntents by id, clearing each
        // enabled alarm's previous firing before a new one is set.
        cancelAlarms(context);
        for (AlarmModel alarmModel : alarms) {
            if (alarmModel.isEnabled) {
                PendingIntent pendingIntent = createPendingIntent(context, alarmModel);
                // Starts from the current date, and only hour, minute and second are overwritten.
                // The week starts on Sunday whatever the locale, as the day loops below count it.
                Calendar firingCal = Calendar.getInstance();
                firingCal.setFirstDayOfWeek(Calendar.SUNDAY);
                firingCal.set(Calendar.HOUR_OF_DAY, alarmModel.timeHour);
                firingCal.set(Calendar.MINUTE, alarmModel.timeMinute);
                firingCal.set(Calendar.SECOND, 0);
                boolean isTimeSet = false;
                Calendar cal = Calendar.getInstance();
                int currentDay = cal.get(Calendar.DAY_OF_WEEK);
                int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
                // ищем ближайший день на этой неделе, время которого ещё не прошло
                for (int i = 1; i <= 7; i++) {
                    // Day i, with Sunday as 1, reads the model's zero-based flag i-1; earlier
                    // weekdays are skipped, and today counts only if the alarm time is strictly
                    // later than now. Example: Wednesday (4) at 10:30 with an alarm at 10:30 for
                    // Wednesday and Friday fails the minute test on day 4 and is set for Friday
                    // (6).
                    if (alarmModel.getRepeatingDay(i - 1) && i >= currentDay && (i != currentDay || alarmModel.timeHour >= currentHour) && (i != currentDay || alarmModel.timeHour != currentHour || alarmModel.timeMinute > currentMinute)) {
                        firingCal.set(Calendar.DAY_OF_WEEK, i);
                        setAlarm(context, firingCal, pendingIntent);
                        isTimeSet = true;
                        break;
                    }
                }
                // With no day left this week, the earliest flagged day up to today is moved one
                // week ahead, e.g. Wednesday with only Monday flagged gives next Monday; if
                // repeatWeekly is false nothing is scheduled.
                if (!isTimeSet) {
                    for (int i = 1; i <= 7; i++) {

                        if (alarmModel.getRepeatingDay(i - 1) && i <= currentDay && alarmModel.repeatWeekly) {
                            firingCal.set(Calendar.DAY_OF_WEEK, i);
                            firingCal.add(Calendar.WEEK_OF_YEAR, 1);
                            setAlarm(context, firingCal, pendingIntent);
                            break;
                        }
                    }
                }
            }
        }
    }

    public static void cancelAlarms(Context context) {

        DB db = DB.getInstance(context);
        List<AlarmModel> alarms = db.getAlarms();
        if (alarms != null) {
            for (AlarmModel alarmModel : alarms) {
                // Cancel matches only a PendingIntent with the same target class and request code;
                // extras do not count in that match.
                if (alarmModel.isEnabled) {
                    PendingIntent pendingIntent = createPendingIntent(context, alarmModel);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                }
            }
        }
    }


    private static void setAlarm(Context context, Calendar firingCal, PendingIntent pendingIntent) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy- HH:mm");
        Date date = new Date();
        date.setTime(firingCal.getTimeInMillis());
        sdf.format(date);

        // setAlarmClock fires exactly and reuses the same PendingIntent as its show intent;
        // setExact keeps exact timing on KitKat and later, and plain set is used before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(firingCal.getTimeInMillis(), pendingIntent), pendingIntent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, firingCal.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, firingCal.getTimeInMillis(), pendingIntent);
        }

    }

    /**
     * The id cast to int is the request code, and FLAG_UPDATE_CURRENT swaps in the current extras;
     * alarmTone must be non-null.
     */
    private static PendingIntent createPendingIntent(Context context, AlarmModel alarmModel) {
        Intent intent = new Intent(context, AlarmBroadcast.class);
        intent.putExtra(ID, alarmModel.id);
        intent.putExtra(NAME, alarmModel.name);
        intent.putExtra(TIME_HOUR, alarmModel.timeHour);
        intent.putExtra(TIME_MINUTE, alarmModel.timeMinute);
        intent.putExtra(TONE, alarmModel.alarmTone.toString());
        return PendingIntent.getBroadcast(context, (int) alarmModel.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
