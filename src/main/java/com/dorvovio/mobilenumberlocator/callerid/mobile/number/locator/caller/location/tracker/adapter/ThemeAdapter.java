/*
 * Lists selectable themes, each given as a PagingState whose two integer fields are used as
 * background resource ids for a primary and an accent color swatch. Each row also shows the
 * theme's label and a check mark when the theme is enabled. setThemes replaces the list. A row tap
 * decrements the ads counter and reports the tapped position through PageListener.onPageSelected.
 * The adapter never changes the enabled flags itself, so a new list passed to setThemes is the
 * shown way to move the mark.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PagingState;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.ThemeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

    private List<PagingState> themes = new ArrayList<>();
    private PageListener listener;


    /**
     * The listener is fixed at construction and may be null, in which case taps only decrement the
     * ads counter.
     */
    public ThemeAdapter(PageListener listener) {
        this.listener = listener;
    }

    /**
     * Clears before the null check, so null empties the list.
     */
    public void setThemes(List<PagingState> themesList) {
        themes.clear();
        if (themesList != null) {
            themes.addAll(themesList);
        }
        notifyDataSetChanged();
    }

    public ThemeViewHolder createThemeHolder(ViewGroup parent,
                                             int viewType) {
        ThemeViewHolder holder = new ThemeViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.theme_data_item,parent,false));
        return holder;
    }

    public void bindTheme(final ThemeViewHolder holder, int position) {

        PagingState theme = themes.get(position);
        // getPosition and getCount are passed as drawable or color resource ids, so they must name
        // valid resources or setBackgroundResource will fail.
        holder.getPrimaryColorView().setBackgroundResource(theme.getPosition());
        holder.getAccentColorView().setBackgroundResource(theme.getCount());
        holder.getThemeName().setText(theme.getLabel());
        if (theme.isEnabled()) {
            holder.getSelectedTheme().setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so unselected rows take no space for the check mark.
            holder.getSelectedTheme().setVisibility(View.GONE);
        }

        // The row id carries the adapter position for the click handler below.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = v.getId();
                        AppUtils.decrementAdsCounter();
                        if (listener != null) {
                            listener.onPageSelected(pos);
                        }
                    }
                });

    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createThemeHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        bindTheme(holder, position);
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }
}
