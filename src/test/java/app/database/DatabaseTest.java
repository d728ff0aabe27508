/*
 * Exercises the Room database under Robolectric through its helpers and DAOs, and reads the
 * results back as comma-joined rows. Writes go through queued AsyncTasks or a background thread,
 * and each is waited for before the assertions. LiveData reads are observed until their first
 * value arrives. After each test the shared database is closed and dropped, so every test starts
 * from a fresh instance.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.data.tasks.PageInserter;
import app.data.tasks.PageRepository;
import app.data.tasks.PageWriter;
import app.data.tasks.RangeWriter;
import app.database.dao.InstrumentDaoImpl;
import app.database.dao.PageDaoImpl;
import app.database.entity.Instrument;
import app.database.entity.InstrumentWithProduct;
import app.database.entity.Page;
import app.database.entity.PageRecord;
import app.database.entity.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() throws Exception {
        // AppDatabase keeps its instance in a static field, so without this reset the next test
        // would reuse this test's open database.
        TestDb.reset();
    }

    private List<String> rows(String sql) {
        return TestDb.rows(app, sql);
    }

    private void insertInstruments(Instrument... instruments) throws Exception {
        InstrumentDaoImpl dao = (InstrumentDaoImpl) AppDatabase.getInstance(app).instrumentDao();
        // All the inserts share one background thread and are done, in the order given, before
        // this returns.
        TestDb.inBackground(() -> {
            for (Instrument instrument : instruments) {
                dao.insert(instrument);
            }
        });
    }

    /** The LiveData's first value, once its query has run off the main thread. */
    private static <T> T firstValue(LiveData<T> live) throws Exception {
        // The lambda cannot assign a local variable, so the value and an arrived flag are kept in
        // this array.
        Object[] box = {null, false};
        live.observeForever(value -> {
            box[0] = value;
            box[1] = true;
        });
        // Polls up to 500 times at 10 ms each, about 5 s, and idles the main looper each time so
        // that the posted LiveData value is delivered.
        for (int i = 0; i < 500 && !(Boolean) box[1]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, box[1]);
        return (T) box[0];
    }

    @Test
    public void aVersionOneFileMovesToVersionTwoKeepingItsProducts() {
        // Builds a version-one file by hand at the path AppDatabase opens, with the product
        // version column named mVersion, before anything has opened the Room database.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("app_database"), null);
        old.execSQL("CREATE TABLE `Product` (`mId` INTEGER, `mName` TEXT, `mVersion` TEXT, `mAfficheur` INTEGER, `mSensorId` INTEGER, PRIMARY KEY(`mId`))");
        old.execSQL("CREATE TABLE `Page` (`id` INTEGER, `tl` INTEGER, `tr` INTEGER, `ml` INTEGER, `mr` INTEGER, `bl` INTEGER, `br` INTEGER, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `PageRecord` (`id` INTEGER, `text` TEXT, `timestamp` INTEGER, PRIMARY KEY(`id`))");
        old.execSQL("INSERT INTO Product VALUES (3, 'Vent', '2.1', 1, 40)");
        old.setVersion(1);
        old.close();

        // The first rows call opens AppDatabase, which upgrades the file: the product row survives
        // with its values in order, and an empty Instrument table exists.
        assertEquals(Collections.singletonList("3,Vent,2.1,1,40"), rows("SELECT * FROM Product"));
        assertEquals(Collections.emptyList(), rows("SELECT * FROM Instrument"));
        assertEquals(2, AppDatabase.getInstance(app).getOpenHelper().getReadableDatabase().getVersion());
    }

    @Test
    public void aProductIsAddedAndAStoredOneIsKept() throws Exception {
        PageInserter inserter = new PageInserter(app);
        // The two products share id 5; INSERT OR IGNORE keeps the first one, and its null
        // mAfficheur reads back as null.
        inserter.insert(new Product(5, "Sondeur", "1.0", null, 81));
        inserter.insert(new Product(5, "Other", "9.9", true, 1));
        TestDb.awaitTasks();
        assertEquals(Collections.singletonList("5,Sondeur,1.0,null,81"), rows("SELECT * FROM Product"));
    }

    @Test
    public void instrumentWritesChangeAvailabilitySelectionAndProduct() throws Exception {
        // Address 90 is inserted twice; the row check below expects its first values to stay.
        insertInstruments(new Instrument(68, null, true, false), new Instrument(83, 2, true, true),
                new Instrument(90, null, null, null));
        insertInstruments(new Instrument(90, 9, true, true));
        assertEquals(Arrays.asList("68,null,1,0", "83,2,1,1", "90,null,null,null"), rows("SELECT * FROM Instrument ORDER BY mAddress"));

        PageWriter writer = new PageWriter(app);
        // After these three writes, 68 is expected to be the only selected instrument, 83 neither
        // available nor selected, and 90 available with product 7.
        writer.clearPages();
        writer.updateStatus(68);
        writer.updatePair(90, 7);
        TestDb.awaitTasks();
        assertEquals(Arrays.asList("68,null,0,1", "83,2,0,0", "90,7,1,0"), rows("SELECT * FROM Instrument ORDER BY mAddress"));

        // Afterwards 68 is expected to carry product 4, with every flag as it was before.
        writer.updatePair(68, 4);
        writer.resetAll();
        TestDb.awaitTasks();
        assertEquals(Arrays.asList("68,4,0,1", "83,2,0,0", "90,7,1,0"), rows("SELECT * FROM Instrument ORDER BY mAddress"));
    }

    @Test
    public void instrumentReadsFollowAvailabilityAndSelection() throws Exception {
        // Product 2 has to exist for the joined reads to return a product; 83 and 90 carry it, and
        // 68 carries none.
        new PageInserter(app).insert(new Product(2, "Girouette", "3.0", false, 4));
        TestDb.awaitTasks();
        insertInstruments(new Instrument(83, 2, true, true), new Instrument(68, null, true, false),
                new Instrument(90, 2, false, false));
        InstrumentDaoImpl dao = (InstrumentDaoImpl) AppDatabase.getInstance(app).instrumentDao();

        // Only 83 is both available and assigned a product, since 68 has no product and 90 is not
        // available.
        List<InstrumentWithProduct> withProduct = firstValue(dao.getAvailableInstrumentsWithProduct());
        assertEquals(1, withProduct.size());
        assertEquals(83, (int) withProduct.get(0).instrument.mAddress);
        assertEquals("Girouette", withProduct.get(0).product.mName);
        // The order is by address, not by insertion, because 83 was inserted first.
        List<InstrumentWithProduct> available = firstValue(dao.getAvailableInstruments());
        assertEquals(68, (int) available.get(0).instrument.mAddress);
        assertEquals(83, (int) available.get(1).instrument.mAddress);
        assertEquals(2, available.size());
        // The first available instrument is the one with the lowest address, 68.
        assertEquals(68, (int) firstValue(dao.getFirstAvailableInstrument()).mAddress);
        InstrumentWithProduct selected = firstValue(dao.getSelectedInstrumentWithProduct());
        assertEquals(83, (int) selected.instrument.mAddress);
        // The product's mAfficheur, stored as 0, reads back as false.
        assertEquals(false, selected.product.mAfficheur);
        assertEquals(83, (int) firstValue(dao.getSelectedInstrument()).instrument.mAddress);

        // After these writes no instrument is expected to be available or selected, so both single
        // reads return null.
        new PageWriter(app).resetAll();
        new PageWriter(app).updateStatus(99);
        TestDb.awaitTasks();
        assertNull(firstValue(dao.getFirstAvailableInstrument()));
        assertNull(firstValue(dao.getSelectedInstrument()));
    }

    @Test
    public void pageSlotsTakeTheSecondArgumentAsTheValueOfTheFirstArgumentsPage() throws Exception {
        PageDaoImpl dao = (PageDaoImpl) AppDatabase.getInstance(app).pageDao();
        TestDb.inBackground(() -> {
            // Page 1 is inserted twice; all its slots are overwritten below, so the test does not
            // depend on which insert wins.
            dao.insert(new Page(1, 0, 0, 0, 0, 0, 0));
            dao.insert(new Page(2, 0, 0, 0, 0, 0, 0));
            dao.insert(new Page(1, 9, 9, 9, 9, 9, 9));
        });

        // Each method sets one slot of the page named by its first argument to its second
        // argument: reorder sets tl, flag tr, rotate ml, move mr, swap bl and shift br.
        RangeWriter writer = new RangeWriter(app);
        writer.reorder(1, 11);
        writer.flag(1, 12);
        writer.rotate(1, 13);
        writer.move(1, 14);
        writer.swap(1, 15);
        writer.shift(1, 16);
        writer.shift(2, null);
        TestDb.awaitTasks();
        assertEquals(Arrays.asList("1,11,12,13,14,15,16", "2,0,0,0,0,0,null"), rows("SELECT * FROM Page ORDER BY id"));
    }

    @Test
    public void recordsAreSavedFoundLoadedAndDeleted() throws Exception {
        PageRepository repository = new PageRepository(app);
        repository.saveEntry(1, "first");
        // The pauses keep the timestamps apart, so the order by timestamp is defined.
        Thread.sleep(5);
        repository.saveEntry(2, "second");
        TestDb.awaitTasks();

        assertEquals("second", repository.findById(2).text);
        assertNull(repository.findById(3));
        assertEquals(Arrays.asList(1, 2), ids(repository.loadAll()));
        assertEquals(Arrays.asList(2, 1), ids(repository.loadRecent()));

        Thread.sleep(5);
        // Saving id 1 again replaces its text and timestamp, which moves it ahead of 2 in the
        // newest-first order.
        repository.saveEntry(1, "again");
        TestDb.awaitTasks();
        assertEquals(Arrays.asList(1, 2), ids(repository.loadRecent()));
        repository.deleteById(2);
        TestDb.awaitTasks();
        assertEquals(Collections.singletonList(1), ids(repository.loadAll()));
        assertEquals("again", repository.findById(1).text);
    }

    private static List<Integer> ids(List<PageRecord> records) {
        Integer[] ids = new Integer[records.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = records.get(i).id;
        }
        return Arrays.asList(ids);
    }
}
