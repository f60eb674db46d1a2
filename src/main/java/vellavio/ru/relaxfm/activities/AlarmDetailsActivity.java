/*
 * Edits one alarm: the hour and minute text views, stepped by arrow buttons, and seven day toggles
 * hold the state while the screen is open. onCreate loads an existing alarm when an "id" extra is
 * given, and otherwise starts a new AlarmModel; onClick routes every button through one switch.
 * Saving copies the views into the model with updateModelFromLayout, cancels alarms through
 * AlarmManagerHelper, creates or updates the database row, sets alarms again and finishes with
 * RESULT_OK. On newer Android the save may first ask the user to lift battery optimization, and
 * then resumes from the dialog or from onActivityResult.
 */
package vellavio.ru.relaxfm.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.transition.Slide;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.alarmClock.AlarmManagerHelper;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.model.alarm.AlarmModel;
import vellavio.ru.relaxfm.model.cashe.DB;

import java.util.Date;

public class AlarmDetailsActivity extends AppCompatActivity implements View.OnClickListener{

    Button
            save_button,
            clear_button;
    Toolbar toolbar;
    TextView
            textViewHour,
            textViewMinute,
            pn,
            vt,
            sr,
            cht,
            pt,
            sb,
            vs;
    ImageView
            hourDown,
            hourUp,
            minuteDown,
            minuteUp;
    /**
     * Day flags paired with the pn to vs views; true means the alarm repeats on that day. All
     * start true, so a new alarm repeats every day unless the user toggles some off.
     */
    boolean
            ispn = true,
            isvt = true,
            issr = true,
            ischt = true,
            ispt = true,
            issb = true,
            isvs = true;
    /**
     * Database access, obtained from DB.getInstance in onCreate.
     */
    private DB dbHelper;
    /**
     * The alarm being edited: a fresh AlarmModel for a new alarm, otherwise the one read by id.
     * Its id decides between create and update on save.
     */
    private AlarmModel alarmDetails;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.hour_up:
                countClock(true, true);
                break;
            case R.id.hour_down:
                countClock(true, false);
                break;

            case R.id.minute_up:
                countClock(false, true);
                break;
            case R.id.minute_down:
                countClock(false, false);
                break;

