/*
 * Room implementation of MusicDao over the MusicEntity table. The constructor builds two statement
 * adapters once, and each call reuses them: one inserts all five columns, the other deletes by
 * uid. Writes run in a transaction that commits only if the statement completes. getAll maps each
 * row to a new MusicEntity and keeps SQL NULL as Java null. Each method first asserts that it is
 * not running inside a suspending transaction.
 */
package com.music.beat.slideshow.music.bean;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MusicDao_Impl implements MusicDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<MusicEntity> __insertionAdapterOfMusicEntity;

    private final EntityDeletionOrUpdateAdapter<MusicEntity> __deletionAdapterOfMusicEntity;

    public MusicDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMusicEntity = new EntityInsertionAdapter<MusicEntity>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a row that violates a table constraint throw. Inside
                // insertAll's transaction, that rolls back the whole batch.
                return "INSERT OR ABORT INTO `MusicEntity` (`path`,`icon`,`uid`,`name`,`netPath`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
                // Placeholders are numbered from 1 in the query's column order: path, icon, uid,
                // name, netPath. Null fields are bound as SQL NULL because bindString does not
                // accept null.
                if (value.path == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.path);
                }
                if (value.icon == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.icon);
                }
                if (value.uid == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.uid);
                }
                if (value.name == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.name);
                }
                if (value.netPath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.netPath);
                }
            }
        };
        this.__deletionAdapterOfMusicEntity = new EntityDeletionOrUpdateAdapter<MusicEntity>(__db) {
            @Override
            public String createQuery() {
                // Matches on uid alone, so the entity's other fields are ignored. A null uid binds
                // NULL, and uid = NULL matches no row.
                return "DELETE FROM `MusicEntity` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MusicEntity value) {
                if (value.uid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uid);
                }
            }
        };
    }

    @Override
    public void insertAll(MusicEntity... entities) {
        __db.assertNotSuspendingTransaction();
        // setTransactionSuccessful is reached only if every insert succeeds. endTransaction in
        // finally then commits, or rolls back the entire batch if any insert threw.
        __db.beginTransaction();
        try {
            __insertionAdapterOfMusicEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(MusicEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes the row whose uid matches the entity's uid.
            __deletionAdapterOfMusicEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<MusicEntity> getAll() {
        final String _sql = "SELECT * FROM MusicEntity";
        // Takes a pooled statement with zero bind arguments; finally releases it together with the
        // cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A missing column throws
            // IllegalArgumentException.
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfNetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "netPath");
            // Sized to the row count; an empty table gives an empty list, never null.
            final List<MusicEntity> _result = new ArrayList<MusicEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MusicEntity _item;
                _item = new MusicEntity();
                // Each column is checked with isNull before reading, so a NULL column maps to a
                // null field.
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _item.icon = null;
                } else {
                    _item.icon = _cursor.getString(_cursorIndexOfIcon);
                }
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _item.uid = null;
                } else {
                    _item.uid = _cursor.getString(_cursorIndexOfUid);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfNetPath)) {
                    _item.netPath = null;
                } else {
                    _item.netPath = _cursor.getString(_cursorIndexOfNetPath);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the statement to the pool even when reading a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * All columns are plain strings, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
