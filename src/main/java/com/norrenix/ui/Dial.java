/*
 * Builds a keypad key from XML, reading mainText and altText from the Dial styleable attributes.
 * It stacks two TextViews vertically, the main text at 28sp above the alternative at 11sp, on the
 * theme's selectable background. The key is clickable and focusable, and its content description
 * is the main text.
 */
package com.norrenix.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrenix.R;

/** A keypad key: its main text (the digit, * or #) above its alternative text (e.g. "+" on 0). */
public class Dial extends LinearLayout {

    private final String mainText;
    private final String altText;

    public Dial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Dial);
        mainText = a.getString(R.styleable.Dial_mainText);
        altText = a.getString(R.styleable.Dial_altText);
        // Recycle only after both reads; a recycled TypedArray must not be used again.
        a.recycle();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        setContentDescription(mainText);
        // Resolves the theme attribute selectableItemBackground so the key shows the platform's
        // standard touch feedback.
        TypedArray background = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        setBackground(background.getDrawable(0));
        background.recycle();

        TextView main = new TextView(context);
        main.setText(mainText);
        main.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        addView(main);
        TextView alt = new TextView(context);
        alt.setText(altText);
        alt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(alt);
    }

    public String getMainText() {
        return mainText;
    }

    public String getAltText() {
        return altText;
    }
}
