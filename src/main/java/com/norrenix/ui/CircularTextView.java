/*
 * Draws a TextView's centred text over two filled circles: an outer one in the ring colour and an
 * inner one in the fill colour, shrunk by the ring width. The setters parse colour strings with
 * Color.parseColor and convert the width from dp to pixels. Each setter then invalidates the view
 * so that onDraw repaints it.
 */
package com.norrenix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A TextView drawn on a filled circle with a ring (an unread counter badge). Colours are "#RRGGBB" / "#AARRGGBB" text. */
public class CircularTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private int solidColor = Color.TRANSPARENT;

    public CircularTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** @param width the ring's width in dp */
    public void setStrokeWidth(int width) {
        // Converts dp to pixels, so a width of 2 at density 3.0 gives 6 px.
        strokeWidth = width * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setStrokeColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        strokeColor = Color.parseColor(color);
        invalidate();
    }

    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses half the shorter side, so both circles fit in a non-square view.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(strokeColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(solidColor);
        canvas.drawCircle(cx, cy, radius - strokeWidth, paint);
        super.onDraw(canvas);
    }
}
