/*
 * Enables or disables this package's YCommonWidgetProvider component. While no instance of it is
 * placed, only one installed package should offer an enabled widget provider with the same class
 * name. The decision is made in a single pass and written only when the current state differs.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

final class ProviderEnabler implements Runnable {

    private final Context context;

    ProviderEnabler(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        String widgetName = YCommonWidgetProvider.class.getName();
        String packageName = context.getPackageName();
        PackageManager packMan = context.getPackageManager();

        boolean enable = true;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, widgetName);
        int[] appWidgetIds_base = widgetManager.getAppWidgetIds(componentName);
        // Placed widgets keep the provider enabled; the search through other packages runs only
        // when this package has none.
        if (appWidgetIds_base.length == 0) {
            // 他のパッケージで同じウィジェットが有効になっていれば自身は無効にする
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> providerList = manager.getInstalledProviders();
            for (AppWidgetProviderInfo info : providerList) {
                String pv = info.provider.getPackageName();
                String name = info.provider.getClassName();
                // A match needs a different package with the same fully qualified provider class;
                // only an explicitly enabled copy there makes this one disable itself, and a copy
                // in its default state does not count.
                if (!packageName.equals(pv) && widgetName.equals(name)) {
                    int result = packMan.getComponentEnabledSetting(
                            new ComponentName(pv, name));
                    if (result == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        enable = false;
                        break;
                    }
                }
            }
        }

        int ret = packMan.getComponentEnabledSetting(componentName);

        // Example: state DEFAULT is always written, as ENABLED or DISABLED; DISABLED with enable
        // true becomes ENABLED; ENABLED with enable false becomes DISABLED; other combinations are
        // left alone.
        if ((ret == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
                || ((ret == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) && enable)
                || ((ret == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) && !enable)) {
            // DONT_KILL_APP keeps the running process alive when the component state changes.
            packMan.setComponentEnabledSetting(
                    componentName,
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
