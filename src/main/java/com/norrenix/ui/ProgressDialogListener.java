package com.norrenix.ui;

/**
 * Called when a cancellable progress dialog is cancelled by the user.
 */
public interface ProgressDialogListener {
    void onCanceled();
}
