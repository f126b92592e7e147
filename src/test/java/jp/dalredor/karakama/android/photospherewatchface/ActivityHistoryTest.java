/*
 * Robolectric tests of the activity history: each report goes through the updates MainActivity
 * requested to ActivityRecognitionIntentService, and the tests check the types and times kept in
 * Setting, whether StepCountIntentService was started, and what a fake watch node receives. Local
 * time is pinned near noon so today and yesterday are clear.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryTest {

    private final Frames.Watch mWatch = new Frames.Watch();
    private Application mApp;
    private Setting mSetting;
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() {
        Frames.noonHere();
        mApp = RuntimeEnvironment.getApplication();
        mSetting = new Setting(mApp);
        // setup runs onCreate through onResume, so the client connects and requests the updates
        // that Frames.report needs.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Detaches the fake node so later tests do not collect these messages; destroying the
        // activity disconnects its client.
        Wearable.MessageApi.removeListener(null, mWatch);
        mMain.pause().stop().destroy();
        TimeZone.setDefault(null);
    }

    private Intent nextStartedService() {
        return shadowOf(mApp).getNextStartedService();
    }

    @Test
    public void storesTodaysChangesUpdatesTheStepsAndSendsTimesThenTypesToEachNode() throws Exception {
        Wearable.MessageApi.addListener(null, mWatch);

        Frames.report(DetectedActivity.WALKING);
        // Frames.report has already taken the recognition service's start, so the next one must be
        // the step count service.
        assertEquals(StepCountIntentService.class.getName(), nextStartedService().getComponent().getClassName());
        Frames.report(DetectedActivity.ON_BICYCLE);
        assertEquals(StepCountIntentService.class.getName(), nextStartedService().getComponent().getClassName());

        // 7 and 1 are the DetectedActivity codes of WALKING and ON_BICYCLE, kept in report order.
        assertEquals(Arrays.asList(7, 1), mSetting.getIntegerArrayFromString(R.string.pref_activity_types));
        ArrayList<Long> times = mSetting.getLongArrayFromString(R.string.pref_activity_times);
        assertEquals(2, times.size());
        // Each report sends two messages, times then types, so the second report's pair sits at 2
        // and 3 and lists both entries.
        List<DataMap> received = mWatch.await(4);
        assertEquals("/watch_face_config/Digital", mWatch.paths.get(3));
        assertArrayEquals(new long[]{times.get(0), times.get(1)}, received.get(2).getLongArray("KEY_ACTIVITY_TIME"));
        assertEquals(Arrays.asList(7, 1), received.get(3).getIntegerArrayList("KEY_ACTIVITY_TYPE"));
    }

    @Test
    public void aRepeatOfTheMappedTypeAddsNothingAndSendsNothing() throws Exception {
        Wearable.MessageApi.addListener(null, mWatch);
        Frames.report(DetectedActivity.STILL);
        nextStartedService();
        mWatch.await(2);

        // A ride in a vehicle counts as still.
        Frames.report(DetectedActivity.IN_VEHICLE);
        // IN_VEHICLE becomes STILL, equal to the last entry, so no step count service starts.
        assertNull(nextStartedService());
        // Runs pending main-looper work so any late message would show up before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mWatch.received.size());
        assertEquals(Arrays.asList(3), mSetting.getIntegerArrayFromString(R.string.pref_activity_types));
    }

    @Test
    public void anEntryFromAnEarlierDayStartsANewDayAndAllowsNotifications() throws Exception {
        // 24 hours earlier; at local noon that is the previous day.
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        // 2 is ON_FOOT and 1 is ON_BICYCLE, both from the previous day.
        mSetting.setStringIntegerArray(R.string.pref_activity_types, new ArrayList<>(Arrays.asList(2, 1)));
        mSetting.setStringLongArray(R.string.pref_activity_times, new ArrayList<>(Arrays.asList(yesterday - 1000, yesterday)));
        mSetting.setBoolean(R.string.pref_can_notification, false);

        // Unknown keeps the ride going on.
        Frames.report(DetectedActivity.UNKNOWN);

        // Only the last type, 1, is carried into the new day, with a fresh time.
        assertEquals(Arrays.asList(1), mSetting.getIntegerArrayFromString(R.string.pref_activity_types));
        assertTrue(mSetting.getLongArrayFromString(R.string.pref_activity_times).get(0) > yesterday);
        assertTrue(mSetting.getBoolean(R.string.pref_can_notification));
    }
}
