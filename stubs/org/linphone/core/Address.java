// Stand-in for the Linphone SDK (liblinphone, not served here): a SIP address (user, display name, domain).
package org.linphone.core;

public class Address {
    private final String username;
    private final String displayName;
    private final String domain;

    public Address(String username, String displayName, String domain) {
        this.username = username;
        this.displayName = displayName;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "sip:" + username + "@" + domain;
    }
}
