/*
 * Robolectric tests of FitTinyPlanetFragment inside MainActivity: start builds the activity, finds
 * the fragment where MainActivity put it and drives its renderer by hand on a 320 by 320 surface
 * with a fake GL. The tests read the renderer's private fields by reflection to check the step
 * count and day ring, the sky texture from a saved and a picked photo, and the viewport capture
 * for sharing.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import rajawali.Object3D;
import rajawali.materials.textures.Texture;

@RunWith(RobolectricTestRunner.class)
public class FitTinyPlanetTest {

    private ActivityController<MainActivity> mController;
    private FitTinyPlanetFragment mFragment;
    /**
     * Every glReadPixels on this GL fills the buffer with this value.
     */
    private final GL10 mGl = Frames.gl(0xFF332211); // bytes R=0x11 G=0x22 B=0x33 A=0xFF

    @Before
    public void setUp() {
        Frames.noonHere();
    }

    @After
    public void tearDown() {
        // Null when a test fails before start.
        if (mController != null) mController.pause().stop().destroy();
        TimeZone.setDefault(null);
    }

    private ABasicRenderer start(Context context) {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mFragment = (FitTinyPlanetFragment) mController.get().getFragmentManager().findFragmentById(android.R.id.content);
        Frames.start(mFragment.mRenderer, mGl, 320, 320);
        return mFragment.mRenderer;
    }

    @Test
    public void drawsStepsAndTodaysRingFromTheStepCounterAndHistory() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // Added before start, so MainActivity.onResume finds a step counter and registers for it.
        shadowOf(sensorManager).addSensor(stepCounter);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        Setting setting = new Setting(context);
        // Type 1 is ON_BICYCLE in DetectedActivity's codes.
        setting.setStringIntegerArray(R.string.pref_activity_types, new ArrayList<>(Arrays.asList(1)));
        setting.setStringLongArray(R.string.pref_activity_times, new ArrayList<>(Arrays.asList(midnight.getTimeInMillis())));

        ABasicRenderer renderer = start(context);
        // Delivers 1234 steps to every listener, which MainActivity copies into the fragment.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(stepCounter).setValues(new float[]{1234}).build());
        assertEquals(1234, mFragment.mStepCount);
        // Redraws the bitmaps so they include the new count.
        Frames.redraw(renderer, mGl);

        Bitmap fit = Frames.field(renderer, "mFitDataBitmap");
        // The digits must span the width the same paint gives 1234, within 3 pixels.
        Frames.assertSteps("1234", fit);
        // Since midnight the day is spent on a bicycle: at noon the ring's left side is its colour.
        assertEquals(0xFF4BC5AB, fit.getPixel(58, 126));
        // The fit planes are shown, the time plane is not.
        assertTrue(((Object3D) Frames.field(renderer, "mFitData")).isVisible());
        assertTrue(!((Object3D) Frames.field(renderer, "mTime")).isVisible());
    }

    @Test
    public void loadsTheSavedPhotoAndPutsAPickedFileOnTheSphere() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Bitmap saved = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.RED);
        // Saved before start, so it is the photo on the sky from the first frame.
        try (FileOutputStream out = context.openFileOutput("image.jpeg", Context.MODE_PRIVATE)) {
            saved.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ABasicRenderer renderer = start(context);
        // Kept before the update, so the later check needs the pick to reach this same texture.
        Texture sky = Frames.field(renderer, "mSkyTexture");
        // The 200 by 100 photo is expected at 512 by 256, still two to one.
        assertEquals(512, sky.getBitmap().getWidth());
        assertEquals(256, sky.getBitmap().getHeight());
        // JPEG is lossy, so the centre is compared within a tolerance.
        assertNear(Color.RED, sky.getBitmap().getPixel(256, 128));

        mFragment.updateSkyTexture(Uri.fromFile(Frames.imageFile(context, 100, 50, Color.GREEN)));
        assertNear(Color.GREEN, sky.getBitmap().getPixel(256, 128));
    }

    @Test
    public void sharesTheViewportOnlyAfterItIsAskedFor() throws Exception {
        ABasicRenderer renderer = start(org.robolectric.RuntimeEnvironment.getApplication());
        Frames.redraw(renderer, mGl);
        // Nothing is captured until sharing is asked for.
        assertNull(mFragment.getCache());

        mFragment.setSharePrepare(true);
        Frames.redraw(renderer, mGl);
        Bitmap cache = mFragment.getCache();
        // The capture covers the whole 320 by 320 viewport.
        assertEquals(320, cache.getWidth());
        assertEquals(320, cache.getHeight());
        // The GL bytes R=0x11 G=0x22 B=0x33 must come out as the ARGB colour 0xFF112233.
        assertEquals(0xFF112233, cache.getPixel(5, 300));
    }

    private static void assertNear(int expected, int actual) {
        // Each channel must be within 8 of the expected one; the message shows the actual colour
        // in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
