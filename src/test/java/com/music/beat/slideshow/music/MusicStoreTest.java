/*
 * Robolectric tests of the music catalogue path. MusicRepository loads the track list from the
 * server named by the "material.server" property, and MusicListManager builds the strip from it.
 * MaterialStore copies or downloads single tracks, DataCache keeps the last answer and its expiry
 * in shared preferences, and the Room MusicDao stores rows. setUp resets the singletons through
 * MusicTesting.reset before setting the property, so every test starts from empty state, and
 * tearDown clears the property again. Background work is awaited with waitFor, which polls a
 * condition while running the main looper.
 */
package com.music.beat.slideshow.music;

import static com.music.beat.slideshow.music.MusicTesting.offMain;
import static com.music.beat.slideshow.music.MusicTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.cynefen.videoeditor.material.store.music.MusicEntity;
import com.cynefen.videoeditor.material.store.music.MusicRepository;
import com.music.beat.slideshow.music.bean.MusicDao;
import com.music.beat.slideshow.musiclist.MusicListManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import base.lib.core.data.cache.DataCache;
import base.lib.core.data.remote.download.DownloadListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class MusicStoreTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        MusicTesting.reset();
        // The catalogue test that needs a broken answer swaps this property for a second server
        // partway through, so the address is set per test rather than once.
        System.setProperty("material.server", MusicTesting.server());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("material.server");
    }

    @Test
    public void preloadPutsTheStoreTracksInTheStripAfterStoreAndSpectre() throws Exception {
        // load works in the background; the wait ends once all four tracks the server lists have
        // been parsed, or fails after 15 s.
        MusicRepository.getInstance().load(context);
        waitFor("the catalogue", () -> MusicRepository.getInstance().getMusicList().size() == 4);

        List<MusicEntity> strip = MusicListManager.getInstance().getMusicList();
        List<String> names = new ArrayList<>();
        for (MusicEntity entity : strip) {
            names.add(entity.getName());
        }
        // The strip always starts with the two fixed entries, STORE and Spectre, followed by the
        // four catalogue tracks in the order the server gives them.
        assertEquals("[STORE, Spectre, Evening, Morning, Bounce, Pulse]", names.toString());
        // The bundled track and a catalogue track carry different type codes, so code that
        // branches on the type can tell them apart.
        assertEquals(34, strip.get(1).getType());
        assertEquals(33, strip.get(2).getType());
        // A catalogue track's url is the server address plus /files/<album>/<name>.mp3, here Calm
        // and Evening.
        assertEquals(MusicTesting.server() + "/files/Calm/Evening.mp3", strip.get(2).getUrl());
        assertEquals(3, strip.get(2).getTime());
        // a second start within the day reads the stored answer instead of the network
        assertFalse(new DataCache(context, "music").shouldRefresh(context, "key_music_expires"));
    }

    @Test
    public void spectreIsCopiedFromTheAssetsInsteadOfFetched() throws Exception {
        // No catalogue load happens here; Spectre is index 1 because the fixed strip entries exist
        // without one.
        MaterialStore store = new MaterialStore(context);
        MusicEntity spectre = MusicListManager.getInstance().getMusicList().get(1);
        final AtomicBoolean done = new AtomicBoolean();
        store.download(spectre, new DownloadListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }
        }, context);
        // onSuccess is the only thing that sets done, so a copy that fails ends in a time-out
        // rather than a false pass.
        waitFor("the copy", done::get);

        assertTrue(store.isDownloaded(spectre));
        assertFalse(store.isDownloading(spectre));
        byte[] copied = Files.readAllBytes(new java.io.File(store.getLocalPath(spectre)).toPath());
        InputStream asset = context.getAssets().open("music/happiness/spectre.mp3");
        // One read into a buffer one byte longer than the copy: if the asset were longer than the
        // copied file, n would come out larger than copied.length.
        byte[] original = new byte[copied.length + 1];
        int n = asset.read(original);
        asset.close();
        assertEquals(copied.length, n);
        // The local file is named from the entity name and kept in the music folder under
        // MaterialStore.baseDir.
        assertTrue(store.getLocalPath(spectre).endsWith("/music/Spectre.mp3"));
    }

    @Test
    public void dataCacheExpiresAndFallsBackToTheStaleCopyOnlyWhenExpired() throws Exception {
        DataCache cache = new DataCache(context, "test");
        // With no expiry stored under the key, the key counts as expired and a refresh is due.
        assertTrue(cache.isExpired(context, "exp"));
        assertTrue(cache.shouldRefresh(context, "exp"));
        // Sets the expiry 60000 ms ahead.
        cache.setExpireTime(context, "exp", 60000);
        assertFalse(cache.isExpired(context, "exp"));
        // not expired, but nothing stored yet
        assertTrue(cache.shouldRefresh(context, "exp"));
        // Writes a cached answer straight into the "test" preferences that DataCache reads, so the
        // key is now neither expired nor empty and no refresh is due.
        context.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putString("json", "{\"old\":1}").commit();
        assertFalse(cache.shouldRefresh(context, "exp"));
        // An expiry of 0 expires the key at once, so a refresh is due even though content is
        // stored.
        cache.setExpireTime(context, "exp", 0);
        assertTrue(cache.shouldRefresh(context, "exp"));

        // A failed request in mode 1 reports the error and then hands the stored copy to
        // onSuccess; in mode 0 only the error is heard.
        assertEquals("[error, {\"old\":1}]", failedRequest(cache, 1).toString());
        assertEquals("[error]", failedRequest(cache, 0).toString());
        // The failed requests leave the stored answer under "json" as it was.
        assertEquals("{\"old\":1}", cache.getCache("json"));
    }

    /**
     * Requests a path the server does not serve, so the call fails. The mode also decides when the
     * wait ends: on onError for mode 0, and on the onSuccess that follows for mode 1. Returns the
     * callbacks heard, in order, in a thread-safe list because the test thread reads what the
     * callbacks add.
     */
    private List<String> failedRequest(DataCache cache, int mode) throws Exception {
        final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        final AtomicBoolean done = new AtomicBoolean();
        cache.setCallback(new DataCache.Callback() {
            @Override
            public void onError() {
                heard.add("error");
                // In mode 1 an error alone does not finish the wait. If no stale copy followed,
                // waitFor would time out.
                done.set(mode == 0);
            }

            @Override
            public void onSuccess(String content) {
                heard.add(content);
                done.set(true);
            }
        });
        cache.request(new OkHttpClient().newCall(new Request.Builder().url(MusicTesting.server() + "/files/none.json").build()), "json", mode);
        waitFor("the answer", done::get);
        return heard;
    }

    @Test
    public void aCatalogueAnswerThatIsNotJsonLeavesTheLastGoodCopy() throws Exception {
        final MusicRepository repository = MusicRepository.getInstance();
        repository.load(context);
        waitFor("the catalogue", () -> repository.getMusicList().size() == 4);
        final MusicEntity first = repository.getMusicList().get(0);
        // Keeps the stored answer from the good load so the end of the test can show it was not
        // overwritten.
        String good = new DataCache(context, "music").getCache("key_music_json");

        // A second server on a free port that answers every path with an HTML page and status 200,
        // so the request succeeds but the body is not JSON.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] html = "<html><body>Service unavailable</body></html>".getBytes();
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        try {
            System.setProperty("material.server", "http://127.0.0.1:" + page.getAddress().getPort());
            // An expiry of 0 makes the next load go to the network instead of the stored copy.
            new DataCache(context, "music").setExpireTime(context, "key_music_expires", 0);
            repository.load(context);
            // parsed anew from the stored copy: four new entries
            waitFor("the catalogue again", () -> {
                try {
                    // The identity check tells the reparsed list from the first one. Reading size
                    // and then get can catch the list between the two calls while it is being
                    // rebuilt, so an index error counts as not ready yet.
                    return repository.getMusicList().size() == 4 && repository.getMusicList().get(0) != first;
                } catch (IndexOutOfBoundsException e) {
                    return false;
                }
            });
        } finally {
            // Stopped in finally so that a time-out does not leave the server running.
            page.stop(0);
        }
        // The HTML answer did not replace the last good JSON.
        assertEquals(good, new DataCache(context, "music").getCache("key_music_json"));
    }

    @Test
    public void aBadCatalogueEntryStopsTheParseAndExpiresTheCache() throws Exception {
        String good = "{\"material\":{\"id\":1,\"name\":\"One\",\"album\":\"a\",\"time\":\"7\",\"data_url\":\"u\"}}";
        // The bad entry lacks "time", which the good entry gives as the string "7".
        String bad = "{\"material\":{\"id\":2,\"name\":\"Two\",\"album\":\"a\",\"data_url\":\"u\"}}";
        // The shape the parser reads: status 1, and in data[0].conf a list of {"material": …}
        // objects.
        String json = "{\"status\":1,\"data\":[{\"conf\":[" + good + "," + bad + "," + good.replace("One", "Three") + "]}]}";
        SharedPreferences prefs = context.getSharedPreferences("music", Context.MODE_PRIVATE);
        prefs.edit().putString("key_music_json", json).commit();
        // An expiry one hour ahead makes load parse the stored copy instead of asking the network.
        new DataCache(context, "music").setExpireTime(context, "key_music_expires", 3600000);

        // There is no wait after load: the stored-copy parse has finished by the time it returns,
        // as the reads just below depend on.
        MusicRepository.getInstance().load(context);

        List<MusicEntity> list = MusicRepository.getInstance().getMusicList();
        // Parsing stops at the bad second entry: only "One" is kept, and "Three" after it is
        // dropped as well.
        assertEquals(1, list.size());
        assertEquals("One", list.get(0).getName());
        assertEquals(7, list.get(0).getTime());
        // A failed parse resets the expiry, so the stored copy no longer counts as fresh.
        assertTrue(new DataCache(context, "music").isExpired(context, "key_music_expires"));
    }

    @Test
    public void roomInsertsListsAndDeletesByUid() throws Exception {
        final MusicDao dao = MaterialDatabaseHolder.getInstance(context).getDatabase().musicDao();
        // Insert, delete and query run together on one background thread.
        List<com.music.beat.slideshow.music.bean.MusicEntity> all = offMain(() -> {
            dao.insertAll(row("a", "Alpha"), row("b", "Beta"));
            com.music.beat.slideshow.music.bean.MusicEntity byUid = new com.music.beat.slideshow.music.bean.MusicEntity();
            byUid.uid = "a";
            // A row whose only field is uid "a" deletes the row inserted under "a", so rows are
            // matched by uid.
            dao.delete(byUid);
            return dao.getAll();
        });
        assertEquals(1, all.size());
        assertEquals("b", all.get(0).uid);
        assertEquals("Beta", all.get(0).name);
        assertEquals("/music/Beta", all.get(0).path);
        assertEquals("http://x/Beta.mp3", all.get(0).netPath);
        assertEquals("icon", all.get(0).icon);
    }

    private static com.music.beat.slideshow.music.bean.MusicEntity row(String uid, String name) {
        com.music.beat.slideshow.music.bean.MusicEntity entity = new com.music.beat.slideshow.music.bean.MusicEntity();
        entity.uid = uid;
        entity.name = name;
        entity.path = "/music/" + name;
        entity.netPath = "http://x/" + name + ".mp3";
        entity.icon = "icon";
        return entity;
    }
}
