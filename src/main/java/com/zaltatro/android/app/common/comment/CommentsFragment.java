/*
 * Abstract base for a page that shows comments in a pull-to-refresh list and lets the user like,
 * reply to, pin, delete, report and share them. onCreate reads the opening arguments.
 * onActivityCreated then builds the title bar, views, adapter, listeners, login receiver and the
 * presenter that the subclass returns from createCommentAdapter, and registers on EventBus;
 * onDestroyView undoes that wiring. Row actions come in through menuListener, commentListener,
 * followListener and the CommentItemClickListener methods. These check login, network and
 * permission, then hand the work to the presenter. The presenter answers through public callbacks
 * such as onDataLoaded, onPageResult, handleNewComment, onCommentDeleted and onGodReplyUpdated,
 * which update the adapter, the title count and the CommentInfo event; the many empty hooks let
 * each page add its own behaviour.
 */
package com.zaltatro.android.app.common.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.addplaylist.event.PlaylistShareEvent;
import com.zaltatro.android.app.common.comment.entity.CmtKtvOpusEntity;
import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentNotice;
import com.zaltatro.android.app.common.comment.entity.CommentPopupMessageItem;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.entity.CommentTopBannerEntity;
import com.zaltatro.android.app.common.comment.entity.CommentTopLabelTagEntity;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.common.comment.event.CommentRefreshEvent;
import com.zaltatro.android.app.common.comment.event.CommentUpdateEvent;
import com.zaltatro.android.app.common.comment.event.GodReplyChangeEvent;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentManager;
import com.zaltatro.android.app.common.comment.helper.CommentPageProvider;
import com.zaltatro.android.app.common.comment.helper.CommentParams;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.helper.KtvOpusHelper;
import com.zaltatro.android.app.common.comment.protocol.GodReplyOperationProtocol;
import com.zaltatro.android.app.common.comment.widget.CmtInputAreaBGView;
import com.zaltatro.android.app.common.comment.widget.CommentBgRelativeLayout;
import com.zaltatro.android.app.common.comment.widget.CommentListView;
import com.zaltatro.android.app.common.comment.widget.CommentMenuPopup;
import com.zaltatro.android.app.common.comment.widget.CommentPullToRefreshListView;
import com.zaltatro.android.app.common.comment.widget.CommentTopFuncView;
import com.zaltatro.android.app.common.comment.widget.FollowHintView;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.comment.AbsCommentTabMainFragment;
import com.zaltatro.android.app.player.comment.CommentBackable;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentEntryHelper;
import com.zaltatro.android.app.player.comment.CommentItemClickListener;
import com.zaltatro.android.app.player.comment.CommentMainFragment;
import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.app.player.comment.CommentShowConfigDialog;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.UserCommentFragment;
import com.zaltatro.android.app.player.comment.UserFollowedCommentFragment;
import com.zaltatro.android.app.player.comment.UserLikeCommentFragment;
import com.zaltatro.android.app.player.comment.adapter.CommentAdapter;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter2;
import com.zaltatro.android.app.player.comment.diversion.CommentDiversionHelper;
import com.zaltatro.android.app.player.comment.diversion.CommentDiversionPresenter;
import com.zaltatro.android.app.player.comment.entity.TopLikedResult;
import com.zaltatro.android.app.player.comment.request.UserTopLikedProtocol;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.comment.data.CommentShareHelper;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.views.CmtKtvOpusBoxView;
import com.zaltatro.android.app.player.comment.views.PinnedSectionListView;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentAdUtil;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.ads.comment.ad.event.AdStateEvent;
import com.zaltatro.android.msgcenter.MessageCenterFragment;
import com.zaltatro.common.msgcenter.MsgCenterConfig;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiccircle.dynamic.SlideTipBar;
import com.zaltatro.android.musiccircle.event.CircleSwitchFlag;
import com.zaltatro.android.musiccircle.fragment.MusicZoneFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.radio.runner.dialog.ConfirmDialog;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.android.userCenter.newest.event.EntityHolder;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.ContentConfirmDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.DelegateChangeEvent;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.KGTraceTask;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;
import com.zaltatro.framework.share.action.CmtContributeShareContent;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareCmtContributeEntity;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.CommentTraceTask;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Subclasses must provide the presenter through createCommentAdapter and may override any of the
 * empty hooks further down. Every presenter call made without a null check assumes
 * onActivityCreated has already run initController.
 */
