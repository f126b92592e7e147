/*
 * Tests the watch face service under Robolectric: its renderer's scene, how it follows tilt from
 * the accelerometer and magnetometer, what the phone's settings and main screens send it, ambient
 * mode and peek cards. setUp calls Frames.noonHere and adds both sensors. It then creates the
 * service, the engine and the renderer's 320 by 320 surface in that order, as the host would.
 * tearDown destroys any phone activity and the service, and restores the system time zone. hold is
 * how a test puts the watch in a pose, and scene objects are read from the renderer's private
 * fields through Frames.field.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import rajawali.Object3D;
import rajawali.materials.textures.Texture;
import rajawali.postprocessing.APass;
import rajawali.renderer.RajawaliRenderer;
import rajawali.wear.RajawaliWatchFaceService;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SensorManager mSensorManager = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor mMagnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private final GL10 mGl = Frames.gl(0);
    private ServiceController<TiltWatchFaceService> mService;
    private RajawaliWatchFaceService.Engine mEngine;
    private RendererGles3 mRenderer;
    /**
     * The phone activity a test builds, if any, so tearDown can destroy it. It stays null when no
     * test builds one.
     */
    private ActivityController<? extends Activity> mPhone;

    @Before
    public void setUp() {
        Frames.noonHere();
        shadowOf(mSensorManager).addSensor(mAccelerometer);
        shadowOf(mSensorManager).addSensor(mMagnetic);
        // As the watch's host starts it: the service, its engine, then the renderer's surface.
        mService = Robolectric.buildService(TiltWatchFaceService.class).create();
        mEngine = mService.get().onCreateEngine();
        mRenderer = mService.get().mRenderer;
        Frames.start(mRenderer, mGl, 320, 320);
    }

    @After
    public void tearDown() {
        if (mPhone != null) mPhone.pause().stop().destroy();
        mService.destroy();
        // Passing null to setDefault returns to the system's zone, so the zone left by setUp does
        // not carry into other tests.
        TimeZone.setDefault(null);
    }

    /**
     * Reads the watch renderer's private scene object with that field name and returns whether it
     * is visible.
     */
    private boolean visible(String object) throws Exception {
        return ((Object3D) Frames.field(mRenderer, object)).isVisible();
    }

    /**
     * Makes the engine visible, sends one accelerometer reading (the given gravity) and one fixed
     * magnetic reading of 0, 20, -40, then draws one frame so the scene reflects the pose.
     */
    private void hold(float... gravity) {
        mEngine.onVisibilityChanged(true);
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(gravity).build());
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mMagnetic).setValues(new float[]{0, 20, -40}).build());
        mRenderer.onDrawFrame(mGl);
    }

    @Test
    public void showsTheSphereWithTheTimeAndTakesTheSettingsScreensChanges() throws Exception {
        // At start the digital face shows: the sphere and time are visible and the analog numbers
        // are hidden.
        assertTrue(visible("mSphere"));
        assertTrue(visible("mTime"));
        assertFalse(visible("mAnalogNumber"));

        ActivityController<TiltWatchFaceConfigActivity> settings = Robolectric.buildActivity(TiltWatchFaceConfigActivity.class).setup();
        mPhone = settings;
        TiltWatchFaceConfigActivity activity = settings.get();
        PhotoSphereFragment fragment = (PhotoSphereFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        View view = fragment.getView();
        float w = view.getWidth(), h = view.getHeight();
        // The settings renderer is started on the same GL10 as the watch's, at its own view's
        // size.
        Frames.start(fragment.mRenderer, mGl, view.getWidth(), view.getHeight());
        // Turns the sphere 30 degrees, moves the time to 0.5, 0.5, pinches, switches to analog and
        // picks a 200 by 100 image, which is 2:1.
        Frames.drag(view, w / 2, 10, w / 2, 50);
        Frames.drag(view, w / 2, h / 2, w * 0.75f, h * 0.25f);
        Frames.pinch(view, 200, 300);
        activity.findViewById(R.id.analog).performClick();
        Frames.pickPhoto(activity, Frames.imageFile(activity, 200, 100, Color.YELLOW));

        Texture sky = Frames.field(mRenderer, "mSkyTexture");
        Bitmap before = sky.getBitmap();
        // The photo reaches the watch's sky texture later than the other settings, so the test
        // waits for the texture to hold a new bitmap before drawing.
        Frames.until(() -> sky.getBitmap() != before);
        mRenderer.onDrawFrame(mGl);

        assertEquals(30, mRenderer.mAngleX, 0.01);
        assertEquals(30, ((Object3D) Frames.field(mRenderer, "mSphere")).getRotX(), 0.01);
        // The watch places the sphere at the same depth the settings renderer reached with the
        // pinch.
        assertEquals(fragment.mRenderer.mTranslateZ, ((Object3D) Frames.field(mRenderer, "mSphere")).getZ(), 0.001);
        assertTrue(mRenderer.mTranslateZ > 0);
        Object3D time = Frames.field(mRenderer, "mTime");
        assertEquals(0.5, time.getX(), 0.01);
        assertEquals(0.5, time.getY(), 0.01);
        // Analog style hides the digital time and shows the numbers and the second needle.
        assertFalse(time.isVisible());
        assertTrue(visible("mAnalogNumber"));
        assertTrue(visible("mAnalogSecondNeedle"));
        // A 2:1 image fills the whole sky, so its centre is yellow. The photo travels as encoded
        // bytes, so the check accepts near-yellow rather than exactly Color.YELLOW.
        int centre = sky.getBitmap().getPixel(256, 128);
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 240 && Color.green(centre) > 240 && Color.blue(centre) < 16);
    }

    @Test
    public void heldUprightItShowsTheFitnessFaceWithThePhonesStepsAndActivities() throws Exception {
        // Midnight today in the default zone. The seconds and milliseconds are left as they were.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        Setting setting = new Setting(mApp);
        // One stored activity: a bicycle ride starting at midnight.
        setting.setStringIntegerArray(R.string.pref_activity_types, new ArrayList<>(Arrays.asList(DetectedActivity.ON_BICYCLE)));
        setting.setStringLongArray(R.string.pref_activity_times, new ArrayList<>(Arrays.asList(midnight.getTimeInMillis())));
        mPhone = Robolectric.buildActivity(MainActivity.class).setup();
        // Reporting STILL adds a second entry, so the watch should end with two types and two
        // times.
        Frames.report(DetectedActivity.STILL);
        // The step count reaches the watch through the same SEND_MESSAGE service that the step
        // count service starts.
        Robolectric.buildIntentService(SendMessageIntentService.class,
                new Intent("jp.dalredor.karakama.android.photospherewatchface.SEND_MESSAGE").putExtra("KEY_STEP_COUNT", 4321))
                .create().handleIntent();
        // mStepCount is static on RajawaliRenderer. The wait lasts until it holds 4321 and both
        // activity arrays hold two entries.
        Frames.until(() -> RajawaliRenderer.mStepCount == 4321 && mRenderer.mActivityTypeArray.size() == 2
                && mRenderer.mActivityTimeArray.size() == 2);

        // Gravity along y, the watch held upright, swaps the time for the fitness face.
        hold(0, 9.8f, 0);
        assertTrue(visible("mFitData"));
        assertFalse(visible("mTime"));
        Frames.redraw(mRenderer, mGl);
        Bitmap fit = Frames.field(mRenderer, "mFitDataBitmap");
        Frames.assertSteps("4321", fit);
        // From midnight until noon the ring is in the ride's colour.
        assertEquals(0xFF4BC5AB, fit.getPixel(58, 126));

        // Gravity along z, the watch lying flat, brings the time back.
        hold(0, 0, 9.8f);
        assertFalse(visible("mFitData"));
        assertTrue(visible("mTime"));
    }

    @Test
    public void withoutACompassReadingTheTimeFaceStays() throws Exception {
        // Only the accelerometer reports here, so this checks that the fitness face does not
        // appear without a magnetic reading.
        mEngine.onVisibilityChanged(true);
        shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[]{0, 0, 9.8f}).build());
        mRenderer.onDrawFrame(mGl);
        assertTrue(visible("mTime"));
        assertFalse(visible("mFitData"));
    }

    @Test
    public void ambientModeGreysTheScreenOrHidesTheSphereOnLimitedScreens() throws Exception {
        APass greyScale = Frames.field(mRenderer, "mGreyScalePass");
        // Style 1 is the analog face, the value the settings switch sends.
        mRenderer.mWatchFaceStyle = 1;
        // On a full screen, ambient mode greys the picture through the pass, keeps the sphere and
        // minute needle, and hides the second needle.
        mEngine.onAmbientModeChanged(true);
        mRenderer.onDrawFrame(mGl);
        assertTrue(greyScale.isRenderToScreen());
        assertTrue(visible("mSphere"));
        assertTrue(visible("mAnalogMinuteNeedle"));
        assertFalse(visible("mAnalogSecondNeedle"));

        mEngine.onAmbientModeChanged(false);
        // The grey pass turns off in the callback itself, with no frame drawn.
        assertFalse(greyScale.isRenderToScreen());

        // Either property alone makes ambient mode hide the sphere instead of greying it. Each
        // pass uses a fresh Bundle holding only that one property.
        for (String property : new String[]{RajawaliWatchFaceService.PROPERTY_LOW_BIT_AMBIENT,
                RajawaliWatchFaceService.PROPERTY_BURN_IN_PROTECTION}) {
            Bundle properties = new Bundle();
            properties.putBoolean(property, true);
            mEngine.onPropertiesChanged(properties);
            mEngine.onAmbientModeChanged(true);
            // No frame is drawn between these calls, so the sphere's visibility changes in the
            // engine's callbacks.
            assertFalse(property, visible("mSphere"));
            assertFalse(property, greyScale.isRenderToScreen());
            mEngine.onAmbientModeChanged(false);
            assertTrue(visible("mSphere"));
        }
    }

    @Test
    public void aPeekCardStopsTheSphereTurning() throws Exception {
        Object3D sphere = Frames.field(mRenderer, "mSphere");
        // The card covers rows 200 to 320 of the 320 by 320 face.
        mEngine.onPeekCardPositionUpdate(new Rect(0, 200, 320, 320));
        double turned = sphere.getRotY();
        // 70 milliseconds pass with the card up, and the frame drawn afterwards must leave rotY
        // unchanged.
        Thread.sleep(70);
        mRenderer.onDrawFrame(mGl);
        assertEquals(turned, sphere.getRotY(), 0);

        mEngine.onPeekCardPositionUpdate(new Rect());
        mRenderer.onDrawFrame(mGl);
        // Once the empty Rect clears the card, one frame adds exactly 0.5 to rotY, with no
        // tolerance.
        assertEquals(turned + 0.5, sphere.getRotY(), 0);
    }
}
