/*
 * Shows another user's profile page, loading the profile and the star-vip follow status in
 * parallel and then binding them into the header, grade badge and bottom bar. onFragmentFirstStart
 * queues loadUserInfo on a work-looper handler and runs loadFollowInfo on a BackgroundExecutor.
 * Each loader sets its volatile result and loaded flag, so whichever finishes second can see the
 * other's data, and results reach the main thread as messages to UiMessageHandler. Title-bar menu
 * clicks, account broadcasts, EventBus follow events and the plugin-module loaders all act on the
 * same bottom bar and userInfo.
 */
package com.zaltatro.android.userCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.picture.FullScreenActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.msgcenter.MessageNavigator;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.android.useraccount.AccountUtils;
import com.zaltatro.android.useraccount.OtherUserInfoActivity;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.DeviceInfo2;
import com.zaltatro.common.module.ModuleInfo;
import com.zaltatro.common.msgcenter.badge.MessageCenterUtils;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.GuestPageBottomBar;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.SourceLabel;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userCenter.UserCount;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userCenter.request.UserGradeProtocol;
import com.zaltatro.common.userCenter.request.UserInfoFetcher;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ItalicTextView;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.fanxing.router.ActivityRouter;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.level.KtvTarget;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment for a guest profile identified by the "guest_user_id" argument; it closes itself at
 * once when that id is not positive.
 */
public class GuestUserinfoMainFragment extends DelegateFragment implements View.OnClickListener {

    /**
     * What codes the main-thread handler understands; each is posted from a worker thread and
     * handled in UiMessageHandler.
     */
    private static final int MSG_GET_USER_BITMAP = 1;
    private static final int MSG_LOAD_FAIL = 2;
    private static final int MSG_SHOW_ALL = 4;
    private static final int MSG_SHOW_NO_NET = 5;
    private static final int MSG_UPDATE_GRADE = 10;
    private static final int MSG_SHOW_GRADE_DETAIL = 12;
    private static final int MSG_GRADE_LOAD_FAIL = 13;

    /**
     * What codes the work-looper handler understands; their handling in BackgroundMessageHandler
     * runs off the main thread.
     */
    private static final int BG_MSG_CLEAR_CONNECTION = 7;
    private static final int BG_MSG_LOAD_INFO = 8;
    private static final int BG_MSG_PRELOAD_MODULE = 9;
    private static final int BG_MSG_FETCH_USER_GRADE = 11;

    /**
     * Created in onActivityCreated on the main looper; stays null when the page finishes early on
     * an invalid user id.
     */
    private UiMessageHandler uiHandler;
    /**
     * Runs on getWorkLooper(), so the profile request and grade fetch it triggers block that
     * looper rather than the UI.
     */
    private BackgroundMessageHandler backgroundHandler;

    private long userId;
    private int source;
    private int iconSize;
    private int fromSource;
    private boolean fromChatFragment;
    private MsgChatDependInfo dependInfo;

    /**
     * Plugin load state for the two modules: 0 untouched, 1 loading (set in loadPluginModule), 2
     * loaded, 3 failed (set in onModuleLoaded).
     */
    private int fanxingState = 0;
    private int ktvState = 0;

    /**
     * Written on worker threads and read across them, which is why these four are volatile: each
     * loader checks the other's loaded flag and result to decide which one posts the grade.
     */
    private volatile UserCenterProfile fetchedUserInfo;
    private volatile StarVipApi.StarVipResult followInfo;
    /**
     * Set true only after the request returns, so a true flag with a null result means the request
     * finished without data.
     */
    private volatile boolean userInfoLoaded = false;
    private volatile boolean followInfoLoaded = false;
    /**
     * Grade fetched inside loadUserInfo for a non-star account; -1 means no grade, and
     * showUserInfo passes it on to updateGrade.
     */
    private int gradeValue = -1;
    /**
     * Star singer id for this user; kept above 0 only while updateGrade has seen a star account,
     * and it gates the singer click and follow-event handling.
     */
    private long singerId;
    /**
     * Current blur pipeline; kept so a new load or teardown can unsubscribe it first.
     */
    private Subscription backgroundSubscription;

    private ImageView backgroundImage;
    private KGCircularImageViewWithLabel avatarView;
    private TextView nicknameText;
    private TextView signatureText;
    private View loadingView;
    private View progressView;
    private LinearLayout errorLayout;
    private Button retryButton;
    private GuestPageBottomBar bottomBar;
    private View tabOne;
    private View tabTwo;
    private View tabThree;
    private View tabFour;
    private TextView profileEntry;
    private TextView nameCopyText;
    private TextView fanCountText;
    private TextView followCountText;
    private TextView titleNameText;
    private KGArcNetWorkImageview avatarImage1;
    private KGArcNetWorkImageview avatarImage2;
    private KGArcNetWorkImageview avatarImage3;
    private KGArcNetWorkImageview avatarImage4;
    private TextView sourceText;
    private ItalicTextView gradeText;
    private UserCenterProfile userInfo;

    private int loadState = 0;

    /**
     * Delivers worker results on the main looper; it holds the fragment weakly so queued messages
     * do not keep a destroyed fragment reachable and are dropped once it is collected.
     */
    private static class UiMessageHandler extends SafeHandler {
        private WeakReference<GuestUserinfoMainFragment> fragmentRef = null;

