package jp.co.weltalin.android.ycommonwidget;

/**
 * Callbacks named after lifecycle events: pause, resume, onStart2 and stop.
 */
public abstract interface WidgetCallback {
    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStart2();

    public abstract void onStop();
}
