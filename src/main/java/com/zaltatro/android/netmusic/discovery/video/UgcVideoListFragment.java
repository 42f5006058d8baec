/*
 * Shows a paged list of one user's published videos or articles under a collapsible header with
 * avatar, nickname, authentication text, style tags and a follow button. onViewCreated reads the
 * arguments and wires the views in initViews. loadData then picks one of four loaders from child
 * mode, the article flag and whether userId is the signed-in user. Each loader fetches a page of
 * 30 on the io scheduler and, back on the main thread, merges it into the shared items list that
 * backs the adapter. The page, totalCount, loadingMore and footerAdded fields together drive
 * load-more paging. Follow changes run doFollow off the main thread and come back through
 * updateFollowStatus, while EventBus events update upload rows and the follow state.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mv.protocol.MyArticleProtocol;
import com.zaltatro.android.mv.protocol.UserStyleProtocol;
import com.zaltatro.android.netmusic.discovery.StyleListResult;
import com.zaltatro.android.netmusic.discovery.VideoPageResult;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.video.entity.VideoDimensions;
import com.zaltatro.android.netmusic.discovery.video.upload.CloseEvent;
import com.zaltatro.android.netmusic.discovery.video.protocol.TalentVideoDeleteProtocol;
import com.zaltatro.android.netmusic.discovery.video.protocol.TalentVideoListProtocol;
import com.zaltatro.android.netmusic.discovery.video.protocol.VideoDeleteProtocol;
import com.zaltatro.android.netmusic.discovery.video.protocol.VideoListProtocol;
import com.zaltatro.android.netmusic.search.widget.ExpandFlowLayout;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.android.userCenter.newest.request.UserIdentityApi;
import com.zaltatro.android.userCenter.newest.request.VideoListFetcher;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userCenter.UserCenterStatistics;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserInfoFetcher;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import c.Call;
import c.Callback;
import c.Response;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the header views and as the adapter's edit listener, so the
 * adapter's onDelete and onRepublish callbacks arrive here with row positions that exclude the
 * header.
 */
@com.zaltatro.common.base.FragmentId(id = 613427939)
public class UgcVideoListFragment extends DelegateFragment implements View.OnClickListener, VideoEditDialog.VideoEditListener {
    private ListView listView;
    private View loadingView = null;
    private View errorView = null;
    private View emptyView;
    private TextView emptyTitle;
    private Button emptyButton;
    private View footerView;
    /**
     * Read from ARTICLE_TYPE. loadMvList maps it to a request type, and the empty-list title also
     * depends on it: 0 picks the first-person text, any other value picks the generic text.
     */
    private int articleType;
    /**
     * The one list behind the adapter. It stays null until loadStyles seeds it or a loader's first
     * page arrives. Later pages are appended with addAll, and setDatas hands this same list to the
     * adapter again each time.
     */
    private List<BaseFlowBean> items;
    private com.zaltatro.android.netmusic.discovery.adapter.ZoneFlowAdapter adapter;
    /**
     * The server-side total from the last successful page. hasMoreData compares it against
     * adapter.getCount(), showListView prints it, and onDelete lowers it by one without going
     * below zero.
     */
    private int totalCount;
    /**
     * Set by onLoadMore and cleared only by hideLoadingFooter, so a second load-more request
     * cannot start while one is still running.
     */
    private boolean loadingMore;
    /**
     * Records whether footerView is attached to the list, so that addFooterView and
     * removeFooterView are each called only when the state actually changes.
     */
    private boolean footerAdded;
    /**
     * 1-based page index passed to every fetcher. It goes up only after a page arrives whose size
     * is below the reported total.
     */
    private int page = 1;
    private Handler handler;
    private com.zaltatro.android.common.widget.fade.ScrollFadeController floatingViewEffect;
    private com.zaltatro.android.common.widget.fade.ScrollFadeController topBarEffect;
    private Animation loadingAnim;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog;
    private View headerContainer;
    private View backgroundView;

    private View avatarArea;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView authView;
    private TextView countView;
    private View followView;
    private TextView followText;
    /**
     * -1 until a real state arrives. 1 and 3 count as followed (3 is labelled mutual) and other
     * values as not followed. Because it starts at -1, the updateFollowStatus(-1) call in
     * initViews changes nothing and leaves the follow button as laid out.
     */
    private int followState = -1;
    private GradientDrawable followBackground;
    /**
     * Each loader cancels its own subscription before starting a new request. loadArticleList and
     * loadMvList share listSubscription, and onDestroyView cancels all four.
     */
    private Subscription videoSubscription;
    private Subscription deleteSubscription;
    private Subscription listSubscription;
    private Subscription mvSubscription;

    private ExpandFlowLayout styleTagLayout;
    private TextView styleText;
    /**
     * From ARTICLE_IS_CHILD. It hides the header and background, skips the title bar and header
     * row, keeps the scroll range at 0 and sends loadData to loadMvList.
     */
    private boolean isChildMode;
    private long userId;
    private boolean isArticle;
    /**
     * Chooses the talent protocols when it is 1, selects which upload tasks loadStyles takes, and
     * filters incoming ZoneTaskEvents.
     */
    private int dynamicType;
    private com.zaltatro.android.netmusic.discovery.UserTalentInfo userInfo;
    /**
     * Holds the profile, style and follow subscriptions so that onDestroyView can release them
     * together.
     */
    protected com.zaltatro.android.netmusic.bills.comment.manager.CommentManager requestManager;


    /**
     * Carries a follow attempt's outcome from the io thread to the main thread. followState is the
     * state to show afterwards, and errorCode only matters when success is false.
     */
    private class FollowResult {
        boolean success;
        int errorCode;
        int followState;

        FollowResult(boolean success, int errorCode, int followState) {
            this.success = success;
            this.errorCode = errorCode;
            this.followState = followState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.cl6, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // requestManager and the arguments must be in place before initViews, because initViews
        // subscribes through requestManager and reads articleType and dynamicType indirectly.
        super.onViewCreated(view, savedInstanceState);
        requestManager = com.zaltatro.android.netmusic.bills.comment.manager.CommentManager.getInstance();
        articleType = getArguments().getInt("ARTICLE_TYPE", 0);
        isChildMode = getArguments().getBoolean("ARTICLE_IS_CHILD", false);
        dynamicType = getArguments().getInt("dynamic_entry_dynamic_type", 0);
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // only run while the view exists.
        EventBus.getDefault().register(this);
        handler = new Handler();
        // The list delegate has to exist before initViews calls getListDelegate(). The title
        // delegate is enabled before initViews too, so that setTitle finds it.
        enableListDelegate(itemClickListener);
        if (!isChildMode)
            initListDelegate();
        initDelegates();
        initViews();
        // With a connection, showContentView makes the loading view visible and loadData requests
        // the first page. Without one, the error view with its retry button is shown and nothing
        // is requested.
        if (DisplayUtils.isNetworkConnected()) {
            showContentView();
            loadData();
        } else {
            DebugLog.log("ugc-list", " onViewCreated showRefreshView");
            showNetworkError();
        }
    }

