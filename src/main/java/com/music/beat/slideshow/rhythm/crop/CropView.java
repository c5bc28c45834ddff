/*
 * The user chooses a 9:16 crop of a photo here and gets back the path of a saved JPEG. setImgPath
 * decodes a reduced, upright bitmap into a field that the inner CropArea reads directly. CropArea
 * keeps one matrix from bitmap pixels to view coordinates: dragging and pinching change it, and
 * keepCovered clamps it after each change. On OK, confirm has CropArea redraw the framed part
 * through that matrix into an output bitmap, writes it to the cache, removes the view and notifies
 * the listener. Any failure ends as a cancel.
 */
package com.music.beat.slideshow.rhythm.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Lets the user place the photo under a fixed 9:16 frame (drag to move, pinch to zoom), then writes
 * the framed part as a 540x960 JPEG into the cache folder and reports its path. OK and cancel both
 * take the view out of its parent.
 */
public class CropView extends FrameLayout {
    /**
     * The output size also fixes the frame's 9:16 shape and the downsampling threshold in decode.
     */
    private static final int OUT_WIDTH = 540;
    private static final int OUT_HEIGHT = 960;

    private final CropArea cropArea;
    private CropListener listener;
    /**
     * Stays null until a decode succeeds; while it is null, OK behaves as cancel and only the
     * dimmed frame is drawn.
     */
    private Bitmap bitmap;

