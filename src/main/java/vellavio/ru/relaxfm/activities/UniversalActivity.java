/*
 * Hosts one content fragment, chosen from the launching intent's fragmentTag extra, beneath a
 * toolbar, a now-playing bar and a banner ad. The now-playing bar mirrors the player service.
 * Messages from the service arrive in one of two ways: through the static handleMessageS entry,
 * which forwards to whichever instance last resumed, or through the Messenger handed over on
 * service connection. Both paths end in handleMsg, which swaps the play/pause icon, the spinner,
 * the titles and the cover. Clicks travel the other way, through sendMessageToService2 straight
 * into PlayerService.iMsg.
 */
package vellavio.ru.relaxfm.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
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
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.AboutCompanyFragment;
import vellavio.ru.relaxfm.fragment.ActionFragment;
import vellavio.ru.relaxfm.fragment.AlarmClockFragment;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.fragment.ContactFragment;
import vellavio.ru.relaxfm.fragment.IMsg;
import vellavio.ru.relaxfm.fragment.InStudioFragment;
import vellavio.ru.relaxfm.fragment.NewsFragment;
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.fragment.ProgramsFragment;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.service.PlayerService;

import java.lang.ref.WeakReference;

public class UniversalActivity extends AppCompatActivity implements ServiceConnection, IMsg {

    Fragment currentFragment;
    Toolbar toolbar;
    AdView mAdView;

    /**
     * Wraps a handler created together with this activity on the main thread, so messages sent
     * through it run handleMsg there; onServiceConnected hands it to the service as replyTo.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    boolean mIsBound;

    /**
     * Shown in place of playPauseButton while a start/stop request or buffering is pending; the
     * code toggles the two views together.
     */
    ProgressBar progressBarPlayerPrewiew;

    ImageView cover;
    TextView artist;
    TextView track;
    ImageView playPauseButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With resolveRefs set to true, references are followed, so data ends up holding the final
        // color value of the theme's toolbarAccent.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.toolbarAccent, typedValue, true);
        toolbar.setTitleTextColor(typedValue.data);
        setSupportActionBar(toolbar);


        ActionBar actionBar = getSupportActionBar();

        // Shows the up arrow; its clicks arrive as android.R.id.home, and onOptionsItemSelected
        // turns them into a back press.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        progressBarPlayerPrewiew = (ProgressBar) findViewById(R.id.progress_player_prewiew);

        // The background drawable is looked up by name, ConfigClass.AppName plus "_bg". The custom
        // target sets it on the root layout once Glide has it, rather than loading it into an
        // ImageView.
        Glide.with(this).load(getResources().getIdentifier(ConfigClass.AppName + "_bg", "drawable",
                getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {

                UniversalActivity.this.findViewById(R.id.root_layout_universal).setBackground(resource);
            }
        });



        // The banner is created in code and appended to the adView container, and it is loaded
        // with a default request using the block id from ConfigClass.
        mAdView = new AdView(this);
        mAdView.setBlockId(ConfigClass.bannerScreenAdMob);
        mAdView.setAdSize(AdSize.BANNER_320x50);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
        layout.addView(mAdView);


        cover = (ImageView) findViewById(R.id.cover);
        artist = (TextView) findViewById(R.id.artist);
        track = (TextView) findViewById(R.id.track);

