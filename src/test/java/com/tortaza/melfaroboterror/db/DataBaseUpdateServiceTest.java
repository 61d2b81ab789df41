/*
 * Robolectric tests that run DataBaseUpdateService through UpdateRunner and check the tables and
 * rows it leaves in a DataBaseSource opened on the test application. They also check the local
 * broadcasts it sends. setUp registers a receiver for progress and finished broadcasts before
 * opening the database, and tearDown closes the database. The first two tests cover an update run,
 * and the other two call DataBaseSource directly.
 */
package com.tortaza.melfaroboterror.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tortaza.melfaroboterror.Constants;
import com.tortaza.melfaroboterror.UpdateRunner;
import com.tortaza.melfaroboterror.model.RobotError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    /**
     * Keeps broadcasts in arrival order, so the first element is the earliest progress update and
     * the last is the finished notice.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private DataBaseSource db;

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter(Constants.ACTION_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE);
        filter.addAction(Constants.ACTION_DATABASE_UPDATE_SERVICE_FINISHED);
        // The receiver is registered before any test starts the service; broadcasts sent earlier
        // would not be recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        db = new DataBaseSource(app);
        db.open();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void updateImportsEveryRawTableAndStops() throws Exception {
        DataBaseUpdateService service = UpdateRunner.run(new Intent(app, DataBaseUpdateService.class));

        // The service must stop itself once the import completes.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(5, db.getRobotErrorCount("sample_os1"));
        assertEquals(4, db.getRobotErrorCount("sample_os2"));
        RobotError error = db.getRobotErrorByNumber("sample_os2", 2500).get(0);
        assertEquals("Program not found", error.getMessage());
        assertEquals("The selected program does not exist.", error.getCause());
        assertEquals("Select an existing program.", error.getTreat());

        // The first broadcast is a progress update carrying its text under the progress key.
        assertEquals("Updating database...", broadcasts.get(0).getStringExtra(Constants.KEY_DATABASE_UPDATE_SERVICE_PROGRESS_UPDATE));
        Intent finished = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Constants.ACTION_DATABASE_UPDATE_SERVICE_FINISHED, finished.getAction());
        // The finished broadcast carries the imported table names as a serializable list, in this
        // order.
        assertEquals(Arrays.asList("sample_os1", "sample_os2"), finished.getSerializableExtra(Constants.KEY_DATABASE_UPDATE_SERVICE_FINISHED));
    }

    @Test
    public void updateDropsATableWithoutRawFile() throws Exception {
        // This table has no matching raw file, so the update run should remove it along with its
        // row.
        db.createTable("stale_os");
        db.createRobotError("stale_os", new RobotError(1, "m", "c", "t"));

        UpdateRunner.run(new Intent(app, DataBaseUpdateService.class));

        assertFalse(db.tableExists("stale_os"));
        assertEquals(Arrays.asList("sample_os1", "sample_os2"), db.getAllTableNames());
    }

    @Test
    public void errorNumbersAreUniqueAndLookupsAnswerMissingTables() {
        db.createTable("os_a");
        assertTrue(db.createRobotError("os_a", new RobotError(7, "m", "c", "t")) > 0);
        // A second insert with the same error number returns -1 and leaves the count at 1, so
        // numbers are unique within a table.
        assertEquals(-1, db.createRobotError("os_a", new RobotError(7, "other", "c", "t")));
        assertEquals(1, db.getRobotErrorCount("os_a"));

        assertTrue(db.getRobotErrorByNumber("os_a", 8).isEmpty());
        // A missing table yields null, while an unknown number in an existing table yields an
        // empty list.
        assertNull(db.getRobotErrorByNumber("no_such_table", 7));

        RobotError stored = db.getAllRobotErrors("os_a").get(0);
        assertEquals("m", stored.getMessage());
        db.deleteRobotError("os_a", stored);
        assertEquals(0, db.getRobotErrorCount("os_a"));
    }

    @Test
    public void tableListsLeaveOutAndroidsOwnTables() {
        db.createTable("os_a");
        db.createRobotError("os_a", new RobotError(7, "m", "c", "t"));
        // These SQLite bookkeeping tables exist after an insert but are excluded from the name
        // list and the count, so the count here is 1.
        assertTrue(db.tableExists("android_metadata"));
        assertTrue(db.tableExists("sqlite_sequence"));

        assertEquals(Arrays.asList("os_a"), db.getAllTableNames());
        assertEquals(1, db.getTableCount());

        db.dropAllTables();
        assertEquals(0, db.getTableCount());
    }
}
