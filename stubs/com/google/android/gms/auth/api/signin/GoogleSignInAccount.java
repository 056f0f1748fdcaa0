// Stand-in for Google Sign-In (play-services-auth, needs the Play services app, not here):
// an account made by the host with new GoogleSignInAccount(email, displayName). Its id token is
// an unsigned JWT-shaped string, base64url({"alg":"none"}).base64url({"email":..,"name":..}).
// (empty signature), so a backend stand-in can read the email from it.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The display name up to its first space. */
    public String getGivenName() {
        if (displayName == null) return null;
        int space = displayName.indexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    /** The display name after its first space, or null when it has one word. */
    public String getFamilyName() {
        if (displayName == null) return null;
        int space = displayName.indexOf(' ');
        return space < 0 ? null : displayName.substring(space + 1);
    }

    /** A stable id made from the email. */
    public String getId() {
        return email == null ? null : UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** No photo is known. */
    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        String claims = "{\"email\":" + JSONObject.quote(email) + ",\"name\":" + JSONObject.quote(displayName) + "}";
        return base64Url("{\"alg\":\"none\"}") + "." + base64Url(claims) + ".";
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