        playPauseButton = (ImageView) findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player service created yet nothing would answer, so the button stays.
                // Otherwise it stays hidden behind the spinner until the service answers with 3
                // (playing) or 6 (paused), which shows it again.
                if (PlayerService.iMsg == null) return;
                playPauseButton.setVisibility(View.GONE);
                progressBarPlayerPrewiew.setVisibility(View.VISIBLE);
                sendMessageToService(StaticValues.MSG_STARTSTOP_BUTTON_CLICKED, 0, null);

            }
        });

        // With no extras at all, or no fragmentTag among them, the action tab is shown.
        String fragmentToShow = null;

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // getString with a default also returns the default when the key maps to null, so
                // fragmentToShow is never null here.
                fragmentToShow = extras.getString("fragmentTag", getResources().getString(R.string.action_tab_name));
            } else {
                fragmentToShow = getResources().getString(R.string.action_tab_name);
            }

        } catch (Exception e) {
            // Any failure while reading the intent also falls back to the action tab.
            fragmentToShow = getResources().getString(R.string.action_tab_name);
        }

        // Tags are matched against the localized tab titles, so the sender must pass the same
        // resource string; the matching string also becomes the toolbar title.
        if (fragmentToShow.equals(getResources().getString(R.string.action_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.action_tab_name));
            currentFragment = ActionFragment.getInstance();
        } else if (fragmentToShow.equals(getResources().getString(R.string.in_studio_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.in_studio_tab_name));
            currentFragment = InStudioFragment.getInstance();
        } else if (fragmentToShow.equals(getResources().getString(R.string.alarm_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.alarm_tab_name));
            currentFragment = AlarmClockFragment.getInstance();
        } else if (fragmentToShow.equals(getResources().getString(R.string.chart_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.chart_tab_name));
            currentFragment = ChartFragment.getInstanse();
        } else if (fragmentToShow.equals(getResources().getString(R.string.contact_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.contact_tab_name));
            currentFragment = ContactFragment.getInstanse();
        } else if (fragmentToShow.equals(getResources().getString(R.string.news_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.news_tab_name));
            currentFragment = NewsFragment.getInstance();
        } else if (fragmentToShow.equals(getResources().getString(R.string.programms_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.programms_tab_name));
            currentFragment = ProgramsFragment.getInstanse();
        } else if (fragmentToShow.equals(getResources().getString(R.string.whatIsSong_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.whatIsSong_tab_name));
            currentFragment = WhatIsSongFragment.getInstanse();
        } else if (fragmentToShow.equals(getResources().getString(R.string.novelties_tab_name))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.novelties_tab_name));
            currentFragment = NoveltiesFragment.getInstanse();
        } else if (fragmentToShow.equals(getResources().getString(R.string.tab_about_company))) {
            getSupportActionBar().setTitle(getResources().getString(R.string.tab_about_company));
            currentFragment = AboutCompanyFragment.getInstance();
        } else {
            // A tag that matches no tab title opens the news tab, unlike an absent tag, which
            // opens the action tab.
            getSupportActionBar().setTitle(getResources().getString(R.string.news_tab_name));
            currentFragment = NewsFragment.getInstance();
        }

        // The field is cleared after being wrapped, so after onCreate the activity keeps no strong
        // reference of its own to the fragment; the weak reference is read once, for the
        // transaction.
        WeakReference<Fragment> weakReference = new WeakReference<>(currentFragment);
        currentFragment = null;
        try {
            // replace swaps out whatever fragment the container holds; any exception from the
            // transaction is swallowed, leaving the container without new content.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_layout_to_fragment, weakReference.get())
                    .commit();
        } catch (Exception e) {

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The activity is its own connection, and onServiceConnected and onServiceDisconnected below
     * track the service messenger.
     */
    private ServiceConnection mConnection = this;

    /**
     * Static slot read by handleMessageS; it holds an instance only between that instance's
     * onResume and onPause.
     */
    public static IMsg iMsg;

    private Messenger mServiceMessenger = null;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Wraps the binder so messages can be sent to the service. The register message carries
        // mMessenger as replyTo so the service can answer through IncomingMessageHandler. A
        // RemoteException is ignored, leaving the client unregistered.
        mServiceMessenger = new Messenger(service);
        try {
            Message msg = Message.obtain(null, StaticValues.MSG_REGISTER_CLIENT);
            msg.replyTo = mMessenger;
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
        iMsg = this;
        // Passes a register-client message straight to the player service's static handler, with
        // no replyTo. It runs after iMsg is set, so messages forwarded through handleMessageS
        // during this call already reach this instance.
        PlayerService.handleMessageS(Message.obtain(null, StaticValues.MSG_REGISTER_CLIENT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.doUnbindService();
        // Clearing the static slot stops forwarded messages from touching the views of a screen
        // that is no longer in the foreground.
        this.iMsg = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner's loader goes with the screen.
        mAdView.destroy();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        mServiceMessenger = null;
    }

    /**
     * Static entry for code that holds no reference to the activity; messages that arrive while no
     * instance is resumed are dropped.
     */
    public static void handleMessageS(Message msg) {
        if (iMsg != null) {
            iMsg.handleMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        handleMsg(msg);
    }


    /**
     * Handler of incoming messages from the player service.
     */
    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    }

    /**
     * For messages from IncomingMessageHandler this runs on the main thread; for direct IMsg calls
     * it runs on the caller's thread.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            // playing: show the pause icon
            case StaticValues.MSG_PLAYER_STARTING:
                try {
                    if (playPauseButton != null) {
                        playPauseButton.setVisibility(View.VISIBLE);
                        progressBarPlayerPrewiew.setVisibility(View.GONE);
                        // Glide loads the drawable into the button, replacing its icon; the try
                        // blocks keep a failed load from reaching the sender.
                        Glide.with(this).load(R.drawable.ic_pause_circle_outline).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playPauseButton);
                    }
                } catch (Exception e) {
                }

                break;
            // paused: show the play icon
            case StaticValues.MSG_PLAYER_STOPPED:
                try {
                    if (playPauseButton != null) {
                        Glide.with(this).load(R.drawable.ic_play_circle_outline).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playPauseButton);
                        playPauseButton.setVisibility(View.VISIBLE);
                        progressBarPlayerPrewiew.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
                break;
            // buffering started
            case StaticValues.MSG_STATE_BUFFERING:
                // Relies on onCreate having found both views, since this case has no null check.
                playPauseButton.setVisibility(View.GONE);
                progressBarPlayerPrewiew.setVisibility(View.VISIBLE);
                break;
            // song changed
            case StaticValues.MSG_TITLE:
                try {

                    // The bundle carries Artist, Track and Cover keys. A missing Cover makes the
                    // equals call below throw after both texts are already set; the catch absorbs
                    // it and the old cover stays.
                    UniversalActivity.this.artist.setText(msg.getData().getString("Artist"));
                    UniversalActivity.this.track.setText(msg.getData().getString("Track"));
                    // The NoCover marker selects a bundled drawable named AppName plus
                    // "_nocover_track"; any other value is handed to Glide as a string model, such
                    // as a URL.
                    if (msg.getData().getString("Cover").equals("NoCover")) {
                        Glide.with(this).load(getResources()
                                .getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable",
                                        getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                    } else {
                        Glide.with(this).load(msg.getData().getString("Cover")).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                    }
                } catch (Exception e) {
                }

                break;
            // no internet connection
            case StaticValues.MSG_NO_INTERNET:
                // Anchored to the ad view because it is always attached in onCreate.
                Snackbar.make(mAdView, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * arg1 carries isPlaying and arg2 is always 0. The message is handled synchronously on the
     * calling thread by PlayerService.iMsg, so that field must be non-null, which the click
     * listener checks first.
     */
    public static void sendMessageToService2(int what, int isPlaying, Bundle bundle) {
        Message message = Message.obtain(null, what, isPlaying, 0);
        if (bundle != null) {
            message.setData(bundle);
        }
        PlayerService.iMsg.handleMessage(message);
    }

    private void sendMessageToService(int what, int isPlaying, Bundle bundle) {
        sendMessageToService2(what, isPlaying, bundle);
    }


    private void doBindService() {

    }

    private void doUnbindService() {

    }
}
