package com.music.beat.slideshow.music;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Process-wide holder for the Room database named "mbvmaterial".
 */
public class MaterialDatabaseHolder {
    private static volatile MaterialDatabaseHolder instance;

    /**
     * Registered so a version 1 file opens as version 2 without Room's missing-migration error and
     * without losing data.
     */
    private static Migration MIGRATION = new Migration(1, 2)
    {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // no schema changes between versions 1 and 2
        }
    };

    private MaterialDatabase database;

    /**
     * A null context leaves database null for good, because the singleton is still stored and
     * never rebuilt.
     */
    private MaterialDatabaseHolder(Context context) {
        if (database == null && context != null) {

            database = Room.databaseBuilder(
                            context,
                            MaterialDatabase.class,
                            "mbvmaterial"
                       ).addMigrations(MIGRATION).build();
        }
    }

    /**
     * Double-checked lazy init over a volatile field, so no thread sees a half-built holder. Only
     * the first caller's context is used; later contexts are ignored.
     */
    public static MaterialDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (MaterialDatabaseHolder.class) {
                if (instance == null) {
                    instance = new MaterialDatabaseHolder(context);
                }
            }
        }

        return instance;
    }

    public MaterialDatabase getDatabase() {
        return database;
    }
}
