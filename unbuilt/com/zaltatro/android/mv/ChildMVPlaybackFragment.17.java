package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.mv.comment.CommentAdapter;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.CommentEditController;
import com.zaltatro.android.mv.comment.CommentInputBar;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.android.mv.event.MvHashChangedEvent;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.fanxing.MvMatchController;
import com.zaltatro.android.mv.list.MvListContract;
import com.zaltatro.android.mv.play.PlayContract;
import com.zaltatro.android.mv.protocol.AdInfoProtocol;
import com.zaltatro.android.mv.protocol.MvSearchProtocol;
import com.zaltatro.android.mv.protocol.MvSearchResult;
import com.zaltatro.android.mv.stat.MvDownloadUtils;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.OptionListDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.service.download.DownloadManager;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.network.state.Net;
import com.zaltatro.common.player.core.PlayerEngine;
import com.zaltatro.common.statistics.items.base.DeleteStatisticsItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@com.zaltatro.common.base.page.PageInfo(id = 871081135)
@com.zaltatro.common.base.uiframe.UiFrameType(type = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements MvListContract.Callback, PlayContract.PlayView, CommentContract.CommentView, FanxingCallbacks.QueryCallback, ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment, ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {

    private TextView mTitleText;

    private TextView errorText;
    AbsFrameworkActivity activity;

    /**
     * Static, so it is shared by every instance of this fragment.
     */
    public static boolean sAutoPlay = true;

    public int currentIndex;

    protected boolean fullScreen;

    private String currentMvId;

    private CommentContract.Presenter commentPresenter;

    private CommentEditController commentPresenter2;

    private boolean isPaused;

    private MVCommentView commentView;

    protected MV currentMV;

    protected boolean autoPlayPending;

    private ServiceInstructionHandler instructionHandler;
    /**
     * 广告活动信息
     */
    private AdInfoProtocol.MvPlayInfo adCountdownInfo;

    private OptionListDialog confirmDialog;

    protected boolean playWhenReady;
    protected int retryCount;

    private int currentTarget;

    /**
     * The start time in milliseconds that download durations are measured from. Zero means no
     * measurement is pending.
     */
    private long mSeekTarget;
    private long endTime;

    private boolean isAudioFocusLost;

    /**
     * The volume restored when the mute toggle unmutes.
     */
    private int audioVolume;

    protected final Handler uiHandler;

    /**
     * Handles download polling (13) and MV hash updates (14, 15). Every message is ignored once
     * the fragment is destroyed.
     */
    class PlaybackHandler extends SafeHandler {

        PlaybackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed)
                return;
            switch (msg.what) {
                case 13:
                    // Polls the download every 500 ms until it finishes or fails. A null or
                    // too-short progress array also reschedules. Polling stops once currentMV is
                    // null or mSeekTarget is zero.
                    if (currentMV != null && mSeekTarget != 0l) {
                        long downloadStatistics[] = DownloadManager.getDownloadProgress(currentMV.getHash(), currentMV.getSingerName());
                        // Index 2 is read below, so at least three elements are needed.
                        if (downloadStatistics != null && downloadStatistics.length > 2) {
                            // Percent done is element 1 over element 0, so 30 of 120 gives 25.
                            // Float division never throws. If element 0 is zero and element 1 is
                            // above it, the result is infinity, which casts to Integer.MAX_VALUE
                            // and counts as finished. A value of 0 over 0 is NaN and casts to 0.
                            int percent = (int) (((float) downloadStatistics[1] / (float) downloadStatistics[0]) * 100F);
                            if (percent >= 100) {
                                endTime = System.currentTimeMillis();
                                if (DebugLog.enabled)
                                    DebugLog.info("ChildMVPlaybackFragment", "下载完成:" + endTime);
                                // The flag for this MV is removed right after reporting, so each
                                // MV is reported at most once even if more messages arrive.
                                if (mSeekTarget != 0l && listPrefs.getBoolean(currentMV.getSingerName(), false)) {
                                    StatisticsReporter.report(new DeleteStatisticsItem(activity,
                                            buildMvStatistics(currentMV, -1, endTime - mSeekTarget, isPlaying ? 2 : 1)));
                                    listPrefs.edit().remove(currentMV.getSingerName()).apply();
                                }
                                break;
                            } else if (downloadStatistics[2] != 1) {
                                endTime = System.currentTimeMillis();
                                if (DebugLog.enabled)
                                    DebugLog.info("ChildMVPlaybackFragment", "下载失败BH:" + endTime);
                                if (mSeekTarget != 0l && listPrefs.getBoolean(currentMV.getSingerName(), false)) {
                                    StatisticsReporter.report(new DeleteStatisticsItem(activity,
                                            buildMvStatistics(currentMV, currentTarget, endTime - mSeekTarget, 1)));
                                    listPrefs.edit().remove(currentMV.getSingerName()).apply();
                                }
                                break;
                            }
                        }
                        // MV未下完
                        sendEmptyMessageDelayed(13, 500L);
                    }
                    break;

                case 14:
                    // low on space: trim the MV cache, then go on to update the hash
                    if (FileUtils2.getAvailableSpaceMb() < 50L)
                        DownloadManager.trimCache(StoragePaths.mvDownloadDir, 52428800L);
                // Message 14 has no break, so after the optional trim it always runs this hash
                // update as well.
                case 15:// 更新本地hash
                    if (currentMV != null) {
                        String oldHash = currentMV.getSingerName();
                        // The old hash is cleared before the search, so it stays cleared even when
                        // the search finds nothing.
                        KGMusicDao.clearMVHashAndMVTime(oldHash);
                        // Without an MV id the local record is cleared, but the play queue and
                        // event listeners are not told.
                        if (!TextUtils.isEmpty(currentMvId)) {
                            String newHash;
                            MvSearchResult tran = new MvSearchProtocol().search(1, currentMvId);
                            if (tran != null
                                    && tran.getList() != null
                                    && tran.getList().size() > 0) {
                                // Only the first search result is used.
                                newHash = ((MV) tran.getList().get(0)).getSingerName();
                                KGMusicDao.updateMvHashByMusicHash(currentMvId, newHash);
                            } else {
                                // An empty new hash is still passed to the play queue and posted
                                // in the event, so both drop the old hash.
                                newHash = "";
                            }
                            PlaybackServiceUtil.updateMvHashInPlayQueue(oldHash, newHash);
                            EventBus.getDefault().post(new MvHashChangedEvent(oldHash, newHash, currentMV.getSourceName()));
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private ArrayList<MV> mHistoryList;

    public MvMatchController fanxingController;

    /**
     * Final with no initializer, so every constructor must assign it.
     */
    private final int MSG_NETWORK_CHECK;

    private class DownloadRequest {
        AudioQuality quality;

        String hash;

        boolean isCached;

        String filename;

        String name;

        int retryCount;
    }

    SharedPreferences listPrefs;

    private class PlayRecord {

        PlayRecord(MV mv, int position, long startTime, long endTime) {
            this.mv = mv;
            this.position = position;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public MV mv;

        public int position;

        public long startTime;

        public long endTime;
    }

    /**
     * All instructions are dropped once the fragment is destroyed. Types other than 1 to 4 are
     * ignored.
     */
    private class PlaybackInstructionHandler2 extends InstructionHandler {

        PlaybackInstructionHandler2(String token) {
            super(token);
        }

        @Override
        public void handleInstruction(Instruction i) {
            if (isDestroyed)
                return;
            // 1 play, 2 seek, 3 load ad, 4 stop
            switch (i.type) {
                case 2:
                    if (DebugLog.enabled)
                        DebugLog.debug("BLUE", "seekMVTo " + i.value);
                    // State is unlocked before the seek, and isBufferSkipped is set only after it.
                    setStateLocked(false);
                    PlayerEngine.seekTo(i.value);
                    isBufferSkipped = true;
                    break;
                case 4:
                    PlayerEngine.stop();
                    break;
                case 1:
                    startMvPlayback(i);
                    break;
                case 3:
                    loadMvAd();
                    break;
            }
        }

    }

    /**
     * Handles network re-checks (5), replay (6) and cache clears (8, 9). Other types are ignored,
     * as is everything after destroy.
     */
    private class ServiceInstructionHandler extends InstructionHandler {

        ServiceInstructionHandler(String token) {
            super(token);
        }

        @Override
        public void handleInstruction(Instruction i) {
            if (isDestroyed)
                return;

            switch (i.type) {
                case 5:
                    // network changed
                    if (DisplayUtils.isNetworkAvailable(activity) && EnvManager.isOnline()) {
                        if (isPaused && !sAutoPlay) {
                            uiHandler.sendEmptyMessage(24);
                        } else {
                            instructionHandler.removeInstructions(5);
                            instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
                        }
                    }
                    break;
                case 6:
                    playMV(getCurrentMV());
                    break;
                case 9:
                    // i.data must be a Long here and an MV for type 8. Any other type throws
                    // ClassCastException, and a null Long throws on unboxing.
                    CacheClearer.clearCachedFile(((Long) i.data).longValue());
                    break;
                case 8:
                    CacheClearer.clearCachedFileByMv((MV) i.data);
                    // Only the per-MV clear is committed here.
                    CacheClearer.commitClear();
                    break;
            }
        }
    }

    /**
     * Holds the fragment weakly, so a view keeping this listener does not keep the fragment alive.
     * Each callback does nothing when the fragment is gone or destroyed.
     */
    private static class WeakClickListener implements View.OnClickListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakClickListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onClick(View v) {
            // Failures in data collection are swallowed, so the click is always handled.
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable throwable) {
            }
            handleClick(v);
        }

        public void handleClick(final View v) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;

            switch (v.getId()) {
                case com.zaltatro.android.remix.R.id.bfl: {
                    fragment.exitPage();
                    break;
                }
                case com.zaltatro.android.remix.R.id.cfp: {
                    // Mute toggle: any volume above zero mutes. Otherwise audioVolume is restored,
                    // and the muted icon stays when audioVolume itself is 0.
                    if (DisplayUtils.getStreamVolume((Context) fragment.getContext()) > 0) {
                        fragment.setVolume(0);
                        fragment.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg1);
                    } else {
                        fragment.setVolume(fragment.audioVolume);
                        if (fragment.audioVolume == 0)
                            fragment.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg1);
                        else
                            fragment.iconView.setImageResource(com.zaltatro.android.remix.R.drawable.cg2);
                    }
                    break;
                }
                case com.zaltatro.android.remix.R.id.cfj: {
                    fragment.buyMV();
                    break;
                }
                case com.zaltatro.android.remix.R.id.cfi: {
                    // The ad page opens only when both url and title are set. Otherwise the click
                    // does nothing and is not traced.
                    if (fragment.adCountdownInfo != null
                            && fragment.adCountdownInfo.url != null
                            && fragment.adCountdownInfo.title != null) {
                        KugouWebUtils.openWebFragment(fragment.adCountdownInfo.title,
                                fragment.adCountdownInfo.url);
                        fragment.isAudioFocusLost = true;
                        DataChecks.record(fragment.audioVolume);
                        if (fragment.fullScreen) {
                            StatisticsReporter.trace(new EasyTraceTask(fragment.getContext(),
                                    EasyTraceEvent.AD_CLICK_FULLSCREEN));
                        } else {
                            StatisticsReporter.trace(new EasyTraceTask(fragment.getContext(),
                                    EasyTraceEvent.AD_CLICK));
                        }
                    }
                    break;
                }
                case com.zaltatro.android.remix.R.id.cfl: {
                    // Acts only in full screen.
                    if (fragment.fullScreen)
                        fragment.cancelCommentLoad();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static class WeakCommentItemListener implements CommentAdapter.ItemListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakCommentItemListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onAvatarClick(MVComment comment) {
            // An avatar click reuses the name click, so both traces fire.
            onNameClick(comment);
            StatisticsReporter.trace(new EasyTraceTask(EasyTraceEvent.COMMENT_AVATAR_CLICK)
                    .setSvar1("全部评论页").setSty("视频"));
        }

        @Override
        public void onNameClick(MVComment comment) {
            // Traced before the fragment check, so it fires even when the fragment is gone.
            StatisticsReporter.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_NAME_CLICK).setSty("视频"));
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            fragment.commentPresenter.openUserCenter(comment);
        }

        @Override
        public void onContentClick(final MVComment comment) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            // The comment counts as the user's own only when logged in and the parsed id equals
            // the current user id. A null comment or empty id always gets the report option.
            boolean isOwnComment = false;
            if (comment != null && !TextUtils.isEmpty(comment.userId)) {
                long userId = NumberParser2.parseLong(comment.userId);
                if (UserPrefs.isLoggedIn()) {
                    isOwnComment = UserPrefs.getValidUserId() == userId;
                }
            } else {
                fragment.logPlayback("onContentClick comment == null");
            }
            final boolean own = isOwnComment;
            // The third option is fixed as delete or report when the dialog is built, through the
            // captured own flag.
            final String[] options =
                    {"回复", "复制", (own ? "删除" : "举报")};

            final OptionListDialog dialog = new OptionListDialog(fragment.activity);
            dialog.setTitleVisible(false);
            dialog.addOptionRows(options);
            dialog.setOnOptionClickListener(new OptionListDialog.OnOptionClickListener() {
                @Override
                public void onOptionClick(int which) {
                    switch (which) {
                        case 0: {
                            fragment.commentPresenter.replyComment(comment);
                            break;
                        }
                        case 1: {
                            fragment.commentPresenter.copyComment(comment);
                            break;
                        }
                        case 2: {
                            if (own) {
                                fragment.commentPresenter.deleteComment(comment);
                            } else {
                                fragment.commentPresenter.reportComment(comment);
                            }
                            break;
                        }
                    }
                }
            });
            dialog.show();
            // Kept so the fragment can reach the open dialog later.
            fragment.confirmDialog = dialog;
        }

        @Override
        public void onPraiseClick(MVComment comment, View bubbleView) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            fragment.commentPresenter.praise(comment);
        }
    }

    private static class WeakCommentListener implements CommentInputBar.Callback {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakCommentListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onSendComment(final String content) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;

            MvDownloadUtils.traceMvClick(fragment.getCurrentMV());

            // Signed-out users get a login prompt instead. The text is not sent and the input is
            // not cleared. Accepting the prompt pauses playback before opening login.
            if (!UserPrefs.isLoggedIn()) {
                DataCallback2 loginCallback = new DataCallback2() {
                    @Override
                    public void onResult(Object data) {
                        fragment.pausePlayback();
                        NavigationUtils.startLoginFragment(fragment.getContext(), "评论");
                    }
                };
                CommentUtils.showLoginDialog(fragment.getContext(),
                        com.zaltatro.common.R.string.comment_login_before_posting, loginCallback);
                return;
            }
            // The reply target is read before the input is cleared, and clearing happens only
            // after the send call.
            final MVComment comment = fragment.commentPresenter2.getReplyTarget();
            fragment.commentPresenter.sendComment(comment, content);
            fragment.commentPresenter2.clearInput();
        }

        @Override
        public void onRequestPostComment() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            fragment.postComment();
        }

        @Override
        public boolean onCheckLoginBeforeComment(MotionEvent event) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return false;
            // Only ACTION_DOWN is checked. Returning true consumes the touch when the login check
            // fails.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return !fragment.checkLoginBeforeComment();
            } else {
                return false;
            }
        }
    }

    private static class WeakTouchListener implements View.OnTouchListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakTouchListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                DataCollector.getInstance().onTouch(v, event);
            } catch (Throwable throwable) {
            }
            return handleTouch(v, event);
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean handleTouch(View v, MotionEvent event) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return false;

            return fragment.handleTouchEvent(event);
        }
    }

    private static class WeakItemClickListener implements AdapterView.OnItemClickListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        WeakItemClickListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            try {
                DataCollector.getInstance().onItemClick(parent, view, position, id);
            } catch (Throwable throwable) {
            }
            handleItemClick(parent, view, position, id);

        }

        public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;

            // Taps while offline show error 1008 and are not traced.
            if (!Net.isOnline()) {
                Net.showError(1008);
                return;
            }
            StatisticsReporter.traceEvent(EasyTraceEvent.RECOMMEND_ITEM_CLICK);
            fragment.onRecommendItemClick(position);
        }
    }

    private static class DialogKeyListener implements DialogInterface.OnKeyListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogKeyListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return false;

            // On back key down, any pending message 45 is dropped and one is posted, and the
            // dialog is dismissed here. Returning true stops the dialog's own back handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                dialog.dismiss();
                if (DebugLog.enabled)
                    DebugLog.debug("haoran-mv", "OnDialogKeyListener - onKey");
                return true;
            }
            return false;
        }
    }

    private static class DialogDismissListener implements DialogInterface.OnDismissListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogDismissListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onDismiss(DialogInterface face) {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;
            // A dismissal by the user skips this. Other dismissals post message 45, removing any
            // pending one first so only one is queued.
            if (!fragment.dismissedByUser) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                if (DebugLog.enabled)
                    DebugLog.debug("haoran-mv", "OnDialogDismissListener - onDismiss");
            }
        }
    }

    private static class CommentRefreshListener implements MVCommentView.RefreshListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<ChildMVPlaybackFragment>(fragment);
        }

        @Override
        public void onRefresh() {
            final ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDestroyed)
                return;

            // A refresh is traced only when exactly 20 comments are shown.
            if (fragment.commentView.getShowCount() == 20) {
                StatisticsReporter.trace(new EasyTraceTask(fragment.getContext(),
                        EasyTraceEvent.COMMENT_REFRESH, "评论刷新"));
            }

            fragment.commentPresenter.refresh();
        }
    }
}
