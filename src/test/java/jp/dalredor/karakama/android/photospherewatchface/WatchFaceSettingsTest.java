/*
 * Drives the settings screen's PhotoSphereFragment with drags, a pinch, a picked photo and the
 * analog switch. Each test checks both the fragment's own renderer and the data maps that reach
 * the watch listener. setUp registers the listener, builds the activity, takes the fragment's
 * renderer and view, and starts the renderer at the view's size on a shared GL10. tearDown removes
 * the listener and takes the activity through pause, stop and destroy. Where a test reads scene
 * objects after a gesture or click, it draws a frame first.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import rajawali.Object3D;
import rajawali.materials.textures.Texture;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceSettingsTest {

    private final Frames.Watch mWatch = new Frames.Watch();
    private final GL10 mGl = Frames.gl(0);
    private ActivityController<TiltWatchFaceConfigActivity> mController;
    private TiltWatchFaceConfigActivity mActivity;
    /**
     * The fragment's renderer. Its scene objects are read through Frames.field, and mTranslateZ is
     * read directly.
     */
    private ABasicRenderer mRenderer;
    private View mView;

    @Before
    public void setUp() {
        Wearable.MessageApi.addListener(null, mWatch);
        mController = Robolectric.buildActivity(TiltWatchFaceConfigActivity.class).setup();
        mActivity = mController.get();
        PhotoSphereFragment fragment = (PhotoSphereFragment) mActivity.getFragmentManager().findFragmentById(R.id.container);
        mRenderer = fragment.mRenderer;
        mView = fragment.getView();
        // Runs before any gesture or onDrawFrame, using the view's laid-out width and height.
        Frames.start(mRenderer, mGl, mView.getWidth(), mView.getHeight());
    }

    @After
    public void tearDown() {
        Wearable.MessageApi.removeListener(null, mWatch);
        mController.pause().stop().destroy();
    }

    @Test
    public void aDragTurnsTheSphereAndSendsTheAngleOnLift() throws Exception {
        // Above the digital time: 40 pixels down turn the sphere by 30 degrees.
        Frames.drag(mView, mView.getWidth() / 2f, 10, mView.getWidth() / 2f, 50);
        mRenderer.onDrawFrame(mGl);

        assertEquals(30, ((Object3D) Frames.field(mRenderer, "mSphere")).getRotX(), 0.01);
        // Exactly one map is awaited: the angle, sent when the finger lifts.
        List<DataMap> received = mWatch.await(1);
        assertEquals(30f, received.get(0).getFloat("KEY_ANGLE_X"), 0.01f);
        // A drag that starts above the time only turns the sphere, so no translation key is sent
        // with it.
        assertFalse(received.get(0).containsKey("KEY_TRANSLATE_X"));
    }

    @Test
    public void aDragFromTheDigitalTimeMovesItAndSendsWhereTo() throws Exception {
        float w = mView.getWidth(), h = mView.getHeight();
        // Moves a quarter of the width right and a quarter of the height up from the centre. The
        // time then sits at x 0.5 and y 0.5, so upward on the screen is positive y.
        Frames.drag(mView, w / 2, h / 2, w * 0.75f, h * 0.25f);
        mRenderer.onDrawFrame(mGl);

        Object3D time = Frames.field(mRenderer, "mTime");
        assertEquals(0.5, time.getX(), 0.01);
        assertEquals(0.5, time.getY(), 0.01);
        // Three maps arrive, in this order: the angle (still 0, since nothing turned the sphere),
        // then the x translation, then the y translation.
        List<DataMap> received = mWatch.await(3);
        assertEquals(0f, received.get(0).getFloat("KEY_ANGLE_X"), 0f);
        assertEquals(0.5f, received.get(1).getFloat("KEY_TRANSLATE_X"), 0.01f);
        assertEquals(0.5f, received.get(2).getFloat("KEY_TRANSLATE_Y"), 0.01f);
    }

    @Test
    public void aPinchSendsTheDepth() throws Exception {
        Frames.pinch(mView, 200, 300);

        assertTrue(mRenderer.mTranslateZ > 0);
        // The depth the pinch left in the renderer is the same value that was sent under
        // KEY_TRANSLATE_Z.
        assertEquals(mRenderer.mTranslateZ, mWatch.await(1).get(0).getFloat("KEY_TRANSLATE_Z"), 0.001f);
    }

    @Test
    public void aPickedImageIsComposedTwoToOneShownSavedAndSent() throws Exception {
        // The picked file is a 400 by 100 yellow image, so 4:1. The intent Frames returns is
        // checked as a GET_CONTENT request for any image type.
        Intent request = Frames.pickPhoto(mActivity, Frames.imageFile(mActivity, 400, 100, Color.YELLOW));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        // A 4:1 image fills the middle half of the 2:1 sky, between black bands.
        Bitmap sky = ((Texture) Frames.field(mRenderer, "mSkyTexture")).getBitmap();
        assertFalse(sky.isRecycled());
        // Worked: the sky is 512 by 256, and a 4:1 image at the full 512 width is 128 high. It
        // therefore spans rows 64 to 192, leaving row 10 black and row 128 yellow.
        assertEquals(512, sky.getWidth());
        assertEquals(256, sky.getHeight());
        assertEquals(Color.BLACK, sky.getPixel(256, 10));
        assertEquals(Color.YELLOW, sky.getPixel(256, 128));
        Bitmap saved;
        // The composed sky is also saved as image.jpeg among the app's private files, at the same
        // 512 width.
        try (InputStream in = mActivity.openFileInput("image.jpeg")) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(512, saved.getWidth());
        // The same sky goes to the watch as encoded bytes under KEY_PHOTO and decodes 256 high.
        byte[] sent = mWatch.await(1).get(0).getByteArray("KEY_PHOTO");
        assertEquals(256, BitmapFactory.decodeByteArray(sent, 0, sent.length).getHeight());
    }

    @Test
    public void theSwitchShowsTheAnalogFaceAndSendsTheStyle() throws Exception {
        // The analog control toggles. The first click shows the analog hands and sends style 1;
        // the second brings back the digital time and sends style 0.
        mActivity.findViewById(R.id.analog).performClick();
        mRenderer.onDrawFrame(mGl);

        assertTrue(((Object3D) Frames.field(mRenderer, "mAnalogHourNeedle")).isVisible());
        assertFalse(((Object3D) Frames.field(mRenderer, "mTime")).isVisible());
        assertEquals(1f, mWatch.await(1).get(0).getFloat("KEY_WATCH_FACE_STYLE"), 0f);

        mActivity.findViewById(R.id.analog).performClick();
        mRenderer.onDrawFrame(mGl);
        assertTrue(((Object3D) Frames.field(mRenderer, "mTime")).isVisible());
        // await(2) holds both sends, and the second carries style 0.
        assertEquals(0f, mWatch.await(2).get(1).getFloat("KEY_WATCH_FACE_STYLE"), 0f);
    }
}
