/*
 * Caches the name text, the whole row and the delete area of one category entry; each is looked up
 * once in the constructor and returned by the getters. No click handling is set here, so callers
 * attach their own to the row or delete layout.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    private TextView categoryName;
    private LinearLayout deleteLayout,categoryRow;

    public TextView getCategoryName() {
        return categoryName;
    }

    public LinearLayout getDeleteLayout() {
        return deleteLayout;
    }

    public LinearLayout getCategoryRow() {
        return categoryRow;
    }

    /**Constructor
    called CategoryViewHolder
    **/
    public CategoryViewHolder(View itemView) {
        // The lookups use the ids catagory_name and catagory_row exactly as spelled, and they must
        // match the layout.
        super(itemView);
        categoryName = (TextView) itemView.findViewById(R.id.catagory_name);
        categoryRow = (LinearLayout) itemView.findViewById(R.id.catagory_row);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete_lay);
    }
} // category view holder ended.
