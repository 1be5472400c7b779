// Stand-in for MPAndroidChart 2.0.x (not served here): the slices of a pie and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<Entry> yVals;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    /**
     * The label is ignored here. MPAndroidChart keeps it as the data set's label.
     */
    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
