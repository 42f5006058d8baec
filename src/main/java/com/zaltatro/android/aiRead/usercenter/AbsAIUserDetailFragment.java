/*
 * Base for an AI-reading user detail page. In onCreate it fills an AiUserInfo, either from the
 * logged-in account when isSelf is true or from the fragment arguments. After the view is created,
 * the subclass finds its views, and a background request fetches the user's moment count for
 * listPresenter. A follow click must pass network, online and login checks; it then follows at
 * once, or for an already-followed user asks for confirmation before unfollowing.
 * UserFollowManager reports each result through one of two callbacks to listPresenter. Subclasses
 * must assign listPresenter, scrollLayout and contentContainer, since updateListCount and the
 * follow callbacks use listPresenter without a null check.
 */
package com.zaltatro.android.aiRead.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.BaseDataDelegateFragment;
import com.zaltatro.android.aiRead.player.AIPlayerControl;
import com.zaltatro.android.aiRead.util.AIFollowNavigator;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.LoginCheckHelper;
import com.zaltatro.android.audiobook.widget.KGTouchScrollableLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.MomentsFetcher;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.model.MomentsResult;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.AccountLogin;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.scrollayout.KGScrollableHelper;
import com.zaltatro.common.widget.scrollayout.KGScrollableLayout;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class AbsAIUserDetailFragment extends BaseDataDelegateFragment implements UserHeaderListener, KGScrollableHelper.ScrollableContainer, KGScrollableLayout.OnScrollListener {
    /**
     * Shared profile state: filled in onCreate, read by the follow and count requests, and updated
     * by subclasses when the follow state changes.
     */
    protected AiUserInfo userInfo = new AiUserInfo();
    /**
     * Released in onDestroyView and again whenever a login attempt fails.
     */
    private LoginCheckHelper loginHelper = new LoginCheckHelper();
    protected String tag = getClass().getName();
    /**
     * Created lazily by getFollowManager, so it stays null until the first follow action, which is
     * why onDestroyView checks it.
     */
    private UserFollowManager followManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so userInfo.userId is set before onViewCreated starts loadUserCount.
        initUserInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before loadUserCount so a subclass can set up its views and presenter
        // first.
        findViews();
        loadUserCount();
    }

    /**
     * Empty hook; subclasses build listPresenter and wire the scroll layout here.
     */
    protected void initPresenter() {

    }

    public abstract void findViews();

    @Override
    public void onScroll(int p_nLL, int p_nCurL0) {
        if (listPresenter != null) {
            listPresenter.onScrollChanged(p_nLL);
        }
    }

    private void initUserInfo() {
        if (isSelf()) {
            if (UserPrefs.hasValidUser()) {
                userInfo.userId = UserPrefs.getValidUserId();
                userInfo.avatarUrl = UserPrefs.getUserAvatarUrl();
                userInfo.userName = UserPrefs.getNickname();
            } else {
                // No logged-in user means no own profile to show; userInfo keeps its defaults
                // (userId 0) while the fragment finishes.
                finish();
            }
        } else {
            if (getArguments() != null) {
                // getLong returns 0 when the key is missing, and isFollowed falls back to false,
                // so partial arguments still yield a usable userInfo.
                userInfo.userId = getArguments().getLong("key_ai_user_id");
                userInfo.avatarUrl = getArguments().getString("key_ai_user_img");
                userInfo.userName = getArguments().getString("key_ai_user_name");
                userInfo.isFollowed = getArguments().getBoolean("key_ai_user_is_followed", false);
            } else {
                finish();
            }
        }
    }

    /**
     * Defaults to another user's profile; a subclass returns true to read the logged-in account
     * instead of the arguments.
     */
    protected boolean isSelf() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tears down in order: login listener, follow requests, then the count request, so no
        // result reaches a destroyed view.
        loginHelper.release();
        if (followManager != null) {
            followManager.onDestroy();
        }
        SubscriptionUtils.unsubscribeAll(new Subscription[]{loadSubscription});
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (listPresenter != null) {
            listPresenter.updateSkin();
        }
    }


    protected void applyUserInfo() {
        if (listPresenter != null) {
            listPresenter.bindUserInfo(userInfo);
        }
    }

    /**
     * Skips the update when there is no title delegate or the text is unchanged, so repeated
     * scroll events don't reset the same title.
     */
    protected void setTitle(String title) {
        if (getTitleDelegate() == null)
            return;
        if (!TextUtils.equals(title, getTitleDelegate().getTitleText())) {
            getTitleDelegate().setTitleText((CharSequence) title);
        }
    }

    private void updateListCount(int count) {
        listPresenter.updateCount(count);
    }

    protected void loadUserCount() {
        // Wraps userInfo, fetches on the io thread and delivers on the main thread. A null result
        // or any error both show a count of 0. The subscription is kept so onDestroyView can
        // cancel it.
        loadSubscription = Observable.just(userInfo)
                .map(new Func1<Object, MomentsResult>() {
                    @Override
                    public MomentsResult call(Object o) {
                        return fetchMoments((AiUserInfo) o);
                    }

                    public MomentsResult fetchMoments(AiUserInfo userInfo) {
                        // The fetcher takes the id as a string, e.g. userId 42 is sent as "42".
                        return new MomentsFetcher().fetch(String.valueOf(userInfo.userId));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MomentsResult>() {
                    @Override
                    public void call(MomentsResult momentsResult) {
                        handleResult(momentsResult);
                    }

                    public void handleResult(MomentsResult momentsResult) {
                        if (momentsResult != null) {
                            updateListCount(momentsResult.count);
                        } else {
                            updateListCount(0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // An error is logged and shown as zero rather than leaving the count
                        // unset.
                        throwable.printStackTrace();
                        updateListCount(0);
                    }
                });
    }

    Subscription loadSubscription;

    @Override
    public void onUserInfoClick() {
        // the own profile opens the AI reading page, anyone else's opens their user page
        if (UserPrefs.getValidUserId() == userInfo.userId) {
            FragmentLauncher.open((AbsFrameworkFragment) this, "AI朗读");
        } else {
            NavigationUtils.openUserProfile(this, userInfo.userId, 0);
        }
        // The click is reported whichever page was opened.
        StatisticsReporter.onEvent(EasyTraceKeys.CLICK_AI_USER_INFO);
    }


    @Override
    public void onFollowListClick() {
        // Returns silently when canOperate refuses; any user feedback is left to that check.
        if (!MusicStoreUtils.canOperate(getContext())) {
            return;
        }
        AIFollowNavigator.openFollowUserList(this);
    }

    @Override
    public void onFollowClick() {
        // Checks run in order, network, then online mode, then login, and each failure shows its
        // own message and stops.
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(getContext());
            return;
        }
        // Following needs a logged-in account; only a successful login goes on to toggleFollow.
        loginHelper.checkLogin(getActivity(), new AccountLogin.LoginListener() {
            @Override
            public void onLoginSuccess() {
                toggleFollow();
            }

            @Override
            public void onLoginFailed() {
                loginHelper.release();
            }
        });
    }

    protected void toggleFollow() {
        // A followed user gets a confirmation dialog first, while following an unfollowed user
        // starts at once.
        if (userInfo.isFollowed) {
            showUnfollowDialog();
        } else {
            getFollowManager().doFollow(userInfo.userId, followCallback);
        }
    }

    private UserFollowManager getFollowManager() {
        if (followManager == null) {
            followManager = new UserFollowManager();
        }
        return followManager;
    }

    /**
     * Kept so a second tap dismisses the earlier dialog before showing a new one.
     */
    MessageDialog confirmDialog;

    private void showUnfollowDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = new MessageDialog(getContext());
        confirmDialog.setTitleVisible(false);
        confirmDialog.setMessage("确定对ta取消关注？");
        confirmDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Only the positive button unfollows; the negative and option clicks do nothing.
                doUnfollow();
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        confirmDialog.show();
    }

    private void doUnfollow() {
        // followState is passed so the manager can choose the relation status to publish after
        // unfollowing.
        getFollowManager().doUnfollow(userInfo.userId, userInfo.followState, unfollowCallback);
    }

    /**
     * Neither callback changes userInfo.isFollowed here; success only tells the presenter, and
     * failure goes to AIPlayerControl.
     */
    private FollowCallback followCallback = new FollowCallback() {
        @Override
        public void onFailure() {
            AIPlayerControl.onFollowFailed();
        }

        @Override
        public void onSuccess() {
            listPresenter.onFollowSuccess();
        }
    };
    private FollowCallback unfollowCallback = new FollowCallback() {
        @Override
        public void onFailure() {
            AIPlayerControl.onUnfollowFailed();
        }

        @Override
        public void onSuccess() {
            listPresenter.onUnfollowSuccess();
        }
    };

    @Override
    public View getScrollableView() {
        // Returns null, so no inner scrollable view is offered to the scroll helper.
        return null;
    }

    /**
     * View fields left for subclasses to assign in findViews and initPresenter.
     */
    protected ViewGroup contentContainer;
    protected UserListPresenter listPresenter;
    protected KGTouchScrollableLayout scrollLayout;
}
