package app.data.tasks;

import android.app.Application;
import android.os.AsyncTask;

import app.database.dao.InstrumentDao;
import app.database.dao.InstrumentDaoImpl;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.AppDatabase;

/**
 * Queues one write against the instrument DAO per call and returns at once. The caller is never
 * told whether the write completed or failed.
 */
public class PageWriter {
    public final InstrumentDao dao;

    /**
     * The tasks cast this DAO to InstrumentDaoImpl, so any other implementation fails with
     * ClassCastException on the background thread.
     */
    public PageWriter(Application application) {
        AppDatabase db = AppDatabase.getInstance(application);
        dao = db.instrumentDao();
    }

    public void clearPages() {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        new ClearTask(dao).execute();
    }

    public void updateStatus(final Integer address) {
        new StatusTask(dao).execute(address);
    }

    /**
     * The argument order differs from the binding order: productId goes to parameter 1 and
     * address to parameter 2. For example, updatePair(4, 17) binds 17 first, then 4.
     */
    public void updatePair(final Integer address, final Integer productId) {
        new PairTask(dao).execute(address, productId);
    }

    public void resetAll() {
        new ResetTask(dao).execute();
    }

    public static class ClearTask extends AsyncTask<Void, Void, Void> {
        public final InstrumentDao dao;

        public ClearTask(InstrumentDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Void... v) {
            InstrumentDaoImpl impl = (InstrumentDaoImpl) dao;
            // Runs the shared statement in a transaction and releases it afterwards
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfClearAvailable.acquire();
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                // On failure, endTransaction runs first, then the statement goes back through release,
                // and the throwable is rethrown. The code after the try block is skipped.
                impl.__db.endTransaction();
                impl.__preparedStmtOfClearAvailable.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            // release frees the holder's cached statement for reuse. Any other instance is left as
            // it is.
            impl.__preparedStmtOfClearAvailable.release(statement);
            return null;
        }
    }

    public static class StatusTask extends AsyncTask<Integer, Void, Void> {
        public final InstrumentDao dao;

        public StatusTask(InstrumentDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            InstrumentDaoImpl impl = (InstrumentDaoImpl) dao;
            // Runs the first shared statement in a transaction and releases it afterwards
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement unsetStatement = impl.__preparedStmtOfClearSelection.acquire();
            impl.__db.beginTransaction();
            try {
                unsetStatement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfClearSelection.release(unsetStatement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfClearSelection.release(unsetStatement);

            // Then the second one, bound to the given address
            Integer address = values[0];
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement selectStatement = impl.__preparedStmtOfSetSelected.acquire();
            // A null address takes the one-argument call, so intValue() is never called on null.
            if (address == null) {
                selectStatement.bindNull(1);
            } else {
                selectStatement.bindLong(1, address.intValue());
            }
            impl.__db.beginTransaction();
            try {
                selectStatement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfSetSelected.release(selectStatement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfSetSelected.release(selectStatement);
            return null;
        }
    }

    public static class PairTask extends AsyncTask<Integer, Void, Void> {
        public final InstrumentDao dao;

        public PairTask(InstrumentDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            // Both values are read before any database call. Fewer than two arguments fail before
            // anything is executed.
            Integer address = values[0];
            Integer productId = values[1];
            InstrumentDaoImpl impl = (InstrumentDaoImpl) dao;
            // Runs the shared statement in a transaction and releases it afterwards
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfAssignProduct.acquire();
            // Null values take the one-argument call, so intValue() is never called on null.
            if (productId == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, productId.intValue());
            }
            if (address == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, address.intValue());
            }
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfAssignProduct.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfAssignProduct.release(statement);
            return null;
        }
    }

    public static class ResetTask extends AsyncTask<Void, Void, Void> {
        public final InstrumentDao dao;

        public ResetTask(InstrumentDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Void... voids) {
            InstrumentDaoImpl impl = (InstrumentDaoImpl) dao;
            // Runs the shared statement in a transaction and releases it afterwards
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfDisable.acquire();
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfDisable.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfDisable.release(statement);
            return null;
        }
    }
}
