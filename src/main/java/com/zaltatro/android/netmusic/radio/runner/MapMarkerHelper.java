package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The running map's drawing: markers, the route line and its bounds, the map screenshot kept for
 * sharing, and the device checks that decide which running screens and hints show.
 */
public final class MapMarkerHelper {
    private static final String TAG = "MapMarkerHelper";
    private static final int ROUTE_COLOR = Color.parseColor("#00c8a0");
    private static final float ROUTE_WIDTH = 12f;

    /** Tells whether a screenshot passed the check and was saved. */
    public interface BitmapCheckCallback {
        void onResult(boolean isValid);
    }

    private MapMarkerHelper() {
    }

    private static Context context() {
        return KGCommonApplication.getContext();
    }

    /** Runner mode needs a GPS module to record the route. */
    public static boolean isRunnerEnabled() {
        Context context = context();
        return context != null && GpsHelper.hasGpsModule(context);
    }

    /** Same as {@link #isRunnerEnabled()}: the share page's runner background. */
    public static boolean isEnabled() {
        return isRunnerEnabled();
    }

    /** The maker whose phones need the separate sports permission page (the red dot). */
    public static boolean isRunnerActive() {
        return DisplayUtils.isOppo();
    }

    /** The run data setting is offered on the phones with the sports permission page. */
    public static boolean isSupported() {
        return isRunnerActive();
    }

    /** The runner radio is playing: its result shows no live map. */
    public static boolean isRadioRunnerEnabled() {
        return RunnerManager.isRadioMode();
    }

    /** Before API 29 Android has no separate background location permission. */
    public static boolean shouldSkipBackgroundLocation() {
        return Build.VERSION.SDK_INT < 29;
    }

    /** Without a GPS module, network fixes (type 5) with no satellites are used as well. */
    public static boolean acceptsAllLocationTypes() {
        Context context = context();
        return context == null || !GpsHelper.hasGpsModule(context);
    }

    public static LatLng toLatLng(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static LatLng toLatLng(com.zaltatro.framework.service.entity.RunMaplocation location) {
        return fromRunLocation(location);
    }

    public static LatLng fromRunLocation(com.zaltatro.framework.service.entity.RunMaplocation location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /** Adds a mark at the point, drawn with the drawable. */
    public static Marker addMarker(AMap map, LatLng point, int drawableId) {
        if (map == null || point == null) {
            return null;
        }
        MarkerOptions options = new MarkerOptions().position(point);
        Context context = context();
        if (context != null) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), drawableId);
            options.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }
        return map.addMarker(options);
    }

    /** Draws the recorded locations (RunMaplocation or LatLng items) as one line. */
    public static void drawPolyline(AMap map, PolylineOptions options, List<?> locations) {
        if (map == null || locations == null) {
            return;
        }
        PolylineOptions line = options != null ? options : newRouteOptions();
        line.addAll(toLatLngs(locations));
        map.addPolyline(line);
    }

    /** Extends the route line by one point. */
    public static void appendPoint(AMap map, PolylineOptions options, LatLng point) {
        if (map == null || options == null || point == null) {
            return;
        }
        options.add(point);
        map.addPolyline(options);
    }

    /** Draws a finished route; dotted asks for the thin line. */
    public static void drawRoute(AMap map, List<LatLng> points, boolean dotted) {
        if (map == null || points == null || points.size() < 2) {
            return;
        }
        PolylineOptions options = newRouteOptions();
        if (dotted) {
            options.width(ROUTE_WIDTH / 2);
        }
        map.addPolyline(options.addAll(points));
    }

    private static PolylineOptions newRouteOptions() {
        return new PolylineOptions().width(ROUTE_WIDTH).color(ROUTE_COLOR);
    }

    /** Drops points with no fix (zero or negative coordinates) and repeats of the previous point. */
    public static List<LatLng> filterRoute(List<LatLng> points) {
        List<LatLng> kept = new ArrayList<>();
        if (points == null) {
            return kept;
        }
        LatLng previous = null;
        for (LatLng point : points) {
            if (point == null || point.latitude <= 0 || point.longitude <= 0) {
                continue;
            }
            if (previous != null && previous.latitude == point.latitude && previous.longitude == point.longitude) {
                continue;
            }
            kept.add(point);
            previous = point;
        }
        return kept;
    }

    /** The rectangle around the points, or null when there are none. */
    public static LatLngBounds computeBounds(List<LatLng> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        double south = Double.MAX_VALUE, west = Double.MAX_VALUE;
        double north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    /** The rectangle around recorded locations; null under two points. */
    public static LatLngBounds getBounds(List<?> locations) {
        if (locations == null || locations.size() < 2) {
            return null;
        }
        return computeBounds(toLatLngs(locations));
    }

    private static List<LatLng> toLatLngs(List<?> locations) {
        List<LatLng> points = new ArrayList<>(locations.size());
        for (Object item : locations) {
            LatLng point = null;
            if (item instanceof LatLng) {
                point = (LatLng) item;
            } else if (item instanceof com.zaltatro.framework.service.entity.RunMaplocation) {
                point = fromRunLocation((com.zaltatro.framework.service.entity.RunMaplocation) item);
            } else if (item instanceof Location) {
                point = toLatLng((Location) item);
            }
            if (point != null) {
                points.add(point);
            }
        }
        return points;
    }

    /** Draws the map view into a bitmap and hands it on; status 1 when it could be drawn. */
    public static void takeScreenshot(AMap map, View mapView, AMap.OnMapScreenShotListener listener) {
        if (listener == null) {
            return;
        }
        Bitmap bitmap = null;
        if (mapView != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
            mapView.draw(new Canvas(bitmap));
        }
        listener.onMapScreenShot(bitmap);
        listener.onMapScreenShot(bitmap, bitmap != null ? 1 : 0);
    }

    /** Saves a usable screenshot as the share image off the main thread and tells whether it did. */
    public static void checkBitmap(final Bitmap bitmap, final BitmapCheckCallback callback) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = save(bitmap, RunnerDefaults.BITMAP_PATH);
                if (callback != null) {
                    callback.onResult(saved);
                }
            }
        }, TAG).start();
    }

    /** Saves the screenshot as the run's share image. */
    public static boolean saveToSdCard(Bitmap bitmap) {
        return save(bitmap, RunnerDefaults.BITMAP_PATH);
    }

    /** Saves the gym run's placeholder as its share image. */
    public static boolean cacheBitmap(Bitmap bitmap) {
        return save(bitmap, StoragePaths.playerRunShareGymImage);
    }

    private static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            DebugLog.error(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
