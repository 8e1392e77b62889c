/*
 * Builds one custom View inside a FrameLayout and routes its size, draw and touch callbacks to the
 * game hooks, which subclasses override. The loop Runnable calls Step, invalidates the view so
 * Draw follows, and reposts itself. startLoop is the only place the loop starts, and it needs both
 * started (set once the view has a size) and resumed. Accelerometer readings reach onAccelerometer
 * between onResume and onPause, while interstitial, banner and tracker stay null until their own
 * methods create them.
 */
package com.neurondigital.nudge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A full-screen game activity. Its one view is drawn by Draw and hands touches to onTouch. Start runs
 * once the view has its size; then Step runs STEPS_PER_SECOND times a second on the main looper
 * while the activity is resumed.
 */
public class Screen extends Activity implements SensorEventListener {
    /**
     * Each step is posted 1000 / 30 = 33 ms after the previous one ends, so the real rate is a
     * little under 30 steps a second.
     */
    static final int STEPS_PER_SECOND = 30;

    public Activity activity = this;
    public float cameraX = 0, cameraY = 0;
    // 0: y grows down from the top edge; 1: y grows up from the bottom edge (world instances only)
    int origin = 0;

    //Ads
    public InterstitialAd interstitial;
    public AdRequest adRequest;
    public boolean ShowingAd = false;
    public String BANNER_AD_UNIT_ID;
    AdView banner;

    //Analytics
    public Tracker tracker;

    FrameLayout layout;
    View view;
    /**
     * started flips once, when the view first gets a non-zero size; resumed follows onResume and
     * onPause.
     */
    boolean started = false, resumed = false;
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable loop = new Runnable() {
        @Override
        public void run() {
            Step();
            view.invalidate();
            // Reposting after Step means a slow Step delays the next one instead of stacking
            // posts.
            handler.postDelayed(this, 1000 / STEPS_PER_SECOND);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new View(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Guards against running Start twice or during a zero-size layout pass, so
                // ScreenWidth and ScreenHeight are positive inside Start.
                if (!started && w > 0 && h > 0) {
                    started = true;
                    Start();
                    // startLoop also checks resumed, so if the size arrives before onResume, the
                    // loop waits for onResume.
                    startLoop();
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                if (started) {
                    Draw(canvas);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches before Start are swallowed. Returning true keeps the view receiving the
                // rest of the gesture, such as a second finger.
                if (started) {
                    // Passes the first pointer's position; hooks read other pointers from the
                    // event itself.
                    onTouch(event.getX(), event.getY(), event);
                }
                return true;
            }
        };
        layout = new FrameLayout(this);
        layout.addView(view);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Called both here and from onSizeChanged; whichever comes last actually starts the loop.
        startLoop();
        SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacks(loop);
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    void startLoop() {
        // Removes any pending post first, so repeated calls never run two loops at once.
        handler.removeCallbacks(loop);
        if (started && resumed) {
            handler.post(loop);
        }
    }

    @Override
    public void onBackPressed() {
        BackPressed();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the x and y axes are passed on; z is dropped.
        onAccelerometer(new PointF(event.values[0], event.values[1]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Hooks for the game
    public void Start() {
    }

    public void Step() {
    }

    public void Draw(Canvas canvas) {
    }

    public void onTouch(float TouchX, float TouchY, MotionEvent event) {
    }

    public void BackPressed() {
    }

    public void onAccelerometer(PointF Velocity) {
    }

    public int ScreenWidth() {
        return view.getWidth();
    }

    public int ScreenHeight() {
        return view.getHeight();
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2, 25 dp is 50 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void Exit() {
        finish();
    }

    //Ads
    public boolean initialiseInterstitialAd() {
        // An empty ad unit id turns interstitials off and leaves interstitial null, which
        // openInterstitialAd checks.
        String id = getResources().getString(R.string.InterstitialAd_unit_id);
        if (id.length() == 0) {
            return false;
        }
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(id);
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        return true;
    }

    public void openInterstitialAd() {
        if (interstitial != null && interstitial.isLoaded()) {
            // Only a loaded ad is shown; otherwise the call does nothing and ShowingAd keeps its
            // value.
            ShowingAd = true;
            interstitial.show();
        }
    }

    public void showBanner(boolean show) {
        // The banner is created and loaded once, on the first show, and later calls only toggle
        // its visibility. BANNER_AD_UNIT_ID must be set before that first call.
        if (show && banner == null) {
            banner = new AdView(this);
            banner.setAdUnitId(BANNER_AD_UNIT_ID);
            layout.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            banner.loadAd(new AdRequest.Builder().build());
        }
        if (banner != null) {
            // GONE rather than INVISIBLE, so a hidden banner takes no space in the layout.
            banner.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    //Analytics
    public void initialiseAnalytics(String trackingId) {
        tracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
    }

    public void AnalyticsView() {
        // Reports the running subclass's simple name, so a MainGame screen is recorded as
        // MainGame; initialiseAnalytics must have run first or tracker is null.
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
