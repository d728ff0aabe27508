package app.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AppDatabase {
    // Renames Product.mVersion to mLastVersion and adds the Instrument table.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The rename is done by copy and swap: create Product_v2, copy every row with mVersion
            // feeding mLastVersion, then drop Product and rename. Dropping before copying would
            // lose the rows.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Product_v2` (`mId` INTEGER, `mName` TEXT, `mLastVersion` TEXT, `mAfficheur` INTEGER, `mSensorId` INTEGER, PRIMARY KEY(`mId`))");
            database.execSQL("INSERT INTO `Product_v2`(`mId`, `mName`, `mLastVersion`, `mAfficheur`, `mSensorId`) SELECT `mId`, `mName`, `mVersion`, `mAfficheur`, `mSensorId` FROM `Product`");
            database.execSQL("DROP TABLE `Product`");
            database.execSQL("ALTER TABLE `Product_v2` RENAME TO `Product`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `Instrument` (`mAddress` INTEGER, `mProductId` INTEGER, `mAvailable` INTEGER, `mSelected` INTEGER, PRIMARY KEY(`mAddress`))");
        }
    };
}
