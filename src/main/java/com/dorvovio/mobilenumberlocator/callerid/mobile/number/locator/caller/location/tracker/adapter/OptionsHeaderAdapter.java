/*
 * Lists CallLogGroup options as icon-and-label rows and reports taps to an ItemClickListener by
 * position. setItems copies the given groups into the adapter's own list and refreshes all rows.
 * Each bind uses either a drawable resource id held in the count value, or an icon and label
 * looked up through ContactAppUtils from the subtitle. Every tap calls
 * AppUtils.decrementAdsCounter before the listener.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ItemClickListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.CallLogGroup;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ContactAppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.OptionsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OptionsHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CallLogGroup> items = new ArrayList<CallLogGroup>();
    private ItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((OptionsViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public void setListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    public void setItems(List<CallLogGroup> items)
    {
        // The list is cleared before the null check, so passing null empties it.
        this.items.clear();
        if(items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public OptionsViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_header_item, parent, false);
        OptionsViewHolder holder = new OptionsViewHolder(itemView);
        return holder;
    }

    public void bindViewHolder(OptionsViewHolder holder, int position)
    {
        CallLogGroup option = items.get(position);
        Context context = holder.itemView.getContext();
        // A count other than -1 is used as a drawable resource id, with the subtitle as the label.
        // A count of -1 instead passes the subtitle to ContactAppUtils for both the icon and the
        // label.
        if(option.getCount() != -1)
        {
            holder.getIcon().setImageResource(option.getCount());
            // Only resource icons get this 3 dp padding, which AppUtils converts to pixels for the
            // context.
            int padding = AppUtils.dpToPx(context, 3.0F);
            holder.getIcon().setPadding(padding, padding, padding, padding);
            holder.getText().setText(option.getSubtitle());
        }
        else
        {
            holder.getIcon().setImageDrawable(ContactAppUtils.getAppIcon(context, option.getSubtitle()));
            holder.getText().setText(ContactAppUtils.getAppLabel(context, option.getSubtitle()));
        }
        // The view id holds the adapter position so the click handler can read it back. It is
        // rewritten on every bind, including the rebind after setItems.
        holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = view.getId();
                // The ads counter is decremented on every tap, even when no listener is set.
                AppUtils.decrementAdsCounter();
                if (listener != null) {
                    listener.onItemClick(position, view);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
