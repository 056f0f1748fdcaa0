package com.norrenix.activities;

import com.norrenix.ui.AlertDialogListener;

class FinishActivityListener implements AlertDialogListener {
    final RegisterPhoneActivityClosure2 listener;

    FinishActivityListener(RegisterPhoneActivityClosure2 listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirmed() {
        listener.phoneActivity.finish();
    }
}
