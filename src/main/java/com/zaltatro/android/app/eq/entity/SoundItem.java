package com.zaltatro.android.app.eq.entity;

/**
 * One sound of a virtual-surround scene: the file it plays (path, a .vis file) and whether the
 * scene plays it now.
 */
public class SoundItem {
    public String soundId;
    public String title;
    public String path;
    public boolean selected;

    public SoundItem(String soundId, String title, String path, boolean selected) {
        this.soundId = soundId;
        this.title = title;
        this.path = path;
        this.selected = selected;
    }

    public SoundItem copy() {
        return new SoundItem(soundId, title, path, selected);
    }
}
