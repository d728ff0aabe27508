package app.data.tasks;

import android.app.Application;
import android.os.AsyncTask;

import app.database.dao.PageDao;
import app.database.dao.PageDaoImpl;

import b.r.o;

import com.example.nkemobile.database.MyDatabase;

/**
 * Each method starts one task with two Integers and does not wait for it. The method names do not
 * match the statements: swap uses swapBlStatement, shift uses shiftBrStatement, move uses
 * shiftMrStatement, rotate uses shiftMlStatement, reorder uses shiftTlStatement, and flag uses
 * shiftTrStatement.
 */
public class RangeWriter {
    public final PageDao dao;

    public RangeWriter(Application application) {
        MyDatabase db = MyDatabase.getInstance(application);
        dao = db.pageDao();
    }

    /**
     * The tasks bind the second argument as parameter 1. For example, swap(2, 9) binds 9 to
     * parameter 1 and 2 to parameter 2.
     */
    public void swap(final Integer low, final Integer high) {
        new SwapTask(dao).execute(low, high);
    }

    /**
     * For example, shift(3, 5) binds 5 to parameter 1 and 3 to parameter 2.
     */
    public void shift(final Integer low, final Integer shift) {
        new ShiftTask(dao).execute(low, shift);
    }

    public void rotate(final Integer low, final Integer shift) {
        new RotateTask(dao).execute(low, shift);
    }

    /**
     * In move, right becomes parameter 1 and left becomes parameter 2.
     */
    public void move(final Integer left, final Integer right) {
        new MoveTask(dao).execute(left, right);
    }

    public void reorder(final Integer low, final Integer high) {
        new ReorderTask(dao).execute(low, high);
    }

    public void flag(final Integer low, final Integer high) {
        new FlagTask(dao).execute(low, high);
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
            Integer first = values[0];
            Integer second = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.database.b();
            b.t.a.f statement = impl.shiftBrStatement.a();
            // Null takes the one-argument call, so intValue() is never called on null.
            if (second == null) {
                statement.a(1);
            } else {
                statement.a(1, second.intValue());
            }
            if (first == null) {
                statement.a(2);
            } else {
                statement.a(2, first.intValue());
            }
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                // On failure, e() runs, the statement goes back through a(statement), and the
                // throwable is rethrown. Everything after the try block is skipped.
                impl.database.e();
                impl.shiftBrStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.shiftBrStatement;
            // Flag a is cleared only when this is the holder's cached statement c.
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on swapBlStatement. A change to this sequence must be made in all
     * six tasks.
     */
    public static class SwapTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public SwapTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer first = values[0];
            Integer second = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.database.b();
            b.t.a.f statement = impl.swapBlStatement.a();
            if (second == null) {
                statement.a(1);
            } else {
                statement.a(1, second.intValue());
            }
            if (first == null) {
                statement.a(2);
            } else {
                statement.a(2, first.intValue());
            }
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.swapBlStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.swapBlStatement;
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on shiftMrStatement.
     */
    public static class MoveTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public MoveTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer first = values[0];
            Integer second = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.database.b();
            b.t.a.f statement = impl.shiftMrStatement.a();
            if (second == null) {
                statement.a(1);
            } else {
                statement.a(1, second.intValue());
            }
            if (first == null) {
                statement.a(2);
            } else {
                statement.a(2, first.intValue());
            }
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.shiftMrStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.shiftMrStatement;
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on shiftMlStatement.
     */
    public static class RotateTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public RotateTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer first = values[0];
            Integer second = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.database.b();
            b.t.a.f statement = impl.shiftMlStatement.a();
            if (second == null) {
                statement.a(1);
            } else {
                statement.a(1, second.intValue());
            }
            if (first == null) {
                statement.a(2);
            } else {
                statement.a(2, first.intValue());
            }
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.shiftMlStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.shiftMlStatement;
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on shiftTrStatement.
     */
    public static class FlagTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public FlagTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer first = values[0];
            Integer second = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.database.b();
            b.t.a.f statement = impl.shiftTrStatement.a();
            if (second == null) {
                statement.a(1);
            } else {
                statement.a(1, second.intValue());
            }
            if (first == null) {
                statement.a(2);
            } else {
                statement.a(2, first.intValue());
            }
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.shiftTrStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.shiftTrStatement;
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
            return null;
        }
    }

    /**
     * Same steps as ShiftTask, on shiftTlStatement.
     */
    public static class ReorderTask extends AsyncTask<Integer, Void, Void> {
        public final PageDao dao;

        public ReorderTask(PageDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(Integer... values) {
            Integer first = values[0];
            Integer second = values[1];
            PageDaoImpl impl = (PageDaoImpl) dao;
            // Binds the second value first, runs the statement in a transaction and releases it
            impl.database.b();
            b.t.a.f statement = impl.shiftTlStatement.a();
            if (second == null) {
                statement.a(1);
            } else {
                statement.a(1, second.intValue());
            }
            if (first == null) {
                statement.a(2);
            } else {
                statement.a(2, first.intValue());
            }
            impl.database.c();
            b.t.a.g.f frameworkStatement = (b.t.a.g.f) statement;
            try {
                frameworkStatement.a();
                impl.database.m();
            } catch (Throwable e) {
                impl.database.e();
                impl.shiftTlStatement.a(statement);
                throw e;
            }
            impl.database.e();
            o shared = impl.shiftTlStatement;
            if (frameworkStatement == shared.c) {
                shared.a.set(false);
            }
            return null;
        }
    }
}
