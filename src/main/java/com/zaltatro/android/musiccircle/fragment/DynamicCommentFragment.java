package com.zaltatro.android.musiccircle.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentLikeInfo;
import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.event.CommentCountChangedEvent;
import com.zaltatro.android.app.common.comment.event.CommentEmptyEvent;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.player.comment.CommentMediaJumpEntity;
import com.zaltatro.android.app.player.comment.CommentMusicPlayer;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.app.player.comment.data.CommentNavigator;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.data.CommentViewUtils;
import com.zaltatro.android.app.player.comment.data.StatIntervalManager;
import com.zaltatro.android.app.player.comment.detail.CommentDetailPresenter;
import com.zaltatro.android.app.player.comment.detail.CommentListener;
import com.zaltatro.android.app.player.comment.detail.CommentPageLoader;
import com.zaltatro.android.app.player.comment.event.CommentCountEvent;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.comment.event.CommentWrapper;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.android.app.player.comment.views.PinnedSectionListView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.topic.event.TopicInputEvent;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.CommentBottomView;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.ViewHelper;
import com.zaltatro.android.musiccircle.adapter2.DynamicAdapter;
import com.zaltatro.android.musiccircle.adapter2.DynamicCommentAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.dynamic.DynamicCommentPresenter;
import com.zaltatro.android.musiccircle.event.CommentParams;
import com.zaltatro.android.musiccircle.event.DynamicRefreshEvent;
import com.zaltatro.android.musiccircle.event.DynamicScrollEvent;
import com.zaltatro.android.musiccircle.widget.DynamicPraiseDialog;
import com.zaltatro.android.mymusic.localmusic.CommentCountCache;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.event.CommentEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.Collection;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Comment page for a single moment; it talks to its parent fragment only through EventBus
 * CommentParams events carrying the parent's hash code, and it reads most of its settings from its
 * arguments bundle on demand rather than caching them.
 */
@FragmentId(id = 832643684)
public class DynamicCommentFragment extends CommentsFragment implements CommentListener, ContentViewProvider {

    /**
     * Header above the comments; updateHeaderVisibility shows it only while commentAdapter reports
     * at least one comment.
     */
    private View headerContainer;
    /**
     * Bottom input/like bar area; setLoadingState hides it while loading, and
     * onCommentDetailLoaded shows it once the moment is known.
     */
    private View bottomBar;

    /**
     * The moment being shown, read from the "current_comment" argument or replaced by
     * onCommentDetailLoaded; it is null when the page was opened with only an id, and most methods
     * then skip their moment-specific work.
     */
    protected DynamicEntity currentEntity;

    /**
     * Id of the moment; comparing it with a deleted or liked entity's id tells the moment itself
     * apart from its comments, and it keys the CommentEvent and CommentCountChangedEvent posts.
     */
    private String commentId2 = "";

    /**
     * Same object as the inherited adapter (both set in createAdapter), kept with its own type for
     * moment-specific calls such as setDynamicEntity and addPinnedComment.
     */
    protected DynamicCommentAdapter commentAdapter;
    /**
     * Created in onViewCreated and used only by onImageClick to show a comment's images.
     */
    private DynamicAdapter imageGalleryHelper;
    /**
     * Also stored into commentLoader by initKeyboardDelegate; kept with its own type so
     * onLikeClicked can reach getLikeView.
     */
    private CommentBottomView bottomActionBar;
    /**
     * Rebuilt by every initCommentLoader2 call, refreshed by reloadData and onUserVisible, and
     * detached in onDestroyView.
     */
    private CommentPageLoader commentLoader2;

    /**
     * True until the first onFragmentResume finishes, so the entry trace and the automatic opening
     * of the input happen on the first resume only.
     */
    private boolean pendingResume = true;
    /**
     * Cleared by the delayed runnable in onInitDelegates, so onInitDelegates calls made after it
     * has run post nothing.
     */
    private boolean shouldAutoRefresh = true;
    /**
     * Set by onLoginStateChanged and cleared by onCommentDetailLoaded; while true, showLoadingView
     * hides the list and bar, showContentView skips the inherited setup, and onUserVisible takes
     * the lighter path.
     */
    private boolean hasLoadedOnce = false;

