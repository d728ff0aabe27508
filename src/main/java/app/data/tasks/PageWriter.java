package app.data.tasks;

import android.app.Application;
import android.os.AsyncTask;

import app.database.dao.InstrumentDao;
import app.database.dao.InstrumentDaoImpl;

import b.r.o;
import b.t.a.f;

import com.example.nkemobile.database.MyDatabase;

/**
 * Queues one write against the instrument DAO per call and returns at once. The caller is never
 * told whether the write completed or failed.
 */
public class PageWriter {
    public final InstrumentDao pageDao;

    /**
     * The tasks cast this DAO to InstrumentDaoImpl, so any other implementation fails with
     * ClassCastException on the background thread.
     */
    public PageWriter(Application application) {
        MyDatabase db = MyDatabase.getInstance(application);
        pageDao = db.instrumentDao();
    }

    public void clearPages() {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        new ClearTask(pageDao).execute();
    }

    public void updateStatus(final Integer itemStatus) {
        new StatusTask(pageDao).execute(itemStatus);
    }

    /**
     * The argument order differs from the binding order: productId goes to parameter 1 and
     * itemStatus to parameter 2. For example, updatePair(4, 17) binds 17 first, then 4.
     */
    public void updatePair(final Integer itemStatus, final Integer productId) {
        new PairTask(pageDao).execute(itemStatus, productId);
    }

    public void resetAll() {
        new ResetTask(pageDao).execute();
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
            impl.database.b();
            f statement = impl.clearPagesStatement.a();
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                // On failure, e() runs first, then the statement goes back through a(statement),
                // and the throwable is rethrown. The code after the try block is skipped.
                impl.database.e();
                impl.clearPagesStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.clearPagesStatement;
            // Flag a is cleared only when this is the holder's cached statement c. Any other
            // instance is left as it is.
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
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
            impl.database.b();
            f unsetStatement = impl.unsetSelectionStatement.a();
            impl.database.c();
            b.t.a.g.f unsetFramework = (b.t.a.g.f) unsetStatement;
            try {
                unsetFramework.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.unsetSelectionStatement.a(unsetStatement);
                throw e;
            }
            impl.database.e();
            o unsetShared = impl.unsetSelectionStatement;
            if (unsetFramework == unsetShared.c) {
                unsetShared.a.set(false);
            }

            // Then the second one, bound to the given status
            Integer status = values[0];
            impl.database.b();
            f selectStatement = impl.selectPageByStatusStatement.a();
            // A null status takes the one-argument call, so intValue() is never called on null.
            if (status == null) {
                selectStatement.a(1);
            } else {
                selectStatement.a(1, status.intValue());
            }
            impl.database.c();
            b.t.a.g.f selectFramework = (b.t.a.g.f) selectStatement;
            try {
                selectFramework.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.selectPageByStatusStatement.a(selectStatement);
                throw e;
            }
            impl.database.e();
            o selectShared = impl.selectPageByStatusStatement;
            if (selectFramework == selectShared.c) {
                selectShared.a.set(false);
            }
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
            Integer itemStatus = values[0];
            Integer productId = values[1];
            InstrumentDaoImpl impl = (InstrumentDaoImpl) dao;
            // Runs the shared statement in a transaction and releases it afterwards
            impl.database.b();
            f statement = impl.assignProductStatement.a();
            // Null values take the one-argument call, so intValue() is never called on null.
            if (productId == null) {
                statement.a(1);
            } else {
                statement.a(1, productId.intValue());
            }
            if (itemStatus == null) {
                statement.a(2);
            } else {
                statement.a(2, itemStatus.intValue());
            }
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.assignProductStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.assignProductStatement;
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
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
            impl.database.b();
            f statement = impl.disableInstrumentsStatement.a();
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.disableInstrumentsStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.disableInstrumentsStatement;
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
            return null;
        }
    }
}
