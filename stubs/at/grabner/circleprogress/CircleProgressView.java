// Stand-in for the CircleProgress library (at.grabner.circleprogress, not served here): a ring that fills
// clockwise to value/maxValue, with the value written in its middle; the value moves there animated.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float maxValue = 100f;
    private float value;
    private float textScale = 1f;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The bar's colour; with several colours the first one is used. */
    public void setBarColor(int... colors) {
        // With several colours the library draws the bar as a gradient of them; this stub paints
        // the bar, and the value text as well, in the first colour only.
        if (colors != null && colors.length > 0) {
            barPaint.setColor(colors[0]);
            textPaint.setColor(colors[0]);
            invalidate();
        }
    }

    /** Size of the unit text relative to the value text; no unit is shown here. */
    public void setUnitScale(float scale) {
    }

    public void setTextScale(float scale) {
        textScale = scale;
        invalidate();
    }

    public void setMaxValue(float max) {
        maxValue = max;
        invalidate();
    }

    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        this.value = value;
        invalidate();
    }

    public void setValueAnimated(float target, long durationMs) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(value, target);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = barPaint.getStrokeWidth() / 2 + getPaddingLeft();
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        float fraction = maxValue > 0 ? Math.max(0f, Math.min(1f, value / maxValue)) : 0f;
        canvas.drawArc(bounds, -90, 360 * fraction, false, barPaint);
        textPaint.setTextSize(size / 4 * textScale);
        canvas.drawText(String.valueOf(Math.round(value)), getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
