package jp.dalredor.karakama.android.photospherewatchface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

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
        renderer.onTimeTick();
        renderer.onDrawFrame(gl);
        long end = System.currentTimeMillis() + 10000;
        while (!(Boolean) field(renderer, "mShouldUpdateTexture") && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue("bitmaps drawn", (Boolean) field(renderer, "mShouldUpdateTexture"));
        renderer.onDrawFrame(gl);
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
            long end = System.currentTimeMillis() + 10000;
            while (received.size() < count && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return received;
        }
    }
}
