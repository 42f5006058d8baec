package com.zaltatro.android.app.player.runmode.player;

import android.content.Context;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.RunMaplocation;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Run mode as the pages see it: the playback service runs the runner radio and keeps the run (its
 * time, and the track of location fixes its location manager records); a pause of the run holds
 * the runner radio. The figures the pages show (distance, pace, speed, cadence, GPS level) are
 * worked out from those, and the songs heard on the run are kept here for the result page.
 */
public class RunModePlayerManager {
    private static volatile boolean runPaused;

    /** The service is in run mode. */
    public static boolean isRuningMode() {
        return PlaybackServiceUtil.isRuningMode();
    }

    /** The runner radio is playing for a run. */
    public static boolean isRunnerRunning() {
        return PlaybackServiceUtil.isRunnerRunning();
    }

    public static boolean isRunPaused() {
        return runPaused;
    }

    public static void setRunPaused(boolean paused) {
        runPaused = paused;
        PlaybackServiceUtil.setPauseRun(paused);
    }

    private static final ArrayList<KGMusicWrapper> playedMusic = new ArrayList<KGMusicWrapper>();
    private static volatile boolean firstPoint = true;

    /** The run's time so far, ms (the runner radio's count, outdoors or not). */
    public static long getUsedTime(boolean outsideRunMode) {
        return PlaybackServiceUtil.runnerGetUsedTime();
    }

    public static long getDuration(boolean outsideRunMode) {
        return getUsedTime(outsideRunMode);
    }

    /** The run's track so far, oldest fix first. */
    public static RunMaplocation[] getTrackPoints() {
        List<RunMaplocation> history = PlaybackServiceUtil.getRunLocationHistory();
        return history.toArray(new RunMaplocation[history.size()]);
    }

    public static ArrayList<RunMaplocation> getLocations(Context context) {
        return new ArrayList<RunMaplocation>(PlaybackServiceUtil.getRunLocationHistory());
    }

    public static List<RunMaplocation> getLocationList(Context context) {
        return getLocations(context);
    }

    /** The track as map points. */
    public static ArrayList<LatLng> getRoutePoints(Context context) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        for (RunMaplocation fix : PlaybackServiceUtil.getRunLocationHistory()) {
            points.add(new LatLng(fix.getLatitude(), fix.getLongitude()));
        }
        return points;
    }

    /** The run's first fix, or null before one. */
    public static RunMaplocation getStartLocation(Context context) {
        List<RunMaplocation> history = PlaybackServiceUtil.getRunLocationHistory();
        return history.isEmpty() ? null : history.get(0);
    }

    /** The run's latest fix, or null before one. */
    public static RunMaplocation getEndLocation(Context context) {
        List<RunMaplocation> history = PlaybackServiceUtil.getRunLocationHistory();
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public static RunMaplocation getLastLocation(Context context) {
        return getEndLocation(context);
    }

    /** Kilometres run so far, summed over the track. */
    public static double getDistance() {
        List<RunMaplocation> history = PlaybackServiceUtil.getRunLocationHistory();
        double metres = 0;
        float[] result = new float[1];
        for (int i = 1; i < history.size(); i++) {
            RunMaplocation from = history.get(i - 1);
            RunMaplocation to = history.get(i);
            Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), result);
            metres += result[0];
        }
        return metres / 1000d;
    }

    public static double getDistance(boolean outsideRunMode) {
        return getDistance();
    }

    /** Time per kilometre as the run page writes it, e.g. 05’30”; 00’00” before a distance. */
    public static String getPace(boolean outsideRunMode) {
        double km = getDistance();
        long seconds = getUsedTime(outsideRunMode) / 1000;
        if (km < 0.01 || seconds <= 0) {
            return "00’00”";
        }
        long perKm = Math.round(seconds / km);
        return String.format(Locale.US, "%02d’%02d”", perKm / 60, perKm % 60);
    }

    /** Kilometres per hour, two decimals. */
    public static String getSpeed(boolean outsideRunMode) {
        long seconds = getUsedTime(outsideRunMode) / 1000;
        double kmh = seconds > 0 ? getDistance() / (seconds / 3600d) : 0;
        return String.format(Locale.US, "%.2f", kmh);
    }

    /** Steps per minute: the runner's average cadence, which the runner radio follows. */
    public static int getStepFrequency(boolean outsideRunMode) {
        return PlaybackServiceUtil.getAllAverageBpm();
    }

    public static int getBpm(boolean outsideRunMode) {
        return getStepFrequency(outsideRunMode);
    }

    /** The GPS level of the latest fix (0 none, 1 weak, 2 fair, 3 strong) by its satellites. */
    public static int getGpsState() {
        RunMaplocation fix = PlaybackServiceUtil.getRunCurrentLocation();
        int satellites = fix == null ? 0 : fix.getSatellites();
        if (satellites <= 0) {
            return 0;
        }
        return satellites < 4 ? 1 : (satellites < 8 ? 2 : 3);
    }

    /** The map has not drawn the run's first point yet. */
    public static boolean isFirstPoint() {
        return firstPoint;
    }

    public static void setFirstPoint(boolean first) {
        firstPoint = first;
    }

    /** The service has left run mode. */
    public static boolean isRunStopped() {
        return !isRuningMode();
    }

    /** The song playing now joins the songs heard on the run (once each). */
    public static void setCurrentMusic(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        synchronized (playedMusic) {
            for (KGMusicWrapper played : playedMusic) {
                if (played.getHash() != null && played.getHash().equalsIgnoreCase(wrapper.getHash())) {
                    return;
                }
            }
            playedMusic.add(wrapper);
        }
    }

    public static KGMusicWrapper[] getPlayedMusic() {
        synchronized (playedMusic) {
            return playedMusic.toArray(new KGMusicWrapper[playedMusic.size()]);
        }
    }

    public static void clearPlayedMusic() {
        synchronized (playedMusic) {
            playedMusic.clear();
        }
    }

    /** Forgets the map's drawing state, so the next run starts from its first point. */
    public static void clearLocationCache() {
        firstPoint = true;
    }

    public static void clearRouteCache() {
        firstPoint = true;
    }

    /** The map listener hears each location fix of the run from now on. */
    public static void addMapListener(com.zaltatro.framework.service.entity.RunLocationListener listener) {
        PlaybackServiceUtil.addRunLocationListener(listener);
    }

    public static void removeMapListener(com.zaltatro.framework.service.entity.RunLocationListener listener) {
        PlaybackServiceUtil.removeRunLocationListener(listener);
    }
}
