// Stand-in for the Linphone app's contact class (not served here): the app only keeps lists of it
// (App.getContactList/setContactList) and reads no member.
package org.linphone.contacts;

public class LinphoneContact {
}
