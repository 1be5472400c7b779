// Stand-in for Google Maps (not served here): a plain view that draws the map's markers around its camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Draws no map tiles, unlike Google's MapView: only a flat background and a red dot for each
 * marker, with the marker's title once its info window is shown.
 */
public class MapView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            postInvalidate();
        }
    });

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE5E3DF);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Does nothing here, like the other lifecycle methods. Google's MapView needs the activity's
     * lifecycle calls forwarded to it.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CameraPosition camera = map.getCameraPosition();
        // Web Mercator: the world is 256 * 2^zoom pixels wide, the camera target sits in the middle.
        double worldSize = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        float textSize = 14 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        for (Marker marker : map.markers) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = (float) ((x(p.longitude) - x(camera.target.longitude)) * worldSize) + getWidth() / 2f;
            float y = (float) ((y(p.latitude) - y(camera.target.latitude)) * worldSize) + getHeight() / 2f;
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, textSize / 2, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), x - paint.measureText(marker.getTitle()) / 2, y - textSize, paint);
            }
        }
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
