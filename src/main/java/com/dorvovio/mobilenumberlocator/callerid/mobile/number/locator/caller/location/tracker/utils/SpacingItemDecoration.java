package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.h {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.u state) {
        outRect.top = 1;
        outRect.right = spacing;
        outRect.bottom = 1;
        int itemPosition = parent.f(view);
        int lastPosition = parent.getAdapter().a() - 1;
        // The last item gets no left spacing
        if (itemPosition != lastPosition) {
            outRect.left = spacing;
        } else {
            outRect.left = 1;
        }
    }
}
