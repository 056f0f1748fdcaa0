/*
 * Handles the server's answer to saving the SIM number from RegisterPhoneActivity, first closing
 * the progress dialog. On "OK" it stores the number in the app and moves on to phone validation.
 * On "USED_SIM" it shows a dialog whose listener is built from this listener. Any other message
 * only closes the progress dialog.
 */
package com.norrenix.activities;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.DefaultResp;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

class SaveSimNumberListener implements RequestListener<DefaultResp> {
    final RegisterPhoneActivity phoneActivity;
    /**
     * The number sent with the request, kept so it can be stored and passed on once the server
     * accepts it.
     */
    final String phoneNumber;

    SaveSimNumberListener(RegisterPhoneActivity phoneActivity, String phoneNumber) {
        this.phoneActivity = phoneActivity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onRequestFailure(VolleyErrorPlus error) {
        if (phoneActivity.isFinishing()) {
            return;
        }
        phoneActivity.dismissProgressDialog();
        phoneActivity.handleError(error);
    }

    @Override
    public void onRequestSuccess(DefaultResp response) {
        if (phoneActivity.isFinishing()) {
            return;
        }
        phoneActivity.dismissProgressDialog();
        if (response.msg.equals("OK")) {
            App.getApp().setUserPhoneNumber(phoneNumber);
            phoneActivity.startValidatePhoneActivity(phoneNumber);
            // Finishing after starting validation takes this screen off the back stack.
            phoneActivity.finish();
        } else if (response.msg.equals("USED_SIM")) {
            phoneActivity.showAlertDialog(null, phoneActivity.getString(R.string.used_sim), false, new FinishActivityListener(this), "USED_SIM");
        }
    }
}
