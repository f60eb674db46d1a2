package vellavio.ru.relaxfm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vellavio.ru.relaxfm.activities.AlarmScreen;
import vellavio.ru.relaxfm.alarmClock.AlarmManagerHelper;

/**
 * Target of the alarm PendingIntents that AlarmManagerHelper sets. It opens AlarmScreen with the
 * alarm's time, then schedules the enabled alarms again, because each one is set to fire once.
 */
public class AlarmBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmScreen = new Intent(context, AlarmScreen.class);
        alarmScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmScreen.putExtra(AlarmManagerHelper.TIME_HOUR, intent.getIntExtra(AlarmManagerHelper.TIME_HOUR, 0));
        alarmScreen.putExtra(AlarmManagerHelper.TIME_MINUTE, intent.getIntExtra(AlarmManagerHelper.TIME_MINUTE, 0));
        context.startActivity(alarmScreen);

        // The alarm that fired is in its own minute now, so it is set for its next day.
        AlarmManagerHelper.setAlarms(context);
    }
}
