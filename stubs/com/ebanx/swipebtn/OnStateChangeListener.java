// Stand-in for the ebanx swipe-button library (not served here): told when the button turns active or inactive.
package com.ebanx.swipebtn;

public interface OnStateChangeListener {
    void onStateChange(boolean active);
}
