package com.norrenix.ui;

/**
 * Button callback of an alert dialog (a single OK-like button).
 */
public interface AlertDialogListener {
    void onConfirmed();
}
