/*
 * Handles exposure messages for a user-center recycler list whose adapter is a
 * UserCenterSongTagAdapter, and reports the items of a radio section card when that card falls
 * among the covered rows. Each message carries the adapter in obj, a start position in arg1 and a
 * count in arg2. Positions are shifted by the header count to become data indices. The
 * RecyclerView stored by the two-argument constructor is the view checked for readiness before
 * anything is reported.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.userCenter.adapter.UserCenterSongTagAdapter;
import com.zaltatro.android.userCenter.guesthead.RadioSectionCard;
import com.zaltatro.android.userCenter.newest.entity.GuestHeadHolder;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class UserCenterExposeCollector extends RecyclerExposePage {
    protected RecyclerView recyclerView;

    public UserCenterExposeCollector(String moduleName, String pageName) {
        this(moduleName, pageName, "");
    }

    public UserCenterExposeCollector(String moduleName, String pageName, String sourcePageName) {
        super(moduleName, pageName, sourcePageName);
    }

    public UserCenterExposeCollector(String moduleName, RecyclerView recyclerView) {
        this("", moduleName);
        this.recyclerView = recyclerView;
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        // The parent handler runs first and its result is ignored. This method returns false only
        // when obj is not the expected adapter, and true otherwise, even if nothing was reported.
        super.handleExposureMessage(msg);
        boolean result = false;
        if (!(msg.obj instanceof UserCenterSongTagAdapter))
            return result;

        UserCenterSongTagAdapter dadapter = (UserCenterSongTagAdapter) msg.obj;
        int startIndex = msg.arg1;
        int count = msg.arg2;

        // Converts list positions to data indices. With 2 headers, startIndex 3 and count 4 cover
        // data indices 1 to 4. Indices that land on headers (negative) or at or past getDataCount
        // are skipped by the loop.
        int offset = startIndex - getHeaderCount(msg.obj);

        if (DebugLog.isDebug) {
            DebugLog.log(logTag, "onHandle:" + startIndex + "," + count + "," + offset + ",dadapterCount:" + dadapter
                    .getDataCount());
        }
        for (int i = 0; i < count; i++) {
            int index = offset + i;
            if (index < 0 || index >= dadapter.getDataCount()) {
                continue;
            }
            if (DebugLog.isDebug) {
                DebugLog.log(logTag, "onHandle.index:" + index);
            }
            try {
                GuestHeadHolder guestHeadHolder = dadapter.getItem(index);
                if (guestHeadHolder == null || !(guestHeadHolder instanceof GuestHeadHolder)) {
                    continue;
                }
                GuestHeadHolder holder = guestHeadHolder;
                // Only holders whose getIndex is 11 and whose head is a RadioSectionCard are
                // reported, and only when the stored RecyclerView passes isViewReady. The card
                // supplies its own exposed item list, which is reported under the mine-radio
                // string resource.
                if (holder.getIndex() == 11 && isViewReady(recyclerView)
                        && (holder.getGuestHead() instanceof RadioSectionCard)) {
                    RadioSectionCard radioSectionCard = (RadioSectionCard) (holder.getGuestHead());
                    List<NavItem> itemList = radioSectionCard.exposeItems();
                    NavStatistics.exposeModuleSafe(moduleName, KGCommonApplication.getContext().getString(R.string
                            .lbook_usercenter_mine_radio), pageName, itemList);
                }
            } catch (IndexOutOfBoundsException e) {
                // An index error from getItem is logged, and the loop moves on to the next
                // position.
                e.printStackTrace();
                if (DebugLog.isDebug)
                    DebugLog.error(e);
            }
        }
        result = true;
        return result;
    }

    @Override
    public String createLogTag() {
        return "UserCenterExposeCollector";
    }
}
