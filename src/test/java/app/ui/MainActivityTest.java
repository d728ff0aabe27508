/*
 * Starts MainActivity under Robolectric, sends one sentence through its parser into the message
 * builder and data sink, then inserts a product through the page inserter and reads the Product
 * table back.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import app.database.TestDb;
import app.database.entity.Product;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void closeDatabase() throws Exception {
        // Runs after each test so rows written here don't carry into the next one.
        TestDb.reset();
    }

    @Test
    public void startJoinsTheParserAndTheDatabase() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("app.ui", activity.getPackageName());

        activity.parser.parseSentence(activity.messageBuilder, "$GPVTG,,T,,M,5.5,N,10.2,K*3A");
        assertEquals("5.50 kn", activity.dataSink.values.get(24));
        // 550 is 5.5 scaled by 100, the value the sink shows as "5.50 kn".
        assertEquals(550, activity.messageBuilder.getField(24, (byte) 2).rawValue);

        activity.pageInserter.insert(new Product(7, "Compas", "1.2", true, 12));
        // Waits for pending tasks so the insert is finished before the query reads the table.
        TestDb.awaitTasks();
        assertEquals(Collections.singletonList("7,Compas,1.2,1,12"), TestDb.rows(activity, "SELECT * FROM Product"));
    }
}
