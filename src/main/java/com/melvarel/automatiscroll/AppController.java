/*
 * Keeps one process-wide application object that owns a single interstitial ad for the whole app.
 * onCreate stores the instance, starts the ads SDK, loads the first ad, and then attaches a
 * listener that reloads after each close and flags load failures. LoadAds replaces the ad object
 * on every call but moves the current listener onto the new object, so one listener stays attached
 * across reloads. requestNewInterstitial shows a loaded ad only on every fourth call, and splash
 * shows it whenever one is loaded. Both retry loading once a failure has been flagged.
 */
package com.melvarel.automatiscroll;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    public static AppController mInstance;
    public InterstitialAd mInterstitialAd;
    public AdRequest ins_adRequest;
    public boolean images = false;
    public boolean failed = false;
    public int count = 0;

    public static AppController getInstance() {
        return mInstance;
    }

    public void LoadAds() {
        try {
            // Reads the listener before the object is replaced, so the new ad keeps it; on the
            // first call there is no ad yet and this is null.
            AdListener adListener = mInterstitialAd == null ? null : mInterstitialAd.getAdListener();
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdListener(adListener);

            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interid));
            ins_adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(ins_adRequest);
        } catch (Exception e) {
        }
    }

    public boolean isLoaded() {
        try {
            if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        LoadAds();
        // Must come after LoadAds, because the ad object only exists once LoadAds has created it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LoadAds();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                failed = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    public boolean requestNewInterstitial() {
        // Counts both calls here and splash calls, so a splash call shifts this cycle.
        count++;
        try {
            // Shows only on counts that are a multiple of four. For example, calls 1 to 3 skip,
            // and call 4 shows if an ad is loaded; if it is not loaded then, the next chance is
            // call 8.
            if (mInterstitialAd.isLoaded() && (count) % 4 == 0) {
                mInterstitialAd.show();
                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (failed) {
            LoadAds();
        }
        return false;
    }

    public boolean splash() {
        count++;
        try {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (failed) {
            LoadAds();
        }
        return false;
    }
}
