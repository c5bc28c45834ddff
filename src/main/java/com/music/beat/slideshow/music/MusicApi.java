/*
 * Retrofit endpoint for the music groups; its header allows caching for 604800 seconds, seven
 * days.
 */
package com.music.beat.slideshow.music;

import com.music.beat.slideshow.music.bean.MusicResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface MusicApi {
    @Headers({"Cache-Control: public, max-age=604800"})
    @GET("Material_library/public/V1/MagicVideoPlus/getGroupAudioNew?statue=2")
    Call<MusicResponse> fetchMusicGroups();
}
