/*
 * Draws an ImageView clipped to a circle and, once a default resource is set, shows that resource
 * in place of any null drawable; setDefaultImageResId also fills the view at once if it is empty.
 */
package com.norrenix.network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn as a circle, showing a default image while it has none (e.g. before a photo loads). */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();
    private int defaultImageResId;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
        if (getDrawable() == null) {
            setImageResource(defaultImageResId);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // With no default (0), a null drawable goes through and clears the view.
        if (drawable == null && defaultImageResId != 0) {
            setImageResource(defaultImageResId);
            return;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The radius is half the shorter side, so a 100×60 view gets radius 30 centred at (50,
        // 30).
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
