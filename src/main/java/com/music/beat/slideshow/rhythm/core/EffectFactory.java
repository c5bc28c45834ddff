/*
 * Maps string identifiers to the effect objects the rhythm view uses. createDrawer turns a drawer
 * name into a RhythmDrawer that paints on a canvas. createParticleEffect turns a particle
 * descriptor into a ParticleEffect filter, with its texture loaded from the assets' particle
 * folder. Both return null for a null or unusable input, and RhythmController skips such nulls,
 * while an unknown particle id still yields an effect whose drawFrame draws nothing.
 */
package com.music.beat.slideshow.rhythm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.music.beat.slideshow.rhythm.effect.BarEqualizerRenderer;
import com.music.beat.slideshow.rhythm.effect.CakeEffect;
import com.music.beat.slideshow.rhythm.effect.CarRenderer;
import com.music.beat.slideshow.rhythm.effect.CloudEffect;
import com.music.beat.slideshow.rhythm.effect.DashedBarsEffect;
import com.music.beat.slideshow.rhythm.effect.ElephantEffect;
import com.music.beat.slideshow.rhythm.effect.EqualizerEffect;
import com.music.beat.slideshow.rhythm.effect.FlagEffect;
import com.music.beat.slideshow.rhythm.effect.GradientRingEffect;
import com.music.beat.slideshow.rhythm.effect.HeartEffect;
import com.music.beat.slideshow.rhythm.effect.HeartBeatEffect;
import com.music.beat.slideshow.rhythm.effect.FlowerEffect;
import com.music.beat.slideshow.rhythm.effect.JumpLineEffect;
import com.music.beat.slideshow.rhythm.effect.ColorBarsEffect;
import com.music.beat.slideshow.rhythm.effect.LampEffect;
import com.music.beat.slideshow.rhythm.effect.LoveHeartRenderer;
import com.music.beat.slideshow.rhythm.effect.MoonDolphinEffect;
import com.music.beat.slideshow.rhythm.effect.MusicXEffect;
import com.music.beat.slideshow.rhythm.effect.ParticleLineEffect;
import com.music.beat.slideshow.rhythm.effect.PartyEffect;
import com.music.beat.slideshow.rhythm.effect.PartyRenderer;
import com.music.beat.slideshow.rhythm.effect.RadialBarRenderer;
import com.music.beat.slideshow.rhythm.effect.RadioEffect;
import com.music.beat.slideshow.rhythm.effect.RhythmDrawer;
import com.music.beat.slideshow.rhythm.effect.WaterEffect;
import com.music.beat.slideshow.rhythm.effect.YeahEffect;
import com.music.beat.slideshow.rhythm.filter.ParticleEffect;
import com.music.beat.slideshow.rhythm.particle.bitmap.BitmapParticleEffect;
import com.music.beat.slideshow.rhythm.effects.burst.BurstRenderer;
import com.music.beat.slideshow.rhythm.drift.DriftSparkleEffect;
import com.music.beat.slideshow.rhythm.effects.flow.FlowRenderer;
import com.music.beat.slideshow.rhythm.flow.FlowParticleSystem;
import com.music.beat.slideshow.rhythm.effects.sparkle.SparkleRenderer;
import com.music.beat.slideshow.rhythm.spin.SpinSparkleEffect;
import com.music.beat.slideshow.rhythm.spin2.SpinParticleSystem;
import com.music.beat.slideshow.rhythm.effects.spiral.SpiralRenderer;
import com.music.beat.slideshow.rhythm.sprite.SpriteParticleSystem;
import com.music.beat.slideshow.rhythm.particle.texture.TextureParticleEffect;
import com.music.beat.slideshow.rhythm.particle.bean.ParticleData;

import common.bitmap.io.assets.BitmapAssets;

public class EffectFactory {

