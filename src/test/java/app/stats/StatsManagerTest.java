/*
 * Runs StatsManager against a local server that is started once for the class. Each test builds
 * its own manager, counts pending rows in the statistics table directly, and compares the server's
 * shared event list with its size before the test.
 */
package app.stats;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsManagerTest {
    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    /**
     * Builds a minimal event the server accepts: an id under "mid" and a count of 1.
     */
    private static Map<String, String> event(String mid) {
        Map<String, String> ev = new HashMap<String, String>();
        ev.put("mid", mid);
        ev.put("cnt", "1");
        return ev;
    }

    private static int pending(StatsManager manager) {
        Cursor cursor = manager.getDatabase().rawQuery("SELECT COUNT(*) FROM statistics", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Polls every 50 ms until the table is empty or 10 s have passed, then waits 200 ms more. When
     * an event is refused the table never empties, so the call takes the full 10 s.
     */
    private static void awaitSender(StatsManager manager) throws InterruptedException {
        manager.startSendThread();
        Thread.sleep(50);
        long end = System.currentTimeMillis() + 10000;
        while (pending(manager) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    @Test
    public void storedEventsAreSentOldestFirstAndDeletedWhenAccepted() throws Exception {
        StatsManager manager = new StatsManager();
        manager.init(RuntimeEnvironment.getApplication());
        // The server's list keeps events from earlier tests, so the checks compare against this
        // starting size.
        int before = LocalServer.STATS.events.size();
        manager.addEvent(event("first"));
        manager.addEvent(event("second"));
        awaitSender(manager);

        assertEquals(0, pending(manager));
        assertEquals(before + 2, LocalServer.STATS.events.size());
        assertEquals("first", LocalServer.STATS.events.get(before).get("mid"));
        assertEquals("second", LocalServer.STATS.events.get(before + 1).get("mid"));
    }

    @Test
    public void refusedEventStaysPendingAndStopsTheSender() throws Exception {
        StatsManager manager = new StatsManager();
        manager.init(RuntimeEnvironment.getApplication());
        int accepted = LocalServer.STATS.events.size();
        // An event with no parameters is refused by the server.
        manager.addEvent(new HashMap<String, String>());
        manager.addEvent(event("later"));
        awaitSender(manager);

        // Both rows stay pending: the refused first row holds back the valid second one, and the
        // server records neither.
        assertEquals(2, pending(manager));
        assertEquals(accepted, LocalServer.STATS.events.size());
    }

    @Test
    public void addEventBeforeInitStoresNothing() {
        StatsManager manager = new StatsManager();
        manager.addEvent(event("x"));
        // Without init no database is opened, so addEvent has nowhere to store the event.
        assertEquals(null, manager.getDatabase());
    }
}
