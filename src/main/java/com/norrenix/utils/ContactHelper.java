package com.norrenix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.models.PhonebookContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Phone number / email checks and phonebook look-ups (which give "not found" without the contacts permission). */
public class ContactHelper {

    /** Returned by {@link #getContactIDFromNumber} when the number is not in the phonebook. */
    public static final long NO_CONTACT_ID = 99669966;

    /** The number's digits only (formatting and '+' dropped; leading 0 / 00 kept); null stays null. */
    public static String cleanNumber(String number) {
        return number == null ? null : number.replaceAll("\\D", "");
    }

    /**
     * Like {@link #cleanNumber(String)}; with {@code international} a national (0...) or 00 prefix is replaced by
     * the home country prefix when it is known. Null when no digits are left.
     */
    public static String cleanNumber(String number, boolean international) {
        String clean = cleanNumber(number);
        if (TextUtils.isEmpty(clean)) {
            return null;
        }
        String prefix = international ? App.getApp().getMyHcPrefix() : null;
        if (!TextUtils.isEmpty(prefix)) {
            if (clean.startsWith("00")) {
                clean = prefix + clean.substring(2);
            } else if (clean.startsWith("0")) {
                clean = prefix + clean.substring(1);
            }
        }
        return clean;
    }

    public static boolean isValidPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** An email written with '*' in place of '@' (as dialled). */
    public static boolean isValidModifiedEmail(String text) {
        return text != null && text.indexOf('*') > 0 && !text.contains("@") && isValidEmail(text.replace('*', '@'));
    }

    /** A name whose first letter can be shown as an avatar. */
    public static boolean isValidContactName(String name) {
        return name != null && name.trim().length() > 0 && Character.isLetter(name.trim().charAt(0));
    }

    /** The phonebook contact id of the number, or {@link #NO_CONTACT_ID}. */
    public static long getContactIDFromNumber(String number, Context context) {
        String id = lookUp(context, number, ContactsContract.PhoneLookup._ID);
        try {
            return id == null ? NO_CONTACT_ID : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return NO_CONTACT_ID;
        }
    }

    /** The phonebook name of the number, or the number itself. */
    public static String getContactDisplayName(Context context, String number) {
        String name = lookUp(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name != null ? name : number;
    }

    public static String getContactDisplayName(String number) {
        return getContactDisplayName(App.getApp(), number);
    }

    public static void setContactPhoto(Context context, GroupChatMember member, ImageView view, int sizePx) {
        if (context == null || view == null) {
            return;
        }
        Object source = null;
        if (member != null) {
            if (!TextUtils.isEmpty(member.url_image)) {
                source = member.url_image;
            } else if (member.image != null && member.image.length > 0) {
                source = member.image;
            } else {
                String photo = lookUp(context, member.user_no, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI);
                source = photo == null ? null : Uri.parse(photo);
            }
        }
        loadPhoto(context, source, view, sizePx, true);
    }

    public static void setContactPhoto(Context context, PhonebookContact contact, ImageView view, int sizePx) {
        loadPhoto(context, photoOf(contact), view, sizePx, true);
    }

    public static void setContactPhotoNotRound(Context context, PhonebookContact contact, ImageView view, int sizePx) {
        loadPhoto(context, photoOf(contact), view, sizePx, false);
    }

    /** Writes the JSON into the cache folder for upload; null if it cannot be written. */
    public static File saveRecommendationFile(Activity activity, String json) {
        if (activity == null || json == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "recommendation.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private static Object photoOf(PhonebookContact contact) {
        if (contact == null) {
            return null;
        }
        if (!TextUtils.isEmpty(contact.photo)) {
            return Uri.parse(contact.photo);
        }
        return TextUtils.isEmpty(contact.remotePhoto) ? null : contact.remotePhoto;
    }

    private static void loadPhoto(Context context, Object source, ImageView view, int sizePx, boolean round) {
        if (context == null || view == null) {
            return;
        }
        if (source == null) {
            Glide.with(context.getApplicationContext()).clear(view);
            view.setImageResource(R.drawable.empty_contact_avatar);
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(context.getApplicationContext()).load(source)
                .override(sizePx)
                .placeholder(R.drawable.empty_contact_avatar)
                .error(R.drawable.empty_contact_avatar);
        (round ? request.circleCrop() : request.centerCrop()).into(view);
    }

    /** One column of the phonebook entry of the number; null if none or without the contacts permission. */
    private static String lookUp(Context context, String number, String column) {
        if (context == null || TextUtils.isEmpty(number)
                || !PermissionHelper.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // no contacts provider, or access refused
        }
        return null;
    }
}
