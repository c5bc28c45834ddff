/*
 * An op bar for trimming a music track. A MusicClipView reports the chosen range as fractions of
 * the track, which are stored and shown as mm:ss labels placed over the track view at matching
 * positions. Confirming converts the fractions to milliseconds and rejects ranges under 2 seconds
 * with a toast. A valid range goes to AdjustListener, then the bar is dismissed. setMusicDuration
 * must come before setClipRange, which does nothing while the duration is 0.
 */
package com.music.beat.slideshow.rhythm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.music.beat.slideshow.util.ToastHelper;
import com.music.beat.slideshow.widget.MusicClipView;
import com.music.beat.slideshow.widget.opbar.NormalOpBar;

public class RhythmMusicAdjustBar extends NormalOpBar implements MusicClipView.RangeListener
{
    private MusicClipView clipView;
    private View trackView; // 滑动区域的轨道，用于计算标签位置
    private TextView startLabel; // 选择的开始时间标签
    private TextView endLabel; // 选择的结束时间标签

    /**
     * Track length in milliseconds, derived from whole seconds; 0 until setMusicDuration.
     */
    private int durationMs;

    /**
     * Fractions of the track in 0..1 as last reported by the clip view; until the first report
     * they cover the whole track.
     */
    private float startFraction = 0.0f;
    private float endFraction = 1.0f;

    private AdjustListener adjustListener;

    public RhythmMusicAdjustBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RhythmMusicAdjustBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RhythmMusicAdjustBar(Context context)
    {
        super(context);
    }

    /**
     * Truncates to whole seconds and pads each part to two digits: 65400 ms gives 01:05. Minutes
     * are not split into hours, so 125 minutes gives 125:00.
     */
    private String formatTime(int ms)
    {
        int totalSec = ms / 1000;
        int min = totalSec / 60;
        int sec = totalSec % 60;

        StringBuilder sb = new StringBuilder();
        sb.append(min < 10 ? "0" + min : "" + min);
        sb.append(":");
        sb.append(sec < 10 ? "0" + sec : "" + sec);

        return sb.toString();
    }

    private void updateLabels(float startFraction, float endFraction)
    {
        if (trackView == null || startLabel == null || endLabel == null) return;

        int startDx = (int)(startFraction * trackView.getWidth());
        // The end label is right-aligned to its fraction. Example: a 600 px track and an 80 px
        // label at fraction 0.5 put it at 220.
        int endDx = (int)(endFraction * trackView.getWidth()) - endLabel.getWidth();

        // 防止末尾标签压盖
        if (startDx + startLabel.getWidth() >= endLabel.getX()) {
            startDx = (int)(endLabel.getX() - startLabel.getWidth() - 10);
        }

        // 防止标签重叠
        if (endDx <= startDx + startLabel.getWidth()) {
            endDx = startDx + startLabel.getWidth() + 10;
        }

        startLabel.setX(startDx);
        endLabel.setX(endDx);

        startLabel.setText(formatTime((int)(durationMs * startFraction)));
        endLabel.setText(formatTime((int)(durationMs * endFraction)));
    }

    @Override
    protected void onLeftClick()
    {
        dismiss();
    }

    @Override
    protected void onRightClick()
    {
        // 不能低于2秒
        if (durationMs * (endFraction - startFraction) < 2000) {
            ToastHelper.show(getContext(), "The music too short", Toast.LENGTH_SHORT);
            return;
        }

        if (adjustListener != null) {
            // Millisecond values are truncated toward zero.
            adjustListener.onAdjustConfirmed((int)(startFraction * durationMs), (int)(endFraction * durationMs));
        }

        dismiss();
    }

    @Override
    protected void inflateLayout(Context context)
    {
        LayoutInflater.from(context).inflate(2131493015, this, true);

        clipView = findViewById(2131296688);
        // Set during inflation, so every later range report updates the stored fractions and the
        // labels.
        clipView.setListener(this);

        trackView = findViewById(2131296959);

        startLabel = findViewById(2131296911);
        endLabel = findViewById(2131296494);

        bindViews();
    }

    @Override
    protected String getTitle()
    {
        return getContext().getResources().getString(2131689510);
    }

    @Override
    public void onRangeChanged(float startFraction, float endFraction, boolean clipping)
    {
        this.startFraction = startFraction;
        this.endFraction = endFraction;
        updateLabels(startFraction, endFraction);
    }

    public void setClipRange(int startMs, int endMs) {

        if(durationMs == 0) {
            return;
        }
        if (clipView == null) {
            return;
        }

        // Caps the selectable span at 25 s: a 100 s track gives a max fraction of 0.25, while a
        // track under 25 s gives more than 1.
        float maxFraction = 25000.0f/durationMs;
        clipView.setRangeLimited(startMs*1.0f/durationMs, endMs*1.0f/durationMs, maxFraction);
    }

    public void setMusicAdjust(AdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    public interface AdjustListener {
        public void onAdjustConfirmed(int startMs, int endMs);
    }

    public void setMusicDuration(int durationSec)
    {
        // Input is in whole seconds, so 3 gives 3000 ms.
        this.durationMs = durationSec * 1000;
    }
}
