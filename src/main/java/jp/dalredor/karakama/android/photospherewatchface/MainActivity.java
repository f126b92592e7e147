/*
 * Puts a FitTinyPlanetFragment over the whole window and keeps its step count current from the
 * step counter, listening only between resume and pause. A Google API client opened in onCreate
 * and closed in onDestroy asks, once connected, for activity-recognition results to be delivered
 * through a PendingIntent to ActivityRecognitionIntentService.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

/**
 * Shows the fit tiny planet with the phone's step count, and asks for activity-recognition
 * updates, which go to ActivityRecognitionIntentService.
 */
public class MainActivity extends Activity implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private FitTinyPlanetFragment mFragment;
    private SensorManager mSensorManager;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because onSensorChanged writes the count straight into it.
        mFragment = new FitTinyPlanetFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null on devices without a step counter; then no listener is registered and mStepCount
        // keeps its last value.
        Sensor stepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter != null) {
            mSensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The step counter gives the running total as a float, truncated here, e.g. 1234.0 becomes
        // 1234.
        mFragment.mStepCount = (int) event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        Intent intent = new Intent(this, ActivityRecognitionIntentService.class)
                .setAction("jp.dalredor.karakama.android.photospherewatchface.ACTIVITY_RECOGNITION_DATA");
        // FLAG_UPDATE_CURRENT makes a later connection reuse this PendingIntent, and FLAG_MUTABLE
        // lets the result be filled into the intent.
        PendingIntent callbackIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // An interval of 0 asks for results as often as they come.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 0, callbackIntent);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
