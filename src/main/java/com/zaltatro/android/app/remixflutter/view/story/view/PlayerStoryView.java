/*
 * Shows the story of a mix: author avatar, name, VIP badge and follow button above an
 * auto-scrolling, looping pager of picture-and-text pages. loadStory fetches the story on an io
 * thread. Back on the main thread it fills the author row and pager, refreshes the badge and posts
 * a StoryLoadEvent with a success flag. The last good response is kept in storyData, which the
 * follow and author click handlers read and a failed load clears. The follow state lives in the
 * button text: toggleFollow reads it and the follow and unfollow callbacks rewrite it.
 */
package com.zaltatro.android.app.remixflutter.view.story.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.square.util.FixedDurationScroller;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.remixflutter.follow.FollowRelationManager;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.app.remixflutter.view.story.StoryLoadEvent;
import com.zaltatro.android.app.remixflutter.view.story.api.StoryApi;
import com.zaltatro.android.app.remixflutter.view.story.api.StoryResultEntity;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.android.common.widget.infiniteloopvp.LoopPagerAdapter;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import android.support.v4.view.ViewPager;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import com.zaltatro.android.app.remixflutter.FlutterConstants.TabIdentifiers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayerStoryView extends FrameLayout {

    /**
     * The mix whose story was last requested, first taken from the playback service at
     * construction; onMusicChanged compares incoming mix ids against it.
     */
    private KGMusicWrapper currentMusic;

    private CircleImageView authorAvatar;

    private TextView authorName;

    private TextView followButton;

    private ImageView vipBadge;

    public AutoRunViewPager viewPager;

    public StoryTextPicturePagerAdapter pagerAdapter;

    public ViewIndicator indicator;

    private LoopPagerAdapter loopAdapter;

    private ImageView loadingView;

    private AnimationDrawable loadingAnimation;

    private Context context;

    /**
     * Story pages from the last non-empty list passed to setStroyData; null until then.
     */
    private List<StoryResultEntity.StoryDataBean.StoryContentBean> storyContents;

    /**
     * Replacement scroller created by reflection; stays null if the reflective lookup fails, which
     * is why the page listener null-checks it.
     */
    private FixedDurationScroller scroller;

    /**
     * Data of the last successful story response; null before the first success and set back to
     * null whenever a load fails or returns no pages.
     */
    private StoryResultEntity.StoryDataBean storyData;

    public PlayerStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with a null parent drops the root's layout_ attributes; addView then attaches
        // it with default parameters.
        View contentView = LayoutInflater.from(context).inflate(R.layout.cai, null);
        bindViews(contentView);
        addView(contentView);
        bindClickListeners();
        // Only a baseline for onMusicChanged; no story is fetched here, a caller must call
        // loadStory.
        currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
    }

    /**
     * Looks up the star VIP status of userId and shows the badge when bit 4096 of a record's
     * singerStatus is set. For example, 4097 & 4096 = 4096 shows it, while 4095 & 4096 = 0 hides
     * it. With several records the one visited last decides; with no records the badge keeps its
     * previous visibility. Errors are only logged when DebugLog.isDebug is on.
     */
    private void refreshBadgeVisibility(long userId) {
        new StarVipApi().getStarVipStatusAsync(String.valueOf(userId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StarVipApi.StarVipResult>() {
                    @Override
                    public void call(StarVipApi.StarVipResult starVipResult) {
                        for (Long mixId : starVipResult.getRecords().keySet()) {
                            StarVipApi.StarRecord starRecord = starVipResult.getRecords().get(mixId);
                            if (starRecord != null) {
                                int singerStatus = starRecord.singerStatus;
                                if ((singerStatus & 4096) == 4096) {
                                    vipBadge.setVisibility(VISIBLE);
                                } else {
                                    vipBadge.setVisibility(GONE);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("PlayerStoryView", "refreshBadgeVisibility throwable : " + throwable.getMessage());
                        }
                    }
                });
    }

    private void bindViews(View contentView) {
        authorAvatar = contentView.findViewById(R.id.irr);
        vipBadge = contentView.findViewById(R.id.lrf);
        authorName = contentView.findViewById(R.id.lrg);
        followButton = contentView.findViewById(R.id.lri);
        viewPager = contentView.findViewById(R.id.lrc);
        indicator = contentView.findViewById(R.id.lre);
        // The scroller is swapped in before any adapter is set, so every later page change uses
        // it.
        setViewPagerScrollerSpeed(viewPager);
        loadingView = contentView.findViewById(R.id.fvn);
        // The cast requires the loading view's background to be an AnimationDrawable, otherwise
        // construction fails with ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean pageScrolling = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //滚动时停止自动滚动
                viewPager.stopAutoRun();
                //指示器只关注真实position
                if (indicator != null && viewPager != null && storyContents.size() > 1) {
                    // getRealPos gives the index within the story list rather than the looping
                    // adapter's position. The indicator is only driven with more than one page,
                    // matching setStroyData hiding it for a single page.
                    indicator.setCurrentPage(viewPager.getRealPos());
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager scroll states are 0 idle, 1 dragging and 2 settling. Idle restarts
                // auto-run with the slow 1200 duration; dragging stops it and shortens the
                // duration to 400 so a swipe settles quickly. Settling changes nothing.
                if (state == 0) {
                    //重新开启自动滚动
                    viewPager.startAutoRun();
                    if (scroller != null) {
                        scroller.setDuration(1200);
                    }
                } else if (state == 1) {
                    //停止自动滚动
                    viewPager.stopAutoRun();
                    if (scroller != null) {
                        scroller.setDuration(400);
                    }
                }
            }
        });
        viewPager.setmAutoRunning(false);
    }

    public void bindClickListeners() {
        // Called once from the constructor; calling it again just replaces the two listeners.
        followButton.setOnClickListener(v -> onFollowClick(v));
        authorAvatar.setOnClickListener(v -> onAuthorClick(v));
    }

    private void onFollowClick(View v) {
        // A logged-out tap opens the login page and posts a LoginCompleteEvent carrying the follow
        // action. The runnable re-checks login, so it does nothing if it runs while the user is
        // still logged out.
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getContext(), "其他");
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    // 这个动作等用户登陆后执行
                    if (UserPrefs.hasValidUser()) {
                        toggleFollow();
                    }
                }
            }));
        } else {
            toggleFollow();
        }
    }

    private void onAuthorClick(View v) {
        // storyData is null until a story has loaded, so taps before that or after a failed load
        // are ignored.
        if (storyData == null) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(getContext(), "其他");
            return;
        }
        // Parameters for the Flutter author page are the author id as a string, no auto play and
        // source "1". The bundle keeps the play bar and tab bar visible.
        Map<String, Object> params = new HashMap<>();
        params.put("art_author_id", String.valueOf(storyData.getAuthor_id()));
        params.put("key_is_auto_play", false);
        params.put("source", "1");
        Bundle bundle = new Bundle();
        bundle.putBoolean(FlutterContainerFragment.showPlayBarKey, true);
        bundle.putBoolean(FlutterContainerFragment.showTabBarKey, true);
        NavigationUtils.startFlutterWithBundle(TabIdentifiers.extendsTab, params, 0, bundle);
    }

    private void toggleFollow() {
        // The button text is the only follow state: "已关注" means followed and leads to unfollow,
        // and any other text leads to follow. Changing these labels in follow, unfollow or
        // setAuthorData must be mirrored here.
        if (followButton.getText().toString().equals("已关注")) {
            StoryResultEntity.StoryDataBean storyData1 = this.storyData;
            if (storyData1 != null) {
                unfollow(storyData1.getAuthor_id());
            }
        } else {
            StoryResultEntity.StoryDataBean storyData = this.storyData;
            if (storyData != null) {
                follow(storyData.getAuthor_id());
            }
        }
    }

    /**
     * 执行关注操作
     */
    private void follow(long userId) {
        // Loading is shown and the button disabled until a callback arrives, so repeated taps
        // cannot start a second request; both callbacks re-enable it.
        showLoading();
        followButton.setClickable(false);
        FollowRelationManager.followUser(userId, true, new FollowRelationManager.FollowOperationCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                // 请求成功，关掉loading
                followButton.setClickable(true);
                ToastUtils.show(context, "关注成功");
                // Only success flips the label to "已关注", which makes the next tap unfollow.
                followButton.setText("已关注");
                Drawable drawableFollow = getResources().getDrawable(R.drawable.fed);
                followButton.setCompoundDrawablesWithIntrinsicBounds(drawableFollow, null, null, null);
                followButton.setCompoundDrawablePadding(DisplayUtils.dipToPx(5f));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideLoading();
                // 请求失败，关掉loading
                followButton.setClickable(true);
                // Error code 31702 gets its own toast; any failure leaves the label, and with it
                // the follow state, unchanged.
                if (errorCode == 31702) {
                    ToastUtils.show(context, "你已经关注ta了");
                } else {
                    ToastUtils.show(context, "关注失败，请检查网络连接");
                }
            }
        });
    }

    /**
     * 执行取消关注操作
     */
    private void unfollow(long userId) {
        // Works like follow: loading shows and the button stays disabled until a callback. Only
        // success resets the label to "关注", so the next tap follows again.
        showLoading();
        followButton.setClickable(false);
        FollowRelationManager.unfollowUser(userId, true, new FollowRelationManager.FollowOperationCallback() {
            @Override
            public void onSuccess() {
                //取消关注成功
                hideLoading();
                ToastUtils.show(context, "取消关注成功");
                followButton.setClickable(true);
                followButton.setText("关注");
                Drawable drawableFollow = getResources().getDrawable(R.drawable.fee);
                followButton.setCompoundDrawablesWithIntrinsicBounds(drawableFollow, null, null, null);
                followButton.setCompoundDrawablePadding(DisplayUtils.dipToPx(5f));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                hideLoading();
                followButton.setClickable(true);
                // Error 31702 shows the same message as in follow; other errors show the unfollow
                // failure toast.
                if (errorCode == 31702) {
                    ToastUtils.show(context, "你已经关注ta了");
                } else {
                    ToastUtils.show(context, "取消关注失败，请检查网络连接");
                }
            }
        });
    }

    /**
     * Both loading helpers tolerate a missing view or animation; hideLoading stops the animation
     * only while it is running.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }

    /**
     * Re-applies author name, avatar and follow state from the last loaded story, reading the
     * login state again; does nothing when no story is loaded.
     */
    public void bindAuthor() {
        if (storyData != null) {
            setAuthorData(storyData.getAuthor_name(), storyData.getAuthor_avatar(), storyData.getUserid());
        }
    }

    private void setAuthorData(String authorName, String authorAvatar, long userId) {
        this.authorName.setText(authorName);
        // A null avatar becomes empty so replace cannot throw.
        if (authorAvatar == null) {
            authorAvatar = "";
        }
        // The "{size}" token in the avatar URL is filled with 48, e.g. "x/{size}/a.jpg" becomes
        // "x/48/a.jpg".
        String coverUrl = authorAvatar.replace("{size}", "48");
        Glide.with(context).load(coverUrl)
                .placeholder(R.drawable.fgz)
                .into(this.authorAvatar);
        // Logged-out users always see "关注" and no follow lookup is made.
        if (!UserPrefs.hasValidUser()) {
            //未登录的情况，只显示未关注
            followButton.setText("关注");
            Drawable drawableFollow = getResources().getDrawable(R.drawable.fee);
            followButton.setCompoundDrawablesWithIntrinsicBounds(drawableFollow, null, null, null);
            followButton.setCompoundDrawablePadding(DisplayUtils.dipToPx(5f));
            return;
        }
        // isFollowing runs on Schedulers.io and the button is updated on the main thread. On error
        // the button shows "关注" and the failure is logged.
        rx.Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return FollowRelationManager.isFollowing(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean followState) {
                        // true gives the followed label with the fed icon and false the follow
                        // label with the fee icon, the same pairs that follow and unfollow set.
                        if (followState) {
                            followButton.setText("已关注");
                            Drawable drawableFollow = getResources().getDrawable(R.drawable.fed);
                            followButton.setCompoundDrawablesWithIntrinsicBounds(drawableFollow, null, null, null);
                            followButton.setCompoundDrawablePadding(DisplayUtils.dipToPx(5f));
                        } else {
                            followButton.setText("关注");
                            Drawable drawableFollow = getResources().getDrawable(R.drawable.fee);
                            followButton.setCompoundDrawablesWithIntrinsicBounds(drawableFollow, null, null, null);
                            followButton.setCompoundDrawablePadding(DisplayUtils.dipToPx(5f));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("PlayerStoryView", "setAuthorData throwable : " + throwable.getMessage());
                        }
                        // A failed lookup falls back to the not-followed label, so the next tap
                        // tries to follow.
                        followButton.setText("关注");
                        Drawable drawableFollow = getResources().getDrawable(R.drawable.fee);
                        followButton.setCompoundDrawablesWithIntrinsicBounds(drawableFollow, null, null, null);
                        followButton.setCompoundDrawablePadding(DisplayUtils.dipToPx(5f));
                    }
                });
    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a FixedDurationScroller. Its
     * interpolator is the cubic ease-out (t - 1)^3 + 1: t = 0 gives 0, t = 0.5 gives 0.875 and t =
     * 1 gives 1, so a page moves fast at first and slows near the end. On any exception it is
     * logged and ViewPager keeps its own scroller.
     */
    private void setViewPagerScrollerSpeed(ViewPager viewPager) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new FixedDurationScroller(viewPager.getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    float shifted = input - 1.0F;
                    return shifted * shifted * shifted + 1.0F;
                }
            });
            scroller.setDuration(1200);
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("storydev", "setViewPagerScrollerSpeed: e" + e.toString());
            }
        }
    }

    /**
     * Replaces the baseline used by onMusicChanged without fetching anything.
     */
    public void setCurrentMusicWrapper(KGMusicWrapper musicWrapper) {
        currentMusic = musicWrapper;
    }

    private void setStroyData(List<StoryResultEntity.StoryDataBean.StoryContentBean> storyData) {
        // A null or empty list returns early, so the pager keeps showing the previous story's
        // pages.
        if (!CollectionUtils.isNotEmpty(storyData)) {
            return;
        }
        this.storyContents = storyData;
        if (storyContents.size() == 1) {
            indicator.setVisibility(GONE);
        } else {
            indicator.setVisibility(VISIBLE);
        }
        indicator.setPageCount(storyContents.size());
        // The page adapter is reused across stories, but a new LoopPagerAdapter wraps it each time
        // and is set on the pager.
        if (pagerAdapter == null) {
            pagerAdapter = new StoryTextPicturePagerAdapter(storyContents);
        } else {
            pagerAdapter.setStories(storyContents);
        }
        loopAdapter = new LoopPagerAdapter(pagerAdapter);
        viewPager.setAdapter(loopAdapter);
        viewPager.setCancel(true);
    }

    public void loadStory(KGMusicWrapper currentMusic) {
        // The mix id comes from the given wrapper, not from the currentMusic field, which only
        // onMusicChanged, setCurrentMusicWrapper and the constructor set.
        StoryApi.fetchStory(currentMusic.getMixId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StoryResultEntity>() {
                    @Override
                    public void call(StoryResultEntity storyResultEntity) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("PlayerStoryView", "storyResultEntity : " + storyResultEntity.toString());
                        }
                        StoryLoadEvent event = new StoryLoadEvent();
                        // A story counts as present only with a non-null response, status 1,
                        // non-null data and a non-empty page list; anything else is reported as a
                        // failure.
                        if (storyResultEntity != null && storyResultEntity.getStatus() == 1 && storyResultEntity.getData() != null && CollectionUtils.isNotEmpty(storyResultEntity.getData().getList())) {
                            storyData = storyResultEntity.getData();
                            setAuthorData(storyData.getAuthor_name(), storyData.getAuthor_avatar(), storyData.getUserid());
                            setStroyData(storyResultEntity.getData().getList());
                            // The badge uses userid, as does the follow lookup in setAuthorData,
                            // while follow, unfollow and the author page use author_id.
                            refreshBadgeVisibility(storyData.getUserid());
                            event.success = true;
                        } else {
                            if (DebugLog.isDebug) {
                                DebugLog.log("PlayerStoryView", "不存在story-- mixid: " + currentMusic.getMixId());
                            }
                            event.success = false;
                            // Clearing storyData turns follow and author taps into no-ops; the
                            // author row and pager keep their previous content.
                            storyData = null;
                        }
                        EventBus.getDefault().post(event);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("PlayerStoryView", "throwable-- mixid: " + currentMusic.getMixId());
                        }
                        // A request error is reported like a missing story, and storyData is
                        // cleared after the event is posted.
                        EventBus.getDefault().post(new StoryLoadEvent(false));
                        storyData = null;
                    }
                });
    }

    public void onMusicChanged(KGMusicWrapper currentMusic) {
        // Both wrappers must be non-null; the same mix id skips the reload, so repeated
        // notifications for one mix send one request.
        if (currentMusic.getMixId() == this.currentMusic.getMixId()) {
            return;
        }
        this.currentMusic = currentMusic;
        loadStory(currentMusic);
    }

    public void reset() {

    }
}
