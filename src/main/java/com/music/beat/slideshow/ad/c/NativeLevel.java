/*
 * Loads one native ad through AdmobNativeAd, trying the level's unit ids in order. Each attempt
 * builds a new AdmobNativeAd for the id at currentIndex. The internal callback retries on failure;
 * on success it resets the round and informs the caller, and on a click it detaches the ad from
 * its parent and releases it. Callers attach the view they get from getNativeAd.
 */
package com.music.beat.slideshow.ad.c;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.music.beat.slideshow.ad.AdmobNativeAd;
import com.music.beat.slideshow.ad.NativeAdListener;

public class NativeLevel extends AdLevel {
    private Context context;
    private AdListener listener;
    private AdmobNativeAd nativeAd;

    /**
     * Receives the load, failure and click reports of the current AdmobNativeAd.
     */
    private NativeAdListener internalCallback = new NativeAdListener() {
        @Override
        public void onAdLoaded() {
            AdLogger.logLevelEvent("NativeLevel", "success_" + (currentIndex - 1));
            AdLogger.logEvent("NativeLevel load success in level_" + (currentIndex - 1));
            // The next load starts a fresh round from the first unit id, odds check included.
            currentIndex = 0;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailed() {
            AdLogger.logLevelEvent("NativeLevel", "fail" + (currentIndex - 1));
            AdLogger.logEvent("NativeLevel load failed in level_" + (currentIndex - 1));
            // Unlike in InterstitialLevel, a retry needs both a stored context and a stored
            // listener, so a load started with a null listener is never retried.
            if (context != null && listener != null) {
                loadNative(context, listener);
            }
        }

        @Override
        public void onAdClicked(String redirectUrl) {
            AdLogger.logEvent("NativeLevel click");
            try {
                // Only an attached ad is removed and released; otherwise a click changes nothing
                // here.
                if (nativeAd != null && nativeAd.getParent() instanceof ViewGroup) {
                    ((ViewGroup)nativeAd.getParent()).removeView(nativeAd);
                    release();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public NativeLevel(int percent, String[] adUnitIds, int startLoad) {
        super(percent, adUnitIds, startLoad);
    }

    /**
     * destroyAd also recycles the ad's bitmaps; the index is left as it is.
     */
    public void release() {
        try {
            context = null;
            listener = null;
            if (nativeAd != null) {
                nativeAd.destroyAd();
                nativeAd = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public AdmobNativeAd getNativeAd() {
        return nativeAd;
    }

    public void loadNative(Context context, AdListener listener) {
        if (context == null || adUnitIds == null || adUnitIds.length <= 0) {
            return;
        }
        if (currentIndex == 0 && !shouldLoad(context)) {
            return;
        }
        // After the last id has failed, the round ends here and the index returns to 0.
        if (currentIndex >= adUnitIds.length) {
            currentIndex = 0;
            AdLogger.logEvent("NativeLevel all ads load failed");
            return;
        }
        if (this.context == null) {
            this.context = context;
        }
        if (this.listener == null && listener != null) {
            this.listener = listener;
        }

        if (nativeAd != null) {
            try {
                // Detaching the callback first keeps late reports from the old ad from triggering
                // retries or resetting the index.
                nativeAd.setNativeAdLoadSuccessListener(null);
                nativeAd.destroyAd();
                nativeAd = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The unit id is passed to the constructor so it is set before loadAd sends the request.
        nativeAd = new AdmobNativeAd(context, adUnitIds[currentIndex++]);
        nativeAd.setNativeAdLoadSuccessListener(internalCallback);
        nativeAd.loadAd();
        AdLogger.logEvent("load native");
    }
}