        public UiMessageHandler(Looper looper, GuestUserinfoMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<GuestUserinfoMainFragment>(fragment);
        }

        /**
         * Only the module-success case checks isAlive(); the other cases act on any fragment that
         * is still referenced.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            switch (msg.what) {
                // Reports that the plugin module named in obj loaded successfully.
                case MSG_GET_USER_BITMAP: {
                    if (fragmentRef.get().isAlive()) {
                        fragmentRef.get().onModuleLoaded((String) msg.obj, true);
                    }
                    break;
                }
                // Reports a failed or unknown plugin module, with its package name in obj.
                case MSG_LOAD_FAIL: {
                    fragmentRef.get().onModuleLoaded((String) msg.obj, false);
                    break;
                }
                case MSG_SHOW_NO_NET: {
                    fragmentRef.get().showErrorView();
                    break;
                }
                // Grade data for the logged-in user came back, so the progress dialog opened on
                // the grade click is closed and the grade page opens.
                case MSG_SHOW_GRADE_DETAIL: {
                    fragmentRef.get().dismissProgressDialog();
                    MessageNavigator.openWebPage(fragmentRef.get().getContext(),
                            MvPreferences.USER_GRADE_URL, com.zaltatro.common.R.string.kg_user_grade_title);
                    break;
                }
                case MSG_GRADE_LOAD_FAIL: {
                    fragmentRef.get().dismissProgressDialog();
                    fragmentRef.get().showFailToast("数据加载失败,请稍后再试!");
                    break;
                }
                // obj carries the star flag, arg1 the star singer id and arg2 the grade, where -1
                // means no grade was fetched.
                case MSG_UPDATE_GRADE: {
                    Boolean isStar = (Boolean) msg.obj;
                    int singerId = msg.arg1;
                    int grade = msg.arg2;
                    fragmentRef.get().updateGrade(isStar, singerId, grade);
                    break;
                }
                // obj is the profile; arg1 is 0 when no star-vip data was ready, 1 for a star and
                // 2 for a non-star, and arg2 is the star id.
                case MSG_SHOW_ALL: {
                    fragmentRef.get().showUserInfo((UserCenterProfile) msg.obj, msg.arg1, msg.arg2);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Receives bottom-bar singer callbacks, holding the fragment weakly and ignoring calls once it
     * is gone or no longer alive.
     */
    private static class SingerClickListener implements GuestPageBottomBar.SingerClickListener {
        private WeakReference<GuestUserinfoMainFragment> fragmentRef = null;

        public SingerClickListener(GuestUserinfoMainFragment fragment) {
            fragmentRef = new WeakReference<GuestUserinfoMainFragment>(fragment);
        }

        /**
         * Opens the singer detail page only when updateGrade has stored a singer id above 0; the
         * long id is narrowed to int for the bundle.
         */
        @Override
        public void onSingerClick() {
            if (fragmentRef.get() == null) {
                return;
            }
            GuestUserinfoMainFragment fragment = fragmentRef.get();
            if (!fragment.isAlive()) {
                return;
            }
            if (fragment.singerId > 0) {
                Bundle bd = new Bundle();
                bd.putInt("singer_id_search", (int) fragment.singerId);
                // This writes into the guest fragment's own arguments, not into the bundle handed
                // to the singer page.
                fragment.getArguments().putString("key_custom_identifier", "歌手");
                fragment.startFragment(SingerDetailFragment.class, bd);
            }
        }

        /**
         * Forwards a follow change from the bottom bar as follow events for the stored singer and
         * this guest user.
         */
        @Override
        public void onFollowStateChanged(int followState) {
            if (fragmentRef.get() == null) {
                return;
            }
            GuestUserinfoMainFragment fragment = fragmentRef.get();
            if (!fragment.isAlive()) {
                return;
            }
            if (fragment.singerId > 0) {
                UserInfoUtils.postFollowEvents(followState, fragment.singerId,
                        fragment.userId);
            }
        }

    }

    /**
     * Handles work queued from the main thread; like the UI handler it keeps only a weak reference
     * to the fragment.
     */
    private static class BackgroundMessageHandler extends SafeHandler {
        private WeakReference<GuestUserinfoMainFragment> fragmentRef = null;

