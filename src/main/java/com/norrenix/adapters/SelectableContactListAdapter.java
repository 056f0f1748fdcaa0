/*
 * Extends the contact list adapter so the user can select several contacts. setList starts a
 * fresh, empty selection and then passes the contacts to the parent adapter. getView shows each
 * contact's name, photo, first number, a free-call icon and a check mark for selected contacts.
 * Tapping a row calls toggleItem, which adds or removes the contact, tells the registered listener
 * and redraws the list. The fields context, contactList and contactSize come from the parent
 * class.
 */
package com.norrenix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.PhonebookContact;
import com.norrenix.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectableContactListAdapter extends ContactListAdapter {

    private CheckableContactListener checkableContactListener;
    private List<PhonebookContact> selectedContacts;

    public SelectableContactListAdapter(Context context) {
        super(context, true);
    }

    @Override
    public void setList(List<PhonebookContact> list) {
        // The selection is created before the parent's setList runs, so any rows drawn from then
        // on see an empty selection instead of one left over from the old list.
        selectedContacts = new ArrayList<>();
        super.setList(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item_checkable, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are drawn from the parent adapter's contactList.
        final PhonebookContact contact = contactList.get(position);
        holder.name.setText(contact.getDisplayName());
        ContactHelper.setContactPhoto(context, contact, holder.image, contactSize);

        // TODO could be changed to show all relevant numbers
        holder.number.setText(contact.msisdns.get(0));

        if (contact.isFree) {
            holder.free_call.setVisibility(View.VISIBLE);
        } else {
            holder.free_call.setVisibility(View.GONE);
        }

        // The check mark follows the selection list, so it updates whenever toggleItem asks for a
        // redraw.
        if (isChecked(contact)) {
            holder.check_indicator.setVisibility(View.VISIBLE);
        } else {
            holder.check_indicator.setVisibility(View.GONE);
        }

        // The click listener is replaced on every bind, so a recycled row always toggles the
        // contact it now shows, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(contact);
            }
        });

        return convertView;
    }

    @Override
    protected void onFilterApplied() {
        super.onFilterApplied();
    }

    /**
     * setList must have run first, because selectedContacts is created there. Whether a contact is
     * found in the selection depends on PhonebookContact's equals.
     */
    public void toggleItem(PhonebookContact contact) {
        if (selectedContacts.contains(contact)) {
            selectedContacts.remove(contact);
            if (checkableContactListener != null) {
                checkableContactListener.onContactUnselected(contact);
            }
        } else {
            selectedContacts.add(contact);
            if (checkableContactListener != null) {
                checkableContactListener.onContactSelected(contact);
            }
        }
        // Redraws the list so the tapped row's check mark appears or disappears.
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it change the selection. It is null
     * until setList has run.
     */
    public List<PhonebookContact> getSelectedContacts() {
        return selectedContacts;
    }

    private boolean isChecked(PhonebookContact contact) {
        // The null check lets rows be drawn safely before setList has created the selection.
        return selectedContacts != null && selectedContacts.contains(contact);
    }

    public void setCheckableContactListener(CheckableContactListener checkableContactListener) {
        this.checkableContactListener = checkableContactListener;
    }

    @SuppressWarnings("ALL")
    public static class ViewHolder {
        public final TextView name;
        public final TextView number;
        public final ImageView free_call;
        public final ImageView image;// contact photo
        public View check_indicator;
        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            name = (TextView) itemView.findViewById(R.id.name);
            number = (TextView) itemView.findViewById(R.id.number);
            image = (ImageView) itemView.findViewById(R.id.contact_avatar);
            free_call = (ImageView) itemView.findViewById(R.id.free_call);
            check_indicator = itemView.findViewById(R.id.check_indicator);
        }
    }

    /**
     * Each callback is made after the selection has already been changed and before the redraw.
     */
    public interface CheckableContactListener {
        void onContactSelected(PhonebookContact contact);
        void onContactUnselected(PhonebookContact contact);
    }
}
