/*
 * Reads and writes the Instrument table, optionally joined to Product, for the shared database.
 * Writes go through an INSERT OR IGNORE adapter run inside a transaction, and through field-held
 * update statements that set or clear the selected and available flags and assign a product. Each
 * read builds its SQL once and acquires a RoomSQLiteQuery with no arguments. It then wraps a
 * Callable in invalidation-tracker LiveData, so the query re-runs whenever a listed table changes.
 * The Callable turns cursor rows into Instrument and Product objects, mapping integer flags to
 * Boolean, and the pooled query is released only in finalize because every re-run reuses it.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.Instrument;
import app.database.entity.InstrumentWithProduct;
import app.database.entity.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class InstrumentDaoImpl implements InstrumentDao {
    public final RoomDatabase __db;
    /**
     * Used by insert; placeholders 1 to 4 follow the column order mAddress, mProductId,
     * mAvailable, mSelected.
     */
    public final EntityInsertionAdapter<Instrument> __insertionAdapterOfInstrument;
    /**
     * Sets mSelected on one address and leaves other rows as they are, so several rows can end up
     * selected unless the clear-selection statement runs first.
     */
    public final SharedSQLiteStatement __preparedStmtOfSetSelected;
    public final SharedSQLiteStatement __preparedStmtOfClearSelection;
    public final SharedSQLiteStatement __preparedStmtOfClearAvailable;
    public final SharedSQLiteStatement __preparedStmtOfAssignProduct;
    public final SharedSQLiteStatement __preparedStmtOfDisable;

    public InstrumentDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfInstrument = new EntityInsertionAdapter<Instrument>(__db) {
            public String createQuery() {
                // OR IGNORE skips a row whose mAddress already exists, and the stored row keeps
                // its old values.
                return "INSERT OR IGNORE INTO `Instrument` (`mAddress`,`mProductId`,`mAvailable`,`mSelected`) VALUES (?,?,?,?)";
            }

            // Null wrappers become SQL NULL and Booleans are stored as integers; for example,
            // isAvailable() true binds 1 and false binds 0.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Instrument instrument) {
                Integer address = instrument.mAddress;
                if (address == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, address);
                }

                if (instrument.getProductId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, instrument.getProductId());
                }

                Integer selectedValue = null;
                Integer availableValue;
                if (instrument.isAvailable() == null) {
                    availableValue = null;
                } else {
                    availableValue = instrument.isAvailable() ? 1 : 0;
                }

                if (availableValue == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, availableValue);
                }

                if (instrument.isSelected() != null) {
                    selectedValue = instrument.isSelected() ? 1 : 0;
                }

                if (selectedValue == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindLong(4, selectedValue);
                }

            }
        };
        // Delete adapter keyed on mAddress alone; no other field of the object is read.
        new EntityDeletionOrUpdateAdapter<Instrument>(__db) {
            public String createQuery() {
                return "DELETE FROM `Instrument` WHERE `mAddress` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, Instrument instrument) {
                if (instrument.mAddress == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, instrument.mAddress);
                }

            }
        };
        new EntityDeletionOrUpdateAdapter<Instrument>(__db) {
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement instead of replacing
                // or ignoring the row.
                return "UPDATE OR ABORT `Instrument` SET `mAddress` = ?,`mProductId` = ?,`mAvailable` = ?,`mSelected` = ? WHERE `mAddress` = ?";
            }

            public void bind(SupportSQLiteStatement supportSQLiteStatement, Instrument instrument) {
                if (instrument.mAddress == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, instrument.mAddress);
                }

                if (instrument.getProductId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, instrument.getProductId());
                }

                Integer selectedValue = null;
                Integer availableValue;
                if (instrument.isAvailable() == null) {
                    availableValue = null;
                } else {
                    availableValue = instrument.isAvailable() ? 1 : 0;
                }

                if (availableValue == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, availableValue);
                }

                if (instrument.isSelected() != null) {
                    selectedValue = instrument.isSelected() ? 1 : 0;
                }

                if (selectedValue == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindLong(4, selectedValue);
                }

                // The same address fills the WHERE placeholder 5, so the row is matched by the
                // object's current address and its key is rewritten to that same value.
                if (instrument.mAddress == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, instrument.mAddress);
                }

            }
        };
        this.__preparedStmtOfSetSelected = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Instrument SET mSelected = 1";
                // The address is the only bind argument, at placeholder 1.
                query = query + " WHERE mAddress = ?";
                return query;
            }
        };
        // This statement has no WHERE clause, so every Instrument row is deselected.
        this.__preparedStmtOfClearSelection = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Instrument SET mSelected = 0";
                return query;
            }
        };
        // Marks every row unavailable; the assign-product statement sets mAvailable back to 1 one
        // address at a time.
        this.__preparedStmtOfClearAvailable = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Instrument SET mAvailable = 0";
                return query;
            }
        };
        // Placeholder 1 takes the product id and placeholder 2 the address. Assigning a product
        // also marks the instrument available, so it then appears in the available queries.
        this.__preparedStmtOfAssignProduct = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Instrument SET mProductId = ?, mAvailable = 1";
                query = query + " WHERE mAddress = ?";
                return query;
            }
        };
        // Affects only rows whose address is 68 or 83, the same pair that
        // getFirstAvailableInstrument filters on.
        this.__preparedStmtOfDisable = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String query = "";
                query = query + "UPDATE Instrument SET mAvailable = 0";
                query = query + " WHERE mAddress = 68 OR mAddress = 83";
                return query;
            }
        };
    }

    /**
     * The insert runs in its own transaction. If the adapter throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back. The assert rejects a blocking call made from inside a
     * suspending transaction.
     */
    public void insert(Instrument instrument) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfInstrument.insert(instrument);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public LiveData<List<InstrumentWithProduct>> getAvailableInstrumentsWithProduct() {
        // The INNER JOIN drops instruments whose mProductId is NULL or matches no Product.mId.
        String query = "SELECT Instrument.*, Product.* FROM Instrument";
        query = query + " INNER JOIN Product";
        query = query + " ON Instrument.mProductId = Product.mId";
        // The trailing space here is what separates the WHERE clause from the ORDER BY appended
        // next.
        query = query + " WHERE Instrument.mAvailable = 1 ";
        query = query + "ORDER BY Instrument.mAddress ASC";
        // Acquired with zero bind arguments; the same pooled query object is reused on every
        // re-run of the Callable.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        // Both table names are observed, so a change to either Instrument or Product re-runs the
        // query; false means the Callable is not wrapped in a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"Instrument", "Product"}, false, new Callable<List<InstrumentWithProduct>>() {
            public List<InstrumentWithProduct> call() throws Exception {
                Cursor cursor = DBUtil.query(InstrumentDaoImpl.this.__db, statement, false, null);
                List<InstrumentWithProduct> result;

                try {
                    // Columns are looked up by bare name. This works because the Instrument and
                    // Product column names do not overlap, and a missing column throws.
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAddress");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mProductId");
                    int availableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAvailable");
                    int selectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mSelected");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mId");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mName");
                    int lastVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mLastVersion");
                    int afficheurIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAfficheur");
                    int sensorIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mSensorId");
                    // The list is presized to the row count.
                    result = new ArrayList<>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        Instrument instrument;
                        // An Instrument is built only when at least one of its four columns is
                        // non-null; an all-null group leaves a null instrument on the item.
                        if (cursor.isNull(addressIndex) && cursor.isNull(productIdIndex) && cursor.isNull(availableIndex) && cursor.isNull(selectedIndex)) {
                            instrument = null;
                        } else {
                            Integer address = cursor.isNull(addressIndex) ? null : cursor.getInt(addressIndex);
                            Integer productId = cursor.isNull(productIdIndex) ? null : cursor.getInt(productIdIndex);
                            Integer availableValue = cursor.isNull(availableIndex) ? null : cursor.getInt(availableIndex);
                            // Any non-zero integer maps to true, 0 to false and NULL to null; for
                            // example, mAvailable 1 gives Boolean.TRUE.
                            Boolean available = availableValue == null ? null : availableValue != 0;
                            Integer selectedValue = cursor.isNull(selectedIndex) ? null : cursor.getInt(selectedIndex);
                            Boolean selected = selectedValue == null ? null : selectedValue != 0;
                            instrument = new Instrument(address, productId, available, selected);
                        }

                        Product product;
                        // The same all-null rule applies to the Product half of the row. mName and
                        // mLastVersion are read with getString, which returns null for NULL cells.
                        if (cursor.isNull(idIndex) && cursor.isNull(nameIndex) && cursor.isNull(lastVersionIndex) && cursor.isNull(afficheurIndex)
                                && cursor.isNull(sensorIdIndex)) {
                            product = null;
                        } else {
                            Integer id = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                            String name = cursor.getString(nameIndex);
                            String lastVersion = cursor.getString(lastVersionIndex);
                            Integer afficheurValue = cursor.isNull(afficheurIndex) ? null : cursor.getInt(afficheurIndex);
                            Boolean afficheur = afficheurValue == null ? null : afficheurValue != 0;
                            Integer sensorId = cursor.isNull(sensorIdIndex) ? null : cursor.getInt(sensorIdIndex);
                            product = new Product(id, name, lastVersion, afficheur, sensorId);
                        }

                        InstrumentWithProduct item = new InstrumentWithProduct();
                        item.instrument = instrument;
                        item.setProduct(product);
                        result.add(item);
                    }
                } finally {
                    cursor.close();
                }

                return result;
            }

            // Runs when the Callable is garbage collected and returns the pooled query. Releasing
            // it after each call would break later re-runs that reuse it.
            public void finalize() {
                statement.release();
            }
        });
    }

    /**
     * Returns wrappers that hold only the Instrument, since setProduct is not called here; only
     * changes to the Instrument table trigger a re-run.
     */
    public LiveData<List<InstrumentWithProduct>> getAvailableInstruments() {
        String query = "SELECT Instrument.*";
        query = query + " FROM Instrument";
        query = query + " WHERE mAvailable = 1";
        query = query + " ORDER BY mAddress ASC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"Instrument"}, false, new Callable<List<InstrumentWithProduct>>() {
            public List<InstrumentWithProduct> call() throws Exception {
                Cursor cursor = DBUtil.query(InstrumentDaoImpl.this.__db, statement, false, null);
                List<InstrumentWithProduct> result;

                try {
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAddress");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mProductId");
                    int availableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAvailable");
                    int selectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mSelected");
                    result = new ArrayList<>(cursor.getCount());

                    while (cursor.moveToNext()) {
                        Instrument instrument = null;
                        // The inverse of the all-null test: the Instrument is built if any of its
                        // columns has a value.
                        if (!cursor.isNull(addressIndex) || !cursor.isNull(productIdIndex) || !cursor.isNull(availableIndex) || !cursor.isNull(selectedIndex)) {
                            Integer address = cursor.isNull(addressIndex) ? null : cursor.getInt(addressIndex);
                            Integer productId = cursor.isNull(productIdIndex) ? null : cursor.getInt(productIdIndex);
                            Integer availableValue = cursor.isNull(availableIndex) ? null : cursor.getInt(availableIndex);
                            Boolean available = availableValue == null ? null : availableValue != 0;
                            Integer selectedValue = cursor.isNull(selectedIndex) ? null : cursor.getInt(selectedIndex);
                            Boolean selected;
                            if (selectedValue == null) {
                                selected = null;
                            } else {
                                selected = selectedValue != 0;
                            }

                            instrument = new Instrument(address, productId, available, selected);
                        }

                        InstrumentWithProduct item = new InstrumentWithProduct();
                        item.instrument = instrument;
                        result.add(item);
                    }
                } finally {
                    cursor.close();
                }

                return result;
            }

            public void finalize() {
                statement.release();
            }
        });
    }

    public LiveData<Instrument> getFirstAvailableInstrument() {
        String query = "SELECT Instrument.*";
        query = query + " FROM Instrument";
        query = query + " WHERE mAvailable = 1";
        // Restricts the rows to addresses 68 and 83 in ascending order, so 68 is returned when
        // both are available; with neither available, the LiveData value is null.
        query = query + " AND (mAddress = 68 OR mAddress = 83)";
        query = query + " ORDER BY mAddress ASC";
        query = query + " LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"Instrument"}, false, new Callable<Instrument>() {
            public Instrument call() throws Exception {
                Cursor cursor = DBUtil.query(InstrumentDaoImpl.this.__db, statement, false, null);
                Instrument result = null;

                try {
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAddress");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mProductId");
                    int availableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAvailable");
                    int selectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mSelected");
                    // There is no all-null test here: the first row, if any, becomes an
                    // Instrument.
                    if (cursor.moveToFirst()) {
                        Integer address = cursor.isNull(addressIndex) ? null : cursor.getInt(addressIndex);
                        Integer productId = cursor.isNull(productIdIndex) ? null : cursor.getInt(productIdIndex);
                        Integer availableValue = cursor.isNull(availableIndex) ? null : cursor.getInt(availableIndex);
                        Boolean available = availableValue == null ? null : availableValue != 0;
                        Integer selectedValue = cursor.isNull(selectedIndex) ? null : cursor.getInt(selectedIndex);
                        Boolean selected = selectedValue == null ? null : selectedValue != 0;
                        result = new Instrument(address, productId, available, selected);
                    }
                } finally {
                    cursor.close();
                }

                return result;
            }

            public void finalize() {
                statement.release();
            }
        });
    }

    public LiveData<InstrumentWithProduct> getSelectedInstrumentWithProduct() {
        String query = "SELECT Instrument.*, Product.* FROM Instrument";
        // Because of the INNER JOIN, a selected instrument with no matching product yields no row,
        // and the value is null.
        query = query + " INNER JOIN Product";
        query = query + " ON Instrument.mProductId = Product.mId";
        // LIMIT 1 without ORDER BY: if several rows are selected, which one comes back depends on
        // SQLite's scan order.
        query = query + " WHERE Instrument.mSelected = 1";
        query = query + " LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"Instrument", "Product"}, false, new Callable<InstrumentWithProduct>() {
            public InstrumentWithProduct call() throws Exception {
                Cursor cursor = DBUtil.query(InstrumentDaoImpl.this.__db, statement, false, null);
                InstrumentWithProduct result = null;

                try {
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAddress");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mProductId");
                    int availableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAvailable");
                    int selectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mSelected");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mId");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mName");
                    int lastVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mLastVersion");
                    int afficheurIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAfficheur");
                    int sensorIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mSensorId");
                    if (cursor.moveToFirst()) {
                        Instrument instrument = null;
                        if (!cursor.isNull(addressIndex) || !cursor.isNull(productIdIndex) || !cursor.isNull(availableIndex) || !cursor.isNull(selectedIndex)) {
                            Integer address = cursor.isNull(addressIndex) ? null : cursor.getInt(addressIndex);
                            Integer productId = cursor.isNull(productIdIndex) ? null : cursor.getInt(productIdIndex);
                            Integer availableValue = cursor.isNull(availableIndex) ? null : cursor.getInt(availableIndex);
                            Boolean available = availableValue == null ? null : availableValue != 0;
                            Integer selectedValue = cursor.isNull(selectedIndex) ? null : cursor.getInt(selectedIndex);
                            Boolean selected;
                            if (selectedValue == null) {
                                selected = null;
                            } else {
                                selected = selectedValue != 0;
                            }

                            instrument = new Instrument(address, productId, available, selected);
                        }

                        Product product = null;
                        if (!cursor.isNull(idIndex) || !cursor.isNull(nameIndex) || !cursor.isNull(lastVersionIndex) || !cursor.isNull(afficheurIndex) || !cursor.isNull(sensorIdIndex)) {
                            Integer id = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                            String name = cursor.getString(nameIndex);
                            String lastVersion = cursor.getString(lastVersionIndex);
                            Integer afficheurValue = cursor.isNull(afficheurIndex) ? null : cursor.getInt(afficheurIndex);
                            Boolean afficheur;
                            if (afficheurValue == null) {
                                afficheur = null;
                            } else {
                                afficheur = afficheurValue != 0;
                            }

                            product = new Product(id, name, lastVersion, afficheur, cursor.isNull(sensorIdIndex) ? null : cursor.getInt(sensorIdIndex));
                        }

                        // The wrapper is created only for a matching row; an empty result leaves
                        // result null, which becomes the LiveData value.
                        result = new InstrumentWithProduct();
                        result.instrument = instrument;
                        result.setProduct(product);
                    }
                } finally {
                    cursor.close();
                }

                return result;
            }

            public void finalize() {
                statement.release();
            }
        });
    }

    /**
     * Like the joined variant but without Product: a selected instrument is returned even when it
     * has no product, and only the wrapper's instrument is set.
     */
    public LiveData<InstrumentWithProduct> getSelectedInstrument() {
        String query = "SELECT Instrument.*";
        query = query + " FROM Instrument";
        query = query + " WHERE mSelected = 1";
        query = query + " LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        return this.__db.getInvalidationTracker().createLiveData(new String[]{"Instrument"}, false, new Callable<InstrumentWithProduct>() {
            public InstrumentWithProduct call() throws Exception {
                Cursor cursor = DBUtil.query(InstrumentDaoImpl.this.__db, statement, false, null);
                InstrumentWithProduct result;

                try {
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAddress");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mProductId");
                    int availableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mAvailable");
                    int selectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mSelected");
                    if (cursor.moveToFirst()) {
                        Instrument instrument = null;
                        if (!cursor.isNull(addressIndex) || !cursor.isNull(productIdIndex) || !cursor.isNull(availableIndex) || !cursor.isNull(selectedIndex)) {
                            Integer address = cursor.isNull(addressIndex) ? null : cursor.getInt(addressIndex);
                            Integer productId = cursor.isNull(productIdIndex) ? null : cursor.getInt(productIdIndex);
                            Integer availableValue = cursor.isNull(availableIndex) ? null : cursor.getInt(availableIndex);
                            Boolean available = availableValue == null ? null : availableValue != 0;
                            Boolean selected = null;

                            Integer selectedValue = cursor.isNull(selectedIndex) ? null : cursor.getInt(selectedIndex);
                            if (selectedValue != null) {
                                selected = selectedValue != 0;
                            }

                            instrument = new Instrument(address, productId, available, selected);
                        }

                        result = new InstrumentWithProduct();
                        result.instrument = instrument;
                    } else {
                        // No selected row yields null rather than an empty wrapper.
                        result = null;
                    }
                } finally {
                    cursor.close();
                }

                return result;
            }

            public void finalize() {
                statement.release();
            }
        });
    }

}
