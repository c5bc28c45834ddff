/*
 * Draws a lamp image across the bottom, two light beams that stretch upward on each beat, and a
 * word image near the top that swells with them. One clock, startTime, is restamped whenever the
 * value is 0.35 or more. The padding that decays from it is shared by the lights and the word.
 * Images are decoded from assets on first use and freed by release().
 */
package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import common.bitmap.io.assets.BitmapAssets;

import java.util.concurrent.CopyOnWriteArrayList;

public class LampEffect implements RhythmDrawer {

    private Bitmap lampWord;
    private Bitmap lampLight;
    private Bitmap lampLeft;
    private Paint paint = new Paint();

    private long startTime;
    public LampEffect() {
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    public void release() {
        if (lampLeft != null && !lampLeft.isRecycled()) {
            lampLeft.recycle();
            lampLeft = null;
        }
        if (lampLight != null && !lampLight.isRecycled()) {
            lampLight.recycle();
            lampLight = null;
        }
        if (lampWord != null && !lampWord.isRecycled()) {
            lampWord.recycle();
            lampWord = null;
        }
    }

    @Override
    public void draw(Canvas canvas, float value, Context ctx, CopyOnWriteArrayList<Float> beats) {
        try {
            if (canvas == null || paint == null) {
                return;
            }
            if (value >= 0.35f) {
                startTime = System.currentTimeMillis();
            }

            int height = canvas.getHeight();
            int width = canvas.getWidth();
            float tmp = 0.0f;
            //======zuo====
            if (lampLeft == null || lampLeft.isRecycled()) {
                lampLeft = BitmapAssets.decodeAsset(ctx.getResources(), "particle/lamp_zuo.png");
            }

            // A 0.9-width lamp placed at 0.05 is centred and bottom-aligned, and its drawn height
            // is kept for placing the lights.
            float bmWidth = width * 0.9f;
            float bmHeight = bmWidth / ((float) lampLeft.getWidth() / lampLeft.getHeight());

            float x = width * 0.05f;
            float y = height - bmHeight;

            RectF rectF = new RectF(x, y, x + bmWidth, height);
            canvas.drawBitmap(lampLeft, null, rectF, paint);
            float lampHeight = bmHeight;
            //========light=======
            if (lampLight == null || lampLight.isRecycled()) {
                lampLight = BitmapAssets.decodeAsset(ctx.getResources(), "particle/lamp_light.png");
            }

            tmp = System.currentTimeMillis() - startTime;
            // Padding is 3% of the width at the beat and reaches zero after 20 ms. For example,
            // width 1000 gives 30 px, then 15 px at 10 ms.
            float offsettmp = (0.03f - tmp * 1.5f / 1000);
            if (offsettmp < 0) {
                offsettmp = 0;
            }
            float amount_pading = width * (offsettmp > 0.05f ? 0.05f : offsettmp);
            bmWidth = width / 10.0f;
            bmHeight = bmWidth / ((float) lampLight.getWidth() / lampLight.getHeight());

            x = width * 0.25f;
            // The light bottoms sit two thirds of the way up the lamp, lowered by a hundredth of
            // the height.
            y = height - (lampHeight*2f/3 -height/100.0f);
            // Only the top edge takes the padding, so each light stretches upward without
            // widening.
            rectF = new RectF(x, y - bmHeight - amount_pading, x + bmWidth, y);
            canvas.drawBitmap(lampLight, null, rectF, paint);
            //right
            x = width - (width * 0.24f);
            rectF = new RectF(x - bmWidth, y- bmHeight - amount_pading, x, y);
            canvas.drawBitmap(lampLight, null, rectF, paint);

            //====word======
            if (lampWord == null || lampWord.isRecycled()) {
                lampWord = BitmapAssets.decodeAsset(ctx.getResources(), "particle/lamp_word.png");
            }

            bmWidth = width * 0.3f;
            bmHeight = bmWidth / ((float) lampWord.getWidth() / lampWord.getHeight());

            x = width * 0.35f;
            y = height/20.0f;
            // The word spans 0.35 to 0.65 of the width, a twentieth of the height below the top,
            // and grows on all four sides.
            rectF = new RectF(x - amount_pading, y - amount_pading, x + bmWidth + amount_pading, y + bmHeight + amount_pading);
            canvas.drawBitmap(lampWord, null, rectF, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
