/*
 * Turns a follow or user-relation call into a LoadResult for LoginAwareLoader, using the id that
 * getContactsByType derives from jhType. Source 1 follows and source 2 fetches the relation; any
 * other source yields null. shouldLoad accepts only source 2.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.LoginAwareLoader;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;

public abstract class InviteBaseProtocol extends LoginAwareLoader {
    protected abstract int getContactsByType(int type);

    @Override
    protected LoadResult fetchFromNetwork(int fromSource, long mUserid, int jhType) {
        if (fromSource == 1) {
            FollowResult2 result = new UserFollowManager().follow(getContactsByType(jhType),
                    mUserid);
            return buildResult(result, true);
        } else if (fromSource == 2) {
            FollowResult2 result = new  UserRelationFetcher().fetchUserRelation(getContactsByType(jhType),
                    mUserid);
            return buildResult(result, false);
        } else {
            return null;
        }
    }

    /**
     * A null result leaves success false with no message, and a failed result gets its text from
     * FollowResult2.buildMessage. fromCache copies the fromNetwork argument, so source 1 sets it
     * true and source 2 sets it false.
     */
    private static LoadResult buildResult(FollowResult2 result, boolean fromNetwork) {
        LoadResult item = new LoadResult();
        item.fromCache = fromNetwork;
        if (result != null) {
            if (result.isSuccess()) {
                item.success = true;
            } else {
                item.success = false;
                item.message = FollowResult2.buildMessage(result, fromNetwork);
            }
        }
        return item;
    }

    @Override
    protected boolean shouldLoad(int fromSource) {
        return fromSource == 2;
    }
}
