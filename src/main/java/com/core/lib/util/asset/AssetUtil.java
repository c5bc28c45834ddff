/*
 * Reads an asset into memory whole and returns it as a UTF-8 string.
 */
package com.core.lib.util.asset;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    /**
     * Reads a text file from the assets folder as UTF-8.
     */
    public static String readAsset(String name, Context context) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // An 8 KB buffer is copied until read returns -1.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The asset stream is closed even when reading or decoding throws.
            in.close();
        }
    }
}
