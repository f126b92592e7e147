/*
 * Shows a photo sphere that spins slowly behind three stacked square planes and a hidden clock
 * plane, and keeps a step count and an activity-history ring up to date. The fragment creates a
 * BasicRenderer and passes texture, angle and offset changes to it, dropping them while no
 * renderer exists. Each time the frame counter passes mFrameRate, onDrawFrame starts a background
 * thread that redraws the clock and ring bitmaps and raises mShouldUpdateTexture. The following
 * frame uploads those bitmaps on the GL thread. A pending share request is served in that same
 * upload step by reading the framebuffer into mCache through savePixels.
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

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

/**
 * フラグメント
 */
public class FitTinyPlanetFragment extends BaseFragment {

    /**
     * Set in onCreate by casting the host activity, so the fragment must be attached to a
     * MainActivity or the cast throws.
     */
    private MainActivity mActivity;        // メイン アクティビティ

    /**
     * Step total written by outside code and drawn as text in the middle of the ring each time
     * updateTimeBitmap runs, so a new value shows only at the next redraw.
     */
    public int mStepCount = 0;

    /**
     * 用途：onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity)getActivity();
    }

    /**
     * 用途：onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 用途：球体テクスチャの更新
     */
    public void updateSkyTexture(Uri uri) {
        // This call and the setters below are ignored while mRenderer is null, so values set
        // before the renderer exists are not kept.
        if (mRenderer != null) mRenderer.updateSkyTexture(uri);
    }

    /**
     * 用途：角度・位置の設定
     * @param angleX
     */
    public void setAngleX(float angleX){
        // The angle passed here is stored in the renderer's mAngleY field.
        if (mRenderer != null) mRenderer.mAngleY = angleX;
    }
    public void setTranslateX(float translateX){
        if (mRenderer != null) mRenderer.mTranslateX = translateX;
    }
    public void setTranslateY(float translateY){
        if (mRenderer != null) mRenderer.mTranslateY = translateY;
    }
    public void setTranslateZ(float translateZ){
        if (mRenderer != null) mRenderer.mTranslateZ = translateZ;
    }

    /**
     * レンダラー生成
     * @return
     */
    @Override
    protected ABasicRenderer createRenderer() {
        // The renderer is given the host activity as its context.
        return new BasicRenderer(getActivity());
    }

    /**
     * Raised by setSharePrepare and cleared by the renderer once it has captured a frame into
     * mCache.
     */
    private boolean mShare = false;
    /**
     * Holds the last captured frame. It stays null until a share request has been served, and each
     * new capture replaces the reference.
     */
    private Bitmap mCache = null;

    /**
     * Only raises the request. The capture happens on the GL thread at the next texture upload in
     * onDrawFrame.
     */
    public void setSharePrepare(boolean share){
        mShare = share;
    }
    /**
     * Returns whatever was captured last, which may be null or an older frame if the latest
     * request has not been served yet.
     */
    public Bitmap getCache(){
        return mCache;
    }


    /**
     * Reads a w by h block of the current GL framebuffer and turns it into an ARGB bitmap. It must
     * run on the thread that owns the GL context, as it does when onDrawFrame calls it.
     */
    public Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {

        // Room for y+h full rows, because glReadPixels below starts at row 0 and reads y+h rows.
        int b[] = new int[(y+h) * w];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);

