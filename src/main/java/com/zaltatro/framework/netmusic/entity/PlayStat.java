package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one search banner request: the status (size, 1 for a good answer, 0 for an
 * error with its code in duration and its message in path), the keyword or the server's
 * correction of it (md5), the banners (events), and how the request went: cached when the
 * network failed, finished when the answer couldn't be read, info the request's APM record and
 * name the request id.
 */
public class PlayStat {
    private int size;
    private int duration;
    private String path;
    private String md5;
    private String name;
    private ArrayList<SongInfo3> events;
    private boolean cached;
    private boolean finished;
    private boolean completed;
    private ApmRecord info;

    /** A copy that shares the banners but holds them in a list of its own. */
    public static PlayStat copyOf(PlayStat other) {
        PlayStat copy = new PlayStat();
        if (other != null) {
            copy.size = other.size;
            copy.duration = other.duration;
            copy.path = other.path;
            copy.md5 = other.md5;
            copy.name = other.name;
            copy.events = other.events == null ? null : new ArrayList<SongInfo3>(other.events);
            copy.cached = other.cached;
            copy.finished = other.finished;
            copy.completed = other.completed;
            copy.info = other.info;
        }
        return copy;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SongInfo3> getEvents() {
        return events;
    }

    public void setEvents(List<SongInfo3> events) {
        this.events = events == null || events instanceof ArrayList
                ? (ArrayList<SongInfo3>) events : new ArrayList<SongInfo3>(events);
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** Set when the answer may open its result straight away. */
    public boolean isCompleted() {
        return completed;
    }

    public ApmRecord getInfo() {
        return info;
    }

    public void setInfo(ApmRecord info) {
        this.info = info;
    }
}
