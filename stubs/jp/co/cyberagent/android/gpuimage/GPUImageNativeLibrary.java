// Stand-in for GPUImage's native helper library (no served version has initGpuNativeLibrary): nothing to load.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImageNativeLibrary {

    public static void initGpuNativeLibrary(Context context) {
    }
}
