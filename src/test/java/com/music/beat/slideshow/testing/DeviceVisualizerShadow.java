package com.music.beat.slideshow.testing;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** Answers the capture limits that a device's audio driver reports and Robolectric leaves null. */
@Implements(Visualizer.class)
public class DeviceVisualizerShadow extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        // Index 0 is the smallest capture size, index 1 the largest.
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        // In milliHertz, as Visualizer reports it, so 20000 is 20 captures a second.
        return 20000;
    }
}
