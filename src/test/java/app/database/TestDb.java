/*
 * Lets tests keep pace with background writes and look at the database directly. Queued tasks and
 * threads are waited for before reading, and the cached database is closed and cleared by
 * reflection.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: wait for the queued AsyncTasks, read rows back, and drop the shared instance
 * between tests.
 */
public final class TestDb {
    private TestDb() {
    }

    /** AsyncTasks run one after another, so this returns once every task queued before it has run. */
    public static void awaitTasks() throws Exception {
        // get() blocks the calling thread until this empty task has completed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute().get();
    }

    /** Runs the work on another thread, as Room refuses writes on the main one, and waits. */
    public static void inBackground(Runnable work) throws Exception {
        Thread thread = new Thread(work);
        thread.start();
        // An exception thrown by the work ends only that thread; join still returns normally.
        thread.join();
    }

    /** Each row of the query's result, its columns joined with commas. */
    public static List<String> rows(Context context, String sql) {
        List<String> rows = new ArrayList<>();
        // Opening the readable database creates or upgrades the file the first time it is used;
        // try-with-resources closes the cursor.
        try (Cursor cursor = AppDatabase.getInstance(context).getOpenHelper().getReadableDatabase().query(sql)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString gives null for a NULL column, and append writes that as the text
                    // null.
                    row.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    public static void reset() throws Exception {
        // Reads the private static instance field by reflection and closes the database it holds
        // before clearing it.
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        // Once the field is cleared, no later test can reach this test's database object through
        // it.
        field.set(null, null);
    }
}
