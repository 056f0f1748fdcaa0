/*
 * Callback for a swipe button view, with one method per direction: forward and reverse.
 */
package com.torrevan.swipe_button.Controller;

import com.torrevan.swipe_button.View.Swipe_Button_View;

public interface OnSwipeCompleteListener {
    void onSwipe_Forward(Swipe_Button_View swipe_button_view);
    void onSwipe_Reverse(Swipe_Button_View swipe_button_view);
}
