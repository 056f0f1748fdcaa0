// Stand-in for the Linphone SDK (liblinphone, not served here): the Core's callbacks.
package org.linphone.core;

public interface CoreListener {
    void onCallStateChanged(Core core, Call call, Call.State state, String message);

    void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs);
}
