package com.music.beat.slideshow.ad;

/**
 * Callbacks from AdmobNativeAd to its owner.
 */
public interface NativeAdListener {
    void onAdLoaded();
    void onAdFailed();
    void onAdClicked(String redirectUrl);
}
