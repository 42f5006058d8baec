/*
 * Serializable holder for one finished run: its counters, runtime, track picture and track point
 * strings, and the songs played. RunSaveResultLogProtocol.buildRequestJson reads every one of
 * these fields to build the upload body.
 */
package com.zaltatro.android.app.player.runmode.runresult.entity;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.Serializable;
import java.util.ArrayList;

public class RunRecord implements Serializable {
    /**
     * Sent as run_env in the upload data.
     */
    private int runEnv;
    private long exhaust;
    private int distance;
    /**
     * Sent as walking_step in the upload data.
     */
    private int walkingStep;
    /**
     * Sent twice in the upload: as plain data and inside the encrypted "p" block.
     */
    private long runtime;
    /**
     * When null or empty, this is left out of the upload JSON rather than sent empty.
     */
    private String trackPic;
    /**
     * Must be set before uploading, because buildRequestJson iterates the list without a null
     * check. Each song contributes its audio id and hash.
     */
    private ArrayList<KGMusicWrapper> songs;
    /**
     * Like trackPic, this is omitted from the upload when null or empty.
     */
    private String trackPoint;

    public int getRunEnv() {
        return runEnv;
    }

    public void setRunEnv(int runEnv) {
        this.runEnv = runEnv;
    }

    public long getExhaust() {
        return exhaust;
    }

    public void setExhaust(long exhaust) {
        this.exhaust = exhaust;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getWalkingStep() {
        return walkingStep;
    }

    public void setWalkingStep(int walkingStep) {
        this.walkingStep = walkingStep;
    }

    public long getRuntime() {
        return runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }

    public String getTrackPic() {
        return trackPic;
    }

    public void setTrackPic(String trackPic) {
        this.trackPic = trackPic;
    }

    public ArrayList<KGMusicWrapper> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<KGMusicWrapper> songs) {
        this.songs = songs;
    }

    public String getTrackPoint() {
        return trackPoint;
    }

    public void setTrackPoint(String trackPoint) {
        this.trackPoint = trackPoint;
    }
}
