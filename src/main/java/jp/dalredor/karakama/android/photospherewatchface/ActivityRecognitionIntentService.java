/*
 * Handles activity recognition updates: each matching intent's most probable activity is mapped to
 * a reduced set of types and appended, with a timestamp, to a per-day history kept through
 * Setting. When the history changes or a new day begins, the step count service is started and the
 * whole history is sent to every connected Wear node. onHandleIntent reloads the two parallel
 * lists from Setting, updates them, writes them back, then blocks on the Wearable connection, so
 * all work runs on the IntentService worker thread. The types and times lists grow together, index
 * for index.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ActivityRecognitionIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private ActivityRecognitionResult result;
    private DetectedActivity mpactivity;
    private Intent i=new Intent("jp.dalredor.karakama.android.photospherewatchface.ACTIVITY_RECOGNITION_DATA");
    /**
     * Static, but replaced from Setting at the start of each handled intent, so their contents
     * between intents are not relied on.
     */
    private static ArrayList<Integer> mActivityTypes = new ArrayList<Integer>();
    private static ArrayList<Long> mActivityTimes = new ArrayList<Long>();
    private GoogleApiClient mGoogleApiClient;

    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    /**
     * Maps a detected type to the one stored in history. UNKNOWN and TILTING keep a previous
     * ON_BICYCLE or RUNNING and otherwise become ON_FOOT, while IN_VEHICLE and any type not listed
     * become STILL. For example, TILTING after RUNNING returns RUNNING, while TILTING after
     * WALKING returns ON_FOOT.
     */
    private int getTypes(int type,int before_type){
        int activityType;
        if(type == DetectedActivity.UNKNOWN ) {
            //keep the previous moving activity, otherwise on foot
            if (before_type == DetectedActivity.ON_BICYCLE)
                activityType = DetectedActivity.ON_BICYCLE;
            else if (before_type == DetectedActivity.RUNNING)
                activityType = DetectedActivity.RUNNING;
            else
                activityType = DetectedActivity.ON_FOOT;
        }else if(type == DetectedActivity.IN_VEHICLE){
            activityType = DetectedActivity.STILL;
        }else if(type == DetectedActivity.ON_BICYCLE){
            activityType = DetectedActivity.ON_BICYCLE;
        }else if(type == DetectedActivity.RUNNING){
            activityType = DetectedActivity.RUNNING;
        }else if(type == DetectedActivity.ON_FOOT){
            activityType = DetectedActivity.ON_FOOT;
        }else if(type == DetectedActivity.STILL){
            activityType = DetectedActivity.STILL;
        }else if(type == DetectedActivity.TILTING){
            //keep the previous moving activity, otherwise on foot
            if (before_type == DetectedActivity.ON_BICYCLE)
                activityType = DetectedActivity.ON_BICYCLE;
            else if (before_type == DetectedActivity.RUNNING)
                activityType = DetectedActivity.RUNNING;
            else
                activityType = DetectedActivity.ON_FOOT;
        }else if(type == DetectedActivity.WALKING){
            activityType = DetectedActivity.WALKING;
        }else{
            activityType = DetectedActivity.STILL;
        }
        return activityType;
    }

    /**
     * Ignores intents with another action or without a recognition result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Check if the Intent contains an update
        if ("jp.dalredor.karakama.android.photospherewatchface.ACTIVITY_RECOGNITION_DATA".equals(intent.getAction())
                && ActivityRecognitionResult.hasResult(intent)) {

            Setting setting = new Setting(getBaseContext());
            mActivityTypes = setting.getIntegerArrayFromString(R.string.pref_activity_types);
            mActivityTimes = setting.getLongArrayFromString(R.string.pref_activity_times);

            // Get the update
            result = ActivityRecognitionResult.extractResult(intent);
            mpactivity = result.getMostProbableActivity();
            int type = mpactivity.getType();

            //対応したタイプに変換
            int lastType = DetectedActivity.STILL;
            // With an empty history the previous type counts as STILL, so a first UNKNOWN reading
            // is stored as ON_FOOT.
            int lastTypeSize=mActivityTypes.size();
            if(lastTypeSize>0)
                lastType = mActivityTypes.get(lastTypeSize-1);

            int activityType = getTypes(type, lastType);

            int activityTypesSize = mActivityTypes.size();
            int activityTimesSize = mActivityTimes.size();

            // This timestamp is stored with any new entry and its date is compared with the last
            // entry's date below.
            final Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            long time = now.getTimeInMillis();
            boolean isAlart = true;

            if (activityTypesSize==0) {
                mActivityTypes.add(activityType);
                mActivityTimes.add(time);
            } else {
                // The last entry's time decides whether the history still belongs to today.
                long oldTime = mActivityTimes.get(activityTimesSize - 1);
                Calendar oldcal = Calendar.getInstance();
                oldcal.setTimeInMillis(oldTime);
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);
                int lastYear = oldcal.get(Calendar.YEAR);
                int lastMonth = oldcal.get(Calendar.MONTH);
                int lastDay = oldcal.get(Calendar.DAY_OF_MONTH);

                // The day counts as unchanged only when the last entry's year, month and day are
                // each at least today's. For example, a last entry on the 14th with now on the
                // 15th fails the day test and resets the history.
                if (lastYear >= year && lastMonth >= month &&
                        lastDay >= day) {
                    // Same day: a new entry is added only when the mapped type differs from the
                    // last one, so repeated readings of one activity leave the history as it is
                    // and skip the alert.
                    if (activityType != mActivityTypes.get(activityTypesSize - 1)) {
                        mActivityTypes.add(activityType);
                        mActivityTimes.add(time);
                    }else{
                        isAlart = false;
                    }
                } else {
                    //新しい日になったので履歴をクリアし、通知を許可する
                    mActivityTypes.clear();
                    mActivityTimes.clear();
                    setting.setBoolean(R.string.pref_can_notification,true);
                    mActivityTypes.add(activityType);
                    mActivityTimes.add(time);
                }
            }

            // Both lists are written back on every matching intent, even when nothing was added.
            setting.setStringIntegerArray(R.string.pref_activity_types, mActivityTypes);
            setting.setStringLongArray(R.string.pref_activity_times, mActivityTimes);

            // Nothing beyond saving happens when the type repeats within the same day.
            if(!isAlart)
                return;

            //歩数を更新する
            startService(new Intent(this,StepCountIntentService.class));

            mGoogleApiClient = new GoogleApiClient.Builder( this )
                    .addConnectionCallbacks( this )
                    .addOnConnectionFailedListener( this )
                    .addApi(Wearable.API)
                    .build();

            // Waits up to 30 seconds. The empty callbacks below are not needed here, since the
            // result of this call decides whether to send.
            ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);

            if (connectionResult.isSuccess()) {
                ArrayList<String> nodes = getNodes(mGoogleApiClient);
                // For each node the times are sent before the types, as two separate messages on
                // the same path.
                if (nodes.size() > 0) {
                    //send
                    for (int i = 0; i < nodes.size(); i++) {
                        sendConfigUpdateMessageLong("KEY_ACTIVITY_TIME", mActivityTimes, nodes.get(i));
                        sendConfigUpdateMessageInt("KEY_ACTIVITY_TYPE", mActivityTypes,nodes.get(i));
                    }
                }
            }

            // Disconnects whether or not the connection succeeded.
            mGoogleApiClient.disconnect();

        }
    }

    /**
     * Packs the list under the key into a DataMap and sends its bytes to one node on the config
     * path, blocking until the send completes. A null node id sends nothing.
     */
    public void sendConfigUpdateMessageInt(String key, ArrayList<Integer> value, String nodeId) {
        if (nodeId != null) {
            DataMap config = new DataMap();
            config.putIntegerArrayList(key, value);
            byte[] rawData = config.toByteArray();
            Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, "/watch_face_config/Digital", rawData).await();
        }
    }

    public void sendConfigUpdateMessageLong(String key, ArrayList<Long> value, String nodeId) {
        if (nodeId != null) {
            int valueSize = value.size();
            // Copied into a primitive array because putLongArray takes a long[] rather than a
            // list.
            long[] send = new long[valueSize];
            for (int i = 0; i < valueSize; i++) {
                send[i] = value.get(i);
            }

            DataMap config = new DataMap();
            config.putLongArray(key, send);
            byte[] rawData = config.toByteArray();
            Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, "/watch_face_config/Digital", rawData).await();
        }
    }

    /**
     * Not used for control flow: onHandleIntent relies on the result returned by blockingConnect.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Collects the ids of connected nodes, waiting at most 3 seconds. A null or failed result
     * yields an empty list, so nothing is sent.
     */
    private static ArrayList<String> getNodes(GoogleApiClient client) {
        ArrayList<String> results = new ArrayList<String>();
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await(3, TimeUnit.SECONDS);
        if (nodes != null && nodes.getStatus().isSuccess()) {
            for (Node node : nodes.getNodes()) {
                results.add(node.getId());
            }
        }
        return results;
    }
}
