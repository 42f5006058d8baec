package com.zaltatro.android.app.player.runmode.runresult.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One finished run as the result page hands it to the share page (serialized into the bundle):
 * the figures already formatted for display (duration, distance, pace), the beats per minute, the
 * songs played, when it ended, whether it was a treadmill (1) or outdoor (2) run, and the route.
 * <p>
 * The share pages read six figures: the date ({@link #getStartTime()}, the moment the run was
 * recorded, in ms), the distance, the time ({@link #getTime()}), the third summary figure
 * ({@link #getCalorie()}, which the result page fills with the pace it shows in that place), the
 * bpm and the count ({@link #getRunCount()}, the songs played during the run).
 */
public class RunResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int MODE_GYM = 1;
    public static final int MODE_OUTDOOR = 2;

    private String duration;
    private String distance;
    private String speed;
    private int bpm;
    private int musicCount;
    private long finishTime;
    private int runMode;
    private GeoPoint startPoint;
    private GeoPoint endPoint;
    private ArrayList<GeoPoint> trackPoints;

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    /** The run's duration as shown (the time figure). */
    public String getTime() {
        return duration;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getSpeed() {
        return speed;
    }

    /** The third summary figure of the share pages; the result page hands over the pace here. */
    public String getCalorie() {
        return speed;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public int getBpm() {
        return bpm;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getMusicCount() {
        return musicCount;
    }

    /** The count the share pages show under the figures: the songs played during the run. */
    public int getRunCount() {
        return musicCount;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    /** When the run was recorded, in ms; the share pages date the run with it. */
    public long getStartTime() {
        return finishTime;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public int getRunMode() {
        return runMode;
    }

    public boolean isGym() {
        return runMode == MODE_GYM;
    }

    public void setStartPoint(GeoPoint startPoint) {
        this.startPoint = startPoint;
    }

    public GeoPoint getStartPoint() {
        return startPoint;
    }

    public void setEndPoint(GeoPoint endPoint) {
        this.endPoint = endPoint;
    }

    public GeoPoint getEndPoint() {
        return endPoint;
    }

    public void setTrackPoints(List<GeoPoint> points) {
        this.trackPoints = points == null ? null : new ArrayList<GeoPoint>(points);
    }

    public ArrayList<GeoPoint> getTrackPoints() {
        return trackPoints;
    }

    /** The route as drawn on the share page's map: the track, or start and end when no track was kept. */
    public ArrayList<GeoPoint> getLatLngs() {
        if (trackPoints != null && !trackPoints.isEmpty()) {
            return trackPoints;
        }
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        if (startPoint != null) {
            points.add(startPoint);
        }
        if (endPoint != null && endPoint != startPoint) {
            points.add(endPoint);
        }
        return points;
    }
}
