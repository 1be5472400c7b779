/*
 * Lists CallRecord quick actions as icon-and-text rows and reports taps to a PageListener as a
 * page index. setItems copies records into the owned list and refreshes all rows. Each bind takes
 * the icon from the type value, or from ContactAppUtils using the number when the type is -1. It
 * sets the text colour from the ThemeUtils state and uses the address as the label. The row's view
 * id carries its position so the click handler can read it.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.CallRecord;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ContactAppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.QuickActionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OptionsSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned list. setItems only replaces its contents, so the field itself is never null.
     */
    private List<CallRecord> items = new ArrayList<CallRecord>();
    private PageListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((QuickActionViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public void setListener(PageListener listener)
    {
        this.listener = listener;
    }

    public void setItems(List<CallRecord> items)
    {
        this.items.clear();
        // A null argument clears the rows rather than keeping the old ones.
        if(items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public QuickActionViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_optionsec_item, parent, false);
        QuickActionViewHolder holder = new QuickActionViewHolder(itemView);
        return holder;
    }

    public void bindViewHolder(QuickActionViewHolder holder, int position)
    {
        CallRecord option = items.get(position);
        Context context = holder.itemView.getContext();
        // A type other than -1 is used as a drawable resource id and padded by 3 dp. A type of -1
        // gets its icon from the number string through ContactAppUtils, and no padding is set in
        // that branch.
        if(option.getType() != -1)
        {
            holder.getIcon().setImageResource(option.getType());
            int padding = AppUtils.dpToPx(context, 3.0F);
            holder.getIcon().setPadding(padding, padding, padding, padding);
        }
        else
        {
            holder.getIcon().setImageDrawable(ContactAppUtils.getAppIcon(context, option.getNumber()));
        }
        // The colour is chosen on every bind, so a recycled row follows the current ThemeUtils
        // state: the light secondary colour when initialized, the dark one otherwise.
        if(ThemeUtils.isInitialized())
            holder.getText().setTextColor(context.getResources().getColor(R.color.secondary_text_light));
        else
            holder.getText().setTextColor(context.getResources().getColor(R.color.secondary_text_dark));
        // The label always comes from the address value, whichever icon branch ran.
        holder.getText().setText(option.getAddress());
        holder.itemView.setId(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read back from the view id set during bind. It is passed to
                // onPageSelected after the ads counter is decremented.
                int position = view.getId();
                AppUtils.decrementAdsCounter();
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
