/*
 * Starts the catalogue server on the stub track folder and passes its returned string to the app
 * through the material.server property, which tearDown clears. Permissions are granted before the
 * splash activity is built. The test then advances the paused main looper, follows the recorded
 * intent into MainActivity and finds the first RecyclerView in the window. It binds each position
 * to read its title and draws the whole decor view into a PNG. The helper layout must run after
 * each scroll, because rows are bound only by a layout pass.
 */
package com.music.beat.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.beat.slideshow.activity.LauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import materialserver.MaterialServer;

/**
 * The app's start, with Robolectric as its host: the catalogue server replacement on 127.0.0.1, the permissions a user
 * grants, LauncherActivity, the splash delay, then the home grid it opens. Prints the grid's titles and saves
 * target/screen.png. README: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @After
    public void tearDown() {
        // Cleared so later tests in the same JVM do not inherit this server.
        System.clearProperty("material.server");
    }

    @Test
    public void launcherOpensTheHomeGridOfThemes() throws Exception {
        System.setProperty("material.server", MaterialServer.start(new File("stubs/materialserver/tracks"), 0));
        // Granted before launch so the splash sees them already held and asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advances the main looper's clock 2400 ms, which this test expects to be long enough for
        // the splash's delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        // Robolectric records started intents instead of launching them; the test launches the
        // next activity itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches the window, which gives the decor view a real size for measuring and
        // drawing.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = home.getWindow().getDecorView();
        RecyclerView grid = findGrid(decor);
        assertNotNull(grid);
        // The test expects 22 themes, with Music first and Emoji last.
        assertEquals(22, grid.getAdapter().getItemCount());

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // A RecyclerView binds holders only for positions it has laid out. Without the scroll
            // and layout, findViewHolderForAdapterPosition would return null for rows off screen.
            grid.scrollToPosition(i);
            layout(decor);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            titles.add(String.valueOf(((TextView) holder.itemView.findViewById(2131296541)).getText()));
        }
        System.out.println("Home grid: " + titles);
        assertEquals("Music", titles.get(0));
        assertEquals("Emoji", titles.get(21));

        // Returns to the top so the saved image shows the grid's first rows.
        grid.scrollToPosition(0);
        layout(decor);
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File out = new File("target/screen.png");
        // Creates the target directory if it is missing, so the stream can open.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out.getPath());
    }

    private static void layout(View decor) {
        // Measures at the view's current size with EXACTLY, so the layout keeps the window's
        // dimensions.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        // Runs the work the layout posted, such as binding, before the caller reads holders.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order; returns the first RecyclerView met, or null if there is none.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findGrid(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
