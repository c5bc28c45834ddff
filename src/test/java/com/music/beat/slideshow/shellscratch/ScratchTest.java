package com.music.beat.slideshow.shellscratch;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.widget.ImageView;
import android.graphics.drawable.*;
import com.music.beat.slideshow.R;
import com.music.beat.slideshow.MainActivity;
import com.music.beat.slideshow.activity.LauncherActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() {
        System.setProperty("material.server", "http://127.0.0.1:9");
        System.out.println("CTM0 " + System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        System.out.println("CTM1 " + System.currentTimeMillis());
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ImageView gif = a.findViewById(R.id.gif_splash);
        Drawable d = gif.getDrawable();
        System.out.println("DRAW " + d + " " + d.getIntrinsicWidth());
        if (d instanceof BitmapDrawable) System.out.println("PIX " + Integer.toHexString(((BitmapDrawable) d).getBitmap().getPixel(24,24)));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.Toast.makeText(m, "x", 0).show();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }
}
