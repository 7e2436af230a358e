package jp.co.weltalin.android.ycommonwidget;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * When a result arrives, the activity's buttons are refreshed for its current configuration. The
 * result code and data are not used.
 */
class YCommonWidgetSettingsGeoActivity$3$1 extends ResultReceiver {

      final GeoFocusListener listener;

      YCommonWidgetSettingsGeoActivity$3$1(GeoFocusListener geofocuslistener) {
        super(null);
        listener = geofocuslistener;
      }

      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
          Configuration config = listener.activity.getResources()
              .getConfiguration();
          listener.activity.updateButtons(config);
      }
}
