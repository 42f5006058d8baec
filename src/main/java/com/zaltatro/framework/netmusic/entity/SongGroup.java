package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

/**
 * A row of a song result list: a song with its other versions folded under it. Expanding the row
 * inserts one child row per version (selected, pointing back at the row's position), then a
 * closing row (expanded) that folds them again.
 */
public class SongGroup implements ItemType {

    private KGSong song;
    private ArrayList<KGSong> songs = new ArrayList<>();
    /** A child row of an expanded group. */
    private boolean selected;
    /** The closing row of an expanded group. */
    private boolean expanded;
    private int position;
    private int selectedIndex = -1;
    /** A song of a region whose other versions are not offered: its row shows no more-versions tag. */
    private boolean visible;

    public KGSong getSong() {
        return song;
    }

    public void setSong(KGSong song) {
        this.song = song;
    }

    /** The row's own song, the one shown when the group is folded. */
    public KGSong getMainSong() {
        return song;
    }

    /** The other versions of the song. */
    public ArrayList<KGSong> getSongs() {
        return songs;
    }

    public ArrayList<KGSong> getChildSongs() {
        return songs;
    }

    public void setSongs(ArrayList<KGSong> songs) {
        this.songs = songs == null ? new ArrayList<KGSong>() : songs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Which version of the group was picked; -1 for none. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A song row of a mixed result list: type 0, which the list draws with its song rows. */
    @Override
    public int getItemType() {
        return 0;
    }
}
