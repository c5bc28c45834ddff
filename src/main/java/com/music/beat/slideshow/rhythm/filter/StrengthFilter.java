package com.music.beat.slideshow.rhythm.filter;

import com.music.beat.slideshow.rhythm.effects.TransitionFilter;

/**
 * The base-image filter, as RhythmController drives it: the strength is TransitionFilter's type
 * (0 colour, 1 grey, 2 colour with the beat zoom, 3 grey with the zoom, 4 grey but colour on the
 * beat) and a boost on the beat starts the zoom.
 */
public class StrengthFilter extends TransitionFilter {

    /**
     * The strength is passed through unchanged as the transition type, so the same 0 to 4 values
     * apply.
     */
    public void setFilterStrength(int strength) {
        setTransitionType(strength);
    }

    /**
     * This returns the transition type, not a fraction of progress.
     */
    public int getProgress() {
        return getTransitionType();
    }

    public void setBoosted(boolean boosted) {
        startTransition(boosted);
    }
}
