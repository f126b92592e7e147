/*
 * Stand-in for Google Play services' ActivityRecognitionResult: the most probable activity,
 * carried as an extra of the intent that delivers it.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

public class ActivityRecognitionResult implements Serializable {
    private static final String EXTRA_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mMostProbableActivity;
    /**
     * Stored but never read. This stub has no getTime(), which the Play services class has.
     */
    private final long mTime;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time) {
        mMostProbableActivity = mostProbableActivity;
        mTime = time;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_RESULT, this);
    }

    public DetectedActivity getMostProbableActivity() {
        return mMostProbableActivity;
    }
}
