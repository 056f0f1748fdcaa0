/*
 * Holds a title, a description, a nullable result flag and bullet entries.
 */
package com.norrenix.models;

import java.util.List;

public class registrationOverview {
    public String title;
    public String description;
    public List<bullet> list;
    public Boolean result;
}
