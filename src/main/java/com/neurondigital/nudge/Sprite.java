/*
 * Every constructor and addBackground leave a fresh bitmap in image. getWidth, getHeight and both
 * draw paths (here and in Instance) read its pixel size, so a sprite's size is always its current
 * bitmap's size.
 */
package com.neurondigital.nudge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * An image to draw: a bitmap scaled keeping its aspect, or a line of text.
 */
public class Sprite {
    Bitmap image;

    public Sprite(Bitmap bitmap, float width) {
        this(bitmap, width, false);
    }

    // With sizeIsHeight the bitmap is scaled to the given height, else to the given width.
    public Sprite(Bitmap bitmap, float size, boolean sizeIsHeight) {
        // One factor for both sides keeps the aspect: a 200x100 bitmap sized to width 50 becomes
        // 50x25.
        float scale = size / (sizeIsHeight ? bitmap.getHeight() : bitmap.getWidth());
        // Each side is at least 1 pixel, since createScaledBitmap rejects a zero size; a 200x1
        // bitmap sized to width 50 stays 1 pixel high.
        image = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public Sprite(String text, int textSize, Typeface typeface, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the measured advance and height is descent minus ascent, both rounded up and at
        // least 1, so empty text still gives a 1x1 bitmap.
        image = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))), Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent)), Bitmap.Config.ARGB_8888);
        // ascent is negative, so drawing at y equal to -ascent puts the top of the tallest glyphs
        // at the bitmap's top edge.
        new Canvas(image).drawText(text, 0, -metrics.ascent, paint);
    }

    // Puts a shape (1 = circle, else a rectangle) of w by h behind the image, both centred; the
    // sprite grows to hold the larger of the two.
    public void addBackground(int shape, int color, int w, int h) {
        // For example, a 40x20 image on a 30x30 circle gives a 40x30 bitmap, with the circle
        // spanning x 5 to 35 and the image starting at y 5.
        Bitmap combined = Bitmap.createBitmap(Math.max(w, getWidth()), Math.max(h, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        RectF back = new RectF((combined.getWidth() - w) / 2f, (combined.getHeight() - h) / 2f, (combined.getWidth() + w) / 2f, (combined.getHeight() + h) / 2f);
        if (shape == 1) {
            canvas.drawOval(back, paint);
        } else {
            canvas.drawRect(back, paint);
        }
        canvas.drawBitmap(image, (combined.getWidth() - getWidth()) / 2f, (combined.getHeight() - getHeight()) / 2f, null);
        // Replaces the image, so a later call centres on the already combined bitmap.
        image = combined;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void draw(Canvas canvas, float x, float y) {
        canvas.drawBitmap(image, x, y, null);
    }
}
