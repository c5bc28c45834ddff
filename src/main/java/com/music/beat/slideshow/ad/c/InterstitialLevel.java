/*
 * Loads one interstitial by trying the level's unit ids in order, the same way BannerLevel does,
 * and keeps the loaded ad until show presents it. show plays the ad once and then clears it. A
 * listener passed to show gets onAdClosed when the ad is dismissed, when it fails to show, or when
 * nothing is loaded.
 */
package com.music.beat.slideshow.ad.c;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLevel extends AdLevel {
    private Context context;
    /**
     * Set by show only while it is null; release clears it.
     */
    private AdListener listener;
    /**
     * Non-null means an ad is ready; a failed load or a show sets it back to null.
     */
    private InterstitialAd interstitialAd;

    /**
     * Told each load result below: it logs it and, on failure, retries with the next unit id.
     */
    private AdListener internalListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AdLogger.logEvent("onAdClosed 1");
            if (listener != null) {
                AdLogger.logEvent("onAdClosed 2");
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            AdLogger.logLevelEvent("InterstitialLevel", "fail" + (currentIndex - 1));
            AdLogger.logEvent("InterstitialLevel load failed in level_" + (currentIndex - 1));
            // Only the context guards the retry, since loading needs no listener; release stops
            // retries by clearing the context.
            if (context != null)
                loadAd(context);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            AdLogger.logLevelEvent("InterstitialLevel", "success_" + (currentIndex - 1));
            AdLogger.logEvent("InterstitialLevel load success in level_" + (currentIndex - 1));
            // The next load starts a fresh round from the first unit id, odds check included.
            currentIndex = 0;
        }
    };

    public InterstitialLevel(int percent, String[] adUnitIds, int startLoad) {
        super(percent, adUnitIds, startLoad);
    }

    /**
     * The loaded ad is kept, so isLoaded can stay true after release.
     */
    public void release() {
        try {
            context = null;
            listener = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Trace with ids [A, B, C]: A fails at index 0, and the retry loads B from index 1. B
     * succeeds, and onAdLoaded resets the index to 0, so the next loadAd checks the odds again.
     */
    public void loadAd(Context context) {
        if (context == null || adUnitIds == null || adUnitIds.length <= 0) {
            return;
        }
        if (currentIndex == 0 && !shouldLoad(context)) {
            return;
        }
        if (currentIndex >= adUnitIds.length) {
            currentIndex = 0;
            AdLogger.logEvent("InterstitialLevel all ads load failed");
            return;
        }
        if (this.context == null) {
            this.context = context;
        }

        // The index is advanced before the asynchronous load, so a retry after a failure moves on
        // to the next id.
        InterstitialAd.load(context, adUnitIds[currentIndex++], new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Stored before notifying, so isLoaded is already true when the success is logged.
                interstitialAd = ad;
                internalListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                internalListener.onAdFailedToLoad(loadAdError);
            }
        });
    }

    public void show(Activity activity, AdListener listener) {
        // The stored field is set only if it is empty, but the callback below reports to this
        // call's listener argument.
        if (listener != null && this.listener == null) {
            this.listener = listener;
        }

        if (isLoaded()) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
            });
            interstitialAd.show(activity);
            interstitialAd = null;
        } else {
            // With nothing loaded, the caller is told at once, as if the ad had closed.
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }

    public boolean isLoaded() {
        return interstitialAd != null;
    }
}
