/*
 * Runs the app-open ad step that the splash screen goes through before MainActivity starts. The
 * caller passes an activity and a listener. Every path through loading and showing the ad ends by
 * calling that listener: no ad id, a failed load, a dismissed ad, or an ad that fails to show.
 */
package com.fentetra.mlifemaster;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class MyApplication extends Application {

    /**
     * Lets the caller go on once the ad step is over, whether the ad was shown, failed or absent.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Shows the app-open ad named by the login reply (RewardActivity.APP_OPEN_ADS), then tells the
     * listener; with no such ad, or when it fails, the listener is told at once.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        // An empty id skips the network load entirely.
        if (RewardActivity.APP_OPEN_ADS.isEmpty()) {
            onShowAdCompleteListener.onShowAdComplete();
            return;
        }
        // A new ad is loaded on each call and nothing is kept between calls, so every call waits
        // for a load.
        AppOpenAd.load(activity, RewardActivity.APP_OPEN_ADS, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        // The content callback is set before show, so both the dismissal and a
                        // failure to show reach the listener.
                        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                onShowAdCompleteListener.onShowAdComplete();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onShowAdCompleteListener.onShowAdComplete();
                            }
                        });
                        appOpenAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load still completes the step, so the caller is not left
                        // waiting.
                        onShowAdCompleteListener.onShowAdComplete();
                    }
                });
    }
}
