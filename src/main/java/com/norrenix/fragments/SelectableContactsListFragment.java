/*
 * Once READ_CONTACTS is available, loads phonebook contacts on a pooled background task. It keeps
 * only contacts with at least one number, sorts them by display name ignoring case and hands them
 * to the adapter. The search box filters through the adapter's filter, and its clear control
 * resets it. Every select or unselect callback re-evaluates the next button, which is enabled only
 * while something is selected. onNext cleans the first number of each selected contact and passes
 * the non-null results to whichever of the two host activities is present.
 */
package com.norrenix.fragments;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrenix.activities.AddMembersActivity;
import com.norrenix.activities.NewGroupActivity;
import com.norrenix.R;
import com.norrenix.adapters.SelectableContactListAdapter;
import com.norrenix.contacts.ContactsLoadTask;
import com.norrenix.contacts.PhonebookContactListener;
import com.norrenix.models.PhonebookContact;
import com.norrenix.ui.ClearEditText;
import com.norrenix.utils.ContactHelper;
import com.norrenix.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Picks several phonebook contacts; "next" hands their (first) numbers to the host:
 * {@link NewGroupActivity#createGroup(List)} or {@link AddMembersActivity#addMembers(List)}.
 */
public class SelectableContactsListFragment extends BaseFragment {

    private SelectableContactListAdapter adapter;
    private ClearEditText search_input;
    private Button next_btn;
    /**
     * Kept so onDestroy can cancel it. It stays null when contacts were never loaded.
     */
    private ContactsLoadTask contactsLoadTask;

    public static SelectableContactsListFragment newInstance(Bundle bundle) {
        SelectableContactsListFragment fragment = new SelectableContactsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selectable_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SelectableContactListAdapter(getContext());
        adapter.setCheckableContactListener(new SelectableContactListAdapter.CheckableContactListener() {
            @Override
            public void onContactSelected(PhonebookContact contact) {
                updateNextButton();
            }

            @Override
            public void onContactUnselected(PhonebookContact contact) {
                updateNextButton();
            }
        });
        StickyListHeadersListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        search_input = view.findViewById(R.id.search_input);
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again on every edit, so each keystroke narrows or widens the list.
                adapter.getFilter().filter(s.toString());
            }
        });
        search_input.setListener(new ClearEditText.ClearEditTextListener() {
            @Override
            public void didClearText() {
                // The clear control drops the filter entirely, so the full list comes back.
                adapter.clearFilter();
            }
        });

        next_btn = view.findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        // Starts with an empty list, so the adapter and the disabled next button are valid before
        // loading ends.
        adapter.setList(new ArrayList<PhonebookContact>());
        updateNextButton();

        showContent(false, false);
        // When this returns false no task is started, and the empty list is shown straight away as
        // the loaded content.
        if (PermissionHelper.hasPermissionsAskApprove(getActivity(), Manifest.permission.READ_CONTACTS)) {
            loadContacts();
        } else {
            showContent(true, false);
        }
    }

    @Override
    public void onDestroy() {
        if (contactsLoadTask != null) {
            // The result callback also checks isAdded, so a task that finishes despite the cancel
            // still does nothing.
            contactsLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void loadContacts() {
        contactsLoadTask = new ContactsLoadTask(getContext(), new PhonebookContactListener() {
            @Override
            public void onTaskComplete(List<PhonebookContact> contacts) {
                // The task can finish after the fragment is detached; its result is dropped then.
                if (!isAdded()) {
                    return;
                }
                List<PhonebookContact> withNumbers = new ArrayList<>();
                if (contacts != null) {
                    for (PhonebookContact contact : contacts) {
                        // Contacts without numbers are dropped here because onNext reads
                        // msisdns.get(0) from every selected contact.
                        if (contact.msisdns != null && !contact.msisdns.isEmpty()) {
                            withNumbers.add(contact);
                        }
                    }
                }
                Collections.sort(withNumbers, new Comparator<PhonebookContact>() {
                    @Override
                    public int compare(PhonebookContact o1, PhonebookContact o2) {
                        // String.valueOf turns a null name into the text "null", which sorts after
                        // "Nora" and before "Oscar".
                        return String.valueOf(o1.displayName).compareToIgnoreCase(String.valueOf(o2.displayName));
                    }
                });
                adapter.setList(withNumbers);
                updateNextButton();
                showContent(true, false);
            }
        });
        contactsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateNextButton() {
        // Called after every change to the list or the selection, so the button always matches the
        // adapter's current selection.
        next_btn.setEnabled(!adapter.getSelectedContacts().isEmpty());
    }

    private void onNext() {
        List<String> numbers = new ArrayList<>();
        for (PhonebookContact contact : adapter.getSelectedContacts()) {
            // Only a contact's first number is used. Numbers that cleanNumber turns into null are
            // skipped.
            String number = ContactHelper.cleanNumber(contact.msisdns.get(0), true);
            if (number != null) {
                numbers.add(number);
            }
        }
        // If no number is usable, the screen stays as it is and no host is called.
        if (numbers.isEmpty()) {
            return;
        }
        // Under any other host activity the tap has no effect.
        if (getActivity() instanceof NewGroupActivity) {
            ((NewGroupActivity) getActivity()).createGroup(numbers);
        } else if (getActivity() instanceof AddMembersActivity) {
            ((AddMembersActivity) getActivity()).addMembers(numbers);
        }
    }
}
