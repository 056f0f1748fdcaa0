// Stand-in for the ebanx swipe-button library (not served here): a rounded track with a label (android:text)
// and a round thumb at its start. Dragging the thumb past 85% of the track makes the button active (the thumb
// stays at the end and the listeners are told); a shorter drag slides it back. A tap is a plain click.
package com.ebanx.swipebtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SwipeButton extends FrameLayout {
    private static final float ACTIVATE_AT = 0.85f;

    private final TextView label;
    private final View thumb;
    private final int touchSlop;
    private OnStateChangeListener onStateChangeListener;
    private OnActiveListener onActiveListener;
    private boolean active;
    private boolean dragging;
    private float downX;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        GradientDrawable track = new GradientDrawable();
        track.setColor(0xFF2E7D32);
        track.setCornerRadius(1000);
        setBackground(track);

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        a.recycle();
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        thumb = new View(context);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.WHITE);
        thumb.setBackground(round);
        addView(thumb, new LayoutParams(0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        LayoutParams lp = (LayoutParams) thumb.getLayoutParams();
        if (side > 0 && (lp.width != side || lp.height != side)) {
            lp.width = side;
            lp.height = side;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    public void setOnActiveListener(OnActiveListener listener) {
        onActiveListener = listener;
    }

    private float maxShift() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - thumb.getWidth());
    }

    private void moveThumb(float x) {
        thumb.setTranslationX(x);
        float max = maxShift();
        label.setAlpha(max > 0 ? 1f - x / max : 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && !active) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveThumb(Math.max(0, Math.min(maxShift(), dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                } else if (thumb.getTranslationX() >= maxShift() * ACTIVATE_AT) {
                    moveThumb(maxShift());
                    setActive();
                } else {
                    slideBack();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    slideBack();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void slideBack() {
        thumb.animate().translationX(0).setDuration(200).start();
        label.setAlpha(1f);
    }

    private void setActive() {
        active = true;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(true);
        }
        if (onActiveListener != null) {
            onActiveListener.onActive();
        }
    }
}
