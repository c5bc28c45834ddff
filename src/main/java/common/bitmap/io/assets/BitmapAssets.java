package common.bitmap.io.assets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the app's assets and from files. Every decode returns null when the image
 * is missing or cannot be decoded. The drawers name the same asset decode in several ways, kept
 * here as aliases.
 */
public class BitmapAssets {

    public static Bitmap decodeAsset(Resources resources, String path) {
        // A sample size of 1 decodes at full size.
        return decodeAsset(resources, path, 1);
    }

    public static Bitmap decodeAsset(Resources resources, String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half the width and height, a quarter of the pixels.
        options.inSampleSize = inSampleSize;
        // try-with-resources closes the asset stream on every path.
        try (InputStream input = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(input, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset ends here. Data that cannot be decoded makes decodeStream itself
            // return null.
            return null;
        }
    }

    /**
     * decodeBitmap, loadFromAssets, loadAsset and readBitmap all decode at full size, the same as
     * decodeAsset(resources, path).
     */
    public static Bitmap decodeBitmap(Resources resources, String path) {
        return decodeAsset(resources, path);
    }

    public static Bitmap loadFromAssets(Resources resources, String path) {
        return decodeAsset(resources, path);
    }

    public static Bitmap loadAsset(Resources resources, String path) {
        return decodeAsset(resources, path);
    }

    public static Bitmap readBitmap(Resources resources, String path) {
        return decodeAsset(resources, path);
    }

    public static Bitmap decodeFile(Context context, String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // This returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Reads only the image size (outWidth, outHeight) from the stream.
     */
    public static BitmapFactory.Options readBounds(InputStream input) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode no pixels are allocated; only the out fields are filled.
        options.inJustDecodeBounds = true;
        // The stream is read but not closed here, so the caller still owns it.
        BitmapFactory.decodeStream(input, null, options);
        // The flag is reset so the same options can be passed to a full decode afterwards.
        options.inJustDecodeBounds = false;
        return options;
    }

    public static BitmapFactory.Options readFileBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The file is opened only to read its size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        return options;
    }
}
