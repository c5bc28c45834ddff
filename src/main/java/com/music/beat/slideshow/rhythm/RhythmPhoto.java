/*
 * Lists the device's photos or videos from MediaStore, groups them by bucket name and also under
 * "Recent", and shows the groups as tabbed pages. onCreate reads the intent flags and starts a
 * CursorLoader. onCreateLoader chooses the query from photoMode. onLoadFinished resets the groups
 * and hands the cursor to loadImages or loadVideos, which fill mediaGroups and then call
 * setupPager. A tap either returns the path to the caller or opens RhythmActivity. A banner ad is
 * loaded only outside result mode and is released in onDestroy.
 */
package com.music.beat.slideshow.rhythm;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.ad.c.AdLevelManager;
import com.music.beat.slideshow.ad.c.BannerLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RhythmPhoto extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * loadImages reads date_modified, orientation and _size with getColumnIndexOrThrow, so
     * dropping any of them here makes the first row throw and the scan stop without a pager.
     */
    private static final String[] IMAGE_PROJECTION = {"_id", "_data", "bucket_id", "bucket_display_name", "orientation", "_size", "date_modified"};
    /**
     * duration must stay here because both the loader selection and loadVideos rely on it.
     */
    private static final String[] VIDEO_PROJECTION = {"_data", "_id", "duration", "datetaken", "bucket_id", "bucket_display_name", "_size"};

    TabLayout tabLayout;
    /**
     * Must be read from the intent before initLoader runs, because onCreateLoader picks the URI,
     * projection, selection and sort order from it.
     */
    private boolean photoMode = true;
    /**
     * Keys are bucket display names plus "Recent"; this same map instance is passed to
     * CategoryPagerAdapter.
     */
    private Map<String, List<MediaItem>> mediaGroups = new HashMap<>();
    /**
     * When true, the screen acts as a picker: no banner is loaded, and a tap returns the chosen
     * path to the caller.
     */
    private boolean resultMode = false;
    private BannerLevel bannerAd;

    private void loadBannerAd() {
        FrameLayout container = findViewById(R.id.temp_frame);
        // A null level means no banner is requested at all.
        bannerAd = AdLevelManager.getInstance().getBannerLevel("GALLERY_BANNER");
        if (bannerAd != null) {
            bannerAd.loadBanner(this, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // onDestroy nulls bannerAd, so a callback that arrives after the activity is
                    // destroyed does nothing.
                    if (bannerAd == null) return;
                    AdView adView = bannerAd.getAdView();
                    if (adView != null && container != null) {
                        // The container is cleared first so that repeated onAdLoaded calls leave
                        // only one ad view in it.
                        container.removeAllViews();
                        container.addView(adView);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Seeded so the "Recent" group exists before the first load; onLoadFinished recreates it
        // on every delivery.
        mediaGroups.put("Recent", new ArrayList<MediaItem>());
        resultMode = getIntent().getBooleanExtra("rhythm_user_result", false);
        photoMode = getIntent().getBooleanExtra("mode_photo", true);

        TextView titleText = findViewById(R.id.tv_title);
        if (titleText != null) {
            titleText.setText(photoMode ? "Photos" : "Videos");
        }

        // LoaderManager reuses an existing loader with this id across configuration changes
        // instead of running a new query, and onLoadFinished then receives the cursor.
        LoaderManager.getInstance(this).initLoader(18, null, this);
        if (!resultMode) {
            // A failure during layout or ad setup is printed and swallowed, so the media list
            // still appears.
            try {
                setupLayout();
                loadBannerAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupLayout() {
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A reload (the media store changed) delivers every row again, so the groups and the
        // pager are built afresh from this cursor.
        mediaGroups.clear();
        mediaGroups.put("Recent", new ArrayList<MediaItem>());
        tabLayout = null;
        if (photoMode) {
            loadImages(data);
        } else {
            loadVideos(data);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        CursorLoader loader = new CursorLoader(this);
        String sortOrder;

        if (photoMode) {
            loader.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            loader.setProjection(IMAGE_PROJECTION);
            // date_modified is stored in seconds; the newest images come first.
            sortOrder = "date_modified DESC";
        } else {
            loader.setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            loader.setProjection(VIDEO_PROJECTION);
            // MediaStore video duration is in milliseconds, so this removes clips shorter than one
            // second: a 999 ms clip is left out and a 1000 ms clip is kept.
            loader.setSelection("duration > 999");
            sortOrder = "datetaken DESC";
        }

        loader.setSortOrder(sortOrder);
        return loader;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    private void showEmptyState() {
        TextView emptyText = findViewById(R.id.tv_empty);
        if (emptyText != null) {
            emptyText.setText(R.string.media_empty);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns each row into a MediaItem and files it under its bucket and under "Recent", then
     * builds the pager. A null or closed cursor shows the load error, and a cursor with no rows
     * shows the empty state; neither case builds a pager.
     */
    private void loadImages(Cursor cursor) {
        try {
            if (cursor == null || cursor.isClosed()) {
                showLoadError();
                return;
            }

            if (!cursor.moveToFirst()) {
                showEmptyState();
                return;
            }

            do {
                MediaItem mediaItem = new MediaItem();
                int idColumn = cursor.getColumnIndex("_id");
                int dataColumn = cursor.getColumnIndex("_data");
                int bucketIdColumn = cursor.getColumnIndex("bucket_id");
                int bucketNameColumn = cursor.getColumnIndex("bucket_display_name");
                // If this column is missing it throws, the catch below abandons the scan before
                // setupPager, and any items already added stay in mediaGroups.
                int dateColumn = cursor.getColumnIndexOrThrow("date_modified");
                int orientationColumn = cursor.getColumnIndexOrThrow("orientation");
                int sizeColumn = cursor.getColumnIndexOrThrow("_size");

                mediaItem.setId(String.valueOf(cursor.getInt(idColumn)));
                mediaItem.setPath(cursor.getString(dataColumn));
                mediaItem.setBucket(cursor.getString(bucketIdColumn));

                String bucketName = cursor.getString(bucketNameColumn);
                mediaItem.setName(bucketName);
                // Converts seconds to milliseconds (for example, 5 becomes 5000) so images use the
                // same unit as the video datetaken value.
                mediaItem.setDateTaken(cursor.getLong(dateColumn) * 1000L);
                mediaItem.setOrientation(cursor.getInt(orientationColumn));
                mediaItem.setSize(cursor.getInt(sizeColumn));

                // Only absolute file paths are kept; a row with a null or relative _data is
                // skipped everywhere, including "Recent".
                if (mediaItem.getPath() != null && mediaItem.getPath().startsWith("/")) {
                    // The first item of a bucket creates its list, and later items append to it.
                    if (mediaGroups.containsKey(bucketName)) {
                        List<MediaItem> items = mediaGroups.get(bucketName);
                        if (items != null) {
                            items.add(mediaItem);
                        }
                    } else {
                        List<MediaItem> items = new ArrayList<MediaItem>();
                        items.add(mediaItem);
                        mediaGroups.put(bucketName, items);
                    }

                    // "Recent" receives every kept item in cursor order, which is newest first
                    // because of the loader's sort order.
                    List<MediaItem> recentItems = mediaGroups.get("Recent");
                    if (recentItems != null) {
                        recentItems.add(mediaItem);
                    }
                }
            } while (cursor.moveToNext());

            setupPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as loadImages but builds VideoItem objects; they fit in the same
     * lists because VideoItem extends MediaItem.
     */
    private void loadVideos(Cursor cursor) {
        try {
            if (cursor == null || cursor.isClosed()) {
                showLoadError();
                return;
            }

            if (!cursor.moveToFirst()) {
                showEmptyState();
                return;
            }

            do {
                VideoItem videoItem = new VideoItem();
                int idColumn = cursor.getColumnIndex("_id");
                int pathColumn = cursor.getColumnIndex("_data");
                int bucketIdColumn = cursor.getColumnIndex("bucket_id");
                int bucketNameColumn = cursor.getColumnIndex("bucket_display_name");
                int dateColumn = cursor.getColumnIndexOrThrow("datetaken");
                int sizeColumn = cursor.getColumnIndexOrThrow("_size");
                int durationColumn = cursor.getColumnIndexOrThrow("duration");

                videoItem.setId(String.valueOf(cursor.getInt(idColumn)));
                videoItem.setPath(cursor.getString(pathColumn));
                videoItem.setBucket(cursor.getString(bucketIdColumn));

                String bucketName = cursor.getString(bucketNameColumn);
                videoItem.setName(bucketName);
                // datetaken is already in milliseconds, the scale the image date is brought to.
                videoItem.setDateTaken(cursor.getLong(dateColumn));
                videoItem.setDuration(cursor.getLong(durationColumn));
                videoItem.setSize(cursor.getInt(sizeColumn));

                if (videoItem.getPath() != null && videoItem.getPath().startsWith("/")) {
                    if (mediaGroups.containsKey(bucketName)) {
                        List<MediaItem> items = mediaGroups.get(bucketName);
                        if (items != null) {
                            items.add(videoItem);
                        }
                    } else {
                        List<MediaItem> items = new ArrayList<MediaItem>();
                        items.add(videoItem);
                        mediaGroups.put(bucketName, items);
                    }

                    List<MediaItem> recentItems = mediaGroups.get("Recent");
                    if (recentItems != null) {
                        recentItems.add(videoItem);
                    }
                }
            } while (cursor.moveToNext());

            setupPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same tv_empty view as showEmptyState; only the message differs.
     */
    private void showLoadError() {
        TextView emptyText = findViewById(R.id.tv_empty);
        if (emptyText != null) {
            emptyText.setText(R.string.media_load_error);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void setupPager() {
        if (mediaGroups == null || mediaGroups.size() <= 0) {
            return;
        }
        // The pager is built once per load: onLoadFinished clears tabLayout, so a reload replaces
        // the pages and new buckets become new tabs.
        if (tabLayout == null) {
            tabLayout = findViewById(R.id.tableLayout);
            ViewPager viewPager = findViewById(R.id.viewpager1);
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new CategoryPagerAdapter(mediaGroups, new PhotoGridAdapter.OnPhotoClickListener() {
                @Override
                public void onPhotoClick(MediaItem item) {
                    // Taps on an item with no usable path are ignored.
                    if (item == null || TextUtils.isEmpty(item.getPath())) {
                        return;
                    }
                    if (resultMode) {
                        // In picker mode, the path goes back under "rhythm_user" with RESULT_OK
                        // and the screen closes.
                        setResult(RESULT_OK, new Intent().putExtra("rhythm_user", item.getPath()));
                        finish();
                    } else if (item instanceof VideoItem) {
                        onVideoSelected((VideoItem) item);
                    } else {
                        try {
                            // Otherwise the photo path is forwarded to RhythmActivity together
                            // with s_1 and s_2 from this activity's intent, each 0 if absent; a
                            // launch failure is printed and swallowed.
                            startActivity(new Intent(RhythmPhoto.this, RhythmActivity.class)
                                    .putExtra("rhythm_user", item.getPath())
                                    .putExtra("s_2", getIntent().getIntExtra("s_2", 0))
                                    .putExtra("s_1", getIntent().getIntExtra("s_1", 0)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }));
            // Tab titles come from the pager adapter's page titles.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void onVideoSelected(VideoItem item) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Adds a duration in milliseconds; as a subclass, a video shares the group lists with photos,
     * and the click handler tells the two apart with instanceof.
     */
    public class VideoItem extends MediaItem {
        long duration;

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner and nulls the field before super.onDestroy, so a pending onAdLoaded
        // sees null and returns.
        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
        super.onDestroy();
    }

    /**
     * One media row. dateTaken is in milliseconds for both images and videos, and name holds the
     * bucket display name, not the file name.
     */
    public class MediaItem {
        long dateTaken;
        String id;
        String name;
        int orientation;
        int size;
        String path;
        String bucket;

        public String getPath() {
            return this.path;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setDateTaken(long dateTaken) {
            this.dateTaken = dateTaken;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
