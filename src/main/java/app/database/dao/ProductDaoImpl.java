/*
 * Writes Product rows to the Room database, one row per transaction. The constructor builds an
 * insertion adapter whose query names the five columns and whose bind step copies a Product's
 * fields into the statement's numbered slots. insert then runs that adapter inside a transaction.
 */
package app.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.Product;

/**
 * DAO implementation for Product. Booleans are stored as 1 or 0, and NULL stays NULL.
 */
public final class ProductDaoImpl implements ProductDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<Product> __insertionAdapterOfProduct;

    public ProductDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR IGNORE: a Product whose mId already exists is skipped, and the stored row stays.
        this.__insertionAdapterOfProduct = new EntityInsertionAdapter<Product>(__db) {
            public String createQuery() {
                return "INSERT OR IGNORE INTO `Product` (`mId`,`mName`,`mLastVersion`,`mAfficheur`,`mSensorId`) VALUES (?,?,?,?,?)";
            }

            // Slots 1 to 5 follow the column order in createQuery, so a new column means changing
            // both together.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Product product) {
                // Each boxed field is checked for null first, because binding it as a primitive
                // would unbox it and throw.
                if (product.mId == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, product.mId);
                }

                if (product.mName == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, product.mName);
                }

                if (product.mLastVersion == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, product.mLastVersion);
                }

                if (product.mAfficheur == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindLong(4, product.mAfficheur ? 1 : 0);
                }

                if (product.mSensorId == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, product.mSensorId);
                }

            }
        };
    }

    public void insert(Product product) {
        this.__db.assertNotSuspendingTransaction();
        // The transaction wraps a single statement; endTransaction in the finally block rolls it
        // back when the insert throws before setTransactionSuccessful is reached.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfProduct.insert(product);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

}
