/*
 * Draws an animated scene onto a Canvas supplied by the caller. The layers are a background bitmap
 * that can be panned by scrolling, a set of falling leaf sprites held as BalloonEffect objects
 * that can drift with device tilt, a hanging clock that can be dragged down and then bounces, and
 * a fog or dust overlay that the finger wipes away. Almost all state is static and shared.
 * onSharedPreferenceChanged copies the preferences into fields and raises image_load and scaling.
 * The next onDraw then decodes and rescales the bitmaps, and every later frame draws the
 * background, leaves, clock and overlay in that order. onTouch feeds the scroll gesture, the clock
 * drag and the wipe path, and Destroy releases the bitmaps and the sensor listener.
 */
package com.LannoNex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("InlinedApi")
public class Renderer implements SharedPreferences.OnSharedPreferenceChangeListener,SensorEventListener
{
    /**
     * Screen size, kept in statics so that the static onVisible can scale the overlay without an
     * instance; the constructor and getScreenWidthHeight set them together with screenW and
     * screenH.
     */
    static int W;
    static int H;

    /**
     * Current background. onTouch ignores every event while this is null, since the scroll clamp
     * reads its width.
     */
    private static Bitmap back = null;
    /**
     * Clock rectangle in screen pixels. watchY is normally negative, so the top of the clock hangs
     * above the screen edge.
     */
    static private float watchX;
    static private float watchY;
    static private float watchW;
    static private float watchH;
    /**
     * Raised by a touch-down inside the grab zone and cleared on release by calculatingSpeedY;
     * while it is raised, ACTION_MOVE drags the clock.
     */
    static private boolean watch_touched;

    static private Bitmap watch;
    /**
     * Shared drawing helpers that are passed to every BalloonEffect.doDraw. mPaint is also reset
     * and reused for the clock and the overlay, so each user resets it first.
     */
    static private Camera mCamera = new Camera();
    static private Paint mPaint = new Paint();
    static private Matrix mMatrix = new Matrix();
    static private Random mRandom = new Random();

    static private boolean ClockOnOffPref;
    static private int ClockPref;

    static private SharedPreferences mPrefs = null;

    private final static byte[] FALLING_LEAF__MUTEX = new byte[0];

    public static final String SHARED_PREFS_NAME="wallpaperpreference";

    /**
     * Canvas over overlay_rainy; the wipe stroke is drawn through it, which changes the overlay
     * pixels themselves.
     */
    static Canvas overlayCanvas;

    public static Context mContext = null;

    /**
     * Offset from the clock's top-left corner to the finger at grab time, so the clock does not
     * jump under the finger when the drag starts.
     */
    private static float bm_offsetx, bm_offsety;

    private static Time mCalendar;
    private static Bitmap mHourhand;
    private static Bitmap mMinutehand;
    private static Bitmap mSecondhand;

    /**
     * Derived hand angles in degrees (see onTimeChanged), plus each hand's pivot point in its own
     * pixels (see Clockinit).
     */
    private static float mHour;
    private static float mHourRotate;
    private static float mMinutes;
    private static float mMinutesRotate;
    private static int mHourAxisX;
    private static int mHourAxisY;
    private static int mMinuteAxisX;
    private static int mMinuteAxisY;
    private static int mSecondAxisX;
    private static int mSecondAxisY;

    private static boolean AccelerometerOnOff;
    /**
     * Horizontal offset applied to the background before it is drawn. While scrolling it stays
     * between -(back width - screenW) and 0.
     */
    private static float TranslatePixel = 0f;

    /**
     * Latest accelerometer x and y readings, passed to each leaf's moving1 on every frame while
     * tilt is enabled.
     */
    private static double ax = 0, ay = 0;
    private static SensorManager sensorManager;

    private static int mHourhandWidth;
    private static int mHourHandHeight;
    private static int mMinuteHandWidth;
    private static int mMinuteHandHeight;
    private static int mSecondHandWidth;
    private static int mSecondHandHeight;
    /**
     * Resting watchY, restored when a bounce dies out.
     */
    private static float stratY;
    /**
     * Release speed: 0 after a grab and screenH / 25 once the clock has been dragged; for example
     * 1920 / 25 gives 76 px per frame.
     */
    private static int diffY;
    private static Rect mRect;
    /**
     * Second-hand baseline: the wall-clock time and the second value captured by onTimeChanged.
     */
    private static float mSecond;
    private static long mTime;
    private static int mStartSecond;
    private static int mDialCenterX;
    private static int mDialCenterY;
    private static int tx,ty;

    /**
     * Leaf sprites for the current leaf set under keys 0 to 4. Respawning reads the size of key 0
     * for every leaf.
     */
    private static Map<Integer, Bitmap> _bitmapCache = new HashMap<Integer, Bitmap>();

