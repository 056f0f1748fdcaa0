/*
 * Plain holder for a nullable result flag and title, headline and description texts; toString
 * quotes each string, so a null one prints as 'null'.
 */
package com.norrenix.models;

public class getVerifyEmailMessage {
    public Boolean result;
    public String title;
    public String headline;
    public String description;

    @Override
    public String toString() {
        return "getVerifyEmailMessage{" +
                "result=" + result +
                ", title='" + title + '\'' +
                ", headline='" + headline + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