    /**
     * Reads the user arguments, binds the header views, sets up the collapsing scroll behaviour
     * and the list, and starts the profile and style requests. It must run after the list delegate
     * is enabled, because listView comes from it.
     */
    private void initViews() {
        userId = getArguments().getLong("userid", 0);
        isArticle = getArguments().getBoolean("isArticle", false);
        userInfo = (com.zaltatro.android.netmusic.discovery.UserTalentInfo) getArguments().getSerializable("bean");

        headerContainer = findViewById(com.zaltatro.android.remix.R.id.igs);
        backgroundView = $(com.zaltatro.android.remix.R.id.mb0);
        // In child mode the header block, the background and one extra view are removed, so only
        // the list shows.
        if (isChildMode) {
            headerContainer.setVisibility(View.GONE);
            backgroundView.setBackground(null);
            findViewById(com.zaltatro.android.remix.R.id.yz).setVisibility(View.GONE);
        }

        KtvScrollableLayout scrollableLayout = (KtvScrollableLayout) findViewById(com.zaltatro.common.R.id.scroll_layout);
        // Event dispatch is off and the scroll range is 0 while the header is measured. Both are
        // restored once the real header height is known.
        scrollableLayout.setDispatchEventEnable(false);
        scrollableLayout.setMaxY(0, true);

        avatarArea = findViewById(com.zaltatro.android.remix.R.id.e7f);
        avatarArea.setOnClickListener(this);

        avatarView = (ImageView) findViewById(com.zaltatro.android.remix.R.id.gcm);
        avatarView.setOnClickListener(this);

        nicknameView = (TextView) findViewById(com.zaltatro.android.remix.R.id.igw);
        nicknameView.getPaint().setFakeBoldText(true);

        authView = (TextView) findViewById(com.zaltatro.android.remix.R.id.igx);

        findViewById(com.zaltatro.android.remix.R.id.z3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                closeFragment();
            }
        });

        followView = findViewById(com.zaltatro.android.remix.R.id.igt);
        followView.setOnClickListener(this);

        followText = (TextView) findViewById(com.zaltatro.android.remix.R.id.igv);

        updateFollowStatus(-1);
        styleTagLayout = (ExpandFlowLayout) $(com.zaltatro.android.remix.R.id.mb2);
        styleTagLayout.setMaxLines(1);

        styleText = (TextView) $(com.zaltatro.android.remix.R.id.mb1);

        // measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height. That
        // height then serves as the fade distance and as the maximum collapse range.
        headerContainer.measure(0, 0);
        int headerHeight = headerContainer.getMeasuredHeight();

        topBarEffect = new com.zaltatro.android.common.widget.fade.ScrollFadeController();
        topBarEffect.setHeight(headerHeight);

        floatingViewEffect = new com.zaltatro.android.common.widget.fade.ScrollFadeController();
        floatingViewEffect.addFadeTarget(findViewById(com.zaltatro.android.remix.R.id.gcm));
        floatingViewEffect.addFadeTarget(followView);
        floatingViewEffect.addFadeTarget(findViewById(com.zaltatro.android.remix.R.id.e7f));
        floatingViewEffect.setHeight(headerHeight);

        scrollableLayout.setDispatchEventEnable(true);
        // In child mode maxY stays 0, so the hidden header never collapses.
        if (!isChildMode)
            scrollableLayout.setMaxY(headerHeight, true);

