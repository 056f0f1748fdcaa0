// Stand-in for the ebanx swipe-button library (not served here): told when the button is swiped to its end.
package com.ebanx.swipebtn;

public interface OnActiveListener {
    void onActive();
}