        // GL returns rows from bottom to top, with each pixel as R, G, B, A bytes.
        gl.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        // RGBA を ARGB に並べ替え、上下を反転する
        for (int i=0, k=0; i<h; i++, k++) {

            for(int j=0; j<w; j++) {
                int pix = b[i*w+j];
                // Read as an int, the RGBA bytes put red in the low byte and blue in bits 16 to
                // 23. Swapping those two bytes while keeping alpha and green gives Android's ARGB
                // layout.
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0xff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;
                // Row i goes to row h-1-i, so the bottom GL row (i=0) becomes the last bitmap row
                // and the image comes out upright.
                bt[(h-k-1)*w+j] = pix1;
            }

        }

        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    }



    /**
     * Renderer
     */
    private final class BasicRenderer extends ABasicRenderer implements OnObjectPickedListener {

        /**
         * Activity type codes stored in the saved type list. getColorFromActivityType maps each
         * code to a ring colour.
         */
        private static final int IN_VEHICLE = 0;
        private static final int ON_BICYCLE = 1;
        private static final int ON_FOOT = 2;
        private static final int STILL = 3;
        private static final int UNKNOWN = 4;
        private static final int TILTING = 5;
        private static final int WALKING = 7;
        private static final int RUNNING = 8;

        /**
         * Parallel lists loaded in the constructor. Entry i holds an activity type and its start
         * time in epoch milliseconds, and the ring is drawn only when both lists have the same
         * length.
         */
        public ArrayList<Integer> mActivityTypeArray = new ArrayList<Integer>();
        public ArrayList<Long> mActivityTimeArray = new ArrayList<Long>();

        private Object3D mSphere;            // 球
        private Object3D mFitEarth;            // 地球
        private Object3D mFitHuman;            // 人
        private Object3D mFitData;            // フィットデータ
        private Object3D mTime;            // 時刻
        /**
         * Created lazily on the first updateTimeBitmap run, wrapping mTimeBitmap and
         * mFitDataBitmap, which initScene must already have created.
         */
        private Canvas mTimeCanvas;        // 時刻描画Canvas
        private Canvas mFitDataTimeCanvas;        // フィットデータ描画Canvas

        private Bitmap mTimeBitmap;        // 時刻ビットマップ
        private Bitmap mFitDataBitmap;        // フィットデータビットマップ
        private Texture mSkyTexture;        // 球体テクスチャ
        private Texture mTimeTexture;        // 時刻テクスチャ
        private Texture mFitDataTexture;        // フィットデータテクスチャ

        /**
         * Device texture limit read in initScene. Both sky texture paths use the smaller of this
         * value and 512 as the width.
         */
        private int mMaxTextureSize;        // テクスチャ最大サイズ
        private Paint mTextPaint;        // テキストペイント
        private Paint mFitTextPaint;        // テキストペイント
        private Paint mFitCirclePaint;        // 円ペイント

        /**
         * Counts frames since the last clock redraw. onDrawFrame compares it to mFrameRate, and
         * onTimeTick and onAmbientModeChanged set it to the refresh rate to bring the redraw
         * forward.
         */
        private int mFrameCount;                        // フレームカウント
        private ObjectColorPicker mPicker;                // オブジェクトピッカー
        /**
         * Set by the drawing thread once both bitmaps are ready, and cleared by onDrawFrame after
         * it uploads them on the GL thread.
         */
        private boolean mShouldUpdateTexture;            // テクスチャ更新通知フラグ
        private SimpleDateFormat mDateFormat;        // 日付フォーマッター
        private SimpleDateFormat mDateFormatAmbient;        // 日付フォーマッター

        private float[] mCenterPosition = new float[2];    // 中心位置

        /**
         * When true, the clock text uses HH:mm instead of HH:mm:ss.
         */
        private boolean inAmbientMode = false;

        private DisplayMetrics mDisplayMetrics;            // ディスプレイメトリクス
        private Setting mSetting;            // 設定管理


        /**
         * コンストラクタ
         *
         * @param context
         */
        public BasicRenderer(Context context) {
            super(context);
            mDisplayMetrics = context.getResources().getDisplayMetrics();
            // Uses integer division, so a 400 by 400 display gives (100, 200).
            mCenterPosition[0] = mDisplayMetrics.widthPixels / 4;
            mCenterPosition[1] = mDisplayMetrics.heightPixels / 2;
            mSetting = new Setting(context);
            // Activity history is read back from saved settings through string resource keys. The
            // two list sizes are compared later in updateTimeBitmap, not here.
            mActivityTypeArray = mSetting.getIntegerArrayFromString(R.string.pref_activity_types);
            mActivityTimeArray = mSetting.getLongArrayFromString(R.string.pref_activity_times);
        }
        /**
         * 用途：初期化処理
         */
        @Override
        public void initScene() {

            //	オブジェクトピッカー生成
            mPicker = new ObjectColorPicker(this);
            // The picker calls back to onObjectPicked for registered objects, and only mTime is
            // registered below.
            mPicker.setOnObjectPickedListener(this);

            //	デバイス機能最大テクスチャサイズ取得
            Capabilities cap = Capabilities.getInstance();
            // Read before any texture is built, because both sky texture paths cap their width
            // with it.
            mMaxTextureSize = cap.getMaxTextureSize();

            //	カメラ生成
            getCurrentCamera().setPosition(0, 0, 1.5);
            // The camera sits 1.5 units in front of the origin with a wide 110-degree field of
            // view.
            getCurrentCamera().setLookAt(0, 0, 0);
            getCurrentCamera().setFarPlane(1000);
            getCurrentCamera().setFieldOfView(110);


            //	球体生成
            try {
                //	マテリアル生成
                Material material = new Material();

                Bitmap bitmap = null;

                InputStream is = null;
                // First tries a previously saved image.jpeg from the app's private files. A
                // missing file is silently ignored.
                try
                {
                    is = getContext().openFileInput("image.jpeg");

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inMutable = true;
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                }
                catch (FileNotFoundException e)
                {

                }
                finally
                {
                    if (is != null) try { is.close(); } catch (IOException ioe) {}
                }
                // Falls back to the bundled default drawable when no saved image could be decoded.
                if (bitmap == null) bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.texture_default);

                if (bitmap != null) {
                    // The texture is at most 512 wide and always half as tall. A 4096 limit gives
                    // 512 by 256, and a 256 limit gives 256 by 128.
                    int tw = mMaxTextureSize, th = mMaxTextureSize / 2;
                    if (512 < tw) tw = 512;
                    th = tw / 2;

                    Bitmap bitmapBase = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapBase);
                    canvas.drawColor(Color.TRANSPARENT);

                    // The source is scaled to the texture width, keeping its aspect ratio, and
                    // centred vertically. A 4000 by 2000 image gives height 256 and offset 0. A
                    // 4000 by 3000 image gives height 384 and offset -64, cutting 64 rows from the
                    // top and from the bottom. Shorter images leave transparent bands.
                    float scale = ((float)tw) / bitmap.getWidth();
                    int dscHeight = (int)(bitmap.getHeight() * scale);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, -1 * tw, dscHeight, true);
                    if (scaledBitmap != null) {
                        canvas.drawBitmap(scaledBitmap, 0, (th - dscHeight) / 2, null);

                        // The sphere is created only when scaling succeeds. Any failure in this
                        // block, including texture errors, is swallowed by the outer catch.
                        mSphere = new Sphere(4f, 100, 100);
                        mSphere.setRotX(90);

                        try {
                            mSkyTexture = new Texture("skySphere", bitmapBase);
                            material.addTexture(mSkyTexture);
                            material.setColorInfluence(0);
                        } catch (ATexture.TextureException tE) {
                        }
                        mSphere.setMaterial(material);
                        // Back-side rendering draws the inner faces of the sphere.
                        mSphere.setBackSided(true);
                        getCurrentScene().addChild(mSphere);

                        scaledBitmap.recycle();

                    }
                    bitmap.recycle();
                }

            } catch (Exception ex) {
            }


            {
                // The earth, ring and human planes follow one recipe: a transparent 3.3-unit
                // square at z=0.3, turned 180 degrees about Y. They therefore overlap exactly and
                // are added in that order.
                Material material = new Material();
                material.enableLighting(true);
                material.setDiffuseMethod(new DiffuseMethod.Lambert());

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Texture texture = new Texture("earthTexture", BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walk_earth, options));

                try
                {
                    material.addTexture(texture);
                    material.setColorInfluence(0);
                }
                catch (ATexture.TextureException tE) {}

                mFitEarth = new Plane(3.3f, 3.3f, 1, 1);
                mFitEarth.setMaterial(material);
                mFitEarth.setBackSided(false);
                mFitEarth.setColor(0x00ffffff);
                mFitEarth.setTransparent(true);

                mFitEarth.setPosition(0, 0, 0.3);
                mFitEarth.setScaleX(1);
                mFitEarth.setScaleY(1);
                getCurrentScene().addChild(mFitEarth);
                mFitEarth.setRotY(180);
            }

            {
                Material material = new Material();
                material.enableLighting(true);
                material.setDiffuseMethod(new DiffuseMethod.Lambert());

                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inMutable = true;
                // Blank 256 by 256 bitmap that updateTimeBitmap fills with the step count and
                // ring. The ring rectangle there assumes this size.
                mFitDataBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                mFitDataTexture = new Texture("fitTexture", mFitDataBitmap);

                try
                {
                    material.addTexture(mFitDataTexture);
                    material.setColorInfluence(0);
                }
                catch (ATexture.TextureException tE) {}

                mFitData = new Plane(3.3f, 3.3f, 1, 1);
                mFitData.setMaterial(material);
                mFitData.setBackSided(false);
                mFitData.setColor(0x00ffffff);
                mFitData.setTransparent(true);

                mFitData.setPosition(0, 0, 0.3);
                mFitData.setScaleX(1);
                mFitData.setScaleY(1);
                getCurrentScene().addChild(mFitData);
                mFitData.setRotY(180);
            }

            // human
            {
                Material material = new Material();
                material.enableLighting(true);
                material.setDiffuseMethod(new DiffuseMethod.Lambert());

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                // This human plane is the one updateTimeBitmap spins about Z to follow the time of
                // day.
                Texture texture = new Texture("humanTexture", BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walk_human, options));

                try
                {
                    material.addTexture(texture);
                    material.setColorInfluence(0);
                }
                catch (ATexture.TextureException tE) {}

                mFitHuman = new Plane(3.3f, 3.3f, 1, 1);
                mFitHuman.setMaterial(material);
                mFitHuman.setBackSided(false);
                mFitHuman.setColor(0x00ffffff);
                mFitHuman.setTransparent(true);

                mFitHuman.setPosition(0, 0, 0.3);
                mFitHuman.setScaleX(1);
                mFitHuman.setScaleY(1);
                getCurrentScene().addChild(mFitHuman);
                mFitHuman.setRotY(180);
            }


            //	時刻プレーン生成
            {
                //	マテリアル生成
                Material material = new Material();
                material.enableLighting(true);
                material.setDiffuseMethod(new DiffuseMethod.Lambert());

                //	テクスチャ+メッシュ生成
                mTimeBitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
                // The 256 by 128 bitmap matches the 2:1 shape of the 1 by 0.5 plane below, so the
                // text is not stretched.
                mTimeTexture = new Texture("timeTexture", mTimeBitmap);

                try {
                    material.addTexture(mTimeTexture);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                }
                material.setColorInfluence(0);

                mTime = new Plane(1, 0.5f, 1, 1);
                mTime.setMaterial(material);
                mTime.setBackSided(false);
                mTime.setColor(0x00ffffff);
                mTime.setTransparent(true);
                // onDrawFrame hides this plane on every frame and only keeps its position in step
                // with mTranslateX and mTranslateY.
                mTime.setPosition(mTranslateX, mTranslateY, 0.3);
                mTime.setScaleX(2);
                mTime.setScaleY(2);
                getCurrentScene().addChild(mTime);
                mTime.setRotY(180);
            }

            //	オブジェクトピッカー登録
            mPicker.registerObject(mTime);
            //	背景
            getCurrentScene().setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * 球体テクスチャを更新する
         */
        @Override
        public void updateSkyTexture(final Uri uri) {
            // Decodes the image behind the URI and swaps it into the existing mSkyTexture, so
            // initScene must have created that texture first. Any error leaves the old sky in
            // place.
            super.updateSkyTexture(uri);

                //	球体データ
                try {
                    //	球体データ作成
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inMutable = true;

                    //	Bitmapデータ作成
                    String scheme = uri.getScheme();
                    Bitmap bitmap;
                    // Content URIs are opened through the ContentResolver. Any other scheme is
                    // treated as a file path taken from the scheme-specific part.
                    if ("content".equals(scheme)) {
                        ContentResolver cr = getContext().getContentResolver();
                        InputStream input;
                        try {
                            input = cr.openInputStream(uri);
                            bitmap = BitmapFactory.decodeStream(input, null, options);
                            input.close();
                        } catch (Exception ex) {
                            bitmap = null;
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(uri.getSchemeSpecificPart(), options);
                    }

                    // Uses the same sizing and centring as initScene, but scales without
                    // filtering.
                    if (bitmap != null) {
                        int tw = mMaxTextureSize, th = mMaxTextureSize / 2;
                        if (512 < tw) tw = 512;
                        th = tw / 2;

                        Bitmap bitmapBase = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmapBase);
                        canvas.drawColor(Color.TRANSPARENT);

                        float scale = ((float)tw) / bitmap.getWidth();
                        int dscHeight = (int)(bitmap.getHeight() * scale);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, -1 * tw, dscHeight, false);
                        if (scaledBitmap != null) {
                            canvas.drawBitmap(scaledBitmap, 0, (th - dscHeight) / 2, null);

                            // replaceTexture uploads the new bitmap under the existing texture
                            // object.
                            mSkyTexture.setBitmap(bitmapBase);
                            mTextureManager.replaceTexture(mSkyTexture);
                            scaledBitmap.recycle();
                        }
                        bitmap.recycle();
                    }
                } catch (Exception ex) {
                }
        }

        /**
         * The bitmap overload is left entirely to the base class.
         */
        @Override
        public void updateSkyTexture(final Bitmap bitmap) {
            super.updateSkyTexture(bitmap);
        }

        /**
         * 時刻・フィットデータテクスチャ更新処理（スレッド）
         */
        public void updateTimeBitmap() {
            // Each call starts a new thread so the text and arc drawing stays off the GL thread.
            // The finished bitmaps are uploaded later by onDrawFrame when it sees
            // mShouldUpdateTexture.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //	描画Canvas生成
                    if (mTimeCanvas == null) {
                        // The first run creates the clock canvas, paint and formats together with
                        // the ring canvas, and later runs reuse them.
                        mTimeCanvas = new Canvas(mTimeBitmap);
                        mTextPaint = new Paint();
                        mTextPaint.setColor(Color.WHITE);
                        mTextPaint.setTextSize(60.0f);
                        mTextPaint.setAntiAlias(true);
                        mTextPaint.setShadowLayer(3, 0, 0, 0x99000000);
                        mTextPaint.setTypeface(Typeface.SANS_SERIF);
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                        mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                        mDateFormatAmbient = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

                        mFitDataTimeCanvas = new Canvas(mFitDataBitmap);
                    }
                    if (mFitTextPaint == null)
                    {
                        mFitTextPaint = new Paint();
                        mFitTextPaint.setColor(0xFF474747);
                        mFitTextPaint.setTextSize(25);
                        mFitTextPaint.setAntiAlias(true);
                        mFitTextPaint.setTypeface(Typeface.SANS_SERIF);
                        mFitTextPaint.setStyle(Paint.Style.FILL);
                        mFitTextPaint.setTextAlign(Paint.Align.CENTER);
                    }
                    if (mFitCirclePaint == null)
                    {
                        mFitCirclePaint = new Paint();
                        mFitCirclePaint.setColor(0xFFBB7206);
                        mFitCirclePaint.setAntiAlias(true);
                        mFitCirclePaint.setStyle(Paint.Style.STROKE);
                        mFitCirclePaint.setStrokeWidth(11);
                    }

                    //	時刻文字描画
                    Calendar cal = Calendar.getInstance();
                    Date now = new Date();
                    Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                    // Moving the baseline down by half of (ascent + descent) centres the glyphs on
                    // the given y. Ascent is negative, so with ascent -56 and descent 14 the shift
                    // is 21 pixels.
                    float cy = -1 * (fm.ascent + fm.descent) / 2;
                    // CLEAR mode wipes the previous text to full transparency before the redraw.
                    mTimeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    String string = "";
                    if (inAmbientMode) {
                        string = mDateFormatAmbient.format(now);
                    } else {
                        string = mDateFormat.format(now);
                    }
                    mTimeCanvas.drawText(string, mTimeCanvas.getWidth() / 2, mTimeCanvas.getHeight() / 2 + cy, mTextPaint);

                    //	人回転角度を求める
                    cal.setTime(now);
                    float h = cal.get(Calendar.HOUR_OF_DAY);
                    float m = cal.get(Calendar.MINUTE);
                    // Fifteen degrees per hour turns the human plane once every 24 hours. At 18:30
                    // the angle is 15 * 18.5 = 277.5 degrees.
                    double humanRotate = 15.0f * (h + m / 60.0f);
                    mFitHuman.setRotZ(humanRotate);

                    //	アクティビティ履歴
                    int aTySize = mActivityTypeArray.size();
                    int aTiSize = mActivityTimeArray.size();

                    // When the type and time lists differ in length, the ring bitmap is not
                    // redrawn and keeps its previous contents.
                    if (aTySize == aTiSize) {
                        //	歩数描画

                        fm = mFitTextPaint.getFontMetrics();
                        cy = -1 * (fm.ascent + fm.descent) / 2;
                        mFitDataTimeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // The step count is drawn centred horizontally, 20 pixels above the middle
                        // of the bitmap.
                        mFitDataTimeCanvas.drawText("" + FitTinyPlanetFragment.this.mStepCount, mFitDataTimeCanvas.getWidth() / 2, mFitDataTimeCanvas.getHeight() / 2 + cy - 20, mFitTextPaint);

                        float end = (float) humanRotate;
                        // A 140-pixel square near the bitmap centre. Canvas angles run clockwise
                        // from 3 o'clock, so start angle 90 puts midnight at 6 o'clock, and the
                        // arc grows with the time of day.
                        RectF rectf = new RectF(58, 56, 198, 196);

                        // With no history, the whole day so far is drawn as one arc in the UNKNOWN
                        // colour.
                        if (aTySize == 0) {
                            mFitCirclePaint.setColor(getColorFromActivityType(UNKNOWN));
                            mFitDataTimeCanvas.drawArc (rectf, 90, end, false, mFitCirclePaint);
                        } else {
                            ArrayList<Float> calcAngle = new ArrayList<>();
                            ArrayList<Integer> calcColor = new ArrayList<>();

                            // Each activity start time becomes an angle on the same
                            // 15-degrees-per-hour scale as the human plane, and its colour is
                            // stored alongside.
                            for (int i = 0; i < aTySize; i += 1) {
                                cal.setTimeInMillis(mActivityTimeArray.get(i));
                                h = cal.get(Calendar.HOUR_OF_DAY);
                                m = cal.get(Calendar.MINUTE);
                                float iRotate = 15.0f * (h + m / 60.0f);
                                calcAngle.add(iRotate);
                                calcColor.add(getColorFromActivityType(mActivityTypeArray.get(i)));
                            }

                            // 各区間を直前のアクティビティの色で描画
                            for (int i = 0; i < aTySize; i += 1) {
                                // The first segment runs from midnight to the first activity in
                                // the UNKNOWN colour. Each later segment runs from the previous
                                // activity's angle to this one in the previous activity's colour.
                                // With WALKING at 06:00, STILL at 09:00 and the time 12:00, the
                                // arcs are start 90 sweep 90 (UNKNOWN), start 180 sweep 45
                                // (WALKING), then start 225 sweep 45 (STILL), drawn after the
                                // loop.
                                if (i == 0) {
                                    mFitCirclePaint.setColor(getColorFromActivityType(UNKNOWN));
                                    mFitDataTimeCanvas.drawArc(rectf, 90, calcAngle.get(i), false, mFitCirclePaint);
                                } else {
                                    mFitCirclePaint.setColor(calcColor.get(i - 1));

                                    float angle = calcAngle.get(i - 1);
                                    // Adding the 90-degree offset and wrapping above 360 keeps the
                                    // start in range. 18:00 gives 270 + 90 = 360, left as is,
                                    // while 20:00 gives 300 + 90 = 390, reduced to 30.
                                    angle += 90;
                                    if (360 < angle) angle -= 360;
                                    mFitDataTimeCanvas.drawArc(rectf, angle, calcAngle.get(i) - calcAngle.get(i - 1), false, mFitCirclePaint);
                                }
                            }

                            mFitCirclePaint.setColor(calcColor.get(aTySize - 1));

                            float angle = calcAngle.get(aTySize - 1);
                            angle += 90;
                            if (360 < angle) angle -= 360;
                            // The final arc runs from the last activity to the current time, in
                            // that activity's colour.
                            mFitDataTimeCanvas.drawArc(rectf, angle, end - calcAngle.get(aTySize - 1), false, mFitCirclePaint);
                        }
                    }

                    // Raised only after both bitmaps are finished, so onDrawFrame uploads them on
                    // its next pass.
                    mShouldUpdateTexture = true;
                }
            }).start();
        }

        /**
         * Codes not listed here, as well as STILL and TILTING, keep the default colour, which
         * UNKNOWN and IN_VEHICLE also use. ON_FOOT and WALKING share one colour.
         */
        private int getColorFromActivityType(int type) {
            int color = 0xFFA2A2A2;
            if (type == UNKNOWN || type == IN_VEHICLE) {
                color = 0xFFA2A2A2;
            } else if (type == ON_BICYCLE) {
                color = 0xFF4BC5AB;
            } else if (type == RUNNING) {
                color = 0xFFC1175A;
            } else if (type == ON_FOOT) {
                color = 0xFFFF9000;
            } else if (type == STILL || type == TILTING) {
                //	既定色
            } else if (type == WALKING) {
                color = 0xFFFF9000;
            }

            return color;
        }

        /**
         * 用途：サーフェス生成
         *
         * @param gl
         * @param config
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            super.onSurfaceCreated(gl, config);
        }

        /**
         * 用途：フレーム描画
         *
         * @param glUnused
         */
        @Override
        public void onDrawFrame(GL10 glUnused) {
            //	テクスチャ更新タイミング
            if (mFrameCount++ >= mFrameRate) {
                // Because of the post-increment, a redraw starts when the value read already
                // equals mFrameRate, so it happens once every mFrameRate + 1 frames. With
                // mFrameRate 30 that is every 31st frame.
                mFrameCount = 0;
                updateTimeBitmap();
            }

            // Textures are uploaded here because uploading needs the GL thread, while the drawing
            // thread only prepares the bitmaps.
            if (mShouldUpdateTexture) {
                //	テクスチャ再生成
                mTimeTexture.setBitmap(mTimeBitmap);
                mTextureManager.replaceTexture(mTimeTexture);

                mFitDataTexture.setBitmap(mFitDataBitmap);
                mTextureManager.replaceTexture(mFitDataTexture);

                //	フラグ下げる
                mShouldUpdateTexture = false;

                // A pending share is captured in the same pass as the texture upload, before
                // super.onDrawFrame renders the scene. The flag is cleared so each request saves
                // one frame.
                if (mShare) {
                    mShare = false;
                    mCache = savePixels(0, 0, mViewportWidth, mViewportHeight, glUnused);
                }
            }

            {
                // Every frame shows the three stacked planes and hides the clock plane.
                mFitEarth.setVisible(true);
                mFitHuman.setVisible(true);
                mFitData.setVisible(true);
                mTime.setVisible(false);

                // Each frame resets the sphere's tilt to -90 and its depth to -3.368, replacing
                // the +90 set in initScene. It then turns the sphere 0.5 degrees about Y, so one
                // full turn takes 720 frames.
                mSphere.setRotX(-90);
                mSphere.setZ(-3.368);
                mSphere.setRotY(mSphere.getRotY() - 0.5);
                mTime.setPosition(mTranslateX, mTranslateY, 0.3);
            }

            //	親クラス描画
            super.onDrawFrame(glUnused);
        }

        @Override
        public void onAmbientModeChanged(boolean ambientMode){
            super.onAmbientModeChanged(ambientMode);
            inAmbientMode = ambientMode;
            // Setting the counter to the refresh rate brings the next clock redraw forward, so the
            // format change shows without waiting a full interval, provided that rate reaches
            // mFrameRate.
            mFrameCount = (int) getRefreshRate();
        }

        @Override
        public void onSurfaceDestroyed() {
            super.onSurfaceDestroyed();
        }

        /**
         * 用途：時刻更新時の処理
         */
        @Override
        public void onTimeTick() {
            // The same counter reset as for ambient changes, so each time tick requests a clock
            // redraw on an upcoming frame.
            mFrameCount = (int) getRefreshRate();
        }

        /**
         * 用途：オブジェクト取得
         *
         * @param x
         * @param y
         */
        @Override
        public void getObjectAt(float x, float y) {
            // Colour picking hands its result to onObjectPicked, which takes no action.
            mPicker.getObjectAt(x, y);
        }

        /**
         * 用途：タッチ時の処理（タッチ位置にあるオブジェクト情報などを取りたいときはこちらで処理）
         *
         * @param object
         */
        @Override
        public void onObjectPicked(Object3D object) {
        }
    }
}
