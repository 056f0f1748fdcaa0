package com.norrenix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.norrenix.R;
import com.norrenix.fragments.ContactsListFragment;
import com.norrenix.models.PhonebookContact;

/**
 * Picks one phone number from the phonebook (or typed in the search box) and returns it:
 * RESULT_OK with the extras "number" and, when picked from a contact, "contact".
 */
public class PickContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_send);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.select_number);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ContactsListFragment.newInstance(new Bundle())).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A contact was tapped: its only number is picked, or one of its numbers is asked for. */
    public void onContactSelected(final PhonebookContact contact) {
        if (contact.getMsisdns() == null || contact.getMsisdns().isEmpty()) {
            return;
        }
        if (contact.getMsisdns().size() == 1) {
            pickContact(contact, contact.getMsisdns().get(0));
            return;
        }
        final String[] numbers = contact.getMsisdns().toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_number)
                .setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pickContact(contact, numbers[which]);
                    }
                })
                .show();
    }

    /** @param contact null for a number typed in */
    public void pickContact(PhonebookContact contact, String number) {
        Intent data = new Intent();
        data.putExtra("number", number);
        if (contact != null) {
            data.putExtra("contact", contact);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
