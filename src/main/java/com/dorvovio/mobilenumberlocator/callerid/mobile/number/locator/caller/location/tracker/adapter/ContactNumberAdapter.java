/*
 * Shows a list of NameParts entries as phone-number rows, each with an operator line and a type
 * label and icon. The list comes in through the constructor and is kept by reference, not copied.
 * The RecyclerView callbacks delegate to the public createItemViewHolder and bindViewHolder. The
 * ItemMenuListener is passed to each holder when it is created, so call setListener before rows
 * are first created.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ItemMenuListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.NameParts;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.CallOptionsViewHolder;

import java.util.List;

public class ContactNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held by reference from the constructor. It may be null, in which case getItemCount reports
     * zero rows.
     */
    private List<NameParts> items;
    private ItemMenuListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((CallOptionsViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public ContactNumberAdapter(List<NameParts> items)
    {
        this.items = items;
    }

    public void setListener(ItemMenuListener listener)
    {
        this.listener = listener;
    }

    public CallOptionsViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.contact_numberview, null);
        CallOptionsViewHolder holder = new CallOptionsViewHolder(itemView, listener);
        return holder;

    }

    /**
     * Each view is set only when its source values are non-null. Otherwise the view keeps whatever
     * it showed before.
     */
    public void bindViewHolder(CallOptionsViewHolder holder, int pos)
    {
        NameParts number = items.get(pos);
        if(number != null)
        {
            if(number.getPrefix() != null)
            holder.getNumberText().setText(number.getPrefix());
            // The operator text needs both the suffix and the given name. For example, suffix X
            // and given name Y give "X - Y".
            if(number.getSuffix() != null && number.getGivenName() != null)
            holder.getOperatorText().setText(number.getSuffix() + " - " + number.getGivenName());
            if(number.getOrganization() != null)
            {
                // Maps the organization string to a type: "2" gives MOBILE, "1" gives HOME, "3" or
                // "17" gives WORK, and any other non-null string gives OTHER. Each type has its
                // own drawable.
                if(number.getOrganization().equals("2"))
                {
                    holder.getTypeText().setText("MOBILE");
                    holder.getTypeImage().setImageResource(R.drawable.mobile_type);
                }
                else if(number.getOrganization().equals("1"))
                {
                    holder.getTypeText().setText("HOME");
                    holder.getTypeImage().setImageResource(R.drawable.home_type);
                }
                else if(number.getOrganization().equals("3") || number.getOrganization().equals("17"))
                {
                    holder.getTypeText().setText("WORK");
                    holder.getTypeImage().setImageResource(R.drawable.office_type);
                }
                else{
                    holder.getTypeText().setText("OTHER");
                    holder.getTypeImage().setImageResource(R.drawable.other_type);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }
}
