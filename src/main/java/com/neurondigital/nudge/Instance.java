/*
 * Holds a sprite's position, speed and a scale animation; Update advances them once per step. box
 * turns the position into one canvas rectangle that draw paints into and isTouched tests against,
 * so what is drawn is exactly what can be touched. The scale percent feeds getWidth and getHeight,
 * and the listener is called from inside Update once the scale reaches its target.
 */
package com.neurondigital.nudge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A sprite placed on the screen. A world instance is placed in world coordinates, seen through the
 * screen's camera and origin (with origin 1, y is its bottom edge counted up from the screen's
 * bottom); any other instance is placed in canvas pixels.
 */
public class Instance {
    /**
     * Update adds accelerationx to speedx before moving, so only x accelerates; all speeds are in
     * units per Update call.
     */
    public float x, y, speedx = 0, speedy = 0, accelerationx = 0;
    public int tag = 0;
    public Sprite sprite;
    Screen screen;
    boolean world;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    //Scale animation, in percent
    float scale = 100, targetScale = 100, scaleStep;
    int animationMode;
    boolean animating = false;
    AnimationReadyListener animationReadyListener;

    public interface AnimationReadyListener {
        void onAnimationReady(int mode);
    }

    public Instance(Sprite sprite, float x, float y, Screen screen, boolean world) {
        this(sprite, x, y, screen, world, 0);
    }

    public Instance(Sprite sprite, float x, float y, Screen screen, boolean world, int tag) {
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.screen = screen;
        this.world = world;
        this.tag = tag;
    }

    public void Update() {
        speedx += accelerationx;
        x += speedx;
        y += speedy;
        if (animating) {
            // Steps toward the target and clamps there, so the equality test below is exact: from
            // 100 toward 120 by 8 the scale goes 108, 116, 120, and the listener fires on the
            // third Update.
            scale = scale < targetScale ? Math.min(targetScale, scale + scaleStep) : Math.max(targetScale, scale - scaleStep);
            if (scale == targetScale) {
                animating = false;
                if (animationReadyListener != null) {
                    animationReadyListener.onAnimationReady(animationMode);
                }
            }
        }
    }

    // Scales toward percent by step points each Update, then tells the listener with mode. Already
    // at percent, or on the way there, nothing happens.
    public void animateScale(float percent, float step, int mode) {
        // Compared with targetScale, not scale, so a repeated call for the current target keeps
        // the first step and mode. When the target already matches and no animation runs, the
        // listener is never called.
        if (percent == targetScale) {
            return;
        }
        targetScale = percent;
        scaleStep = step;
        animationMode = mode;
        animating = true;
    }

    public void setAnimationReadyListener(AnimationReadyListener listener) {
        animationReadyListener = listener;
    }

    public void Highlight(int color) {
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public void unHighlight() {
        paint.setColorFilter(null);
    }

    public float getWidth() {
        // Scale is a percent, so a 10-pixel sprite at 120 is 12 wide.
        return sprite.getWidth() * scale / 100;
    }

    public float getHeight() {
        return sprite.getHeight() * scale / 100;
    }

    // Where it shows on the canvas, scaled about its centre
    RectF box() {
        float left = x, top = y;
        if (world) {
            left = x - screen.cameraX;
            // With origin 1, world y is the bottom edge above the screen's bottom, so top is
            // screen height minus sprite height minus y relative to the camera. For example,
            // height 1280, sprite 10, y 20 and cameraY 0 give top 1250.
            top = screen.origin == 1 ? screen.ScreenHeight() - sprite.getHeight() - (y - screen.cameraY) : y - screen.cameraY;
        }
        // Shifts by half the size difference so scaling keeps the centre: a 10-pixel sprite at 120
        // percent moves 1 pixel left and 1 up.
        left += (sprite.getWidth() - getWidth()) / 2;
        top += (sprite.getHeight() - getHeight()) / 2;
        return new RectF(left, top, left + getWidth(), top + getHeight());
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(sprite.image, null, box(), paint);
    }

    // Tests the pointer that the event is about, so a second finger's press counts too.
    public boolean isTouched(MotionEvent event) {
        // ACTION_DOWN always has action index 0, so a plain press tests the first pointer.
        int pointer = event.getActionIndex();
        return box().contains(event.getX(pointer), event.getY(pointer));
    }
}
