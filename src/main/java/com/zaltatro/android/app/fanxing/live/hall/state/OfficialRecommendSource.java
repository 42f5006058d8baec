/*
 * Gives an official recommendation list entity, its count and a loaded flag setter.
 */
package com.zaltatro.android.app.fanxing.live.hall.state;

import com.zaltatro.android.app.fanxing.entity.LiveHallOfficialRecommendListEntity;

public interface OfficialRecommendSource {

    boolean setLoaded(boolean b);

    LiveHallOfficialRecommendListEntity getOfficialList();

    int getOfficialCount();
}
