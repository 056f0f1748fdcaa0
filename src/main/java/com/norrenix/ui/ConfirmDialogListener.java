package com.norrenix.ui;

/**
 * Button callbacks of a confirm dialog (positive / negative button).
 */
public interface ConfirmDialogListener {
    void onConfirmed();

    void onCanceled();
}
