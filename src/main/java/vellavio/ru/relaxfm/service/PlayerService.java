/*
 * A bound and started media service that plays an internet radio stream with ExoPlayer through one
 * player field, and also plays history samples, other sample files and a looping alarm asset.
 * Commands arrive as Message codes from StaticValues, either through the binder Messenger or
 * through the static iMsg handle, and all of them are dispatched in hendleMsg. Stream URLs come
 * from a server-list request, and player errors fail over along that list. The current title (from
 * a socket and a cached REST call), the broadcast history and the channel list are cached in
 * Bundles and pushed to every screen, and a newly registered client is sent the cached copies.
 * While something plays the service holds audio focus, a wake lock and a Wi-Fi lock, and it
 * mirrors the current track in a foreground notification and in the media session metadata.
 */
package vellavio.ru.relaxfm.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import vellavio.ru.relaxfm.CustomLoadControl;
import vellavio.ru.relaxfm.MainActivity;
import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.Utils.model.Theme;
import vellavio.ru.relaxfm.activities.NewsDetatilsActivity;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.fragment.IMsg;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.model.cashe.DB;
import vellavio.ru.relaxfm.model.cashe.RCall;
import vellavio.ru.relaxfm.model.cashe.TitleHelperCallbackFirst;
import vellavio.ru.relaxfm.model.history.History;
import vellavio.ru.relaxfm.model.history.HistoryManager;
import vellavio.ru.relaxfm.model.history.HistoryManager101;
import vellavio.ru.relaxfm.model.listServers.ServerManager;
import vellavio.ru.relaxfm.model.thematics.ThematicManager;
import vellavio.ru.relaxfm.model.thematics.Thematics;
import vellavio.ru.relaxfm.model.title.Cover;
import vellavio.ru.relaxfm.model.title.Track;
import vellavio.ru.relaxfm.model.title.TrackManager;
import vellavio.ru.relaxfm.network.ApiFactory;
import vellavio.ru.relaxfm.network.ServiceApi;
import vellavio.ru.relaxfm.rxwebsocket.RxWebSocket;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class PlayerService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener, ExtractorMediaSource.EventListener, AdaptiveMediaSourceEventListener, IMsg {

    /**
     * Bound clients reach the service through this Messenger. Its handler is created with the
     * service, on that thread's looper, and passes every message to hendleMsg.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * Holds the reply messengers of bound clients. Because the list is copy-on-write,
     * sendMessageToUI can remove a dead client inside its for-each loop without a
     * ConcurrentModificationException.
     */
    private List<Messenger> mClients = new CopyOnWriteArrayList<Messenger>();

    /**
     * Static play state that other classes read. historyId and anotherId stay -1 unless a history
     * sample or another file is playing. The main stream counts as playing only when isPlaying is
     * true and both ids are -1, which is the test the register reply uses.
     */
    public static int historyId = -1;
    public static int anotherId = -1;
    public static boolean isPlaying = false;

    private PowerManager.WakeLock wakeLock;

    private WifiManager.WifiLock wifiLock;
    WifiManager wifiManager;
    PowerManager powerManager;
    private MediaControllerCompat mMediaController;
    private PlaybackStateCompat mPlaybackState;
    private MediaSessionCompat mMediaSession;

    Bundle bundleCurrentProgress;
    /**
     * Static handle to the live instance. It is set in onCreate and cleared in onDestroy, so
     * screens can post commands without binding.
     */
    public static IMsg iMsg;

    /**
     * These are the last payloads sent for the channel list, the history and the current track.
     * MSG_REGISTER_CLIENT replays them so that a newly attached screen does not have to wait for
     * the next fetch.
     */
    private Bundle bundleThematical;
    Bundle bundleHistoryMassive;
    Bundle bundleTrack;
    /**
     * Stays false until a title arrives from the socket or from the polling timer. Until then a
     * title only updates the display and is not prepended to histories.
     */
    private boolean needAddtoHistory = false;

    private RxWebSocket rxSocket;
    /**
     * True from the moment a player is built until a media source has been prepared on it. An
     * existing player with this flag false ignores any new URL passed to playerStart.
     */
    private boolean playerNeedsSource = true;
    /**
     * True from playerStart until the stream reaches READY, and again while it buffers. The
     * start/stop button treats !isPlaying && !isPrepared as idle and starts the stream in that
     * case.
     */
    private boolean isPrepared = false;

    // player
    private SimpleExoPlayer player;
    private Handler mainHandler;
    private TrackSelector trackSelector;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Created lazily and shared by every data source factory that asks for bandwidth metering.
     */
    private DefaultBandwidthMeter BANDWIDTH_METER;

    private AudioManager audioManager;

    Bundle sleepTimerTimeBundle;

    /**
     * A server-list reply starts the stream only when this is true. onCreate leaves it false, so
     * the first fetch only fills urlString. Each later start sets it, and nothing shown resets it.
     */
    private boolean isAutoStart = false;

    /**
     * Counts retries made while offline. onPlayerError retries without advancing for up to 100
     * errors, then shows a toast and stops. Reaching READY resets the count to 0.
     */
    public final int maxBreakageCountInternet = 100;
    public int currentBreakageCountInternet = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that static calls from screens reach this instance during the fetches
        // below.
        iMsg = this;
        // Puts the service in the foreground at once. With no track cached yet, the default title
        // is shown.
        showNotification();

        // Pulling out a headset stops playback; see HeadsetIntentReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        receiver = new HeadsetIntentReceiver();
        registerReceiver(receiver, filter);

        // The channel list, the title, the history and the server list are requested one after
        // another without waiting for each other. Each guarded step shows a toast only for a
        // synchronous exception; failures of the asynchronous replies are handled in their
        // callbacks.
        getThematical();
        try {
            getTitle2();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при получении титров", Toast.LENGTH_SHORT).show();
        }
        try {
            getHistory2();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при получении истории", Toast.LENGTH_SHORT).show();
        }
        try {
            getStreamUrlAndPlay();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при  проигрывании", Toast.LENGTH_SHORT).show();
        }

        // The media session and its controller exist only on Lollipop and later. The code that
        // uses them checks the same version or tests for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createMediaSession();
        }
    }

    /**
     * Messages are dropped while no service instance has run onCreate, or once it has run
     * onDestroy, because iMsg is null then.
     */
    public static void handleMessageS(Message message) {
        if (PlayerService.iMsg != null) {
            PlayerService.iMsg.handleMessage(message);
        }
    }


    /**
     * Hands the same Message instance straight to the static handler of each screen, whether or
     * not that screen is bound. The bundle is attached only when it is not null.
     */
    void sendMessageToUI2(int isCode, int count, Bundle bundle) {
        Message msg = Message.obtain(null, isCode, count, 0);
        if (bundle != null) {
            msg.setData(bundle);
        }
        MainActivity.handleMessageS(msg);
        StreamFragment.handleMessageS(msg);
        WhatIsSongFragment.handleMessageS(msg);
        ChartFragment.handleMessageS(msg);
        UniversalActivity.handleMessageS(msg);
        NewsDetatilsActivity.handleMessageS(msg);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent and the
     * flags are not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    /**
     * Returns the Messenger binder for any intent, so bound clients speak to the service only
     * through Message codes handled in hendleMsg.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }


    /**
     * Binder-side entry point. It and the IMsg handleMessage both go to hendleMsg, so direct calls
     * and messenger calls behave the same.
     */
    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            hendleMsg(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        hendleMsg(msg);
    }

    /**
     * Dispatches on msg.what. Most commands first call playerStop, which resets isPlaying,
     * isPrepared and both ids, before starting anything new.
     */
    private void hendleMsg(Message msg) {
        switch (msg.what) {
            case StaticValues.MSG_REGISTER_CLIENT: // register client and send it the current state
                // The screens' direct calls carry no replyTo: a null client would end every
                // broadcast loop below at its first send.
                if (msg.replyTo != null) mClients.add(msg.replyTo);
                // The sleep timer and the player state are always sent, so a new client learns
                // either the timer's fire time or that no timer is running, and either that the
                // stream is starting or that it is stopped.
                if (bundleThematical != null && !bundleThematical.isEmpty())
                    sendMessageToUI(StaticValues.MSG_THEMATICAL, 0, bundleThematical);
                if (bundleTrack != null && !bundleTrack.isEmpty())
                    sendMessageToUI(StaticValues.MSG_TITLE, 0, bundleTrack);
                if (bundleHistoryMassive != null)
                    sendMessageToUI(StaticValues.MSG_HISTORY_ARRAY_FLAG, 0, bundleHistoryMassive);
                if (sleepTimerTimeBundle != null && !sleepTimerTimeBundle.isEmpty()) {
                    sendMessageToUI(StaticValues.MSG_SLEEP_TIMER_REGISTER, 0, sleepTimerTimeBundle);
                } else {
                    sendMessageToUI(StaticValues.MSG_SLEEP_TIMER_END, 0, null);
                }
                // Reports starting only for the main stream. A history sample or another file that
                // is playing is reported as stopped here.
                if (isPlaying && historyId == -1 && anotherId == -1)
                    sendMessageToUI(StaticValues.MSG_PLAYER_STARTING, 0, null);
                else sendMessageToUI(StaticValues.MSG_PLAYER_STOPPED, 0, null);
                break;
            case StaticValues.MSG_UNREGISTER_CLIENT: // unregister client
                mClients.remove(msg.replyTo);
                break;
            case StaticValues.MSG_STARTSTOP_BUTTON_CLICKED: // play / stop of the main stream
                // There are three cases. If a sample is playing, it is stopped and the stream
                // starts. If nothing is playing or loading, the stream starts. In any other case
                // (stream playing, or something loading) playback stops. Starting goes through
                // getStreamUrlAndPlay with isAutoStart set, so the server list is fetched again
                // and its first URL is played.
                if ((isPlaying && historyId != -1)
                        || (isPlaying && anotherId != -1)) {
                    playerStop();
                    isAutoStart = true;
                    getStreamUrlAndPlay();
                } else if (!isPlaying && !isPrepared) {
                    playerStop();
                    isAutoStart = true;
                    getStreamUrlAndPlay();
                } else playerStop();
                break;
            case StaticValues.MSG_START_HISTORY_PLAY: // play / stop a history sample
                // Pressing the id that is already playing turns it off. A different id stops the
                // current audio and plays that entry's sample. The same id is both the index into
                // histories and the value stored in historyId.
                if (historyId == (int) msg.getData().get("History_Id")) {
                    playerStop();
                } else {
                    playerStop();
                    historyId = (int) msg.getData().get("History_Id");
                    playerStart(histories.get((int) msg.getData().get("History_Id")).getShorting().getSample(), StaticValues.isHistory);
                }
                break;
            case StaticValues.MSG_START_ANOTHER_FILE: // play another sample file
                // When Sample is null or empty the message is ignored and the current audio keeps
                // playing.
                String fileSample = msg.getData().getString("Sample");
                if (fileSample != null && !fileSample.equals("")) {
                    playerStop();
                    // anotherId is set after playerStop, because playerStop resets both ids to -1
                    // and would otherwise wipe it.
                    anotherId = (int) msg.getData().get("ANOTHER_Id");
                    playerStart(msg.getData().getString("Sample"), StaticValues.isAnother);

                    Log.d("PlayerService", fileSample);
                    Log.d("PlayerService", String.valueOf(anotherId));
                }
                break;
            case StaticValues.MSG_STOP_PLAYER: // stop
                playerStop();
                break;
            case StaticValues.MSG_START_STANDART_ALARM: // alarm
                // The current audio is stopped first, because playerAlarmStart assigns a new
                // player to the field without releasing the one that is there.
                playerStop();
                playerAlarmStart();
                break;
            case StaticValues.MSG_SLEEP_TIMER: // set sleep timer
                // arg1 is the delay in milliseconds. The target is now plus arg1 with the seconds
                // set to zero, so the timer fires at the start of that minute. For example, at
                // 22:10:45 with arg1 1800000 the target is 22:40:00, and the delay posted is 29
                // min 15 s.
                Calendar calendar = new GregorianCalendar();
                Calendar returned = new GregorianCalendar();
                returned.setTimeInMillis(calendar.getTimeInMillis() + (int) msg.arg1);
                returned.set(Calendar.SECOND, 0);
                if (sleepTimerHandler == null) sleepTimerHandler = new Handler();
                // Removing the pending runnable first means a new request replaces a running timer
                // instead of adding a second one.
                sleepTimerHandler.removeCallbacks(sleepTimer);
                sleepTimerHandler.postDelayed(sleepTimer, returned.getTimeInMillis() - calendar.getTimeInMillis());
                Calendar returnValue = new GregorianCalendar();
                returnValue.setTimeInMillis(returned.getTimeInMillis() - calendar.getTimeInMillis());
                if (sleepTimerTimeBundle == null) {
                    sleepTimerTimeBundle = new Bundle();
                }
                sleepTimerTimeBundle.clear();
                sleepTimerTimeBundle = new Bundle();
                // Screens receive the fire time as the target's HH:mm, for example 22:40, under
                // the key time.
                sleepTimerTimeBundle.putString("time", String.format("%02d:%02d", returned.get(Calendar.HOUR_OF_DAY), returned.get(Calendar.MINUTE)));
                sendMessageToUI(StaticValues.MSG_SLEEP_TIMER_REGISTER, 0, sleepTimerTimeBundle);
                break;
            case StaticValues.MSG_SLEEP_TIMER_STOP: // cancel sleep timer
                try {
                    // Cancelling also drops the cached bundle, so clients that register later are
                    // told that no timer is running.
                    if (sleepTimerHandler == null) sleepTimerHandler = new Handler();
                    sleepTimerHandler.removeCallbacks(sleepTimer);
                    if (sleepTimerTimeBundle != null) {
                        sleepTimerTimeBundle.clear();
                        sleepTimerTimeBundle = null;
                    }
                    sendMessageToUI(StaticValues.MSG_SLEEP_TIMER_END, 0, null);
                } catch (Exception r) {
                }
                break;
            case StaticValues.MSG_CHANGE_THEMATICAL: // reload title, history and stream of the current channel
                // Closes the title socket, then reloads the title and the history through the
                // cached REST calls for whatever channel ConfigClass now holds.
                TitleHelper.Companion.disconnectSocketWS(rxSocket);//close socket
                getApiRequestGetTitle();
                getHistory2();

                // All three branches set isAutoStart and call onChangeThematical, so the new
                // channel's stream starts in every state. They differ only in whether playerStop
                // runs first, which is skipped when the service is idle.
                if ((isPlaying && historyId != -1)
                        || (isPlaying && anotherId != -1)) {
                    playerStop();
                    isAutoStart = true;
                    onChangeThematical();
                } else if (!isPlaying && !isPrepared) {
                    isAutoStart = true;
                    onChangeThematical();
                } else {
                    playerStop();
                    isAutoStart = true;
                    onChangeThematical();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends to the static screen handlers first, then to each bound Messenger with a new Message
     * built for that client. A client whose send throws RemoteException is removed. Any other
     * exception ends the loop silently.
     */
    protected void sendMessageToUI(int isCode, int count, Bundle bundle) {
        sendMessageToUI2(isCode, count, bundle);
        try {
            // The for-each iterates over a snapshot of the copy-on-write list, so the remove in
            // the catch does not disturb the iteration.
            for (Messenger messenger : mClients) {
                try {
                    Message msg = Message.obtain(null, isCode, count, 0);
                    if (bundle != null) {
                        msg.setData(bundle);
                    }
                    messenger.send(msg);
                } catch (RemoteException e) {
                    mClients.remove(messenger);
                }
            }
        } catch (Exception e) {
        }
    }

    //events of player
    private Player.EventListener mExoPlayerListenerMainStream = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        // Handles events of the main stream. READY marks it playing, refreshes the notification,
        // tells the screens and resets the offline retry count. BUFFERING marks it as loading and
        // tells the screens.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;

                showNotification();
                sendMessageToUI(StaticValues.MSG_PLAYER_STARTING, 0, null);
                currentBreakageCountInternet = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // This goes through the session's transport controls, so
                    // mMediaSessionCallback.onPlay runs. That requests the server list again and
                    // marks the session state as playing.
                    mMediaController.getTransportControls().play();
                }
            }
            if (playbackState == Player.STATE_BUFFERING) {
                isPrepared = true;
                sendMessageToUI(StaticValues.MSG_STATE_BUFFERING, 0, null);
            }
        }

        // Fails over along urlString, where streamUrlsNumber is the next index to try (set to 1
        // when the first URL starts). For example, with 3 URLs and a network present: an error on
        // url0 starts url1 and the index becomes 2; an error there starts url2 and the index
        // becomes 3; a third error finds 3 not less than 3 and sends MSG_CHANNEL_NOT_WORK.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            playerStop();
            if (urlString != null) {
                playerStop();
                if (streamUrlsNumber < urlString.size()) {
                    if (StaticValues.isOnline(getApplicationContext())) {
                        playerStart(urlString.get(streamUrlsNumber), StaticValues.isStream);
                        streamUrlsNumber++;
                    } else {
                        // With no network, the URL at streamUrlsNumber is started without
                        // advancing the index, for up to 100 errors. After that the counter
                        // resets, a toast asks the user to check the connection and playback
                        // stops.
                        if (currentBreakageCountInternet < maxBreakageCountInternet) {
                            currentBreakageCountInternet++;
                            playerStart(urlString.get(streamUrlsNumber), StaticValues.isStream);
                        } else {
                            currentBreakageCountInternet = 0;
                            Toast.makeText(PlayerService.this, "Проверьте соединение с интернетом", Toast.LENGTH_SHORT).show();
                            playerStop();
                        }
                    }
                } else {
                    sendMessageToUI(StaticValues.MSG_CHANNEL_NOT_WORK, 0, null);
                    Toast.makeText(getApplicationContext(), "Канал недоступен, попробуйте позже", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {
        }
    };
    private Player.EventListener mExoPlayerListenerAnotherFile = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        // READY tells screens that the file is playing. ENDED stops and releases the player, which
        // resets anotherId, so the button logic sees that the sample is over.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;

                sendMessageToUI(StaticValues.MSG_ANOTHER_READY, 0, null);
            }

            if (playbackState == Player.STATE_ENDED) {
                playerStop();
            }
        }

        // Stops and sends MSG_ANOTHER_ERROR, so the screen that asked for the file can reset its
        // control.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_history), Toast.LENGTH_SHORT).show();
            playerStop();
            sendMessageToUI(StaticValues.MSG_ANOTHER_ERROR, 0, null);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {
        }
    };
    private Player.EventListener mExoPlayerListenerHistory = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        // READY echoes MSG_START_HISTORY_PLAY to the screens with no data. ENDED releases the
        // player and resets historyId to -1.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;

                sendMessageToUI(StaticValues.MSG_START_HISTORY_PLAY, 0, null);
            }

            if (playbackState == Player.STATE_ENDED) {
                playerStop();
            }
        }

        // Unlike the other-file listener, this sends no error code. Screens learn of the failure
        // only from the MSG_PLAYER_STOPPED that playerStop sends.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_history), Toast.LENGTH_SHORT).show();
            playerStop();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {
        }
    };
    private Player.EventListener mExoPlayerListenerStandartAlarm = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        // Alarm playback sends nothing to the screens on READY; it only updates the flags.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;
            }

            if (playbackState == Player.STATE_ENDED) {
                playerStop();
            }
        }

        // Errors stop the alarm and report MSG_ALARM_ERROR to the screens.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_history), Toast.LENGTH_SHORT).show();
            playerStop();
            sendMessageToUI(StaticValues.MSG_ALARM_ERROR, 0, null);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {
        }
    };

    /**
     * Builds a player only when none exists, choosing the load control and the listener by type.
     * An existing player is reused as it is, so a new URL or a new type takes effect only after
     * playerStop has released the old player.
     */
    public void playerStart(String urlS, int type) {
        requestAudioFocus();
        // A null or empty URL returns before any player is built or any lock is taken.
        if (urlS == null || urlS.equals("")) return;
        if (mainHandler == null) mainHandler = new Handler();
        if (mediaDataSourceFactory == null)
            mediaDataSourceFactory = buildDataSourceFactory(true);
        // A new player always needs a source, which is why playerNeedsSource is set back to true
        // inside this block.
        if (player == null) {
            trackSelector = new DefaultTrackSelector();
            if (type == StaticValues.isStream) {
                // Only the main stream gets CustomLoadControl, built over a DefaultAllocator whose
                // first argument makes it trim memory on reset. Samples use ExoPlayer's default
                // load control.
                CustomLoadControl loadControl = new CustomLoadControl(
                        new DefaultAllocator(true, 131584),
                        4_000, 10_000, 0L, 0L
                );
                DefaultRenderersFactory factory = new DefaultRenderersFactory(getApplicationContext());
                player =
                        ExoPlayerFactory.newSimpleInstance(getBaseContext(), factory, trackSelector, loadControl);
                player.addListener(mExoPlayerListenerMainStream);
            }
            if (type == StaticValues.isHistory) {
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
                player.addListener(mExoPlayerListenerHistory);
            }
            if (type == StaticValues.isAnother) {
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
                player.addListener(mExoPlayerListenerAnotherFile);
            }

            // playWhenReady is set before prepare, so playback begins as soon as the source
            // becomes READY.
            player.setPlayWhenReady(true);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            if (urlString == null || urlString.size() == 0) return;
            // The extension is forced to MP3, so buildMediaSource infers TYPE_OTHER and builds an
            // ExtractorMediaSource whatever the URL ends with.
            MediaSource mediaSource = buildMediaSource(Uri.parse(urlS), "MP3");
            player.prepare(mediaSource);
            playerNeedsSource = false;
        }
        // A start takes a partial wake lock and a Wi-Fi lock unless it holds them already.
        // playerStop releases them.
        isPrepared = true;
        powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // The wake lock object is reused across starts while it exists. playerStop nulls it, so
        // the next start builds a new one.
        if (wakeLock == null) wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "avtoradio:wake_lock");
        if (!wakeLock.isHeld()) wakeLock.acquire();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // The Wi-Fi lock is created once and kept after release, unlike the wake lock, and a later
        // start acquires it again.
        if (wifiManager != null && wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WIFI_LOCK_NAME");
        }
        // A device that refuses the Wi-Fi lock still plays, because the exception is swallowed.
        try {
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (UnsupportedOperationException e) {

        }
        player.setVolume(1f);
    }

    /**
     * Picks the source class from the content type inferred from overrideExtension, or from the
     * URI's last path segment when overrideExtension is null or empty. DASH and SmoothStreaming
     * load the manifest through an unmetered factory and the chunks through the metered one. Every
     * source reports load events to this service.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, this);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, this);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, this);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, this);
            default:
                return null;
        }
    }

    /**
     * Delegates to MyApplication, passing the shared meter only when metering is asked for and
     * null otherwise.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        if (BANDWIDTH_METER == null) {
            BANDWIDTH_METER = new DefaultBandwidthMeter();
        }
        return ((MyApplication) getApplication()).buildDataSourceFactory((useBandwidthMeter ? BANDWIDTH_METER : null));
    }

    /**
     * Builds a new player every time and plays a looping asset on the alarm stream, taking audio
     * focus and a wake lock but no Wi-Fi lock.
     */
    public void playerAlarmStart() {
        requestAudioFocus();
        if (mainHandler == null) mainHandler = new Handler();
        if (mediaDataSourceFactory == null)
            mediaDataSourceFactory = buildDataSourceFactory(true);
        trackSelector = new DefaultTrackSelector();
        this.player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        player.addListener(mExoPlayerListenerStandartAlarm);
        this.player.setPlayWhenReady(true);
        playerNeedsSource = true;
        // With no override extension the type comes from the last path segment, alarm.mp3, which
        // gives TYPE_OTHER and an ExtractorMediaSource.
        MediaSource mediaSource = buildMediaSource(Uri.fromFile(new File("//android_asset/alarm.mp3")),
                null);
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
        this.player.prepare(loopingMediaSource);
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        isPrepared = true;
        powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "avtoradio:wake_lock");
        wakeLock.acquire();
        this.player.setVolume(1f);
    }

    /**
     * Every release step is guarded, so this can run when nothing plays. Each call still logs an
     * analytics event with the connection state and broadcasts MSG_PLAYER_STOPPED.
     */
    public void playerStop() {

        abandonAudioFocus();

        Map<String, String> playerStop = new HashMap<>();
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = false;

        try {
            // getActiveNetworkInfo returns null when there is no active network. The dereference
            // then throws, and isOnline stays false.
            isOnline = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception c) {
            c.printStackTrace();
        }

        playerStop.put("connection", String.valueOf(isOnline));
        FlurryAgent.logEvent("Player_stop", playerStop);

        sendMessageToUI(StaticValues.MSG_PLAYER_STOPPED, 0, null);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (player != null) {
            // Nulling player makes the next playerStart build a new player of the requested type,
            // with its matching listener.
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
        isPlaying = false;
        isPrepared = false;
        // Resetting both ids to -1 returns the register reply and the button logic to their
        // stream-or-idle cases.
        historyId = -1;
        anotherId = -1;

        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        // stopForeground(true) also removes the notification. The next showNotification call posts
        // it again through startForeground.
        stopForeground(true);
    }

    ServiceApi service;
    ServiceApi service101;

    /**
     * callServer, callHistory and callTitle are kept so that onDestroy can cancel them if they are
     * still pending.
     */
    Call<ServerManager> callServer;
    Call<TrackManager> callTitle;
    Call<HistoryManager> callHistory;
    Call<ThematicManager> callThematic;

    Track track;
    /**
     * Current broadcast history. Adding a new title prepends it and drops the last entry, so the
     * length stays the same.
     */
    ArrayList<History> histories;
    /**
     * Stream URLs from the last good server-list reply, in server order. The list is refilled in
     * place, so onPlayerError always reads the current set.
     */
    ArrayList<String> urlString;

    private Timer mTimer;
    private Timer historyTimer;
    private GetNextTrackTimer getNextTrackTimer;
    private GetNextHistoryTimer getNextHistoryTimer;
    private ProgressBarRefresh progressBarRefresh;
    private Handler sleepTimerHandler;

    /**
     * Index in urlString of the next URL that onPlayerError will try.
     */
    int streamUrlsNumber;

    /**
     * Makes sure the list exists before the asynchronous reply clears and fills it.
     */
    public void getStreamUrlAndPlay() {
        if (urlString == null) urlString = new ArrayList<>();
        sendRequest();
    }

    /**
     * Same as getStreamUrlAndPlay, but wraps the request in opening the cache database and reading
     * the cached URL cursor. Both are closed as soon as the request has been queued, not when the
     * reply arrives.
     */
    public void onChangeThematical() {
        if (urlString == null) urlString = new ArrayList<>();
        DB.getInstance(getApplicationContext()).open();
        Cursor cursor = DB.getInstance(getApplicationContext()).getURLFromCashe();
        cursor.getCount();
        sendRequest();
        if (cursor != null) {
            cursor.close();
        }
        DB.getInstance(getApplicationContext()).close();
    }

    /**
     * Requests the server list for the channel, type, format and quality held in ConfigClass. On a
     * good reply urlString is replaced by the result's URLs in order, the first one is played if
     * isAutoStart is set, and failover continues from index 1.
     */
    public void sendRequest() {
        service101 = ((MyApplication) getApplication()).getServiceApi101();
        callServer = service101.listServers(((MyApplication) getApplication()).getRequestHeader(),
                ConfigClass.channelId, ConfigClass.channleType, ConfigClass.stationFormat, ConfigClass.quality);
        callServer.enqueue(new retrofit2.Callback<ServerManager>() {
            @Override
            public void onResponse(Call<ServerManager> call, Response<ServerManager> response) {
                try {
                    // A reply counts only with HTTP success, status "1" and error code "0". Any
                    // other reply, and any exception (including get(0) on an empty result when
                    // auto-starting), leaves urlString and streamUrlsNumber as they were.
                    if (response.isSuccessful() && response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")) {
                        urlString.clear();
                        for (int i = 0; i < response.body().getResult().length; i++) {

                            urlString.add(response.body().getResult()[i].getUrlStream());
                        }
                        if (isAutoStart) playerStart(urlString.get(0), StaticValues.isStream);
                        streamUrlsNumber = 1;
                    }

                } catch (Exception e) {

                }
            }

            // Rethrows the failure to sort it by type. An unknown host means there is no network,
            // so screens get MSG_NO_INTERNET. Any other failure shows a toast and sends
            // MSG_CHANNEL_NOT_WORK.
            @Override
            public void onFailure(Call<ServerManager> call, Throwable t) {
                try {
                    throw t;
                } catch (UnknownHostException u) {
                    sendMessageToUI(StaticValues.MSG_NO_INTERNET, 0, null);
                } catch (Throwable t2) {
                    Toast.makeText(getApplicationContext(), "Канал недоступен, попробуйте позже", Toast.LENGTH_SHORT).show();
                    sendMessageToUI(StaticValues.MSG_CHANNEL_NOT_WORK, 0, null);
                }
            }
        });
    }

    /**
     * When ConfigClass.idGroup is 999, the channel list is built locally from persDO's themes with
     * AAC format set to 1. Otherwise it goes through the cached REST helper under the key
     * getThematical. Either way the result is sent as Gson JSON under "json" in bundleThematical.
     */
    public void getThematical() {
        MyApplication instance = ((MyApplication) getApplication());


        if (ConfigClass.idGroup == 999) {
            ThematicManager thematicManagers = new ThematicManager();

            List<Thematics> thematics = new ArrayList<>();

            // With no persDO or no theme list the result is an empty list, which is still
            // serialized and sent to the screens.
            if (ConfigClass.persDO != null &&
                    ConfigClass.persDO.getThematicalAdditionList() != null &&
                    ConfigClass.persDO.getThematicalAdditionList().theme != null) {
                Thematics t;
                for (Theme theme : ConfigClass.persDO.getThematicalAdditionList().theme) {
                    t = new Thematics();
                    t.setId(theme.id);
                    t.setAacFormat(1);
                    t.setRusName(theme.name);
                    t.format = theme.format;
                    t.quality = theme.quality;
                    thematics.add(t);
                }

            }

            thematicManagers.setResult(thematics);
            String json = new Gson().toJson(thematicManagers);
            bundleThematical = new Bundle();
            bundleThematical.putString("json", json);
            sendMessageToUI(StaticValues.MSG_THEMATICAL, 0, bundleThematical);
        } else {


            // The lambda is called at once through rCall(), so the helper receives a Call that has
            // been built but not yet run.
            RCall restCall = () -> {
                return ApiFactory.getService101().listChannels(instance.getRequestHeader(), ConfigClass.idGroup);
            };

            TitleHelper.Companion.getCachedRestAPI(
                    getBaseContext(),
                    "getThematical",
                    ThematicManager.class,
                    ConfigClass.timeOutForNews,
                    new TitleHelperCallbackFirst() {
                        @Override
                        public void run() {
                            try {
                                ThematicManager result = ((ThematicManager) this.response);
                                String json = new Gson().toJson(result);
                                bundleThematical = new Bundle();
                                bundleThematical.putString("json", json);
                                sendMessageToUI(StaticValues.MSG_THEMATICAL, 0, bundleThematical);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    restCall.rCall());
        }
    }

    /**
     * A direct Retrofit version of the channel request with no cache. A null body is serialized by
     * Gson as the JSON text null and still sent to the screens.
     */
    private void getThematical2() {
        service101 = ((MyApplication) getApplication()).getServiceApi101();
        callThematic = service101.listChannels(((MyApplication) getApplication()).getRequestHeader(), ConfigClass.idGroup);
        callThematic.enqueue(new retrofit2.Callback<ThematicManager>() {
            @Override
            public void onResponse(Call<ThematicManager> call, Response<ThematicManager> response) {
                try {
                    String json = new Gson().toJson(response.body());
                    bundleThematical = new Bundle();
                    bundleThematical.putString("json", json);
                    sendMessageToUI(StaticValues.MSG_THEMATICAL, 0, bundleThematical);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ThematicManager> call, Throwable t) {
                try {
                    throw t;
                } catch (UnknownHostException u) {
                    sendMessageToUI(StaticValues.MSG_NO_INTERNET, 0, null);
                } catch (Throwable t2) {
                    Toast.makeText(getApplicationContext(), "Канал недоступен, попробуйте позже", Toast.LENGTH_SHORT).show();
                    sendMessageToUI(StaticValues.MSG_CHANNEL_NOT_WORK, 0, null);
                }
            }
        });
    }


    /**
     * Releases everything the service holds and finishes with playerStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points here, so the handle of a newer instance
        // is left in place.
        if (iMsg == this) iMsg = null;

        TitleHelper.Companion.disconnectSocketWS(rxSocket);//close socket
        abandonAudioFocus();
        if (mMediaSession != null) {
            mMediaSession.setCallback(null);
            mMediaSession.release();
            mMediaSession = null;
        }
        // Removes the pending sleep timer so that it cannot fire after destruction and call into a
        // dead service.
        if (sleepTimerHandler != null)
            if (sleepTimer != null)
                sleepTimerHandler.removeCallbacks(sleepTimer);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (callServer != null) callServer.cancel();
        if (callHistory != null) callHistory.cancel();
        if (callTitle != null) callTitle.cancel();
        // playerStop runs after the session is released. setMediaPlaybackState then skips the
        // session because it is null, and stopForeground removes the notification.
        playerStop();
    }

    /**
     * Its background work returns null at once; getTitle only cancels it.
     */
    class ProgressBarRefresh extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            return null;
        }
    }

    /**
     * Polling path for the title. Each call replaces the Timer and the task, because a TimerTask
     * cannot be scheduled twice and a cancelled Timer takes no new tasks. It then requests the
     * track info and schedules the next poll from the reply.
     */
    private void getTitle() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();

        if (getNextTrackTimer != null) {
            getNextTrackTimer.cancel();
            getNextTrackTimer = null;
        }
        getNextTrackTimer = new GetNextTrackTimer();

        //stop refresh progress Bar
        if (progressBarRefresh != null) {
            progressBarRefresh.cancel(true);
            progressBarRefresh = null;
        }

        service = ((MyApplication) getApplication()).getServiceApi();

        callTitle = service.getTrackInfo(((MyApplication) getApplication()).getRequestHeader());
        callTitle.enqueue(new retrofit2.Callback<TrackManager>() {
            @Override
            public void onResponse(Call<TrackManager> call, Response<TrackManager> response) {
                try {
                    if (response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")) {
                        track = response.body().getResult();

                        if (bundleTrack == null)
                            bundleTrack = new Bundle();
                        bundleTrack.clear();
                        Object coverObject = track.getShorting().getCover();
                        // The cover field can be false instead of an object. In that case, or when
                        // conversion fails, "NoCover" is stored, and showNotification treats that
                        // as having no image.
                        if (coverObject != null && !coverObject.equals(false)) {
                            try {
                                Cover cover = (Cover) StaticValues.getObject(coverObject, Cover.class);
                                bundleTrack.putString("Cover", cover.getCover400());
                            } catch (Exception e) {
                                bundleTrack.putString("Cover", "NoCover");
                            }
                        } else bundleTrack.putString("Cover", "NoCover");

                        // Artist comes from the full executor title, else from the short one, and
                        // each is used only when the track title is not empty. Otherwise the
                        // general title goes into Artist and Track is empty.
                        if (track.getShorting().getTitleExecutorFull() != null && !track.getShorting().getTitleExecutorFull().equals("") && !track.getShorting().getTitleTrack().equals("")) {
                            bundleTrack.putString("Artist", track.getShorting().getTitleExecutorFull());
                            bundleTrack.putString("Track", track.getShorting().getTitleTrack());
                        } else {
                            if (track.getShorting().getTitleExecutor() != null && !track.getShorting().getTitleExecutor().equals("") && !track.getShorting().getTitleTrack().equals("")) {
                                bundleTrack.putString("Artist", track.getShorting().getTitleExecutor());
                                bundleTrack.putString("Track", track.getShorting().getTitleTrack());
                            } else {
                                bundleTrack.putString("Artist", track.getShorting().getTitle());
                                bundleTrack.putString("Track", "");
                            }
                        }
                        sendMessageToUI(StaticValues.MSG_TITLE, 0, bundleTrack);
                        // getlastTime gives the seconds left in the song. Under 2 s, or already
                        // past, the title is treated as stale: placeholders are shown and the next
                        // poll comes in 10 s. Otherwise the next poll is set for the song's end,
                        // for example 95 s left schedules it in 95000 ms.
                        if (getlastTime(track.getStat().getFinishSong()) < 2) {
                            mTimer.schedule(getNextTrackTimer, 10000);
                            //reset ProgressBar

                            if (bundleCurrentProgress == null) bundleCurrentProgress = new Bundle();
                            bundleTrack.putString("Artist", "...");
                            bundleTrack.putString("Track", "...");
                            bundleTrack.putString("Cover", "NoCover");

                            sendMessageToUI(StaticValues.MSG_TITLE, 0, bundleTrack);

                        } else {
                            //set additon
                            if (needAddtoHistory && histories != null && track.getShorting().getTitleExecutorFull() != null && !track.getShorting().getTitleExecutorFull().equals("") && !track.getShorting().getTitleTrack().equals("")) {

                                // Prepends the new track stamped with local HH:mm and drops the
                                // last entry, then resends the list. On an empty list the add and
                                // the remove cancel out, and the list stays empty.
                                History singleElementHistory = new History(getCurrentTime(), track.getShorting(), track.getShorting().getMdbUidTrack(), track.getShorting().getTitleExecutorFull(), track.getShorting().getTitleTrack());
                                histories.add(0, singleElementHistory);
                                histories.remove(histories.size() - 1);
                                Log.d("History", "History");
                                bundleHistoryMassive = new Bundle();
                                bundleHistoryMassive.putString("History_Array", MyApplication.getGsonInstace().toJson(histories));
                                sendMessageToUI(StaticValues.MSG_HISTORY_ARRAY_FLAG, 0, bundleHistoryMassive);
                            } else if (needAddtoHistory && histories != null && track.getShorting().getTitleExecutor() != null && !track.getShorting().getTitleExecutor().equals("") && !track.getShorting().getTitleTrack().equals("")) {
                                History singleElementHistory = new History(getCurrentTime(), track.getShorting(), track.getShorting().getMdbUidTrack(), track.getShorting().getTitleExecutor(), track.getShorting().getTitleTrack());
                                histories.add(0, singleElementHistory);
                                histories.remove(histories.size() - 1);
                                Log.d("History", "History");
                                bundleHistoryMassive = new Bundle();
                                bundleHistoryMassive.putString("History_Array", MyApplication.getGsonInstace().toJson(histories));
                                sendMessageToUI(StaticValues.MSG_HISTORY_ARRAY_FLAG, 0, bundleHistoryMassive);
                            }
                            //end set addition
                            mTimer.schedule(getNextTrackTimer, getlastTime(track.getStat().getFinishSong()) * 1000);

                        }

                        // The notification is refreshed only while something is playing, so a
                        // title update never brings back a notification that playerStop removed.
                        if (isPlaying) {
                            showNotification();
                        }

                    } else {
                        // A reply with a bad status gets placeholders and a retry in 10 s.
                        mTimer.schedule(getNextTrackTimer, 10000);
                        if (bundleTrack == null)
                            bundleTrack = new Bundle();
                        bundleTrack.clear();
                        bundleTrack.putString("Artist", "...");
                        bundleTrack.putString("Track", "...");
                        bundleTrack.putString("Cover", "NoCover");
                        sendMessageToUI(StaticValues.MSG_TITLE, 0, bundleTrack);
                    }

                } catch (Exception r) {
                    // A fresh Timer and task are needed here because getNextTrackTimer may already
                    // have been scheduled inside the try, and a TimerTask cannot be scheduled a
                    // second time.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    mTimer = new Timer();

                    if (getNextTrackTimer != null) {
                        getNextTrackTimer.cancel();
                        getNextTrackTimer = null;
                    }
                    getNextTrackTimer = new GetNextTrackTimer();
                    mTimer.schedule(getNextTrackTimer, 10000);
                    if (bundleTrack == null)
                        bundleTrack = new Bundle();
                    bundleTrack.clear();
                    bundleTrack.putString("Artist", "...");
                    bundleTrack.putString("Track", "...");
                    bundleTrack.putString("Cover", "NoCover");
                    sendMessageToUI(StaticValues.MSG_TITLE, 0, bundleTrack);
                }

            }

            @Override
            public void onFailure(Call<TrackManager> call, Throwable t) {
                // A failed request shows placeholders and retries in 10 s. An unknown host also
                // sends MSG_NO_INTERNET.
                mTimer.schedule(getNextTrackTimer, 10000);
                if (bundleTrack == null) bundleTrack = new Bundle();
                bundleTrack.clear();
                bundleTrack.putString("Artist", "...");
                bundleTrack.putString("Track", "...");
                bundleTrack.putString("Cover", "NoCover");
                sendMessageToUI(StaticValues.MSG_TITLE, 0, bundleTrack);

                try {
                    throw t;
                } catch (UnknownHostException u) {
                    sendMessageToUI(StaticValues.MSG_NO_INTERNET, 0, null);
                } catch (Throwable t2) {
                }
            }
        });
    }

    private void getTitle2() {
        // Each text frame from the socket is parsed as a TrackManager and shown through setTitle,
        // with history prepending switched on. The current title is then fetched once through the
        // cached REST call, so the screen does not wait for the first frame.
        rxSocket = TitleHelper.Companion.connectSocketWS(new TitleHelperCallback() {
            @Override
            public void run() {
                TrackManager trackManager = new Gson().fromJson(text, TrackManager.class);
                needAddtoHistory = true;
                setTitle(trackManager);
            }
        });

        getApiRequestGetTitle();
    }

    private void getApiRequestGetTitle() {
        MyApplication instance = ((MyApplication) getApplication());

        // The key names the cache entry. For channels other than 100 it includes the channel id,
        // so each channel is cached separately.
        String key = "";
        if (ConfigClass.channelId == 100) {
            key = ConfigClass.baseUrl + "getTrackInfo";
        } else {
            key = "101.ru/" + "getTrackInfo" + "/" + ConfigClass.channelId;
        }
        HashMap<String, String> requestHeader = instance.getRequestHeader();

        // Calling rCall() below builds the Call right away and, as a side effect, sets service or
        // service101.
        RCall restCall = () -> {
            if (ConfigClass.channelId == 100) {
                service = ApiFactory.getService();
                return service.getTrackInfo(requestHeader);
            } else {
                service101 = ApiFactory.getService101();

                return service101.getTrackInfo101(requestHeader, ConfigClass.channelId, ConfigClass.channleType);
            }
        };

        TitleHelper.Companion.getCachedRestAPI(
                getBaseContext(),
                key,
                TrackManager.class,
                ConfigClass.timeOutForTitle,
                new TitleHelperCallbackFirst() {
                    @Override
                    public void run() {
                        TrackManager trackManager = ((TrackManager) this.response);
                        setTitle(trackManager);
                    }
                },
                restCall.rCall());
    }

    private void setTitle(TrackManager trackManager) {
        // The result is read without a null check, so a manager whose getResult is null throws
        // here.
        if (trackManager == null) return;

        track = trackManager.getResult();

        if (bundleTrack == null)
            bundleTrack = new Bundle();
        bundleTrack.clear();
        Object coverObject = track.getShorting().getCover();
        if (coverObject != null && !coverObject.equals(false)) {
            try {
                Cover cover = (Cover) StaticValues.getObject(coverObject, Cover.class);
                bundleTrack.putString("Cover", cover.getCover400());
            } catch (Exception e) {
                bundleTrack.putString("Cover", "NoCover");
            }
        } else bundleTrack.putString("Cover", "NoCover");

        // For example: an empty full executor, executor "A" and track "B" give Artist "A" and
        // Track "B". With track "" the general title goes into Artist and Track is "".
        if (track.getShorting().getTitleExecutorFull() != null && !track.getShorting().getTitleExecutorFull().equals("") && !track.getShorting().getTitleTrack().equals("")) {
            bundleTrack.putString("Artist", track.getShorting().getTitleExecutorFull());
            bundleTrack.putString("Track", track.getShorting().getTitleTrack());
        } else {
            if (track.getShorting().getTitleExecutor() != null && !track.getShorting().getTitleExecutor().equals("") && !track.getShorting().getTitleTrack().equals("")) {
                bundleTrack.putString("Artist", track.getShorting().getTitleExecutor());
                bundleTrack.putString("Track", track.getShorting().getTitleTrack());
            } else {
                bundleTrack.putString("Artist", track.getShorting().getTitle());
                bundleTrack.putString("Track", "");
            }
        }
        sendMessageToUI(StaticValues.MSG_TITLE, 0, bundleTrack);

        // Unlike getTitle, the title is always shown. Only the history prepend depends on at least
        // 2 s being left and on needAddtoHistory.
        if (getlastTime(track.getStat().getFinishSong()) >= 2) {
            //set additon
            if (needAddtoHistory && histories != null && track.getShorting().getTitleExecutorFull() != null && !track.getShorting().getTitleExecutorFull().equals("") && !track.getShorting().getTitleTrack().equals("")) {

                // Same prepend as in getTitle. Dropping the last entry keeps the history the same
                // length.
                History singleElementHistory = new History(getCurrentTime(), track.getShorting(), track.getShorting().getMdbUidTrack(), track.getShorting().getTitleExecutorFull(), track.getShorting().getTitleTrack());
                histories.add(0, singleElementHistory);
                histories.remove(histories.size() - 1);
                Log.d("History", "History");
                bundleHistoryMassive = new Bundle();
                bundleHistoryMassive.putString("History_Array", MyApplication.getGsonInstace().toJson(histories));
                sendMessageToUI(StaticValues.MSG_HISTORY_ARRAY_FLAG, 0, bundleHistoryMassive);

            } else if (needAddtoHistory && histories != null && track.getShorting().getTitleExecutor() != null && !track.getShorting().getTitleExecutor().equals("") && !track.getShorting().getTitleTrack().equals("")) {
                History singleElementHistory = new History(getCurrentTime(), track.getShorting(), track.getShorting().getMdbUidTrack(), track.getShorting().getTitleExecutor(), track.getShorting().getTitleTrack());
                histories.add(0, singleElementHistory);
                histories.remove(histories.size() - 1);
                Log.d("History", "History");
                bundleHistoryMassive = new Bundle();
                bundleHistoryMassive.putString("History_Array", MyApplication.getGsonInstace().toJson(histories));
                sendMessageToUI(StaticValues.MSG_HISTORY_ARRAY_FLAG, 0, bundleHistoryMassive);
            }
            //end set addition

        }

        if (isPlaying) {
            // A track marked as advertising with "1" sends MSG_AD to the screens, but only while
            // something is playing.
            if (track.getShorting() != null && track.getShorting().getAdvertising() != null && track.getShorting().getAdvertising().equals("1")) {
                sendMessageToUI(StaticValues.MSG_AD, 0, bundleHistoryMassive);
            }
            showNotification();
        }
    }


    /**
     * Turns on history prepending, then runs getTitle on a new thread instead of on the Timer's
     * own thread.
     */
    class GetNextTrackTimer extends TimerTask {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    needAddtoHistory = true;
                    getTitle();
                }
            }).start();
        }
    }

    /**
     * Reloads the history on a new thread. getHistory schedules it 10 s after a failed request.
     */
    class GetNextHistoryTimer extends TimerTask {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getHistory2();
                }
            }).start();
        }
    }

    /**
     * Channels 100 and 269 use the older history service, whose result wraps the list. Other
     * channels use the per-channel service, whose result is the list itself. Both paths replace
     * histories and resend it as JSON under History_Array.
     */
    public void getHistory2() {
        MyApplication instance = ((MyApplication) getApplication());
        HashMap<String, String> requestHeader = instance.getRequestHeader();
        RCall restCall = () -> {
            if (ConfigClass.channelId == 100 || ConfigClass.channelId == 269) {
                //from old settings
                service = ApiFactory.getService();
                return service.getHistoryBroadcast(requestHeader);
            } else {
                //from new settings
                service101 = ApiFactory.getService101();
                return service101.getHistoryBroadcast101(requestHeader,
                        ConfigClass.channelId, ConfigClass.channleType);
            }
        };

        // The same channel test is repeated outside the lambda, because the cache key and the
        // result class have to match the call that the lambda builds.
        if (ConfigClass.channelId == 100 || ConfigClass.channelId == 269) {
            String key = ConfigClass.baseUrl + "getHistoryBroadcast";
            TitleHelper.Companion.getCachedRestAPI(
                    getBaseContext(),
                    key,
                    HistoryManager.class,
                    ConfigClass.timeOutForHistory,
                    new TitleHelperCallbackFirst() {
                        @Override
                        public void run() {
                            HistoryManager historyManager = (HistoryManager) this.response;
                            // Replacing histories here discards any entries that were prepended
                            // from earlier titles.
                            histories = historyManager.getResult().getList();
                            if (bundleHistoryMassive == null)
                                bundleHistoryMassive = new Bundle();
                            bundleHistoryMassive.clear();
                            bundleHistoryMassive.putString("History_Array", MyApplication.getGsonInstace().toJson(histories));
                            sendMessageToUI(StaticValues.MSG_HISTORY_ARRAY_FLAG, 0, bundleHistoryMassive);
                        }
                    },
                    restCall.rCall());
        } else {
            String key = "101.ru/" + "getHistoryBroadcast101" + "/" + ConfigClass.channelId;

            TitleHelper.Companion.getCachedRestAPI(
                    getBaseContext(),
                    key,
                    HistoryManager101.class,
                    ConfigClass.timeOutForHistory,
                    new TitleHelperCallbackFirst() {
                        @Override
                        public void run() {
                            HistoryManager101 historyManager = (HistoryManager101) this.response;
                            // The 101 result is the list itself, with no getList step.
                            histories = historyManager.getResult();
                            if (bundleHistoryMassive == null)
                                bundleHistoryMassive = new Bundle();
                            bundleHistoryMassive.clear();
                            bundleHistoryMassive.putString("History_Array", MyApplication.getGsonInstace().toJson(histories));
                            sendMessageToUI(StaticValues.MSG_HISTORY_ARRAY_FLAG, 0, bundleHistoryMassive);
                        }
                    },
                    restCall.rCall());
        }
    }

    /**
     * Uncached history request. A success does not schedule another load. A failure retries
     * through GetNextHistoryTimer after 10 s on a fresh Timer, and an unknown host also sends
     * MSG_NO_INTERNET.
     */
    public void getHistory() {
        if (historyTimer != null) {
            historyTimer.cancel();
            historyTimer.purge();
            historyTimer = null;
        }
        historyTimer = new Timer();
        getNextHistoryTimer = new GetNextHistoryTimer();
        service = ((MyApplication) getApplication()).getServiceApi();
        callHistory = service.getHistoryBroadcast(((MyApplication) getApplication()).getRequestHeader());
        callHistory.enqueue(new retrofit2.Callback<HistoryManager>() {
            @Override
            public void onResponse(Call<HistoryManager> call, Response<HistoryManager> response) {
                try {
                    if (response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")) {
                        histories = response.body().getResult().getList();
                        if (bundleHistoryMassive == null)
                            bundleHistoryMassive = new Bundle();
                        bundleHistoryMassive.clear();
                        bundleHistoryMassive.putString("History_Array", MyApplication.getGsonInstace().toJson(histories));
                        sendMessageToUI(StaticValues.MSG_HISTORY_ARRAY_FLAG, 0, bundleHistoryMassive);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<HistoryManager> call, Throwable t) {
                // The task was created just before the request, so it is scheduled at most once
                // per call.
                historyTimer.schedule(getNextHistoryTimer, 10000);
                try {
                    throw t;
                } catch (UnknownHostException u) {
                    sendMessageToUI(StaticValues.MSG_NO_INTERNET, 0, null);
                } catch (Throwable t2) {
                }
            }
        });
    }

    /**
     * Local wall-clock HH:mm, for example 09:05, stamped on history entries added from a new
     * title.
     */
    public String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Builds a notification that shows artist and track and opens MainActivity when tapped. If
     * there is a cover URL, the Glide load finishes the job in NotificationCoverTarget. If there
     * is no cover, metadata is set and startForeground runs here. With no track cached, a fixed
     * default title is shown.
     */
    private void showNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        if (bundleTrack != null && !bundleTrack.isEmpty()) {
            Notification.Builder builder;
            // From Android O the builder needs a notification channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(getApplicationContext(), "Autoradio")
                        .setSmallIcon(R.drawable.ic_play_circle_outline)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(bundleTrack.getString("Artist"))
                        .setContentIntent(pendingIntent)
                        .setContentText(bundleTrack.getString("Track"))
                        .setOnlyAlertOnce(true);
            } else {
                builder = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_play_circle_outline)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(bundleTrack.getString("Artist"))
                        .setContentIntent(pendingIntent)
                        .setContentText(bundleTrack.getString("Track"))
                        .setOnlyAlertOnce(true);
            }
            if (bundleTrack.getString("Cover") != null && !bundleTrack.getString("Cover").equals("NoCover")) {
                // Glide's into() must run on the main thread, so the load is posted to the main
                // looper, which lets callers on any thread use this method. Until the bitmap or
                // the failure arrives, no new notification is posted.
                new Handler(Looper.getMainLooper()).post(() -> Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(bundleTrack.getString("Cover"))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(new NotificationCoverTarget(PlayerService.this, builder)));
            } else {
                setMetadata(bundleTrack.getString("Artist"), bundleTrack.getString("Track"), null);
                // Id 1488 is shared with NotificationCoverTarget, so each call replaces the one
                // foreground notification.
                startForeground(1488, builder.build());
            }
        } else {
            Notification.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(getApplicationContext(), "Autoradio")
                        .setSmallIcon(R.drawable.ic_play_circle_outline)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("Радио Зенит")
                        .setContentIntent(pendingIntent)
                        .setContentText("")
                        .setOnlyAlertOnce(true);
            } else {
                builder = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.ic_play_circle_outline)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("Радио Зенит")
                        .setContentIntent(pendingIntent)
                        .setContentText("")
                        .setOnlyAlertOnce(true);
            }
            // The session metadata gets the same default title, with no track and no art.
            setMetadata("Радио Зенит", "", null);

            startForeground(1488, builder.build());
        }
    }


    /**
     * Returning true asks the system to call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    public class HeadsetIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG reports state 0 when the headset is removed, and that stops
                // playback. A missing extra reads as -1 and is ignored.
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    if (player != null && isPlaying) playerStop();
                }
            }
        }
    }

    IntentFilter receiverFilter;
    HeadsetIntentReceiver receiver;


    /**
     * Asks for lasting focus on the music stream. onAudioFocusChange then receives the later
     * changes.
     */
    private void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Skipped when focus was never requested, because audioManager is set only in
     * requestAudioFocus.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }


    /**
     * Gaining focus resumes at full volume. Permanent loss stops and releases the player. Ducking
     * lowers the volume to 0.1, and a transient loss pauses without releasing, so a later gain
     * resumes the same player.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (player != null) {
                    player.setPlayWhenReady(true);
                    player.setVolume(1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player != null) if (isPlaying) playerStop();
                // Lost focus for an unbounded amount of time:
                // stop playback and release media player
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // For example, a navigation prompt drops the volume from 1.0 to 0.1, and the next
                // AUDIOFOCUS_GAIN sets it back to 1.0.
                if (player != null) if (isPlaying) player.setVolume(0.1f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player != null) if (isPlaying) player.setPlayWhenReady(false);
                break;
        }
    }

    /**
     * Runs once at the target minute. It clears the cached time so new clients see no timer, tells
     * the screens the timer ended, and then stops playback.
     */
    Runnable sleepTimer = new Runnable() {
        @Override
        public void run() {
            if (sleepTimerTimeBundle != null) {
                sleepTimerTimeBundle.clear();
                sleepTimerTimeBundle = null;
            }
            sendMessageToUI(StaticValues.MSG_SLEEP_TIMER_END, 0, null);
            playerStop();
        }
    };

    /**
     * Load events from the sources built in buildMediaSource arrive here and are all ignored.
     * Playback failures reach the player listeners instead.
     */
    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

    }

    @Override
    public void onLoadError(IOException error) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    /**
     * Creates an active session that handles media buttons and transport controls through
     * mMediaSessionCallback, and a controller on the session's own token, which the main stream
     * listener uses to report play.
     */
    public void createMediaSession() {
        // Create a MediaSessionCompat
        mPlaybackState = new PlaybackStateCompat.Builder().setState(
                PlaybackStateCompat.STATE_NONE,
                0L,
                1.0f)
                .build();
        mMediaSession = new MediaSessionCompat(this, "MusicService");
        // Enable callbacks from MediaButtons and TransportControls
        mMediaSession.setCallback(mMediaSessionCallback);
        mMediaSession.setActive(true);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mMediaSession.setPlaybackState(mPlaybackState);

        // Create a MediaControllerCompat
        try {
            // If the controller cannot be built it stays null.
            mMediaController = new MediaControllerCompat(this, mMediaSession.getSessionToken());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the state with actions that match it: playing offers pause, any other state offers
     * play, with position 0 and speed 0. Before Lollipop, or with no session, nothing is
     * published.
     */
    private void setMediaPlaybackState(int state) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
                if (state == PlaybackStateCompat.STATE_PLAYING) {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE);
                } else {
                    playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
                }
                playbackstateBuilder.setState(state, 0L, 0);
                if (mMediaSession != null) {
                    mMediaSession.setPlaybackState(playbackstateBuilder.build());
                }
            }
        } catch (Exception r) {
        }
    }


    /**
     * Bridges media buttons and transport controls to the service's own start and stop paths.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            try {
                // Requests the server list again. Playback begins only if isAutoStart was set by
                // an earlier start command.
                getStreamUrlAndPlay();

                mMediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            } catch (Exception r) {

            }
        }


        // Pause fully stops and releases the player instead of pausing it, so the next play
        // fetches the server list again.
        @Override
        public void onPause() {
            try {
                super.onPause();
                playerStop();

                setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            } catch (Exception r) {

            }
        }

    };

    /**
     * Sets artist, title and a track count of 1 on the session, plus art when a bitmap is given.
     * Before Lollipop nothing is set, and if the session is missing the exception is swallowed.
     */
    final void setMetadata(String artist, String track, Bitmap cover) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (cover != null) {
                    mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART,
                                    cover)
                            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1L)
                            .build());
                } else {
                    mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track)
                            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1L)
                            .build());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only this app's own package may browse. Other callers get null, which refuses their
     * connection.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }
        return null;
    }

    /**
     * The root has no children, so the result is sent as null.
     */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }

    /**
     * Seconds from now until finishSong, which is read as epoch seconds. For example, a finishSong
     * 1000 s ahead of now gives 1000; a song that has already ended gives a negative value, which
     * callers treat as under 2.
     */
    private long getlastTime(long finishSong) {
        TimeZone moscowTimeZone = TimeZone.getTimeZone("Europe/Moscow");
        return finishSong - (Calendar.getInstance(moscowTimeZone).getTimeInMillis() / 1000);
    }

}
