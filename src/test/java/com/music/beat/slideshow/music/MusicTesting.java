/*
 * Helpers for the music tests. They lazily start one catalogue server per JVM, and reset nulls
 * singleton fields by reflection, empties the FakeMedia rows and deletes the downloaded music
 * files. waitFor polls a condition while moving the Robolectric main looper forward, and offMain
 * runs work on a worker thread. Events records every MusicParam posted on the EventBus, and
 * FakeMedia answers any audio query from a static row list. reset has to run before a test touches
 * any of these singletons, or state from an earlier test leaks in.
 */
package com.music.beat.slideshow.music;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.cynefen.videoeditor.material.store.music.MaterialStore;
import com.cynefen.videoeditor.material.store.music.MusicRepository;
import com.music.beat.slideshow.musiclist.MusicListManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import base.lib.core.data.remote.download.DownloadManager;
import materialserver.MaterialServer;

/** Shared by the music tests: the catalogue server on 127.0.0.1, fresh singletons, waiting, events. */
final class MusicTesting {
    /**
     * Static, so the server started by the first test is reused by every later test in the same
     * JVM.
     */
    private static String server;

    /** Starts the catalogue stand-in once (tracks: Calm/Evening, Calm/Morning, Dance/Bounce, Dance/Pulse). */
    static String server() throws Exception {
        if (server == null) {
            // Started from the tracks folder on the first call only; the returned address is the
            // prefix that tests put before /files/… paths.
            server = MaterialServer.start(new File("stubs/materialserver/tracks"), 0);
        }
        return server;
    }

    /** The process-wide singletons outlive a test; each test starts them over. */
    static void reset() throws Exception {
        // Each of these classes keeps its singleton in a static field named "instance"; nulling it
        // drops the object the previous test built.
        for (Class<?> type : new Class<?>[]{MaterialDatabaseHolder.class, NetworkClient.class, MusicRepository.class,
                MusicListManager.class, DownloadManager.class}) {
            clear(type, "instance");
        }
        // The EventBus default is nulled as well, which drops subscribers such as Events that
        // earlier tests registered.
        clear(EventBus.class, "defaultInstance");
        FakeMedia.rows.clear();
        // the music folder is fixed at the first test's files folder
        File[] downloads = new File(MaterialStore.baseDir, "music").listFiles();
        for (File file : downloads != null ? downloads : new File[0]) {
            file.delete();
        }
    }

    /**
     * Sets a static field to null by reflection; the null owner passed to set works only because
     * the field is static.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Gives up after 15 s through fail, which throws and ends the loop. Each round moves the main
     * looper's clock 20 ms so that posted and delayed main-thread work runs, then sleeps 10 ms so
     * background threads can progress.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Room refuses the main thread. */
    static <T> T offMain(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor. get blocks until the work ends and
        // rethrows its exception wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    public static class Events {
        final List<MusicParam> params = new CopyOnWriteArrayList<>();

        Events() {
            // Registers on construction, so posts made after `new Events()` land in params in the
            // order they were posted.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(MusicParam param) {
            params.add(param);
        }
    }

    /** The device's audio as MediaStore answers it: rows of (DATA, TITLE, DURATION ms). */
    public static class FakeMedia extends ContentProvider {
        /**
         * Static and shared by every provider instance; each row must hold three values in the
         * column order DATA, TITLE, DURATION, and reset clears the list.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and order are ignored: every query returns every
            // row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
