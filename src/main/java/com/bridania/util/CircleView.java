/*
 * A View that draws one filled circle at its centre. setRadius and setColor each call invalidate,
 * so the view redraws with the new value.
 */
package com.bridania.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One filled circle at the centre of the view, e.g. a page indicator dot.
 */
public class CircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels, and 0 until setRadius, which draws nothing.
     */
    private int radius;

    public CircleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 20×20 view with radius 10 gets a circle centred at (10, 10) that exactly fills it; a
        // larger radius is clipped.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
