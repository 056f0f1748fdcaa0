package com.norrenix.utils;

import android.view.View;

/** Told by {@link ValueSelector} each time its value changes. */
public interface AmountChangeListener {
    void callback(View v, Long value);
}
