/*
 * Shows a full-screen picture chosen by station name while an interstitial ad loads, shows the ad
 * as soon as it arrives, and opens the main screen once the ad is dismissed, closed or fails to
 * load. startMainActivity detaches the ad listener before leaving, so only the first of those
 * callbacks switches screens.
 */
package vellavio.ru.relaxfm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import vellavio.ru.relaxfm.config.ConfigClass;

public class SplashScreen extends Activity {
    private Handler handler;
    private final int COUNT_CHECK_AD = 50;
    private final long CHECK_AD_TIMEOUT = 100;
    private int currentCountCheckAd;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        ImageView placeholderView = findViewById(R.id.splash_img);
        // The drawable is looked up by name, so AppName "energy" gives energy_fullscreen; skipping
        // the memory cache keeps this one-time image out of Glide's memory cache after the splash.
        Glide.with(this).load(getResources().getIdentifier(ConfigClass.AppName+"_fullscreen", "drawable", getPackageName())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(placeholderView);
        handler = new Handler();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The block id is config.json's fullScreenAdMob value, so loadConfiguration must already
        // have filled ConfigClass.
        mInterstitialAd.setBlockId(ConfigClass.fullScreenAdMob);
        final AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
            @Override
            public void onInterstitialLoaded() {
                    // Shown straight from the load callback, so the ad appears over the splash as
                    // soon as it is ready.
                    mInterstitialAd.show();
            }

            @Override
            public void onInterstitialDismissed() {
                startMainActivity();
            }

            @Override
            public void onInterstitialFailedToLoad(AdRequestError error) {
                startMainActivity();
            }

            @Override
            public void onAdClosed() {
                startMainActivity();
            }
        });
        mInterstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    Runnable checkAd = new Runnable() {
        @Override
        public void run() {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                if (currentCountCheckAd < COUNT_CHECK_AD) {
                    currentCountCheckAd++;
                    handler.postDelayed(this, CHECK_AD_TIMEOUT);
                } else {
                    startMainActivity();
                }
            }
        }
    };
    AdRequest adRequest;

    /**
     * Clearing the listener first means later callbacks from this ad, such as onAdClosed after
     * onInterstitialDismissed, no longer reach this activity and cannot open the main screen
     * twice; finish removes the splash from the back stack.
     */
    private void startMainActivity() {
        adRequest = null;
        if (mInterstitialAd != null){
            mInterstitialAd.setInterstitialEventListener(null);
        }
        mInterstitialAd = null;
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(checkAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the ad answered: its callbacks no longer show it or open the main screen.
        if (mInterstitialAd != null) mInterstitialAd.setInterstitialEventListener(null);
    }
}
