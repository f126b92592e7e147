/*
 * Renders a preview of the watch face for the config screen: a textured sphere seen from inside
 * shows the chosen photo, with either a digital time plane or analog clock planes in front of it,
 * using Rajawali. Touch events feed the renderer's public fields. One-finger drags change
 * mAngleX/mAngleY, or mTranslateX/mTranslateY while the time plane is picked, and pinches change
 * mTranslateZ; onDrawFrame applies them to the scene each frame. Settled values are sent to the
 * host activity with sendConfigUpdateMessage. A background thread redraws the time bitmaps and
 * raises mShouldUpdateTexture, and the GL thread then uploads them and, if setSharePrepare(true)
 * was called, reads the screen into mCache.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.Capabilities;
import rajawali.Object3D;
import rajawali.materials.Material;
import rajawali.materials.methods.DiffuseMethod;
import rajawali.materials.textures.ATexture;
import rajawali.materials.textures.Texture;
import rajawali.primitives.Plane;
import rajawali.primitives.Sphere;
import rajawali.util.ObjectColorPicker;
import rajawali.util.OnObjectPickedListener;

public class PhotoSphereFragment extends BaseFragment implements View.OnTouchListener {

	/**
	 * Host activity cast in onCreate; the scale listener, onTouch and the renderer's sky updates
	 * all send messages through it.
	 */
	private TiltWatchFaceConfigActivity mActivity;
    private float mPreviousX, mPreviousY;
    /**
     * Each pixel of drag adds 0.75 to the angle, so a 40 px horizontal drag adds 30 to mAngleX.
     */
    private final float TOUCH_SCALE_FACTOR = 0.75f;

    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Pinch accumulator that starts at 1 so that mTranslateZ = _scaleFactor - 1 starts at 0.
     */
    private float _scaleFactor = 1.0f;
    public	int			  mStepCount = 0;

    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor() is relative to the previous scale event, so each step adds its own
            // change: a reported 1.1 raises _scaleFactor from 1.0 to 1.1 and sets mTranslateZ to
            // 0.1.
            _scaleFactor += (detector.getScaleFactor() - 1.0f);
            mRenderer.mTranslateZ = _scaleFactor - 1.0f;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Adds the inverse of the final step's change before sending the value: if the last
            // factor was 1.05, _scaleFactor drops by 0.05. Only this end-of-gesture value is
            // reported to the activity as KEY_TRANSLATE_Z.
            _scaleFactor += (1.0f - detector.getScaleFactor());
            mRenderer.mTranslateZ = _scaleFactor - 1.0f;
            mActivity.sendConfigUpdateMessage("KEY_TRANSLATE_Z", mRenderer.mTranslateZ);
            super.onScaleEnd(detector);
        }
    };

    private boolean mShare = false;
    private Bitmap mCache = null;
    private boolean isTouch = false;
    private boolean isPicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The touch listener is attached to mSurfaceView right after super.onCreate, so
        // mSurfaceView must already be non-null at this point.
        mScaleGestureDetector = new ScaleGestureDetector(getActivity(), mScaleGestureListener);
        mSurfaceView.setOnTouchListener(this);
        // The fragment must be hosted by TiltWatchFaceConfigActivity, or this cast throws
        // ClassCastException.
        mActivity = (TiltWatchFaceConfigActivity)getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Calls made before the renderer exists are dropped, and the same holds for every setter
     * below.
     */
    public void updateSkyTexture(Uri uri) {
        if (mRenderer != null) {
            mRenderer.updateSkyTexture(uri);
        }
    }

    public void updateSkyTexture(Bitmap bitmap) {
        if (mRenderer != null) {
            mRenderer.updateSkyTexture(bitmap);
        }
    }

    /**
     * The value named angle X is stored in the renderer's mAngleY, which onDrawFrame applies as
     * the sphere's X rotation; onTouch likewise reports mAngleY under KEY_ANGLE_X.
     */
    public void setAngleX(float angleX) {
        if (mRenderer != null) {
            mRenderer.mAngleY	= angleX;
        }
    }

    public void setTranslateX(float translateX) {
        if (mRenderer != null) {
            mRenderer.mTranslateX	= translateX;
        }
    }

    public void setTranslateY(float translateY) {
        if (mRenderer != null) {
            mRenderer.mTranslateY	= translateY;
        }
    }

    public void setTranslateZ(float translateZ) {
        if (mRenderer != null) {
            mRenderer.mTranslateZ	= translateZ;
        }
    }

    /**
     * Style 0 shows the digital time plane; any other value shows the four analog planes (see
     * onDrawFrame).
     */
    public void setWatchFaceStyle(int style) {
        if (mRenderer != null) {
            mRenderer.mWatchFaceStyle	= style;
        }
    }

    /**
     * The flag is consumed in onDrawFrame on the next texture refresh, so getCache() returns null,
     * or the previous capture, until that frame has run.
     */
    public void setSharePrepare(boolean share) {
        mShare = share;
    }

    public Bitmap getCache() {
    	return mCache;
    }

    /**
     * Reads y + h rows starting at row 0, but copies only the first h rows. GL rows come
     * bottom-up, so row i is written to row h - i - 1 to flip the image upright.
     */
    public Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
        // Sized for the y + h rows that glReadPixels below writes, not just the h rows kept.
        int b[] = new int[(y + h) * w];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        gl.glReadPixels(x, 0, w, y + h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
        for(int i = 0, k = 0; i < h; i++, k++) {
            for(int j = 0; j < w; j++) {
                int pix = b[i * w + j];
                // Each int is treated as having red in the low byte and blue in bits 16-23. Those
                // two bytes are swapped while alpha and green stay in place, which gives ARGB; for
                // example, 0xFF0000FF becomes 0xFFFF0000, opaque red.
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0xff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                bt[(h - k - 1) * w + j] = pix1;
            }
        }

        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // One finger drives rotation or dragging directly; events with more pointers go only to
        // the pinch detector.
        if (1 == event.getPointerCount()) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a pick at the touch point; isPicked becomes true only through
                    // onObjectPicked, when the time plane is the object found.
                    mRenderer.getObjectAt(x, y);
                    // While isTouch is set, onDrawFrame stops auto-spinning the sphere.
                    isTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // The angle is reported on every release; the offsets are reported only when
                    // the time plane was being dragged. Both flags are then reset for the next
                    // touch.
                    mActivity.sendConfigUpdateMessage("KEY_ANGLE_X", mRenderer.mAngleY);
                    if (isPicked) {
                        mActivity.sendConfigUpdateMessage("KEY_TRANSLATE_X", mRenderer.mTranslateX);
                        mActivity.sendConfigUpdateMessage("KEY_TRANSLATE_Y", mRenderer.mTranslateY);
                    }
                    isTouch = false;
                    isPicked = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Without a picked object a drag rotates the sphere: horizontal motion adds to
                    // mAngleX and vertical motion to mAngleY.
                    if (!isPicked) {
                        float dx = x - mPreviousX;
                        float dy = y - mPreviousY;

                        mRenderer.mAngleX += dx * TOUCH_SCALE_FACTOR;
                        mRenderer.mAngleY += dy * TOUCH_SCALE_FACTOR;
                    } else {
                        int h = v.getHeight();
                        int w = v.getWidth();

                        // Normalises the finger position to the 0..1 range across the view.
                        float cx = x / w;
                        // Math.abs turns a negative Y into a positive one, so a finger 20 px above
                        // the view is treated as 20 px inside it.
                        float cy = Math.abs(event.getY()) / h;

                        // Both branches compute 2·cx − 1, mapping the view width onto -1..1: cx
                        // 0.75 gives 0.5, and cx 0.25 gives -(1 - 0.5) = -0.5.
                        if (0.5f < cx) {
                            mRenderer.mTranslateX = (cx - 0.5f)*2.0f;
                        } else if (0.5f > cx) {
                            mRenderer.mTranslateX = -(1-(cx*2));
                        } else {
                            mRenderer.mTranslateX = 0.0f;
                        }

                        // Y is inverted so that the top of the view is +1: cy 0.25 gives 0.5, and
                        // cy 0.75 gives -0.5.
                        if (0.5f < cy) {
                            mRenderer.mTranslateY = -(cy - 0.5f)*2.0f;
                        } else if (0.5f > cy) {
                            mRenderer.mTranslateY = 1 - (cy * 2);
                        } else {
                            mRenderer.mTranslateY = 0.0f;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Updated on DOWN as well, so the first MOVE measures its delta from the touch-down
            // point.
            mPreviousX = x;
            mPreviousY = y;
        } else {
            mScaleGestureDetector.onTouchEvent(event);
        }

        // Every event is consumed, including the multi-touch events passed to the detector.
        return true;
    }

    @Override
    protected ABasicRenderer createRenderer() {
        // Factory called by the base fragment; the fields this fragment writes to belong to the
        // renderer it returns.
        return new BasicRenderer(getActivity());
    }

    /**
     * Builds the scene and keeps the clock current. The sky sphere (radius 4) encloses the camera,
     * and the overlay planes sit between it and the camera at z 0.3. The time text and needle
     * bitmaps are redrawn off the GL thread and uploaded in onDrawFrame.
     */
    private final class BasicRenderer extends ABasicRenderer implements OnObjectPickedListener {
        private Sphere mSphere;

        private Object3D mAnalogNumber;
        private Object3D mAnalogSecondNeedle;
        private Object3D mAnalogMinuteNeedle;
        private Object3D mAnalogHourNeedle;
        private Object3D mTime;
        private Object3D mFitEarth;
        private Object3D mFitHuman;
        private Object3D mFitData;

        /**
         * Mutable bitmaps drawn by updateTimeBitmap's worker thread and re-uploaded to their
         * textures in onDrawFrame.
         */
        private Bitmap mSecondNeedleBitmap;
        private Bitmap mTimeBitmap;
        private Bitmap mFitDataBitmap;

        private Canvas mSecondCanvas;
        private Canvas mTimeCanvas;
        private Canvas mFitDataTimeCanvas;

        private Paint mSecondPaint;
        private Paint mTextPaint;
        private Paint mFitTextPaint;
        private Paint mFitCirclePaint;

        private SimpleDateFormat mDateFormat;
        private SimpleDateFormat mDateFormatAmbient;

        private Texture mSkyTexture;
        private Texture mTimeTexture;
        private Texture mSecondNeedleTexture;
        private Texture mFitDataTexture;

        private Capabilities mCapabilities;
        private ObjectColorPicker mPicker;
        /**
         * Set by the worker thread after drawing and cleared by the GL thread after uploading the
         * textures.
         */
        private boolean mShouldUpdateTexture;

        /**
         * GL maximum texture size; it bounds the sky texture, which is further capped at 512 wide.
         */
        private int mMaxTextureSize;

        /**
         * Frames since the last clock redraw. Setting it to the refresh rate forces an early
         * redraw.
         */
        private int mFrameCount;

        /**
         * Loaded from settings in the constructor; codes are mapped to colors by
         * getColorFromActivityType.
         */
        public ArrayList<Integer> mActivityTypeArray = new ArrayList<>();
        public ArrayList<Long> mActivityTimeArray = new ArrayList<>();
        private final static int IN_VEHICLE = 0;
        private final static int ON_BICYCLE = 1;
        private final static int ON_FOOT = 2;
        private final static int STILL = 3;
        private final static int UNKNOWN = 4;
        private final static int TILTING = 5;
        /**
         * There is no code 6 among these constants, so a 6 gets the default grey in
         * getColorFromActivityType.
         */
        private final static int WALKING = 7;
        private final static int RUNNING = 8;

        private float[] mCenterPosition = new float[2];

        /**
         * Chooses HH:mm over HH:mm:ss in updateTimeBitmap.
         */
        private boolean inAmbientMode = false;

        private DisplayMetrics mDisplayMetrics;

        private Setting mSetting;

        public BasicRenderer(Context context) {
            super(context);
            mDisplayMetrics = context.getResources().getDisplayMetrics();
            // Integer division runs before the float store: a 320×320 display gives 80 and 160.
            mCenterPosition[0] = mDisplayMetrics.widthPixels/4;
            mCenterPosition[1] = mDisplayMetrics.heightPixels/2;
            mSetting = new Setting(context);
            mActivityTypeArray = mSetting.getIntegerArrayFromString(R.string.pref_activity_types);
            mActivityTimeArray = mSetting.getLongArrayFromString(R.string.pref_activity_times);
        }

        @Override
        public void initScene() {
			// Only planes passed to registerObject below can be picked: the clock number, the
			// three needles and the time plane. The fit planes are not registered.
			mPicker = new ObjectColorPicker(this);
			mPicker.setOnObjectPickedListener(this);
			
            mCapabilities	= Capabilities.getInstance();
            mMaxTextureSize = mCapabilities.getMaxTextureSize();

            // The camera sits at z 1.5 inside the radius-4 sphere and looks at the origin with a
            // wide 110° view.
            getCurrentCamera().setPosition(0, 0, 1.5);
            getCurrentCamera().setLookAt(0,0,0);
            getCurrentCamera().setFarPlane(1000);
            getCurrentCamera().setFieldOfView(110);

            // Any failure inside this block is swallowed and leaves the scene without a sky
            // sphere.
            try {
                Material sphereMaterial = new Material();
                Bitmap imageBitmap = null;
                InputStream is = null;

                try {
                    is = getContext().openFileInput("image.jpeg");

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // A mutable ARGB_8888 decode lets the image be drawn and scaled like the sky
                    // images in updateSkyTexture.
                    options.inMutable = true;

                    imageBitmap = BitmapFactory.decodeStream(is, null, options);
                } catch (FileNotFoundException e) {
                } finally {
                    try {
                        if (null != is) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                }

                if (null == imageBitmap) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inMutable = true;
                    imageBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.texture_default, options);
                }

                if (null != imageBitmap) {
                    // The texture is 2:1. A maximum size of 4096 gives 512×256, and a maximum size
                    // of 256 gives 256×128.
                    int w = mMaxTextureSize;
                    int h = mMaxTextureSize / 2;
                    if (512 < w) {
                        w = 512;
                        h = w / 2;
                    }

                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // White shows above and below the photo when the scaled image is shorter than
                    // h.
                    canvas.drawColor(Color.WHITE);

                    // The photo is scaled to the full texture width. A 4000×3000 photo at w 512
                    // gives ratio 0.128 and th 384, so it is drawn at y (256 − 384) / 2 = −64 and
                    // cropped top and bottom.
                    float ratio = (float)w / imageBitmap.getWidth();
                    int th = (int)(imageBitmap.getHeight() * ratio);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, -w, th, true);

                    if (null != scaledBitmap) {
                        canvas.drawBitmap(scaledBitmap, 0.0f, (h - th) / 2, null);

                        // The initial 90° X rotation is replaced every frame by mAngleY in
                        // onDrawFrame.
                        mSphere = new Sphere(4, 100, 100);
                        mSphere.setRotX(90);

                        try {
                            mSkyTexture = new Texture("skySphere", bitmap);
                            sphereMaterial.addTexture(mSkyTexture);

                            // A color influence of 0 makes the material show only the texture,
                            // with no tint from the object color.
                            sphereMaterial.setColorInfluence(0);
                        } catch (ATexture.TextureException e) {
                        }

                        mSphere.setMaterial(sphereMaterial);
                        // Back-sided rendering makes the inner surface visible to the camera
                        // inside the sphere.
                        mSphere.setBackSided(true);

                        getCurrentScene().addChild(mSphere);

                        // The source bitmaps are recycled once drawn; the composed bitmap stays
                        // held by mSkyTexture.
                        scaledBitmap.recycle();
                    }

                    imageBitmap.recycle();
                }
            } catch (final Exception e) {
            }

            BitmapFactory.Options options;

            options = new BitmapFactory.Options();
            options.inMutable = true;
            {
                Material material = new Material();

                material.enableLighting(true);
                material.setDiffuseMethod(new DiffuseMethod.Lambert());

                try {
                    Texture texture = new Texture("clockNumberTexture",
                            BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_clock_number, options));
                    material.addTexture(texture);
                } catch (ATexture.TextureException e) {
                }

                material.setColorInfluence(0);

                // A 3.5-unit square at z 0.3, between the origin and the camera, rotated 180°
                // about Y like every overlay plane here. Transparent rendering lets the PNG's
                // alpha show through.
                mAnalogNumber = new Plane(3.5f, 3.5f, 1, 1);
                mAnalogNumber.setMaterial(material);
                mAnalogNumber.setBackSided(false);
                mAnalogNumber.setColor(0x00ffffff);
                mAnalogNumber.setTransparent(true);

                mAnalogNumber.setPosition(0, 0, 0.3);
                mAnalogNumber.setScaleX(1);
                mAnalogNumber.setScaleY(1);

                getCurrentScene().addChild(mAnalogNumber);
                mPicker.registerObject(mAnalogNumber);
                mAnalogNumber.setRotY(180.0d);
            }


            options = new BitmapFactory.Options();
            options.inMutable = true;
            {
                Material material = new Material();

                material.enableLighting(true);
                material.setDiffuseMethod(new DiffuseMethod.Lambert());

                // Kept in a field and decoded mutable because updateTimeBitmap wraps it in a
                // Canvas, and Canvas requires a mutable bitmap.
                mSecondNeedleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_second_needle, options);
                mSecondNeedleTexture = new Texture("secondTexture", mSecondNeedleBitmap);
                try {
                    material.addTexture(mSecondNeedleTexture);
                } catch (ATexture.TextureException e) {
                }

                material.setColorInfluence(0);

                mAnalogSecondNeedle = new Plane(3.5f, 3.5f, 1, 1);
                mAnalogSecondNeedle.setMaterial(material);
                mAnalogSecondNeedle.setBackSided(false);
                mAnalogSecondNeedle.setColor(0x00ffffff);
                mAnalogSecondNeedle.setTransparent(true);

                mAnalogSecondNeedle.setPosition(0, 0, 0.3);
                mAnalogSecondNeedle.setScaleX(1);
                mAnalogSecondNeedle.setScaleY(1);

                getCurrentScene().addChild(mAnalogSecondNeedle);
                mPicker.registerObject(mAnalogSecondNeedle);
                mAnalogSecondNeedle.setRotY(180.0d);
                // Starting rotations for the needles; updateTimeBitmap replaces them on each clock
                // redraw.
                mAnalogSecondNeedle.setRotZ(180.0d);
            }

            options = new BitmapFactory.Options();
            options.inMutable = true;
            {
                Material material = new Material();

                material.enableLighting(true);
                material.setDiffuseMethod(new DiffuseMethod.Lambert());

                try {
                    Texture texture = new Texture("hourTexture",
                            BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_hour_needle, options));
                    material.addTexture(texture);
                } catch (ATexture.TextureException e) {
                }

                material.setColorInfluence(0);

                mAnalogHourNeedle = new Plane(3.5f, 3.5f, 1, 1);
                mAnalogHourNeedle.setMaterial(material);
                mAnalogHourNeedle.setBackSided(false);
                mAnalogHourNeedle.setColor(0x00ffffff);
                mAnalogHourNeedle.setTransparent(true);

                mAnalogHourNeedle.setPosition(0, 0, 0.3);
                mAnalogHourNeedle.setScaleX(1);
                mAnalogHourNeedle.setScaleY(1);

                getCurrentScene().addChild(mAnalogHourNeedle);
                mPicker.registerObject(mAnalogHourNeedle);
                mAnalogHourNeedle.setRotY(180.0d);
                mAnalogHourNeedle.setRotZ(90);
            }

            options = new BitmapFactory.Options();
            options.inMutable = true;
            {
                Material material = new Material();

                material.enableLighting(true);
                material.setDiffuseMethod(new DiffuseMethod.Lambert());

                try {
                    Texture texture = new Texture("minuteTexture",
                            BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_minute_needle, options));
                    material.addTexture(texture);
                } catch (ATexture.TextureException e) {
                }

                material.setColorInfluence(0);

                mAnalogMinuteNeedle = new Plane(3.5f, 3.5f, 1, 1);
                mAnalogMinuteNeedle.setMaterial(material);
                mAnalogMinuteNeedle.setBackSided(false);
                mAnalogMinuteNeedle.setColor(0x00ffffff);
                mAnalogMinuteNeedle.setTransparent(true);

                mAnalogMinuteNeedle.setPosition(0, 0, 0.3);
                mAnalogMinuteNeedle.setScaleX(1);
                mAnalogMinuteNeedle.setScaleY(1);

                getCurrentScene().addChild(mAnalogMinuteNeedle);
                mPicker.registerObject(mAnalogMinuteNeedle);
                mAnalogMinuteNeedle.setRotY(180.0d);
                mAnalogMinuteNeedle.setRotZ(0);
            }

            {
                Material earth = new Material();
                earth.enableLighting(true);
                earth.setDiffuseMethod(new DiffuseMethod.Lambert());

                options = new BitmapFactory.Options();
                options.inMutable = true;
                Texture earthTexture = new Texture("earthTexture",
                        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walk_earth, options));
                try {
                    earth.addTexture(earthTexture);
                    earth.setColorInfluence(0);
                } catch (ATexture.TextureException e) {
                }

                // The fit planes are slightly smaller at 3.3 units, are not pickable, and are
                // hidden on every frame by onDrawFrame.
                mFitEarth = new Plane(3.3f, 3.3f, 1, 1);
                mFitEarth.setMaterial(earth);
                mFitEarth.setBackSided(false);
                mFitEarth.setColor(0x00ffffff);
                mFitEarth.setTransparent(true);

                mFitEarth.setPosition(0, 0, 0.3);
                mFitEarth.setScaleX(1);
                mFitEarth.setScaleY(1);

                getCurrentScene().addChild(mFitEarth);
                mFitEarth.setRotY(180.0d);
            }

            {
                Material fit = new Material();
                fit.enableLighting(true);
                fit.setDiffuseMethod(new DiffuseMethod.Lambert());

                options = new BitmapFactory.Options();
                options.inMutable = true;
                // A blank 256×256 bitmap that mFitDataTimeCanvas wraps later.
                mFitDataBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                mFitDataTexture = new Texture("fitTexture",
                        mFitDataBitmap);
                try {
                    fit.addTexture(mFitDataTexture);
                    fit.setColorInfluence(0);
                } catch (ATexture.TextureException e) {
                }
                mFitData = new Plane(3.3f, 3.3f, 1, 1);
                mFitData.setMaterial(fit);
                mFitData.setBackSided(false);
                mFitData.setColor(0x00ffffff);
                mFitData.setTransparent(true);

                mFitData.setPosition(0,0,0.3);
                mFitData.setScaleX(1);
                mFitData.setScaleY(1);

                getCurrentScene().addChild(mFitData);
                mFitData.setRotY(180.0d);
            }

            {
                Material human = new Material();
                human.enableLighting(true);
                human.setDiffuseMethod(new DiffuseMethod.Lambert());

                options = new BitmapFactory.Options();
                options.inMutable = true;
                Texture humanTexture = new Texture("humanTexture",
                        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walk_human, options));
                try {
                    human.addTexture(humanTexture);
                    human.setColorInfluence(0);
                } catch (ATexture.TextureException e) {
                }

                mFitHuman = new Plane(3.3f, 3.3f, 1, 1);
                mFitHuman.setMaterial(human);
                mFitHuman.setBackSided(false);
                mFitHuman.setColor(0x00ffffff);
                mFitHuman.setTransparent(true);

                mFitHuman.setPosition(0,0,0.3);
                mFitHuman.setScaleX(1);
                mFitHuman.setScaleY(1);

                getCurrentScene().addChild(mFitHuman);
                mFitHuman.setRotY(180.0d);
            }

            {
                Material timeSphereMat = new Material();
                timeSphereMat.enableLighting(true);
                timeSphereMat.setDiffuseMethod(new DiffuseMethod.Lambert());

                // 256×128 matches the 1.0×0.5 plane's 2:1 aspect; a scale of 2 makes the plane 2×1
                // world units.
                mTimeBitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
                mTimeTexture = new Texture("timeTexture",
                        mTimeBitmap);
                try {
                    timeSphereMat.addTexture(mTimeTexture);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                }
                timeSphereMat.setColorInfluence(0);
                mTime = new Plane(1.0f, 0.5f, 1, 1);
                mTime.setMaterial(timeSphereMat);
                mTime.setBackSided(false);
                mTime.setColor(0x00ffffff);
                mTime.setTransparent(true);

                // Placed at the current offsets; onDrawFrame repositions it on every frame.
                mTime.setPosition(mTranslateX, mTranslateY, 0.3);
                mTime.setScaleX(2);
                mTime.setScaleY(2);

                getCurrentScene().addChild(mTime);
                mTime.setRotY(180.0d);
                // Registering the time plane is what lets a drag that starts on it move it instead
                // of rotating the sphere.
                mPicker.registerObject(mTime);
            }
            getCurrentScene().setBackgroundColor(Color.BLACK);
        }

		@Override
		public void updateSkyTexture(Uri uri) {
			super.updateSkyTexture(uri);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = true;
                InputStream in = null;

                String scheme = uri.getScheme();
                Bitmap imageBitmap = null;
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    in = getContext().getContentResolver().openInputStream(uri);
                    imageBitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                } else {
                    imageBitmap = BitmapFactory.decodeFile(uri.getSchemeSpecificPart(), options);
                }

                if (null != imageBitmap) {
                    int w = mMaxTextureSize;
                    int h = mMaxTextureSize / 2;
                    if (512 < w) {
                        w = 512;
                        h = w / 2;
                    }

                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // This path fills with black, unlike the white fill used in initScene.
                    canvas.drawColor(Color.BLACK);

                    float ratio = (float) w / imageBitmap.getWidth();
                    int th = (int)(imageBitmap.getHeight() * ratio);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, -w, th, false);

                    if (null != scaledBitmap) {
                        canvas.drawBitmap(scaledBitmap, 0.0f, (h - th) / 2, null);

                        // The activity receives the same resized composite that becomes the sky
                        // texture.
                        mActivity.sendPhoto(bitmap);

                        // setBitmap followed by replaceTexture re-uploads the image into the
                        // existing texture object.
                        mSkyTexture.setBitmap(bitmap);
                        mTextureManager.replaceTexture(mSkyTexture);

                        scaledBitmap.recycle();
                    }

                    imageBitmap.recycle();
                }
            } catch (final Exception e) {
            }
		}

        @Override
        public void updateSkyTexture(Bitmap bitmap) {
            // The bitmap is used at its own size, without the resizing that the Uri overload
            // performs.
            super.updateSkyTexture(bitmap);

            try {
                if (null != bitmap) {
                    mActivity.sendPhoto(bitmap);

                    mSkyTexture.setBitmap(bitmap);
                    mTextureManager.replaceTexture(mSkyTexture);
                }
            } catch (final Exception e) {
            }
        }

        public void updateTimeBitmap() {
            // Redraws the time bitmaps off the GL thread; textures are swapped in onDrawFrame
            new Thread(new Runnable() {
                @Override
                public void run() {
                // Paints, canvases and formats are created on the first run only. The mTimeCanvas
                // check also guards the fit and second-needle canvases.
                if (null == mSecondPaint) {
                    mSecondPaint = new Paint();
                    mSecondPaint.setColorFilter(new PorterDuffColorFilter(0x88FF0000, PorterDuff.Mode.SRC_IN));
                    mSecondPaint.setAntiAlias(true);
                }

                if (null == mTimeCanvas) {
                    mTimeCanvas = new Canvas(mTimeBitmap);
                    mTextPaint = new Paint();
                    mTextPaint.setColor(Color.WHITE);
                    mTextPaint.setTextSize(60);
                    mTextPaint.setAntiAlias(true);
                    mTextPaint.setShadowLayer( 3, 0, 0, 0x99000000);
                    mTextPaint.setTypeface(Typeface.SANS_SERIF);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);

                    mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    mDateFormatAmbient = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

                    mFitDataTimeCanvas = new Canvas(mFitDataBitmap);
                    mSecondCanvas = new Canvas(mSecondNeedleBitmap);
                    // Draws the needle onto itself once through an SRC_IN filter, so its opaque
                    // pixels become the filter's color 0x88FF0000; the null check keeps this from
                    // repeating.
                    mSecondCanvas.drawBitmap(mSecondNeedleBitmap, 0, 0, mSecondPaint);
                }

                if (null == mFitTextPaint) {
                    mFitTextPaint = new Paint();
                    mFitTextPaint.setColor(0xFF474747);
                    mFitTextPaint.setTextSize(25);
                    mFitTextPaint.setAntiAlias(true);
                    mFitTextPaint.setTypeface(Typeface.SANS_SERIF);
                    mFitTextPaint.setStyle(Paint.Style.FILL);
                    mFitTextPaint.setTextAlign(Paint.Align.CENTER);
                }

                if (null == mFitCirclePaint) {
                    mFitCirclePaint = new Paint();
                    mFitCirclePaint.setColor(0xFFBB7206);
                    mFitCirclePaint.setAntiAlias(true);
                    mFitCirclePaint.setStyle(Paint.Style.STROKE);
                    mFitCirclePaint.setStrokeWidth(11f);
                }

                Calendar cal = Calendar.getInstance(); // 現在日付/時刻の取得
                final Date now = new Date();
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();

                String text;
                float	baseY;

                // Shifts the baseline to centre the text vertically. With ascent −56 and descent
                // 15, baseY is 20.5, so on a 128-high canvas the baseline lands at 84.5.
                baseY = -(fm.ascent + fm.descent) / 2;
                // Clearing to transparent stops the previous time text from showing through.
                mTimeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                SimpleDateFormat dateFormat;
                if (inAmbientMode) {
                    dateFormat = mDateFormatAmbient;
                } else {
                    dateFormat = mDateFormat;
                }
                text = dateFormat.format(now);
                mTimeCanvas.drawText(text, mTimeCanvas.getWidth() / 2, mTimeCanvas.getHeight() / 2 + baseY, mTextPaint);

                cal.setTime(now);
                
                // HOUR runs 0–11 and HOUR_OF_DAY runs 0–23.
                final float hour = cal.get(Calendar.HOUR);
                final float hourofday = cal.get(Calendar.HOUR_OF_DAY);
                final float minutes = cal.get(Calendar.MINUTE);
                final float second = cal.get(Calendar.SECOND);
                
                // 30° per hour plus 0.5° per minute: at 3:30 the hour needle is at 90 + 15 = 105°.
                mAnalogHourNeedle.setRotZ(hour * 30f + 0.5d * minutes);
                // 6° per minute or second: 30 minutes gives 180°.
                mAnalogMinuteNeedle.setRotZ(minutes * 6f);
                mAnalogSecondNeedle.setRotZ(second * 6f);

                // One full turn per day, 15° per hour: 18:30 gives 15 × 18.5 = 277.5°.
                double humanRotate = 15 * ((minutes / 60) + hourofday);
                mFitHuman.setRotZ(humanRotate);
                
                // Tells the GL thread that the bitmaps are ready to upload.
                mShouldUpdateTexture = true;
                }
            }).start();
        }

        private int getColorFromActivityType(int activityType) {
            // Any code not matched below, such as 6, keeps this grey. ON_FOOT and WALKING share
            // orange.
            int color = 0xFFA2A2A2; // DEFAULT Unknown
            if(activityType == UNKNOWN || activityType == IN_VEHICLE) {
                color =  0xFFA2A2A2;
            } else if(activityType == ON_BICYCLE) {
                color =   0xFF4BC5AB;
            } else if(activityType == RUNNING) {
                color =   0xFFC1175A;
            } else if(activityType == ON_FOOT) {
                color =   0xFFFF9000;
            } else if(activityType == STILL) {
                color =   0xFFA2A2A2;
            } else if(activityType == TILTING) {
                color =   0xFFA2A2A2;
            } else if(activityType == WALKING) {
                color =   0xFFFF9000;
            }
            return color;
        }

        @Override
        public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
            super.onSurfaceCreated(glUnused, config);
        }

        @Override
        public void onDrawFrame(GL10 glUnused) {
            // The count is compared before it is incremented. With an mFrameRate of 30, frames 1
            // to 30 only count and frame 31 triggers the redraw, so the clock is redrawn every 31
            // frames.
            if (mFrameCount++ >= mFrameRate) {
                mFrameCount = 0;
                updateTimeBitmap();
            }

            // Textures are uploaded only here, on the GL thread; the worker thread only draws into
            // the bitmaps.
            if (mShouldUpdateTexture) {
                mTimeTexture.setBitmap(mTimeBitmap);
                mTextureManager.replaceTexture(mTimeTexture);

                mFitDataTexture.setBitmap(mFitDataBitmap);
                mTextureManager.replaceTexture(mFitDataTexture);

				mSecondNeedleTexture.setBitmap(mSecondNeedleBitmap);
				mTextureManager.replaceTexture(mSecondNeedleTexture);

                mShouldUpdateTexture = false;

                // A share request is consumed once, and mCache is replaced with a capture of the
                // full viewport.
                if (mShare) {
                    mShare = false;
                    mCache = savePixels(0, 0, mViewportWidth, mViewportHeight, glUnused);
                }
            }

            // The fit overlays are hidden on every frame, whatever the style.
            mFitEarth.setVisible(false);
            mFitHuman.setVisible(false);
            mFitData.setVisible(false);

            {
                if (0 == mWatchFaceStyle) {
                    mTime.setVisible(true);

                    mAnalogNumber.setVisible(false);
                    mAnalogHourNeedle.setVisible(false);
                    mAnalogMinuteNeedle.setVisible(false);
                    mAnalogSecondNeedle.setVisible(false);
                } else {
                    mTime.setVisible(false);

                    mAnalogNumber.setVisible(true);
                    mAnalogHourNeedle.setVisible(true);
                    mAnalogMinuteNeedle.setVisible(true);
                    mAnalogSecondNeedle.setVisible(true);
                }

                // A vertical drag (mAngleY) tilts the sphere about X, and a pinch (mTranslateZ)
                // moves it along Z.
                mSphere.setRotX(mAngleY);
                mSphere.setZ(mTranslateZ);

                if (!isTouch) {
                    // The sphere auto-spins 0.5° per frame while not touched, for example 30° over
                    // 60 frames.
                    mSphere.setRotY(mSphere.getRotY() + 0.5);
                }

                mTime.setPosition(mTranslateX, mTranslateY, 0.3);
            }

            // Rendering runs after every per-frame change above, so this frame already reflects
            // them.
            super.onDrawFrame(glUnused);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            this.inAmbientMode = inAmbientMode;
            // Forces a clock redraw for the new format: when getRefreshRate() is at least
            // mFrameRate, the check in onDrawFrame passes on the next frame.
            mFrameCount = (int)getRefreshRate();
        }

        @Override
        public void onSurfaceDestroyed() {
            super.onSurfaceDestroyed();
        }

		@Override
		public void onTimeTick() {
            // A time tick pushes the counter in the same way, so the clock refreshes on the next
            // frame.
            mFrameCount = (int)getRefreshRate();
		}

		@Override
		public void getObjectAt(float x, float y) {
			// The result arrives through onObjectPicked, not as a return value.
			mPicker.getObjectAt(x, y);
		}

		@Override
		public void onObjectPicked(Object3D object) {
            // Only the time plane enables dragging. Picking a needle or the clock numbers leaves
            // isPicked false, so the drag rotates the sphere instead.
            if (mTime == object) {
                isPicked = true;
            }
		}
    }
}
