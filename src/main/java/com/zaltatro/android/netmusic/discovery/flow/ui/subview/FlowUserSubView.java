/*
 * Drives the title bar and author strip on an article web page. It finds the title and user views,
 * switches the bar between an opaque look showing the user frame and a transparent look showing
 * the plain view, and fades the user layout in or out. bindUser fills in the avatar, badge and
 * name, starts a background fans-count request, and hides the follow button when the bound user is
 * the logged-in one. A login/logout receiver applies the same rule again. Clicks open the user
 * center or record a follow trace. release unregisters the receiver, cancels the request and
 * resets the status bar; after it, setTitleMode does nothing.
 */
package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouTingWebLogic;
import com.zaltatro.android.common.utils.LocationUtil;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.flow.banner.FlowUserItem;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.widget.FollowNoSkinTextView;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.FansCountRequest;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.FansCountInfo;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.TintedBitmapDrawable;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleTransformation;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 流动页 用户栏位 对应界面条
 */
public class FlowUserSubView implements View.OnClickListener {
    // 状态栏区域
    private View statusBarBg;
    // 标题栏区域
    private View titleContent;
    // 标题栏用户框
    private View titleBarUserFrame;
    // 标题栏界面条
    private View titleBarPlainView;
    // 用户信息框
    private View userLayout;
    // 用户图像
    private ImageView userImage;
    // 用户认证标记
    private ImageView userAuthIcon;
    // 用户名
    private TextView userName;
    // 用户粉丝信息
    private TextView userInfo;
    // 关注按钮
    private FollowNoSkinTextView followButton;

    /**
     * Holds the most recent fade. animateUserLayout cancels whatever animation is on the layout
     * before building a new one.
     */
    private AlphaAnimation fadeAnimation;

    // 当前在文章详情页内的标题栏模式
    private int titleMode = TITLE_MODE_OPAQUE;
    /**
     * The two values setTitleMode accepts; any other value is ignored.
     */
    private static final int TITLE_MODE_OPAQUE = 1;
    private static final int TITLE_MODE_TRANS = 2;
    // 用户信息框显示标记
    private boolean userLayoutShown = false;

    /**
     * The pending fans-count request. It is replaced on each loadFansCount and cancelled in
     * release.
     */
    private Subscription fansSubscription;
    // 所属文章页面
    private KGFelxoWebFragment fragment;
    // 当前文章聚合选中的推荐用户
    private long userId;

