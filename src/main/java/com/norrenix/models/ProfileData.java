/*
 * Holds a first name, last name and image URL as public fields. getFullName joins the non-empty
 * names with one space: ("Ann", null) gives "Ann", and two empty names give "".
 */
package com.norrenix.models;

import android.text.TextUtils;

public class ProfileData {
    public String first_name;
    public String last_name;
    public String url_image;

    public String getFullName() {
        String name = "";
        if (!TextUtils.isEmpty(first_name))
            name += first_name;
        if (!TextUtils.isEmpty(last_name)) {
            if (!TextUtils.isEmpty(name)) name += " ";
            name += last_name;
        }
        return name;
    }
}
