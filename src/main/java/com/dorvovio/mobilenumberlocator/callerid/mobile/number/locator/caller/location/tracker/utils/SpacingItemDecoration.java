/*
 * Gives each RecyclerView item a 1px top and bottom offset and spacing px on the right. On the
 * left, every item gets spacing px except the last adapter position, which gets 1px.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = 1;
        outRect.right = spacing;
        outRect.bottom = 1;
        int itemPosition = parent.getChildAdapterPosition(view);
        // Reads the item count on every call, so the offsets follow changes in adapter size; an
        // adapter must already be set.
        int lastPosition = parent.getAdapter().getItemCount() - 1;
        // The last item gets no left spacing
        if (itemPosition != lastPosition) {
            outRect.left = spacing;
        } else {
            outRect.left = 1;
        }
    }
}
