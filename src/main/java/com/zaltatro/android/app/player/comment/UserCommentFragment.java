/*
 * Shows the list of comments written by one user, whose id comes from the fragment arguments, and
 * sends taps on a comment to a detail page, a comment list or an MV download, depending on the
 * comment's module code. The presenter made in createCommentAdapter loads the pages. The
 * CommentAdapter built in createAdapter is handed to the base class through the adapter field. A
 * broadcast receiver registered in onViewCreated keeps the adapter's playing-song highlight
 * current and closes the page on logout. Page-show timing records open on resume and close on
 * pause, under a tag tied to this instance, and each is labelled "主态" or "客态" by comparing userId
 * with the logged-in user.
 */
package com.zaltatro.android.app.player.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntityCombiner;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.adapter.CommentAdapter;
import com.zaltatro.android.app.player.comment.data.CommentShareHelper;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.data.StatIntervalManager;
import com.zaltatro.android.app.player.comment.detail.UserCommentsPresenter;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.comment.event.CommentWrapper;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 用户评论列表
 */

@FragmentId(id = 645955587)
public class UserCommentFragment extends CommentsFragment implements CommentCallbacks {

    /**
     * Built by initCommentAdapter inside createAdapter and null before that, which is why the
     * receiver and registerLoginReceiver check it before use.
     */
    protected CommentAdapter commentAdapter = null;
    protected String nickname = null;
    /**
     * Owner of the listed comments, set by initUserInfo from "key_user_Id"; it stays 0 when there
     * are no arguments. Comparing it with the logged-in id picks the owner or visitor labels.
     */
    protected long userId = 0;
    /**
     * Created once by registerReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = null;

    /**
     * 打开当前登录用户的评论列表
     *
     * @param owner
     */
    public static void start(DelegateFragment owner) {
        // Opens the list for the logged-in user. No nickname goes into the bundle, because
        // initUserInfo swaps in the "mine" string when the id matches.
        Bundle bundle = new Bundle();
        long userId = UserPrefs.getValidUserId();
        bundle.putLong("key_user_Id", userId);
        owner.startFragment(UserCommentFragment.class, bundle);
    }

    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment commentsFragment, String category_count, String category_count1, String category_count2) {
        // The presenter receives the userId field, so it loads that user's comments; the three
        // category strings are not passed on.
        return new UserCommentsPresenter(commentsFragment, requestHash, childrenId, childrenName, null, userId);
    }

    protected void initCommentAdapter() {
        // Subclasses override this to supply their own adapter; createAdapter then attaches the
        // same follow and reply listeners to it.
        commentAdapter = new CommentAdapter(getHostFragment(), listView, menuListener, userId);
    }

    @Override
    protected void createAdapter() {
        initCommentAdapter();
        commentAdapter.setFollowClickListener(new CommentUtils.FollowClickListener() {
            @Override
            public void onFollowClick(View view, final CommentEntity liveData) {
                // Requires login before acting. checkLogin returning true ends the click
                // here.
                if (checkLogin(com.zaltatro.common.R.string.comment_login_before_following, "关注")) {
                    return;
                }
                // With no controller, the click is dropped after the login check; otherwise
                // shareComment gets a null first argument and a module type id derived from
                // moduleCode.
                if (controller != null) {
                    controller.shareComment(null, liveData, view.getContext(), CommentUtils.getModuleTypeId(liveData.moduleCode));
                }
            }
        });
        // The reply button opens the detail page with isReplyBnt false, while onCommentReply
        // passes true; the flag is traced and passed, negated, as the last argument to
        // CommentDetailFragment.open.
        commentAdapter.listener = new CommentAdapter.ReplyListener() {
            @Override
            public void onReplyClick(CommentEntity entity) {
                onReplyBtnClick(entity);
            }
        };
        // The base class reads the list through adapter, and showPage, hasKtvMiniBar,
        // getInsertPosition and the event handler rely on it.
        adapter = commentAdapter;
        // Despite its name, this only seeds the adapter with the currently playing hash; later
        // changes arrive through the play-state broadcast.
        registerLoginReceiver();
    }



    @Override
    protected void onCommentReply(CommentEntity entity, String categoryId) {
        openCommentDetail(entity, true);
    }

    protected void onReplyBtnClick(CommentEntity entity) {
        openCommentDetail(entity, false);
    }

    /**
     * A null entity reports nothing. Otherwise an MB event records the song type label, whether
     * the reply button or the message body was tapped, statSpt, the type string and the source
     * from getStatFrom, which subclasses override.
     */
    protected void traceReply(CommentEntity entity, boolean isReplyBtn) {
        if (entity == null) {
            return;
        }

        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MB)
                .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                .setSvar1(isReplyBtn ? "回复btn" : "消息体")
                .setSpt(entity.statSpt + "")
                .setSvar2(entity.getTypeStr())
                .setFo(getStatFrom())
        );
    }

    protected void openCommentDetail(CommentEntity commentEntity, boolean isReplyBnt) {
        // Tracing comes first, so the tap is counted even when the music store check or a missing
        // name stops the navigation below.
        traceReply(commentEntity, isReplyBnt);
        if (!MusicStoreUtils.isMusicStoreAvailable(getContext())) {
            return;
        }
        // Only entries carrying music info with a non-empty special_child_name lead anywhere; any
        // other entity is traced and ignored.
        if (commentEntity instanceof CommentEntityWithMusicInfo) {
            CommentEntityWithMusicInfo musicInfo = (CommentEntityWithMusicInfo) commentEntity;
            if (TextUtils.isEmpty(musicInfo.special_child_name)) {
                return;
            }
            // This module code starts an auto-started MV download instead of a detail page. The
            // comment's hash goes into the singer-name field and its title into the genre field.
            if ("db3664c219a6e350b00ab08d7f723a79".equals(commentEntity.moduleCode)) {
                MV mv = new MV("用户评论");
                mv.setSingerName(commentEntity.hash);
                mv.setGenre(commentEntity.special_child_name);
                mv.setSourceNameValue(userId != UserPrefs.getValidUserId() ? "客态" : "主态");
                MvBatchDownloader downloader = new MvBatchDownloader(getHostFragment());
                downloader.setAutoStart(true);
                downloader.add(mv, 0);
            } else {
                long childrenId = 0;
                Bundle bundle = new Bundle();
                // This module code passes the song as a serializable CommentMediaData, with charge
                // 0 when music is null and mixid parsed by NumberParser2; every other code passes
                // the child name and id strings instead.
                if ("fc4be23b4e972707f36b8a828a93ba8a".equals(commentEntity.moduleCode)) {
                    CommentMediaData data = new CommentMediaData();
                    data.setCover(musicInfo.getCoverThumbnail());
                    data.setDisplayName(musicInfo.special_child_name);
                    data.setCommonHash(musicInfo.hash);
                    data.setCharge(musicInfo.music != null ? musicInfo.music.getCharge() : 0);
                    data.setMixId(NumberParser2.parseLong(musicInfo.mixid));
                    bundle.putSerializable("cmt_media_data", data);
                } else {
                    try {
                        // If specialChildId does not parse as a long, childrenId stays 0 and "0"
                        // goes into the bundle.
                        childrenId = Long.parseLong(musicInfo.specialChildId);
                    } catch (NumberFormatException e) {
                    }
                    bundle.putString("request_children_name", musicInfo.special_child_name);
                    bundle.putString("request_children_id", String.valueOf(childrenId));
                }
                bundle.putString("special_cover", musicInfo.getCoverThumbnail());
                bundle.putString("special_cover", musicInfo.getCoverThumbnail());
                bundle.putString("entry_name", userId != UserPrefs.getValidUserId() ? "客态" : "主态");
                bundle.putBoolean("show_media_if_exist", true);
                bundle.putString("page_cli_source_key", "usercmt");
                // The last argument is true for taps on the message body and false for the reply
                // button.
                CommentDetailFragment.open(commentEntity.moduleCode, getHostFragment(), musicInfo, fromType, musicInfo.hash, musicInfo.special_child_name, commentEntity.specialChildId, bundle,!isReplyBnt);
            }
        }
    }

    @Override
    protected void setupHeader() {
        super.setupHeader();
        // Hides the loader's extra part, adds the inflated header row and sets the refresh list's
        // bottom margin to 0 while keeping its other margins.
        commentLoader.setExtraVisible(false);
        listView.addHeaderView(LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.bao, listView, false));
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) refreshListView.getLayoutParams();
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, 0);
        refreshListView.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void sendCommentAction(CommentEntity commentEntity, String result) {
        if (commentEntity instanceof CommentEntityWithMusicInfo) {
            // Only comments with music info respond. This page's stat tag is set to be ignored
            // before the comment page opens, with mixid parsed to a long.
            StatIntervalManager.getInstance().ignoreType(getStatTag());
            CommentUtils.openCommentPage(getHostFragment(), commentEntity,
                    commentEntity.moduleCode, result, NumberParser2.parseLong(commentEntity.mixid));
        }
    }

    @Override
    protected void startRecommend(CommentEntity commentEntity) {
        CommentUtils.openRecommendPage(getHostFragment(), commentEntity, null,
                commentEntity.moduleCode, commentEntity.hash);
    }

    @Override
    public void showPage(CommentResult result, int sortType) {
        super.showPage(result, sortType);

        //用户评论无限拉取的特殊逻辑
        if (adapter != null) {
            // Example: a count of 65 with page size 30 gives ceil(65 / 30.0) = 3 pages, so once
            // sortType is 3 or more the controller stops loading more.
            final int totalPageCount = (int) Math.ceil(parseCount(result.count) * 1.0f / getPageSize());
            if (sortType >= totalPageCount) {
                controller.setLoadingMore(false);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides two views this page does not use, then starts listening for play-state and logout
        // broadcasts.
        hideUnusedViews();
        registerReceiver();
    }


    @Override
    public void onDestroy() {
        // The receiver is removed here, not when the view is destroyed, so it stays active for the
        // fragment's whole life.
        unregisterReceiver();
        CommentCheckHelper.onPagePause(getHostFragment());
        super.onDestroy();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Passing false always reports, whereas onResume passes true and reports only when this
        // page is the current fragment.
        reportPageShow(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        reportPageShow(true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        // Both pause paths end the record under the same tag, so the interval started by
        // reportPageShow is closed.
        removeStat();
    }

    @Override
    public void onPause() {
        super.onPause();

        removeStat();
    }

    protected void reportPageShow(boolean lastIsCommentPage) {
        // 由 onResume 触发且当前页不在最上层时不上报
        if (lastIsCommentPage && getCurrentFragment() != getHostFragment()) {
            return;
        }
        // Starts a YV interval record under this instance's tag, labelled "主态" when the listed
        // user is the logged-in one.
        StatIntervalManager.getInstance().newRecord(getStatTag(), EasyTraceEvent.YV, null, null, null, userId == UserPrefs.getValidUserId() ? "主态" : "客态");
    }

    protected void removeStat() {
        StatIntervalManager.getInstance().endRecordByType(getStatTag());
    }

    public String getStatTag() {
        // Appending hashCode ties the tag to this instance, so newRecord, endRecordByType and
        // ignoreType all address the same record.
        return "users_comments_" + this.hashCode();
    }

    private void hideUnusedViews() {
        View view = findViewById(com.zaltatro.android.remix.R.id.aje);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        view = findViewById(com.zaltatro.android.remix.R.id.a90);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void registerLoginReceiver() {
        if (commentAdapter != null) {
            commentAdapter.setCurrentHash(PlaybackServiceUtil.getCurrentHashvalue());
        }
    }

    @Override
    protected void onPrepareView() {
        super.onPrepareView();
        initUserInfo();
        updateTitle2();
    }

    /** The user whose comments the page lists, from the arguments. */
    protected void initUserInfo() {
        // Without arguments, nickname stays null and userId stays 0. When the id is the logged-in
        // user's, the passed nickname is replaced by the "mine" string.
        Bundle bundle = getArguments();
        if (bundle != null) {
            nickname = bundle.getString("key_nickname");
            userId = bundle.getLong("key_user_Id");
            if (userId == UserPrefs.getValidUserId()) {
                nickname = getString(com.zaltatro.common.R.string.comment_poster_mine);
            }
        }
    }

    protected void updateTitle2() {
        // Sets the title without a count; updateTitle later adds the count in brackets.
        setTitleText(getString(com.zaltatro.common.R.string.comment_poster_title, nickname));
    }

    @Override
    public void updateTitle() {
        // Posted to the main thread, so the title is set there. Nothing happens once the page is
        // gone. A count of 12 shows as "title(12)".
        if (isAlive()) {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    if (marqueeView != null) {
                        marqueeView.setText(getString(com.zaltatro.common.R.string.comment_poster_title, nickname) + "(" + commentCount + ")");
                    }
                }
            });
        }
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        // A play-state change refreshes the highlighted hash and redraws the rows.
                        case "com.zaltatro.android.music.playstatechanged":
                            if (commentAdapter != null) {
                                commentAdapter.setCurrentHash(PlaybackServiceUtil.getCurrentHashvalue());
                                commentAdapter.notifyDataChanged();
                            }
                            break;
                        case "com.zaltatro.android.user_logout":
                            // Logging out closes this page.
                            finish();
                            break;
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
            intentFilter.addAction("com.zaltatro.android.user_logout");
            // The null check above means repeated calls register only one receiver.
            BroadcastHelper.register(receiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            BroadcastHelper.unregister(receiver);
        }
    }

    @Override
    public void onCombinerUpdate(CommentEntityCombiner commentCombiner, boolean withSmile) {
        // Opens the posted comment's target only when the combiner holds one, passing withSmile
        // through.
        if (commentCombiner.postedCommentEntity != null) {
            CommentUtils.openCommentTarget(userId, getHostFragment(), commentCombiner.postedCommentEntity, withSmile);
        }
    }

    @Override
    public void onCombinerPosted(CommentEntityCombiner combiner) {
        // A null combiner or posted entity ends quietly, as do an empty module code and an
        // unavailable music store.
        if (combiner == null) {
            return;
        }
        if (combiner.postedCommentEntity == null) {
            return;
        }
        CommentEntityWithMusicInfo commentEntity = combiner.postedCommentEntity;
        String moduleCode = commentEntity.moduleCode;
        if (!TextUtils.isEmpty(moduleCode)) {
            if (!MusicStoreUtils.isMusicStoreAvailable(getContext())) {
                return;
            }
            switch (moduleCode) {
                case "fc4be23b4e972707f36b8a828a93ba8a":
                    // Uses the comment's own song when present, otherwise a new KGMusic. It fills
                    // mixid when it is 0, and hash and song name when they are empty, from the
                    // comment's fields.
                    KGMusic music = commentEntity.music;
                    if (music == null) {
                        music = new KGMusic();
                    }
                    if (music.getMixId() == 0) {
                        music.setMixId(NumberParser2.parseLong(commentEntity.mixid));
                    }
                    if (TextUtils.isEmpty(music.getHash())) {
                        music.setHash(commentEntity.hash);
                    }
                    if (TextUtils.isEmpty(music.getSongName())) {
                        music.setSongName(commentEntity.special_child_name);
                    }
                    CommentsListFragment.startWithCover(getHostFragment(), commentEntity.hash, commentEntity.special_child_name, 0, commentEntity.getCoverThumbnail(), "", music, null);
                    break;
                case "94f1792ced1df89aa68a7939eaf2efca":
                case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                    // These two module codes share one route, opening the comment list with cover,
                    // child name, child id and is_from_special set to false.
                    Bundle bundle = new Bundle();
                    bundle.putString("special_cover", commentEntity.getCoverThumbnail());
                    bundle.putString("request_children_name", commentEntity.special_child_name);
                    bundle.putString("request_children_id", commentEntity.getSpecialChildId());
                    bundle.putBoolean("is_from_special", false);

                    CommentsListFragment.start(moduleCode, getHostFragment(), commentEntity.getSpecialChildId(), commentEntity.special_child_name, bundle);
                    break;
                case "db3664c219a6e350b00ab08d7f723a79":
                    String hash = commentEntity.hash;
                    // An MV starts only with a non-empty hash. The owner or visitor label is set
                    // only when userId is above 0, unlike openCommentDetail, which always sets it.
                    if (!TextUtils.isEmpty(hash)) {
                        MV mv = new MV("用户评论");
                        mv.setSingerName(hash);
                        mv.setGenre(commentEntity.special_child_name);
                        MvBatchDownloader downloader = new MvBatchDownloader(getHostFragment());
                        if (userId > 0) {
                            mv.setSourceNameValue(userId == UserPrefs.getValidUserId() ? "主态" : "客态");
                        }
                        downloader.setAutoStart(true);
                        downloader.add(mv, 0);
                    }
                    break;

            }
        }


    }

    @Override
    protected void onContentOpened(CommentEntity entity, boolean isReplyBtn) {
        // Unlike traceReply, this sends through BackgroundServiceUtil with the fixed source "其他"
        // and no spt value.
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MB)
                .setSty(CommentStatUtil.getSongTypeLabel(entity.moduleCode))
                .setSvar1(isReplyBtn ? "回复btn" : "消息体")
                .setSvar2(entity.getTypeStr())
                .setFo("其他"));
    }

    @Override
    public boolean hasKtvMiniBar() {
        if (adapter != null) {
            // Before the adapter exists the answer is false; afterwards CommentCheckHelper decides
            // from the normal comments.
            return CommentCheckHelper.hasKtvOpus(getHostFragment(), adapter.getNormalComments());
        }
        return false;
    }

    @Override
    protected void playCommentMedia(CommentEntity commentEntity, String pageSource) {
        Initiator initiator = Initiator.of(getPageKey());
        // Only this module code, with a specialChildId and an ownerId that are both non-empty and
        // not "0", goes to sharing; anything else shows the prohibited-action toast.
        if ("fc4be23b4e972707f36b8a828a93ba8a".equals(commentEntity.moduleCode)
                && !TextUtils.isEmpty(commentEntity.specialChildId) && !"0".equals(commentEntity.specialChildId)
                && !TextUtils.isEmpty(commentEntity.ownerId) && !"0".equals(commentEntity.ownerId)) {
            CommentShareHelper.shareCommentWithCallbacks(getContext(), initiator, commentEntity, commentEntity.hash,
                    commentEntity.special_child_name, commentEntity.specialChildId, 2, pageSource,
                    commentEntity.cover, commentEntity.moduleCode, commentEntity.mixid,
                    menuListener, popupHelper);
        } else {
            ToastUtils.show(getApplicationContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
        }
    }

    @Override
    public int getInsertPosition() {
        if (adapter != null && CollectionUtils.isNotEmpty(adapter.getNormalComments())) {
            for (CommentEntity entity : adapter.getNormalComments()) {
                // Returns 1 as soon as any normal comment has specialViewType 15. It returns 0
                // otherwise, including when there is no adapter or the list is empty.
                if (entity != null && entity.specialViewType == 15) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * EventBus calls this on the main thread by its method name. Only events marked forceRefresh
     * with a non-null entity have any effect.
     */
    public void onEventMainThread(CommentWrapper event) {
        if (event != null && event.entity != null) {
            if (event.forceRefresh) {
                //noinspection unchecked
                adapter.updateItem(event.entity);
                // A pageSize of 2 is handled as a deletion. When the entity is really removed, the
                // totals and the title drop by one, the empty view appears once no rows remain,
                // and onCommentDeleted runs.
                if (event.pageSize == 2) {
                    if (adapter.removeEntity(event.entity)) {
                        adapter.decrementTotalCount();
                        commentCount--;
                        updateTitle();
                        if (adapter.getCount() == 0) {
                            showEmptyView();
                        }
                        onCommentDeleted(event.entity);
                    }
                }
                adapter.notifyDataChanged();
            }
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (marqueeView != null) {
            // Recolours the title to the current skin's primary title colour.
            marqueeView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }
    }

    @Override
    protected String getEmptyText() {
        return getString(com.zaltatro.common.R.string.kg_song_my_comment_no_comment);
    }

    @Override
    public void showEmptyTip(String tip) {
        // The tip argument is ignored; the text always comes from getEmptyText, which subclasses
        // override.
        songRecLayout.setText(getEmptyText());
    }

    /**
     * Rows per page, used to derive the page count in showPage.
     */
    protected int getPageSize() {
        return 30;
    }

    protected String getStatFrom() {
        return "我的音乐评论页";
    }

    @Override
    protected void postCommentUpdate(CommentEntity commentEntity, boolean delComment) {
        // Every update posts a CommentPostedEvent; the delComment flag is not passed on.
        EventBus.getDefault().post(new CommentPostedEvent(commentEntity));
    }

    @Override
    protected String getSourceCount() {
        return "我的音乐评论页";
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }
}
