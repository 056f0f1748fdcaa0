/*
 * Keeps a full contact list and a separate shown list. The full list is built as free contacts
 * first, then the rest without duplicates. The shown list starts as a copy and is replaced by each
 * filter result or by clearFilter. Rows and sticky headers read from the shown list, where header
 * id 0 marks free contacts and any other contact gets its upper-cased first letter, or '#'.
 * Filtering runs over the full list on the Filter's worker thread, then on the main thread it
 * publishes the result and calls the onFilterApplied hook for subclasses. Selection state lives on
 * the contact objects, which both lists share.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.PhonebookContact;
import com.norrenix.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The phonebook list, with sticky headers: app users (free calls) under their own header, the others under the
 * first letter of their name. Filterable by name or number. A tap tells the {@link ContactListener}; in selectable
 * mode it checks or unchecks the contact instead ({@link PhonebookContact#isSelected()}).
 */
public class ContactListAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

    public interface ContactListener {
        void onContactSelected(PhonebookContact contact);
    }

    protected Context context;
    /** The contacts shown (the filter's result). */
    protected List<PhonebookContact> contactList = new ArrayList<>();
    /**
     * Avatar size in pixels, read once from the dimension resource.
     */
    protected int contactSize;

    private final boolean selectable;
    /**
     * The source for every filter pass; filtering never changes it.
     */
    private List<PhonebookContact> allContacts = new ArrayList<>();
    private ContactListener contactListener;
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter filter;

    public ContactListAdapter(Context context, boolean selectable) {
        this.context = context;
        this.selectable = selectable;
        contactSize = context.getResources().getDimensionPixelSize(R.dimen.contact_size);
    }

    public void setContactListener(ContactListener contactListener) {
        this.contactListener = contactListener;
    }

    public void setList(List<PhonebookContact> list) {
        setList(list, null);
    }

    /** Shows the free contacts first, then the others of {@code list}. */
    public void setList(List<PhonebookContact> list, List<PhonebookContact> free) {
        allContacts = new ArrayList<>();
        if (free != null) {
            allContacts.addAll(free);
        }
        if (list != null) {
            for (PhonebookContact contact : list) {
                // Duplicates are found with contains, i.e. PhonebookContact.equals, so a contact
                // in both lists appears once, in the free part. With no free list, every contact
                // is kept in its given order.
                if (free == null || !free.contains(contact)) {
                    allContacts.add(contact);
                }
            }
        }
        // A fresh copy resets any active filter; the two lists share the contact objects but not
        // the list itself.
        contactList = new ArrayList<>(allContacts);
        notifyDataSetChanged();
    }

    public void clearFilter() {
        contactList = new ArrayList<>(allContacts);
        notifyDataSetChanged();
        onFilterApplied();
    }

    /** Called after the shown list changed through the filter. */
    protected void onFilterApplied() {
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public PhonebookContact getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the filter changes the shown list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are recycled, so everything below, the click listener included, is set again
            // on each bind; otherwise a row could show or act on a previous contact.
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item_checkable, parent, false);
        }
        final PhonebookContact contact = contactList.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(contact.getDisplayName());
        ((TextView) convertView.findViewById(R.id.number)).setText(firstAddress(contact));
        ContactHelper.setContactPhoto(context, contact, (ImageView) convertView.findViewById(R.id.contact_avatar), contactSize);
        convertView.findViewById(R.id.free_call).setVisibility(contact.isFree ? View.VISIBLE : View.GONE);
        // The check mark shows only in selectable mode; in the other mode a selected flag is
        // ignored.
        convertView.findViewById(R.id.check_indicator).setVisibility(selectable && contact.isSelected() ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectable) {
                    // Toggles the flag on the shared contact object, so the choice survives
                    // filtering and clearFilter; notifyDataSetChanged redraws the check mark.
                    contact.setSelected(!contact.isSelected());
                    notifyDataSetChanged();
                } else if (contactListener != null) {
                    contactListener.onContactSelected(contact);
                }
            }
        });
        return convertView;
    }

    /**
     * First number, else first e-mail, else an empty string, so the second line never shows null.
     */
    private static String firstAddress(PhonebookContact contact) {
        if (contact.msisdns != null && !contact.msisdns.isEmpty()) {
            return contact.msisdns.get(0);
        }
        if (contact.emails != null && !contact.emails.isEmpty()) {
            return contact.emails.get(0);
        }
        return "";
    }

    private static char headerLetter(PhonebookContact contact) {
        String name = contact.getDisplayName() == null ? "" : contact.getDisplayName().trim();
        // For example, " émile" gives 'É', while "42nd" and an empty or null name give '#'.
        return name.length() > 0 && Character.isLetter(name.charAt(0)) ? Character.toUpperCase(name.charAt(0)) : '#';
    }

    @Override
    public long getHeaderId(int position) {
        PhonebookContact contact = contactList.get(position);
        // 0 cannot clash with a letter header because headerLetter returns only a letter or '#'.
        // The adapter keeps the order it was given, so contacts with the same letter share a
        // header only where they sit next to each other.
        return contact.isFree ? 0 : headerLetter(contact);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only if it is a TextView; otherwise inflates the header layout.
        TextView header = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.contact_list_header, parent, false);
        PhonebookContact contact = contactList.get(position);
        header.setText(contact.isFree ? context.getString(R.string.free_contacts_header) : String.valueOf(headerLetter(contact)));
        return header;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint is treated like an empty query, which matches every
                    // contact.
                    String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    // Digits of the query, used for number matching, e.g. "+49 170" gives "49170".
                    String digits = query.replaceAll("\\D", "");
                    List<PhonebookContact> result = new ArrayList<>();
                    for (PhonebookContact contact : allContacts) {
                        if (matches(contact, query, digits)) {
                            result.add(contact);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the shown list with the result, leaving allContacts untouched, so a
                    // later, wider query finds contacts again.
                    contactList = (List<PhonebookContact>) results.values;
                    notifyDataSetChanged();
                    onFilterApplied();
                }
            };
        }
        return filter;
    }

    private static boolean matches(PhonebookContact contact, String query, String digits) {
        // The name match is a case-insensitive substring test on displayName. A query with no
        // digits, such as "anna", can match only by name.
        if (query.isEmpty() || (contact.displayName != null && contact.displayName.toLowerCase().contains(query))) {
            return true;
        }
        if (!digits.isEmpty() && contact.msisdns != null) {
            for (String number : contact.msisdns) {
                // Numbers are compared as digits only, e.g. "0049-170-1234" becomes "00491701234",
                // which contains "49170".
                if (number != null && number.replaceAll("\\D", "").contains(digits)) {
                    return true;
                }
            }
        }
        return false;
    }
}
