/*
 * Banner row that shows one user, with avatar, display name, auth text, fan count and a follow
 * button. It reads the user fields from item.getUserInfo(): getDuration() as the user id,
 * getArtist() as the name, getQuality() as the auth code, getBitrate() as the fan count and
 * getName() as the avatar address. A CommentFollowManager supplies the follow state. It is created
 * lazily, on an io thread during binds, and its listener redraws every follow view kept in
 * followViewMaps. A login or logout broadcast also triggers a redraw. Attaching registers the
 * receiver and restores the listener, and detaching undoes both.
 */
package com.zaltatro.android.netmusic.search.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.netmusic.search.SearchPageContract;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.exposure.UserAuthFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import android.widget.LinearLayout;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.entity.MessageGroup;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RowUserBannerItemView extends RowBannerItemView<SongInfo3> {

    /**
     * Null until getFollowManager runs. isFollowing creates it on demand, so any follow check may
     * build it on the calling thread.
     */
    private CommentFollowManager followManager = null;
    /**
     * Links each bound user entry to its follow container and state text so refreshAllFollowViews
     * can redraw them all. Only bindImageHolder adds entries, and rebinding with an equal key
     * replaces the stored pair.
     */
    private HashMap<SongInfo2, Pair<LinearLayout, SkinSelectorTextView>> followViewMaps;
    /**
     * Holds the subscription from the latest loadFollowStateAsync call; each call overwrites the
     * previous one.
     */
    private Subscription subscription;

    public RowUserBannerItemView(Context context, final SearchMainFragment fragment,
                                 final SearchPageContract delegate,
                                 SongInfo3 item, int searchTabId) {
        super(context, fragment, delegate, item, searchTabId);
    }

    /**
     * Invoked by the manager on any follow change. The follow boolean it derives is passed on, but
     * onFollowCallback redraws every tracked view regardless of its value.
     */
    private CommentFollowManager.FollowCountListener followCallback = new CommentFollowManager.FollowCountListener() {

        @Override
        public void onFollowCountChanged(String key, int relation) {
            onFollowCallback(CommentFollowManager.isFollowStatus(relation));
        }

    };

    private void onFollowCallback(boolean follow) {
        refreshAllFollowViews();
    }

    /**
     * Redraws every tracked view from the manager's current state through updateFollowState.
     * Before any bindImageHolder call the map is empty, so nothing happens.
     */
    public void refreshAllFollowViews() {
        if (getFollowViewMaps().size() > 0) {
            for (SongInfo2 songInfo2 : getFollowViewMaps().keySet()) {
                final Pair<LinearLayout, SkinSelectorTextView> viewPair = getFollowViewMaps().get(songInfo2);
                updateFollowState(songInfo2, viewPair.first, viewPair.second);
            }
        }
    }

    // ==============Follow 行逻辑==================
    public HashMap<SongInfo2, Pair<LinearLayout, SkinSelectorTextView>> getFollowViewMaps() {
        if (null == followViewMaps) {
            followViewMaps = new HashMap<>();
        }
        return followViewMaps;
    }

    private View.OnClickListener followClickListener;

    /**
     * Created once and shared by every follow container; the clicked user is read back from the
     * view tag that updateFollowState sets. The checks run in order: network availability, then
     * online environment, then offline mode, then login. The first check that fails shows its
     * message or opens login and stops, so toggleFollow runs only when all four pass.
     */
    private View.OnClickListener getFollowClickListener() {
        if (null == followClickListener) {
            followClickListener = new View.OnClickListener() {
                public void handleClick(View v) {
                    if (!DisplayUtils.isNetworkAvailable(fragment.getContext().getApplicationContext())) {
                        fragment.showToast(R.string.c2a);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineDialog(fragment.getContext());
                        return;
                    }
                    if (NetworkUtils.isOfflineMode(fragment.getContext())) {
                        fragment.showToast(com.zaltatro.common.R.string.offline_tips);
                        return;
                    }
                    if (!UserPrefs.isLoggedIn()) {
                        KGSystemUtil.startLoginFragment(fragment.getContext(), true, "关注");
                        return;
                    }

                    // A click on a view with no tag, such as a container not yet drawn by
                    // updateFollowState, does nothing.
                    if (v != null && v.getTag() != null) {
                        SongInfo2 songInfo = (SongInfo2) v.getTag();
                        toggleFollow(songInfo);
                    }

                }

                @Override
                public void onClick(View v) {
                    // Tracking errors are swallowed so the follow handling always runs after them.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            };
        }
        return followClickListener;
    }

    /**
     * 执行关注动作.
     */
    private void toggleFollow(final SongInfo2 songInfo) {
        final BaseDialog2 dialog;
        if (!isFollowing(String.valueOf(songInfo.getDuration()))) {
            reportFollowEvent(true, songInfo.getArtist());
            CommentFollowManager.follow(String.valueOf(songInfo.getDuration()), followManager, fragment.getActivity(),
                    0);
        } else {
            reportFollowEvent(false, songInfo.getArtist());
            String content = "确定不再关注该用户?";
            dialog = SingerFocusHelper.createUnfocusDialog(fragment.getContext(), content);
            dialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    CommentFollowManager.follow(String.valueOf(songInfo.getDuration()), followManager, fragment.getActivity(), 0);
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption option) {

                }
            });
            dialog.show();
        }
    }

    /**
     * The description is getBannerClickDescStr() plus a suffix. For a user named A it becomes
     * "label:A:关注" for a follow and "label:A:取消关注" for an unfollow. Only the follow branch also
     * calls reportPlayAction, with the artist name.
     */
    private void reportFollowEvent(boolean isFollow, String content) {
        if (isFollow) {
            SearchReportHelper.reportClick(delegate, EasyTraceKeys.SEARCH_BANNER_CLICK, getBannerClickDescStr() + ":" + "关注",
                    fragment.searchText, fragment.getSearchKeyword(), getBannerFromSearchTab());
            //关注添加动作
            reportPlayAction(content);
        } else {
            SearchReportHelper.reportClickWithFlag(delegate, EasyTraceKeys.SEARCH_BANNER_CLICK, getBannerClickDescStr() + ":" + "取消关注",
                    fragment.searchText, fragment.getSearchKeyword(), getBannerFromSearchTab(), false);
        }
    }

    /**
     * Builds the manager if needed, which calls refresh and register on the calling thread before
     * answering.
     */
    public boolean isFollowing(String uId) {
        if (followManager == null) {
            getFollowManager();
        }
        return followManager.isFollowed(uId);
    }

    /**
     * Built once. The listener is attached before refresh and register, so any change reported
     * from then on reaches followCallback while the row is attached.
     */
    private CommentFollowManager getFollowManager() {
        if (followManager == null) {
            followManager = new CommentFollowManager();
            followManager.setListener(followCallback);
            followManager.refresh();
            followManager.register();
        }
        return followManager;
    }

    //==================行逻辑==================

    private void updateFollowState(SongInfo2 songInfo2, LinearLayout followContainer, SkinSelectorTextView followText) {
        // When the user id equals the logged-in user's id, the row is the viewer's own profile, so
        // the button and text are hidden and keep any old tag and listener.
        if (songInfo2.getDuration() == UserPrefs.getValidUserId()) {
            followText.setVisibility(View.GONE);
            followContainer.setVisibility(View.GONE);
        } else {
            followText.setVisibility(View.VISIBLE);
            followContainer.setVisibility(View.VISIBLE);
            // Shows the followed look (type 1, stroke background) only when the user is followed
            // and someone is logged in. In every other case it shows type 0 with a filled
            // background. The same click listener is set in both branches.
            if (isFollowing(String.valueOf(songInfo2.getDuration())) && UserPrefs.isLoggedIn()) {
                followText.setCurrType(1);
                followContainer.setBackgroundDrawable(SkinDrawableFactory.createStateStrokeDrawable(KGApplication.getContext(), SkinColorType.COMMON_WIDGET, true));
                followContainer.setOnClickListener(getFollowClickListener());
            } else {
                followText.setCurrType(0);
                followContainer.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(KGApplication.getContext(), SkinColorType.COMMON_WIDGET));
                followContainer.setOnClickListener(getFollowClickListener());
            }
            // The tag is what the shared click listener casts back to SongInfo2.
            followContainer.setTag(songInfo2);
        }
    }

    /**
     * Skipped when logged out, leaving the synchronous state from updateFollowState. Otherwise the
     * manager is built on an io thread and the views are redrawn on the main thread. onNext(null)
     * only signals that the manager is ready, and errors are printed.
     */
    private void loadFollowStateAsync(final SongInfo2 songInfo2, final LinearLayout followContainer, final SkinSelectorTextView followText) {
        if (!UserPrefs.isLoggedIn()) {
            return;
        }
        subscription = Observable.create(new Observable.OnSubscribe<MessageGroup>() {
            @Override
            public void call(Subscriber<? super MessageGroup> subscriber) {
                getFollowManager();
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object loadRequest) {
                updateFollowState(songInfo2, followContainer, followText);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }


    // =========================绑定Holder View 数据=====================

    // ====用户关注===
    @Override
    protected void bindImageHolder(UserFollowViewHolder imageHolder) {
        // nameText first gets the title; the auth check below then replaces it with the auth text
        // or hides it.
        imageHolder.nameText.setText(item.getTitle());
        SongInfo2 songInfo2 = item.getUserInfo();
        // Registered before drawing, so later manager callbacks and login changes reach this
        // button.
        getFollowViewMaps().put(songInfo2, new Pair<>(imageHolder.followButton, imageHolder.followStateText));

        String followTip;
        followTip = "超人： " + songInfo2.getArtist();
        imageHolder.followText.setText(followTip);

        if (!TextUtils.isEmpty(UserAuthFormatter.format(songInfo2.getQuality()))) {
            imageHolder.nameText.setVisibility(View.VISIBLE);
            imageHolder.nameText.setText(UserAuthFormatter.format(songInfo2.getQuality()));
        } else {
            imageHolder.nameText.setVisibility(View.GONE);
        }
        //粉丝数
        imageHolder.moreIcon.setVisibility(View.GONE);
        imageHolder.fansText.setVisibility(View.VISIBLE);
        // The fan count is taken from getBitrate(); for 1200 the text reads 粉丝：1200.
        String fansThreeText = "粉丝：" + songInfo2.getBitrate();
        imageHolder.fansText.setText(fansThreeText);
        imageHolder.followButton.setVisibility(View.VISIBLE);

        // Draws right away from whatever state the manager holds, then redraws once the manager
        // has been built off the main thread.
        updateFollowState(songInfo2, imageHolder.followButton, imageHolder.followStateText);
        loadFollowStateAsync(songInfo2, imageHolder.followButton, imageHolder.followStateText);

        // 默认头像
        int defaultImgRes = R.drawable.e39;
        // Glide shows the placeholder drawable until the avatar at getName() loads, and keeps it
        // if the load fails.
        com.bumptech.glide.Glide.with(getContext())
                .load(songInfo2.getName())
                .placeholder(defaultImgRes)
                .into(imageHolder.avatarImage);
        imageHolder.avatarImage.setOval(true);
    }


    // ===
    // 个人排行
    @Override
    protected void bindTextHolder(UserRankViewHolder imageHolder) {
        // The rank layout has no follow button and is never put in followViewMaps, so follow
        // refreshes leave it untouched.
        imageHolder.nameText.setText(item.getTitle());
        SongInfo2 songInfo2 = item.getUserInfo();
        String followTip;
        // Unlike bindImageHolder, there is no space after the colon here.
        followTip = "超人：" + songInfo2.getArtist();
        imageHolder.followText.setText(followTip);

        if (!TextUtils.isEmpty(UserAuthFormatter.format(songInfo2.getQuality()))) {
            imageHolder.nameText.setVisibility(View.VISIBLE);
            imageHolder.nameText.setText(UserAuthFormatter.format(songInfo2.getQuality()));
        } else {
            imageHolder.nameText.setVisibility(View.GONE);
        }

        //粉丝数
        imageHolder.fansText.setVisibility(View.VISIBLE);
        String fansText = "粉丝：" + songInfo2.getBitrate();
        imageHolder.fansText.setText(fansText);

        // The sibling passed to setSingleLineTitle is fansText when the auth line is shown and the
        // hidden nameText otherwise.
        if (imageHolder.nameText.getVisibility() == View.VISIBLE) {
            setSingleLineTitle(imageHolder.followText, imageHolder.followText.getText().toString(), imageHolder.fansText);
        } else {
            setSingleLineTitle(imageHolder.followText, imageHolder.followText.getText().toString(), imageHolder.nameText);
        }

        imageHolder.avatarImage.setOval(true);
        // 默认头像
        int defaultImgRes = R.drawable.e39;
        com.bumptech.glide.Glide.with(getContext())
                .load(songInfo2.getName())
                .placeholder(defaultImgRes)
                .into(imageHolder.avatarImage);
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        if (isTypeAlbum()) {
            boolean isfocus = isFollowing(String.valueOf(item.getUserInfo().getDuration()));
            if (isfocus && UserPrefs.isLoggedIn()) {
                imageHolder.followButton.setBackgroundDrawable(SkinDrawableFactory.createStateStrokeDrawable(KGApplication.getContext(),
                        SkinColorType.COMMON_WIDGET, true));
            } else {
                imageHolder.followButton.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(KGApplication.getContext(),
                        SkinColorType.COMMON_WIDGET));
            }

        }
    }

    @Override
    protected void reportBannerClick() {
        reportPlayAction(item.getTraceInfo());
        SearchReportHelper.reportClick(delegate, EasyTraceKeys.SEARCH_BANNER_CLICK, getBannerClickDescStr() + ":" + "点击", fragment.searchText, fragment.getSearchKeyword(), getBannerFromSearchTab());
    }

    @Override
    protected void openDetail() {
        // Opens the profile of the user whose id is getDuration(), passing 3 and 搜索入口 as its
        // source arguments.
        NavigationUtils.openUserProfileFrom(fragment, item.getUserInfo().getDuration(), 3, "搜索入口");
    }


    @Override
    public String getBannerClickDescStr() {
        SongInfo2 songInfo2 = item.getUserInfo();
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(songInfo2.getArtist());

    }

    @Override
    public String getBannerExposeDescStr() {
        SongInfo2 songInfo2 = item.getUserInfo();
        return ItemTypeLabel.describe(item) + ":" + sanitizeDesc(songInfo2.getArtist());
    }

    /**
     * On logout, the redraw happens at once; updateFollowState then shows every user as not
     * followed because isLoggedIn() is false. On login, the manager is built on an io thread
     * before the redraw. This subscription is not stored in the field.
     */
    private void onLoginStateChanged() {
        if (!UserPrefs.isLoggedIn()) {
            refreshAllFollowViews();
        } else {
            Observable.create(new Observable.OnSubscribe<MessageGroup>() {
                @Override
                public void call(Subscriber<? super MessageGroup> subscriber) {
                    getFollowManager();
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object loadRequest) {
                    refreshAllFollowViews();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Login success and logout both go to onLoginStateChanged, which re-reads the login state
     * itself; other actions are ignored.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                onLoginStateChanged();
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                onLoginStateChanged();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(loginReceiver, intentFilter);
        if (followManager != null) {
            followManager.setListener(followCallback);
            refreshAllFollowViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastHelper.unregisterReceiver(loginReceiver);
        if (followManager != null) {
            followManager.setListener(null);
        }
    }
}
