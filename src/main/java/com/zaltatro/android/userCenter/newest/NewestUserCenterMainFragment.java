/*
 * Shows a user's profile page, either the signed-in user's own page or another user's guest page,
 * with a header, a title bar and three swipeable content tabs. readArguments fills the user id,
 * names and statuses from arguments, and from a per-user JSON cache when one exists, so the header
 * can be drawn before any network result. loadUserInfo then fetches the profile on an io thread
 * and applies it on the main thread to the header presenter, the title, the floating entries and
 * the child tabs, creating the tabs if they do not exist yet. Scroll callbacks from the sticky
 * layout drive the title fade, tab and title visibility, and the mini game widget. EventBus events
 * and local broadcasts keep the cached entity and header in step, and onDestroyView clears the
 * subscription managers, the receiver and the presenters.
 */
package com.zaltatro.android.userCenter.newest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.pair.AppEvent;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.entity.IntHolder;
import com.zaltatro.android.app.flexowebview.event.KumiChangeEvent;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.animation.AnimationCallback;
import com.zaltatro.android.app.minigame.animation.AnimationItem;
import com.zaltatro.android.app.minigame.animation.DogAnimPlaceholder;
import com.zaltatro.android.app.minigame.animation.DogAnimView;
import com.zaltatro.android.app.minigame.cache.loader.GiftCacheManager;
import com.zaltatro.android.app.minigame.home.tab.dog.DogGameCode;
import com.zaltatro.android.app.minigame.home.tab.dog.KgDogGameFragment;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.ReportDetailActivity;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.tabting.follow.mine.UnreadStamp;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.denpant.AvatorPendantManager;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.event.DenpantChangeEvent;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.friend.FriendRemarkHelper;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.musiccircle.widget.DynamicSelectionDialog;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistInfo;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.qrcodescan.QRCodeScanFragment;
import com.zaltatro.android.qrcodescan.UserQRCodeFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.avatar.AvatarChangeEvent;
import com.zaltatro.android.userCenter.avatar.AvatarPopup;
import com.zaltatro.android.userCenter.avatar.AvatarTipPopup;
import com.zaltatro.android.userCenter.contacts.ContactsSection;
import com.zaltatro.android.userCenter.presenter.UserPresenter;
import com.zaltatro.android.userCenter.presenter.UserPresenterImpl;
import com.zaltatro.android.userCenter.event.CountEvent;
import com.zaltatro.android.userCenter.event.PagingEvent;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.userCenter.event.UserInfoEditEvent;
import com.zaltatro.android.userCenter.guesthead.GuestHeadController;
import com.zaltatro.android.userCenter.guesthead.GuestHeadDelegate;
import com.zaltatro.android.userCenter.guesthead.GuestHeadView;
import com.zaltatro.android.userCenter.guestpage.GuestPageState;
import com.zaltatro.android.userCenter.guestpage.songlist.PlaylistFilter;
import com.zaltatro.android.userCenter.invite.ContactUploadedEvent;
import com.zaltatro.android.userCenter.newest.task.ImageDownloader;
import com.zaltatro.android.userCenter.newest.entity.ZoneListState;
import com.zaltatro.android.userCenter.newest.event.AlbumIdHolder;
import com.zaltatro.android.userCenter.newest.event.BackgroundChangeEvent;
import com.zaltatro.android.userCenter.newest.event.BackgroundUpdateEvent;
import com.zaltatro.android.userCenter.newest.event.FollowStateEvent;
import com.zaltatro.android.userCenter.newest.event.PlaybackFlagEvent;
import com.zaltatro.android.userCenter.newest.event.RefreshJumpEvent;
import com.zaltatro.android.userCenter.newest.event.ShortcutClickEvent;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoApi;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoConfig;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoTrace;
import com.zaltatro.android.userCenter.newest.tuhao.event.TuHaoEvent;
import com.zaltatro.android.userCenter.newest.utils.PublishTipsHelper;
import com.zaltatro.android.userCenter.newest.view.StickyNavChildView;
import com.zaltatro.android.userCenter.newest.view.StickyNavLayout;
import com.zaltatro.android.userCenter.newest.view.UserCenterFragmentView;
import com.zaltatro.android.userCenter.photo.request.BackgroundUploader;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.OtherUserInfoActivity;
import com.zaltatro.android.useraccount.error.AccountErrorMapper;
import com.zaltatro.android.useraccount.model.FaceAuthStatusEvent;
import com.zaltatro.android.useraccount.model.UserAccountEvent;
import com.zaltatro.android.useraccount.model.UserInfoChangeEvent;
import com.zaltatro.android.useraccount.model.UserTabEvent;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.PlayerBarChangeEvent;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.UserInfo2;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.RelationStatusEvent;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userCenter.UserCount;
import com.zaltatro.common.userCenter.UserIdName;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.request.GuestUserInfoProtocol;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.userinfo.cache.BlackListProtocol;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.TraceUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.mymusic.LoseMusicStatistics;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.PrivacyChangedEvent;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 561269357)
@com.zaltatro.common.base.uiframe.FragmentConfig(showStatusBar = true, toolbarHeight = R.dimen.af5)
public class NewestUserCenterMainFragment extends DelegateFragment
        implements DelegateHelper.DelegateListener, UserCenterBaseFragment.UserCenterHost, UserCenterFragmentView {

    /**
     * Handed to the guest header controller as its relation-status listener in updateUserViews; it
     * holds the fragment only weakly, so the controller cannot keep a destroyed page alive.
     */
    private WeakFollowCallback mainHandlerRef;
    /**
     * Set to userId only in updateUserViews when a guest header controller exists, so it stays 0
     * on the owner page; isSameEventUser and WeakFollowCallback both ignore everything while it is
     * not positive.
     */
    private long followUserId;
    /**
     * Holds the y offset from the previous scroll callback. The new offset is compared with it to
     * tell the scroll direction, and it is also read by onScrollReset and by applyUser to decide
     * title visibility.
     */
    private int lastScrollY;
    /**
     * Measured in a runnable posted after the header root is built, so it is 0 until that runnable
     * has run, and any offset span derived from it is negative until then.
     */
    private int headerHeight;
    /**
     * Created lazily in initRecommendView for the recommendation section, and detached and nulled
     * both when the contacts are cleared and in onDestroyView.
     */
    private UserPresenter recFriendPresenter; //推荐好友
    GuestHeadView guestHeadPopup;
    private ContactsSection recommendView; //推荐好友
    private View contentView; //内容区域
    /**
     * Tab requested by the caller, with -1 meaning none. setupJumpSource may force it to 1, and
     * initSwipeTabs maps it to a page: 1 gives page 1, 4 or 5 give page 2, and anything else gives
     * page 0.
     */
    private int jumpTab;// 要跳转的tab
    /**
     * Set to 30dp in initScrollFade; while the scroll offset stays at or below it, the title and
     * its background are held fully transparent.
     */
    private int scrollThreshold;
    /**
     * Read only from the plain-argument branch of readArguments; when true and a user is signed
     * in, every successful load triggers the guest header's follow click.
     */
    private boolean needFollow;
    /**
     * Makes showGuideIfNeeded do its work once per fragment instance, even though it is called
     * after every successful load.
     */
    private boolean guideShown;  //引导弹窗是否已经显示
    private boolean showContentOnScroll;
    private int currentTab; //当前tab位置
    /**
     * Rank fetched on the first successful load; later loads on a guest page reuse it instead of
     * asking the rank API again.
     */
    private int tuhaoRank;
    private MessageDialog exitDialog;
    long userId; //用户
    /**
     * Written on the io thread once a non-negative rank has been fetched, which stops further rank
     * requests from loadUserInfo.
     */
    private boolean tuhaoLoaded;
    protected KGLoadFailureCommonView1 loadFailureView;
    private int jumpPosition;
    private boolean isDarkTitle;
    private RelativeLayout rootLayout;
    private ViewGroup publishEntry;
    /**
     * Three slots filled in order by createChildFragment: index 0 status list, 1 song list, 2 info
     * page. It is null until initSwipeTabs runs; once it exists, the pause, key, scroll and tab
     * loops call each slot without a null check, so all three slots are expected to be filled.
     */
    UserCenterBaseFragment[] childFragments; //子fragment集合
    private RelativeLayout stickyChildView;
    protected LoadInfo loadController;
    /**
     * Built lazily with default values by getDynamicConfig and then reused for every publish
     * action.
     */
    DynamicConfigInfo dynamicConfig;
    /**
     * Header presenter created in initViews and released in onDestroyView; most event handlers and
     * load callbacks use it, so they depend on initViews having run.
     */
    private GuestHeadDelegate headPresenter;
    /**
     * Exists only on guest pages; every use is null-checked, which is how owner-page code skips
     * follow and relation handling.
     */
    GuestHeadController headerDelegate;
    /**
     * Collects the subscriptions for network loads, remarks, uploads and rank refreshes. It is
     * created in readArguments, so these loads rely on onViewCreated having run, and it is cleared
     * in onDestroyView.
     */
    private SubscriptionManager2 commentManager;
    private View shortcutEntry;
    private String remarkName; //备注名
    String nickName; //用户昵称
    /**
     * Loop-animation runnable bound weakly to the publish entry's icon; it is posted on fragment
     * resume and removed on fragment pause.
     */
    MusicCircleUtils.LoopAnimationRunnable playingDataCache;
    private String headPicUrl; //头像地址
    GuestUserInfoEntity userInfo;
    /**
     * Computed once in readArguments from the id comparison; the login receiver compares it with a
     * fresh result to detect that the signed-in account now matches or no longer matches the page.
     */
    private boolean isGuest; //客人页面 非当前账号
    private DogAnimView dogGameWidget;
    private AvatarTipPopup avatarTipPopup;
    /**
     * Created at the end of onViewCreated and holds the mini game preload subscriptions;
     * initMiniGame adds to it, so it must exist before the first load result arrives.
     */
    private SubscriptionManager2 commentSubscriptions;
    private AvatarPopup avatarPopup;
    /**
     * Launch parameters from the arguments; when present, both the back icon and the back key
     * restore them through FragmentLauncher before finishing, and canSlide returns false.
     */
    private HashMap<String, Object> extraParams;
    private int extraJumpFrom;
    /**
     * Entry source from the arguments; 1 and 2 select the alternative nickname and avatar variants
     * in updateDisplayNames and getAvatarUrl, and turn off pendant handling.
     */
    private int source;
    private boolean chatFlag;
    StickyNavLayout stickyLayout;
    UserCenterTabPresenter tabPresenter;
    private String sourcePage;
    /**
     * The public tab constants below are the case labels createChildFragment switches on; the
     * third page is created with infoTabIndex.
     */
    private final int firstTab = 1;
    public final int videoTabIndex = 2;
    public final int articleTabIndex = 3;
    public final int infoTabIndex = 4;
    public final int abilityTabIndex = 5;
    /**
     * Title string ids for the three pages; the resolved titles also serve as the fragment tags
     * that createChildFragment looks up after a restore.
     */
    private int[] tabTitleIds = {//状态,歌曲,资料
            com.zaltatro.common.R.string.kg_userinfo_status, com.zaltatro.common.R.string.kg_userinfo_music,
            com.zaltatro.common.R.string.kg_userinfo_profile};
    /**
     * Pendant view helper bound to the header's pendant layout in initViews and driven by the
     * resume and pause callbacks.
     */
    private CommentAdCallback denpantHelper = new CommentAdCallback();
    private boolean hasLoaded = false;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver userEventReceiver = null;
    /**
     * These four statuses use -1 for unknown. isVip is true for bizStatus 1 or 3, isFollowed for
     * relationStatus 1, and isFriend for friendStatus 1; they decide in initTitleAndSwipe whether
     * tabs can be built before loading.
     */
    private int bizStatus = -1;
    private int relationStatus = -1;
    private int ksStatus = -1;
    private int friendStatus = -1;
    //头像挂件
    AvatorPendantModel.DenpantData pendantData = null;
    public boolean fromWechatSubscribe = false;
    /**
     * When false, hasPlayingBar reports no playing bar on any page.
     */
    public boolean showPlayingBar = true;
    /**
     * Lets checkQrScanVisibility act on the first view creation only.
     */
    private boolean firstVisit = true;
    /**
     * True while the header is scrolled to its stuck position; set by the scroll-reset callbacks
     * and read by DelayedStateTask.
     */
    private boolean headerSticky = false;
    private boolean pendingDogAnim = false;
    private boolean animRunning = false;
    /**
     * Posts to the main looper; the io-thread fetch in loadUserInfo uses it to start the header's
     * gift or recruit-tip display.
     */
    private Handler mainHandler = new SafeHandler(Looper.getMainLooper());
    /**
     * Chooses what the publish entry opens: when true the new-dynamic page directly, otherwise a
     * selection dialog over a snapshot of this page.
     */
    private boolean publishSheetMode = true;

    /**
     * Used by the avatar tip created in showAvatarTip; tapping the tip dismisses it and shows the
     * avatar popup built alongside it, so both popups exist before this can fire.
     */
    private View.OnClickListener avatarTipClickListener = new View.OnClickListener() {
        public void onAvatarTipConfirm(View v) {
            avatarTipPopup.dismiss();
            avatarPopup.show();
        }

        @Override
        public void onClick(View v) {
            // Click tracking is wrapped so a tracking failure cannot stop the tip's own action.
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable th) {
            }
            onAvatarTipConfirm(v);
        }
    };

    /**
     * Elapsed-realtime value stamped on each resume; reportStayTime subtracts it to get the stay
     * length.
     */
    private long resumeTimeMs = 0L;
    /**
     * Prevents a double stay-time report: onFragmentPause reports and sets it, and onPause reports
     * only while it is still false.
     */
    private boolean isPaused = false;
    /**
     * True while the header shows recommended friends; the count, paging, contact and relation
     * events read it and update it.
     */
    private boolean recFriendShown = false;
    /**
     * Runnable that resets the animation flags through a weak reference.
     */
    private DelayedStateTask delayedStateTask = new DelayedStateTask(this);
    /**
     * reportPageShow sets it after its first report, so the page-show statistic goes out once per
     * instance.
     */
    private boolean statsReported = false; // 统计只上报一次
    /**
     * Tracks whether the scroll logic has hidden the mini game, so hiding and re-showing happen
     * once per direction change.
     */
    private boolean miniGameHidden = false;
    private boolean headerHidden = false;
    /**
     * Write index into childFragments, reset to -1 by initSwipeTabs and incremented by each
     * createChildFragment call.
     */
    private int childIndex = -1; //子fragment下标
    ZoneListState pendingFollowState = null;
    //标题栏滑动渐变控制器
    private ScrollFadeController scrollFadeController = new ScrollFadeController();

    /**
     * 标题栏下拉框代理
     */
    private TitleDelegate.ListDelegate titleListener = new TitleDelegate.ListDelegate() {

        @Override
        public void onMenuButtonClick(View tabView) {
            // Reports the more-button click with the owner or guest state and the viewed user id.
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_TITLE_MORE)
                    .setSvar1(!isGuestPage() ? "主态" : "客态")
                    .setSvar2("" + userId));
        }

        @Override
        public void onCreateMenu(Menu menu) {
            if (isGuestPage()) {
                menu.add(0, 2, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_detail)
                        .setIcon(com.zaltatro.common.R.drawable.svg_kg_common_ic_head_tool_detail);
                // The remark item is offered only when the stored relation is 1 or 3.
                if (userInfo != null && (userInfo.getRelation() == 1 || userInfo.getRelation() == 3)) {
                    menu.add(0, 3, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_remark)
                            .setIcon(R.drawable.fmh);
                }
                menu.add(0, 0, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_black_list)
                        .setIcon(com.zaltatro.common.R.drawable.svg_kg_common_ic_black_list);
                menu.add(0, 1, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_report)
                        .setIcon(R.drawable.f1h);
            } else {
                menu.add(0, 4, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_edit_info)
                        .setIcon(R.drawable.fkb);
                menu.add(0, 5, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_qr_code)
                        .setIcon(R.drawable.fmg);
                menu.add(0, 6, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_account_and_privacy)
                        .setIcon(R.drawable.fji);
                menu.add(0, 7, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_setup_bg)
                        .setIcon(R.drawable.fm1);
                menu.add(0, 8, 0, com.zaltatro.common.R.string.kg_user_info_header_pop_menu_feedback_bbs)
                        .setIcon(R.drawable.fk8);
            }
        }

        @Override
        public void onMenuItemClick(MenuItem item) {
            // Each branch handles one of the ids that onCreateMenu adds; an id outside 0 to 8 does
            // nothing.
            int id = item.getItemId();
            if (id == 1) {
                openReportPage();
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
                        EasyTraceEvent.CLICK_MENU_REPORT).setSvar2("" + userId));
            } else if (id == 0) {
                showBlacklistDialog();
            } else if (id == 2) {
                openOtherUserInfo();
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
                        EasyTraceEvent.CLICK_MENU_DETAIL).setSvar2("" + userId));
            } else if (id == 3) {
                //更新好友备注
                FriendRemarkHelper.openRemarkFragment(NewestUserCenterMainFragment.this, userId, remarkName, nickName);
                BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
                        EasyTraceEvent.CLICK_MENU_REMARK).setSvar2("" + userId));
            } else if (id == 4) {
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_MENU_EDIT_INFO)
                        .setFo("主页右上角更多"));
                openModifyUserInfo(); //资料修改页面
            } else if (id == 5) {
                openQrCode();
            } else if (id == 6) {
                openUserInfoEdit(); //账号与隐私
            } else if (id == 7) {
                openBgSetting();
                StatisticsReporter.report(new EasyTraceTask(getActivity(), EasyTraceEvent.CLICK_MENU_SETUP_BG)
                        .setSvar1(!isGuestPage() ? "主态" : "客态")
                        .setSvar2("" + userId)
                        .setFo("更多-设置背景图"));
            } else if (id == 8) {
                // The feedback page address comes from remote config and opens in a web fragment
                // with an empty title.
                String bbs = ConfigManager.getInstance().getString(AppConstants.FEEDBACK_BBS_URL);
                KGFelxoWebFragment.startWebPage(NewestUserCenterMainFragment.this, "", bbs);
            }
        }
    };

    /**
     * Follow count and fans count taken from an owner-page load; onDestroyView writes any value
     * that is not negative into settings on a background thread, and -1 means nothing to write.
     */
    private int pendingFollowCount = -1;
    private int pendingRank = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startApmTrace();
        registerEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isDebug()) {
            DebugLog.info("tag_owl", "--NewestUserCenterMainFragment--onCreateView");
        }
        return inflater.inflate(R.layout.ayd, container, false);
    }

    /**
     * In the support fragment lifecycle this runs after onViewCreated, so readArguments has
     * already set userId and isGuest by the time they are checked here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A guest page viewed while signed out opens login when the remote switch allows it
        // (default true), then pops this page after 500 ms and skips loading entirely.
        if (isGuest && !UserPrefs.isLogin()) {
            StatisticsReporter.report(EasyTraceKeys.GUEST_PAGE_NEED_LOGIN);
            if (ConfigManager.getInstance().getBoolean(AppConstants.LOGIN_ON_GUEST_PAGE, true)) {
                KGSystemUtil.startLoginFragment(getContext(), false, "个人中心客态");
                Observable.just((Object) null)
                        .delay(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                getDelegate().popToPrevious(getLastFragment(), false);
                            }
                        });
                return;
            }
        }
        // The first network load; its result replaces any cached entity shown in onViewCreated.
        reloadUserInfo(userId);
        initGuestHeadView();
        initScrollFade();
    }

    /**
     * Order matters here: readArguments must run before initTitleAndSwipe and initViews, because
     * both read userId, isGuest, jumpTab and the statuses it sets.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DebugLog.isDebug()) {
            DebugLog.info("tag_owl", "--NewestUserCenterMainFragment--onViewCreated");
        }

        readArguments();
        registerReceiver();

        initTitleAndSwipe(savedInstanceState);

        initViews(view);

        if (!UserPrefs.isLogin()) {
            DisplayUtils.showLoginPage(getActivity());
        }

        postDelayedAppEvent();
        //使用缓存的用户信息先刷新界面
        if (userInfo != null) {
            updateUserViews(false);
        }

        loadRemarkName(userId);

        applyCachedPendant();

        checkQrScanVisibility();

        // Created at the end of onViewCreated; initMiniGame adds to it once load results start
        // arriving.
        commentSubscriptions = SubscriptionManager2.create();
    }

    /**
     * 设置迷你游戏是否可见
     */
    private void setMiniGameVisible(boolean visible) {
        miniGameHidden = !visible;
        if (dogGameWidget != null) {
            dogGameWidget.setCanShow(visible);
        }
    }

    /**
     * 判断迷你游戏是否可见
     */
    private boolean canShowMiniGame() {
        boolean remoteOpen = ConfigManager.getInstance().getInt(AppConstants.MINI_GAME_SWITCH, 1) == 1;
        boolean systemAllow = Build.VERSION.SDK_INT >= 21;
        boolean localOpen = AudioEffectPreferences.getInstance().isAllowMiniGame();
        return remoteOpen && systemAllow && localOpen && !isGuestPage();
    }

    /**
     * 初始化迷你游戏
     */
    private void initMiniGame() {
        //初始化动效控件
        if (dogGameWidget == null) {
            dogGameWidget = new DogAnimView(getContext(), (RelativeLayout) getView().findViewById(R.id.ihj),
                    new AnimationCallback() {
                        @Override
                        public void onContentClick() {
                            StatisticsReporter.report(
                                    new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.DOG_GAME_CLICK));
                            if (!GameLauncher.checkNetwork(getContext(), true)) {
                                return;
                            }
                            FragmentLauncher.startFragment(KgDogGameFragment.class, null, false);
                        }

                        @Override
                        public void onCloseClick() {
                        }
                    });
        }
        //初始化动效资源
        final AnimationItem item = new AnimationItem();
        // A loop count of Integer.MAX_VALUE keeps the animation repeating while the page is open.
        item.setLoopCount(Integer.MAX_VALUE);
        item.setGiftId(GiftCacheManager.dogId);

        Subscription subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        if (!GiftCacheManager.getInstance().isGiftReady(GiftCacheManager.dogId)) {
                            GiftCacheManager.getInstance().preloadDogGifts();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dogGameWidget.showItem(item);
                    }
                });
        commentSubscriptions.add(subscription);
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.DOG_GAME_SHOW));
    }

    /**
     * Shows the looping item again when a placeholder event arrives, provided the widget exists
     * and the mini game is still allowed.
     */
    public void onEventMainThread(DogAnimPlaceholder placeholder) {
        if (placeholder != null && dogGameWidget != null && canShowMiniGame()) {
            AnimationItem item = new AnimationItem();
            item.setLoopCount(Integer.MAX_VALUE);
            item.setGiftId(GiftCacheManager.dogId);
            dogGameWidget.showItem(item);
        }
    }

    /**
     * 距离上次进入超过配置天数时展示头像气泡
     */
    private void showAvatarTip() {
        if (!isGuest) {
            long lastTime = SettingPreferences.getInstance().getLastGotoUserCenterTime();
            String cacheDays = ConfigManager.getInstance().getString(AppConstants.AVATAR_TIP_INTERVAL_DAYS);
            int days = cacheDays != null ? StringUtils.parseInt(cacheDays, 7) : 7;
            boolean isLagerThanExpire = System.currentTimeMillis() - lastTime > TimeUnit.DAYS.toMillis(days);
            if (isLagerThanExpire) {
                SettingPreferences.getInstance().recordLastGotoUserCenterTime();//记录进入时间
                if (SkinDrawableFactory.isDefaultCoverUrl(headPicUrl)) {
                    avatarTipPopup = new AvatarTipPopup(this, avatarTipClickListener);
                    avatarTipPopup.show();
                    avatarPopup = new AvatarPopup(this, source, userInfo);
                }
            }
        }
    }

    /**
     * 获取动态相关配置
     */
    private DynamicConfigInfo getDynamicConfig() {
        // Built once with fixed defaults and reused, so every publish path shares the same
        // instance.
        if (dynamicConfig == null) {
            dynamicConfig = new DynamicConfigInfo(1, 1, 1, 10000, "", "该功能仅对部分用户开放", "动态必须配上音乐哦～", "100");
        }
        return dynamicConfig;
    }

    /**
     * Unlike isSelfPage, this also requires a positive id: with userId -1 from the arguments it
     * returns false even when the ids compare equal.
     */
    private boolean isSelfUser() {
        long userId = this.userId;
        return userId > 0L && userId == UserPrefs.getUserId();
    }

    /**
     * APM 开始统计
     */
    private void startApmTrace() {
        // The same key is ended in endApmTrace, which pairs the trace with the first load result.
        ApmManager.getInstance().start("41021");
    }

    /**
     * 注册事件
     */
    private void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取页面配置信息
     */
    private void readArguments() {
        // Reads every launch argument; -1 marks both jump values as absent.
        commentManager = SubscriptionManager2.create();
        jumpTab = getArguments().getInt("extra_ucenter_jump_tab", -1);
        jumpPosition = getArguments().getInt("extra_ucenter_jump_pos", -1);
        if (DebugLog.DEBUG) {
            DebugLog.debug("tag_fox_y", "pos1 :" + jumpPosition);
        }
        // Serializable launch parameters, kept for restoring the previous page on back.
        extraParams = (HashMap<String, Object>) getArguments().getSerializable("params");
        source = getArguments().getInt("source", 0);
        fromWechatSubscribe = getArguments().getBoolean("key_from_wechat_subscribe", false);
        // A source_type argument overrides source with an offset of one; for example, source_type
        // 3 becomes source 2.
        int sourceType = getArguments().getInt("source_type", -1);
        if (sourceType != -1) {
            source = sourceType - 1;
        }

        // A profile object in the arguments takes precedence over the separate guest_* keys, and
        // need_follow is read only when no profile object is given.
        UserCenterProfile guestProfile = (UserCenterProfile) getArguments().getSerializable("personal_info");
        if (guestProfile != null) {
            userId = guestProfile.getUserId();
            nickName = guestProfile.getTargetNickName();
            headPicUrl = guestProfile.getTargetPic();
            bizStatus = guestProfile.getBizStatus();
            EventBus.getDefault().post(new PlaylistInfo(userId, nickName));
            DataCollector.getViewBinder().bindUserId(getView(), guestProfile.getUserId());
        } else {
            userId = getArguments().getLong("guest_user_id", -1L);
            nickName = getArguments().getString("guest_nick_name", "");
            headPicUrl = getArguments().getString("guest_pic", "");
            bizStatus = getArguments().getInt("guest_biz_status", -1);
            needFollow = getArguments().getBoolean("need_follow", false);
        }
        // Must follow the assignment of userId, since isGuestUser compares it with the signed-in
        // id.
        isGuest = isGuestUser();
        sourcePage = getArguments().getString("user_info_source_page", "其他");
        pendantData = (AvatorPendantModel.DenpantData) getArguments().getParcelable("user_avator_denpant_model");
        extraJumpFrom = getArguments().getInt("extra_jump_from", 0);
        showContentOnScroll = getArguments().getBoolean("extra_scroll_show_content", false);
        // When the caller named no page, sources 1, 53 and 2 get fixed labels (source 2 also
        // forces jumpTab to 1); any other source falls back to the simple name of the current
        // fragment's class, e.g. a.b.FooFragment becomes FooFragment.
        if ("其他".equals(sourcePage)) {
            if (getSource() == 1) {
                sourcePage = "看";
            } else if (getSource() == 53) {
                sourcePage = "豪气榜";
            } else if (getSource() == 2) {
                sourcePage = "唱";
                jumpTab = 1;
            } else {
                String className = getCurrentFragment().getClass().getName();
                if (!TextUtils.isEmpty(className)) {
                    sourcePage = className.substring(className.lastIndexOf(".") + 1, className.length());
                }
            }
        }
        // Runs after sourcePage is final because its rules compare sourcePage values.
        setupJumpSource();

        if (isGuestPage()) {
            TraceUtils.traceUser(userId, EasyTraceEvent.GUEST_PAGE_VISIT);
        }
        chatFlag = getArguments().getBoolean(ChatFragment.bundleFlagKey, false);

        // Created here so updateUserViews can hand it to the header controller.
        mainHandlerRef = new WeakFollowCallback(this);

        // saveUserCache writes the profile JSON under the user id in this named store; when an
        // entry exists it is parsed back and used to fill the names and the three statuses before
        // any network load.
        String cacheStr = KeyValueStore.get(getApplicationContext(), "NewestUserCenterMainFragment").getString("" + userId);
        if (!TextUtils.isEmpty(cacheStr)) {
            GuestUserInfoEntity cache = new Gson().fromJson(cacheStr, GuestUserInfoEntity.class);
            if (cache != null) {
                userInfo = cache;  //缓存的数据可以直接用来刷新界面
                updateDisplayNames();
                bizStatus = userInfo.getBizStatus();
                relationStatus = userInfo.getFollowStatus();
                friendStatus = userInfo.getFriendStatus();
            }
        }
    }

    /**
     * 上报主页埋点
     */
    private void reportPageShow(boolean visible) {
        if (statsReported) {
            return;
        }

        UserInfo2.Relation2 serializable = (UserInfo2.Relation2) getArguments().getSerializable("expert_recent_publish_info");
        boolean isSpecialTalent = getArguments().getBoolean("is_special_talent", false);

        EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceEvent.USER_CENTER_SHOW);
        task.setFo(sourcePage).setSvar1("" + userId)//被点击的用户id
                .setSvar2(!isGuest ? "主态" : "客态")
                .setAbsSvar3(getPagePath())
                .setIvar1(visible ? "可见" : "不可见");

        // A special-talent page sets ivarr2 to 1, and sets ivar4 to 1 and attaches the collection
        // id only when publish info was passed; all other pages send 0 for both.
        if (isSpecialTalent) {
            task.setIvarr2("1");
            if (serializable != null) {
                task.setIvar4("1");
                task.setAbsSvar5(serializable.getCollectionId());
            } else {
                task.setIvar4("0");
            }
        } else {
            task.setIvar4("0");
            task.setIvarr2("0");
        }

        StatisticsReporter.report(task);

        statsReported = true;
    }

    /**
     * With jumpPosition 0 or more, jumpTab becomes 1. An explicit tab other than 1 is left as it
     * is, and a page opened from the follow, fan, friend or visitor lists with no tab keeps no
     * jump. Otherwise sources 15, 17, 26, 27 and 32 give position 2, the sing label or source 2
     * gives 6, and source 16 gives 3; for example, source 16 with no tab yields position 3 and tab
     * 1.
     */
    private void setupJumpSource() {
        if (DebugLog.DEBUG) {
            DebugLog.info("NewestUserCenterMainFragment", "setupJumpSource " +
                    " mSource:" + source +
                    ",mSourcePage:" + sourcePage +
                    ",mJumpPos:" + jumpPosition +
                    ",mJumpTab:" + jumpTab);
        }
        if (jumpPosition >= 0) {
            jumpTab = 1;
        } else if (jumpTab != -1 && jumpTab != 1) {
            return;
        } else {
            if (jumpTab == -1 && ("关注列表".equals(sourcePage)
                    || "粉丝列表".equals(sourcePage)
                    || "好友列表".equals(sourcePage)
                    || "访客列表".equals(sourcePage))) {

                return;

            } else {
                if (source != 15 && source != 17 && source != 27 && source != 26 && source != 32) {
                    if ("唱".equals(sourcePage) || source == 2) {
                        jumpPosition = 6;
                    } else if (source == 16) {
                        jumpPosition = 3;
                    }
                } else {
                    jumpPosition = 2;
                }

                if (jumpPosition > 0) {
                    jumpTab = 1;
                }
                if (DebugLog.DEBUG) {
                    DebugLog.debug("tag_fox_y", "pos2 :" + jumpPosition);
                }
                // On the first call, from readArguments, tabPresenter does not exist yet;
                // initViews passes jumpPosition to it right after creating it.
                if (tabPresenter != null) {
                    tabPresenter.setJumpPosition(jumpPosition, false);
                }
            }
        }
    }

    /**
     * 注册广播监听
     */
    private void registerReceiver() {
        userEventReceiver = new LoginStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success"); //登陆成功
        filter.addAction("com.zaltatro.android.user_logout"); //退出登陆
        filter.addAction("com.zaltatro.android.action.buy_vip_success"); //购买VIP
        filter.addAction("com.zaltatro.android.action.music_package_state_change");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.action.buy_music_success");
        filter.addAction("com.zaltatro.android.action.ksmodule.status");
        filter.addAction("com.zaltatro.android.action.h5face.status");
        BroadcastHelper.registerReceiver(userEventReceiver, filter);
    }

    /**
     * 设置标题栏图标颜色
     */
    private void setTitleAlpha(int alpha) {
        getTitleDelegate().setTitleColor(alpha);
        getTitleDelegate().setBackIconColor(alpha);
        SkinDrawableFactory.tintImageView(getTitleDelegate().getMoreButton(), alpha);
        SkinDrawableFactory.tintImageView(getTitleDelegate().getBackIcon(), alpha);
    }

    /**
     * 设置标题栏代理
     */
    private void setupTitleDelegate() {
        View view = getTitleDelegate().getMenuButton();
        if (view != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.rightMargin = DisplayUtils.dp2px(6.0F);
            view.setLayoutParams(lp);
        }
        getTitleDelegate().setTitleVisible(true);

        getTitleDelegate().showMoreButton();
        getTitleDelegate().enableQuickMenu();
        getTitleDelegate().setListDelegate(titleListener);
    }

    /**
     * 处理当前页面标题和滑动代理
     */
    private void initTitleAndSwipe(Bundle savedInstanceState) {
        enableTitleDelegate();

        enableSwipeDelegate(this);
        initDelegates();

        if (isVip() || isFollowed() || isFriend() || bizStatus == 0) {
            initSwipeTabs(savedInstanceState);
        }

        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        setTitleAlpha(-1);
        // Only the owner page gets the right-hand logout text, which opens the exit dialog.
        if (isSelfPage()) {
            getTitleDelegate().setRightTextVisible(true);
            getTitleDelegate().setRightText("退出");
            getTitleDelegate().showRightText();
            getTitleDelegate().setOnRightTextClickListener(new TitleDelegate.TitleClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog();
                }
            });
        } else {
            getTitleDelegate().setRightTextVisible(false);
        }

        setupTitleDelegate();

        // Touches on the title bar are replayed to the header's root view and always consumed, so
        // gestures that start over the transparent title still reach the header beneath it.
        getTitleDelegate().getTitleBar().setOnTouchListener(new View.OnTouchListener() {
            public boolean dispatchTouch(View v, MotionEvent event) {
                headPresenter.getRootView().dispatchTouchEvent(event);
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().onTouch(v, event);
                } catch (Throwable th) {
                }
                return dispatchTouch(v, event);
            }
        });

        // With launch parameters present, the previous page is restored before finishing;
        // otherwise the page just finishes.
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                if (extraParams == null) {
                    finish(true);
                } else {
                    FragmentLauncher.restoreFromParams(getContext(), extraParams);
                    finish(true);
                }
            }
        });

        updateTitleSkin();
    }

    /**
     * Cancels any running load report and builds a new one bound to the failure view, so each load
     * reports on its own.
     */
    private void refreshLoadingView() {
        LoadInfo loadController = this.loadController;
        if (loadController != null) {
            loadController.cancel();
        }
        this.loadController = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
    }

    /**
     * 初始化子View
     */
    private void initViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.ihj); //根布局
        stickyLayout = (StickyNavLayout) view.findViewById(R.id.ihk);
        stickyChildView = (StickyNavChildView) view.findViewById(R.id.ihl);
        contentView = view.findViewById(R.id.ihm);
        loadFailureView = (KGLoadFailureCommonView1) rootLayout.findViewById(R.id.d5u);
        // Retry with no network shows the failure state again without reporting it; otherwise it
        // aborts the current report and reloads with update set to true.
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void reloadOnClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadController.suppressReport();
                    loadController.showLoadFailed();
                    return;
                }
                loadController.abort();
                loadUserInfo(getUserId(), true);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable th) {
                }
                reloadOnClick(v);
            }
        });

        tabPresenter = new UserCenterHeaderPresenter(this);
        tabPresenter.init();
        tabPresenter.setJumpPosition(jumpPosition, false);
        if (DebugLog.isDebug()) {
            DebugLog.verbose("tag_elk", "--NewestUserCenterMainFragment--406");
        }
        headPresenter = new GuestHeadDelegate(this, userId, tabPresenter);
        headPresenter.setHeadCallback(new NewestUserCenterMainFragment$24(this));
        headPresenter.setFragmentRootView(rootLayout);
        denpantHelper.bindPendantView(headPresenter.getPendantLayout());
        if (DebugLog.isDebug()) {
            DebugLog.verbose("tag_elk", "--NewestUserCenterMainFragment--408");
        }
        bindHeadScroll();

        // The header's height is known only after layout, so it is read in a posted runnable.
        new SafeHandler().post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headPresenter.getRootView().getHeight();
            }
        });
        stickyChildView.addView(headPresenter.getRootView());

        // Only guest pages get the follow and relation header controller.
        if (isGuestPage()) {
            headerDelegate = new GuestHeadController();
            headerDelegate.init(rootLayout, userId, getSource(), this, getWorkLooper());
            headerDelegate.setSourcePage(sourcePage);
        }

        headPresenter.loadAvatar(headPicUrl);
        headPresenter.setNicknameAndId(nickName, userInfo);
        DataCollector.getViewBinder().bindUserId(headPresenter.getRootView(), userId);
        DisplayUtils.fitStatusBar(headPresenter.getSpacer(), getContext());
        stickyLayout.setResetTime(200);
        // One scroll listener drives the child pages, the tab bar, the title fade, the title and
        // tab swap, and the mini game.
        stickyLayout.setScrollListener(new StickyNavLayout.ScrollListener() {
            @Override
            public void onScrolled(int x, int y) {
                if (childFragments != null && childFragments.length > 0) {
                    for (int i = 0; i < childFragments.length; i++) {
                        childFragments[i].onParentScroll();
                    }
                }

                if (tabPresenter != null) {
                    tabPresenter.onScroll(y);
                }

                // The fade starts past the threshold: with a 30dp threshold, an offset 50px beyond
                // it hands 50 to the fade controller.
                if (y > scrollThreshold) {
                    //执行渐变动画
                    scrollFadeController.onScroll(y - scrollThreshold);
                } else {
                    scrollFadeController.setTitleAlpha(0.0F);
                    scrollFadeController.setBackgroundAlpha(0.0F);
                }

                // Scrolling down below the title height hides the title and shows the tab bar on
                // guest pages and hides the mini game; scrolling back up above it reverses both.
                // Offsets between the two cases change nothing.
                if (y > lastScrollY && y > DisplayUtils.getTitleHeight(getActivity())) {
                    if (isGuestPage()) {
                        getTitleDelegate().setTitleVisible(false);
                        tabPresenter.setTabVisible(true);
                    }
                    if (!miniGameHidden) {
                        setMiniGameVisible(false);
                    }
                } else if (y < lastScrollY && y < DisplayUtils.getTitleHeight(getActivity())) {
                    if (isGuestPage()) {
                        getTitleDelegate().setTitleVisible(true);
                        tabPresenter.setTabVisible(false);
                    }
                    if (miniGameHidden) {
                        setMiniGameVisible(true);
                    }
                }

                //更新tab栏
                getSwipeDelegate().getTabView().updateScrollOffset(
                        lastScrollY,
                        headerHeight - DisplayUtils.getTitleHeight(getActivity()), false);
                // Updated last so that the direction test and the tab offset update above both see
                // the previous offset.
                lastScrollY = y;
            }

            @Override
            public void onFling(int currentY) {
                // Passes the fling offset to the header picture zoom and on to every child page.
                headPresenter.zoomHeadPic(currentY);
                if (childFragments != null && childFragments.length > 0) {
                    for (int i = 0; i < childFragments.length; i++) {
                        childFragments[i].onHeaderOffset(currentY);
                    }
                }
            }

            @Override
            public void onRecommendRemoved() {
                headPresenter.endZoomHeadPic(200);
            }

            @Override
            public void onPreScroll() {
            }

            /**
             * A scroll came to rest: the header counts as stuck once it has scrolled as far as the
             * tab bar's offset runs (the same span that updateScrollOffset is given).
             */
            @Override
            public void onScrollReset() {
                if (lastScrollY >= headerHeight - DisplayUtils.getTitleHeight(getActivity())) {
                    onSticky();
                } else {
                    onUnsticky();
                }
            }

            private void onUnsticky() {
                headerSticky = false;
                if (childFragments != null && childFragments.length > 0) {
                    for (int i = 0; i < childFragments.length; i++) {
                        childFragments[i].onStickyReset(i == currentTab);
                    }
                }
            }

            private void onSticky() {
                headerSticky = true;
            }
        });

        getTitleDelegate().setOnMenuShowListener(new TitleQuickActionWindow.OnShowListener() {
            @Override
            public void onShow() {
                tabPresenter.onMenuShowChanged(true);
            }
        });
        getTitleDelegate().setOnMenuDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabPresenter.onMenuShowChanged(false);
            }
        });

        // Lifts the playing bar above the floating entry: 15dp, plus the entry drawable's width,
        // plus 15dp on a light skin, plus a further 28dp while the mini bar shows.
        if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null
                && getDelegate().getPlayingBarDelegate().getPlayingBarView() != null) {
            int miniBarHeight =
                    DisplayUtils.dp2px(15.0F) +
                            getResources().getDrawable(R.drawable.dz2).getIntrinsicWidth() +
                            (MusicCircleUtils.isDarkSkin() ? 0 : DisplayUtils.dp2px(15.0F));
            getDelegate().getPlayingBarDelegate().getPlayingBarView()
                    .setTranslationY(-(PlaybackServiceUtil.isMiniBarShowing() ? DisplayUtils.dp2px(28.0F) : 0) - miniBarHeight);
        }

        if (getSwipeDelegate() != null && getSwipeDelegate().getTabView() != null) {
            getSwipeDelegate().getTabView().setBottomLineVisible(false);
        }

        updateBackgroundSkin();
    }

    /**
     * 显示发动态入口或快捷入口
     */
    private void updateFloatingEntries() {
        if (isSelfUser() && publishEntry == null) {
            publishEntry = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.aye, (ViewGroup) getView(), false);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = DisplayUtils.dp2px(16.0F);
            ((ViewGroup) getView()).addView(publishEntry, layoutParams);
            // The loop animation is bound weakly to the icon view, so a posted runnable does not
            // keep the view alive.
            playingDataCache = new MusicCircleUtils.LoopAnimationRunnable(new WeakReference<>(publishEntry.findViewById(R.id.ihp)));
            if (publishEntry != null) {
                publishEntry.post(playingDataCache);
            }

            publishEntry.setOnClickListener(new View.OnClickListener() {
                public void onPublishClick(View v) {
                    StatisticsReporter.report(EasyTraceKeys.CLICK_PUBLISH_ENTRY);
                    if (!MusicStoreUtils.checkLogin(v.getContext())) {
                        return;
                    }
                    // Both branches first require a signed-in user; the second one snapshots this
                    // page through the drawing cache and uses the bitmap as the blurred background
                    // of the selection dialog.
                    if (publishSheetMode) {
                        MusicCircleHelper.openNewMusicZoneDynamic(getDynamicConfig(), new ArrayList<ChatImageItem>(), 8);
                    } else {
                        Bitmap backgroundBapmap = null;
                        Fragment fragment = NewestUserCenterMainFragment.this;
                        if (fragment != null) {
                            View view = fragment.getView();
                            if (view != null) {
                                view.setDrawingCacheEnabled(true);
                                view.destroyDrawingCache();
                                view.buildDrawingCache();
                                backgroundBapmap = view.getDrawingCache();
                            }
                        }
                        new DynamicSelectionDialog(getContext(), getDynamicConfig()).setBlurBitmap(backgroundBapmap).show();
                    }
                    // Whichever branch ran, the posting config is requested and the publish tip is
                    // marked as shown.
                    PostingConfManager.getInstance().requestPostingConf();
                    PublishTipsHelper.getInstance().markTipShown();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable th) {
                    }
                    onPublishClick(v);
                }
            });

            updateEntryMargins();

            // The entry starts hidden when the page opens on a tab other than the first (jumpTab
            // not -1 and not 0).
            publishEntry.setVisibility(jumpTab != -1 && jumpTab != 0 ? View.GONE : View.VISIBLE);

            MusicCircleUtils.refreshEntryIcon(getContext(), publishEntry);
        }

        // The shortcut starts hidden; updateShortcutEntryVisibility shows it later for guest
        // pages. A click scrolls to the content and posts ShortcutClickEvent.
        if (!isSelfUser() && shortcutEntry == null && getView() instanceof ViewGroup) {
            shortcutEntry = LayoutInflater.from(getContext()).inflate(R.layout.bg8, null, false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.width = DisplayUtils.dp2px(35.0F);
            layoutParams.height = DisplayUtils.dp2px(35.0F);
            layoutParams.rightMargin = DisplayUtils.dp2px(16.0F);
            ((ViewGroup) getView()).addView(shortcutEntry, layoutParams);
            shortcutEntry.setOnClickListener(new View.OnClickListener() {
                public void onShortcutClick(View v) {
                    if (stickyLayout != null) {
                        stickyLayout.scrollToContent();
                    }
                    EventBus.getDefault().post(new ShortcutClickEvent());
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable th) {
                    }
                    onShortcutClick(v);
                }
            });
            PlayerUtils.hideViews(new View[]{shortcutEntry});
            updateEntryMargins();
        }
    }

    /**
     * Bottom margin is 44dp while the mini bar shows and 16dp otherwise, plus 15dp on a non-dark
     * skin, plus a fixed dimension; with the mini bar shown on a light skin this gives 59dp plus
     * that dimension.
     */
    private void updateEntryMargins() {
        //更新位置
        if (publishEntry != null) {
            ViewGroup.LayoutParams lp = publishEntry.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
                params.bottomMargin = DisplayUtils.dp2px(PlaybackServiceUtil.isMiniBarShowing() ? 44.0F : 16.0F)
                        + (MusicCircleUtils.isDarkSkin() ? 0 : DisplayUtils.dp2px(15.0F))
                        + getResources().getDimensionPixelSize(R.dimen.c_);
                publishEntry.setLayoutParams(params);
            }
        }
        if (shortcutEntry != null) {
            ViewGroup.LayoutParams lp = shortcutEntry.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
                params.bottomMargin = DisplayUtils.dp2px(PlaybackServiceUtil.isMiniBarShowing() ? 44.0F : 16.0F)
                        + (MusicCircleUtils.isDarkSkin() ? 0 : DisplayUtils.dp2px(15.0F))
                        + getResources().getDimensionPixelSize(R.dimen.c_);
                shortcutEntry.setLayoutParams(params);
            }
        }
    }

    /**
     * 初始化tab
     */
    private void initSwipeTabs(final Bundle savedInstanceState) {
        childIndex = -1;
        childFragments = new UserCenterBaseFragment[3];
        getSwipeDelegate().setOffscreenPageLimit(3);
        SwipeDelegate.FragmentAdapter adapter = new SwipeDelegate.FragmentAdapter();
        adapter.addPage(createChildFragment(0, savedInstanceState, getString(tabTitleIds[0])), getString(tabTitleIds[0]), getString(tabTitleIds[0]));
        adapter.addPage(createChildFragment(1, savedInstanceState, getString(tabTitleIds[1])), getString(tabTitleIds[1]), getString(tabTitleIds[1]));
        adapter.addPage(createChildFragment(4, savedInstanceState, getString(tabTitleIds[2])), getString(tabTitleIds[2]), getString(tabTitleIds[2]));
        getSwipeDelegate().setAdapter(adapter);
        // Posted so the adapter is attached before the starting page is selected; page selection
        // follows jumpTab as described on its field.
        new SafeHandler().post(new Runnable() {
            @Override
            public void run() {
                int item;
                switch (jumpTab) {
                    case 1:
                        item = 1;
                        break;
                    case 4:
                    case 5:
                        item = 2;
                        break;
                    default:
                        item = 0;
                }
                getSwipeDelegate().setCurrentItem(item, false);

                // When the caller asked for it and the content is visible, the header is scrolled
                // away so the content starts at the top.
                if (showContentOnScroll && userInfo != null && userInfo.isContentVisible()) {
                    DebugLog.log("mScrollShowContent " + " y=: " + stickyLayout.getTopViewHeight());
                    stickyLayout.scrollTo(0, stickyLayout.getTopViewHeight());
                }
            }
        });
    }

    /**
     * 创建子fragment
     *
     * @param position 位置
     * @param savedInstanceState
     * @param title    标题
     */
    public UserCenterBaseFragment createChildFragment(int position, Bundle savedInstanceState, String title) {
        UserCenterBaseFragment childFragment = null;
        if (savedInstanceState != null) {
            childFragment = (UserCenterBaseFragment) getChildFragmentManager().findFragmentByTag(title);
        }
        if (childFragment == null) {
            switch (position) {
                case 0:
                    childFragment = new UserCenterStatusListFragment();
                    break;
                case 1:
                    childFragment = new NewUserCenterSongListFragment();
                    break;
                case infoTabIndex:
                    childFragment = new UserCenterInfoFragment();
                    break;
                case videoTabIndex:
                    childFragment = new UserCenterVideoListFragment();
                    break;
                case abilityTabIndex:
                    childFragment = new UserCenterAbilityFragment();
                    break;
                case articleTabIndex:
                    childFragment = new UserCenterArticleListFragment();
                    break;
                default:
                    childFragment = new UserCenterArticleListFragment();
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("extra_ucenter_jump_tab", jumpTab);
            bundle.putInt("extra_ucenter_jump_pos", jumpPosition);
            bundle.putLong("extra_userid", userId);
            bundle.putString("extra_name", nickName);
            bundle.putString("extra_head_url", headPicUrl);
            bundle.putString("extra_source_page", sourcePage);
            bundle.putParcelable("extra_user_info", userInfo);
            bundle.putInt("extra_from_source", getArguments().getInt("extra_from_source", 0));
            bundle.putInt("extra_jump_from", extraJumpFrom);

            if (childFragment.getArguments() != null) {
                childFragment.getArguments().clear();
            }

            if (position == 1) {
                bundle.putString("extra_entrance", "个人主页-主态");
                bundle.putString("key_identifier", "个人中心");
            }

            childFragment.setArguments(bundle);
        }
        childIndex++;
        childFragments[childIndex] = childFragment;
        return childFragment;
    }

    /**
     * Only the third slot is checked and only when it holds the info page; it reloads the fan
     * badge after a login.
     */
    public void refreshInfoFragment() {
        if (childFragments != null && childFragments[2] != null && childFragments[2] instanceof UserCenterInfoFragment) {
            ((UserCenterInfoFragment) childFragments[2]).reloadFanBadge();
        }
    }

    public void reloadUserInfo(long userId) {
        loadUserInfo(userId, false);
    }

    /**
     * Each call replaces the load report, fetches on an io thread, and applies the result on the
     * main thread. The update flag is true only for the retry button, which resets the title
     * background.
     */
    public void loadUserInfo(final long userId, final boolean update) {
        refreshLoadingView();
        final GuestPageState guestPageState = new GuestPageState();
        Subscription subscription = Observable.just(Long.valueOf(userId))
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchUser((Long) o);
                    }

                    public GuestUserInfoEntity fetchUser(Long targetUserId) {
                        if (DebugLog.isDebug()) {
                            DebugLog.info("tag_owl", "--NewestUserCenterMainFragment--start getUserInfo userId:" + targetUserId);
                        }
                        GuestUserInfoEntity result = GuestUserInfoProtocol.fetchGuestUserInfo(targetUserId);
                        // The rank is looked at only for a successful, content-visible result. The
                        // first time it is fetched for this page's user; a non-negative rank is
                        // stored on the entity and the header shows gifts for a rank above 0 or
                        // the recruit tip for 0. Later loads reuse the stored rank on guest pages
                        // and the traced state on the owner page.
                        if (result != null && result.getStatus() == 1 && result.isContentVisible()) {
                            if (!tuhaoLoaded) {
                                int rank = TuHaoApi.getTuHaoValue(NewestUserCenterMainFragment.this.userId);
                                if (rank >= 0) {
                                    result.setRank(rank);
                                    if (!isGuestPage()) {
                                        TuHaoTrace.setState(rank);
                                    }
                                    final int loadedRank = rank;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadedRank > 0) {
                                                headPresenter.startLoadGift();
                                            } else {
                                                headPresenter.showRecruitTip();
                                            }
                                        }
                                    });
                                    tuhaoRank = rank;
                                    tuhaoLoaded = true;
                                }
                            } else if (isGuestPage()) {
                                result.setRank(tuhaoRank);
                            } else {
                                result.setRank(TuHaoTrace.getState());
                            }
                        }

                        if (DebugLog.isDebug()) {
                            DebugLog.info("tag_owl", "--NewestUserCenterMainFragment--end getUserInfo userId:" + targetUserId);
                        }
                        waitForFragmentFirstStart();
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                    @Override
                    public Object call(Object info) {
                        return applyUser((GuestUserInfoEntity) info);
                    }

                    public Object applyUser(GuestUserInfoEntity entity) {
                        endApmTrace();
                        applyPendantForEntity(entity);
                        // Status 1 is the success path; anything else falls through to the failure
                        // handling below.
                        if (entity != null && entity.getStatus() == 1) {
                            // Once the owner has a background image, the background guide is
                            // switched off for good.
                            if (!TextUtils.isEmpty(entity.getBgImage()) && isSelfPage()) {
                                SettingPreferences.getInstance().setBgGuideEnabled(false);
                            }
                            stickyLayout.setVisibility(View.VISIBLE);
                            loadController.succeed();
                            loadController.notifyContentShown();
                            updateFloatingEntries();
                            if (canShowMiniGame()) {
                                initMiniGame();
                            }

                            // A guest page that has not scrolled past the title height shows the
                            // title again after loading.
                            if (isGuestPage() && lastScrollY <= DisplayUtils.getTitleHeight(getActivity())) {
                                getTitleDelegate().setTitleVisible(true);
                            }

                            if (update) {
                                getTitleDelegate().setBackgroundAlpha(0);
                            }

                            entity.setUserId(String.valueOf(userId));
                            guestPageState.setEntity(entity);

                            // The entity is stored and applied only when the page state accepts
                            // it; the owner page also records the follow and fans counts for
                            // onDestroyView.
                            if (guestPageState.isValid()) {
                                if (isSelfPage()) {
                                    pendingFollowCount = entity.getFollowCount();
                                    pendingRank = entity.getFansCount();
                                }

                                MusicZoneUtils.cacheUserInfo(entity);
                                saveUserInfoAsync(entity);
                                userInfo = entity;
                                updateDisplayNames();
                                bizStatus = userInfo.getBizStatus();
                                relationStatus = userInfo.getFollowStatus();
                                ksStatus = userInfo.getKsStatus();
                                // The owner page also stores its bizStatus under its user id in
                                // the default key-value store.
                                if (userId == UserPrefs.getUserId()) {
                                    KeyValueStore.get(NewestUserCenterMainFragment.this.getActivity())
                                            .put(String.valueOf(userId), Integer.valueOf(bizStatus));
                                }
                                friendStatus = userInfo.getFriendStatus();
                                // A page whose statuses did not allow tabs in initTitleAndSwipe
                                // gets them here on its first successful load.
                                if (childFragments == null) {
                                    initSwipeTabs((Bundle) null);
                                }

                                reportPageShow(userInfo.isContentVisible());
                                updateUserViews(true);
                                showGuideIfNeeded();
                                showAvatarTip();
                            }

                            if (UserPrefs.getUserId() > 0L && needFollow && headerDelegate != null) {
                                headerDelegate.onFollowClick();
                            }
                            return null;
                        }
                        // A failed load shows the failure page only when nothing is cached; with a
                        // cached entity the cached content stays and is treated as loaded.
                        if (userInfo == null) {
                            if (headerDelegate != null) {
                                headerDelegate.setContainerVisible(false);
                            }
                            loadController.fail();
                            stickyLayout.setVisibility(View.GONE); //占位空页面
                            getTitleDelegate().setTitleVisible(false);
                            getTitleDelegate().setBackgroundAlpha(255);
                        } else {
                            loadController.succeed();
                            loadController.notifyContentShown();
                            updateFloatingEntries();
                            if (canShowMiniGame()) {
                                initMiniGame();
                            }
                        }
                        return null;
                    }
                })
                .subscribe();
        // Kept so that onDestroyView can clear the request if the view goes away first.
        commentManager.add(subscription);
    }

    /**
     * Source 1 picks the see nickname and avatar, source 2 the sing ones, and any other source the
     * default pair; nothing changes while userInfo is null.
     */
    public void updateDisplayNames() {
        if (userInfo != null) {
            int statType = getSource();
            switch (statType) {
                case 1:
                    nickName = userInfo.getSeeNickName();
                    headPicUrl = userInfo.getSeePicUrl();
                    break;
                case 2:
                    nickName = userInfo.getSingNickName();
                    headPicUrl = userInfo.getSingPicUrl();
                    break;
                default:
                    nickName = userInfo.getNickName();
                    headPicUrl = userInfo.getPicUrl();
            }
        }
    }

    /**
     * Uses only the pendant passed in by the caller; pages from sources 1 and 2 never show one.
     */
    private void applyCachedPendant() {
        if (isFromSeeOrSing()) {
            return;
        }

        String cached = PendantUtils.getPendantSource(pendantData);

        if (!TextUtils.isEmpty(cached)) {
            headPresenter.setPendantUrl(cached);
        }
    }

    /**
     * A pendant passed in by the caller wins. Otherwise the owner page with pendants enabled
     * queries with the login account name, and the owner page with pendants disabled clears the
     * pendant without a query. Another user's page queries unless a successful entity says no
     * pendant may be shown.
     */
    private void applyPendantForEntity(GuestUserInfoEntity entity) {
        if (isFromSeeOrSing()) {
            return;
        }
        //优先使用传入的挂件
        String cached = PendantUtils.getPendantSource(pendantData);
        if (!TextUtils.isEmpty(cached)) {
            headPresenter.setPendantUrl(cached);
            if (isSelfPage()) {
                SettingPreferences.getInstance().setUserCenterPendantShowedTips(false, isGuestPage());
            }
            headPresenter.setPendantUrl(cached);
            return;
        }

        String localPendantId = "";
        boolean shouldRequest = true;
        if (isSelfPage() && PendantUtils.isPendantEnabled()) {
            localPendantId = UserPrefs.getLoginAccountName();
        } else if (!isSelfPage()) {
            if (entity != null && entity.getStatus() == 1 && !PendantUtils.canShowPendant(entity)) {
                shouldRequest = false;
            }
        } else {
            headPresenter.setPendantUrl(null);
            shouldRequest = false;
        }

        if (!shouldRequest) {
            return;
        }

        AvatorPendantManager.getInstance().queryPendant(userId, localPendantId);
    }

    /**
     * The data flag is false for cached content and true after a network load; only true pushes
     * the entity to the child pages. A guest viewing hidden content gets the content area and tab
     * bar hidden.
     */
    private void updateUserViews(boolean data) {
        if (userInfo == null) {
            return;
        }
        updateDisplayNames();
        EventBus.getDefault().post(new PlaylistInfo(userId, nickName));
        EventBus.getDefault().post(new UnreadStamp(userInfo.getUserId(), userInfo.getStamp()));
        headPresenter.setBackground(userInfo.getBgImage(), userInfo.getDefaultStyle()); //更新背景

        headPresenter.initHeadPage(userInfo, data);

        if (headerDelegate != null) {
            headerDelegate.setContainerVisible(true);
        }
        if (isGuest && !userInfo.isContentVisible()) {
            contentView.setVisibility(View.GONE);
            tabPresenter.setTabEnabled(false);
            getSwipeDelegate().getTabView().setVisibility(View.INVISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            getSwipeDelegate().getViewPager().setVisibility(View.VISIBLE);
            tabPresenter.setTabEnabled(true);
            getSwipeDelegate().getTabView().setVisibility(View.VISIBLE);
        }
        if (headerDelegate != null) {
            headerDelegate.setFinishOnFollow(chatFlag);
            headerDelegate.setAvatarUrl(headPicUrl);
            headerDelegate.setNickname(nickName);
            headerDelegate.setRelationState(userInfo.getRelation());
            // Arms the follow-event matching for this user once the guest controller is wired.
            followUserId = userId;
            headerDelegate.setStatusListener(mainHandlerRef);
        }

        getTitleDelegate().setTitle(nickName);
        refreshTitle();

        if (data && childFragments != null && childFragments.length != 0) {
            for (int i = 0; i < childFragments.length; i++) {
                if (childFragments[i] != null) {
                    childFragments[i].setGuestUserInfo(userInfo);
                }
            }
        }
    }

    /**
     * 本人页面：没有背景图且没有头像时展示引导，否则隐藏
     */
    private void showGuideIfNeeded() {
        if (isGuestPage()) {
            return;
        }
        if (guideShown) {
            return;
        }
        guideShown = true;
        if (!SettingPreferences.getInstance().isBgGuideEnabled()) {
            headPresenter.hideHeaderLayout();
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("tag_emu-log-tips", "mGuestUserInfoEntity :" + (userInfo == null ? "" : userInfo.getBgImage()));
        }
        if (userInfo != null && TextUtils.isEmpty(userInfo.getBgImage()) && !headPresenter.hasAvatar()) {
            headPresenter.showHeaderLayout();
            clearGuideFlag();
        } else {
            headPresenter.hideHeaderLayout();
        }
    }

    /**
     * 来源是否为 1 或 2（看、唱）
     */
    final boolean isFromSeeOrSing() {
        int source = this.source;
        boolean result = true;
        if (source != 1 && source != 2) {
            isSelfPage();
            result = false;
        }
        return result;
    }

    /**
     * Ignored unless the state is ready and has items. Sources 1 and 2 always store its time and
     * show the header layout. Otherwise, once the list is marked read nothing happens; else a
     * newer time wins, e.g. a stored 100 and a new 150 store 150 and show the layout.
     */
    void applyZoneListState(ZoneListState zoneListState) {
        if (zoneListState == null || !zoneListState.isReadyWithItems()) {
            return;
        }

        long lastUpdate = SettingPreferences.getInstance().getZoneListUpdateTime();

        if (isFromSeeOrSing()) {
            SettingPreferences.getInstance().setZoneListUpdateTime(zoneListState.getTime());
            headPresenter.showHeaderLayout();
            return;
        }
        if (SettingPreferences.getInstance().isZoneListRead()) {
            return;
        }
        if (zoneListState.getTime() > lastUpdate) {
            SettingPreferences.getInstance().setZoneListUpdateTime(zoneListState.getTime());
            headPresenter.showHeaderLayout();
        }
    }

    /**
     * 刷新标题
     */
    private void refreshTitle() {
        getTitleDelegate().refreshMenu();
    }

    /**
     * 异步存用户配置信息
     */
    private void saveUserInfoAsync(final GuestUserInfoEntity entity) {
        if (entity != null && userId != UserPrefs.getUserId()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    remarkName = entity.getRemarkName();
                    UserInfoCache.save(entity);
                    UserInfoRelationDao.updateRemark(userId, entity.getRemarkName());
                }
            });
        }
    }

    /**
     * 结束APM
     */
    private void endApmTrace() {
        if (DebugLog.isDebug()) {
            DebugLog.info("tag_owl", "--NewestUserCenterMainFragment--end APM");
        }
        ApmManager.getInstance().end("41021");
    }

    /**
     * 关系变化后更新粉丝数、好友数
     */
    public void updateFollowCount(int count, int followType) {
        if (userInfo == null) {
            return;
        }

        if (followType == 1) {
            userInfo.setFansCount(userInfo.getFansCount() + 1);
            initRecommendView();
        } else if (followType == 3) {
            userInfo.setFansCount(userInfo.getFansCount() + 1);
            userInfo.setFriendCount(userInfo.getFriendCount() + 1);
            initRecommendView();
        } else {
            userInfo.setFansCount(userInfo.getFansCount() - 1);
            if (count == 3) {
                userInfo.setFriendCount(userInfo.getFriendCount() - 1);
            }
        }
        headPresenter.initHeadPage(userInfo, true);
    }

    /**
     * Matches only after followUserId has been set to a positive id by updateUserViews.
     */
    public boolean isSameEventUser(SingerFollowEvent event) {
        if (event != null
                && event.getUserId() == followUserId
                && followUserId > 0L) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the posting thread, so the header update is sent to the UI thread. The first handler
     * computes the status, posts the count and action events and marks the event handled; later
     * handlers just reuse its follow focus.
     */
    public void onEvent(final SingerFollowEvent event) {
        if (isSameEventUser(event)) {
            if (!event.isHandled() && headerDelegate != null) {
                int status = UserInfoUtils.updateFollowState(event, headerDelegate.getRelationState(), userId);
                EventBus.getDefault().post(new IdCountPair(userId, 1, status));
                EventBus.getDefault().post(new ActionRecord(0, userId, status));
                event.setHandled(true).setFollowFocus(status);
            } else if (DebugLog.DEBUG) {
                DebugLog.verbose("tag_yak_singer", "Ting: onEvent followFocus = " + event.getFollowFocus());
            }

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (headerDelegate != null) {
                        headerDelegate.setRelationState(event.getFollowFocus());
                    }
                }
            });
            if (DebugLog.DEBUG) {
                DebugLog.verbose("tag_yak_singer", "Ting: onEvent = " + event.toString());
            }
        }
    }

    /**
     * Code 1 allows the mini game widget to show; any other code hides it.
     */
    public void onEventMainThread(DogGameCode dogGameCode) {
        if (dogGameCode != null) {
            int status = dogGameCode.code;
            if (dogGameWidget != null) {
                dogGameWidget.setCanShow(status == 1);
            }
        }
    }

    /**
     * Re-applies the stored jump position, this time with the flag set to true.
     */
    public void onEvent(RefreshJumpEvent event) {
        if (tabPresenter != null) {
            tabPresenter.setJumpPosition(jumpPosition, true);
        }
    }

    /**
     * A count of 1 hides the recommended friends if they are showing.
     */
    public void onEventMainThread(CountEvent event) {
        if (event != null && event.count == 1 && recFriendShown) {
            headPresenter.hideRecFriend();
            recFriendShown = false;
        }
    }

    public void onEventMainThread(PagingEvent event) {
        if (event != null && headPresenter != null && recFriendShown) {
            headPresenter.getRecFriends(false);
        }
    }

    public void onEventMainThread(ContactUploadedEvent event) {
        if (event != null && headPresenter != null && recFriendShown) {
            headPresenter.getRecFriends(false);
        }
    }

    /**
     * Acts on events whose getTimestamp equals this page's user id: a checked event opens the
     * report page, and an unchecked one opens the blacklist dialog.
     */
    public void onEventMainThread(PlaybackFlagEvent event) {
        if (userInfo != null && event.getTimestamp() == userId) {
            if (event.isChecked()) {
                openReportPage();
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_DYNAMIC_MORE)
                        .setSvar1(isGuestPage() ? "客态" : "主态")
                        .setSvar2("" + userId)
                        .setFt("点击单条更多-举报该动态")
                        .setFo("动态列表"));
            } else {
                showBlacklistDialog();
                StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLICK_DYNAMIC_MORE)
                        .setSvar1(isGuestPage() ? "客态" : "主态")
                        .setSvar2("" + userId)
                        .setFt("点击单条更多-拉黑此人")
                        .setFo("动态列表"));
            }
        }
    }

    /**
     * On the owner page any record type other than 1 reloads the profile. On a guest page a record
     * for this user becomes the new relation: a relation other than 1 or 3 hides recommendations,
     * while 1 or 3 shows them once if the switch is on and the type is not 1.
     */
    public void onEventMainThread(ActionRecord record) {
        if (record != null && !isGuestPage()) {
            if (record.getType() != 1) {
                reloadUserInfo(userId);
            }
        } else if (record != null && userInfo != null && record.getId() == userId) {
            int type = record.getCount();
            userInfo.setRelation(record.getCount());
            refreshTitle();
            if (type != 1 && type != 3) {
                if (headPresenter != null) {
                    headPresenter.hideRecFriend();
                    recFriendShown = false;
                }
            } else if (record.getType() != 1 && headPresenter != null && !recFriendShown
                    && userInfo.getRecFriendSwitch() == 1) {
                headPresenter.getRecFriends(true);
                recFriendShown = true;
            }
        }
    }

    /**
     * The header is redrawn from the background stored on the entity, not from the image in the
     * event.
     */
    public void onEventMainThread(BackgroundUpdateEvent event) {
        ImageDownloader.ImageInfo imageInfo = event.getImageInfo();
        // The downloader hands its kind on as the picture's first value; kind 0 is the background.
        if (imageInfo != null && imageInfo.getWidth() == 0) {
            if (DebugLog.DEBUG) {
                DebugLog.info("tag_emu-log", "更新个人中心背景图");
            }
            if (userInfo != null) {
                headPresenter.setBackground(userInfo.getBgImage(), userInfo.getDefaultStyle());
            }
        }
    }

    /**
     * Relation 5 is stored when the blacklist succeeds, which addToBlacklist announces with this
     * event, and the menu is rebuilt.
     */
    public void onEventMainThread(UserCount progress) {
        if (progress != null && progress.getUserId() == userId) {
            if (userInfo != null) {
                userInfo.setRelation(5);
                refreshTitle();
            }
        }
    }

    public void onEventMainThread(PlaylistFilter playlistFilter) {
        if (playlistFilter != null) {
            tabPresenter.setPlaylistMode(playlistFilter.getMode());
        }
    }

    /**
     * Only the value "1" resets the knock count to 0 and redraws it.
     */
    public void onEventMainThread(PrivacyChangedEvent event) {
        if ("1".equals(event.value) && headPresenter != null) {
            if (userInfo != null) {
                userInfo.setKnockCount(0);
                headPresenter.initKnock(userInfo);
            }
        }
    }

    public void onEventMainThread(UserInfoEditEvent event) {
        openModifyUserInfo();
    }

    /**
     * 修改备注名
     */
    public void onEventMainThread(UserIdName idName) {
        if (idName != null && userId == idName.userId) {
            remarkName = idName.userName;
            if (userInfo != null) {
                userInfo.setRemarkName(remarkName);
            }
            headPresenter.setNickname(remarkName);
        }
    }

    /**
     * Owner page only: the avatar comes from preferences and is reloaded only when the page uses
     * the default source 0.
     */
    public void onEventMainThread(UserAccountEntity userAccount) {
        if (isGuestPage()) {
            return;
        }
        String picUrl = PreferenceManager2.getInstance().getPicUrl();
        if (userInfo != null) {
            userInfo.setPicUrl(picUrl);
        }
        if (getSource() == 0) {
            headPresenter.loadAvatarImage(picUrl, true);
        }
    }

    public void onEventMainThread(UserAccountEvent event) {
        reloadUserInfo(userId);
    }

    /**
     * 头像修改刷新个人中心
     */
    public void onEventMainThread(AvatarChangeEvent event) {
        if (isGuestPage()) {
            return;
        }

        if (event != null) {
            tabPresenter.refreshReminder();
            if (event.getType() == getSource()) {
                headPresenter.loadAvatarImage(event.getUrl(), true);
            }

            if (event.getType() == 0 && userInfo != null) {
                userInfo.setPicUrl(event.getUrl());
                userInfo.setAvatarAuditing(0);
                userInfo.setAvatarAuditStatus(0);
                userInfo.setAvatarId("");
                saveUserCache();
                Subscription subscription = Observable.just(Long.valueOf(userId))
                        .subscribeOn(Schedulers.io())
                        .map(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return fetchUser((Long) o);
                            }

                            public GuestUserInfoEntity fetchUser(Long person) {
                                return GuestUserInfoProtocol.fetchGuestUserInfo(person);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object info) {
                                applyFetched((GuestUserInfoEntity) info);
                            }

                            public void applyFetched(GuestUserInfoEntity entity) {
                                if (entity != null) {
                                    userInfo.setAvatarAuditing(entity.getAvatarAuditing());
                                    userInfo.setAvatarAuditStatus(entity.getAvatarAuditStatus());
                                    userInfo.setAvatarId(entity.getAvatarId());
                                    saveUserCache();
                                }
                            }
                        });
                commentManager.add(subscription);
            } else if (event.getType() == 1 && userInfo != null) {
                userInfo.setSeePicUrl(event.getUrl());
            } else if (event.getType() == 2 && userInfo != null) {
                userInfo.setSingPicUrl(event.getUrl());
            }
        }
    }

    /**
     * Tabs 0, 1 and 5 select pages 0, 1 and 3; any other tab is ignored.
     */
    public void onEventMainThread(UserTabEvent event) {
        if (event.tab == 0) {
            getSwipeDelegate().setCurrentItem(0, false);
        } else if (event.tab == 1) {
            getSwipeDelegate().setCurrentItem(1, false);
        } else if (event.tab == 5) {
            getSwipeDelegate().setCurrentItem(3, false);
        }
    }

    /**
     * 昵称修改刷新个人中心
     */
    public void onEventMainThread(UserInfoChangeEvent event) {
        if (isGuestPage()) {
            return;
        }

        if (event != null) {
            if (event.getType() == getSource()) {
                headPresenter.setNicknameAndId(event.getValue(), userInfo);
                getTitleDelegate().setTitle(event.getValue());
            }

            if (event.getType() == 0) {
                userInfo.setNickName(event.getValue());
            } else if (event.getType() == 1) {
                userInfo.setSeeNickName(event.getValue());
            } else if (event.getType() == 2) {
                userInfo.setSingNickName(event.getValue());
            }
        }
    }

    /**
     * Type 0 writes the status into the fans count, 1 and 2 into the share flag, 5 into the star
     * level, and 3 reloads the profile; the header is redrawn with the cached entity in every
     * case.
     */
    public void onEventMainThread(FaceAuthStatusEvent event) {
        if (userInfo == null) {
            return;
        }
        int type = event.getType();
        if (type == 0) {
            userInfo.setFansCount(event.getStatus());
        } else if (type == 1) {
            userInfo.setShareFlag(event.getStatus());
        } else if (type == 2) {
            userInfo.setShareFlag(event.getStatus());
        } else if (type == 3) {
            reloadUserInfo(userId);
        } else if (type == 5) {
            userInfo.setStarLevel(event.getStatus());
        }
        headPresenter.initHeadPage(userInfo, false);
    }

    /**
     * Type 1 sets the controller's relation, and type 2 resets it to -1.
     */
    public void onEventMainThread(RelationStatusEvent event) {
        if (event != null && event.getType() == 1) {
            if (headerDelegate != null) {
                headerDelegate.setRelationState(event.getRelation());
            }
        } else if (event != null && event.getType() == 2) {
            if (headerDelegate != null) {
                headerDelegate.setRelationState(-1);
            }
        }
    }

    /** A web page set the user's kumi balance; the header shows the new value. */
    public void onEventMainThread(KumiChangeEvent event) {
        if (headPresenter != null && event != null) {
            headPresenter.onEventMainThread(new IntHolder(event.kumi));
        }
    }

    /**
     * Switches to the song page for this user only when no tab was requested at launch.
     */
    public void onEventMainThread(AlbumIdHolder event) {
        if (event.albumId == userId && jumpTab == -1) {
            getSwipeDelegate().setCurrentItem(1, false);
        }
    }

    /**
     * 更新背景
     */
    public void onEventMainThread(BackgroundChangeEvent event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            if (userInfo != null) {
                userInfo.setBgImage(event.url);
                if (headPresenter != null) {
                    headPresenter.updateBackground(event.url, true, userInfo.getDefaultStyle());
                }
            }
        } else {
            showToastText("使用失败，请重试");
        }
    }

    /**
     * 处理挂件变更
     */
    public void onEventMainThread(DenpantChangeEvent event) {
        if (isFromSeeOrSing()) {
            return;
        }

        AvatorPendantModel model = event.getModel();
        if (model != null) {
            if (model.getUser_id() == userId) {
                pendantData = model.getData();
                String url = PendantUtils.getPendantSource(pendantData);
                headPresenter.setPendantUrl(url);
                headPresenter.setPendantUrl(url);
            }
        } else {
            //去掉挂件
            headPresenter.setPendantUrl(null);
        }
    }

    /**
     * Matched by avatar id: stores the audit flag and status on the entity.
     */
    public void onEventMainThread(FollowStateEvent event) {
        if (userInfo != null && TextUtils.equals(userInfo.getAvatarId(), event.id)) {
            userInfo.setAvatarAuditing(event.checked ? 1 : 0);
            userInfo.setAvatarAuditStatus(event.status);
        }
    }

    /**
     * Repeats the playing-bar offset computed in initViews, refreshes the mini bar, and forces
     * play mode 1 with its container visible.
     */
    public void onEventMainThread(PlayerBarChangeEvent event) {
        if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null
                && getDelegate().getPlayingBarDelegate().getPlayingBarView() != null) {
            int miniBarHeight =
                    DisplayUtils.dp2px(15.0F) +
                            getResources().getDrawable(R.drawable.dz2).getIntrinsicWidth() +
                            (MusicCircleUtils.isDarkSkin() ? 0 : DisplayUtils.dp2px(15.0F));
            getDelegate().getPlayingBarDelegate().getPlayingBarView()
                    .setTranslationY(-(PlaybackServiceUtil.isMiniBarShowing() ? DisplayUtils.dp2px(28.0F) : 0) - miniBarHeight);
        }
        if (getDelegate() != null) {
            getDelegate().refreshMiniBar();
        }
        if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null
                && getDelegate().getPlayingBarDelegate().getPlayModeView() != null) {
            getDelegate().getPlayingBarDelegate().getPlayModeView().setPlayMode(1);
            getDelegate().getPlayingBarDelegate().getPlayModeContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 本人页面延迟 1 秒发送事件
     */
    private void postDelayedAppEvent() {
        if (isSelfPage()) {
            Observable.timer(1L, TimeUnit.SECONDS)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object d) {
                            postAppEvent((Long) d);
                        }

                        public void postAppEvent(Long aLong) {
                            EventBus.getDefault().post(new AppEvent(274));
                        }
                    });
        }
    }

    /**
     * 进入此页面的来源id
     */
    @Override
    public int getSource() {
        return source;
    }

    /**
     * Gives the header the source and forwards zone list states to applyZoneListState.
     */
    private void bindHeadScroll() {
        headPresenter.setSourceType(getSource());
        headPresenter.setZoneListStateListener(new GuestHeadDelegate.ZoneListStateListener() {
            @Override
            public void onZoneListStateLoaded(ZoneListState state) {
                applyZoneListState(state);
            }
        });
    }

    /**
     * The guest head view reaches this fragment's progress dialog, toasts and fragment navigation
     * only through this callback.
     */
    private void initGuestHeadView() {
        guestHeadPopup = new GuestHeadView(getContext(), getPageKey(), new GuestHeadView.GuestHeadCallback() {
            @Override
            public boolean isProgressShowing() {
                return isProgressDialogShowing();
            }

            @Override
            public void showToast(String msg) {
                showToastText(msg);
            }

            @Override
            public void showProgress() {
                showProgressDialog();
            }

            @Override
            public void dismissProgress() {
                dismissProgressDialog();
            }

            @Override
            public void startFragment(Class fragmentClass, Bundle bundle) {
                DebugLog.debug("tag_ant-talent", "fragment = " + fragmentClass.getName() + " userId = " + userId);
                NewestUserCenterMainFragment.this.startFragment(fragmentClass, bundle);
            }
        });
    }

    /**
     * 标题栏滑动渐变初始化
     */
    private void initScrollFade() {
        getTitleDelegate().clearTitleBackground();
        int fadeOffset = ScrollFadeController.getOffset();
        int startY = DisplayUtils.dip2px(getContext(), 30.0F);
        int endY = DisplayUtils.dip2px(getContext(), 170.0F);
        scrollThreshold = startY;
        //计算渐变区间滑动距离
        scrollFadeController.setDistance(endY - startY - fadeOffset);
        scrollFadeController.setTitleBar(getTitleDelegate().getTitleBar());
        scrollFadeController.setTitleBackground(getTitleDelegate().getBarBackground());
        scrollFadeController.setTitleAlpha(0.0F);
        scrollFadeController.setBackgroundAlpha(0.0F);
        // Progress below 0.2 keeps the light title; from 0.2 on, the skin's title colour is used.
        // Colours and status bar are updated only when the state flips.
        scrollFadeController.setListener(new ScrollFadeController.ScrollAlphaListener() {
            @Override
            public void onAlphaChanged(float progress) {
                boolean darkTitle = isDarkTitle;
                if (progress < 0.2F) {
                    isDarkTitle = false;
                } else {
                    isDarkTitle = true;
                }
                if (darkTitle != isDarkTitle) {
                    if (isDarkTitle) {
                        setTitleAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
                    } else {
                        setTitleAlpha(-1);
                    }
                    updateStatusBarStyle();
                }
            }
        });
    }

    /**
     * Dark status-bar icons are used only while the dark title shows on a light theme.
     */
    private void updateStatusBarStyle() {
        if (isDarkTitle) {
            StatusBarUtils.setDarkMode(getActivity(), SkinUtils.isLightTheme());
        } else {
            StatusBarUtils.setDarkMode(getActivity(), false);
        }
    }

    /**
     * Returns an empty string without an entity. Source 1 removes the literal "_45x45.jpg" from
     * the see url (e.g. x_45x45.jpg becomes x), source 2 uses the sing url, and any other source
     * uses the default one.
     */
    public String getAvatarUrl() {
        if (userInfo == null) {
            return "";
        }
        int statType = getSource();
        String avatarUrl;
        switch (statType) {
            case 1:
                avatarUrl = userInfo.getSeePicUrl().replace("_45x45.jpg", "");
                break;
            case 2:
                avatarUrl = userInfo.getSingPicUrl();
                break;
            default:
                avatarUrl = userInfo.getPicUrl();
        }

        return avatarUrl;
    }

    //获取备注信息
    private void loadRemarkName(long userId) {
        if (userId == UserPrefs.getUserId()) {
            return;
        }
        Subscription s = Observable.just(Long.valueOf(userId))
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object user) {
                        return fetchRemark((Long) user);
                    }

                    public String fetchRemark(Long id) {
                        return UserInfoRelationDao.getRemark(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                    @Override
                    public Object call(Object remark) {
                        return applyRemark((String) remark);
                    }

                    public Object applyRemark(String s) {
                        remarkName = s;
                        headPresenter.setNickname(s);
                        return null;
                    }
                })
                .subscribe();
        commentManager.add(s);
    }

    /**
     * 是否是粉丝或者是好友
     */
    public boolean isFollowedOrFriend() {
        // Always false on a guest page; otherwise it requires the follow or friend status to be 1.
        return !isGuestPage() && (isFollowed() || isFriend());
    }

    /**
     * 打开举报页面
     */
    public void openReportPage() {
        Intent reportintent = new Intent();
        reportintent.setClass(getContext(), ReportDetailActivity.class);
        reportintent.putExtra("guest_user_id", userId); //被举报人id
        reportintent.putExtra("user_relation", userInfo != null ? userInfo.getRelation() : 0);
        reportintent.putExtra("userFrom", mapTabToStatType(getSource()));
        startActivity(reportintent);
    }

    /**
     * 点击拉黑弹窗
     */
    public void showBlacklistDialog() {
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            showToast(R.string.c2a);
            return;
        }

        if (!UserPrefs.isLogin()) {
            DisplayUtils.showLoginPage(getContext());
            return;
        }

        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage("拉黑后，你将不再收到对方的消息，可在“设置-消息设置-黑名单”中解除。");
        dialog.setTitle("加入黑名单");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (!DisplayUtils.isNetworkConnected(getContext())) {
                    showToast(R.string.b2u);
                    return;
                }
                if (!UserPrefs.isLogin()) {
                    DisplayUtils.showLoginPage(getContext());
                } else {
                    addToBlacklist();
                }
                dialog.dismiss();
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

    /**
     * 加入黑名单
     */
    private void addToBlacklist() {
        Subscription s = Observable.just(Long.valueOf(userId))
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object user) {
                        return blacklist((Long) user);
                    }

                    public BlackListProtocol.BlackListOpResult blacklist(Long targetId) {
                        return BlackListProtocol.updateBlackList("" + userId, getSource(), 1, 0, "", 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                    @Override
                    public Object call(Object result) {
                        return applyResult((BlackListProtocol.BlackListOpResult) result);
                    }

                    public Object applyResult(BlackListProtocol.BlackListOpResult result) {
                        if (result.status == 1) {
                            EventBus.getDefault().post(new UserCount(userId, userInfo != null ? userInfo.getRelation() : 0));
                            showSuccessedToast("成功加黑名单");
                        } else if (result.errorCode == 31704) {
                            showFailToast("已经拉黑");
                        } else if (result.errorCode == 10403 || result.errorCode == 20001) {
                            showFailToast("网络繁忙, 请重试");
                        } else {
                            showFailToast("加入黑名单失败");
                        }
                        return null;
                    }
                })
                .subscribe();
        commentManager.add(s);
    }

    /**
     * 打开他人信息页面
     */
    private void openOtherUserInfo() {
        Intent outinfoIntent = new Intent();
        outinfoIntent.setClass(getContext(), OtherUserInfoActivity.class);
        outinfoIntent.putExtra("uid", userId);

        Bundle argument = getArguments();
        if (argument != null) {
            outinfoIntent.putExtra("key_smp_type", argument.getInt("key_smp_type"));
            outinfoIntent.putExtra("key_svip_type", argument.getInt("key_svip_type"));
        }
        startActivity(outinfoIntent);
    }

    /**
     * 上传背景图
     *
     * @param fileName 本地图片路径
     * @param url      背景图url
     */
    private void uploadCoverPhoto(String fileName, final String url) {
        showProgressDialog();
        Subscription s = Observable.just(fileName)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object file) {
                        return upload((String) file);
                    }

                    public BackgroundUploader.UploadResult upload(String f) {
                        return new BackgroundUploader().upload(f);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                    @Override
                    public Object call(Object result) {
                        return applyUpload((BackgroundUploader.UploadResult) result);
                    }

                    public Object applyUpload(BackgroundUploader.UploadResult result) {
                        dismissProgressDialog();
                        if (result.isSuccess()) {
                            if (userInfo != null) {
                                userInfo.setBgImage(url);
                                headPresenter.setBackground(url, userInfo.getDefaultStyle());
                            }
                        } else {
                            String errorMsg = AccountErrorMapper.getErrorMessage(result.getErrorCode());
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = getApplicationContext().getResources().getString(R.string.c1h);
                            }
                            ToastUtils.show(getApplicationContext(), errorMsg);
                        }
                        return null;
                    }
                })
                .subscribe();
        commentManager.add(s);
    }

    /**
     * Turns the background guide off only while its layout is actually showing.
     */
    private void clearGuideFlag() {
        if (headPresenter != null && headPresenter.isHeaderLayoutShown()
                && SettingPreferences.getInstance().isBgGuideEnabled()) {
            SettingPreferences.getInstance().setBgGuideEnabled(false);
        }
    }

    /**
     * 编辑资料页面的来源
     */
    private int getExtraSource() {
        if (DebugLog.DEBUG) {
            DebugLog.info("tag_emu-log", "mSource:" + getSource());
        }
        if (getSource() == 2) {
            return 3;
        }
        return 0;
    }

    /**
     * The dialog is built once and reused; its message gains a second part when all mini app
     * processes are alive, and confirming clears the login state.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new MessageDialog(getActivity());
            if (MiniAppProcessManager.isAllAlive()) {
                exitDialog.setMessage(getString(R.string.a0h) + getString(R.string.bvm));
            } else {
                exitDialog.setMessage(R.string.a0h);
            }
            exitDialog.getmText().setGravity(Gravity.CENTER);
            exitDialog.setTitle(R.string.a0i);
            exitDialog.setTitleVisible(true);
            exitDialog.setPositiveHint("退出");
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    LoginHelper.getInstance().clearLoginState();
                    UserInfoUtils.logoutUser();
                    exitDialog.dismiss();
                    StatisticsReporter.report(EasyTraceKeys.EXIT_DIALOG_CONFIRM);
                }

                @Override
                public void onNegativeClick() {
                    exitDialog.dismiss();
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }
            });
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
            StatisticsReporter.report(EasyTraceKeys.EXIT_DIALOG_SHOW);
            StatisticsReporter.report(EasyTraceKeys.EXIT_DIALOG_EXPOSE);
        }
    }

    /**
     * 打开二维码
     */
    private void openQrCode() {
        Bundle bundle = new Bundle();
        bundle.putString("fromFo", "个人空间二维码");
        startFragment(UserQRCodeFragment.class, bundle);
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_MENU_QR_CODE)
                .setIvar1(String.valueOf(1)));
    }

    /**
     * 打开账号与隐私页面
     */
    private void openUserInfoEdit() {
        // Saves the cache first so the opened page and later visits see the current entity.
        saveUserCache();
        Bundle bundle = new Bundle();
        bundle.putInt("key_kugou_auth", getBizStatus());
        bundle.putInt("key_kugou_face_auth", getKsStatus());
        bundle.putInt(UserInfosMainFragment.KEY_SOURCE, getSource());
        bundle.putBoolean(UserInfosMainFragment.KEY_FOLLOWED_OR_FRIEND, isFollowedOrFriend());
        bundle.putParcelable("user_avator_denpant_model", getPendantData());
        bundle.putString("key_identifier", "个人信息");
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
        bundle.putBoolean("key_use_identifier_source", false);
        NavigationUtils.startUserInfos(this, bundle, true);
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_MENU_ACCOUNT_PRIVACY));
        StatisticsReporter.report(EasyTraceKeys.ACCOUNT_PRIVACY_OPEN);
    }

    /**
     * 编辑资料
     */
    private void openModifyUserInfo() {
        if (isAdded() && !getActivity().isFinishing()) {
            saveUserCache();
            Intent modifyIntent = new Intent(getActivity(), ModifyUserInfoActivity.class);
            modifyIntent.putExtra("user_info", (android.os.Parcelable) getUserInfo());
            modifyIntent.putExtra("extra_source", getExtraSource());
            modifyIntent.putExtra("user_avator_denpant_model", getPendantData());
            startActivity(modifyIntent);
        }
    }

    /**
     * Owner page only: closes both guides before opening the background preview with the current
     * background and entity.
     */
    final void openBgSetting() {
        if (isSelfPage()) {
            //关闭引导
            clearGuideFlag();
            headPresenter.hideHeaderLayout();
            tabPresenter.hideGuide();
            Bundle bgBundle = new Bundle();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getBgImage())) {
                bgBundle.putString("arg_current_bg", userInfo.getBgImage());
            }
            if (userInfo != null) {
                bgBundle.putParcelable(PreViewUserCenterBgFragment.KEY_USER_INFO, userInfo);
            }
            startFragment(PreViewUserCenterBgFragment.class, bgBundle);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public View getHeaderView() {
        return getHeadPresenter().getRootView();
    }

    /**
     * Guest pages of non-members only, and nothing is done while a section is already showing with
     * its presenter. Authorising inserts the section right after the header; clearing tears it
     * down. onUnfollow opens the clicked user's page as a new instance.
     */
    private void initRecommendView() {
        if (!isGuestPage()) {
            return;
        }
        if (isVip()) {
            return;
        }
        if (recommendView != null && recommendView.isShowing() && recFriendPresenter != null) {
            return;
        }

        if (recommendView == null) {
            final StickyNavChildView childView = new StickyNavChildView(getContext());
            recommendView = new ContactsSection(getContext(), childView, "个人中心/推荐好友");
            recommendView.setListener(new ContactsSection.ContactsListener() {
                @Override
                public void onVisibilityChanged(boolean authed) {
                    if (authed && stickyLayout != null
                            && stickyLayout.getRecommendView() == null) {
                        childView.addView(recommendView.getRootView());
                        int index = stickyLayout.indexOfChild(stickyChildView);
                        if (index >= 0) {
                            stickyLayout.setRecommendView(childView, index + 1);
                            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.REC_FRIEND_SHOW));
                        }
                    }
                }

                @Override
                public void onClearContacts() {
                    if (stickyLayout != null) {
                        stickyLayout.removeRecommendView();
                    }
                    if (recFriendPresenter != null) {
                        recFriendPresenter.detach();
                        recFriendPresenter = null;
                    }
                    recommendView = null;
                }

                @Override
                public void onFollow(long starId) {
                    if (!DisplayUtils.isNetworkConnected(getContext())) {
                        ToastUtils.show(getActivity(), R.string.c2a);
                        return;
                    }
                    if (!UserPrefs.isLogin()) {
                        DisplayUtils.showLoginPage(getActivity());
                        return;
                    }

                    showProgressDialog();
                    if (recFriendPresenter != null) {
                        recFriendPresenter.follow(1, starId);
                        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.REC_FRIEND_FOLLOW));
                    }
                }

                @Override
                public void onRefreshed() {
                    dismissProgressDialog();
                }

                @Override
                public void onFollowResult(boolean status, String msg) {
                    if (status) {
                        showSuccessedToast(msg);
                    } else {
                        showFailToast(msg);
                    }
                }

                @Override
                public void onUnfollow(long userId) {
                    // 跳至用户页
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.REC_FRIEND_CLICK));
                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", userId);
                    bundle.putInt("source", 0);
                    bundle.putString("user_info_source_page", "个人中心好友推荐");
                    bundle.putBoolean("flag_new_instance", true);
                    NavigationUtils.openUserCenter((AbsFrameworkFragment) NewestUserCenterMainFragment.this, bundle);
                }
            });
        }
        if (recFriendPresenter == null) {
            recFriendPresenter = new UserPresenterImpl(recommendView);
        }
    }

    /**
     * Any id other than the signed-in one counts as a guest, including -1 when no id was passed.
     */
    private boolean isGuestUser() {
        return userId != UserPrefs.getUserId();
    }

    @Override
    public boolean isGuestPage() {
        return isGuest;
    }

    @Override
    public GuestUserInfoEntity getUserInfo() {
        return userInfo;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public boolean isVip() {
        // Member states are 1 and 3.
        return bizStatus == 1 || bizStatus == 3;
    }

    @Override
    public String getSourcePage() {
        return sourcePage;
    }

    // ---- UserCenterHost: what the tab pages read of the profile this page shows

    @Override
    public GuestUserInfoEntity getHostUserInfo() {
        return userInfo;
    }

    /** Whether the user shown is verified (the tab pages' isVerified). */
    @Override
    public boolean isHostVisible() {
        return userInfo != null && userInfo.getVerifiedFlag() == 1;
    }

    /** The source the page was opened from, handed on by the tab pages. */
    @Override
    public int getHostTotal() {
        return getSource();
    }

    @Override
    public void setHostFlag(boolean birthdaySwitch) {
    }

    @Override
    public long getHostUserId() {
        return userId;
    }

    /** Whether the page shows another user than the signed-in one (the tab pages' isGuest2). */
    @Override
    public boolean isHostReady() {
        return isGuestPage();
    }

    @Override
    public String getHostTitleText() {
        return getSourcePath();
    }

    @Override
    public String getHostName() {
        return nickName;
    }

    @Override
    public GuestHeadView getHostGuestHead() {
        return guestHeadPopup;
    }

    /**
     * Guest pages follow the requested visibility; the owner page always keeps the shortcut
     * hidden.
     */
    @Override
    public void updateShortcutEntryVisibility(boolean visible) {
        if (!isSelfUser()) {
            PlayerUtils.setViewsVisible(visible, new View[]{shortcutEntry});
        } else {
            PlayerUtils.hideViews(new View[]{shortcutEntry});
        }
    }

    public boolean isFollowed() {
        return relationStatus == 1;
    }

    public boolean isFriend() {
        return friendStatus == 1;
    }

    @Override
    public GuestHeadView getGuestHeadPopup() {
        return guestHeadPopup;
    }

    @Override
    public boolean isSelfPage() {
        return !isGuestPage();
    }

    @Override
    public boolean hasPlayingBar() {
        if (!showPlayingBar) {
            return false;
        }
        return getSwipeDelegate() == null || getSwipeDelegate().getCurrentItem() == 0;
    }

    @Override
    public boolean hasKtvMiniBar() {
        getSwipeDelegate();
        return true;
    }

    @Override
    public boolean canSlide() {
        return extraParams == null;
    }

    /**
     * Request 1 turns the picked images into a new dynamic, and request 113 uploads a background
     * when both file name and url are present. Every other result is forwarded to the child
     * fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            List<MediaItem> list = CollectionUtils.castList(data.getSerializableExtra("result_image_info_list"), MediaItem.class);
            List<ChatImageItem> compatList = CollectionUtils.castList(data.getSerializableExtra("key_send_multi_images"), ChatImageItem.class);
            if (DebugLog.DEBUG) {
                DebugLog.info("NewestUserCenterMainFragment", "ensureMultiImage,compatList:" + compatList);
                DebugLog.info("NewestUserCenterMainFragment", "ensureMultiImage,list:" + list);
            }

            MusicCircleHelper.openNewMusicZoneDynamic(getDynamicConfig(), new ArrayList<>(compatList), 8);
            return;
        }
        if (requestCode == 113) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                String backgroundfileName = data.getStringExtra("file_name");
                String backgroundUrl = data.getStringExtra("file_url");
                if (!TextUtils.isEmpty(backgroundfileName) && !TextUtils.isEmpty(backgroundUrl)) {
                    uploadCoverPhoto(backgroundfileName, backgroundUrl);
                }
            }
            return;
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * On the first visit from the QR scan page, the page marks itself visible to the user.
     */
    private void checkQrScanVisibility() {
        if (firstVisit) {
            firstVisit = false;
            if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals(QRCodeScanFragment.class.getSimpleName())) {
                setUserVisibleHint(true);
            }
        }
    }

    /**
     * Resumes child delegate fragments first, then restarts the pendant, the header GIFs, the stay
     * timer and the publish entry animation.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        updateStatusBarStyle();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment == null || !(fragment instanceof DelegateFragment)) {
                    continue;
                }
                ((DelegateFragment) fragment).onFragmentResume();
            }
        }

        denpantHelper.onFragmentResume(true);
        headPresenter.setGifVisible(true);
        isPaused = false;
        resumeTimeMs = SystemClock.elapsedRealtime();
        MusicCircleUtils.refreshEntryIcon(getContext(), publishEntry);
        if (publishEntry != null) {
            publishEntry.post(playingDataCache);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        denpantHelper.onResume(true);
        headPresenter.setGifVisible(true);

        if (childFragments != null && childFragments.length > currentTab && childFragments[currentTab] != null) {
            childFragments[currentTab].onResume();
        }

        resumeTimeMs = SystemClock.elapsedRealtime();
        updateStatusBarStyle();
        MusicCircleUtils.refreshEntryIcon(getContext(), publishEntry);
    }

    /**
     * Reports the stay time only if onFragmentPause has not already reported it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (childFragments != null && childFragments.length > 0) {
            for (int i = 0; i < childFragments.length; i++) {
                childFragments[i].onPause();
            }
        }

        denpantHelper.onPause();
        headPresenter.setGifVisible(false);
        if (!isPaused) {
            reportStayTime();
        }

        MusicCircleUtils.stopPublishEntry(publishEntry);
    }

    /**
     * Pauses every child and the header animations, reports stay time, and stops the publish
     * entry's animation runnable.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (childFragments != null && childFragments.length > 0) {
            for (int i = 0; i < childFragments.length; i++) {
                childFragments[i].onFragmentPause();
            }
        }

        denpantHelper.onFragmentPause();
        headPresenter.setGifVisible(false);
        isPaused = true;
        reportStayTime();
        MusicCircleUtils.stopPublishEntry(publishEntry);
        if (publishEntry != null) {
            publishEntry.removeCallbacks(playingDataCache);
        }
    }

    /**
     * Children get the key first. Back then restores launch parameters, finishes when opened from
     * a mini program, returns to a deep-link source, or lets the tab presenter decide.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (childFragments != null && childFragments.length > 0) {
            for (int i = 0; i < childFragments.length; i++) {
                if (childFragments[i].onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && extraParams != null) {
            FragmentLauncher.restoreFromParams(getContext(), extraParams);
            finish(true);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && "小程序".equals(sourcePage)) {
            finish(true);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DeepLinkManager.isFromDeepLink() && DeepLinkManager.getInstance().isTarget(this)) {
                DeepLinkManager.getInstance().backToSource(getActivity());
                return true;
            }
            return tabPresenter.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Default, custom and solid themes use the plain title bar; other themes get the skin title
     * background.
     */
    private void updateTitleSkin() {
        if (getTitleDelegate() == null) {
            return;
        }
        if (SkinUtils.isDefaultTheme() || SkinUtils.isCustomTheme() || SkinUtils.isSolidTheme()) {
            getTitleDelegate().setSkinBackgroundEnabled(false);
            getTitleDelegate().resetTitleBarBackground();
        } else {
            getTitleDelegate().setSkinBackgroundEnabled(true);
            getTitleDelegate().setTitleBackground(SkinManager2.getInstance().getTitleBackground());
        }
    }

    /**
     * Default blue, light and solid themes use a flat colour; other themes use the skin's main
     * drawable.
     */
    private void updateBackgroundSkin() {
        if (SkinUtils.isDefaultBlueTheme() || SkinUtils.isLightTheme() || SkinUtils.isSolidTheme()) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.sb));
        } else {
            rootLayout.setBackground(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
    }

    /**
     * Child pages are refreshed in array order; the loop returns at the first empty slot, skipping
     * the title fade and header refresh.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateBackgroundSkin();
        updateTitleSkin();
        if (tabPresenter != null) {
            tabPresenter.onSkinChanged();
        }
        if (childFragments != null) {
            for (UserCenterBaseFragment fragment : childFragments) {
                if (fragment == null) {
                    return;
                }
                fragment.onSkinChanged();
            }
        }

        //更新标题栏滑动渐变
        scrollFadeController.setTitleAlpha(scrollFadeController.getTitleAlpha());
        //更新头部皮肤
        if (headPresenter != null) {
            headPresenter.onSkinChanged();
        }
    }

    /**
     * Tears down in one place: receiver, bus, subscriptions, presenters, load report and dialog.
     * The cache is saved on the way out.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LoseMusicStatistics.saveMyFavNumAsync(LoseMusicStatistics.TYPE_ALL);

        BroadcastHelper.unregisterReceiver(userEventReceiver);
        EventBus.getDefault().unregister(this);
        denpantHelper.release();
        if (commentManager != null) {
            commentManager.clear();
        }

        if (dogGameWidget != null) {
            dogGameWidget.reset();
        }
        commentSubscriptions.clear();
        saveUserCache();
        if (recFriendPresenter != null) {
            recFriendPresenter.detach();
            recFriendPresenter = null;
        }

        if (headPresenter != null) {
            headPresenter.release();
        }

        if (loadController != null) {
            loadController.cancel();
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (tabPresenter != null) {
            tabPresenter.release();
        }

        // Owner page only, and only values captured from a load (not -1) are written.
        if (!isGuestPage() && (pendingFollowCount >= 0 || pendingRank >= 0)) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (pendingFollowCount >= 0) {
                        SettingPreferences.getInstance().setFollowCount(pendingFollowCount);
                    }
                    if (pendingRank >= 0) {
                        SettingPreferences.getInstance().setLastFansNum(pendingRank);
                    }
                }
            });
        }
    }

    @Override
    public void finish(boolean goEmptySource) {
        super.finish(goEmptySource);
    }

    /**
     * Serializes userInfo when the background task runs, not when it is queued, under the same key
     * that readArguments reads.
     */
    public void saveUserCache() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (userInfo != null) {
                    String str = new Gson().toJson(userInfo);
                    KeyValueStore.get(getApplicationContext(), "NewestUserCenterMainFragment")
                            .put("" + userId, str);
                }
            }
        });
    }

    /**
     * Ignored when the feature is off or on guest pages. observeOn(io) moves the fetch to an io
     * thread; a non-negative rank is stored, traced and cached, and the header shows gifts for a
     * rank above 0 or the recruit tip for 0. Errors are swallowed.
     */
    public void onEventMainThread(TuHaoEvent event) {
        if (!TuHaoConfig.isTuHaoEnabled()) {
            return;
        }
        if (!isGuestPage()) {
            Subscription subscription = Observable.just(Long.valueOf(userId))
                    .observeOn(Schedulers.io())
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return loadTuHao((Long) o);
                        }

                        public Integer loadTuHao(Long id) {
                            int rank = TuHaoApi.getTuHaoValue(id);
                            if (rank >= 0) {
                                GuestUserInfoEntity entity = userInfo;
                                if (entity != null) {
                                    entity.setRank(rank);
                                }
                                TuHaoTrace.setState(rank);
                                saveUserCache();
                            }
                            return rank;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            applyTuHao((Integer) o);
                        }

                        public void applyTuHao(Integer rank) {
                            if (rank.intValue() >= 0) {
                                headPresenter.updataTuHaoValueView(rank);
                                if (rank.intValue() > 0) {
                                    headPresenter.startUpdataGift();
                                } else {
                                    headPresenter.showRecruitTip();
                                }
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            ignoreError((Throwable) o);
                        }

                        public void ignoreError(Throwable e) {
                        }
                    });
            commentManager.add(subscription);
        }
    }

    /**
     * 来源为酷狗相册时上报页面停留时长
     */
    protected void reportStayTime() {
        if (getSourcePage() != null && getSourcePage().equals("酷狗相册")) {
            long time = SystemClock.elapsedRealtime() - resumeTimeMs;
            StatisticsReporter.report(new StatisticsEvent(getContext(), EasyTraceKeys.PAGE_STAY_TIME)
                    .setSpt("" + time)
                    .setSvar1("音乐故事页面"));
        }
    }

    /**
     * Tells every child the new tab; page sliding is allowed only on page 0.
     */
    public void setCurrentTab(int position) {
        currentTab = position;
        if (childFragments != null && childFragments.length > 0) {
            for (int i = 0; i < childFragments.length; i++) {
                childFragments[i].onTabChanged(position);
            }
        }
        getDelegate().setSlidingEnabled(position == 0);
    }

    /**
     * On the owner page the publish entry shows only near the first page: position 0 with an
     * offset up to 0.15 shows it, while 0.3 hides it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (isSelfUser()) {
            boolean hideEntry = (position == 0 && positionOffset <= 0.15F) || (position == -1 && positionOffset >= 0.15F);
            PlayerUtils.setViewsVisible(hideEntry && isSelfUser(), new View[]{publishEntry});
            MusicCircleUtils.refreshEntryIcon(getContext(), publishEntry);
        }

        if (childFragments != null && childFragments.length > 0) {
            for (int i = 0; i < childFragments.length; i++) {
                childFragments[i].onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        if (childFragments != null && childFragments.length > 0) {
            for (int i = 0; i < childFragments.length; i++) {
                childFragments[i].onPageSelected(i == position);
            }
        }
    }

    @Override
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public int getBizStatus() {
        return bizStatus;
    }

    public AvatorPendantModel.DenpantData getPendantData() {
        return pendantData;
    }

    @Override
    public GuestHeadController getHeaderDelegate() {
        return headerDelegate;
    }

    @Override
    public StickyNavLayout getStickyLayout() {
        return stickyLayout;
    }

    public GuestHeadDelegate getHeadPresenter() {
        return headPresenter;
    }

    public int getKsStatus() {
        return ksStatus;
    }

    /**
     * 来源映射为统计使用的类型
     */
    private int mapTabToStatType(int statType) {
        switch (statType) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 5;
        }
    }

    @Override
    public NewestUserCenterMainFragment getFragment() {
        return this;
    }

    @Override
    public void onTabSelected(int position) {
        try {
            DataCollector.getInstance().trackPage((Object) this);
        } catch (Throwable th) {
        }
        setCurrentTab(position);
    }

    @Override
    public String getSourcePath() {
        return "/个人中心/";
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public int getThisPage() {
        return 128;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    /**
     * 登录状态、会员状态等广播监听
     */
    static class LoginStateReceiver extends BroadcastReceiver {
        private WeakReference<NewestUserCenterMainFragment> fragmentRef;

        public LoginStateReceiver(NewestUserCenterMainFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            NewestUserCenterMainFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                // Signing in as a different account from the one the page was built for finishes
                // the page; the reload still runs.
                if (fragment.isGuest != fragment.isGuestUser()) {
                    fragment.finish();
                }
                fragment.reloadUserInfo(fragment.userId);
                fragment.refreshInfoFragment();
            } else if ("com.zaltatro.android.action.buy_vip_success".equals(action)
                    || "com.zaltatro.android.action.music_package_state_change".equals(action)
                    || "com.zaltatro.android.action.vip_state_change".equals(action)
                    || "com.zaltatro.android.action.buy_music_success".equals(action)) {
                if (!fragment.isGuestPage()) {
                    fragment.reloadUserInfo(fragment.userId);
                }
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                fragment.finish();
            } else if ("com.zaltatro.android.action.ksmodule.status".equals(action)) {
                // Only KS_TYPE 0 is handled: status 1 becomes 2, statuses 0, 2, 3 and 4 become 0,
                // and other values leave ksStatus unchanged.
                int status = intent.getIntExtra("KS_STATUS", -1);
                if (intent.getIntExtra("KS_TYPE", -1) == 0) {
                    if (status == 0) {
                        fragment.ksStatus = 0;
                    } else if (status == 1) {
                        fragment.ksStatus = 2;
                    } else if (status == 2) {
                        fragment.ksStatus = 0;
                    } else if (status == 3) {
                        fragment.ksStatus = 0;
                    } else if (status == 4) {
                        fragment.ksStatus = 0;
                    }
                }
            } else if ("com.zaltatro.android.action.h5face.status".equals(action)) {
                // This action stores the status as sent, -1 when the extra is missing.
                fragment.ksStatus = intent.getIntExtra("KS_STATUS", -1);
            } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                fragment.updateEntryMargins();
            } else if ("action.com.kugou.android.skin.changed".equals(action)) {
                fragment.updateEntryMargins();
            }
        }
    }

    /**
     * 关注状态变化回调
     */
    public static class WeakFollowCallback implements GuestHeadController.RelationStatusListener {
        private WeakReference<NewestUserCenterMainFragment> fragmentRef = null;

        public WeakFollowCallback(NewestUserCenterMainFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRelationChanged(int targetStatus) {
            NewestUserCenterMainFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive() && fragment.followUserId > 0L) {
                UserInfoUtils.postFollowEvents(targetStatus, fragment.followUserId, fragment.userId);
            }
        }
    }

    /**
     * Through a weak reference it clears animRunning, and clears pendingDogAnim when the header is
     * not stuck.
     */
    private static class DelayedStateTask implements Runnable {

        WeakReference<NewestUserCenterMainFragment> fragmentRef;

        public DelayedStateTask(NewestUserCenterMainFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            NewestUserCenterMainFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.animRunning = false;
                if (fragment.pendingDogAnim && !fragment.headerSticky) {
                    if (fragment.dogGameWidget != null && fragment.canShowMiniGame() && DebugLog.DEBUG) {
                        DebugLog.debug("tag_bee", "库小狗打开动效");
                    }
                    fragment.pendingDogAnim = false;
                }
            }
        }
    }
}
