/*
 * Dialog listener that, once confirmed, finishes the `phoneActivity` held by the
 * `SaveSimNumberListener` it was given.
 */
package com.norrenix.activities;

import com.norrenix.ui.AlertDialogListener;

class FinishActivityListener implements AlertDialogListener {
    final SaveSimNumberListener listener;

    FinishActivityListener(SaveSimNumberListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirmed() {
        listener.phoneActivity.finish();
    }
}
