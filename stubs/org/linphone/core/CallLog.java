// Stand-in for the Linphone SDK (liblinphone, not served here): the history record of one call,
// written by the Core when the call ends.
package org.linphone.core;

public class CallLog {
    private final Call.Dir dir;
    private final Address from;
    private final Address to;
    private final long startDate;
    Call.Status status = Call.Status.Aborted;
    int duration;

    CallLog(Call.Dir dir, Address from, Address to, long startDate) {
        this.dir = dir;
        this.from = from;
        this.to = to;
        this.startDate = startDate;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Call.Status getStatus() {
        return status;
    }

    public Address getFromAddress() {
        return from;
    }

    public Address getToAddress() {
        return to;
    }

    public Address getRemoteAddress() {
        return dir == Call.Dir.Incoming ? from : to;
    }

    public Address getLocalAddress() {
        return dir == Call.Dir.Incoming ? to : from;
    }

    /** Seconds since the epoch. */
    public long getStartDate() {
        return startDate;
    }

    /** Seconds the call was connected. */
    public int getDuration() {
        return duration;
    }
}