            // On API 23+, if the app is not exempt from battery optimization and the activity is
            // not finishing, the dialog is shown and the switch is left at the break below. Saving
            // then happens from a dialog button, or on return from the settings screen it opens. In
            // every other case, execution falls through to the save that follows.
            case R.id.alarm_save:
                // The try covers only the battery-optimization check; anything it throws is
                // printed and the save below still runs.
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            builder.setTitle("Установите разрешение");
                            builder.setMessage("Для корректной работы будильника пожалуйста отключите энергосберегающий режим для этого приложения");
                            builder.setCancelable(true);
                            builder.setPositiveButton("Перейти в настройки", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                        // Request code 1703 ties the settings screen's return back
                                        // to onActivityResult.
                                        startActivityForResult(intent, 1703);
                                    } catch (Exception e) {
                                        // Reached when no activity can open the settings; the
                                        // alarm is then saved at once with the same steps as the
                                        // main save path.
                                        updateModelFromLayout();
                                        AlarmManagerHelper.cancelAlarms(AlarmDetailsActivity.this);
                                        if (alarmDetails.id < 0L) dbHelper.createAlarm(alarmDetails);
                                        else dbHelper.updateAlarm(alarmDetails);
                                        AlarmManagerHelper.setAlarms(AlarmDetailsActivity.this);
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                            builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel skips the settings and saves straight away.
                                    updateModelFromLayout();
                                    AlarmManagerHelper.cancelAlarms(AlarmDetailsActivity.this);
                                    if (alarmDetails.id < 0L) dbHelper.createAlarm(alarmDetails);
                                    else dbHelper.updateAlarm(alarmDetails);
                                    AlarmManagerHelper.setAlarms(AlarmDetailsActivity.this);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            if (!isFinishing()) {
                                builder.show();
                                break;
                            }
                        };
                    };
                    }catch(ActivityNotFoundException anfe){
                            anfe.printStackTrace();
                    } catch(Exception e){
                    e.printStackTrace();
                    }
                // The model is refreshed from the views first, so the database gets what the user
                // sees. cancelAlarms runs before the row is written and setAlarms after it, and
                // both dialog paths keep the same order.
                updateModelFromLayout();
                AlarmManagerHelper.cancelAlarms(this);
                // An id below zero marks an alarm not yet stored, so it is created; any other id
                // updates the existing row.
                if (alarmDetails.id < 0L) dbHelper.createAlarm(alarmDetails);
                else dbHelper.updateAlarm(alarmDetails);
                AlarmManagerHelper.setAlarms(this);
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.alarm_clear:
                // Leaves without saving, and no result is set, so the caller gets the default
                // RESULT_CANCELED.
                finish();
                break;

            case R.id.pn:
                // Each day view toggles its flag and redraws its background; the model changes
                // only on save.
                if (ispn) ispn = false;
                else ispn = true;
                setDaysCheked(pn, ispn);
                break;
            case R.id.vt:
                if (isvt) isvt = false;
                else isvt = true;
                setDaysCheked(vt, isvt);
                break;
            case R.id.sr:
                if (issr) issr = false;
                else issr = true;
                setDaysCheked(sr, issr);
                break;
            case R.id.cht:
                if (ischt) ischt = false;
                else ischt = true;
                setDaysCheked(cht, ischt);
                break;

            case R.id.pt:
                if (ispt) ispt = false;
                else ispt = true;
                setDaysCheked(pt, ispt);
                break;
            case R.id.sb:
                if (issb) issb = false;
                else issb = true;
                setDaysCheked(sb, issb);
                break;
            case R.id.vs:
                if (isvs) isvs = false;
                else isvs = true;
                setDaysCheked(vs, isvs);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the battery settings that the save dialog opened: the save goes on.
        if (requestCode == 1703) onClick(save_button);
    }

    /**
     * hour steps the hour (true) or the minute (false), up steps up (true) or down (false). The
     * value is parsed from the TextView, so the view must hold digits. Hours wrap 23→0 and 0→23;
     * minutes wrap 59→0 and 0→59.
     */
    public void countClock(boolean hour, boolean up) {

        // Worked example: hour text "23" with up wraps to 0 and shows "00", while "09" with up
        // shows "10".
        if (hour) {
            int cl = Integer.parseInt(String.valueOf(textViewHour.getText()));
            if (up) {
                if (cl != 23) {
                    cl++;
                } else {
                    cl = 0;
                }
            } else {
                if (cl == 0) {
                    cl = 23;
                } else {
                    cl--;
                }
            }

            // Values below 10 get a leading zero so the text always has two digits, which
            // updateModelFromLayout parses back.
            if (cl < 10) {
                textViewHour.setText("0" + String.valueOf(cl));
            } else {
                textViewHour.setText(String.valueOf(cl));
            }


        } else {//minute
            // Minutes follow the same scheme: "00" with down gives 59, and "05" with up gives
            // "06".
            int cl = Integer.parseInt(String.valueOf(textViewMinute.getText()));
            if (up) {
                if (cl != 59) {
                    cl++;
                } else {
                    cl = 0;
                }
            } else {
                if (cl == 0) {
                    cl = 59;
                } else {
                    cl--;
                }
            }

            if (cl < 10) {
                textViewMinute.setText("0" + String.valueOf(cl));
            } else {
                textViewMinute.setText(String.valueOf(cl));
            }


        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alarm_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TypedValue typedValue = new TypedValue();
        // The title color comes from the theme's toolbarAccent attribute.
        getTheme().resolveAttribute(R.attr.toolbarAccent, typedValue, true);
        toolbar.setTitleTextColor(typedValue.data);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // With the home-as-up arrow shown, pressing it reaches onOptionsItemSelected, which
        // finishes the activity.
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        dbHelper = DB.getInstance(this);



        // The background drawable is looked up by name from ConfigClass.AppName plus "_bg". When
        // no such drawable exists, getIdentifier gives 0 and no background is set.
        int bg_img_name = getResources().getIdentifier(ConfigClass.AppName+"_bg", "drawable", getPackageName());
        findViewById(R.id.root_layout_alarm).setBackgroundResource(bg_img_name);





        hourDown = (ImageView) findViewById(R.id.hour_down);
        hourUp = (ImageView) findViewById(R.id.hour_up);
        minuteDown = (ImageView) findViewById(R.id.minute_down);
        minuteUp = (ImageView) findViewById(R.id.minute_up);

        textViewHour = (TextView) findViewById(R.id.hour_text_view);
        textViewMinute = (TextView) findViewById(R.id.minute_text_view);



        // The bold title font is applied to the two time views only when MyApplication provides
        // one.
        if(MyApplication.getTitleFontBold(getAssets())!=null){

            textViewHour.setTypeface(MyApplication.getTitleFontBold(getAssets()));
            textViewMinute.setTypeface(MyApplication.getTitleFontBold(getAssets()));

        }

        save_button = (Button) findViewById(R.id.alarm_save);
        clear_button = (Button) findViewById(R.id.alarm_clear);

        pn = (TextView) findViewById(R.id.pn);
        vt = (TextView) findViewById(R.id.vt);
        sr = (TextView) findViewById(R.id.sr);
        cht = (TextView) findViewById(R.id.cht);
        pt = (TextView) findViewById(R.id.pt);
        sb = (TextView) findViewById(R.id.sb);
        vs = (TextView) findViewById(R.id.vs);


        // All clickable views share this activity as their listener, and onClick tells them apart
        // by view id.
        hourDown.setOnClickListener(this);
        hourUp.setOnClickListener(this);
        minuteDown.setOnClickListener(this);
        minuteUp.setOnClickListener(this);

        save_button.setOnClickListener(this);
        clear_button.setOnClickListener(this);

        pn.setOnClickListener(this);
        vt.setOnClickListener(this);
        sr.setOnClickListener(this);
        cht.setOnClickListener(this);
        pt.setOnClickListener(this);
        sb.setOnClickListener(this);
        vs.setOnClickListener(this);

        /*animations*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the day views, time views and both buttons slide in over 600
            // ms with an overshooting interpolator when the window enters.
            Slide slide = new Slide();
            slide.setDuration(600);
            slide.setInterpolator(new AnticipateOvershootInterpolator());
            slide.addTarget(pn);
            slide.addTarget(vt);
            slide.addTarget(sr);
            slide.addTarget(cht);
            slide.addTarget(pt);
            slide.addTarget(sb);
            slide.addTarget(vs);
            slide.addTarget(textViewHour);
            slide.addTarget(textViewMinute);
            slide.addTarget(save_button);
            slide.addTarget(clear_button);
            getWindow().setEnterTransition(slide);
            getWindow().setAllowEnterTransitionOverlap(true);
        }

        long id;
        // An intent without extras throws on getExtras().getLong, and the catch then treats the
        // screen as a new alarm with id -1.
        try {
            id = getIntent().getExtras().getLong("id");
        }catch (Exception e){
            id = -1L;
        }


        // -1 means create; any other id reads the alarm from the database and fills the views from
        // it.
        if (id == -1L) {
            alarmDetails = new AlarmModel();
            getSupportActionBar().setTitle(R.string.createAlarm);

        } else {
            getSupportActionBar().setTitle(R.string.updateAlarm);
            alarmDetails = dbHelper.getAlarm(id);
            // Minutes and hours are padded to two digits as countClock does, so 7 shows "07".
            if (alarmDetails.timeMinute < 10)
                textViewMinute.setText(String.valueOf("0" + alarmDetails.timeMinute));
            else textViewMinute.setText(String.valueOf(alarmDetails.timeMinute));

            if (alarmDetails.timeHour < 10)
                textViewHour.setText(String.valueOf("0" + alarmDetails.timeHour));
            else
                textViewHour.setText(String.valueOf(alarmDetails.timeHour));


            // Index 0 maps to vs, 1 to pn, 2 to vt, 3 to sr, 4 to cht, 5 to pt and 6 to sb.
            // updateModelFromLayout writes with the same mapping, and the two must stay in step.
            isvs = alarmDetails.getRepeatingDay(0);
            ispn = alarmDetails.getRepeatingDay(1);
            isvt = alarmDetails.getRepeatingDay(2);
            issr = alarmDetails.getRepeatingDay(3);
            ischt = alarmDetails.getRepeatingDay(4);
            ispt = alarmDetails.getRepeatingDay(5);
            issb = alarmDetails.getRepeatingDay(6);

            setDaysCheked(pn, ispn);
            setDaysCheked(vt, isvt);
            setDaysCheked(sr, issr);
            setDaysCheked(cht, ischt);
            setDaysCheked(pt, ispt);
            setDaysCheked(sb, issb);
            setDaysCheked(vs, isvs);
        }


    }

    /**
     * A set day gets the outlined-circle drawable as its background; an unset day gets the
     * transparent color.
     */
    private void setDaysCheked(View v, boolean click) {
        if (click) {
            v.setBackgroundResource(R.drawable.ic_checkbox_blank_circle_outline_black);

        } else {
            v.setBackgroundResource(R.color.transparent_color);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home)
            finish();
        // Home finishes the activity, and the item is still passed on to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Updates the {@link AlarmModel} object from the values in the UI elements.
     * Does not save the object back to the database!
     */
    private void updateModelFromLayout() {
        // The views are parsed as integers, so they must hold digits, as countClock and onCreate
        // write them.
        alarmDetails.timeMinute = Integer.parseInt(String.valueOf(textViewMinute.getText()));
        alarmDetails.timeHour = Integer.parseInt(String.valueOf(textViewHour.getText()));
        // Each save also clears the name, forces weekly repeat and enabled to true, and stamps
        // time_create with the current time in milliseconds, so saving a disabled alarm turns it
        // back on.
        alarmDetails.name = "";
        alarmDetails.repeatWeekly = true;
        alarmDetails.setRepeatingDay(0, isvs);
        alarmDetails.setRepeatingDay(1, ispn);
        alarmDetails.setRepeatingDay(2, isvt);
        alarmDetails.setRepeatingDay(3, issr);
        alarmDetails.setRepeatingDay(4, ischt);
        alarmDetails.setRepeatingDay(5, ispt);
        alarmDetails.setRepeatingDay(6, issb);
        alarmDetails.isEnabled = true;
        alarmDetails.time_create = new Date().getTime();
    }






}
