/*
 * Settings screen where one click listener serves four views, telling them apart by view id. The
 * ids must match those registered in onCreate: the share view opens a share chooser, another opens
 * the link from AppInfo in a chooser, another starts an email to the AppInfo address with the
 * subject "Contact us!", and the back view finishes the activity. A click from any view whose id
 * is not in the switch does nothing.
 */
package com.music.beat.slideshow;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.music.beat.slideshow.util.AppInfo;
import com.music.beat.slideshow.util.ShareUtil;

public class SettingActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296867:
                ShareUtil.shareApp(SettingActivity.this,
                        "Share with");
                break;
            case 2131296271:
                ShareUtil.openLink(
                        SettingActivity.this,
                        AppInfo.getLink(),
                        "Open with");
                break;
            case 2131296424:
                ShareUtil.sendEmail(SettingActivity.this,
                        AppInfo.getEmail(), "",
                        "Contact us!", "");
                break;
            case 2131296866:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492900);

        findViewById(2131296866).setOnClickListener(this);// back button
        findViewById(2131296867).setOnClickListener(this);// share with
        findViewById(2131296271).setOnClickListener(this);// open link
        findViewById(2131296424).setOnClickListener(this);// Contact us


    }
}
