// Stand-in for the Linphone SDK (liblinphone, not served here): the SIP core, with no network traffic.
// It keeps the account, the listeners, the calls and the call logs, counts missed calls and tells its
// listeners of every call state change on the main thread. invite() places an outgoing call: the server's
// provisional replies come in as a network would send them (100 Trying after PROGRESS_MS, 180 Ringing after
// RINGING_MS, delivered on the main thread), and the call then rings until the host plays the other side
// (Call.remoteAnswer/remoteTerminate). receiveCall() plays an INVITE from the server (an incoming call).
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Core {
    /** Real time from the INVITE to the server's "100 Trying" and to the callee's "180 Ringing". */
    public static final long PROGRESS_MS = 200, RINGING_MS = 1200;

    private static final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "sip-network");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<CallLog> callLogs = new ArrayList<>();
    private Call currentCall;
    private int missedCallsCount;

    private Address identity;
    private String password;
    private boolean registerEnabled;

    private boolean micEnabled = true;
    private boolean videoCapture = true;
    private boolean videoDisplay = true;
    private int uploadBandwidth;
    private int downloadBandwidth;
    private float preferredFramerate;
    private String[] videoDevices;
    private String videoDevice;

    public Core() {
        reloadVideoDevices();
    }

    // Account

    /** Sets the account calls go out from (and registration on). */
    public void setAccount(String username, String password, String domain) {
        this.identity = username == null ? null : new Address(username, null, domain);
        this.password = password;
        this.registerEnabled = identity != null;
    }

    /** The account's address, or null if no account was given. */
    public Address getIdentity() {
        return identity;
    }

    public String getPassword() {
        return password;
    }

    public void enableRegister(boolean enabled) {
        registerEnabled = enabled && identity != null;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    /** Nothing to send: registration here is the registerEnabled flag alone. */
    public void refreshRegisters() {
    }

    /** Nothing is throttled in the background here, so there is nothing to resume. */
    public void enterForeground() {
    }

    // Listeners

    public void addListener(CoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CoreListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    // Calls

    /** Calls the number from the account; null if there is no account or no number. */
    public Call invite(String number) {
        if (identity == null || TextUtils.isEmpty(number)) {
            return null;
        }
        Call call = new Call(this, Call.Dir.Outgoing, identity, new Address(number, number, identity.getDomain()),
                createCallParams(null));
        calls.add(call);
        currentCall = call;
        setState(call, Call.State.OutgoingInit, "Starting outgoing call");
        reply(call, Call.State.OutgoingInit, Call.State.OutgoingProgress, "Outgoing call in progress", PROGRESS_MS);
        reply(call, Call.State.OutgoingProgress, Call.State.OutgoingRinging, "Remote ringing", RINGING_MS);
        return call;
    }

    /** A reply of the network after the delay: moves the call on if it is still in the given state then. */
    private void reply(final Call call, final Call.State from, final Call.State to, final String message, long delayMs) {
        network.schedule(() -> mainHandler.post(() -> {
            if (hasCall(call) && call.state == from) {
                setState(call, to, message);
            }
        }), delayMs, TimeUnit.MILLISECONDS);
    }

    /** An incoming call from the number to the alias number (null: the account); null when not registered. */
    public Call receiveCall(String fromNumber, String toNumber) {
        if (!registerEnabled || TextUtils.isEmpty(fromNumber)) {
            return null;
        }
        Address to = toNumber == null ? identity : new Address(toNumber, toNumber, identity.getDomain());
        Call call = new Call(this, Call.Dir.Incoming, new Address(fromNumber, fromNumber, identity.getDomain()), to,
                createCallParams(null));
        calls.add(call);
        setState(call, Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /** The call whose media is in use: null while ringing in, on hold, or with no call. */
    public Call getCurrentCall() {
        return currentCall;
    }

    /** Newest first. */
    public CallLog[] getCallLogs() {
        return callLogs.toArray(new CallLog[0]);
    }

    /** Drops the record from the history; it does not come back. */
    public void removeCallLog(CallLog log) {
        callLogs.remove(log);
    }

    public int getMissedCallsCount() {
        return missedCallsCount;
    }

    public void resetMissedCallsCount() {
        missedCallsCount = 0;
    }

    public void terminateCall(Call call) {
        if (call != null) {
            call.terminate();
        }
    }

    public void terminateAllCalls() {
        for (Call call : getCalls()) {
            call.terminate();
        }
    }

    public void pauseCall(Call call) {
        if (call == null || call.state != Call.State.StreamsRunning) {
            return;
        }
        if (currentCall == call) {
            currentCall = null;
        }
        setState(call, Call.State.Pausing, "Pausing call");
        setState(call, Call.State.Paused, "Call paused");
    }

    public void resumeCall(Call call) {
        if (call == null || call.state != Call.State.Paused) {
            return;
        }
        currentCall = call;
        setState(call, Call.State.StreamsRunning, "Streams running");
    }

    public CallParams createCallParams(Call call) {
        if (call != null) {
            return call.getCurrentParams();
        }
        return new CallParams();
    }

    // Conferences: the stand-in makes none.

    public boolean isInConference() {
        return false;
    }

    public int getConferenceSize() {
        return 0;
    }

    public void terminateConference() {
    }

    public void leaveConference() {
    }

    public void removeFromConference(Call call) {
    }

    // Media settings

    public void enableMic(boolean enabled) {
        micEnabled = enabled;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    /** Kbit/s, 0 = unlimited. */
    public void setUploadBandwidth(int bandwidth) {
        uploadBandwidth = bandwidth;
    }

    public void setDownloadBandwidth(int bandwidth) {
        downloadBandwidth = bandwidth;
    }

    public void setPreferredFramerate(float fps) {
        preferredFramerate = fps;
    }

    public void enableVideoCapture(boolean enabled) {
        videoCapture = enabled;
    }

    public boolean videoCaptureEnabled() {
        return videoCapture;
    }

    public void enableVideoDisplay(boolean enabled) {
        videoDisplay = enabled;
    }

    public boolean videoDisplayEnabled() {
        return videoDisplay;
    }

    /** One device per camera of the phone, then the static picture that is always there. */
    @SuppressWarnings("deprecation")
    public void reloadVideoDevices() {
        int cameras = android.hardware.Camera.getNumberOfCameras();
        videoDevices = new String[cameras + 1];
        for (int i = 0; i < cameras; i++) {
            videoDevices[i] = "Android" + i;
        }
        videoDevices[cameras] = "StaticImage: Static picture";
        if (!Arrays.asList(videoDevices).contains(videoDevice)) {
            videoDevice = videoDevices[0];
        }
    }

    public String[] getVideoDevicesList() {
        return videoDevices.clone();
    }

    public String getVideoDevice() {
        return videoDevice;
    }

    public void setVideoDevice(String device) {
        if (Arrays.asList(videoDevices).contains(device)) {
            videoDevice = device;
        }
    }

    // State machine, used by Call

    boolean hasCall(Call call) {
        return calls.contains(call);
    }

    void connect(Call call) {
        call.connectedAt = SystemClock.elapsedRealtime();
        currentCall = call;
        setState(call, Call.State.Connected, "Connected");
        setState(call, Call.State.StreamsRunning, "Streams running");
    }

    /** Ends the call (locally or by the peer, with an error reason or none) and logs it. */
    void end(Call call, boolean local, String error) {
        if (!calls.remove(call)) {
            return;
        }
        if (currentCall == call) {
            currentCall = null;
        }
        call.endedAt = SystemClock.elapsedRealtime();
        CallLog log = call.getCallLog();
        log.duration = call.getDuration();
        if (call.connectedAt >= 0) {
            log.status = Call.Status.Success;
        } else if (call.getDir() == Call.Dir.Incoming) {
            log.status = local ? Call.Status.Declined : Call.Status.Missed;
        } else {
            log.status = local ? Call.Status.Aborted : Call.Status.Declined;
        }
        if (log.status == Call.Status.Missed) {
            missedCallsCount++;
        }
        callLogs.add(0, log);
        if (error != null) {
            setState(call, Call.State.Error, error);
        } else {
            setState(call, Call.State.End, local ? "Call terminated" : "Call ended");
        }
        setState(call, Call.State.Released, "Call released");
    }

    /** Sets the state and tells the listeners: at once on the main thread, else posted to it. */
    void setState(final Call call, final Call.State state, final String message) {
        call.state = state;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListeners(call, state, message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(call, state, message);
                }
            });
        }
    }

    private void notifyListeners(Call call, Call.State state, String message) {
        for (CoreListener listener : listeners) {
            listener.onCallStateChanged(this, call, state, message);
        }
    }
}
