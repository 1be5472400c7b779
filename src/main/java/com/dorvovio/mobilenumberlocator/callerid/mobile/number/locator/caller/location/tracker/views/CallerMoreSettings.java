/*
 * Shows a list of four settings shortcuts (caller info, theme, password, voice) with icons, and
 * opens the matching settings screen when a row is tapped. setupOptions pairs the titles with the
 * icons by index into OptionItem rows. OptionsAdapter inflates rows and reuses them through a
 * ViewHolder. onOptionSelected maps the tapped position to a target activity and closes this
 * screen afterwards.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CallerMoreSettings extends Activity {
    /**
     * Built once in setupOptions. Its order must match the positions that onOptionSelected
     * switches on.
     */
    private List<OptionItem> options;
    private ListView optionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_options);
        optionsList = (ListView) findViewById(R.id.moredrawer_options);
        setupOptions();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.decrementAdsCounter();
    }

    private void setupOptions() {
        // The titles and icons arrays are parallel. The loop indexes icons by the title index, so
        // a title without a matching icon would throw ArrayIndexOutOfBoundsException.
        String[] titles = new String[]{getString(R.string.info_settings), getString(R.string.theme_settings), getString(R.string.pass_settings), getString(R.string.voice_settings)};
        int[] icons = new int[]{R.drawable.ic_settings_caller, R.drawable.ic_settings_theme, R.drawable.ic_quicksettings_pass, R.drawable.ic_voice_settings};
        options = new ArrayList();
        int i = 0;
        while (i < titles.length) {
            options.add(new OptionItem(icons[i], titles[i]));
            i++;
        }
        // The resource id given to the adapter is the same layout that getView inflates directly.
        optionsList.setAdapter(new OptionsAdapter(this, R.layout.navigation_list_item, options));
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onOptionSelected(position);
            }
        });
    }

    // The password option (position 2) does nothing.
    private void onOptionSelected(int position) {
        switch (position) {
            case 0:
                // Each handled branch starts its screen, logs an analytics event and finishes this
                // activity, so this list is not left underneath the new screen.
                startActivity(new Intent(this, CallLogSettingActivity.class));
                AppUtils.decrementAdsCounter();
                CallerIdApplication.getInstance().trackEvent("SETTINGS", "MAIN_SETTINGS", "Launched");
                finish();
                return;
            case 1:
                startActivity(new Intent(this, CallerInfoThemeSettings.class));
                CallerIdApplication.getInstance().trackEvent("SETTINGS", "THEME_SETTINGS", "Launched");
                finish();
                return;
            case 2:
                return;
            case 3:
                AppUtils.decrementAdsCounter();
                startActivity(new Intent(this, CallLogTtsSettings.class));
                CallerIdApplication.getInstance().trackEvent("SETTINGS", "VOICE_SETTINGS", "Launched");
                finish();
                return;
            default:
                return;
        }
    }

    public class OptionsAdapter extends ArrayAdapter<OptionItem> {
        Context context;

        public OptionsAdapter(Context context, int resourceId, List<OptionItem> items) {
            super(context, resourceId, items);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            OptionItem rowItem = getItem(position);
            // The inflater is fetched on every call, even when a recycled row is reused.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.navigation_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.item_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                // The medium sans-serif typeface is only tried on SDK 21 and newer. Any failure is
                // ignored and the default typeface is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        holder.title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    } catch (Exception e) {
                    }
                }
                // The holder is stored in the row's tag so that recycled rows skip the
                // findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Title and icon are set on every call because a recycled row still shows the previous
            // item's content.
            holder.title.setText(rowItem.getTitle());
            holder.icon.setImageResource(rowItem.getIcon());
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * An unchanging pair of an icon drawable resource id and a title for one row.
     */
    public class OptionItem {
        private int icon;
        private String title;

        public OptionItem(int icon, String title) {
            this.icon = icon;
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public int getIcon() {
            return this.icon;
        }
    }
}
