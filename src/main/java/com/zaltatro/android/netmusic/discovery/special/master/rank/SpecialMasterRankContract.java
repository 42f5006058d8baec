/*
 * Groups the master rank screen's interfaces: View2 receives the rank avatar list, LoadListener is
 * told to set up its state view, and Presenter starts and cancels loading.
 */
package com.zaltatro.android.netmusic.discovery.special.master.rank;

import com.zaltatro.android.netmusic.discovery.special.master.protocol.SpecialMasterRankProtocol;

import java.util.List;

public class SpecialMasterRankContract {

    public interface View2 {
        void showRankList(List<SpecialMasterRankProtocol.SpecialMasterRankEntity.UserAvatarInfo> rankList);
    }

    public interface LoadListener {
        void initStateView();
    }

    public interface Presenter {
        void load();

        void unsubscribe();
    }
}
