/*
 * Starts the phone's main screen, the watch face's settings screen and the watch face service
 * under Robolectric, and prints what each shows. For the two activities, show prints the window's
 * visible view tree and then passes the fragment's renderer in the given container to draw. The
 * watch face's engine is made visible first, and its renderer is drawn at 320 by 320. draw lets
 * Frames start and redraw a renderer on the one shared GL10, then lists the scene's visible
 * objects with their first texture and position.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.microedition.khronos.opengles.GL10;

import rajawali.Object3D;
import rajawali.renderer.RajawaliRenderer;

/**
 * Starts each program under Robolectric and prints what it shows:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * One GL10 from Frames, shared by every renderer this class draws.
     */
    private final GL10 mGl = Frames.gl(0);

    @Test
    public void start() throws Exception {
        // Each screen's BaseFragment is looked up by the container it was put in:
        // android.R.id.content for the main screen, R.id.container for the settings screen.
        show(Robolectric.buildActivity(MainActivity.class).setup().get(), android.R.id.content);
        show(Robolectric.buildActivity(TiltWatchFaceConfigActivity.class).setup().get(), R.id.container);

        TiltWatchFaceService watchFace = Robolectric.buildService(TiltWatchFaceService.class).create().get();
        watchFace.onCreateEngine().onVisibilityChanged(true);
        System.out.println("== TiltWatchFaceService (watch face)");
        draw(watchFace.mRenderer, 320, 320);
    }

    private void show(Activity activity, int container) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        BaseFragment fragment = (BaseFragment) activity.getFragmentManager().findFragmentById(container);
        // The fragment view's laid-out width and height become the renderer's surface size. The
        // cast throws ClassCastException if the container holds any other kind of fragment.
        draw(fragment.mRenderer, fragment.getView().getWidth(), fragment.getView().getHeight());
    }

    private void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only text views get their text appended in quotes, so a line reads like `  TextView
        // 120x40 "text"`, and each level of children is indented two more spaces.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private void draw(RajawaliRenderer renderer, int width, int height) throws Exception {
        Frames.start(renderer, mGl, width, height);
        Frames.redraw(renderer, mGl);
        System.out.println("  scene of " + renderer.getClass().getSimpleName() + ", shown:");
        // Every visible object must have a material with at least one texture, or getMaterial() or
        // get(0) throws.
        for (Object3D object : renderer.getCurrentScene().getChildrenCopy()) {
            if (object.isVisible()) {
                System.out.println("    " + object.getClass().getSimpleName() + " with "
                        + object.getMaterial().getTextureList().get(0).getTextureName()
                        + " at " + object.getX() + ", " + object.getY() + ", " + object.getZ());
            }
        }
    }
}
