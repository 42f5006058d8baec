/*
 * Runs a comment list page with a row of top tags that filter the comments, plus static entry
 * points that fill an argument bundle and pick which comment page class to open. Loader results
 * reach showPage, onTagSelected and onResultLoaded and are cached per tag key in tagDataMap.
 * showTopLabelTags merges tag entities into tagEntityMap, draws the tag chips and keeps currentTag
 * and commentCount in step, while selectTag swaps the adapter to cached data or reloads page one.
 * EventBus handlers (comment changes, likes, replies, ads, close) patch the adapter and caches.
 * Lifecycle callbacks feed CommentDelegate outside music-zone mode and open and close stay-time
 * records keyed by getPageTag.
 */
package com.zaltatro.android.app.player.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentInputDelegate;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.addplaylist.event.SelectionEvent;
import com.zaltatro.android.app.common.comment.entity.CmtDynamicAd;
import com.zaltatro.android.app.common.comment.entity.CmtReplyEntity;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.entity.CommentTopLabelTagEntity;
import com.zaltatro.android.app.common.comment.event.CommentItem;
import com.zaltatro.android.app.common.comment.event.CommentLikeEvent;
import com.zaltatro.android.app.common.comment.event.GodReplyResult;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter2;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.app.player.comment.data.CommentNavigator;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.data.StatIntervalManager;
import com.zaltatro.android.app.player.comment.diversion.CommentDelegate;
import com.zaltatro.android.app.player.comment.diversion.CommentInputController;
import com.zaltatro.android.app.player.comment.event.CommentCloseEvent;
import com.zaltatro.android.app.player.comment.event.CommentCountEvent;
import com.zaltatro.android.app.player.comment.event.CommentKeyPair;
import com.zaltatro.android.app.player.comment.event.CommentMainEvent;
import com.zaltatro.android.app.player.comment.event.CommentPostedEvent;
import com.zaltatro.android.app.player.comment.event.CommentTabEvent;
import com.zaltatro.android.app.player.comment.event.CommentWrapper;
import com.zaltatro.android.app.player.comment.views.CommentTopTagFlowLayout;
import com.zaltatro.android.common.gifcomment.keyword.GifKeywordManager;
import com.zaltatro.android.common.gifcomment.search.GifSearchDialog;
import com.zaltatro.android.common.gifcomment.search.GifCommentSelectImgEntity;
import com.zaltatro.android.common.gifcomment.search.GifLoader;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.denpant.PendantCommentGuide;
import com.zaltatro.android.mymusic.localmusic.CommentCountCache;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentHelper;
import com.zaltatro.android.netmusic.album.hbshare.callback.HbShareProvider;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareEntity;
import com.zaltatro.android.netmusic.bills.comment.event.BillCommentEvent;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.widget.text.SkinColorTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.trace.task.TagClickTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.KtvAppJumpHelper;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentId(101168614)
public class CommentsListFragment extends CommentADFragment implements HbShareProvider {
    /**
     * Log tag for the debug output of the tag row code.
     */
    private static final String TAG2 = CommentsListFragment.class.getSimpleName();
    /**
     * Tag row added as a list header by isVideoAd, limited to five lines; each chip view carries
     * its CommentTopLabelTagEntity as its view tag, which refreshTagStyles and showTopLabelTags
     * cast back.
     */
    protected CommentTopTagFlowLayout topTagLayout;
    /**
     * Inflated in setupHeader and added as the first list header, so it sits above the tag row.
     */
    protected View headerView;
    /**
     * Built in onCreate only when not in music-zone mode; every forwarding call checks both that
     * mode and null, so it stays null inside a tab parent.
     */
    protected CommentDelegate commentFeature;
    /**
     * Selected tag. Null means no tag filter: handleNewComment then leaves posting to the
     * superclass and onResultLoaded drops results that carry no tag.
     */
    protected CommentTopLabelTagEntity currentTag;
    private boolean isPending = false;
    /**
     * Tag entities keyed by "default" for the default-type entry and by tag name for the rest.
     * Insertion order is the order in which removeTagCache, showTagsFromMap and
     * showNewTopLabelTagView redraw the chips.
     */
    protected LinkedHashMap<String,CommentTopLabelTagEntity> tagEntityMap = new LinkedHashMap<>();
    /**
     * Cached result per tag key, same key scheme as tagEntityMap; an empty requestTopTag is stored
     * under "default". selectTag shows these cached pages instead of requesting them again.
     */
    protected LinkedHashMap<String,CommentResult> tagDataMap = new LinkedHashMap<>();
    /**
     * Consumes back while the input panel is showing. It is set to null in onDestroy.
     */
    private CommentNavigator.BackPressListener backPressListener = new CommentNavigator.BackPressListener() {
        @Override
        public boolean onBackPressed() {
            // Returning false lets the back press go on to the navigator's other handling.
            if (commentLoader != null && commentLoader.isPanelVisible()) {
                commentLoader.closeInput();
                return true;
            }
            return false;
        }
    };
    /**
     * Once true, onTabHidden keeps inserting its special entry without asking
     * CommentUtils.isAutoInsertEnabled again.
     */
    protected boolean autoInserted = false;
    /**
     * Second tag row laid over the empty, failure and loading views; showNewTopLabelTagView
     * replaces it on each call and hideNewTopLabels hides it.
     */
    protected ViewGroup newTopTagContainer = null;
    /**
     * The flow layout inside newTopTagContainer that showTopLabelTags fills.
     */
    View newTopTagLayout = null;
    /**
     * What a page that makes its own opus comment panel (AlbumCommentsListFragment) hands it: the view
     * whose click opens the opus entry, the anchor of the opus permission request, and the scheduler
     * that request runs on. Null where the page has none of them.
     */
    protected View indicatorView;
    protected View downloadBtn;
    protected rx.Scheduler taskRunner;

    /** Hook: whether the page shows the tone display; pages that have none answer false. */
    protected boolean isToneDisplayEnabled() {
        return true;
    }

    /**
     * Writes the children id, name and code straight into the bundle the caller passed (making one
     * when null) and routes it; unlike startCommentList it builds no media bundle.
     */
    public static void showCommentList(String cmtCode, AbsFrameworkFragment absFrameworkFragment,
                              String strHash, String strName, Bundle otherArgs) {
        if (otherArgs == null) {
            otherArgs = new Bundle();
        }
        otherArgs.putString("request_children_id", strHash);
        otherArgs.putString("request_children_name", strName);
        otherArgs.putString("cmt_code_generator", cmtCode);
        setResumePageIdentifier(otherArgs);
        jumpToCommentPage(cmtCode, absFrameworkFragment, otherArgs);
    }

    /**
     * Picks the page class. Example: a non-empty jump_old_comment_list_api wins and opens
     * CommentHotListFragment; otherwise any code other than fc4be23b4e972707f36b8a828a93ba8a opens
     * CommentsListFragment; that code with key_jump_to_commentlist_page 1 opens
     * CommentNewSongListFragment and with any other value CommentMainFragment.
     */
    private static void jumpToCommentPage(String cmtCode, AbsFrameworkFragment absFrameworkFragment, Bundle params) {
        String oldApi = params.getString("jump_old_comment_list_api");
        // With auto close the new page replaces the caller through replaceFragment; otherwise it
        // is pushed on top through startFragment.
        boolean autoClose = params.getBoolean("KEY_AUTO_CLOSE_PAGE", false);
        Class fragmentClazz;
        if (!TextUtils.isEmpty(oldApi)) {
            fragmentClazz = CommentHotListFragment.class;
        } else if (!"fc4be23b4e972707f36b8a828a93ba8a".equalsIgnoreCase(cmtCode)) {
            fragmentClazz = CommentsListFragment.class;
        } else if (params.getInt("key_jump_to_commentlist_page") != 1) {
            fragmentClazz = CommentMainFragment.class;
        } else {
            fragmentClazz = CommentNewSongListFragment.class;
        }
        if (autoClose) {
            absFrameworkFragment.replaceFragment(fragmentClazz, params);
        } else {
            absFrameworkFragment.startFragment(fragmentClazz, params);
        }
    }

    /**
     * Uses the fixed code fc4be23b4e972707f36b8a828a93ba8a and an empty audio id.
     */
    public static void startSongCommentList(AbsFrameworkFragment absFrameworkFragment,
                                   String strHash, String strName, int fromType,
                                   String cover, String entryName, Parcelable kgMusic,
                                   Bundle otherArgs) {

        startCommentList("fc4be23b4e972707f36b8a828a93ba8a", absFrameworkFragment, strHash, "", strName, fromType, cover,
                entryName, kgMusic, otherArgs);
    }

    /**
     * Builds a media bundle, writes the request keys, then calls putAll with otherArgs last, so
     * any key the caller passes overrides the one written here. Routing uses the cmtCode as
     * passed, while the bundle stores fc4be23b4e972707f36b8a828a93ba8a in place of an empty code.
     */
    public static void startCommentList(
            String cmtCode, AbsFrameworkFragment absFrameworkFragment,
                              String strHash, String strAudioId, String strName,
                              int fromType, String cover, String entryName, Parcelable kgMusic,
                              Bundle otherArgs) {
        Bundle bundle = CommentMusicPlayer.createMediaBundleWithMusic(cover,
                strName, strHash, kgMusic,
                otherArgs != null ? otherArgs.getInt("host_music_privilege") : 0);
        bundle.putString("request_hash", strHash);
        bundle.putString("request_children_id", strAudioId);
        bundle.putString("request_children_name", strName);
        bundle.putInt("from_type", fromType);
        bundle.putString("special_cover", cover);
        bundle.putString("entry_name", entryName);
        bundle.putString("cmt_code_generator", TextUtils.isEmpty(cmtCode) ? "fc4be23b4e972707f36b8a828a93ba8a" : cmtCode);
        bundle.putParcelable("kg_music", kgMusic);
        setResumePageIdentifier(bundle);
        if (otherArgs != null) {
            bundle.putAll(otherArgs);
        }
        jumpToCommentPage(cmtCode, absFrameworkFragment, bundle);
    }

    /**
     * Same call as startCommentList with the same arguments.
     */
    public static void startWithParcel(String cmtCode, AbsFrameworkFragment absFrameworkFragment,
                                       String strHash, String strAudioId, String strName,
                                       int fromType, String cover, String entryName, Parcelable kgMusic,
                                       Bundle otherArgs) {
        startCommentList(cmtCode, absFrameworkFragment, strHash, strAudioId, strName, fromType, cover,
                entryName, kgMusic, otherArgs);
    }

    /**
     * Same call as startCommentList with the same arguments.
     */
    public static void start(String cmtCode, AbsFrameworkFragment absFrameworkFragment,
                             String strHash, String strAudioId, String strName,
                             int fromType, String cover, String entryName, Parcelable kgMusic,
                             Bundle otherArgs) {
        startCommentList(cmtCode, absFrameworkFragment, strHash, strAudioId, strName, fromType, cover,
                entryName, kgMusic, otherArgs);
    }

    /**
     * Same as showCommentList.
     */
    public static void start(String cmtCode, AbsFrameworkFragment absFrameworkFragment,
                             String strHash, String strName, Bundle otherArgs) {
        showCommentList(cmtCode, absFrameworkFragment, strHash, strName, otherArgs);
    }

    /**
     * Forwards to startSongCommentList, so the code is fixed and the audio id empty.
     */
    public static void startWithCover(AbsFrameworkFragment absFrameworkFragment,
                                      String strHash, String strName, int fromType,
                                      String cover, String entryName, Parcelable kgMusic,
                                      Bundle otherArgs) {
        startSongCommentList(absFrameworkFragment, strHash, strName, fromType, cover, entryName, kgMusic, otherArgs);
    }

    /**
     * Stores a fixed page label as the resume identifier and turns off appending the title to it.
     */
    protected static void setResumePageIdentifier(Bundle bundle) {
        bundle.putString("key_resume_page_custom_identifier", "全部评论页");
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
    }


