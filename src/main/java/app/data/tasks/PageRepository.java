/*
 * Gives callers blocking reads and fire-and-forget writes over the record DAO taken from the
 * shared AppDatabase. Each public method builds a fresh AsyncTask. The read methods call get(), so
 * the calling thread waits for the background result, while saveEntry and deleteById return before
 * their work runs. Every task casts the DAO to RecordDaoImpl, and DeleteTask drives that class's
 * prepared delete statement and database handle directly instead of calling a DAO method.
 */
package app.data.tasks;

import android.app.Application;
import android.os.AsyncTask;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.PageRecord;
import app.database.dao.RecordDao;
import app.database.dao.RecordDaoImpl;

import app.database.AppDatabase;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PageRepository {
    public final RecordDao dao;

    public PageRepository(Application application) {
        AppDatabase db = AppDatabase.getInstance(application);
        dao = db.recordDao();
    }

    public PageRecord findById(final Integer itemId) {
        PageRecord result = null;
        // If the task throws or the wait is interrupted, the stack trace is printed and null is
        // returned, so null can mean a failed lookup.
        try {
            result = new FindByIdTask(dao).execute(itemId).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<PageRecord> loadAll() {
        List<PageRecord> result = null;
        try {
            result = new LoadAllTask(dao).execute().get();
        } catch (ExecutionException | InterruptedException e) {
            // A failed or interrupted load also yields null, not a list.
            e.printStackTrace();
        }
        return result;
    }

    public void saveEntry(final Integer itemId, final String itemText) {
        // Returns at once, and the timestamp is fixed when the task object is built, not when the
        // row is written.
        new SaveEntryTask(dao, itemId, itemText).execute();
    }

    public List<PageRecord> loadRecent() {
        List<PageRecord> result = null;
        try {
            result = new LoadRecentTask(dao).execute().get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteById(final Integer itemId) {
        // Returns immediately, and the delete runs later on a background thread.
        new DeleteTask(dao, itemId).execute();
    }

    public static class LoadRecentTask extends AsyncTask<Void, Void, List<PageRecord>> {
        public final RecordDao dao;

        public LoadRecentTask(RecordDao dao) {
            this.dao = dao;
        }

        @Override
        public List<PageRecord> doInBackground(Void... v) {
            // The cast throws ClassCastException if the DAO is any other RecordDao implementation,
            // and the same holds in every task here.
            return ((RecordDaoImpl) dao).loadRecent();
        }
    }

    public static class SaveEntryTask extends AsyncTask<Void, Void, Void> {
        public final RecordDao dao;
        public final Integer itemId;
        public final String text;
        public final Long timestamp;

        public SaveEntryTask(RecordDao dao, Integer itemId, String itemText) {
            this.dao = dao;
            this.itemId = itemId;
            this.text = itemText;
            // Read on the calling thread during construction, so the stored time is the call time
            // even if the task waits in the executor queue.
            timestamp = Calendar.getInstance().getTimeInMillis();
        }

        @Override
        public Void doInBackground(Void... v) {
            ((RecordDaoImpl) dao).saveEntry(itemId, text, timestamp);
            return null;
        }
    }

    public static class LoadAllTask extends AsyncTask<Void, Void, List<PageRecord>> {
        public final RecordDao dao;

        public LoadAllTask(RecordDao dao) {
            this.dao = dao;
        }

        @Override
        public List<PageRecord> doInBackground(Void... v) {
            return ((RecordDaoImpl) dao).loadAll();
        }
    }

    public static class FindByIdTask extends AsyncTask<Integer, Void, PageRecord> {
        public final RecordDao dao;

        public FindByIdTask(RecordDao dao) {
            this.dao = dao;
        }

        @Override
        public PageRecord doInBackground(Integer... ids) {
            // Only the first argument is read, and findById passes exactly one id.
            return ((RecordDaoImpl) dao).findById(ids[0]);
        }
    }

    public static class DeleteTask extends AsyncTask<Void, Void, Void> {
        public final RecordDao dao;
        public final Integer itemId;

        public DeleteTask(RecordDao dao, final Integer itemId) {
            this.dao = dao;
            this.itemId = itemId;
        }

        @Override
        public Void doInBackground(Void... v) {
            RecordDaoImpl impl = (RecordDaoImpl) dao;
            // Binds the id, runs the shared statement in a transaction and releases it afterwards
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfDeleteById.acquire();
            // A null id binds SQL NULL, because calling intValue() on null would throw
            // NullPointerException.
            if (itemId == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, itemId.intValue());
            }
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Reached only when the update did not throw. Without this call, endTransaction
                // rolls the change back.
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                // On failure the transaction is ended first, then the statement goes back to its
                // holder and the throwable is rethrown. The release on each path makes the
                // statement available again for reuse.
                impl.__db.endTransaction();
                impl.__preparedStmtOfDeleteById.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfDeleteById.release(statement);
            return null;
        }
    }
}
