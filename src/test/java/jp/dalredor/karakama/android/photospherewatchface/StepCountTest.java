/*
 * Tests the step count's path from the sensor to the watch. StepCountIntentService takes one step
 * counter reading and starts a SEND_MESSAGE service, and SendMessageIntentService then delivers
 * the count to the listener mWatch. The listener is registered on Wearable.MessageApi inside a
 * test and removed after each test. The second test checks that nothing is started when there is
 * no step counter, or when one gives no reading.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepCountTest {

    /**
     * Collects the data maps that reach the watch. await(n) yields them as a list indexed from 0.
     */
    private final Frames.Watch mWatch = new Frames.Watch();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SensorManager mSensorManager = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);

    @After
    public void tearDown() {
        // Wearable.MessageApi is static, so without this the listener would stay registered in
        // later tests.
        Wearable.MessageApi.removeListener(null, mWatch);
    }

    @Test
    public void aStepCounterReadingReachesEachNodeAsTheStepCount() throws Exception {
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(mSensorManager).addSensor(stepCounter);
        Wearable.MessageApi.addListener(null, mWatch);

        // The service's own worker thread waits for the reading.
        StepCountIntentService service = Robolectric.buildIntentService(StepCountIntentService.class).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent()));
        worker.start();
        // The event is sent only once the service is a registered sensor listener. Sent earlier,
        // it would reach no listener, and the worker would keep waiting for a reading.
        Frames.until(() -> shadowOf(mSensorManager).hasListener(service));
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(stepCounter).setValues(new float[]{4321}).build());
        // Waits at most 5 seconds, and the started service is read only after that.
        worker.join(5000);

        // Robolectric records started services without running them, so the SEND_MESSAGE intent is
        // handled by hand on the next line.
        Intent send = shadowOf(mApp).getNextStartedService();
        assertEquals("jp.dalredor.karakama.android.photospherewatchface.SEND_MESSAGE", send.getAction());
        Robolectric.buildIntentService(SendMessageIntentService.class, send).create().handleIntent();
        // The reading 4321 arrives as the float under KEY_STEP_COUNT in the first map received.
        assertEquals(4321f, mWatch.await(1).get(0).getFloat("KEY_STEP_COUNT"), 0f);
    }

    @Test
    public void withoutAStepCounterOrAReadingNothingIsSent() {
        // With no step counter added, the service returns without starting anything.
        Robolectric.buildIntentService(StepCountIntentService.class, new Intent()).create().handleIntent();
        assertNull(shadowOf(mApp).getNextStartedService());

        // A step counter that gives no reading within its wait.
        shadowOf(mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // Here handleIntent runs on the test's own thread, so this call lasts as long as the
        // service waits for a reading.
        Robolectric.buildIntentService(StepCountIntentService.class, new Intent()).create().handleIntent();
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
