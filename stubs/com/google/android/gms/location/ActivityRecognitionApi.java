/*
 * Stand-in for Google Play services' ActivityRecognitionApi. It keeps the PendingIntent that
 * asked for updates; deliver() sends a detected activity through it, as the device's recognition
 * would.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ActivityRecognitionApi {
    private PendingIntent mCallbackIntent;

    ActivityRecognitionApi() {
    }

    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        mCallbackIntent = callbackIntent;
    }

    /** Returns false when nothing has asked for updates. */
    public synchronized boolean deliver(Context context, ActivityRecognitionResult result) throws PendingIntent.CanceledException {
        if (mCallbackIntent == null) return false;
        mCallbackIntent.send(context, 0, result.toIntent());
        return true;
    }
}
