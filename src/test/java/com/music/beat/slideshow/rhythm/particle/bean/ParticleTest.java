/*
 * Checks the particle theme data and the merge rules of Particle.replace. The first test parses
 * the bundled particle.json and cps.json assets with Gson, then builds every drawer name and every
 * particle effect in them through EffectFactory. The other tests start from one particle made by a
 * helper and merge a Components entry into it. They check which fields come from the component and
 * which stay the particle's own, comparing lists by identity.
 */
package com.music.beat.slideshow.rhythm.particle.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.core.lib.util.asset.AssetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.beat.slideshow.rhythm.core.EffectFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {

    @Test
    public void everyThemeOfTheAssetsBuildsItsEffectsAndDrawers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The TypeToken captures the generic list type, so Gson builds ParticleGroup objects
        // rather than maps.
        List<ParticleGroup> groups = new Gson().fromJson(AssetUtil.readAsset("particle.json", context),
                new TypeToken<ArrayList<ParticleGroup>>() {
                }.getType());
        // The asset must hold 5 groups of 5 particles each, and each particle must carry its
        // group's name.
        assertEquals(5, groups.size());
        Set<String> ids = new HashSet<>();
        for (ParticleGroup group : groups) {
            assertEquals(5, group.getComponent().size());
            for (Particle particle : group.getComponent()) {
                assertEquals(group.getName(), particle.groupName());
                for (String drawer : particle.getDrawer()) {
                    assertNotNull(drawer, EffectFactory.createDrawer(drawer));
                }
                // Every effect id is collected here, and across all themes there must be exactly
                // 11 distinct ids.
                for (ParticleData data : particle.getParticles()) {
                    ids.add(data.getParticle());
                    assertNotNull(EffectFactory.createParticleEffect(context, data));
                }
            }
        }
        assertEquals(11, ids.size());
        assertEquals("Music", groups.get(0).getComponent().get(1).getName());

        List<Components> components = new Gson().fromJson(AssetUtil.readAsset("cps.json", context),
                new TypeToken<ArrayList<Components>>() {
                }.getType());
        assertEquals(5, components.size());
        assertEquals("rhythm/icon/cps_0.png", components.get(0).getIcon());
    }

    /**
     * Only bound and the drawers vary between tests; name, icon, group and the one-element effect
     * list stay fixed.
     */
    private static Particle particle(boolean bound, String... drawers) {
        Particle particle = new Particle();
        particle.setName("Star");
        particle.setIcon("star.png");
        particle.setGroupName("Classic");
        particle.setDrawer(drawers);
        particle.setParticles(Collections.singletonList(new ParticleData()));
        particle.setBound(bound);
        return particle;
    }

    @Test
    public void componentReplacesThePartsItCarries() {
        Particle own = particle(false, "music");
        Components lamp = new Components();
        lamp.setName("E1");
        lamp.setDrawer(new String[]{"Lamp"});
        // The component's name and drawers are taken over, while the particle keeps its own name
        // and group. The component's name comes back from getParticleName.
        Particle replaced = own.replace(lamp);
        assertEquals("Star", replaced.getName());
        assertEquals("Classic", replaced.groupName());
        assertEquals("E1", replaced.getParticleName());
        assertArrayEquals(new String[]{"Lamp"}, replaced.getDrawer());
        assertSame("its own effects stay", own.getParticles(), replaced.getParticles());

        // Once the component carries effects, the result uses that very list.
        List<ParticleData> effects = Collections.singletonList(new ParticleData());
        lamp.setParticles(effects);
        assertSame(effects, own.replace(lamp).getParticles());
    }

    @Test
    public void boundParticleKeepsItsFirstDrawerBeforeAPartialComponent() {
        Particle own = particle(true, "Dolphin", "water");
        Components partial = new Components();
        // A bound particle keeps drawer 0 and takes the component's drawer in place of the second,
        // so Dolphin, water with cloud gives Dolphin, cloud.
        partial.setDrawer(new String[]{"cloud"});
        Particle replaced = own.replace(partial);
        assertArrayEquals(new String[]{"Dolphin", "cloud"}, replaced.getDrawer());
        assertSame(own.getParticles(), replaced.getParticles());
        assertTrue(replaced.isBound());
    }

    @Test
    public void boundParticleKeepsItsOwnEffectsBeforeAnEmptyComponent() {
        Particle own = particle(true, "Dolphin", "water");
        // A component with nothing set leaves both the bound particle's effects and its bound flag
        // unchanged.
        Particle replaced = own.replace(new Components());
        assertSame(own.getParticles(), replaced.getParticles());
        assertTrue(replaced.isBound());
    }
}
