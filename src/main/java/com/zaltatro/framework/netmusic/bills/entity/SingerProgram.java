package com.zaltatro.framework.netmusic.bills.entity;

import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 歌手节目
 */
public class SingerProgram extends SingerAlbum {

    private int listType = 110;

    private List<ProgramItem> programs;

    private int enabled = 1;

    /** The short label shown as a tag on the program's cover; may be null. */
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A program is listed as an album: its id is the album id.
     */
    public long getId() {
        return getAlbumId();
    }

    /** The program's name: its album name. */
    public String getName() {
        return getAlbumName();
    }

    /** How many times the program was listened to. */
    private int listenCount;

    public int getListenCount() {
        return listenCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enable) {
        this.enabled = enable;
    }

    public boolean isEnabled() {
        return enabled == 1;
    }

    public static class ProgramItem {
        public String title;
        public int sortIndex;
    }

    /**
     * Returns 0 both when there are no programs and when the first program's sortIndex is 0.
     */
    public int getFirstSortIndex() {
        if (getFirstProgram() != null) {
            return getFirstProgram().sortIndex;
        }
        return 0;
    }

    private int fallbackPriority;
    private int overridePriority;

    public void setFallbackPriority(int priority) {
        fallbackPriority = priority;
    }

    /**
     * A positive override wins; otherwise the fallback is used. For example, override 0 with
     * fallback 5 gives 5, and override 3 gives 3.
     */
    @Override
    public int getPriority() {
        return overridePriority > 0 ? overridePriority : fallbackPriority;
    }

    @Override
    public void setPriority(int priority) {
        // Only sets the override, so passing 0 or a negative value falls back to fallbackPriority.
        overridePriority = priority;
    }

    public void setPrograms(List<ProgramItem> programs) {
        this.programs = programs;
    }

    public ProgramItem getFirstProgram() {
        // Null or empty lists give null, and otherwise the first element in list order.
        if (CollectionUtils.isNotEmpty(programs)) {
            return programs.get(0);
        }
        return null;
    }
}
