/*
 * Stand-in for the old Rajawali fork's RajawaliRenderer, with the watch-face members the app
 * uses. It keeps the scene, calls initScene() from onSurfaceCreated, keeps the viewport from
 * onSurfaceChanged and calls onRender from onDrawFrame; nothing is drawn.
 */
package rajawali.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.Camera;
import rajawali.materials.textures.TextureManager;
import rajawali.scene.RajawaliScene;

public abstract class RajawaliRenderer implements GLSurfaceView.Renderer {
    /** Steps shown by the watch face, shared by every renderer. */
    public static float mStepCount;

    public float mAngleX, mAngleY;
    public float mTranslateX, mTranslateY, mTranslateZ;
    /** 0 digital, 1 analog. */
    public int mWatchFaceStyle;
    public ArrayList<Integer> mActivityTypeArray = new ArrayList<Integer>();
    public ArrayList<Long> mActivityTimeArray = new ArrayList<Long>();

    protected final TextureManager mTextureManager = new TextureManager();
    protected double mFrameRate = 60;
    protected int mViewportWidth, mViewportHeight;

    private final Context mContext;
    private final Camera mCamera = new Camera();
    private final RajawaliScene mScene = new RajawaliScene();
    private long mLastFrameTime;
    private boolean mInAmbientMode, mLowBitAmbient, mProtectAmbient;

    public RajawaliRenderer(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Camera getCurrentCamera() {
        return mCamera;
    }

    public RajawaliScene getCurrentScene() {
        return mScene;
    }

    public void setFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    /** The display's refresh rate, in frames a second. */
    public double getRefreshRate() {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
    }

    public int getViewportWidth() {
        return mViewportWidth;
    }

    public int getViewportHeight() {
        return mViewportHeight;
    }

    protected abstract void initScene();

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        initScene();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only the size is kept here; Rajawali's also sets the GL viewport and the camera's
        // projection.
        mViewportWidth = width;
        mViewportHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.elapsedRealtime();
        double deltaTime = mLastFrameTime == 0 ? 0 : (now - mLastFrameTime) / 1000.0;
        mLastFrameTime = now;
        onRender(deltaTime);
    }

    /**
     * Empty here, while Rajawali's renders the current scene each frame.
     */
    protected void onRender(double deltaTime) {
    }

    /**
     * Empty here; Rajawali's frees the renderer's GL resources.
     */
    public void onSurfaceDestroyed() {
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void updateSkyTexture(Uri uri) {
    }

    public void updateSkyTexture(Bitmap bitmap) {
    }

    public void onAmbientModeChanged(boolean inAmbientMode) {
        mInAmbientMode = inAmbientMode;
    }

    public boolean isInAmbientMode() {
        return mInAmbientMode;
    }

    /** The watch's screen properties, as its host reports them. */
    public void setAmbientProperties(boolean lowBitAmbient, boolean protectAmbient) {
        mLowBitAmbient = lowBitAmbient;
        mProtectAmbient = protectAmbient;
    }

    public boolean isLowBitAmbient() {
        return mLowBitAmbient;
    }

    public boolean isProtectAmbient() {
        return mProtectAmbient;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onTimeTick() {
    }

    public void onPeekCardPositionUpdate(Rect rect) {
    }

    public void onTap() {
    }
}
