/*
 * Connects a data-layer client when the service is created and listens for messages once
 * connected. Each message on the config path is read as a DataMap, and every key it holds is
 * copied into the renderer that createRenderer made, or, for the step count, into RendererGles3's
 * static state; keys it lacks leave the old values. A photo is also stored as image.jpeg before it
 * is decoded onto the sky.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import rajawali.wear.RajawaliWatchFaceService;
import rajawali.wear.RajawaliWatchRenderer;

/**
 * The watch face: runs RendererGles3 and applies the settings, photo, step count and activity
 * history that the phone sends.
 */
public class TiltWatchFaceService extends RajawaliWatchFaceService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        MessageApi.MessageListener {

    /**
     * Set only in createRenderer; until then messages are dropped.
     */
    RendererGles3 mRenderer;
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected RajawaliWatchRenderer createRenderer() {
        mRenderer = new RendererGles3(this);
        return mRenderer;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The listener is added only here, so no messages arrive before the connection.
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Messages on other paths, or before the renderer exists, are ignored, not queued.
        if (!"/watch_face_config/Digital".equals(messageEvent.getPath()) || mRenderer == null)
            return;

        DataMap config = DataMap.fromByteArray(messageEvent.getData());
        if (config.containsKey("KEY_ANGLE_X"))
            mRenderer.mAngleX = config.getFloat("KEY_ANGLE_X");
        if (config.containsKey("KEY_TRANSLATE_X"))
            mRenderer.mTranslateX = config.getFloat("KEY_TRANSLATE_X");
        if (config.containsKey("KEY_TRANSLATE_Y"))
            mRenderer.mTranslateY = config.getFloat("KEY_TRANSLATE_Y");
        if (config.containsKey("KEY_TRANSLATE_Z"))
            mRenderer.mTranslateZ = config.getFloat("KEY_TRANSLATE_Z");
        // The style comes as a float, e.g. 1.0f, and is truncated to 1.
        if (config.containsKey("KEY_WATCH_FACE_STYLE"))
            mRenderer.mWatchFaceStyle = (int) config.getFloat("KEY_WATCH_FACE_STYLE");
        if (config.containsKey("KEY_STEP_COUNT"))
            RendererGles3.setStepCount(config.getFloat("KEY_STEP_COUNT"));
        if (config.containsKey("KEY_ACTIVITY_TIME")) {
            // The long[] is boxed into the list of Long that the renderer field holds.
            ArrayList<Long> times = new ArrayList<Long>();
            for (long time : config.getLongArray("KEY_ACTIVITY_TIME")) {
                times.add(time);
            }
            // The whole list is replaced; times and types are separate keys, so a message with
            // only times leaves the old types in place.
            mRenderer.mActivityTimeArray = times;
        }
        if (config.containsKey("KEY_ACTIVITY_TYPE"))
            mRenderer.mActivityTypeArray = config.getIntegerArrayList("KEY_ACTIVITY_TYPE");
        if (config.containsKey("KEY_PHOTO")) {
            byte[] photo = config.getByteArray("KEY_PHOTO");
            try (FileOutputStream out = openFileOutput("image.jpeg", MODE_PRIVATE)) {
                // A failed write is ignored; the sky is still updated from the bytes in hand.
                out.write(photo);
            } catch (IOException e) {
            }
            mRenderer.updateSkyTexture(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        }
    }
}
