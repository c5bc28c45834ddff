package com.music.beat.slideshow.rhythm.filter;

import com.music.beat.slideshow.rhythm.effects.ParticleFilterGroup;

import org.photoart.lib.filter.gpu.base.BaseFilter;

import java.util.List;

/**
 * The editor's filter chain, as RhythmController builds it: ParticleFilterGroup under the name
 * its callers use.
 */
public class FilterGroup extends ParticleFilterGroup {
    /**
     * Passes the filter list to ParticleFilterGroup unchanged.
     */
    public FilterGroup(List<BaseFilter> filters) {
        super(filters);
    }
}
