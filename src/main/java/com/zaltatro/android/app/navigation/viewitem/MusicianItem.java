/*
 * List item of view type 5 holding one musician data record and a selected flag. clear resets the
 * flag to false and the data to null.
 */
package com.zaltatro.android.app.navigation.viewitem;

import com.zaltatro.android.app.navigation.cards.NavigationItem;
import com.zaltatro.android.netmusic.bills.singer.entity.MusicianInfoResult;

public class MusicianItem implements NavigationItem{

    public int position;

    public boolean selected=false;
    public MusicianInfoResult.DataBean data;
    public MusicianInfoResult.DataBean getData(){
        return data;
    }

    /**
     * After this, getData returns null until data is assigned again.
     */
    public void clear() {
        selected=false;
        data=null;
    }

    @Override
    public int getViewType() {
        return 5;
    }
}
