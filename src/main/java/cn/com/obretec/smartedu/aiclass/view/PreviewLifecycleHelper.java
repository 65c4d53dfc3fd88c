/*
 * One shared instance registers for accelerometer events through the application's SensorManager
 * from start until stop. Each reading is compared with the one before it. A large change sets the
 * moved flag, and the first calm reading after that calls the single RefreshListener once and
 * clears the flag. If the device has no accelerometer, start does nothing.
 */
package cn.com.obretec.smartedu.aiclass.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.v.service.lib.base.app.VLibBaseApplication;

/**
 * While the camera screen is started, watches the accelerometer and asks for a refresh (a new
 * auto-focus) each time the device has moved and come to rest again.
 */
public class PreviewLifecycleHelper implements SensorEventListener {
    /**
     * Limit on the summed absolute change over the three axes between two readings; going from (0,
     * 9.8, 0) to (1, 9.0, 0.2) sums to 2.0, which counts as movement.
     */
    private static final float MOVE_THRESHOLD = 1.5f;

    private static PreviewLifecycleHelper instance;

    private RefreshListener refreshListener;
    private boolean moved = false;
    private float lastX, lastY, lastZ;
    private boolean hasLast = false;

    public interface RefreshListener {
        void onRefresh();
    }

    public static synchronized PreviewLifecycleHelper getInstance() {
        if (instance == null) {
            instance = new PreviewLifecycleHelper();
        }
        return instance;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void start() {
        SensorManager sm = sensorManager();
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Cleared so the first reading after a restart only sets the baseline instead of being
            // compared with stale values.
            hasLast = false;
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        SensorManager sm = sensorManager();
        if (sm != null) {
            sm.unregisterListener(this);
        }
    }

    private SensorManager sensorManager() {
        return (SensorManager) VLibBaseApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (hasLast) {
            float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
            if (delta > MOVE_THRESHOLD) {
                moved = true;
            } else if (moved) {
                // Clearing here makes one settle produce one refresh.
                moved = false;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
