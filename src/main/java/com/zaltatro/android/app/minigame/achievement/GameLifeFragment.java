/*
 * Shows one user's mini-game profile page, either the viewer's own or another user's, chosen by
 * comparing the logged-in id with the kugouId argument. onViewCreated wires up the scroll layout,
 * title bar, header views, gift helpers and a single hidden tab. It then starts independent Rx
 * loads for the profile, top game scores, wealth and glamour icons and the gift ranking, and each
 * load binds its result on the main thread. The profile is first bound from a JSON cache in a
 * key-value store, then replaced by the network result, which is cached again. EventBus events and
 * follow results reload these sections, and the cover change runs picker, crop and upload through
 * onActivityResult.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.miniapp.main.FollowActionDialog;
import com.zaltatro.android.app.miniapp.main.page.game.api.FollowApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.FollowEntity;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.GameBaseFragment;
import com.zaltatro.android.app.minigame.achievement.api.AchieveUserEntity;
import com.zaltatro.android.app.minigame.achievement.api.CoverUploadApi;
import com.zaltatro.android.app.minigame.achievement.api.GameGiftContributionRankEntity;
import com.zaltatro.android.app.minigame.achievement.api.GameInfoEntity;
import com.zaltatro.android.app.minigame.achievement.api.TopScoreApi;
import com.zaltatro.android.app.minigame.achievement.api.UploadImgEntity;
import com.zaltatro.android.app.minigame.achievement.api.UserInfoApi2;
import com.zaltatro.android.app.minigame.achievement.event.AchievementRefreshEvent;
import com.zaltatro.android.app.minigame.achievement.model.RankedApp;
import com.zaltatro.android.app.minigame.achievement.viewholder.GameRankViewHolder;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.gift.GiftController;
import com.zaltatro.android.app.minigame.gift.GiftListener;
import com.zaltatro.android.app.minigame.gift.GiftSender;
import com.zaltatro.android.app.minigame.gift.api.GiftApi;
import com.zaltatro.android.app.minigame.gift.data.KBResult;
import com.zaltatro.android.app.minigame.gift.event.GiftRefreshEvent;
import com.zaltatro.android.app.minigame.gift.widget.LevelRuleDialog;
import com.zaltatro.android.app.minigame.gift.widget.UnfollowConfirmDialog;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.b.RoundedStrokeDrawable;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.app.minigame.home.tab.square.SquareFragment;
import com.zaltatro.android.app.minigame.post.PostEventFragment;
import com.zaltatro.android.app.minigame.post.event.PostEvent;
import com.zaltatro.android.app.minigame.share.ShareDialog;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.utils.upload.ImageUploader;
import com.zaltatro.android.common.utils.upload.ServiceConfigManager;
import com.zaltatro.android.common.utils.upload.UploadParams;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.model.FaceAuthStatusEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.choice.BottomListDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.preferences.UserPreferences;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUploadHelper;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.fanxing.core.common.utils.FxToastUtils;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 小游戏个人信息界面
 */
