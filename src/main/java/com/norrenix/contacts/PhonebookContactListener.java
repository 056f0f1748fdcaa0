/*
 * No-op listener for ContactsLoadTask; subclasses override onTaskComplete to receive the loaded
 * contact list.
 */
package com.norrenix.contacts;

import com.norrenix.models.PhonebookContact;
import com.norrenix.utils.AsyncTaskCompleteListener;

import java.util.List;

public class PhonebookContactListener implements AsyncTaskCompleteListener<List<PhonebookContact>> {

    @Override
    public void onTaskComplete(List<PhonebookContact> phonebookContacts) {
        //Override in subclasses
    }
}
