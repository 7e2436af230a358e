/*
 * Widget configuration activity that runs when a widget is placed. If the provider component is
 * explicitly disabled in the package manager, it shows a dialog whose OK and cancel handlers
 * receive this activity. Otherwise it returns RESULT_OK with the widget id at once and finishes.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class YCommonWidgetConfigerActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, INVALID_APPWIDGET_ID is used and is still sent back in the
        // result.
        int appWidgetId = getIntent().getIntExtra("appWidgetId",
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Only the explicit disabled state shows the dialog; both the default and the enabled
        // state accept the widget at once.
        if (getPackageManager().getComponentEnabledSetting(new ComponentName(
                getApplicationContext(), YCommonWidgetProvider.class)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.disabled_dialog_title);
            builder.setMessage(R.string.disabled_dialog_message);
            builder.setPositiveButton(R.string.ok,
                    new ConfigFinishClickListener(this));
            builder.setOnCancelListener(new ConfigFinishCancelListener(this));
            builder.create();
            builder.show();
        } else {
            Intent resultValue = new Intent();
            resultValue.putExtra("appWidgetId", appWidgetId);
            // RESULT_OK tells the launcher to keep the new widget.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }
}
