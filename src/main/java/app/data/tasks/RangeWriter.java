package app.data.tasks;

import android.app.Application;
import android.os.AsyncTask;

import app.database.dao.PageDao;
import app.database.dao.PageDaoImpl;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.AppDatabase;

/**
 * Each method starts one task with two Integers and does not wait for it. The method names do not
 * match the statements: swap uses __preparedStmtOfUpdateBl, shift uses
 * __preparedStmtOfUpdateBr, move uses __preparedStmtOfUpdateMr, rotate uses __preparedStmtOfUpdateMl,
 * reorder uses __preparedStmtOfUpdateTl, and flag uses __preparedStmtOfUpdateTr.
 */
public class RangeWriter {
    public final PageDao dao;

    public RangeWriter(Application application) {
        AppDatabase db = AppDatabase.getInstance(application);
        dao = db.pageDao();
    }

    /**
     * The tasks bind the second argument as parameter 1. For example, swap(2, 9) binds 9 to
     * parameter 1 and 2 to parameter 2.
     */
    public void swap(final Integer pageId, final Integer value) {
        new SwapTask(dao).execute(pageId, value);
    }

    /**
     * For example, shift(3, 5) binds 5 to parameter 1 and 3 to parameter 2.
     */
    public void shift(final Integer pageId, final Integer value) {
        new ShiftTask(dao).execute(pageId, value);
    }

    public void rotate(final Integer pageId, final Integer value) {
        new RotateTask(dao).execute(pageId, value);
    }

    /**
     * In move, value becomes parameter 1 and pageId becomes parameter 2.
     */
    public void move(final Integer pageId, final Integer value) {
        new MoveTask(dao).execute(pageId, value);
    }

    public void reorder(final Integer pageId, final Integer value) {
        new ReorderTask(dao).execute(pageId, value);
    }

    public void flag(final Integer pageId, final Integer value) {
        new FlagTask(dao).execute(pageId, value);
    }

    /**
     * Both values are read before any database call. execute() must get two arguments, or it
     * throws ArrayIndexOutOfBoundsException with nothing run. The cast requires PageDaoImpl.
     */
    public static class ShiftTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public ShiftTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer pageId = values[0];
            Integer value = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateBr.acquire();
            // Null takes the one-argument call, so intValue() is never called on null.
            if (value == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, value.intValue());
            }
            if (pageId == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, pageId.intValue());
            }
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                // On failure, endTransaction runs, the statement goes back through release, and the
                // throwable is rethrown. Everything after the try block is skipped.
                impl.__db.endTransaction();
                impl.__preparedStmtOfUpdateBr.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            // release frees the holder's cached statement for reuse.
            impl.__preparedStmtOfUpdateBr.release(statement);
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on __preparedStmtOfUpdateBl. A change to this sequence must be made in all
     * six tasks.
     */
    public static class SwapTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public SwapTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer pageId = values[0];
            Integer value = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateBl.acquire();
            if (value == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, value.intValue());
            }
            if (pageId == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, pageId.intValue());
            }
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfUpdateBl.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfUpdateBl.release(statement);
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on __preparedStmtOfUpdateMr.
     */
    public static class MoveTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public MoveTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer pageId = values[0];
            Integer value = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateMr.acquire();
            if (value == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, value.intValue());
            }
            if (pageId == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, pageId.intValue());
            }
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfUpdateMr.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfUpdateMr.release(statement);
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on __preparedStmtOfUpdateMl.
     */
    public static class RotateTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public RotateTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer pageId = values[0];
            Integer value = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateMl.acquire();
            if (value == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, value.intValue());
            }
            if (pageId == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, pageId.intValue());
            }
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfUpdateMl.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfUpdateMl.release(statement);
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on __preparedStmtOfUpdateTr.
     */
    public static class FlagTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public FlagTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer pageId = values[0];
            Integer value = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateTr.acquire();
            if (value == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, value.intValue());
            }
            if (pageId == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, pageId.intValue());
            }
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfUpdateTr.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfUpdateTr.release(statement);
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on __preparedStmtOfUpdateTl.
     */
    public static class ReorderTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public ReorderTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer pageId = values[0];
            Integer value = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.__db.assertNotSuspendingTransaction();
            SupportSQLiteStatement statement = impl.__preparedStmtOfUpdateTl.acquire();
            if (value == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, value.intValue());
            }
            if (pageId == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, pageId.intValue());
            }
            impl.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                impl.__db.setTransactionSuccessful();
            } catch (Throwable e) {
                impl.__db.endTransaction();
                impl.__preparedStmtOfUpdateTl.release(statement);
                throw e;
            }
            impl.__db.endTransaction();
            impl.__preparedStmtOfUpdateTl.release(statement);
            return null;
        }
    }
}
