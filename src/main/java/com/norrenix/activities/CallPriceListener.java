/*
 * Receives the price of the number being dialled and writes it into InCallActivity's fields and
 * views. phoneChecking is cleared on failure and on any non-null reply, while phoneChecked is set
 * only after a successful reply.
 */
package com.norrenix.activities;

import android.util.Log;

import com.norrenix.R;
import com.norrenix.models.Price;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

class CallPriceListener implements RequestListener<Price>{
    final InCallActivity inCallActivity;

    CallPriceListener(InCallActivity inCallActivity) {
        this.inCallActivity = inCallActivity;
    }

    @Override
    public void onRequestFailure(VolleyErrorPlus e) {
        // After a failure phoneChecked stays as it was, so only the running check ends.
        if (inCallActivity.isFinishing())
            return;
        inCallActivity.checkAuthorization(e);
        inCallActivity.phoneChecking = false;
    }

    @Override
    public void onRequestSuccess(Price res) {
        Log.d("MARLO", "respone : " + res);
        if (inCallActivity.isFinishing())
            return;
        // A null reply changes neither the flags nor the views.
        if (res != null) {
            // An empty price marks the call as free; any other price also shows the start charge
            // and promotions and switches to the paid background.
            if (res.price.equals("")) {
                inCallActivity.freeCall = true;
                inCallActivity.setNumberType(inCallActivity.getString(R.string.free_call));
            } else {
                inCallActivity.freeCall = false;
                inCallActivity.setNumberSuperChage(res.start, res.promotions);
                inCallActivity.setNumberType(res.price);
                inCallActivity.updateBackground(InCallActivity.STATE_PAID);
            }
            inCallActivity.phoneChecking = false;
            inCallActivity.phoneChecked = true;
        }
    }
}
