/*
 * Draws a watch face as a 3D scene: a sky sphere textured with a stored or bundled panorama, an
 * analog dial built from overlay planes, a digital time plane, and a fitness view of earth, human
 * figure and a step-count ring. Accelerometer and magnetic readings set mPitch and mRollAbs, and
 * onDrawFrame shows the fitness view instead of the clock when both are under 30 degrees outside
 * ambient mode. Every few frames onDrawFrame starts a background thread that redraws the time and
 * fitness bitmaps under the renderer's lock and raises mShouldUpdateTexture, and a later frame
 * uploads them. Each frame also restarts a reset thread that switches the sensors off 400 ms later
 * unless another frame interrupts it first. initScene must run before frames or mode changes,
 * because it creates every object they touch.
 */
package jp.dalredor.karakama.android.photospherewatchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.Capabilities;
import rajawali.Object3D;
import rajawali.materials.Material;
import rajawali.materials.methods.DiffuseMethod;
import rajawali.materials.textures.ATexture;
import rajawali.materials.textures.Texture;
import rajawali.postprocessing.PostProcessingManager;
import rajawali.postprocessing.passes.EffectPass;
import rajawali.postprocessing.passes.GreyScalePass;
import rajawali.postprocessing.passes.RenderPass;
import rajawali.primitives.Plane;
import rajawali.primitives.Sphere;
import rajawali.renderer.RajawaliRenderer;
import rajawali.wear.RajawaliWatchRenderer;

/**
 * GLES3 Renderer.
 */
public class RendererGles3 extends RajawaliWatchRenderer implements SensorEventListener {
    private static final int ORIENTATION_VERTICAL = 0;
    private final static int ORIENTATION_HORIZONTAL = 1;

    /** The number of elements in a matrix **/
    private static final int MATRIX_SIZE = 16;
    private static final int THRESHOLD = 60;
    /** Conversion from radians to degrees */
    private static final double RAD2DEG = 180 / Math.PI;

    /**
     * Activity type codes compared with entries of mActivityTypeArray; getColorFromActivityType
     * maps them to ring colours, and UNKNOWN also colours the part of the ring before the first
     * activity.
     */
    private static final int IN_VEHICLE = 0;
    private static final int ON_BICYCLE = 1;
    private static final int ON_FOOT = 2;
    private static final int UNKNOWN = 4;
    private static final int RUNNING = 8;
    private static final int WALKING = 7;
    private static final int STILL = 3;
    private static final int TILTING = 5;

	/**
	 * Set in the constructor to a quarter of the screen width and half its height, in pixels.
	 */
	private float[] mCenterPosition = new float[2];

    /** Used as buffers for certain transformations of the sensor data **/
    private float[] inR = new float[MATRIX_SIZE];
    /**
     * Receives inR after remapCoordinateSystem, and is the matrix the orientation angles are read
     * from.
     */
    private float[] outR = new float[MATRIX_SIZE];
    /**
     * Inclination matrix filled by getRotationMatrix alongside inR.
     */
    private float[] I = new float[MATRIX_SIZE];
    /** An event's data from the orientation sensor. Orientation values given in radians. */
    private float[] orientationValues = new float[3];
    /** An event's data from the magnetic field sensor. **/
    private float[] magneticValues = new float[3];
    /** An event's data from the accelerometer sensor. **/
    private float[] accelerometerValues = new float[3];

    private int mPreOrientation = -1;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Time in milliseconds of the last sky-sphere spin step, used to limit spinning to one step
     * per 62.5 ms.
     */
    private long lastTime = 0L;

    private Capabilities mCapabilities;
    /**
     * GL texture size limit read in initScene; sky textures are made min(512, this) wide.
     */
    private int mMaxTextureSize;
    private Texture mSkyTexture;

    /**
     * Mirrors the last value passed to onAmbientModeChanged and picks the ambient branch of
     * onDrawFrame and updateTimeBitmap.
     */
    private boolean inAmbientMode = false;
    /**
     * Runs mRenderPass and then mGreyScalePass; the greyscale pass reaches the screen only when
     * onAmbientModeChanged enables it.
     */
    private PostProcessingManager mEffects;
    private EffectPass mGreyScalePass;
    private RenderPass mRenderPass;
    /**
     * Frames since the last time-bitmap redraw; setting it to the refresh rate pushes it ahead so
     * a redraw comes sooner.
     */
    private int mFrameCount;
    /**
     * Texture bitmaps drawn by the background thread in updateTimeBitmap through the canvases
     * below, which are created lazily on its first run.
     */
    private Bitmap mTimeBitmap;
    private Bitmap mSecondNeedleBitmap;
    private Bitmap mFitDataBitmap;
    private Canvas mTimeCanvas;
    private Canvas mFitDataTimeCanvas;
    private Canvas mSecondCanvas;
    private Paint mTextPaint;
    private Paint mSecondPaint;
    private Paint mFitTextPaint;
    private Paint mFitCirclePaint;
    private Texture mSecondNeedleTexture;
    private Texture mTimeTexture;
    private Texture mFitDataTexture;
    /**
     * Raised by the background thread once the bitmaps are redrawn, cleared by onDrawFrame after
     * it re-uploads the three textures.
     */
    private boolean mShouldUpdateTexture;
    /**
     * Thread started anew each frame to switch the sensors off after 400 ms without frames.
     */
    private Thread mResetThread;
    private Runnable mResetRunnable;

