/*
 * Displays the alarm time passed in the intent, loads the background and icon through Glide and
 * starts AlarmPlayService. onResume wakes the screen, keeps it on and shows the activity over the
 * lock screen, using a wake lock and a disabled keyguard. The stop button stops the service and
 * closes the screen. onDestroy releases the wake lock, enables the keyguard again and stops the
 * service as well.
 */
package vellavio.ru.relaxfm.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.service.AlarmPlayService;

public class AlarmScreen extends AppCompatActivity {
    /**
     * Used as the wake lock tag.
     */
    public final String TAG = getClass().getSimpleName();
    Toolbar toolbar;
    ImageView icon_alarm;
    String tone;
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock kl;
    private static final int WAKELOCK_TIMEOUT = 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_alarm_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.alarm_tab_name);
        setSupportActionBar(toolbar);

        int bg_img_name = getResources().getIdentifier(ConfigClass.AppName+"_bg", "drawable", getPackageName());
        // The background drawable is chosen by name from ConfigClass.AppName plus "_bg" and
        // applied to the root layout asynchronously, once Glide has it ready.
        Glide.with(this)
                .load(bg_img_name)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        AlarmScreen.this.findViewById(R.id.root_layout_alarm_screen).setBackground(resource);
                    }
                });



        icon_alarm = (ImageView) findViewById(R.id.icon_alarm);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.alarmTextColor, typedValue, true);
        // The icon is tinted with the theme's alarmTextColor before Glide loads the image into it.
        icon_alarm.setColorFilter(typedValue.data);
        Glide.with(this).load(R.drawable.alarm_screen_icon).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(icon_alarm);
        // Missing extras default to 0, so the screen then shows "00 : 00".
        int hour = getIntent().getIntExtra("timeHour", 0);
        int minute = getIntent().getIntExtra("timeMinute", 0);

        TextView textViewMinute = (TextView) findViewById(R.id.alarm_screen_time);

        // Both parts are padded to two digits, so hour 7 and minute 5 give "07 : 05".
        textViewMinute.setText(String.format("%02d : %02d", hour, minute));

        Button stop_button = (Button) findViewById(R.id.alarm_screen_button);
        stop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the service and finishing also leads to onDestroy, which releases the
                // locks.
                stopService(new Intent(AlarmScreen.this, AlarmPlayService.class));
                finish();
            }
        });

        startService(new Intent(this, AlarmPlayService.class));
        // These flags are cleared here and added again in onResume, which always runs after
        // onCreate, so the window has them while it is in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();

    }


    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // The wake lock is created once per activity instance and reused on later resumes; the
        // isHeld check keeps a second resume from acquiring it again.
        if (mWakeLock == null) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and FULL_WAKE_LOCK
            // keeps the screen and keyboard lit while it is held.
            mWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    TAG);
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        KeyguardManager keyguardManager = (KeyguardManager) this.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Like the wake lock, the keyguard lock is created once and given back in onDestroy.
        if (kl == null) kl = keyguardManager.newKeyguardLock("TAG");
        kl.disableKeyguard();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The held wake lock is released, the keyguard enabled again and playback is stopped, so
        // none of them continues after the screen is destroyed.
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        if (kl != null) kl.reenableKeyguard();

        stopService(new Intent(this, AlarmPlayService.class));
        finish();
    }
}
