/*
 * Caches the views of one theme choice: its name, two plain views for the primary and accent color
 * swatches, and the selection mark. Each is found once in the constructor and returned by getters.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.libraries.CircleImageView;

public class ThemeViewHolder extends RecyclerView.ViewHolder{

    private final View primaryColorView;
    private final View accentColorView;
    private final TextView themeName;
    private final CircleImageView selectedTheme;

    public ThemeViewHolder(View itemView) {
        super(itemView);
        themeName = (TextView) itemView.findViewById(R.id.theme_name);
        // The swatches are kept as plain View with no cast, so any view type under these ids is
        // accepted.
        primaryColorView = itemView.findViewById(R.id.theme_primarycolor_view);
        accentColorView = itemView.findViewById(R.id.theme_accentcolor_view);
        selectedTheme = (CircleImageView) itemView.findViewById(R.id.selected_theme);
    }

    public CircleImageView getSelectedTheme() {
        return selectedTheme;
    }

    public View getPrimaryColorView() {
        return primaryColorView;
    }

    public View getAccentColorView() {
        return accentColorView;
    }

    public TextView getThemeName() {
        return themeName;
    }
}
