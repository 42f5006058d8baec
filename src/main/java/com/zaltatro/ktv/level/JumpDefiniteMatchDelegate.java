/*
 * Lets a fragment reach match screens and the King PK match setup through a module obtained from
 * KtvModuleManager.observeModule. Each call subscribes an action that casts the emitted object to
 * KtvDialogFactory and forwards to its getKtvTarget(), with an EmptyCallback as the second
 * subscriber argument. The constructor runs the King PK setup only when KingPkSwitch.isEnabled(),
 * and a flag limits that setup to one run per delegate.
 */
package com.zaltatro.ktv.level;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.delegate.BaseDelegate;
import com.zaltatro.ktv.framework.common.sign.KingPkSwitch;

import rx.functions.Action1;

public class JumpDefiniteMatchDelegate extends BaseDelegate {

    /**
     * Set before subscribing, so a second initKingPkMatch call on the same delegate returns at
     * once even if the first module emission has not arrived yet.
     */
    private boolean kingPkInitialized = false;

    public JumpDefiniteMatchDelegate(KtvBaseFragment ktvFragment) {
        super(ktvFragment);
        if (KingPkSwitch.isEnabled()) {
            initKingPkMatch(ktvFragment);
        }
    }

    public void initKingPkMatch(final KtvBaseFragment fragment) {
        if (kingPkInitialized) {
            return;
        }
        kingPkInitialized = true;
        KtvModuleManager.observeModule("JumpDefiniteMatchDelegate:initKingPkGoMatchDelegate").subscribe(new Action1() {
            @Override
            public void call(Object t) {
                applyKingPkMatch((KtvDialogFactory) t);
            }

            private void applyKingPkMatch(KtvDialogFactory f) {
                f.getKtvTarget().initKingPkGoMatchDelegate(fragment);
            }
        }, new EmptyCallback());
    }

    public void jumpDefiniteMatch(final int matchType) {
        KtvModuleManager.observeModule("JumpDefiniteMatchDelegate#jumpDefiniteMatchFragment").subscribe(new Action1() {
            @Override
            public void call(Object t) {
                applyDefiniteMatch((KtvDialogFactory) t);
            }

            private void applyDefiniteMatch(KtvDialogFactory f) {
                // Passes matchType second and a constant 1 third, while jumpFriendBattleMatch uses
                // the opposite order, so keep each call's argument order when editing.
                f.getKtvTarget().jumpDefiniteMatchFragment(getFragment(), matchType, 1);
            }
        }, new EmptyCallback());
    }

    public void jumpFriendBattleMatch(final int matchType) {
        KtvModuleManager.observeModule("JumpDefiniteMatchDelegate#jumpFriendBattleMatchFragment").subscribe(new Action1() {
            @Override
            public void call(Object t) {
                applyFriendBattleMatch((KtvDialogFactory) t);
            }

            private void applyFriendBattleMatch(KtvDialogFactory f) {
                f.getKtvTarget().jumpFriendBattleMatchFragment(getFragment(), 1, matchType);
            }
        }, new EmptyCallback());
    }

    @Override
    protected boolean isAutoRegisterEventBus() {
        return false;
    }

}