    /**
     * Last touch position; tx and ty duplicate it for the leaf and clock checks.
     */
    private static int L_x;
    private static int L_y;

    private static boolean ScrollOnOff;
    public static Bitmap overlay_rainy = null;

    /**
     * Fade-in of the overlay: the count rises by 2 per frame and is capped at 255, so it reaches 2
     * after one frame, 254 after 127 and 255 on frame 128.
     */
    static boolean main_top_alpha=false;
    private static int main_top_alphaCount=0;

    /**
     * Finger trail that gets wiped out of the overlay; it is restarted on each touch-down and
     * reset on release.
     */
    private static Path path = new Path();

    /**
     * Work flags for onDraw: image_load asks for the bitmaps to be decoded again and scaling asks
     * for them to be resized again. Both are raised by every preference change.
     */
    private static boolean image_load;
    private static boolean scaling;
    static Paint pTouch;

    /**
     * Live leaves. Spawning adds to this list and onDraw iterates it, and both do so while holding
     * BALLOON__MUTEX.
     */
    private static List<BalloonEffect> balloon_fall = new ArrayList<BalloonEffect>();
    private final static byte[] BALLOON__MUTEX = new byte[0];
    /**
     * Bounce threshold for the clock: starts at 10, grows by screenH / 16 at every upper turn and
     * is reset to 10 when the bounce ends or the clock is grabbed again.
     */
    private static float decrese = 10;
    /**
     * Number of leaves spawned per reload. The constructor's preference read replaces the initial
     * 4 with the stored value, which defaults to 12.
     */
    private static int no_of_balloons = 4;

    private static BitmapFactory.Options option;
    private static BitmapFactory.Options options;
    private static BitmapFactory.Options options2;

    /* For Dust */
    boolean isTransRot = true;
    boolean isFlag = true;

    /**
     * Preference values: resource choices as indexes, plus on/off switches for each layer.
     */
    private static int mBackground;
    private static int mDust;
    private static boolean mBalloonOnOff;
    private static int mBalloon;
    private static int mBalloonDirection;
    private static int mBalloonRotation;
    private static boolean DustOnOffPref;
    private static boolean LeavesOnOffPref;

    /**
     * Instance copy of the screen size used by drawing and touch code.
     */
    int screenW,screenH;
    /**
     * Position of the most recently spawned leaf, starting at (-5, -5).
     */
    private static float[] mLastMovePointBalloon;


    public Renderer(Context context, int w, int h, boolean previewMode)
    {
        // Fields are static, so constructing a second Renderer overwrites the shared context and
        // size.
        mContext = context;
        W = w; screenW=w;
        H = h; screenH=h;

        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        options.inPurgeable = true;

        options2 = new BitmapFactory.Options();
        options2.inPreferredConfig = Bitmap.Config.RGB_565;
        options2.inDither = true;
        options2.inPurgeable = true;

        options2.inSampleSize = 2;
        option = new BitmapFactory.Options();
        image_load = true;
        scaling = true;
        pTouch = new Paint();
        mLastMovePointBalloon = new float[2];
        mLastMovePointBalloon[0] = -5.0f;
        mLastMovePointBalloon[1] = -5.0f;
        // Decoding options: phones and landscape tablets decode at half size (inSampleSize 2), and
        // portrait tablets decode at full size. Both option sets use RGB_565, which has no alpha.
        // The background, clock and leaves decode with `options`, which is then pointed at the
        // chosen set.
        if (isTablet(mContext)) {
            // Landscape tablets decode at half size
            if (W > H) {
                option = options2;
            } else {
                option = options;
            }
        } else {
            // Phones decode at half size in each dimension; for example, a 2000x1600 resource
            // becomes 1000x800.
            options.inSampleSize = 2;
            option = options;
        }
        // From here on, every decode uses `options`, which is now the chosen set; on landscape
        // tablets it is the same object as options2.
        options = option;
        mCalendar = new Time();
        // Registering first and then calling the handler with a null key fills every preference
        // field and raises image_load and scaling before the first onDraw.
        mPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(mPrefs, null);
    }

    /*****gets the screen height & width dynamically ! ******/
     void getScreenWidthHeight(){
        // Replaces both the static and the instance screen size with the current display metrics,
        // overriding the values passed to the constructor.
        DisplayMetrics myDm = new DisplayMetrics();
        WindowManager mwm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mwm.getDefaultDisplay().getMetrics(myDm);
        screenW = myDm.widthPixels;
        screenH = myDm.heightPixels;

        W = screenW;
        H = screenH;
    }

