/*
 * Shows a finished video, passed as a file path in the "uri" extra, and lets the user open or
 * share it, go home, or start one of several preset styles. Sharing needs a media-store URI.
 * onCreate starts a scan whose result is cached in scannedUri, and shareToApp uses that cache or,
 * if the scan hasn't finished, scans again and shares from the callback. The preset list is sized
 * to the scroll view after layout, and only then is the native ad requested; an interstitial is
 * attempted one second after creation.
 */
package com.music.beat.slideshow.rhythm;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.music.beat.slideshow.MainActivity;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.ad.AdmobNativeAd;
import com.music.beat.slideshow.ad.c.AdLevelManager;
import com.music.beat.slideshow.ad.c.NativeLevel;
import com.music.beat.slideshow.interstitial.InterstitialAdHelper;
import com.music.beat.slideshow.util.ToastHelper;
import com.music.beat.slideshow.widget.GlideRoundTransform;

import org.nordavia.lib.app.AppUtil;
import org.nordavia.lib.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RhythmShareActivity extends AppCompatActivity {

    private ConstraintLayout contentLayout;
    /**
     * Set in loadNativeAd and cleared in onDestroy; the load callback re-checks it, so a callback
     * that arrives after onDestroy adds no view.
     */
    private NativeLevel nativeAd;
    /**
     * Preset entries in display order; ShareItemAdapter reads positions straight from this list.
     */
    private List<ShareItem> shareItems = new ArrayList<>();

    private void addShareItem(String title, int styleIndex, int categoryIndex, String imageName, float aspectRatio) {
        ShareItem item = new ShareItem();
        item.title = title;
        item.iconPath = imageName;
        item.styleIndex = styleIndex;
        item.categoryIndex = categoryIndex;
        item.aspectRatio = aspectRatio;
        shareItems.add(item);
    }

    private void loadNativeAd() {
        // If no "SHARE_NATIVE" slot is available, the ad frame is left untouched.
        nativeAd = AdLevelManager.getInstance().getNativeLevel("SHARE_NATIVE");
        if (nativeAd == null) return;
        nativeAd.loadNative(this, new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    if (nativeAd != null) {
                        FrameLayout frame = findViewById(R.id.frame);
                        AdmobNativeAd adView = nativeAd.getNativeAd();
                        // The frame becomes visible only once an ad view exists; without an ad it
                        // keeps its layout visibility.
                        if (frame != null && adView != null) {
                            frame.setVisibility(View.VISIBLE);
                            frame.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupShareList() {
        // Arguments are title, style index, category index, asset image path and width-to-height
        // ratio; the ratio sets each card's height in ShareItemAdapter.
        addShareItem("Wreath", 0, 3, "rhythm/home/home_wreath.png", 1.07f);
        addShareItem("Dolphin", 3, 2, "rhythm/home/home_dolphin.jpg", 0.715f);
        addShareItem("Warm", 3, 3, "rhythm/home/home_warm.png", 0.686f);
        addShareItem("Video", 4, 2, "rhythm/home/home_video.jpg", 1.02f);
        addShareItem("Sweet", 0, 1, "rhythm/home/home_sweet.jpg", 1f);
        addShareItem("Tail", 1, 4, "rhythm/home/home_tail.jpg", 0.729f);

        RecyclerView shareRecView = findViewById(R.id.share);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps cards from being moved between the two columns to even out gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        shareRecView.setLayoutManager(layoutManager);
        shareRecView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With 5 dp on left and right, each card uses 10 dp of horizontal space, which
                // ShareItemAdapter subtracts from the half-screen width; positions 0 and 1 are the
                // first row of the two columns.
                int spacing = ScreenUtil.dp2px(RhythmShareActivity.this, 5);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = lp.getViewLayoutPosition();
                // the first two items get double top spacing
                if (position == 0 || position == 1) {
                    outRect.top = spacing * 2;
                } else {
                    outRect.top = spacing;
                }
                outRect.left = outRect.right = outRect.bottom = spacing;
            }
        });
        ShareItemAdapter adapter = new ShareItemAdapter();
        shareRecView.setAdapter(adapter);

        final ScrollView scrollView = findViewById(R.id.scrollView);
        // Posting defers the sizing until the scroll view has been laid out and getWidth and
        // getHeight return real sizes.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int width = scrollView.getWidth();
                    int height = scrollView.getHeight();
                    View shareList = findViewById(R.id.share);
                    ViewGroup.LayoutParams lp = shareList.getLayoutParams();
                    // Sizes the list to exactly the visible area of the scroll view.
                    lp.width = width;
                    lp.height = height;
                    shareList.setLayoutParams(lp);
                    // The native ad is requested only after this sizing has run.
                    loadNativeAd();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Content URI from the first media scan; null until that scan finishes, or if the scan returns
     * no URI.
     */
    private Uri scannedUri;

    private void scanMedia(String path) {
        try {
            // The scan registers the file with the media store so a share intent can carry its
            // URI; a failure is ignored and leaves scannedUri null.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            scannedUri = uri;
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * One listener serves all five share buttons and picks the target package by view id.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.gallery) {
                // no target package: the system picks the app
                shareToApp(null);
            } else if (id == R.id.facebook) {
                shareToApp("com.facebook.katana");
            } else if (id == R.id.instagram) {
                shareToApp("com.instagram.android");
            } else if (id == R.id.twitter) {
                shareToApp("com.twitter.android");
            } else if (id == R.id.youtube) {
                shareToApp("com.google.android.youtube");
            }
        }
    };

    private void bindShareButtons() {
        findViewById(R.id.youtube).setOnClickListener(shareClickListener);
        findViewById(R.id.facebook).setOnClickListener(shareClickListener);
        findViewById(R.id.twitter).setOnClickListener(shareClickListener);
        findViewById(R.id.instagram).setOnClickListener(shareClickListener);
        findViewById(R.id.gallery).setOnClickListener(shareClickListener);

    }

    public Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, "com.music.beat.slideshow.fileprovider", file);
        } else return Uri.fromFile(file);
    }

    private void openVideo(Uri uri) {
        if (uri != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Grants the chosen player read access to the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "video/*");
                startActivity(Intent.createChooser(intent, "open video with:"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_share_home);

        // Despite its key, the extra is used as a filesystem path by Glide, File and the scanner.
        videoPath = getIntent().getStringExtra("uri");
        // With no path, the thumbnail and path text stay unset, and shareToApp returns early.
        if (!TextUtils.isEmpty(videoPath)) {
            TextView text = findViewById(R.id.path);
            text.setText(videoPath);

            ImageView thumbnail = findViewById(R.id.thumbnail);
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new GlideRoundTransform(ScreenUtil.dp2px(this, 5)));
            Glide.with(this).load(videoPath).apply(options).into(thumbnail);

            // Starting the scan here gives it time to finish before the user taps a share button.
            scanMedia(videoPath);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(getFileUri(new File(videoPath)));
                }
            });
        }

        contentLayout = findViewById(R.id.contentLayout);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RhythmShareActivity.this, MainActivity.class);
                // CLEAR_TOP with NEW_TASK clears the activities above an existing MainActivity
                // instead of stacking another copy on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });

        bindShareButtons();

        // The interstitial waits one second and is skipped if the activity is already finishing by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        new InterstitialAdHelper(false, false).show(RhythmShareActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
        // Runs after the buttons are bound; its posted runnable also starts the native ad load.
        setupShareList();
    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling the ad also stops a late onAdLoaded from adding the view.
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
        super.onDestroy();
    }

    private void shareVideoTo(String to, Uri uri) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The stream URI is either the cached scan result or the one handed to the scan
            // callback in shareToApp.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage(to);
            shareIntent.setType("video/mp4");
            shareIntent.putExtra(Intent.EXTRA_TITLE, "Share Video");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            // A missing target activity throws and is caught here, so a failed share shows nothing
            // to the user.
            startActivityForResult(shareIntent, 10001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: a null path or a missing file ends silently, and a named package that
     * is not installed shows a toast. Then the cached scan URI is used if present; otherwise a
     * fresh scan shares from its callback once the media store returns a URI.
     */
    public void shareToApp(final String to) {
        try {
            if (videoPath == null) {
                return;
            }
            File file = new File(videoPath);
            if (!file.exists()) {
                return;
            }
            // An empty or null package skips the install check, which is how the gallery button
            // reaches the share.
            if (!TextUtils.isEmpty(to) && !AppUtil.isInstalled(this, to)) {
                ToastHelper.show(this, "app not install", Toast.LENGTH_LONG);
                return;
            }

            try {
                if (scannedUri != null) {
                    shareVideoTo(to, scannedUri);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{videoPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // A scan that yields no URI ends with no share and no message.
                                if (uri != null) {
                                    shareVideoTo(to, uri);
                                }
                            }
                        });
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One preset card: a title, an asset icon path, the two indexes sent to RhythmPhoto, and a
     * width-to-height ratio.
     */
    private static class ShareItem {
        private String title, iconPath;
        private int styleIndex, categoryIndex;
        private float aspectRatio;
    }

    class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.ShareItemViewHolder> {

        @Override
        public void onBindViewHolder(ShareItemViewHolder holder, int position) {
            ShareItem item = shareItems.get(position);
            holder.titleView.setText(item.title);
            Glide.with(holder.itemView.getContext()).load("file:///android_asset/" + item.iconPath).into(holder.iconView);
            try {
                // Card width is half the screen minus the 10 dp taken by left and right
                // decoration, e.g. 1080 px at 3x density gives 540 − 30 = 510 px, and the
                // "Dolphin" ratio 0.715 gives a height of 713 px.
                int imgWidth = ScreenUtil.getScreenWidth(holder.itemView.getContext()) / 2;
                imgWidth -= ScreenUtil.dp2px(holder.itemView.getContext(), 10);
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.width = imgWidth;
                lp.height = (int) (imgWidth / item.aspectRatio);
                holder.itemView.setLayoutParams(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_share_rhythm_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return shareItems.size();
        }

        class ShareItemViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView iconView;

            ShareItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                iconView = itemView.findViewById(R.id.icon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        // Guards against NO_POSITION (-1) while the list is changing.
                        if (position >= 0 && position < shareItems.size()) {
                            ShareItem item = shareItems.get(position);
                            Intent i = new Intent(RhythmShareActivity.this, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Intent photoIntent = new Intent(RhythmShareActivity.this, RhythmPhoto.class)
                                    .putExtra("s_2", item.styleIndex)
                                    .putExtra("s_1", item.categoryIndex);

                            // Starts the main screen first and the photo screen on top of it, so
                            // pressing back from the photo screen goes to the main screen. The
                            // style and category indexes travel as "s_2" and "s_1".
                            startActivities(new Intent[]{i, photoIntent});
                        }
                    }
                });
            }
        }
    }
}
