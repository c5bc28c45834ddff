package gles.toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.photoart.lib.filter.gpu.util.GlUtils;

/**
 * Uploads particle textures on the GL thread and returns the texture id. The effect families call
 * the same two operations under different names, kept here as aliases.
 */
public class TextureLoader {

    /**
     * @param recycle recycle the bitmap after the upload; the programs then fall back to their
     *                drawable when they are built again
     */
    public static int loadFromBitmap(Bitmap bitmap, boolean recycle) {
        // A null bitmap, including a failed decode, yields 0 and never reaches GlUtils.
        if (bitmap == null) return 0;
        // NO_TEXTURE makes GlUtils generate a new texture rather than overwrite an existing one.
        return GlUtils.loadTexture(bitmap, GlUtils.NO_TEXTURE, recycle);
    }

    /**
     * Decodes the drawable at its own pixel size (no density scaling), so atlas cells stay aligned.
     */
    public static int loadFromResource(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // The decoded bitmap is always recycled after the upload, since nothing else holds a
        // reference to it.
        return loadFromBitmap(BitmapFactory.decodeResource(context.getResources(), resId, options), true);
    }

    /**
     * The aliases below forward unchanged to the two methods above.
     */
    public static int loadTextureFromBitmap(Bitmap bitmap, boolean recycle) {
        return loadFromBitmap(bitmap, recycle);
    }

    public static int loadTextureFromResource(Context context, int resId) {
        return loadFromResource(context, resId);
    }

    public static int loadBitmap(Bitmap bitmap, boolean recycle) {
        return loadFromBitmap(bitmap, recycle);
    }

    public static int loadResource(Context context, int resId) {
        return loadFromResource(context, resId);
    }

    public static int loadBitmapTexture(Bitmap bitmap, boolean recycle) {
        return loadFromBitmap(bitmap, recycle);
    }

    public static int loadResourceTexture(Context context, int resId) {
        return loadFromResource(context, resId);
    }
}
