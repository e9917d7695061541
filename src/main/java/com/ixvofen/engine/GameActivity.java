package com.ixvofen.engine;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base activity of a game: a full-screen view that calls onUpdate and then onDraw every frame,
 * with touches, swipes and the back key handed to the hooks below.
 */
public class GameActivity extends Activity {

    public Activity context = this;
    /**
     * Where the frame is drawn on the screen.
     */
    public float offsetX, offsetY;
    /**
     * The banner's ad unit id; setupBannerAd shows no banner while it is empty.
     */
    public String bannerAdUnitId = "";

    private FrameLayout layout;
    private int screenWidth, screenHeight;
    private float downX, downY;

    private class GameView extends View {

        GameView() {
            super(GameActivity.this);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            onUpdate();
            canvas.save();
            canvas.translate(offsetX, offsetY);
            GameActivity.this.onDraw(canvas);
            canvas.restore();
            //ask for the next frame
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            onTouch(e.getX(), e.getY(), e);
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = e.getX();
                downY = e.getY();
                onTouchPoint(new PointF(e.getX(), e.getY()));
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                // A swipe is named after the longer axis of the finger's move, past dp(30).
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;
                if (Math.max(Math.abs(dx), Math.abs(dy)) > dp(30)) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    } else if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
            }
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        layout.addView(new GameView());
        setContentView(layout);
    }

    /**
     * Runs after the subclass's onCreate, so onInit sees what it has read there.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        onInit();
    }

    public int screenWidth() {
        return screenWidth;
    }

    public int screenHeight() {
        return screenHeight;
    }

    public float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public int dpToPx(int dp) {
        return Math.round(dp(dp));
    }

    /**
     * Mode 1, the one that MainGame passes, is full screen.
     */
    public void setScreenMode(int mode) {
        if (mode == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shows a banner over the bottom of the game when bannerAdUnitId is set.
     */
    public void setupBannerAd() {
        if (bannerAdUnitId.length() > 0) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(bannerAdUnitId);
            layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(50), Gravity.BOTTOM));
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void exitGame() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackButton();
    }

    public void onInit() {
    }

    public void onUpdate() {
    }

    public void onDraw(Canvas canvas) {
    }

    public void onTouch(float x, float y, MotionEvent event) {
    }

    public void onTouchPoint(PointF point) {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onBackButton() {
    }
}