    /**
     * Start at 80 and 10 so the fitness view stays hidden until real readings arrive; ambient mode
     * resets them to 80 and 180 for the same reason.
     */
    private int mPitch = 80;
    private int mRollAbs = 10;
    /**
     * True while a peek card has a nonzero height; stops the sky spin and keeps the sensors off.
     */
    private boolean isVisibleCard = false;

    private Object3D mSphere;
    private Object3D mTime;
    private Object3D mAnalogHourNeedle;
    private Object3D mAnalogMinuteNeedle;
    private Object3D mAnalogSecondNeedle;
    private Object3D mAnalogNumber;
    private Object3D mFitHuman;
    private Object3D mFitEarth;
    private Object3D mFitData;

    private SensorManager mSensorManager;//センサーマネージャ
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mDateFormatAmbient;

	/**
	 * Writes the shared step count that updateTimeBitmap prints on the fitness texture.
	 */
	public static void setStepCount(float stepCount) {
		mStepCount = stepCount;
	}

    /**
     * Only caches display metrics and the sensor service and sets the frame rate; scene objects
     * are built later in initScene.
     */
    public RendererGles3(Context context) {
        super(context);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mCenterPosition[0] = mDisplayMetrics.widthPixels / 4;
        mCenterPosition[1] = mDisplayMetrics.heightPixels / 2;


        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);//センサーマネージャを取得する
        setFrameRate(16.0);
    }

    /**
     * Builds the camera, sky sphere, dial planes, fitness planes, time plane and post-processing
     * chain, in that order; the later frame and mode callbacks assume all of them exist.
     */
    @Override
    public void initScene() {
        // Unstarted placeholder so the first onDrawFrame can interrupt mResetThread without a null
        // check.
        mResetThread = new Thread();
        // Sleeps 400 ms, then disables the sensors; an interrupt from the next frame lands in the
        // catch and skips the disable, so sensors stay on only while frames keep arriving.
        mResetRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                    enableSensor(false);
                } catch (InterruptedException e) {
                }
            }
        };

        mCapabilities = Capabilities.getInstance();
        mMaxTextureSize =  mCapabilities.getMaxTextureSize();
        // The camera sits at z = 1.5, inside the radius-4 sphere, looking at the origin with a
        // wide 110 degree view.
        getCurrentCamera().setPosition(0, 0, 1.5);
        getCurrentCamera().setLookAt(0, 0, 0);
        getCurrentCamera().setFarPlane(1000);
        getCurrentCamera().setFieldOfView(110);
        try {

            final Material skySphereMaterial = new Material();
            Bitmap bitmap = null;
            InputStream imageIS = null;
            try {
                // Prefers a panorama saved in app-private storage; if the file is missing or
                // cannot be decoded, bitmap stays null and the bundled default drawable is used.
                imageIS = getContext().openFileInput("image.jpeg");

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = true;
                bitmap = BitmapFactory.decodeStream(imageIS, null, options);
            } catch (FileNotFoundException e) {
                bitmap = null;
            } finally {
                if (imageIS != null) {
                    try {
                        imageIS.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            if(bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.texture_default);
            }
            if (bitmap != null) {
                // The sky texture is 2:1: with a GL limit of 4096 it is 512 by 256, with a limit
                // of 256 it is 256 by 128.
                int textureSize = mMaxTextureSize;
                textureSize = (512 < textureSize) ? 512 : textureSize;
                int sphereHeight = textureSize / 2;

                Bitmap sphereBitmap = Bitmap.createBitmap(textureSize, sphereHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sphereBitmap);
                canvas.drawColor(Color.WHITE);
                // Keeps the source aspect ratio at the texture width; for example a 2000 by 800
                // image at width 512 gives 800 * 0.256 = 204 rows.
                int dscHeight = (int) (bitmap.getHeight() * ((float) textureSize / bitmap.getWidth()));
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, -textureSize, dscHeight, false);
                if (scaledBitmap != null) {
                    // Centres the scaled image vertically on the white background; with 204 rows
                    // in a 256-row texture it starts at y = 26, leaving white bands above and
                    // below.
                    canvas.drawBitmap(scaledBitmap, 0, (sphereHeight - dscHeight) / 2, null);

                    // A 100 by 100 segment sphere of radius 4 surrounds the camera; onDrawFrame
                    // later overrides this X rotation every frame.
                    mSphere = new Sphere(4f, 100, 100);

                    mSphere.setRotX(90);

                    try {
                        mSkyTexture = new Texture("skySphere", sphereBitmap);
                        skySphereMaterial.addTexture(mSkyTexture);
                        // Colour influence 0 makes the material show only the texture, not the
                        // object colour; the other planes use the same setting.
                        skySphereMaterial.setColorInfluence(0.0f);
                    } catch (ATexture.TextureException error) {
                    }

                    mSphere.setMaterial(skySphereMaterial);
                    // Back-sided so the inner faces are drawn, which are what the camera inside
                    // the sphere sees.
                    mSphere.setBackSided(true);

                    getCurrentScene().addChild(mSphere);
                    scaledBitmap.recycle();
                }
                bitmap.recycle();
            }
        } catch (Exception e) {

        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        final Material clockNumberMaterial = new Material();
        clockNumberMaterial.enableLighting(true);
        clockNumberMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        try {
            final Bitmap textureBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_clock_number, options);
            final Texture clockNumberTexture = new Texture("clockNumberTexture", textureBitmap);
            clockNumberMaterial.addTexture(clockNumberTexture);
        } catch (ATexture.TextureException e) {

        }
        clockNumberMaterial.setColorInfluence(0);


        // Dial face: a 3.5 by 3.5 plane at z = 0.3, in front of the sphere, turned 180 degrees
        // about Y like every overlay plane here.
        mAnalogNumber =new Plane(3.5f, 3.5f, 1, 1);

        mAnalogNumber.setMaterial(clockNumberMaterial);
        mAnalogNumber.setBackSided(false);
        mAnalogNumber.setColor(0xFFFFFF);
        mAnalogNumber.setTransparent(true);
        mAnalogNumber.setPosition(0, 0, 0.3);
        mAnalogNumber.setScaleX(1.0);
        mAnalogNumber.setScaleY(1.0);
        getCurrentScene().addChild(mAnalogNumber);
        mAnalogNumber.setRotY(180);

        options = new BitmapFactory.Options();
        options.inMutable = true;
        final Material clockSecondMaterial = new Material();
        clockSecondMaterial.enableLighting(true);
        clockSecondMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());

        // Kept in a field because updateTimeBitmap draws onto this bitmap through mSecondCanvas
        // and onDrawFrame re-uploads it.
        mSecondNeedleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_second_needle, options);
        mSecondNeedleTexture = new Texture("secondTexture", mSecondNeedleBitmap);
        try {
            clockSecondMaterial.addTexture(mSecondNeedleTexture);
        } catch (ATexture.TextureException e) {

        }
        clockSecondMaterial.setColorInfluence(0);

        mAnalogSecondNeedle =new Plane(3.5f, 3.5f, 1, 1);

        mAnalogSecondNeedle.setMaterial(clockSecondMaterial);
        mAnalogSecondNeedle.setBackSided(false);
        mAnalogSecondNeedle.setColor(0xFFFFFF);
        mAnalogSecondNeedle.setTransparent(true);
        mAnalogSecondNeedle.setPosition(0, 0, 0.3);
        mAnalogSecondNeedle.setScaleX(1.0);
        mAnalogSecondNeedle.setScaleY(1.0);
        getCurrentScene().addChild(mAnalogSecondNeedle);
        mAnalogSecondNeedle.setRotY(180);
        // Starting hand angles only; updateTimeBitmap sets real ones from the clock on its first
        // run.
        mAnalogSecondNeedle.setRotZ(180);

        options = new BitmapFactory.Options();
        options.inMutable = true;
        final Material clockHourMaterial = new Material();
        clockHourMaterial.enableLighting(true);
        clockHourMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        try {
            final Bitmap textureBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_hour_needle, options);
            final Texture clockHourTexture = new Texture("hourTexture", textureBitmap);
            clockHourMaterial.addTexture(clockHourTexture);
        } catch (ATexture.TextureException e) {

        }
        clockHourMaterial.setColorInfluence(0);

        mAnalogHourNeedle =new Plane(3.5f, 3.5f, 1, 1);

        mAnalogHourNeedle.setMaterial(clockHourMaterial);
        mAnalogHourNeedle.setBackSided(false);
        mAnalogHourNeedle.setColor(0xFFFFFF);
        mAnalogHourNeedle.setTransparent(true);
        mAnalogHourNeedle.setPosition(0, 0, 0.3);
        mAnalogHourNeedle.setScaleX(1.0);
        mAnalogHourNeedle.setScaleY(1.0);
        getCurrentScene().addChild(mAnalogHourNeedle);
        mAnalogHourNeedle.setRotY(180);
        mAnalogHourNeedle.setRotZ(90);

        options = new BitmapFactory.Options();
        options.inMutable = true;
        final Material clockMinuteMaterial = new Material();
        clockMinuteMaterial.enableLighting(true);
        clockMinuteMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        try {
            final Bitmap textureBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_minute_needle, options);
            final Texture clockMinuteTexture = new Texture("minuteTexture", textureBitmap);
            clockMinuteMaterial.addTexture(clockMinuteTexture);
        } catch (ATexture.TextureException e) {

        }
        clockMinuteMaterial.setColorInfluence(0);

        mAnalogMinuteNeedle =new Plane(3.5f, 3.5f, 1, 1);

        mAnalogMinuteNeedle.setMaterial(clockMinuteMaterial);
        mAnalogMinuteNeedle.setBackSided(false);
        mAnalogMinuteNeedle.setColor(0xFFFFFF);
        mAnalogMinuteNeedle.setTransparent(true);
        mAnalogMinuteNeedle.setPosition(0, 0, 0.3);
        mAnalogMinuteNeedle.setScaleX(1.0);
        mAnalogMinuteNeedle.setScaleY(1.0);
        getCurrentScene().addChild(mAnalogMinuteNeedle);
        mAnalogMinuteNeedle.setRotY(180);
        mAnalogMinuteNeedle.setRotZ(0);


		{
            final Material earthMaterial = new Material();
            earthMaterial.enableLighting(true);
            earthMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
            options = new BitmapFactory.Options();
            options.inMutable = true;
            final Bitmap texturedrawable = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walk_earth, options);
            Texture texture = new Texture("earthTexture", texturedrawable);
            try {
                earthMaterial.addTexture(texture);
                earthMaterial.setColorInfluence(0);
            } catch (ATexture.TextureException error) {

            }

            mFitEarth =new Plane(3.3f, 3.3f, 1, 1);

            mFitEarth.setMaterial(earthMaterial);
            mFitEarth.setBackSided(false);
            mFitEarth.setColor(0xFFFFFF);
            mFitEarth.setTransparent(true);
            mFitEarth.setPosition(0, 0, 0.3);
            mFitEarth.setScaleX(1.0);
            mFitEarth.setScaleY(1.0);
            getCurrentScene().addChild(mFitEarth);
            mFitEarth.setRotY(180);
        }

		{
            final Material fitMaterial = new Material();
            fitMaterial.enableLighting(true);
            fitMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
            options = new BitmapFactory.Options();
            options.inMutable = true;
            // Blank 256 by 256 bitmap that updateTimeBitmap fills with the step count and activity
            // ring.
            mFitDataBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            mFitDataTexture = new Texture("fitTexture", mFitDataBitmap);
            try {
                fitMaterial.addTexture(mFitDataTexture);
                fitMaterial.setColorInfluence(0);
            } catch (ATexture.TextureException error) {

            }

            mFitData =new Plane(3.3f, 3.3f, 1, 1);

            mFitData.setMaterial(fitMaterial);
            mFitData.setBackSided(false);
            mFitData.setColor(0xFFFFFF);
            mFitData.setTransparent(true);
            mFitData.setPosition(0, 0, 0.3);
            mFitData.setScaleX(1.0);
            mFitData.setScaleY(1.0);
            getCurrentScene().addChild(mFitData);
            mFitData.setRotY(180);
        }
		{
            final Material humanMaterial = new Material();
            humanMaterial.enableLighting(true);
            humanMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
            options = new BitmapFactory.Options();
            options.inMutable = true;
            final Bitmap texturedrawable = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walk_human, options);
            Texture texture = new Texture("humanTexture", texturedrawable);
            try {
                humanMaterial.addTexture(texture);
                humanMaterial.setColorInfluence(0);
            } catch (ATexture.TextureException error) {

            }

            mFitHuman =new Plane(3.3f, 3.3f, 1, 1);

            mFitHuman.setMaterial(humanMaterial);
            mFitHuman.setBackSided(false);
            mFitHuman.setColor(0xFFFFFF);
            mFitHuman.setTransparent(true);
            mFitHuman.setPosition(0, 0, 0.3);
            mFitHuman.setScaleX(1.0);
            mFitHuman.setScaleY(1.0);
            getCurrentScene().addChild(mFitHuman);
            mFitHuman.setRotY(180);
        }
		{
            final Material timeSphereMaterial = new Material();
            timeSphereMaterial.enableLighting(true);
            timeSphereMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
            // 256 by 128 keeps the same 2:1 shape as the 1 by 0.5 plane, which is scaled by 2 to 2
            // by 1 units.
            mTimeBitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
            mTimeTexture = new Texture("timeTexture", mTimeBitmap);
            try {
                timeSphereMaterial.addTexture(mTimeTexture);
            } catch (ATexture.TextureException error) {

            }
            timeSphereMaterial.setColorInfluence(0);

            mTime =new Plane(1f, 0.5f, 1, 1);

            mTime.setMaterial(timeSphereMaterial);
            mTime.setBackSided(false);
            mTime.setColor(0xFFFFFF);
            mTime.setTransparent(true);
            // mTranslateX and mTranslateY come from the superclass and are applied again every
            // interactive frame.
            mTime.setPosition(mTranslateX, mTranslateY, 0.3);
            mTime.setScaleX(2.0);
            mTime.setScaleY(2.0);
            getCurrentScene().addChild(mTime);
            mTime.setRotY(180);
        }

        // The render pass draws the scene first and the greyscale pass follows; greyscale output
        // starts off and is switched by onAmbientModeChanged.
        mEffects = new PostProcessingManager(this);
        mRenderPass = new RenderPass(getCurrentScene(), getCurrentCamera(), 0);
        mEffects.addPass(mRenderPass);
        mGreyScalePass = new GreyScalePass();
        mGreyScalePass.setRenderToScreen(false);
        mEffects.addPass(mGreyScalePass);
    }

    @Override
    public void updateSkyTexture(Uri uri) {
        super.updateSkyTexture(uri);
    }

    @Override
    public void updateSkyTexture(Bitmap bitmap) {
        // Unlike initScene, this stretches the image to the full 2:1 texture without keeping its
        // aspect ratio, then recycles the given bitmap, so the caller must not use it afterwards.
        // Any exception, including one from a missing mSkyTexture, is swallowed and the previous
        // texture stays.
        super.updateSkyTexture(bitmap);
        if(bitmap != null) {
            try {

                int textureSize = mMaxTextureSize;
                textureSize = (512 < textureSize) ? 512 : textureSize;
                int sphereHeight = textureSize / 2;

                Bitmap sphereBitmap = Bitmap.createBitmap(textureSize, sphereHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sphereBitmap);
                canvas.drawColor(Color.WHITE);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, textureSize, sphereHeight, false);
                if (scaledBitmap != null) {
                    canvas.drawBitmap(scaledBitmap, 0, 0, null);

                    mSkyTexture.setBitmap(sphereBitmap);
                    // Re-uploads the sky texture so the new pixels appear on the sphere.
                    mTextureManager.replaceTexture(mSkyTexture);

                    scaledBitmap.recycle();
                }
                bitmap.recycle();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    protected void onRender(double deltaTime) {
        super.onRender(deltaTime);
        // Draws the frame through the post-processing passes rather than directly.
        mEffects.render(deltaTime);
    }

    /**
     * Each call starts a new thread that redraws the digital time, sets the hand angles and, in
     * the fitness pose, redraws the step count and day ring. It holds the renderer's lock, the
     * same one onSensorChanged uses, so mPitch and mRollAbs are not changed mid-draw; it ends by
     * raising mShouldUpdateTexture for onDrawFrame.
     */
    public void updateTimeBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (RendererGles3.this) {
                	//秒の線
                    if(mSecondPaint == null) {
                        mSecondPaint = new Paint();
                        mSecondPaint.setColorFilter(new PorterDuffColorFilter(0x88ff0000, PorterDuff.Mode.SRC_IN));
                        mSecondPaint.setAntiAlias(true);
                    }
                    //時計
                    if(mTimeCanvas == null) {
                        // The canvases wrap the texture bitmaps themselves, so drawing on them
                        // changes the textures' pixels directly.
                        mTimeCanvas = new Canvas(mTimeBitmap);
                        mFitDataTimeCanvas = new Canvas(mFitDataBitmap);
                        mSecondCanvas = new Canvas(mSecondNeedleBitmap);
                        // Draws the needle onto itself through the translucent red SRC_IN filter,
                        // overlaying its visible pixels with red; it sits inside the null check,
                        // so it runs only once.
                        mSecondCanvas.drawBitmap(mSecondNeedleBitmap, 0, 0, mSecondPaint);
                    }
                    if(mTextPaint == null) {
                        mTextPaint = new Paint();
                        mTextPaint.setColor(Color.WHITE);

                        mTextPaint.setTextSize(60);
                        mTextPaint.setAntiAlias(true);
                        mTextPaint.setShadowLayer(3, 0, 0,
                                Color.argb(153, 0, 0, 0));
                        mTextPaint.setTypeface(Typeface.SANS_SERIF);
                        mTextPaint.setStyle(Paint.Style.FILL);
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                    }
                    //フィットネスデータ
                    if(mFitTextPaint == null) {
                        mFitTextPaint = new Paint();
                        mFitTextPaint.setColor(0xff474747);

                        mFitTextPaint.setTextSize(25);
                        mFitTextPaint.setAntiAlias(true);
                        mFitTextPaint.setTypeface(Typeface.SANS_SERIF);
                        mFitTextPaint.setStyle(Paint.Style.FILL);
                        mFitTextPaint.setTextAlign(Paint.Align.CENTER);
                    }
                    //フィットネスを取り囲む円
                    if(mFitCirclePaint == null) {
                        mFitCirclePaint = new Paint();
                        mFitCirclePaint.setColor(0xffbb7206);
                        mFitCirclePaint.setAntiAlias(true);
                        mFitCirclePaint.setStyle(Paint.Style.STROKE);
                        mFitCirclePaint.setStrokeWidth(11);
                    }

                    if (mDateFormat == null) {
                        mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                        mDateFormatAmbient = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    }

                    Calendar cal = Calendar.getInstance();
                    Date d = new Date();


                    Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
                    // Offset that centres text vertically on y; for example, with ascent -56 and
                    // descent 14 it is 21, so text sits at 64 + 21 = 85 in the 128-row time
                    // bitmap.
                    float baseline = -(metrics.ascent + metrics.descent) / 2;

                    mTimeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Ambient mode drops the seconds, matching the once-a-minute redraws that
                    // onTimeTick drives.
                    if(inAmbientMode) {
                        mTimeCanvas.drawText(mDateFormatAmbient.format(d), mTimeCanvas.getWidth() / 2, mTimeCanvas.getHeight() / 2 + baseline , mTextPaint);
                    } else {
                        mTimeCanvas.drawText(mDateFormat.format(d), mTimeCanvas.getWidth() / 2, mTimeCanvas.getHeight() / 2 + baseline , mTextPaint);
                    }
                    cal.setTime(d);

                    float h = cal.get(Calendar.HOUR);
                    float hd = cal.get(Calendar.HOUR_OF_DAY);
                    float m = cal.get(Calendar.MINUTE);
                    float s = cal.get(Calendar.SECOND);
                    // 30 degrees per hour plus half a degree per minute; at 3:30 the hour hand is
                    // at 90 + 15 = 105 degrees.
                    mAnalogHourNeedle.setRotZ(h * 30 + m * 0.5);
                    mAnalogMinuteNeedle.setRotZ(m * 6);
                    mAnalogSecondNeedle.setRotZ(s * 6);

                    // Maps the 24-hour day onto a full turn at 15 degrees per hour; 18:30 gives 15
                    // * 18.5 = 277.5 degrees, which also ends the ring arc below.
                    double humanRotate = 15 * (hd + m / 60);
                    mFitHuman.setRotZ(humanRotate);

                    // The ring is redrawn only in the fitness pose and only when the type and time
                    // lists line up one to one.
                    if(30 > mPitch && 30 > mRollAbs) {
						int aTySize = mActivityTypeArray.size();
						int aTiSize = mActivityTimeArray.size();
						if(aTySize == aTiSize) {
							metrics = mFitTextPaint.getFontMetrics();
							baseline = -(metrics.ascent + metrics.descent) / 2;

							mFitDataTimeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							// The step count is truncated to an integer and drawn 20 pixels above
							// the bitmap centre.
							mFitDataTimeCanvas.drawText("" + (int)RajawaliRenderer.mStepCount, mFitDataTimeCanvas.getWidth() / 2, mFitDataTimeCanvas.getHeight() / 2 + baseline - 20, mFitTextPaint);

							float end = (float) humanRotate;

							// A 140 by 140 square near the middle of the 256 bitmap. Android arcs
							// start at 3 o'clock and run clockwise, so a start of 90 puts midnight
							// at the bottom.
							RectF rectangle = new RectF(58, 56, 198, 196);
							// With no activities the ring is one grey arc from midnight to now.
							if(aTySize == 0) {
								mFitCirclePaint.setColor(getColorFromActivityType(UNKNOWN));
								mFitDataTimeCanvas.drawArc(rectangle, 90, end, false, mFitCirclePaint);
							} else {
								// Turns each activity timestamp into its time-of-day angle,
								// reusing cal, and pairs it with its colour.
								ArrayList<Float> calcAngle = new ArrayList<Float>();
								ArrayList<Integer> calcColor = new ArrayList<Integer>();
								for(int i = 0; i < aTySize; i++) {
									cal.setTimeInMillis(mActivityTimeArray.get(i));
									float h2 = cal.get(Calendar.HOUR_OF_DAY);
									float m2 = cal.get(Calendar.MINUTE);
									float angle2 = 15 * (h2 + m2 / 60);
									calcAngle.add(angle2);
									calcColor.add(getColorFromActivityType(mActivityTypeArray.get(i)));
								}
								// Segment 0 runs grey from midnight to the first activity; segment
								// i runs from activity i-1 to activity i in activity i-1's colour.
								// For example, walking at 6:00 and still at 9:00 give angles 90
								// and 135: grey over 90 degrees, then orange starting at 180 over
								// 45 degrees. Timestamps need ascending order, since an earlier
								// one gives a negative sweep.
								for(int i = 0; i < aTySize; i++) {
									if(i == 0) {
								        mFitCirclePaint.setColor(getColorFromActivityType(UNKNOWN));
										mFitDataTimeCanvas.drawArc(rectangle, 90, calcAngle.get(i), false, mFitCirclePaint);
									} else {
								        mFitCirclePaint.setColor(calcColor.get(i - 1));
										float angle = 90 + calcAngle.get(i - 1);
										if(360 < angle) {
											angle = angle - 360;
										}
										mFitDataTimeCanvas.drawArc(rectangle, angle, calcAngle.get(i) - calcAngle.get(i - 1), false, mFitCirclePaint);
									}
								}
						        // Final arc from the last activity up to now in its colour; at
						        // 12:00 in the example it starts at 225 with a sweep of 180 - 135
						        // = 45.
						        mFitCirclePaint.setColor(calcColor.get(aTySize - 1));
								float angle = 90 + calcAngle.get(aTySize - 1);
								if(360 < angle) {
									angle = angle - 360;
								}
								mFitDataTimeCanvas.drawArc(rectangle, angle, end - calcAngle.get(aTySize - 1), false, mFitCirclePaint);
							}
						}
                    }
                    // Raised even when the ring was skipped, so the time texture is still
                    // re-uploaded.
                    mShouldUpdateTexture = true;
                }
            }
        }).start();

    }

    /**
     * Codes not listed fall through to default grey, as do vehicle, unknown, still and tilting.
     */
    private int getColorFromActivityType(int activityType) {
        switch(activityType) {
            case IN_VEHICLE:
            case UNKNOWN:
            case STILL:
            case TILTING:
            default:
                return 0xffa2a2a2;
            case ON_BICYCLE:
                return 0xff4bc5ab;
            case RUNNING:
                return 0xffc1175a;
            case ON_FOOT:
            case WALKING:
                return 0xffff9000;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }

    /**
     * Runs on the render thread: keeps the sensor-off timer pushed back, triggers time redraws,
     * uploads finished bitmaps, then chooses which planes show.
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        // Interrupting the previous reset thread cancels its pending disable before a fresh 400 ms
        // timer starts.
        mResetThread.interrupt();
        mResetThread = null;
        mResetThread = new Thread(mResetRunnable);
        mResetThread.start();

        // The post-increment compares the old count, so if mFrameRate is 16 a redraw starts every
        // 17 frames.
        if(mFrameCount++ >= mFrameRate) {
            mFrameCount = 0;
            updateTimeBitmap();

        }
        // Textures are re-uploaded here on the render thread, after the background thread has
        // finished drawing and raised the flag.
        if(mShouldUpdateTexture) {
            mTimeTexture.setBitmap(mTimeBitmap);
            mTextureManager.replaceTexture(mTimeTexture);
            mFitDataTexture.setBitmap(mFitDataBitmap);
            mTextureManager.replaceTexture(mFitDataTexture);
            mSecondNeedleTexture.setBitmap(mSecondNeedleBitmap);
            mTextureManager.replaceTexture(mSecondNeedleTexture);
            mShouldUpdateTexture = false;
        }

        if(!inAmbientMode) {
            if(30 > mPitch && 30 > mRollAbs) {
                mFitEarth.setVisible(true);
                mFitHuman.setVisible(true);
                mFitData.setVisible(true);
                mTime.setVisible(false);
                mAnalogNumber.setVisible(false);
                mAnalogHourNeedle.setVisible(false);
                mAnalogMinuteNeedle.setVisible(false);
                mAnalogSecondNeedle.setVisible(false);

                // In the fitness pose the sphere is turned and pushed back to a fixed place
                // instead of following mAngleX and mTranslateZ.
                mSphere.setRotX(-90);
                mSphere.setZ(-3.368);
            } else {
                mFitEarth.setVisible(false);
                mFitHuman.setVisible(false);
                mFitData.setVisible(false);
                // Style 0 shows the digital time plane; any other value shows the analog dial with
                // all three hands.
                if(mWatchFaceStyle == 0) {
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
                mSphere.setRotX(mAngleX);
                mSphere.setZ(mTranslateZ);
            }
            if(!isVisibleCard) {
                long now = System.currentTimeMillis();
                // Spins at most one 0.5 degree step every 62.5 ms, about 4 degrees per second, in
                // opposite directions for the fitness and clock views.
                if(62.5f < now - lastTime) {
                    lastTime = now;
                    if(30 > mPitch && 30 > mRollAbs) {
                        mSphere.setRotY(mSphere.getRotY() - 0.5);
                    } else {
                        mSphere.setRotY(mSphere.getRotY() + 0.5);
                    }

                }
            }

            mTime.setPosition(mTranslateX, mTranslateY, 0.3);
        } else {
            mFitEarth.setVisible(false);
            mFitHuman.setVisible(false);
            mFitData.setVisible(false);
            if(mWatchFaceStyle == 0) {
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
                // The second hand is hidden in ambient mode, unlike the interactive analog branch.
                mAnalogSecondNeedle.setVisible(false);
            }
            // Forces the fitness-pose test false so the fitness view cannot return until new
            // sensor readings arrive.
            mPitch = 80;
            mRollAbs = 180;
        }

        super.onDrawFrame(glUnused);
    }

    /**
     * Entering ambient mode stops the sensors, picks whether the greyscale pass draws to screen
     * and whether the sky shows, and turns off anti-aliasing; leaving it restores these.
     */
    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        super.onAmbientModeChanged(inAmbientMode);
        this.inAmbientMode = inAmbientMode;

		/* do not use anti aliasing in ambient mode */
        if (inAmbientMode) {
        	if(mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            // Full ambient routes greyscale to the screen except on the "Moto 360" model; low-bit
            // or burn-in protection hides the sphere and leaves greyscale off.
            if (!isLowBitAmbient() && !isProtectAmbient()) {
                String model = Build.MODEL;
                if (model != null && !TextUtils.isEmpty(model) && "Moto 360".equals(model)) {
                    mGreyScalePass.setRenderToScreen(false);
                } else {
                    mGreyScalePass.setRenderToScreen(true);
                }
                mSphere.setVisible(true);
            } else {
                if (isLowBitAmbient()) {
                    mGreyScalePass.setRenderToScreen(false);
                    mSphere.setVisible(false);
                } else if (isProtectAmbient()) {
                    mGreyScalePass.setRenderToScreen(false);
                    mSphere.setVisible(false);
                }
            }
            if (null != mTextPaint)mTextPaint.setAntiAlias(false);
            if (null != mSecondPaint)mSecondPaint.setAntiAlias(false);
        } else {
        	enableSensor(true);

            mSphere.setVisible(true);


            mGreyScalePass.setRenderToScreen(false);
            if (null != mTextPaint)mTextPaint.setAntiAlias(true);
            if (null != mSecondPaint)mSecondPaint.setAntiAlias(true);
        }
        // Jumps the frame counter ahead so the time bitmaps are redrawn soon in the new mode.
        mFrameCount = (int) getRefreshRate();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // Sensors run only while visible, interactive and free of a peek card.
        if(!isVisible || isInAmbientMode() || isVisibleCard) {
        	enableSensor(false);
        } else {
        	enableSensor(true);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Shares the renderer's lock with the time-bitmap thread so it never reads half-updated
        // angles.
        synchronized (this) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Values are cloned so later events cannot overwrite the stored readings.
                    accelerometerValues = event.values.clone();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magneticValues = event.values.clone();
                    break;
                case Sensor.TYPE_STEP_COUNTER:
                    mStepCount  = event.values[0];
                    break;
            }
            // azimuth and roll stay 0 when no rotation matrix can be built, and mPitch and
            // mRollAbs then keep their last values.
            int azimuth = 0;
            int roll = 0;

            // Orientation is worked out only from the latest accelerometer and magnetic readings
            // together, and only when they give a rotation matrix.
            if (magneticValues != null && accelerometerValues != null
                    && SensorManager.getRotationMatrix(inR, I, accelerometerValues, magneticValues)) {
                SensorManager.remapCoordinateSystem(inR,
                        SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
                SensorManager.getOrientation(outR, orientationValues);

                azimuth = (int) (orientationValues[0] * RAD2DEG); // 水平方向（磁気によって補正済）
                // Degrees are truncated toward zero, so 0.5 rad gives 28. mPitch keeps its sign
                // while roll is stored as an absolute value, so any pitch below 30, negative
                // included, passes the fitness-pose test.
                mPitch = (int) (orientationValues[1] * RAD2DEG);   // 上下の傾き（前後）
                roll = (int)(orientationValues[2] * RAD2DEG);    // 上下の傾き（左右）
                mRollAbs = Math.abs(roll);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    /**
     * Pushes the frame counter ahead so the minute change is drawn soon, which matters in ambient
     * mode.
     */
    @Override
    public void onTimeTick() {
        mFrameCount = (int) getRefreshRate();
    }
    
    @Override
    public void onPeekCardPositionUpdate(Rect rect) {
        super.onPeekCardPositionUpdate(rect);
        // A peek card with zero height counts as hidden; any other height stops the sky spin and
        // the sensors.
        isVisibleCard = 0 != rect.height();
        if(isInAmbientMode() || isVisibleCard) {
        	enableSensor(false);
        } else {
        	enableSensor(true);
        }
    }
    
    /**
     * Enabling first unregisters everything so repeated calls do not stack registrations, then
     * registers each accelerometer and magnetic field sensor the device lists; disabling
     * unregisters all sensors for this listener. Both do nothing without a sensor manager.
     */
    public void enableSensor(boolean isEnable) {
        if(isEnable) {
            if(mSensorManager != null) {
                mSensorManager.unregisterListener(this);
                List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);//センサーリストを取得する
                for (Sensor sensor : sensors) {//取得したセンサーリストからセンサーを一つずつ取り出す
                    switch (sensor.getType()) {
                        case Sensor.TYPE_ACCELEROMETER: //センサーのタイプが加速度センサーだった場合
                            mSensorManager.registerListener(this,
                                    sensor,
                                    SensorManager.SENSOR_DELAY_NORMAL);
                            break;

                        case Sensor.TYPE_MAGNETIC_FIELD: //センサーのタイプが磁気センサーだった場合
                            mSensorManager.registerListener(this,
                                    sensor,
                                    SensorManager.SENSOR_DELAY_NORMAL);
                            break;
                    }
                }
            }
        } else {
            if(mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
        }
        
    }

}