    /**
     * Names are matched exactly and case-sensitively, so "ParticleLine" and "ParticleLine2" are
     * separate entries. A null, empty or unlisted name returns null. Each call builds a new
     * instance, so a restart never reuses a drawer from the previous run. The keys do not follow
     * the class names (for example "heart" yields MusicXEffect), so adding a drawer means adding
     * its key here.
     */
    public static RhythmDrawer createDrawer(String name) {
        if (!TextUtils.isEmpty(name)) {
            switch (name) {
                case "MusicWave":
                    return new PartyRenderer();
                case "LoveWords":
                    return new LoveHeartRenderer();
                case "music":
                    return new RadialBarRenderer();
                case "water":
                    return new WaterEffect();
                case "cloud":
                    return new CloudEffect();
                case "Lamp":
                    return new LampEffect();
                case "Radio":
                    return new RadioEffect();
                case "heart":
                    return new MusicXEffect();
                case "emoji":
                    return new EqualizerEffect();
                case "ParticleLine":
                    return new ParticleLineEffect();
                case "BirthdayCake":
                    return new CakeEffect();
                case "HeartTwo":
                    return new HeartBeatEffect();
                case "HeartFour":
                    return new HeartEffect();
                case "BirthdayParty":
                    return new PartyEffect();
                case "Elephant":
                    return new ElephantEffect();
                case "Dolphin":
                    return new MoonDolphinEffect();
                case "BirthdayLight":
                    return new FlagEffect();
                case "ParticleLine2":
                    return new BarEqualizerRenderer();
                case "HeartFive":
                    return new DashedBarsEffect();
                case "GradientFrame":
                    return new GradientRingEffect();
                case "Yeah":
                    return new YeahEffect();
                case "HeatOne":
                    return new FlowerEffect();
                case "JumpLine":
                    return new JumpLineEffect();
                case "JumpRect":
                    return new ColorBarsEffect();
                case "NightCar":
                    return new CarRenderer();
            }
        }
        return null;
    }

    /**
     * Returns null only when context or data is null; otherwise the result is the effect selected
     * by the particle id or the empty anonymous fallback, in both cases with setData applied.
     */
    public static ParticleEffect createParticleEffect(Context context, ParticleData data) {
        if (context == null || data == null) return null;
        // Fallback with an empty drawFrame. It is kept when the id matches no case and is built
        // and then discarded when a case does match.
        ParticleEffect effect = new ParticleEffect(context) {
            @Override
            protected void drawFrame(float dt, float currentRealTimeInSeconds, float currentTimeInSeconds, boolean isBeat) {
            }
        };
        // A null or empty bitmap name gives a null bitmap, which is handed to the chosen
        // constructor as is. Otherwise the name is looked up under the "particle/" asset folder,
        // so "star.png" loads "particle/star.png". The one bitmap goes to whichever effect is
        // chosen.
        Bitmap bitmap = TextUtils.isEmpty(data.getBitmap()) ? null : BitmapAssets.loadAsset(context.getResources(), "particle/" + data.getBitmap());
        // A missing particle id matches no case and keeps the fallback.
        switch (data.getParticle() == null ? "" : data.getParticle()) {
            case "p1":
                effect = new SpinSparkleEffect(context, bitmap);
                break;
            case "p2":
                effect = new BurstRenderer(context, bitmap);
                break;
            case "p3":
                effect = new SpinParticleSystem(context, bitmap);
                break;
            case "p4":
                effect = new FlowParticleSystem(context, bitmap);
                break;
            case "p5":
                effect = new SparkleRenderer(context, bitmap);
                break;
            case "p6":
                effect = new FlowRenderer(context, bitmap);
                break;
            case "p7":
                effect = new BitmapParticleEffect(context, bitmap);
                break;
            case "p8":
                // p8 is the only id whose effect also takes the descriptor's count at
                // construction.
                effect = new TextureParticleEffect(context, bitmap, data.getCount());
                break;
            case "p9":
                effect = new SpriteParticleSystem(context, bitmap);
                break;
            case "p10":
                effect = new DriftSparkleEffect(context, bitmap);
                break;
            case "p11":
                effect = new SpiralRenderer(context, bitmap);
                break;
        }
        // setData runs after the choice, so the fallback and the selected effects alike receive
        // the descriptor.
        effect.setData(data);
        return effect;
    }
}
