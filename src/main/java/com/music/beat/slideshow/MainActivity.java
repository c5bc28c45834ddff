/*
 * Shows a two-column staggered grid of fixed photo themes; tapping a tile logs an event and hands
 * its indices to PermissionHelper, which opens RhythmPhoto at once or after the user grants
 * permissions. Permission results come back through onRequestPermissionsResult, which forwards
 * them to PermissionHelper to finish a pending tap. On creation it also starts ad loading, shows
 * an interstitial and loads another. The back key may show one more interstitial, then needs a
 * second press within two seconds to exit.
 */
package com.music.beat.slideshow;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.music.beat.slideshow.ad.loader.AdLoader;
import com.music.beat.slideshow.interstitial.InterstitialAdHelper;
import com.music.beat.slideshow.interstitial.InterstitialAdLoader;
import com.music.beat.slideshow.rhythm.RhythmPhoto;
import com.music.beat.slideshow.util.EventLogger;
import com.music.beat.slideshow.util.ToastHelper;

import org.nordavia.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled once by loadThemes in onCreate; list order is grid order, and the adapter and click
     * handler both read it by position.
     */
    private List<ThemeItem> themes = new ArrayList<ThemeItem>();

    /**
     * Starts at -1 so the first back press always counts as more than two seconds after the last
     * one and shows the exit hint.
     */
    private long lastBackPressTime = -1;

    /**
     * Set on the first back press whether or not the ad shows, so only one back-key interstitial
     * is tried per activity instance.
     */
    private boolean adShown;

    private static class ThemeItem {
        private String title;
        private String imagePath;
        private int styleIndex;
        private int categoryIndex;
        /**
         * Width divided by height of the tile; onBindViewHolder divides the tile width by it to
         * get the height.
         */
        private float aspectRatio;
    }

    /**
     * Parameter order is style before category, unlike openRhythmPhoto, which takes category
     * first.
     */
    private void addTheme(String title, int styleIndex, int categoryIndex, String imagePath, float aspectRatio) {
        ThemeItem theme = new ThemeItem();
        theme.title = title;
        theme.imagePath = imagePath;
        theme.styleIndex = styleIndex;
        theme.categoryIndex = categoryIndex;
        theme.aspectRatio = aspectRatio;
        themes.add(theme);
    }

    /**
     * Appends on each call, so calling it twice would duplicate every tile; onCreate calls it
     * once.
     */
    private void loadThemes() {
        addTheme("Music", 1, 0, "rhythm/home/home_music.jpg", 0.582F);
        addTheme("Wreath", 0, 3, "rhythm/home/home_wreath.png", 1.07F);
        addTheme("Dolphin", 3, 2, "rhythm/home/home_dolphin.jpg", 0.715F);
        addTheme("Star", 0, 0, "rhythm/home/home_star.jpg", 0.7F);
        addTheme("Warm", 3, 3, "rhythm/home/home_warm.png", 0.686F);
        addTheme("Speed", 0, 2, "rhythm/home/home_speed.jpg", 0.75F);
        addTheme("Diwali", 4, 1, "rhythm/home/home_diwali.jpg", 0.66F);
        addTheme("Cute", 4, 3, "rhythm/home/home_cute.jpg", 0.795F);
        addTheme("Video", 4, 2, "rhythm/home/home_video.jpg", 1.02F);
        addTheme("Bubble", 2, 0, "rhythm/home/home_bubble.jpg", 0.611F);
        addTheme("Snow", 2, 4, "rhythm/home/home_snow.jpg", 0.772F);
        addTheme("Simple", 2, 3, "rhythm/home/home_simple.jpg", 0.669F);
        addTheme("Sweet", 0, 1, "rhythm/home/home_sweet.jpg", 1.0F);
        addTheme("Rock", 1, 2, "rhythm/home/home_rock.jpg", 0.84F);
        addTheme("Heart", 1, 3, "rhythm/home/home_heart.jpg", 0.696F);
        addTheme("Birthday", 1, 1, "rhythm/home/home_birthday.jpg", 0.673F);
        addTheme("Funny", 2, 2, "rhythm/home/home_funny.jpg", 0.82F);
        addTheme("Tail", 1, 4, "rhythm/home/home_tail.jpg", 0.729F);
        addTheme("Leaf", 3, 0, "rhythm/home/home_leaf.jpg", 0.798F);
        addTheme("Elephant", 3, 1, "rhythm/home/home_elephant.jpg", 1.07F);
        addTheme("Rain", 0, 4, "rhythm/home/hme_rain.jpg", 0.78F);
        addTheme("Emoji", 4, 0, "rhythm/home/home_emoji.jpg", 0.7F);
    }

    /**
     * Public so PermissionHelper can call it directly or after permissions are granted; the style
     * goes under "s_2" and the category under "s_1".
     */
    public void openRhythmPhoto(int categoryIndex, int styleIndex) {
        startActivity(new Intent(this, RhythmPhoto.class).putExtra("s_2", styleIndex).putExtra("s_1", categoryIndex));
        EventLogger.logEvent(MainActivity.this, "home_category", "button", "Rhythm");
    }

    class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        class ThemeViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView image;

            ThemeViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(2131296541);
                image = (ImageView) itemView.findViewById(2131296540);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position can be -1 or stale while the list is changing, so the
                        // bounds check keeps a tap during layout from indexing outside the list.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < themes.size()) {
                            ThemeItem theme = themes.get(position);
                            EventLogger.logEvent(MainActivity.this, "home", "home", theme.title);
                            PermissionHelper.startRhythmWithPermission(MainActivity.this, theme.categoryIndex, theme.styleIndex);
                        }
                    }
                });
            }
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131492927, parent, false));
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            ThemeItem theme = themes.get(position);
            holder.title.setText(theme.title);
            // Images load from the app's assets folder through Glide's file URI for assets.
            Glide.with(holder.itemView.getContext()).load("file:///android_asset/" + theme.imagePath)
                    .into(holder.image);
            try {
                int screenWidth = ScreenUtil.getScreenWidth(holder.itemView.getContext());
                // Half the screen minus 10dp matches the 5dp left and right margins the item
                // decoration adds, so two tiles fill the width; e.g. 1080px at density 3 gives 540
                // - 30 = 510px wide, and "Music" at 0.582 gets 510 / 0.582 = 876px tall.
                int itemWidth = screenWidth / 2 - ScreenUtil.dpToPx(holder.itemView.getContext(), 10);
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.width = itemWidth;
                lp.height = (int) (itemWidth / theme.aspectRatio);
                holder.itemView.setLayoutParams(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492895);

        // Ad loading starts before the grid is built.
        AdLoader.load(this);
        loadThemes();

        RecyclerView rvThemes = (RecyclerView) findViewById(2131296649);
        StaggeredGridLayoutManager staggeredGrd = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With no gap handling, items stay in the column they were first placed in instead of
        // being moved to fill gaps on scroll.
        staggeredGrd.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rvThemes.setLayoutManager(staggeredGrd);
        rvThemes.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int margin = ScreenUtil.dpToPx(MainActivity.this, 5);
                int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // the first row gets a double top margin
                if (itemPosition == 0 || itemPosition == 1) {
                    outRect.top = margin * 2;
                } else {
                    outRect.top = margin;
                }
                outRect.left = margin;
                outRect.right = margin;
                outRect.bottom = margin;
            }
        });
        rvThemes.setAdapter(new ThemeAdapter());

        // Shows an interstitial as soon as the home screen is created, then starts loading
        // another.
        InterstitialAdHelper interstitial = new InterstitialAdHelper(true, false);
        interstitial.show(this);

        InterstitialAdLoader.load(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed here, so the default back behaviour never runs; other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!adShown) {
                adShown = true;
                InterstitialAdHelper interstitial = new InterstitialAdHelper(true, true);
                // If the ad shows, this press only shows the ad and does not count toward exiting.
                if (interstitial.show(this)) {
                    return true;
                }
            }

            long currentTime = System.currentTimeMillis();
            // E.g. presses at 10000ms and 11500ms are 1500ms apart, so the second finishes; a gap
            // over 2000ms just restarts the hint.
            if ((currentTime - lastBackPressTime) > 2000) {
                lastBackPressTime = currentTime;
                ToastHelper.show(MainActivity.this, "Press again to exit", Toast.LENGTH_SHORT);
            } else {
                MainActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper runs the stored tap only if request code 0 comes back with every
        // permission granted.
        PermissionHelper.onPermissionsResult(this, requestCode, grantResults);
    }

}
