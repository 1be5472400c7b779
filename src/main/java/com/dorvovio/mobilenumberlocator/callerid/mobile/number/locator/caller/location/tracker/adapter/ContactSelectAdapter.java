/*
 * Shows a list of picked contacts as removable chips in a RecyclerView. Callers add entries one at
 * a time with addContact, which rejects null and any contact whose name is already present, and
 * read them back as a copy through getContacts. Each bound row shows the contact's phone number.
 * Its avatar comes from an image loaded by Glide from the label, or else a random color tile with
 * the phone's first character. The row's delete button removes the entry at the position stored in
 * its view id and then tells the optional PageListener.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PinnedContact;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.SelectedContactViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectAdapter extends RecyclerView.Adapter<SelectedContactViewHolder> {

    /**
     * Backing list kept in insertion order, so an entry's index is its adapter position; it starts
     * empty and is only changed by addContact and the delete click.
     */
    private List<PinnedContact> contacts = new ArrayList<>();
    /**
     * Refreshed from the holder's view on every bind and used for color resources and for Glide.
     */
    private Context context;
    /**
     * Optional; when null, deletions still happen but nobody is told.
     */
    private PageListener listener;


    public ContactSelectAdapter(int favoriteResId, String disclaimerBar) {
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    /**
     * Scans the list for a non-null entry whose name equals the new one (case-sensitive
     * String.equals), appending only when none matches; for example, with "Ann" present, adding
     * "Ann" returns false and adding "ann" returns true. The return value is true exactly when the
     * list grew.
     */
    public boolean addContact(PinnedContact newContact) {
        if (newContact == null) {
            return false;
        }
        boolean contactNotFound = true;
        for (PinnedContact contact : contacts) {
            if (contact != null && contact.getName().equals(newContact.getName())) {
                contactNotFound = false;
                break;
            }
        }
        if (contactNotFound) {
            contacts.add(newContact);
            notifyDataSetChanged();
        }
        return contactNotFound;
    }

    /**
     * A fresh ArrayList, so callers can add or remove without touching the adapter's list; the
     * PinnedContact objects themselves are shared.
     */
    public List<PinnedContact> getContacts() {
        List<PinnedContact> pinnedContacts = new ArrayList<>();
        pinnedContacts.addAll(contacts);
        return pinnedContacts;
    }

    @Override
    public SelectedContactViewHolder onCreateViewHolder(final ViewGroup viewGroup,
                                                          int viewType) {
        return createContactHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(SelectedContactViewHolder holder, int position) {
        bindContact(holder, position);
    }

    @Override
    public int getItemCount() {
        return ((contacts != null) ? contacts.size() : 0);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; inflating with the
     * parent still applies its layout params.
     */
    public SelectedContactViewHolder createContactHolder(ViewGroup parent,
                                                  int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_contact_item, parent, false);
        SelectedContactViewHolder holder =
                new SelectedContactViewHolder(v);
        return holder;
    }

    public void bindContact(SelectedContactViewHolder holder,
                                        int position) {
        PinnedContact contact = contacts.get(
                position);
        context = holder.itemView.getContext();
        // Stores the adapter position in the row's id.
        holder.itemView.setId(position);
        // The name color comes from primary_text_light when ThemeUtils reports initialized,
        // otherwise from primary_text_dark.
        if (ThemeUtils.isInitialized()) {
            holder.getFavoriteName().setTextColor(
                    context.getResources().getColor(R.color.primary_text_light));
        } else {
            holder.getFavoriteName().setTextColor(
                    context.getResources().getColor(R.color.primary_text_dark));
        }

        if (contact.getPhone() != null) {
            holder.getFavoriteName().setText(contact.getPhone());
        }
        String imageUrl = contact.getLabel();
        // The label is used as an image URL only when it has more than two characters; "ab" or
        // null falls through to the color tile. The initial-letter text is hidden so it does not
        // cover the loaded picture.
        if (imageUrl != null && imageUrl.length() > 2) {
            holder.getContactText().setVisibility(View.INVISIBLE);
            Glide.with(context).load(imageUrl).asBitmap().into(holder.getImage());
        } else {
            // Fallback avatar: a random color resource plus the uppercased first character of the
            // phone, e.g. "555-0100" gives "5" and a null or empty phone gives "?".
            holder.getImage().setImageResource(ColorUtils.randomShortMatColor());
                    if (contact.getPhone()==null || contact.getPhone().length() <= 0) {
                        holder.getContactText().setVisibility(View.VISIBLE);
                        holder.getContactText().setText("?");
                    } else {
                        holder.getContactText().setVisibility(View.VISIBLE);
                        holder.getContactText().setText(contact.getPhone().substring(0, 1).toUpperCase());
                    }
        }

        // The view id carries the adapter position for the click handler
        holder.getDeleteLayout().setId(position);
        // On delete, the stored id is the index removed from the list; the ads counter is
        // decremented first, the whole list is redrawn, and the listener then receives
        // onPageScrolled with the fixed value -100.
        holder.getDeleteLayout().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = v.getId();
                        AppUtils.decrementAdsCounter();
                        contacts.remove(pos);
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onPageScrolled(-100);
                        }
                    }
                });

    }
}
