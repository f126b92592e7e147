/*
 * Draws a Wear watch face as a Rajawali 3D scene: a textured sky sphere seen from inside, with a
 * digital or analog clock and a daily activity ring overlaid as flat planes. initScene builds
 * every object once. From then on, onDrawFrame counts frames and periodically calls
 * updateTimeBitmap, which redraws the clock and ring bitmaps on a worker thread and sets
 * mShouldUpdateTexture. The next frame uploads those bitmaps as textures and chooses which planes
 * are visible from the ambient, fitness-mode, style and peek-card flags. Ambient changes switch
 * the grey-scale post-processing pass and antialiasing, and taps toggle the fitness view.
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

/**
 * The overlay planes all sit at z = 0.3 in front of the camera and are switched on and off each
 * frame rather than added or removed.
 */
public class Renderer extends RajawaliRenderer {
    private int mFrameCount;
    private DisplayMetrics mDisplayMetrics;
    private final static int THRESHOLD = 60;
    private final static double RAD2DEG = 180.0 / Math.PI;
    private Paint mTextPaint;
    private Paint mFitTextPaint;
    private Paint mFitCirclePaint;
    private Paint mSecondPaint;
    /**
     * Created lazily on the first updateTimeBitmap run, each over the bitmap that initScene made
     * for it, and reused on every later run.
     */
    private Canvas mTimeCanvas;
    private Canvas mFitDataTimeCanvas;
    private Canvas mSecondCanvas;
    /**
     * Full format with seconds for interactive mode, hours and minutes only for ambient; both are
     * built once inside updateTimeBitmap.
     */
    private SimpleDateFormat mDateFormat, mDateFormatAmbient;
    private Texture mFitDataTexture;
    private Texture mTimeTexture;
    private Texture mSkyTexture;
    private Texture mSecondNeedleTexture;

    /**
     * Drawn on a worker thread in updateTimeBitmap and uploaded on the GL thread in onDrawFrame,
     * so the same instances back both the canvases and the textures.
     */
    private Bitmap mTimeBitmap;
    private Bitmap mFitDataBitmap;
    private Bitmap mSecondNeedleBitmap;

    /**
     * A thread that onDrawFrame replaces on every frame; mResetRunnable is the body it runs.
     */
    private Thread mResetThread;
    private Runnable mResetRunnable;

    private Object3D mTime;
    private Object3D mFitEarth;
    private Object3D mFitHuman;
    private Object3D mFitData;
    private Object3D mAnalogNumber;
    private Object3D mAnalogHourNeedle;
    private Object3D mAnalogMinuteNeedle;
    private Object3D mAnalogSecondNeedle;
    private Object3D mSphere;

    private Capabilities mCapabilities;
    private int mMaxTextureSize;

    private float[] mCenterPosition;

    private float[] inRotationMatrix = new float[MATRIX_SIZE];
    private float[] outRotationMatrix = new float[MATRIX_SIZE];
    private float[] inclinationMatrix = new float[MATRIX_SIZE];
    private float[] orientationValues = new float[3];
    private float[] magneticValues = new float[3];
    private float[] accelerometerValues = new float[3];

    /**
     * A compile-time constant, so the array fields above may use it even though it is declared
     * after them.
     */
    private final static int MATRIX_SIZE = 16;

    private int mPreOrientation = -1;
    private final static int ORIENTATION_VERTICAL = 0;
    private final static int ORIENTATION_HORIZONTAL = 1;

    /**
     * Toggled by onTap; when true and not ambient, onDrawFrame shows the earth, human and step
     * ring instead of the clock.
     */
    private boolean isTinyFitnessMode = false;


    /**
     * Activity codes passed to getColorFromActivityType; code 6 is not listed and so gets the
     * default grey.
     */
    private final static int IN_VEHICLE = 0;
    private final static int ON_BICYCLE = 1;
    private final static int ON_FOOT = 2;
    private final static int STILL = 3;
    private final static int UNKNOWN = 4;
    private final static int TILTING = 5;
    private final static int WALKING = 7;
    private final static int RUNNING = 8;

    /**
     * Two-stage chain built in initScene: the scene render pass, then a grey-scale pass that
     * onAmbientModeChanged switches on or off.
     */
    private PostProcessingManager mEffects;
    private RenderPass mRenderPass;
    private EffectPass mGreyScalePass;

    private boolean inAmbientMode = false;
    /**
     * Set by the worker thread at the end of updateTimeBitmap and cleared by onDrawFrame after it
     * re-uploads the three bitmaps.
     */
    private boolean mShouldUpdateTexture;

