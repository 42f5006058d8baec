/*
 * Opens King PK battle entry points and sends friend praise requests. The constructor at once
 * subscribes to a module via KtvModuleManager.observeModule and hands the fragment to the target's
 * battle entrance setup. openKingPkBattle works the same way to open a battle room for a view and
 * user. praiseFriend is static and independent of any delegate: it needs a logged-in user and
 * reports its result as a PraiseEvent on the default EventBus.
 */
package com.zaltatro.ktv.level;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.delegate.BaseDelegate;
import com.zaltatro.ktv.android.kingpk.event.PraiseEvent;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.kingpk.PraiseFriendProtocol;
import com.zaltatro.ktv.statistics.EventTracker;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

public class KingPkBattleJumpToRoom extends BaseDelegate {

    public KingPkBattleJumpToRoom(KtvBaseFragment fragment) {
        super(fragment);
        initKingPkBattleEntrance(fragment);
    }

    private void initKingPkBattleEntrance(final KtvBaseFragment fragment) {
        KtvModuleManager.observeModule("KingPKBattleJumpToRoom:initKingPkGoBattleEntranceDelegate").subscribe(new Action1() {
            @Override
            public void call(Object t) {
                applyBattleEntrance((KtvDialogFactory) t);
            }

            private void applyBattleEntrance(KtvDialogFactory f) {
                f.getKtvTarget().initKingPkGoBattleEntranceDelegate(fragment);
            }
        }, new EmptyCallback());
    }

    /**
     * view and userId are captured final so the action can use them whenever the module emits;
     * getFragment() is read at that time, not when this method is called.
     */
    public void openKingPkBattle(final View view, final long userId) {
        KtvModuleManager.observeModule("KingPKBattleJumpToRoom:openKingPkBattle").subscribe(new Action1() {
            @Override
            public void call(Object t) {
                applyOpenBattle((KtvDialogFactory) t);
            }

            private void applyOpenBattle(KtvDialogFactory f) {
                f.getKtvTarget().openKingPkBattleRoom(getFragment(), view, userId);
            }
        }, new EmptyCallback());
    }

    @Override
    protected boolean isAutoRegisterEventBus() {
        return false;
    }

    /**
     * 点赞好友
     */
    public static void praiseFriend(final Context context, final long userId, String cmnt) {
        // A logged-out user gets the login flow instead, and no click event is tracked and no
        // request is sent.
        if (!GlobalUser2.isLoggedIn()) {
            GlobalUser2.login(context, "kingsPraiseFriend", null);
            return;
        }
        EventTracker.trackEvent(context, "ktv_singerpk_friendlist_praise_click", cmnt);
        new PraiseFriendProtocol(KGCommonApplication.getContext()).loadPraiseFriend(userId, new PraiseFriendProtocol.StringCallback(){

            @Override
            public void onSuccess(String cmnt) {
                // Success posts PraiseEvent with 1 and failure with 0 for the same userId, so
                // listeners tell the outcome apart by that second argument; the callback's own
                // cmnt parameter shadows the method's and is not read.
                EventBus.getDefault().post(new PraiseEvent(userId,1));
            }

            @Override
            public void onFail(int errCode, String errMsg, ProtocolError errInfo) {
                ToastUtils.show(context,errMsg);
                EventBus.getDefault().post(new PraiseEvent(userId,0));
            }
        });
    }

}
