/*
 * Splash screen that, on creation, sets up an underlined privacy-policy link, starts the music
 * repository loading and ad work, and queues timed steps on a main-thread handler. The GIF view
 * changes image at 1000ms and 1500ms, another view slides in from the right between 1000ms and
 * 2000ms, and at 2300ms MainActivity is started and the splash finishes. onDestroy removes all
 * four queued steps, so leaving early neither launches MainActivity nor touches views afterwards.
 */
package com.music.beat.slideshow.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.music.beat.slideshow.MainActivity;
import com.music.beat.slideshow.ad.AdManager;
import com.music.beat.slideshow.interstitial.InterstitialAdLoader;
import com.cynefen.videoeditor.material.store.music.MusicRepository;

import org.nordavia.lib.util.ScreenUtil;

import pl.droidsonroids.gif.GifImageView;

public class LauncherActivity extends AppCompatActivity {

    private View animatedView;
    private GifImageView gifView;

    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(LauncherActivity.this, MainActivity.class));
            // Finishing here removes the splash from the back stack, so back from the home screen
            // does not return to it.
            LauncherActivity.this.finish();
        }
    };

    private Runnable gifFrameOneRunnable = new Runnable() {
        @Override
        public void run() {
            if (gifView != null) {
                gifView.setImageResource(2131558425);
            }
        }
    };
    private Runnable gifFrameTwoRunnable = new Runnable() {
        @Override
        public void run() {
            if (gifView != null) {
                gifView.setImageResource(2131558407);
            }
        }
    };

    private Runnable slideInRunnable = new Runnable() {

        @Override
        public void run() {
            if (animatedView != null) {
                animatedView.setVisibility(View.VISIBLE);
                animatedView.setBackgroundResource(2131558410);

                int windowWidth = ScreenUtil.getScreenWidth(LauncherActivity.this);
                ScreenUtil.dpToPx(LauncherActivity.this, 241);

                // slide in from the right edge of the screen
                TranslateAnimation anim = new TranslateAnimation(windowWidth, 0, 0, 0);
                // Started at the 1000ms mark, the one-second slide ends at 2000ms, 300ms before
                // the launch step.
                anim.setDuration(1000);
                animatedView.startAnimation(anim);
            }
        }
    };

    /**
     * Created while the activity is constructed, so its callbacks run on the main thread, where
     * the views may be touched.
     */
    private Handler handler = new Handler();

    private void initMaterialStore() {
        MusicRepository.getInstance().load(getApplicationContext());
    }

    private void setupPrivacyLink() {
        TextView tvPrivacy = (TextView) findViewById(2131296533);
        tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("http://203.0.113.10/policy/privacy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Throwable ex) {

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492893);

        setupPrivacyLink();
        initMaterialStore();

        // GIF view
        gifView = (GifImageView) findViewById(2131296538);
        animatedView = findViewById(2131296543);

        handler.postDelayed(gifFrameOneRunnable, 1000);

        handler.postDelayed(gifFrameTwoRunnable, 1500);

        handler.postDelayed(slideInRunnable, 1000);

        handler.postDelayed(launchRunnable, 2300);


        AdManager.getInstance(getApplicationContext()).start(this);

        InterstitialAdLoader.load(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops a splash that is destroyed before 2300ms from starting
        // MainActivity on its own.
        if (handler != null) {
            handler.removeCallbacks(launchRunnable);
            handler.removeCallbacks(gifFrameOneRunnable);
            handler.removeCallbacks(slideInRunnable);
            handler.removeCallbacks(gifFrameTwoRunnable);
        }
    }
}