        public BackgroundMessageHandler(Looper looper, GuestUserinfoMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<GuestUserinfoMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            switch (msg.what) {
                // Loads a plugin module by package name; its outcome returns through the UI
                // handler.
                case BG_MSG_PRELOAD_MODULE: {
                    fragmentRef.get().loadPluginModule((String) msg.obj);
                    break;
                }
                case BG_MSG_CLEAR_CONNECTION: {
                    AccountUtils.clearConnection(KGApplication.getContext());
                    break;
                }
                case BG_MSG_LOAD_INFO: {
                    fragmentRef.get().loadUserInfo();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("vz-test", "BackGroundHandler end");
                    }
                    break;
                }
                // Always passes the logged-in user's id, so fetchGradeInfo takes its path that
                // opens the grade page or reports failure.
                case BG_MSG_FETCH_USER_GRADE: {
                    fragmentRef.get().fetchGradeInfo(UserPrefs.getValidUserId());
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Title-bar overflow menu; the item ids 0 and 1 added here are the ones onPopMenuItemClick
     * dispatches on.
     */
    private TitleDelegate.ListDelegate menuDelegate = new TitleDelegate.ListDelegate() {

        @Override
        public void onCreatePopMenu(Menu menu) {
            menu.add(0, 0, 0,
                    com.zaltatro.common.R.string.kg_user_info_header_pop_menu_black_list).setIcon(
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_black_list);
            menu.add(0, 1, 0,
                    com.zaltatro.common.R.string.kg_user_info_header_pop_menu_report).setIcon(
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_pop_report);
        }

        @Override
        public void onPopMenuButtonClick(View view) {
        }

        // Both actions are delegated to the bottom bar, which already holds the guest user id.
        @Override
        public void onPopMenuItemClick(MenuItem item) {
            int id = item.getItemId();

            if (id == 0) {
                bottomBar.showBlacklistDialog();
            } else if (id == 1) {
                bottomBar.openReportPage();
            }
        }
    };

    /**
     * Local broadcast receiver registered in onActivityCreated and unregistered in onDestroyView.
     */
    private final BroadcastReceiver userStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A logout closes the page outright.
            if ("com.zaltatro.android.user_logout".equals(action)) {
                finish(true);
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                if (UserPrefs.getValidUserId() == userId) {
                    finish();
                }
            }
        }
    };

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bgj, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads arguments, builds handlers and views, then starts listening for broadcasts and events;
     * the arguments must be read first because initViews hands userId, source and dependInfo to
     * the bottom bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setInvokeFragmentFirstStartBySelf();

        // Defaults to -1 when absent, which the check below turns into an immediate finish.
        userId = getArguments().getLong("guest_user_id", -1);
        source = getArguments().getInt("source", 0);
        fromSource = getArguments().getInt("from_source", 0);
        fromChatFragment = getArguments().getBoolean(ChatFragment.KEY_FROM_CHAT, false);

        // Returning here skips handler creation, view setup, receiver and EventBus registration,
        // and onDestroyView copes with that through its bottomBar null check.
        if (userId <= 0) {
            finish(true);
            return;
        }

        // Chat dependency data is used only when the page was opened with source 5 and the extra
        // is present.
        if (source == 5 && getArguments().containsKey("chat_depend_info")) {
            dependInfo = (MsgChatDependInfo) getArguments().getSerializable("chat_depend_info");
        }

        // Both handlers exist before initViews so the retry and grade clicks wired there can post
        // to them.
        backgroundHandler = new BackgroundMessageHandler(getWorkLooper(), this);
        uiHandler = new UiMessageHandler(Looper.getMainLooper(), this);

        // The title bar comes first so the menu delegate is in place before any view is bound.
        initTitleBar();
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerLocalReceiver(userStateReceiver, intentFilter);

        DisplayUtils.initStatusBar(getActivity());
        if (!UserPrefs.isOnlineMode()) {
            DisplayUtils.showOfflineModeDialog(getActivity());
        }
        // Registers the onEvent and onEventMainThread methods below for follow-state events.
        EventBus.getDefault().register(this);
        loadBlurBackground();
    }

