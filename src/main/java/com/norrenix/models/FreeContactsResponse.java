/*
 * Wrapper holding the free_contacts list of FreeContacts records.
 */
package com.norrenix.models;

import java.util.List;

public class FreeContactsResponse {
    public List<FreeContacts> free_contacts;
}