    public CropView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        cropArea = new CropArea(context);
        LayoutParams areaParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Keeps the crop area above the 56 dp button bar so the frame never sits under the
        // buttons.
        areaParams.bottomMargin = dp(56);
        addView(cropArea, areaParams);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFF212121);
        bar.addView(makeButton(context, "Cancel", new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(makeButton(context, "OK", new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56), Gravity.BOTTOM));
        // Touches on the crop screen must not reach the editor underneath.
        setClickable(true);
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 16 dp at density 2.625
        // gives 42.0 + 0.5, which becomes 42.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView makeButton(Context context, String text, OnClickListener click) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(click);
        return button;
    }

    public void setImgPath(String path) {
        bitmap = decode(path);
        // Recomputes the frame and fits the new bitmap to cover it. With no bitmap, the matrix is
        // left as identity.
        cropArea.reset();
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Closes without a result.
     */
    public void cancel() {
        // The view is removed from its parent before the listener runs, on every path that closes
        // it.
        detach();
        if (listener != null) listener.onCancel();
    }

    private void confirm() {
        String out = null;
        if (bitmap != null) {
            try {
                // Exceptions from opening, compressing or closing the file are logged and turned
                // into a cancel, so the listener gets either a path or onCancel, never both.
                out = cropArea.writeCrop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (out == null) {
            cancel();
            return;
        }
        detach();
        if (listener != null) listener.onCropped(out);
    }

    private void detach() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Decodes the photo at about screen size, turned upright by its EXIF orientation.
     */
    private Bitmap decode(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles only while both halved sides stay at least twice the output. For
        // 3000x4000: 1500 ≥ 1080 and 2000 ≥ 1920 gives sample 2; then 750 < 1080 stops it, so
        // 1500x2000 is decoded. For 4000x3000, 1500 < 1920 keeps sample 1. Sides are checked
        // before the EXIF rotation.
        while (options.outWidth / (sample * 2) >= OUT_WIDTH * 2 && options.outHeight / (sample * 2) >= OUT_HEIGHT * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) return null;
        int degrees = 0;
        try {
            // If reading EXIF fails, degrees stays 0. Orientations other than the three rotations
            // are also drawn unrotated.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == 0) return decoded;
        Matrix rotate = new Matrix();
        rotate.postRotate(degrees);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
    }

    /**
     * onCropped receives an absolute file path. onCancel follows the cancel button, a public
     * cancel() call, or an OK that produced no file.
     */
    public interface CropListener {
        void onCropped(String outPath);

        void onCancel();
    }

    /**
     * Shows the photo moved and zoomed by the user under the 9:16 frame; outside the frame is
     * dimmed. The photo always covers the frame.
     */
    private class CropArea extends View {
        /**
         * Maps bitmap pixels to view coordinates; drawing, gestures and writeCrop all use this one
         * matrix.
         */
        private final Matrix matrix = new Matrix();
        private final RectF frame = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final ScaleGestureDetector scaleDetector;
        /**
         * The previous pointer position, used to turn each move into a drag delta.
         */
        private float lastX, lastY;

        CropArea(Context context) {
            super(context);
            dimPaint.setColor(0xAA000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(dp(2));
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Zooms about the fingers' focus point; keepCovered then undoes any zoom-out
                    // or shift that would expose the frame.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    keepCovered();
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A size change drops any pan or zoom and refits the photo.
            reset();
        }

        /**
         * The largest 9:16 frame inside the view with a margin, and the photo scaled to cover it.
         */
        void reset() {
            // Before layout, the view falls back to 540x960 with no margin, so the frame equals
            // the output; onSizeChanged recomputes it once real sizes exist.
            int w = getWidth() > 0 ? getWidth() : OUT_WIDTH;
            int h = getHeight() > 0 ? getHeight() : OUT_HEIGHT;
            float margin = getWidth() > 0 ? dp(16) : 0;
            float frameW = w - margin * 2;
            // Width decides first: in a 1080x2000 view with a 42 px margin, frameW 996 gives
            // frameH ≈ 1770.7, which fits in 1916. In 1080x1700 it would not fit in 1616, so
            // frameH becomes 1616 and frameW 909.
            float frameH = frameW * OUT_HEIGHT / OUT_WIDTH;
            if (frameH > h - margin * 2) {
                frameH = h - margin * 2;
                frameW = frameH * OUT_WIDTH / OUT_HEIGHT;
            }
            frame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
            matrix.reset();
            if (bitmap != null) {
                // The larger ratio makes the photo cover the frame. For 1500x2000 in 996x1770.7,
                // the ratios are 0.664 and 0.885; 0.885 makes the photo about 1328 wide, centred
                // by the next translate.
                float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
                matrix.postScale(scale, scale);
                matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
            }
            invalidate();
        }

        private RectF imageBounds() {
            // Must only be called with a non-null bitmap.
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
            return bounds;
        }

        /**
         * Scales up and moves back so no part of the frame is left uncovered.
         */
        private void keepCovered() {
            if (bitmap == null) return;
            RectF bounds = imageBounds();
            // Above 1 when the photo is smaller than the frame on an axis: a 900-wide photo over a
            // 996-wide frame grows by about 1.107 around the frame centre.
            float grow = Math.max(frame.width() / bounds.width(), frame.height() / bounds.height());
            if (grow > 1) {
                matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
                bounds = imageBounds();
            }
            float dx = 0, dy = 0;
            // After growing, the photo is at least frame-sized, so at most one edge per axis can
            // lie inside the frame; that edge is moved back onto the frame edge.
            if (bounds.left > frame.left) dx = frame.left - bounds.left;
            else if (bounds.right < frame.right) dx = frame.right - bounds.right;
            if (bounds.top > frame.top) dy = frame.top - bounds.top;
            else if (bounds.bottom < frame.bottom) dy = frame.bottom - bounds.bottom;
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event goes to the detector first, so isInProgress is current when the move is
            // handled.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only one-finger moves outside a pinch pan the photo. The last position is
                    // updated regardless, so a drag after a pinch starts without a jump.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepCovered();
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
            }
            // Returning true claims the gesture; without it the view would not receive the moves
            // that follow ACTION_DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            Path outside = new Path();
            // With even-odd filling, the area inside the frame is covered twice and left empty, so
            // only the area outside the frame is dimmed.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawRect(frame, borderPaint);
        }

        /**
         * Draws the framed part at 540x960 and writes it; returns the file's path.
         */
        String writeCrop() throws Exception {
            Bitmap out = Bitmap.createBitmap(OUT_WIDTH, OUT_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // A copy, so the on-screen matrix is left unchanged.
            Matrix toOut = new Matrix(matrix);
            toOut.postTranslate(-frame.left, -frame.top);
            // Moves the frame's corner to the origin, then stretches the frame to 540x960. Both
            // factors match because the frame is 9:16; a 909-wide frame scales by about 0.594.
            toOut.postScale(OUT_WIDTH / frame.width(), OUT_HEIGHT / frame.height());
            canvas.drawBitmap(bitmap, toOut, bitmapPaint);
            File dir = getContext().getExternalCacheDir();
            // getExternalCacheDir returns null when external storage is unavailable, so the
            // internal cache is used instead.
            if (dir == null) dir = getContext().getCacheDir();
            File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            } finally {
                // The stream is closed and the output bitmap recycled even if compress throws; the
                // exception still reaches confirm.
                stream.close();
                out.recycle();
            }
            return file.getAbsolutePath();
        }
    }
}
