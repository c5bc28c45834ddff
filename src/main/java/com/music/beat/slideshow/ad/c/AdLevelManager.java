/*
 * Parses the Remote Config key "level_ad" into per-position LevelConfig entries and hands out new
 * banner, interstitial or native level objects built from them. The singleton loads on
 * construction and again on any lookup while the map is empty. Separately, static methods keep an
 * ad counter in preferences as a decimal string, which AdLevel.shouldLoad compares with each
 * level's startLoad.
 */
package com.music.beat.slideshow.ad.c;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.nordavia.lib.prefs.PreferenceUtil;

public class AdLevelManager {
    private static AdLevelManager instance;
    /**
     * Keyed by position; an entry that repeats a position replaces the earlier one.
     */
    private Map<String, LevelConfig> levels;

    private AdLevelManager() {
        levels = new HashMap<>();
        loadLevels();
    }

    private void ensureLoaded() {
        // A failed or empty parse is retried on each later lookup.
        if (levels == null || levels.size() <= 0) {
            loadLevels();
        }
    }

    /**
     * Any failure to read or parse the stored value yields 0.
     */
    public static int getAdCount(Context context) {
        int count = 0;
        try {
            String valStr = PreferenceUtil.getString(context, "ad_count", "ad_count");
            count = Integer.parseInt(valStr);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return count;
    }

    public static AdLevelManager getInstance() {
        if (instance == null) {
            synchronized (AdLevelManager.class) {
                if (instance == null) {
                    instance = new AdLevelManager();
                }
            }
        }
        return instance;
    }

    private void loadLevels() {
        try {
            String levelAdConfigs = FirebaseRemoteConfig.getInstance().getString("level_ad");
            // Expected shape: an array of objects with int percent, int startLoad, string position
            // and a string array ads. A bad entry throws out of the loop, so only the entries
            // parsed before it are kept.
            JSONArray jsonArray = new JSONArray(levelAdConfigs);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LevelConfig levelConfig = new LevelConfig();
                levelConfig.percent = jsonObject.getInt("percent");
                levelConfig.startLoad = jsonObject.getInt("startLoad");
                levelConfig.position = jsonObject.getString("position");
                AdLogger.logEvent(levelConfig.position + " start load num:" + levelConfig.startLoad);
                JSONArray adIdsArray = jsonObject.getJSONArray("ads");
                levelConfig.adUnitIds = new String[adIdsArray.length()];
                for (int j = 0; j < adIdsArray.length(); j++) {
                    levelConfig.adUnitIds[j] = adIdsArray.getString(j);
                }
                levels.put(levelConfig.position, levelConfig);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void incrementAdCount(Context context) {
        try {
            int originalCount = getAdCount(context);
            // Reads, adds one and writes back as a string: a stored "4" becomes "5", and an
            // unreadable count starts from 0 and becomes "1".
            PreferenceUtil.putString(context, "ad_count", "ad_count", (originalCount + 1) + "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call returns a new level object, so retry state is never shared between callers;
     * startLoad becomes the level's minimum ad count. Returns null for an empty name or an unknown
     * position.
     */
    public BannerLevel getBannerLevel(String levelName) {
        ensureLoaded();
        if (!TextUtils.isEmpty(levelName) && levels != null && levels.size() > 0) {
            LevelConfig levelConfig = levels.get(levelName);
            if (levelConfig == null) return null;
            return new BannerLevel(levelConfig.percent, levelConfig.adUnitIds, levelConfig.startLoad);
        }
        return null;
    }

    /**
     * Same lookup as getBannerLevel, producing an interstitial level.
     */
    public InterstitialLevel getInterstitialLevel(String levelName) {
        ensureLoaded();
        if (!TextUtils.isEmpty(levelName) && levels != null && levels.size() > 0) {
            LevelConfig levelConfig = levels.get(levelName);
            if (levelConfig == null) return null;
            return new InterstitialLevel(levelConfig.percent, levelConfig.adUnitIds, levelConfig.startLoad);
        }
        return null;
    }

    /**
     * Same lookup as getBannerLevel, producing a native level.
     */
    public NativeLevel getNativeLevel(String levelName) {
        ensureLoaded();
        if (!TextUtils.isEmpty(levelName) && levels != null && levels.size() > 0) {
            LevelConfig levelConfig = levels.get(levelName);
            if (levelConfig == null) return null;
            return new NativeLevel(levelConfig.percent, levelConfig.adUnitIds, levelConfig.startLoad);
        }
        return null;
    }

    static class LevelConfig {
        int percent;
        int startLoad;
        String position;
        String[] adUnitIds;
    }
}
