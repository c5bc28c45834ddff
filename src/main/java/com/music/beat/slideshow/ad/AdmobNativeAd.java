/*
 * A FrameLayout that shows a loading layout, requests one AdMob native ad, and, when the ad
 * arrives, replaces that layout with a filled-in NativeAdView. initViews inflates the ad view
 * once, detached from any parent. requestNativeAd builds an AdLoader for adUnitId; populateAdView
 * binds the ad's assets into the ad view, and showAdView attaches it and reports success. Clicks
 * and load failures come back through an AdListener, and every outcome goes to the one
 * NativeAdListener set with setNativeAdLoadSuccessListener. destroyAd tears down the shown ad and
 * clears its images.
 */
package com.music.beat.slideshow.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.music.beat.slideshow.R;

public class AdmobNativeAd extends FrameLayout {
    /**
     * Null until the first ad arrives, then the same object as inflatedAdView; showAdView does
     * nothing while it is null.
     */
    private NativeAdView displayedAdView;
    /**
     * Inflated once per instance with no parent, and refilled by every later load.
     */
    private NativeAdView inflatedAdView;
    private RelativeLayout mediaContainer;
    private TextView headlineView;
    private ImageView iconView;
    private TextView bodyView;
    private ImageView secondaryImage;
    private Bitmap iconBitmap;
    private Bitmap imageBitmap;
    private View adChoicesIcon;
    private NativeAdListener loadListener;
    /**
     * Read when requestNativeAd builds its AdLoader, so a new id only affects requests made after
     * setAdUnitId.
     */
    private String adUnitId = "download_native";//广告位id
    /**
     * Set only by showAdView after the ad view is attached; nothing in this class sets it back to
     * false.
     */
    private boolean loaded = false;
    private Handler handler = new Handler();
    private Context context;
    private int defaultWidth = 320;
    /**
     * Once true, showAdView returns before adding the view or notifying, so a second successful
     * load refills the attached view but does not call onAdLoaded again.
     */
    boolean viewAdded = false;

    public AdmobNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AdmobNativeAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The unit id is set before initViews so it is in place before loadAd can be called.
     */
    public AdmobNativeAd(Context context, String adUnitId) {
        super(context);
        this.context = context;
        setAdUnitId(adUnitId);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.download_ad_load, this, true);
        // Inflated with a null parent, so it stays detached until showAdView adds it; the cast
        // needs the layout's root to be a NativeAdView.
        inflatedAdView = (NativeAdView) layoutInflater.inflate(R.layout.admob_native_ad_download, null);
        mediaContainer = inflatedAdView.findViewById(R.id.ad_media_container);
        headlineView = inflatedAdView.findViewById(R.id.ad_download_title);
        iconView = inflatedAdView.findViewById(R.id.ad_app_icon);
        bodyView = inflatedAdView.findViewById(R.id.ad_body);
        secondaryImage = inflatedAdView.findViewById(R.id.ad_image);
        adChoicesIcon = inflatedAdView.findViewById(R.id.focus_layout);
    }

    /**
     * Populates a NativeAdView with data from the given NativeAd.
     *
     * @param nativeAd the object containing the ad's assets
     */
    private void populateAdView(NativeAd nativeAd,
                                NativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        // Registering the MediaView lets the SDK render the ad's main image or video into it.
        adView.setMediaView(mediaView);
        mediaView.setVisibility(VISIBLE);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_download_title));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_download_btn));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body is made INVISIBLE and keeps its space in the layout, whereas a missing
        // icon below is made GONE and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // The cast below requires the ad_download_btn view to be a TextView or a subclass of it,
        // such as a Button.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(VISIBLE);
        }

        // Bind the native ad to the populated view.
        adView.setNativeAd(nativeAd);
    }

    private void showAdView() {//展示广告
        try {
            if (displayedAdView == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (viewAdded) {
                return;
            }
            // Clears the placeholder inflated by initViews, so only the ad view remains.
            removeAllViews();
            addView(displayedAdView, layoutParams);
            displayedAdView.setVisibility(VISIBLE);
            displayedAdView.invalidate();
            viewAdded = true;
            loaded = true;
            // The listener is optional; loaded still records success for getIsSuccess when none is
            // set.
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from destroying the SDK view are ignored so the image cleanup below still runs, and
     * the recycled checks make a second call harmless. The view stays attached and the flags keep
     * their values.
     */
    public void destroyAd() {//销毁广告
        try {
            if (displayedAdView != null) {
                displayedAdView.destroy();
            }
        } catch (Throwable e) {
        }
        iconView.setImageBitmap(null);
        secondaryImage.setImageBitmap(null);
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }

    public String getClassName() {
        return "AdmobNaitveDownloadAd";
    }

    /**
     * Reflects only this container's visibility, so it is true while the placeholder shows and no
     * ad has loaded.
     */
    public boolean getIsShow() {
        return this.getVisibility() == View.VISIBLE;
    }

    /**
     * True once showAdView has attached an ad; a failed load does not change it.
     */
    public boolean getIsSuccess() {
        return this.loaded;
    }

    public void loadAd() {//加载广告
        requestNativeAd();
    }

    /**
     * Each call builds a new AdLoader with the current adUnitId and sends one request. Success
     * arrives through the forNativeAd callback, while clicks and failures arrive through the
     * AdListener below.
     */
    public void requestNativeAd() {//请求广告
        Log.d("AdmobNaitveDownloadAd", " load");
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        Log.d("AdmobNaitveDownloadAd", "load pid=" + adUnitId);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        Log.d("AdmobNaitveDownloadAd", "loaded");
                        try {
                            //拿到的广告
                            // The same inflated view is reused, so a later load overwrites the
                            // assets shown by an earlier one.
                            displayedAdView = inflatedAdView;
                            populateAdView(unifiedNativeAd, inflatedAdView);
                            // showAdView tells the listener onAdLoaded when it attaches the view.
                            showAdView();//展示广告
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d("AdmobNaitveDownloadAd", "native onAdClicked");
                if (loadListener != null) {
                    // No redirect url is available here, so onAdClicked always gets an empty
                    // string.
                    loadListener.onAdClicked("");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // A failure leaves the placeholder in place and the flags untouched; only the
                // listener hears of it.
                if (loadListener != null) {
                    loadListener.onAdFailed();
                }
            }
        };
        // build() turns the configured builder into an AdLoader, and loadAd sends the request; the
        // result comes back asynchronously.
        builder.withAdListener(adListener).build().loadAd(
                new AdRequest.Builder().build());//发出广告请求
    }

    public void setBigImageLightShow(boolean lightShow) {
    }

    /**
     * Passing null clears the listener, which NativeLevel does before destroying a replaced ad so
     * that late callbacks are dropped.
     */
    public void setNativeAdLoadSuccessListener(NativeAdListener nativeAdLoadSuccessListener) {
        loadListener = nativeAdLoadSuccessListener;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }
}
