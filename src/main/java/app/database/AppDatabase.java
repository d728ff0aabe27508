/*
 * Defines the Room database over four entity tables at schema version 2 and hands out one shared
 * instance per process through getInstance. Each DAO is built once against this instance, and its
 * accessor always returns that same object. Opening a version-1 file runs MIGRATION_1_2, which
 * copies Product into a new table with the renamed column and then creates Instrument.
 */
package app.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.dao.InstrumentDao;
import app.database.dao.InstrumentDaoImpl;
import app.database.dao.PageDao;
import app.database.dao.PageDaoImpl;
import app.database.dao.ProductDao;
import app.database.dao.ProductDaoImpl;
import app.database.dao.RecordDao;
import app.database.dao.RecordDaoImpl;
import app.database.entity.Instrument;
import app.database.entity.Page;
import app.database.entity.PageRecord;
import app.database.entity.Product;

@Database(entities = {Product.class, Instrument.class, Page.class, PageRecord.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Set lazily by getInstance and kept for the life of the process; the synchronized method
    // guards the null check and the assignment together.
    private static AppDatabase instance;

    // The DAOs receive this database during field initialisation, so they exist before any caller
    // can obtain the instance.
    private final ProductDao productDao = new ProductDaoImpl(this);
    private final InstrumentDao instrumentDao = new InstrumentDaoImpl(this);
    private final PageDao pageDao = new PageDaoImpl(this);
    private final RecordDao recordDao = new RecordDaoImpl(this);

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // Builds with the application context so the singleton holds no shorter-lived context.
            // Without the registered migration, Room cannot open a version-1 file.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                    .addMigrations(MIGRATION_1_2)
                    .build();
        }
        return instance;
    }

    public ProductDao productDao() {
        return productDao;
    }

    public InstrumentDao instrumentDao() {
        return instrumentDao;
    }

    public PageDao pageDao() {
        return pageDao;
    }

    public RecordDao recordDao() {
        return recordDao;
    }

    // Renames Product.mVersion to mLastVersion and adds the Instrument table.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The steps run copy, drop, rename: Product must be dropped before Product_v2 can take
            // its name, and the INSERT carries each old mVersion value into mLastVersion row by
            // row.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Product_v2` (`mId` INTEGER, `mName` TEXT, `mLastVersion` TEXT, `mAfficheur` INTEGER, `mSensorId` INTEGER, PRIMARY KEY(`mId`))");
            database.execSQL("INSERT INTO `Product_v2`(`mId`, `mName`, `mLastVersion`, `mAfficheur`, `mSensorId`) SELECT `mId`, `mName`, `mVersion`, `mAfficheur`, `mSensorId` FROM `Product`");
            database.execSQL("DROP TABLE `Product`");
            database.execSQL("ALTER TABLE `Product_v2` RENAME TO `Product`");
            // IF NOT EXISTS keeps this step from failing when an Instrument table is already
            // present.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Instrument` (`mAddress` INTEGER, `mProductId` INTEGER, `mAvailable` INTEGER, `mSelected` INTEGER, PRIMARY KEY(`mAddress`))");
        }
    };
}
