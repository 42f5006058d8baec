package com.zaltatro.android.app.fanxing.classify.event;

import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

import java.util.List;

/**
 * Posted when the user's live category tabs changed (edited, synced or loaded), so the live home
 * rebuilds its tab bar from the list.
 */
public class RefreshMainHomeTabsEvent {
    public final List<ClassifyMore> classifyTabEntityList;

    public RefreshMainHomeTabsEvent(List<ClassifyMore> classifyTabEntityList) {
        this.classifyTabEntityList = classifyTabEntityList;
    }
}
