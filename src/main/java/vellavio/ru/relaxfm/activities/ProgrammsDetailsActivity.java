/*
 * Shows one programme's details from intent extras: title, cover URL, a minimum cover height, an
 * optional HTML time and an HTML body, under a themed toolbar with a banner ad and a mini player
 * bar. The player bar talks to PlayerService over Messengers. doBindService binds without
 * auto-create, onServiceConnected registers mMessenger as replyTo, and IncomingMessageHandler
 * updates the button, spinner and track labels from the replies. Binding happens in onCreate and
 * onResume; doUnbindService unregisters and unbinds in onPause and onDestroy, and mIsBound makes
 * any later unbind call do nothing.
 */
package vellavio.ru.relaxfm.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.service.PlayerService;

public class ProgrammsDetailsActivity extends AppCompatActivity implements ServiceConnection {

    ImageView cover_Details;
    Toolbar toolbar;
    TextView title;
    TextView date;
    TextView main_text;
    AdView mAdView;
    TextView artist;
    TextView track;
    ImageView cover;
    ImageView playPauseButton;
    ProgressBar progressBarPlayPause;
    boolean mIsBound;
    int height;
    /**
     * Sent as replyTo with register, unregister and every command, so replies come back to
     * IncomingMessageHandler.
     */
    final private Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    private ServiceConnection mConnection = this;         // ссылка на себя
    /**
     * Non-null only while a connection is live; onClick and sendMessageToService check it before
     * sending.
     */
    private Messenger mServiceMessenger = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programms_details);
        toolbar = (Toolbar) (findViewById(R.id.toolbar));
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.toolbarAccent, typedValue, true);
        toolbar.setTitleTextColor(typedValue.data);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        cover_Details = (ImageView) findViewById(R.id.coverDetailProgramm);
        title = (TextView) findViewById(R.id.titleProgramm);
        date = (TextView) findViewById(R.id.dateProgramm);
        main_text = (TextView) findViewById(R.id.main_text);
        if (MyApplication.getTitleFontBold(getAssets()) != null) {
            title.setTypeface(MyApplication.getTitleFontBold(getAssets()));
            main_text.setTypeface(MyApplication.getTitleFontRegular(getAssets()));
        }
        // For detifm the date stays hidden even when a time extra arrives, because the later
        // branch only sets its text and never makes it visible again.
        if (ConfigClass.AppName.equals("detifm")) {
            date.setVisibility(View.GONE);
        }
        // The banner also serves as the anchor view for the no-internet Snackbar.
        mAdView = new AdView(ProgrammsDetailsActivity.this);
        mAdView.setBlockId(ConfigClass.bannerScreenAdMob);
        mAdView.setAdSize(AdSize.BANNER_320x50);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        LinearLayout placeHolder = findViewById(R.id.adView);
        placeHolder.addView(mAdView);
        cover = findViewById(R.id.cover);
        artist = findViewById(R.id.artist);
        track = findViewById(R.id.track);
        playPauseButton = findViewById(R.id.playPauseButton);
        progressBarPlayPause = (ProgressBar) findViewById(R.id.progressBar_playpause);
        doBindService();
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service connected nothing would answer, so the button stays. Otherwise
                // the spinner stays up until the service replies with 3 or 6.
                if (mServiceMessenger == null) return;
                progressBarPlayPause.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.GONE);
                // переключить воспроизведение / паузу
                sendMessageToService(StaticValues.MSG_STARTSTOP_BUTTON_CLICKED, 0, null);
            }
        });

        // Extras are required here: title, Cover and text are read without a null check on
        // getExtras().
        getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        Glide.with(getApplicationContext()).load(getIntent().getExtras().getString("Cover")).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover_Details);
        // Without the imgHeight extra the default 0 sets no minimum height.
        int imgHeight = getIntent().getIntExtra("imgHeight", 0);
        cover_Details.setMinimumHeight(imgHeight);
        title.setText(getIntent().getExtras().getString("title"));
        // A missing or empty time hides the date row; otherwise the time is parsed as HTML, so
        // tags such as <br> are rendered rather than shown.
        if (getIntent().getExtras().getString("time") != null && !getIntent().getExtras().getString("time").equals("")) {
            date.setText(Html.fromHtml(getIntent().getExtras().getString("time")));
        } else {
            date.setVisibility(View.GONE);
        }
        main_text.setText(Html.fromHtml(getIntent().getExtras().getString("text")));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow takes the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // сервис подключен
        mServiceMessenger = new Messenger(iBinder);
        // Registering with replyTo is what lets the service push playback state and track metadata
        // back. A failed send leaves mServiceMessenger set.
        try {
            // регистрируемся как клиент сервиса
            Message msg = Message.obtain(null, StaticValues.MSG_REGISTER_CLIENT);
            msg.replyTo = mMessenger; // наш Messenger передается сервису
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            // сервис нечаянно потух
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // сервис отключен
        mServiceMessenger = null;
    }

    // биндим сервис на контекст
    private void doBindService() {
        // Flag 0 binds without creating the service, so onServiceConnected fires only once
        // PlayerService exists.
        bindService(new Intent(this, PlayerService.class), mConnection, 0);
        // Set as soon as the bind is requested, before any connection, so doUnbindService still
        // unbinds when no connection ever arrived.
        mIsBound = true;
    }

    // анбиндим сервис от контекста
    private void doUnbindService() {
        if (mIsBound) {
            if (mServiceMessenger != null) {
                // Unregistering before unbinding lets the service drop this replyTo. It is skipped
                // when the service never connected.
                try {
                    // снимаем регистрацию клиента
                    Message msg = Message.obtain(null, StaticValues.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            // unbindService throws for a connection that is not registered; either way mIsBound
            // ends up false.
            try {
                unbindService(mConnection);
                mIsBound = false;
            } catch (Exception e) {
                mIsBound = false;
            }
            // A later bind hands over the messenger again, if the service still runs.
            mServiceMessenger = null;
        }
    }

    /**
     * Built during activity construction on the main thread, so it handles replies on the main
     * looper and may update views.
     */
    private class IncomingMessageHandler extends Handler { // сами принимаем сообщения от сервиса
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case StaticValues.MSG_NO_INTERNET: // нет соединения
                    Snackbar.make(mAdView, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                    break;
                case StaticValues.MSG_PLAYER_STARTING: // играет: показываем кнопку паузы
                    try {
                        if (playPauseButton != null) {
                            progressBarPlayPause.setVisibility(View.GONE);
                            playPauseButton.setVisibility(View.VISIBLE);
                            Glide.with(ProgrammsDetailsActivity.this).load(R.drawable.ic_pause_circle_outline).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playPauseButton);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case StaticValues.MSG_PLAYER_STOPPED: // пауза: показываем кнопку воспроизведения
                    try {
                        if (playPauseButton != null) {
                            progressBarPlayPause.setVisibility(View.GONE);
                            playPauseButton.setVisibility(View.VISIBLE);
                            Glide.with(ProgrammsDetailsActivity.this).load(R.drawable.ic_play_circle_outline).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playPauseButton);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case StaticValues.MSG_TITLE: // метаданные трека
                    try {
                        artist.setText(msg.getData().getString("Artist"));
                        track.setText(msg.getData().getString("Track"));
                        // A missing Cover key makes equals throw, and the catch swallows it after
                        // artist and track were set. "NoCover" loads a drawable by name, e.g.
                        // "detifm_nocover_track"; Glide is given the application context here, so
                        // these loads follow the app's lifetime rather than the activity's.
                        if (msg.getData().getString("Cover").equals("NoCover")) {
                            Glide.with(getApplicationContext()).load(getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                        } else {
                            Glide.with(getApplicationContext()).load(msg.getData().getString("Cover")).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has usually unbound already, leaving mIsBound false, so this call then does
        // nothing.
        doUnbindService();
    }

    /**
     * Example: sendMessageToService(MSG_STARTSTOP_BUTTON_CLICKED, 0, null) sends what = that code,
     * arg1 = 0, arg2 = 0, no bundle, and replyTo = mMessenger. While unbound or not yet connected,
     * the message is dropped silently.
     */
    private void sendMessageToService(int intvaluetosend, int typemsg, Bundle data) {
        if ((mIsBound) && mServiceMessenger != null) {
            try {
                Message msg = Message.obtain(null, intvaluetosend, typemsg, 0);
                if (data != null) msg.setData(data);
                msg.replyTo = mMessenger;
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds after onPause's unbind; onServiceConnected then registers again, so the player
        // bar receives updates once more.
        doBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused the activity is unregistered and unbound, so player messages are not
        // received until onResume.
        doUnbindService();
    }

    @Override
    public void onBackPressed() {
        // Lets a shared-element return transition play where supported; otherwise the activity
        // simply finishes.
        ActivityCompat.finishAfterTransition(this);
    }
}
