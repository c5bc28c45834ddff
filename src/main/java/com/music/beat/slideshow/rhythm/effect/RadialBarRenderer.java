/*
 * Draws a ring of 72 radial bars, one every 5 degrees, around a centre near the bottom of the
 * canvas, with a music image filling the middle of the ring. Each bar's colour blends between four
 * colours around the circle. Its number of segments, 1 to 6, rises with loudness, and rises
 * fastest near the quarter turns.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

import common.bitmap.io.assets.BitmapAssets;

public class RadialBarRenderer implements RhythmDrawer {
	private Paint paint = new Paint();
	private int step = 5;
	private int[] colors = new int[] {0xfff82eff, 0xffff4b64, 0xff24ceff, 0xffffe324};
	private Bitmap musicXBitmap;
	
	public RadialBarRenderer() {
		paint.setDither(true);
        paint.setAntiAlias(true);
	}
	
	/**
	 * Splits the circle into four 90-degree spans and blends the red, green and blue of each
	 * span's two end colours linearly; offset 45 gives the midpoint of the first two colours. Any
	 * colour array whose length is not four returns opaque white.
	 */
	private int colorPicker(int offset){
		int color = 0xffffffff;
		if(colors != null && colors.length == 4){
			offset %= 360;
			int[] tmp = new int[2];
			float ratio = 0.0f;
			if(offset >= 0 && offset < 90){
				ratio = offset / 90f;
				tmp[0] = colors[0];
				tmp[1] = colors[1];
			} else if(offset >= 90 && offset < 180){
				ratio = (offset - 90) / 90f;
				tmp[0] = colors[1];
				tmp[1] = colors[2];
			} else if(offset >= 180 && offset < 270){
				ratio = (offset - 180) / 90f;
				tmp[0] = colors[2];
				tmp[1] = colors[3];
			} else {
				ratio = (offset - 270) / 90f;
				tmp[0] = colors[3];
				tmp[1] = colors[0];
			}
			int startR = Color.red(tmp[0]);
			int startG = Color.green(tmp[0]);
			int startB = Color.blue(tmp[0]);
			int endR = Color.red(tmp[1]);
			int endG = Color.green(tmp[1]);
			int endB = Color.blue(tmp[1]);
			int color_R = (int) (startR + (endR - startR) * ratio);
			int color_G = (int) (startG + (endG - startG) * ratio);
			int color_B = (int) (startB + (endB - startB) * ratio);
			color = Color.argb(0xff, color_R, color_G, color_B);
		}
		return color;
	}
	
	/**
	 * Divides the loudness by 0.25 within 15 degrees of 0, 90, 180 and 270, by 0.5 or 0.75 in the
	 * listed bands, and by 1 elsewhere, then multiplies by 6 and cuts to 1..6. With loudness 0.1,
	 * a bar at 0 degrees gets 2 segments and one at 60 degrees gets 1.
	 */
	private int getCountByOffset(float equalizer, int offset) {
		float volume = 1f;
		if (offset >= 0 && offset <= 15 || offset < 360 && offset >= 345
				|| offset <= 105 && offset >= 75 || offset <= 195
				&& offset >= 165 || offset <= 285 && offset >= 255) {
			volume = 0.25f;
		} else if (offset >= 15 && offset <= 30
				|| offset >= 150 && offset <= 165
				|| offset >= 195 && offset <= 210
				|| offset >= 330 && offset <= 345) {
			volume = 0.5f;
		} else if (offset >= 30 && offset <= 45 || offset >= 135
				&& offset <= 150 || offset >= 210 && offset <= 225
				|| offset >= 315 && offset <= 330) {
			volume = 0.75f;
		} else {
			volume = 1f;
		}
		int count = (int) (equalizer / volume * 6);
		count = count <= 0 ? 1 : count;
		count = count > 6 ? 6 : count;
		return count;
	}

	@Override
	public void release() {
		
	}

	@Override
	public void draw(Canvas canvas, float equalizer, Context context,
			CopyOnWriteArrayList<Float> data) {
		if (canvas == null || paint == null) {
           return;
        }
		
		int canvasWidth = canvas.getWidth();
	    int canvasHeight = canvas.getHeight();
	    float radius = canvasWidth / 8f;
	    int barWidth;
	    int margin;
	    float centerX, centerY;
		centerX = canvasWidth / 2f;
		centerY = canvasHeight - radius * 2f;
		// Bar width is the arc length of one step on the inner radius. On a 720 px wide canvas the
		// radius is 90 and the width 7 px, so segments are 14 px tall and repeat every 21 px
		// outward.
		barWidth = (int) (2f * Math.PI * radius * (step / 360f));
		margin = 3 * barWidth;
		
		int offset = 0;
		int count = 0;
		paint.setColor(0xffffffff);
		float margin1, margin2, margin3, margin4;
		while (offset < 360) {
			// Rotating the canvas about the centre lets every bar be drawn as upright rectangles
			// above the centre; save and restore undo the rotation before the next bar.
			canvas.save();
			canvas.rotate(offset, centerX, centerY);
			paint.setColor(colorPicker(offset));
			count = getCountByOffset(equalizer, offset);
			margin1 = centerY - radius;
			for (int i = 0; i < count; i++) {
				margin2 = centerX - barWidth / 2f;
				margin3 = margin2 + barWidth;
				margin4 = margin1 - 2 * barWidth;
				canvas.drawRect(margin2, margin4, margin3, margin1, paint);
				margin1 -= margin;
			}
			canvas.restore();
			offset += step;
		}
		
		if (musicXBitmap == null || musicXBitmap.isRecycled()) {
			musicXBitmap = BitmapAssets.loadFromAssets(context.getResources(), "particle/music_x.png");
        }
		if (musicXBitmap != null && !musicXBitmap.isRecycled()) {
			RectF rect = new RectF(centerX - (radius + barWidth), centerY - (radius + barWidth),
					centerX + (radius + barWidth), centerY + (radius + barWidth));
			canvas.drawBitmap(musicXBitmap, null, rect, paint);
		}
	}

}
