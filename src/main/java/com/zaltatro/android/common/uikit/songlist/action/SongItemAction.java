/*
 * Base for per-row song-list actions. Subclasses override only the hooks they need: collecting
 * views into a map keyed by their class, binding or updating those views for a song and position,
 * and handling menu items. Every hook here does nothing, and onMenuItemClick returns false.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;

import java.util.HashMap;
import java.util.List;

public class SongItemAction {
    protected SongListDelegate host;
    int styleFlag = 0;
    /**
     * Set by FavButtonAction from its attributes, where 1 turns the lazy button on.
     */
    int showDhFav = 0;

    SongItemAction(SongListDelegate host) {
        this.host = host;
    }

    public void collectViews(View container, HashMap<Class, List<View>> viewReference) {
    }

    public void collectLazyViews(View container, HashMap<Class, List<View>> viewReference) {
    }

    public void bindViews(List<View> viewReference, final KGMusic music, int position) {

    }

    public void updateViews(List<View> viewReference, final KGMusic music, int position) {

    }


    /**
     * The parameter shadows the styleFlag field. Only the value 1 counts as on.
     */
    boolean isModeOn(int styleFlag) {
        return styleFlag == 1;
    }

    //在菜单中使用
    public boolean onMenuItemClick(MenuItem item, View menuView, KGMusic music, int position, Bundle bundle) {
        return false;
    }
}
