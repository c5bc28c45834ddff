/*
 * Base for ad levels that try a list of unit ids in order, with shouldLoad gating each round once.
 */
package com.music.beat.slideshow.ad.c;

import android.content.Context;

import java.util.Random;

public abstract class AdLevel {
    private int percent;
    protected String[] adUnitIds;
    private int minAdCount;
    protected int currentIndex;//下一个要load的index，每次load加1，成功或全部失败后reset为0

    public AdLevel(int percent, String[] adUnitIds, int minAdCount) {
        this.percent = percent;
        this.adUnitIds = adUnitIds;
        this.minAdCount = minAdCount;
    }

    protected boolean shouldLoad(Context context) {//调用这个决断一次
        Random rand = new Random();
        // x runs from 1 to 100, so percent 30 passes when x ≤ 30, about 30% of rounds; the stored
        // ad count must also reach minAdCount.
        int x = rand.nextInt(100) + 1;
        boolean byPercent = x <= percent;
        boolean byAdCount = minAdCount <= AdLevelManager.getAdCount(context);
        return byPercent && byAdCount;
    }
}
