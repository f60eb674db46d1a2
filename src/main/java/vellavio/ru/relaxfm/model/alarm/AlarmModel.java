package vellavio.ru.relaxfm.model.alarm;

import android.net.Uri;

/**
 * One alarm as DB stores it in the alarm table. A new alarm has id -1 until DB.createAlarm has
 * inserted it. Repeating days run from 0 (Sunday) to 6 (Saturday).
 */
public class AlarmModel {
    public long id = -1;
    public String name;
    public int timeHour;
    public int timeMinute;
    public boolean repeatWeekly;
    public Uri alarmTone;
    public boolean isEnabled;
    public long time_create;
    private boolean[] repeatingDays = new boolean[7];

    public boolean getRepeatingDay(int day) {
        return repeatingDays[day];
    }

    public void setRepeatingDay(int day, boolean value) {
        repeatingDays[day] = value;
    }
}
