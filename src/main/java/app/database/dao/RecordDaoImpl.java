/*
 * Reads and writes PageRecord rows with hand-written SQL on a Room database. A write binds a
 * shared statement, runs it in a transaction and then releases it. A read acquires a pooled
 * RoomSQLiteQuery, binds it and hands it to query, which turns each cursor row into a PageRecord.
 * Every read returns a new list, which is empty when no row matches.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.PageRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO implementation for PageRecord: an id, a text and the time in milliseconds when it was saved.
 */
public final class RecordDaoImpl implements RecordDao {
    public final RoomDatabase __db;
    /**
     * A shared statement is compiled once for the database and handed out by acquire; every
     * acquire needs a matching release.
     */
    public final SharedSQLiteStatement __preparedStmtOfSaveEntry;
    public final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public RecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE: saving an id that exists overwrites its text and timestamp.
        this.__preparedStmtOfSaveEntry = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO PageRecord (id, text, timestamp) VALUES (?, ?, ?)";
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM PageRecord WHERE id = ?";
            }
        };
    }

    /**
     * Stores the record, replacing one with the same id.
     */
    public void insert(PageRecord record) {
        saveEntry(record.id, record.text, record.timestamp);
    }

    public void saveEntry(Integer id, String text, Long timestamp) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfSaveEntry.acquire();
        // A null id, text or timestamp is bound as SQL NULL instead of being unboxed.
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, id);
        }
        if (text == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, text);
        }
        if (timestamp == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, timestamp);
        }
        // Binding is done before the transaction opens; release in the finally block returns the
        // statement even when executeInsert throws.
        this.__db.beginTransaction();
        try {
            statement.executeInsert();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfSaveEntry.release(statement);
        }
    }

    /**
     * Null when no record has the id.
     */
    public PageRecord findById(Integer id) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM PageRecord WHERE id = ?", 1);
        // A null id binds NULL, and in SQL id = NULL matches no row, so the method then always
        // returns null.
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, id);
        }
        List<PageRecord> records = query(statement);
        // id is the primary key, so at most one row comes back.
        return records.isEmpty() ? null : records.get(0);
    }

    public List<PageRecord> loadAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM PageRecord ORDER BY id ASC", 0));
    }

    /**
     * Newest timestamp first.
     */
    public List<PageRecord> loadRecent() {
        // Records with equal timestamps come back in no defined order; the tests pause a few
        // milliseconds between saves to keep them apart.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM PageRecord ORDER BY timestamp DESC", 0));
    }

    /**
     * Runs the query once, then closes the cursor and releases the pooled query.
     */
    private List<PageRecord> query(RoomSQLiteQuery statement) {
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, statement, false, null);
        try {
            // getColumnIndexOrThrow throws when the result lacks one of the columns, before any
            // row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            List<PageRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // id and timestamp are read as boxed values, so NULL columns stay null instead of
                // becoming 0.
                Integer id = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                Long timestamp = cursor.isNull(timestampIndex) ? null : cursor.getLong(timestampIndex);
                result.add(new PageRecord(id, cursor.getString(textIndex), timestamp));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
