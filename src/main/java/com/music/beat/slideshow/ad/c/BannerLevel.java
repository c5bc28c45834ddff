/*
 * Loads one banner by walking the level's unit ids. loadBanner creates a fresh AdView for the id
 * at currentIndex, and the internal listener calls loadBanner again after each failure, so the ids
 * are tried in order until one loads or the list runs out. A success resets the round and tells
 * the caller's listener; a click or open removes the banner from its parent and releases
 * everything. Callers attach the view they get from getAdView.
 */
package com.music.beat.slideshow.ad.c;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerLevel extends AdLevel {
    private Context context;
    /**
     * Context and listener come from the first loadBanner call and are reused by retries; release
     * clears them.
     */
    private AdListener listener;
    private AdView adView;

    private AdListener internalListener = new AdListener() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            AdLogger.logEvent("BannerLevel click");
            try {
                if (adView != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            // currentIndex was advanced before the request, so currentIndex - 1 names the id that
            // failed: the first id failing logs "fail0".
            AdLogger.logLevelEvent("BannerLevel", "fail" + (currentIndex - 1));
            AdLogger.logEvent("BannerLevel load failed in level_" + (currentIndex - 1));
            // Retries stop once release has cleared the stored context or listener.
            if (context != null && listener != null)
                loadBanner(context, listener);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            AdLogger.logLevelEvent("BannerLevel", "success_" + (currentIndex - 1));
            AdLogger.logEvent("BannerLevel load success in level_" + (currentIndex - 1));
            // The next load starts a fresh round from the first unit id, odds check included.
            currentIndex = 0;
            // Only success reaches the caller's listener; failures, including running out of ids,
            // are not reported to it.
            if (listener != null)
                listener.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdClicked();
            AdLogger.logEvent("BannerLevel onAdLeftApplication");
            try {
                if (adView != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public BannerLevel(int percent, String[] adUnitIds, int startLoad) {
        super(percent, adUnitIds, startLoad);
    }

    public void release() {
        try {
            context = null;
            listener = null;
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public AdView getAdView() {
        return adView;
    }

    /**
     * Trace with ids [A, B]: index 0 passes the odds check and loads A, and the index becomes 1. A
     * fails, so the retry skips the check and loads B, and the index becomes 2. B fails, and the
     * next call resets the index to 0 and stops.
     */
    public void loadBanner(Context context, AdListener listener) {
        if (context == null || adUnitIds == null || adUnitIds.length <= 0) {
            return;
        }
        if (currentIndex == 0 && !shouldLoad(context)) {
            return;
        }
        if (currentIndex >= adUnitIds.length) {
            currentIndex = 0;
            AdLogger.logEvent("BannerLevel all ads load failed");
            return;
        }
        if (this.context == null) {
            this.context = context;
        }
        if (this.listener == null && listener != null) {
            this.listener = listener;
        }

        // Detaches the old listener so late callbacks from the replaced view do not trigger
        // retries, and destroys the replaced view so it releases its resources.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
        }
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitIds[currentIndex++]);
        adView.setAdListener(internalListener);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
