/*
 * Handler that, for each message, reads the last known location for the provider named in msg.obj
 * and passes it to the settings activity, unless the activity has already found a location.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

final class LocationHandler extends Handler {
    final YCommonWidgetSettingsActivity activity;

    LocationHandler(YCommonWidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!this.activity.locationFound) {
            Location location;
            try {
                // A failed lookup and a null location both call resetLocation with true and show
                // the error dialog, while a found location calls resetLocation with false before
                // onLocationFound.
                location = this.activity.locationManager.getLastKnownLocation((String) msg.obj);
            }
            catch (Exception e) {
                this.activity.resetLocation(true);
                this.activity.showErrorDialog();
                return;
            }

            if (location == null) {
                this.activity.resetLocation(true);
                this.activity.showErrorDialog();
            }
            else {
                this.activity.resetLocation(false);
                this.activity.onLocationFound(location);
            }
        }
    }
}
