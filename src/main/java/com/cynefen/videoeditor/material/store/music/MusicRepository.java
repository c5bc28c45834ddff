/*
 * Fetches the music catalogue as JSON through DataCache, from the network or from the cached copy,
 * and flattens it into a MusicEntity list held by one shared instance. load chooses between a new
 * request and the cache using the key_music_expires entry. Network results reach parseMusicJson
 * through the DataCache callback, while cached ones are parsed at once. A parse failure or a
 * request error resets that expiry to 0.
 */
package com.cynefen.videoeditor.material.store.music;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.lib.core.data.cache.DataCache;
import base.lib.core.data.cache.RetryInterceptor;

public class MusicRepository {

    private static MusicRepository instance;
    private List<MusicEntity> musicList = new ArrayList<MusicEntity>();
    private boolean useSecondaryUrl = false;

    private MusicRepository() {
    }

    private String getPrimaryUrl() {
        // Picks one of five numbered hosts at random on each call, unless the material.server
        // system property supplies a fixed host; the two URLs differ only in the statue query
        // value.
        int i = 1 + new Random().nextInt(5);
        return System.getProperty("material.server", "http://s" + i + ".media-store.example")
                + "/Material_library/public/V1/MagicVideoPlus/getGroupAudio" + "?statue=1";
    }

    private String getSecondaryUrl() {
        int i = 1 + new Random().nextInt(5);
        return System.getProperty("material.server", "http://s" + i + ".media-store.example")
                + "/Material_library/public/V1/MagicVideoPlus/getGroupAudio" + "?statue=2";
    }

    private Call createCall(String url) {
        // A new client is built for every call, with a RetryInterceptor given 3, a 15 s connect
        // timeout and 20 s read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor(3))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        return client.newCall(new Request.Builder().url(url).get().build());
    }

    public static MusicRepository getInstance() {
        if (instance == null) {
            synchronized (MusicRepository.class) {
                if (instance == null)
                    instance = new MusicRepository();
            }
        }
        return instance;
    }

    private void parseMusicJson(String response, Context context) {
        // Cleared first, so a status other than 1 leaves the list empty, and a failure partway
        // through keeps only the entries added before it.
        musicList.clear();
        try {
            JSONObject obj = new JSONObject(response);
            int status = obj.getInt("status");
            if (status == 1) {
                JSONArray jsonArray = obj.getJSONArray("data");
                // Expected shape: data is an array of groups, each with a conf array whose items
                // hold a material object; every material becomes one entity.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject groupObj = jsonArray.getJSONObject(i);
                    JSONArray confArray = groupObj.getJSONArray("conf");
                    for (int j = 0; j < confArray.length(); j++) {
                        JSONObject confObj = confArray.getJSONObject(j);
                        JSONObject materialObj = confObj.getJSONObject("material");
                        MusicEntity entity = new MusicEntity();
                        entity.setId(optInt(materialObj, "id"));
                        entity.setAlbum(optString(materialObj, "album"));
                        entity.setName(optString(materialObj, "name"));
                        // A null or missing time becomes "", so Integer.valueOf throws
                        // NumberFormatException and the whole parse stops in the catch below.
                        entity.setTime(Integer.valueOf(optString(materialObj, "time")));
                        entity.setUrl(optString(materialObj, "data_url"));
                        entity.setType(33);
                        musicList.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new DataCache(context, "music").setExpireTime(context, "key_music_expires", 0);
        } catch (Throwable th) {
            th.printStackTrace();
            new DataCache(context, "music").setExpireTime(context, "key_music_expires", 0);
        }
    }

    private int optInt(JSONObject obj, String key) throws JSONException {
        // org.json treats an absent key as null too, so both missing and null ids become -1.
        return obj.isNull(key) ? -1 : obj.getInt(key);
    }

    private String optString(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? "" : obj.getString(key);
    }

    public void load(final Context context) {
        final DataCache cache = new DataCache(context, "music");
        cache.setCallback(new DataCache.Callback() {
            @Override
            public void onError() {
                cache.setExpireTime(context, "key_music_expires", 0);
            }

            @Override
            public void onSuccess(String cacheContent) {
                // Falls back to the cached JSON when the response is not valid JSON
                try {
                    new JSONObject(cacheContent);
                } catch (JSONException e) {
                    try {
                        new JSONArray(cacheContent);
                    } catch (JSONException e2) {
                        cacheContent = cache.getCache("key_music_json");
                    }
                }
                parseMusicJson(cacheContent, context);
            }
        });
        String url = useSecondaryUrl ? getSecondaryUrl() : getPrimaryUrl();
        // When a refresh is due, the callback above handles the result, so this branch returns
        // without parsing. The expiry is set with 86400000 ms, which is one day, right after the
        // request is issued, and onError can set it back to 0.
        if (cache.shouldRefresh(context, "key_music_expires")) {
            boolean isExpire = cache.isExpired(context, "key_music_expires");
            cache.request(createCall(url), "key_music_json", isExpire ? 1 : 0);
            cache.setExpireTime(context, "key_music_expires", 86400000);
            return;
        }
        parseMusicJson(cache.getCache("key_music_json"), context);
    }

    public List<MusicEntity> getMusicList() {
        return musicList;
    }
}