    // Blurs the skin's menu bitmap and shows it as the page background
    private void loadBlurBackground() {
        // Any earlier pipeline is cancelled first so a skin change cannot let an older blur
        // overwrite a newer one.
        cancelBackgroundLoad();
        // The skin bitmap is read immediately on the calling thread; a null bitmap ends the chain
        // with nothing shown.
        backgroundSubscription = Observable.just(SkinManager2.getInstance().getBitmap(SkinResourceType.MENU))
                .filter(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        return bitmap != null;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // iconSize is the 20dp value from initViews, so the bitmap is shrunk and
                        // quickly blurred to that size as a cheap first pass.
                        Bitmap scaled = ImageUtil.scaleDown(bitmap, iconSize);
                        return BitmapUtil.fastBlur(scaled, iconSize);
                    }
                })
                .filter(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        return bitmap != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // Shows the coarse blur at once on the main thread and passes the same
                        // bitmap on for the heavier blur.
                        setBackgroundBitmap(bitmap);
                        return bitmap;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // Second, stronger blur with radius 100 on an io thread; its result
                        // replaces the coarse one in onNext.
                        return BlurUtils.blur(getContext(), bitmap,
                                100);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Bitmap>() {
                    // Completion and errors are ignored, so a failed blur just leaves whichever
                    // background was set last.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        setBackgroundBitmap(bitmap);
                    }
                });
    }

    /**
     * Unsubscribes only a live subscription; calling it with none pending does nothing.
     */
    private void cancelBackgroundLoad() {
        if (backgroundSubscription != null && !backgroundSubscription
                .isUnsubscribed()) {
            backgroundSubscription.unsubscribe();
        }
    }

    /**
     * Starts both loads once the fragment is first shown; the removeMessages call keeps a single
     * profile load queued.
     */
    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        backgroundHandler.removeMessages(BG_MSG_LOAD_INFO);
        backgroundHandler.sendEmptyMessage(BG_MSG_LOAD_INFO);

        // Runs in parallel with the queued profile load; whichever finishes second posts the grade
        // data.
        loadFollowInfo();
    }


    /**
     * A count update for this user resets the follow status to 0, but only after a valid profile
     * has been bound.
     */
    public void onEventMainThread(UserCount userCount) {
        if (userCount != null && userCount.getUserId() == userId) {
            if (userInfo != null && userInfo.getGender() == 1) {
                userInfo.setUserType(0);
                bottomBar.setFollowStatus(0);
            }
        }
    }

    /**
     * Applies the follow state carried in the pair's index to this user's profile and bottom bar;
     * this also catches the pair posted by onEvent below.
     */
    public void onEventMainThread(IdCountPair idCount) {
        DebugLog.d("xinshen_singer", "main: onEventMainThread mGuestUserid = " + userId +
                ", getUserId() = " + idCount.getUserId());
        if (idCount.getUserId() == userId) {
            if (userInfo != null) {
                userInfo.setUserType(idCount.getIndex());
                bottomBar.setFollowStatus(idCount.getIndex());
            }
        }
    }

    /**
     * Delivered on the posting thread, so UI changes go through runOnUiThread; the event is only
     * acted on for this page's star singer after a profile is bound.
     */
    public void onEvent(final SingerFollowEvent event) {
        if (event != null) {
            if (event.getSingerId() == singerId && singerId > 0 && userInfo != null) {
                // A handled event already carries the resolved follow state, so it is only shown
                // here.
                if (event.isHandled()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            userInfo.setUserType(event.getFollowFocus());
                            bottomBar.setFollowStatus(event.getFollowFocus());
                        }
                    });
                    if(DebugLog.DEBUG) {
                        DebugLog.d("xinshen_singer", "main: onEvent followFocus = " + event.getFollowFocus());
                    }
                } else {
                    // Unhandled: the new state is computed from the current bottom-bar status,
                    // broadcast as IdCountPair and ActionRecord, and the event is marked handled
                    // so other receivers just display it.
                    int followFocus = UserInfoUtils.updateFollowState(event,
                            bottomBar.getFollowStatus(), userId);
                    EventBus.getDefault().post(
                            new IdCountPair(userId, 1, followFocus));
                    EventBus.getDefault().post(
                            new ActionRecord(0, userId, followFocus));
                    event.setHandled(true).setFollowFocus(followFocus);
                }
                if(DebugLog.DEBUG) {
                    DebugLog.d("xinshen_singer", "main: onEvent = " + event.toString());
                }
            }
        }
    }

    /**
     * Releases the receiver, blur pipeline and dialog, then clears both handlers' queues so no
     * late message reaches a dead view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastHelper.unregisterLocalReceiver(userStateReceiver);
        cancelBackgroundLoad();
        dismissProgressDialog();
        // bottomBar is null only when onActivityCreated finished early, in which case the handlers
        // and EventBus registration were never set up either.
        if (bottomBar == null) {
            return;
        }
        bottomBar.release();

        uiHandler.removeCallbacksAndMessages(null);

        backgroundHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides search and queue, shows the overflow menu wired to menuDelegate, and makes the title
     * bar translucent over the blurred background.
     */
    private void initTitleBar() {
        enablePlayModeDelegate();
        enableTitleDelegate(null);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setQueueVisible(false);
        getTitleDelegate().setMenuVisible(true);
        getTitleDelegate().setListDelegate(menuDelegate);
        initDelegates();
        getTitleDelegate()
                .setTitleBarBackground(com.zaltatro.common.R.drawable.common_title_bar_translucent_bg);
        getTitleDelegate().setTitleStyle(1);
    }

    /**
     * A skin change swaps the title bar background again and rebuilds the blur from the new skin's
     * menu bitmap.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate()
                .setTitleBarBackground(com.zaltatro.common.R.drawable.common_title_bar_translucent_bg);
        loadBlurBackground();
    }

    /**
     * Binds the views, wires every click target to this fragment, and builds the bottom bar into
     * the profile container.
     */
    private void initViews() {
        backgroundImage = (ImageView) findViewById(R.id.e85);
        // Pixel size of 20dp; loadBlurBackground scales and blurs to this size, so it must be set
        // before that runs.
        iconSize = DisplayUtils.dip2px(getContext(), 20);

        progressView = findViewById(R.id.c6p);
        progressView.setVisibility(View.VISIBLE);
        loadingView = $(R.id.c6z);
        errorLayout = (LinearLayout) findViewById(R.id.d5n);
        retryButton = (Button) findViewById(R.id.ml);
        // Retry refuses to reload without a network or in offline mode; otherwise it shows the
        // loading state and restarts both loads as onFragmentFirstStart does.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.c2a);
                    return;
                }
                if (!UserPrefs.isOnlineMode()) {
                    DisplayUtils.showOfflineModeDialog(getActivity());
                    return;
                }
                errorLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                // Removing first keeps only one profile load queued after repeated taps.
                backgroundHandler.removeMessages(BG_MSG_LOAD_INFO);
                backgroundHandler.sendEmptyMessage(BG_MSG_LOAD_INFO);
                loadFollowInfo();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onRetryClick(v);
            }
        });

        avatarView = (KGCircularImageViewWithLabel) findViewById(R.id.e6y);
        gradeText = (ItalicTextView) findViewById(R.id.e6x);
        gradeText.setOnClickListener(this);

        nicknameText = (TextView) findViewById(R.id.e8b);
        signatureText = (TextView) findViewById(R.id.an);
        
        profileEntry = (TextView) findViewById(R.id.a3h);
        profileEntry.setOnClickListener(this);
        ViewGroup profileContainer = (ViewGroup) $(R.id.e7e);
        profileContainer.setOnClickListener(this);

        tabOne = findViewById(R.id.bti);
        tabTwo = findViewById(R.id.bt8);
        tabThree = findViewById(R.id.bt5);
        tabFour = findViewById(R.id.btv);

        nameCopyText = (TextView) findViewById(R.id.dsp);
        fanCountText = (TextView) findViewById(R.id.azv);
        followCountText = (TextView) findViewById(R.id.oi);
        titleNameText = (TextView) findViewById(R.id.eay);
        avatarImage1 = (KGArcNetWorkImageview) findViewById(R.id.dsn);
        avatarImage2 = (KGArcNetWorkImageview) findViewById(R.id.azu);
        avatarImage3 = (KGArcNetWorkImageview) findViewById(R.id.oh);
        avatarImage4 = (KGArcNetWorkImageview) findViewById(R.id.eax);
        sourceText = (TextView) findViewById(R.id.brk);
        int sourceColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        sourceColor = SkinColorUtils.withAlpha(sourceColor, 0.8f);

        // Appending "" makes the label a string even when getSourceLabel returns null, which then
        // shows as "null".
        sourceText.setText(SourceLabel.getSourceLabel(fromSource) + "");
        sourceText.setTextColor(sourceColor);
        Space space = (Space) $(R.id.bsd);
        DisplayUtils.setStatusBarSpace(space, getContext());

        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);

        // The bottom bar gets the guest id, the source and the work looper, and is placed as the
        // last child of the profile container.
        bottomBar = GuestPageBottomBar.newInstance(userId, source, this, getWorkLooper());
        bottomBar.setmBISource(0);
        bottomBar.setIsFromChatFragment(fromChatFragment);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DisplayUtils.dip2px(getContext(), 24);
        bottomBar.setLayoutParams(layoutParams);
        bottomBar.setShowKsong(false);
        if (dependInfo != null) {
            bottomBar.setDependInfo(dependInfo);
        }

        // Adding at getChildCount() places the bar after every existing child.
        profileContainer.addView(bottomBar, profileContainer.getChildCount());
    }

    /**
     * Routes clicks on the profile area, the four tabs and the grade badge.
     */
    public void handleClick(View view) {
        // Every click is ignored until showUserInfo has bound a profile.
        if (userInfo == null) {
            return;
        }
        switch (view.getId()) {
            // Both the container and its entry text open the full user info activity.
            case R.id.e7e:
            case R.id.a3h: {
                Intent intent = new Intent();
                intent.setClass(getContext(), OtherUserInfoActivity.class);
                intent.putExtra("uid", userId);
                Bundle bundle = getArguments();
                if (bundle != null) {
                    // getInt returns 0 for a missing key, so both types fall back to 0 when the
                    // caller did not pass them.
                    intent.putExtra("key_smp_type", bundle.getInt("key_smp_type"));
                    intent.putExtra("key_svip_type", bundle.getInt("key_svip_type"));
                }
                startActivity(intent);
                break;
            }
            // The first tab opens the newest user-center fragment with the bound profile and
            // source.
            case R.id.bti: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("personal_info", userInfo);
                bundle.putInt("source", source);
                startFragmentSafely(getNewestCenterClass(), bundle);
                break;
            }
            case R.id.bt8: {
                openFanxingProfile(false);
                break;
            }
            case R.id.bt5: {
                startKtvZone(false);
                break;
            }
            case R.id.btv: {
                handleBlankAction(false);
                break;
            }
            // The grade badge needs a network and online mode; a logged-in user gets a progress
            // dialog until the grade message arrives.
            case R.id.e6x: {
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.c2a);
                    return;
                }
                if (!UserPrefs.isOnlineMode()) {
                    DisplayUtils.showOfflineModeDialog(getActivity());
                    return;
                }
                // Without a login the login screen opens instead of fetching the grade.
                if (UserPrefs.isLogin()) {
                    showProgressDialog();
                    backgroundHandler.removeMessages(BG_MSG_FETCH_USER_GRADE);
                    backgroundHandler.sendEmptyMessage(BG_MSG_FETCH_USER_GRADE);
                } else {
                    Intent intent = new Intent(getContext(),
                            KgUserLoginAndRegActivity.class);
                    getContext().startActivity(intent);
                    getContext().overridePendingTransition(R.anim.d, R.anim.f);
                }
                // The click is traced for both the logged-in and logged-out paths, but not when
                // the network or offline check returned early.
                StatisticsEvent event = new StatisticsEvent(
                        getApplicationContext(), EasyTraceEvent.USER_GRADE_LOGO_CLICK);
                event.setFo(
                        "侧边栏/个人信息页/我的好友/好友信息页")
                        .setSvar1("我的好友页/等级logo");
                BackgroundServiceUtil.trace(event);
                break;
            }
        }
    }

    /**
     * Runs on the work looper: fetches the profile synchronously, marks it loaded, waits for first
     * start, then posts either the full profile or the error view.
     */
    private void loadUserInfo() {
        userInfoLoaded = false;
        fetchedUserInfo = null;
        UserInfoFetcher http = new UserInfoFetcher();
        // A null result or any profile whose getGender() is not 1 is treated below as a failed
        // load.
        fetchedUserInfo = http.fetchUserInfoById(userId, 1, 0);
        userInfoLoaded = true;
        waitForFragmentFirstStart();

        // The profile is shown only when getGender() returns 1; every other outcome shows the
        // error view.
        if (fetchedUserInfo != null && fetchedUserInfo.getGender() == 1) {
            Message msg = new Message();
            msg.what = MSG_SHOW_ALL;
            msg.obj = fetchedUserInfo;
            // Star data is attached only if loadFollowInfo already finished with a star-vip
            // result; otherwise arg1 stays 0 and loadFollowInfo posts the grade itself later.
            if (followInfoLoaded && followInfo != null && followInfo
                    .isStarVip()) {
                // 1 marks a star and 2 a non-star, so showUserInfo can tell both apart from 0,
                // which means no star data.
                msg.arg1 = followInfo.isStar(userId) ? 1 : 2;
                msg.arg2 = followInfo.getStarId(userId);
                // Only a non-star gets a grade; it is stored in gradeValue, which showUserInfo
                // reads on the main thread.
                if (msg.arg1 == 2) {
                    UserGradeProtocol.UserGradeResult result = fetchGradeInfo(userId);
                    if (result.status == 1) {
                        gradeValue = result.grade;
                    }
                }
            }
            // The profile is posted to the UI before it is written to the cache.
            uiHandler.sendMessage(msg);
            saveUserInfo(fetchedUserInfo);
        } else {
            uiHandler.sendEmptyMessage(MSG_SHOW_NO_NET);
        }
    }

    /**
     * Fetches star-vip status on an executor thread, in parallel with the profile load queued on
     * the work looper.
     */
    private void loadFollowInfo() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Clearing flag and result first stops the profile loader from using a previous
                // run's status during a retry.
                followInfoLoaded = false;
                followInfo = null;
                StarVipApi api = new StarVipApi();
                followInfo = api.fetchStarVipStatus(String.valueOf(userId));
                followInfoLoaded = true;
                waitForFragmentFirstStart();

                // Posts the grade update only when the profile already loaded with getGender() 1;
                // otherwise loadUserInfo carries the star data in its own message.
                if (followInfo != null && followInfo.isStarVip() && userInfoLoaded && fetchedUserInfo != null
                        && fetchedUserInfo.getGender() == 1) {
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATE_GRADE;
                    msg.obj = followInfo.isStar(userId);
                    msg.arg1 = followInfo.getStarId(userId);
                    msg.arg2 = -1;
                    // A star shows a singer entry instead of a grade, so the grade is fetched only
                    // for non-stars. arg2 stays -1 when the fetch fails.
                    if (!followInfo.isStar(userId)) {
                        UserGradeProtocol.UserGradeResult result = fetchGradeInfo(userId);
                        if (result.status == 1) {
                            msg.arg2 = result.grade;
                        }
                    }
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * Fetches a grade synchronously; when the id is the logged-in user's it also caches the result
     * and posts either the grade page or the failure toast.
     */
    private UserGradeProtocol.UserGradeResult fetchGradeInfo(long userId) {
        UserGradeProtocol http = new UserGradeProtocol();
        UserGradeProtocol.UserGradeResult result = http.fetchGrade(userId);
        // For a guest who is not the logged-in user only the result is returned, and callers read
        // status 1 as success.
        if (userId == UserPrefs.getValidUserId()) {
            if (result.status == 1) {
                AudioEffectPreferences.getInstance().setUserGradeDatas(UserPrefs.getValidUserId(),
                        result.toString());
                uiHandler.removeMessages(MSG_SHOW_GRADE_DETAIL);
                uiHandler.sendEmptyMessage(MSG_SHOW_GRADE_DETAIL);
            } else {
                uiHandler.removeMessages(MSG_GRADE_LOAD_FAIL);
                uiHandler.sendEmptyMessage(MSG_GRADE_LOAD_FAIL);
            }
        }
        return result;
    }

    /**
     * Saves the profile to the user info cache and, when names or friend status differ from the
     * cached copy, resets the follow and fans timestamps and posts a DataHolder.
     */
    private void saveUserInfo(final UserCenterProfile userInfo) {
        String userIdStr = String.valueOf(userInfo.getUserId());
        String[] oldInfo = UserInfoCache.getNickNames(userIdStr, source);
        boolean hasChanged = false;
        // No cached names counts as a change; otherwise a non-null nickname that differs from
        // cached slot 0, 1 or 2 does, so cached {"a","b","c"} against new names "a","x","c" is a
        // change.
        if (oldInfo == null
                || (userInfo.getFxNickName() != null && !userInfo.getFxNickName()
                .equals(oldInfo[0]))
                || (userInfo.getKNickName() != null && !userInfo.getKNickName()
                .equals(oldInfo[1]))
                || (userInfo.getTargetNickName() != null && !userInfo.getTargetNickName()
                .equals(oldInfo[2]))) {
            hasChanged = true;
        }

        // A friend status that differs from the cached value also counts as a change.
        if (userInfo.getFriendStatus() != UserInfoCache.getFriendStatus(userIdStr)) {
            hasChanged = true;
        }

        UserInfoCache.save(userInfo);
        // Zeroing both update times forces the follow and fans lists to refresh on their next
        // load.
        if (hasChanged) {
            PreferenceManager2.getInstance().setFollowUpdateTime(0L);
            PreferenceManager2.getInstance().setFansUpdateTime(0L);
            EventBus.getDefault().post(new DataHolder(userInfo));
        }
    }


    /**
     * Hides the spinner and shows the retry layout over the loading area.
     */
    private void showErrorView() {
        progressView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Main-thread binding of a fetched profile; isStar and singerId follow the encoding of
     * MSG_SHOW_ALL.
     */
    private void showUserInfo(UserCenterProfile curUser, int isStar, int singerId) {
        if (curUser != null && curUser.getGender() == 1) {
            progressView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            userInfo = curUser;
            bottomBar.setFollowStatus(curUser.getUserType());
            bottomBar.setmIconUrl(curUser.getTargetPic());
            bottomBar.setmNickName(curUser.getTargetNickName());
            bindUserInfo(userInfo);

            // isStar 0 means no star data arrived with the profile, so the grade is left for
            // MSG_UPDATE_GRADE.
            if (isStar > 0) {
                updateGrade(isStar == 1, singerId, gradeValue);
            }
            CommentLevelBadge badge = new CommentLevelBadge();
            badge.bindIconWithLevel(curUser.getVipType(), curUser.getMType(),
                    (ImageView) findViewById(R.id.azl),
                    (ImageView) findViewById(R.id.az2), curUser.getYType(), false,
                    curUser.getSVIPExtInfo());
        } else {
            progressView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header texts and loads all five images, then wires the avatar to open full screen.
     */
    private void bindUserInfo(final UserCenterProfile userInfo) {
        if (userInfo != null && userInfo.getGender() == 1) {
            nicknameText.setText(userInfo.getTargetNickName());
            SpannableString levelSpan = UserInfoUtils.buildLevelIconSpan(getContext(), userInfo.getFriendStatus());
            if (levelSpan != null) {
                nicknameText.append(levelSpan);
            }
            // The signature row shows getAvatarUrl() and is hidden when it is empty.
            String signature = userInfo.getAvatarUrl();
            if (StringUtils.isEmpty(signature)) {
                signatureText.setVisibility(View.GONE);
            } else {
                signatureText.setText(signature);
            }

            nameCopyText.setText(userInfo.getTargetNickName());
            fanCountText.setText(userInfo.getFxNickName());
            followCountText.setText(userInfo.getKNickName());
            titleNameText.setText(userInfo.getTargetNickName());

            // Each image shows the same placeholder until Glide finishes, and it stays when the
            // URL fails.
            com.bumptech.glide.Glide.with(this).load(userInfo.getTargetPic()).placeholder(R.drawable.e72).into(avatarImage1);
            com.bumptech.glide.Glide.with(this).load(userInfo.getFxPic()).placeholder(R.drawable.e72).into(avatarImage2);
            com.bumptech.glide.Glide.with(this).load(userInfo.getKPic()).placeholder(R.drawable.e72).into(avatarImage3);
            com.bumptech.glide.Glide.with(this).load(userInfo.getTargetPic()).placeholder(R.drawable.e72).into(avatarImage4);
            com.bumptech.glide.Glide.with(this).load(userInfo.getTargetPic()).placeholder(R.drawable.e72).into(avatarView);

            // The avatar opens full screen with its URL, or with the placeholder resource when the
            // URL is empty.
            avatarView.setOnClickListener(new View.OnClickListener() {
                public void onAvatarClick(View v) {
                    Intent intent = new Intent(getContext(), FullScreenActivity.class);
                    if (!TextUtils.isEmpty(userInfo.getTargetPic())) {
                        intent.putExtra("url", userInfo.getTargetPic());
                    } else {
                        intent.putExtra("res_id", R.drawable.e72);
                    }
                    startActivity(intent);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onAvatarClick(v);
                }
            });
        }
    }

    /**
     * Shows the star badge, the clamped grade for non-stars, and the singer entry for stars with a
     * positive singer id.
     */
    public void updateGrade(Boolean isStar, int singerId, int grade) {
        MessageCenterUtils.setBadge(getContext(), nicknameText,
                isStar);

        // -1 means no grade and leaves the badge hidden; other values are clamped to 0..99, so 150
        // shows as 99 and -5 as 0.
        if (!isStar && grade != -1) {
            grade = grade > 99 ? 99 : grade;
            grade = grade < 0 ? 0 : grade;
            gradeText.setText(getString(
                    com.zaltatro.common.R.string.kg_navigation_user_grade_info_fmt_grade,
                    grade));
            // Single-digit grades such as 7 get the extra right margin from the dimension
            // resource.
            if (grade < 10) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) gradeText.getLayoutParams();
                layoutParams.rightMargin = (int) getResources()
                        .getDimension(com.zaltatro.common.R.dimen.user_grade_right_margin);
                gradeText.setLayoutParams(layoutParams);
            }
            gradeText.setVisibility(View.VISIBLE);
        }
        if(DebugLog.DEBUG) {
            DebugLog.d("xinshen_singer", "main: isStarVip = " + isStar + ", starSingerId = " + singerId);
        }

        // Any non-star or singer id of 0 or less clears the stored id, which also disables the
        // singer click and follow events.
        if (isStar && singerId > 0) {
            this.singerId = singerId;
            bottomBar.setSingerViewShow(true);
        } else {
            this.singerId = 0;
            bottomBar.setSingerViewShow(false);
        }
        // A new listener is attached on every call; it reads singerId from the fragment when
        // clicked.
        SingerClickListener singerClickListener = new SingerClickListener(this);
        bottomBar.setSingerClickListener(singerClickListener);
    }

    /**
     * Skips a null class or bundle and logs, rather than throws, any failure while starting the
     * fragment.
     */
    private void startFragmentSafely(Class fragment, Bundle bundle) {
        if (fragment == null || bundle == null) {
            return;
        }
        try {
            startFragment(fragment, bundle);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Opens the routed profile page with this user's id, nickname and picture from the bound
     * profile.
     */
    private void openFanxingProfile(boolean hasShowPluginDialog) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromKgGuest", true);
        bundle.putLong("target_user_id", userId);
        bundle.putString("guest_nick_name", userInfo.getFxNickName());
        bundle.putString("guest_pic", userInfo.getFxPic());
        
        ActivityRouter.getInstance().startActivity(getActivity(), 364476874, bundle);
    }
    

    private void handleBlankAction(boolean hasShowPluginDialog) {
    }
    

    /**
     * Waits for the KTV module's dialog factory, then opens the zone home or the blank zone page
     * based on getYType().
     */
    private void startKtvZone(boolean hasShowPluginDialog) {
        KtvModuleManager.observeModule("GuestUserinfoMainFragment.java#startChangeGuestFragment")
                .subscribe(new Action1<KtvDialogFactory>() {
                    @Override
                    public void call(KtvDialogFactory dialogFactory) {
                        KtvTarget ktvTarget = dialogFactory.getKtvTarget();
                        Bundle bundle = new Bundle();
                        // getYType() of 0 or more opens the zone home with the profile and player
                        // id; a negative value opens the blank page.
                        if (userInfo.getYType() >= 0) {
                            bundle.putSerializable("personal_info", userInfo);
                            bundle.putLong("zone_player_id", userInfo.getUserId());
                            bundle.putInt("comeFrom", 1);
                            ktvTarget.startFragment("ZoneHomeFragment", bundle);
                        } else {
                            // The blank page reads the profile under "personalInfo", not the
                            // "personal_info" key used for the home page.
                            bundle.putSerializable("personalInfo", userInfo);
                            ktvTarget.startFragment("ZoneBlankFragment", bundle);
                        }
                    }
                }, new EmptyCallback());
    }
    

    private Class getNewestCenterClass() {
        return NewestUserCenterMainFragment.class;
    }

    /**
     * Main-thread result of loadPluginModule: records state 2 or 3 for the matching module and
     * reopens its page on success.
     */
    private void onModuleLoaded(final String packageName, boolean success) {
        if (net.wequick.small.g_2.ANDROIDFANXING.a().equals(packageName)) {
            fanxingState = success ? 2 : 3;
            if (success) {
                // The page reopens only if the progress dialog is still up, so a dialog the user
                // already dismissed cancels the navigation.
                if (isProgressDialogShowing()) {
                    openFanxingProfile(true);
                }
            } else {
                showToastText("看模块加载失败");
            }
        } else if (net.wequick.small.g_2.ANDROIDKTV.a().equals(packageName)) {
            ktvState = success ? 2 : 3;
            if (success) {
                if (isProgressDialogShowing()) {
                    startKtvZone(true);
                }
            } else {
                showToastText("唱模块加载失败");
            }
        }

        // The dialog is closed for every outcome, including an unknown package name.
        this.dismissProgressDialog();
    }

    /**
     * Runs on the work looper: marks the matching module as loading, loads it, and reports the
     * result to the UI handler.
     */
    private void loadPluginModule(final String packageName) {
        int state = 0;

        if (net.wequick.small.g_2.ANDROIDFANXING.a().equals(packageName)) {
            fanxingState = 1;
            state = 1;
        } else if (net.wequick.small.g_2.ANDROIDKTV.a().equals(packageName)) {
            ktvState = 1;
            state = 1;
        }

        // state stays 0 for a package name that matches neither module, which reports a failure at
        // once.
        if (state != 0) {
            boolean result = false;
            final ModuleInfo modInfo = ModuleInfo.fromPackageName(packageName);
            if (modInfo != null) {
                result = CrashReporter.getInstance(getActivity()).loadModule(modInfo);
            }
            if (DebugLog.DEBUG) {
                DebugLog.warn("dex", "result:" + result);
            }
            // Free space and the derived cleanSize feed only the debug log and do not affect the
            // result.
            int freeSpaceSize =
                    (int) (DeviceInfo2.getFreeSpace() / 1024);
            int cleanSize = 10 - freeSpaceSize;
            if (DebugLog.DEBUG) {
                DebugLog.info("dex", "cleanSize:" + cleanSize);
            }
            // The success code is MSG_GET_USER_BITMAP, which the UI handler routes to
            // onModuleLoaded with success true.
            if (result) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_GET_USER_BITMAP, packageName));
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_LOAD_FAIL, packageName));
            }
        } else {
            // An unknown package also reaches onModuleLoaded, where it matches no module and only
            // the dialog is closed.
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_LOAD_FAIL, packageName));
        }
    }

    /**
     * Ignores null or recycled bitmaps, so a bitmap freed before the main thread sees it is
     * skipped rather than drawn.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (backgroundImage != null) {
            backgroundImage.setBackgroundDrawable(BitmapUtil.toDrawable(bitmap));
        }
    }

    /**
     * Shared click entry for views wired to this fragment; tracking failures are swallowed so the
     * click is always handled.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
