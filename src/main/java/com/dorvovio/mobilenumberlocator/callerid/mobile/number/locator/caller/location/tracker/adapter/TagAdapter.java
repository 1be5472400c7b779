/*
 * Shows a list of tag strings as chips, each drawn on a background tinted with a random color that
 * is picked again on every bind. setTags replaces the whole list. The chip's delete button does
 * not change the list; it only passes the chip's position, read from the view id, to the optional
 * PositionListener.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PositionListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.CategoryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private List<String> tags = new ArrayList<>();
    private PositionListener listener;

    public void setTagListener(PositionListener tagRemoveListener) {
        this.listener = tagRemoveListener;
    }

    /**
     * A null argument is ignored and the current tags stay; an empty list clears them. Only a
     * non-null argument triggers a redraw.
     */
    public void setTags(List<String> tagsList) {
        if (tagsList != null) {
            tags.clear();
            if (tagsList.size() > 0) {
                tags.addAll(tagsList);
            }
            notifyDataSetChanged();
        }
    }


  public CategoryViewHolder createTagHolder(ViewGroup parentView,
                                                int viewType) {
        CategoryViewHolder holder = new CategoryViewHolder(LayoutInflater.from(parentView.getContext()).inflate(
R.layout.tag_rowlayout,parentView,false));


        return holder;

    }

    /**
     * The row background must be a GradientDrawable, since it is cast directly; its color is taken
     * from a random color resource, so a chip's tint can change whenever it scrolls back into
     * view.
     */
    public void bindTag(CategoryViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        holder.getCategoryName().setText(tags.get(position));
        ((GradientDrawable) holder.getCategoryRow().getBackground()).setColor(
                context.getResources().getColor(ColorUtils.randomFullMatColor()));
        // The position is stored as the delete button's id and handed to the listener as is on
        // click.
        holder.getDeleteLayout().setId(position);
        holder.getDeleteLayout().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = v.getId();
                        if (listener != null) {
                            listener.onPositionChanged(pos);
                        }
                    }
                });

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createTagHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindTag(holder, position);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
