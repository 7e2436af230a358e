package jp.co.weltalin.android.ycommonwidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import jp.co.weltalin.android.ycommonwidget.search2.DatumConverter;
import localserver.LocalServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Shared steps: the local server, placed widgets, the service as Android runs it, waiting. */
public abstract class WidgetTestBase {
    /** Android applies views sent for a provider to each of its widgets; Robolectric leaves that out. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    protected ServiceController<YCommonWidgetService> service;

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    /** The history store is a process-wide singleton; each test has a fresh app, so it starts anew. */
    @org.junit.Before
    public void freshHistoryStore() throws Exception {
        java.lang.reflect.Field f = Class.forName("jp.co.weltalin.android.ycommonwidget.search.SearchHistoryDao").getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static java.util.List<String> history() {
        java.util.List<String> rows = new java.util.ArrayList<String>();
        android.database.Cursor c = app().openOrCreateDatabase("SearchHistory", 0, null).rawQuery("SELECT query FROM searchhistory ORDER BY _id", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        c.close();
        return rows;
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ComponentName provider() {
        return new ComponentName(app(), YCommonWidgetProvider.class);
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** Runs the main looper until the condition holds (background threads do the rest). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static int requests(String prefix) {
        synchronized (LocalServer.WIDGET.requests) {
            return (int) LocalServer.WIDGET.requests.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    /** Stores a weather place as the settings screens do: Tokyo-datum coordinates. */
    static void setPlace(double lat, double lon) {
        DatumConverter point = new DatumConverter(lat, lon);
        java.util.Map<String, String> map = new java.util.HashMap<String, String>();
        map.put("weather_location", "place");
        map.put("weather_latitude", String.valueOf(point.tokyoLat));
        map.put("weather_longitude", String.valueOf(point.tokyoLon));
        new PreferenceStore(app()).putAll(map);
    }

    /** Hands the services started so far to the running service, creating it on first use. */
    void deliverServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(YCommonWidgetService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Places widgets 1 and 2 and sends them APPWIDGET_UPDATE, as the home screen does. */
    void placeWidgets() {
        widgets().bindAppWidgetId(1, provider());
        widgets().bindAppWidgetId(2, provider());
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1, 2 }));
        shadowOf(Looper.getMainLooper()).idle();
        deliverServices();
    }

    static View widget(int id) {
        return widgets().getViewFor(id);
    }

    static String text(int widgetId, int viewId) {
        View root = widget(widgetId);
        return root == null ? null : String.valueOf(((TextView) root.findViewById(viewId)).getText());
    }
}
