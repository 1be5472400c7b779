// Stand-in for the QuadFlask colour picker (not served here): a plain dialog offering a handful of fixed colours.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private static final String[] NAMES = {"Black", "White", "Grey", "Red", "Orange", "Yellow", "Green",
            "Teal", "Blue", "Indigo", "Purple", "Pink"};
    private static final Integer[] COLORS = {0xFF000000, 0xFFFFFFFF, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF009688, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63};

    private final AlertDialog.Builder builder;
    private int selected = -1;
    private OnColorSelectedListener colorListener;

    private ColorPickerDialogBuilder(Context context, int theme) {
        builder = new AlertDialog.Builder(context, theme);
    }

    public static ColorPickerDialogBuilder with(Context context, int theme) {
        return new ColorPickerDialogBuilder(context, theme);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    /** Preselects the offered colour equal to it, if there is one. */
    public ColorPickerDialogBuilder initialColor(int color) {
        // The library's picker starts from any colour it is given; here, a colour outside the
        // twelve fixed ones leaves nothing preselected.
        selected = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                selected = i;
            }
        }
        return this;
    }

    /** The plain dialog has no wheel. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** The plain dialog has no sliders. */
    public ColorPickerDialogBuilder lightnessSliderOnly() {
        return this;
    }

    /** The plain dialog always offers the same fixed colours. */
    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With nothing chosen, the positive button calls no listener, whereas the
                // library's dialog always passes it the picker's colour.
                if (selected >= 0) {
                    listener.onClick(dialog, COLORS[selected], new Integer[]{COLORS[selected]});
                }
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        CharSequence[] items = new CharSequence[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            SpannableString item = new SpannableString("\u25A0  " + NAMES[i]);
            item.setSpan(new ForegroundColorSpan(COLORS[i]), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            items[i] = item;
        }
        builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected = which;
                if (colorListener != null) {
                    colorListener.onColorSelected(COLORS[which]);
                }
            }
        });
        return builder.create();
    }
}
