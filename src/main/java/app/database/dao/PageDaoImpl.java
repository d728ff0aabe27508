/*
 * Writes to the Page table, whose rows are keyed by id and hold six nullable integer columns: tl,
 * tr, ml, mr, bl and br. Inserts go through an INSERT OR IGNORE adapter inside a transaction,
 * binding every column in declared order with SQL NULL for null getters. Three more statements are
 * built against the same database: a delete keyed on id, a full-row update keyed on id, and a
 * statement that deletes every Page row. Six single-column updates are held in fields, each taking
 * the new value at placeholder 1 and the page id at placeholder 2.
 */
package app.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.Page;

public final class PageDaoImpl implements PageDao {
    public final RoomDatabase __db;
    /**
     * Used by insert; placeholders 1 to 7 follow id, tl, tr, ml, mr, bl, br.
     */
    public final EntityInsertionAdapter<Page> __insertionAdapterOfPage;
    /**
     * Each of these six statements changes exactly one column for one id and leaves the other five
     * untouched.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateTl;
    public final SharedSQLiteStatement __preparedStmtOfUpdateTr;
    public final SharedSQLiteStatement __preparedStmtOfUpdateMl;
    public final SharedSQLiteStatement __preparedStmtOfUpdateMr;
    public final SharedSQLiteStatement __preparedStmtOfUpdateBl;
    public final SharedSQLiteStatement __preparedStmtOfUpdateBr;

    public PageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPage = new EntityInsertionAdapter<Page>(__db) {
            public String createQuery() {
                // OR IGNORE skips an insert whose id already exists, so re-inserting a page does
                // not overwrite its stored values; changes to an existing page go through the
                // update statements instead.
                return "INSERT OR IGNORE INTO `Page` (`id`,`tl`,`tr`,`ml`,`mr`,`bl`,`br`) VALUES (?,?,?,?,?,?,?)";
            }

            // Each getter is checked for null before binding because bindLong takes a primitive
            // long, and unboxing a null Integer would throw.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Page page) {
                if (page.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, page.getId());
                }

                if (page.getTl() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, page.getTl());
                }

                if (page.getTr() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, page.getTr());
                }

                if (page.getMl() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindLong(4, page.getMl());
                }

                if (page.getMr() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, page.getMr());
                }

                if (page.getBl() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindLong(6, page.getBl());
                }

                if (page.getBr() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindLong(7, page.getBr());
                }

            }
        };
        new EntityDeletionOrUpdateAdapter<Page>(__db) {
            public String createQuery() {
                // Delete keyed on id alone; a null id binds NULL, and id = NULL matches no row in
                // SQL.
                return "DELETE FROM `Page` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, Page page) {
                if (page.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, page.getId());
                }

            }
        };
        new EntityDeletionOrUpdateAdapter<Page>(__db) {
            public String createQuery() {
                // OR ABORT aborts the statement on a constraint violation. The id is bound twice:
                // at 1 for the SET list and at 8 for the WHERE clause.
                return "UPDATE OR ABORT `Page` SET `id` = ?,`tl` = ?,`tr` = ?,`ml` = ?,`mr` = ?,`bl` = ?,`br` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, Page page) {
                if (page.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, page.getId());
                }

                if (page.getTl() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, page.getTl());
                }

                if (page.getTr() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, page.getTr());
                }

                if (page.getMl() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindLong(4, page.getMl());
                }

                if (page.getMr() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, page.getMr());
                }

                if (page.getBl() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindLong(6, page.getBl());
                }

                if (page.getBr() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindLong(7, page.getBr());
                }

                // Binding the current id here means the row is found by the object's own id, so
                // the SET of id at placeholder 1 rewrites it to the same value.
                if (page.getId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindLong(8, page.getId());
                }

            }
        };
        // This statement has no WHERE clause, so it removes every Page row.
        new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "DELETE FROM Page";
                return query;
            }
        };
        // Placeholder 1 takes the new tl value and placeholder 2 the id; an id with no matching
        // row changes nothing.
        this.__preparedStmtOfUpdateTl = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Page SET tl = ?";
                query = query + " WHERE id = ?";
                return query;
            }
        };
        this.__preparedStmtOfUpdateTr = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Page SET tr = ?";
                query = query + " WHERE id = ?";
                return query;
            }
        };
        this.__preparedStmtOfUpdateMl = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Page SET ml = ?";
                query = query + " WHERE id = ?";
                return query;
            }
        };
        this.__preparedStmtOfUpdateMr = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Page SET mr = ?";
                query = query + " WHERE id = ?";
                return query;
            }
        };
        this.__preparedStmtOfUpdateBl = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Page SET bl = ?";
                query = query + " WHERE id = ?";
                return query;
            }
        };
        this.__preparedStmtOfUpdateBr = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Page SET br = ?";
                query = query + " WHERE id = ?";
                return query;
            }
        };
    }

    /**
     * Single-row insert in its own transaction; an exception from the adapter skips
     * setTransactionSuccessful, so endTransaction rolls back.
     */
    public void insert(Page page) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfPage.insert(page);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

}
