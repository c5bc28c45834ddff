/*
 * Displays the downloaded-music layout and wires its back button to finish the activity;
 * everything else on this screen comes from the inflated layout.
 */
package com.music.beat.slideshow.music;

import android.os.Bundle;
import android.view.View;

import com.music.beat.slideshow.R;
import com.music.beat.slideshow.activity.BaseActivity;

public class MusicHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_downloaded_history);
        findViewById(R.id.history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