    public void init()
    {
        // Raising image_load and scaling makes the next onDraw decode and resize everything for
        // the newly read display size.
        getScreenWidthHeight();
        image_load = true;
        scaling = true;
        pTouch = new Paint();
        mCalendar = new Time();

        // A fresh array resets the last spawn point to (-5, -5).
        mLastMovePointBalloon = new float[2];
        mLastMovePointBalloon[0] = -5.0f;
        mLastMovePointBalloon[1] = -5.0f;
    }

    public boolean isTablet(Context context)
    {
        // On API level 9 and above, a LARGE or XLARGE screen-size class counts as a tablet; below
        // that, only LARGE is checked. OR-ing with true yields true, and OR-ing with false yields
        // xlarge.
        boolean xlarge;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            if (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE))
                xlarge = true;
            else
                xlarge = false;

            if (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE))
                return true | xlarge;
            else
                return false | xlarge;
        }
        else
        {
            if (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE))
                return true;
            else
                return false;
        }
    }

    public void onTouch(MotionEvent event)
    {
        if (back != null)
        {
            // The gesture detector sees every event first, so a scroll can update TranslatePixel
            // in the same call that handles the drag and wipe below.
            mGestureDetector.onTouchEvent(event);

            final float touchX = event.getX();
            final float touchY = event.getY();

            L_x = (int) event.getX();
            L_y = (int) event.getY();
            tx = L_x;
            ty = L_y;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every leaf gets the touch-down point, whatever its position.
                    if (mBalloonOnOff) {
                        for (final BalloonEffect balloon : balloon_fall) {
                            balloon.onDown(tx, ty);
                        }
                    }
                    if (DustOnOffPref) {
                        path.moveTo(L_x,L_y);
                    }
                    if (ClockOnOffPref) {
                        // Only the lower half of the hanging clock can be grabbed
                        if ((tx > watchX && tx < watchX + watchW)
                                && (ty > watchY + watchH / 2f && ty < watchY + watchH)) {
                            // Grab zone example: with watchY -200 and watchH 400, only touches
                            // with y between 0 and 200 (exclusive) and x inside the clock width
                            // grab it.
                            watch_touched = true;
                            bm_offsetx = L_x - watchX;
                            bm_offsety = ty - watchY;
                            // A new grab stops any bounce in progress: it zeroes the speed,
                            // restores the threshold and sets diffY to 0 until the finger moves.
                            diffY = 0;
                            speedY = 0;
                            decrese = 10;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (DustOnOffPref) {
                        path.lineTo(event.getX(), event.getY());
                    }
                    if (ClockOnOffPref) {
                        if (watch_touched) {
                            // The clock follows the finger while keeping the offset recorded at
                            // grab time.
                            watchX = (int) touchX - bm_offsetx;
                            watchY = (int) touchY - bm_offsety;

                            diffY = screenH / 25;

                            // The left edge is kept within 0 and screenW, so the clock can slide
                            // off the right side but not the left.
                            if (watchX < 0)
                                watchX = 0;
                            else if (watchX > screenW) {
                                watchX = screenW;
                            }

                            // Vertical clamp: the top may not come lower than -10, and if it rises
                            // above -watchH + 30 it snaps back to half-hidden. With watchH 400, -5
                            // becomes -10 and -380 becomes -200.
                            if (watchY > -10f) {
                                watchY = -10;
                            } else if (watchY < -watchH + 30)
                                watchY = -watchH / 2;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (DustOnOffPref) {
                        // Erase all
                        path.reset();
                    }
                    if (ClockOnOffPref) {
                        if (watch_touched) {
                            // Turns the drag into an upward velocity for ClockEffect; a tap
                            // without movement passes 0 and leaves the clock still.
                            calculatingSpeedY(diffY);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sets speedY to -f, so a positive f sends the clock upward, unless f equals watchY, in which
     * case the speed is 0. It always clears the grab flag.
     */
    private void calculatingSpeedY(int f) {
        if (watch_touched) {
            if (f != watchY)
                speedY = -f;
            else
                speedY = 0;
        }
        watch_touched = false;
    }

    private void balloon_fall(Bitmap b, float x, float y, String type) {
        // Records the spawn point, then builds the leaf at that point. The seventh argument is
        // -(nextInt(4) + 2) - 5, which falls between -10 and -7.
        mLastMovePointBalloon[0] = x;
        mLastMovePointBalloon[1] = y;
        BalloonEffect myBalloon = new BalloonEffect(b, screenW,screenH, (int) x, (int) y,
                -(mRandom.nextInt(4) + 2) - 5, screenW, 2000, mBalloonDirection, LeavesOnOffPref);
        // The lock matches the one held in onDraw, so a leaf is never added during a frame's
        // iteration.
        synchronized(BALLOON__MUTEX) {
            balloon_fall.add(myBalloon);
        }
    }

    /**
     * Runs only when the overlay is enabled. It reloads the overlay from its resource, so earlier
     * wipes are undone, scales it to W by H, and wraps it in a new canvas. It restarts the fade
     * from 0 and replaces the path and paint.
     */
    public static void onVisible() {
            if (DustOnOffPref) {
                dust_top_load();
                overlay_rainy = Bitmap.createScaledBitmap(overlay_rainy, W, H, false);
                if (overlayCanvas != null) {
                    overlayCanvas = null;
                }
                overlayCanvas = new Canvas(overlay_rainy);
                main_top_alphaCount = 0;
                main_top_alpha = true;
                path = null;
                path = new Path();
                pTouch.reset();
                pTouch = null;
                pTouch = new Paint();
            }
        }

    private static void dust_top_load() {
        // Recycles the old overlay before decoding so that two copies never coexist; overlay_rainy
        // stays null if decoding fails.
        if (overlay_rainy != null) {
            overlay_rainy.recycle();
            overlay_rainy = null;
        }
        switch(mDust) {
            case 0:
                try {
                    // The decoded resource is copied into a mutable ARGB_8888 bitmap because
                    // overlayCanvas draws into it, which needs a mutable bitmap with an alpha
                    // channel. A mDust value outside 0 to 3 leaves overlay_rainy null.
                    overlay_rainy = BitmapFactory.decodeResource(
                            mContext.getResources(), R.drawable.frozen_effect)
                            .copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 1:
                try {
                    overlay_rainy = BitmapFactory.decodeResource(
                            mContext.getResources(), R.drawable.rainy_effect)
                            .copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 2:
                try {
                    overlay_rainy = BitmapFactory.decodeResource(
                            mContext.getResources(), R.drawable.fog1)
                            .copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 3:
                try {
                    overlay_rainy = BitmapFactory.decodeResource(
                            mContext.getResources(), R.drawable.fog2)
                            .copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
        }
    }

    @SuppressLint("DrawAllocation")
public void onDraw(Canvas c)
{


        c.save();

        // Reload bitmaps after a preference change
        if(image_load)
        {
            try
            {
                // Loading order matters: Clockinit and the leaf spawning below read bitmaps
                // decoded in the preceding steps.
                background_load();
                glow_images_load();
                // Tilt input is only gathered while the preference is on; turning it off
                // unregisters this listener.
                if (AccelerometerOnOff) {
                    sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
                    sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);}
                else if (sensorManager != null) {
                    sensorManager.unregisterListener(this);
                }
                /********) BalloonEffect *********/
                if (mBalloonOnOff) {
                    // Old leaves are cleaned up and dropped under the lock, then a fresh set of
                    // no_of_balloons leaves is spawned at random points on screen.
                    synchronized (BALLOON__MUTEX) {
                        for (final BalloonEffect balloon : balloon_fall) {
                            balloon.cleanUp();
                        }
                        balloon_fall.clear();
                    }
                    for (int i = 0; i < no_of_balloons; i++) {
                        // The random type 0 to 4 picks the cache key of the same number; the
                        // colour string passed along has no effect on the sprite chosen.
                        int tType = mRandom.nextInt(5);

                        if (tType == 0) {
                            balloon_fall(_bitmapCache.get(0), mRandom.nextInt(screenW), mRandom.nextInt(screenH), "blue");
                        }
                        if (tType == 1) {
                            balloon_fall(_bitmapCache.get(1), mRandom.nextInt(screenW), mRandom.nextInt(screenH), "orange");
                        }
                        if (tType == 2) {
                            balloon_fall(_bitmapCache.get(2), mRandom.nextInt(screenW), mRandom.nextInt(screenH), "yellow");

                        }
                        if (tType == 3) {
                            balloon_fall(_bitmapCache.get(3), mRandom.nextInt(screenW), mRandom.nextInt(screenH), "orange");
                        }
                        if (tType == 4) {
                            balloon_fall(_bitmapCache.get(4), mRandom.nextInt(screenW), mRandom.nextInt(screenH), "yellow");
                        }
                    }
                }

                //CLOCK INITIALIZATION
                try {
                    // This inner try swallows any exception from Clockinit without logging, so a
                    // clock failure neither reaches the outer handler nor stops the frame.
                    if(ClockOnOffPref)
                        Clockinit();}catch(Exception e){}

            }
            catch(OutOfMemoryError e)
            {
                // Out of memory re-reads the preferences, which raises scaling again; image_load
                // is still cleared just below, so decoding is not repeated on the next frame.
                onSharedPreferenceChanged(mPrefs, null);
                e.printStackTrace();
            }
            catch(Exception e)
            {
                Log.e("Error", "Exception loading drawable");
            }
            image_load=false;
        }
        if(scaling)
        {
            try
            {
                // Landscape stretches the background to exactly the screen size and disables
                // panning. Portrait only matches the height, so a background 1600 wide on a
                // 1080-wide screen leaves 520 px to pan.
                if(screenW>screenH)
                {
                    TranslatePixel=0;
                    loadBack();
                }
                else
                {
                    // With scrolling on, the current pan offset is kept across rescales.
                    if (ScrollOnOff) {
                    } else {
                        TranslatePixel = 0f;
                    }
                    loadBackground();
                }

                // Scaling may have replaced overlay_rainy, so the canvas is rebuilt to wrap the
                // current bitmap.
                if (overlayCanvas != null) {
                    overlayCanvas = null;
                }
                if (DustOnOffPref) {
                    overlayCanvas = new Canvas(overlay_rainy);
                }

            }
            catch(Exception e){}
            scaling=false;
        }

    //BACK LOADING
        c.translate(TranslatePixel, 0);


        // When scrolling is off in portrait, the image starts at -0.2734 of its width; a width of
        // 1600 puts its left edge at about -437 px.
        if(ScrollOnOff) {
            c.drawBitmap(back, 0, 0, null);
        }
        else {
            if (screenW < screenH)
                c.drawBitmap(back, 0 - back.getWidth() * 0.2734f, 0, null);
            else
                c.drawBitmap(back, 0, 0, null);
        }

        // Restoring here confines the pan translation to the background; leaves, clock and overlay
        // are drawn in screen coordinates.
        c.restore();
        /*Balloon*/
        if (mBalloonOnOff) {
            synchronized(BALLOON__MUTEX) {
                for (final BalloonEffect balloon : balloon_fall) {
                    // Each leaf is drawn and then moved by the tilt readings, or by (0, 0) when
                    // tilt is off.
                    balloon.doDraw(mCamera, mMatrix, c, mPaint, mBalloonRotation);
                    if (AccelerometerOnOff)
                        balloon.moving1(ax,ay);
                    else
                        balloon.moving1(0,0);

                    if (!balloon.isActive()) {
                        // Respawn the leaf just outside the edge it enters from
                        if (mBalloonDirection == 0) {
                            // Direction 0 enters from the left and any value other than 0 or 1
                            // from the right, both at y between screenH / 4 and 3 * screenH / 4;
                            // with screenH 1920 that is 480 to 1439. Direction 1 enters above the
                            // top at a random x.
                            balloon.newPoint(0 - _bitmapCache.get(0).getWidth(),
                                    (screenH / 4) +
                                            (mRandom.nextInt(screenH / 2)));
                        } else if (mBalloonDirection == 1) {
                            balloon.newPoint(
                                    mRandom.nextInt(screenW),
                                    0 - _bitmapCache.get(0).getHeight());
                        } else {
                                balloon.newPoint(screenW + _bitmapCache.get(0).getWidth(),
                                        (screenH / 4) +
                                                (mRandom.nextInt(screenH / 2)));
                        }
                    }
                }
            }
        }

        // This part is for Clock
        if(ClockOnOffPref) {
            ClockEffect(c);

        }

        //For Dust

        if(DustOnOffPref)
        {
            // The reset clears any state the clock left on the shared paint before the fade alpha
            // is applied.
            mPaint.reset();
            if(main_top_alpha==true)
            {
                main_top_alphaCount = main_top_alphaCount + 2;
                if(main_top_alphaCount>=255)
                    main_top_alphaCount=255;
                mPaint.setAlpha(main_top_alphaCount);
                System.out.println("DUST:::::::::::::::::::::::::::::::::::::"+overlay_rainy);
                c.drawBitmap(overlay_rainy, 0, 0, mPaint);
                // overlayCanvas must wrap the current overlay_rainy. onVisible and the scaling
                // step in onDraw rebuild it whenever that bitmap is replaced.
                overlayCanvas.save();
                pTouch.reset();
                pTouch.setAntiAlias(true);
                if(screenW<screenH)
                {
                    pTouch.setStrokeWidth(screenW * 0.1f);
                }
                else
                {
                    pTouch.setStrokeWidth(screenH * 0.1f);
                }
                // A SRC stroke with alpha 0 writes transparent pixels into overlay_rainy through
                // overlayCanvas, wiping the traced path out of the overlay. The erasure stays in
                // the bitmap after the path is reset on ACTION_UP. The blur softens the edge of the
                // wipe, and the stroke width is 10% of the shorter screen side.
                pTouch.setXfermode(porterDuff);
                pTouch.setAlpha(0);
                pTouch.setStyle(Paint.Style.STROKE);
                pTouch.setStrokeJoin(Paint.Join.ROUND);
                pTouch.setMaskFilter(blurMaskFilter);
                // Wipe the touched path out of the overlay
                overlayCanvas.drawPath(path, pTouch);
                overlayCanvas.restore();
            }
        }
        //For Dust Ended
    }

    /**
     * Built once per Renderer and reused every frame for the wipe stroke, rather than allocated
     * during drawing.
     */
    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
    PorterDuffXfermode porterDuff = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    //CLOCK INITIALIZATION


    private void Clockinit()
    {

        // The previous clock bitmaps are recycled before decoding, so a preference change does not
        // keep two sets alive.
        if(watch!=null)
        {
            watch.recycle();
            watch=null;
        }

        if(mHourhand!=null)
        {
            mHourhand.recycle();
            mHourhand=null;
        }

        if(mMinutehand!=null)
        {
            mMinutehand.recycle();
            mMinutehand=null;
        }

        if(mSecondhand!=null)
        {
            mSecondhand.recycle();
            mSecondhand=null;

        }

        // ClockPref 0 to 2 picks the face; any other value leaves watch null, and the size reads
        // below then throw.
        switch(ClockPref)
        {
            case 0:
                watch = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock1, options);
                break;
            case 1:
                watch = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock2, options);
                break;
            case 2:
                watch = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock3, options);
                break;
        }

        mHourhand = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hourhand, options);
        mMinutehand = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.minutehand, options);
        mSecondhand = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.secondhand, options);

        watchW = watch.getWidth();
        watchH = watch.getHeight();
        // The clock starts with its left edge at the horizontal centre and its top half above the
        // screen; this height becomes the resting position stratY.
        watchX = screenW/2;
        watchY = -watchH/2;
        stratY = watchY;

        if (mHourhand != null) {
            mHourhandWidth = mHourhand.getWidth();
            mHourHandHeight = mHourhand.getHeight();
        }
        if (mMinutehand != null) {
            mMinuteHandWidth = mMinutehand.getWidth();
            mMinuteHandHeight = mMinutehand.getHeight();
        }
        if (mSecondhand != null) {
            mSecondHandWidth = mSecondhand.getWidth();
            mSecondHandHeight = mSecondhand.getHeight();
        }

        // Each hand pivots on its horizontal centre at a fixed fraction of its height; a 40x200
        // hour hand pivots at (20, 169).
        mHourAxisX = (int) (mHourhandWidth * 0.5);
        mHourAxisY = (int) (mHourHandHeight * 0.847);
        mMinuteAxisX = (int) (mMinuteHandWidth * 0.5);
        mMinuteAxisY = (int) (mMinuteHandHeight * 0.855);
        mSecondAxisX = (int) (mSecondHandWidth * 0.5);
        mSecondAxisY = (int) (mSecondHandHeight * 0.839);
    }

    /**
     * Vertical velocity of the clock in pixels per frame; negative moves it up and 0 means it is
     * at rest.
     */
    private static float speedY = 0;

    private void ClockEffect(Canvas c)
    {
        // The velocity is applied before drawing, so a released clock moves on this same frame.
        watchY = watchY + speedY;

        // The time is read on every frame, so the hands track the wall clock without a separate
        // timer.
        onTimeChanged();

        mPaint.reset();

        if (mRect == null)
            mRect = new Rect();

        if (watch != null) {
            c.save();
            mRect.set((int) watchX, (int) watchY, (int)(watchX + watchW),  (int)(watchY + watchH));
            c.drawBitmap(watch, null, mRect, mPaint);
            c.restore();
        }

        // The dial centre is at half the width and 0.851 of the height of the face; with watchY
        // -200 and watchH 400 it lands at y 140.
        mDialCenterX = (int) (watchX + (0.5 * watchW));
        mDialCenterY = (int) (watchY + 0.851 * watchH);

        if (mHourhand != null) {
            c.save();
            c.rotate(mHourRotate, mDialCenterX, mDialCenterY);
            // The hand's rectangle is offset by its pivot, so that pivot sits on the dial centre
            // and the rotation about that centre turns the hand in place.
            mRect.set(mDialCenterX - mHourAxisX, mDialCenterY - mHourAxisY,
                    mDialCenterX + mHourhandWidth - mHourAxisX, mDialCenterY + mHourHandHeight - mHourAxisY);
            c.drawBitmap(mHourhand, null, mRect, mPaint);
            c.restore();
        }

        if (mMinutehand != null) {
            c.save();
            c.rotate(mMinutesRotate, mDialCenterX, mDialCenterY);
            mRect.set(mDialCenterX - mMinuteAxisX, mDialCenterY - mMinuteAxisY,
                    mDialCenterX + mMinuteHandWidth - mMinuteAxisX, mDialCenterY + mMinuteHandHeight - mMinuteAxisY);
            c.drawBitmap(mMinutehand, null, mRect, mPaint);
            c.restore();
        }

        if (mSecondhand != null) {
            c.save();
            // mTime was set to now by onTimeChanged on this frame, so the elapsed part is normally
            // 0 and the angle is 6 degrees per second; 15 s gives 90 degrees.
            mSecond = (System.currentTimeMillis() - mTime)
                    / 1000L + mStartSecond;
            c.rotate(6*mSecond, mDialCenterX, mDialCenterY);
            mRect.set(mDialCenterX - mSecondAxisX, mDialCenterY - mSecondAxisY,
                    mDialCenterX + mSecondHandWidth - mSecondAxisX, mDialCenterY + mSecondHandHeight - mSecondAxisY);
            c.drawBitmap(mSecondhand, null, mRect, mPaint);
            c.restore();
        }

        // Bounce the released clock, widening the turning point until it settles
        if (speedY != 0f) {
            // Once the rising top passes -decrese the clock turns back; if the threshold has
            // reached screenH / 6, it snaps to rest instead. With screenH 1920 the threshold goes
            // 10, 130, 250, 370, and the first lower turn after 370 (which is 320 or more) ends
            // the bounce.
            if (watchY >= -decrese) {
                speedY = -speedY;
                if(decrese >= screenH/6){
                    watchY = stratY;
                    speedY = 0;
                    decrese = 10;
                }
            }
            // An upper turn happens 30 px before the clock disappears, and each one widens the
            // lower threshold.
            if (watchY < (-watchH + 30)) {
                speedY = -speedY;
                decrese += (screenH / 16);
            }
        }
    }

    private void onTimeChanged() {
        mCalendar.setToNow();

        int hour = mCalendar.hour;
        int minute = mCalendar.minute;
        int second = mCalendar.second;

        // Fractional minutes and hours let the hands move smoothly; at 15:30:00 the hour angle is
        // 15.5 / 12 * 360 = 465 degrees, the same position as 105, and the minute angle is 180.
        mMinutes = minute + second / 60.0f;
        mHour = hour + mMinutes / 60.0f;
        mHourRotate = mHour / 12.0f * 360.0f;
        mMinutesRotate = mMinutes / 60.0f * 360.0f;

        // These values are the baseline from which ClockEffect derives the second hand.
        mStartSecond = second;
        mTime = System.currentTimeMillis();
    }

    private void glow_images_load(){
        // Fills keys 0 to 4 with the sprites of set 0 or set 1; any other mBalloon value leaves
        // the cache as it was.
        if (mBalloonOnOff) {
            switch(mBalloon) {
                case 0:
                    try {
                        if (_bitmapCache != null) {
                            _bitmapCache.clear();
                        }
                        _bitmapCache.put(0, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.aleaf_1, options));
                        _bitmapCache.put(1, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.aleaf_2, options));
                        _bitmapCache.put(2, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.aleaf_3, options));
                        _bitmapCache.put(3, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.aleaf_4, options));
                        _bitmapCache.put(4, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.aleaf_5, options));
                    } catch (Exception e) {
                        Log.e("Error", "Exception loading drawable");
                    }
                    break;
                case 1:
                    try {
                        if (_bitmapCache != null) {
                            _bitmapCache.clear();
                        }
                        _bitmapCache.put(0, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.bleaf_1, options));
                        _bitmapCache.put(1, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.bleaf_2, options));
                        _bitmapCache.put(2, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.bleaf_3, options));
                        _bitmapCache.put(3, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.bleaf_4, options));
                        _bitmapCache.put(4, BitmapFactory.decodeResource(
                                mContext.getResources(), R.drawable.bleaf_5, options));
                    } catch (Exception e) {
                        Log.e("Error", "Exception loading drawable");
                    }
                    break;
            }
        }
    }

    /**
     * Portrait scaling keeps the decoded width but forces the height to screenH, so the spare
     * width is what scrolling pans over. The overlay is matched to the full screen.
     */
    private void loadBackground()
    {
        try
        {
            back=Bitmap.createScaledBitmap(back,back.getWidth(),screenH,false);
            if (DustOnOffPref) {
                overlay_rainy =  Bitmap.createScaledBitmap(overlay_rainy, screenW, screenH, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape scaling stretches both the background and the overlay to exactly screenW by
     * screenH.
     */
    private void loadBack()
    {
        try
        {
            back=Bitmap.createScaledBitmap(back,screenW,screenH,false);
            if (DustOnOffPref) {
                overlay_rainy = Bitmap.createScaledBitmap(overlay_rainy, screenW, screenH, false);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void background_load()
    {
        // The old background is recycled before decoding so that two copies are not kept in
        // memory.
        if(back != null)
        {
            back.recycle();
            back=null;
        }
        // mBackground 0 to 15 maps to back1 to back16; the default preference "1" selects back2,
        // and any other value leaves back null.
        switch(mBackground) {
            case 0:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back1, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 1:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back2, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 2:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back3, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 3:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back4, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 4:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back5, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 5:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back6, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 6:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back7, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 7:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back8, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 8:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back9, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 9:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back10, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 10:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back11, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 11:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back12, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 12:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back13, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 13:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back14, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 14:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back15, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
            case 15:
                try {
                    back = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back16, options);
                } catch (Exception e) {
                    Log.e("Error", "Exception loading drawable");
                }
                break;
        }

    }

    /**
     * Frees the background, clock and sprite bitmaps, stops sensor updates and requests a
     * collection. Any exception is printed rather than thrown, so teardown does not fail part way
     * for the caller.
     */
    public void Destroy() {
        try {
            if (back != null) {
                back.recycle();
                back = null;
            }
            if (watch != null) {
                watch.recycle();
                watch = null;
            }
            if (mHourhand != null) {
                mHourhand.recycle();
                mHourhand = null;
            }
            if (mMinutehand != null) {
                mMinutehand.recycle();
                mMinutehand = null;
            }
            if (mSecondhand != null) {
                mSecondhand.recycle();
                mSecondhand = null;
            }
            if(pTouch!=null)
            {
                pTouch.reset();
                pTouch=null;
            }
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            recycleBitmaps();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recycleBitmaps() {
        // Recycles each cached sprite and then empties the map, so later lookups return null
        // rather than a recycled bitmap.
        for (Map.Entry<Integer, Bitmap> e : _bitmapCache.entrySet()) {
            e.getValue().recycle();
        }
        _bitmapCache.clear();
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        // Returning true from onDown lets the detector keep tracking the gesture, which is needed
        // for onScroll to be delivered.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (ScrollOnOff) {
                // Pan the background, clamped to its edges
                TranslatePixel = (int)(TranslatePixel + (-distanceX / 4));
                if (TranslatePixel >= 0) {
                    TranslatePixel = 0;
                }
                if (TranslatePixel<=(-back.getWidth() + screenW)){
                    TranslatePixel = -back.getWidth() + screenW;
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }

    };
    GestureDetector mGestureDetector = new GestureDetector(gestureListener);

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        image_load=true;
        scaling=true;

        // Choice preferences are stored as numeric strings and parsed with Integer.parseInt, which
        // throws NumberFormatException on non-numeric text.
        select_background(prefs.getString("BackgroundPref", "1"));
        ScrollOnOffPref(prefs.getBoolean("ScrollOnOffPref",true));

        select_balloon(prefs.getString("BalloonPref", "0"));
        balloon_on_off(prefs.getBoolean("BalloonOnOffPref", true));
        // The leaf count is stored as an int, unlike the other choices, and defaults to 12.
        no_of_balloons(prefs.getInt("BalloonQuantityPreference", 12));
        select_direction(prefs.getString("DirectionPref", "1"));
        select_rotation(prefs.getString("RotationPref", "1"));

        changeDustOnOffPref(prefs.getBoolean("DustOnOffPref",false));
        select_dust(prefs.getString("DustPref","1"));

        /** Clock Settings*/
        clock_hide_show(prefs.getBoolean("ClockOnOffPref",false));
        select_clock(prefs.getString("ClockPref","0"));

        leaves_on_screen(prefs.getBoolean("leavesOnOffPref",true));
        accelerometer_on_off(prefs.getBoolean("AccelerometerOnOffPref", true));
    }

    private void leaves_on_screen(boolean on) {
        LeavesOnOffPref = on;
    }

    private void select_clock(String s)
    {
        ClockPref=Integer.parseInt(s);
    }

    private void clock_hide_show(boolean on)
    {
        ClockOnOffPref = on;
    }

    private void ScrollOnOffPref(boolean on)
    {
        ScrollOnOff = on;
    }

   private void accelerometer_on_off(boolean on) {
        AccelerometerOnOff = on;
    }

    private void select_dust(String dust)
    {
        mDust=Integer.parseInt(dust);
    }

    private void changeDustOnOffPref(boolean on){
        DustOnOffPref = on;
    }

    private void select_rotation(String balloonRotation) {
        mBalloonRotation = Integer.parseInt(balloonRotation);
    }

    private void select_direction(String direction) {
        mBalloonDirection = Integer.parseInt(direction);
    }

    private void select_balloon(String balloonPref) {
        mBalloon = Integer.parseInt(balloonPref);
    }

    private void no_of_balloons(int balloonQuantity) {
        no_of_balloons = balloonQuantity;
    }

    private void balloon_on_off(boolean on)
    {
        mBalloonOnOff = on;
    }

    private void select_background(String n)
    {
        mBackground=Integer.parseInt(n);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the x and y axes are kept; onDraw reads them on the next frame when it moves the
        // leaves.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            ax = event.values[0];
            ay = event.values[1];
        }
    }
}
