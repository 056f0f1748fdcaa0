package com.norrenix.models;

/** One tab of the home screen's pager: its name, icon, shown label and badge text (null: no badge). */
public class TabItem {
    private String text;
    private int icon;
    private String desc;
    private String notification;

    public TabItem(String text, int icon, String desc) {
        this.text = text;
        this.icon = icon;
        this.desc = desc;
    }

    public CharSequence getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }
}