    // 登录监听
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        // On login or logout the follow button is hidden only while the bound user id equals
        // UserPrefs.getValidUserId().
        public void onReceive(Context context, Intent intent) {
            // Both actions run the same check. With no user bound yet (userId 0), the button is
            // shown in either case.
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                if (userId > 0 && userId == UserPrefs.getValidUserId()){
                    followButton.setVisibility(View.GONE);
                }else{
                    followButton.setVisibility(View.VISIBLE);
                }
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                if (userId > 0 && userId == UserPrefs.getValidUserId()){
                    followButton.setVisibility(View.GONE);
                }else{
                    followButton.setVisibility(View.VISIBLE);
                }
            }
        }

    };

    /**
     * Set by release; only setTitleMode checks it.
     */
    private boolean released = false;

    /**
     * The views are looked up at once, so the fragment's view must already exist. The receiver
     * stays registered until release is called.
     */
    public FlowUserSubView(KGFelxoWebFragment fragment) {
        this.fragment = fragment;
        findViews();
        registerLoginReceiver();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Returns null without a fragment, so views looked up then stay null.
        if (fragment != null) {
            return (T) fragment.findViewById(id);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void findViews() {
        titleBarUserFrame = findView(com.zaltatro.common.R.id.title_bar_user_frame);
        titleBarPlainView = findView(com.zaltatro.android.remix.R.id.zp);
        titleContent = findView(com.zaltatro.common.R.id.title_content);
        statusBarBg = findView(com.zaltatro.common.R.id.title_status_bar_bg);
        userLayout = findView(com.zaltatro.common.R.id.kg_flow_user_layout);
        userImage = (ImageView) findView(com.zaltatro.common.R.id.kg_flow_user_img);
        userAuthIcon = (ImageView) findView(com.zaltatro.common.R.id.kg_flow_user_auth);
        userName = (TextView) findView(com.zaltatro.common.R.id.kg_flow_user_name);
        userInfo = (TextView) findView(com.zaltatro.common.R.id.kg_flow_user_info);
        followButton = (FollowNoSkinTextView) findView(com.zaltatro.common.R.id.kg_flow_follow);
        // findViews also sets the starting state: clicks wired, user layout hidden, and the opaque
        // title applied.
        userLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        userLayout.setVisibility(View.GONE);
        applyOpaqueTitle();
    }

    /**
     * Stores the mode only when it is one of the two known values, so refreshStatusBar always sees
     * a valid mode.
     */
    public void setTitleMode(int titleMode) {
        if (released){
            return;
        }
        if (titleMode == TITLE_MODE_OPAQUE) {
            this.titleMode = titleMode;
            applyOpaqueTitle();
        } else if (titleMode == TITLE_MODE_TRANS) {
            this.titleMode = titleMode;
            applyTransparentTitle();
        }
    }

    private void applyOpaqueTitle() {
        // Opaque look: resource title background, white content, and black icons and title text.
        // The status area is set black here, but updateStatusBar(true) below may turn it
        // transparent.
        int titleColor = Color.BLACK;
        fragment.getTitleDelegate().setTitleBackgroundRes(
                com.zaltatro.android.remix.R.color.a63);
        statusBarBg.setBackgroundColor(titleColor);
        titleContent.setBackgroundColor(Color.WHITE);
        applyTitleColor(titleColor);
        updateStatusBar(true);
        titleBarUserFrame.setVisibility(View.VISIBLE);
        titleBarPlainView.setVisibility(View.GONE);
    }

    private void applyTransparentTitle() {
        // Transparent look: icons and text take the skin's primary title color, backgrounds are
        // cleared, and dark status-bar icons are switched off.
        int titleColor =  SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        fragment.getTitleDelegate().clearTitleBackground();
        statusBarBg.setBackgroundColor(Color.TRANSPARENT);
        titleContent.setBackgroundColor(Color.TRANSPARENT);
        applyTitleColor(titleColor);
        updateStatusBar(false);
        titleBarUserFrame.setVisibility(View.GONE);
        titleBarPlainView.setVisibility(View.VISIBLE);
    }

    private void applyTitleColor(int titleColor) {
        // New tinted back and close icons are built on each call, so they follow titleColor.
        Drawable backIcon = new TintedBitmapDrawable(fragment.getResources(),
                com.zaltatro.android.remix.R.drawable.fm8, titleColor);
        Drawable closeIcon = new TintedBitmapDrawable(fragment.getResources(),
                com.zaltatro.android.remix.R.drawable.dw9, titleColor);
        fragment.getTitleDelegate().setBackDrawable(backIcon);
        fragment.getTitleDelegate().setCloseDrawable(closeIcon);
        fragment.getTitleDelegate().setTitleTextColor(titleColor);
    }

    public void resetStatusBar() {
        updateStatusBar(false);
    }

    /**
     * Reapplies dark icons only in opaque mode; transparent mode needs nothing here.
     */
    public void refreshStatusBar() {
        if (titleMode == TITLE_MODE_OPAQUE) {
            updateStatusBar(true);
        }
    }

    public void updateStatusBar(boolean checkTransAvailable) {
        if (checkTransAvailable) {
            // A positive return from setStatusBarDarkIcon is treated as success and lets the
            // status area go transparent. Zero or a negative value leaves it black.
            int num = LocationUtil.setStatusBarDarkIcon(fragment.getActivity(), true);
            boolean hasTransStatusBar = false;
            if (num > 0) {
                hasTransStatusBar = true;
            }
            if (hasTransStatusBar) {
                statusBarBg.setBackgroundColor(Color.TRANSPARENT);
            } else {
                statusBarBg.setBackgroundColor(Color.BLACK);
            }
        } else {
            LocationUtil.setStatusBarDarkIcon(fragment.getActivity(), false);
        }
    }

    public void loadFansCount(long userId) {
        // Any request still running is cancelled first, so only the latest user's count can reach
        // userInfo.
        RxUtils.unsubscribe(fansSubscription);
        // A user id of 0 or less skips the request, and null is passed on, which clears the
        // text. Errors are swallowed,
        // so userInfo keeps its previous text. Example: a count of 1200 shows as
        // CountFormatter.format(1200) followed by "粉丝".
        fansSubscription = rx.Observable.just(userId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, FansCountInfo>() {
                    @Override
                    public FansCountInfo call(Long userId) {
                        if (userId <= 0) {
                            return null;
                        }
                        FansCountRequest request = new FansCountRequest();
                        // The request runs on an io thread; the result is applied on the main
                        // thread.
                        FansCountInfo info = request.requestByUserId(Long.toString(userId));
                        return info;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FansCountInfo>() {
                    @Override
                    public void call(FansCountInfo count) {
                        if (count == null) {
                            userInfo.setText("");
                            return;
                        }
                        userInfo.setText(CountFormatter.format(count.fansCount) + "粉丝");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Calls that repeat the current state return at once. Each fade lasts 300 ms. The layout
     * becomes visible when the fade starts in either direction, so a fade-out can be seen, and it
     * ends GONE only when hiding.
     */
    public void animateUserLayout(final boolean show) {
        if (userLayoutShown == show) {
            return;
        }
        userLayoutShown = show;
        // Stops any fade in progress so the new one starts from its own start alpha.
        if (userLayout.getAnimation() != null) {
            userLayout.getAnimation().cancel();
        }
        userLayout.clearAnimation();
        float alpha0 = 0;
        float alpha1 = 1.0f;
        if (show) {
            alpha0 = 0;
            alpha1 = 1.0f;
        } else {
            alpha0 = 1.0f;
            alpha1 = 0;
        }
        fadeAnimation = new AlphaAnimation(alpha0, alpha1);
        fadeAnimation.setDuration(300);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                userLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    userLayout.setVisibility(View.VISIBLE);
                } else {
                    userLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        userLayout.startAnimation(fadeAnimation);
    }

    /**
     * 1 fades the layout in and 2 fades it out; other values do nothing.
     */
    public void setUserLayoutState(int layoutState) {
        if (layoutState == 1) {
            animateUserLayout(true);
        } else if (layoutState == 2) {
            animateUserLayout(false);
        }
    }

    // 更新关注状态
    public void updateFollowState(LongSparseArray<Integer> followMap) {
        // Ignored until a user is bound. A user missing from the map counts as state 0, and only
        // state 1 marks the button as followed.
        if (followMap != null && userId > 0) {
            int followState = followMap.get(userId, 0);
            if (followState == 1) {
                followButton.setFollowed(true);
            } else {
                followButton.setFollowed(false);
            }
        }
    }

    /**
     * A null item changes nothing. userId is set first, so the fans request and the follow check
     * both use the new user.
     */
    public void bindUser(FlowUserItem userItem) {
        if (userItem != null) {
            userId = userItem.userId;
            // Loads the avatar with a placeholder, cropped to a circle.
            com.bumptech.glide.Glide.with(fragment)
                    .load(userItem.headPic)
                    .placeholder(com.zaltatro.android.remix.R.drawable.e72)
                    .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                            new CircleTransformation(fragment.getContext())})
                    .into(userImage);
            if (userItem.authenticated) {
                userAuthIcon.setVisibility(View.VISIBLE);
            } else {
                userAuthIcon.setVisibility(View.GONE);
            }
            userName.setText(userItem.userName);
            loadFansCount(userItem.userId);
            if (userId > 0 && userId == UserPrefs.getValidUserId()){
                followButton.setVisibility(View.GONE);
            }else{
                followButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // 进入用户个人中心
    private void openUserCenter() {
        // Nothing opens until a user with a positive id is bound.
        if (userId <= 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putString("user_info_source_page", fragment.getSourcePath());
        // Asks the user center to open on tab 3 and passes this page's source path.
        bundle.putInt("extra_ucenter_jump_tab", REQEST_CODE_JUMP_TAB_DT);
        NavigationUtils.openUserCenter((AbsFrameworkFragment) fragment, bundle);
    }

    // 关注按钮点击
    public void onFollowClick() {
        // Does not change the follow state itself; it reads the current state from the page logic
        // and passes it to traceFollow.
        if (fragment.getProxy() != null && userId > 0) {
            KugouTingWebLogic logic = fragment.getProxy().getTingLogic();
            if (logic != null) {
                traceFollow(logic.isUserFollowed(userId));
            }
        }
    }

    private static final int REQEST_CODE_JUMP_TAB_DT = 3;

    // 关注埋点
    void traceFollow(boolean oldFollowed) {
        // Records an event only when the user was already followed before the click. The article
        // id is the id query parameter of the web view's current URL, and it is added as svar2
        // only when present; for example, a URL ending in ?id=123 gives svar2 123.
        if (oldFollowed) {
            String url = fragment.getWebView().getUrl();
            String articleId = null;
            if (!StringUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                articleId = uri.getQueryParameter("id");
            }
            EasyTraceTask task = new EasyTraceTask(FlowStatKeys.LU);
            task.setSource(fragment.getPreviousSourcePath() + "/头部关注");
            task.setSvar1("文章详情");
            if (!StringUtils.isEmpty(articleId)) {
                task.setSvar2(articleId);
            }
            BackgroundServiceUtil.trace(task);
        }
    }

    /**
     * Clicks on the user layout open the user center, clicks on follow go to onFollowClick, and
     * other ids are ignored.
     */
    public void dispatchClick(View v) {
        int id = v.getId();
        if (id == com.zaltatro.common.R.id.kg_flow_user_layout) {
            openUserCenter();
        } else if (id == com.zaltatro.common.R.id.kg_flow_follow) {
            onFollowClick();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {

        }
        dispatchClick(view);
    }

    /**
     * Routes both login-success and logout actions to loginReceiver.
     */
    void registerLoginReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(loginReceiver, filter);
    }

    // 释放
    public void release(){
        // Set first, so later setTitleMode calls are ignored; the other methods do not check it.
        released = true;
        if (loginReceiver != null){
            BroadcastHelper.unregisterReceiver(loginReceiver);;
        }
        RxUtils.unsubscribe(fansSubscription);
        // Switches dark-icon mode off on the way out, the same as resetStatusBar.
        updateStatusBar(false);
    }

}
