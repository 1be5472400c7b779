/*
 * Binds the app list into rows that show a name, a description and an icon, and makes each row's
 * card open that app's store page. Each bind also checks whether the package is installed, hides
 * the install label if so, and reports the row to the listener, which MoreInstallActivity uses to
 * grant or reverse coins. The adapter keeps the list it was given, so changes to the activity's
 * list show after a notify call.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.commongift;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter {
    List<AppItem> apps;
    Context context;
    AppToggleListener listener;

     public AppAdapter(android.content.Context context, List<AppItem> apps,
                        AppToggleListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        final ViewHolder appViewHolder = (ViewHolder) holder;
        appViewHolder.nameView.setText(apps.get(position).getName());
        // The description, not the package name, goes into packageView.
        appViewHolder.packageView.setText(apps.get(position).getDescription());
        // The int resource id is boxed to Integer so that Glide loads it as a drawable resource.
        Glide.with(context).load(Integer.valueOf(apps.get(position).getIcon())).into(appViewHolder.iconView);
        appViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap reads apps.get(position) using the position captured when the row was
                // bound.
                Uri uri = Uri.parse("market://details?id=" + apps.get(position).getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack once the user leaves it,
                // and NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // If nothing handles the market scheme, the web page for the same package is
                    // opened instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + apps.get(position).getPackageName())));
                }
            }
        });

        // hide the install label for apps that are already installed
        if(isInstalled(apps.get(position).getPackageName())){
            appViewHolder.installButton.setVisibility(View.GONE);
        }
        else
            appViewHolder.installButton.setVisibility(View.VISIBLE);

        // report the app so its install reward can be granted or taken back
        if (listener != null) {
            // Runs on every bind, so scrolling or notifyDataSetChanged repeats the call; the
            // listener must handle repeated calls for the same app.
            listener.onAppToggled(apps.get(position).getName(), apps.get(position).getPackageName());
        }
    }
    /**
     * Uses the same check as MoreInstallActivity.isPackageInstalled, so the label and the reward
     * agree on which apps are installed.
     */
    private boolean isInstalled(String packagename) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.app_detail_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }
    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up each row's views once, so later binds reuse these references instead of searching
     * the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView packageView;
        public ImageView iconView;
        public CardView cardView;
        /**
         * A TextView used as the install label that onBindViewHolder shows or hides.
         */
        public TextView installButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
            this.iconView = (ImageView) itemView.findViewById(R.id.imageview);
            this.nameView = (TextView) itemView.findViewById(R.id.Apk_Name);
            this.packageView = (TextView) itemView.findViewById(R.id.Apk_Package_Name);
            this.installButton = (TextView) itemView.findViewById(R.id.txtinstallBtn);
        }
    }
}