    /**
     * Entry from the message center: from_type is 3, from_msg_center is set, the reply id goes in
     * as request_comment_id and the app and client ids under the get-one and get-all param keys.
     * No caller bundle is merged, so only these keys and the media bundle reach the page.
     */
    public static void startFromMessageCenter(String cmtCode, AbsFrameworkFragment absFrameworkFragment, String strChildrenId,
                                            String strName,
                                            String replyId, String strAppId, String strClientId,
                                            String cover, String strHash,
                                            long albumAudioId,
                                            int autoPlayBanner,
                                            int privilege) {
        Bundle params = CommentMusicPlayer.createMediaBundleWithMusic(cover, strName, strHash, null,
                privilege);
        params.putString("request_children_id", strChildrenId);
        params.putString("request_children_name", strName);
        params.putString("request_comment_id", replyId);
        params.putInt("from_type", 3);
        params.putString("get_one_comment_params", strAppId);
        params.putString("get_all_comment_params", strClientId);
        params.putString("request_hash", strHash);
        params.putString("special_cover", cover);
        params.putString("cmt_code_generator", cmtCode);

        params.putString("entry_name", "消息中心");
        params.putBoolean("from_msg_center", true);
        params.putLong("key_album_audio_id", albumAudioId);
        params.putInt("auto_play_banner_music", autoPlayBanner);
        setResumePageIdentifier(params);
        jumpToCommentPage(cmtCode, absFrameworkFragment, params);
    }

    /**
     * The count provider reads commentCount on each call, so the delegate always sees the live
     * value; onDestroyView clears it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In music-zone mode this list lives inside a tab parent that other methods cast to
        // AbsCommentTabMainFragment, and the delegate is not used.
        if (!isMusicZoneMode()) {
            commentFeature = new CommentDelegate(this);
            commentFeature.onCreate(savedInstanceState);
            commentFeature.setCountProvider(new CommentDelegate.CountProvider() {
                @Override
                public int getCount() {
                    return commentCount;
                }
            });
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isMusicZoneMode() && commentFeature != null) {
            commentFeature.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Called from initSoftInputDelayed once the page is visible; the presenter sets up the soft
     * input.
     */
    @Override
    public void onInitSoftInputMode() {
        if (commentPresenter != null) {
            commentPresenter.onInitSoftInput();
        }
    }

    /**
     * Framework-level resume: the delegate gets onStart and a stay record starts without the
     * on-top check. In music-zone mode the record only starts when the tab is visible to the user,
     * and page tracking runs only in that mode.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (!isMusicZoneMode() && commentFeature != null) {
            commentFeature.onStart();
        }

        if (isMusicZoneMode()) {
            if (getUserVisibleHint()) {
                resumeStayingStat(false);
            }
        } else {
            resumeStayingStat(false);
        }

        if (isMusicZoneMode()) {
            DataCollector.pageInstance().trackPage(this);
        }


    }

    /**
     * Closes the stay record opened by onFragmentResume under the same visibility rule, so hidden
     * tabs neither open nor close records.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (!isMusicZoneMode() && commentFeature != null) {
            commentFeature.onPause();
        }
        if (isMusicZoneMode()) {
            if (getUserVisibleHint()) {
                endStayingStat();
            }
        } else {
            endStayingStat();
        }
    }

    /**
     * Activity-level resume: the delegate gets onResume and resumeStayingStat(true) only opens a
     * record when this page, or its tab parent in music-zone mode, is the current on-top fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isMusicZoneMode() && commentFeature != null) {
            commentFeature.onResume();
        }
        if (isMusicZoneMode()) {
            if (getUserVisibleHint()) {
                resumeStayingStat(true);
            }
        } else {
            resumeStayingStat(true);
        }
    }

    /**
     * Ads are turned on only for pages opened with the code fc4be23b4e972707f36b8a828a93ba8a; the
     * arguments bundle is expected to be present.
     */
    @Override
    protected boolean isAdEnabled() {
        return "fc4be23b4e972707f36b8a828a93ba8a".equals(getArguments().getString("cmt_code_generator"));
    }

    /**
     * Activity-level pause maps to the delegate's onStop, mirroring onResume; framework-level
     * pause maps to its onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isMusicZoneMode() && commentFeature != null) {
            commentFeature.onStop();
        }
        if (isMusicZoneMode()) {
            if (getUserVisibleHint()) {
                endStayingStat();
            }
        } else {
            endStayingStat();
        }
    }

    /**
     * The provider is cleared before onDetach so the delegate stops reading commentCount from a
     * page whose views are gone; the adapter then releases what it holds.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!isMusicZoneMode() && commentFeature != null) {
            commentFeature.setCountProvider(null);
            commentFeature.onDetach();
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * The stat manager is told to ignore this page's type before the comment goes out.
     */
    @Override
    public void sendCommentAction(CommentEntity commentEntityTag, String strAtUserRPNames) {
        String pageTag = getPageTag();
        StatIntervalManager.getInstance().ignoreType(pageTag);
        super.sendCommentAction(commentEntityTag, strAtUserRPNames);
    }

    /**
     * Per-instance key for stay records, for example "comment_list_12345"; it uses hashCode, so it
     * is stable for the life of this object.
     */
    public String getPageTag() {
        return "comment_list_" + hashCode();
    }

    /**
     * When the flag is true the record is only opened if this page (or its tab parent in
     * music-zone mode) is on top. The record carries the type label for the code, the name, hash,
     * entry name and the tab tag name, which falls back to a fixed label when the argument is
     * absent.
     */
    protected void resumeStayingStat(boolean animateTagChange) {
        if (animateTagChange) {
            if (isMusicZoneMode()) {
                // In music-zone mode the on-top fragment is the tab parent, not this list.
                if (getCurrentFragment() != getParentFragment()) {
                    return;
                }
            } else {
                if (getCurrentFragment() != CommentsListFragment.this) {
                    return;
                }
            }
        }
        DebugLog.logInfo("siganidbi", "resumeStayingStat begin");
        String tagName = getArguments().getString("key_inner_comment_list_tab_tagname");
        if (TextUtils.isEmpty(tagName)) {
            tagName = "全部";
        }
        StatIntervalManager.getInstance().newRecord(getPageTag(), EasyTraceEvent.COMMENT_LIST_STAY, CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")), getArguments().getString("request_children_name"),
                getArguments().getString("request_hash"), getArguments().getString("entry_name"),  tagName);

    }

    /**
     * Closes the record opened under getPageTag, attaching childrenId.
     */
    protected void endStayingStat() {
        DebugLog.logInfo("siganidbi", "endStayingStat end");
        StatIntervalManager.getInstance().endRecord(getPageTag(), childrenId);
    }

