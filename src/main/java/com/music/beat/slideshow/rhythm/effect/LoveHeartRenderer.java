/*
 * Draws four letter images side by side just above the bottom edge, with a frame image centred
 * over them. Each letter swells briefly when loudness reaches its own threshold (0.3, 0.35, 0.4
 * and 0.45 from left to right), so louder input makes more letters pulse. The five images are
 * loaded from assets on first use and held until release() recycles them. Exceptions are printed
 * and end the frame.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

public class LoveHeartRenderer implements RhythmDrawer {
	private Paint paint = new Paint();
	private Bitmap loveFrame;
	private Bitmap loveL;
	private Bitmap loveO;
	private Bitmap loveV;
	private Bitmap loveE;
	/**
	 * Clock time of each letter's latest trigger. While it is zero, the elapsed time is huge and
	 * the letter stays at its rest size.
	 */
	private long loveLTime;
	private long loveOTime;
	private long loveVTime;
	private long loveETime;
	
	public LoveHeartRenderer() {
		paint.setDither(true);
        paint.setAntiAlias(true);
	}

	@Override
	public void release() {
		// Each image is recycled and its field cleared so a later draw reloads it; null or already
		// recycled images are skipped.
		if (loveL != null && !loveL.isRecycled()) {
            loveL.recycle();
            loveL = null;
        }
		if (loveO != null && !loveO.isRecycled()) {
			loveO.recycle();
			loveO = null;
        }
		if (loveV != null && !loveV.isRecycled()) {
			loveV.recycle();
			loveV = null;
        }
		if (loveE != null && !loveE.isRecycled()) {
			loveE.recycle();
			loveE = null;
        }
		if (loveFrame != null && !loveFrame.isRecycled()) {
			loveFrame.recycle();
			loveFrame = null;
        }
	}

	@Override
	public void draw(Canvas canvas, float equalizer, Context context,
			CopyOnWriteArrayList<Float> data) {
		try {
			if (canvas == null || paint == null) {
                return;
            }
			
			int canvasHeight = canvas.getHeight();
            int canvasWidth = canvas.getWidth();
            
            //place the L
            if (loveL == null || loveL.isRecycled()) {
                loveL = BitmapAssets.loadFromAssets(context.getResources(), "particle/love_l.png");
            }
            // The L triggers at loudness 0.3; the other letters repeat these steps with higher
            // thresholds.
            if (equalizer >= 0.3f) {
            	loveLTime = System.currentTimeMillis();
            }
            // The swell starts at 0.015 of the width on a trigger and falls by 0.0015 per
            // millisecond, reaching zero after 10 ms; the clamp keeps it within 0..0.05. For
            // example, 4 ms after a trigger the margin is 0.009, about 6.5 px on a 720 px wide
            // canvas.
            float margin1 = (System.currentTimeMillis() - loveLTime) * 1.5f / 1000;
            margin1 = 0.015f - margin1;
            margin1 = margin1 < 0 ? 0 : margin1;
            margin1 = margin1 > 0.05f ? 0.05f : margin1;
            float margin2 = margin1 * canvasWidth;
            float width = 0.1f * canvasWidth;
            // Height keeps the image's aspect ratio: the width divided by the bitmap's
            // width-to-height ratio.
            float height = width / ((float)loveL.getWidth() / loveL.getHeight());
            float startX = 0.26f * canvasWidth;
            float startY = canvasHeight - canvasHeight / 20f;
            float endX = startX + width;
            float endY = startY;
            // The box grows by the margin on every side, so the letter swells around its resting
            // place. The baseline sits a twentieth of the canvas height above the bottom.
            RectF rect = new RectF(startX - margin2, startY - height - margin2, endX + margin2, endY + margin2);
            canvas.drawBitmap(loveL, null, rect, paint);
            
          //place the O
            if (loveO == null || loveO.isRecycled()) {
                loveO = BitmapAssets.loadFromAssets(context.getResources(), "particle/love_o.png");
            }
            if (equalizer >= 0.35f) {
            	loveOTime = System.currentTimeMillis();
            }
            margin1 = (System.currentTimeMillis() - loveOTime) * 1.5f / 1000;
            margin1 = 0.015f - margin1;
            margin1 = margin1 < 0 ? 0 : margin1;
            margin1 = margin1 > 0.05f ? 0.05f : margin1;
            margin2 = margin1 * canvasWidth;
            width = 0.12f * canvasWidth;
            height = width / ((float)loveO.getWidth() / loveO.getHeight());
            // Each letter starts where the previous one ended. With widths 0.1, 0.12, 0.14 and
            // 0.11, the row runs from 0.26 to 0.73 of the width, and the swell margin is not
            // carried into these positions.
            startX = endX;
            startY = canvasHeight - canvasHeight / 20f;
            endX = startX + width;
            endY = startY;
            rect = new RectF(startX - margin2, startY - height - margin2, endX + margin2, endY + margin2);
            canvas.drawBitmap(loveO, null, rect, paint);
            
            //place the V
            if (loveV == null || loveV.isRecycled()) {
                loveV = BitmapAssets.loadFromAssets(context.getResources(), "particle/love_v.png");
            }
            if (equalizer >= 0.4f) {
            	loveVTime = System.currentTimeMillis();
            }
            margin1 = (System.currentTimeMillis() - loveVTime) * 1.5f / 1000;
            margin1 = 0.015f - margin1;
            margin1 = margin1 < 0 ? 0 : margin1;
            margin1 = margin1 > 0.05f ? 0.05f : margin1;
            margin2 = margin1 * canvasWidth;
            width = 0.14f * canvasWidth;
            height = width / ((float)loveV.getWidth() / loveV.getHeight());
            startX = endX;
            startY = canvasHeight - canvasHeight / 20f;
            endX = startX + width;
            endY = startY;
            rect = new RectF(startX - margin2, startY - height - margin2, endX + margin2, endY + margin2);
            canvas.drawBitmap(loveV, null, rect, paint); 
            
            //place the E
            if (loveE == null || loveE.isRecycled()) {
            	loveE = BitmapAssets.loadFromAssets(context.getResources(), "particle/love_e.png");
            }
            if (equalizer >= 0.45f) {
            	loveETime = System.currentTimeMillis();
            }
            margin1 = (System.currentTimeMillis() - loveETime) * 1.5f / 1000;
            margin1 = 0.015f - margin1;
            margin1 = margin1 < 0 ? 0 : margin1;
            margin1 = margin1 > 0.05f ? 0.05f : margin1;
            margin2 = margin1 * canvasWidth;
            width = 0.11f * canvasWidth;
            height = width / ((float)loveE.getWidth() / loveE.getHeight());
            startX = endX;
            startY = canvasHeight - canvasHeight / 20f;
            endX = startX + width;
            endY = startY;
            rect = new RectF(startX - margin2, startY - height - margin2, endX + margin2, endY + margin2);
            canvas.drawBitmap(loveE, null, rect, paint);

            //place the frame
            if (loveFrame == null || loveFrame.isRecycled()) {
            	loveFrame = BitmapAssets.loadFromAssets(context.getResources(), "particle/love_frame.png");
            }
            float frameWidth, frameHeight;
            float frameCenterX, frameCenterY;
            frameWidth = 0.55f * canvasWidth;
            frameHeight = frameWidth / ((float)loveFrame.getWidth() / loveFrame.getHeight());
            frameCenterX = 0.50f * canvasWidth;
            // height still holds the E's value here, so the frame is centred vertically on the
            // middle of that last letter and horizontally on the canvas.
            frameCenterY = canvasHeight - canvasHeight / 20f - height / 2;
            float frameStartX, frameEndX, frameStartY, frameEndY;
            frameStartX = frameCenterX - frameWidth / 2;	frameEndX = frameCenterX + frameWidth / 2;
            frameStartY = frameCenterY - frameHeight / 2;	frameEndY = frameCenterY + frameHeight / 2;
            rect = new RectF(frameStartX, frameStartY, frameEndX, frameEndY);
            canvas.drawBitmap(loveFrame, null, rect, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