public abstract class CommentsFragment extends AbsListViewLoadMoreFragment
        implements CommentItemClickListener {

    private static final String TAG = CommentsFragment.class.getSimpleName();
    /**
     * Side of the square entry button that initEntryButton adds beside the title, 30 dp, converted
     * once with the application context when the class loads.
     */
    private static final int buttonSizePx = DisplayUtils.dip2px(KGCommonApplication.getContext(), 30.0F);
    private static final int gapSizePx = DisplayUtils.dip2px(KGCommonApplication.getContext(), 8.5F);

    /**
     * Handed to LikeAnimHelper.playLikeAnim and cancelled in onDestroyView when set.
     */
    private Animation animation;
    protected CommentPullToRefreshListView refreshListView;
    protected TextView countTextView;
    protected RelativeLayout containerLayout;
    /**
     * Built in initListeners and released in onDestroyView. Scroll callbacks feed it the page name
     * and code generator, and handleNewComment gives it one extra idle state after a post.
     */
    protected CommentPageProvider scrollStatistics;
    /**
     * Created once by initOpusListener and then reused, so reloadData can give the same callback
     * to a rebuilt adapter.
     */
    private CmtKtvOpusBoxView.BoxItemClickCallBack ktvOpusListener;
    protected String codeGenerator;
    /**
     * Created in onActivityCreated only when the page is not inside a tab page, so it stays null
     * there; every use checks for null.
     */
    public CommentDiversionHelper commentPresenter;
    protected String pageSource;
    /**
     * Tip bar placed in the parent of countTextView by initCountBanner. It stays null when that
     * text view is missing, and showUpdateCount checks the same view before using it.
     */
    SlideTipBar countBanner;
    /**
     * Read from key_show_soft_input. showSoftInputIfNeeded consumes it once, the first time the
     * empty view shows.
     */
    protected boolean showSoftInput;
    protected boolean needsReload;
    /**
     * Created on the first video click. Lifecycle, visibility, scroll and key events are forwarded
     * to it only after that.
     */
    protected CommentListController playbackHelper;
    /**
     * Set by followListener for comments whose module passes isTypeOneModule. updateAttention
     * later reads it and clears it.
     */
    protected CommentEntity selectedEntity;
    /**
     * Read from from_type. initAdapter passes it to the adapter as the list type only when it is
     * non-zero.
     */
    protected int fromType;
    CommentTopFuncView topFuncView;
    protected CommentListAdapter adapter;
    /**
     * Keyboard delegate built by the diversion presenter in initKeyboardDelegate. It is null in
     * tab pages, so clearInput, setInputText and setChildrenId check it first.
     */
    public CommentKeyboardDelegate commentLoader;
    public CommentListView listView;
    protected FollowHintView guideView;
    protected View contentRoot;
    protected String title;
    /**
     * Set only through markLoadDone when the host page has started the first load itself.
     */
    protected boolean loaded = false;
    /**
     * Stays 0 unless the key_album_audio_id argument is positive. It travels in every CommentInfo
     * event.
     */
    protected long albumAudioId = 0L;
    protected String requestHash = "";
    protected String childrenId = "";
    protected String childrenName = "";
    /** The cover of what the comments are about, as the opener gave it (special_cover). */
    protected String specialCover = "";
    /** The loading view of the detail pages, shown while their first page loads. */
    protected View songNameView;
    /** The hash code of the comment input whose typed topics and mentions this page takes. */
    protected int commentInputMode;
    /** Finds the id of the thread that a new comment goes to, before it is sent. */
    protected final CommentIdFetcher commentIdFetcher = new CommentIdFetcher();
    protected String commentId = "";
    protected String oneCommentParams = "";
    protected String allCommentParams = "";
    protected String commentListExId = "";
    /**
     * True unless the key_detail_load_rec_data argument holds an int other than 1. A missing key
     * defaults to 1, which gives true.
     */
    public boolean loadRecData = true;
    /**
     * Created by initController through the abstract factory. Most row actions and lifecycle steps
     * call it directly, so they need onActivityCreated to have run.
     */
    protected BaseCommentPresenter controller = null;
    /**
     * Filled from the server total in onPageResult, raised by one on each inserted post and
     * lowered by one on each delete. updateTitle shows it in brackets when positive.
     */
    public int commentCount = 0;
    public String contributionValue = null;
    /**
     * Guards the one-time first load in setUserVisibleHint. That method or disableFirstLoad clears
     * it, and reloadData also tests it to skip unselected tabs before their first showing.
     */
    private boolean firstResume = true;
    /**
     * Created in onViewCreated and released with this page in onDestroyView.
     */
    protected CommentParams contentHelper = null;
    protected View titleContainer = null;
    protected KGMarqueeTextView3 marqueeView = null;
    protected View menuEntryView = null;
    protected View popupDotView = null;
    /**
     * The follow manager handed in through setFollowManager. The follow menu branch asks it
     * whether the author is already followed, and playCommentMedia passes it on.
     */
    protected CommentFollowManager popupHelper = null;
    /**
     * Receives this page's resume, pause and destroy events plus idle scroll states, and is the
     * adapter's avatar pendant listener.
     */
    protected CommentAdCallback exposureTracker = new CommentAdCallback();
    /**
     * Read from key_cmt_backable. finish tells it about the host fragment before the page closes.
     */
    private CommentBackable cmtBackable = null;

    /**
     * Follow clicks from rows. A true checkLogin result ends here. For type-one module comments
     * the entity is remembered so updateAttention can attach the author's top liked comments after
     * a successful follow. The action then goes to controller.shareComment with the source type
     * from getFollowSource.
     */
    protected final CommentUtils.FollowClickListener followListener = new CommentUtils.FollowClickListener() {
        @Override
        public void onFollowClick(View followView, CommentEntity entity) {
            if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_following), "")) {
                return;
            }
            if (CommentUtils.isTypeOneModule(entity.moduleCode)) {
                selectedEntity = entity;
            }
            if (controller != null) {
                controller.shareComment(followView, entity, followView.getContext(), getFollowSource(entity));
            }
        }
    };

    /**
     * The menu popup the adapter last created, captured through MenuPopupCallback.
     * dismissMenuPopup closes it on pause and on screen state 1.
     */
    private CommentMenuPopup popupWindow = null;

    /**
     * Handles the long-press menu items of a row. Each case is keyed by a resource id, and the
     * entity is resolved before any branch runs.
     */
    protected final CommentListCallback menuListener = new CommentListCallback() {
        @Override
        public void onMenuItemClick(MenuItem item, int menuPos, View view) {
            // Starts from the adapter row at menuPos. A CommentEntity stored as the view's tag
            // takes precedence, which covers rows whose position does not match the adapter's own
            // index.
            CommentEntity entity = adapter.getEntityAt(menuPos);
            if (view != null && view.getTag() instanceof CommentEntity) {
                entity = (CommentEntity) view.getTag();
            }
            // With no entity nothing can act. The adapter is redrawn so a stale menu row
            // disappears, and the handler stops.
            if (entity == null) {
                adapter.notifyDataChanged();
                return;
            }
            switch (item.getItemId()) {
                case com.zaltatro.android.remix.R.id.vl:
                    // Both copyWithToast checks gate only the statistics report and the
                    // onCopyEntity hook. traceLocalComment and controller.copyComment below run
                    // for every entity.
                    if (entity.copyWithToast) {
                        StatisticsReporter.report(new KGTraceTask(KGApplication.getContext(),
                                EasyTraceIds.COPY_COMMENT)
                                .setSvar1(entity.buildItemExposeFormatedData(true)));
                    }
                    if (entity.copyWithToast) {
                        onCopyEntity(entity);
                    }
                    traceLocalComment(entity, "");
                    controller.copyComment(entity);
                    break;
                case com.zaltatro.android.remix.R.id.vm:
                    traceLocalComment(entity, "");
                    // A comment without a server id gets a fixed toast and nothing more. The same
                    // guard appears in recommendExcellent, reportComment and downComment.
                    if (TextUtils.isEmpty(entity.id)) {
                        ToastUtils.show(getApplicationContext(),
                                "\u8be5\u8bc4\u8bba\u6682\u4e0d\u652f\u6301\u6b64\u64cd\u4f5c");
                        return;
                    }
                    // Two network gates in turn: device connectivity first, then the app's online
                    // mode from EnvManager. Either failure ends the branch with its own notice.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(com.zaltatro.android.remix.R.string.c2a);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showNetworkUnavailable(getContext());
                        return;
                    }

                    // On subject pages (pageSource "subject", case-insensitive), comments of
                    // non-special modules are removed through a web page. The URL is
                    // CommentConfig.getDelPageUrl plus a query with the URL-encoded topic_title
                    // argument, the module code, the children id and the comment id.
                    if (!CommentUtils.isSpecialModule(entity.moduleCode) && "subject".equalsIgnoreCase(pageSource)) {
                        String subjectName = getArguments().getString("topic_title");
                        String delPageUrl = CommentConfig.getDelPageUrl();

                        Bundle bundle = new Bundle();
                        bundle.putString("subject_name", EncodeUtils.urlEncode(subjectName));
                        bundle.putString("code", entity.moduleCode);
                        bundle.putString("childrenid", entity.childrenId);
                        bundle.putString("", entity.id);
                        KugouWebUtils.openWebFragment("", QueryStringBuilder.build(delPageUrl, bundle), false);

                    } else {

                        // The signed-in user's own comments first get a confirm dialog. Only its
                        // positive button calls loadCommentInfo, after checkCanOperate. The early
                        // return means onCommentDeleteClick is not called on this path, but it is
                        // called after the web-page path and after the direct path below.
                        if (CommentsFragment.isCurrentUserEntity(entity)) {
                            final ContentConfirmDialog deleteCommentDialog = new ContentConfirmDialog(getContext());
                            deleteCommentDialog.setTitle("");
                            deleteCommentDialog.setContent(2, "", entity.getContentStr(), "");
                            deleteCommentDialog.setButtonMode(2);
                            deleteCommentDialog.setPositiveHint("");
                            deleteCommentDialog.setNegativeHint("");

                            // entity is reassigned above, so the dialog callback needs this final
                            // copy.
                            final CommentEntity targetEntity = entity;
                            deleteCommentDialog.setOnDialogClickListener(new DialogClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    if (!MusicZoneUtils.checkCanOperate(getContext(), true))
                                        return;
                                    controller.loadCommentInfo(targetEntity);
                                }

                                @Override
                                public void onNegativeClick() {
                                    deleteCommentDialog.dismiss();
                                }

                                @Override
                                public void onOptionClick(DialogOption dialogOption) {

                                }
                            });
                            deleteCommentDialog.show();
                            return;
                        }
                        controller.loadCommentInfo(entity);
                    }
                    // Hook reached after the web delete page opens or loadCommentInfo is called
                    // directly, never after the confirm dialog is shown.
                    onCommentDeleteClick(entity);
                    break;
                case com.zaltatro.android.remix.R.id.vo:
                    recommendExcellent(entity);
                    break;
                // Follow item. The statistics call runs only when a follow manager is set. The
                // follow itself still needs checkCanOperate and then goes through the same
                // followListener that row follow buttons use.
                case com.zaltatro.android.remix.R.id.vp:
                    if (popupHelper != null) {
                        boolean isFollowing = popupHelper.isFollowed(entity.userId);
                        traceLocalComment(entity, isFollowing ? "" : "");
                    }

                    if (!MusicZoneUtils.checkCanOperate(getContext(), true))
                        return;

                    if (followListener != null) {
                        followListener.onFollowClick(view, entity);
                    }

                    break;
                case com.zaltatro.android.remix.R.id.vq: {
                    // The report's svar1 would record whether the comment is already the god
                    // reply; both literals are currently empty. checkCanOperate then gates the
                    // presenter call.
                    boolean isGodReply = entity.getGodReply() != null && entity.getGodReply().isGodReply();
                    StatisticsReporter.report(new CommentTraceTask(EasyTraceIds.GOD_REPLY_CLICK)
                            .setSvar1(isGodReply ? "" : "")
                            .setAbsSvar5(entity.buildItemExposeFormatedData(true)));

                    if (!MusicZoneUtils.checkCanOperate(getContext(), true))
                        return;

                    controller.checkGodReply(entity);
                }
                // 没有 break，继续执行 default 分支
                default:
                    // Unknown ids end here, and so does the god-reply branch after checkGodReply;
                    // this branch only writes a debug log.
                    if (DebugLog.isDebug)
                        DebugLog.logD(TAG, "onAdapterMenuSelected item id err.");
                    break;
                // Reply item. It needs login, then the diversion presenter may handle the reply
                // itself by returning true. Otherwise the showReplyInput hook runs, which is empty
                // in the base.
                case com.zaltatro.android.remix.R.id.vr:
                    if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_replying), "")) {
                        return;
                    }
                    if (commentPresenter != null && commentPresenter.onReplyMenuClick(entity)) {
                        return;
                    }
                    showReplyInput();
                    break;
                case com.zaltatro.android.remix.R.id.vs:
                    // Menu reports pass report=true, while downComment passes false;
                    // onReportResult receives that flag.
                    reportComment(entity, true);
                    traceLocalComment(entity, "");
                    break;
                case com.zaltatro.android.remix.R.id.vt:
                    // getSourceCount returns an empty string in the base, so the source is ""
                    // unless a page overrides it.
                    playCommentMedia(entity, getSourceCount() + "");
                    break;
                case com.zaltatro.android.remix.R.id.vu:
                    traceLocalComment(entity, "");
                    if (!MusicZoneUtils.checkCanOperate(getContext(), true))
                        return;
                    // The two pin items differ only in the mode number passed to stickComment: 1
                    // here and 2 in the next branch. Each first traces local comments and checks
                    // checkCanOperate.
                    controller.stickComment(entity, 1);
                    break;
                case com.zaltatro.android.remix.R.id.vw:
                    traceLocalComment(entity, "");
                    if (!MusicZoneUtils.checkCanOperate(getContext(), true))
                        return;
                    controller.stickComment(entity, 2);
                    break;
            }

        }
    };

    /**
     * Attached to the list and to localIconView. Any touch there closes the input.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean handleTouch(View v, MotionEvent event) {
            hideInput();
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Data collection failures are swallowed so they cannot stop the touch from reaching
            // handleTouch.
            try {
                DataCollector.getInstance().onTouch(v, event);
            } catch (Throwable throwable) {
            }
            // handleTouch returns false, so the touch is never consumed and the list still scrolls
            // and clicks normally.
            return handleTouch(v, event);
        }

    };

    /**
     * Action listener for the adapter's row views, set in initListeners and again after reloadData
     * rebuilds the adapter.
     */
    protected final CommentActionListener commentListener = new CommentActionListener() {

        @Override
        public void onDownClick(CommentEntity entity) {
            downComment(entity);
        }

        @Override
        public void onRecommendClick(CommentEntity entity) {
            recommendExcellent(entity);
        }

        @Override
        public void onDetailLinkClick(CommentEntity entity) {
            if (entity == null || TextUtils.isEmpty(entity.detailUrl)) {
                return;
            }

            NavigationUtils.startCommentWebFragment(getHostFragment(), entity, childrenName, requestHash,
                    getArguments().getString("cmt_code_generator"));

        }

        @Override
        public void onUserClick(CommentEntity entity) {
            onUserClicked(entity);
            openUserCenter(entity);
        }

        @Override
        public void onUserNameClick(CommentEntity entity) {
            onUserNameClicked(entity);
            afterUserNameClick();
            openUserCenter(entity);
        }

        // Order matters here: login, device network, online mode, then a local toggle of haslike.
        // The toggle comes before the request so the animation and redraw show the new state at
        // once. controller.onCommentClick then receives the already-flipped entity.
        @Override
        public void onLikeClick(CommentEntity entity, View view) {
            if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_like), "")) {
                return;
            }

            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showSuccess(getActivity(),
                        "");
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showNetworkUnavailable(getContext());
                return;
            }

            // A missing entity or likeInfo cannot be toggled, so the user gets the
            // prohibited-action toast and the presenter is never called.
            if (entity != null && entity.likeInfo != null) {
                entity.likeInfo.haslike = !entity.likeInfo.haslike;
            } else {
                ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
                return;
            }

            onLikeStateChanged(entity, view, entity.likeInfo.haslike);
            controller.onCommentClick(entity, view);
            return;
        }

        // Same checks and local toggle as onLikeClick, applied to hasoppose. The flipped entity
        // goes to controller.onCommentLongPress.
        @Override
        public void onOpposeClick(CommentEntity entity, View view) {
            if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_oppose), "")) {
                return;
            }

            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.showSuccess(getActivity(),
                        "");
                return;
            }

            if (!EnvManager.isOnline()) {
                DisplayUtils.showNetworkUnavailable(getContext());
                return;
            }

            if (entity != null && entity.likeInfo != null) {
                entity.likeInfo.hasoppose = !entity.likeInfo.hasoppose;
            } else {
                ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
                return;
            }

            onOpposeStateChanged(entity, view, entity.likeInfo.hasoppose);
            controller.onCommentLongPress(entity, view);
            return;
        }

        @Override
        public void onReportClick(CommentEntity entity) {
            reportComment(entity, false);
        }

        // Login is asked only for comments that are not detail-recommended and have no replies
        // yet. For example, replyCount 3 skips the check and opens the reply flow directly.
        @Override
        public void onReplyClick(CommentEntity entity) {
            if (!entity.isDetailRecCmt && entity.replyCount < 1) {
                if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_replying), "")) {
                    return;
                }
            }
            // The reply targets the comment's own childrenId when it has one, otherwise the
            // presenter's current comment source.
            if (!TextUtils.isEmpty(entity.childrenId)) {
                onCommentReply(entity, entity.childrenId);
            } else {
                onCommentReply(entity, controller.getCommentSource());
            }
        }

        // Returns true, after hiding the input, when the diversion presenter reports an active
        // input. A click then only closes the keyboard instead of acting on the row. Tab pages
        // have no presenter and always get false.
        @Override
        public boolean onInterceptClick() {
            boolean handler = false;
            if (commentPresenter != null) {
                handler = commentPresenter.isInputActive();
            }

            if (handler) {
                hideInput();
            }

            return handler;
        }

        @Override
        public void onContentClick(CommentEntity entity) {
            onCommentClick();
        }

        @Override
        public void onShareClick(CommentEntity entity) {
            playCommentMedia(entity, getSourceCount() + "");
        }

        // The video controller is made on the first video click. Inside a comment tab page it is
        // bound to the parent tab fragment, so playback follows that page. The adapter is set on
        // every click because reloadData may have replaced it.
        @Override
        public void onVideoClick(CommentEntity entity, VideoBean info, View layout, int position) {
            if (null == playbackHelper) {
                DelegateFragment hostFragment = getHostFragment();
                if (getHostFragment().getParentFragment() instanceof AbsCommentTabMainFragment) {
                    hostFragment = (DelegateFragment) getHostFragment().getParentFragment();
                }
                CommentsFragment.this.playbackHelper = new CommentListController(hostFragment, listView);
            }
            playbackHelper.setListAdapter(adapter);
            playbackHelper.bindVideoItem(entity, info, layout, position);
        }
    };

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView.
     */
    private LoginStateReceiver loginReceiver = null;
    private CommentEntryHelper entryHelper = null;
    /**
     * Becomes true once initEntryButton has added its button, so the button is never added twice.
     */
    private boolean ktvTipShown = false;
    protected LoadInfo loadingView = null;
    /**
     * Defaults to this page. A containing page can replace it so that navigation and dialogs start
     * from that page.
     */
    protected DelegateFragment hostFragment = this;

    public void setHostFragment(DelegateFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    public DelegateFragment getHostFragment() {
        // A host set to null falls back to this page, so callers never get null.
        DelegateFragment hostFragment = this.hostFragment;
        if (hostFragment == null) {
            return this;
        }
        return hostFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initArguments reads getArguments() without a null check, so every instance must be
        // created with an arguments bundle.
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.baq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before onActivityCreated so that any later step can use it. onDestroyView
        // releases it.
        contentHelper = new CommentParams();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order is fixed by what each step uses. The load-more views and the loading view come
        // first. The diversion presenter must exist before initViews asks it for the keyboard
        // delegate. The adapter must exist before initListeners. EventBus registration comes after
        // the controller, so posted events find it.
        initLoadMoreViews();
        songNameView = findViewById(com.zaltatro.android.remix.R.id.cmt_detail_loading);
        setupEmptyState();
        enableRxLifeDelegate();
        initTitleBar();
        if (!isInTabPage()) {
            commentPresenter = new CommentDiversionPresenter(this, isInTabPage());
        }
        initViews();
        onPrepareView();
        initAdapter();
        initListeners();
        registerLoginReceiver();
        initController();

        EventBus.getDefault().register(this);
        initWindow();
        initCountBanner();
        boolean isAutoClose;
        // The auto-close flag is read and then reset in the arguments, so a recreated fragment
        // does not act on it again.
        if (getArguments() != null) {
            isAutoClose = getArguments().getBoolean("KEY_AUTO_CLOSE_PAGE", false);
            getArguments().putBoolean("KEY_AUTO_CLOSE_PAGE", false);
        } else {
            isAutoClose = false;
        }
        // On the first resume, tab pages and auto-close pages mark themselves visible at once,
        // which triggers the first load through setUserVisibleHint. Auto-close pages also run the
        // resume steps, such as exposure tracking, directly.
        if ((isAutoClose || isInTabPage()) && firstResume) {
            scheduleUserVisibleCheck();
            if (isAutoClose) {
                onFragmentResume();
            }
        }
    }

    protected void initWindow() {
        DisplayUtils.initStatusBar(getActivity());
    }

    protected void enableInputBlur() {
        // Turns on the blur of the input area background when that view exists and is a
        // CmtInputAreaBGView.
        View v = findViewById(com.zaltatro.android.remix.R.id.fvk);
        if (v != null && v instanceof CmtInputAreaBGView) {
            ((CmtInputAreaBGView) v).setShowBlur(true);
        }
    }

    protected void initController() {
        // The presenter comes from the subclass's factory with the request hash and children
        // values read in initArguments. It then receives the single-comment and all-comment
        // request parameters.
        controller = createCommentAdapter(this, requestHash, childrenId, childrenName);
        controller.setRequestParams(oneCommentParams, allCommentParams);
    }

    public BaseCommentPresenter createController(CommentsFragment commentsFragment, String requestHash, String childrenId, String childrenName) {
        // Public way to call the same abstract factory, for example from a host page that needs
        // its own presenter.
        return createCommentAdapter(commentsFragment, requestHash, childrenId, childrenName);
    }

    /** The host page started the first load itself: the list counts as loaded. */
    public void markLoadDone() {
        // Lets a host page that already ran the first load mark this list as loaded.
        loaded = true;
    }

    public BaseCommentPresenter getController() {
        return controller;
    }

    public void setController(BaseCommentPresenter commentPresenter) {
        this.controller = commentPresenter;
    }

    public CommentKeyboardDelegate getKeyboardDelegate() {
        return commentLoader;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first time the page becomes visible with a presenter, loadOnShow runs if
        // needLoadOnVisible allows it. firstResume is cleared either way, so a later visibility
        // change never repeats the first load.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && controller != null && firstResume) {
            if (needLoadOnVisible()) {
                loadOnShow();
            }
            firstResume = false;
        }

        // Video playback follows visibility: it resumes when shown and stops when hidden.
        CommentListController playbackHelper = this.playbackHelper;
        if (playbackHelper != null) {
            if (isVisibleToUser) {
                playbackHelper.resumePlayback();
            } else {
                playbackHelper.stopPlayback();
            }
        }
    }

    /** The empty view's look, once its views are found; the base keeps the load-more layout's own. */
    protected void setupEmptyState() {
    }

    /** The first load when the page first shows. */
    public void loadOnShow() {
        // Starts the presenter's initial load. It is called on the first visibility when
        // needLoadOnVisible is true.
        controller.loadInitial();
    }

    public void disableFirstLoad() {
        firstResume = false;
    }

    /**
     * 新评论数量：总评论数减去初始评论数
     */
    public int getInsertIndex(CommentResult commentResult) {
        // Example: total "25" with 20 comments counted by the adapter gives 5. A total that is
        // lower, equal or unparseable (which parseCount turns into 0) gives 0.
        int countBeOff = parseCount(commentResult.total) - adapter.getTotalCount();
        if (countBeOff <= 0) {
            return 0;
        }

        return countBeOff;
    }

    /** The global id of the list whose comments the page shows (its third part is the list's creator). */
    public String getGlobalCollectionId() {
        // Returns the children id, the same value that isOwnComment reads the creator from.
        return childrenId;
    }

    public void setChildrenId(String childrenId) {
        // The new id is also written into the arguments, so a recreated fragment reads it in
        // initArguments. Tab pages write it into the parent's arguments too, and the keyboard
        // delegate gets it for new comments.
        this.childrenId = childrenId;
        getArguments().putString("request_children_id", this.childrenId);

        if (isInTabPage()) {
            getParentFragment().getArguments().putString("request_children_id", this.childrenId);
        }
        CommentKeyboardDelegate commentLoader = this.commentLoader;
        if (commentLoader != null) {
            commentLoader.setChildrenId(childrenId);
        }
    }

    public void showInputArea() {
        // Outside a tab page the onShowInput hook opens the input. Inside one, the parent must be
        // an AbsCommentTabMainFragment, because it owns the input.
        if (!isInTabPage()) {
            onShowInput();
        } else {
            ((AbsCommentTabMainFragment) getParentFragment()).showCommentInput();
        }
    }

    public void setTitleText(String title) {
        // The title is stored even when empty, which lets getEmptyText fall back to the default
        // text. The view shows only non-empty titles.
        this.title = title;
        if (!TextUtils.isEmpty(title)) {
            songRecLayout.setText(title);
        }
    }

    /** The tip an empty list shows (the server's default content); pages with their own empty text show that. */
    public void showEmptyTip(String tip) {
        // The tip is the same stored title that getEmptyText returns.
        setTitleText(tip);
    }

    @Override
    protected String getEmptyText() {

        // Falls back to the default no-comment string when setTitleText gave nothing.
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        return getString(com.zaltatro.common.R.string.kg_song_comment_no_comment);
    }

    @Override
    protected void onSkinAllChanged() {
        // After a skin change the diversion presenter and the list redraw, so the rows pick up the
        // new colours.
        super.onSkinAllChanged();
        if (commentPresenter != null) {
            commentPresenter.onSkinChanged();
        }

        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        // Mirrors onFragmentPause: exposure tracking resumes, the rows redraw, the presenter
        // resumes and any video playback continues.
        super.onFragmentResume();
        exposureTracker.onFragmentResume();
        if (null != adapter)
            adapter.notifyDataChanged();

        if (commentPresenter != null) {
            commentPresenter.onResume();
        }

        if (playbackHelper != null) {
            playbackHelper.resumePlayback();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Pause also closes an open menu popup so it does not stay over the next page.
        exposureTracker.onFragmentPause();
        dismissMenuPopup();

        if (commentPresenter != null) {
            commentPresenter.onPause();
        }

        if (playbackHelper != null) {
            playbackHelper.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Activity-level resume and pause mirror the fragment-level pair for the exposure tracker
        // and video playback.
        exposureTracker.onResume();

        if (playbackHelper != null) {
            playbackHelper.resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        exposureTracker.onPause();

        if (playbackHelper != null) {
            playbackHelper.stopPlayback();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleanup undoes onActivityCreated: pending requests are cancelled, then trackers, the
        // login receiver, EventBus, the presenter, helpers and playback are released before the
        // base view is destroyed.
        if (animation != null) {
            animation.cancel();
        }
        // The controller is used without a null check, so this assumes onActivityCreated
        // completed.
        controller.cancelRequests();
        exposureTracker.onDestroy();
        BroadcastHelper.unregisterReceiver(loginReceiver);
        EventBus.getDefault().unregister(this);
        if (commentPresenter != null) {
            commentPresenter.onDestroy();
        }
        if (contentHelper != null) {
            contentHelper.release(this);
        }
        if (scrollStatistics != null) {
            scrollStatistics.release();
        }
        if (playbackHelper != null) {
            playbackHelper.onDestroy();
        }
        super.onDestroyView();
    }

    public CommentListView getListView() {
        return listView;
    }

    public CommentPullToRefreshListView getRefreshListView() {
        return refreshListView;
    }

    @Override
    protected boolean canLoadMore() {
        // More pages may load while the presenter's isLoadingMore flag is true. setLoadMoreEnd
        // flips that flag, and hasMoreData reads the same value.
        return controller.isLoadingMore();
    }

    @Override
    protected void loadMore(boolean remove) {
        // The remove argument plays no part. Every load-more request asks the presenter for the
        // next page through reloadPage.
        controller.reloadPage();
    }

    @Override
    public void loadData() {
        // Without a network the loading indicator is hidden and the request goes through loadMore
        // instead of the initial load. With a network the indicator shows, the loading animation
        // starts and the first page is requested.
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            singerNameView.setVisibility(View.GONE);
            loadMore(true);
            return;
        }
        singerNameView.setVisibility(View.VISIBLE);
        if (downloadLayout != null) {
            downloadLayout.setVisibility(View.VISIBLE);
            CommonLoadingView loadingView = (CommonLoadingView) downloadLayout.findViewById(com.zaltatro.android.remix.R.id.dcl);
            if (loadingView != null) {
                loadingView.startAnim();
            }
        }
        controller.loadInitial();
    }

    public void onPullRefresh() {
        // Without a network the pull gesture ends at once so the refresh header does not stay
        // open. Otherwise the onRefreshStart hook runs before the presenter fetches the latest
        // comments.
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            refreshListView.onRefreshComplete();
            return;
        }
        onRefreshStart();
        controller.refreshLatest();
    }

    /** A pull to refresh starts loading the latest comments. */
    protected void onRefreshStart() {
    }

    /** On the first resume of a page opened to close itself or shown in a tab: the page counts as seen. */
    protected void scheduleUserVisibleCheck() {
        // Marking the page visible reuses the first-load logic of setUserVisibleHint.
        setUserVisibleHint(true);
    }

    protected void showSoftInputIfNeeded() {
        // One-shot: the flag clears before the closed-comments check, so a page with comments
        // closed never opens the input later either.
        if (showSoftInput) {
            showSoftInput = false;
            if (CommentUtils.isCmtClosed()) {
                return;
            }
            needsReload = true;
            // Shows the input with no delay and marks needsReload.
            commentLoader.showInputDelayed(0);
        }

    }

    @Override
    protected void showEmptyView() {
        // The empty view is also the trigger for an input requested through key_show_soft_input.
        super.showEmptyView();
        insertPlayIcon.setVisibility(View.VISIBLE);
        singerNameView.setVisibility(View.GONE);
        showSoftInputIfNeeded();
    }

    @Override
    public void showContentView() {
        // Pull to refresh is disabled in initViews and turned on only here, once content has
        // shown.
        super.showContentView();
        insertPlayIcon.setVisibility(View.VISIBLE);
        singerNameView.setVisibility(View.GONE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        // While loading or failed, insertPlayIcon is invisible but keeps its space; it becomes
        // visible again with content or the empty view.
        insertPlayIcon.setVisibility(View.INVISIBLE);
        singerNameView.setVisibility(View.GONE);
    }

    @Override
    public void showFailureView() {
        super.showFailureView();
        insertPlayIcon.setVisibility(View.INVISIBLE);
        singerNameView.setVisibility(View.GONE);
    }

    public void setFollowManager(CommentFollowManager popupHelper, boolean refresh) {
        // Called before initAdapter it does nothing, and the manager is not stored. With refresh
        // false the rows redraw now; with true the caller is expected to redraw.
        if (adapter == null) {
            return;
        }
        this.popupHelper = popupHelper;
        adapter.setCommentHelper(popupHelper);

        if (!refresh) {
            adapter.notifyDataChanged();
        }
    }

    /** The title bar's back, when the comment input didn't take it: the page closes. */
    protected void onBackPressedHook() {
        // The soft keyboard is closed before finish so it does not stay over the page underneath.
        DisplayUtils.hideSoftInput(getActivity());
        finish();
    }

    protected void initTitleBar() {
        // Title delegates must be enabled and created before the menu, title and share settings
        // below. updateTitle(true) sets the first title and posts a count event with enabled true.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        updateTitle(true);
        getTitleDelegate().setShareVisible(false);

        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // Back goes to the diversion presenter first, for example to close its input. The
                // page closes only when the presenter is missing or returns false.
                if (commentPresenter == null || !commentPresenter.onBackPressed()) {
                    onBackPressedHook();
                }
            }
        });

        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title scrolls the list to the top before the onTitleClick hook runs.
                if (listView != null) {
                    listView.setSelection(0);
                }
                CommentsFragment.this.onTitleClick();
            }
        });
    }

    public void initArguments() {
        // Only a positive album audio id replaces the default 0.
        long albumAudioId = getArguments().getLong("key_album_audio_id");
        if (albumAudioId > 0L) {
            this.albumAudioId = albumAudioId;
        }
        // The page source defaults to "common", and the three request parameters default to empty
        // strings. The request hash and the children id and name may be null when their keys are
        // missing.
        this.pageSource = getArguments().getString("page_cli_source_key", "common");
        requestHash = getArguments().getString("request_hash");
        childrenId = getArguments().getString("request_children_id");
        childrenName = getArguments().getString("request_children_name");
        fromType = getArguments().getInt("from_type");

        commentId = getArguments().getString("request_comment_id");
        oneCommentParams = getArguments().getString("get_one_comment_params", "");
        allCommentParams = getArguments().getString("get_all_comment_params", "");
        codeGenerator = getArguments().getString("cmt_code_generator", "");
        loadRecData = getArguments().getInt("key_detail_load_rec_data", 1) == 1;
        // The cast assumes the stored Serializable is a CommentBackable or null.
        this.cmtBackable = (CommentBackable) getArguments().getSerializable("key_cmt_backable");
        showSoftInput = getArguments().getBoolean("key_show_soft_input", false);
        commentListExId = getArguments().getString("KEY_COMMENTLIST_EX_CMTID");
        specialCover = getArguments().getString("special_cover", "");
    }

    protected void initViews() {

        contentRoot = findViewById(com.zaltatro.android.remix.R.id.boe);
        // In a tab page the root drops its skin and background so the parent page shows through.
        if (isInTabPage()) {
            ((CommentBgRelativeLayout) contentRoot).setSkinEnable(false);
            contentRoot.setBackgroundDrawable(null);
        }

        containerLayout = (RelativeLayout) findViewById(com.zaltatro.android.remix.R.id.gix);
        refreshListView = (CommentPullToRefreshListView) findViewById(com.zaltatro.android.remix.R.id.d1_);
        // The pull header's loading layout gets a fixed view type, background and size when it is
        // present.
        XCommonLoadingLayout headerLayout = (XCommonLoadingLayout) refreshListView.getHeaderLayout()
                .findViewById(com.zaltatro.android.remix.R.id.fbx);
        if (headerLayout != null) {
            headerLayout.setViewType(2);
            headerLayout.setBackgroundDrawable(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.aus));
            headerLayout.setViewSize(1);
        }

        // Pulling stays off until showContentView switches it to pull-from-start.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = refreshListView.getRefreshableView();
        if (listView instanceof PinnedSectionListView) {
            listView.setShadowVisible(false);
        }
        setupListView(findViewById(com.zaltatro.android.remix.R.id.vf), listView);

        countTextView = (TextView) findViewById(com.zaltatro.android.remix.R.id.e3a);

        // Only pages outside a tab page own an input, so only they get a keyboard delegate and an
        // input ad.
        if (!isInTabPage()) {
            initKeyboardDelegate();
            if (null != commentPresenter) {
                commentPresenter.loadInputAd();
            }
        }

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<CommentListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<CommentListView> refreshView) {
                // A pull down goes through onPullRefresh, which handles the offline case.
                onPullRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<CommentListView> refreshView) {
                //不需要实现
            }
        });

        refreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<CommentListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<CommentListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Pull events ask the same intercept rule as layout touches.
                shouldInterceptTouch();
            }
        });

        // Header setup runs last, after the list and keyboard delegate exist.
        initLayoutTouchListener();
        setupHeader();
    }

    /** Hook: the page's views are made and its list has its headers; pages read their own arguments here. */
    protected void onPrepareView() {
    }

    /** Hook: the list and the input are in place; pages add their list headers here. */
    protected void setupHeader() {
    }

    /** Hook: a page of comments is in the list. */
    protected void onListReady() {
    }

    /** Hook: the list went from empty to filled or back; pages in a tab page tell their parent. */
    public void registerWithParent() {
    }

    /** Hook: the page shows no empty or loading state of its own. */
    protected void onLoadEmpty() {
    }

    /**
     * 评论页是否拦截 touch 事件
     */
    private boolean shouldInterceptTouch() {

        // A tab page asks its AbsCommentTabMainFragment parent. Otherwise the diversion presenter
        // decides, and with neither the touch is not intercepted.
        if (isInTabPage() && getParentFragment() instanceof AbsCommentTabMainFragment) {
            return ((AbsCommentTabMainFragment) getParentFragment()).interceptTouch();
        }

        if (null != commentPresenter) {
            return commentPresenter.interceptTouch();
        }

        return false;
    }

    public void setContainerVisibility(int vis) {
        // containerLayout is found in initViews, so this must not run before it.
        containerLayout.setVisibility(vis);
    }

    private void initLayoutTouchListener() {
        View tView = findViewById(com.zaltatro.android.remix.R.id.d1_);
        // The layout touch listener returns shouldInterceptTouch for every touch on the pull list,
        // so the parent page or presenter can claim touches there.
        if (tView instanceof CommentPullToRefreshListView) {
            CommentPullToRefreshListView pullToRefreshListView = (CommentPullToRefreshListView) tView;
            if (pullToRefreshListView != null) {
                pullToRefreshListView.setOnLayoutTouchListener(new CommentPullToRefreshListView.OnLayoutTouchListener() {
                    @Override
                    public boolean onLayoutTouch(MotionEvent event) {

                        return shouldInterceptTouch();
                    }
                });
            }
        }

    }

    protected void initKeyboardDelegate() {
        if (null != commentPresenter) {
            // The delegate is attached to contentRoot and needs the diversion presenter, so it
            // stays null in tab pages.
            commentLoader = commentPresenter.createKeyboardDelegate((ViewGroup) contentRoot);
        }
    }

    protected int getFollowSource(final CommentEntity comment) {
        // The follow source comes from the comment's module code. Pages may override it to report
        // a different source.
        return CommentUtils.getSourceType(comment.moduleCode);
    }

    protected void initAdapter() {
        // Runs from onActivityCreated and again from reloadData, each time replacing the adapter.
        // That is why the source id, single mode, highlight id, pendant listener and follow
        // listener are set here and not in initListeners.
        createAdapter();
        adapter.setSourceId(pageSource);
        adapter.setSingleMode(isSingleMode());
        adapter.getCommentViewBinder().setIdentityTag(getHighlightId());
        adapter.setAvatarPendantListener(exposureTracker);
        listView.setAdapter(adapter);

        // A fromType of 0 leaves the adapter's own default list type.
        if (fromType != 0) {
            adapter.setListType(fromType);
        }
        adapter.setMenuPopupCallback(new MenuPopupCallback() {
            @Override
            public void onPopupCreated(CommentMenuPopup popup) {
                popupWindow = popup;
            }
        });
        adapter.setFollowClickListener(followListener);
    }

    protected void createAdapter() {
        // Subclasses may override this to build another adapter. The base one receives
        // menuListener for its long-press menu.
        adapter = new CommentListAdapter(this, listView, menuListener);
    }

    public CommentListAdapter getAdapter() {
        return adapter;
    }

    protected void dismissMenuPopup() {
        // After dismissal the reference is dropped, so the next menu is captured fresh.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    protected void initListeners() {
        // The action listener and opus callback are also set again by reloadData after it rebuilds
        // the adapter.
        adapter.setActionListener(commentListener);
        initOpusListener();
        adapter.setBoxItemClickCallback(ktvOpusListener);

        if (!isInTabPage()) {
            if (null != commentPresenter) {
                // Submitted text from the diversion input goes to the presenter. With no parent
                // comment it is a new comment; with one it is a reply of the given content type.
                // Any extend_trace argument rides along on the content, and returning false leaves
                // the default handling to the presenter.
                commentPresenter.setOnSubmitListener(new CommentDiversionPresenter.OnSubmitListener() {
                    @Override
                    public boolean onSubmit(CommentEntity topContentParent, CommentContentEntity submitContent, int contentType) {
                        ExtendTrace extendTrace = (ExtendTrace) getArguments().getParcelable("extend_trace");
                        if (extendTrace != null) {
                            extendTrace.setPublishType(topContentParent == null ? "" : "");
                            submitContent.setExtendTrace(extendTrace);
                        }
                        if (null == topContentParent) {
                            controller.sendComment(submitContent);
                        } else {
                            controller.replyComment(topContentParent, submitContent, contentType);
                        }
                        return false;
                    }
                });
            }
        }

        listView.setOnTouchListener(touchListener);
        // Scroll statistics start here, so scroll events before initListeners are not counted.
        scrollStatistics = new CommentPageProvider();
        localIconView.setOnTouchListener(touchListener);

    }

    private void initCountBanner() {
        if (null == countTextView) {
            return;
        }
        // Requires countTextView's parent to be a ViewGroup.
        countBanner = new SlideTipBar((ViewGroup) countTextView.getParent());
    }

    private void showUpdateCount(int count) {

        if (null == countTextView) {
            return;
        }

        // Zero or negative counts show nothing. For example, 42 shows the number inside a short
        // text, and 150 shows a fixed 99+ text.
        if (count <= 0) {
            return;
        }

        if (count < 100) {
            countBanner.show("" + count + "");
        } else {
            countBanner.show("\u8bc4\u8bba\u670999+\u6761\u66f4\u65b0");
        }
    }

    private String getPageName() {
        // The page name depends on the host class: list, detail and user comment pages each map to
        // a string resource, and any other host gets "".
        return getHostFragment() instanceof CommentsListFragment ? getString(com.zaltatro.android.remix.R.string.k3)
                : getHostFragment() instanceof CommentDetailFragment ? getString(com.zaltatro.android.remix.R.string.k2)
                : getHostFragment() instanceof UserCommentFragment ? getString(com.zaltatro.android.remix.R.string.k4) : "";
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollStatistics != null) {
            String pageName = getPageName();
            scrollStatistics.getCommentPresenter(pageName, codeGenerator).onScrollStateChanged(view, scrollState);
        }
        // State 0 is AbsListView.SCROLL_STATE_IDLE; the exposure tracker counts rows only when
        // scrolling stops.
        if (scrollState == 0) {
            CommentAdCallback exposureTracker = this.exposureTracker;
            if (exposureTracker != null) {
                exposureTracker.onScrollIdle();
            }
        }
        if (playbackHelper != null) {
            playbackHelper.onScrollStateChanged(listView, scrollState);
        }
    }

    @Override
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollStatistics != null) {
            String pageName = getPageName();
            scrollStatistics.getCommentPresenter(pageName, codeGenerator)
                    .onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (playbackHelper != null) {
            // The video controller gets a fixed 0 for every scroll callback, whatever the
            // positions.
            playbackHelper.onScroll(0);
        }
    }

    public void onDataLoaded(CommentResult result) {
        // Content shows even when the result has no hot comments. Existing hot comments are
        // replaced only when at least one new one arrives, together with the total.
        showContentView();
        if (result.hotComments != null && result.hotComments.size() >= 1) {
            adapter.clearHotComments();
            adapter.addHotComments(result.hotComments);
            adapter.setTotalCount(parseCount(result.total));
            adapter.notifyDataChanged();
        }
    }

    public void onPageResult(CommentResult result, int pos) {
        // A page with comments updates the count, contribution value and title, then appends the
        // comments and sets the total. An empty page only shows the content and runs onListReady.
        if (result.newComments != null && result.newComments.size() >= 1) {
            commentCount = parseCount(result.total);
            contributionValue = result.contributionVal;
            updateTitle();
            adapter.addNormalComments(result.newComments);
            adapter.setTotalCount(parseCount(result.total));
            adapter.notifyDataChanged();
            onNewCommentsShown();

            // When the message center's list refresh flag is 1, one more redraw is posted after
            // the current layout pass.
            if (MsgCenterConfig.getListRefreshFlag() == 1) {
                if (listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataChanged();
                        }
                    });
                }
            }

            showContentView();
            // The count event is posted only for non-empty pages.
            postCommentInfo();
            onListReady();
            return;
        }
        showContentView();
        onListReady();
    }

    public void updateCommentCount(int count) {
        showUpdateCount(count);
    }

    public void finishRefresh() {
        // Ends the pull gesture started by onPullRefresh or setRefreshing.
        refreshListView.onRefreshComplete();
    }

    public void clearInput() {
        if (commentLoader != null) {
            commentLoader.clearInput();
        }
    }

    public void setInputText(String text) {
        if (commentLoader != null) {
            commentLoader.setInputText(text);
        }
    }

    public void clearComments() {

        // Clears every row and redraws at once.
        adapter.clear();
        adapter.notifyDataChanged();

    }

    public void updateTitle() {
        updateTitle(false);
    }

    public void updateTitle(boolean empty) {

        // The count event is posted before the title delegate check, so pages without a title bar
        // still announce the count.
        postCommentsUpdate(empty);
        if (getTitleDelegate() == null) {
            return;
        }

        // Example: commentCount 12 shows the comment title followed by "(12)". Zero or a negative
        // count after deletes shows the bare title.
        if (commentCount > 0) {
            getTitleDelegate().setTitle((CharSequence) (getString(com.zaltatro.common.R.string.kg_song_comment_title) + "(" + commentCount
                    + ")"));
        } else {
            getTitleDelegate().setTitle((CharSequence) getString(com.zaltatro.common.R.string.kg_song_comment_title));
        }

    }

    public void postCommentInfo() {
        postCommentsUpdate(false);
    }

    /** Tells the pages that show the comment count (postCommentInfo); a page may tell them its own way. */
    public void postCommentsUpdate(boolean enabled) {
        // Subclasses may override this to announce the count another way; the base posts
        // CommentInfo.
        postCommentInfo(enabled);
    }

    /** After a comment was posted or (delComment) deleted here: tells the pages that show the comment count. */
    protected void postCommentUpdate(CommentEntity commentEntity, boolean delComment) {
        // The base ignores which comment changed and whether it was deleted, and just announces
        // the current count.
        postCommentInfo();
    }

    public void postCommentInfo(boolean empty) {
        // The event carries the code generator, album audio id, children id, comment id, current
        // count, container id and top label tag. It is posted on the default EventBus.
        CommentInfo commentInfo = new CommentInfo(
                codeGenerator,
                albumAudioId,
                childrenId,
                commentId,
                commentCount,
                getContainerId(),
                getTopLabelTag()
        );
        commentInfo.enabled = empty;
        EventBus.getDefault().post(commentInfo);
    }

    public void markCommentItem(final String cmtId) {
        // Passes special type 19 and the comment id to the adapter's special-text update.
        adapter.updateSpecialText(19, cmtId);
    }

    public void checkEmptyState() {
        CommentListAdapter adapter = this.adapter;
        // With rows already shown, a failed reload keeps them: online users get a toast and the
        // loading icon hides. An empty list shows the failure view.
        if (adapter != null && !adapter.isEmpty()) {
            if (UserPrefs.isOnline()) {
                showToast(com.zaltatro.android.remix.R.string.b2p);
            }
            singerNameView.setVisibility(View.GONE);
        } else {
            showFailureView();
        }
    }

    public void handleNewComment(CommentEntity entity, boolean showTip, CommentResult result, int position,
            String source) {
        int inserted = 0;
        boolean success;
        String message;
        // A null result counts as a failure with an empty message.
        if (result != null) {
            int msgtype = result.msgtype;
            success = result.isSuccess();
            message = result.message;
        } else {
            message = "";
            success = false;
        }
        // The tip is shown before the success check, so failures still get their message when
        // showTip is true.
        showPublishTip(entity, showTip, result);
        // The content view is restored when the list was empty or localIconView was showing.
        if (this.adapter.isEmpty() || localIconView.getVisibility() == View.VISIBLE) {
            showContentView();
        }
        if (entity != null && entity.getCmtPlaylist() != null && success) {
            EventBus.getDefault().post(new PlaylistShareEvent(null, 1));
        }
        // Posting a playlist comment skips onPublishResult when it failed, or when it succeeded
        // with the one fixed message compared here. Every other post reports its result to the
        // diversion input.
        if (entity == null || entity.getCmtPlaylist() == null || success && !TextUtils.equals(message,
                "\u8be5\u6b4c\u5355\u5df2\u7ecf\u5206\u4eab\u8fc7\u4e86\uff0c\u7ed9\u5927\u5bb6\u5206\u4eab\u4e9b\u4e0d\u540c\u7684\u6b4c\u5355\u5427\u3002")) {
            onPublishResult(success);
        }
        if (!success) {
            return;
        }
        tracePublish(entity);
        // Only comments without images, or whose first image has mark 2 or 6, or pages with
        // forceInsert, are put into the list and counted. Other successful posts still update the
        // title, run hooks, close the input and announce the count.
        if (!entity.isContentContainImg()
                || entity.getCmtImageEntities().get(0).getMark() == 2
                || entity.getCmtImageEntities().get(0).getMark() == 6 || forceInsert()) {
            ArrayList<CommentEntity> list = this.adapter.getNormalComments();
            if (list != null && list.size() > 0) {
                CommentEntity firstEntity = list.get(0);
                // When the first normal row is an ad and the list has more than one row, the new
                // comment goes one slot after the normal insert position.
                if (firstEntity != null && (firstEntity.getDynamicAdvertizement() != null || firstEntity.getTopAd() != null)
                        && list.size() > 1) {
                    clearContributeValues();
                    this.adapter.insertNormalComment(getInsertPosition() + 1, entity);
                    inserted = 1;
                }
            }
            if (inserted == 0) {
                clearContributeValues();
                int insertPos = getInsertPosition();
                CommentListAdapter adapter = this.adapter;
                if (adapter instanceof CommentListAdapter2) {
                    // For CommentListAdapter2, a type-3 row found at position 0 leads to adding a
                    // new type-3 header row followed by the comment. They go before the first
                    // type-21 row if one is at position 1 or later, otherwise at the end. In that
                    // last case insertPos is still the value from getInsertPosition.
                    if (adapter.findPositionByType(3) == 0) {
                        int typePos = this.adapter.findPositionByType(21);
                        if (typePos > 0) {
                            CommentEntity header = new CommentEntity();
                            header.specialViewType = 3;
                            this.adapter.insertNormalComment(typePos, header);
                            this.adapter.insertNormalComment(typePos + 1, entity);
                            insertPos = typePos;
                        } else {
                            CommentEntity header = new CommentEntity();
                            header.specialViewType = 3;
                            this.adapter.addNormalComment(header);
                            this.adapter.addNormalComment(entity);
                        }
                    } else {
                        this.adapter.insertNormalComment(insertPos, entity);
                    }
                } else {
                    adapter.insertNormalComment(insertPos, entity);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logI(TAG, "finalInsertPos:" + insertPos);
                }
                // The scroll waits 250 ms so the list has laid out the inserted row before it is
                // brought to the top.
                final int selection = insertPos;
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelectionFromTop(selection, 0);
                    }
                }, 250L);
            }
            // The adapter total and commentCount grow together only when the comment was inserted.
            this.adapter.incrementTotalCount();
            commentCount++;
        }
        updateTitle();
        onCommentPosted(entity, position, source);
        this.adapter.notifyDataChanged();
        hideInput();
        postCommentUpdate(entity, false);
        // 500 ms later the page statistics get an idle scroll state, as if scrolling had just
        // stopped over the rows now on screen.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollStatistics != null) {
                    scrollStatistics.getCommentPage(codeGenerator, getSourcePath2(),
                            getSourcePath()).onScrollStateChanged(getListView(), 0);
                }
            }
        }, 500L);
    }

    protected void clearContributeValues() {
        CommentListAdapter adapter = this.adapter;
        // Only the first normal comment with a contributeBean has its value emptied. For example,
        // rows [no bean, B, C] clear only B's value. An empty or null list does nothing.
        if (adapter != null && CollectionUtils.isNotEmpty(adapter.getNormalComments())) {
            Iterator<CommentEntity> iterator = this.adapter.getNormalComments().iterator();
            CommentEntity entity;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                entity = iterator.next();
            } while (entity == null || entity.contributeBean == null);
            entity.contributeBean.val = "";
        }
    }

    public int getInsertPosition() {
        // Example: a type-3 row at position 4 gives 5, right after it. A result of 0 or below
        // gives 0, the top of the list.
        int typePos = adapter.findPositionByType(3);
        if (typePos > 0) {
            typePos++;
            return typePos;
        }
        return 0;
    }

    protected void hideInput() {
        // Tab pages have no diversion presenter, so there this does nothing.
        if (commentPresenter != null) {
            commentPresenter.hideInput();
        }
    }

    protected void onPublishResult(boolean success) {
        if (commentPresenter != null) {
            commentPresenter.onSubmitResult(success);
        }
    }

    protected void showPublishTip(CommentEntity entity, boolean showTip, CommentResult result) {
        // With showTip false nothing is shown. A null result shows message type 0 with an empty
        // text.
        if (!showTip) {
            return;
        }
        int msgtype = 0;
        String message;
        if (result != null) {
            msgtype = result.msgtype;
            message = result.message;
        } else {
            message = "";
        }
        // Message types map to feedback: 0 is a toast, 1 is a dialog whose dismissal starts a
        // refresh, 2 is a contribute dialog when the comment carries a contributeBean, and 3 is a
        // config dialog when showconfig allows it. Other types show nothing.
        if (msgtype == 0) {
            CommentUtils.showPublishToast(true, message);
        } else if (1 == msgtype) {
            CommentUtils.showPublishDialog(getActivity(), message, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshListView.setRefreshing();
                }
            });
        } else if (2 == msgtype && entity != null && entity.contributeBean != null) {
            CommentContributeDialog contributeDialog = new CommentContributeDialog(getActivity(), entity.contributeBean);
            contributeDialog.setOnContributeListener(new CommentContributeDialog.OnContributeListener() {
                @Override
                public void onConfirmClick(View view) {
                    if (controller != null) {
                        controller.loadShareContribute();
                    }
                }
            });
            contributeDialog.showDialog();
        } else if (3 == msgtype && result != null && result.showconfig != null && result.showconfig.canShow()) {
            new CommentShowConfigDialog(getHostFragment()).show(result.showconfig);
        }
    }

    public void handleNewCommentWithoutTip(CommentEntity entity, boolean showTip, CommentResult result, int position) {
        handleNewComment(entity, showTip, result, position, "");
    }

    public void onLikeStateChanged(CommentEntity entity, View view, boolean like) {

        // With no view there is no animation, so the row is not updated here. The onLikeChanged
        // hook still runs at once.
        if (view != null) {
            LikeAnimHelper.playLikeAnim(false, entity, view, like, animation, new LikeAnimHelper.OnAnimEndListener() {
                @Override
                public void onAnimEnd(CommentEntity entity) {
                    adapter.updateItem(entity);
                    adapter.notifyDataChanged();
                }
            });
        }

        onLikeChanged(entity, like);
    }

    public void onOpposeStateChanged(CommentEntity entity, View view, boolean oppose) {

        if (view != null) {
            // The oppose animation updates the row when it ends, and the hook receives the current
            // like state.
            LikeAnimHelper.playOpposeAnim(entity, view, oppose, new LikeAnimHelper.OnAnimEndListener() {
                @Override
                public void onAnimEnd(CommentEntity entity) {
                    adapter.updateItem(entity);
                    adapter.notifyDataChanged();
                }
            });
        }

        onLikeChanged(entity, entity.likeInfo.haslike);
    }

    public void onCommentDeleted(CommentEntity entity, String msg) {
        // The row and one count are removed before the title update. When the list becomes empty
        // the empty view shows. The server message, or a fixed text, is shown, and the count event
        // follows.
        adapter.removeEntityFromGroups(entity);
        adapter.decrementTotalCount();
        commentCount--;
        updateTitle();
        onCommentDeleted(entity);
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
        adapter.notifyDataChanged();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showSuccess(getApplicationContext(), msg);
        } else {
            ToastUtils.showSuccess(getApplicationContext(), "\u5220\u9664\u8bc4\u8bba\u6210\u529f");
        }
        postCommentUpdate(entity, true);
    }

    public void onDeleteFailed(String msg) {
        // Shows the server message, or an empty text when there is none.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showSuccess(getApplicationContext(), msg);
        } else {
            ToastUtils.showSuccess(getApplicationContext(), "");
        }
    }

    public void onCopySuccess() {
        ToastUtils.showSuccess(getApplicationContext(), "\u5185\u5bb9\u590d\u5236\u6210\u529f");
    }

    public void onCommentPinned(CommentEntity entity, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(getContext(), msg);
        }
        // The pin tag's top value becomes 2 before the list jumps to the top and shows its refresh
        // state.
        if (entity != null && entity.getCommentAdminTag() != null) {
            entity.getCommentAdminTag().setTop(2);
        }
        refreshListView.setSelection(0);
        refreshListView.setRefreshing();
    }

    public void onSetTopFailed(CommentEntity entity, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(getContext(), msg);
        }
    }

    public void showGodReplyConfirm(final CommentEntity entity, String msg, String positiveText) {
        // Hidden pages show no dialog. The positive button text and the message fall back to fixed
        // values when empty.
        if (!getUserVisibleHint()) {
            return;
        }
        String positiveHint = TextUtils.isEmpty(positiveText) ? "" : positiveText;
        String message = TextUtils.isEmpty(msg)
                ? "\u5df2\u6709\u795e\u56de\u590d\uff0c\u662f\u5426\u91cd\u65b0\u7ffb\u724c\uff1f" : msg;
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setMessage(message);
        dialog.setPositiveHint(positiveHint);
        dialog.setNegativeHint("");
        // The positive click reports the action and needs checkCanOperate. Then it asks the
        // presenter to make this comment the god reply.
        dialog.setButtonListeners(new View.OnClickListener() {
            public void handleClick(View view) {
                StatisticsReporter.report(new CommentTraceTask(EasyTraceIds.GOD_REPLY_CLICK)
                        .setSvar1("").setAbsSvar5(entity.buildItemExposeFormatedData(true)));
                if (!MusicZoneUtils.checkCanOperate(getContext(), true)) {
                    return;
                }
                if (controller != null) {
                    controller.setGodReply(entity, true);
                }
            }

            @Override
            public void onClick(View view) {
                // Data collection errors are swallowed so the click still reaches handleClick.
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable throwable) {
                }
                handleClick(view);
            }
        }, null);
        dialog.show();
    }

    public void onGodReplyUpdated(boolean isGodReply, CommentEntity entity, GodReplyOperationProtocol.GodReplyUpdateResult result) {
        if (result != null && entity != null) {
            CommentListAdapter adapter = this.adapter;
            if (adapter != null && CollectionUtils.isNotEmpty(adapter.getNormalComments())) {
                for (CommentEntity item : this.adapter.getNormalComments()) {
                    // When a god reply is set, the matching comment gets the returned value and
                    // every other normal comment loses its own. For example, with ids a, b, c
                    // where b held it, setting c leaves only c with one. A cancel clears just the
                    // matching comment.
                    if (isGodReply) {
                        if (TextUtils.equals(item.id, entity.id)) {
                            item.setGodReply(result.getGodreply());
                            continue;
                        }
                        item.setGodReply(null);
                        continue;
                    }
                    if (TextUtils.equals(item.id, entity.id)) {
                        item.setGodReply(null);
                    }
                }
                this.adapter.notifyDataChanged();
            }
            // The event carries the pinned comment's id, or "" when none is pinned, so other pages
            // can update their copies.
            String topId = this.adapter.getPinnedComment() == null ? "" : this.adapter.getPinnedComment().id;
            GodReplyChangeEvent event = new GodReplyChangeEvent(isGodReply, topId, entity.id,
                    result.getGodreply());
            EventBus.getDefault().post(event);
            String message = result.getMsg();
            // The server message wins. Otherwise a cancel shows a fixed success text.
            String tip = TextUtils.isEmpty(message)
                    ? isGodReply ? "" : "\u53d6\u6d88\u7ffb\u724c\u6210\u529f" : message;
            ToastUtils.showShort(getContext(), tip);
            return;
        }
        ToastUtils.showShort(getContext(), isGodReply ? "" : "");
    }

    public void onGodReplyFailed(CommentEntity entity, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(getContext(), msg);
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
        // Hidden pages, and tab pages that are not selected before their first showing, do not
        // reload. For the rest the adapter is rebuilt, its action and opus listeners are set
        // again, and the presenter refreshes.
        if (!getUserVisibleHint()) {
            return;
        }
        if (isInTabPage() && !isSelectedTab() && firstResume) {
            return;
        }
        initAdapter();
        adapter.setActionListener(commentListener);
        adapter.setBoxItemClickCallback(ktvOpusListener);
        controller.refreshComments();
    }

    private void recommendExcellent(CommentEntity entity) {
        // Recommending needs login, a server id and a closed input before the recommend page
        // opens.
        if (CommentLoginHelper.checkNeedLogin(getContext(), Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_recommend_excellent), "")) {
            return;
        }
        if (TextUtils.isEmpty(entity.id)) {
            ToastUtils.show(getApplicationContext(),
                    "\u8be5\u8bc4\u8bba\u6682\u4e0d\u652f\u6301\u6b64\u64cd\u4f5c");
            return;
        }
        hideInput();
        startRecommend(entity);
    }

    protected void startRecommend(CommentEntity entity) {
        // The recommend page gets the host fragment, the entity, the cmt_code_generator argument
        // and the entity's hash.
        CommentUtils.openRecommendPage(getHostFragment(), entity, null, getArguments().getString("cmt_code_generator"), entity.hash);
    }

    private void reportComment(CommentEntity entity, boolean report) {

        // report and down share one path: login, a server id, closing the input, sending the
        // action name through the presenter, then the onReportResult hook.
        if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_reporting), "")) {
            return;
        }

        if (TextUtils.isEmpty(entity.id)) {
            ToastUtils.show(getApplicationContext(),
                    "\u8be5\u8bc4\u8bba\u6682\u4e0d\u652f\u6301\u6b64\u64cd\u4f5c");
            return;
        }

        hideInput();
        sendCommentAction(entity, "report");
        onReportResult(report, entity);

    }

    private void downComment(CommentEntity entity) {
        if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_downing), "")) {
            return;
        }
        if (TextUtils.isEmpty(entity.id)) {
            ToastUtils.show(getApplicationContext(), "\u8be5\u8bc4\u8bba\u6682\u4e0d\u652f\u6301\u6b64\u64cd\u4f5c");
            return;
        }
        hideInput();
        sendCommentAction(entity, "down");
        onReportResult(false, entity);
    }

    protected void playCommentMedia(CommentEntity entity, String source) {

        // The initiator records this page's key for sharing and playback statistics.
        Initiator initiator = Initiator.create(getPageKey());
        // Sharing is allowed only when cmt_code_generator is present and empty, and the comment
        // has a children id and id that are neither empty nor "0". Otherwise the prohibited-action
        // toast shows.
        if ("".equals(getArguments().getString("cmt_code_generator")) &&
                !TextUtils.isEmpty(entity.childrenId) && !"0".equals(entity.childrenId)
                && !TextUtils.isEmpty(entity.id) && !"0".equals(entity.id)) {

            String specialCover = getArguments().getString("special_cover");
            // The cover comes from special_cover, else from the cover of a CommentMediaJumpEntity
            // under cmt_media_data. A failure to read that value leaves the cover empty.
            if (TextUtils.isEmpty(specialCover)) {
                Serializable serializable = null;
                try {
                    serializable = getArguments().getSerializable("cmt_media_data");
                } catch (Exception ignored) {
                }

                if (serializable != null && serializable instanceof CommentMediaJumpEntity) {
                    specialCover = ((CommentMediaJumpEntity) serializable).getCover();
                }
            }

            // Detail pages pass type 3 and other pages 2. The menu listener and follow manager let
            // the share sheet act on the comment.
            CommentShareHelper.shareCommentWithCallbacks(getContext(), initiator, entity,
                    requestHash, childrenName, entity.childrenId, this instanceof CommentDetailFragment ? 3 : 2,
                    source, specialCover, codeGenerator, entity.mixid, menuListener, popupHelper);
        } else {
            ToastUtils.show(getApplicationContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
        }

    }

    public void shareContribution(ShareCmtContributeEntity shareEntity) {
        // Shares contribution content with an initiator for this page's key.
        Initiator initiator = Initiator.create(getPageKey());
        new CmtContributeShareContent(shareEntity).share(getContext(), initiator);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling goes in order: an attached top function view closes first, then the
        // diversion presenter, then video playback, and only then the base.
        if (topFuncView != null && topFuncView.getParent() != null) {
            topFuncView.dismiss(null, null);
            return true;
        }
        if (commentPresenter != null && commentPresenter.onKeyDown(keyCode, event)) {
            return true;
        }
        if (playbackHelper != null) {
            if (playbackHelper.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The back handler hears about the close before the page finishes, with false as its
        // second argument.
        if (null != cmtBackable) {
            cmtBackable.onBack(getHostFragment(), false);
        }
        super.finish();
    }

    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        // Screen state 1 closes the menu popup.
        if (state == 1) {
            dismissMenuPopup();
        }
    }

    public void setInputSource(int source) {
        if (commentPresenter != null) {
            commentPresenter.setSource(source);
        }
    }

    @Override
    public void onInitSoftInputMode() {
        // The window resizes for the keyboard, and the keyboard starts hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void registerLoginReceiver() {
        // The receiver listens for login, logout, music package and VIP changes. onDestroyView
        // unregisters it.
        loginReceiver = new LoginStateReceiver(this);
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.zaltatro.android.user_login_success");
        loginFilter.addAction("com.zaltatro.android.user_logout");
        loginFilter.addAction("com.zaltatro.android.action.music_package_state_change");
        loginFilter.addAction("com.zaltatro.android.action.vip_state_change");
        BroadcastHelper.registerReceiver(loginReceiver, loginFilter);
    }

    public void openSelfPage(final CommentEntity entity) {
        // Opens the user center with the comment's pendant data, then runs the onAfterEntityUpdate
        // hook.
        PendantUtils.openUserCenter("", PendantUtils.getCommentPendant(entity));
        onAfterEntityUpdate(entity);
    }

    /** Called after a comment writer's page was opened (openSelfPage). */
    protected void onAfterEntityUpdate(CommentEntity entity) {
    }

    public void sendCommentAction(CommentEntity entity, String str) {
        // Both report and down actions go through controller.showNewComment with their action
        // name.
        controller.showNewComment(entity, str);
    }

    public boolean checkLogin(Integer resId, String src) {
        // A true result means login is still needed, and callers stop.
        return CommentLoginHelper.checkNeedLogin(getContext(), resId, src);
    }

    public int parseCount(String responseCount) {
        int cmtCount;

        try {
            // Example: "37" gives 37. Null, "", "abc" or a value beyond int range throws, is
            // logged, and gives 0.
            cmtCount = Integer.parseInt(responseCount);
        } catch (Exception e) {
            DebugLog.printException(e);
            cmtCount = 0;
        }

        return cmtCount;
    }

    protected void onLoginStateChanged() {
        // The static follow-data flag is reset, which affects every page that reads it, not only
        // this one. The presenter's comment player is cleared.
        CommentFollowManager.isDataLoaded = false;
        if (controller != null) {
            controller.setCommentPlayer(null);
        }
    }

    public void recycle() {
        // Recycles resources with true; recycleLight below only recycles the container.
        recycleResources(true);
    }

    public void recycleLight() {
        recycleContainer();
    }

    public void onEventMainThread(CommentRefreshEvent event) {
        // Tab pages skip this. Other pages show the menu dot only while CommentManager's update
        // item is new.
        if (isInTabPage()) {
            return;
        }
        CommentPopupMessageItem updateItem = CommentManager.getInstance().getUpdateItem();
        PlayerUtils.setVisible(updateItem != null && updateItem.isNew(), new View[]{popupDotView});
    }

    public void onEventMainThread(CommentUpdateEvent event) {
        // The onEventMainThread handlers below are EventBus callbacks run on the main thread. Each
        // only redraws the rows when the event is usable.
        if (event == null)
            return;

        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    public void onEventMainThread(EntityHolder event) {

        if (event != null && event.entity != null) {
            if (adapter != null) {
                adapter.notifyDataChanged();
            }
        }
    }

    public void onEventMainThread(AdStateEvent event) {
        if (event == null) {
            return;
        }

        if (adapter != null && event.needRefresh()) {
            adapter.notifyDataChanged();
        }
    }

    public String getIdentifier() {
        String identifier;
        // Never returns null: a missing bundle, key or value gives "".
        if (getArguments() == null) {
            identifier = "";
        } else {
            identifier = getArguments().getString("key_identifier", "");
        }
        return identifier == null ? "" : identifier;
    }

    /**
     * 用跑马灯重新设置标题
     */
    protected void setMarqueeTitle(final String title) {

        // After the first call the marquee exists and only its text changes.
        if (marqueeView != null) {
            marqueeView.setText(title);
            return;
        }

        titleContainer = findViewById(com.zaltatro.android.remix.R.id.zp);

        if (null == titleContainer) {
            return;
        }

        ViewGroup.LayoutParams lp = titleContainer.getLayoutParams();

        // The title container is stretched across the bar with a 15 dp right margin before the
        // marquee is added.
        if (lp != null && lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).leftMargin = 0;
            ((RelativeLayout.LayoutParams) lp).rightMargin = DisplayUtils.dip2px(getContext(), 15.0F);
            ((RelativeLayout.LayoutParams) lp).width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleContainer.setLayoutParams(lp);
        }
        final TextView titleView = (TextView) findViewById(com.zaltatro.android.remix.R.id.zo);
        if (null == titleView) {
            return;
        }
        titleView.setVisibility(View.GONE);
        // The marquee is built after layout, so the container's measured width can cap its width.
        // It copies the hidden title view's colour and size.
        titleContainer.post(new Runnable() {
            @Override
            public void run() {

                marqueeView = new KGMarqueeTextView3(getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.LEFT;
                marqueeView.setLayoutParams(lp);
                marqueeView.setBackgroundColor(Color.TRANSPARENT);
                marqueeView.setTextColor(titleView.getCurrentTextColor());
                marqueeView.setTextSize(titleView.getTextSize());
                marqueeView.setMaxWidth(titleContainer.getMeasuredWidth());
                marqueeView.setOnMarqueeListener(new KGMarqueeTextView3.OnMarqueeListener() {
                    @Override
                    public void onMarquee(View marqueeTextView) {

                    }

                    @Override
                    public void onMarqueeChanged(boolean startMarquee) {

                    }
                });
                if (titleContainer instanceof ViewGroup) {
                    ((FrameLayout) titleContainer).addView(marqueeView);
                }
                marqueeView.setText(title);
            }
        });


    }

    public void onFollowResult(boolean status, String from) {
        // The rows redraw with the new follow state. The follow toast shows only when this page is
        // visible: a visible tab under CommentMainFragment, or the delegate's top fragment.
        updateAttention(status);
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
        AbsFrameworkFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof CommentMainFragment && isInTabPage() && getUserVisibleHint()) {
            CommentUtils.showFollowToast(status);
            return;
        }
        if (getDelegate() != null && getDelegate().getTopFragment() == this) {
            CommentUtils.showFollowToast(status);
        }
    }

    /** Shows the page's floating entry button; pages without one override this. */
    protected void initFloatButton() {
        // The base version just shows the entry button.
        initEntryButton();
    }

    public void initEntryButton() {
        // Shown once per page, only when needShowEntry allows, entries are enabled for this code
        // generator, the helper gives entry info, and the title container exists.
        if (ktvTipShown) {
            return;
        }
        if (!needShowEntry()) {
            return;
        }

        if (!CommentEntryHelper.isEntryEnabled(getArguments().getString("cmt_code_generator"))) {
            return;
        }
        if (entryHelper == null) {
            entryHelper = new CommentEntryHelper();
        }
        final CommentEntryHelper.EntryInfo entryInfo = entryHelper.getEntryInfo();
        if (entryInfo == null) {
            return;
        }
        titleContainer = findViewById(com.zaltatro.android.remix.R.id.zp);

        if (null == titleContainer) {
            return;
        }

        ViewParent parent = titleContainer.getParent();
        // The button is added only when the title container sits in a RelativeLayout. It is
        // right-aligned with a 50 dp right margin, the title is laid out to its left, and the
        // title is brought to the front.
        if (parent != null && parent instanceof RelativeLayout) {

            ImageView towerView = new KGTransImageView(getContext());

            towerView.setId(com.zaltatro.android.remix.R.id.aya);
            towerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    buttonSizePx, buttonSizePx);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.rightMargin = DisplayUtils.dp2px(50.0F);
            towerView.setPadding(0, 0, 0, -DisplayUtils.dip2px(getContext(), 1.0F));
            towerView.setLayoutParams(buttonParams);

            ((RelativeLayout) parent).addView(towerView);
            towerView.setImageResource(com.zaltatro.android.remix.R.drawable.dxw);
            ((RelativeLayout.LayoutParams) titleContainer.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, towerView.getId());
            parent.bringChildToFront(titleContainer);

            towerView.setContentDescription("");
            towerView.setOnClickListener(new View.OnClickListener() {
                // The tap calls the onEntryClick hook with the entry info captured when the button
                // was made.
                public void handleClick(View v) {
                    onEntryClick(entryInfo);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable throwable) {
                    }
                    handleClick(v);
                }
            });
            onEntryButtonShown();
            ktvTipShown = true;
        }

    }

    protected void openMusicZone(View view) {
        // KEY_FROM 1 tells the music zone page where it was opened from.
        final Bundle bundle = new Bundle();
        bundle.putInt("KEY_FROM", 1);
        // A user who is not logged in gets a callback instead: the page opens after login or
        // sign-up. Each outcome unregisters the callback, including a cancel.
        if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_entry_musiczone), "")) {
            LoginCallbackManager.getInstance().register(new LoginCallbackManager.Callback() {
                @Override
                public void onLoginSuccess(FrameworkActivity act) {
                    LoginCallbackManager.getInstance().unregister();
                    startFragment(MusicZoneFragment.class, bundle);
                }

                @Override
                public void onRegisterSuccess(FrameworkActivity act) {
                    LoginCallbackManager.getInstance().unregister();
                    startFragment(MusicZoneFragment.class, bundle);
                }

                @Override
                public void onCancel(FrameworkActivity act) {
                    LoginCallbackManager.getInstance().unregister();
                }
            });
            return;
        }

        // A logged-in user still needs checkCanOperate and a network, then the click is traced and
        // the page opens. 200 ms later a CircleSwitchFlag(false) is posted.
        if (!MusicZoneUtils.checkCanOperate(view.getContext(), true))
            return;

        if (!NetworkChecker.isAvailable()) {
            NetworkChecker.showUnavailable(1009);
            return;
        }
        traceMusicZoneClick();
        startFragment(MusicZoneFragment.class, bundle);
        insertPlayIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new CircleSwitchFlag(false));
            }
        }, 200L);
    }

    protected void traceMusicZoneClick() {
        // Traced through the background service with the music-zone event.
        BackgroundServiceUtil.trace(new KGTraceTask(
                KGCommonApplication.getContext(),
                EasyTraceEvents.ENTER_MUSIC_ZONE)
                .setSvar1("")
        );
    }

    /** 初始化标题栏菜单入口 */
    protected void initMenuEntry() {
        // Menu entries follow the same per-code-generator switch as the floating entry.
        if (!CommentEntryHelper.isEntryEnabled(getArguments().getString("cmt_code_generator"))) {
            return;
        }

        titleContainer = findViewById(com.zaltatro.android.remix.R.id.zp);

        ViewParent parent = titleContainer.getParent();
        // A 45 dp entry is added on the right of the title bar with the title to its left. Tapping
        // it hides the new-message dot. The follow hint view is attached only while no ad close
        // time is stored.
        if (parent != null && parent instanceof RelativeLayout) {
            View entryView = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.ba_, null);
            entryView.setId(com.zaltatro.android.remix.R.id.bfi);
            popupDotView = entryView.findViewById(com.zaltatro.android.remix.R.id.fb3);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    DisplayUtils.dp2px(45.0F), DisplayUtils.dp2px(45.0F));
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            entryView.setLayoutParams(buttonParams);
            ((RelativeLayout) parent).addView(entryView);
            ((RelativeLayout.LayoutParams) titleContainer.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, entryView.getId());
            parent.bringChildToFront(titleContainer);
            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupDotView != null) {
                        popupDotView.setVisibility(View.GONE);
                    }
                }
            });
            menuEntryView = entryView;
            menuEntryView.setContentDescription("");
            if (!CommentSettingPrefs.getInstance().hasCmtAdLastCloseTime()) {
                guideView = new FollowHintView(KGCommonApplication.getContext());
                guideView.attachTo((ViewGroup) getView());
            }
        }
        // The guide flag is cleared after the menu entry has been set up. CommentManager polling
        // then starts.
        if (CommentConfigPrefs.getInstance().needShowGuide()) {
            CommentConfigPrefs.getInstance().onGuideShown();
        }
        CommentManager.getInstance().startPolling();
    }

    public String getPageSvar() {
        // Returns "" for detail pages and for all others.
        return this instanceof CommentDetailFragment ? "" : "";
    }

    protected void onPopupItemClick(final CommentPopupMessageItem item) {
        // Needs a non-null item and a network.
        if (item == null) {
            return;
        }
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }
        // Config-setting items and the song comment item open at once. Any other item needs login,
        // and after login, sign-up or cancel the callback unregisters itself.
        if (!item.isConfigSetting() && item != CommentManager.getInstance().getSongCommentItem()) {
            if (checkLogin((Integer) null, "")) {
                LoginCallbackManager.getInstance().register(new LoginCallbackManager.Callback() {
                    @Override
                    public void onLoginSuccess(FrameworkActivity act) {
                        LoginCallbackManager.getInstance().unregister();
                        openPopupItem(item);
                    }

                    @Override
                    public void onRegisterSuccess(FrameworkActivity act) {
                        LoginCallbackManager.getInstance().unregister();
                        openPopupItem(item);
                    }

                    @Override
                    public void onCancel(FrameworkActivity act) {
                        LoginCallbackManager.getInstance().unregister();
                    }
                });
            } else {
                openPopupItem(item);
            }
            return;
        }
        openPopupItem(item);
    }

    protected void openPopupItem(CommentPopupMessageItem willToOpenItem) {
        // Items are matched by identity against CommentManager's instances. Each matched item
        // opens its page and is reset so its new-mark clears.
        CommentPopupMessageItem songCommentItem = CommentManager.getInstance().getSongCommentItem();
        String tip = "";
        if (willToOpenItem == songCommentItem) {
            if (!TextUtils.isEmpty(willToOpenItem.getUrl())) {
                // The song comment page URL gets the request hash appended as audio_hash, and both
                // the item and the manager's copy are reset.
                CommentUtils.openWebPage(getHostFragment(),
                        CommentUtils.appendUrlParam(willToOpenItem.getUrl(), "audio_hash=" + requestHash));
                willToOpenItem.reset();
                CommentManager.getInstance().getSongCommentItem().reset();
                tip = "";
            }
        } else if (willToOpenItem == CommentManager.getInstance().getMyCommentItem()) {
            UserCommentFragment.start(this);
            willToOpenItem.reset();
            tip = "";
        } else if (willToOpenItem == CommentManager.getInstance().getStarMessageItem()) {
            Bundle bundle = new Bundle();
            bundle.putString("msg_tag", "star");
            startFragment(MessageCenterFragment.class, bundle);
            willToOpenItem.reset();
            tip = "";
        } else if (willToOpenItem == CommentManager.getInstance().getLikedItem()) {
            UserLikeCommentFragment.start(getHostFragment());
            willToOpenItem.reset();
            tip = "";
        } else if (willToOpenItem == CommentManager.getInstance().getFollowedItem()) {
            UserFollowedCommentFragment.start(getHostFragment());
            willToOpenItem.reset();
            // The followed-comments tip flag is written on a background thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CommentSettingPrefs.getInstance().markFollowedCommentTipsShown();
                }
            });
            tip = "";
        } else if (willToOpenItem == CommentManager.getInstance().getMusicZoneItem()) {
            // The music zone opens only when the menu entry view exists, since openMusicZone needs
            // a view.
            View menuEntryView = this.menuEntryView;
            if (menuEntryView != null) {
                openMusicZone(menuEntryView);
            }
            willToOpenItem.reset();
            tip = "";
        } else if (willToOpenItem == CommentManager.getInstance().getCommentMessageItem()) {
            Bundle bundle = new Bundle();
            bundle.putString("msg_tag", "comments");
            startFragment(MessageCenterFragment.class, bundle);
            willToOpenItem.reset();
            tip = "";
        } else {
            // Config items open their own URL. An item with the title compared below also reports
            // a menu click.
            if (willToOpenItem.isConfigSetting()) {
                CommentUtils.openWebPage(getHostFragment(), willToOpenItem.getUrl());
                tip = "";
            }
            if ("".equals(willToOpenItem.getTitle())) {
                StatisticsReporter.report(new KGTraceTask(
                        KGApplication.getContext(),
                        EasyTraceIds.MENU_CLICK)
                        .setSvar1("\u5217\u8868\u9875\u53f3\u4e0a\u89d2\u83dc\u5355")
                );
            }
        }

        if (!TextUtils.isEmpty(tip)) {
            StatisticsReporter.report(
                    new KGTraceTask(getContext(),
                            EasyTraceIds.POPUP_MENU_CLICK).setFt(tip)
                            .setSvar1(getPageSvar())
                            .setSvar2("")
            );
        }

    }

    @Override
    public void onFollowViewClick(View view, CommentEntity entity) {

        // A true checkLogin result ends the click here. The follow goes through the same presenter
        // call as followListener, with the source type from the module code. Unlike
        // followListener, it does not remember the comment for updateAttention.
        if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_following), "")) {
            return;
        }

        if (controller != null) {
            controller.shareComment(view, entity, getContext(), CommentUtils.getSourceType(entity.moduleCode));
        }
    }

    @Override
    public void onItemLongClick(View view, int position, CommentEntity entity) {
        // Long press and the more button both open the adapter's menu at the row position and call
        // traceMenuAction.
        adapter.showCommentMenu(view, position, entity, false);
        traceMenuAction(entity);
    }

    @Override
    public void onAvatarClick(final CommentEntity entity) {
        // Avatar and name taps go through overridable hooks whose base versions open the user
        // center.
        onAvatarTapped(entity);
    }

    @Override
    public void onNameClick(CommentEntity entity) {
        onNicknameTapped(entity);
    }

    /** A comment's avatar was tapped: its author's page opens. */
    public void onAvatarTapped(CommentEntity entity) {
        openUserCenter(entity);
    }

    /** A comment's author name was tapped: its author's page opens. */
    public void onNicknameTapped(CommentEntity entity) {
        openUserCenter(entity);
    }

    /** The list has no more pages: the loading-more icon goes. */
    public void hideTagIcon() {
        // Hides the same indicator that loadData shows while loading.
        singerNameView.setVisibility(View.GONE);
    }

    public void openUserCenter(CommentEntity entity) {
        // The network check comes first. A userId that is not a number throws, is caught, and
        // nothing opens.
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }

        try {
            long userId = Long.parseLong(entity.userId);
            hideInput();

            // The signed-in user's own comments open their own page with the comment pendant.
            // Other authors open through CommentAvatarLoader with their name, picture and
            // membership types.
            if (UserPrefs.getUserId() == userId) {
                // 点击自己头像
                openSelfPage(entity);
            } else {
                CommentAvatarLoader.openUserCenter(getHostFragment(), userId, entity.userName, entity.userPic, entity.getVipType(), entity.getMusicPackageType(), entity);
            }
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void onContentClick(CommentEntity entity) {
        // Opens the comment's link when it has one. The hook tells content taps (false) apart from
        // reply-count taps (true).
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }

        if (!TextUtils.isEmpty(entity.link)) {
            // 点击跳转链接
            CommentUtils.openWebPage(getHostFragment(), entity.link);
        }
        onContentOpened(entity, false);
    }

    @Override
    public void onReplyCountClick(CommentEntity entity) {
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }

        if (!TextUtils.isEmpty(entity.link)) {
            // 点击跳转链接
            CommentUtils.openWebPage(getHostFragment(), entity.link);
        }
        onContentOpened(entity, true);
    }

    @Override
    public void onMoreClick(View view, CommentEntity entity, int position) {
        if (adapter != null) {
            adapter.showCommentMenu(view, position, entity, false);
            traceMenuAction(entity);
        }
    }

    @Override
    public void onOpposeViewClick(View view, CommentEntity entity) {
        // Forwards to the same oppose flow as the row listener.
        if (commentListener != null) {
            commentListener.onOpposeClick(entity, view);
        }
    }

    @Override
    public void onLikeViewClick(View view, CommentEntity entity) {

        // Likes need a children id, and then the same login, network and online checks as
        // onLikeClick. This path flips likeInfo without checking it for null.
        if (TextUtils.isEmpty(entity.childrenId)) {
            ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.comment_content_is_not_available_for_like);
            return;
        }

        if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_like), "")) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showSuccess(getActivity(), "");
            return;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkUnavailable(getContext());
            return;
        }

        entity.likeInfo.haslike = !entity.likeInfo.haslike;

        onLikeStateChanged(entity, view, entity.likeInfo.haslike);
        controller.onCommentClick(entity, view);
    }

    @Override
    public void onLinkClick(CommentEntity entity) {
        // A null entity or an empty detail URL does nothing.
        if (entity == null) {
            return;
        }
        if (TextUtils.isEmpty(entity.detailUrl)) {
            return;
        }
        CommentUtils.openWebPage(getHostFragment(), entity.detailUrl);
    }

    protected void initOpusListener() {
        // Created only once. Play starts the opus through KtvOpusHelper and calls the hook with
        // false. Detail traces the click, posts DelegateChangeEvent(true) and opens the opus play
        // page with type 3, the request hash and a bundle of comment ids.
        if (ktvOpusListener == null) {
            ktvOpusListener = new CmtKtvOpusBoxView.BoxItemClickCallBack() {
                @Override
                public void onPlayClick(View view, CommentEntity entity) {
                    KtvOpusHelper.playOpus(true, view,
                            entity.getCmtKtvOpusEntity().convertToGenericOpus(),
                            entity.getCmtKtvOpusEntity().getSongId(), entity, getHostFragment());

                    onOpusClicked(entity, false);

                }

                @Override
                public void onDetailClick(View view, CommentEntity entity) {
                    if (null != entity && null != entity.getCmtKtvOpusEntity()) {
                        CmtKtvOpusEntity opusEntity = entity.getCmtKtvOpusEntity();
                        KtvOpusHelper.trackOpusClick(String.valueOf(opusEntity.getPlayerId()), entity.mixid);
                        onOpusClicked(entity, true);

                        EventBus.getDefault().post(new DelegateChangeEvent(true));
                        Bundle bundle = new Bundle();
                        bundle.putString("", entity.id);
                        bundle.putString("CMT_SPECIAL_ID", entity.special_id);
                        bundle.putString("CMT_SPECIAL_CHILD_ID", entity.childrenId);
                        com.zaltatro.ktv.android.common.helper.FragmentStartHelper.startOpusPlay(getActivity(),
                                NumberParser2.parseLong(opusEntity.getOpusId()),
                                opusEntity.getOpusName(),
                                opusEntity.getPlayerId(),
                                opusEntity.getOpusHash(),
                                3, requestHash, childrenName, bundle);
                    }
                }

                @Override
                public void onItemClick(View view, CommentEntity entity) {
                    // An item tap acts as a reply through whichever listener the adapter type
                    // holds. Adapters of neither type ignore the tap.
                    if (adapter != null) {
                        if (adapter instanceof CommentAdapter && ((CommentAdapter) adapter).listener != null) {
                            ((CommentAdapter) adapter).listener.onReplyClick(entity);
                        } else if (adapter instanceof com.zaltatro.android.app.player.comment.adapter.CommentListAdapter
                                && ((com.zaltatro.android.app.player.comment.adapter.CommentListAdapter) adapter).actionListener2 != null) {
                            ((com.zaltatro.android.app.player.comment.adapter.CommentListAdapter) adapter).actionListener2.onActionClick(entity, 0);
                        }
                    }
                }
            };
        }
    }

    protected void openCommentDetail(CommentEntity entity, String url) {
        // The page's own arguments bundle is changed and passed on, so show_first_item,
        // page_cli_source_key and auto_play_banner_music stay changed here too.
        Bundle bundle = getArguments();
        bundle.putInt("show_first_item", 1);
        bundle.putString("page_cli_source_key", getCliSource());
        bundle.putInt("auto_play_banner_music", 0);

        // The module code comes from the entity, else from cmt_code_generator. After the page
        // starts, the open is traced with the reply count, and two hooks run.
        CommentDetailFragment.startDetail(!TextUtils.isEmpty(entity.moduleCode) ? entity.moduleCode
                : getArguments().getString("cmt_code_generator"), getHostFragment(), entity,
                fromType, entity.hash, entity.special_child_name, url, bundle, false);
        BackgroundServiceUtil.trace(new CommentTraceTask(
                KGApplication.getContext(),
                EasyTraceEvents.OPEN_COMMENT_DETAIL)
                .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                .setSvar1("")
                .setSpt("" + entity.replyCount)
                .setSvar2(entity.getTypeStr())
                .setFo(getFromSource()));
        traceCommentShow(entity);
        onDetailOpened(entity);
    }

    protected LoadInfo getLoadingView() {
        return loadingView;
    }

    public void clearLoadingView() {
        loadingView = null;
    }

    public void showLoadingState(boolean byFragment) {
        createLoadingView(byFragment, 0);
    }

    public void createLoadingView(boolean byFragment, int type) {
        KGLoadFailureCommonViewBase loadFailureCommonView;
        // The failure view is used directly when it is a KGLoadFailureCommonViewBase, otherwise
        // its child is looked up.
        if (loadFailureView != null) {
            if (loadFailureView instanceof KGLoadFailureCommonViewBase) {
                loadFailureCommonView = (KGLoadFailureCommonViewBase) loadFailureView;
            } else {
                loadFailureCommonView = (KGLoadFailureCommonViewBase) loadFailureView.findViewById(com.zaltatro.android.remix.R.id.igg);
            }
        } else {
            loadFailureCommonView = null;
        }
        // Only one load report exists at a time and a failure view is required. It is tied to the
        // host fragment or to the failure view, then finished with succeed or fail.
        if (getLoadingView() == null && loadFailureCommonView != null) {
            LoadInfo.Builder builder = LoadReporter.newBuilder();
            if (byFragment) {
                builder.setFragment(getHostFragment());
            } else {
                builder.setFailureView(loadFailureCommonView);
            }
            builder.setLoadType(type);
            loadingView = builder.build();
        }
    }

    /**
     * Shows the ad that the first page of the main tab carries. Ad services are not rebuilt: CommentTopAd holds
     * no ad, so there is nothing to put above the comments.
     */
    public void showTopAd(com.zaltatro.android.app.common.comment.entity.CommentTopAd topAd) {
    }

    public void finishLoadingView() {
        // Reports success and drops the report, so a later createLoadingView can start a new one.
        if (getLoadingView() != null) {
            getLoadingView().succeed();
            clearLoadingView();
        }
    }

    public void removeLoadingView() {
        // Reports failure and drops the report.
        if (getLoadingView() != null) {
            getLoadingView().fail();
            clearLoadingView();
        }
    }

    protected void tracePublish(CommentEntity entity) {
        if (entity == null) {
            return;
        }
        ExtendTrace trace = entity.getExtendTrace();
        // Only posts that carry an extend trace are reported. Trace source 2 with media data also
        // reports the media's display name and hash.
        if (null != trace) {
            CommentTraceTask traceTask = new CommentTraceTask(EasyTraceIds.COMMENT_PUBLISH);
            CommentMediaJumpEntity mediaJumpEntity = (CommentMediaJumpEntity) getArguments().getSerializable("cmt_media_data");
            if (trace.getTraceSource() == 2 && mediaJumpEntity != null) {
                String sn = mediaJumpEntity.getDisplayName();
                String sh = mediaJumpEntity.getCommonHash();
                traceTask.setSn(sn).setSh(sh);
            }
            CommentContentEntity.Playlist cmtPlaylist = entity.getCmtPlaylist();
            String gid = "";
            String source;
            // Playlist posts also report the playlist's gid and source.
            if (cmtPlaylist != null) {
                gid = entity.getCmtPlaylist().getGid();
                source = entity.getCmtPlaylist().getSource();
            } else {
                source = "";
            }
            StatisticsReporter.report(traceTask.setSvar1(trace.getSvar1()).setFo(trace.getFo()).setFt(trace.getFt())
                    .setSvar2(trace.getSvar2()).setGlobalCollectionId(trace.getGlobalCollectionId()).setAbsSvar3(gid).setAbsSvar5(source));
        }
    }

    /**
     * 评论是否属于登录用户
     */
    public static boolean isOwnComment(CommentEntity entity) {
        // True when the module code matches the one tested here and the third part of childrenId,
        // the list's creator, equals the author's id.
        return entity != null && entity.moduleCode.equals("")
                && String.valueOf(GlobalIdUtils.parseThirdLong(entity.childrenId)).equals(entity.userId);
    }

    /**
     * 评论是否为当前登录用户所发
     */
    public static boolean isCurrentUserEntity(CommentEntity entity) {
        // True when the module matches and either the author or the list's creator is the
        // signed-in user. The menu uses this to choose the confirm dialog.
        long userid = UserPrefs.getUserId();
        return entity != null
                && entity.moduleCode.equals("")
                && (entity.userId.equals(String.valueOf(userid))
                || GlobalIdUtils.parseThirdLong(entity.childrenId) == userid);
    }

    public static boolean isLocalComment(CommentEntity entity) {
        return entity != null && entity.moduleCode.equals("");
    }

    private void traceLocalComment(CommentEntity commentEntity, String svar1) {
        // Only comments of the tested module are reported, with author id, comment id, children id
        // and the given svar1.
        if (isLocalComment(commentEntity))
            StatisticsReporter.report(new CommentTraceTask(
                    EasyTraceIds.LOCAL_COMMENT_OP)
                    .setIvar1(commentEntity.userId)
                    .setIvarr2(commentEntity.id)
                    .setGlobalCollectionId(commentEntity.childrenId)
                    .setSvar1(svar1));
    }

    public String getChildrenIdValue() {
        return childrenId;
    }

    public void updateAttention(boolean success) {
        // Only tab pages act. A successful follow fetches the followed author's top liked comments
        // on an io thread. An unfollow removes the attached list at once, marks it for animation
        // and clears the selection.
        if (!isInTabPage()) {
            return;
        }
        if (success) {
            if (selectedEntity != null) {
                new UserTopLikedProtocol().fetchTopLikedList(NumberParser2.parseLong(selectedEntity.userId)).filter(new Func1<TopLikedResult, Boolean>() {
                    @Override
                    public Boolean call(TopLikedResult topLikedResult) {

                        // A usable answer has status 1 and a non-empty list. The followed comment
                        // itself is removed, and the answer goes on only if other comments remain.
                        if (topLikedResult != null && topLikedResult.getStatus() == 1 && topLikedResult.getData() != null
                                && CollectionUtils.isNotEmpty(topLikedResult.getData().getList())) {
                            for (CommentEntity commentEntity : topLikedResult.getData().getList()) {
                                if (TextUtils.equals(commentEntity.id, selectedEntity.id)) {
                                    topLikedResult.getData().getList().remove(commentEntity);
                                    break;
                                }
                            }

                            return CollectionUtils.isNotEmpty(topLikedResult.getData().getList());
                        }
                        return false;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TopLikedResult>() {
                    @Override
                    public void call(TopLikedResult topLikedResult) {
                        // On the main thread, the remaining comments attach to the selected
                        // comment with an animation mark. The show count is raised and the rows
                        // redraw. An error clears the selection instead.
                        if (selectedEntity != null) {
                            selectedEntity.attentionBean = topLikedResult.getData();
                            selectedEntity.showAttentionBeanAnim = true;
                            CommentAdUtil.updateAttentionShowTimes(true);
                            if (adapter != null) {
                                adapter.notifyDataChanged();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        throwable.printStackTrace();
                        selectedEntity = null;

                    }
                });
            }

        } else {
            if (selectedEntity != null) {
                selectedEntity.attentionBean = null;
                selectedEntity.showAttentionBeanAnim = true;
                selectedEntity = null;
                if (adapter != null) {
                    adapter.notifyDataChanged();
                }
            }
        }
    }

    /**
     * Called when the content of a comment is tapped in the list; the base does nothing.
     */
    public void onCommentClick() {

    }

    /**
     * Opens the reply input for the menu's reply item; the base does nothing.
     */
    public void showReplyInput() {

    }

    public CommentTopLabelTagEntity getTopLabelTag() {
        // Sent with every CommentInfo event; the base has no label tag.
        return null;
    }

    public boolean needLoadOnVisible() {
        // Base pages always load on their first visibility.
        return true;
    }

    protected void onShowInput() {

    }

    protected String getSourceCount() {
        // Source text for sharing media; "" in the base.
        return "";
    }

    /**
     * Subclasses return the presenter that loads, sends and changes this page's comments.
     */
    protected abstract BaseCommentPresenter createCommentAdapter(
            CommentsFragment fragment, String requestHash,
            String childrenId, String childrenName);

    public void onCountChanged(int count, int flag) {
    }

    protected void onLoginIntent(Intent intent) {
    }

    public void onCommentDeleteClick(CommentEntity entity) {
    }

    protected void onCommentPosted(CommentEntity entity, int position, String source) {
    }

    protected void onCommentReply(CommentEntity entity, String childrenId) {
    }

    protected void onLikeChanged(CommentEntity entity, boolean like) {

    }

    protected void onEntryClick(final CommentEntryHelper.EntryInfo entryInfo) {

    }

    public boolean isInTabPage() {
        // All tab-page checks go through isTabMode, which is false in the base.
        return isTabMode();
    }

    /** True for a list shown as a tab inside another page (such as a playlist's comment tab). */
    public boolean isTabMode() {
        return false;
    }

    /** True for a list shown in the music-zone mode of its tab page. */
    public boolean isMusicZoneMode() {
        return false;
    }

    /** The tab page hid this list's tab. */
    public void onTabHidden() {
    }

    /** The cached entries of the list are in place. */
    public void onCacheReady() {
    }

    /** A further page of the list arrived with its extra data. */
    public void onExtraData(CommentResult result) {
    }

    protected void onTitleClick() {

    }

    public void onTabSelected() {
    }

    protected void onVipStateChanged() {
    }

    public boolean isSelectedTab() {
        // reloadData uses this to skip tab pages that are not selected before their first showing.
        return false;
    }

    public boolean reloadOnLogout() {
        // Logout and login broadcasts reload the page only while these return true.
        return true;
    }

    /** After the user signed out, on a page that reloads then: the list loads again. */
    protected void resetAfterLogout() {
        // Reloads under the same visibility and tab rules as reloadData.
        reloadData();
    }

    public void onPageShow() {
    }

    protected String getDetailPageSource() {
        // Detail pages opened from here get "common" unless overridden.
        return "common";
    }

    protected void onDetailOpened(CommentEntity entity) {

    }

    protected String getFo() {
        // The base statistics source is "".
        return "";
    }

    /** The "fo" of the page's comment statistics; the tag list pages give their tag's name. */
    protected String getFromSource() {
        return getFo();
    }

    /** The source the comment detail page is opened with. */
    protected String getCliSource() {
        return getDetailPageSource();
    }

    /** Statistics hook: a comment was shown in its detail; the base reports nothing. */
    protected void traceCommentShow(CommentEntity entity) {
    }

    /** Statistics hook: a comment row's action; the base reports nothing. */
    public void traceItemAction(CommentEntity entity) {
    }

    /** Statistics hook: the list's action; the base reports nothing. */
    public void traceListAction() {
    }

    /** Statistics hook: an entry of a comment (its author's space) showed; the base reports nothing. */
    protected void traceEntryShow(CommentEntity entity) {
    }

    /** Statistics hook: the by-accident entry showed; the base shows none. */
    protected void traceAccidentEntryShow() {
    }

    /** Hook: the by-accident entry was tapped; the base shows none. */
    protected void onAccidentEntryClick(com.zaltatro.android.app.player.comment.AccidentParamsBuilder.ClickInfo clickInfo) {
    }

    /** Tells a tab page host that the list's tab changed; a page outside a tab host tells no one. */
    protected void postTabEvent() {
    }

    /** Whether the page is a song's full comment list (the tag list pages). */
    public boolean isListPage() {
        // Base pages are not tag list pages.
        return false;
    }

    /** Whether comments can be written on this page. */
    protected boolean isCommentEnabled() {
        // Base pages allow writing comments.
        return true;
    }

    /** A page of a tag's comments came: the tag list pages keep it. */
    public void onResultLoaded(CommentResult result) {
    }

    /** A tag's comments (from: their page) to show, for a page that shows them itself. */
    public void onTagDataLoaded(CommentResult result, int from) {
    }

    protected void onEntryButtonShown() {

    }

    public boolean needShowEntry() {
        // Base pages show no floating entry, so initEntryButton stops early.
        return false;
    }

    public void showPage(CommentResult result, int pos) {
    }

    public void setBanners(ArrayList<CommentTopBannerEntity> tagData) {
    }

    protected void onCommentDeleted(CommentEntity entity) {
    }

    protected void onContentOpened(CommentEntity entity, boolean fromReply) {
    }

    public void onFloorLoaded(CommentResult commentResult) {
    }

    public void onKeyboardShown() {
    }

    public void onMoreLoaded(CommentResult commentResult) {

    }

    public void onTabChanged(int which, boolean needload) {

    }

    public void onOperationData(CmtMidDiversionResult.OperationData labelTag) {
    }

    public void onStarBean(CmtMidDiversionResult.StarBean starBean) {
    }

    public void onCopyEntity(final CommentEntity entity) {
    }

    public void onEntityPosition(CommentEntity entity, int talkerStatus) {

    }

    protected void onOpusClicked(CommentEntity entity, boolean play) {

    }

    public void onNoticeLoaded(CommentNotice notice) {
    }

    public void onDynamicInfo(DynamicInfoEntity entity) {
    }

    public void onEntitiesLoaded(List<? extends CommentEntity> list) {

    }

    public void onEntitiesInserted(List<? extends CommentEntity> list, int pos) {
    }

    public void onReportResult(boolean report, CommentEntity entity) {
    }

    public boolean canHandleResult(CommentResult result) {
        // Base pages never claim a result, and bindResult always passes it on to onTagSelected.
        return false;
    }

    public void bindResult(CommentResult result) {
        onTagSelected(result);
    }

    /** Hook: the first page names the tag it was loaded for (result.tag, result.requestTopTag); tagged lists select it. */
    public void onTagSelected(CommentResult result) {
    }

    /** Hook: the comment menu of this entry was shown; pages with menu statistics trace it. */
    public void traceMenuAction(CommentEntity entity) {
    }

    public void clearState() {

    }

    protected void onUserClicked(CommentEntity entity) {
    }

    public void onResultReceived(CommentResult result) {
    }

    public void onTitleData(String pos) {
    }

    public void onSpecialJump(boolean specialJump) {

    }

    protected boolean forceInsert() {
        // When true, handleNewComment inserts every successful post, including ones whose first
        // image mark is not 2 or 6.
        return false;
    }

    public void afterUserNameClick() {
    }

    @Override
    public boolean hasPlayingBar() {
        // Comment pages show no playing bar.
        return false;
    }

    public void onHeaderData(CommentResult result) {
    }

    protected void onMenuShow() {

    }

    protected void onUserNameClicked(CommentEntity entity) {
    }

    public void onEvent(final CommentEntity entity) {
    }

    protected boolean isSingleMode() {
        // Given to the adapter as single mode in initAdapter.
        return false;
    }

    protected String getHighlightId() {
        // Passed to the row binder as the identity tag; null in the base.
        return null;
    }

    protected String getSourcePath2() {
        // Used with getSourcePath in the statistics step after a post.
        return "";
    }

    public boolean reloadOnLogin() {
        return true;
    }

    /** Redraws the comment list after the presenter changed its data. */
    public void notifyDataChanged() {
        // Safe before initAdapter: with no adapter nothing redraws.
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
    }

    /** Hook: a first page asked for more hot comments; pages with such a list load them. */
    public void loadMoreComments() {
    }

    /** Hook: a first page came with this hint for comments related to it. */
    public void loadRelatedComments(String hint) {
    }

    /** Hook: a first, non-refresh page loaded; pages with a statistics header reload it. */
    public void onHeaderRefresh() {
    }

    /** Hook: the first page's raw answer, on the io thread before it is shown. */
    public void onEntityChanged(CommentListResponse response) {
    }

    /** Hook: false when the first page starts loading, true once it is shown. */
    public void onFlagChanged(boolean loaded) {
    }

    /** Hook: the first page is shown and any selected comment is dropped. */
    public void onSelectedCleared() {
    }

    /** Hook: the page is empty on its first load; pages with panels set them up here. */
    protected void onInitDelegates() {
    }

    /** Hook: the answer's song may be sung (encounter); pages with a sing entry show it. */
    public void showKtvOpusEntry() {
    }

    /** Hook: the list footer follows the loaded state. */
    public void updateFooter() {
    }

    /** Hook: the header text and subtext of the first page. */
    public void updateHeader(String text, String subText) {
    }

    /** Hook: a page came with extra display info (result.extraInfo). */
    public void setExtraData(CommentResult result) {
    }

    protected void onNewCommentsShown() {
    }

    /** Whether more pages of comments may load. */
    public boolean hasMoreData() {
        // False before initController has run.
        return controller != null && controller.isLoadingMore();
    }

    /** Ends (or reopens) loading more: once ended, no further page is asked for and the footer hides. */
    public void setLoadMoreEnd(boolean end) {
        // With end true the presenter stops loading more and the loading indicator hides; with
        // false, loading more is allowed again.
        if (controller != null) {
            controller.setLoadingMore(!end);
        }
        if (end && singerNameView != null) {
            singerNameView.setVisibility(View.GONE);
        }
    }

    /** Takes the events (typed topics and mentions) of the input with this hash code. */
    public void setCommentInputMode(int inputHashCode) {
        // Stored for pages to match input events against.
        this.commentInputMode = inputHashCode;
    }

    /** The list's data came again: the list is redrawn. */
    public void onRefreshData() {
        notifyDataChanged();
    }

    /** The page shows again to the user after a change (such as a login): its comments load anew. */
    public void onUserVisible() {
        // Refreshes only when a presenter exists and the page loads on visibility.
        if (controller != null && needLoadOnVisible()) {
            controller.refreshComments();
        }
    }

    /** The user asked for the page again (pull or retry): the comments load anew. */
    public void onReload() {
        if (controller != null) {
            // Unlike reloadData, this keeps the adapter and only asks the presenter to refresh.
            controller.refreshComments();
        }
    }

    /** A comment was recommended as excellent: the list is redrawn with its mark. */
    public void onRecommendExcellent() {
        notifyDataChanged();
    }

    /** Hook: the header views follow the list's content; pages with a header show or hide it. */
    protected void updateHeaderVisibility() {
    }

    /** Hook: the empty hint follows the list's content; pages with one show or hide it. */
    protected void updateEmptyHint() {
    }

    /** Hook: the list ran out while recommended comments are on; pages with them load them (source: the request's source). */
    public void requestRecommendComments(String source) {
    }

    /** Hook: a reply was started from a comment; pages with reply statistics trace it. */
    protected void onReplyClick() {
    }

    /** Statistics hook: a comment of the list was clicked; the base reports nothing. */
    public void traceCommentClick(CommentEntity selected) {
    }

    /** Statistics hook: a like of the page changed; the base reports nothing. */
    public void onLikeChanged() {
    }

    /** Hook: a comment of the list was selected. */
    public void onCommentSelected(CommentEntity entity) {
    }

    /** Hook: the hot comments of a page came. */
    public void onHotCommentsResult(CommentResult result) {
    }

    /** Statistics hook: a recommended comment was acted on (ok: turned on); the base reports nothing. */
    public void traceRecCommentAction(boolean ok, CommentEntity comment) {
    }

    /** Statistics hook: a recommended comment showed; the base reports nothing. */
    public void traceRecCommentExpose(CommentEntity comment) {
    }

    /** The tag the page's comment statistics carry; none in the base. */
    protected String getSourceTag() {
        return "";
    }

    /** Whether the page's comments show their follow buttons. */
    protected boolean isFollowEnabled() {
        return false;
    }

    /** Whether the list holds no comments. */
    protected boolean isAdapterEmpty() {
        // A missing adapter counts as empty.
        return adapter == null || adapter.isEmpty();
    }

    /** The text of the list's header; none in the base. */
    protected String getHeaderText() {
        return "";
    }

    /**
     * Finds the id of the thread that a new comment goes to: the comment id the page was opened
     * with, else the comments' source (childrenId) that the caller hands in; null when neither is known.
     */
    public static class CommentIdFetcher {
        public void requestCommentId(CommentsFragment fragment, String codeGenerator, String source,
                                     com.zaltatro.framework.common.utils.DataCallback2<String, Void> callback) {
            // The page's own comment id wins. Example: commentId "" with source "s1" gives "s1",
            // and both empty give null. The callback is invoked right away on the caller's thread.
            String id = fragment != null && !TextUtils.isEmpty(fragment.commentId) ? fragment.commentId : source;
            callback.onResult(TextUtils.isEmpty(id) ? null : id);
        }
    }

    static class LoginStateReceiver extends BroadcastReceiver {
        /**
         * Weak, so the broadcast registration does not keep a destroyed page alive. A cleared
         * reference makes the broadcast do nothing.
         */
        private WeakReference<CommentsFragment> fragmentRef;

        public LoginStateReceiver(CommentsFragment fragment) {
            fragmentRef = new WeakReference<CommentsFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CommentsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            final String action = intent.getAction();
            // Logout and login both reset the follow state first. Each then reloads only when its
            // reload rule allows, followed by the login hook. A login also turns off the guide,
            // and VIP or music package changes only run the VIP hook.
            if ("com.zaltatro.android.user_logout".equals(action)) {
                fragment.onLoginStateChanged();
                if (fragment.reloadOnLogout()) {
                    fragment.resetAfterLogout();
                    fragment.onLoginIntent(intent);
                }
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                fragment.onLoginStateChanged();
                if (fragment.reloadOnLogin()) {
                    fragment.reloadData();
                    fragment.onLoginIntent(intent);
                    CommentConfigPrefs.getInstance().setNeedShowGuide(false);
                }
            } else if ("com.zaltatro.android.action.vip_state_change".equals(action)
                    || "com.zaltatro.android.action.music_package_state_change".equals(action)) {
                fragment.onVipStateChanged();
            }
        }
    }
}
