/*
 * Shows one news article passed as JSON in the intent extra "Concrete_news_content". Gson turns it
 * into a ConcreteNews, getHtmlData wraps its body in a small HTML page for a WebView, and its
 * first image, if any, goes into an ImageView while the slider stays hidden. Below the article sit
 * a banner ad and a mini player bar. Player messages reach handleMsg by two routes: the static
 * iMsg hook, which holds this instance only between onResume and onPause, and
 * IncomingMessageHandler, which is passed as replyTo when a service connection registers. Button
 * clicks go the other way, through PlayerService's static handleMessageS rather than a Messenger.
 */
package vellavio.ru.relaxfm.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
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
import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import vellavio.ru.relaxfm.MyApplication;
import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.IMsg;
import vellavio.ru.relaxfm.model.concreteNews.ConcreteNews;
import vellavio.ru.relaxfm.model.concreteNews.ConcreteNewsImages;
import vellavio.ru.relaxfm.model.concreteNews.ConcreteNewsManager;
import vellavio.ru.relaxfm.service.PlayerService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NewsDetatilsActivity extends AppCompatActivity implements ServiceConnection, IMsg {

    /**
     * A WebView rather than a TextView, because it renders the HTML page built by getHtmlData.
     */
    WebView textViewConcreteNews;
    ImageView imageView;
    TextView titleTextView;
    Toolbar toolbar;
    MyApplication application;
    Call<ConcreteNewsManager> call;
    SliderLayout mDemoSlider;
    TextView artist;
    TextView track;
    ImageView cover;
    ImageView playPauseButton;
    ProgressBar progressBarPlayPause;
    boolean mIsBound;
    AdView mAdView;

    /**
     * The static hook that handleMessageS forwards to; messages arriving while no instance is
     * resumed find it null and are dropped.
     */
    static IMsg iMsg;
    /**
     * Passed as replyTo in onServiceConnected, so service replies go through
     * IncomingMessageHandler into handleMsg.
     */
    final private Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    private ServiceConnection mConnection = this;         // ссылка на себя
    // сообщения сервису
    private Messenger mServiceMessenger = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detatils);
        toolbar = (Toolbar) (findViewById(R.id.toolbar));
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute toolbarAccent, and typedValue.data then holds the colour
        // used for the toolbar title.
        getTheme().resolveAttribute(R.attr.toolbarAccent, typedValue, true);
        toolbar.setTitleTextColor(typedValue.data);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        textViewConcreteNews = (WebView) findViewById(R.id.textViewConcreteNews);
        imageView = (ImageView) findViewById(R.id.imageConcreteNews);
        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        progressBarPlayPause = (ProgressBar) findViewById(R.id.progressBar_playpause);
        imageView.setAdjustViewBounds(true);
        // View minimum heights are in pixels, so the slider is kept at least 500 px tall.
        mDemoSlider.setMinimumHeight(500);

        titleTextView = (TextView) findViewById(R.id.titleConcreteNews);
        if (MyApplication.getTitleFontBold(getAssets()) != null) {
            titleTextView.setTypeface(MyApplication.getTitleFontBold(getAssets()));
        }
        MyApplication.getTitleFontRegular(getAssets());

        // The banner is built in code and added to the adView placeholder; handleMsg also uses it
        // as the anchor view for the no-internet Snackbar.
        mAdView = new AdView(NewsDetatilsActivity.this);
        mAdView.setBlockId(ConfigClass.bannerScreenAdMob);
        mAdView.setAdSize(AdSize.BANNER_320x50);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        LinearLayout placeHolder = findViewById(R.id.adView);
        placeHolder.addView(mAdView);

        getSupportActionBar().setTitle(R.string.news_tab_name);

        cover = findViewById(R.id.cover);
        artist = findViewById(R.id.artist);
        track = findViewById(R.id.track);
        playPauseButton = findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player service created yet nothing would answer, so the button stays.
                // Otherwise the spinner replaces it until the service answers with code 3
                // (playing) or 6 (paused), which restores it.
                if (PlayerService.iMsg == null) return;
                progressBarPlayPause.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.GONE);
                // переключить воспроизведение / паузу
                sendMessageToService(StaticValues.MSG_STARTSTOP_BUTTON_CLICKED, 0, null);
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String myObject = extras.getString("Concrete_news_content");
            final Gson myGson = MyApplication.getGsonInstace();
            ConcreteNews concreteNews = myGson.fromJson(myObject, ConcreteNews.class);
            // Scripts inside the article HTML run only with JavaScript enabled.
            textViewConcreteNews.getSettings().setJavaScriptEnabled(true);

            // The base URL makes relative links and image paths in the article resolve against
            // ConfigClass.baseUrl.
            textViewConcreteNews.loadDataWithBaseURL(ConfigClass.baseUrl, getHtmlData(concreteNews.getText()), "text/html", "UTF-8", null);
            titleTextView.setText(concreteNews.getTitle());
            // The images value can be JSON false instead of a list; equals(false) compares it with
            // the boxed Boolean, so both null and false take the else branch.
            if (concreteNews.getImages() != null && !concreteNews.getImages().equals(false)) {
                List<ConcreteNewsImages> images = new ArrayList<>();
                // The list elements come out of Gson untyped, so each one is written back to JSON
                // and read again as a ConcreteNewsImages.
                for (Object a : (ArrayList) concreteNews.getImages()) {
                    String jsonElement = myGson.toJson(a);
                    ConcreteNewsImages newsImage = myGson.fromJson(jsonElement, ConcreteNewsImages.class);
                    images.add(newsImage);
                }
                imageView.setVisibility(View.VISIBLE);
                mDemoSlider.setVisibility(View.GONE);
                // Only the first image is shown; skipMemoryCache keeps it out of Glide's memory
                // cache, while the disk cache still applies.
                Glide.with(this).load(images.get(0).getPath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(imageView);
            } else {
                mDemoSlider.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Example: body "<p>Hi</p>" gives
     * "<html><head><style>…</style></head><body><p>Hi</p></body></html>", and a null body becomes
     * the text "null". The CSS caps images and iframes at the view's width, and height auto keeps
     * image proportions.
     */
    private String getHtmlData(String bodyHTML) {

        String head = "<html><head><style>img{max-width: 100%; width:auto; height: auto;} iframe{max-width: 100%; }</style></head><body>";
        String tail = "</body></html>";
        return head + bodyHTML + tail;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow takes the same path as the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Lets a shared-element return transition play where the platform supports one; otherwise
        // the activity simply finishes.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // сервис подключен
        mServiceMessenger = new Messenger(iBinder);

        // Registering with replyTo lets the service send player state back to mMessenger. If the
        // send fails, mServiceMessenger is still kept.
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

    @Override
    public void handleMessage(Message msg) {
        handleMsg(msg);
    }

    /**
     * Static entry for callers that hold no reference to this activity; it does nothing while iMsg
     * is null.
     */
    public static void handleMessageS(Message msg) {
        if (iMsg != null) iMsg.handleMessage(msg);
    }

    /**
     * Both the static route and IncomingMessageHandler end here, so they update the same views.
     * Codes not listed are ignored.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            case StaticValues.MSG_NO_INTERNET: // нет соединения
                // Snackbar.make walks up from mAdView to find a parent layout to show in.
                Snackbar.make(mAdView, R.string.noInternet, Snackbar.LENGTH_SHORT).show();
                break;
            case StaticValues.MSG_PLAYER_STARTING: // играет: показываем кнопку паузы
                try {
                    if (playPauseButton != null) {
                        progressBarPlayPause.setVisibility(View.GONE);
                        playPauseButton.setVisibility(View.VISIBLE);
                        Glide.with(this).load(R.drawable.ic_pause_circle_outline).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playPauseButton);
                    }
                } catch (Exception e) {
                }
                break;
            case StaticValues.MSG_PLAYER_STOPPED: // пауза: показываем кнопку воспроизведения
                try {
                    if (playPauseButton != null) {
                        progressBarPlayPause.setVisibility(View.GONE);
                        playPauseButton.setVisibility(View.VISIBLE);
                        Glide.with(this).load(R.drawable.ic_play_circle_outline).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(playPauseButton);
                    }
                } catch (Exception e) {
                }
                break;
            case StaticValues.MSG_TITLE: // метаданные трека
                try {
                    artist.setText(msg.getData().getString("Artist"));
                    track.setText(msg.getData().getString("Track"));
                    // A missing Cover key makes equals throw, and the catch swallows it after
                    // artist and track are already set. "NoCover" selects a drawable by name: with
                    // AppName "detifm" it looks up "detifm_nocover_track", and getIdentifier gives
                    // 0 when no such drawable exists.
                    if (msg.getData().getString("Cover").equals("NoCover")) {
                        Glide.with(this).load(getResources().getIdentifier(ConfigClass.AppName + "_nocover_track", "drawable", getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                    } else {
                        Glide.with(this).load(msg.getData().getString("Cover")).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(cover);
                    }
                } catch (Exception e) {
                }
                break;
        }

    }

    /**
     * The field that creates this Handler is initialised while the activity is constructed on the
     * main thread, so the Handler runs on the main looper and can touch views.
     */
    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
        // iMsg is set before the register message goes out, so anything delivered through
        // handleMessageS during that call already reaches this instance.
        iMsg = this;
        PlayerService.handleMessageS(Message.obtain(null, StaticValues.MSG_REGISTER_CLIENT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        doUnbindService();
        // Clearing the hook stops static deliveries to a paused screen until onResume sets it
        // again.
        iMsg = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Calls PlayerService's static entry directly, with no Messenger and no replyTo; typemsg
     * becomes arg1, and arg2 is always 0.
     */
    private void sendMessageToService(int intvaluetosend, int typemsg, Bundle data) {
        Message msg = Message.obtain(null, intvaluetosend, typemsg, 0);
        if (data != null) msg.setData(data);
        PlayerService.handleMessageS(msg);
    }

    private void doBindService() {

    }

    private void doUnbindService() {

    }
}
