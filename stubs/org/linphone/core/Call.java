// Stand-in for the Linphone SDK (liblinphone, not served here): one call of the Core. No SIP or media
// traffic is made: the remote party is played by remoteAnswer/remoteUpdate/remoteTerminate.
package org.linphone.core;

import android.os.SystemClock;

public class Call {
    public enum State {
        IncomingReceived, IncomingEarlyMedia, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, PausedByRemote, UpdatedByRemote, Error, End, Released
    }

    public enum Dir {
        Outgoing, Incoming;

        public int toInt() {
            return ordinal();
        }
    }

    public enum Status {
        Success, Aborted, Missed, Declined
    }

    private final Core core;
    private final Dir dir;
    private final Address remoteAddress;
    private final CallLog callLog;
    private final CallParams remoteParams = new CallParams();
    private CallParams currentParams;
    private boolean cameraEnabled = true;
    State state;
    long connectedAt = -1;
    long endedAt = -1;

    Call(Core core, Dir dir, Address from, Address to, CallParams params) {
        this.core = core;
        this.dir = dir;
        this.remoteAddress = dir == Dir.Incoming ? from : to;
        this.callLog = new CallLog(dir, from, to, System.currentTimeMillis() / 1000);
        this.currentParams = params;
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    /** A copy: changing it does not change the call (use update). */
    public CallParams getCurrentParams() {
        return new CallParams(currentParams);
    }

    public CallParams getRemoteParams() {
        return new CallParams(remoteParams);
    }

    /** Always null: the stand-in makes no conferences. */
    public Object getConference() {
        return null;
    }

    /** Seconds since the call was connected (0 if it never was). */
    public int getDuration() {
        if (connectedAt < 0) {
            return 0;
        }
        long end = endedAt >= 0 ? endedAt : SystemClock.elapsedRealtime();
        return (int) ((end - connectedAt) / 1000);
    }

    /**
     * Rating of the running audio stream, 0 (unusable) to 5 (best): no packets are lost here, so it is the
     * ceiling of the codec in use: 5 for the wide-band codec, 3 for the narrow-band one of low-bandwidth mode.
     * -1 when no audio stream runs (ringing, paused, ended).
     */
    public float getCurrentQuality() {
        if (state != State.StreamsRunning || !core.hasCall(this)) {
            return -1;
        }
        return currentParams.lowBandwidthEnabled() ? 3 : 5;
    }

    public void enableCamera(boolean enabled) {
        cameraEnabled = enabled;
    }

    public boolean cameraEnabled() {
        return cameraEnabled;
    }

    /** A keypad digit (0-9, *, #, A-D) for the peer; 0 if taken, -1 if the call is not running or it is no digit. */
    public int sendDtmf(char dtmf) {
        return state == State.StreamsRunning && "0123456789*#ABCD".indexOf(dtmf) >= 0 ? 0 : -1;
    }

    /** Re-INVITE with new parameters (null keeps the current ones); the peer takes them as offered. */
    public void update(CallParams params) {
        if (state != State.StreamsRunning) {
            return;
        }
        if (params != null) {
            currentParams = new CallParams(params);
        }
        core.setState(this, State.StreamsRunning, "Call updated");
    }

    /** Answers a ringing incoming call; 0 on success, -1 if the call is not ringing. */
    public int acceptWithParams(CallParams params) {
        if (dir != Dir.Incoming || (state != State.IncomingReceived && state != State.IncomingEarlyMedia)) {
            return -1;
        }
        if (params != null) {
            currentParams = new CallParams(params);
        }
        core.connect(this);
        return 0;
    }

    /** Answers the peer's pending update; video stays on only if both sides want it. */
    public int acceptUpdate(CallParams params) {
        if (state != State.UpdatedByRemote) {
            return -1;
        }
        currentParams.enableVideo(params != null && params.videoEnabled() && remoteParams.videoEnabled());
        core.setState(this, State.StreamsRunning, "Call updated");
        return 0;
    }

    public void terminate() {
        core.end(this, true, null);
    }

    /** The peer answers this outgoing call. */
    public void remoteAnswer() {
        if (dir == Dir.Outgoing && connectedAt < 0 && core.hasCall(this)) {
            core.connect(this);
        }
    }

    /** The peer proposes (or drops) video; the update waits for acceptUpdate. */
    public void remoteUpdate(boolean video) {
        if (state != State.StreamsRunning) {
            return;
        }
        remoteParams.enableVideo(video);
        core.setState(this, State.UpdatedByRemote, "Call updated by remote");
    }

    /** The peer hangs up; a non-null reason (e.g. "Not Implemented") ends the call in Error. */
    public void remoteTerminate(String reason) {
        core.end(this, false, reason);
    }
}
