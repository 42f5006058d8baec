/*
 * Shows a single comment's detail page: the parent comment pinned at the top of a list, its
 * replies beneath it, and a bottom bar for liking the comment and typing replies. openDetailPage
 * packs the comment and options into fragment arguments. onActivityCreated copies those arguments
 * into fields, then calls setUserVisibleHint(true), whose one-shot guard starts requestDetail. The
 * overridden CommentListener callbacks (onCommentDetailLoaded, onLikeInfoLoaded, onPageResult,
 * onCommentDeleted and others) then update the shared currentComment and the single
 * MusicZoneCommentAdapter, which the base class also holds as adapter. Counts are broadcast over
 * EventBus, and a duration statistic is parked in TimedCache on resume and taken back on pause or
 * destroy.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.entity.CommentUser;
import com.zaltatro.android.app.common.comment.entity.LikeInfo;
import com.zaltatro.android.app.player.comment.event.CommentCountEvent;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.common.comment.event.CommentItem;
import com.zaltatro.android.app.common.comment.event.CommentEmptyEvent;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.player.comment.SongCommentSupporterFragment;
import com.zaltatro.android.app.player.comment.adapter.CommentDetailAdapter;
import com.zaltatro.android.app.player.comment.data.CommentNavigator;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.app.player.comment.data.CommentShareHelper;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.data.CommentViewUtils;
import com.zaltatro.android.app.player.comment.data.StatIntervalManager;
import com.zaltatro.android.app.player.comment.detail.CommentListener;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.comment.event.CommentWrapper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.musiccircle.Utils.CommentBottomView;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.TimedCache;
import com.zaltatro.android.musiccircle.adapter2.MusicZoneCommentAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.dynamic.CommentPageLoader;
import com.zaltatro.android.musiccircle.dynamic.DynamicCommentPresenter2;
import com.zaltatro.android.musiccircle.protocol2.TopMsgParser;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.useraccount.entity.CommentUserSpecialInfoEntity;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.level.GlobalPlayDelegate;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 824494535)
public class DynamicCommentReplyFragment extends CommentsFragment
        implements CommentListener{
    /**
     * Assigned in createAdapter and stored in the base adapter field too, so both names refer to
     * one object. It is null until createAdapter runs, which is why most callers check it for null
     * first.
     */
    protected MusicZoneCommentAdapter commentAdapter;
    /**
     * Filled by onHeaderData and consumed once by onSelectedCleared, which appends the entries to
     * the list and then clears and nulls this reference.
     */
    protected List<? extends CommentEntity> recommendComments;
    /**
     * Created in requestDetail and released in onDestroyView; reloadData and onReload call refresh
     * on it only after it exists.
     */
    private CommentPageLoader detailRequest;
    /**
     * Id of the pinned parent comment, empty until onActivityCreated. onCommentDeleted and
     * onLikeChanged compare against it to tell the parent apart from replies, and count events are
     * keyed by it.
     */
    private String commentCid = "";
    /**
     * Starts as the "current_comment" argument and is replaced whenever onCommentDetailLoaded
     * receives a non-null entity. Its likeInfo and replyCount are changed in place by the like and
     * count callbacks.
     */
    protected CommentEntity currentComment;
    protected boolean fromMsgContent = false;
    /**
     * One-shot flag: the first setUserVisibleHint call runs requestDetail and clears it, so later
     * visibility changes never start another request.
     */
    private boolean needsRequest = true;
    /**
     * Set by onFlagChanged. onSelectedCleared does nothing until this becomes true.
     */
    protected boolean recommendFinished = false;
    /**
     * The bottom input bar built in initKeyboardDelegate. The same object is stored as
     * commentLoader, which refreshLikeState casts back to CommentBottomView.
     */
    private CommentBottomView commentListView;
    private View emptyHint;
    /**
     * Hidden by setEmptyState(true, ...) and shown again when a comment detail loads.
     */
    private View bottomBar;
    /**
     * Read from "key_comment_from_type" and handed to the presenter as its page number in
     * createCommentAdapter.
     */
    private int commentFromType;
    /**
     * Handed to the adapter in createAdapter. It reacts to taps on the avatars of users who liked
     * the comment and to taps on the like header.
     */
    protected CommentDetailAdapter.ItemActionListener commentActionListener = new CommentDetailAdapter.ItemActionListener() {
        @Override
        public void onLikeAvatarClick(CommentUser commentUser) {
            if (!MusicStoreUtils.checkNetwork(getContext())) {
                return;
            }
            long userId = Long.parseLong(commentUser.userId);
            // The input is closed before navigating. The onLikeChanged() call that follows has an
            // empty body in this class.
            commentLoader.closeInput();
            onLikeChanged();
            // The signed-in user goes to their own page and anyone else goes to the user page.
            // Here the follow source is read with getInt and no default, so it is 0 when
            // "key_source_user_center" is absent, whereas getFollowSource falls back to 31.
            if (UserPrefs.getValidUserId() == userId) {
                openSelfPage(null);
            } else {
                CommentAvatarLoader.openUserPage(DynamicCommentReplyFragment.this, userId, commentUser.userName, commentUser.userPic,
                    commentUser.getVipType(), commentUser.getMusicVipType(), null, getArguments().getInt("key_source_user_center"));
            }
        }

        @Override
        public void onLikeHeaderClick() {
            if (!MusicStoreUtils.checkNetwork(getContext())) {
                return;
            }
            commentLoader.closeInput();
            Bundle args = new Bundle();
            // The supporter page receives the current like count, the parent id and the request id
            // for the list of likers.
            args.putInt("supporter_count", currentComment.likeInfo.count);
            args.putString("comment_cid", commentCid);
            String requestChildren = childrenId;
            String codeGenerator = getArguments().getString("cmt_code_generator");
            // For "circledycmt" entities the request id becomes the entity's chash, the same
            // substitution requestDetail makes.
            if ("circledycmt".equals(codeGenerator) && currentComment instanceof DynamicEntity) {
                requestChildren = ((DynamicEntity) currentComment).chash;
            }
            args.putString("request_children_id", requestChildren);
            args.putLong("key_album_audio_id", albumAudioId);
            args.putString("cmt_code_generator", getArguments().getString("cmt_code_generator"));
            args.putString("key_request_source", getArguments().getString("key_request_source"));
            startFragment(SongCommentSupporterFragment.class, args);
        }
    };

    /**
     * Shortcut that always pushes the detail page on top of the caller instead of replacing it.
     */
    public static void openDetail(String codeGenerator, DelegateFragment fromFragment, CommentEntity current, Bundle arguments) {
        openDetailPage(codeGenerator, fromFragment, current, arguments, false);
    }

    @Override
    protected int getFollowSource(CommentEntity entity) {
        // When the argument is missing the follow source defaults to 31, for example for a page
        // opened without "key_source_user_center".
        return getArguments().getInt("key_source_user_center", 31);
    }

    public static void openDetailPage(String codeGenerator, DelegateFragment fromFragment, CommentEntity current, Bundle arguments, boolean isReplace) {
        // Without network nothing is opened; checkNetwork's own result decides this.
        if (!MusicStoreUtils.checkNetwork(fromFragment.getContext())) {
            return;
        }
        // A null comment or one with an empty id never reaches the detail page: a
        // prohibited-action toast is shown and the numeric error code is reported instead.
        if (current == null || TextUtils.isEmpty(current.id)) {
            ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
            CommentErrorReporter.reportErrorCode(11297281);
            return;
        }
        Bundle args;
        // The new Bundle starts from the caller's keys. The fixed keys written below come after
        // putAll, so they override any caller entries with the same names.
        if (arguments == null) {
            args = new Bundle();
        } else {
            args = new Bundle(arguments);
        }
        if (arguments != null && !arguments.isEmpty()) {
            args.putAll(arguments);
        }
        args.putParcelable("current_comment", current);
        args.putString("cmt_code_generator", codeGenerator);
        // A fixed Chinese page label is stored as the resume identifier, and the flag on the next
        // line keeps the title from being appended to it.
        args.putString("key_resume_page_custom_identifier", "动态评论详情页");
        args.putBoolean("key_resume_page_identifier_append_title", false);
        // isReplace chooses between replacing the caller fragment, without its extra flag, and
        // pushing a new one.
        if (isReplace) {
            fromFragment.replaceFragment(DynamicCommentReplyFragment.class, args, false);
        } else {
            fromFragment.startFragment(DynamicCommentReplyFragment.class, args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "page_name" is written into the arguments Bundle itself, so onResume can later read it
        // back for finishImageViewer.
        Bundle arg = getArguments();
        if (arg != null) {
            arg.putString("page_name", "评论详情页");
        }
    }

    @Override
    public void setChildrenId(String childrenId) {
        // For "circledycmt" pages, incoming children ids are ignored, so childrenId keeps the
        // value assigned directly in onActivityCreated from "request_children_id".
        if ("circledycmt".equals(getArguments().getString("cmt_code_generator"))) {
            return;
        }
        super.setChildrenId(childrenId);
    }

    @Override
    public void onAvatarClick(CommentEntity entity) {
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }
        // A non-numeric userId throws before hideInput runs; the empty catch then leaves the tap
        // with no effect at all.
        try {
            long userId = Long.parseLong(entity.userId);
            hideInput();
            if (UserPrefs.getValidUserId() == userId) {
                openSelfPage(entity);
            } else {
                CommentAvatarLoader.openUserPage(getHostFragment(), userId, entity.userName, entity.userPic,
                    entity.getVipType(), entity.getMusicVipType(), entity, getFollowSource(entity));
            }
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void onInitSoftInputMode() {
        // Restores the soft-input mode only when a presenter exists; before one is created this
        // does nothing.
        if (commentPresenter != null) commentPresenter.restoreSoftInputMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s9, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views are looked up once here. setEmptyState and updateEmptyHint rely on them, and
        // reportDetailView begins the duration statistic.
        emptyHint = findViewById(R.id.b1d);
        bottomBar = findViewById(R.id.aje);
        reportDetailView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume stores the statistic again under the same per-instance key that onPause
        // later takes.
        reportDetailView();
        // Uses the "page_name" value written in onCreate.
        MusicCircleUtils.finishImageViewer(getArguments().getString("page_name"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopDetailStat is also called from onFragmentPause and onDestroyView, and each call
        // takes whatever is stored under the key at that moment.
        stopDetailStat();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // These fields are filled before super.onActivityCreated, so hooks that read them, such as
        // createCommentAdapter and initController, see the argument values if super invokes them.
        currentComment = getArguments().getParcelable("current_comment");
        commentFromType = getArguments().getInt("key_comment_from_type");
        if (currentComment != null) {
            commentCid = currentComment.id;
            // An empty or "0" mixid leaves albumAudioId untouched. A mixid of "12345" sets it to
            // 12345, which requestDetail later passes to setReplyId because it is positive.
            if (!TextUtils.isEmpty(currentComment.mixid) && !"0".equals(currentComment.mixid)) {
                albumAudioId = NumberParser2.parseLong(currentComment.mixid);
            }
            // At this point commentLoader may still be null, in which case refreshLikeState
            // returns early; initReplyView calls it again after super has run.
            refreshLikeState();
        }
        fromMsgContent = getArguments().getBoolean("is_from_msg_content");
        childrenId = getArguments().getString("request_children_id");
        super.onActivityCreated(savedInstanceState);
        initReplyView();
        // This first visibility call is what triggers requestDetail through the needsRequest
        // guard.
        setUserVisibleHint(true);
    }


    /**
     * Runs only when "detail_duration_source" marks a circle page. It builds a duration event and
     * stores it in TimedCache under a key derived from this instance's hashCode; stopDetailStat
     * takes it back under the same key and reports it.
     */
    public void reportDetailView() {
        if (!MusicCircleUtils.isCirclePage(getArguments().getString("detail_duration_source"))) {
            return;
        }
        String key = TimedCache.joinNonEmpty("dynamic_detail_", hashCode() + "");
        StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.DYNAMIC_DETAIL_DURATION);
        event.setSvar1("评论详情页");
        // Without a current comment the event carries only its first variable.
        if (currentComment != null) {
            event.setSvar2(currentComment.buildFormatedBIData());
            event.setAbsSvar3(getArguments().getString("detail_duration_source"));
            event.setIvar4(currentComment.id);
        }
        TimedCache.getInstance().put(key, event);
    }

    public void stopDetailStat() {
        // The key is built exactly as in reportDetailView, so only the event stored by this same
        // instance is taken and reported.
        String key = TimedCache.joinNonEmpty("dynamic_detail_", hashCode() + "");
        MusicCircleUtils.reportViewDuration(TimedCache.getInstance().take(key));
    }

    @Override
    public void onCountChanged(int count, int type) {
        if (commentAdapter != null) {
            commentAdapter.setTotalCount2(count);
        }
        EventBus.getDefault().post(new CommentCountEvent(childrenId, count));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (needsRequest) {
            requestDetail();
            needsRequest = false;
        }
    }

    @Override
    protected void initTitleBar() {
        // Base views and delegates are initialised before getTitleDelegate is used. The back
        // button hides the keyboard before finishing.
        initBaseViews();
        initDelegates();
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setMenuIconVisible(false);
        getTitleDelegate().setTitleStyle(0);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                DisplayUtils.hideSoftInput(getActivity());
                finish();
            }
        });
        // A fixed title is set first; handleCommentArg replaces it only when the arguments supply
        // a non-empty title.
        getTitleDelegate().setTitle((CharSequence) "评论详情");
        handleCommentArg();
    }

    private void handleCommentArg() {
        String title = CommentNavigator.getTitle(getArguments());
        if (!TextUtils.isEmpty(title)) {
            setMarqueeTitle(title);
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
        if (detailRequest != null) {
            detailRequest.refresh();
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The list is put into loading state before the parent comment is pinned, so the pinned
        // item is present when content appears.
        showLoadingView();
        bindCommentToAdapter();
    }

    @Override
    protected void initController() {
        // The presenter is created with requestHash passed as the title argument. Without a parent
        // comment the footer view is hidden and removed from the list.
        controller = createCommentAdapter(this, requestHash, childrenId, childrenName);
        if (currentComment == null) {
            singerNameView.setVisibility(View.GONE);
            listView.removeFooterView(singerNameView);
        }
    }

    @Override
    public boolean needLoadOnVisible() {
        // Loading on visibility is requested only when a parent comment is known.
        return currentComment != null;
    }

    /**
     * Pins the parent comment, highlights it by id and sets the liker count when likeInfo exists;
     * a null currentComment makes this a no-op.
     */
    private void bindCommentToAdapter() {
        if (currentComment != null) {
            commentAdapter.addPinnedComment(currentComment);
            commentAdapter.setHighlightId(currentComment.id);
            if (currentComment.likeInfo != null) {
                commentAdapter.setLikeUserCount(currentComment.likeInfo.count);
            }
            commentAdapter.notifyDataChanged();
        }
    }

    private void requestDetail() {
        // The query id defaults to childrenId read from the arguments.
        String cidForQuery = childrenId;
        String cmsCodeGenerator = getArguments().getString("cmt_code_generator");
        // For circledycmt comments that are DynamicEntity instances, the query uses the entity's
        // chash in place of childrenId. onLikeHeaderClick applies the same substitution.
        if ("circledycmt".equals(cmsCodeGenerator)) {
            if (currentComment != null && currentComment instanceof DynamicEntity) {
                cidForQuery = ((DynamicEntity) currentComment).chash;
            }
        }
        // The loader receives this fragment, the query id, the parent id, a false flag and the
        // code generator.
        detailRequest = new CommentPageLoader(this, cidForQuery, commentCid, false, getArguments().getString("cmt_code_generator"));
        detailRequest.setTitle(getArguments().getString("key_request_source"));
        // The reply id is set only when albumAudioId is positive, which happens only when
        // onActivityCreated parsed it from mixid.
        if (albumAudioId > 0) {
            detailRequest.setReplyId(albumAudioId);
        }
        detailRequest.setSubtitle(pageSource);
        // Starts the request; its results arrive through this fragment's listener callbacks.
        detailRequest.loadCurrentPage();
    }

    private void initReplyView() {
        // Both the reply target and the comment entity are the parent, so typed text replies to it
        // by default until onCommentReply or onReloadRequested changes the reply target.
        commentLoader.setMode(1);
        commentLoader.setReplyEntity(currentComment);
        commentLoader.setCommentEntity(currentComment);
        commentLoader.setShowHint(false);
        refreshLikeState();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Resume hands the page to CommentCheckHelper and restarts the duration statistic;
        // onFragmentPause below mirrors both steps.
        CommentCheckHelper.onPageResume(this);
        reportDetailView();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        CommentCheckHelper.onPagePause(this);
        stopDetailStat();
    }

    @Override
    public void sendCommentAction(CommentEntity entity, String floor) {
        // Tells StatIntervalManager to ignore this page's tag before the base class sends the
        // comment.
        StatIntervalManager.getInstance().ignoreType(getDetailTag());
        super.sendCommentAction(entity, floor);
    }

    public String getDetailTag() {
        // Unique per instance through hashCode, for example "comment_detail_1234" for a hashCode
        // of 1234.
        return "comment_detail_" + hashCode();
    }

    @Override
    protected void onDetailOpened(CommentEntity currentComment) {
        // No trace is sent when the arguments carry no code generator. The parameter shadows the
        // field and is not read.
        String codeGenerator = getArguments().getString("cmt_code_generator");
        if (codeGenerator == null) {
            return;
        }
        EasyTraceTask statEvent = new EasyTraceTask(EasyTraceEvent.COMMENT_DETAIL_ENTER);
        statEvent.setSvar1("动态评论详情页");
        String sty = CommentStatUtil.getSongTypeLabel(codeGenerator);
        statEvent.setSty(sty);
        BackgroundServiceUtil.trace(statEvent);
    }

    @Override
    protected void onSkinAllChanged() {
        // The adapter is recoloured before the base class handles the skin change.
        if (commentAdapter != null) {
            commentAdapter.refreshColors();
        }
        super.onSkinAllChanged();
    }

    @Override
    public void onDestroyView() {
        // The loader is released before the base teardown; the navigator state is then cleared and
        // any pending duration statistic is reported.
        if (detailRequest != null) {
            detailRequest.release();
        }
        super.onDestroyView();
        CommentNavigator.clear();
        stopDetailStat();
    }

    @Override
    protected void showLoadingView() {
        // While loading, the list is invisible, empty mode is off without touching the input, and
        // any empty placeholder is removed.
        songNameView.setVisibility(View.VISIBLE);
        singerNameView.setVisibility(View.GONE);
        localIconView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        setEmptyState(false, false);
        refreshListView.setVisibility(View.INVISIBLE);
        if (commentAdapter != null) {
            commentAdapter.removeEmptyPlaceholder();
            commentAdapter.notifyDataChanged();
        }
    }

    @Override
    protected void showEmptyView() {
        songNameView.setVisibility(View.GONE);
        singerNameView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        localIconView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.VISIBLE);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        setEmptyState(false, false);
        if (commentAdapter != null) {
            CommentEntity entity = new CommentEntity();
            entity.specialViewType = 3;
            commentAdapter.addNormalComment(entity);
            commentAdapter.addPlaceholder();
            commentAdapter.notifyDataChanged();
        }

    }

    @Override
    public void showFailureView() {
        // If the adapter already holds any item, a failure just shows the content. Otherwise the
        // footer view stays visible and empty mode is switched on with the input panel opened.
        if (adapter != null && adapter.getCount() >= 1) {
            showContentView();
        } else {
            songNameView.setVisibility(View.GONE);
            singerNameView.setVisibility(View.VISIBLE);
            localIconView.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            setEmptyState(true, true);
        }
        refreshListView.setVisibility(View.VISIBLE);
        if (commentAdapter != null) {
            commentAdapter.removeEmptyPlaceholder();
            commentAdapter.notifyDataChanged();
        }
    }

    @Override
    public void showContentView() {
        // The empty placeholder is dropped only when commentCount is positive, so an empty reply
        // list keeps it.
        super.showContentView();
        updateEmptyHint();
        setEmptyState(false, false);
        refreshListView.setVisibility(View.VISIBLE);
        if (commentAdapter != null && commentCount > 0) {
            commentAdapter.removeEmptyPlaceholder();
            commentAdapter.notifyDataChanged();
        }
    }

    @Override
    public void handleNewComment(CommentEntity comment, boolean isProfile, CommentResult commentRes, int number, String closeLogin) {
        // After the base class handles the new comment, the parent's replyCount is synced to
        // commentCount.
        super.handleNewComment(comment, isProfile, commentRes, number, closeLogin);
        CommentEntity commentEntity = currentComment;
        if (commentEntity != null) {
            commentEntity.replyCount = commentCount;
        }
    }

    @Override
    public void onPageResult(CommentResult result, int number) {
        // For the first page with comments, a type-3 item is added before super.onPageResult runs,
        // so it comes before that page's items in the adapter.
        if (1 == number && result != null && CollectionUtils.isNotEmpty(result.comments)) {
            CommentEntity entity = new CommentEntity();
            entity.specialViewType = 3;
            commentAdapter.addNormalComment(entity);
        }
        super.onPageResult(result, number);
        if (commentAdapter != null) {
            // Broadcasts the adapter's total under the parent id so other pages can update their
            // counts.
            EventBus.getDefault().post(new CommentCountEvent(commentCid, commentAdapter.getTotalCount()));
        }
        // replyCount is filled from commentCount only while it is below 1, so a known positive
        // count is kept.
        if (currentComment != null && currentComment.replyCount < 1) {
            currentComment.replyCount = commentCount;
        }
    }

    @Override
    public void onHeaderRefresh() {
        // A header refresh re-pins the parent comment and liker count after the base refresh.
        // adapter and commentAdapter are one object, so notifying either is equivalent.
        super.onHeaderRefresh();
        if (currentComment != null) {
            commentAdapter.addPinnedComment(currentComment);
            commentAdapter.setHighlightId(currentComment.id);
            if (currentComment.likeInfo != null) {
                commentAdapter.setLikeUserCount(currentComment.likeInfo.count);
            }
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void checkEmptyState() {
        // Two or fewer items count as empty, for example the pinned parent plus one special item.
        // Otherwise a toast is shown when the network is ready and the footer views are hidden.
        if (adapter == null || adapter.isEmpty() || adapter.getCount() <= 2) {
            showFailureView();
        } else {
            if (UserPrefs.isNetworkReady()) {
                showToast(R.string.b2p);
            }
            downloadLayout.setVisibility(View.GONE);
            singerNameView.setVisibility(View.GONE);
        }
        // Recommended comments are requested with "5" only when recommend mode is on.
        if (isRecommendEnabled()) {
            requestRecommendComments("5");
        }
    }

    @Override
    public void updateTitle() {
        // The title update here only updates the footer.
        updateFooter();
    }

    @Override
    protected void updateEmptyHint() {
        if (commentAdapter != null) {
            // The hint is shown when the adapter has any header or comment items and hidden
            // otherwise; nothing happens before the adapter exists.
            if (commentAdapter.getHeaderCount() > 0 || commentAdapter.getCommentCount() > 0) {
                emptyHint.setVisibility(View.VISIBLE);
            } else {
                emptyHint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loadMoreData() {
        // In recommend mode or offline, load-more is ended at once, and offline the footer is also
        // hidden. Only otherwise does the base class load the next page.
        if (isRecommendEnabled()) {
            setLoadMoreEnd(true);
            return;
        }
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            if (singerNameView != null && listView != null) {
                singerNameView.setVisibility(View.GONE);
            }
            setLoadMoreEnd(true);
            return;
        }
        super.loadMoreData();
    }

    @Override
    public void updateFooter() {
        // The footer is hidden in both branches; only when no more data exists is it also removed
        // from the list.
        if (!hasMoreData()) {
            singerNameView.setVisibility(View.GONE);
            listView.removeFooterView(singerNameView);
        } else {
            PlayerUtils.setViewsVisible(false, singerNameView);
        }
    }

    protected boolean isRecommendEnabled() {
        // True only when codeGenerator equals the fixed module code and loadRecData is set;
        // onEntityChanged can clear loadRecData.
        return TextUtils.equals(codeGenerator, "fc4be23b4e972707f36b8a828a93ba8a") && loadRecData;
    }

    @Override
    public void onHeaderData(CommentResult hotComments) {
        if (hotComments != null) {
            recommendComments = hotComments.comments;
            commentAdapter.setFeaturedTitle(hotComments.recommentTitle);
        } else {
            recommendComments = null;
            commentAdapter.setFeaturedTitle(null);
        }
    }

    @Override
    public void onFlagChanged(boolean isDelayPost) {
        recommendFinished = isDelayPost;
    }

    @Override
    public void onEntityChanged(CommentListResponse response) {
        // Works only while loadRecData is true, so this method can turn recommend mode off but
        // never back on. The new state is pushed to the adapter and, when it is a
        // DynamicCommentPresenter2, to the presenter.
        if (loadRecData && response != null && response.getResult() != null) {
            CommentResult result = response.getResult();
            if (TextUtils.equals(codeGenerator, "fc4be23b4e972707f36b8a828a93ba8a")) {
                loadRecData = 1 == result.is_show_rcmd;
                if (commentAdapter != null) {
                    commentAdapter.setRecommendEnabled(isRecommendEnabled());
                }

                if (controller != null && controller instanceof DynamicCommentPresenter2) {
                    ((DynamicCommentPresenter2) controller).setEnabled(isRecommendEnabled());
                }
            }
        }
    }


    @Override
    public void showEmptyTip(String tips) {
        // The passed tips are ignored and the same fixed text as getEmptyText is shown.
        super.showEmptyTip("还没有人回复，快来抢沙发吧！");
    }

    @Override
    public void onSelectedCleared() {
        // Runs only after onFlagChanged has set recommendFinished. A type-21 item is added ahead
        // of the filtered recommendations, and the list is then cleared and nulled so it is
        // appended only once.
        if (!recommendFinished) {
            return;
        }
        filterRecommendComments(recommendComments);
        if (CollectionUtils.isNotEmpty(recommendComments)) {
            CommentEntity entity = new CommentEntity();
            entity.specialViewType = 21;
            adapter.addNormalComment(entity);
            adapter.addNormalComments(recommendComments);
            adapter.notifyDataChanged();
            recommendComments.clear();
            recommendComments = null;
        }
    }

    /**
     * Each non-null entry is marked as a detail recommendation and copies the parent's oppose
     * setting, taken from likeInfo when present and otherwise from show_oppose_button. Entries
     * whose type fails isRecommendType are then removed, so types 0, 1, 2, 3, 19 and 21 remain;
     * for types [0, 5, 21] the type-5 entry is dropped. Null entries are left in place.
     */
    private void filterRecommendComments(List<? extends CommentEntity> commentList) {
        if (CollectionUtils.isNotEmpty(commentList) && commentList != null && commentList.size() > 0) {
            List<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
            for (CommentEntity comment : commentList) {
                if (comment != null) {
                    comment.isDetailRecCmt = true;
                    if (currentComment != null && comment.likeInfo != null) {
                        comment.likeInfo.show_oppose = currentComment.likeInfo != null ? currentComment.likeInfo.show_oppose : currentComment.show_oppose_button;
                        comment.show_oppose_button = comment.likeInfo.show_oppose;
                    }
                }
                if (comment != null && !isRecommendType(comment.getType())) {
                    commentEntities.add(comment);
                }
            }
            if (commentEntities.size() > 0) {
                commentList.removeAll(commentEntities);
            }
        }
    }

    @Override
    protected void onLoginIntent(Intent intent) {
        // Login results are passed straight to the bottom input.
        commentLoader.handleIntent(intent);
    }

    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment fragment, String title, String childId, String childName) {
        // The fragment and title parameters are not used; the presenter is built from requestHash,
        // childId, the childrenName field, commentId and commentCid.
        DynamicCommentPresenter2 controller = new DynamicCommentPresenter2(this, requestHash, childId, childrenName, commentId, commentCid);
        if (currentComment != null) {
            // The presenter timestamp is parsed from the parent's mixid, and the parent is set as
            // its parent entity.
            controller.setTimestamp(NumberParser2.parseLong(currentComment.mixid));
            controller.setParentEntity(currentComment);
        }
        String extJson = getArguments().getString("key_msg_info_of_dynamic");
        controller.setExtJson(extJson);
        controller.setChildrenId(childId);
        controller.setSourceType(getArguments().getString("cmt_code_generator"));
        controller.setEnabled(isRecommendEnabled());
        controller.setExtraTag(getArguments().getString("key_request_source"));
        controller.setPageSource(pageSource);
        controller.setPageNo(commentFromType);
        // Extra data is passed on only when the "key_ext_data" argument is present.
        if (getArguments().getParcelable("key_ext_data") != null) {
            controller.setExtData((CmmExtData) getArguments().getParcelable("key_ext_data"));
        }
        return controller;
    }

    @Override
    protected void createAdapter() {
        commentAdapter = new MusicZoneCommentAdapter(this, listView, menuListener, commentActionListener);
        commentAdapter.setRecommendEnabled(isRecommendEnabled());
        // The dynamic's message JSON, if any, and the flag for showing its original-post entry are
        // captured for the callbacks below.
        final String dynMsgInfo = getArguments().getString("key_msg_info_of_dynamic", null);
        final boolean showDynamicEntry = getArguments().getBoolean("show_dynamic_entry", false);
        commentAdapter.setCallback(new MusicZoneCommentAdapter.CommentCallback() {
            @Override
            public void onViewOriginal() {
                // observeOn(Schedulers.io()) moves the JSON parse off the main thread. Missing
                // keys fall back to opt defaults (0 or empty string), and a JSONException maps to
                // null, which shows a "deleted" toast on the main thread. Any other error reaches
                // the error action and shows a failure toast.
                rx.Observable.just(dynMsgInfo)
                        .observeOn(Schedulers.io())
                        .map(new Func1<String, DynamicEntity>() {
                            @Override
                            public DynamicEntity call(String dynMsgInfo) {
                                try {
                                    JSONObject json = new JSONObject(dynMsgInfo);
                                    long uid = json.optLong("uid");
                                    String hash = json.optString("hash");
                                    long bid = json.optLong("bid");
                                    String s = json.optString("s");
                                    long time = json.optLong("time");
                                    int dt = json.optInt("dt");
                                    String fId = json.optString("fid");
                                    return new TopMsgParser().parse(uid, hash, bid, s, time, dt, fId);
                                } catch (JSONException e) {
                                    return null;
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<DynamicEntity>() {
                            @Override
                            public void call(DynamicEntity entity) {
                                if (entity != null) {
                                    NavigationUtils.startDynamicCommentFromExternal(
                                            DynamicCommentReplyFragment.this,
                                            entity,
                                            true,
                                            null,
                                            null,
                                            true,
                                            false,
                                            "评论详情页"
                                    );
                                } else {
                                    ToastUtils.showTip(KGApplication.getContext(), "该动态已经被删除");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                ToastUtils.showTip(KGApplication.getContext(), "请求失败，请稍后重试");
                                if (DebugLog.isDebug) {
                                    DebugLog.printError(throwable);
                                }
                            }
                        });
            }

            @Override
            public void onReloadRequested() {
                // The reply target is cleared, and 50 ms later the input is shown.
                DynamicCommentReplyFragment.this.commentLoader.setReplyEntity((CommentEntity) null);
                new SafeHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DynamicCommentReplyFragment.this.commentLoader.showInputDelayed(0L);
                    }
                }, 50L);
            }
        });
        // The original-post entry is enabled only when message info exists and
        // "show_dynamic_entry" is true.
        if (!TextUtils.isEmpty(dynMsgInfo) && showDynamicEntry) {
            commentAdapter.setShowOriginalPost(true);
        }
        // From here on adapter and commentAdapter name the same object; its filter text is the
        // code generator argument.
        adapter = commentAdapter;
        adapter.setFilterText(getArguments().getString("cmt_code_generator"));
        commentAdapter.setReplyListener(new CommentDetailAdapter.ReplyClickListener() {
            @Override
            public void onShareClick(CommentEntity entity) {
                // The share button is routed through playCommentMedia with a fixed source label.
                playCommentMedia(entity, "动态评论详情页-分享btn");
            }

            @Override
            public void onDeleteClick() {
                // Without a presenter or a parent comment the tap does nothing. On confirm, an
                // empty parent id shows a toast and no network stops it; otherwise a
                // DynamicCommentPresenter2 receives loadCommentInfo with the parent.
                if (controller == null) return;
                if (currentComment == null) return;
                MessageDialog dialog = new MessageDialog(getContext());
                dialog.setPositiveHint("确定");
                dialog.setNegativeHint("取消");
                dialog.setTitleVisible(false);
                dialog.setMessage("确定删除此评论？");
                dialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (TextUtils.isEmpty(currentComment.id)) {
                            ToastUtils.show(getApplicationContext(), "该评论暂不支持此操作");
                            return;
                        }
                        if (!MusicStoreUtils.checkNetwork(getContext())) {
                            return;
                        }
                        if (controller instanceof DynamicCommentPresenter2) {
                            controller.loadCommentInfo(currentComment);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOptionClick(DialogOption dialogOption) {

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Hides the forward, picture and more views for "circledycmt" parents, generalized comments or
     * the "aiaudioradio" code generator. It is called again after the detail loads because
     * moduleCode may change.
     */
    protected void updateInputOptions() {
        if (currentComment == null) {
            return;
        }
        boolean isAudioRadio = "aiaudioradio".equals(getArguments().getString("cmt_code_generator"));
        if ("circledycmt".equals(currentComment.moduleCode) || currentComment.mGeneralize != null || isAudioRadio) {
            PlayerUtils.setViewsVisible(false, (TextView) commentLoader.getForwardView(), commentLoader.getPictureView(), commentLoader.getMoreView());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Adds a header view and sets up the input: type 6, no voice, images on, no mentions and
        // no forwarding. The input mode is keyed by the loader's hashCode, and image picks are
        // bound here and returned through onActivityResult.
        listView.addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.bao, listView, false));
        commentLoader.setCommentType(6);
        commentLoader.setVoiceEnabled(false);
        commentLoader.setImageEnabled(true);
        commentLoader.setAtEnabled(false);
        commentLoader.setForwardEnabled(false);
        setCommentInputMode(commentLoader.hashCode());
        enableInputBlur();
        MusicCircleHelper.bindImagePickClick(this, commentLoader);
    }

    @Override
    public void onReload() {
        // Only a visible page with an existing loader refreshes both the detail and the
        // presenter's comments.
        if (getUserVisibleHint()) {
            if (detailRequest != null) {
                detailRequest.refresh();
                controller.refreshComments();
            }
        }
    }

    @Override
    protected boolean isFollowEnabled() {
        return true;
    }

    @Override
    public void onLikeChanged() {
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    protected void initMenuEntry() {
    }

    @Override
    protected boolean isAdapterEmpty() {
        return true;
    }

    @Override
    public void onCommentSelected(CommentEntity entity) {

    }

    @Override
    protected String getHeaderText() {
        return "";
    }

    @Override
    protected String getSourcePath2() {
        return "动态评论回复页";
    }

    @Override
    protected void openCommentDetail(CommentEntity entity, String title) {

    }

    @Override
    protected void onLoginStateChanged() {

    }

    /**
     * With an adapter present, empty mode hides the bottom bar and, when updateUI is true, opens
     * the full input panel. Non-empty mode shows the bar and, with updateUI, shows the input right
     * away. The bar is changed only when both bottomBar and commentLoader exist.
     */
    public void setEmptyState(boolean empty, boolean updateUI) {
        if (commentAdapter != null) {
            commentAdapter.setEmptyMode(empty);
            commentAdapter.notifyDataChanged();
            if (bottomBar != null && commentLoader != null) {
                bottomBar.setVisibility(empty ? View.GONE : View.VISIBLE);
                if (updateUI) {
                    if (empty) {
                        commentLoader.showInputPanel();
                    } else {
                        commentLoader.showInputDelayed(0L);
                    }
                }
            }
        }
    }

    @Override
    public void onCommentDeleted(final CommentEntity comment, String label) {
        // The label from the caller is shown when present, otherwise a default success text.
        if (!TextUtils.isEmpty(label)) {
            ToastUtils.showSuccess(getApplicationContext(), label);
        } else {
            ToastUtils.showSuccess(getApplicationContext(), "删除评论成功");
        }
        // Deleting the parent itself posts a CommentWrapper with type 2 and closes the page.
        if (comment.id.equals(commentCid)) {
            EventBus.getDefault().post(new CommentWrapper(comment, 0, 2, "", true));
            finish();
        } else {
            // For a reply, it is removed, indexes are rebuilt and commentCount drops by one; for
            // example 3 becomes 2. The count is then broadcast and copied into the parent's
            // replyCount.
            adapter.removeEntityFromGroups(comment);
            adapter.updateIndexes();
            commentCount--;
            adapter.notifyDataChanged();
            if (commentAdapter.getCommentCount() == 0) {
                showEmptyView();
            }
            updateEmptyHint();
            updateFooter();
            if (commentAdapter != null) {
                EventBus.getDefault().post(new CommentCountEvent(commentCid, commentAdapter.getTotalCount()));
            }
            if (currentComment != null) {
                currentComment.replyCount = commentCount;
            }
            // The type-3 item is trimmed before the type-2 item, so the title check sees the
            // neighbour left after that removal.
            trimPlaceholderItem();
            trimSectionTitleItem();
        }
        // This block runs after either branch above: with fewer than one reply left, it appends a
        // type-3 item, sets the adapter total and adds a placeholder.
        if (commentAdapter != null && commentCount < 1) {
            CommentEntity entity = new CommentEntity();
            entity.specialViewType = 3;
            commentAdapter.addNormalComment(entity);
            commentAdapter.setTotalCount(commentCount);
            commentAdapter.addPlaceholder();
            commentAdapter.notifyDataChanged();
        }
    }

    // Removes the type-3 item when it is last or directly followed by a type-21 or type-19 item.
    protected void trimPlaceholderItem() {
        // An item at index 0 is always kept. An exception while reading the next entity is printed
        // and leaves the item in place.
        int winIndex = adapter.indexOfSpecialType(3);
        if (winIndex != 0) {
            boolean shouldRemove = false;
            if (winIndex != adapter.getCount() - 1) {
                try {
                    CommentEntity entity = adapter.getEntityAt(winIndex + 1);
                    if (entity != null && (21 == entity.specialViewType || 19 == entity.specialViewType)) {
                        shouldRemove = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                shouldRemove = true;
            }
            if (shouldRemove) {
                adapter.removeEntityFromGroups(adapter.getEntityAt(winIndex));
                adapter.notifyDataChanged();
            }
        }
    }

    // Removes the type-2 item when it is last or directly followed by a type-3, type-19 or type-21 item.
    protected void trimSectionTitleItem() {
        // Same rules as trimPlaceholderItem, applied to the type-2 item with type 3 added to the
        // neighbours that trigger removal.
        int winIndex = adapter.indexOfSpecialType(2);
        if (winIndex != 0) {
            boolean shouldRemove = false;
            if (winIndex != adapter.getCount() - 1) {
                try {
                    CommentEntity entity = adapter.getEntityAt(winIndex + 1);
                    if (entity != null && (3 == entity.specialViewType || 19 == entity.specialViewType
                            || 21 == entity.specialViewType)) {
                        shouldRemove = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                shouldRemove = true;
            }
            if (shouldRemove) {
                adapter.removeEntityFromGroups(adapter.getEntityAt(winIndex));
                adapter.notifyDataChanged();
            }
        }
    }


    @Override
    protected void onCommentReply(CommentEntity comment, String source) {
        // Recommended comments marked by filterRecommendComments skip the login check. For others,
        // a true result from checkLogin stops the reply.
        if (!comment.isDetailRecCmt && checkLogin(com.zaltatro.common.R.string.comment_login_before_replying, "评论")) return;

        if (TextUtils.isEmpty(comment.id)) {
            ToastUtils.show(getApplicationContext(), "该评论暂不支持此操作");
            return;
        }
        // The tapped comment becomes the reply target, and the input is shown 50 ms later before
        // onReplyClick runs.
        commentLoader.setReplyEntity(comment);
        new SafeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentLoader.showInputDelayed(0L);
            }
        }, 50L);
        onReplyClick();
    }

    @Override
    public void traceRecCommentAction(boolean ok, CommentEntity comment) {
        // ok chooses between the on and off events; both carry the module label and the item's
        // exposure data.
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), ok ? EasyTraceEvent.REC_COMMENT_ACTION_ON : EasyTraceEvent.REC_COMMENT_ACTION_OFF)
                .setSty(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                .setAbsSvar5(comment.buildItemExposeFormatedData(true)));
    }

    @Override
    public void traceRecCommentExpose(CommentEntity comment) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.REC_COMMENT_EXPOSE)
                .setSty(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                .setAbsSvar5(comment.buildItemExposeFormatedData(true)));
    }

    @Override
    protected void onCommentPosted(CommentEntity entity, int index, String from) {
        // The success event is sent immediately. A missing cover is filled from "special_cover"
        // before the CommentWrapper with type 1 and the count event are posted.
        StatisticsReporter.sendNow(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_POST_SUCCESS)
                .setSvar1("动态评论详情页")
                .setSvar2(entity.id)
                .setSty(CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")))
                .setAbsSvar3(entity.specialChildId).setSvar4(entity.mixid));
        if (TextUtils.isEmpty(entity.cover)) {
            entity.cover = getArguments().getString("special_cover");
        }
        EventBus.getDefault().post(new CommentWrapper(entity, index, 1, from, true));
        EventBus.getDefault().post(new CommentCountEvent(commentCid, commentCount));
        showContentView();
        if (commentAdapter != null && commentCount > 0) {
            commentAdapter.removeEmptyPlaceholder();
            commentAdapter.notifyDataChanged();
        }
    }

    @Override
    protected void onLikeChanged(CommentEntity entity, boolean isAnonymous) {
        // Only likes on the parent by a signed-in user update the liker list. The user entry is
        // built from UserPrefs and the presenter's source tag, and the second argument from
        // onLikeClick is the new liked state.
        if (entity.id.equals(commentCid) && UserPrefs.hasValidUser()) {
            CommentUser mySelf = new CommentUser();
            mySelf.userId = String.valueOf(UserPrefs.getValidUserId());
            mySelf.userName = UserPrefs.getUserName();
            mySelf.userPic = UserPrefs.getBoundPhone();
            mySelf.sourceTag = controller.getSourceTag();
            mySelf.setVipType(UserPrefs.getVipType());
            mySelf.setMusicVipType(UserPrefs.getMusicVipType());
            mySelf.setSpecialInfoEntity(CommentUserSpecialInfoEntity.getCurrent());
            commentAdapter.updateLikeUser(mySelf, isAnonymous);
            EventBus.getDefault().post(new CommentPostedEvent(entity));
            updateEmptyHint();
            refreshLikeState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image-pick results go to the helper together with the presenter so a picked image can
        // reach the input.
        MusicCircleHelper.handleImagePickResult(requestCode, resultCode, data, this, commentPresenter);
    }

    @Override
    protected void initKeyboardDelegate() {
        // The anonymous subclass adds an input-click statistic, sent only when a parent comment
        // exists.
        commentListView = new CommentBottomView(getActivity(), (ViewGroup) getView(), this) {
            @Override
            public void onInputTouched() {
                super.onInputTouched();
                if (DynamicCommentReplyFragment.this.currentComment != null) {
                    StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_INPUT_CLICK);
                    event.setSvar2(DynamicCommentReplyFragment.this.currentComment.buildFormatedBIData());
                    event.setAbsSvar3(DynamicCommentReplyFragment.this.getArguments().getString("tab_name"));
                    StatisticsReporter.send(event);
                }
            }
        };
        if (currentComment != null) {
            commentListView.setSource(currentComment.buildFormatedBIData());
        }
        commentListView.setSourceExtra("");
        commentListView.setActionListener(new View.OnClickListener() {
            // onClick wraps this call. Any Throwable from click tracking is swallowed so the like
            // still proceeds.
            public void handleClick(View v) {
                onLikeClick(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        commentListView.setLikeVisible(true);
        // The reply button is hidden when the page was opened from message content.
        commentListView.setReplyVisible(!fromMsgContent);
        // The bar becomes commentLoader before updateInputOptions and bindInputView, both of which
        // use it.
        commentLoader = commentListView;
        updateInputOptions();
        if (commentPresenter != null) {
            commentPresenter.bindInputView(commentLoader);
        }
        if (commentLoader != null) {
            commentLoader.setInputGuard(new CommentKeyboardDelegate.InputGuard() {
                @Override
                public boolean canProceed() {
                    // Input proceeds only when checkLogin returns false.
                    return !checkLogin(com.zaltatro.common.R.string.comment_login_before_replying, "评论");
                }
            });
        }
    }

    @Override
    public void onCommentDetailLoaded(CommentEntity comment) {
        // A null result keeps the previous comment but still updates the options and ends loading;
        // only a non-null one rebinds the list, the input and the bottom bar.
        if (comment != null) {
            this.currentComment = comment;
        }
        updateInputOptions();
        finishLoadingView();
        if (comment != null) {
            bindCommentToAdapter();
            initReplyView();
            showContentView();
            bottomBar.setVisibility(View.VISIBLE);
            refreshLikeState();
        }
    }

    @Override
    public void onLikeInfoLoaded(CommentResponse result) {
        if (commentAdapter != null) {
            if (currentComment != null) {
                // A missing likeInfo is created with 0 likes before the loaded count is applied,
                // so the pinned item always has like data afterwards.
                if (currentComment.likeInfo == null) {
                    currentComment.likeInfo = new LikeInfo(0, false);
                }
                currentComment.likeInfo.count = result.likeCount;
                commentAdapter.addPinnedComment(currentComment);
            }
            commentAdapter.setLikeUserCount(result.likeCount);
            commentAdapter.setLikeUsers(result.supporters);
            updateEmptyHint();
            if (this.currentComment != null) {
                EventBus.getDefault().post(new CommentPostedEvent(this.currentComment));
            }
        }
    }

    private void onLikeClick(View menu) {
        if (currentComment != null) {
            // Login, network availability and online mode are checked in that order, and any
            // failure stops before the state changes.
            if (checkLogin(com.zaltatro.common.R.string.comment_login_before_like, "赞")) return;
            if (!DisplayUtils.isNetworkAvailable()) {
                ToastUtils.showTip(getContext(), "网络异常");
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.promptNetworkMode(getContext());
                return;
            }
            if (currentComment.likeInfo == null) {
                currentComment.likeInfo = new LikeInfo(0, false);
            }
            // The like is toggled at once. For example, 5 likes that were not liked become liked
            // with 6, while a liked comment at 0 becomes unliked and the -1 is clamped to 0.
            currentComment.likeInfo.liked = !currentComment.likeInfo.liked;
            int likeCount = currentComment.likeInfo.count;
            if (currentComment.likeInfo.liked) {
                likeCount++;
            } else {
                likeCount--;
            }
            if (likeCount < 0) {
                likeCount = 0;
            }
            currentComment.likeInfo.count = likeCount;
            onLikeChanged(currentComment, currentComment.likeInfo.liked);
            // The presenter is told of the click after the local update. The animation plays only
            // when the new state is liked, and notifying the adapter is posted to run on a later
            // pass of the handler's thread.
            controller.onCommentClick(currentComment, menu);
            if (currentComment.likeInfo.liked && commentListView != null) {
                CommentViewUtils.showLikeAnimation(commentListView.setMultiLineMode());
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataChanged();
                    }
                }
            });
        }
    }

    public void refreshLikeState() {
        if (currentComment == null) return;
        if (currentComment.likeInfo == null) return;
        if (commentLoader == null) return;
        // Returns early when the comment, its likeInfo or the bar is missing. Otherwise the bar's
        // count and button state are updated on the main thread, reading the values when the
        // action runs.
        rx.Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                ((CommentBottomView) commentLoader).setCount(currentComment.likeInfo.count);
                ((CommentBottomView) commentLoader).updateActionButtons(currentComment.likeInfo.liked);
            }
        });
    }

    @Override
    public void setLikeCount(int count) {
        // Does nothing until both the parent and the adapter exist; a missing likeInfo is created
        // before the count is applied.
        if (currentComment != null && commentAdapter != null) {
            if (currentComment.likeInfo == null) {
                currentComment.likeInfo = new LikeInfo(0, false);
            }
            currentComment.likeInfo.count = count;
            commentAdapter.addPinnedComment(currentComment);
            commentAdapter.setLikeUserCount(count);
            commentAdapter.notifyDataChanged();
        }
    }

    @Override
    public void onHotCommentsResult(CommentResult result) {
    }

    @Override
    public void onLoadFailed(boolean z) {
    }

    @Override
    public void awaitFirstStart() {
        waitForFragmentFirstStart();
    }

    @Override
    public void onCommentPinned(CommentEntity entity, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showTip(getContext(), msg);
        }
        finish();
        EventBus.getDefault().post(new CommentItem(this.requestHash, entity));
    }

    /**
     * EventBus delivers this on the main thread. After the toast, the page closes 2000 ms later
     * through the root view, or at once when no view exists.
     */
    public void onEventMainThread(CommentEmptyEvent e) {
        com.zaltatro.fanxing.core.util.ToastUtils.showResIdWithDuration(KGApplication.getContext(),
                com.zaltatro.common.R.string.comment_jump_media_no_data_found, 17);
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

    @Override
    protected void traceMusicZoneClick() {
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.MUSIC_ZONE_CLICK);
        event.setSvar1(getString(R.string.k2));
        StatisticsReporter.send(event);
    }

    protected boolean isRecommendType(int type) {
        // Used by filterRecommendComments to decide which recommended entries stay.
        return type == 0
                || type == 1
                || type == 2
                || type == 3
                || type == 21
                || type == 19;
    }

    @Override
    public boolean hasKtvMiniBar() {
        // True only when the parent has a karaoke opus, a play delegate exists, an opus is
        // playing, and that opus id equals the parent's parsed opus id.
        GlobalPlayDelegate playerDelegate = CommentCheckHelper.getGlobalPlayDelegate(this);
        if (currentComment == null) {
            return false;
        }
        if (currentComment.getCmtKtvOpusEntity() == null) {
            return false;
        }
        if (playerDelegate == null) {
            return false;
        }
        KtvGenericOpus opus = playerDelegate.getCurrentOpus();
        if (opus == null) {
            return false;
        }
        if (opus.getKtvOpusId() != NumberParser2.parseLong(currentComment.getCmtKtvOpusEntity().getOpusId())) {
            return false;
        }
        return true;
    }

    @Override
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        traceScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        traceScrollState(view, scrollState);
    }

    protected void traceScrollState(AbsListView view, int scrollState) {
        // An idle scroll sends a list-scroll event with the source path and childrenId; the paged
        // scroll statistics run only when scrollStatistics exists.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            StatisticsReporter.send(new EasyTraceTask(EasyTraceKeys.COMMENT_LIST_SCROLL)
                    .setFo(getSourcePath2())
                    .setSvar1(childrenId));
        }

        if (scrollStatistics == null)
            return;
        scrollStatistics.getCommentPageWithFlag(codeGenerator, isRecommendEnabled(), getSourcePath()).onScrollStateChanged(view, scrollState);
    }


    protected void traceScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollStatistics == null)
            return;
        // Exposure is reported through the same per-page statistics object as traceScrollState.
        scrollStatistics.getCommentPageWithFlag(codeGenerator, isRecommendEnabled(), getSourcePath()).sendListExposure(view, firstVisibleItem, visibleItemCount, totalItemCount, true);
    }

    @Override
    protected void playCommentMedia(final CommentEntity entity, final String source) {
        Initiator initiator = Initiator.create(getPageKey());
        // Sharing is offered only for comments of the fixed module code with a non-empty, non-"0"
        // child id and id; all others get a prohibited-action toast. A pageSource of "subject"
        // passes 4, any other value 3.
        if ("fc4be23b4e972707f36b8a828a93ba8a".equals(entity.moduleCode) &&
                !TextUtils.isEmpty(entity.specialChildId) && !"0".equals(entity.specialChildId) &&
                !TextUtils.isEmpty(entity.id) && !"0".equals(entity.id)) {
            CommentShareHelper.shareCommentWithCallbacks(getContext(),
                    initiator,
                    entity,
                    entity.hash,
                    entity.special_child_name,
                    entity.specialChildId,
                    "subject".equalsIgnoreCase(pageSource) ? 4 : 3,
                    source,
                    entity.cover,
                    entity.moduleCode,
                    entity.mixid,
                    menuListener,
                    popupHelper
            );
        } else {
            ToastUtils.show(getApplicationContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
        }
    }

    @Override
    protected String getEmptyText() {
        return "还没有人回复，快来抢沙发吧！";
    }

    @Override
    protected String getSourceCount() {
        return "动态评论详情页";
    }

    @Override
    public void postCommentInfo(boolean enabled) {
        // Posts the page's comment info; selected is always true and enabled comes from the
        // caller.
        CommentInfo info = new CommentInfo(codeGenerator, albumAudioId, childrenId, commentId, commentCount,
                getContainerId(), getTopLabelTag());
        info.enabled = enabled;
        info.selected = true;
        EventBus.getDefault().post(info);
    }
}
