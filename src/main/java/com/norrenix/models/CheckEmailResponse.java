/*
 * Response fields status, password and email, with string constants naming the status values and
 * the password set/unset values.
 */
package com.norrenix.models;

public class CheckEmailResponse {
    public static final String STATUS_OLD = "old";
    public static final String STATUS_NEW = "new";
    public static final String STATUS_OLD_MOBILE = "old_mobile";
    public static final String STATUS_NEW_MOBILE = "new_mobile";

    public static final String PASSWORD_SET = "set";
    public static final String PASSWORD_UNSET = "unset";

    public String status;
    public String password;
    public String email;
}