        // The container reads the listView field on each call, so it works even though listView is
        // only assigned further down in this method.
        scrollableLayout.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return listView;
            }
        });

        scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int mMaxOverallScrollY) {
                // Header buttons accept taps only while the header is at most half collapsed. For
                // example, with maxY 400 they stay clickable up to currentY 200 and stop at 201.
                boolean enableableClickable = currentY <= (maxY / 2);
                avatarView.setClickable(enableableClickable);
                avatarArea.setClickable(enableableClickable);
                followView.setClickable(enableableClickable);
                topBarEffect.onScroll(currentY);
                floatingViewEffect.onScroll(currentY, true);
            }

            @Override
            public void onAction(MotionEvent event, int mTouchYDelta, int mLastY, int mLastX) {
            }
        });

        // A UserTalentInfo passed as the "bean" argument is bound at once. Otherwise loadUserInfo
        // fetches it and binds it asynchronously.
        if (userInfo != null) {
            bindUserInfo();
        } else {
            loadUserInfo();
        }

        // Fetches the profile on the io scheduler. A null profile becomes an error, which is only
        // logged.
        Single<UserCenterProfile> fansCountObservale = Single.create(new Single.OnSubscribe<UserCenterProfile>() {
                    @Override
                    public void call(SingleSubscriber<? super UserCenterProfile> subscriber) {
                        UserCenterProfile profile = new UserInfoFetcher().fetchUserInfoById(userId, 0, 0);
                        if (profile != null) {
                            subscriber.onSuccess(profile);
                        } else {
                            subscriber.onError(new IllegalStateException("get fans number error with null !"));
                        }
                    }
                });

        requestManager.addSubscription(fansCountObservale.subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new SingleSubscriber<UserCenterProfile>() {
                                  @Override
                                  public void onSuccess(UserCenterProfile profile) {
                                      if (profile != null) {
                                          int gender = profile.getGender();
                                          // The follow state is taken from getUserType() only when
                                          // getGender() returns 1. Any other value leaves the
                                          // button as it is.
                                          if(gender == 1){
                                              updateFollowStatus(profile.getUserType());
                                          }
                                      }
                                  }

                                  @Override
                                  public void onError(Throwable e) {
                                      if (DebugLog.enabled)
                                          DebugLog.log("ugc-follow",  "get fans number error " + e.toString());
                                      else
                                          DebugLog.logError(e);
                                  }
                              }));

        // Style tags are requested only when isOwnProfile() is true, which by its code means
        // userId is not the signed-in user.
        if(isOwnProfile()) {
            Single<StyleListResult> stylesObservable = Single.create(new Single.OnSubscribe<StyleListResult>() {
                @Override
                public void call(SingleSubscriber<? super StyleListResult> subscriber) {
                    StyleListResult result = new UserStyleProtocol().fetchUserTags(userId);
                    if (result != null) {
                        subscriber.onSuccess(result);
                    } else {
                        subscriber.onError(new IllegalStateException("get fans number error with null !"));
                    }
                }
            });

            requestManager.addSubscription(stylesObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber() {
                        @Override
                        public void onSuccess(Object object) {
                            StyleListResult result = (StyleListResult)object;
                            // Builds one chip TextView per style and stores the style id in the
                            // view's tag. A failed result, an empty style list or an error sets
                            // the label to the no-style text instead.
                            if (result != null && result.isSuccess()) {
                                if (CollectionUtils.isNotEmpty(result.styles)) {
                                    int len = result.styles.size();
                                    // Sizes are given in dp and converted to pixels once. The text
                                    // size is therefore applied later with COMPLEX_UNIT_PX, so it
                                    // is not scaled a second time.
                                    int paddingHor = DisplayUtils.dp2px(getContext(), 5);
                                    int marginBottom = DisplayUtils.dp2px(getContext(), 7);
                                    int marginRight = DisplayUtils.dp2px(getContext(), 10);
                                    int height = DisplayUtils.dp2px(getContext(), 13);
                                    int textSize = DisplayUtils.dp2px(getContext(), 9);
                                    int textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

                                    for (int i = 0; i < len; i++) {
                                        TextView tv = new TextView(getContext());
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
                                        params.rightMargin = marginRight;
                                        params.bottomMargin = marginBottom;
                                        tv.setText(result.styles.get(i).name);
                                        tv.setGravity(Gravity.CENTER);
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                                        tv.setLayoutParams(params);
                                        tv.setClickable(true);
                                        tv.setSingleLine(true);
                                        tv.setEllipsize(TextUtils.TruncateAt.END);
                                        tv.setIncludeFontPadding(false);
                                        tv.setTag(result.styles.get(i).id);
                                        tv.setPadding(paddingHor, 0, paddingHor, 0);
                                        tv.setTextColor(textColor);
                                        // Each chip gets its own drawable from
                                        // createStyleBackground, and setViewBackground keeps the
                                        // horizontal padding set just above.
                                        setViewBackground(tv, createStyleBackground());
                                        styleTagLayout.addView(tv);
                                        styleText.setText("风格：");
                                    }
                                } else {
                                    styleText.setText("风格：无");
                                }
                            } else {
                                styleText.setText("风格：无");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (DebugLog.enabled)
                                DebugLog.log("ugc-follow",  "get fans number error " + e.toString());
                            else
                                DebugLog.logError(e);

                            styleText.setText("风格：无");
                        }
                    }));
        }

        // These views must be assigned before loadData runs, because the show* methods change all
        // four containers without null checks.
        listView = getListDelegate().getListView();
        loadingView = findViewById(com.zaltatro.android.remix.R.id.c6p);
        errorView = findViewById(com.zaltatro.android.remix.R.id.d5n);
        emptyView = findViewById(com.zaltatro.android.remix.R.id.i8h);
        emptyTitle = (TextView) findViewById(com.zaltatro.common.R.id.play_history_empty_title);
        emptyButton = (Button) findViewById(com.zaltatro.android.remix.R.id.i8i);
        // Inflated once here. hasMoreData attaches it only while more rows remain, and
        // hideLoadingFooter detaches it again.
        footerView = getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.bt9, null, false);
        errorView.findViewById(com.zaltatro.android.remix.R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Retry sends a fresh request for the current page, and any rows already loaded
                // stay.
                loadData();
            }
        });
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromUgcMv", true);
                bundle.putBoolean("fromUgcMvList", true);
                // The empty view's button opens SelectVideoFragment with two flags set. Every
                // loader hides this button when it shows the empty view, however.
                startFragment(SelectVideoFragment.class, bundle);
            }
        });
        getListDelegate().getListView().setOnScrollListener(new com.zaltatro.android.netmusic.ablumstore.LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // hasMoreData also attaches the footer as a side effect. The loadingMore check
                // stops repeated scroll callbacks from starting parallel requests for the same
                // page.
                if (hasMoreData() && !loadingMore) {
                    loadingMore = true;
                    LoadingManager.getInstance().startAnimAndTimer(footerView, com.zaltatro.android.remix.R.id.dcl);
                    loadData();
                }
            }

            @Override
            public void onScrollStateChanged(int scrollState) {

            }
        });
        loadingAnim = AnimationUtils.loadAnimation(getActivity(), com.zaltatro.common.R.anim.downloading_music_rotate);
        loadingAnim.setInterpolator(new LinearInterpolator());
        adapter = new com.zaltatro.android.netmusic.discovery.adapter.ZoneFlowAdapter(this, loadingAnim, this);
        // The header row is added before setAdapter, which ListView required before API 19. In
        // child mode no header is added, so countView stays null.
        if (!isChildMode)
            listView.addHeaderView(createHeaderView());
        getListDelegate().setAdapter(adapter);

        // The title and edit mode depend on content kind and on whether userId is the signed-in
        // user. For that user's own videos, loadStyles seeds items with pending upload tasks
        // before the first page arrives.
        if (isArticle) {
            adapter.setArticleMode(true);
            if (userId == UserPrefs.getValidUserId()) {
                setTitle("我的文章");
                adapter.setEditMode(false);
            } else {
                setTitle("发布的文章");
                adapter.setEditMode(true);
            }
        } else {
            adapter.setArticleMode(false);
            if (userId == UserPrefs.getValidUserId()) {
                setTitle("我的视频");
                adapter.setEditMode(false);
                loadStyles();
            } else {
                adapter.setEditMode(true);
                setTitle("发布的视频");
            }
        }
    }

    /** A page of its own (not child mode) has its title bar; setTitle writes it. */
    private void initListDelegate() {
        enableTitleDelegate();
    }

    /**
     * Hides the title menu each time it is called. In child mode no title delegate is enabled, so
     * the method may do nothing there.
     */
    public void setTitle(String title) {
        if (getTitleDelegate() != null) {
            getTitleDelegate().setTitle((CharSequence) title);
            getTitleDelegate().setMenuVisible(false);
        }
    }

    /**
     * setBackgroundDrawable can replace a view's padding with the drawable's own padding. The four
     * saved values are written back so the chip keeps its 5dp horizontal padding.
     */
    private void setViewBackground(View view, Drawable drawable){
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        view.setBackgroundDrawable(drawable);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Returns a new rounded drawable on every call, so no two chips share one mutable
     * GradientDrawable. The colour is read from the current skin at creation time.
     */
    private Drawable createStyleBackground(){
        int styleBgColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dp2px(getContext(), 10));
        drawable.setColor(styleBgColor);

        return drawable;
    }

    /**
     * Appends the list kind to the caller's "key_identifier" path. For example, "A" with isArticle
     * true gives "A/文章作品列表", and a missing identifier gives a path that starts with "/".
     */
    @Override
    public String getSourcePath() {
        String sp = "";
        String sourcePath = getArguments().getString("key_identifier");
        if (!TextUtils.isEmpty(sourcePath)) {
            sp = sourcePath;
        }
        sp += isArticle ? "/文章作品列表" : "/视频作品列表";
        return sp;
    }

    /**
     * Builds the list's header row and keeps its count TextView in countView so showListView can
     * write "/total" into it.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.bfd, null, false);
        TextView title = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.jm0);
        title.setText(isArticle ? "发布的文章" : "发布的视频");
        title.getPaint().setFakeBoldText(true);

        countView = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.jm1);
        countView.getPaint().setFakeBoldText(true);

        return view;
    }

    /**
     * Requires userInfo to be non-null. The avatar is loaded with a placeholder and cropped to a
     * circle, and the authentication line is prefixed with a fixed label.
     */
    private void bindUserInfo() {
        Glide.with(getActivity())
                .load(userInfo.pic)
                .placeholder(com.zaltatro.android.remix.R.drawable.c82)
                .transform(new BitmapTransformation[]{new CircleTransformation(getActivity())})
                .into(avatarView);
        nicknameView.setText(userInfo.nickname);
        authView.setText("乐星认证：" + userInfo.authInfo);
    }

    /**
     * Shared by both header click paths. The avatar and its area open the user center on tab 1 for
     * userId, with empty nickname and picture when userInfo has not arrived yet.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case com.zaltatro.android.remix.R.id.gcm:
            case com.zaltatro.android.remix.R.id.e7f: {
                Bundle bundle = new Bundle();
                bundle.putLong("guest_user_id", userId);
                bundle.putString("guest_nick_name", userInfo != null ? userInfo.nickname : "");
                bundle.putString("guest_pic", userInfo != null ? userInfo.pic : "");
                bundle.putInt("extra_ucenter_jump_tab", 1);
                NavigationUtils.openUserCenter((AbsFrameworkFragment) this, bundle);
            }
            break;
            case com.zaltatro.android.remix.R.id.igt:
            case com.zaltatro.android.remix.R.id.ih4: {
                // Before following, the user must be signed in, not blocked by isClickBlocked, and
                // online. Each check that fails ends the click with its own prompt or with the
                // network settings screen.
                if (!UserPrefs.hasValidUser()) {
                    // An open unfollow dialog is dismissed before the login page opens, so it is
                    // not left showing underneath.
                    if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
                    KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), "关注");
                    return;
                }
                if (MusicFeeUtils.isClickBlocked())
                    return;
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(com.zaltatro.android.remix.R.string.b2u);
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.openNetworkSettings(getContext());
                    return;
                }
                // States 1 and 3 count as followed, so the click asks for confirmation first. Any
                // other state follows straight away and is reported as a follow click.
                if (followState == 3 || followState == 1) {
                    showUnfollowDialog();
                } else {
                    com.zaltatro.common.statistics.report.StatisticsReporter.report(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.CLICK_FOLLOW_USER);
                    toggleFollow();
                }
            }
            break;
        }
    }

    /**
     * Replaces any visible dialog with a confirmation. Only the positive button calls
     * toggleFollow, which then reads followState as it is at that moment.
     */
    private void showUnfollowDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage("确定对ta取消关注？");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption dialogOption) { }
            @Override
            public void onPositiveClick() { toggleFollow(); }
            @Override
            public void onNegativeClick() { }
        });
        dialog.show();
    }

    private void loadUserInfo() {
        // Parses the identity reply itself. Any failure in reading or parsing the body is caught
        // and printed, and the header simply stays unbound.
        UserIdentityApi.fetchUserIdentity(userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = new String(response.body().bytes());
                    JSONObject jsonObject  = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    // Only status 1 with a "data" object builds userInfo. The nickname and picture
                    // fall back to optString defaults, and authInfo starts empty.
                    if (status == 1) {
                        JSONObject result = jsonObject.getJSONObject("data");
                        if (result != null) {
                            userInfo = new com.zaltatro.android.netmusic.discovery.UserTalentInfo();
                            userInfo.userId = userId;
                            userInfo.nickname = result.optString("nickname");
                            userInfo.pic = result.optString("pic");
                            userInfo.authInfo = "";
                            // optJSONObject returns null when the key is missing, so a missing
                            // entry is skipped and bindUserInfo still runs.
                            JSONObject identity = result.optJSONObject("detail");
                            if (identity != null) {
                                JSONObject artist = identity.optJSONObject("16384");
                                // The entry under key "16384" wins when its "enable" is 1.
                                // Otherwise the entry under "8192" is used if its "enable" is 1.
                                // The two entries fill videoPlay from different fields,
                                // "video_play" and "article_read".
                                if (artist == null || artist.optInt("enable") != 1) {
                                    JSONObject talent = identity.optJSONObject("8192");
                                    if (talent != null && talent.optInt("enable") == 1) {
                                        userInfo.authInfo = talent.optString("auth_info");
                                        userInfo.fansCount = talent.optInt("fans_cnt");
                                        userInfo.videoPlay = talent.optInt("article_read");
                                    }
                                } else {
                                    userInfo.authInfo = artist.optString("auth_info");
                                    userInfo.fansCount = artist.optInt("fans_cnt");
                                    userInfo.videoPlay = artist.optInt("video_play");
                                }
                            }
                            bindUserInfo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                DebugLog.log("ugc-talent", "getUserTalentInfo onError throwable = " + t.getMessage());
            }
        });
    }

    private void toggleFollow() {
        // Single.just fixes the current followState when the chain is built, and the map runs
        // doFollow on the io scheduler so that no network call happens on the main thread.
        Single<FollowResult> followObservable = Single.just(followState)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, FollowResult>() {
            @Override
            public FollowResult call(Integer followState) {
                FollowResult result = doFollow(followState);
                return result;
            }
        });

        requestManager.addSubscription(followObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<FollowResult>() {
                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.enabled)
                            DebugLog.log("ugc-follow",  "update follow status error : " + e.toString());
                        else
                            DebugLog.logError(e);
                    }

                    @Override
                    public void onSuccess(FollowResult result) {
                         // doFollow returns null when the request itself returned null. That null
                         // reaches onSuccess and is ignored, so the button keeps its state.
                         if (result != null) {
                            if (result.success) {
                                onFollowSuccess(userId, result.followState);
                            } else {
                                showFollowError(result.errorCode, result.followState);
                            }
                        }
                    }
                }));
    }

    /**
     * Posts an ActionRecord on the main thread, redraws the button and picks the toast from the
     * new state: 1 or 3 means a follow succeeded, and anything else means an unfollow succeeded.
     */
    private void onFollowSuccess(long ptuid, int followState) {
        EventBus.getDefault().post(new ActionRecord(0, ptuid, followState));
        updateFollowStatus(followState);
        if (followState == 1 || followState == 3) {
            showIconToast("关注成功", com.zaltatro.android.remix.R.drawable.dp0);
        } else {
            showIconToast("已取消关注", com.zaltatro.android.remix.R.drawable.dp0);
        }
    }

    /**
     * On failure followState is still the state from before the attempt, so 1 or 3 means an
     * unfollow failed and anything else means a follow failed. Each known errorCode has its own
     * message, and other codes get a generic one.
     */
    private void showFollowError(int errorCode, int followState) {
        updateFollowStatus(followState);
        if (followState == 1 || followState == 3) {
            if (errorCode == 20001) {
                showIconToast("网络繁忙, 请重试", com.zaltatro.android.remix.R.drawable.doy);
            } else {
                showIconToast("取消关注失败", com.zaltatro.android.remix.R.drawable.doy);
            }
        } else {
            if (errorCode == 31701) {
                showIconToast("由于对方设置，你无法对ta进行关注", com.zaltatro.android.remix.R.drawable.doy);
            } else if (errorCode == 31704) {
                showIconToast("你已经拉黑ta了，无法再关注", com.zaltatro.android.remix.R.drawable.doy);
            } else if (errorCode == 31703) {
                showIconToast("你关注的用户数已超过上限", com.zaltatro.android.remix.R.drawable.doy);
            } else if (errorCode == 31712) {
                showIconToast("对方的粉丝数已超过上限", com.zaltatro.android.remix.R.drawable.doy);
            } else if (errorCode == 20001) {
                showIconToast("网络繁忙, 请重试", com.zaltatro.android.remix.R.drawable.doy);
            } else if (errorCode == 31702) {
                showIconToast("你已经关注ta了", com.zaltatro.android.remix.R.drawable.doy);
            } else {
                showIconToast("关注失败", com.zaltatro.android.remix.R.drawable.doy);
            }
        }
    }

    /**
     * Uses the application context, so the toast can show even while this fragment is being
     * closed.
     */
    private void showIconToast(String msg, int iconId) {
        Context context = KGApplication.getContext();
        CustomToast.showCustomIconToast(context, iconId, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the io thread. From a not-followed state it calls follow, and a server follow state
     * of 1 gives 3 while anything else gives 1. From 1 or 3 it calls fetchUserRelation, which
     * turns 1 into 0 and 3 into 2. On success it posts an IdCountPair (1 for a follow, 2 for an
     * unfollow), records the new relation with StrangerMsgHelper and posts an UnreadEvent.
     */
    private FollowResult doFollow(int followState) {
        FollowResult2 result = null;
        if(followState != 1 && followState != 3) {
            result = new UserFollowManager().follow(0, userId);
            if (result != null && result.isSuccess()) {
                followState = result.getFollowState() == 1 ? 3 : 1;

                EventBus.getDefault().post(new IdCountPair(userId, 1, followState));
                RelationshipEntity strangerEntity = new RelationshipEntity();
                strangerEntity.userId = userId;
                strangerEntity.relation = followState;
                StrangerMsgHelper.addStranger(strangerEntity);
                EventBus.getDefault().post(new UnreadEvent(true));
            }
        } else {
            result = new UserRelationFetcher().fetchUserRelation(0, userId);
            if (result != null && result.isSuccess()) {
                followState = followState == 1 ? 0 : 2;
                EventBus.getDefault().post(new IdCountPair(userId, 2, followState));
                RelationshipEntity strangerEntity = new RelationshipEntity();
                strangerEntity.userId = userId;
                strangerEntity.relation = followState;
                StrangerMsgHelper.addStranger(strangerEntity);
                EventBus.getDefault().post(new UnreadEvent(true));
            }
        }

        // Reports every attempt under "42124", including the case where result is null.
        UserCenterStatistics.report("42124", result);

        // Returns success with the new state, failure with the server's error code and the
        // unchanged state, or null when there was no result at all.
        if (result != null && result.isSuccess()) {
            EventBus.getDefault().post(new ActionRecord(0, userId, followState));
            FollowResult followResult = new FollowResult(true, 0, followState);
            return followResult;
        } else if (result != null) {
            FollowResult followResult = new FollowResult(false, result.getErrorCode(), followState);
            return followResult;
        } else {
            return null;
        }
    }
    /**
     * Redraws only when the state changes, so repeated events carrying the same state cost
     * nothing.
     */
    private void updateFollowStatus(int newStatus) {
        if (followState != newStatus) {
            followState = newStatus;
            refreshFollowButton(newStatus);
        }
    }

    /**
     * The button is hidden when isOwnProfile() is false, which happens when userId is the
     * signed-in user. Followed states get 11dp padding on both sides, a state label and a drawable
     * resource. Other states get 9dp left padding and a lazily built rounded drawable.
     */
    private void refreshFollowButton(int newStatus) {
        if (!isOwnProfile()) {
            followView.setVisibility(View.GONE);
            return;
        }
        followView.setVisibility(View.VISIBLE);
        if (newStatus == 3 || newStatus == 1) {
            followView.setPadding(DisplayUtils.dp2pxNoContext(11f), 0, DisplayUtils.dp2pxNoContext(11f), 0);
            followText.setText(newStatus == 3 ? "互相关注" : "已关注");
            followView.setBackground(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.aba));
        } else {
            followView.setPadding(DisplayUtils.dp2pxNoContext(9f), 0, DisplayUtils.dp2pxNoContext(11f), 0);
            followText.setText("关注");
            // Built once and reused. onSkinAllChanged recolours this same instance, so the colour
            // of the not-followed button tracks the skin.
            if (followBackground == null) {
                followBackground = new GradientDrawable();
                followBackground.setCornerRadius(DisplayUtils.dp2pxNoContext(13f));
                followBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }
            followView.setBackground(followBackground);
        }
    }

    private com.zaltatro.android.common.delegate.DelegateFactory.DelegateMenuListener itemClickListener = new com.zaltatro.android.common.delegate.DelegateFactory.DelegateMenuListener() {
        @Override
        public boolean onItemLongClick(int arg2) {
            return false;
        }

        @Override
        public void onItemSelected(int arg2) {

        }

        @Override
        public void onItemClick(ListView listView, View view, int position, long id) {
            // Converts the list position to an adapter index. With one header row, tapping the
            // first data row gives 1 - 1 = 0, and tapping the header gives a negative index, which
            // is ignored.
            position -= getListDelegate().getListView().getHeaderViewsCount();
            if (adapter == null || position < 0) {
                return;
            }
            if (adapter.isArticleMode()) {
                ArticleBean item = (ArticleBean) adapter.getItem(position);
                if (item != null) {
                    // For the signed-in user's own articles, only check_status 2 opens. Status 3
                    // shows the refusal reason, or a default toast when there is none, and any
                    // other status shows an in-review toast. Other users' articles open directly.
                    if (!isOwnProfile())
                        if (item.check_status == 2) {
                            ZoneArticleUtils.openArticle(UgcVideoListFragment.this, item, false);
                        } else if (item.check_status == 3) {
                            if (TextUtils.isEmpty(item.refuseReason)) {
                                showToast("审核未通过");
                            } else {
                                showMessageDialog(item.refuseReason);
                            }
                        } else {
                            showToast("审核中...");
                        }
                    else {
                        ZoneArticleUtils.openArticle(UgcVideoListFragment.this, item, false);
                    }
                }
            } else {
                VideoBean item = (VideoBean) adapter.getItem(position);
                if (item != null) {
                    // For the signed-in user, server items follow the same check_status rules as
                    // articles. Local upload tasks depend on uploadState: 1 offers republishing, 2
                    // and 4 show progress toasts, and 3 shows the in-review toast.
                    if (userId == UserPrefs.getValidUserId()) {
                        if (item.isNetBean) {
                            if (item.check_status == 2) {
                                Bundle bundle = new Bundle();
                                // A positive timestamp is copied into playTime before the item is
                                // handed to the player bundle.
                                if (item.timestamp > 0) {
                                    item.playTime = item.timestamp;
                                }
                                bundle.putParcelable("zone_data_source_key", item);
                                ZoneArticleUtils.playMvAt(UgcVideoListFragment.this, bundle, item.toMv(getSourcePath()), getSourcePath(), 0);
                            } else if (item.check_status == 3) {
                                if (TextUtils.isEmpty(item.refuseReason)) {
                                    showToast("审核未通过");
                                } else {
                                    showMessageDialog(item.refuseReason);
                                }
                            } else {
                                showToast("审核中...");
                            }
                        } else {// local upload task
                            if (item.uploadState == 1) {
                                showRepublishDialog(position);
                            } else if (item.uploadState == 2 ||
                                    item.uploadState == 4) {
                                String message = item.uploadState == 4 ? "转码中..." : "发布中...";
                                showToast(message);
                            } else if (item.uploadState == 3) {
                                showToast("审核中...");
                            }
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        if (item.timestamp > 0) {
                            item.playTime = item.timestamp;
                        }
                        bundle.putParcelable("zone_data_source_key", item);
                        ZoneArticleUtils.playMvAt(UgcVideoListFragment.this, bundle, item.toMv(getSourcePath()), getSourcePath(), 0);
                    }
                }
            }
        }

        @Override
        public void onMenuItemClick(MenuItem arg2, int arg1, View arg3) {

        }
    };

    /**
     * The position is captured when the dialog opens. republish therefore acts on whatever row is
     * at that index when the user confirms.
     */
    private void showRepublishDialog(final int position) {
        final com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage("发布失败，是否重新发布");
        dialog.setButtonMode(2);
        dialog.setPositiveHint("重新发布");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                republish(position);
            }

            @Override
            public void onNegativeClick() { }

            @Override
            public void onOptionClick(DialogOption dialogOption) {}
        });
        dialog.show();
    }

    /**
     * A single-button notice with no listener, used to show a server refusal reason.
     */
    private void showMessageDialog(String text) {
        final com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(text);
        dialog.setButtonMode(1);
        dialog.setPositiveHint("知道了");
        dialog.show();
    }

    /**
     * Seeds items with the upload tasks for dynamicType. The loaders later call addAll on this
     * list, so it must accept additions.
     */
    private void loadStyles() {
        items = ZoneTaskManager.getInstance().getTasks(dynamicType);
    }

    /**
     * True when userId is not the signed-in user. Callers use this to decide on style tags, the
     * follow button, ProgressRecord handling and the empty-list titles.
     */
    private boolean isOwnProfile() {
        return userId != UserPrefs.getValidUserId();
    }


    /**
     * Copies fields from each UserInfoDetail into an ArticleBean one by one. check_status comes
     * from gender, passType from giftCount and publish_time from backgroundUrl.
     */
    private List<BaseFlowBean> toArticleBeans(ArrayList<UserInfoDetail> infoDetailList) {
        List<BaseFlowBean> adapterBeanList = new ArrayList<>();
        for (UserInfoDetail detail : infoDetailList) {
            ArticleBean bean = new ArticleBean();
            bean.nickname = detail.nickname;
            bean.city = detail.city;
            bean.province = detail.province;
            bean.publish_time = detail.backgroundUrl;
            bean.check_status = detail.gender;
            bean.passType = detail.giftCount;
            bean.songCount = detail.songCount;
            bean.isVerified = detail.isVerified;
            bean.followCount = detail.followCount;
            bean.listenCount = detail.listenCount;
            adapterBeanList.add(bean);
        }
        return adapterBeanList;
    }

    /**
     * Marks every bean as isNetBean, so the item click treats them as server items, and stores
     * detail.userId in ugcId, which onDelete passes to deleteVideo.
     */
    private List<BaseFlowBean> toVideoBeans(ArrayList<UserInfoDetail> infoDetailList) {
        List<BaseFlowBean> adapterBeanList = new ArrayList<>();
        for (UserInfoDetail detail : infoDetailList) {
            VideoBean bean = new VideoBean();
            bean.ugcId = detail.userId;
            bean.level = detail.level;
            bean.nickname = detail.nickname;
            bean.city = detail.city;
            bean.signature = detail.signature;
            bean.vipType = detail.vipType;
            bean.isNetBean = true;
            bean.check_status = detail.gender;
            bean.passType = detail.giftCount;
            bean.fansCount = detail.fansCount;
            bean.followCount = detail.followCount;
            bean.listenCount = detail.listenCount;
            bean.publish_time = detail.backgroundUrl;
            adapterBeanList.add(bean);
        }
        return adapterBeanList;
    }

    public void loadArticleList() {
        // Cancels the previous list request before starting one for the current page of 30 from
        // fetcher type 2.
        RxUtils.unsubscribe(listSubscription);
        listSubscription = Observable.just("")
                .map(new Func1<String, StatusPage>() {
                    @Override
                    public StatusPage call(String s) {
                        VideoListFetcher fetcher = new VideoListFetcher(2, getContext());
                        return fetcher.fetchList(userId, page, 30);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StatusPage>() {
                    @Override
                    public void call(StatusPage statusPage) {
                        // Merges a reply only when its pageIndex is 1 and it has groups. page
                        // advances while the total exceeds the size of this page: for example, a
                        // total of 45 with 30 groups moves page to 2.
                        if (statusPage != null && statusPage.pageIndex == 1  &&
                                statusPage.groups != null && statusPage.groups.size() > 0) {
                            totalCount = statusPage.totalCount;
                            if (totalCount > statusPage.groups.size()) {
                                page++;
                            }
                            if (items != null) {
                                items.addAll(toArticleBeans(statusPage.groups));
                            } else {
                                items = toArticleBeans(statusPage.groups);
                            }
                        }
                        // Any rows, old or new, show the list and clear the footer. With no rows
                        // at all, a null groups shows the error view and an empty groups shows the
                        // empty view.
                        if (items != null && items.size() > 0) {
                            showListView();
                            adapter.setDatas(items);
                            adapter.notifyDataSetChanged();
                            hideLoadingFooter();
                        } else if (adapter.getCount() <= 0) {
                            if (statusPage.groups == null) {
                                showNetworkError();
                            } else {
                                showEmptyView();
                                if (emptyButton != null) {
                                    emptyButton.setVisibility(View.GONE);
                                }
                                if (emptyTitle != null) {
                                    emptyTitle.setText(isOwnProfile() ? "该用户还没有发布过文章" : (articleType == 0 ? "你还没有发布过文章" : "没有内容"));
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path keeps rows already shown and falls back to the error view
                        // only when the adapter is empty.
                        hideLoadingFooter();
                        if (adapter.getCount() <= 0) {
                            showNetworkError();
                        }
                        DebugLog.log("ugc-list", " getNetUgcList Throwable showRefreshView ");
                    }
                });
    }

    public void loadMvList() {
        RxUtils.unsubscribe(listSubscription);
        listSubscription = Observable.just("")
                .map(new Func1<String, VideoPageResult>() {
                    @Override
                    public VideoPageResult call(String s) {
                        MyArticleProtocol protocol = new MyArticleProtocol();
                        // Maps articleType to the request type: 2 becomes 3, 1 stays 1, and every
                        // other value, 0 included, becomes 2.
                        int type = articleType == 2 ? 3 : (articleType == 1 ? 1 : 2);
                        return VideoPageResult.fromArticles(protocol.getMyArticles(type, page, 30));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoPageResult>() {
                    @Override
                    public void call(VideoPageResult result) {
                        if (result != null && result.isSuccess() &&
                                CollectionUtils.isNotEmpty(result.videos)) {
                            totalCount = result.totalCount;
                            if (totalCount > result.videos.size()) {
                                page++;
                            }
                            if (items != null) {
                                items.addAll(result.videos);
                            } else {
                                List<BaseFlowBean>  datas = new ArrayList<>();
                                datas.addAll(result.videos);
                                items = datas;
                            }
                            // When the reply carries dimensions, their width, height and duration
                            // are posted as a VideoDimensions event for other listeners.
                            if (result.dimensions != null) {
                                EventBus.getDefault().post(new VideoDimensions(result.dimensions.width, result.dimensions.height, result.dimensions.duration));
                            }
                        }

                        if (items != null && items.size() > 0) {
                            showListView();
                            adapter.setDatas(items);
                            adapter.notifyDataSetChanged();
                            hideLoadingFooter();
                        } else if (adapter.getCount() <= 0) {
                            // With nothing listed, a null or unsuccessful result shows the error
                            // view and a successful empty one shows the empty view. The throwable
                            // path below only clears the footer.
                            if (result == null || !result.isSuccess()) {
                                showNetworkError();
                            } else {
                                showEmptyView();
                                if (emptyButton != null) {
                                    emptyButton.setVisibility(View.GONE);
                                }
                                if (emptyTitle != null) {
                                    emptyTitle.setText(isOwnProfile() ? "该用户还没有发布过文章" : (articleType == 0 ? "你还没有发布过文章" : "没有内容"));
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingFooter();
                        DebugLog.log("ugc-list", " getNetUgcList Throwable showRefreshView ");
                    }
                });
    }

    public void loadVideoList() {
        // Uses its own mvSubscription and fetcher type 1, so it never cancels an article request,
        // and vice versa.
        RxUtils.unsubscribe(mvSubscription);
        mvSubscription = Observable.just("")
                .map(new Func1<String, StatusPage>() {
                    @Override
                    public StatusPage call(String s) {
                        VideoListFetcher fetcher = new VideoListFetcher(1, getContext());
                        return fetcher.fetchList(userId, page, 30);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StatusPage>() {
                    @Override
                    public void call(StatusPage statusPage) {
                        // Same merge and paging rule as loadArticleList, but rows are converted
                        // with toVideoBeans.
                        if (statusPage != null && statusPage.pageIndex == 1  &&
                                statusPage.groups != null && statusPage.groups.size() > 0) {
                            totalCount = statusPage.totalCount;
                            if (totalCount > statusPage.groups.size()) {
                                page++;
                            }
                            if (items != null) {
                                items.addAll(toVideoBeans(statusPage.groups));
                            } else {
                                items = toVideoBeans(statusPage.groups);
                            }
                        }

                        if (items != null && items.size() > 0) {
                            showListView();
                            adapter.setDatas(items);
                            adapter.notifyDataSetChanged();
                            hideLoadingFooter();
                        } else if (adapter.getCount() <= 0) {
                            if (statusPage.groups == null) {
                                showNetworkError();
                                DebugLog.log("ugc-list", " getNetUgcList result.ugcMvLists == null showRefreshView");
                            } else {
                                showEmptyView();
                                if (emptyButton != null) {
                                    emptyButton.setVisibility(View.GONE);
                                }
                                if (emptyTitle != null) {
                                    emptyTitle.setText("该用户还没有发布过视频");
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingFooter();
                        DebugLog.log("ugc-list", " getNetUgcList Throwable showRefreshView ");
                    }
                });
    }

    private void loadDynamicList() {
        RxUtils.unsubscribe(videoSubscription);
        videoSubscription = Observable.just("")
                .map(new Func1<String, VideoListProtocol.VideoListResult>() {
                    @Override
                    public VideoListProtocol.VideoListResult call(String s) {
                        // dynamicType 1 picks the talent protocol. The page number is passed
                        // without a page size.
                        VideoListProtocol protocol = dynamicType == 1 ?
                                new TalentVideoListProtocol() : new VideoListProtocol();
                        return protocol.fetchVideos(userId, page);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoListProtocol.VideoListResult>() {
                    @Override
                    public void call(VideoListProtocol.VideoListResult result) {
                        // Requires status 1 and a non-empty list. When items is still null, the
                        // result's own list object becomes items, so later pages append to it.
                        if (result != null && result.status == 1 && result.list  != null &&
                                result.list.size() > 0) {
                            totalCount = result.totalCount;
                            if (totalCount > result.list.size()) {
                                page++;
                            }
                            if (items != null) {
                                items.addAll(result.list);
                            } else {
                                items = result.list;
                            }
                        }

                        if (items != null && items.size() > 0) {
                            showListView();
                            adapter.setDatas(items);
                            adapter.notifyDataSetChanged();
                            hideLoadingFooter();
                        } else if (adapter.getCount() <= 0) {
                            if (result.list  == null) {
                                showNetworkError();
                                DebugLog.log("ugc-list", " getNetUgcList result.ugcMvLists == null showRefreshView");
                            } else {
                                showEmptyView();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoadingFooter();
                        DebugLog.log("ugc-list", " getNetUgcList Throwable showRefreshView ");
                    }
                });
    }

    /**
     * Acts only during a load-more. footerAdded is cleared together with the footer's removal, so
     * the next hasMoreData call attaches it again.
     */
    private void hideLoadingFooter() {
        if (loadingMore) {
            loadingMore = false;
            footerAdded = false;
            getListDelegate().getListView().removeFooterView(footerView);
        }
    }

    /**
     * Despite its name, this shows the loading view and hides the other three. Exactly one of the
     * four containers is visible after each show* call.
     */
    private void showContentView() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Writes the total as "/" plus the number, for example "/45", then shows only the list.
     */
    private void showListView() {
        if (countView != null) {
            countView.setText("/" + String.valueOf(totalCount));
        }
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Offline with rows already shown, it only toasts and goes on to the online check. Offline
     * with no rows, it shows the error view and stops.
     */
    private void loadData() {
        if (!DisplayUtils.isNetworkConnected()) {
            showToast("未找到可用的网络连接");
            if (items == null || items.size() <= 0) {
                hideLoadingFooter();
                showNetworkError();
                return;
            }
        }
        // An EnvManager offline state opens the network settings and stops without requesting
        // anything.
        if (!EnvManager.isOnline()) {
            DisplayUtils.openNetworkSettings(getContext());
            hideLoadingFooter();
            showNetworkError();
            return;
        }
        // Child mode wins first, then article mode. For videos, the signed-in user's own list uses
        // loadDynamicList and anyone else's uses loadVideoList.
        if (isChildMode) {
            loadMvList();
        } else if (isArticle) {
            loadArticleList();
        } else if (userId == UserPrefs.getValidUserId()) {
            loadDynamicList();
        } else {
            loadVideoList();
        }
    }

    private void deleteVideo(final long videoId) {
        // A new delete stops delivery of an earlier delete's result, so only the latest delete
        // shows a toast.
        RxUtils.unsubscribe(deleteSubscription);
        deleteSubscription = Observable.just("")
                .map(new Func1<String, VideoDeleteProtocol.DeleteResult>() {
                    @Override
                    public VideoDeleteProtocol.DeleteResult call(String s) {
                        VideoDeleteProtocol protocol = dynamicType == 1 ?
                                new TalentVideoDeleteProtocol() : new VideoDeleteProtocol();
                        return protocol.deleteVideo(userId, videoId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoDeleteProtocol.DeleteResult>() {
                    @Override
                    public void call(VideoDeleteProtocol.DeleteResult deleteResult) {
                        if (deleteResult != null && deleteResult.status == 1) {
                            showToast("删除成功");
                        } else {
                            showToast("删除失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast("删除失败");
                    }
                });
    }

    /**
     * Cancels the stored task by flowId and marks the row as uploading (uploadState 2) at once.
     * Later ZoneTaskEvents then carry its progress.
     */
    private void republish(int position) {
        BaseFlowBean bean = adapter.getItem(position);
        if (bean != null) {
            ZoneTaskManager.getInstance().cancelTask(bean.flowId);
            bean.uploadState = 2;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(int position) {
        // Casts the row to VideoBean. Server rows are removed from the list before the server
        // answers, and a failed delete only shows a toast without restoring the row.
        VideoBean item = (VideoBean) adapter.getItem(position);
        if (item != null) {
            if (item.isNetBean) {
                if (!DisplayUtils.isNetworkConnected()) {
                    showToast("未找到可用的网络连接");
                    return;
                }
                deleteVideo(item.ugcId);
                adapter.getDatas().remove(position);
                adapter.notifyDataSetChanged();
                // totalCount is lowered only while positive and the new count is posted, so it
                // never goes below zero.
                if (totalCount > 0) {
                    totalCount--;
                    EventBus.getDefault().post(new VideoCountEvent(totalCount));
                }
            } else {
                // Local upload tasks are deleted from the task manager and the list together, and
                // success is toasted right away.
                ZoneTaskManager.getInstance().deleteTask(item.flowId);
                adapter.getDatas().remove(position);
                adapter.notifyDataSetChanged();
                showToast("删除成功");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through closeFragment, so the CloseEvent is posted just as it is for the
        // header's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeFragment();
            return true;
        }
    
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts CloseEvent, then calls finish 50 ms later through the main-thread handler created in
     * onViewCreated.
     */
    private void closeFragment() {
        EventBus.getDefault().post(new CloseEvent(true));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 50);
    }

    @Override
    public void onRepublish(int position) {
        republish(position);
    }

    @Override
    public void onDestroyView() {
        // Mirrors onViewCreated: it stops the loading animation, cancels all four list and delete
        // subscriptions, releases the profile, style and follow subscriptions and unregisters from
        // EventBus.
        super.onDestroyView();
        if (loadingAnim != null) {
            loadingAnim.cancel();
        }
        RxUtils.unsubscribe(deleteSubscription,videoSubscription,mvSubscription,listSubscription);
        requestManager.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns off sliding back, the menu and the playing bar for this page.
     */
    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // A failure in click tracking is swallowed, so the click is still handled.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);

    }

    /**
     * Also syncs the footer with the answer. For example, a total of 45 with 30 rows gives true
     * and attaches the footer, while 45 with 45 rows gives false and detaches it.
     */
    private boolean hasMoreData() {
        boolean hasMore = totalCount > adapter.getCount();
        if (hasMore) {
            if (!footerAdded) {
                footerAdded = true;
                getListDelegate().getListView().addFooterView(footerView);
            }
        } else if (footerAdded){
            footerAdded = false;
            getListDelegate().getListView().removeFooterView(footerView);
        }
        return hasMore;
    }

    /**
     * A linear search of the adapter's rows by flowId. It returns null when no row has that id.
     */
    private BaseFlowBean findItemById(long flowId) {
        for (BaseFlowBean item : adapter.getDatas()) {
            if (item.flowId == flowId) {
                return item;
            }
        }
        return null;
    }

    public void onEventMainThread(com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneTaskEvent event) {
        if (event == null)
            return;
        if (DebugLog.enabled) DebugLog.log("ugc-list",  "zone event " + event.getTask().toString());
        // Events for another dynamicType are ignored, so uploads from the other list kind do not
        // appear here.
        if (dynamicType != event.getDynamicType()) {
            return;
        }
        UploadTaskModel task = event.getTask();
        BaseFlowBean exsitFlow = findItemById(event.getId());
        // Maps task status to row state: 0 adds a new row at the top, 3 sets uploadState 3, 2 sets
        // 1, 5 sets 4 with progress and 1 sets 2 with progress. Apart from 0, statuses only change
        // rows that already exist.
        if (event.getStatus() == 0) {
            if (exsitFlow == null) {
                DebugLog.log("ugc-list", "STATUS_ADD_TASK progress");
                // The list may be hidden behind the empty or error view, so it is shown before the
                // first task row is added.
                if (listView != null && listView.getVisibility() != View.VISIBLE) {
                    showListView();
                }
                adapter.getDatas().add(0, task.getBean());
                adapter.notifyDataSetChanged();
            }
        } else if (event.getStatus() == 3) {
            if (exsitFlow != null) {
                DebugLog.log("ugc-list", "STATUS_UPLOAD_SUCCESS=");
                exsitFlow.uploadState = 3;
                adapter.notifyDataSetChanged();
            }
        } else if (event.getStatus() == 2) {
            if (exsitFlow != null) {
                exsitFlow.uploadState = 1;
                adapter.notifyDataSetChanged();
            }
        }else if (event.getStatus() == 5) {
            if (exsitFlow != null) {
                DebugLog.log("ugc-list", "STATUS_VIDEO_TRANSCODING progress = " + event.getProgress());
                exsitFlow.uploadState = 4;
                exsitFlow.uploadProgress = event.getProgress();
                adapter.notifyDataSetChanged();
            }
        } else if (event.getStatus() == 1) {
            if (exsitFlow != null) {
                DebugLog.log("ugc-list", "STATUS_UPLOADING progress = " + event.getProgress());
                exsitFlow.uploadState = 2;
                exsitFlow.uploadProgress = event.getProgress();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(ProgressRecord record) {
        // Applies only when isOwnProfile() is true. A progress value of 0 is ignored, and the
        // record's timestamp must equal userId before the value is used as the new follow state.
        if (isOwnProfile()) {
            int state = record.getProgress();
            if (state != 0 && record.getTimestamp() == userId) {
                // Assigns followState directly and redraws, so the redraw happens even if the
                // state did not change.
                followState = state;
                refreshFollowButton(state);
            }
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Re-creates the adapter's skin-dependent views. The cached follow drawable is recoloured
        // only if it exists, which means the not-followed style was drawn at least once.
        if (adapter != null) {
            adapter.initViews();
            adapter.notifyDataSetChanged();
        }
        if (followBackground != null) {
            followBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            refreshFollowButton(followState);
        }
    }

}