    /**
     * True while a peek card of non-zero height is shown; it stops the sky sphere from turning.
     */
    private boolean isVisibleCard = false;
    public Renderer(Context context) {
        super(context);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mCenterPosition = new float[2];
        // Integer division, so a 321-pixel-wide display gives 80, not 80.25.
        mCenterPosition[0] = mDisplayMetrics.widthPixels / 4;
        mCenterPosition[1] = mDisplayMetrics.heightPixels / 2;

        // Sixteen frames per second; onDrawFrame's counter is measured against the renderer frame
        // rate.
        setFrameRate(16);
    }


    /**
     * Stores the count that updateTimeBitmap prints, cut to an int, in the middle of the fitness
     * ring.
     */
    public static void setStepCount(float count) {
        mStepCount = count;
    }

    @Override
    public void onTap() {
        // Only flips the flag; the next onDrawFrame swaps the visible planes and the next
        // updateTimeBitmap run redraws the ring.
        isTinyFitnessMode = !isTinyFitnessMode;
        super.onTap();
    }

    @Override
    public void initScene() {

        /*
         * Dummy Threadを開始
         */
        mResetThread = new Thread();
        // Sleeps 400 ms; when onDrawFrame interrupts it, the InterruptedException is caught and
        // the thread simply ends early.
        mResetRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {}
            }
        };


        // The GPU's largest texture edge bounds the sky bitmap width below.
        mCapabilities = Capabilities.getInstance();
        mMaxTextureSize = mCapabilities.getMaxTextureSize();
        // The camera sits 1.5 units out on z, inside the radius-4 sky sphere, and looks at the
        // origin with a wide 110° field of view.
        getCurrentCamera().setPosition(0, 0, 1.5f);
        getCurrentCamera().setLookAt(0, 0, 0);
        getCurrentCamera().setFarPlane(1000);
        getCurrentCamera().setFieldOfView(110);

        try{

            Material sphereMaterial = new Material();

            Bitmap imageBitmap = null;

            InputStream input = null;

            // Tries the image saved in the app's private files first; if that file does not exist,
            // imageBitmap stays null.
            try {
                /*
                 * すでに保存済み？
                 */
                input = getContext().openFileInput("image.jpeg");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inMutable = true;

                imageBitmap = BitmapFactory.decodeStream(input, null, options);

            } catch (FileNotFoundException ignored) {

            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            Bitmap scaledBitmap;

            // With no saved image, the bundled default texture is used.
            if (imageBitmap == null) {

                imageBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.texture_default);
            }

            if (imageBitmap != null) {
                // The width is the smaller of the GPU limit and 512, and the height is half of it:
                // a 4096 limit gives 512 × 256 and a 256 limit gives 256 × 128.
                int resizeWidth = mMaxTextureSize;
                int resizeHeight = mMaxTextureSize / 2;

                if (512 < resizeWidth) {
                    resizeWidth = 512;
                }

                resizeHeight = resizeWidth / 2;

                Bitmap sphereBitmap = Bitmap.createBitmap(resizeWidth, resizeHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sphereBitmap);
                canvas.drawColor(Color.WHITE);


                // Keeps the source aspect ratio at the target width: a 2000 × 800 image at width
                // 512 gives 512 / 2000 × 800 = 204.8, which becomes 204.
                int dscHeight = (int) (((float)resizeWidth / imageBitmap.getWidth()) * imageBitmap.getHeight());
                // negative width mirrors the image horizontally
                scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, -resizeWidth, dscHeight, false);

                if (scaledBitmap != null) {
                    // Centres the image vertically on the white background, so the 204-high
                    // example starts at (256 − 204) / 2 = 26 with white bands above and below.
                    canvas.drawBitmap(scaledBitmap, 0, (resizeHeight - dscHeight) / 2, null);

                    // Radius 4 with 100 × 100 segments; onDrawFrame later overwrites this X
                    // rotation every frame.
                    mSphere = new Sphere(4f, 100, 100);
                    mSphere.setRotX(90);


                    try {
                        mSkyTexture = new Texture("skySphere", sphereBitmap);
                        sphereMaterial.addTexture(mSkyTexture);
                        // A colour influence of zero lets the texture alone set the surface
                        // colour; the same setting is used on every overlay material.
                        sphereMaterial.setColorInfluence(0);
                    } catch (ATexture.TextureException ignored) {

                    }
                    mSphere.setMaterial(sphereMaterial);
                    mSphere.setBackSided(true);

                    getCurrentScene().addChild(mSphere);
                    // Only the intermediate bitmaps are recycled; sphereBitmap stays with the sky
                    // texture.
                    scaledBitmap.recycle();
                }
                // The decoded source is recycled once the scaled copy has been drawn onto
                // sphereBitmap.
                imageBitmap.recycle();

            }

        } catch (Exception ignored) {

        }


        // Decoded resources are requested mutable. For the second needle this matters, because
        // updateTimeBitmap paints over that bitmap in place.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        Material clockNumberMaterial = new Material();
        clockNumberMaterial.enableLighting(true);
        clockNumberMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        try {
            clockNumberMaterial.addTexture(new Texture("clockNumberTexture",
                    BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_clock_number, options)));
        } catch (ATexture.TextureException e) {
        }
        clockNumberMaterial.setColorInfluence(0);

        // Analog overlays are 3.5-unit squares centred at the origin, so the numbers and the three
        // hands share one pivot and turn through setRotZ.
        mAnalogNumber = new Plane(3.5f, 3.5f, 1, 1);
        mAnalogNumber.setMaterial(clockNumberMaterial);
        mAnalogNumber.setBackSided(false);
        mAnalogNumber.setColor(0xffffff);
        mAnalogNumber.setTransparent(true);
        mAnalogNumber.setPosition(0, 0, 0.3);
        mAnalogNumber.setScaleX(1.0f);
        mAnalogNumber.setScaleY(1.0f);
        getCurrentScene().addChild(mAnalogNumber);
        mAnalogNumber.setRotY(180);

        BitmapFactory.Options secondNeedleOptions = new BitmapFactory.Options();
        secondNeedleOptions.inMutable = true;

        Material secondMaterial = new Material();
        secondMaterial.enableLighting(true);
        secondMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        // Kept in a field because updateTimeBitmap tints this bitmap and onDrawFrame re-uploads it
        // into mSecondNeedleTexture.
        mSecondNeedleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_second_needle, secondNeedleOptions);
        mSecondNeedleTexture = new Texture("secondTexture", mSecondNeedleBitmap);
        try {
            secondMaterial.addTexture(mSecondNeedleTexture);
        } catch (ATexture.TextureException e) {
        }
        secondMaterial.setColorInfluence(0);

        mAnalogSecondNeedle = new Plane(3.5f, 3.5f, 1, 1);
        mAnalogSecondNeedle.setMaterial(secondMaterial);
        mAnalogSecondNeedle.setBackSided(false);
        mAnalogSecondNeedle.setColor(0xffffff);
        mAnalogSecondNeedle.setTransparent(true);
        mAnalogSecondNeedle.setPosition(0, 0, 0.3);
        mAnalogSecondNeedle.setScaleX(1.0f);
        mAnalogSecondNeedle.setScaleY(1.0f);
        getCurrentScene().addChild(mAnalogSecondNeedle);
        mAnalogSecondNeedle.setRotY(180);
        // The Z rotations set here only hold until the first updateTimeBitmap run sets real angles
        // from the clock.
        mAnalogSecondNeedle.setRotZ(180);

        BitmapFactory.Options hourOptions = new BitmapFactory.Options();
        hourOptions.inMutable = true;

        Material hourMaterial = new Material();
        hourMaterial.enableLighting(true);
        hourMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        try {
            hourMaterial.addTexture(new Texture("hourTexture",
                    BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_hour_needle, hourOptions)));
        } catch (ATexture.TextureException e) {
        }
        hourMaterial.setColorInfluence(0);

        mAnalogHourNeedle = new Plane(3.5f, 3.5f, 1, 1);
        mAnalogHourNeedle.setMaterial(hourMaterial);
        mAnalogHourNeedle.setBackSided(false);
        mAnalogHourNeedle.setColor(0xffffff);
        mAnalogHourNeedle.setTransparent(true);
        mAnalogHourNeedle.setPosition(0, 0, 0.3);
        mAnalogHourNeedle.setScaleX(1.0f);
        mAnalogHourNeedle.setScaleY(1.0f);
        getCurrentScene().addChild(mAnalogHourNeedle);
        mAnalogHourNeedle.setRotY(180);
        mAnalogHourNeedle.setRotZ(90);

        BitmapFactory.Options minuteOptions = new BitmapFactory.Options();
        minuteOptions.inMutable = true;

        Material minuteMaterial = new Material();
        minuteMaterial.enableLighting(true);
        minuteMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        try {
            minuteMaterial.addTexture(new Texture("minuteTexture",
                    BitmapFactory.decodeResource(getContext().getResources(), R.drawable.analog_minute_needle, minuteOptions)));
        } catch (ATexture.TextureException e) {
        }

        minuteMaterial.setColorInfluence(0);

        mAnalogMinuteNeedle = new Plane(3.5f, 3.5f, 1, 1);
        mAnalogMinuteNeedle.setMaterial(minuteMaterial);
        mAnalogMinuteNeedle.setBackSided(false);
        mAnalogMinuteNeedle.setColor(0xffffff);
        mAnalogMinuteNeedle.setTransparent(true);
        mAnalogMinuteNeedle.setPosition(0, 0, 0.3);
        mAnalogMinuteNeedle.setScaleX(1.0f);
        mAnalogMinuteNeedle.setScaleY(1.0f);
        getCurrentScene().addChild(mAnalogMinuteNeedle);
        mAnalogMinuteNeedle.setRotY(180);
        mAnalogMinuteNeedle.setRotZ(0);

        Material earthMat = new Material();
        earthMat.enableLighting(true);
        earthMat.setDiffuseMethod(new DiffuseMethod.Lambert());

        BitmapFactory.Options earthOptions = new BitmapFactory.Options();
        earthOptions.inMutable = true;
        Bitmap earthImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walk_earth, earthOptions);
        Texture earthTex = new Texture("earthTexture", earthImageBitmap);
        try {
            earthMat.addTexture(earthTex);
            earthMat.setColorInfluence(0);
        } catch (ATexture.TextureException e) {}

        mFitEarth = new Plane(3.3f, 3.3f, 1, 1);
        mFitEarth.setMaterial(earthMat);
        mFitEarth.setBackSided(false);
        mFitEarth.setColor(0xffffff);
        mFitEarth.setTransparent(true);
        mFitEarth.setPosition(0, 0, 0.3);
        mFitEarth.setScaleX(1.0f);
        mFitEarth.setScaleY(1.0f);
        getCurrentScene().addChild(mFitEarth);
        mFitEarth.setRotY(180);


        Material fitMat = new Material();
        fitMat.enableLighting(true);
        fitMat.setDiffuseMethod(new DiffuseMethod.Lambert());

        BitmapFactory.Options fitOptions = new BitmapFactory.Options();
        fitOptions.inMutable = true;
        // A blank 256 × 256 bitmap that updateTimeBitmap fills with the step count and activity
        // arcs.
        mFitDataBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        mFitDataTexture = new Texture("fitTexture", mFitDataBitmap);

        try {
            fitMat.addTexture(mFitDataTexture);
            fitMat.setColorInfluence(0);
        } catch (ATexture.TextureException e) {}

        mFitData = new Plane(3.3f, 3.3f, 1, 1);
        mFitData.setMaterial(fitMat);
        mFitData.setBackSided(false);
        mFitData.setColor(0xffffff);
        mFitData.setTransparent(true);
        mFitData.setPosition(0, 0, 0.3);
        mFitData.setScaleX(1.0f);
        mFitData.setScaleY(1.0f);
        getCurrentScene().addChild(mFitData);
        mFitData.setRotY(180);

        Material humanMat = new Material();
        humanMat.enableLighting(true);
        humanMat.setDiffuseMethod(new DiffuseMethod.Lambert());

        BitmapFactory.Options humanOptions = new BitmapFactory.Options();
        humanOptions.inMutable = true;
        Bitmap humanImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walk_human, humanOptions);
        Texture humanTex = new Texture("humanTexture", humanImageBitmap);
        try {
            humanMat.addTexture(humanTex);
            humanMat.setColorInfluence(0);
        } catch (ATexture.TextureException e) {}

        mFitHuman = new Plane(3.3f, 3.3f, 1, 1);
        mFitHuman.setMaterial(humanMat);
        mFitHuman.setBackSided(false);
        mFitHuman.setColor(0xffffff);
        mFitHuman.setTransparent(true);
        mFitHuman.setPosition(0, 0, 0.3);
        mFitHuman.setScaleX(1.0f);
        mFitHuman.setScaleY(1.0f);
        getCurrentScene().addChild(mFitHuman);
        mFitHuman.setRotY(180);




        Material timeSphereMaterial = new Material();
        timeSphereMaterial.enableLighting(true);
        timeSphereMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        // 256 × 128 matches the 2:1 shape of the time plane (1 × 0.5 scaled by 2), so the digits
        // are not stretched.
        mTimeBitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);

        mTimeTexture = new Texture("timeTexture", mTimeBitmap);
        try {
            timeSphereMaterial.addTexture(mTimeTexture);
        } catch (ATexture.TextureException t) {}
        timeSphereMaterial.setColorInfluence(0);

        mTime = new Plane(1f, 0.5f, 1, 1);
        mTime.setMaterial(timeSphereMaterial);
        mTime.setBackSided(false);
        mTime.setColor(0xffffff);
        mTime.setTransparent(true);
        // Placed from mTranslateX/mTranslateY; onDrawFrame sets this position again on every
        // interactive frame.
        mTime.setPosition(mTranslateX, mTranslateY, 0.3);
        mTime.setScaleX(2.0f);
        mTime.setScaleY(2.0f);
        getCurrentScene().addChild(mTime);
        mTime.setRotY(180);


        // The manager needs the renderer itself; onRender draws through it rather than through the
        // plain scene render.
        mEffects = new PostProcessingManager(this);
        mRenderPass = new RenderPass(getCurrentScene(), getCurrentCamera(), 0);
        mEffects.addPass(mRenderPass);

        mGreyScalePass = new GreyScalePass();
        // Starts off screen; onAmbientModeChanged decides when grey-scale output goes to the
        // display.
        mGreyScalePass.setRenderToScreen(false);
        mEffects.addPass(mGreyScalePass);
    }


    @Override
    public void updateSkyTexture(Uri imageUri) {
        super.updateSkyTexture(imageUri);
    }

    @Override
    public void updateSkyTexture(Bitmap bitmap) {
        // Unlike initScene, the new image is stretched to fill the whole 512 × 256 area, without
        // keeping its aspect ratio and without mirroring.
        super.updateSkyTexture(bitmap);
        if (bitmap != null) {
            try {
                int resizeWidth = mMaxTextureSize;
                int resizeHeight = mMaxTextureSize / 2;

                if (512 < resizeWidth) {
                    resizeWidth = 512;
                }

                resizeHeight = resizeWidth / 2;

                Bitmap sphereBitmap = Bitmap.createBitmap(resizeWidth, resizeHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sphereBitmap);
                canvas.drawColor(Color.WHITE);


                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, false);

                if (scaledBitmap != null) {
                    canvas.drawBitmap(scaledBitmap, 0, 0, null);

                    // Reuses the existing sky texture object and asks the texture manager to
                    // upload the new pixels.
                    mSkyTexture.setBitmap(sphereBitmap);
                    mTextureManager.replaceTexture(mSkyTexture);
                    scaledBitmap.recycle();
                }
                // The caller's bitmap is recycled here, so the caller must not use it after this
                // call. Any exception leaves the previous sky in place.
                bitmap.recycle();

            } catch (Exception ignored) {

            }
        }
    }


    @Override
    public void onTouchEvent(MotionEvent me) {
        super.onTouchEvent(me);
    }


    @Override
    protected void onRender(double deltaTime) {
        super.onRender(deltaTime);

        // Rendering goes through the post-processing chain so that the grey-scale pass can act on
        // the scene.
        mEffects.render(deltaTime);
    }

    /**
     * Each call starts a new thread. Runs are serialised by locking the renderer, and each one
     * only draws into bitmaps and then sets mShouldUpdateTexture for the GL thread.
     */
    public void updateTimeBitmap() {

        new Thread(new Runnable() {
            @Override
            public void run() {
            // Two overlapping runs would otherwise draw into the same canvases and lazily create
            // the same paints at the same time.
            synchronized (Renderer.this) {


                if (mSecondPaint == null) {
                    mSecondPaint = new Paint();
                    mSecondPaint.setColorFilter(new PorterDuffColorFilter(0x88ff0000, PorterDuff.Mode.SRC_IN));
                    mSecondPaint.setAntiAlias(true);
                }

                // Canvas creation acts as a once-only marker, which is why the second-needle tint
                // below happens only on the first run.
                if (mTimeCanvas == null) {
                    mTimeCanvas = new Canvas(mTimeBitmap);
                    mFitDataTimeCanvas = new Canvas(mFitDataBitmap);
                    mSecondCanvas = new Canvas(mSecondNeedleBitmap);
                    // Draws the needle over itself through a SRC_IN filter, so every
                    // non-transparent pixel becomes red at 0x88 alpha times its own alpha, while
                    // its shape is kept.
                    mSecondCanvas.drawBitmap(mSecondNeedleBitmap, 0, 0, mSecondPaint);
                }

                if (mTextPaint == null) {


                    mTextPaint = new Paint();
                    mTextPaint.setColor(Color.WHITE);
                    mTextPaint.setTextSize(60);
                    mTextPaint.setAntiAlias(true);
                    mTextPaint.setShadowLayer(3, 0, 0, 0x99000000);
                    mTextPaint.setTypeface(Typeface.SANS_SERIF);
                    mTextPaint.setStyle(Paint.Style.FILL);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                }


                if (mFitTextPaint == null) {
                    mFitTextPaint = new Paint();
                    mFitTextPaint.setColor(0xff474747);
                    mFitTextPaint.setTextSize(25);
                    mFitTextPaint.setAntiAlias(true);
                    mFitTextPaint.setTypeface(Typeface.SANS_SERIF);
                    mFitTextPaint.setStyle(Paint.Style.FILL);
                    mFitTextPaint.setTextAlign(Paint.Align.CENTER);
                }



                if (mFitCirclePaint == null) {
                    mFitCirclePaint = new Paint();
                    mFitCirclePaint.setColor(0xffbb7206);
                    mFitCirclePaint.setAntiAlias(true);
                    mFitCirclePaint.setStyle(Paint.Style.STROKE);
                    mFitCirclePaint.setStrokeWidth(11);

                }


                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                if (mDateFormat == null) {
                    mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    mDateFormatAmbient = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                }

                Calendar cal = Calendar.getInstance();
                Date now = new Date();

                Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
                // Moves the baseline so the text is centred vertically; with ascent −56 and
                // descent 14, off = 21, and the baseline falls at 64 + 21 = 85 in the 128-high
                // bitmap.
                float off = -1 * (metrics.ascent + metrics.descent) / 2;

                // Clears to fully transparent first, because drawText only adds pixels and the
                // previous time would show through.
                mTimeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                String timeString;
                if (inAmbientMode) {
                    timeString = mDateFormatAmbient.format(now);
                } else {
                    timeString = mDateFormat.format(now);
                }
                mTimeCanvas.drawText(timeString, mTimeCanvas.getWidth() / 2, mTimeCanvas.getHeight() / 2 + off, mTextPaint);

                cal.setTime(now);

                // HOUR (0–11) drives the 12-hour analog hand; HOUR_OF_DAY (0–23) drives the
                // 24-hour fitness dial.
                float hour = cal.get(Calendar.HOUR);
                float hourofday = cal.get(Calendar.HOUR_OF_DAY);
                float minutes = cal.get(Calendar.MINUTE);
                float second = cal.get(Calendar.SECOND);

                // Degrees clockwise from 12: at 3:30 the hour hand is 3 × 30 + 0.5 × 30 = 105°,
                // the minute hand 6 × 30 = 180°, and the second hand 6° per second.
                mAnalogHourNeedle.setRotZ((hour * 30) + 0.5 * minutes);
                mAnalogMinuteNeedle.setRotZ(6 * minutes);
                mAnalogSecondNeedle.setRotZ(6 * second);

                // One full turn per day, at 15° per hour: 18:30 gives 15 × 18.5 = 277.5°. The same
                // angle is the sweep of the ring up to now.
                double humanRotate = 15 * ((minutes / 60) + hourofday);
                mFitHuman.setRotZ(humanRotate);



                if (isTinyFitnessMode) {
                    int aTySize = mActivityTypeArray.size();
                    int aTiSize = mActivityTimeArray.size();

                    // Types and timestamps are paired by index, so the ring is redrawn only when
                    // the two lists have equal length; otherwise the fitness bitmap keeps its last
                    // content.
                    if (aTySize == aTiSize) {

                    metrics = mFitTextPaint.getFontMetrics();
                    off = -1 * (metrics.ascent + metrics.descent) / 2;

                    mFitDataTimeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // The step count sits 20 px above the centre of the 256 bitmap; a value of
                    // 1234.9 is shown as 1234.
                    mFitDataTimeCanvas.drawText("" + (int)mStepCount, mFitDataTimeCanvas.getWidth() / 2, mFitDataTimeCanvas.getHeight() / 2 + off - 20, mFitTextPaint);

                    // 指定した角度分、円を描画
                    RectF rectangle = new RectF(58, 56, 198, 196);




                    // The ring is a 140 px circle centred at (128, 126). In Canvas angles 90°
                    // points straight down, so midnight sits at the bottom and arcs sweep
                    // clockwise. With no records, a single grey arc covers the day so far.
                    if (aTySize == 0) {
                        // 無計測
                        mFitCirclePaint.setColor(getColorFromActivityType(UNKNOWN));
                        mFitDataTimeCanvas.drawArc(rectangle, 90, (float)humanRotate, false, mFitCirclePaint);
                    } else {
                        ArrayList<Float> calcAngle = new ArrayList<Float>();
                        ArrayList<Integer> calcColor = new ArrayList<Integer>();

                        // Turns each record's timestamp into its angle on the 24-hour dial, using
                        // the same 15°-per-hour rule as humanRotate.
                        for (int i = 0; i < aTySize; i++) {
                            cal.setTimeInMillis(mActivityTimeArray.get(i));
                            hourofday = cal.get(Calendar.HOUR_OF_DAY);
                            minutes = cal.get(Calendar.MINUTE);
                            float angle = 15 * ((minutes / 60) + hourofday);
                            calcAngle.add(angle);
                            calcColor.add(getColorFromActivityType(mActivityTypeArray.get(i)));
                        }

                        // Arc i runs from record i−1 to record i in the colour of record i−1, and
                        // the first arc from midnight is grey. For example, walking at 06:00 and
                        // still at 08:00 give a grey arc 90°→180° and an orange arc 180°→210°.
                        for (int i = 0; i < aTySize; i++) {

                            if (i == 0) {
                                mFitCirclePaint.setColor(getColorFromActivityType(UNKNOWN));
                                mFitDataTimeCanvas.drawArc(rectangle, 90, calcAngle.get(i), false, mFitCirclePaint);
                            } else {

                                mFitCirclePaint.setColor(calcColor.get(i - 1));
                                float angle = 90 + calcAngle.get(i - 1);
                                // Keeps start angles within 360: a record at 20:00 has angle 300,
                                // so its arc starts at 390 − 360 = 30.
                                if (360 < angle) {
                                    angle = angle - 360;
                                }
                                mFitDataTimeCanvas.drawArc(rectangle, angle, calcAngle.get(i) - calcAngle.get(i - 1), false, mFitCirclePaint);
                            }
                        }
                            // The last recorded activity fills from its own time up to now; with
                            // the example above at 09:00, a grey arc from 210° sweeps 135 − 120 =
                            // 15°.
                            mFitCirclePaint.setColor(calcColor.get(aTySize - 1));

                            float angle = 90f + calcAngle.get(aTySize - 1);
                            if (360 < angle) {
                                angle = angle - 360;
                            }
                            mFitDataTimeCanvas.drawArc(rectangle, angle, (float)humanRotate - calcAngle.get(aTySize - 1), false, mFitCirclePaint);

                    }
                    }
                }

                // Set only after all drawing is done, so onDrawFrame uploads complete bitmaps.
                mShouldUpdateTexture = true;
            }
            }
        }).start();
    }


    /**
     * Orange for walking and on foot, teal for bicycle, deep pink for running, and grey for
     * vehicle, still, tilting, unknown and any unlisted code.
     */
    private int getColorFromActivityType(int type) {
        int color = 0xffa2a2a2;

        if (type == UNKNOWN || type == IN_VEHICLE) {
            color = 0xffa2a2a2;
        } else if (type == ON_BICYCLE) {
            color = 0xff4bc5ab;
        } else if (type == RUNNING) {
            color = 0xffc1175a;
        } else if (type == ON_FOOT) {
            color = 0xffff9000;
        } else if (type == STILL || type == TILTING) {
            color = 0xffa2a2a2;
        } else if (type == WALKING) {
            color = 0xffff9000;
        }
        return color;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {

        /*
         * Dummy Threadをリセット
         */
        mResetThread.interrupt();
        // The previous sleeper has just been interrupted, and a new one starts on every frame.
        mResetThread = null;
        mResetThread = new Thread(mResetRunnable);
        mResetThread.start();


        // Post-increment makes the check fire when the counter already equals the frame rate, so a
        // redraw comes every mFrameRate + 1 frames and the counter restarts at 0.
        if (mFrameCount++ >= mFrameRate) {
            mFrameCount = 0;
            updateTimeBitmap();
        }


        // Runs on the GL thread, where texture uploads have to happen; all three textures are
        // replaced together after any redraw.
        if (mShouldUpdateTexture) {
        /*
         * bitmapが更新されたのでテクスチャを更新
         */
            mTimeTexture.setBitmap(mTimeBitmap);
            mTextureManager.replaceTexture(mTimeTexture);

            mFitDataTexture.setBitmap(mFitDataBitmap);
            mTextureManager.replaceTexture(mFitDataTexture);

            mSecondNeedleTexture.setBitmap(mSecondNeedleBitmap);
            mTextureManager.replaceTexture(mSecondNeedleTexture);

            mShouldUpdateTexture = false;
        }

        if (!inAmbientMode) {


            // Fitness view: the clock planes are hidden and the sky is tilted and pushed back to
            // fixed values instead of using mAngleX and mTranslateZ.
            if (isTinyFitnessMode) {

                mFitEarth.setVisible(true);
                mFitHuman.setVisible(true);
                mFitData.setVisible(true);

                mTime.setVisible(false);
                mAnalogNumber.setVisible(false);
                mAnalogHourNeedle.setVisible(false);
                mAnalogMinuteNeedle.setVisible(false);
                mAnalogSecondNeedle.setVisible(false);
                mSphere.setRotX(-90d);
                mSphere.setZ(-3.368d);
            } else {

                mFitEarth.setVisible(false);
                mFitHuman.setVisible(false);
                mFitData.setVisible(false);

                // style 0 is the digital face
                if (mWatchFaceStyle == 0) {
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

                // In the normal view the sphere follows the shared angle and depth values each
                // frame, undoing the fitness-mode tilt.
                mSphere.setRotX(mAngleX);
                mSphere.setZ(mTranslateZ);


            }
            if (!isVisibleCard) {
                    // The turn is -0.5° per frame in fitness mode and +0.5° otherwise, and only
                    // while no peek card is shown.
                    if (isTinyFitnessMode) {
                        mSphere.setRotY(mSphere.getRotY() - 0.5d);
                    } else {
                        mSphere.setRotY(mSphere.getRotY() + 0.5d);
                    }
            }

                // Re-applied every interactive frame so the digital time follows any change to the
                // translate values.
                mTime.setPosition(mTranslateX, mTranslateY, 0.3);
        } else {

            // Ambient always shows the clock, never the fitness view, and leaves the sphere's
            // rotation and position as they were.
            mFitEarth.setVisible(false);
            mFitHuman.setVisible(false);
            mFitData.setVisible(false);

            if (mWatchFaceStyle == 0) {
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
                // The second hand is hidden in ambient, where the time bitmap is also drawn
                // without seconds.
                mAnalogSecondNeedle.setVisible(false);
            }
        }
        // Called last, so the visibility and transform changes above take effect in this same
        // frame.
        super.onDrawFrame(glUnused);
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        super.onAmbientModeChanged(inAmbientMode);
        this.inAmbientMode = inAmbientMode;
        if (inAmbientMode) {
            // Low-bit or burn-in-protected ambient hides the sky completely and turns the
            // grey-scale pass off; both inner branches do the same.
            if (isLowBitAmbient() || isProtectAmbient()) {
                if (isLowBitAmbient()) {
                    mGreyScalePass.setRenderToScreen(false);
                    mSphere.setVisible(false);
                } else if (isProtectAmbient()){
                    mGreyScalePass.setRenderToScreen(false);
                    mSphere.setVisible(false);
                }
            } else {
                // Otherwise the sky stays visible and is drawn in grey scale, except on one
                // specific device model, which keeps the pass off.
                String deviceName = Build.MODEL;
                if (deviceName != null && !TextUtils.isEmpty(deviceName) && "Moto 360".equals(deviceName)) {
                    mGreyScalePass.setRenderToScreen(false);
                } else {
                    mGreyScalePass.setRenderToScreen(true);
                }
                mSphere.setVisible(true);
            }
            // Paints are switched only if updateTimeBitmap has already created them; the change
            // applies from the next redraw.
            if (mTextPaint != null) {
                mTextPaint.setAntiAlias(false);
            }
            if (mSecondPaint != null) {
                mSecondPaint.setAntiAlias(false);
            }
        } else {
            mSphere.setVisible(true);
            mGreyScalePass.setRenderToScreen(false);
            if (mTextPaint != null) {
                mTextPaint.setAntiAlias(true);
            }
            if (mSecondPaint != null) {
                mSecondPaint.setAntiAlias(true);
            }
        }
        // Forces a redraw on the next frame, as long as the refresh rate is at least the
        // frame-rate threshold that onDrawFrame compares against.
        mFrameCount = (int) getRefreshRate();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible && !isInAmbientMode() && !isVisibleCard) {

        }

    }


    @Override
    public void onTimeTick() {
        // The same forcing as in onAmbientModeChanged, so a time tick causes the clock bitmaps to
        // be redrawn promptly.
        mFrameCount = (int) getRefreshRate();
    }

    @Override
    public void onPeekCardPositionUpdate(Rect rect) {
        super.onPeekCardPositionUpdate(rect);
        // Any non-zero height counts as a visible card, which stops the sky from turning in
        // onDrawFrame.
        isVisibleCard = (rect.height() != 0);
        if (!isInAmbientMode() && !isVisibleCard) {

        }


    }
}
