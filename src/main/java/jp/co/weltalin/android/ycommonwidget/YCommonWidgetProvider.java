/*
 * App widget provider that keeps YCommonWidgetService running while widgets exist. Updates and
 * user unlocks start the service; an unlock uses the restart action. On SDK level 4 and below,
 * these calls also schedule a one-minute repeating alive-check alarm aimed at the same service.
 * Preference-change broadcasts are forwarded to the service. When the last widget goes away,
 * onDisabled cancels the alarm, stops the service and sends a count request; onEnabled saves the
 * preinstall tag.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.co.weltalin.android.ycommonwidget.preinstall.PreinstallTag;

public class YCommonWidgetProvider extends AppWidgetProvider {
    /**
     * Assigned and used only inside onDisabled.
     */
    TrackingUrlBuilder settings = null;

    /**
     * Uses the same intent, action and request code 0 each time, so the PendingIntent matches the
     * one already registered and cancel() can find it.
     */
    private static PendingIntent createAliveCheckIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(),
                YCommonWidgetService.class);
        intent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_ALIVE_CHECK");
        return PendingIntent.getService(context, 0, intent, 0);
    }

    private static void scheduleAliveCheck(Context context) {
        // Returns at once above SDK level 4, so the alarm exists only on level 4 and below.
        if (Build.VERSION.SDK_INT > 4) {
            return;
        }
        PendingIntent pendingIntent = createAliveCheckIntent(context);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps a single repeating alarm, even though this runs on every update
        // and every unlock.
        alarmManager.cancel(pendingIntent);
        // An RTC trigger time of 60000 ms after the epoch is already past, so the first alarm
        // fires at once and then every 60000 ms (one minute); RTC alarms do not wake the device.
        alarmManager
                .setRepeating(AlarmManager.RTC, 60000L, 60000L,
                        pendingIntent);
    }

    /**
     * True when at least one widget of this provider class is placed; getClass() keeps the lookup
     * correct for subclasses.
     */
    private boolean hasWidgetInstances(Context context) {
        ComponentName componentName = new ComponentName(context, getClass());
        return AppWidgetManager.getInstance(context).getAppWidgetIds(
                componentName).length != 0;
    }

    @Override
    public void onDisabled(Context context) {
        // Uses the same SDK condition as scheduleAliveCheck, so the cancel only runs where an
        // alarm could have been set.
        if (Build.VERSION.SDK_INT <= 4) {
            PendingIntent pendingIntent = createAliveCheckIntent(context);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        Intent intent = new Intent(context.getApplicationContext(),
                YCommonWidgetService.class);
        context.getApplicationContext().stopService(intent);

        settings = new TrackingUrlBuilder(context.getApplicationContext());
        String builtBeaconUrl = settings.buildCountUrl("del", "common");
        settings.sendRequest(builtBeaconUrl);

        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        PreinstallTag.saveTagIfNeeded(context.getApplicationContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // An unlock restarts the service only when a widget is placed, so without widgets the
        // service is not started.
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (hasWidgetInstances(context)) {
                Intent serviceIntent = new Intent(context.getApplicationContext(),
                        YCommonWidgetService.class);
                serviceIntent.setAction("jp.co.weltalin.android.ycommonwidget.ACTION_RESTART");
                context.getApplicationContext().startService(serviceIntent);
                scheduleAliveCheck(context);
            }
        } else if ("jp.co.weltalin.android.ycommonwidget.ACTION_PREFERENCE_CHANGED".equals(action)
                && hasWidgetInstances(context)) {
            Intent serviceIntent = new Intent(context.getApplicationContext(),
                    YCommonWidgetService.class);
            serviceIntent.setAction(action);
            serviceIntent.putStringArrayListExtra(action,
                    intent.getStringArrayListExtra(action));
            context.getApplicationContext().startService(serviceIntent);
        }

        // Super runs for every action, so the standard onUpdate, onEnabled and onDisabled
        // callbacks are still dispatched.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent intent = new Intent(context.getApplicationContext(),
                YCommonWidgetService.class);
        // Started with no action and without the widget ids; the service gets only a plain start.
        context.getApplicationContext().startService(intent);
        scheduleAliveCheck(context);
    }
}
