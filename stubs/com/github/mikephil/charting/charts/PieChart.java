// Stand-in for MPAndroidChart 2.0.x (not served here): a plain view that draws each slice of its data as a coloured arc.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pie = new RectF();
    private final Legend legend = new Legend();
    private final float dp;
    private float legendLeft;
    private PieData data;
    private Highlight[] highlights;
    private OnChartValueSelectedListener listener;
    private String centerText;
    private String description;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private float rotationAngle = 270f;
    private boolean usePercentValues, drawSliceText = true, drawCenterText = true, drawHole = true;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Slices are picked by tapping; this plain chart does not turn. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Draws at once: there is no animation. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        highlights = highs;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    private float total() {
        float total = 0;
        for (Entry e : data.getDataSet().getYVals()) {
            total += e.getVal();
        }
        return total;
    }

    private boolean isHighlighted(Entry e) {
        if (highlights != null) {
            for (Highlight h : highlights) {
                if (h != null && h.getXIndex() == e.getXIndex()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(12 * dp);
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        List<String> labels = data == null ? null : data.getXVals();
        if (labels != null) {
            bottom = drawLegend(canvas, labels, left, right, bottom);
            if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
                right = legendLeft;
            }
        }
        float radius = Math.max(0, Math.min(right - left, bottom - top) / 2 - 8 * dp);
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        pie.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // With no data set, this stub draws no slices but still draws the centre text, while the
        // library's chart draws only its no-data message.
        float total = data == null ? 0 : total();
        if (total > 0) {
            PieDataSet set = data.getDataSet();
            float angle = rotationAngle;
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float sweep = e.getVal() / total * 360f;
                float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
                RectF oval = new RectF(pie);
                if (isHighlighted(e)) {
                    oval.inset(-6 * dp, -6 * dp);
                }
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + space / 2, sweep - space, true, paint);
                angle += sweep;
            }
            if (drawHole) {
                paint.setColor(holeColor);
                canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            }
            drawValues(canvas, entries, labels, total, cx, cy, radius);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(14 * dp);
        if (drawCenterText && centerText != null) {
            String[] lines = centerText.split("\n");
            float y = cy - (lines.length - 1) * paint.getTextSize() / 2 + paint.getTextSize() / 3;
            for (String line : lines) {
                canvas.drawText(line, cx - paint.measureText(line) / 2, y, paint);
                y += paint.getTextSize();
            }
        }
        // The description starts as null here, so none is drawn until one is set, while the
        // library's chart draws a default description at the bottom right.
        if (description != null && description.length() > 0) {
            paint.setTextSize(10 * dp);
            canvas.drawText(description, right - paint.measureText(description), bottom - 2 * dp, paint);
        }
    }

    private void drawValues(Canvas canvas, List<Entry> entries, List<String> labels, float total,
                            float cx, float cy, float radius) {
        float textRadius = drawHole ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.6f;
        float angle = rotationAngle;
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * dp);
        for (Entry e : entries) {
            float sweep = e.getVal() / total * 360f;
            if (sweep > 0) {
                double mid = Math.toRadians(angle + sweep / 2);
                float x = cx + (float) (textRadius * Math.cos(mid));
                float y = cy + (float) (textRadius * Math.sin(mid));
                float value = usePercentValues ? e.getVal() / total * 100f : e.getVal();
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
                canvas.drawText(text, x - paint.measureText(text) / 2, y, paint);
                int xIndex = e.getXIndex();
                if (drawSliceText && xIndex < labels.size() && labels.get(xIndex) != null) {
                    String label = labels.get(xIndex);
                    canvas.drawText(label, x - paint.measureText(label) / 2, y + paint.getTextSize(), paint);
                }
            }
            angle += sweep;
        }
    }

    /** Lists each named x label with its slice colour; returns the bottom left for the pie. */
    private float drawLegend(Canvas canvas, List<String> labels, float left, float right, float bottom) {
        float box = 10 * dp, gap = 4 * dp, line = paint.getTextSize() + legend.getYEntrySpace() * dp;
        boolean rightOf = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float width = 0;
        for (String label : labels) {
            width = Math.max(width, box + gap + paint.measureText(label == null ? "" : label));
        }
        legendLeft = right - width - legend.getXEntrySpace() * dp;
        float x = rightOf ? legendLeft : left, y = rightOf ? getPaddingTop() + line : bottom - gap;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (label == null || label.length() == 0) {
                continue;
            }
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(x, y - box, x + box, y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x + box + gap, y, paint);
            if (rightOf) {
                y += line;
            } else {
                x += box + gap + paint.measureText(label) + legend.getXEntrySpace() * dp;
            }
        }
        return rightOf ? bottom : bottom - line - gap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, a tap here highlights no slice, while the library's chart highlights
        // the tapped slice whether or not a listener is set.
        if (listener == null || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Entry picked = entryAt(event.getX(), event.getY());
            if (picked == null) {
                highlightValues(null);
                listener.onNothingSelected();
            } else {
                Highlight h = new Highlight(picked.getXIndex(), 0);
                highlightValues(new Highlight[]{h});
                listener.onValueSelected(picked, 0, h);
            }
        }
        return true;
    }

    private Entry entryAt(float x, float y) {
        float radius = pie.width() / 2, dx = x - pie.centerX(), dy = y - pie.centerY();
        double distance = Math.hypot(dx, dy);
        float total = total();
        if (total <= 0 || distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return null;
        }
        double angle = ((Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle) % 360 + 360) % 360;
        float start = 0;
        for (Entry e : data.getDataSet().getYVals()) {
            start += e.getVal() / total * 360f;
            if (angle < start) {
                return e;
            }
        }
        return null;
    }
}
