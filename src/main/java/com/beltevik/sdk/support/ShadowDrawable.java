/*
 * Draws a view background as a filled shape over a soft shadow. The shape is a rounded rectangle
 * or a circle, filled with one color or with a left-to-right gradient. The shadow comes from a
 * shadow layer on a transparent paint, which apply makes visible by switching the view to a
 * software layer. setBounds shrinks the drawing area by the shadow radius and shifts it against
 * the offset, so the blurred shadow fits within the view's bounds. Instances come only from the
 * nested builder, whose defaults give a transparent rounded rectangle of radius 12 with an
 * 18-pixel shadow.
 */
package com.beltevik.sdk.support;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

public class ShadowDrawable extends Drawable {

    private Paint fillPaint;
    private Paint shadowPaint;
    /**
     * The inset drawing rectangle, set only in setBounds. draw dereferences it, so bounds must be
     * set before the first draw.
     */
    private RectF bounds;

    private int shape;
    private int radius;
    private int shadowRadius;
    private int offsetX;
    private int offsetY;
    /**
     * One entry means a solid fill and more than one a gradient. The array is the builder's own,
     * so a later setColor on that builder also changes this drawable's fill.
     */
    private int[] colors;

    /**
     * 创建渐变阴影背景
     */
    private ShadowDrawable(int shape, int colors[],int radius,int shadowColor,int shadowRadius, int offsetX, int offsetY) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        // The paint itself is transparent, so only its shadow shows: blurred by shadowRadius,
        // moved by the offsets, in shadowColor.
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }



    @Override
    public void draw(Canvas canvas) {
        if (colors != null) {
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {
                // A new gradient is built on every draw. It spans the inset width with evenly
                // spread colors, and CLAMP repeats the edge colors beyond it.
                fillPaint.setShader(new LinearGradient(
                        bounds.left, bounds.height() / 2,
                        bounds.right, bounds.height() / 2,
                        colors, null,
                        Shader.TileMode.CLAMP));
            }
        }
        // shape 1 is a rounded rectangle, anything else a circle
        if (shape == 1) {
            // The shadow is drawn first so the fill covers it and only the blurred rim shows
            // around the shape.
            canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        } else {
            // The circle radius is half the shorter side: bounds of 100 by 60 give a circle of
            // radius 30 at the center.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
        }

    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter are applied only to the shadow paint; the fill paint keeps its
        // own settings.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Example: with shadowRadius 18, offsets 0 and bounds 0,0,200,100, the shape is drawn in
        // 18,18,182,82. An offsetY of 4 moves it to 18,14,182,78, leaving room below for the
        // shadow shifted down by 4.
        bounds = new RectF(
                left + shadowRadius - offsetX,
                top + shadowRadius - offsetY,
                right - shadowRadius - offsetX,
                bottom - shadowRadius - offsetY);
    }


    public static class ShadowDrawableBuilder {

        /**
         * No setter changes shape, so every built drawable is a rounded rectangle.
         */
        private int shape = 1;

        private int radius = 12;

        private int shadowColor = Color.parseColor("#4d000000");

        private int shadowRadius = 18;

        private int offsetX = 0;

        private int offsetY = 0;

        /**
         * Starts as a single transparent entry. setColor overwrites index 0 of this array, so the
         * builder yields only solid fills.
         */
        private int[] colors = new int[]{Color.TRANSPARENT};



        public ShadowDrawableBuilder setColor(int color) {
            colors[0] = color;
            return this;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(shape, colors, radius, shadowColor, shadowRadius, offsetX, offsetY);
        }

        public ShadowDrawableBuilder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public ShadowDrawableBuilder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public ShadowDrawableBuilder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public ShadowDrawableBuilder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public ShadowDrawableBuilder setRadius(int radius) {
            this.radius = radius;
            return this;
        }
    }

    public static void apply(View view, int backgroundColor,int radius, int shadowColor, int shadowRadius,int offsetX, int offsetY) {
        ShadowDrawable drawable = new ShadowDrawableBuilder()
                .setColor(backgroundColor)
                .setRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .build();
        // On older Android versions, hardware rendering does not draw shadow layers for shapes,
        // hence the software layer for this view.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }
}
