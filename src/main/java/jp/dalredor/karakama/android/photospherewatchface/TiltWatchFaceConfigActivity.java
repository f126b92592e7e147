package jp.dalredor.karakama.android.photospherewatchface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The watch face's settings: the photo sphere to turn and move the time on, a photo to put on the
 * sphere and the digital or analog style. Each change is sent to the watch.
 */
public class TiltWatchFaceConfigActivity extends Activity {

    private static final int REQUEST_PHOTO = 1;

    private PhotoSphereFragment mFragment;
    private GoogleApiClient mGoogleApiClient;
    // One sender thread keeps the messages in the order they were made.
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        mFragment = new PhotoSphereFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();

        findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });
        ((CompoundButton) findViewById(R.id.analog)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int style = isChecked ? 1 : 0;
                mFragment.setWatchFaceStyle(style);
                sendConfigUpdateMessage("KEY_WATCH_FACE_STYLE", style);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mFragment.updateSkyTexture(data.getData());
        }
    }

    @Override
    protected void onDestroy() {
        mSender.shutdown();
        super.onDestroy();
    }

    public void sendConfigUpdateMessage(String key, float value) {
        DataMap config = new DataMap();
        config.putFloat(key, value);
        sendConfig(config);
    }

    /**
     * Keeps the photo as the private image.jpeg and sends it to the watch. The bitmap stays usable.
     */
    public void sendPhoto(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] photo = jpeg.toByteArray();
        try (FileOutputStream out = openFileOutput("image.jpeg", MODE_PRIVATE)) {
            out.write(photo);
        } catch (IOException e) {
        }

        DataMap config = new DataMap();
        config.putByteArray("KEY_PHOTO", photo);
        sendConfig(config);
    }

    /**
     * Sends the DataMap to every connected node, off the main thread, where the client may block.
     */
    private void sendConfig(DataMap config) {
        final byte[] rawData = config.toByteArray();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS).isSuccess()) {
                    for (Node node : Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await(3, TimeUnit.SECONDS).getNodes()) {
                        Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/watch_face_config/Digital", rawData);
                    }
                }
            }
        });
    }
}
