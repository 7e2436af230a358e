package jp.co.weltalin.android.ycommonwidget;

/**
 * Callbacks named after the broadcasts YCommonWidgetReceiver gets: a clock or time zone change,
 * a mounted card, screen-off and a configuration change.
 */
public abstract interface WidgetCallback {
    public abstract void onTimeChanged();

    public abstract void onMediaMounted();

    public abstract void onScreenOff();

    public abstract void onConfigChanged();
}
