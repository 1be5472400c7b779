// Stand-in for MPAndroidChart 2.0.x (not served here): writes a chart value as text.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