@FragmentId(value = 833639133)
@PageTitle(value = "个人中心页")
public class GameLifeFragment extends GameBaseFragment
        implements DelegateHelper.DelegateListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {
    /**
     * Its maximum Y starts at 100dp in initScrollLayout and is replaced by the measured header
     * height in updateScrollMaxY. onScroll turns its offset into the title bar's alpha.
     */
    private KtvScrollableLayout scrollLayout;
    /**
     * Indexes line up with tabClasses: entry i is the title for the fragment made from
     * tabClasses.get(i), so both lists must keep the same length.
     */
    private String[] tabTitles = new String[]{"动态"};
    /**
     * Only tab fragments that implement GameLifeLoadable are added, so positions here match tab
     * positions only while every tab class implements it.
     */
    private List<GameLifeLoadable> tabFragments = new ArrayList<>();
    /**
     * Read by getScrollableView and set in onTabSelected. It stays 0 while the tab strip is hidden
     * and sliding is disabled.
     */
    private int currentTabIndex = 0;
    private LinearLayout actionLayout;
    private TextView actionButton;
    private TextView chatButton;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private View footerView;
    private View rankMoreView;
    private RecyclerView rankRecycler;
    private TextView giftRankTitle;
    private ImageView postButton;

    private TextView editProfileButton;
    private TextView nameView;
    private TextView profileInfoView;
    private TextView signatureView;
    private RoundedImageView avatarView;
    private KGTransImageView sendGiftButton;
    private View contentView;
    private RecyclerView giftRecycler;
    private KGSexImageView genderView;
    private View genderBackground;
    private TextView emptyGameView;
    private GameAchievementAdapter gameAdapter;
    private View coverContainer;
    private ImageView coverImage;

    private View errorView;
    /**
     * Created lazily in initGiftHelper, then reset and cleared in onDestroyView.
     */
    private GiftListener giftHelper;
    /**
     * Must be built by initPagerHelper before initGiftHelper runs, because initGiftHelper reads
     * its load listener.
     */
    private GiftController tabHelper;
    /**
     * True when the page shows the logged-in user. It gates profile editing, posting, cover
     * changes and gift sending.
     */
    boolean isSelf;
    private String kugouId;
    /**
     * Both start from the fragment arguments and are overwritten by each bound profile, so share,
     * chat and gift calls use the latest known values.
     */
    private String userName, userAvatar;
    private Gson gson = new Gson();
    /**
     * Started and stopped by both the activity and the fragment resume/pause pairs.
     */
    private PageStayTimer pageTracker = new PageStayTimer(getClass());
    private FollowActionDialog followDialog;
    private ImageView glamourIcon, wealthIcon;
    /**
     * Follow relation from the last bound profile. It is 0 until a profile is bound, which takes
     * the follow branch in bindActionButton and onFollowClick. Values 1 and 3 get identical
     * handling everywhere in this class.
     */
    private int relation = 0;
    private View headerView;


    /**
     * Double-brace initialisation creates an anonymous subclass holding one entry, matching the
     * single title in tabTitles.
     */
    private List<Class<? extends DelegateFragment>> tabClasses = new ArrayList<Class<? extends DelegateFragment>>() {
        {
            add(SquareFragment.class);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the onEvent handlers below fire
        // only while the view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.bzd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be read before the init calls below, because bindActionViews, the
        // post button's visibility and the tab arguments all read isSelf and kugouId.
        userName = getArguments().getString("userName", null);
        userAvatar = getArguments().getString("userAvatar", null);
        kugouId = getArguments().getString("kugouId");
        // String.valueOf turns the numeric user id into text for the comparison. A null kugouId
        // never matches, so the page then behaves as another user's page.
        isSelf = String.valueOf(UserPrefs.getValidUserId()).equals(kugouId);
        //添加RxJava代理
        enableRxLifeDelegate();
        //初始化滚动布局
        initScrollLayout();
        //初始化Swipe代理
        enableSwipeDelegate(this);
        //初始化titleBar一些设置
        initTitle();
        //初始化views
        initViews(view);
        //初始化礼物view代理
        initPagerHelper(view);
        //初始化礼物发送
        initGiftHelper();
        initTabs();
        // The profile and game loads need a target id. The icon and rank loads run even without
        // one and pass kugouId as it is.
        if (kugouId != null) {
            //加载用户信息
            loadAchieveUser(kugouId);
            //加载游戏成就列表
            loadGameList(kugouId);
        }
        //加载魅力财富等级图标
        loadGlamourIcons();
        //加载礼物排行
        loadGiftRank();
        //统计
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GAME_LIFE_PAGE_VIEW).setSvar1(isSelf ? "主态" : "客态"));

    }

    /**
     * Builds the gift controller on the container found in the layout. initGiftHelper depends on
     * it, so this must run first.
     */
    private void initPagerHelper(View view) {
        ViewGroup root = view.findViewById(R.id.l3h);
        tabHelper = new GiftController(this, root, false);
    }

    /**
     * Hands the target user's id and name, then the avatar, to the gift helper. It does nothing
     * once onDestroyView has cleared the helper.
     */
    private void updateGiftUser() {
        if (giftHelper != null) {
            giftHelper.onResult(kugouId, userName);
            giftHelper.onMessage(userAvatar);
        }
    }

    /**
     * Reuses an existing helper and connects it to tabHelper's load listener, so tabHelper must
     * already exist.
     */
    private void initGiftHelper() {
        if (giftHelper == null) {
            giftHelper = new GiftSender(getActivity(), 1);
        }
        giftHelper.onGiftEvent(tabHelper.getLoadListener());
    }


    @Override
    public void onResume() {
        super.onResume();
        pageTracker.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageTracker.stop();
    }

    /**
     * Both resume paths start the timer and both pause paths stop it, so stay time tracks either
     * kind of visibility change.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        pageTracker.start();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pageTracker.stop();
    }

    /**
     * Sets a provisional 100dp range so scrolling works before the first layout pass;
     * updateScrollMaxY later replaces it with the real header height. Registering this fragment as
     * the scrollable container routes the inner-view lookup to getScrollableView.
     */
    private void initScrollLayout() {
        scrollLayout = (KtvScrollableLayout) findViewById(R.id.jfp);
        scrollLayout.setMaxY(DisplayUtil.dip2px(KGCommonApplication.getContext(), 100), true);
        //要添加一个可以进行滑动的Contain接口，用于告诉外部View可以滑动了。
        scrollLayout.getHelper().setCurrentScrollableContainer(this);
        //添加滚动监听
        scrollLayout.setOnScrollListener(this);
    }

    /**
     * Builds one page per title from tabClasses, giving each page a copy of this fragment's
     * arguments plus its index under "type". The tab strip is hidden and swiping is disabled, so
     * the single page stays at index 0.
     */
    private void initTabs() {
        //添加多少个选项
        tabFragments.clear();
        getSwipeDelegate().setTabCount(tabTitles.length);
        SwipeDelegate.PageAdapter pageAdapter = new SwipeDelegate.PageAdapter();
        for (int i = 0; i < tabTitles.length; i++) {
            String title = tabTitles[i];
            //初始化参数
            Bundle args = new Bundle();
            // Copies every argument, so the tab also receives userName, userAvatar and kugouId.
            args.putAll(getArguments());
            args.putInt("type", i);
            try {
                DelegateFragment fragment = tabClasses.get(i).newInstance();
                if (fragment instanceof GameLifeLoadable) {
                    //添加到列表中
                    tabFragments.add((GameLifeLoadable) fragment);
                }
                if (fragment instanceof SquareFragment) {
                    ((SquareFragment) fragment).setNeedsContainerLayout(true);
                    args.putBoolean("web_activity", true);
                    args.putBoolean("skin_change", false);
                    args.putBoolean("felxo_fragment_has_menu", false);
                    args.putInt("tab_type", 1000);
                    // Only another user's page passes user_id. On the own page the tab gets
                    // nothing under that key.
                    if (!isSelf) {
                        //客态才需要传递
                        args.putString("user_id", kugouId);
                    }

                }
                fragment.setArguments(args);

                pageAdapter.addPage(fragment, title, title);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
        getSwipeDelegate().setSlideEnabled(false);
        //设置适配器
        getSwipeDelegate().setAdapter(pageAdapter, 0);
        // The false flag jumps to page 0 without animation.
        getSwipeDelegate().setCurrentItem(0, false);
        //设置指示器宽度
        getSwipeDelegate().getTabView().setIndicatorWidth(getContext().getResources().getDimensionPixelSize(R.dimen.als));
        //设置选项卡文字颜色
        getSwipeDelegate().getTabView().setTabItemColor(DisplayUtil.createColorStateList(getResources().getColor(com.zaltatro.common.R.color.v8_edit_text_hint), getResources().getColor(R.color.yd)));
        //设置指示器颜色
        getSwipeDelegate().getTabView().setTabIndicatorColor(getResources().getColor(R.color.yd));
        //点击Tab单独处理一下逻辑
        getSwipeDelegate().getTabView().setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Only a tap on position 0 is reported to statistics; every tap then switches page
                // with animation.
                if (position == 0) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GAME_LIFE_TAB_CLICK));
                }
                getSwipeDelegate().setCurrentItem(position, true);
            }
        });

        //隐藏tab
        getSwipeDelegate().getTabView().setVisibility(View.GONE);
    }

    /**
     * 将可见状态传递给当前选项卡页面
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards visibility to the page at the swipe delegate's current index, which must have a
        // matching entry in tabFragments.
        int index = getSwipeDelegate().getCurrentItem();
        GameLifeLoadable gameLifeLoadable = tabFragments.get(index);
        if (gameLifeLoadable instanceof DelegateFragment) {
            DelegateFragment fragment = (DelegateFragment) gameLifeLoadable;
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Two-phase load. On the io thread it reads the cached profile, binds it on the main thread if
     * present, then fetches from the network on io, stores the result in the cache and binds it on
     * the main thread. The viewer's id is always sent; the target id is sent only for another
     * user, and an empty string for the own page. Errors are logged and only the scroll range is
     * refreshed, so a cached view stays in place.
     */
    private void loadAchieveUser(final String userId) {

        rx.Observable.just(userId).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<String, Pair<String, AchieveUserEntity>>() {
            @Override
            public Pair<String, AchieveUserEntity> call(String uid) {
                AchieveUserEntity cachedUser = loadCachedUser(uid);
                return new Pair<>(uid, cachedUser);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new rx.functions.Func1<Pair<String, AchieveUserEntity>, String>() {
            @Override
            public String call(Pair<String, AchieveUserEntity> pair) {
                if (pair.second != null) {
                    bindUserInfo(pair.second);
                }
                // Passes the id on unchanged so the network step still knows whose profile to
                // fetch.
                return pair.first;
            }
        }).observeOn(Schedulers.io()).flatMap(new rx.functions.Func1<String, rx.Observable<AchieveUserEntity>>() {

            @Override
            public rx.Observable<AchieveUserEntity> call(String userId) {
                return UserInfoApi2.fetchUserInfo(String.valueOf(UserPrefs.getValidUserId()), isSelf ? "" : userId);
            }
        }).map(new rx.functions.Func1<AchieveUserEntity, AchieveUserEntity>() {
            @Override
            public AchieveUserEntity call(AchieveUserEntity userEntity) {
                // Caches under the outer userId. cacheUser skips a null entity.
                cacheUser(userId, userEntity);
                return userEntity;
            }
        }).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<AchieveUserEntity>() {
            @Override
            public void call(AchieveUserEntity achieveUserEntity) {
                bindUserInfo(achieveUserEntity);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.printException(throwable);
                refreshScrollMax();
            }
        });
    }

    /**
     * Applies account changes to the own page's header only. changeType 1 reloads the avatar from
     * stored preferences, 2 and 3 replace the name with the event content, and any other type is
     * ignored.
     */
    public void onEventMainThread(UserAccountEntity accountEntity) {
        if (isSelf) {
            switch (accountEntity.changeType) {
                case 1:
                    Glide.with(avatarView.getContext()).load(UserPreferences.getInstance().getAvatarUrl()).placeholder(R.drawable.euk).into(avatarView);
                    break;
                case 2:
                case 3:
                    nameView.setText(accountEntity.content);
                    break;
            }
        }
    }

    /**
     * Face auth changes refresh every section, but only on the own page.
     */
    public void onEventMainThread(FaceAuthStatusEvent event) {
        if (isSelf) {
            reloadUserData();
        }
    }

    /**
     * Refreshes every section on either kind of page.
     */
    public void onEventMainThread(AchievementRefreshEvent event) {
        reloadUserData();
    }

    /**
     * Gift changes touch only the ranking and level icons, so the profile and games are not
     * fetched again.
     */
    public void onEventMainThread(GiftRefreshEvent event) {
        loadGiftRank();
        loadGlamourIcons();
    }


    /**
     * The four loads run independently and each binds its own section when it finishes, in no
     * fixed order.
     */
    private void reloadUserData() {
        loadAchieveUser(kugouId);
        //又要刷新一下游戏信息
        loadGameList(kugouId);
        //刷新礼物排行
        loadGiftRank();
        //刷新等级图标
        loadGlamourIcons();
    }


    /**
     * 加载财富等级和魅力等级
     */
    public void loadGlamourIcons() {
        // Errors and a non-zero errcode are ignored, so previously loaded icons stay. Each icon is
        // replaced only when its URL is non-empty.
        GiftApi.getUserAccount(1, kugouId)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<KBResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(KBResult kbResult) {


                        if (DebugLog.isDebug()) {
                            DebugLog.log("KBResult kbResult" + kbResult);
                        }

                        if (kbResult != null && kbResult.getErrcode() == 0 && kbResult.getData() != null) {
                            if (!TextUtils.isEmpty(kbResult.getData().getGlamour_icon())) {
                                //魅力等级
                                Glide.with(getActivity()).load(kbResult.getData().getGlamour_icon()).into(glamourIcon);
                            }
                            if (!TextUtils.isEmpty(kbResult.getData().getWealth_icon())) {
                                //财富等级
                                Glide.with(getActivity()).load(kbResult.getData().getWealth_icon()).into(wealthIcon);
                            }
                        }
                    }

                });
    }


    /**
     * Fetches the contribution ranking for kugouId on behalf of the viewer. A non-zero errcode or
     * missing data leaves the section as it was. A non-null list, even an empty one, shows the
     * list and its title; a null list hides the list and shows a prompt worded for the own page or
     * another user.
     */
    private void loadGiftRank() {

        com.zaltatro.android.app.minigame.achievement.api.GiftApi.fetchContributionRank(String.valueOf(UserPrefs.getValidUserId()), 10, 1, kugouId)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GameGiftContributionRankEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(GameGiftContributionRankEntity rankEntity) {

                        if (rankEntity.getErrcode() != 0 || rankEntity.getData() == null) {
                            //礼物排行榜加载失败了
                            return;
                        }


                        //判断有木有礼物排行榜
                        if (rankEntity.getData().getRank_list() != null) {
                            giftRankTitle.setText("送礼榜");
                            rankRecycler.setVisibility(View.VISIBLE);
                            GiftRankAdapter rankAdapter;
                            // Shows at most three entries: a list of 5 gives a subList view of
                            // indices 0 to 2, while a list of 2 is used as is.
                            if (rankEntity.getData().getRank_list().size() > 3) {
                                rankAdapter = new GiftRankAdapter(rankEntity.getData().getRank_list().subList(0, 3));

                            } else {
                                rankAdapter = new GiftRankAdapter(rankEntity.getData().getRank_list());
                            }

                            // Tapping any entry opens the full ranking through rankMoreView's
                            // click handler rather than acting on that entry's user.
                            rankAdapter.setOnItemClickListener(new GiftRankAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position, GameGiftContributionRankEntity.DataBean.RankListBean app) {

                                    rankMoreView.callOnClick();

                                }
                            });
                            // Each successful load replaces the old layout manager and adapter
                            // with new ones.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            rankRecycler.setLayoutManager(layoutManager);
                            rankRecycler.setAdapter(rankAdapter);
                            rankAdapter.notifyDataSetChanged();
                        } else {
                            if (isSelf) {
                                giftRankTitle.setText("还没有收到过礼物哦～");

                            } else {
                                //赠送一个礼物，排名靠前
                                giftRankTitle.setText("送TA一个礼物，抢占头条吧!");
                            }
                            rankRecycler.setVisibility(View.GONE);

                        }
                        // The title also opens the full ranking. It is wired on every successful
                        // load, in both branches.
                        giftRankTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rankMoreView.callOnClick();
                            }
                        });
                    }
                });
    }


    /**
     * Returns early when the entity or its data is null, leaving the header untouched. Otherwise
     * it rebuilds the info line from city, constellation and age. Each part is followed by a space
     * and skipped when empty, or for age when not above 0; for example, city X and age 25 give "X
     * 25" plus the age suffix and a trailing space. userName and userAvatar are updated before
     * bindProfileHeader so the header shows the new values.
     */
    private void bindUserInfo(AchieveUserEntity achieveUser) {
        AchieveUserEntity.DataBean user;
        if (achieveUser == null || achieveUser.getData() == null) {
            return;
        }
        user = achieveUser.getData();

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(user.getCity())) {
            builder.append(user.getCity()).append(" ");
        }
        if (!TextUtils.isEmpty(user.getConstellation())) {
            builder.append(user.getConstellation()).append(" ");
        }
        if (user.getAge() > 0) {
            builder.append(user.getAge()).append("岁").append(" ");
        }
        userName = user.getNickname();
        userAvatar = user.getHeadimg();

        bindProfileHeader();

        profileInfoView.setVisibility(View.VISIBLE);
        profileInfoView.setText(builder);
        if (!TextUtils.isEmpty(achieveUser.getData().getUser_sign())) {
            signatureView.setVisibility(View.VISIBLE);

            signatureView.setText(achieveUser.getData().getUser_sign());
        } else {
            signatureView.setVisibility(View.GONE);
        }

        // Both gender icon colours are forced to white; the badge background behind the icon
        // carries the colour.
        genderView.setGenderManColor("#ffffff");
        genderView.setGenderWomanColor("#ffffff");
        genderView.setSex(user.getGender());
        // Gender 1 and gender 0 each get their own badge drawable, and any other value hides the
        // badge. Only in that last case is an empty info line hidden, so a known gender keeps the
        // info view visible even when its text is empty.
        if (user.getGender() == 1) {
            genderBackground.setVisibility(View.VISIBLE);
            genderBackground.setBackgroundResource(R.drawable.aaq);
        } else if (user.getGender() == 0) {
            genderBackground.setVisibility(View.VISIBLE);
            genderBackground.setBackgroundResource(R.drawable.aar);
        } else {
            genderBackground.setVisibility(View.GONE);
            if (builder.toString().isEmpty()) {
                profileInfoView.setVisibility(View.GONE);
            }
        }


        // The cover container is hidden when the profile has no cover URL, so an earlier cover
        // does not linger.
        if (!TextUtils.isEmpty(user.getCover_url())) {
            //绑定封面
            Glide.with(getContext()).load(user.getCover_url()).into(coverImage);
            coverContainer.setVisibility(View.VISIBLE);
        } else {
            coverContainer.setVisibility(View.GONE);
        }

        List<AchieveUserEntity.DataBean.GamelistBean> gameList = user.getGamelist();
        if (gameList != null && gameList.size() != 0) {
            // Each update_time is parsed with the given pattern, and the two timestamps are passed
            // to compareUid in reverse order. A non-empty list then recomputes the scroll range
            // after layout.
            Collections.sort(gameList, new Comparator<AchieveUserEntity.DataBean.GamelistBean>() {
                @Override
                public int compare(AchieveUserEntity.DataBean.GamelistBean o1, AchieveUserEntity.DataBean.GamelistBean o2) {
                    long uid1 = TimeFormatter.parseTimestamp(o1.getUpdate_time() + "", "yyyy-MM-dd HH:mm:ss");
                    long uid2 = TimeFormatter.parseTimestamp(o2.getUpdate_time() + "", "yyyy-MM-dd HH:mm:ss");
                    return ChatMsgListManager.compareUid(uid2, uid1);
                }
            });

            updateScrollMaxY();

        } else {
            refreshScrollMax();
        }
        // Only another user's page gets the follow/gift button. relation is stored here so
        // onFollowClick and the title icon can branch on it.
        if (!isSelf) {

            relation = user.getRelation();
            bindActionButton(user.getRelation(), this.actionButton);
        }
    }


    /**
     * Loads top scores for the user. The io map reduces the response to its game list, or to null
     * when data is missing. On the main thread a null or empty list shows emptyGameView; otherwise
     * the list is sorted by score, highest first, and handed to gameAdapter. Errors show
     * emptyGameView and leave any old list in place.
     */
    private void loadGameList(String kugouId) {
        TopScoreApi.fetchTopScore(kugouId)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<GameInfoEntity, List<GameInfoEntity.DataBean.GameListBean>>() {
                    @Override
                    public List<GameInfoEntity.DataBean.GameListBean> call(GameInfoEntity gameInfoEntity) {

                        if (gameInfoEntity.getData() != null) {
                            return gameInfoEntity.getData().getGame_list();
                        } else {
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<GameInfoEntity.DataBean.GameListBean>>() {
                    @Override
                    public void call(List<GameInfoEntity.DataBean.GameListBean> gameInfoEntity) {

                        List<AppItem> resGames = new ArrayList<>();
                        if (gameInfoEntity == null || gameInfoEntity.size() == 0) {
                            emptyGameView.setVisibility(View.VISIBLE);
                        } else {
                            emptyGameView.setVisibility(View.GONE);
                            Collections.sort(gameInfoEntity, new Comparator<GameInfoEntity.DataBean.GameListBean>() {
                                @Override
                                public int compare(GameInfoEntity.DataBean.GameListBean o1, GameInfoEntity.DataBean.GameListBean o2) {
                                    // o2 minus o1 orders by descending score: for 80 and 120 the
                                    // comparison returns 40, so 120 comes first.
                                    return o2.getScore() - o1.getScore();
                                }
                            });

                            // The adapter is created only on the first non-empty load and is
                            // attached to each new giftRecycler. Later loads only swap the games.
                            if (gameAdapter == null) {
                                gameAdapter = new GameAchievementAdapter(new GameRankViewHolder.OnGameClickListener() {

                                    private long lastClickTime = 0;

                                    @Override
                                    public void onGameClick(int index, int rank, AppItem app) {
                                        // Ignores taps within 300 ms of the last accepted one, and
                                        // lastClickTime moves only on accepted taps. With taps at
                                        // 1000, 1200 and 1350 ms, the second is dropped and the
                                        // third passes because its gap is 350 ms.
                                        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                                            return;
                                        }
                                        //防止重复点击
                                        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GAME_LIFE_GAME_CLICK));
                                        lastClickTime = SystemClock.elapsedRealtime();
                                        // The event comes back to this fragment's
                                        // onEvent(RankedApp), which opens the share dialog.
                                        EventBus.getDefault().post(new RankedApp(rank, app));
                                    }
                                });
                            }
                            // giftRecycler is the horizontal list set up in initViews. The
                            // identity check avoids attaching the same adapter again on later
                            // loads.
                            if (giftRecycler.getAdapter() != gameAdapter) {
                                giftRecycler.setAdapter(gameAdapter);
                            }
                            gameAdapter.setGames(gameInfoEntity);
                            gameAdapter.notifyDataSetChanged();

                        }
                        // Runs after both branches, because showing or hiding the game list
                        // changes the header height.
                        updateScrollMaxY();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        emptyGameView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 刷新下高度,可以重新设置。
     */
    private void refreshScrollMax() {
        updateScrollMaxY();

    }

    /**
     * Relation 1 and 3 both show the chat button and a gift label whose click forwards to
     * sendGiftButton's handler. Any other relation hides chat and turns the button into a follow
     * action. At the end the title bar icon is updated to match.
     */
    private void bindActionButton(int relation, TextView actionButton) {
        actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.VISIBLE);
        if (relation == 1) {
            chatButton.setVisibility(View.VISIBLE);
            actionButton.setText("送礼");
            actionButton.setTextColor(getResources().getColor(R.color.cl));
            actionButton.setBackgroundResource(R.drawable.ahy);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGiftButton.callOnClick();
                }
            });
        } else if (relation == 3) {
            chatButton.setVisibility(View.VISIBLE);
            actionButton.setText("送礼");
            actionButton.setTextColor(getResources().getColor(R.color.cl));
            actionButton.setBackgroundResource(R.drawable.ahy);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGiftButton.callOnClick();
                }
            });
        } else {
            chatButton.setVisibility(View.GONE);
            actionButton.setText("关注");
            actionButton.setTextColor(Color.WHITE);
            actionButton.setBackgroundResource(R.drawable.aid);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFollowClick();
                }
            });
        }
        updateTitleActions();
    }


    /**
     * Follows EventBus's onEvent convention of running on the posting thread; RankedApp is posted
     * from the game click handler. It opens the share dialog with the rank and the current profile
     * name and avatar.
     */
    public void onEvent(RankedApp app) {
        ShareDialog.showDialog(getContext(), app.rank, app.app, kugouId, userName, userAvatar);
    }


    /**
     * Opens the post-event page with the event's id and title.
     */
    public void onEventMainThread(PostEvent event) {
        Bundle bundle = new Bundle();
        bundle.putString(PostEventFragment.KEY_ID, event.id);
        bundle.putString(PostEventFragment.KEY_TITLE, event.title);
        PostEventFragment.startWithBundle(this, bundle);
    }


    /**
     * Finds the header views and wires their clicks. It reads isSelf for visibility, so it must
     * run after the arguments are read.
     */
    private void initViews(View view) {
        headerView = view.findViewById(R.id.c6p);
        initErrorView(view);
        initCoverView(view);
        avatarView = (RoundedImageView) view.findViewById(R.id.kxn);
        nameView = (TextView) view.findViewById(R.id.kxo);
        profileInfoView = (TextView) view.findViewById(R.id.kxr);
        actionButton = view.findViewById(R.id.l3p);
        chatButton = view.findViewById(R.id.l3q);
        editProfileButton = view.findViewById(R.id.kxv);
        genderView = view.findViewById(R.id.kxt);
        genderBackground = view.findViewById(R.id.kxs);

        // Shows the name and avatar passed in as arguments before any profile has loaded.
        bindProfileHeader();

        actionLayout = view.findViewById(R.id.l3o);

        bindActionViews();
        leftIcon = view.findViewById(R.id.kxb);
        rightIcon = view.findViewById(R.id.l3m);
        //设置颜色
        leftIcon.setImageDrawable(RoundedStrokeDrawable.createStrokeDrawable(leftIcon.getResources(), R.color.yb));
        rightIcon.setImageDrawable(RoundedStrokeDrawable.createStrokeDrawable(rightIcon.getResources(), R.color.y6));
        footerView = view.findViewById(R.id.l3l);

        rankMoreView = view.findViewById(R.id.kxl);
        giftRankTitle = view.findViewById(R.id.ky2);
        rankRecycler = view.findViewById(R.id.ky3);

        sendGiftButton = view.findViewById(R.id.ky4);

        contentView = view.findViewById(R.id.jfq);
        wealthIcon = view.findViewById(R.id.kxq);
        glamourIcon = view.findViewById(R.id.kxp);

        giftRecycler = view.findViewById(R.id.kxa);
        //没有游戏的时候，让其显示空布局
        emptyGameView = view.findViewById(R.id.kxe);

        postButton = view.findViewById(R.id.l3r);
        RecyclerView giftRecyclerView = giftRecycler;
        // giftRecycler gets a horizontal layout manager here, and loadGameList later attaches
        // gameAdapter to it.
        giftRecyclerView.setLayoutManager(new LinearLayoutManager(giftRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        signatureView = view.findViewById(R.id.kxu);
        //添加忽略的View 使其不随外部滚动
        addIgnoredView(giftRecycler);
        // Makes the first range computation once the initial layout completes.
        updateScrollMaxY();

        postButton.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GAME_LIFE_POST_CLICK));
                // When not logged in, it opens login and posts a LoginCompleteEvent whose runnable
                // checks login again before opening the post page. The page therefore opens only
                // if the user is logged in when the runnable runs.
                if (!UserPrefs.isLoggedIn()) {
                    //未登录时先登录，登录成功后再跳转
                    NavigationUtils.startLoginFragment(getContext(), "其他");
                    EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (UserPrefs.isLoggedIn()) {
                                PostEventFragment.start(GameLifeFragment.this);
                            }
                        }
                    }));
                    return;
                }
                //跳转到发表方式
                PostEventFragment.start(GameLifeFragment.this);
            }
        });

        // The own page opens the gift home. Another user's page opens the gift list with
        // hostPageKey false, type 1 and the target id.
        rankMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    startFragment(UserGiftHomeFragment.class, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(UserGiftListFragment.hostPageKey, false);
                    bundle.putInt("type", 1);
                    bundle.putString(UserGiftListFragment.taKugouIdKey, kugouId);
                    startFragment(UserGiftListFragment.class, bundle);
                }
            }
        });

        // The wealth and glamour icons open the same rule dialog with different integer arguments,
        // 0 and 1.
        wealthIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LevelRuleDialog dialog = new LevelRuleDialog(getActivity(), 0);
                dialog.show();
            }
        });

        glamourIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LevelRuleDialog dialog = new LevelRuleDialog(getActivity(), 1);
                dialog.show();
            }
        });

        initSendGiftButton();
    }

    /**
     * Applies only non-empty values, so a blank name or avatar keeps whatever is already shown.
     */
    private void bindProfileHeader() {
        if (!TextUtils.isEmpty(userAvatar)) {
            Glide.with(avatarView.getContext()).load(userAvatar).placeholder(R.drawable.euk).into(avatarView);
        }
        if (!TextUtils.isEmpty(userName)) {
            nameView.setText(userName);
        }
    }

    /**
     * On the own page it refuses with a toast, and without network it shows a message. Otherwise
     * it passes the target user to the gift helper.
     */
    private void initSendGiftButton() {
        sendGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSelf) {
                    //不能自己给自己送礼物
                    ToastUtils.show(getActivity(), "不能给自己送礼哦~");
                    return;
                }

                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showMessage(getActivity(), R.string.c2a);
                    return;
                }

                updateGiftUser();
            }
        });
    }


    /**
     * Waits for the next global layout, then sets the scroll range to the content height minus the
     * title bar height; for example, 900 px of content and a 150 px title give 750. The listener
     * removes itself after one run, so each call measures once. Several calls before one layout
     * register several listeners, which all compute the same value.
     */
    private void updateScrollMaxY() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int maxY = contentView.getHeight() - getTitleDelegate().getTitleBar().getHeight();
                scrollLayout.setMaxY(maxY, true);
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The own page shows the edit button, which opens the profile editor with extra_source 0 and
     * from_game set, and hides the follow area. Other pages label and wire the chat and follow
     * buttons; chat parses kugouId as a long, so the id must be numeric.
     */
    private void bindActionViews() {
        if (isSelf) {
            editProfileButton.setVisibility(View.VISIBLE);
            editProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ModifyUserInfoActivity.class);
                    //游戏中心
                    intent.putExtra("extra_source", 0);
                    intent.putExtra("from_game", true);
                    getActivity().startActivity(intent);
                }
            });
            actionLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        } else {
            chatButton.setText("聊天/约战");
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileOpener.openChat(Long.parseLong(kugouId), 0, userName, userAvatar);

                }
            });

            actionButton.setText("关注");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFollowClick();

                }
            });
        }
    }

    /**
     * Relation 1 or 3 opens the follow action dialog instead of sending a request. Otherwise
     * kugouId is parsed as a long on the calling thread, so a non-numeric id throws there, and the
     * follow request runs on the io thread. The result is the entity's errcode, or -1 when no
     * entity was read, including after an IOException. On the main thread all sections reload and
     * the code goes to showFollowError.
     */
    private void onFollowClick() {

        if (relation == 1 || relation == 3) {
            showSendGiftDialog();
            return;
        }

        rx.Observable.just(Long.valueOf(Long.parseLong(kugouId))).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Long, Integer>() {
            @Override
            public Integer call(Long userId) {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GAME_LIFE_FOLLOW_CLICK));
                c.b_2<FollowEntity> followCall = FollowApi.follow(userId);
                FollowEntity followEntity = null;
                try {
                    followEntity = followCall.a().d();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return followEntity != null ? followEntity.getErrcode() : -1;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Integer>() {
            @Override
            public void call(Integer code) {
                // Reloading fetches the relation again, so the buttons and the title icon follow
                // the new state.
                reloadUserData();
                ChatMsgListManager.showFollowError(getContext(), code);
            }
        });
    }


    /**
     * The dialog is kept in followDialog so the nested confirm callbacks can dismiss it.
     */
    private void showSendGiftDialog() {
        followDialog = new FollowActionDialog(getActivity());
        followDialog.setOnUnfollowClickListener(new FollowActionDialog.OnUnfollowClickListener() {
            @Override
            public void onUnfollowClick() {

                UnfollowConfirmDialog dialog = new UnfollowConfirmDialog(getActivity(), userName, new UnfollowConfirmDialog.UnfollowListener() {
                    @Override
                    public void onConfirm() {
                        followDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        // Same shape as the follow request: it yields errcode or -1, then a full
                        // reload and showFollowError. Here kugouId is parsed as an int.
                        rx.Observable.just(Integer.valueOf(Integer.parseInt(kugouId))).subscribeOn(Schedulers.io())
                                .map(new rx.functions.Func1<Integer, Integer>() {
                                    @Override
                                    public Integer call(Integer userId) {
                                        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GAME_LIFE_FOLLOW_CLICK));
                                        c.b_2<FollowEntity> followCall = FollowApi.unfollow(userId.intValue());
                                        FollowEntity followEntity = null;
                                        try {
                                            followEntity = followCall.a().d();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        return followEntity != null ? followEntity.getErrcode() : -1;
                                    }
                                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Integer>() {
                            @Override
                            public void call(Integer code) {
                                reloadUserData();
                                ChatMsgListManager.showFollowError(getContext(), code);
                            }
                        });
                        //执行取消关注的操作
                        followDialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        followDialog.show();
    }


    /**
     * The retry button reloads only the profile, not the games, icons or ranking.
     */
    private void initErrorView(View root) {
        errorView = root.findViewById(R.id.d5n);
        TextView errorText = (TextView) errorView.findViewById(R.id.d5s);
        errorText.setText("请求失败");
        errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kugouId != null) {
                    loadAchieveUser(kugouId);
                }
            }
        });
    }

    /**
     * Taps on another user's cover do nothing. On the own page, missing storage read/write
     * permissions are requested first; granting them opens the picker, and denying them shows a
     * toast.
     */
    private void initCoverView(View view) {
        coverContainer = view.findViewById(R.id.l3j);
        coverImage = view.findViewById(R.id.l3i);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelf) {
                    //只有自己才能更换封面
                    return;
                }
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GAME_LIFE_COVER_CLICK));

                String permissions[] = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};


                if (KGPermission.hasPermissions(getContext(), permissions)) {
                    showCoverPicker();
                } else {
                    //请求权限
                    KGPermission.with(getContext())
                            .runtime()
                            .permission(permissions)
                            .onGranted(new com.zaltatro.common.permission.Action<List<String>>() {
                                @Override
                                public void onAction(List<String> data) {
                                    showCoverPicker();
                                }
                            }).onDenied(new com.zaltatro.common.permission.Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            FxToastUtils.showToast(getContext(), "没有存储权限", Toast.LENGTH_SHORT);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Shows a one-item list. Item 0 opens the image picker for a single JPEG or PNG under request
     * code 17, and any tap closes the dialog.
     */
    final void showCoverPicker() {
        BottomListDialog dialog = new BottomListDialog(getContext(), new CharSequence[]{"更换封面图"}, new CharSequence[]{"1"}, -1) {

            @Override
            public LayoutInflater getLayoutInflater() {
                return SkinManager.getSkinLayoutInflater(getContext());
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                findViewById(R.id.b63).setBackgroundColor(GameLifeFragment.this.getResources().getColor(R.color.skin_line));
            }

        };
        dialog.getTitleView().setTextColor(Color.BLACK);
        dialog.setTitleVisible(false);
        dialog.setTextGravity(Gravity.CENTER);
        dialog.getNegativeButton().setTextColor(Color.BLACK);
        dialog.getBodyView().findViewById(R.id.dxa).setBackgroundColor(getResources().getColor(R.color.skin_line));
        dialog.setCancelStyle(false, R.drawable.lb);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position == 0) {
                    ImagePickerBuilder.from(GameLifeFragment.this)
                            .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                            .withLimit(1)
                            .withMediaType(1)
                            .setSingleChoice()
                            .withConfirmText("确定")
                            .start(17);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Handles the two steps of a cover change: 17 returns the picked image and starts cropping,
     * and 13 returns the crop and uploads it. A null intent ends both steps silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    // Takes only the first image. The crop asks for 1080 by 720 output, a 3:2
                    // shape, and returns under request 13.
                    List<ChatImageItem> images = (List<ChatImageItem>) data.getSerializableExtra("key_send_multi_images");
                    if (images != null && images.size() > 0) {
                        ChatImageItem item = images.get(0);
                        Uri uri = Uri.parse(item.getPath());
                        Intent intent = ImageUploadHelper.createIntent(getContext(), CropImage.class);
                        intent.putExtra("moduleId", 1);
                        intent.putExtra("outputX", 1080);
                        intent.putExtra("outputY", 720);
                        intent.setData(uri);
                        startActivityForResult(intent, 13);
                    }
                }

                break;

            case 13:
                //更换背景
                if (resultCode == Activity.RESULT_OK) {
                    // Both network checks run before the path is read, so no progress dialog
                    // appears when offline.
                    if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.showResource(KGApplication.getContext(), R.string.c2a);
                        return;
                    }
                    if (!UserPrefs.isNetworkReady()) {
                        DisplayUtils.showNetworkDialog(getActivity());
                        return;
                    }

                    String actionData = data.getAction();
                    String path;
                    // An inline-data action carries the path in the "data" extra; any other action
                    // string is itself parsed as the image location.
                    if (!TextUtils.isEmpty(actionData) && "inline-data".equals(actionData)) {
                        // Intent data传出的图片，可以经过intent.getStringExtra("data")获取到
                        path = data.getStringExtra("data");
                        if (TextUtils.isEmpty(path)) {
                            path = null;
                        }
                    } else {
                        // 获取uri指向的文件路径
                        path = Uri.parse(actionData).toString();
                    }
                    if (path == null || TextUtils.isEmpty(path)) {
                        ToastUtils.show(KGApplication.getContext(), "获取图片失败，请稍后重试");
                        return;
                    }
                    // The progress dialog is dismissed in both subscriber callbacks.
                    showProgressDialog();
                    String finalPath = path;
                    // Returns the uploaded URL on success. It returns null when the upload service
                    // config is incomplete or the uploader returns null or no file name, and ""
                    // when the cover API does not accept the URL or anything throws. The
                    // subscriber treats null and "" alike as failure.
                    rx.Observable.just(finalPath).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<String, String>() {
                        @Override
                        public String call(String path2) {

                            try {
                                ServiceConfigManager.ServiceConfig serviceConfig = ServiceConfigManager.getConfig("mobileservice");
                                if (serviceConfig != null && serviceConfig.isEnabled() && !StringUtils.isEmpty(serviceConfig.getAppId()) &&
                                        !StringUtils.isEmpty(serviceConfig.getDomain()) && !StringUtils.isEmpty(serviceConfig.getToken())) {

                                    UploadParams uploadParams = new UploadParams(serviceConfig.getAppId(), "UPLOAD_PHOTO");

                                    ImageUploader.ImageUploadOutcome imageParams = ImageUploader.upload(finalPath, 1 << 20, false, serviceConfig.getToken(), uploadParams);
                                    if (imageParams == null) {

                                        return null;
                                    } else if (!StringUtils.isEmpty(imageParams.fileName)) {
                                        // The stored URL is the service domain followed by the
                                        // returned file name, sent with the width and height
                                        // reported by the upload.
                                        String toUploadUrl = serviceConfig.getDomain() + imageParams.fileName;
                                        c.b_2<UploadImgEntity> uploadImgCall = CoverUploadApi.uploadCover(kugouId, toUploadUrl, imageParams.width, imageParams.height);
                                        c.s<UploadImgEntity> response = uploadImgCall.a();
                                        UploadImgEntity entity = response.d();
                                        if (response.c() && entity != null && entity.getErrcode() == 0) {
                                            return toUploadUrl;
                                        } else {
                                            return "";
                                        }
                                    } else {
                                        return null;
                                    }
                                } else {
                                    return null;
                                }
                            } catch (Exception e) {
                                //ignore
                            }
                            return "";

                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String uploadedUrl) {
                            if (!TextUtils.isEmpty(uploadedUrl)) {

                                // Shows the new cover straight from the uploaded URL without
                                // fetching the profile again.
                                Glide.with(getContext()).load(uploadedUrl).into(coverImage);
                                coverContainer.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtils.showError(getContext(), "背景上传失败");
                            }
                            dismissProgressDialog();
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DebugLog.printException(throwable);
                            dismissProgressDialog();
                            ToastUtils.showError(getContext(), "背景上传失败");
                        }
                    });
                }
                break;
        }


    }

    /**
     * The title bar starts fully transparent with alpha 0, and -1 (0xFFFFFFFF) makes the title and
     * icons white. onScroll fades the background in.
     */
    private void initTitle() {
        enableTitleDelegate();
        initDelegates();
        setupTitleBar();
        getTitleDelegate().setTitleBackgroundRes(R.color.cl);
        getTitleDelegate().setBackgroundAlpha(0);
        getTitleDelegate().setDividerVisible(false);
        getTitleDelegate().setTitle((CharSequence) "个人资料");
        getTitleDelegate().setTitleColor(-1);
        getTitleDelegate().setIconColor(-1);
    }

    /**
     * Only another user's page changes the right title icon. Relation 1 or 3 shows it, sized from
     * dimension resources, and its click goes through onFollowClick, which for those relations
     * opens the follow action dialog. Other relations hide it, and the own page never touches the
     * icon.
     */
    private void updateTitleActions() {
        //有关注就显示按钮
        if (!isSelf) {
            if (relation == 1 || relation == 3) {
                getTitleDelegate().getRightIcon().setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getTitleDelegate().getRightIcon().getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.alf);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.alf);
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.am3);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.alo);
                getTitleDelegate().getRightIcon().setLayoutParams(layoutParams);
                getTitleDelegate().getRightIcon().setImageResource(R.drawable.d43);
                getTitleDelegate().getRightIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowClick();
                    }
                });
            } else {
                getTitleDelegate().getRightIcon().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records the position and asks that tab to load data for this user; position must be a valid
     * index into tabFragments.
     */
    public void onTabSelected(int position) {

        this.currentTabIndex = position;
        tabFragments.get(position).loadData(kugouId, currentTabIndex);
    }


    @Override
    public void onTabReselected(int position) {

        // Collection failures are swallowed so a reselect always reaches onTabSelected.
        try {
            DataCollector.getInstance().collect((Object) this);
        } catch (Throwable e) {

        }

        onTabSelected(position);


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * 滑动引发标题栏的透明度
     *
     * @param currentY 当前Y偏移量，也就是占用外部View的高度，希望占满全部是255
     * @param maxY     最大Y可偏移量，如果达到这个值说明刚好占满全部
     */
    @Override
    public void onScroll(int currentY, int maxY, int range) {
        //设置title透明度
        if (maxY != 0) {
            // The maxY check prevents division by zero, and the integer maths maps 0 to maxY onto
            // 0 to 255. For example, currentY 50 of maxY 200 gives 12750 / 200 = 63.
            getTitleDelegate().setBackgroundAlpha(currentY * 255 / maxY);
        }
    }

    @Override
    public void onAction(MotionEvent event, int downX, int downY, int deltaY) {

    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }


    @Override
    public View getScrollableView() {
        // Supplies the ScrollableContainer view from the tab at currentTabIndex, or null when that
        // slot holds null.
        if (tabFragments.get(currentTabIndex) != null) {
            return tabFragments.get(currentTabIndex).getScrollableView();
        } else {
            return null;
        }
    }

    @Override
    public void onPageReleased(int position) {

    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from EventBus, releases the gift controller and resets the sender. Nulling
        // them lets initGiftHelper build a fresh sender if the view is created again.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (tabHelper != null) {
            tabHelper.release();
            tabHelper = null;
        }
        if (giftHelper != null) {
            giftHelper.onReset();
            giftHelper = null;
        }
    }


    /**
     * 读取缓存的用户信息
     */
    private AchieveUserEntity loadCachedUser(String kugouId) {
        // Reads the JSON stored under "GAME_LIFE_KEY:" plus the id in the "gameLife" store. An
        // empty value or malformed JSON gives null, so the caller skips the cached bind.
        try {
            KeyValueStore store = KeyValueStore.open(getContext(), "gameLife");
            String key = "GAME_LIFE_KEY:" + kugouId;
            String userJson = store.getString(key);
            if (!TextUtils.isEmpty(userJson)) {
                AchieveUserEntity entity = gson.fromJson(userJson, AchieveUserEntity.class);
                return entity;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 缓存用户信息，为null时不缓存
     */
    private void cacheUser(String kugouId, AchieveUserEntity user) {
        // Writes under the same key that loadCachedUser reads. Exceptions inside the try are
        // printed and swallowed, so a failed write does not interrupt the network load that called
        // it.
        if (user == null) {
            return;
        }

        try {
            KeyValueStore store = KeyValueStore.open(getContext(), "gameLife");
            String key = "GAME_LIFE_KEY:" + kugouId;
            store.putString(key, gson.toJson(user));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
