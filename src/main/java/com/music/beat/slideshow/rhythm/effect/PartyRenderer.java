/*
 * Draws a stage scene on each call: a net image across the bottom with a blue-to-pink gradient
 * band sweeping over it, a party image on the net that is tinted on loud input, a tape image near
 * the bottom centre, and a speaker image on each side of the tape that swells briefly after loud
 * input. All four images are loaded from assets on first use and kept until release() recycles
 * them; startTime and loudTime carry the timing between calls. Exceptions are printed and end the
 * frame.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

public class PartyRenderer implements RhythmDrawer {
	private Paint paint = new Paint();
	/**
	 * When this is -1 or zero, the next draw stores the clock here, and the gradient sweep is
	 * measured from it.
	 */
	private long startTime = -1;
	private long loudTime;
	private Bitmap netBitmap;
	private Bitmap partyBitmap;
	private Bitmap tapeBitmap;
	private Bitmap loudBitmap;
	
	public PartyRenderer() {
		paint.setDither(true);
        paint.setAntiAlias(true);
	}

	@Override
	public void release() {
		// Recycles each held image and clears its field so the next draw loads it again; missing
		// or already recycled images are skipped.
		if (netBitmap != null && !netBitmap.isRecycled()) {
            netBitmap.recycle();
            netBitmap = null;
        }
		if (partyBitmap != null && !partyBitmap.isRecycled()) {
			partyBitmap.recycle();
			partyBitmap = null;
        }
		if (tapeBitmap != null && !tapeBitmap.isRecycled()) {
			tapeBitmap.recycle();
			tapeBitmap = null;
        }
		if (loudBitmap != null && !loudBitmap.isRecycled()) {
			loudBitmap.recycle();
			loudBitmap = null;
        }
	}

	@Override
	public void draw(Canvas canvas, float equalizer, Context context,
			CopyOnWriteArrayList<Float> data) {
		try {
			if (canvas == null || paint == null || context == null) {
                return;
            }
			if (startTime <= 0L) {
                startTime = System.currentTimeMillis();
            }
			boolean isBeat = false;
			if (equalizer >= 0.35f) {
				loudTime = System.currentTimeMillis();
				isBeat = true;
			}
			
			int canvasHeight = canvas.getHeight();
            int canvasWidth = canvas.getWidth();
            
            float bitmapWidth, bitmapHeight;
            float bitmapX, bitmapY;
            //place the net
            if (netBitmap == null || netBitmap.isRecycled()) {
            	netBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/p_net_w.png");
            }
            bitmapWidth = 1.0f * canvasWidth;
            bitmapHeight = bitmapWidth / ((float)netBitmap.getWidth() / netBitmap.getHeight());
            bitmapX = 0f;
            bitmapY = canvasHeight - bitmapHeight;
            float radius = bitmapWidth;
            long duration = System.currentTimeMillis() - startTime;
        	// The sweep position cycles from 0 to 1 every five seconds. At 2.5 s it is 0.5, so the
        	// band starts at half the width.
        	float location = duration * 0.2f / 1000.0f % 1;
        	float startX = 1.0f * radius * location;
    		float startY = 0.0f;
    		// The net is composited in a fresh bitmap the size of the net's area, so the gradient
    		// can be limited to the net's pixels without touching the main canvas. It is recycled
    		// once drawn.
    		Bitmap netFrame = Bitmap.createBitmap(canvasWidth, (int)bitmapHeight, Bitmap.Config.ARGB_8888); 
    		Canvas netCanvas = new Canvas(netFrame);
    		netCanvas.drawBitmap(netBitmap, null, new RectF(0, 0, netCanvas.getWidth(), netCanvas.getHeight()), null);
    		paint.setShader(new LinearGradient(startX, startY, startX + radius / 5f, startY + bitmapHeight, 0xff4aafff, 0xffff2299, Shader.TileMode.CLAMP));  
    		// SRC_ATOP paints the band, a fifth of the width wide, only where the net bitmap is
    		// already opaque.
    		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));  
    		netCanvas.drawRect(startX, 0, startX + radius / 5f, bitmapHeight, paint);  
    		// The shader and xfermode are cleared before the shared paint is used for the images
    		// below.
    		paint.setXfermode(null);
    		paint.setShader(null);
    		canvas.drawBitmap(netFrame, null, new RectF(bitmapX, bitmapY, bitmapX + bitmapWidth, bitmapY + bitmapHeight), paint);
    		
    		netFrame.recycle();
    		
    		//place the party
    		if (partyBitmap == null || partyBitmap.isRecycled()) {
            	partyBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/p_party.png");
            }
    		bitmapWidth = 0.39999998f * canvasWidth;
            bitmapHeight = bitmapWidth / ((float)partyBitmap.getWidth() / partyBitmap.getHeight());
            bitmapX = 0.3f * canvasWidth;
            // bottom edge sits just below the top of the net
            bitmapY = bitmapY + canvasHeight / 30f;
            // On a beat the party image is multiplied by a purple tint; the filter is removed
            // straight after, so later images draw untinted.
            if (isBeat) {
            	paint.setColorFilter(new PorterDuffColorFilter(0xffaa66cc, PorterDuff.Mode.MULTIPLY));
            }
            canvas.drawBitmap(partyBitmap, null, new RectF(bitmapX, bitmapY - bitmapHeight, bitmapX + bitmapWidth, bitmapY), paint);
            if (isBeat) {
            	paint.setColorFilter(null);
            }
            
        	//place the tape
            if (tapeBitmap == null || tapeBitmap.isRecycled()) {
            	tapeBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/p_tape.png");
            }
            bitmapWidth = 0.29999998f * canvasWidth;
            bitmapHeight = bitmapWidth / ((float)tapeBitmap.getWidth() / tapeBitmap.getHeight());
            bitmapX = 0.35f * canvasWidth;
            bitmapY = canvasHeight - canvasHeight / 40f;
            canvas.drawBitmap(tapeBitmap, null, new RectF(bitmapX, bitmapY - bitmapHeight, bitmapX + bitmapWidth, bitmapY), paint);
            // The tape's right edge is kept so the right speaker can start there.
            float tapeEndX = bitmapX + bitmapWidth;
            
            //place the loud
            float margin1 = (System.currentTimeMillis() - loudTime) * 1.5f / 1000;
            margin1 = 0.03f - margin1;
            margin1 = margin1 < 0 ? 0 : margin1;
            margin1 = margin1 > 0.05f ? 0.05f : margin1;
            int margin2 = (int) (margin1 * canvasWidth);
            if (loudBitmap == null || loudBitmap.isRecycled()) {
            	loudBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/p_loud.png");
            }
        	// A horizontally flipped copy of the speaker is built on each frame for the left side
        	// and recycled at the end of the draw.
        	Matrix m = new Matrix();
        	m.postScale(-1, 1, loudBitmap.getWidth() / 2f, loudBitmap.getHeight() / 2f);
        	Bitmap mirrorBitmap = Bitmap.createBitmap(loudBitmap, 0, 0, loudBitmap.getWidth(), loudBitmap.getHeight(),
        	        m, true);
            bitmapWidth = 0.1f * canvasWidth;
            bitmapHeight = bitmapWidth / ((float)mirrorBitmap.getWidth() / mirrorBitmap.getHeight());
            float endX, endY;
            // The left speaker ends at the tape's left edge and the right one starts at the tape's
            // right edge. Both share a top edge and grow by the margin on every side.
            startX = bitmapX - bitmapWidth - margin2;
            startY = canvasHeight - bitmapHeight - margin2 - canvasHeight / 40f;
            endX = bitmapX + margin2;
            endY = canvasHeight + margin2 - canvasHeight / 40f;
            canvas.drawBitmap(mirrorBitmap, null, new RectF(startX, startY, endX, endY), paint);
            startX = tapeEndX - margin2;
            endX = tapeEndX + bitmapWidth + margin2;
            endY = canvasHeight + margin2 - canvasHeight / 40f;
            canvas.drawBitmap(loudBitmap, null, new RectF(startX, startY, endX, endY), paint);
			mirrorBitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
