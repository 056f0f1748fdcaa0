/*
 * Shows the system close icon as the end compound drawable while the text is non-empty, and
 * onTextChanged keeps it in step. onTouchEvent treats touches in the icon's strip at the right
 * edge as hits, clearing the text on release and then calling the listener.
 */
package com.norrenix.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText that shows an "×" at its end while it holds text; a tap on the "×" clears the text and tells the listener. */
public class ClearEditText extends EditText {

    public interface ClearEditTextListener {
        void didClearText();
    }

    private ClearEditTextListener listener;
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Converts 24 dp to pixels (48×48 px at density 2.0); setCompoundDrawables draws only
        // drawables whose bounds are set.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        clearIcon.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    public void setListener(ClearEditTextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearIcon == null) {
            return; // still in the super constructor
        }
        Drawable[] drawables = getCompoundDrawables();
        Drawable end = length() > 0 ? clearIcon : null;
        // Replaces the end drawable only when it changes, keeping the start, top and bottom
        // drawables as they are.
        if (drawables[2] != end) {
            setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        // Tests against the right edge: in a 300 px wide view with 16 px right padding and a 48 px
        // icon, touches at x ≥ 236 count.
        if (end != null && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
            }
            // Down and move events in the icon strip are consumed too, so they don't reach the
            // EditText.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
