/*
 * Wraps a Linphone CallLog with the extra data a call-history row shows: a display name, an avatar
 * URI, a repeat count and an expanded flag. getAddress reads the other party's username from the
 * wrapped log.
 */
package com.norrenix.models;

import android.net.Uri;

import org.linphone.core.Call;
import org.linphone.core.CallLog;

public class CallLogItem {
    private CallLog linphoneCallLog;
    private String displayName;
    private Uri avatarUri;
    /**
     * Stays 0 unless the two-argument constructor or setCallTimes supplies a count.
     */
    private int callTimes = 0;
    private boolean expanded;



    public CallLogItem(CallLog linphoneCallLog) {
        this.linphoneCallLog = linphoneCallLog;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public CallLogItem(CallLog linphoneCallLog, Integer callTimes) {
        this.linphoneCallLog = linphoneCallLog;
        this.callTimes = callTimes;



    }

    public CallLog getLinphoneCallLog() {
        return linphoneCallLog;
    }

    public void setLinphoneCallLog(CallLog linphoneCallLog) {
        this.linphoneCallLog = linphoneCallLog;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getCallTimes() {
        return callTimes;
    }

    public void setCallTimes(int callTimes) {
        this.callTimes = callTimes;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }

    /**
     * Returns the remote username for incoming calls. For outgoing calls it does so only when the
     * remote address is non-null. A null wrapped log, or a direction that is neither Incoming nor
     * Outgoing, gives null.
     */
    public String getAddress() {

        if (this.linphoneCallLog != null) {
            if (this.linphoneCallLog.getDir() == Call.Dir.Incoming)
                // incoming, remote address
                return this.linphoneCallLog.getRemoteAddress().getUsername();

            else
                // outgoing, remote address
                if (this.linphoneCallLog.getDir() == Call.Dir.Outgoing && this.linphoneCallLog.getRemoteAddress() != null)
                    return this.linphoneCallLog.getRemoteAddress().getUsername();

        }
        return null;
    }

    @Override
    public String toString() {
        return "CallLogItem{" +
                "linphoneCallLog=" + linphoneCallLog +
                ", displayName='" + displayName + '\'' +
                ", avatarUri=" + avatarUri +
                ", callTimes=" + callTimes +
                ", expanded=" + expanded +
                '}';
    }
}
