package com.sylavel.app.home;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * SensorValueListener the sensor event listener.
 * 
 */
final class SensorValueListener implements SensorEventListener {

    /** The application object. */
    final MLauncherApplication app;

    /**
     * Instantiates a new sensor value listener.
     * 
     * @param application
     *                The application object.
     */
    private SensorValueListener(MLauncherApplication application) {
        app = application;
    }

    /**
     * Package-visible constructor; the byte argument is never read and only delegates to the
     * private constructor.
     */
    SensorValueListener(MLauncherApplication application, byte unused) {
        this(application);
    }

    /*
     * (non-Javadoc)
     * @see android.hardware.SensorEventListener#onAccuracyChanged
     * (android.hardware.Sensor, int)
     */
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /*
     * (non-Javadoc)
     * @see
     * android.hardware.SensorEventListener#onSensorChanged
     * (android.hardware.SensorEvent)
     */
    public final void onSensorChanged(SensorEvent event) {

        // Only accelerometer events update the field; any other sensor type sent to this listener
        // is ignored.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Stores the event's array reference itself; no copy is made here.
            app.gridSizes = event.values;
        }
    }
}