    /**
     * Order matters: headerView is added before isVideoAd adds the tag row, so the tag row appears
     * below it. In music-zone mode only headerView is added; presenter init, the entrance, the tag
     * row and the radio state are skipped, so topTagLayout is not built here.
     */
    @Override
    protected void setupHeader() {
        super.setupHeader();
        headerView = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.bao, listView, false);
        listView.addHeaderView(headerView);
        if (!isMusicZoneMode()) {
            if (commentPresenter != null) {
                commentPresenter.init();
            }
            loadCommentData();
            isVideoAd();
            updateAiRadioState();
        }
    }

    @Override
    protected void onPrepareView() {
        super.onPrepareView();
    }

    /**
     * Sets up the entrance area in containerLayout; no comment request is made here. Tab pages
     * return at once. The code fc4be23b4e972707f36b8a828a93ba8a gets the song entrance and its
     * hash and children id recorded in CommentUtils; three other codes get the collection
     * entrance; other codes get none.
     */
    protected void loadCommentData() {
        if (isInTabPage()) {
            return;
        }
        if ("fc4be23b4e972707f36b8a828a93ba8a".equals(getArguments().getString("cmt_code_generator"))) {
            CommentNavigator.setupSongEntrance(this, containerLayout, getArguments(), backPressListener);
            CommentUtils.putCommentInfo(getArguments().getString("request_hash"),
                    getArguments().getString("request_children_id"), "fc4be23b4e972707f36b8a828a93ba8a");
        } else if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(getArguments().getString("cmt_code_generator"))
        || "94f1792ced1df89aa68a7939eaf2efca".equals(getArguments().getString("cmt_code_generator"))
        || "aiaudioradio".equals(getArguments().getString("cmt_code_generator"))) {
            CommentNavigator.setupCollectionEntrance(this, containerLayout, getArguments(), backPressListener);
        }
        // INVISIBLE, unlike GONE, keeps the layout's height; showEmptyView reads that height and
        // registerWithParent and handleNewComment make it VISIBLE again once comments exist.
        if (containerLayout.getVisibility() == View.VISIBLE) {
            containerLayout.setVisibility(View.INVISIBLE);
        }
        initFloatButton();
    }

    /** Loads the comment list again from its first page through the controller. */
    private void requestCommentList() {
        // Before the controller exists no reload happens.
        if (controller == null) {
            return;
        }
        controller.resetPageIndex();
        controller.loadInitial();
    }

    /**
     * For the aiaudioradio code the loader's extra area is hidden; other codes leave it as it is.
     */
    private void updateAiRadioState() {
        if ("aiaudioradio".equals(getArguments().getString("cmt_code_generator"))) {
            if (commentLoader != null) {
                commentLoader.setExtraVisible(false);
            }
        }
    }

    /**
     * Inflates the tag row container with no parent and adds it as a list header; the row stays
     * GONE until showTopLabelTags finds more than one chip to show.
     */
    protected void isVideoAd() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext())
        .inflate(com.zaltatro.android.remix.R.layout.aa6, null);
        topTagLayout = (CommentTopTagFlowLayout) layout.findViewById(com.zaltatro.android.remix.R.id.ac1);
        topTagLayout.setVisibility(View.GONE);
        topTagLayout.setMaxLine(5);
        listView.addHeaderView(layout);
    }

    /**
     * The footer is refreshed first. A title passed in jump_old_comment_list_title wins; otherwise
     * a count of, say, 25 gives the formatted all-comments string with "25", and a count of 0 or
     * less gives a fixed fallback title.
     */
    @Override
    public void updateTitle() {
        updateFooter();
        if(getTitleDelegate() != null) {
            String title = getArguments().getString("jump_old_comment_list_title");
            if(TextUtils.isEmpty(title)) {
                if(commentCount > 0) {
                    title = String.format(getString(com.zaltatro.common.R.string.kg_song_comment_type_all_string_new),
                            String.valueOf(commentCount));
                } else {
                    title = "评论";
                }
            }
            getTitleDelegate().setTitle((CharSequence) title);
        }

    }

    @Override
    public void setChildrenId(String childrenId) {
        super.setChildrenId(childrenId);
    }

    /**
     * Conditions: diversion enabled in config, not closed in settings, code
     * fc4be23b4e972707f36b8a828a93ba8a, and at least 7 normal comments. Then an entry with
     * specialViewType 14 is placed among the normal comments; the adapter is not notified here.
     */
    @Override
    public void onTabHidden() {
        if (adapter != null && CommentConfig.isDiversionEnabled()
                && !SettingPreferences.getInstance().isDiversionClosed()
                && "fc4be23b4e972707f36b8a828a93ba8a".equals(getArguments().getString("cmt_code_generator"))
                && CollectionUtils.isNotEmpty(adapter.getNormalComments())) {
            if (adapter.getNormalComments().size() >= 7) {
                if (autoInserted || CommentUtils.isAutoInsertEnabled()) {
                    CommentEntity commentEntity = new CommentEntity();
                    commentEntity.specialViewType = 14;
                    autoInserted = true;
                    // Only CommentListAdapter2 can convert the slot to an index past its headers:
                    // slot 6 when a banner is present, 7 otherwise.
                    if (adapter != null && adapter instanceof CommentListAdapter2) {
                        int position = ((CommentListAdapter2) adapter).offsetByHeaders(
                        ((CommentListAdapter2) adapter).getBanner() != null ? 6 : 7);
                        // Math.min keeps the index within the list, so an offset past the end puts
                        // the entry last.
                        int i = Math.min(adapter.getNormalComments().size(), position);
                        adapter.getNormalComments().add(i, commentEntity);
                    }
                }
            }
        }
    }

    /**
     * When a default tag is known but another tag is selected, the title count goes back to the
     * default tag's count so the page title shows the overall total.
     */
    @Override
    public void showPage(CommentResult result, int requestType) {
        super.showPage(result,requestType);
        if (tagEntityMap != null && tagEntityMap.get("default") != null) {
            if (!isDefaultTagSelected()) {
                commentCount = tagEntityMap.get("default").count;
                updateTitle();
            }
        }
        // For request type 1 the exposure tracking is posted so it runs after the list has laid
        // out its rows; any exception is logged so tracking cannot break the page.
        if (requestType == 1) {
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DataCollector.pageInstance().trackExposure(CommentsListFragment.this.listView, 0, 6, 30);
                    } catch (Exception ex) {
                        DebugLog.logError(ex);
                    }
                }
            });
        }
    }

    /**
     * Lets the presenter prepare before each load.
     */
    @Override
    protected void onBeforeLoad() {
        if (commentPresenter != null) {
            commentPresenter.onBeforeLoad();
        }
    }

    /**
     * Pages opened on the old list api ignore tags. A result with a tag selects it and is then
     * cached. With no tag while the default is selected, all tag state is cleared and nothing is
     * cached. Otherwise the requested tag's cache is dropped and the rest redrawn; that redraw can
     * set currentTag back to the default entry, so onResultLoaded may still store the result.
     */
    @Override
    public void onTagSelected(CommentResult result) {
        String api = getArguments().getString("jump_old_comment_list_api");
        if (!TextUtils.isEmpty(api)) {
            return;
        }
        if (result.tag != null) {
            selectTag(result.tag);
        } else if (isDefaultTagSelected()) {
            clearTagSelection();
            return;
        } else if (!isDefaultTagSelected()) {
            String noDataTag = result.requestTopTag;
            removeTagCache(noDataTag);
        }
        onResultLoaded(result);
    }

    /**
     * False when no tag is selected.
     */
    protected boolean isDefaultTagSelected() {
        return (currentTag != null) && ("default".equals(currentTag.type));
    }

    /**
     * Drops both caches and hides both tag rows; topTagLayout must already have been built by
     * isVideoAd since it is used without a null check.
     */
    protected void clearTagSelection() {
        currentTag = null;
        if (tagDataMap != null) {
            tagDataMap.clear();
        }
        if (tagEntityMap != null) {
            tagEntityMap.clear();
        }
        topTagLayout.setVisibility(View.GONE);
        hideNewTopLabels();
    }

    /**
     * Removes the key from both maps, clears the selection and redraws the remaining tags in map
     * order; showTopLabelTags may then pick the default entry as the new selection.
     */
    private void removeTagCache(String noDataTag) {
        tagDataMap.remove(noDataTag);
        tagEntityMap.remove(noDataTag);

        currentTag = null;
        Iterator<Map.Entry<String, CommentTopLabelTagEntity>> it = tagEntityMap.entrySet().iterator();
        ArrayList<CommentTopLabelTagEntity> list = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, CommentTopLabelTagEntity> entry = it.next();
            if (entry != null) {
                CommentTopLabelTagEntity tagEntity = entry.getValue();
                if (tagEntity != null) {
                    list.add(tagEntity);
                }
            }
        }

        showTopLabels(list);
    }

    /**
     * Draws into the header tag row rather than the second row over the empty view.
     */
    private void showTopLabels(ArrayList<CommentTopLabelTagEntity> entityList) {
        showTopLabelTags(entityList, topTagLayout);
    }

    /**
     * Merges the given entities into tagEntityMap, picks a selection, syncs commentCount, then
     * draws one chip per valid entity into the given row. A lone default chip hides the row and
     * clears tag state; otherwise the row is shown and its exposure traced. Both the header row
     * and the second row go through here and so share the same maps and selection.
     */
    protected void showTopLabelTags(ArrayList<CommentTopLabelTagEntity> entityList, ViewGroup topTagAllLayout) {
        String type;
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug(TAG2, "showTopLabelTag-->showTopLabelTag,");
        }
        int paddingWidth = 0;
        int width = 0;
        StringBuilder sb = new StringBuilder();
        List<TagLayoutItem> layoutItemList = new ArrayList<>();
        topTagAllLayout.removeAllViews();
        int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug(TAG2, "showTopLabelTag-->densityDpi=" + densityDpi);
        }
        // At 480 dpi and up the padding is a fixed 16 px; below that it is 7 dp converted, e.g. 14
        // px at density 2. The same value is used for top and bottom padding.
        if (densityDpi >= 480) {
            paddingWidth = 16;
        } else {
            paddingWidth = DisplayUtils.dipToPx(getContext(), 7.0F);
        }
        int paddingHeight = paddingWidth;
        Iterator<CommentTopLabelTagEntity> iterator = entityList.iterator();
        while (iterator.hasNext()) {
            CommentTopLabelTagEntity entity =iterator.next();
            // Entities with no name or a count below 1 are skipped here and in buildTagViews, so
            // they are neither stored nor drawn.
            if (entity != null && !TextUtils.isEmpty(entity.name) && entity.count >= 1) {
                if ("default".equals(entity.type)) {
                    type = "default";
                } else {
                    type = entity.name;
                }
                // For a known key, preCacheCount takes the old count only when data for that key
                // is cached; selectTag compares it with the new count to decide on a reload.
                // Removing before putting moves the key to the end of the map's order.
                if (tagEntityMap.get(type) != null) {
                    if (tagDataMap != null && tagDataMap.get(type) != null) {
                        entity.preCacheCount = tagEntityMap.get(type).count;
                    }
                    tagEntityMap.remove(type);
                    tagEntityMap.put(type, entity);

                } else {
                    if ("default".equals(entity.type)) {
                        // A default-type entity is stored under "default" whatever its name.
                        tagEntityMap.put(entity.type, entity);
                    } else {
                        tagEntityMap.put(entity.name, entity);
                    }

                }
                // When nothing is selected, the first default entry seen becomes the selection.
                if ((currentTag == null) && (tagEntityMap.get("default") != null)) {
                    currentTag = tagEntityMap.get("default");
                }
            }
        }

        // With no selection (no default entry and nothing chosen) nothing is drawn; the row has
        // already been emptied by removeAllViews but keeps its visibility.
        if (currentTag == null) {
            return;
        }

        // Example with the default selected: tag count 120 and commentCount 125 raises the tag to
        // 125, while a tag count of 130 is left alone. With another tag selected, commentCount
        // follows the default's count so the title shows the overall total.
        if ((tagEntityMap.get("default") != null) && (this.commentCount != tagEntityMap.get("default").count)) {
            if (isDefaultTagSelected()) {
                if (tagEntityMap.get("default").count < this.commentCount) {
                    tagEntityMap.get("default").count = commentCount;
                    updateTitle();
                }
            } else {
                this.commentCount = tagEntityMap.get("default").count;
                updateTitle();
            }

        }
        // The widest allowed chip width, used to stretch narrower chips.
        width = buildTagViews(entityList, sb, width, layoutItemList, densityDpi);

        for (CommentsListFragment.TagLayoutItem layoutItem : layoutItemList) {
            if (layoutItem == null) {
                continue;
            }
            // The padding depends on the size of the whole entity list, skipped entries included.
            float padding = getTagPadding(entityList.size(), densityDpi);
            final CommentTopLabelTagEntity tagEntity = layoutItem.entity;


            boolean isSelected = getCurrentTagName().equals(layoutItem.name);
            setTagTextColor((SkinColorTextView)(layoutItem.view.findViewById(com.zaltatro.android.remix.R.id.faa)),(SkinColorTextView)(layoutItem.view.findViewById(com.zaltatro.android.remix.R.id.fab)),isSelected);
            // Narrower chips get half the gap added on each side so every chip reaches the widest
            // width. Example: widest 200, chip 160 with base padding 20 gives 20 + 40/2 = 40 per
            // side, so 120 of text plus 80 of padding makes 200.
            if (width > layoutItem.width) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logDebug(TAG2, "CommentTopLabelTagEntity before-->,maxWidth=" + width + "\twidth=" + layoutItem.width + "\tleftPadding=" + padding);
                }
                padding = (float)((double) padding + (double)(width - layoutItem.width) / 2.0D);
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logDebug(TAG2, "CommentTopLabelTagEntity-->leftpadding=" + padding);
                }
            }

            layoutItem.view.setPadding(Math.round(padding), paddingHeight, Math
                    .round(padding), paddingWidth);

            setViewBackground(layoutItem.view, createTagBackground(isSelected));
            // The entity is kept on the view so refreshTagStyles and the single-chip check below
            // can read it back.
            layoutItem.view.setTag(tagEntity);
            layoutItem.view.setLayoutParams(layoutItem.layoutParams);
            layoutItem.view.setOnClickListener(new View.OnClickListener() {
                public void onViewClick(View v) {
                    selectTag(tagEntity);
                }

                @Override
                public void onClick(View v) {
                    // Click tracking errors are swallowed so the tag still gets selected.
                    try {DataCollector.clickInstance().trackClick(v);} catch (Throwable e) {}
                    onViewClick(v);
                }
            });

            topTagAllLayout.addView(layoutItem.view);
        }

        // When the map holds an entry under the current tag's name, currentTag is pointed at that
        // stored entity.
        if ((this.currentTag != null)
                && (tagEntityMap.get(getFromSource()) != null)) {
            this.currentTag = tagEntityMap.get(getFromSource());
        }

        // A single chip that is the default offers no real filter: the row is hidden, cached
        // default comments are shown, and tag state is cleared. tickFlag is read first because
        // clearing nulls currentTag; if the default was selected, the refresh spinner stops and
        // page one is requested.
        if (topTagAllLayout.getChildCount() == 1 && "default".equals(((CommentTopLabelTagEntity)topTagAllLayout.getChildAt(0).getTag()).type)) {
            topTagAllLayout.setVisibility(View.GONE);
            CommentResult dataResult = tagDataMap.get("default");
            if (dataResult != null && dataResult.commentList != null && dataResult.commentList.size() > 0) {
                showTagComments(dataResult, tagEntityMap.get("default").count);
            }
            boolean tickFlag = isDefaultTagSelected();
            clearTagSelection();
            if (tickFlag) {
                refreshListView.onRefreshComplete();
                requestCommentList();
            }
        } else {
            if (topTagAllLayout.getChildCount() > 0) {
                topTagAllLayout.setVisibility(View.VISIBLE);
                // The builder holds names like "Hot|New|"; cutting at the last "|" gives
                // "Hot|New". Every drawn chip appended a "|", so the index is found whenever the
                // row has children.
                String title = sb.subSequence(0, sb.lastIndexOf("|")).toString();

                    BackgroundServiceUtil.trace(new EasyTraceTask(
                            KGApplication.getContext(),
                            EasyTraceEvent.TOP_TAG_EXPOSE).setSvar1(title).setSvar2(childrenId)
                            .setIvar1(getArguments().getString("cmt_code_generator")));

                // If the default is selected but the adapter is empty, the cached default page
                // fills it.
                if ("default".equals(getCurrentTagType())) {
                    if (adapter.getCount() == 0) {
                        CommentResult dataResult = tagDataMap.get("default");
                        if (dataResult != null && dataResult.commentList != null && dataResult.commentList.size() > 0) {
                            showTagComments(dataResult, tagEntityMap.get("default").count);
                        }
                    }
                }
            } else {
                topTagAllLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * After the superclass ends the refresh, a CommentMainEvent is posted.
     */
    @Override
    public void finishRefresh() {
        super.finishRefresh();
        EventBus.getDefault().post(new CommentMainEvent());
    }

    /**
     * Inflates one chip per valid entity, appends its name and "|" to sb, and shows the count as
     * "(n)" through StringUtils.formatCount. Chip width is the measured name plus count plus twice
     * the tag padding. The returned width is the largest that
     * CommentTopTagFlowLayout.isWidthAllowed accepts, starting from the passed-in width.
     */
    protected int buildTagViews(ArrayList<CommentTopLabelTagEntity> entityList, StringBuilder sb, int width, List<TagLayoutItem> layoutItemList, int densityDpi) {
        for (CommentTopLabelTagEntity entity : entityList) {
            if (entity == null || TextUtils.isEmpty(entity.name) ||  entity.count < 1) {
                continue;
            }

            View layout = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.id,
                    null);
            SkinColorTextView tagName = (SkinColorTextView) layout.findViewById(com.zaltatro.android.remix.R.id.faa);
            SkinColorTextView tagCount = (SkinColorTextView) layout.findViewById(com.zaltatro.android.remix.R.id.fab);
            final StringBuilder countNum = new StringBuilder();

            sb.append(entity.name);
            sb.append("|");

            tagName.setText(entity.name);
            countNum.append("(");
            countNum.append(StringUtils.formatCount(entity.count));
            countNum.append(")");
            tagCount.setText(countNum.toString());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DisplayUtils.dipToPx(getContext(),5f);
            layoutParams.topMargin = DisplayUtils.dipToPx(getContext(),11f);

            // Text sizes are set before measureText so the widths are measured at the final 13 and
            // 10 dip sizes.
            setupSingleLine(tagName);
            tagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            setupSingleLine(tagCount);
            tagCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

            int childWidth = (int)(tagName.getPaint().measureText(entity.name) +
                    tagCount.getPaint().measureText(countNum.toString()) + (getTagPadding(entityList.size(), densityDpi)) * 2);
            layoutItemList.add(new CommentsListFragment.TagLayoutItem(layout, childWidth, entity.name, entity.count, entity, layoutParams));

            if (childWidth > width && CommentTopTagFlowLayout.isWidthAllowed(childWidth)) {
                width = childWidth;
            }
        }
        return width;
    }

    /**
     * Horizontal padding in dp chosen by tag count, then converted to px. Two tags get 30; three
     * get 16 at 480 dpi and up, else 21; five or six get 25 when density is at most 2.5 and
     * densityDpi is exactly 400, else 20; all other counts get 10. When the screen width is 480 or
     * less, three, five and six tags stay at 10. Example: two tags at density 3 gives 90 px.
     */
    protected int getTagPadding(int count, int densityDpi) {
        boolean is4p7 = DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) <= 480 ? true : false;
        int padding = 10;

        switch (count) {
            case 2:
                padding = 30;
                break;
            case 3:
                if (!is4p7) {
                    if (densityDpi >= 480) {
                        padding = 16;
                    } else {
                        padding = 21;
                    }

                }
                break;
            case 4:
                break;
            case 5:
                if (!is4p7) {
                    if ((getContext().getResources().getDisplayMetrics().density <= 2.5D)
                        && (densityDpi == 400)) {
                        padding = 25;
                    } else {
                        padding = 20;
                    }

                }
                break;
            case 6:
                if (!is4p7) {
                    if ((getContext().getResources().getDisplayMetrics().density <= 2.5D)
                        && (densityDpi == 400)) {
                        padding = 25;
                    } else {
                        padding = 20;
                    }

                }
                break;
        }

        return DisplayUtils.dipToPx((Context) getContext(), (float) padding);

    }

    /**
     * The selection and scroll position are stored before the offline check, which returns when
     * the tag has no cache and there is no network. Cached data is shown straight away and
     * reloaded when counts changed since caching: for the default only when preCacheCount is at
     * most 20 (15 and 18 reloads, 40 and 45 keeps the cache), for other tags on any change.
     * Without a cache, page one is requested. tagEntity must be non-null.
     */
    protected void selectTag(CommentTopLabelTagEntity tagEntity) {

        // The second row over the empty view is hidden since the list itself is about to change.
        hideNewTopLabels();
        this.currentTag = tagEntity;
        this.currentTag.mFirstVisiblePosition = listView.getFirstVisiblePosition();
        String tagName = ("default".equals(tagEntity.type)) ? "default" : tagEntity.name;

        if ((tagDataMap != null) && (tagDataMap.get(tagName) == null)
                && (!DisplayUtils.isNetworkConnected(getActivity()))) {
            return;
        }
        // Chip colors are updated to the new selection before any data arrives.
        refreshTagStyles(false);

        CommentResult dataResult;
        if (tagDataMap != null) {
            dataResult = tagDataMap.get(tagName);
            if ((dataResult != null) && (dataResult.commentList != null)
                    && (dataResult.commentList.size() > 0)) {
                loadTagEntries(dataResult);
                if ((tagEntity.preCacheCount != tagEntity.count)
                        && (tagEntity.preCacheCount > 0)
                        && (tagEntity.count > 0)) {
                    if ("default".equals(currentTag.type)) {
                        if (tagEntity.preCacheCount <= 20) {
                            requestCommentList();
                        }
                    } else {
                        requestCommentList();
                    }
                }

            } else {
                requestCommentList();
            }
        } else {
            requestCommentList();
        }

        BackgroundServiceUtil.trace(new TagClickTraceTask(KGApplication.getContext(),
                EasyTraceEvent.TOP_TAG_CLICK).setSvar1(tagEntity.name).setSvar2(childrenId)
                .setIvar1(getArguments().getString("cmt_code_generator")));
    }

    /**
     * One line, cut with an ellipsis at the end, and no font padding, so measured text widths
     * match the drawn chip.
     */
    protected void setupSingleLine(TextView view) {
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setIncludeFontPadding(false);
    }

    /**
     * The selected chip uses the headline color; others use the primary text color with 153 passed
     * as the alpha.
     */
    protected void setTagTextColor(SkinColorTextView tagName, SkinColorTextView tagCount, boolean isSelected) {
        int color;
        if (isSelected) {
            color = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        } else {
            color = CommentSkinColors.getSkinColorWithAlpha(SkinColorType.PRIMARY_TEXT,153);
        }
        tagName.setColors(color,color);
        tagCount.setColors(color,color);
    }

    /**
     * Returns "" when nothing is selected, so equals checks on the result need no null check.
     */
    protected String getCurrentTagType() {
        String type = "";
        if (currentTag != null) {
            type = currentTag.type;
        }
        return type;
    }

    /**
     * Sets the total before loading so updateTitle inside loadTagEntries shows it.
     */
    protected void showTagComments(CommentResult dataResult, int totalCount) {
        this.commentCount = totalCount;
        loadTagEntries(dataResult);
    }

    /**
     * If the adapter is empty or the empty icon shows, registerWithParent runs first so the list
     * takes over from the empty state. Both comment lists are then replaced with the cached ones,
     * the list scrolls to the top, and the controller's load-more state and page index are set to
     * the cache's so loading more continues after the cached page. totalCount must parse as an
     * int.
     */
    private void loadTagEntries(CommentResult dataResult) {
        if ((adapter.isEmpty()) || (localIconView.getVisibility() == View.VISIBLE)) {
            registerWithParent();
        }
        adapter.getNormalComments().clear();
        adapter.getHotComments().clear();
        adapter.addHotComments(dataResult.hotCommentList);
        adapter.getNormalComments().addAll(dataResult.commentList);

        adapter.setTotalCount(Integer.parseInt(dataResult.totalCount));
        updateTitle();
        adapter.notifyDataChanged();

        listView.setSelection(0);
        controller.setLoadMoreState(dataResult.getLoadMoreState());
        controller.setPageIndex(dataResult.page);
    }

    /**
     * The current tag name serves as the source field in traces, or "" without a tag.
     */
    @Override
    protected String getFromSource() {
        return getCurrentTagName();
    }

    /**
     * Chip colors are re-applied so they follow the new skin.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        refreshTagStyles(false);
    }

    /**
     * With resetToDefault, the default-type tag is highlighted. Otherwise a tag is highlighted
     * when the current tag name equals its name.
     */
    protected void refreshTagStyles(boolean resetToDefault) {
        boolean isSelected = false;
        int count = topTagLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View childView = topTagLayout.getChildAt(i);
            SkinColorTextView tagName = (SkinColorTextView) childView.findViewById(com.zaltatro.android.remix.R.id.faa);
            SkinColorTextView tagCount = (SkinColorTextView) childView.findViewById(com.zaltatro.android.remix.R.id.fab);

            CommentTopLabelTagEntity localTagInfo = (CommentTopLabelTagEntity) childView
                    .getTag();

            if (resetToDefault) {
                isSelected = "default".equals(localTagInfo.type);

            } else {
                isSelected = getCurrentTagName().equals(localTagInfo.name);
            }

            setTagTextColor(tagName, tagCount, isSelected);
            setViewBackground(childView, createTagBackground(isSelected));

        }
    }

    protected void setViewBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Builds a new drawable on each call with a 15 dp radius: selected chips use the widget color
     * at 0.08 alpha, others the line color at 0.06, then wrapped in a selector.
     */
    protected Drawable createTagBackground(boolean isSelected) {
        GradientDrawable normalDrawable = new GradientDrawable();
        new GradientDrawable();
        int round = DisplayUtils.dipToPx(getContext(), 15.0F);
        if (isSelected) {
            normalDrawable.setCornerRadius(round);
            normalDrawable.setColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance()
                    .getColor(SkinColorType.COMMON_WIDGET), 0.08F));

        } else {
            normalDrawable.setCornerRadius(round);
            normalDrawable.setColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance()
                    .getColor(SkinColorType.BOLD_LINE), 0.06F));
        }
        return DrawableUtils.createSelector(normalDrawable, null);
    }

    /**
     * Callers get the live selection, or null.
     */
    @Override
    public CommentTopLabelTagEntity getTopLabelTag() {
        return currentTag;
    }

    /**
     * Drops the adapter's cache and selected entity and redraws.
     */
    @Override
    public void clearState() {
        adapter.clearCache();
        adapter.clearSelectedEntity();
        adapter.notifyDataChanged();
    }


    /**
     * createAdapter2 lets subclasses supply their own adapter. The popup helper is set only when
     * the adapter has none. A GIF picked in the search dialog is applied one second later, and
     * only if the page is still alive: in music-zone mode to the tab parent's panel, otherwise to
     * commentLoader, opening the input after 300 ms. Without a root view the pick is dropped.
     */
    @Override
    protected void createAdapter() {
        CommentListAdapter adapterTemp = createAdapter2();
        adapter = adapterTemp;
        adapter.setFilterText(getArguments().getString("cmt_code_generator"));
        if (adapter.getCommentHelper() == null) {
            adapter.setCommentHelper(popupHelper);
        }
        adapterTemp.setGifSearchListener(new GifSearchDialog.ActionListener() {
            @Override
            public void onImageSelected(final CommentContentEntity.ImagesBean imagesBean) {
                View rootViewDiaolog = getView();
                if (rootViewDiaolog != null) {
                    rootViewDiaolog.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAlive()) {
                                if (DebugLog.enabled) {
                                    DebugLog.logDebug("GifCommonKeywordMgr", "setupGifCommentImag  页面已经退出");
                                }
                                return;
                            }
                            // The dynamic url is passed for both url arguments.
                            GifCommentSelectImgEntity selectImgEntity = new GifCommentSelectImgEntity(imagesBean.getUrlDynamic(),imagesBean.getUrlDynamic(), imagesBean.getWidth(), imagesBean.getHeight());
                            if ((isMusicZoneMode())) {
                                CommentKeyboardDelegate delegate = ((AbsCommentTabMainFragment) getParentFragment()).commentPanel;
                                delegate.setGifImage(selectImgEntity);
                                delegate.showInputDelayed(300L);
                            } else {
                                commentLoader.setGifImage(selectImgEntity);
                                commentLoader.showInputDelayed(300L);
                            }

                        }
                    }, 1000L);
                }

            }
        });
        setupAdapterListeners();
    }

    /**
     * Hook for subclasses; the default adapter also receives the list and menu listener.
     */
    protected CommentListAdapter createAdapter2() {
        return new CommentListAdapter2(this, listView, menuListener);
    }

    /**
     * The loader gets the hash, c1, name and comment id, plus the page's code. A timestamp is set
     * only for a positive albumAudioId and a request id only for a non-empty commentListExId.
     */
    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment commentsFragment, String lastHotFlag, String c1, String c2) {
        AllCommentsListLoader loader = new AllCommentsListLoader(this, requestHash, c1, childrenName, commentId);
        loader.setModuleCode(getArguments().getString("cmt_code_generator"));
        if (albumAudioId > 0L) {
            loader.setTimestamp(albumAudioId);
        }
        if (!TextUtils.isEmpty(commentListExId)) {
            loader.setRequestId(commentListExId);
        }
        return loader;
    }

    /**
     * Traces a like or unlike with the type label of the entity's own code and its exposure data.
     */
    @Override
    public void onReportResult(boolean isDoLike, CommentEntity entity) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication
                .getContext(), isDoLike ? EasyTraceEvent.COMMENT_LIKE : EasyTraceEvent.COMMENT_UNLIKE).setSty(
                CommentStatUtil.getSongTypeLabel(entity.moduleCode)).setAbsSvar5(entity.buildItemExposeFormatedData(true)));

    }

    /**
     * Traces an item action with the entity's type label and exposure data.
     */
    @Override
    public void traceItemAction(CommentEntity entity) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication
                .getContext(), EasyTraceEvent.COMMENT_ITEM_EVENT).setSty(
                CommentStatUtil.getSongTypeLabel(entity.moduleCode)).setAbsSvar5(entity.buildItemExposeFormatedData(true)));
    }

    /**
     * Traces a menu action with no details from the entity.
     */
    @Override
    public void traceMenuAction(CommentEntity entity) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication
                .getContext(), EasyTraceEvent.COMMENT_MENU_EVENT));
    }

    /**
     * Traces a list action labelled by the page's code.
     */
    @Override
    public void traceListAction() {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication
                .getContext(), EasyTraceEvent.COMMENT_LIST_EVENT).setSty(
                CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator"))));
    }

    /**
     * Bumps the cached count for requestHash by one, posts a CommentCountEvent with type 1, then a
     * BillCommentEvent marked as posted. handleNewComment sets commentCount before calling this,
     * so the event carries the new total.
     */
    @Override
    protected void onCommentPosted(CommentEntity resultEntity, int errorCode, String message) {
        CommentCountCache.getInstance().put(requestHash, CommentCountCache.getInstance().getCount(requestHash) + 1);
        EventBus.getDefault().post(new CommentCountEvent(requestHash, 0L, 1));
        postCommentCountEvent();
    }

    /**
     * The bill event carries the code, childrenId and current commentCount.
     */
    private void postCommentCountEvent() {
        BillCommentEvent billCommentEvent = new BillCommentEvent(getArguments().getString("cmt_code_generator"),childrenId);
        billCommentEvent.setCount(commentCount);
        billCommentEvent.setPosted(true);
        EventBus.getDefault().post(billCommentEvent);
    }

    /**
     * First strips the comment from all tag caches, then lowers the cached count by one and posts
     * type 2 and a BillCommentEvent that is not marked as posted.
     */
    @Override
    protected void onCommentDeleted(CommentEntity entity) {
        onRecommendExcellent(entity);
        CommentCountCache.getInstance().put(requestHash, CommentCountCache.getInstance().getCount(requestHash) - 1);
        EventBus.getDefault().post(new CommentCountEvent(requestHash, 0L, 2));

        BillCommentEvent billCommentEvent = new BillCommentEvent(getArguments().getString("cmt_code_generator"),childrenId);
        billCommentEvent.setCount(commentCount);
        EventBus.getDefault().post(billCommentEvent);
    }

    /**
     * Removes only the first entry whose commentId matches, per TextUtils.equals, and returns true
     * then; a null or empty list or a null entity gives false.
     */
    public boolean removeCommentFromList(List<CommentEntity> list, CommentEntity entity) {
        if ((CollectionUtils.isNotEmpty(list)) && (entity != null)) {
            Iterator<CommentEntity> it = list.iterator();
            while (it.hasNext()) {
                CommentEntity temp = it.next();
                if (temp != null) {
                    if (TextUtils.equals(temp.commentId, entity.commentId)) {
                        it.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs only with a tag selected. For each cached tag the comment is taken out of its normal
     * list, its hot list and the adapter's hot list; when found in the normal list, the cache
     * total and the tag count each drop by one, e.g. "3" to "2". A cache at zero is removed
     * through the iterator, a tag at zero leaves tagEntityMap and clears the selection if it was
     * current. The chips are redrawn afterwards.
     */
    private void onRecommendExcellent(CommentEntity entity) {
        if (currentTag != null) {
            long currentTime = System.currentTimeMillis();
            Iterator<Map.Entry<String, CommentResult>> it = tagDataMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, CommentResult> entry = it.next();
                if (entity == null) {
                    continue;
                }
                String key = entry.getKey();
                CommentResult value = entry.getValue();
                if (value != null && value.commentList != null) {
                    boolean result =  removeCommentFromList(value.commentList, entity);
                    removeCommentFromList(value.hotCommentList, entity);
                    removeCommentFromList(adapter.getHotComments(), entity);
                    if (result) {
                        value.totalCount = String.valueOf(Integer.valueOf(value.totalCount).intValue() - 1);
                        if (Integer.valueOf(value.totalCount).intValue() <= 0) {
                            it.remove();
                        }

                        CommentTopLabelTagEntity tagEntity = tagEntityMap.get(key);
                        tagEntity.count -= 1;
                        if (tagEntity.count <= 0) {
                            tagEntityMap.remove(key);
                            if (key.equals(getCurrentTagName())) {
                                currentTag = null;
                            }

                        }

                    }

                }
            }

            if (DebugLog.isDebugEnabled()) {
                DebugLog.logDebug(TAG2, "deleteTagCache-->,totalTime=" + (System.currentTimeMillis() - currentTime));
            }
            showTagsFromMap(tagEntityMap);
        }
    }

    /**
     * Returns "" when nothing is selected, so equals calls on it are safe.
     */
    protected String getCurrentTagName() {
        String str = "";
        if (currentTag != null) {
            str = currentTag.name;
        }
        return str;
    }

    /**
     * Offline, the singer name view is hidden and the controller marked as loading more, and no
     * request is made.
     */
    @Override
    public void loadMoreData() {
        if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
            if (singerNameView != null) {
                singerNameView.setVisibility(View.GONE);
            }
            if (controller != null) {
                controller.setLoadingMore(true);
            }
            return;
        }
        super.loadMoreData();
    }

    @Override
    protected void onCommentReply(CommentEntity entry, String reply) {
        openCommentDetail(entry, reply);
    }

    /**
     * Nothing is traced when the page has no code.
     */
    @Override
    protected void traceEntryShow(CommentEntity entity) {
        String svar0 = getArguments().getString("cmt_code_generator");
        if(svar0==null){
            return;
        }
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.ENTRY_SHOW);
        easyTraceTask.setSvar1(getString(com.zaltatro.android.remix.R.string.k3));
        easyTraceTask.setSty(CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")));
        BackgroundServiceUtil.trace(easyTraceTask);
    }

    /**
     * The back listener is dropped so the navigator can no longer call into this page. A stay
     * record still open for this page tag means no end followed the last start, which is reported
     * with the device model and maker.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isMusicZoneMode() && commentFeature != null) {
            commentFeature.onDestroy();
        }
        backPressListener = null;
        if(StatIntervalManager.getInstance().hasRecord(getPageTag())){
            if(DebugLog.enabled) {
                DebugLog.logDebug("ephbonyi","comment time stat error");
            }
            CommentErrorReporter.reportError(11530654,"Device info "+ Build.MODEL + "-" + Build.MANUFACTURER);
        }
    }

    /**
     * Caches a result under its requestTopTag, "default" when empty. It is ignored when there is
     * neither a selection nor a result tag, or neither a list nor a tag. A new key stores the
     * result as is. For a known key, non-null entries replace the cached list on page 1 and are
     * appended on later pages (cached page 1 with 20 plus page 2 with 20 gives 40), page and total
     * follow the result, and the hot list is replaced only when non-empty.
     */
    @Override
    public void onResultLoaded(CommentResult result) {
        if ((currentTag == null) && (result.tag == null)) {
            return;
        }
        if ((result.commentList == null) && (result.tag == null)) {
            return;
        }
        if (TextUtils.isEmpty(result.requestTopTag)) {
            result.requestTopTag = "default";
        }
        CommentResult dataResult = tagDataMap.get(result.requestTopTag);
        if (dataResult == null) {
            tagDataMap.put(result.requestTopTag, result);
        } else {
            if (result.commentList != null) {
                ArrayList<CommentEntity> arrayList = new ArrayList<>();
                Iterator<CommentEntity> itera = result.commentList.iterator();
                while (itera.hasNext()) {
                    CommentEntity commentEntity = itera.next();
                    if (commentEntity == null) {
                        continue;
                    }
                    arrayList.add(commentEntity);
                }
                // An all-null page leaves the cached list as it was while page and total still
                // update.
                if (arrayList.size() > 0) {
                    if (result.page != 1) {
                        dataResult.commentList.addAll(arrayList);
                    } else {
                        dataResult.commentList = arrayList;
                    }
                }
                dataResult.page = result.page;
                dataResult.totalCount = result.totalCount;
                if (CollectionUtils.isNotEmpty(result.hotCommentList)) {
                    dataResult.hotCommentList = result.hotCommentList;
                }

            } else if (result.commentList == null && result.tag != null) {
                removeTagCache(result.requestTopTag);
                return;
            }
        }
        updateTitle();
    }

    /**
     * In music-zone mode the panel comes from the tab parent, otherwise from commentLoader; null
     * when neither exists.
     */
    protected CommentInputController getReplyPanel() {
        if (isMusicZoneMode()) {
            CommentKeyboardDelegate delegate = ((AbsCommentTabMainFragment) getParentFragment()).commentPanel;
            if (delegate != null) {
                return delegate.getCommentsPanel(this);
            }
        } else if (commentLoader != null) {
            return commentLoader.getCommentsPanel(this);
        }
        return null;
    }

    /** A reply went into the open reply panel: the input closes as after a list comment. */
    protected void onPanelReplyPosted() {
        hideInput();
    }

    /**
     * True only while the panel shows a single comment's replies.
     */
    public boolean hasReplyPanel() {
        CommentInputController panel = getReplyPanel();
        return panel != null && panel.getDetailMode();

    }

    /**
     * Only in detail mode with a current comment: the new entry is marked as a list reply, the
     * shown comment's replyCount rises by one and the converted reply is put first in its replies,
     * creating the list when there was none.
     */
    public void addReplyToPanel(CommentEntity commentEntity) {
        CommentInputController panel = getReplyPanel();
        if (commentEntity != null
                && (panel != null && panel.getDetailMode()) &&
                (panel.getCurrentEntity() != null)) {
            commentEntity.isListReplyMode = true;
            CommentEntity entity = panel.getCurrentEntity();
            entity.replyCount += 1;
            CmtReplyEntity reply = CommentDataHelper.toReplyEntity(commentEntity);
            if (CollectionUtils.isNotEmpty(entity.getReplies())) {
                entity.getReplies().add(0, reply);
            } else {
                ArrayList<CmtReplyEntity> replies = new ArrayList<>();
                replies.add(reply);
                entity.setReplies(replies);
            }
            adapter.notifyDataChanged();
        }
    }

    /**
     * Order of paths: a task reward tip on success; then the reply panel path; then music-zone
     * mode, which tells the tab parent and defers to the superclass; then, with no tag, the
     * superclass; else the tagged path below. A null result counts as a failure with message ""
     * and type 0.
     */
    @Override
    public void handleNewComment(CommentEntity entity, boolean bdefaultdata, CommentResult dataResult, int requestErrorCode, String requestErrorMessage) {
        if (dataResult != null && dataResult.hasTaskReward() && dataResult.isSuccess() && entity != null) {
            TaskTipManager.checkAndTip(this, 1, entity.commentId,
                    entity.getSpecialChildId());
        }
        int msgType;
        boolean isShared;
        String kMsg;
        if (dataResult != null) {
            msgType = dataResult.msgtype;
            isShared = dataResult.isSuccess();
            kMsg = dataResult.message;
        } else {
            kMsg = "";
            msgType = 0;
            isShared = false;
        }
        // In the panel the new comment becomes a reply; on failure only the tip is shown and the
        // input stays open.
        if (hasReplyPanel()) {
            showPublishTip(entity, bdefaultdata, dataResult);
            if (!isShared) {
                return;
            }
            addReplyToPanel(entity);
            onPublishResult(isShared);
            onPanelReplyPosted();
            return;
        }
        if (isMusicZoneMode()) {
            if (isShared) {
                ((AbsCommentTabMainFragment)getParentFragment()).onCommentAdded();

            }
            super.handleNewComment(entity, bdefaultdata, dataResult, requestErrorCode, requestErrorMessage);
            traceKtvOpus(isShared, msgType, entity);
            return;
        }
        // 4 is View.INVISIBLE, the state loadCommentData leaves the container in.
        if (4 == containerLayout.getVisibility()) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        // From here on entity must be non-null.
        entity.setUpdateState(KGApplication.getContext().getString(com.zaltatro.common.R.string.comment_update_state_post));
        if (currentTag == null) {
            super.handleNewComment(entity, bdefaultdata, dataResult, requestErrorCode, requestErrorMessage);
        } else {
            showPublishTip(entity, bdefaultdata, dataResult);
            if ((entity.getCmtPlaylist() != null) && isShared) {
                EventBus.getDefault().post(new SelectionEvent(null, 1));
            }

            // A comment by the current user scrolls to the top and starts a refresh, whether or
            // not the post succeeded.
            if (CommentsFragment.isOwnComment(entity)) {
                refreshListView.setSelection(0);
                refreshListView.setRefreshing();
            }
            if (!isShared) {
                return;
            }
            tracePublish(entity);
            CommentResult result = tagDataMap.get("default");
            if (result != null && result.commentList != null) {
                CommentTopLabelTagEntity labelEntity = tagEntityMap.get("default");
                // Text-only comments, and comments whose first image has mark 2 or 6, go first in
                // the default cache with total and tag count raised by one; other image comments
                // are left out of it but the rest of the path still runs.
                if ((!entity.isContentContainImg()) || (entity.getCmtImageEntities().get(0).getMark() == 2) || (entity.getCmtImageEntities().get(0).getMark() == 6)) {
                    result.commentList.add(0, entity);
                    result.totalCount = String.valueOf(Integer.valueOf(result.totalCount).intValue() + 1);
                    labelEntity.count += 1;
                }
                // Chips are redrawn with the new counts, then the default becomes the selection.
                showTagsFromMap(tagEntityMap);
                currentTag = labelEntity;
                if (adapter.isEmpty()) {
                    registerWithParent();
                }
                // The publish result is shown for non-playlist comments, and for playlist shares
                // that succeeded with any message other than one fixed server text.
                if (entity.getCmtPlaylist() == null || isShared && !TextUtils.equals(kMsg,
                        "该歌单已经分享过了，给大家分享些不同的歌单吧。")) {
                    onPublishResult(isShared);
                }
                traceKtvOpus(isShared, msgType, entity);
                adapter.getNormalComments().clear();
                adapter.getHotComments().clear();
                adapter.addHotComments(result.hotCommentList);
                adapter.getNormalComments().addAll(result.commentList);
                // commentCount is taken from the cache total before onCommentPosted so its events
                // carry the new total.
                this.commentCount = Integer.valueOf(result.totalCount);
                adapter.setTotalCount(this.commentCount);
                updateTitle();
                onCommentPosted(entity, requestErrorCode, requestErrorMessage);
                adapter.notifyDataChanged();
                commentLoader.clearInput();
                listView.setSelection(getInsertPosition());
                controller.setLoadMoreState(result.getLoadMoreState());
                controller.setPageIndex(result.page);
                // With true the default chip is highlighted, matching the switch to the default
                // selection.
                refreshTagStyles(true);
            }
        }
        // After 500 ms an idle scroll state (0) is sent to the exposure tracker so rows shifted by
        // the insert get reported.
        if (listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getScrollListener() != null) {
                        getScrollListener().onScrollStateChanged(getListView(),0);
                    }
                }
            },500L);
        }
    }

    /**
     * The weight list labels and api from the result are copied onto the adapter, and the ready
     * flag is set after them.
     */
    @Override
    public void onDataLoaded(CommentResult result) {
        super.onDataLoaded(result);
        ((CommentListAdapter)adapter).footerText = result.weightListTopLabel;
        ((CommentListAdapter)adapter).headerText = result.weightListFullLabel;
        ((CommentListAdapter)adapter).footerHint = result.weightListFullApi;
        ((CommentListAdapter)adapter).weightLabelsReady = true;
    }

    /**
     * Only entries with a positive count are redrawn; when none remain, the row is left as it was.
     */
    private void showTagsFromMap(LinkedHashMap<String, CommentTopLabelTagEntity> tagEntityMap) {
        Set<Map.Entry<String, CommentTopLabelTagEntity>> entrySet = tagEntityMap.entrySet();
        ArrayList<CommentTopLabelTagEntity> list = new ArrayList<>();
        for (Map.Entry<String, CommentTopLabelTagEntity> entry : entrySet) {
            if (entry != null) {
                CommentTopLabelTagEntity tagEntity = entry.getValue();
                if (tagEntity != null && tagEntity.count > 0) {
                    list.add(tagEntity);
                }
            }
        }

        if (list.size() > 0) {
            showTopLabels(list);
        }

    }

    /**
     * An entry without a comment id only shows a toast and reports an error code. Replies open in
     * the panel when config allows it, the keyboard is wanted, the entry's code supports it, this
     * is not an embedded list and from is neither 2 nor 3; otherwise the detail page opens. Both
     * paths trace the click and the comment show.
     */
    public void openCommentDetail(CommentEntity entry, int from) {
        if (entry == null || TextUtils.isEmpty(entry.commentId)) {
            ToastUtils.showToastRes(KGApplication.getContext(), com.zaltatro.common.R.string.kg_song_comment_prohibited_action);
            CommentErrorReporter.reportErrorCode(11297281);
            return;
        }
        boolean ispanelMode = this instanceof EmbeddedCommentListFragment;
        boolean isKeyboard = true;
        // Hot list pages opened without the keyboard flag (default 0) go to the detail page.
        if (this instanceof CommentHotListFragment && getArguments() != null
                && getArguments().getInt("key_jump_old_comment_list_with_keyboard", 0) == 0) {
            isKeyboard = false;
        }
        if (CommentConfig.isPanelReplyEnabled() && isKeyboard && CommentUtils.isPanelReplySupported(entry.moduleCode) && !ispanelMode && from != 2 && from != 3) {
            // A true result means login is required, so nothing opens.
            if (checkLogin(Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_replying), "评论")) {
                return;
            }
            int index = findCommentPosition(entry);
            if (index != -1) {
                // The list index is shifted by the header count so the comment lands at the top of
                // the view.
                listView.setSelectionFromTop(index + listView.getHeaderViewsCount(), 0);
            }
            if (isMusicZoneMode()) {
                ((AbsCommentTabMainFragment)getParentFragment()).commentPanel
                .getCommentsPanel(this).toggleDetail(true, entry);
            } else {
                if (commentLoader != null) {
                    commentLoader.getCommentsPanel(this).toggleDetail(true, entry);
                }
            }
        } else {
            // These keys are written into this page's own arguments bundle, which is then passed
            // on.
            Bundle bundle = getArguments();
            bundle.putInt("show_first_item", from);
            bundle.putString("page_cli_source_key", getCliSource());
            bundle.putInt("auto_play_banner_music", 0);
            // The entry's own code and children id win; the page code and the controller's source
            // are the fallbacks.
            CommentDetailFragment.startDetail(!TextUtils.isEmpty(entry.moduleCode) ? entry.moduleCode : getArguments().getString("cmt_code_generator"),
                    this, entry, fromType,
                    entry.hash,
                    entry.special_child_name,
                    !TextUtils.isEmpty(entry.childrenId) ? entry.childrenId : controller.getCommentSource(),
                    getArguments(),
                    true);

        }
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.COMMENT_DETAIL_CLICK).setSty(
                CommentStatUtil.getSongTypeLabel(entry.moduleCode)).setSvar1(
                from == 1 ? "查看全部n条回复" : "消息体").setSvar2(entry.getTypeStr()).setFo(getFromSource()));

        traceCommentShow(entry);
    }

    /** The user chose to reply to a comment (its input opened): the tap is traced. */
    protected void onReplyClick() {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.COMMENT_REPLY_USER_CLICK).setFo(getFromSource()));
    }

    /**
     * Action clicks open the detail with the view type as the from value; item clicks open a web
     * page only when the entry has a jump url.
     */
    public void setupAdapterListeners() {
        if (adapter == null) {
            return;
        }
        ((CommentListAdapter)adapter).setActionListener(new CommentListAdapter.ActionListener() {
            @Override
            public void onActionClick(CommentEntity entity, int viewType) {
                openCommentDetail(entity, viewType);
            }
        });
        ((CommentListAdapter)adapter).setItemListener(new CommentListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CommentEntity entity) {
                if (entity == null || entity.getJumpInfo() == null || TextUtils.isEmpty(entity.getJumpInfo().getUrl())) {
                    return;
                }
                CommentUtils.openWebPage(CommentsListFragment.this, entity.getJumpInfo().getUrl());
            }
        });

    }

    /**
     * The trace label depends on whether the more control or the body was opened.
     */
    @Override
    protected void onContentOpened(CommentEntity entity, boolean more) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.COMMENT_DETAIL_CLICK).setSty(
                CommentStatUtil.getSongTypeLabel(entity.moduleCode)).setSvar1(
                more ? "回复btn" : "消息体").setSvar2(entity.getTypeStr()).setFo(getFromSource()));
        traceCommentShow(entity);
    }

    /**
     * The posted event also reaches onEventMainThread(CommentPostedEvent) on this page, which
     * refreshes the item.
     */
    @Override
    protected void onLikeChanged(CommentEntity entity, boolean more) {
        EventBus.getDefault().post(new CommentPostedEvent(entity));
    }

    /**
     * Acts only when this page is on top, so pages underneath ignore the click. Types h5, h5ugc
     * and subject map to 0, 1 and 2; any other type maps to -1 and opens nothing, though the click
     * is still traced. getType() must be non-null because a switch on a null String throws
     * NullPointerException, and getAdLabels must return at least two labels.
     */
    public void onEventMainThread(CmtDynamicAd cmtDynamicAd) {
        AbsFrameworkFragment  delegateFragment = getCurrentFragment();
        if (delegateFragment != null && delegateFragment == this) {
            String[] labels = CommentStatUtil.getAdLabels(cmtDynamicAd);
            BackgroundServiceUtil.trace(new StatisticsEvent(getContext(),
                    EasyTraceEvent.DYNAMIC_AD_CLICK).setSvar1(labels[0]).setSvar2(labels[1]).setFo("全部评论页"));
            String type = cmtDynamicAd.getType();
            int index = -1;
            switch (type) {
                case "h5":
                    index = 0;
                    break;
                case "h5ugc":
                    index = 1;
                    break;
                case "subject":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    String url = cmtDynamicAd.getLink();
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", url);
                    FragmentLauncher.startFragment(CommentWebFragment.class, bundle);
                    break;
                case 1:
                    String ugcUrl = cmtDynamicAd.getLink();
                    Bundle webBundle = new Bundle();
                    webBundle.putString("web_url", ugcUrl);
                    // This web page is opened without menu, playing bar or title menu.
                    webBundle.putBoolean("felxo_fragment_has_menu", false);
                    webBundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    webBundle.putBoolean("felxo_fragment_has_title_menu", false);
                    webBundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
                    FragmentLauncher.startFragment(SongTagsWebFragment.class, webBundle);
                    break;
                case 2:
                    String topicUrl = cmtDynamicAd.getTopic();
                    // A subject without a topic opens nothing.
                    if (!TextUtils.isEmpty(topicUrl)) {
                        NavigationUtils.startTopicMainFragment(this, "全部评论页进入", topicUrl, getArguments().getString("request_children_name"), getArguments().getString("request_hash"),
                                getArguments().getString("request_children_id"), getArguments().getString("cmt_code_generator"),
                                String.valueOf(albumAudioId));
                    }
                    break;
            }



        }
    }

    /**
     * Events for another children id are ignored; the id to match is the controller's source, or
     * childrenId without a controller. A pageSize of 1 with a pageNo other than 2 is handled as an
     * added comment; otherwise, if the adapter holds the entity, it is handled as a removal.
     * isInTab means no tag or the default is selected, and only then do the visible list, counts
     * and header data change.
     */
    public void onEventMainThread(final CommentWrapper cmtResponse) {
        if (cmtResponse == null || cmtResponse.entity == null) {
            return;
        }
        String strHash = controller != null ? controller.getCommentSource() : childrenId;
        if (!TextUtils.isEmpty(cmtResponse.entity.childrenId) && !cmtResponse.entity.childrenId.equals(strHash)) {
            return;
        }
        adapter.updateItem(cmtResponse.entity);
        CommentResult defaultResult = tagDataMap.get("default");
        boolean isInTab =  "default".equals(getCurrentTagName()) ||  TextUtils.isEmpty(getCurrentTagName()) ;
        if (cmtResponse.pageSize == 1) {
            if (cmtResponse.pageNo != 2) {
                if (defaultResult != null && defaultResult.commentList != null) {
                    defaultResult.commentList.add(0, cmtResponse.copyWithNewId());
                    defaultResult.totalCount = String.valueOf(Integer.valueOf(defaultResult.totalCount).intValue() + 1);
                }

                // Added comments are put into the visible list only when the subclass hook allows
                // it; in music-zone mode the tab parent is told instead of scrolling.
                if (isInTab && canAddNewComment()) {
                    clearContributeValues();
                    adapter.getNormalComments().add(getInsertPosition(), cmtResponse.copyWithNewId());
                    adapter.incrementTotalCount();
                    this.commentCount++;
                    updateTitle();
                    updateFooter();
                    if ((isMusicZoneMode())) {
                        ((AbsCommentTabMainFragment) getParentFragment()).onCommentAdded();
                    } else {
                        listView.setSelection(getInsertPosition());
                    }
                }
                if (adapter.isEmpty()) {
                    registerWithParent();
                }
            }
        } else if (adapter.isEntityInGroups(cmtResponse.entity)) {
            if ((defaultResult != null) && (defaultResult.commentList != null)) {
                // Removal here uses the list's equals match, while onCommentDeleted below also
                // strips every tag cache by comment id.
                defaultResult.commentList.remove(cmtResponse.entity);
                defaultResult.totalCount = String.valueOf(Integer.valueOf(defaultResult.totalCount).intValue() - 1);
            }
            if (isInTab) {
                adapter.decrementTotalCount();
                this.commentCount -= 1;
                updateTitle();
                updateFooter();
            }
            if (adapter.getCount() == 0) {
                showEmptyView();
            }
            onCommentDeleted(cmtResponse.entity);
        }
        adapter.notifyDataChanged();
        if (isInTab) {
            listView.setHeaderData(adapter.getHeaderData());
        }
    }

    /**
     * Applies the like action to the matching item and redraws.
     */
    public void onEventMainThread(CommentLikeEvent likeEvent) {
        if (likeEvent != null) {
            adapter.updateLikeState(likeEvent.getTarget(), likeEvent.getAction());
            adapter.notifyDataChanged();
        }
    }

    /**
     * Replaces the matching item with the posted one and redraws.
     */
    public void onEventMainThread(CommentPostedEvent postedEvent) {
        if (postedEvent != null && postedEvent.entity != null) {
            adapter.updateItem(postedEvent.entity);
            adapter.notifyDataChanged();
        }
    }

    /**
     * When media data was passed, its id becomes the loader's mix id; the controller must be an
     * AllCommentsListLoader here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Serializable serializable = getArguments().getSerializable("cmt_media_data");
        if (serializable != null && serializable instanceof CommentMediaData) {
            CommentMediaData mediaData = (CommentMediaData) serializable;
            ((AllCommentsListLoader) controller).setMixId(String.valueOf(mediaData.getId()));
        }
        GifLoader.init(getContext());
        initSoftInputDelayed();
    }

    /**
     * After 500 ms, and only if the page is visible to the user: the keyboard flag is cleared, the
     * soft input set up and, for a CommentInputDelegate loader, its input panel shown.
     */
    protected void initSoftInputDelayed() {
        if (contentRoot != null) {
            contentRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getUserVisibleHint()) {
                        if (getDelegate() != null) {
                            getDelegate().setKeyboardVisible(false);
                        }
                        onInitSoftInputMode();
                        if (commentLoader != null && commentLoader instanceof CommentInputDelegate) {
                            ((CommentInputDelegate) commentLoader).showInputPanel();
                        }
                    }
                }
            }, 500L);
        }
    }

    /**
     * Forwards results to the presenter after the superclass handles them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commentPresenter != null) {
            commentPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every instance registered for this event closes itself.
     */
    public void onEventMainThread(CommentCloseEvent closeEvent) {
        finish();
    }

    /**
     * With more than one known tag, the second tag row is laid over the empty view so the user can
     * switch tags. Otherwise the row and container are hidden, the empty icon moves up by the
     * container's height (e.g. 120 px gives a top margin of -120) when the hook allows, and stale
     * rows are cleared with the count reset to 0.
     */
    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        LinkedHashMap<String, CommentTopLabelTagEntity> map = tagEntityMap;
        if (map != null && map.size() > 1) {
            showNewTopLabelTagView();
        } else {
            hideNewTopLabels();
            containerLayout.setVisibility(View.INVISIBLE);
            if (shouldOffsetEmptyView()) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) localIconView.getLayoutParams();
                layoutParams.topMargin = -containerLayout.getHeight();
                localIconView.setLayoutParams(layoutParams);
            }
            if (adapter.getCount() > 0) {
                adapter.clear();
                commentCount = 0;
                updateTitle();
                adapter.notifyDataChanged();
            }
        }
        updateFooter();
    }

    /**
     * Same tag row choice as the empty view: more than one known tag shows the second row.
     */
    @Override
    public void showFailureView() {
        super.showFailureView();
        LinkedHashMap<String, CommentTopLabelTagEntity> map = tagEntityMap;
        if (map != null && map.size() > 1) {
            showNewTopLabelTagView();
        } else {
            hideNewTopLabels();
        }
    }

    /**
     * Tells the hook whether the list is empty, brings the container back when comments exist and
     * it was INVISIBLE, and hides the second row since the list header row takes over.
     */
    @Override
    public void registerWithParent() {
        super.registerWithParent();
        onPlaylistStateChanged(adapter == null || adapter.isEmpty());
        if (adapter != null && !adapter.isEmpty() && 4 == containerLayout.getVisibility()) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        hideNewTopLabels();
    }

    /** Hook: the list went empty (empty) or got comments; a page inside tabs tells its parent. */
    protected void onPlaylistStateChanged(boolean empty) {
    }

    /**
     * Same tag row choice as the empty view. When the hook allows, the loading view is pushed
     * below the header tag row: a row 96 px high gives a top margin of 96, and a missing or
     * unmeasured row gives 0.
     */
    @Override
    public void showLoadingView() {
        super.showLoadingView();
        LinkedHashMap<String, CommentTopLabelTagEntity> map = tagEntityMap;
        if (map != null && map.size() > 1) {
            showNewTopLabelTagView();
        } else {
            hideNewTopLabels();
        }
        if (!shouldAdjustEmptyMargin()) {
            return;
        }
        View view = findViewById(com.zaltatro.android.remix.R.id.d5n);
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                CommentTopTagFlowLayout layout = topTagLayout;
                if (layout != null) {
                    int height = layout.getHeight();
                    if (height > 0) {
                        params.topMargin = height;
                    } else {
                        params.topMargin = 0;
                    }
                } else {
                    params.topMargin = 0;
                }
            }
        }
    }

    /**
     * Rebuilds the second tag row on each call, removing the old one first so only one is present.
     * It sits 4.5 dp below the first visible anchor: jat, else gix when the container is visible,
     * else yz. All map entries go to showTopLabelTags, which skips invalid ones, and the container
     * takes the visibility that call gives the inner row.
     */
    public void showNewTopLabelTagView() {
        View view = findViewById(com.zaltatro.android.remix.R.id.boe);
        if (view != null && view instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) view;
            ViewGroup container = this.newTopTagContainer;
            if (container != null) {
                layout.removeView(container);
            }
            this.newTopTagContainer = (RelativeLayout) LayoutInflater.from(getContext())
                    .inflate(com.zaltatro.android.remix.R.layout.aa6, null);
            this.newTopTagLayout = this.newTopTagContainer.findViewById(com.zaltatro.android.remix.R.id.ac1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            View anchorView = view.findViewById(com.zaltatro.android.remix.R.id.jat);
            if (anchorView != null && anchorView.getVisibility() == View.VISIBLE) {
                params.addRule(RelativeLayout.BELOW, com.zaltatro.android.remix.R.id.jat);
            } else if (containerLayout.getVisibility() == View.VISIBLE) {
                params.addRule(RelativeLayout.BELOW, com.zaltatro.android.remix.R.id.gix);
            } else {
                params.addRule(RelativeLayout.BELOW, com.zaltatro.android.remix.R.id.yz);
            }
            params.topMargin = DisplayUtils.dpToPixel(4.5F);
            this.newTopTagContainer.setLayoutParams(params);
            layout.addView(this.newTopTagContainer);
            Iterator<Map.Entry<String, CommentTopLabelTagEntity>> iterator = tagEntityMap.entrySet().iterator();
            ArrayList<CommentTopLabelTagEntity> list = new ArrayList<>();
            while (iterator.hasNext()) {
                Map.Entry<String, CommentTopLabelTagEntity> entry = iterator.next();
                if (entry != null) {
                    list.add(entry.getValue());
                }
            }
            View tagLayout = this.newTopTagLayout;
            if (tagLayout != null) {
                showTopLabelTags(list, (CommentTopTagFlowLayout) tagLayout);
                this.newTopTagContainer.setVisibility(this.newTopTagLayout.getVisibility());
            }
        }
    }

    /**
     * No-op until the second row has been built; the empty text goes back to the no-comment
     * string.
     */
    public void hideNewTopLabels() {
        if (newTopTagContainer == null) {
            return;
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logDebug(TAG2, "hideNewTopLabelTagView-->hideNewTopLabelTagView,");
        }
        newTopTagContainer.setVisibility(View.GONE);
        setEmptyText(com.zaltatro.common.R.string.kg_song_comment_no_comment);
    }

    private void setEmptyText(int resId) {
        TextView view = (TextView) findViewById(com.zaltatro.android.remix.R.id.dhz);
        if (view != null) {
            view.setText(resId);
        }
    }

    /**
     * Offline does nothing. Without login the login page opens with a source key that
     * handleLoginBroadcast recognizes, so the entry opens after login.
     */
    @Override
    protected void onAccidentEntryClick(AccidentParamsBuilder.ClickInfo clickInfo) {
        if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
            return;
        }
        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(getContext(), "login_from_by_accident_by_comment", "评论");
            return;
        }
        openMeetByAccident();
    }

    /**
     * Traces the entry display with the code label, hash and name.
     */
    @Override
    protected void traceAccidentEntryShow() {
        BackgroundServiceUtil.trace(new StatisticsEvent(getContext(),
                EasyTraceEvent.ACCIDENT_ENTRY_SHOW).setFo("评论页")
                .setSty(CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")))
                .setSh(getArguments().getString("request_hash"))
                .setSn(getArguments().getString("request_children_name")));
    }

    /**
     * commentLoader must be non-null here; it handles the intent after the login broadcast is
     * checked.
     */
    @Override
    protected void onLoginIntent(Intent intent) {
        handleLoginBroadcast(intent);
        commentLoader.handleIntent(intent);
    }

    /**
     * The loader is told its panel is shown after the superclass handles it.
     */
    @Override
    protected void onShowInput() {
        super.onShowInput();
        if (commentLoader != null) {
            commentLoader.onPanelShown();
        }
    }

    /**
     * On login success, the entry source opens the entry with its trace, the list source opens it
     * without one, and the GIF keywords are refreshed for any source.
     */
    protected void handleLoginBroadcast(Intent intent) {
        if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
            String source = intent.getStringExtra("source");
            if ("login_from_by_accident_by_comment".equals(source)) {
                openMeetByAccident();
            } else if ("login_from_by_accident_by_comment_list".equals(source)) {
                MeetByAccidentHelper.start(this,
                        AccidentParamsBuilder.build(MeetByAccidentHelper.getBaseParams(false), requestHash, controller.getCommentSource(), childrenName,
                        getArguments().getString("cmt_code_generator")), 3);
            }
            GifKeywordManager.getInstance().refresh();
        }
    }

    @Override
    protected void postTabEvent() {
        EventBus.getDefault().post(new CommentTabEvent());
    }

    /**
     * Opens the entry with the request hash, the controller's source, the name and the code, then
     * traces the click.
     */
    private void openMeetByAccident() {
        MeetByAccidentHelper.start(this,
                AccidentParamsBuilder.build(MeetByAccidentHelper.getBaseParams(false), requestHash, controller.getCommentSource(), childrenName,
                getArguments().getString("cmt_code_generator")), 3);
        BackgroundServiceUtil.trace(new StatisticsEvent(getContext(),
                EasyTraceEvent.ACCIDENT_ENTRY_CLICK).setFo("评论页")
                .setSty(CommentStatUtil.getSongTypeLabel(getArguments().getString("cmt_code_generator")))
                .setSh(getArguments().getString("request_hash"))
                .setSn(getArguments().getString("request_children_name")));
    }

    /**
     * Runs only for a successful share of a comment with a ktv opus: reports its source and, when
     * present, the mix id. The prompt dialog follows only for message type 0, an opus from the ktv
     * app, and no pendant guide due.
     */
    protected void traceKtvOpus(boolean isShared, int msgType, CommentEntity entity) {
        if (isShared && entity != null && entity.getCmtKtvOpusEntity() != null) {
            EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.KTV_OPUS_SHARE);
            easyTraceTask.setSvar1(String.valueOf(entity.getCmtKtvOpusEntity().getOpusFrom()));
            if (!TextUtils.isEmpty(entity.mixid)) {
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("scid_albumid", entity.mixid);
                easyTraceTask.setCustomParamMap(paramMap);
            }
            StatisticsReporter.report(easyTraceTask);
            if (msgType == 0 && entity.getCmtKtvOpusEntity().isOpusFromKtvApp() && !PendantCommentGuide.shouldShowGuide()) {
                showKtvPromoteDialog();
            }
        }
    }

    /**
     * The positive button jumps to the ktv app through KtvAppJumpHelper, or shows a toast when it
     * is not installed; the negative button leaves the user on this page.
     */
    protected void showKtvPromoteDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitleVisible(false);
        dialog.setMessage("推广成功");
        dialog.setPositiveHint("返回酷狗唱唱");
        dialog.setNegativeHint("留在酷狗音乐");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (!KtvAppJumpHelper.getInstance().isInstalled(getActivity())) {
                    ToastUtils.showToast(getContext(), "请先安装酷狗唱唱");
                    return;
                }
                KtvAppJumpHelper.getInstance().jump(getActivity());
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }

    /**
     * False without an adapter; otherwise it depends on ktv opus entries among the normal
     * comments.
     */
    @Override
    public boolean hasKtvMiniBar() {
        if (adapter != null) {
            return CommentCheckHelper.hasKtvOpus(this, adapter.getNormalComments());
        }
        return false;
    }

    /**
     * A tag equal to requestHash, or an entity by the current user, scrolls to the top and
     * refreshes; both can hold, which refreshes twice.
     */
    public void onEventMainThread(CommentItem backgroundRankCommentItem) {
        if (!TextUtils.isEmpty(backgroundRankCommentItem.tag) && !TextUtils.isEmpty(requestHash) && TextUtils.equals(backgroundRankCommentItem.tag,
                requestHash)) {

            refreshListView.setSelection(0);
            refreshListView.setRefreshing();
        }
        CommentEntity entity = backgroundRankCommentItem.getEntity();
        if ((entity != null) && (CommentsFragment.isCurrentUserEntity(entity))) {

            refreshListView.setSelection(0);
            refreshListView.setRefreshing();
        }
    }

    /**
     * An idle state (0) is reported with the source path; the exposure tracker gets each state
     * only when scroll statistics exist.
     */
    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view,scrollState);
        if(scrollState == 0){
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.LIST_SCROLL_IDLE)
                    .setFo(getSourcePath2()).setSvar1(childrenId));
        }

        if (scrollStatistics == null) {
            return;
        }
        if (getScrollListener() != null) {
            getScrollListener().onScrollStateChanged(view, scrollState);
        }

    }

    /**
     * Fixed source labels for four codes and one for all others; codeGenerator must be non-null
     * for the String switch.
     */
    @Override
    protected String getSourcePath2() {
        String sourcePath = "";
        switch (codeGenerator) {
            case "fc4be23b4e972707f36b8a828a93ba8a":
                sourcePath = "歌曲列表页";
                break;
            case "94f1792ced1df89aa68a7939eaf2efca":
                sourcePath = "专辑列表页";
                break;
            case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                sourcePath = "歌单列表页";
                break;
            case "137f95631b6c93ca635718c0aaa86845":
                sourcePath = "音效列表页";
                break;
            default:
                sourcePath = "其他列表页";
        }
        return sourcePath;
    }

    /**
     * Each scroll reports the visible range to the exposure tracker when one exists.
     */
    @Override
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                  int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollStatistics == null) {
            return;
        }
        if (getScrollListener() != null) {
            getScrollListener().sendListExposure(view, firstVisibleItem, visibleItemCount, totalItemCount, true);
        }
    }

    /**
     * Does nothing for a null entity; otherwise reports the comment's label, exposure data, type
     * and current tag source.
     */
    @Override
    protected void traceCommentShow(CommentEntity entity) {
        if (entity == null) {
            return;
        }
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.COMMENT_SHOW).setSty(
                CommentStatUtil.getSongTypeLabel(entity.moduleCode)).setSvar1(
                entity.buildItemExposeFormatedData(true)).setSvar2(entity.getTypeStr()).setFo(getFromSource()));
    }

    /**
     * Null without scroll statistics; otherwise the tracker for this code and both source paths.
     */
    protected CommentExposureTracker getScrollListener() {
        if (scrollStatistics ==  null) {
            return null;
        }
        return scrollStatistics.getCommentPage(codeGenerator, getSourcePath2(), getSourcePath());
    }

    /**
     * Applies only when this page is not on top. The event's message is matched against comment
     * ids and its url against reply ids; a valid result sets the god reply and an invalid one
     * clears it. The adapter redraws once if anything changed.
     */
    public void onEventMainThread(GodReplyResult godReplyResult) {
        if (godReplyResult != null && (FragmentLauncher.getCurrentFragment() != this) && adapter != null) {
            boolean need = false;
            if (CollectionUtils.isNotEmpty(adapter.getNormalComments())) {
                for (CommentEntity commentEntity : adapter.getNormalComments()) {
                    if (TextUtils.equals(commentEntity.commentId, godReplyResult.message) && CollectionUtils.isNotEmpty(commentEntity.getReplies())) {
                        for (CmtReplyEntity replyEntity : commentEntity.getReplies()) {
                            if (TextUtils.equals(String.valueOf(replyEntity.getId()), godReplyResult.url)) {
                                replyEntity.godReply = godReplyResult.valid ? godReplyResult.godReply : null;
                                need = true;
                            }
                        }
                    }
                }
            }
            if (need && adapter != null) {
                adapter.notifyDataChanged();
            }
        }
    }

    /**
     * Index among the normal comments only, so hot comments and headers are not counted;
     * openCommentDetail adds the header count itself. -1 means not found.
     */
    public int findCommentPosition(CommentEntity entity) {
        if (entity == null) {
            return -1;
        }

        if (adapter != null) {
            if (CollectionUtils.isNotEmpty(adapter.getNormalComments())) {
                for (int i = 0; i < adapter.getNormalComments().size(); ++i) {
                    CommentEntity temp = adapter.getNormalComments().get(i);
                    if (temp != null && TextUtils.equals(entity.commentId, temp.commentId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Drops the reply named by the pair's key and comment from the adapter.
     */
    public void onEventMainThread(CommentKeyPair pair) {
        if (pair != null) {
            if (adapter != null) {
                adapter.removeReply(pair.key, pair.comment);
            }
        }
    }

    /**
     * Share callbacks do nothing on this page.
     */
    @Override
    public void onShareStart() {

    }

    @Override
    public void onShareFinish() {
    }

    /**
     * No share entity is offered.
     */
    @Override
    public HbShareEntity getShareEntity() {
        return null;
    }

    /**
     * Passed to the detail page as its source.
     */
    @Override
    protected String getCliSource() {
        return "common";
    }

    @Override
    public boolean isListPage() {
        return true;
    }

    /**
     * showLoadingView positions the loading view below the tag row only while this is true.
     */
    protected boolean shouldAdjustEmptyMargin() {
        return true;
    }

    /**
     * The CommentWrapper handler inserts added comments into the visible list only while this is
     * true.
     */
    protected boolean canAddNewComment() {
        return true;
    }

    @Override
    protected boolean isCommentEnabled() {
        return true;
    }

    @Override
    public String getPagePath() {
        return "歌曲播放页/全部评论/全部评论列表";
    }

    /**
     * showEmptyView shifts the empty icon up only while this is true.
     */
    protected boolean shouldOffsetEmptyView() {
        return true;
    }

    /**
     * Per-chip data carried from buildTagViews to the styling loop in showTopLabelTags; width is
     * the measured chip width including both paddings.
     */
    public class TagLayoutItem {
        View view;
        int width;
        String name;
        int count;
        CommentTopLabelTagEntity entity;
        LinearLayout.LayoutParams layoutParams;

        public TagLayoutItem(View view, int width, String name,
                                 int count, CommentTopLabelTagEntity entity,LinearLayout.LayoutParams layoutParams) {
            this.view = view;
            this.width = width;
            this.name = name;
            this.count = count;
            this.entity = entity;
            this.layoutParams=layoutParams;
        }
    }
}
