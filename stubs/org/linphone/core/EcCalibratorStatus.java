// Stand-in for the Linphone SDK (liblinphone, not served here): outcome of an echo calibration
// (the stand-in runs none, so it never reports one).
package org.linphone.core;

public enum EcCalibratorStatus {
    InProgress, Done, Failed, DoneNoEcho
}
