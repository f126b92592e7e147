package jp.dalredor.karakama.android.photospherewatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rajawali.materials.textures.Texture;
import rajawali.renderer.RajawaliRenderer;

/**
 * Drives renderers as the GL thread would, and listens on the data layer as the watch would.
 */
final class Frames {
    private Frames() {
    }

    /** A GL whose framebuffer holds every pixel as the given RGBA bytes. */
    static GL10 gl(final int rgbaAsInt) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glReadPixels")) {
                        IntBuffer buffer = (IntBuffer) args[6];
                        while (buffer.hasRemaining()) buffer.put(rgbaAsInt);
                    }
                    return null;
                });
    }

    /** Creates the surface and draws one frame. */
    static void start(RajawaliRenderer renderer, GL10 gl, int width, int height) {
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
        renderer.onDrawFrame(gl);
    }

    /** Asks for a redraw of the time and fit bitmaps, waits for it and hands it to the textures. */
    static void redraw(RajawaliRenderer renderer, GL10 gl) throws Exception {
        Texture time = field(renderer, "mTimeTexture");
        time.setBitmap(null);
        renderer.onTimeTick();
        renderer.onDrawFrame(gl);
        // The drawing thread may end before that frame looks at the flag; the frame then hands the
        // bitmaps over itself.
        long end = System.currentTimeMillis() + 10000;
        while (time.getBitmap() == null && !(Boolean) field(renderer, "mShouldUpdateTexture") && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        renderer.onDrawFrame(gl);
        assertNotNull("bitmaps drawn", time.getBitmap());
    }

    /** Asserts that the fit bitmap's count, above the ring's centre, is as wide as the steps in its paint. */
    static void assertSteps(String steps, Bitmap fit) {
        int left = 256, right = -1;
        for (int y = 90; y < 125; y++) {
            for (int x = 80; x < 176; x++) {
                if (Color.alpha(fit.getPixel(x, y)) > 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        Paint paint = new Paint();
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(25);
        Rect bounds = new Rect();
        paint.getTextBounds(steps, 0, steps.length(), bounds);
        assertEquals(bounds.width(), right - left + 1, 3);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Makes the local time about noon, so that a day's ring is half drawn. */
    static void noonHere() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        TimeZone.setDefault(new SimpleTimeZone((12 * 60 - minutes) * 60000, "Noon"));
    }

    /** A one-finger drag on the view, from (x0, y0) to (x1, y1). */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Two fingers spread apart across the middle of the view, from span0 to span1 pixels. */
    static void pinch(View view, float span0, float span1) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(fingers(0, MotionEvent.ACTION_DOWN, cx, cy, span0, 1));
        view.dispatchTouchEvent(fingers(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, span0, 2));
        view.dispatchTouchEvent(fingers(20, MotionEvent.ACTION_MOVE, cx, cy, (span0 + span1) / 2, 2));
        view.dispatchTouchEvent(fingers(25, MotionEvent.ACTION_MOVE, cx, cy, span1, 2));
        view.dispatchTouchEvent(fingers(30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, span1, 2));
        view.dispatchTouchEvent(fingers(40, MotionEvent.ACTION_UP, cx, cy, span1, 1));
    }

    private static MotionEvent fingers(long time, int action, float cx, float cy, float span, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span : span) / 2;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** A PNG file of one colour, as a gallery would hand it over. */
    static File imageFile(Context context, int width, int height, int color) throws IOException {
        File file = new File(context.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Presses Photo on the settings screen and picks the image; returns the request. */
    static Intent pickPhoto(Activity activity, File image) {
        activity.findViewById(R.id.photo).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return request;
    }

    /** Reports an activity as the device would, and runs the service that the report reaches. */
    static void report(int type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue("updates requested", ActivityRecognition.ActivityRecognitionApi.deliver(app,
                new ActivityRecognitionResult(new DetectedActivity(type, 100), System.currentTimeMillis())));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ActivityRecognitionIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(ActivityRecognitionIntentService.class, intent).create().handleIntent();
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("in time", condition.getAsBoolean());
    }

    /** A node of the data layer that keeps what it receives. */
    static final class Watch implements MessageApi.MessageListener {
        final List<DataMap> received = new ArrayList<>();
        final List<String> paths = new ArrayList<>();

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            paths.add(messageEvent.getPath());
            received.add(DataMap.fromByteArray(messageEvent.getData()));
        }

        /** Waits until count messages have arrived; returns them. */
        List<DataMap> await(int count) throws InterruptedException {
            until(() -> received.size() >= count);
            return received;
        }
    }
}
