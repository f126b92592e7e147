/*
 * Blocks the IntentService worker thread on a one-count latch that the sensor callback releases
 * after storing the reading, so the wait and the reading meet through mReading and mStepCount.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Takes one reading of the phone's step counter and hands it to SendMessageIntentService. With no
 * step counter, or no reading within 3 seconds, nothing is sent.
 */
public class StepCountIntentService extends IntentService implements SensorEventListener {

    private CountDownLatch mReading;
    private float mStepCount;

    public StepCountIntentService() {
        super("StepCountIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter == null)
            return;

        mReading = new CountDownLatch(1);
        // Without a Handler the callbacks come on the main looper, not this worker thread, so the
        // await below does not hold them back.
        sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        boolean read = false;
        try {
            // False on timeout; an interrupt also leaves read false, so nothing is sent.
            read = mReading.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        } finally {
            sensorManager.unregisterListener(this);
        }

        if (read) {
            startService(new Intent(this, SendMessageIntentService.class)
                    .setAction("jp.dalredor.karakama.android.photospherewatchface.SEND_MESSAGE")
                    .putExtra("KEY_STEP_COUNT", (int) mStepCount));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Stored before countDown, so the worker sees it once await returns true; later readings
        // only overwrite it.
        mStepCount = event.values[0];
        mReading.countDown();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
