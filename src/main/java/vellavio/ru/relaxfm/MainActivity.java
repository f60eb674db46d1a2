/*
 * Runs the main screen of a radio app: it starts PlayerService, splits the app's sections between
 * a swipeable tab pager and a navigation drawer according to ConfigClass flags, shows a banner ad,
 * and fetches video-stream links in the background. Each tab section is kept in three
 * index-aligned lists (tag, white icon, title), and ViewPagerAdapter and the tab host both read
 * them by position. Each drawer section is kept in two aligned lists (name, black icon), and a
 * click on a drawer item opens UniversalActivity with the section name as its fragmentTag extra. A
 * static reference to the live instance lets other components deliver messages through
 * handleMessageS, and MSG_AD starts a rate-limited ad that pauses and resumes the player. The
 * get...Adapter and getVideoStream methods request data through TitleHelper's cached REST call and
 * store the results in fields or GlVar.
 */
package vellavio.ru.relaxfm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import vellavio.ru.relaxfm.Utils.PersistenceHelper;
import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.adapters.NewsListAdapter;
import vellavio.ru.relaxfm.adapters.PopularTrackAdapter;
import vellavio.ru.relaxfm.adapters.SearchHistoryAdapter;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.config.GlVar;
import vellavio.ru.relaxfm.config.StaticValues;
import vellavio.ru.relaxfm.fragment.ActionFragment;
import vellavio.ru.relaxfm.fragment.AlarmClockFragment;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.fragment.IMsg;
import vellavio.ru.relaxfm.fragment.InStudioFragment;
import vellavio.ru.relaxfm.fragment.NewsFragment;
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.fragment.ProgramsFragment;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.model.cashe.RCall;
import vellavio.ru.relaxfm.model.cashe.TitleHelperCallbackFirst;
import vellavio.ru.relaxfm.model.news.News;
import vellavio.ru.relaxfm.model.news.NewsManager;
import vellavio.ru.relaxfm.model.popularTrack.PopularTrackManager;
import vellavio.ru.relaxfm.model.popularTrack.ResultPopular;
import vellavio.ru.relaxfm.model.searchBroadcast.ResultSearchBroadcast;
import vellavio.ru.relaxfm.model.searchBroadcast.SearchBroadcastManager;
import vellavio.ru.relaxfm.model.searchBroadcast.Tracks;
import vellavio.ru.relaxfm.model.videoStreaming.LinksToVideoStream;
import vellavio.ru.relaxfm.model.videoStreaming.VideoStreamManager;
import vellavio.ru.relaxfm.network.ApiFactory;
import vellavio.ru.relaxfm.service.PlayerService;
import vellavio.ru.relaxfm.service.TitleHelper;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements MaterialTabListener, IMsg {


    /**
     * Tabs are added in the same order as the pager pages, so tab position i always refers to page
     * i.
     */
    MaterialTabHost tabHost;
    private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Holds the StaticValues tags of the pager sections in display order; its size is the page
     * count, and getItem maps each tag to a fragment. It must stay index-aligned with tabsDrawable
     * and tabsInToolbarTitle.
     */
    ArrayList<Integer> fragmentsInToolbar;
    ArrayList<String> tabsInToolbarTitle;

    /**
     * Holds the names of sections shown in the drawer instead of as tabs, aligned by index with
     * iconsInNavigationDrawer; each name also becomes its item's tag, which the drawer click
     * listener matches.
     */
    ArrayList<String> fragmentsNameInNavigationDrawer;
    ArrayList<Drawable> tabsDrawable, iconsInNavigationDrawer;


    /**
     * Holds the position last chosen by tapping a tab; it is written in onTabSelected and is
     * static, so it can be read without an instance.
     */
    public static int tabPosition;
    /**
     * True from onCreate until onDestroy starts.
     */
    public static boolean isExist;

    Toolbar toolbar;
    private AdView mAdView;
    private SearchHistoryAdapter adapterWhatIsSong;
    private PopularTrackAdapter adapterPopularTrack;
    private NewsListAdapter adapterNews;
    /**
     * Set by getVideoStream from the links whose service field is "ok" or "vk"; each stays null
     * until a matching link arrives.
     */
    public static String okURLVideoStreaming, vkURLVideoStreaming;
    /**
     * These references are filled only when ViewPagerAdapter creates the matching page, so they
     * stay null for sections that live in the drawer.
     */
    private WhatIsSongFragment frWhatIsSong;
    private NewsFragment frNews;
    private ChartFragment frChart;
    private InStudioFragment frInStufio;
    /**
     * Request code used by checkPermission and handled by onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    /**
     * Points at the current instance between onCreate and onDestroy, so handleMessageS drops
     * messages while no screen exists.
     */
    private static IMsg iMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isExist = true;
        iMsg = this;
        toolbar = findViewById(R.id.toolbar);
        // Resolves the theme's toolbarAccent attribute; typedValue.data then holds the colour int
        // used for the toolbar title.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.toolbarAccent, typedValue, true);
        // Creates the notification channel before PlayerService is started below.
        NotificationHelper.Companion.createNotificationChannel(this);
        toolbar.setTitleTextColor(typedValue.data);

        // Formats the current time in the fixed GMT+3 zone as HH:mm:ss.SSS, with each field
        // zero-padded; for example 9 h 5 min 7 s 42 ms gives "09:05:07.042".
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+3"));
        String serverTime = String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", c.get(Calendar.MINUTE)) + ":" +
                String.format("%02d", c.get(Calendar.SECOND)) + "." +
                String.format("%03d", c.get(Calendar.MILLISECOND));


        setSupportActionBar(toolbar);
        fragmentsInToolbar = new ArrayList<>();
        tabsDrawable = new ArrayList<>();
        tabsInToolbarTitle = new ArrayList<>();

        iconsInNavigationDrawer = new ArrayList<>();
        fragmentsNameInNavigationDrawer = new ArrayList<>();


        // From API 26 on, an app started from the foreground must use startForegroundService to
        // launch a service that will run in the foreground; both branches pass isAutoStart=false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, PlayerService.class).putExtra("isAutoStart", false));
        } else {
            startService(new Intent(this, PlayerService.class).putExtra("isAutoStart", false));
        }


        // The live stream is always page 0, so the first title is set here directly, because
        // onPageSelected fires only when the page changes.
        fragmentsInToolbar.add(StaticValues.TAG_TAB_STREAM);
        tabsDrawable.add(getResources().getDrawable(R.drawable.efir_white));
        tabsInToolbarTitle.add(getResources().getString(R.string.efir_tab_name));
        getSupportActionBar().setTitle(tabsInToolbarTitle.get(0));

        // Finds the background drawable by name, AppName plus "_bg" (for example "relaxfm" gives
        // "relaxfm_bg"); Glide loads it asynchronously and the target sets it on the root layout
        // once it is ready.
        Glide.with(this)
                .load(getResources().getIdentifier(ConfigClass.AppName + "_bg", "drawable", getPackageName()))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable d, Transition<? super Drawable> transition) {
                        findViewById(R.id.root_layout_main).setBackground(d);
                    }
                });


        // Every feature block follows the same rule: with the feature flag off the section is
        // absent; with it on, it becomes a tab (white icon) if its InToolbar flag is set,
        // otherwise a drawer item (black icon). The order of these blocks sets the tab and drawer
        // order.
        if (ConfigClass.isNovelties) {
            if (ConfigClass.isNoveltiesInToolbar) {
                fragmentsInToolbar.add(StaticValues.TAG_TAB_NOVELTIES);
                tabsDrawable.add(getResources().getDrawable(R.drawable.novatels_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.novelties_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.novelties_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.novatels_black));

            }
        }
        if (ConfigClass.isNews) {
            if (ConfigClass.isNewsInToolbar) {
                fragmentsInToolbar.add(StaticValues.TAG_TAB_NEWS);
                tabsDrawable.add(getResources().getDrawable(R.drawable.news_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.news_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.news_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.news_black));
            }
        }
        if (ConfigClass.isWhatIsSong) {
            if (ConfigClass.isWhatIsSongInToolbar) {
                fragmentsInToolbar.add(StaticValues.TAG_TAB_WHATISSONG);
                tabsDrawable.add(getResources().getDrawable(R.drawable.whatissong_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.whatIsSong_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.whatIsSong_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.whatissong_black));

            }
        }
        if (ConfigClass.isProgramms) {
            if (ConfigClass.isProgrammsInToolbar) {
                fragmentsInToolbar.add(StaticValues.TAG_TAB_PROGRAMMS);
                tabsDrawable.add(getResources().getDrawable(R.drawable.programs_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.programms_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.programms_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.programs_black));
            }
        }
        if (ConfigClass.isAction) {
            if (ConfigClass.isActionInToolbar) {
                fragmentsInToolbar.add(StaticValues.TAG_TAB_ACTIONS);
                tabsDrawable.add(getResources().getDrawable(R.drawable.action_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.action_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.action_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.action_black));
            }
        }
        if (ConfigClass.isChart) {
            if (ConfigClass.isChartInToolbar) {
                fragmentsInToolbar.add(StaticValues.TAG_TAB_CHART);
                tabsDrawable.add(getResources().getDrawable(R.drawable.chart_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.chart_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.chart_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.ic_queue_music_black_24dp));
            }
        }

        if (ConfigClass.isAlarm) {
            if (ConfigClass.isAlarmInToolbar) {
                fragmentsInToolbar.add(StaticValues.TAG_TAB_ALARM);
                tabsDrawable.add(getResources().getDrawable(R.drawable.alarm_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.alarm_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.alarm_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.alarm_black));
            }


        }
        // The in-studio section has no enable flag, so it always appears, either as the last tab
        // or as the last drawer item.
        if (ConfigClass.isInstudioInToolbar) {
            fragmentsInToolbar.add(StaticValues.TAG_TAB_INSTUDIO);
            tabsDrawable.add(getResources().getDrawable(R.drawable.instudio_white));
            tabsInToolbarTitle.add(getResources().getString(R.string.in_studio_tab_name));
        } else {
            fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.in_studio_tab_name));
            iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.instudio_black));
        }

        // This must run after every drawer list has been filled and after setSupportActionBar,
        // because the drawer is built around the toolbar.
        setUpNavigationDrawer();
        tabHost = findViewById(R.id.tabHost);
        pager = findViewById(R.id.pager);
        // There are at most nine sections (stream plus eight optional ones), so a limit of 10
        // keeps every page alive while the user swipes.
        pager.setOffscreenPageLimit(10);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps the tab highlight and the toolbar title in step with swipes; position indexes
        // tabsInToolbarTitle, which has one entry per page.
        ViewPager.SimpleOnPageChangeListener sopc = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
                getSupportActionBar().setTitle(tabsInToolbarTitle.get(position));
            }
        };
        pager.addOnPageChangeListener(sopc);
        // Adds one tab per page, taking its icon from the same index in tabsDrawable; this
        // activity is the listener, so taps go to onTabSelected.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {

            tabHost.addTab(tabHost.newTab()
                    .setIcon(getIcon(i))
                    .setTabListener(this));
        }



        // The banner is built in code with the application context, the block id from config and a
        // fixed 320x50 size, then placed in the adView container; onDestroy destroys it.
        mAdView = new AdView(getApplicationContext());
        mAdView.setBlockId(ConfigClass.bannerScreenAdMob);
        mAdView.setAdSize(AdSize.BANNER_320x50);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        LinearLayout adContainer = findViewById(R.id.adView);
        adContainer.addView(mAdView);
        // Runs getVideoStream on a new thread rather than on the main thread.
        new Thread(() -> {
            getVideoStream();
        }).start();

        // Asks for RECORD_AUDIO at startup with request code 111, so onRequestPermissionsResult
        // receives that code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 111);

    }


    /**
     * Android calls this instead of recreating the activity when the manifest declares the change
     * as handled; a fresh adapter makes the pages rebuild for the new configuration, and the saved
     * index puts the user back on the same page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int page = pager.getCurrentItem();
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(page);
        // In landscape the orientation follows the sensor; in portrait it also allows reverse
        // orientations via FULL_SENSOR.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

    }

    /**
     * A null tab is ignored. Otherwise the pager moves to the chosen page, which fires
     * onPageSelected and updates the title.
     */
    @Override
    public void onTabSelected(MaterialTab tab) {
        if (tab == null) {
            return;
        }
        tabPosition = tab.getPosition();
        pager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }


    /**
     * Static entry point for other components. It reads iMsg once into a local, so if onDestroy
     * clears the field between the check and the call, no NullPointerException can occur.
     */
    public static void handleMessageS(Message msg) {
        IMsg target = iMsg;
        if (target != null) {
            target.handleMessage(msg);
        }
    }

    /**
     * Acts only on MSG_AD and ignores every other message type.
     */
    @Override
    public void handleMessage(Message msg) {

        if (msg.what == StaticValues.MSG_AD) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one. After a 4000 ms delay, two gates must both pass: the time since
            // the persisted persDO.adTime must exceed adTimeout, and the time since the in-memory
            // tempdtAd must exceed temptimeOutAd. For example, with a 600000 ms timeout and a last
            // ad 700000 ms ago, the first gate passes.
            new Handler().postDelayed(() -> {
                if (Calendar.getInstance().getTimeInMillis() - ConfigClass.persDO.adTime > ConfigClass.adTimeout)
                    if (Calendar.getInstance().getTimeInMillis() - ConfigClass.tempdtAd > ConfigClass.temptimeOutAd) {
                        // Both timestamps are set to now and saved before the ad starts, so a
                        // second MSG_AD inside the timeout window is rejected by the gates.
                        AdmanHelper.Companion.setTimeLapseFromLastShownAd(Calendar.getInstance().getTimeInMillis());
                        ConfigClass.tempdtAd = Calendar.getInstance().getTimeInMillis();
                        ConfigClass.persDO.adTime = ConfigClass.tempdtAd;
                        PersistenceHelper.savePersDO(this, ConfigClass.persDO);
                        AdmanHelper ad = new AdmanHelper(this);


                        // Passes two callbacks to the ad helper: one sends MSG_STOP_PLAYER to
                        // PlayerService, and the other sends MSG_STARTSTOP_BUTTON_CLICKED.
                        ad.start(
                                () -> PlayerService.handleMessageS(Message.obtain(null, StaticValues.MSG_STOP_PLAYER, 0, 0)),
                                () -> PlayerService.handleMessageS(Message.obtain(null, StaticValues.MSG_STARTSTOP_BUTTON_CLICKED, 0, 0))
                        );
                    }
            }, 4000);
        }
    }

    /**
     * Builds one page per entry in fragmentsInToolbar; as a FragmentStatePagerAdapter it saves and
     * restores page state through the fragment manager.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * A NullPointerException thrown while restoring saved page state is caught and ignored, so
         * startup continues instead of crashing.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (NullPointerException e) {
            }
        }

        /**
         * Maps the tag at index i to the fragment from that class's static factory; a tag with no
         * case returns null. The news, chart, what-is-song and in-studio pages are also kept in
         * fields.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            int f = fragmentsInToolbar.get(i);
            switch (f) {

                case StaticValues.TAG_TAB_STREAM:
                    fragment = StreamFragment.getInstance();
                    break;

                case StaticValues.TAG_TAB_NOVELTIES:
                    fragment = NoveltiesFragment.getInstanse();
                    break;
                case StaticValues.TAG_TAB_NEWS:
                    frNews = NewsFragment.getInstance();
                    fragment = frNews;
                    break;

                case StaticValues.TAG_TAB_CHART:
                    frChart = ChartFragment.getInstanse();
                    fragment = frChart;
                    break;
                case StaticValues.TAG_TAB_PROGRAMMS:
                    fragment = ProgramsFragment.getInstanse();
                    break;
                case StaticValues.TAG_TAB_ACTIONS:
                    fragment = ActionFragment.getInstance();
                    break;
                case StaticValues.TAG_TAB_ALARM:
                    fragment = AlarmClockFragment.getInstance();
                    break;
                case StaticValues.TAG_TAB_WHATISSONG:
                    frWhatIsSong = WhatIsSongFragment.getInstanse();
                    fragment = frWhatIsSong;
                    break;
                case StaticValues.TAG_TAB_INSTUDIO:
                    frInStufio = InStudioFragment.getInstanse();
                    fragment = frInStufio;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentsInToolbar.size();
        }

        /**
         * Every page has the same title, "tab"; tabs show only icons from tabsDrawable.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "tab";
        }
    }


    private Drawable getIcon(int position) {
        return tabsDrawable.get(position);
    }

    /**
     * Clears isExist and iMsg before anything that can throw, so handleMessageS stops delivering
     * even if later cleanup fails. Stopping PlayerService ends playback together with the screen.
     */
    @Override
    protected void onDestroy() {
        isExist = false;
        iMsg = null;

        try {
            super.onDestroy();
            FlurryAgent.logEvent("onDestroy");
            stopService(new Intent(this, PlayerService.class));
            // The banner's loader goes with the screen.
            mAdView.destroy();

        } catch (Exception e) {
            // Both catch blocks only print the stack trace; the Throwable branch also covers
            // Errors.
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mLastPressed;

    /**
     * The app exits only on a second press within 2000 ms. For example, presses at 10000 and 11500
     * ms are 1500 ms apart, so the app finishes; a second press at 12500 ms instead shows the hint
     * again and restarts the window.
     */
    @Override
    public void onBackPressed() {

        final long mNow = System.currentTimeMillis();
        if (mNow - mLastPressed > 2000) {
            Toast.makeText(this, "Нажмите кнопку Назад еще раз, чтобы выйти", Toast.LENGTH_SHORT).show();
            mLastPressed = mNow;
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Both menu entries open UniversalActivity and pass the section's name string as fragmentTag;
     * any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.contact_Activity) {
            Intent intent = new Intent(this, UniversalActivity.class);
            intent.putExtra("fragmentTag", getResources().getString(R.string.contact_tab_name));
            startActivity(intent);
            return true;
        } else if (id == R.id.about_company) {
            Intent intent = new Intent(this, UniversalActivity.class);
            intent.putExtra("fragmentTag", getResources().getString(R.string.tab_about_company));
            startActivity(intent);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * With no drawer sections, no drawer is built and the toolbar keeps a plain title bar.
     */
    private void setUpNavigationDrawer() {
        if (fragmentsNameInNavigationDrawer.size() == 0) {
            return;
        }

        Drawer result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHeader(R.layout.header_navigation_drawer)
                .build();
        // Loads the logo into the drawer header, skipping Glide's memory cache.
        ImageView header = ((ImageView) result.getHeader().findViewById(R.id.header_navigation_drawer));
        Glide.with(this)
                .load(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .into(header);

        // Each section item is followed by a divider, so drawer positions do not match list
        // indices; the click listener therefore matches by tag, not position.
        for (int i = 0; i < fragmentsNameInNavigationDrawer.size(); i++) {

            result.addItem(new PrimaryDrawerItem()
                    .withName(fragmentsNameInNavigationDrawer.get(i)).withIcon(iconsInNavigationDrawer.get(i))
                    .withTag(fragmentsNameInNavigationDrawer.get(i))
                    .withSelectedColor(getResources().getColor(R.color.white))
                    .withSelectedTextColorRes(R.color.black)
            );
            result.addItem(new DividerDrawerItem());

        }


        // Closes the drawer, then compares the clicked item's tag with each known section name and
        // puts the matching name in fragmentTag. A tag that matches none starts UniversalActivity
        // without that extra.
        result.setOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(getApplicationContext(), UniversalActivity.class);
                if (result.isDrawerOpen()) {
                    result.closeDrawer();
                }

                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.action_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.action_tab_name));
                }
                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.alarm_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.alarm_tab_name));
                }
                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.chart_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.chart_tab_name));
                }
                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.contact_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.contact_tab_name));
                }
                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.news_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.news_tab_name));
                }
                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.programms_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.programms_tab_name));
                }
                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.whatIsSong_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.whatIsSong_tab_name));
                }
                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.in_studio_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.in_studio_tab_name));
                }
                if (drawerItem.getTag().toString().equals(getResources().getString(R.string.novelties_tab_name))) {
                    intent.putExtra("fragmentTag", getResources().getString(R.string.novelties_tab_name));
                }
                startActivity(intent);
                return true;
            }
        });

    }

    //Создание адаптера для фрагмента Что звучит в эфире
    private void getWhatIsSongAdapter() {
        // Calendar.MONTH is zero-based, so the cache key uses the raw value while the API call
        // gets month + 1; for example a month index of 2 appears as 2 in the key and is sent as 3.
        // Because the key includes the minute, the cached entry changes every minute.
        final Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        final MyApplication application = (MyApplication) getApplication();

        String key = "getsearchBroadcastAir";
        key += "_" + month + "_" + day + "_" + year + "_" + hour + "_" + minute;
        HashMap h = application.getRequestHeader();
        RCall call = () -> application.getServiceApi().getsearchBroadcastAir(h, month + 1, day, year, hour, minute, "DESC");
        // The cache key is prefixed with baseUrl. The callback's response field holds the cached
        // or fresh result, which is processed on a new thread.
        TitleHelper.Companion.getCachedRestAPI(MainActivity.this, ConfigClass.baseUrl + key, SearchBroadcastManager.class, ConfigClass.timeOutForWhatIsSong, new TitleHelperCallbackFirst() {
            @Override
            public void run() {
                SearchBroadcastManager searchBroadcast = (SearchBroadcastManager) response;
                new Thread(() -> {
                    try {
                        // Accepts only status "1", errorCode "0", and a result that is neither
                        // null nor Boolean false; anything else takes the else branch and prints a
                        // stack trace.
                        if (searchBroadcast.getStatus().equals("1") && searchBroadcast.getErrorCode().equals("0") &&
                                searchBroadcast.getResult() != null && !searchBroadcast.getResult().equals(false)) {
                            // Converts the generic result into ResultSearchBroadcast and publishes
                            // its tracks through GlVar for other screens.
                            ResultSearchBroadcast vo = (ResultSearchBroadcast) StaticValues.getObject(searchBroadcast.getResult(), ResultSearchBroadcast.class);
                            GlVar.Companion.setWhatIsSongTracks(vo.getTracks());
                            Tracks firstObject = null;
                            if (firstObject != null) {
                                GlVar.Companion.getWhatIsSongTracks().add(0, firstObject);
                            }
                            // The adapter and the period strings are set only the first time;
                            // later responses update GlVar's track list but not the period
                            // strings.
                            if (adapterWhatIsSong == null) {
                                adapterWhatIsSong = new SearchHistoryAdapter(GlVar.Companion.getWhatIsSongTracks(), MainActivity.this);

                                GlVar.Companion.setWhatIsSongStartDateString(vo.getPeriod().getStartDateString());
                                GlVar.Companion.setWhatIsSongStartTimeString(vo.getPeriod().getStartTimeString());
                                GlVar.Companion.setWhatIsSongEndTimeString(vo.getPeriod().getEndTimeString());

                            }
                        } else {
                            try {
                                throw new Exception("Данные не найдены");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        }, call.rCall());
    }

    //создание новостного адаптера
    public void getNewsAdapter() {
        final MyApplication application = (MyApplication) getApplication();
        final java.util.HashMap h = application.getRequestHeader();
        int width;
        int height;
        String rubrics = getRubrics();
        // The image size asked for is the display width in pixels by half that width; for example
        // 1080 wide gives 540 high.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = (int) ((width) * 0.5);
        String key = "listNews20";
        // The cache key joins rubrics, width and height, so rubrics "1" with 1080x540 gives
        // "listNews2011080540"; each screen size is cached separately.
        key += rubrics + width + height;
        // Requests page 0 of the news list for the rubrics of this AppName.
        RCall call = () -> ApiFactory.getService().listNews20(application.getRequestHeader(), 0, getRubrics(), width, height);

        TitleHelper.Companion.getCachedRestAPI(MainActivity.this, key, NewsManager.class, ConfigClass.timeOutForNews, new TitleHelperCallbackFirst() {

            @Override
            public void run() {
                NewsManager answer = (NewsManager) response;
                new Thread(() -> {
                    try {
                        // A result list equal to Boolean false means no adapter is built.
                        // Otherwise each loosely typed item is written back to JSON and read again
                        // as News, and the adapter is replaced with the new list.
                        if (!answer.result.list.equals(false)) {
                            Gson gs = MyApplication.getGsonInstace();
                            ArrayList<News> newsList = new ArrayList<>();
                            for (Object item : (ArrayList) answer.result.list)
                                newsList.add(gs.fromJson(gs.toJson(item), News.class));
                            adapterNews = new NewsListAdapter(MainActivity.this, newsList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        }, call.rCall());
    }

    //Создание адаптер для фрагмента Чарт
    public void getChartAdapter() {
        final MyApplication application = (MyApplication) getApplication();
        int appid;
        int count;
        // The "energy" build uses its own chart endpoint and handles the response on the
        // callback's thread; other builds use the popular-tracks endpoint and handle it on a new
        // thread.
        if (ConfigClass.AppName.equals("energy")) {
            application.getRequestHeader();
            RCall call = () -> application.getServiceApi().getChartTracks(application.getRequestHeader());
            TitleHelper.Companion.getCachedRestAPI(MainActivity.this, "getChartTracks", PopularTrackManager.class, ConfigClass.timeOutForWhatIsSong, new TitleHelperCallbackFirst() {
                @Override
                public void run() {
                    try {
                        PopularTrackManager answer = (PopularTrackManager) response;
                        // A non-numeric status or errorCode makes parseInt throw
                        // NumberFormatException, which the catch below prints; an adapter is built
                        // only for status 1, errorCode 0 and a non-empty list.
                        int statusInt = Integer.parseInt(answer.getStatus());
                        int errorCodeInt = Integer.parseInt(answer.getErrorCode());
                        if (statusInt == 1 && errorCodeInt == 0) {
                            if (answer.getResultPopular().size() != 0) {
                                ArrayList<ResultPopular> rl = answer.getResultPopular();
                                adapterPopularTrack = new PopularTrackAdapter(rl, MainActivity.this);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, call.rCall());

        } else {
            // The cache key "getPopularTracks40220" spells out these appid and count values, so
            // changing either one means changing the key as well.
            appid = 402;
            count = 20;
            RCall call = () -> application.getServiceApi().getPopularTracks2(application.getRequestHeader(), appid, count);
            TitleHelper.Companion.getCachedRestAPI(MainActivity.this, "getPopularTracks40220", PopularTrackManager.class, ConfigClass.timeOutForWhatIsSong, new TitleHelperCallbackFirst() {
                @Override
                public void run() {
                    new Thread(() -> {
                        try {
                            PopularTrackManager answer = (PopularTrackManager) response;
                            int statusInt = Integer.parseInt(answer.getStatus());
                            int errorCodeInt = Integer.parseInt(answer.getErrorCode());
                            if (statusInt == 1 && errorCodeInt == 0) {
                                if (answer.getResultPopular().size() != 0) {
                                    ArrayList<ResultPopular> rl = answer.getResultPopular();
                                    adapterPopularTrack = new PopularTrackAdapter(rl, MainActivity.this);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }, call.rCall());
        }

    }

    public void getVideoStream() {
        final MyApplication application = (MyApplication) getApplication();
        application.getRequestHeader();
        // Uses the same cache timeout as news under the fixed key "getVideoStream".
        RCall call = () -> ApiFactory.getService().getAboutStation(application.getRequestHeader());
        TitleHelper.Companion.getCachedRestAPI(MainActivity.this, "getVideoStream", VideoStreamManager.class, ConfigClass.timeOutForNews, new TitleHelperCallbackFirst() {
            @Override
            public void run() {
                try {
                    VideoStreamManager answer = (VideoStreamManager) response;
                    List<LinksToVideoStream> ll = answer.getResult().getLinksToVideoStream();
                    // When several links name the same service, the last one wins. Any exception,
                    // such as a null result, is caught and leaves both URLs as they were.
                    for (LinksToVideoStream link : ll) {
                        if (link.getService().equals("ok"))
                            okURLVideoStreaming = link.getUrl();
                        if (link.getService().equals("vk"))
                            vkURLVideoStreaming = link.getUrl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, call.rCall());
    }

    /**
     * Returns comma-separated rubric ids for each AppName; any name not listed gets "1".
     * getNewsAdapter uses the value both in the request and in the cache key.
     */
    public String getRubrics() {
        if (ConfigClass.AppName.equals("avtoradio")) {
            return "1,2";
        } else if (ConfigClass.AppName.equals("relaxfm")) {
            return "1";
        } else if (ConfigClass.AppName.equals("humor")) {
            return "1";
        } else if (ConfigClass.AppName.equals("comedy")) {
            return "1";
        } else if (ConfigClass.AppName.equals("energy")) {
            return "1";
        } else if (ConfigClass.AppName.equals("romantika")) {
            return "6,7";
        }
        return "1";
    }


    /**
     * Does nothing if RECORD_AUDIO is already granted. If Android says a rationale should be
     * shown, an indefinite Snackbar explains it and its OK action makes the request; otherwise the
     * request is made directly.
     */
    private void checkPermission(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                Snackbar.make(view, R.string.permission_record_audio_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        PERMISSIONS_REQUEST_RECORD_AUDIO);
                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        PERMISSIONS_REQUEST_RECORD_AUDIO);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only PERMISSIONS_REQUEST_RECORD_AUDIO has a case; results for any other request code,
        // such as the 111 used in onCreate, fall through the switch.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECORD_AUDIO: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
        }
    }
}
