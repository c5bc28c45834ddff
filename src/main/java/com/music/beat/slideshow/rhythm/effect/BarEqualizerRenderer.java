/*
 * Draws a row of 21 rounded bars, centred on a line seven grid units above the bottom, whose
 * heights follow one loudness value. Each bar divides that value by its own factor, and the
 * factors get smaller toward the middle, so the central bars reach full height first.
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.concurrent.CopyOnWriteArrayList;

public class BarEqualizerRenderer implements RhythmDrawer {
	private int[] barColors = new int[] {0xddff1673, 0xddffeb11, 0xddde58ff, 0xdd3cc6ff,
			0xdd63e36f};
	private Paint paint = new Paint();
	
	public BarEqualizerRenderer() {
		paint.setDither(true);
        paint.setAntiAlias(true);
	}

	@Override
	public void release() {
		
	}

	@Override
	public void draw(Canvas canvas, float equalizer, Context context,
			CopyOnWriteArrayList<Float> data) {
		int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        
        paint.setColor(0xffffffff);
        paint.setShader(null);
		paint.setStrokeWidth(0f);
		
		// The grid unit is canvasWidth/73. Bars are one unit wide, three units apart and start six
		// units in, so the 21 bars span units 6 to 67 and leave six units on each side.
		int count = 21;
		int defaultCount = 10;
		float volume = 1.0f;
		int bottomCount = 1;
		float itemSize = canvasWidth / 73.0f;
		float offsetX = itemSize * 6, offsetY = canvasHeight - itemSize * 7;
		float startX, startY, endX, endY;
		RectF oval;
		int tempEqualizer;
		for (int i = 0; i < count; i++) {
			if (i == 10) {
				volume = 0.15f;
			} else if (i >= 8 && i < 10 || i > 10 && i <= 12) {
				volume = 0.3f;
			} else if (i >= 6 && i < 8 || i <= 14 && i > 12) {
				volume = 0.45f;
			} else if (i >= 4 && i < 6 || i <= 16 && i > 14) {
				volume = 0.6f;
			} else if (i >= 2 && i < 4 || i <= 18 && i > 16) {
				volume = 0.75f;
			} else if (i >= 0 && i < 2 || i > 18) {
				volume = 0.9f;
			} else {
				volume = 1.0f;
			}
			// Height in units is loudness divided by the bar's factor, times ten, cut to 1..10.
			// With equalizer 0.1 the middle bar (factor 0.15) gets 6 units and an edge bar (factor
			// 0.9) gets 1.
			tempEqualizer = (int) (equalizer / volume * defaultCount);
			tempEqualizer = tempEqualizer > defaultCount ? defaultCount : tempEqualizer;
			tempEqualizer = tempEqualizer < bottomCount ? bottomCount : tempEqualizer;
			
			startX = offsetX;				startY = offsetY - tempEqualizer * itemSize / 2f;
			endX = startX + itemSize;		endY = offsetY + tempEqualizer * itemSize / 2f;
			oval = new RectF(startX, startY, endX, endY);
			paint.setColor(barColors[i % barColors.length]);
			canvas.drawRoundRect(oval, itemSize / 2, itemSize / 2, paint);
			
			offsetX += itemSize * 3;
		}
	}

}
