/*
 * Lets the user preview and pick one of five color themes and customize the caller-ID popup
 * preview: its background color, its text color, and whether the call-log sample image shows a
 * logo. onCreate binds the views, restores the stored popup colors and logo switch state, and
 * fills the theme recycler through loadThemes. onPageSelected, the PageListener callback, marks
 * one entry as the choice, repaints the preview through applyThemeColors and shows the apply
 * button when the choice differs from the stored theme. The click and switch listeners are
 * attached in onResume. Confirming the apply dialog stores "theme_select", applies it and
 * finishes, while cancelling reverts to the stored theme. Every choice is kept in AppPreferences
 * under fixed string keys.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.adapter.ThemeAdapter;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.PageListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PagingState;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ColorUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.SpacingItemDecoration;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class CallerInfoThemeSettings extends AppCompatActivity
        implements PageListener {
    private Button applyButton;
    private View themeToolView;
    /**
     * Theme name read from "theme_select" by loadThemes. It is null until then, which the null
     * check in onPageSelected allows for.
     */
    private String savedTheme = null;
    private RecyclerView themeRecycler;
    /**
     * A single list instance: loadThemes clears and refills it, onPageSelected changes the enabled
     * flags in place, and both hand the same list to the adapter.
     */
    private List<PagingState> themeList;
    private ThemeAdapter themeAdapter;
    /**
     * Label of the last tapped entry, or the stored name after a cancelled apply dialog. This is
     * the name the apply dialog shows and saves, and it is null until one of those happens.
     */
    private String selectedThemeName;
    private Toolbar toolbar;
    private SwitchCompat callLogSwitch;
    private AppPreferences settingsStore;
    private RelativeLayout adLayout, toastLayout;
    private LinearLayout mainThemeLayout, callLogActionLayout;
    private ImageView callLogImage, operatorImage;
    private Button chooseColorButton, textColorButton;
    private TextView callTypeText, customToastText, lastCallInfoText, dismissInCallText;
    private CardView selectedThemeCard;
    private RelativeLayout screenLayout, phoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the views inflated
        // below pick it up.
        setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_layout);
        adLayout = findViewById(R.id.adlayout);
        toolbar = findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        themeRecycler = findViewById(R.id.theme_recy);
        mainThemeLayout = findViewById(R.id.main_theme_layout);
        themeToolView = findViewById(R.id.theme_tool);
        selectedThemeCard = findViewById(R.id.selected_theme);
        screenLayout = findViewById(R.id.screen_lay);
        phoneLayout = findViewById(R.id.phone_lay);
        applyButton = findViewById(R.id.apply_theme);
        callLogImage = findViewById(R.id.call_log_image);
        callLogSwitch = findViewById(R.id.call_log_switch);
        callLogActionLayout = findViewById(R.id.caller_log_theme_action);
        chooseColorButton = findViewById(R.id.choose_color);
        textColorButton = findViewById(R.id.text_color);
        toastLayout = findViewById(R.id.customtoastmessageincoming);
        themeList = new ArrayList();
        // The preferences must be obtained before initToastColors and the logo check below read
        // them.
        settingsStore = AppPreferences.getInstance(getApplicationContext());
        // The popup preview is filled with fixed sample content, an operator icon and a "Work"
        // label, so color changes can be seen on it.
        operatorImage = findViewById(R.id.operator_imageview);
        operatorImage.setVisibility(View.VISIBLE);
        operatorImage.setImageResource(R.drawable.airtel);
        callTypeText = findViewById(R.id.callType);
        callTypeText.setText("Work");
        customToastText = findViewById(R.id.customToastText);
        lastCallInfoText = findViewById(R.id.lastcallinfo);
        lastCallInfoText.setVisibility(View.VISIBLE);
        dismissInCallText = findViewById(R.id.dismissincall);
        // This must run after callTypeText, customToastText and dismissInCallText are bound,
        // because setToastTextColor writes to all three.
        initToastColors();
        // The default is false, so with nothing stored the image without a logo is shown. The
        // switch is set here before onResume attaches its listener, so this does not write the
        // preference back.
        if (settingsStore.getBoolean("display_calllog_logo", false)) {
            callLogImage.setBackgroundResource(R.drawable.log_withlogo);
            callLogSwitch.setChecked(true);
        } else {
            callLogImage.setBackgroundResource(R.drawable.log_withoutlogo);
            callLogSwitch.setChecked(false);
        }
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        llm.setSmoothScrollbarEnabled(true);
        themeRecycler.addItemDecoration(new SpacingItemDecoration(1));
        themeRecycler.setLayoutManager(llm);
        themeRecycler.setHasFixedSize(true);
        // The activity is passed to the adapter as its PageListener.
        themeAdapter = new ThemeAdapter(this);
        themeRecycler.setAdapter(themeAdapter);
        // This runs last because it calls themeAdapter.setThemes, which needs the adapter created
        // above.
        loadThemes();
    }

    /**
     * A stored background of -11 skips both colors and leaves the layout's own colors in place.
     * Any other value is applied together with the stored text index.
     */
    private void initToastColors() {
        int backgroundColor = settingsStore.getIntOrDefault("toast_color_bg");
        int textColorIndex = settingsStore.getIntOrDefault("toast_text_color");
        if (backgroundColor != -11) {
            applyToastColors(backgroundColor, textColorIndex);
        }
    }

    /**
     * Paints the preview background and then the text. setToastTextColor also stores the text
     * index, but the background is not stored here: callers either have just read it from storage
     * or store it themselves, as the color picker does.
     */
    private void applyToastColors(int bgColor, int textColorIndex) {
        toastLayout.setBackgroundColor(bgColor);
        setToastTextColor(textColorIndex);
    }

    // Index 1 selects the dark text colors, any other index the light ones.
    private void setToastTextColor(int textColorIndex) {
        int primaryTextColor;
        int secondaryTextColor;
        if (textColorIndex == 1) {
            primaryTextColor = getApplicationContext().getResources().getColor(R.color.primary_text_dark);
            secondaryTextColor = getApplicationContext().getResources().getColor(R.color.secondary_text_dark);
        } else {
            primaryTextColor = getApplicationContext().getResources().getColor(R.color.primary_text_light);
            secondaryTextColor = getApplicationContext().getResources().getColor(R.color.secondary_text_light);
        }
        callTypeText.setTextColor(primaryTextColor);
        customToastText.setTextColor(secondaryTextColor);
        dismissInCallText.setTextColor(secondaryTextColor);
        // The index is written on every call, including from initToastColors, where it rewrites
        // the value that was just read.
        settingsStore.setInt("toast_text_color", textColorIndex);
    }

    /**
     * Rebuilds the five fixed entries in display order Blue, Red, Green, Pink, Yellow, so
     * positions 0 to 4 follow that order. Only the entry whose label equals the stored name is
     * enabled. If the name matches no label, nothing is enabled. setPosition and setCount receive
     * the primary and accent color resource ids of each entry. Example: when "Red" is stored, only
     * the second entry, at position 1, is enabled.
     */
    public void loadThemes() {
        themeList.clear();
        // Also refreshes savedTheme, which onPageSelected compares against. When nothing is
        // stored, the first of AppUtils.themeNames is used.
        savedTheme = settingsStore.getString("theme_select",
                AppUtils.themeNames[0]);
        PagingState blueTheme = new PagingState();
        blueTheme.setLabel("Blue");
        blueTheme.setPosition(R.color.bluePrimaryColor);
        blueTheme.setCount(R.color.blueAccentColor);
        if (savedTheme.equals("Blue")) {
            blueTheme.setEnabled(true);
        } else {
            blueTheme.setEnabled(false);
        }
        themeList.add(blueTheme);

        PagingState redTheme = new PagingState();
        redTheme.setLabel("Red");
        redTheme.setPosition(R.color.redPrimaryColor);
        redTheme.setCount(R.color.redAccentColor);
        if (savedTheme.equals("Red")) {
            redTheme.setEnabled(true);
        } else {
            redTheme.setEnabled(false);
        }
        themeList.add(redTheme);

        PagingState greenTheme = new PagingState();
        greenTheme.setLabel("Green");
        greenTheme.setPosition(R.color.greencolorPrimary);
        greenTheme.setCount(R.color.greenAccentColor);
        if (savedTheme.equals("Green")) {
            greenTheme.setEnabled(true);
        } else {
            greenTheme.setEnabled(false);
        }
        themeList.add(greenTheme);

        PagingState pinkTheme = new PagingState();
        pinkTheme.setLabel("Pink");
        pinkTheme.setPosition(R.color.pinkPrimaryColor);
        pinkTheme.setCount(R.color.pinkAccentColor);
        if (savedTheme.equals("Pink")) {
            pinkTheme.setEnabled(true);
        } else {
            pinkTheme.setEnabled(false);
        }
        themeList.add(pinkTheme);

        PagingState yellowTheme = new PagingState();
        yellowTheme.setLabel("Yellow");
        yellowTheme.setPosition(R.color.yellowPrimaryColor);
        yellowTheme.setCount(R.color.yellowAccentColor);
        if (savedTheme.equals("Yellow")) {
            yellowTheme.setEnabled(true);
        } else {
            yellowTheme.setEnabled(false);
        }
        themeList.add(yellowTheme);

        themeAdapter.setThemes(themeList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The card backgrounds are set again on every resume from ThemeUtils.backgroundCardColor.
        findViewById(R.id.theme_cardview_linearlay).setBackgroundResource(ThemeUtils.backgroundCardColor);
        findViewById(R.id.caller_log_theme_linearlay).setBackgroundResource(ThemeUtils.backgroundCardColor);
        findViewById(R.id.caller_id_theme_linearlay).setBackgroundResource(ThemeUtils.backgroundCardColor);
        // The listeners are attached on every resume, and each new one replaces the previous one
        // on the same view.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CallerInfoThemeSettings.this);
                dialogBuilder.setTitle(R.string.chg_theme);
                // The confirmation text is the apply_theme string formatted with the selected
                // name.
                dialogBuilder.setMessage(String.format(getString(R.string.apply_theme),
                        selectedThemeName));
                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the selection, applies it through AppUtils, logs an analytics
                        // event, returns RESULT_OK with an empty intent and closes the
                        // screen.
                        settingsStore.setString("theme_select", selectedThemeName);
                        AppUtils.applyTheme(getApplicationContext());
                        CallerIdApplication.getInstance().trackEvent("THEMECHANGE", "CHOOSE_THEME", "THEME_USED: ");
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling reverts selectedThemeName to the stored theme. loadThemes
                        // then re-marks the stored entry and applyThemeColors repaints the preview
                        // with it. The apply button's visibility is not changed here.
                        selectedThemeName = settingsStore.getString("theme_select",
                                AppUtils.themeNames[0]);
                        loadThemes();
                        applyThemeColors();
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
            }
        });
        callLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the same state again does not fire this listener a second time, because
                // CompoundButton only notifies on an actual change.
                callLogSwitch.setChecked(isChecked);
                settingsStore.setBoolean("display_calllog_logo", Boolean.valueOf(isChecked));
                if (isChecked) {
                    callLogImage.setBackgroundResource(R.drawable.log_withlogo);
                } else {
                    callLogImage.setBackgroundResource(R.drawable.log_withoutlogo);
                }
            }
        });
        // Tapping anywhere on the row flips the switch, which fires the listener above to save the
        // flag and swap the image.
        callLogActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callLogSwitch.isChecked()) {
                    callLogSwitch.setChecked(false);
                } else {
                    callLogSwitch.setChecked(true);
                }
            }
        });
        chooseColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored background color with a circular wheel. Its
                // color-changed callback is empty, so the preview changes only when OK is pressed,
                // and cancel leaves everything unchanged.
                ColorPickerDialogBuilder.with(CallerInfoThemeSettings.this, R.style.Theme_AppCompat_Light_Dialog).setTitle("Choose Color").initialColor(settingsStore.getIntOrDefault("toast_color_bg")).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).lightnessSliderOnly().density(12).setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                }).setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Stores the new background, then derives the text index from
                        // ColorUtils.contrastIndex. setToastTextColor stores that index, so both
                        // keys change together.
                        settingsStore.setInt("toast_color_bg", selectedColor);
                        applyToastColors(selectedColor, ColorUtils.contrastIndex(selectedColor));
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).build().show();
            }
        });
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored index preselects the matching entry in {"Black", "White"}. Choosing
                // an entry applies and stores it at once, then closes the dialog.
                int selectedTextColor = settingsStore.getInt("toast_text_color");
                final String[] textColors = new String[]{"Black", "White"};
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CallerInfoThemeSettings.this);
                dialogBuilder.setTitle("Select Text Color");
                dialogBuilder.setSingleChoiceItems(textColors, selectedTextColor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setToastTextColor(which);
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both back and the home button decrement the ads counter before leaving.
        AppUtils.decrementAdsCounter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                AppUtils.decrementAdsCounter();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Example: tapping position 2 selects "Green", enables only the third entry and disables
        // the others.
        selectedThemeName = themeList.get(position).getLabel();
        // i tracks the position alongside the for-each loop, so that the entry at the tapped index
        // is the one enabled.
        int i = 0;
        for (PagingState item : themeList) {
            if (i == position) {
                themeList.get(i).setEnabled(true);
            } else {
                themeList.get(i).setEnabled(false);
            }
            i++;
        }
        themeAdapter.setThemes(themeList);
        AppUtils.decrementAdsCounter();
        applyThemeColors();
        // The apply button is only shown when the chosen theme differs from the saved one.
        if (savedTheme == null || !savedTheme.equals(selectedThemeName)) {
            applyButton.setVisibility(View.VISIBLE);
        } else {
            applyButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ThemeUtils.applyTheme runs first because the static ThemeUtils colors read below are only
     * valid after it has run for this name. This only repaints preview views and writes nothing to
     * settingsStore.
     */
    private void applyThemeColors() {
        ThemeUtils.applyTheme(selectedThemeName);
        themeToolView.setBackgroundColor(ThemeUtils.primaryColor);
        selectedThemeCard.setCardBackgroundColor(ThemeUtils.primaryColor);
        screenLayout.setBackgroundColor(ThemeUtils.circleColor);
        phoneLayout.setBackgroundColor(ThemeUtils.greyBackgroundColor);
    }

    @Override
    public void onPageScrolled(int position) {
    }
}
