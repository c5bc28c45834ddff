/*
 * Animates a night road scene on each call: a pink horizon line, four slightly tilted road lines,
 * slanted stripes that scroll left over time, a moon, a tree that swells briefly on loud input,
 * and a car that switches to a lit image while the input is loud. The four images are loaded from
 * assets on first use and kept until release() recycles them. Any exception is printed, and the
 * rest of the frame is skipped.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;
import org.nordavia.lib.util.ScreenUtil;

public class CarRenderer implements RhythmDrawer {
	private Paint paint = new Paint();
	/**
	 * -1 means no frame has been drawn yet; the first draw stores the clock here, and stripe
	 * scrolling is measured from it.
	 */
	private long startTime = -1;
	/**
	 * Clock time of the latest draw whose loudness was at least 0.35; the tree's swell is timed
	 * from it.
	 */
	private long beatTime;
	private int strokeWidth;
	private int shadowOffset;
	private Bitmap carBitmap;
	private Bitmap treeBitmap;
	private Bitmap moonBitmap;
	private Bitmap carLightBitmap;
	private int moonY;
	private int treeY;
	
	public CarRenderer() {
		paint.setDither(true);
        paint.setAntiAlias(true);
	}

	@Override
	public void release() {
		// Recycles each loaded image and clears its field so the next draw reloads it; images that
		// were never loaded or are already recycled are skipped.
		if (carBitmap != null && !carBitmap.isRecycled()) {
            carBitmap.recycle();
            carBitmap = null;
        }
		if (moonBitmap != null && !moonBitmap.isRecycled()) {
			moonBitmap.recycle();
			moonBitmap = null;
        }
		if (treeBitmap != null && !treeBitmap.isRecycled()) {
			treeBitmap.recycle();
			treeBitmap = null;
        }
		if (carLightBitmap != null && !carLightBitmap.isRecycled()) {
			carLightBitmap.recycle();
			carLightBitmap = null;
        }
	}
	
	/**
	 * Values are fractions of the canvas width. The 15 stripes start 0.1 apart across 0..1.4, so
	 * the pattern repeats every 1.4 widths.
	 */
	private float[] lineList = new float[] { // start x, width
			1.4f, 0.3f,
			1.3f, 0.3f,
			1.2f, 0.3f,
			1.1f, 0.3f,
			1.0f, 0.3f,
			0.9f, 0.3f,
			0.8f, 0.3f,
			0.7f, 0.3f,
			0.6f, 0.3f,
			0.5f, 0.3f,
			0.4f, 0.3f,
			0.3f, 0.3f,
			0.2f, 0.3f,
			0.1f, 0.3f,
			0.0f, 0.3f
	};

	@Override
	public void draw(Canvas canvas, float equalizer, Context context,
			CopyOnWriteArrayList<Float> data) {
		try {
			if (canvas == null || paint == null || context == null) {
                return;
            }
			int canvasHeight = canvas.getHeight();
            int canvasWidth = canvas.getWidth();
            int trackY = canvas.getHeight() / 4;
            // These sizes and the moon and tree baselines are worked out only while strokeWidth is
            // zero, as before the first draw, and are then reused on later frames.
            if (strokeWidth == 0) {
                strokeWidth = ScreenUtil.dip2px(context, 0.5f);
                shadowOffset = ScreenUtil.dip2px(context, 3f);
                moonY = (int) (39f * canvasHeight / 40f);
                treeY = (int) (9f * canvasHeight / 10f);
            }
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            boolean isBeat = false;
            if (equalizer >= 0.35f) {
            	beatTime = System.currentTimeMillis();
            	isBeat = true;
            }
			
			int lineCount = 11;// 一共多少个条
			// Road lines sit 1, 3, 5.5 and 8 gaps below the horizon, where a gap is one eleventh
			// of the track height (a quarter of the canvas). On a 1000 px tall canvas the horizon
			// is at y 750 and the lines fall near 773, 818, 875 and 932.
			float lineGap = (float) trackY / lineCount;// 每个条之间的间距
			float lineY1, lineY2, lineY3, lineY4;
			
			lineY1 = canvasHeight - trackY + lineGap;
			lineY2 = lineY1 + 2f * lineGap;
			lineY3 = lineY2 + 2.5f * lineGap;
			lineY4 = lineY3 + 2.5f * lineGap;
			
			paint.setColor(0xffe93ca0);
			paint.setStrokeWidth(strokeWidth);
			float startX, startY, stopX, stopY;
			startX = 0;			startY = canvasHeight - trackY;
			stopX = canvasWidth;	stopY = canvasHeight - trackY;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			// Each road line runs from shadowOffset lower on the left edge to its nominal height
			// on the right edge, which gives it a slight tilt.
			startX = 0;			startY = lineY1 + shadowOffset;
			stopX = canvasWidth;	stopY = lineY1;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			startX = 0;			startY = lineY2 + shadowOffset;
			stopX = canvasWidth;	stopY = lineY2;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			startX = 0;			startY = lineY3 + shadowOffset;
			stopX = canvasWidth;	stopY = lineY3;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			startX = 0;			startY = lineY4 + shadowOffset;
			stopX = canvasWidth;	stopY = lineY4;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			
			long duration = System.currentTimeMillis() - startTime;
			for (int i = 0; i < lineList.length; ) {
				float speed = 0.2f;
				float location = duration * speed / 1000.0f;
				// Stripes move left at 0.2 widths per second. Java's % keeps the sign, so the
				// start can be negative: start 0.1 at location 0.5 gives -0.4 to -0.1, which the
				// wrap below moves to 1.0..1.3.
				startX = (lineList[i] - location) % 1.4f;
				stopX = startX + lineList[i + 1];

				// wrap a line that lies fully left of the screen
				if (startX < 0 && stopX < 0) {
					startX += 1.4f;
					stopX = startX + lineList[i + 1];
				}

				canvas.drawLine(startX * canvasWidth, canvasHeight - trackY, stopX * canvasWidth, canvasHeight, paint);
				i += 2;
			}
			
			//place the moon
			if (moonBitmap == null || moonBitmap.isRecycled()) {
            	moonBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/p_moon.png");
            }
			float bitmapWidth, bitmapHeight;
			float bitmapX;
			bitmapWidth = 0.6f * canvasWidth;
            bitmapHeight = bitmapWidth / ((float)moonBitmap.getWidth() / moonBitmap.getHeight());
            bitmapX = 0.2f * canvasWidth;
            canvas.drawBitmap(moonBitmap, null, new RectF(bitmapX, moonY - bitmapHeight, 0.8f * canvasWidth, moonY), paint);
            
            //place the tree
            float margin1 = (System.currentTimeMillis() - beatTime) * 1.5f / 1000;
            margin1 = 0.03f - margin1;
            margin1 = margin1 < 0 ? 0 : margin1;
            margin1 = margin1 > 0.05f ? 0.05f : margin1;
            if (treeBitmap == null || treeBitmap.isRecycled()) {
            	treeBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/p_tree.png");
            }
            bitmapWidth = 0.19999999f * canvasWidth;
            bitmapHeight = bitmapWidth / ((float)treeBitmap.getWidth() / treeBitmap.getHeight());
            int margin2 = (int) (margin1 * canvasWidth);
            if (treeBitmap != null && !treeBitmap.isRecycled()) {
            	bitmapX = 0.39f * canvasWidth;
            	canvas.drawBitmap(treeBitmap, null, new RectF(bitmapX - margin2, treeY - bitmapHeight - margin2,
            			0.59f * canvasWidth + margin2, treeY + margin2), paint);
            }
            
            //place the car
            if (isBeat) {
            	if (carLightBitmap == null || carLightBitmap.isRecycled()) {
                	carLightBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/p_car_light.png");
                }
            	bitmapWidth = 0.5f * canvasWidth;
                bitmapHeight = bitmapWidth / ((float)carLightBitmap.getWidth() / carLightBitmap.getHeight());
                bitmapX = 0.25f * canvasWidth;
                canvas.drawBitmap(carLightBitmap, null, new RectF(bitmapX, lineY4 - bitmapHeight, 0.75f * canvasWidth, lineY4), paint);
            } else {
            	if (carBitmap == null || carBitmap.isRecycled()) {
                	carBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/p_car.png");
                }
            	bitmapWidth = 0.5f * canvasWidth;
                bitmapHeight = bitmapWidth / ((float)carBitmap.getWidth() / carBitmap.getHeight());
                bitmapX = 0.25f * canvasWidth;
                canvas.drawBitmap(carBitmap, null, new RectF(bitmapX, lineY4 - bitmapHeight, 0.75f * canvasWidth, lineY4), paint);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
