/*
 * Drives a grid of speed dial slots, each backed by a RegionInfo, where the zone is the slot's
 * dial number. An active slot shows its city as the name, its district as the number and its state
 * as an image URL, loaded by Glide into a circular bitmap. Where no image is available, a color
 * tile with the city's initial is shown instead. An inactive slot shows a "+" tile for adding a
 * contact. Tapping a row reports its position through PageListener.onPageSelected. Tapping delete
 * removes the slot's rows from the "sdialtb" table and marks the slot inactive without removing it
 * from the list.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.RegionInfo;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.SpeedDialViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SpeedDialAdapter extends RecyclerView.Adapter<SpeedDialViewHolder> {

    /**
     * Slot list whose index is the adapter position; final and created here, so it is never null.
     */
    private final List<RegionInfo> speedDials = new ArrayList<>();
    private PageListener listener;

    /**
     * Clears before the null check, so passing null leaves the grid empty rather than keeping old
     * slots.
     */
    public void setSpeedDials(List<RegionInfo> speedDialList) {
        speedDials.clear();
        if (speedDialList != null) {
            speedDials.addAll(speedDialList);
        }
        notifyDataSetChanged();
    }

    public SpeedDialViewHolder createSpeedDialHolder(ViewGroup viewGroup,
                                                     int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.speed_dial_itemview, viewGroup, false);
        SpeedDialViewHolder holder =
                new SpeedDialViewHolder(v);
        return holder;
    }


    public void setListener(PageListener dialChangeListener) {
        this.listener = dialChangeListener;
    }

    /**
     * A null entry at this position is skipped entirely, leaving the recycled holder showing
     * whatever it last displayed.
     */
    public void bindSpeedDial(final SpeedDialViewHolder holder,
                                           int position) {
        final RegionInfo contact = speedDials.get(
                position);
        if (contact != null) {
            final Context context = holder.itemView.getContext();
            // The position is kept in the row id so the shared click logic can read it back from
            // the clicked view.
            holder.itemView.setId(position);
            // Row clicks only report the position; the adapter does not change any slot itself
            // here.
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = v.getId();
                            if (listener != null) {
                                listener.onPageSelected(pos);
                            }
                        }
                    });


            holder.getSpeedDialNumber().setText(contact.getZone());
            // Text colors use the light palette when ThemeUtils reports initialized and the dark
            // palette otherwise, applied to all three text views.
            if (ThemeUtils.isInitialized()) {
                holder.getSpeedDialNumber().setTextColor(context.getResources().getColor(R.color.primary_text_light));
                holder.getCallerName().setTextColor(context.getResources().getColor(R.color.primary_text_light));
                holder.getCallNumber().setTextColor(context.getResources().getColor(R.color.secondary_text_light));
            } else {
                holder.getSpeedDialNumber().setTextColor(context.getResources().getColor(R.color.primary_text_dark));
                holder.getCallerName().setTextColor(context.getResources().getColor(R.color.primary_text_dark));
                holder.getCallNumber().setTextColor(context.getResources().getColor(R.color.secondary_text_dark));
            }

            // The active branch shows the delete and number areas and hides the "new contact"
            // view; the inactive branch below does the reverse.
            if (contact.isActive() == true) {
                holder.getDeleteLayout().setVisibility(View.VISIBLE);
                holder.getNumberLayout().setVisibility(View.VISIBLE);
                holder.getNewContact().setVisibility(View.INVISIBLE);
                holder.getCallerName().setText(contact.getCity());
                holder.getCallNumber().setText(contact.getDistrict());
                String imageUrl = contact.getState();
                // A non-empty state string is loaded as a bitmap with a person icon as
                // placeholder, center-cropped, and delivered to the custom target below.
                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    Glide.with(holder.itemView.getContext()).load(imageUrl).asBitmap()
                            .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_person_black_24dp))
                            .centerCrop().into(new BitmapImageViewTarget(holder.getImage()) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The loaded bitmap is wrapped in a circular RoundedBitmapDrawable. If
                            // that throws, the slot falls back to a random color tile with the
                            // city's uppercased initial, or "?" when the city is empty.
                            try {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                drawable.setCircular(true);
                                holder.getImage().setImageDrawable(drawable);

                            } catch (Exception e) {
                                holder.getImage().setImageResource(ColorUtils.randomShortMatColor());
                                if (contact.getCity() != null && contact.getCity().length() > 0) {
                                    holder.getSpeedText().setVisibility(View.VISIBLE);
                                    holder.getSpeedText().setText(contact.getCity().substring(0, 1).toUpperCase());
                                } else {
                                    holder.getSpeedText().setText("?");
                                }
                            }
                        }
                    });
                    // Runs right after the load is queued, before Glide delivers the bitmap, so
                    // the initial is hidden during loading; the fallback in setResource can later
                    // show it again.
                    holder.getSpeedText().setVisibility(View.INVISIBLE);
                } else {
                    // No image URL: a random color tile, with the city's first letter uppercased,
                    // e.g. "Lima" gives "L", or "?" for a null or empty city.
                    holder.getImage().setImageResource(ColorUtils.randomShortMatColor());
                    if (contact.getCity() == null || contact.getCity().length() <= 0) {
                        holder.getSpeedText().setText("?");
                    } else {
                        holder.getSpeedText().setVisibility(View.VISIBLE);
                        holder.getSpeedText().setText(contact.getCity().substring(0, 1).toUpperCase());
                    }

                }
            } else {
                holder.getDeleteLayout().setVisibility(View.INVISIBLE);
                holder.getNumberLayout().setVisibility(View.INVISIBLE);
                holder.getNewContact().setVisibility(View.VISIBLE);
                // The add tile uses the add_new_color resource with a "+" on top.
                holder.getImage().setImageResource(R.color.add_new_color);
                holder.getSpeedText().setVisibility(View.VISIBLE);
                holder.getSpeedText().setText("+");
            }

            holder.getDeleteLayout().setId(position);

            // Removes the speed dial entry from the database and marks the slot as free
            holder.getDeleteLayout().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Decrements the ads counter, then reads the slot's zone from the
                            // position stored in the view id. Rows in "sdialtb" whose
                            // scontact_group equals that zone are deleted, opening the database
                            // for writing first if it is not already open.
                            AppUtils.decrementAdsCounter();
                            int pos = v.getId();
                            String scontact = speedDials.get(pos).getZone();
                            CallerDatabase dbHelper = new CallerDatabase(context);
                            if (dbHelper != null && !dbHelper.isOpened()) {
                                dbHelper.getWritableDb();
                            }
                            String whereClause = "scontact_group" + " = ?";
                            String[] whereArgs = new String[] {scontact};
                            dbHelper.deleteRows("sdialtb", whereClause, whereArgs);
                            // The slot stays in the list and only becomes inactive, so item count
                            // and other rows' positions and ids stay the same after a delete.
                            speedDials.get(pos).setActive(false);
                            notifyDataSetChanged();
                            // The helper is created per click and closed after the refresh.
                            if (dbHelper != null && dbHelper.isOpened()) {
                                dbHelper.close();
                            }
                        }
                    });

        }
    }



    @Override
    public SpeedDialViewHolder onCreateViewHolder(final ViewGroup viewGroup,
                                                                int viewType) {
        return createSpeedDialHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(SpeedDialViewHolder holder, int position) {
        bindSpeedDial(holder, position);
    }

    @Override
    public int getItemCount() {
        return ((speedDials != null) ? speedDials.size() : 0);
    }
}
