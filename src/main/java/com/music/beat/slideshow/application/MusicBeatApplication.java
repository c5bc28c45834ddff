/*
 * Sets up the application when it starts. It stores the context statically, starts ads and Flurry
 * analytics only in the main process, creates notification channels on Android O and later, loads
 * the GPUImage native library, and creates an in-memory LRU cache of SlideshowSettings.
 */
package com.music.beat.slideshow.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.google.android.gms.ads.MobileAds;
import com.music.beat.slideshow.settings.SlideshowSettings;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class MusicBeatApplication extends MultiDexApplication {

    private LruCache<Integer, SlideshowSettings> memoryCache;

    /**
     * Finds the entry for the pid among the running processes. It returns null when the activity
     * service or the process list is unavailable, or when no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so that code using the shared context during the rest of startup can already
        // find it.
        com.common.app.AppContextHolder.context = this;

        String processName = getProcessName(this, Process.myPid());
        // Only the main process, whose name equals the package name, starts ads and analytics. A
        // null process name fails equals, so that process skips them.
        if (this.getPackageName().equals(processName)) {
            initAds();

            try {
                // Errors while building Flurry are caught and printed so that startup continues.
                new FlurryAgent
                        .Builder().
                        withDataSaleOptOut(false).
                        withCaptureUncaughtExceptions(true).
                        withIncludeBackgroundSessionsInMetrics(true).
                        withLogLevel(Log.VERBOSE).
                        withLogEnabled(false).
                        withPerformanceMetrics(FlurryPerformance.ALL).
                        build(this, "YOUR_FLURRY_API_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Channels are created only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initChannels();
        }

        GPUImageNativeLibrary.initGpuNativeLibrary(this);

        // totalMemory is the current heap size, not the maximum, converted to kilobytes. For
        // example, a 64 MB heap gives 65536 and a cache size of 8192.
        int maxMemory = (int) (Runtime.getRuntime().totalMemory() / 1024);
        // Use 1/8th of the current heap size for this memory cache.
        int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<Integer, SlideshowSettings>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, SlideshowSettings settings) {
                return settings.position;
            }
        };
    }

    public void initChannels() {
    }


    /**
     * Initialization failures are caught so that the app still starts without ads.
     */
    private void initAds() {
        try {
            MobileAds.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
