package com.music.beat.slideshow.rhythm.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a radius and a five-stop color ring setup, but release and draw do nothing.
 */
public class GradientRingEffect implements RhythmDrawer {

    private Paint paint;
    private float radius; // 圆环半径
    private int[] gradientColors; // 渐变色颜色数组
    private float[] gradientPositions; // 渐变色位置数组

    public GradientRingEffect() {
        radius = 10f; // 设置默认半径
        // First and last colors match so a sweep around the ring would close without a seam.
        gradientColors = new int[] {Color.RED, Color.GREEN, Color.WHITE, Color.BLUE, Color.RED }; // 默认颜色数组
        gradientPositions = new float[] {0f, 0.25f, 0.5f, 0.75f, 1f }; // 默认位置数组
        paint = new Paint();
    }


    @Override
    public void release() {
    }

    @Override
    public void draw(Canvas canvas, float beat, Context context, CopyOnWriteArrayList<Float> amplitude) {
    }

}
