/*
 * Feeds a RecyclerView with a mixed list of SectionHeader, UserProfile and ListRow objects, and
 * picks one of three layouts for each row from the runtime class of its item. setItems replaces
 * the backing list and rebinds every row. getItemViewType maps each item to a type code,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder dispatches on
 * that code to a bind method that casts the item back. The PageListener is handed to contact and
 * simple holders when they are created, so set it before rows are first laid out.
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
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ListRow;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.SectionHeader;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.UserProfile;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.ContactViewHolder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.HeaderViewHolder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.SimpleContactViewHolder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerIdApplication;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type codes returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder, so the three values must stay distinct.
     */
    private final int TYPE_CONTACT = 1;
    private final int TYPE_HEADER = 0;
    private final int TYPE_SIMPLE = 2;
    /**
     * Reassigned to the application context on each simple-row bind and used only for the Glide
     * load there.
     */
    private Context context;
    private PageListener listener;
    /**
     * Owned list of rows. setItems copies into it instead of keeping the caller's list.
     */
    private List<Object> items = new ArrayList<Object>();

    public void setItems(List<Object> items)
    {
        // A null argument is ignored, so the current rows stay and no refresh is sent. An empty
        // list clears the rows and refreshes.
        if(items != null)
        {
            this.items.clear();
            if(items.size() > 0)
                this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setListener(PageListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The class of the item decides the type: for example, a SectionHeader gives 0, a
        // UserProfile gives 1 and a ListRow gives 2.
        if(items.get(position) instanceof SectionHeader)
        return TYPE_HEADER;
        else if(items.get(position) instanceof UserProfile)
        return TYPE_CONTACT;
        else if(items.get(position) instanceof ListRow)
        return TYPE_SIMPLE;
        else
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch(viewType) {
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.header_view, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case TYPE_CONTACT:
                view = inflater.inflate(R.layout.contactlist_layout_item, parent, false);
                // Contact and simple holders keep the listener that was set when they were
                // created. A later setListener call does not reach holders that already exist.
                holder = new ContactViewHolder(view, listener);
                break;

            case TYPE_SIMPLE:
                view = inflater.inflate(R.layout.simple_contact_view, parent, false);
                holder = new SimpleContactViewHolder(view, listener);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Dispatches on the holder's own view type, which is the type it was created for, so each
        // cast below matches the holder's class.
        switch(viewHolder.getItemViewType())
        {
            case TYPE_HEADER:
                bindHeader((HeaderViewHolder) viewHolder, position);
                break;
            case TYPE_CONTACT:
                bindContact((ContactViewHolder) viewHolder, position);
                break;
            case TYPE_SIMPLE:
                bindSimpleContact((SimpleContactViewHolder) viewHolder, position);
                break;
        }
    }

    private void bindSimpleContact(SimpleContactViewHolder holder, int position)
    {
        // Glide is given the application context rather than a view's context, so the load follows
        // the application's lifecycle.
        context = CallerIdApplication.getInstance().getApplicationContext();

        ListRow contact = (ListRow) items.get(position);
        if(contact != null)
        {
            holder.getName().setText(contact.getSubtitle());
            // A non-null description is loaded as the photo and the text badge is hidden.
            // Otherwise the badge shows the title in upper case, or an empty string when the title
            // is null, over a drawable from ColorUtils.
            if(contact.getDescription() != null) {
                Glide.with(context).load(contact.getDescription()).into(holder.getPhoto());
                holder.getPhoto().setVisibility(View.VISIBLE);
                holder.getContactText().setVisibility(View.GONE);
            }else{
                holder.getContactText().setVisibility(View.VISIBLE);
                holder.getContactText().setText(contact.getTitle() != null ? contact.getTitle().toUpperCase() : "");
                holder.getPhoto().setImageResource(ColorUtils.randomShortMatColor());
            }

        }
    }

    private void bindHeader(HeaderViewHolder holder, int position)
    {
        SectionHeader header = (SectionHeader) items.get(position);
        if(header != null)
        {
            // Shows the title, two spaces and the count in parentheses. For example, title
            // Contacts with count 12 gives "Contacts  (12)".
            holder.getHeaderText().setText(header.getTitle() + "  (" + header.getCount() + ")");
        }
    }

    private void bindContact(ContactViewHolder holder, int position)
    {
        UserProfile profile = (UserProfile) items.get(position);
        if(profile != null)
        {
            // Fills the three text views from the profile's street, mobile and country values, in
            // that mapping.
            holder.getCallerName().setText(profile.getStreet());
            holder.getCallerNumber().setText(profile.getMobile());
            holder.getInfoDetail().setText(profile.getCountry());
            // The fax value serves as the operator name for the CarrierIcons lookup. A null name,
            // or a lookup result of -1, both fall back to the phone_icon drawable.
            String operatorName = profile.getFax();
            if(operatorName != null) {
                int operatorIcon = CarrierIcons.getIconResource(operatorName);
                if (operatorIcon != -1)
                    holder.getOperatorLogo().setImageResource(operatorIcon);
                else
                    holder.getOperatorLogo().setImageResource(R.drawable.phone_icon);
            } else
                holder.getOperatorLogo().setImageResource(R.drawable.phone_icon);

        }
    }
}
