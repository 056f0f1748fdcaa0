// Stand-in for Google Sign-In (play-services-auth, needs the Play services app, not here):
// holds the signed-in account in a static; there is no sign-in screen.
// Host side (a test or a start example):
// - A user already signed in: GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(email, name));
//   null means nobody. getLastSignedInAccount() returns it; GoogleSignInClient.signOut() clears it.
// - Answering a sign-in: the app starts getSignInIntent() (action ACTION_SIGN_IN, which no Activity
//   resolves) with startActivityForResult, and the host delivers the result, with the chosen
//   account as extras EXTRA_EMAIL and EXTRA_DISPLAY_NAME. Under Robolectric:
//     Intent asked = shadowOf(activity).getNextStartedActivity();
//     shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
//             .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com")
//             .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann Lee"));
//   getSignedInAccountFromIntent(data) then succeeds with that account, which becomes the
//   signed-in one. To cancel, deliver RESULT_CANCELED with null data (or data without
//   EXTRA_EMAIL): the Task fails with ApiException status 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount sAccount;

    private GoogleSignIn() {
    }

    /** Host side: the account signed in on this device, or null for none. */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        sAccount = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME));
        sAccount = account;
        return Tasks.forResult(account);
    }
}
