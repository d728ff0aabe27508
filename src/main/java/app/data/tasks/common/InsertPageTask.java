/*
 * Passes each item given to execute to dao.insert, in the order given, on AsyncTask's background
 * thread.
 */
package app.data.tasks.common;

import android.os.AsyncTask;

import app.database.dao.BaseDao;

/**
 * Inserts what it is given through the DAO, off the calling thread.
 */
public class InsertPageTask<T> extends AsyncTask<T, Void, Void> {
    public final BaseDao<T> dao;

    public InsertPageTask(BaseDao<T> dao) {
        this.dao = dao;
    }

    @SafeVarargs
    @Override
    public final Void doInBackground(T... items) {
        // An exception from one insert ends the loop, so the items after it are not inserted.
        for (T item : items) {
            dao.insert(item);
        }
        return null;
    }
}
