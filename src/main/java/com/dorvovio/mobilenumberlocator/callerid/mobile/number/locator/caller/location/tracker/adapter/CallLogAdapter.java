/*
 * Binds a list of CallerDetails records to RecyclerView rows, turns taps on a row's parts into
 * ItemEventListener callbacks, and defines a holder for native ad rows. Each row's adapter
 * position is stored as the id of its clickable views, and the handlers read that id back to index
 * items. While selectionMode is set, every tap toggles the record's selected flag and repaints
 * that row instead of firing its normal action. The setters replace the list and call
 * notifyDataSetChanged. The static cachedAd and appContext are shared by all adapter instances and
 * are read when ad rows are bound.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ItemEventListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.CallerDetails;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.CarrierIcons;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.TimeFormatUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.CallLogViewHolder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.HeaderViewHolder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.NumberHolder;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, rows show a carrier icon from CarrierIcons instead of a contact picture or
     * initial letter; it is set through the constructor and setItemsAndIcons.
     */
    private boolean showIcons = false;

    private final int spareViewTypeA = 3;
    private final int spareViewTypeB = 2;
    /**
     * These codes are compared in the switches of onCreateViewHolder and onBindViewHolder; the ad
     * row is matched there by the literal 2.
     */
    private final int headerViewType = 0;
    private final int callLogViewType = 1;
    public static int adViewTypeId = 2;

    private int adViewType = 2;
    /**
     * Every constructor call overwrites it, so it holds the context of the adapter built most
     * recently; NativeAdViewHolder uses it to build the AdChoicesView.
     */
    static Context appContext;


    /**
     * Row data in adapter order; the setters fill it only with CallerDetails. Click handlers index
     * it with a view id that holds the bound position, so its order must match what was last
     * bound.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Source of the first native ad; it may be null, and then ad rows are bound with no ad.
     */
    private NativeAdsManager adManager;
    /**
     * Switches every click handler from firing actions to toggling selection; it changes only
     * through enterSelectionMode and exitSelectionMode.
     */
    private boolean selectionMode = false;

    /**
     * Optional receiver of row events; each handler checks it for null, so events are dropped
     * until setDetailListener is called.
     */
    private ItemEventListener listener;

    public CallLogAdapter(boolean showIcons, NativeAdsManager adManager, Context context) {
        this.showIcons = showIcons;
        this.adManager = adManager;
        appContext = context;
    }

    public void setDetailListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * A null list leaves the rows untouched and sends no notification, and a null manager keeps
     * the previous one. An empty list clears all rows and still notifies, so the view empties.
     */
    public void setItemsAndAds(List<CallerDetails> items, NativeAdsManager adManager) {
        if (adManager != null) {
            this.adManager = adManager;
        }

        if (items != null) {
            this.items.clear();

            if (items.size() > 0) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * showIcons is updated even for a null list, but only a non-null list triggers
     * notifyDataSetChanged, so with null the new icon mode appears only when rows are rebound
     * later.
     */
    public void setItemsAndIcons(List<CallerDetails> items, boolean showIcons) {
        this.showIcons = showIcons;
        if (items != null) {
            this.items.clear();
            if (items.size() > 0) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Only CallerDetails entries map to the call-log type; any other object maps to -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof CallerDetails) return callLogViewType;
        else return -1;
    }

    /**
     * Every row has to be rebound because bindCallLog clears the highlight and check mark only
     * when selectionMode is false.
     */
    public void exitSelectionMode() {
        this.selectionMode = false;
        this.notifyDataSetChanged();
    }

    /**
     * Rebinding every row makes bindCallLog paint each row from its item's isSelected flag, so
     * selections kept in the items show again.
     */
    public void enterSelectionMode() {
        this.selectionMode = true;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Inflating with attachToRoot false lets RecyclerView attach each view itself while the
        // parent's layout parameters still apply.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case headerViewType:
                view = inflater.inflate(R.layout.header_view, parent, false);
                return new HeaderViewHolder(view);
            case callLogViewType:
                view = inflater.inflate(R.layout.list_calllog_item, parent, false);
                return new CallLogViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.fb_native_ad, parent, false);
                return new NativeAdViewHolder(view);
            default:
                return null;
        }
    }

    // The first native ad taken from the manager is kept and shown in every ad row
    private static NativeAd cachedAd;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, which is the value getItemViewType returned
        // when the holder was created.
        switch (holder.getItemViewType()) {
            case headerViewType:
                bindHeader((HeaderViewHolder) holder, position);
                break;
            case 2:
                // Once an ad has been taken it is reused for every ad row, so the manager is asked
                // only while cachedAd is still null. Because the field is static, the ad persists
                // across adapter instances.
                if (cachedAd != null) {
                    ((NativeAdViewHolder) holder).bindAd(cachedAd);
                } else {
                    // If the manager is missing or not loaded yet, bindAd(null) leaves the row's
                    // views as they were, and a later bind asks the manager again.
                    if (adManager != null && adManager.isLoaded()) {
                        cachedAd = adManager.nextNativeAd();
                        ((NativeAdViewHolder) holder).bindAd(cachedAd);
                    } else {
                        ((NativeAdViewHolder) holder).bindAd(null);
                    }
                }
                break;
            case callLogViewType:
                bindCallLog((CallLogViewHolder) holder, position);
                break;
        }
    }

    /**
     * Fills one call-log row and installs its click handlers. The handlers are created anew on
     * each bind and capture this holder, so they repaint the row that was tapped.
     */
    private void bindCallLog(final CallLogViewHolder holder, int position) {

        final CallerDetails callerDetails = (CallerDetails) items.get(position);
        // A null entry returns before anything is set, so a recycled holder keeps whatever it
        // showed last.
        if (callerDetails == null) {
            return;
        }

        // The position is stored as the view id because the handlers below receive only the view.
        // For example, tapping the row bound at position 5 reads id 5 and acts on items.get(5).
        holder.itemView.setId(position);

        Context context = holder.itemView.getContext();

        // When ThemeUtils is initialized the light text colors are used, otherwise the dark ones;
        // the tag chip below follows the same rule.
        if (ThemeUtils.isInitialized()) {
            holder.getNumber().setTextColor(context.getResources().getColor(R.color.primary_text_light));
            holder.getCallDate().setTextColor(context.getResources().getColor(R.color.secondary_text_light));
        } else {
            holder.getNumber().setTextColor(context.getResources().getColor(R.color.primary_text_dark));
            holder.getCallDate().setTextColor(context.getResources().getColor(R.color.secondary_text_dark));
        }

        holder.getContactImageLayout().setId(position);
        // In selection mode a tap flips the item's selected flag, paints the card background and
        // check mark at once without a rebind, and reports the new state. Outside selection mode
        // the tap goes to onPrimaryActionClick.
        holder.getContactImageLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the avatar, the row or the option area calls this before anything else,
                // in both modes.
                AppUtils.decrementAdsCounter();
                int id = v.getId();
                if (selectionMode) {
                    boolean isChecked = !((CallerDetails) items.get(id)).isSelected();
                    if (isChecked) {
                        holder.getCallLogItemLayout().setBackgroundResource(ThemeUtils.backgroundCardColor);
                        holder.getSelectedLog().setVisibility(View.VISIBLE);
                    } else {
                        holder.getCallLogItemLayout().setBackgroundResource(R.color.fulltransparent);
                        holder.getSelectedLog().setVisibility(View.GONE);
                    }
                    ((CallerDetails) items.get(id)).setSelected(isChecked);
                    if (listener != null) listener.onSelectionChanged(isChecked, id);
                } else {
                    if (listener != null) {
                        listener.onPrimaryActionClick(id);
                    }
                }
            }
        });
        // The row itself is clickable: it toggles selection the same way in selection mode and
        // otherwise reports onItemClick. Its id was set from the position at the top of this
        // method.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                AppUtils.decrementAdsCounter();
                if (selectionMode) {
                    boolean isChecked = !((CallerDetails) items.get(id)).isSelected();
                    if (isChecked) {
                        holder.getCallLogItemLayout().setBackgroundResource(ThemeUtils.backgroundCardColor);
                        holder.getSelectedLog().setVisibility(View.VISIBLE);
                    } else {
                        holder.getCallLogItemLayout().setBackgroundResource(R.color.fulltransparent);
                        holder.getSelectedLog().setVisibility(View.GONE);
                    }
                    ((CallerDetails) items.get(id)).setSelected(isChecked);
                    if (listener != null) {
                        listener.onSelectionChanged(isChecked, id);
                    }
                } else {
                    if (listener != null) {
                        listener.onItemClick(id);
                    }
                }
            }
        });
        holder.getOptionTypeLayout().setId(position);
        // The option area toggles selection the same way and otherwise reports
        // onSecondaryActionClick.
        holder.getOptionTypeLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.decrementAdsCounter();
                int id = v.getId();
                if (selectionMode) {
                    boolean isChecked = !((CallerDetails) items.get(id)).isSelected();
                    if (isChecked) {
                        holder.getCallLogItemLayout().setBackgroundResource(ThemeUtils.backgroundCardColor);
                        holder.getSelectedLog().setVisibility(View.VISIBLE);
                    } else {
                        holder.getCallLogItemLayout().setBackgroundResource(R.color.fulltransparent);
                        holder.getSelectedLog().setVisibility(View.GONE);
                    }
                    ((CallerDetails) items.get(id)).setSelected(isChecked);
                    if (listener != null) {
                        listener.onSelectionChanged(isChecked, id);
                    }
                } else {
                    if (listener != null) {
                        listener.onSecondaryActionClick(id);
                    }
                }
            }
        });
        // Long presses are reported only outside selection mode; returning false leaves the event
        // unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!selectionMode) {
                    int id = v.getId();
                    if (listener != null) {
                        listener.onItemLongClick(id);
                    }
                }
                return false;
            }
        });

        // The number text view shows the country, falling back to the region when the country is
        // null or empty.
        String country = callerDetails.getCountry();
        if (country != null && country.length() > 0) {
            holder.getNumber().setText(country);
        } else {
            holder.getNumber().setText(callerDetails.getRegion());
        }

        // The place line joins name and carrier. Name "Home" with carrier "Net" gives "Home -
        // Net", a missing name gives the carrier alone, and neither gives the unknown string.
        String name = "";
        if (callerDetails.getName() != null) {
            name = callerDetails.getName();
        }

        if (name != null && !TextUtils.isEmpty(name)) {
            if (callerDetails.getCarrier() != null) {
                name += " - " + callerDetails.getCarrier();
            }
        } else if (callerDetails.getCarrier() != null) {
            name = callerDetails.getCarrier();
        } else {
            name = context.getResources().getString(R.string.unknown);
        }

        // Catches a result that is still empty, for example no name with an empty carrier, which
        // would otherwise show a blank line.
        if (TextUtils.isEmpty(name)) {
            holder.getPlaceName().setText(R.string.unknown);
        } else {
            holder.getPlaceName().setText(name);
        }

        List<String> tags = callerDetails.getTags();

        // Rows without tags hide the whole tag group.
        if (tags == null || tags.size() == 0) {
            holder.getGroupLayout().setVisibility(View.GONE);
        } else {

            holder.getGroupLayout().setVisibility(View.VISIBLE);

            if (ThemeUtils.isInitialized()) {
                holder.getGroupCardView().setCardBackgroundColor(context.getResources().getColor(R.color.nav_white_color));
                holder.getGroupName().setTextColor(context.getResources().getColor(R.color.secondary_text_light));
            } else {
                holder.getGroupCardView().setCardBackgroundColor(context.getResources().getColor(ThemeUtils.backgroundCardColor));
                holder.getGroupName().setTextColor(context.getResources().getColor(R.color.secondary_text_dark));
            }

            // Only the first tag is named and the rest are counted, so three tags show the first
            // one and " +2". Size 1 is the only case below 2 here, because empty lists were
            // handled above.
            if (tags.size() <= 1) {
                holder.getGroupName().setText(tags.get(0));
                holder.getGroupCount().setVisibility(View.GONE);
            } else {
                int otherTagCount = tags.size() - 1;
                holder.getGroupName().setText(tags.get(0));
                holder.getGroupCount().setVisibility(View.VISIBLE);
                holder.getGroupCount().setText(" +" + otherTagCount);
            }

            holder.getGroupName().setId(position);
            // Tag taps toggle selection like the other parts but do not call the ads counter;
            // outside selection mode they report onTagClick.
            holder.getGroupName().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (selectionMode) {
                        boolean isChecked = !((CallerDetails) items.get(id)).isSelected();
                        if (isChecked) {
                            holder.getCallLogItemLayout().setBackgroundResource(ThemeUtils.backgroundCardColor);
                            holder.getSelectedLog().setVisibility(View.VISIBLE);
                        } else {
                            holder.getCallLogItemLayout().setBackgroundResource(R.color.fulltransparent);
                            holder.getSelectedLog().setVisibility(View.GONE);
                        }
                        ((CallerDetails) items.get(id)).setSelected(isChecked);
                        if (listener != null) listener.onSelectionChanged(isChecked, id);
                    } else {
                        if (listener != null) listener.onTagClick(id);
                    }
                }
            });
        }

        // A recycled holder may still show another row's highlight, so every bind repaints it:
        // from the item's selected flag in selection mode, and cleared otherwise.
        if (selectionMode) {
            holder.getSelectedLog().setId(position);
            if (callerDetails.isSelected()) {
                holder.getCallLogItemLayout().setBackgroundResource(ThemeUtils.backgroundCardColor);
                holder.getSelectedLog().setVisibility(View.VISIBLE);
            } else {
                holder.getCallLogItemLayout().setBackgroundResource(R.color.fulltransparent);
                holder.getSelectedLog().setVisibility(View.GONE);
            }
        } else {
            holder.getSelectedLog().setVisibility(View.GONE);
            holder.getCallLogItemLayout().setBackgroundResource(R.color.fulltransparent);
        }

        // The date line is the value of getLocation, formatted by TimeFormatUtils.
        holder.getCallDate().setText(TimeFormatUtils.formatTimestamp(callerDetails.getLocation()));

        // Icon mode hides the picture and the initial letter and shows a carrier icon looked up by
        // the item's name. A result of -1 from CarrierIcons, or a null name, falls back to the
        // generic phone icon.
        if (showIcons) {
            holder.getContactText().setVisibility(View.GONE);
            holder.getContactImage().setVisibility(View.GONE);
            holder.getOperatorImage().setVisibility(View.VISIBLE);

            String carrier = callerDetails.getName();
            if (carrier != null) {
                int carrierIconRes = CarrierIcons.getIconResource(carrier);
                if (carrierIconRes != -1) {
                    holder.getOperatorImage().setImageResource(carrierIconRes);
                } else {
                    holder.getOperatorImage().setImageResource(R.drawable.phone_icon);
                }
            } else {
                holder.getOperatorImage().setImageResource(R.drawable.phone_icon);
            }
        } else {
            holder.getOperatorImage().setVisibility(View.GONE);
            holder.getContactImage().setVisibility(View.VISIBLE);

            // A non-empty address is handed to Glide as the picture source, shown center-cropped
            // with a person placeholder while it loads.
            if (callerDetails.getAddress() != null && !TextUtils.isEmpty(callerDetails.getAddress())) {
                Glide.with(holder.itemView.getContext())
                        .load(callerDetails.getAddress())
                        .asBitmap()
                        .placeholder(ContextCompat.getDrawable(context,
                                R.drawable.ic_person_black_24dp))
                        .centerCrop()
                        .into(new BitmapImageViewTarget(holder.getContactImage()) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                try {
                                    // Show the loaded picture as a round avatar
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    holder.getContactImage().setImageDrawable(circularBitmapDrawable);

                                } catch (Exception e) {
                                    // A failure while building the round drawable is swallowed,
                                    // and the stack trace is printed only when debugging is
                                    // enabled.
                                    if (AppUtils.debugEnabled) e.printStackTrace();
                                }

                            }
                        });
                // INVISIBLE rather than GONE keeps the letter's space in the layout while the
                // picture covers it.
                holder.getContactText().setVisibility(View.INVISIBLE);
            } else {
                // Without a picture, a random color from ColorUtils fills the avatar and the
                // upper-cased first letter of the country is drawn on it, so "spain" gives "S"; a
                // null country shows "?".
                holder.getContactImage().setImageResource(ColorUtils.randomShortMatColor());
                holder.getContactText().setVisibility(View.VISIBLE);

                String initialSource = callerDetails.getCountry();
                if (initialSource == null) {
                    holder.getContactText().setText("?");
                } else {
                    if (initialSource.length() > 0) {
                        holder.getContactText().setText(initialSource.substring(0, 1).toUpperCase());
                    }
                }
            }
        }

        // Here getNumber holds a type code. "3" or "4" picks the missed icon, "2" made, "1"
        // received, "5" or "6" rejected, "200" sent message and "100" message; a null code hides
        // the icon.
        String callType = callerDetails.getNumber();

        if (callType != null) {
            holder.getCallType().setVisibility(View.VISIBLE);
            if (callType.equals("3") || callType.equals("4")) {
                holder.getCallType().setImageResource(R.drawable.ic_call_missed_black_24dp);
            } else if (callType.equals("2")) {
                holder.getCallType().setImageResource(R.drawable.ic_call_made_black_24dp);
            } else if (callType.equals("1")) {
                holder.getCallType().setImageResource(R.drawable.ic_call_received_black_24dp);
            } else if (callType.equals("5") || callType.equals("6")) {
                holder.getCallType().setImageResource(R.drawable.ic_call_rejected_black_24dp);
            } else if (callType.equals("200")) {
                holder.getCallType().setImageResource(R.drawable.ic_message_send_24dp);
            } else if (callType.equals("100")) {
                holder.getCallType().setImageResource(R.drawable.ic_message_black_24dp);
            }
        } else {
            holder.getCallType().setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header item's getNumber value as the header text; a null entry sets nothing.
     */
    private void bindHeader(HeaderViewHolder holder, int adapterPosition) {
        final NumberHolder header = (NumberHolder) items.get(adapterPosition);
        if (header != null) {
            String countTitle = header.getNumber();
            holder.getHeaderText().setText(countTitle);
        }
    }

    /**
     * Looks up the ad layout's views once, in the constructor, and fills them on each bind.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView bodyView;
        private TextView socialContextView;
        private Button callToActionButton;
        private ImageView iconView;
        private LinearLayout adChoicesContainer;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.native_ad_title);
            bodyView = (TextView) itemView.findViewById(R.id.native_ad_body);
            socialContextView = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            callToActionButton = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            iconView = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
        }

        /**
         * A null ad changes nothing. The AdChoices container is emptied before a new AdChoicesView
         * is added at index 0, so a recycled holder never stacks several of them. That view is
         * built from the static appContext and the shared cachedAd.
         */
        public void bindAd(NativeAd nativeAd) {
            if (nativeAd != null) {
                titleView.setText(nativeAd.getAdTitle());
                bodyView.setText(nativeAd.getAdBody());
                socialContextView.setText(nativeAd.getAdSocialContext());
                callToActionButton.setText(nativeAd.getAdCallToAction());
                // The ad library's helper fetches the icon and sets it into iconView.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
                adChoicesContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(appContext, cachedAd, true);
                adChoicesContainer.addView(adChoicesView, 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }
}
