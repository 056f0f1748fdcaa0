// Stand-in for the PrettyDialog library (not served here): what a tap on the dialog's icon or a button runs.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {
    void onClick();
}
