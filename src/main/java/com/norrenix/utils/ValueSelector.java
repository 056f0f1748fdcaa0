/*
 * Builds a horizontal stepper in code: a minus button, a centred value label and a plus button.
 * The buttons and the min/max setters all go through setValue, which clamps the value, updates the
 * label and calls the listener only when the value really changes. Holding a button steps once at
 * once, then again every 100 ms after a 400 ms wait. All repeats run on one main-thread handler,
 * which is cleared when the view is detached.
 */
package com.norrenix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An amount between a minimum and a maximum, changed in steps of {@link #STEP} with "−" and "+"
 * (held down, they repeat). Tells {@link #al} of every change.
 */
public class ValueSelector extends LinearLayout {

    public static final int STEP = 100;
    private static final long REPEAT_DELAY_MS = 100;

    /**
     * Public and may be null; assign it directly to hear changes. It receives the new value
     * widened to long.
     */
    public AmountChangeListener al;

    private final TextView valueView;
    /**
     * Shared by the repeat runnables of both buttons, so onDetachedFromWindow can cancel all of
     * them in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;

    public ValueSelector(Context context) {
        this(context, null);
    }

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(stepButton("\u2212", -STEP));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // Width 0 with weight 1 lets the label take all the width left between the two buttons.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(stepButton("+", STEP));
        // The label is set directly because setValue(0) would return early on the unchanged 0 and
        // leave the label empty.
        valueView.setText(String.valueOf(value));
    }

    private Button stepButton(String label, final int step) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnTouchListener(new OnTouchListener() {
            // Reposts itself, so stepping continues until ACTION_UP or ACTION_CANCEL removes it.
            private final Runnable repeat = new Runnable() {
                @Override
                public void run() {
                    setValue(value + step);
                    handler.postDelayed(this, REPEAT_DELAY_MS);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        setValue(value + step);
                        // The first repeat comes after 400 ms, so a quick tap moves only one step.
                        handler.postDelayed(repeat, REPEAT_DELAY_MS * 4);
                        // Returning true consumes the gesture. The button's own click handling is
                        // therefore bypassed (hence the manual setPressed), and UP and CANCEL keep
                        // arriving here.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        handler.removeCallbacks(repeat);
                        return true;
                }
                return false;
            }
        });
        return button;
    }

    public int getValue() {
        return value;
    }

    /** Sets the value, kept within min and max (the min wins if max is below it). */
    public void setValue(int newValue) {
        // Example with min 0, max 1000 and value 950: a "+" asks for 1050 and lands on 1000. The
        // next "+" gives 1000 again and stops at the equality check without calling the listener.
        newValue = Math.max(minValue, Math.min(maxValue, newValue));
        if (newValue == value) {
            return;
        }
        value = newValue;
        valueView.setText(String.valueOf(value));
        if (al != null) {
            al.callback(this, (long) value);
        }
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Re-clamps the current value so the new bound takes effect at once, calling the listener
        // if that moves the value.
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every pending runnable, so a held button cannot keep changing the
        // value of a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
