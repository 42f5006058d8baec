package com.zaltatro.ktv.level;

import com.zaltatro.dto.sing.rank.LBSOpus;
import com.zaltatro.ktv.android.common.adapter.KtvBaseAdapter;

/**
 * The list of people nearby with their opus, as the karaoke module makes it
 * (KtvDialogFactory.getLbsNearbyPeopleAdapter): each row may show the person's distance and opus.
 */
public abstract class NearbyPeopleAdapter extends KtvBaseAdapter<LBSOpus> {

    public abstract void setShowDistance(boolean showDistance);

    public abstract void setShowOpus(boolean showOpus);
}
