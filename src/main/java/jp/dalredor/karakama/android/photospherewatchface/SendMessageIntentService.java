/*
 * Handles a SEND_MESSAGE intent on the IntentService worker thread. It reads a step count from the
 * extras, connects a Wearable API client with a blocking call, and collects the IDs of connected
 * nodes. It then sends the value to each node as a serialized DataMap message and disconnects. The
 * connection callbacks are empty because onHandleIntent checks the blocking connect result
 * directly. mGoogleApiClient is assigned in onHandleIntent and read by sendConfigUpdateMessage, so
 * sending only works after that connect.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SendMessageIntentService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient;
    /**
     * The name passed to super names the service's worker thread.
     */
    public SendMessageIntentService() {
        super("SendMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("jp.dalredor.karakama.android.photospherewatchface.SEND_MESSAGE".equals(intent.getAction())) {
        	Bundle bundle = intent.getExtras();
        	if (bundle != null) {
     	        // Bundle.getInt returns 0 when the key is absent, and the int is widened to float,
     	        // so 1234 is sent as 1234.0f.
     	        float value  = bundle.getInt("KEY_STEP_COUNT");
     			mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
     	        // Waiting up to 30 seconds is acceptable here because onHandleIntent does not run
     	        // on the main thread.
     	        ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);

            if (connectionResult.isSuccess()) {
		        ArrayList<String> nodes = getNodes(mGoogleApiClient);
		        int node_size = nodes.size();
		        if (node_size > 0) {
			        for (int i = 0; i < nodes.size(); i++) {
			     		sendConfigUpdateMessage("KEY_STEP_COUNT", value, nodes.get(i));
		            }
		        }
		    }
	        // Disconnect runs whether or not the connection succeeded, so each intent builds and
	        // releases its own client.
	        mGoogleApiClient.disconnect();
        	}
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Sends the value as a serialized DataMap under key; a null nodeId sends nothing, and the send
     * is awaited so the disconnect that follows does not cancel it.
     */
    public void sendConfigUpdateMessage(String key, float value, String nodeId) {
        if (nodeId != null) {
            DataMap config = new DataMap();
            config.putFloat(key, value);
            byte[] rawData = config.toByteArray();
            Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, "/watch_face_config/Digital", rawData).await();
        }
    }

	private static ArrayList<String> getNodes(GoogleApiClient client) {
		ArrayList<String> results = new ArrayList<String>();
	    // This waits at most 3 seconds; a non-success status, such as a timeout, leaves the
	    // returned list empty.
	    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await(3, TimeUnit.SECONDS);
	    if (nodes != null) {
	    	if (nodes.getStatus().isSuccess()) {
			    for (Node node : nodes.getNodes()) {
			        results.add(node.getId());
			    }
	    	}
	    }
	    return results;
	}


}