    /**
     * Read from "from_msg_center" only when the arguments carry no entity; it then allows the id
     * to come from the arguments and makes header info load.
     */
    private boolean fromMessageCenter = false;
    /**
     * From "is_from_msg_content"; when set, the input does not open on its own and commenting is
     * turned off in the bottom bar.
     */
    protected boolean isFromMsgContent = false;
    /**
     * Lets onActivityCreated run the first-start load and report only once per instance.
     */
    private boolean needFirstStartInit = true;
    /**
     * Copies of the "key_fo", "key_ft" and "key_svar5" arguments, read in onViewCreated and used
     * only as fields of statistics events and of the bottom bar's source extra.
     */
    private String fromOrigin = "";
    private String fromType2 = "";
    private String sourceVar5 = ""; //key_svar5
    /**
     * One-shot layout listener installed by onPageResult to scroll to a requested comment after
     * the list lays out.
     */
    private View.OnLayoutChangeListener layoutChangeListener = null;
    /**
     * Set once the requested comment has been scrolled to, so later page results do not scroll
     * again.
     */
    private boolean scrolledToTarget = false;
    /** A topic or @ was typed into the input since the comment list was last refreshed. */
    private boolean pendingRefresh = false;
    /**
     * Play-state receiver, created once by registerPlayStateReceiver and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver playStateReceiver = null;


    /**
     * Opens DynamicDetailFragment for a moment. It stops without a message when the network is
     * unusable, and shows a toast and reports an error code when the entity or its id is missing.
     * A "singer" moment (any case) goes to CommentsListFragment instead. Otherwise the arguments
     * are built on a copy of the media bundle from playbackArgs.
     */
    public static void openDynamicDetail(String cmtCodeGenerator,
                                         AbsFrameworkFragment fragment,
                                         DynamicEntity current,
                                         int fromType,
                                         String requestHash,
                                         String childrenName,
                                         String childrenId,
                                         Bundle playbackArgs,
                                         boolean isFromMsgContent) {
        if (!MusicStoreUtils.isNetworkUsable(fragment.getHostActivity())) {
            return;
        }
        // An entity without an id cannot be commented on, so the detail page is not opened.
        if (current == null || TextUtils.isEmpty(current.id)) {
            ToastUtils.showToast(KGApplication.getContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
            CommentErrorReporter.reportErrorCode(11297281);
            return;
        }
        // Singer moments get the song-style comment list with fixed type 3 rather than the moment
        // detail page.
        if ("singer".equalsIgnoreCase(current.type)) {
            CommentsListFragment.startWithParcel("", fragment, current.hash,
                    current.targetId, current.special_child_name, 3,
                    current.cover, "", current.music, null);
            return;
        }
        Bundle arguments = buildDetailArguments(cmtCodeGenerator, fragment, current, fromType, requestHash,
                childrenName, childrenId, playbackArgs, isFromMsgContent,
                CommentMusicPlayer.copyMediaBundle(playbackArgs));
        if (arguments == null) {
            return;
        }
        // The click-source key is always sent as empty, whatever buildDetailArguments left there.
        arguments.putString("page_cli_source_key", "");
        // Inside a web page fragment, and only when asked through "replace_web_page", the detail
        // page replaces the current fragment instead of being pushed on top of it.
        if (arguments.getBoolean("replace_web_page") && fragment instanceof KGFelxoWebFragment) {
            fragment.replaceFragment(DynamicDetailFragment.class, arguments);
        } else {
            fragment.startFragment(DynamicDetailFragment.class, arguments);
        }

    }

    /**
     * Fills the given bundle with everything DynamicDetailFragment reads and returns that same
     * bundle. It changes the caller's entity by clearing fromDetail. playbackArgs and
     * fragment.getArguments() must be non-null, because both are read without checks.
     */
    public static Bundle buildDetailArguments(String cmtCodeGenerator,
                                              AbsFrameworkFragment fragment,
                                              CommentEntity current,
                                              int fromType,
                                              String requestHash,
                                              String childrenName,
                                              String childrenId,
                                              Bundle playbackArgs,
                                              boolean isFromMsgContent,
                                              Bundle bundle) {
        current.fromDetail = false;
        bundle.putParcelable("current_comment", current);
        bundle.putString("request_hash", requestHash);
        bundle.putString("key_request_source", playbackArgs.getString("key_request_source"));
        bundle.putParcelable("key_ext_data", playbackArgs.getParcelable("key_ext_data"));
        bundle.putString("request_children_name", childrenName);
        bundle.putString("request_children_id", childrenId);
        bundle.putString("special_cover", current.cover);
        bundle.putInt("from_type", fromType);
        bundle.putString("api_title", playbackArgs.getString("api_title"));
        bundle.putString("tab_name", playbackArgs.getString("tab_name"));
        // An "entry_name" already in the bundle is kept; only a missing or empty one is written,
        // as an empty string.
        if (TextUtils.isEmpty(bundle.getString("entry_name"))) {
            bundle.putString("entry_name", "");
        }
        bundle.putBoolean("is_from_msg_content", isFromMsgContent);
        bundle.putString("cmt_code_generator", cmtCodeGenerator);
        bundle.putString("dynamic_media_type", playbackArgs.getString("dynamic_media_type"));


        // "key_fo" and "key_ft" come from the calling fragment's arguments and "key_svar5" from
        // playbackArgs, and each is written only when non-empty, so an empty source never
        // overwrites a value the bundle already had.
        if (!TextUtils.isEmpty(fragment.getArguments().getString("key_fo"))) {
            bundle.putString("key_fo", fragment.getArguments().getString("key_fo"));
        }
        if (!TextUtils.isEmpty(fragment.getArguments().getString("key_ft"))) {
            bundle.putString("key_ft", fragment.getArguments().getString("key_ft"));
        }

        if (!TextUtils.isEmpty(playbackArgs.getString("key_svar5"))) {
            bundle.putString("key_svar5", playbackArgs.getString("key_svar5"));
        }
        return bundle;
    }


    /**
     * When the fragment is reused with a new bundle, the whole setup runs again in order: the
     * inherited argument parsing, then this class's, then a new controller that sees the new
     * entity, then the loads and the adapter update.
     */
    @Override
    public void onNewBundle(Bundle arguments) {
        super.onNewBundle(arguments);
        initArguments();
        loadArguments();
        initController();
        reloadComments();
        refreshAdapterData();
    }


    /**
     * Reports a statistics event each time the list comes to rest, but only when a moment is
     * known, since the event carries the moment's formatted data.
     */
    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && currentEntity != null) {
            StatisticsEvent event = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.DN);
            event.setSvar2(currentEntity.buildFormatedBIData());
            event.setIvar3(MusicCircleHelper.isNotUserCenterPage(this) ? "" : "");
            StatisticsReporter.report(event);
        }
    }

    /**
     * In the "circledycmt" mode the child id is not taken from callers, so childrenId keeps the
     * argument value; initCommentLoader2 uses the moment's chash in that mode.
     */
    @Override
    public void setChildrenId(String id) {
        if ("circledycmt".equals(getArguments().getString("cmt_code_generator"))) {
            return;
        }
        super.setChildrenId(id);
    }

    /**
     * Provides the comment list as this page's content view for ContentViewProvider.
     */
    @Override
    public View getContentView() {
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c1q, container, false);
    }


    /**
     * Reads the statistics arguments, looks up the header and bottom bar, and registers the
     * play-state receiver; onDestroyView unregisters it. The common empty image is hidden here
     * because showEmptyView uses its own empty icon.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.fromOrigin = getArguments().getString("key_fo");
        this.fromType2 = getArguments().getString("key_ft");
        this.sourceVar5 = getArguments().getString("key_svar5");
        this.headerContainer = this.findViewById(R.id.b1d);
        this.bottomBar = this.findViewById(R.id.aje);
        registerPlayStateReceiver();
        this.findViewById(com.zaltatro.common.R.id.common_empty_imageview).setVisibility(View.GONE);
        this.imageGalleryHelper = new DynamicAdapter(this);
    }

    /**
     * Logging out closes this page, and returning false tells the caller not to reload it.
     */
    @Override
    public boolean reloadOnLogout() {
        finish();
        return false;
    }

    /**
     * After the inherited follow setup, the moment is re-posted to the parent (code 1) with the
     * follow manager attached as its listener.
     */
    @Override
    public void setFollowManager(CommentFollowManager manager, boolean isFollowed) {
        super.setFollowManager(manager, isFollowed);
        if (this.currentEntity != null) {
            EventBus.getDefault().post((new CommentParams(getParentHashCode(), 1, currentEntity, 0)).setListener(manager));
        }
    }

    /**
     * loadArguments runs before super so that currentEntity, commentId2 and childrenId are set
     * before the inherited setup runs; setupCommentActions runs after super because it uses
     * commentLoader. In "subject" mode the input is prefilled with the topic title between hash
     * signs, so a title "Rain" gives "#Rain# ".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        loadArguments();
        super.onActivityCreated(savedInstanceState);
        setupCommentActions();
        if ("subject".equals(getArguments().getString("cmt_code_generator"))) {
            String title = getArguments().getString("topic_title");
            if (!TextUtils.isEmpty(title)) {
                this.commentLoader.setDefaultText2("#" + title + "# ");
            }
        }
        // The first-start work runs only once: needFirstStartInit is cleared, so a later
        // onActivityCreated on the same instance neither reloads nor reports the page view again.
        if (needFirstStartInit) {
            onFragmentFirstStart();
            reloadComments();
            needFirstStartInit = false;
            if (currentEntity != null) {
                StatisticsEvent task = new EasyTraceTask(getContext(), EasyTraceKeys.ja)
                        .setSvar1("")
                        .setSvar2(currentEntity.buildFormatedBIData())
                        .setIvar3(MusicCircleHelper.isNotUserCenterPage(this) ? "" : "");
                StatisticsReporter.report(task);
                // The same page-view task, with its fo set to the tab name, is also recorded
                // against the moment in the moments' statistics.
                DynamicStatManager.getInstance().getDefaultStat()
                        .recordStatisticsEvent(currentEntity, task.setFo(getArguments().getString("tab_name")));
            }
        }
    }


    /**
     * Image-pick results go to the helper together with the comment presenter, which attaches the
     * picked image to the comment being written.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MusicCircleHelper.handleImagePickResult(requestCode, resultCode, data, this, commentPresenter);
    }

    /**
     * The initial comment load runs only when a controller exists and a moment is known
     * (needLoadOnVisible). commentLoader2 is rebuilt in every case, so the id-only message-center
     * path still loads.
     */
    private void reloadComments() {
        if (controller != null && needLoadOnVisible()) {
            controller.loadInitial();
        }
        initCommentLoader2();
    }

    /**
     * With an entity in the arguments, its id becomes commentId2, the entity is posted to the
     * parent (code 1) and the like state is bound. Without one, commentId2 is taken from the
     * arguments only on the message-center path or when "entry_name" is empty. isFromMsgContent
     * and childrenId are re-read in every case.
     */
    private void loadArguments() {
        currentEntity = getArguments().getParcelable("current_comment");

        if (currentEntity != null) {
            commentId2 = currentEntity.id;
            EventBus.getDefault().post(new CommentParams(getParentHashCode(), 1, currentEntity, 0));
            bindLikeState();
        } else {
            fromMessageCenter = getArguments().getBoolean("from_msg_center");
            if (fromMessageCenter || "".equals(getArguments().getString("entry_name"))) {
                commentId2 = getArguments().getString("");
            }
        }
        isFromMsgContent = getArguments().getBoolean("is_from_msg_content");
        childrenId = getArguments().getString("request_children_id");
    }

    /**
     * Posts the new total twice: keyed by childrenId for song-level listeners, and to the parent
     * as code 2 carrying the changed count.
     */
    @Override
    public void onCountChanged(int total, int changedCount) {
        EventBus.getDefault().post(new CommentCountEvent(childrenId, total));
        EventBus.getDefault().post(new CommentParams(getParentHashCode(), 2, null, changedCount));
    }

    /**
     * A reload also refreshes the second page loader, so header info and the current page follow
     * the list.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        if (commentLoader2 != null) {
            commentLoader2.refresh();
        }
    }


    /**
     * Shows the loading view before binding the moment, so the list stays hidden until a result
     * calls showContentView, showEmptyView or showFailureView.
     */
    @Override
    protected void initAdapter() {
        super.initAdapter();
        showLoadingView();
        refreshAdapterData();
        this.adapter.setFollowClickListener(new CommentUtils.FollowClickListener() {
            @Override
            public void onFollowClick(View view, CommentEntity entity) {
                // checkLogin returns true when the user still has to log in, and the follow click
                // then stops.
                if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_following), "")) {
                    return;
                }
                if (controller != null) {
                    controller.shareComment(view, entity
                            , view.getContext(), MusicCircleUtils.getSourceType(currentEntity, 22));
                }
            }
        });
    }

    /**
     * The controller comes from createCommentAdapter, which builds the presenter. Without a
     * moment, singerNameView is hidden and removed from the list footer, so it does not show on
     * the id-only path.
     */
    @Override
    protected void initController() {
        controller = this.createCommentAdapter(this, requestHash, childrenId, childrenName);
        if (currentEntity == null) {
            this.singerNameView.setVisibility(View.GONE);
            this.listView.removeFooterView(this.singerNameView);
        }
    }


    /**
     * Loading on visibility needs a known moment; reloadComments uses the same test before the
     * initial load.
     */
    @Override
    public boolean needLoadOnVisible() {
        return currentEntity != null;
    }

    /**
     * Binds the moment to the adapter and highlights the row whose id equals the moment's id; it
     * does nothing while no moment is known.
     */
    private void refreshAdapterData() {
        if (currentEntity != null) {
            commentAdapter.setDynamicEntity(currentEntity);
            commentAdapter.setHighlightId(currentEntity.id);
            commentAdapter.notifyDataChanged();
        }
    }

    /**
     * Builds the second loader for the moment's page. In "circledycmt" mode a DynamicEntity
     * supplies its chash as the child id, otherwise childrenId is used. The comment hash comes
     * from "key_request_source" and the topic id from pageSource. Header info is requested here
     * only on the message-center path without an entity; onUserVisible also requests it.
     */
    private void initCommentLoader2() {
        String childId = childrenId;
        if ("circledycmt".equals(getArguments().getString("cmt_code_generator"))) {
            if (currentEntity != null && currentEntity instanceof DynamicEntity) {
                childId = currentEntity.chash;
            }
        }
        this.commentLoader2 = new CommentPageLoader(this, childId, getCommentTarget(), false, getCmtCodeGenerator());
        this.commentLoader2.setCommentHash(getArguments().getString("key_request_source"));
        this.commentLoader2.setTopicId(pageSource);
        this.commentLoader2.loadCurrentPage();
        if (currentEntity == null && fromMessageCenter) {
            commentLoader2.loadHeaderInfo();
        }
    }

    /**
     * 获得正确的commentLoader需要的dynamic_id
     */
    public String getCommentTarget() {
        // Uses the moment's targetId only when the code generator is empty and a moment is known;
        // in every other case the target is commentId2.
        String cmtCodeGenerator = getArguments().getString("cmt_code_generator");
        if ("".equals(cmtCodeGenerator) && currentEntity != null) {
            return currentEntity.targetId;
        }
        return commentId2;
    }

    public String getCmtCodeGenerator() {
        String cmtCodeGenerator = getArguments().getString("cmt_code_generator");
        return "".equals(cmtCodeGenerator) != false ? "" : cmtCodeGenerator;
    }

    /**
     * Puts the input in mode 1 and makes the moment both the entity replied to and the source
     * entity. The check-change listener switches the default text on or off and re-applies it. The
     * method runs again from onCommentDetailLoaded so that the input follows a replaced moment.
     */
    private void setupCommentActions() {
        commentLoader.setMode(1);
        commentLoader.setCommentEntity(currentEntity);
        commentLoader.setSourceEntity(currentEntity);
        commentLoader.setCheckChangeListener(new CommentKeyboardDelegate.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                commentLoader.setDefaultTextMode(checked);
                commentLoader.applyDefaultText();
            }
        });
    }


    /**
     * On the first resume only, and only with a non-empty "entry_name", traces the entry together
     * with the song hash, child name, song-type label and origin.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (pendingResume) {
            String entryName = getArguments().getString("entry_name");
            if (!TextUtils.isEmpty(entryName)) {
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.Xv)
                        .setSvar1(entryName)
                        .setSh(getArguments().getString("request_hash"))
                        .setSvar1(getArguments().getString("entry_name"))
                        .setSn(getArguments().getString("request_children_name"))
                        .setSty(CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")))
                        .setFo(fromOrigin)
                );
            }
        }
        // On the first resume, a moment with no comments and no "reply_count" that did not come
        // from message content opens the input on its own after 300 ms.
        if (commentLoader != null && pendingResume
                && currentEntity != null
                && currentEntity.commentCount == 0
                && getArguments().getInt("reply_count", 0) == 0
                && !isFromMsgContent) {
            new SafeHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // currentEntity is read when the runnable runs, so the reply target is reset
                    // to whatever moment is current by then.
                    commentLoader.setCommentEntity(currentEntity);
                    commentLoader.onPasteRequested();
                }
            }, 300L);
        }
        // Cleared after both checks, so neither the trace nor the delayed input runs on later
        // resumes.
        pendingResume = false;
        traceCommentDetail(false);
    }

    /**
     * Pausing the page ends the "comment_detail" duration record that traceCommentDetail started.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        reportExposure();
    }

    /**
     * Coming back to the activity starts a new duration record, but only if this page is the
     * current fragment (traceCommentDetail(true)).
     */
    @Override
    public void onResume() {
        super.onResume();
        traceCommentDetail(true);
    }

    /**
     * Activity pause ends the duration record, as onFragmentPause does.
     */
    @Override
    public void onPause() {
        super.onPause();
        reportExposure();
    }

    /**
     * Marks the "comment_detail" record to ignore this span before the comment is sent by the
     * inherited code.
     */
    @Override
    public void sendCommentAction(CommentEntity entity, String inputText) {
        StatIntervalManager.getInstance().ignoreType("comment_detail");
        super.sendCommentAction(entity, inputText);
    }

    /**
     * Starts a "comment_detail" duration record labelled with the song type, child name, hash and
     * entry name. For a re-entry it runs only while this fragment is current, so a resume behind
     * another page starts nothing.
     */
    private void traceCommentDetail(boolean isReEnter) {
        if (isReEnter && getCurrentFragment() != this) {
            return;
        }
        StatIntervalManager.getInstance().newRecord("comment_detail",
                EasyTraceEvent.XF,
                CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")),
                getArguments().getString("request_children_name"),
                getArguments().getString("request_hash"),
                getArguments().getString("entry_name"));
    }

    /**
     * Avatar and name clicks report the same user-center event with the comment's formatted data,
     * the tab name and the origin.
     */
    @Override
    protected void onUserClicked(final CommentEntity entity) {
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.aiN)
                .setSvar1("")
                .setFt("动态详情-进入个人中心")
                .setSvar1("")
                .setSvar2(entity.buildFormatedBIData())
                .setAbsSvar3(getArguments().getString("tab_name"))
                .setFo(fromOrigin));
    }

    @Override
    protected void onUserNameClicked(final CommentEntity entity) {
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.aiN)
                .setSvar1("")
                .setFt("动态详情-进入个人中心")
                .setSvar1("")
                .setSvar2(entity.buildFormatedBIData())
                .setAbsSvar3(getArguments().getString("tab_name"))
                .setFo(fromOrigin));
    }

    /**
     * Ends the duration record keyed by childrenId; a pause both at fragment and at activity level
     * reaches this.
     */
    private void reportExposure() {
        StatIntervalManager.getInstance().endRecord("comment_detail", childrenId);
    }

    /**
     * The moment adapter's background is refreshed before the inherited skin change runs.
     */
    @Override
    protected void onSkinAllChanged() {
        if (this.commentAdapter != null) {
            this.commentAdapter.refreshBackgroundColor();
        }
        super.onSkinAllChanged();
    }

    /**
     * Outside the message-center path the input-manager leak handling is turned off.
     * commentLoader2 is detached before super tears the view down; the receiver is unregistered
     * and CommentNavigator cleared afterwards.
     */
    @Override
    public void onDestroyView() {
        if (!fromMessageCenter) {
            setFixInputManagerLeakEnable(false);
        }
        if (commentLoader2 != null) {
            commentLoader2.detach();
        }
        super.onDestroyView();
        unregisterPlayStateReceiver();
        CommentNavigator.clear();
    }


    /**
     * The list and bottom bar are hidden only once hasLoadedOnce is set; on the first load they
     * stay as they are. The loading text is shown and the others hidden, the adapter is un-hidden
     * without moving the input, and the loading view's bottom margin is adjusted for any part of
     * the page that is off screen.
     */
    @Override
    protected void showLoadingView() {
        if (hasLoadedOnce) {
            listView.setVisibility(View.INVISIBLE);
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
        }
        songNameView.setVisibility(View.VISIBLE);
        singerNameView.setVisibility(View.GONE);
        localIconView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setLoadingState(false, false);
        refreshListView.setVisibility(View.INVISIBLE);
        adjustBottomMargin(songNameView);
    }

    /**
     * Shows the empty icon with the pull-to-refresh list visible but not pullable. The top margin
     * of the "dhz" view is set to 0 and the icon's bottom margin is adjusted. Hot comments are
     * cleared by passing null, and code 9 is posted to the parent.
     */
    @Override
    protected void showEmptyView() {
        songNameView.setVisibility(View.GONE);
        singerNameView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = findViewById(R.id.dhz).getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
        }
        adjustBottomMargin(localIconView);
        localIconView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        setLoadingState(false, false);
        if (commentAdapter != null) {
            commentAdapter.addHotComments(null);
            commentAdapter.notifyDataChanged();
        }
        EventBus.getDefault().post(new CommentParams(getParentHashCode(), 9, null, 0));
    }

    /**
     * Lifts the target above the part of this page that lies off screen, and only when the page is
     * partly off screen. Example at density 3: page height 1800 and visible height 1500 give
     * hideHeight 300 and bottom 162 + 300 = 462; 1800 - 462 = 1338 is not under 600, so
     * bottomMargin = 300 + 186 = 486. With visible height 600, hideHeight is 1200, bottom is 1362,
     * and 438 is under 600, so bottomMargin is 0.
     */
    public void adjustBottomMargin(View target) {
        Rect rect = new Rect();
        getView().getGlobalVisibleRect(rect);
        if (rect.height() > 0 && getView().getHeight() > 0 && getView().getHeight() > rect.height()) {
            int hideHeight = getView().getHeight() - rect.height();
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            int bottom = DisplayUtils.dpToPx(54.0F) + hideHeight;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                if (getView().getHeight() - bottom < getView().getHeight() / 3) {
                    ((ViewGroup.MarginLayoutParams) lp).bottomMargin = 0;
                } else {
                    ((ViewGroup.MarginLayoutParams) lp).bottomMargin = hideHeight + DisplayUtils.dpToPx(62.0F);
                }
            }
        }
    }

    /**
     * With at least one item already in the adapter, a failure keeps the content. Otherwise the
     * error view is shown and setLoadingState(true, true) hides the adapter and bottom bar and
     * closes the input panel. Code 9 is posted to the parent in both cases.
     */
    @Override
    public void showFailureView() {
        if (adapter != null && adapter.getCount() >= 1) {
            showContentView();
        } else {
            songNameView.setVisibility(View.GONE);
            singerNameView.setVisibility(View.VISIBLE);
            localIconView.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            setLoadingState(true, true);
        }
        refreshListView.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new CommentParams(getParentHashCode(), 9, null, 0));
    }

    /**
     * Tag used on every CommentParams this page posts, and the filter for incoming ones; it is 0
     * when there is no parent fragment.
     */
    public int getParentHashCode() {
        Fragment parentFragment = getParentFragment();
        return parentFragment == null ? 0 : parentFragment.hashCode();
    }

    /**
     * The inherited content setup and header update run only before hasLoadedOnce is set. The
     * adapter is un-hidden, the list is shown with pulling disabled, and code 9 is posted to the
     * parent.
     */
    @Override
    public void showContentView() {
        if (!this.hasLoadedOnce) {
            super.showContentView();
            this.updateHeaderVisibility();
        }
        setLoadingState(false, false);
        refreshListView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        EventBus.getDefault().post(new CommentParams(getParentHashCode(), 9, null, 0));
    }

    /**
     * Unless the page came from message content or the message center, the input opens after 300
     * ms, and only until the first delayed run clears shouldAutoRefresh.
     */
    @Override
    protected void onInitDelegates() {
        if (commentLoader != null && !fromMessageCenter) {
            if (isFromMsgContent || !shouldAutoRefresh) {
                return;
            }
            new SafeHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentLoader.onPasteRequested();
                    DynamicCommentFragment.this.shouldAutoRefresh = false;
                }
            }, 300L);
        }
    }

    /**
     * The new comment's reply list, like list and reply text are cleared before the inherited
     * handling, so it shows as a fresh top-level comment. The moment's count is synced to
     * commentCount after super has updated it, and code 5 is posted to the parent.
     */
    @Override
    public void handleNewComment(CommentEntity entity, boolean requiresAudit, CommentResult result,
                                 int totalCount, String errorMsg) {
        if (entity != null) {
            entity.replyList = null;
            entity.likeList = null;
            entity.replyText = null;
        }
        super.handleNewComment(entity, requiresAudit, result, totalCount, errorMsg);
        if (currentEntity != null) {
            currentEntity.commentCount = commentCount;
        }
        EventBus.getDefault().post(new CommentParams(getParentHashCode(), 5, null, 0));
    }

    /**
     * After each page, posts the adapter's total keyed by commentId2, fills the moment's count
     * only when it is below 1, and posts code 2 with commentCount to the parent. Scrolling to
     * "extra_key_scroll_2_special_comment_id" happens only for load type 1, a positive id, and
     * when no earlier scroll has happened.
     */
    @Override
    public void onPageResult(CommentResult result, int loadType) {
        super.onPageResult(result, loadType);
        if (commentAdapter != null) {
            EventBus.getDefault().post(new CommentCountChangedEvent(commentId2, commentAdapter.getTotalCount()));
        }
        if (currentEntity != null && currentEntity.commentCount < 1) {
            currentEntity.commentCount = commentCount;
        }
        EventBus.getDefault().post(new CommentParams(getParentHashCode(), 2, null, commentCount));
        int commentId = getArguments().getInt("extra_key_scroll_2_special_comment_id", -1);
        if (loadType != 1 || commentId <= 0 || scrolledToTarget) {
            return;
        }
        if (result.entities == null || result.entities.size() < 1) {
            return;
        }
        // Linear search comparing the requested id in string form with each entity id; for
        // requested id 42 and ids "7","42", i ends at 1, while a missing id leaves i equal to the
        // size and targetPos -1.
        final int targetPos;
        int i = 0;
        while (i < result.entities.size()) {
            if (String.valueOf(commentId).equals(result.entities.get(i).id)) {
                break;
            }
            i++;
        }
        targetPos = i >= result.entities.size() ? -1 : i;
        if (targetPos < 0) {
            return;
        }
        DebugLog.logDebug("showNewCommentData", "targetPos:" + targetPos);
        // the list has a header view, so the item sits one row further down
        final int targetPosition = targetPos + 1;
        // Scrolling waits for the next layout of the list so that rows for the new data exist; an
        // already visible row gets a smooth scroll, and otherwise the list jumps after 50 ms and
        // the row flashes 50 ms later.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            // Guards against a second call arriving before the listener has been removed.
            boolean layoutDone = false;

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                if (layoutDone) {
                    return;
                }
                listView.removeOnLayoutChangeListener(this);
                layoutDone = true;
                if (ViewHelper.isPositionVisible(targetPosition, listView)) {
                    scrolledToTarget = true;
                    listView.smoothScrollToPosition(targetPosition);
                    ViewHelper.flashBackground(ViewHelper.getItemView(targetPosition, listView));
                } else {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(targetPosition);
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrolledToTarget = true;
                                    ViewHelper.flashBackground(ViewHelper.getItemView(targetPosition, listView));
                                }
                            }, 50);
                        }
                    }, 50);
                }

            }
        };
        listView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * After the inherited refresh, the moment is bound and highlighted again, then the adapter is
     * notified.
     */
    @Override
    public void onRefreshData() {
        super.onRefreshData();
        if (currentEntity != null) {
            commentAdapter.setDynamicEntity(currentEntity);
            commentAdapter.setHighlightId(currentEntity.id);
            adapter.notifyDataChanged();
        }
    }

    /**
     * More than two items count as content: the toast shows when the network is ready and the
     * footer views are hidden. Fewer items fall through to showFailureView.
     */
    @Override
    public void checkEmptyState() {
        if (adapter != null && !adapter.isEmpty() && adapter.getCount() > 2) {
            if (UserPrefs.isNetworkReady()) {
                showToast(R.string.b2p);
            }
            this.downloadLayout.setVisibility(View.GONE);
            singerNameView.setVisibility(View.GONE);
            return;
        }
        showFailureView();
    }

    /**
     * The title area here is the footer, so a title update only refreshes the footer.
     */
    @Override
    public void updateTitle() {
        updateFooter();
    }

    /**
     * Does nothing while commentAdapter is null; otherwise the header follows the comment count,
     * visible above zero and gone at zero.
     */
    @Override
    protected void updateHeaderVisibility() {
        if (commentAdapter != null) {
            if (commentAdapter.getCommentCount() > 0) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offline, loading more is ended instead of requested, and singerNameView is hidden when the
     * views exist.
     */
    @Override
    public void loadMoreData() {
        if (!MusicStoreUtils.isNetworkUsable(getContext())) {
            if (singerNameView != null && listView != null) {
                singerNameView.setVisibility(View.GONE);
            }
            setLoginRequired(true);
        } else {
            super.loadMoreData();
        }
    }

    /**
     * Offline, the next page of comments can't load: with required, loading more ends, as the
     * reply page (DynamicCommentReplyFragment) ends it in the same case.
     */
    private void setLoginRequired(boolean required) {
        setLoadMoreEnd(required);
    }

    /**
     * After a login change, loading shows hide the list, and visibility takes the lighter path
     * until onCommentDetailLoaded clears the flag.
     */
    @Override
    protected void onLoginStateChanged() {
        super.onLoginStateChanged();
        hasLoadedOnce = true;
    }

    /**
     * Login intents go to the input bar so it can continue the action started before login.
     */
    @Override
    protected void onLoginIntent(Intent intent) {
        commentLoader.handleIntent(intent);
    }

    /**
     * Builds the CommentDetailPresenter from the fields requestHash, childrenName, specialCover
     * and commentId2 and the childId argument; the fragment and hash arguments are not used. A
     * known moment becomes the target, and a DynamicEntity also passes its chash and pack. The
     * code generator, API title, page source and any "key_ext_data" are copied from the arguments.
     */
    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment fragment, String hash, String childId,
                                                    String childName) {
        CommentDetailPresenter presenter = new CommentDetailPresenter(this, requestHash, childId, childrenName,
                specialCover, commentId2);
        if (currentEntity != null) {
            presenter.setTargetEntity(currentEntity);
            if (currentEntity instanceof DynamicEntity) {
                presenter.setChash(currentEntity.chash);
                presenter.setPack(currentEntity.pack);
            }
        }
        presenter.setCmtCodeGenerator(getArguments().getString("cmt_code_generator"));
        presenter.setApiTitle(getArguments().getString("api_title"));
        presenter.setPageSource(pageSource);
        if (getArguments().getParcelable("key_ext_data") != null) {
            presenter.setExtData((CmmExtData) getArguments().getParcelable("key_ext_data"));
        }
        return presenter;
    }

    /**
     * The moment adapter becomes the inherited adapter, filtered by the code generator. Its item
     * listener reports statistics and opens the reply page, the gallery or the praise dialog.
     */
    @Override
    protected void createAdapter() {
        commentAdapter = new DynamicCommentAdapter(this, listView, menuListener);
        commentAdapter.setDynamicEntity(currentEntity);
        adapter = commentAdapter;
        adapter.setFilterText(getArguments().getString("cmt_code_generator"));
        commentAdapter.setOnItemActionListener(new DynamicCommentAdapter.OnItemActionListener() {
            @Override
            public void onCommentClick(CommentEntity entity) {
                // Online only: reports the click, then opens DynamicCommentReplyFragment for the
                // tapped comment.
                if (!MusicStoreUtils.isNetworkUsable(getContext())) {
                    return;
                }
                if (entity == null) {
                    return;
                }
                StatisticsEvent event = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.DL);
                event.setFt("");
                event.setSvar1(fromType2);
                event.setSvar2(entity.buildFormatedBIData());
                event.setAbsSvar3(getArguments().getString("tab_name"));
                event.setSvar4(entity.id);
                // Uses the "key_svar5" source when it is set, otherwise the moment's circle id, or
                // an empty string when there is no circle.
                event.setAbsSvar5(TextUtils.isEmpty(sourceVar5) ?
                        (currentEntity.circle == null ? "" : "" + currentEntity.circle.getId()) :
                        sourceVar5);
                event.setIvar3(getArguments().getString("ivar3_key"));
                StatisticsReporter.report(event);
                Bundle bundle = new Bundle();
                // An empty moduleCode selects the moment's targetId as the reply page's child id;
                // any other value selects its chash.
                bundle.putString("request_children_id",
                        "".equals(currentEntity.moduleCode) ? currentEntity.targetId : currentEntity.chash);
                bundle.putString("key_msg_info_of_dynamic", MusicZoneUtils.buildDynamicMsgInfo(currentEntity));
                bundle.putString("key_ft", fromType2);
                bundle.putString("tab_name", getArguments().getString("tab_name"));
                bundle.putInt("key_source_user_center", MusicCircleUtils.getSourceType(currentEntity, 31));
                bundle.putString("detail_duration_source", getArguments().getString("detail_duration_source"));
                DynamicCommentReplyFragment.openDetail(
                        MusicCircleHelper.pickModuleCode(currentEntity.moduleCode, "circledycmt"),
                        DynamicCommentFragment.this, entity, bundle);
            }

            // Only comments that have images report the click and open the gallery, starting at
            // the first image.
            @Override
            public void onImageClick(CommentEntity entity, String source) {
                if (!CollectionUtils.isEmpty((Collection) entity.getCmtImageEntities())) {
                    StatisticsEvent event = new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.DM);
                    event.setFt("");
                    event.setSvar1(TextUtils.isEmpty(source) ? fromType2 : source);
                    event.setSvar2(entity.buildFormatedBIData());
                    event.setAbsSvar3(getArguments().getString("tab_name"));
                    event.setSvar4(entity.id);
                    event.setIvar3(getArguments().getString("ivar3_key"));
                    event.setIvar4(TextUtils.isEmpty(source) ? "" : "");
                    StatisticsReporter.report(event);
                    imageGalleryHelper.showImages(entity.getCmtImageEntities(), 0);
                }
            }

            @Override
            public void onPraiseListClick(View view) {
                if (!MusicStoreUtils.isNetworkUsable(getContext())) {
                    return;
                }
                if (currentEntity != null) {
                    new DynamicPraiseDialog(DynamicCommentFragment.this, currentEntity).show();
                }
            }
        });
        // On a finger lift inside the right third of the list's hit rect, the praise dialog opens
        // when online and a moment is known. For a rect 900 px wide, left becomes 600, so x from
        // 600 up to the right edge qualifies.
        if (listView instanceof PinnedSectionListView) {
            ((PinnedSectionListView) listView).setOnTouchCallback(new PinnedSectionListView.OnTouchCallback() {
                @Override
                public void onTouched(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Rect rect = new Rect();
                        listView.getHitRect(rect);
                        // only the right third of the list opens the praise list
                        rect.left = rect.width() * 2 / 3;
                        if (rect.contains((int) event.getX(), (int) event.getY())) {
                            if (!MusicStoreUtils.isNetworkUsable(getContext())) {
                                return;
                            }
                            if (currentEntity != null) {
                                new DynamicPraiseDialog(DynamicCommentFragment.this, currentEntity).show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds the list header that onPageResult's +1 offset accounts for. The comment type is 6 when
     * "entry_name" is empty and 5 otherwise. Submit, topics, reply mode and @ are turned off, and
     * mentions are allowed only when the moment's type is not empty. The input mode is keyed by
     * the input's hash code, which the TopicRecord and TopicInputEvent handlers compare against.
     */
    @Override
    protected void initViews() {
        super.initViews();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        listView.addHeaderView(layoutInflater.inflate(R.layout.bao, listView, false));
        if ("".equals(getArguments().getString("entry_name"))) {
            commentLoader.setCommentType(6);
        } else {
            commentLoader.setCommentType(5);
        }
        commentLoader.setSubmitEnabled(false);
        commentLoader.setMentionEnabled(currentEntity != null && !TextUtils.equals("", currentEntity.type));
        commentLoader.setTopicEnabled(false);
        commentLoader.setReplyMode(false);
        commentLoader.setAtEnabled(false);
        setCommentInputMode(commentLoader.hashCode());
        enableInputBlur();
        MusicCircleHelper.bindImagePickClick(this, commentLoader);
        if (refreshListView != null) {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }


    /**
     * Does not call super, so the framework's hint is never stored and onUserVisible reads
     * whatever getUserVisibleHint already held.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /**
     * Does nothing until commentLoader2 exists. On the id-only message-center path only header
     * info is loaded. Once hasLoadedOnce is set, the inherited handling runs and header info is
     * reloaded. Otherwise both the page loader and the controller refresh their comments.
     */
    @Override
    public void onUserVisible() {
        if (getUserVisibleHint()) {
            if (commentLoader2 != null) {
                if (currentEntity == null && fromMessageCenter) {
                    commentLoader2.loadHeaderInfo();
                } else {
                    if (hasLoadedOnce) {
                        super.onUserVisible();
                        commentLoader2.loadHeaderInfo();
                    } else {
                        commentLoader2.refresh();
                        controller.refreshComments();
                    }
                }
            }

        }
    }

    /**
     * isLoading hides the adapter's rows and the bottom bar; autoEdit additionally closes the
     * input panel while loading, or opens it when not loading. Nothing happens while
     * commentAdapter is null, and the bar is left alone while bottomBar or commentLoader is null.
     */
    public void setLoadingState(boolean isLoading, boolean autoEdit) {
        if (this.commentAdapter != null) {
            this.commentAdapter.setHidden(isLoading);
            this.commentAdapter.notifyDataChanged();
            if (bottomBar != null && this.commentLoader != null) {
                bottomBar.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                if (autoEdit) {
                    if (isLoading) {
                        commentLoader.onPanelHidden();
                    } else {
                        commentLoader.onPasteRequested();
                    }
                }
            }
        }
    }

    /**
     * Shows the error message, or a success message when there is none, and posts the deletion
     * keyed by commentId2. Deleting the moment itself closes the page. Deleting a comment removes
     * it locally, decrements commentCount, shows the empty view at zero, and re-posts the total.
     */
    @Override
    public void onCommentDeleted(final CommentEntity removed, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showShortToast(getApplicationContext(), errorMsg);
        } else {
            ToastUtils.showShortToast(getApplicationContext(), "删除评论成功");
        }
        EventBus.getDefault().post(new CommentEvent(removed, 2, commentId2));
        if (removed.id.equals(commentId2)) {
            EventBus.getDefault().post(new CommentWrapper(removed, 0, 2, ""));
            this.finish();
        } else {
            adapter.removeEntityFromGroups(removed);
            adapter.refreshItems();
            commentCount--;
            adapter.notifyDataChanged();
            if (commentAdapter.getCommentCount() == 0) {
                showEmptyView();
            }
            updateHeaderVisibility();
            updateFooter();
            if (commentAdapter != null) {
                EventBus.getDefault().post(new CommentCountChangedEvent(commentId2, commentAdapter.getTotalCount()));
            }
            if (currentEntity != null) {
                currentEntity.commentCount = commentCount;
            }
        }
    }

    /**
     * Runs only when checkLogin reports no login is needed. A comment without an id is refused
     * with a toast. Otherwise it becomes the reply target, the input opens after 50 ms, and a
     * reply event is reported when a moment is known.
     */
    @Override
    protected void onCommentReply(final CommentEntity entity, String recId) {
        //回复评论
        if (!checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_replying), "")) {
            if (TextUtils.isEmpty(entity.id)) {
                ToastUtils.showToast(getApplicationContext(), "该评论暂不支持此操作");
                return;
            }
            commentLoader.setCommentEntity(entity);
            new SafeHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentLoader.onPasteRequested();
                }
            }, 50);
            onReplyClick();
            if (currentEntity != null) {
                StatisticsEvent event = new EasyTraceTask(EasyTraceEvent.aiO)
                        .setFt(this.fromType2 + "")
                        .setSvar1("")
                        .setSvar2(currentEntity.buildFormatedBIData())
                        .setAbsSvar3(getArguments().getString("tab_name"))
                        .setFo(fromOrigin);
                event.setAbsSvar5(TextUtils.isEmpty(this.sourceVar5) ?
                        (currentEntity.circle == null ? "" : currentEntity.circle.getId() + "") :
                        sourceVar5);
                StatisticsReporter.report(event);
            }
        }
    }

    /**
     * Reports event Mq for a successful report and Mp for a failed one, with the reported
     * comment's song-type label and exposure data.
     */
    @Override
    public void onReportResult(boolean success, CommentEntity reported) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), success ? EasyTraceEvent.Mq : EasyTraceEvent.Mp)
                .setFo(fromOrigin)
                .setSty(CommentStatUtil.getSongTypeLabel(reported.moduleCode))
                .setAbsSvar5(reported.buildItemExposeFormatedData(true)));
    }

    /**
     * Copying a comment is traced with its song-type label and exposure data.
     */
    @Override
    public void onCopyEntity(CommentEntity entity) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.Mr)
                .setFo(fromOrigin)
                .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                .setAbsSvar5(entity.buildItemExposeFormatedData(true)));
    }

    /**
     * A click on a comment other than the moment traces afr with the moment id, the commenter and
     * the comment id; any other click traces Mz. A moment id that is not a number or does not fit
     * in an int leaves id at 0.
     */
    @Override
    public void traceCommentClick(CommentEntity selected) {
        if (selected != null && !TextUtils.isEmpty(commentId2) && !commentId2.equals(selected.id)) {
            EasyTraceTask event = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.afr);
            int id = 0;
            try {
                id = Integer.valueOf(commentId2);
            } catch (NumberFormatException e) {

            }
            event.setIvar2(id > 1000000000 ? "" : "")
                    .setSvar1(selected.userId)
                    .setSvar2(commentId2)
                    .setSvar4(selected.id)
                    .setFo(fromOrigin);
            BackgroundServiceUtil.trace(event);
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.Mz).setFo(fromOrigin));
        }
    }

    /**
     * Like changes are traced with the page's song-type label and origin.
     */
    @Override
    public void onLikeChanged() {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.Mx)
                .setSty(CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")))
                .setFo(fromOrigin));
    }

    /**
     * Except at position 2, the cached count for requestHash goes up by one (5 becomes 6) and a
     * count event is posted. A comment without a cover takes "special_cover". Three events then
     * tell listeners about the new comment and the count, and the content view is shown.
     */
    @Override
    protected void onCommentPosted(CommentEntity entity, int position, String commentType) {
        if (position != 2) {
            CommentCountCache.getInstance().put(requestHash, CommentCountCache.getInstance().getCount(requestHash) + 1);
            EventBus.getDefault().post(new CommentCountEvent(requestHash, 0L, 1));
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MC)
                .setSvar1("")
                .setSty(CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")))
                .setAbsSvar3(getArguments().getString("tab_name"))
                .setSvar2(currentEntity != null ? currentEntity.buildFormatedBIData() : "")
                .setSvar4(entity.mixid)
                .setFo(fromOrigin));
        if (TextUtils.isEmpty(entity.cover)) {
            entity.cover = getArguments().getString("special_cover");
        }
        EventBus.getDefault().post(new CommentWrapper(entity, position, 1, commentType));
        EventBus.getDefault().post(new CommentEvent(entity, 1, commentId2));
        EventBus.getDefault().post(new CommentCountChangedEvent(commentId2, commentCount));
        this.showContentView();
    }

    /**
     * Acts only on the moment itself and only for a logged-in user: posts it as changed, updates
     * the header and rebinds the like count and button.
     */
    @Override
    protected void onLikeChanged(CommentEntity entity, boolean isPraised) {
        if (entity.id.equals(commentId2) && UserPrefs.hasValidUser()) {//当前动态
            EventBus.getDefault().post(new CommentPostedEvent(entity));
            updateHeaderVisibility();
            bindLikeState();
        }
    }


    /**
     * Returns without effect when the moment, its like info or the input bar is missing. The view
     * update is posted to the main thread through Rx, so it can be called from other threads. The
     * cast relies on initKeyboardDelegate having stored a CommentBottomView.
     */
    public void bindLikeState() {
        if (currentEntity == null) return;
        if (currentEntity.likeInfo == null) return;
        if (commentLoader == null) return;
        Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                ((CommentBottomView) commentLoader).setCount(currentEntity.likeInfo.count);
                ((CommentBottomView) commentLoader).updateActionButtons(currentEntity.likeInfo.liked);
            }
        });
    }


    /**
     * Ignores events whose tag is not this page's parent hash code. Code 6 shares the given
     * entity, 8 resets the input timestamp and clears pendingRefresh, 10 reapplies the skin, 12
     * closes an open input panel, and 13 toggles the moment's like. Other codes are ignored.
     */
    public void onEventMainThread(final CommentParams event) {
        if (getParentHashCode() != event.getSourceType()) {
            return;
        }
        if (event.getPosition() == 6) {
            if (controller != null) {
                controller.shareComment(null, event.getEntity(), getContext(),
                        MusicCircleUtils.getSourceType(currentEntity, 22));
            }
        } else if (event.getPosition() == 8) {
            if (commentLoader != null) {
                commentLoader.setTimestamp(0L);
                pendingRefresh = false;
            }
        } else if (event.getPosition() == 10) {
            if (commentLoader != null && commentLoader instanceof CommentBottomView) {
                ((CommentBottomView) commentLoader).refreshSkin();
                commentLoader.applySkin();
            }
        } else if (event.getPosition() == 12) {
            if (commentLoader != null && commentLoader.isInputPanelShown2()) {
                commentLoader.onPanelHidden();
            }
        } else if (event.getPosition() == 13) {
            onLikeClicked(null);
        }
    }

    /**
     * The window is not resized for the keyboard; the bottom bar handles its own position.
     */
    @Override
    public void onInitSoftInputMode() {
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }


    /**
     * Needs a known moment, a logged-in user, a network connection and online mode, in that order.
     * It reports the tap and then toggles the like locally before handing it to the controller.
     */
    private void onLikeClicked(View view) {
        //点赞
        if (currentEntity != null) {
            if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_like), "")) {
                return;
            }
            if (!DisplayUtils.isNetworkConnected()) {
                ToastUtils.showWarning(getContext(), "");
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineTip(getContext());
                return;
            }
            EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.aiK);
            task.setSvar1(currentEntity.likeInfo.liked ? "" : "");
            task.setSvar2(currentEntity.buildFormatedBIData());
            task.setAbsSvar3(getArguments().getString("tab_name"));
            task.setFt("动态详情-点赞按钮");
            task.setFo(fromOrigin);
            task.setAbsSvar5(TextUtils.isEmpty(this.sourceVar5) ?
                    ((this.currentEntity.circle == null ? "" : this.currentEntity.circle.getId() + ""))
                    : sourceVar5);
            task.setIvar3(MusicCircleHelper.isNotUserCenterPage(this) ? "" : "");
            BackgroundServiceUtil.trace(task);
            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent(currentEntity, task);
            // The count moves with the toggle and never drops below 0: liked 0 turning to unliked
            // gives -1, clamped to 0.
            currentEntity.likeInfo.liked = !currentEntity.likeInfo.liked;
            int count = currentEntity.likeInfo.count;
            if (currentEntity.likeInfo.liked) {
                count++;
            } else {
                count--;
            }
            count = count < 0 ? 0 : count;
            currentEntity.likeInfo.count = count;
            bindLikeState();
            onLikeChanged(currentEntity, currentEntity.likeInfo.liked);
            // The updated moment and the tapped view go to the controller's onCommentClick after
            // the local state and the views are already updated.
            controller.onCommentClick(currentEntity, view);
            if (currentEntity.likeInfo.liked && bottomActionBar != null) {
                CommentViewUtils.highlightComment(bottomActionBar.getLikeView());
            }
        }
    }

    /**
     * Builds the bottom bar on the parent fragment's view, so a parent with a view must exist.
     * Touching the input reports an event when a moment is known. The bar becomes commentLoader
     * and is attached to the presenter, then gets a login guard and a submit interceptor, and the
     * like state is bound last.
     */
    @Override
    protected void initKeyboardDelegate() {
        bottomActionBar = new CommentBottomView(getActivity(), (ViewGroup) getParentFragment().getView(), this) {
            @Override
            public void onInputTouched() {
                super.onInputTouched();
                if (currentEntity != null) {
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.je)
                            .setSvar2(currentEntity.buildFormatedBIData())
                            .setAbsSvar3(getArguments().getString("tab_name"))
                    );
                }
            }
        };
        if (currentEntity != null) {
            bottomActionBar.setSource(currentEntity.buildFormatedBIData());
        }
        bottomActionBar.setSourceExtra(this.sourceVar5);
        bottomActionBar.setActionListener(new View.OnClickListener() {
            public void performLike(View v) {
                onLikeClicked(v);
            }
            @Override
            public void onClick(View v) {
                // Click tracking must not block the like, so anything it throws is dropped.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                performLike(v);
            }
        });
        bottomActionBar.setToggleListener(new CommentBottomView.OnToggleListener() {
            @Override
            public void onToggled(boolean enable) {
                // Toggling the bar posts code 11 to the parent, with 1 for enabled and 0 for
                // disabled.
                EventBus.getDefault().post(new CommentParams(getParentFragment().hashCode(),
                        11, null, enable ? 1 : 0));
            }
        });
        bottomActionBar.setCountVisible(true);
        bottomActionBar.setCommentEnabled(!isFromMsgContent);
        commentLoader = bottomActionBar;
        if (commentPresenter != null) {
            commentPresenter.attachInput(commentLoader);
        }

        if (commentLoader != null) {
            // Typing may proceed only when checkLogin reports that no login is needed.
            commentLoader.setInputGuard(new CommentKeyboardDelegate.InputGuard() {
                @Override
                public boolean canProceed() {
                    return !checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_replying), "");
                }
            });
            commentLoader.setSubmitInterceptor(new CommentKeyboardDelegate.SubmitInterceptor() {
                @Override
                public void onSubmit(final DataCallback2 callback) {
                    // Before a submit, a comment id is requested using the code generator and the
                    // controller's comment source, or childrenId when there is no controller; an
                    // empty id makes the callback receive null.
                    commentIdFetcher.requestCommentId(DynamicCommentFragment.this
                            , getArguments().getString("cmt_code_generator")
                            , controller != null ? controller.getCommentSource() : childrenId
                            , new DataCallback2<String, Void>() {
                                @Override
                                public void onResult(String dynamicId) {
                                    onCommentIdLoaded(dynamicId);
                                }

                                public void onCommentIdLoaded(String dynamicId) {
                                    if (TextUtils.isEmpty(dynamicId)) {
                                        callback.onResult(null);
                                    }
                                }
                            });
                }
            });
        }
        bindLikeState();
    }



    /**
     * Only a DynamicEntity is taken; it replaces currentEntity, is posted to the parent (code 1),
     * and gets its like state bound. hasLoadedOnce is cleared so showContentView runs the full
     * setup. The adapter and input then follow the new moment, and the bar becomes visible.
     */
    @Override
    public void onCommentDetailLoaded(final CommentEntity entity) {
        if (!(entity instanceof DynamicEntity)) {
            return;
        }
        currentEntity = (DynamicEntity) entity;
        if (currentEntity == null) {
            return;
        }
        EventBus.getDefault().post(new CommentParams(getParentHashCode(), 1, currentEntity, 0));
        bindLikeState();
        hasLoadedOnce = false;
        refreshAdapterData();
        setupCommentActions();
        showContentView();
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        // On the message-center path the media jump data gets the moment's mix id, the input panel
        // opens, and the initial comment load starts now that the moment is known.
        if (fromMessageCenter && controller != null) {
            CommentMediaJumpEntity data = (CommentMediaJumpEntity) getArguments().getParcelable("cmt_media_data");
            if (data != null && !TextUtils.isEmpty(entity.mixid)) {
                data.setMixId(NumberParser2.parseLong(entity.mixid));
            }
            if (commentLoader != null) {
                commentLoader.onPanelShown();
            }
            controller.loadInitial();
        }
    }


    //动态点赞信息加载完成回调
    @Override
    public void onLikeInfoLoaded(CommentResponse response) {
        if (commentAdapter != null) {
            if (currentEntity != null) {
                if (currentEntity.likeInfo == null) {
                    currentEntity.likeInfo = new CommentLikeInfo(0, false);
                }
                currentEntity.likeInfo.count = response.likeCount;
                commentAdapter.addPinnedComment(currentEntity);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataCollector.getExposureTracker().trackExposure(listView, 0, 10, 30);
                    }
                }, 1000L);
            }
            updateHeaderVisibility();
            EventBus.getDefault().post(new CommentParams(getParentHashCode(),
                    4, null, currentEntity.likeInfo.count));
            EventBus.getDefault().post(new CommentParams(getParentHashCode(),
                    7, null, 0).setExtras(response.extras));
        }
    }


    /**
     * Stores a new like count on the moment, creating like info when needed, and re-pins it so the
     * pinned row shows the count.
     */
    @Override
    public void setLikeCount(int likeCount) {
        if (currentEntity == null || commentAdapter == null) {
            return;
        }
        if (currentEntity.likeInfo == null) {
            currentEntity.likeInfo = new CommentLikeInfo(0, false);
        }
        currentEntity.likeInfo.count = likeCount;
        commentAdapter.addPinnedComment(currentEntity);
        commentAdapter.notifyDataChanged();
    }

    /**
     * This page reports an empty source tag.
     */
    @Override
    protected String getSourceTag() {
        return "";
    }

    /**
     * Music-zone mode is off for this page.
     */
    @Override
    public boolean isMusicZoneMode() {
        return false;
    }

    /**
     * The failure view shows only when nothing was loaded, but refresh event type 2 is posted on
     * every failure.
     */
    @Override
    public void onLoadFailed(boolean isEmpty) {
        if (isEmpty) {
            showFailureView();
        }
        EventBus.getDefault().post(new DynamicRefreshEvent(2));
    }


    @Override
    public void updateCommentCount(int count) {
    }

    @Override
    protected void onPrepareView() {

    }

    @Override
    protected boolean isFollowEnabled() {
        return true;
    }

    /**
     * Reports the adapter as empty in every case.
     */
    @Override
    protected boolean isAdapterEmpty() {
        return true;
    }


    @Override
    protected String getHeaderText() {
        return "";
    }

    /**
     * A pinned comment is added only for result type 1 with both a pinned entity and a non-empty
     * pinned id.
     */
    @Override
    public void onHeaderData(CommentResult result) {
        if (result != null && result.pinnedEntity != null && !TextUtils.isEmpty(result.pinnedId)) {
            if (result.resultType == 1) {
                adapter.addPinnedComment(result.pinnedEntity);
                adapter.notifyDataChanged();
            }
        }
    }

    /**
     * Waits for the fragment's first start, as the loaders require.
     */
    @Override
    public void awaitFirstStart() {
        waitForFragmentFirstStart();
    }

    /**
     * After recommending a comment, refresh event type 2 is posted for other listeners.
     */
    @Override
    public void onRecommendExcellent() {
        super.onRecommendExcellent();
        EventBus.getDefault().post(new DynamicRefreshEvent(2));
    }

    /**
     * Only refresh events of type 1 reload the page; the type 2 events this page posts do not make
     * it reload itself.
     */
    public void onEventMainThread(DynamicRefreshEvent event) {
        if (event.getType() == 1) {
            reloadData();
        }
    }

    /**
     * When the jump target has no data, a centred toast is shown and the page closes after 2
     * seconds, or at once when the view is gone.
     */
    public void onEventMainThread(CommentEmptyEvent event) {
        com.zaltatro.fanxing.core.util.ToastUtils.showResIdWithDuration(KGApplication.getContext(),
                com.zaltatro.common.R.string.comment_jump_media_no_data_found, Gravity.CENTER);
        View view = getView();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000L);
        } else {
            finish();
        }
    }


    /**
     * A topic record whose extra equals this input's hash code marks that the comment list needs
     * refreshing.
     */
    public void onEventMainThread(TopicRecord record) {
        if (record != null && (Integer) record.getExtra() == commentLoader.hashCode()) {
            pendingRefresh = true;
        }
    }


    /**
     * A topic input event from this page's own input, matched by the same hash code, sets the same
     * flag.
     */
    public void onEventMainThread(TopicInputEvent event) {
        if (event != null && event.inputId == commentLoader.hashCode()) {
            pendingRefresh = true;
        }
    }


    /**
     * When the outer list reports scroll state 1, an open input panel is closed.
     */
    public void onEventMainThread(DynamicScrollEvent event) {
        if (event.getScrollState() == 1
                && commentLoader != null && commentLoader.isInputPanelShown2()) {
            commentLoader.onPanelHidden();
        }
    }

    /**
     * Traces a music-zone click with the page label string and the origin.
     */
    @Override
    protected void traceMusicZoneClick() {
        BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.YE)
                .setSvar1(getString(R.string.k2))
                .setFo(fromOrigin));
    }

    /**
     * Registers at most one receiver. On a play-state change it refreshes the adapter on the UI
     * thread and re-posts the moment to the parent (code 1). Other actions are ignored.
     */
    private void registerPlayStateReceiver() {
        if (this.playStateReceiver == null) {
            this.playStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case "com.zaltatro.android.music.playstatechanged":
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.notifyDataChanged();
                                    }
                                    EventBus.getDefault().post(new CommentParams(getParentHashCode(),
                                            1, currentEntity, 0));
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            };
            BroadcastHelper.registerReceiver(this.playStateReceiver,
                    new IntentFilter("com.zaltatro.android.music.playstatechanged"));
        }
    }

    /**
     * Unregisters the receiver when one was created; the field keeps its reference afterwards.
     */
    private void unregisterPlayStateReceiver() {
        BroadcastReceiver receiver = this.playStateReceiver;
        if (receiver != null) {
            BroadcastHelper.unregisterReceiver(receiver);
        }
    }


    /**
     * The user tapped their own avatar: a moment of theirs counts as exposed in the moments'
     * statistics, and their own page opens, as the reply page (DynamicCommentReplyFragment) opens it
     * in the same case.
     */
    private void trackEntityExposure(CommentEntity entity) {
        if (entity instanceof DynamicEntity) {
            DynamicStatManager.getInstance().getDefaultStat().recordExpose((DynamicEntity) entity);
        }
        openSelfPage(entity);
    }

    /**
     * Needs a usable network. The tapped user's id is parsed and the input hidden: the user's own
     * id leads to their own page, and any other id opens the user center with guest data, the
     * source type, VIP types and pendant. When parsing throws NumberFormatException, nothing
     * opens.
     */
    @Override
    public void openUserCenter(CommentEntity entity) {
        if (!MusicStoreUtils.isNetworkUsable(getContext())) {
            return;
        }
        try {
            long userId = NumberParser2.parseLong(entity.userId);
            hideInput();
            if (UserPrefs.getValidUserId() == userId) {
                trackEntityExposure(entity);
            } else {
                Bundle args = new Bundle();
                args.putLong("guest_user_id", userId);
                args.putString("guest_nick_name", entity.nickName);
                args.putInt("source", MusicCircleUtils.getSourceType(currentEntity, 22));
                args.putString("guest_pic", entity.avatarUrl);
                args.putInt("key_svip_type", entity.getSvipType());
                args.putInt("key_smp_type", entity.getSmpType());
                args.putString("user_info_source_page", "");
                args.putParcelable("user_avator_denpant_model", PendantUtils.getCommentPendant(entity));
                NavigationUtils.openUserCenter(this, args);
            }
        } catch (NumberFormatException e) {
        }
    }
}
