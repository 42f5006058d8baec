package com.zaltatro.android.mymusic.playlist;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.AccompanimentInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.musiccloud.bean.CloudSongPage;
import com.zaltatro.android.musiccloud.collection.CheckResult;
import com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper;
import com.zaltatro.android.musiccloud.ui.batch.UploadConfirmDialog;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.android.mymusic.playlist.cloud.data.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.cloud.view.CloudListView;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudRemovePresenter;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistInfo;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserFragment;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.android.netmusic.bills.special.superior.widget.UserLiveLayout;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.fanxing.staronline.presenter.SpecialUserLivePresenter;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.accompany.AccompanimentRequest;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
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

@FragmentId(id = 969347165)
@FragmentConfig(type = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener, LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback, CloudListView.Callback, CloudDeleteContract.DeleteView, CloudRemovePresenter.PlaylistItemCallback, primaryColorType, localMusicSortType, SpecialCollectUserView, SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {
    private Context context;
    private View contentView;
    private CloudMusicLists cloudInfo;
    private int cloudListId;
    Playlist playlist;
    public TextView titleView;
    private View cloudMenuView;
    private AnimatorSet liveAnimatorSet;
    public View headerView;
    private TextView hintText;
    public TextView countView;
    private DataHandler uiHandler;
    private StartStatusEntity liveStatus;
    private PlaylistAdapter listAdapter;
    private View footerView;
    protected int screenHeight;
    StatisticsHelper statisticsHelper;
    private KGTransTextView fromUserView;
    ImageView coverImage;
    private SpecialFavAndCommentLayout favCommentLayout;
    private SpecialCollectPresenter collectPresenter;
    /**
     * 审核未通过的原因
     */
    String denyReason;
    private View headerContainer;
    int entranceSource;
    private View bottomView;
    private UserLiveLayout liveLayout;
    private PlaylistDataManager dataManager;
    private SpecialUserLivePresenter liveStatusManager;
    boolean hasPostFailed;
    private LinearLayout contentLayout;
    private Subscription auditSubscription;
    private final String playlistKey;
    private long listId;
    protected HashMap<Long, List<SpannableString>> spannableCache;
    private boolean isEditMode;
    private final int initialCount;
    private List<Integer> selectedPositions;

    /**
     * Runs off the main thread. Only a page whose total count is exactly 3 goes on to the upload
     * check; every other page is dropped here.
     */
    public void onEventBackgroundThread(final CloudSongPage page) {
        if (page.getTotalCount() != 3) {
            return;
        }
        cloudInfo = CloudUploadHelper.uploadMusics(this, page, false, new CloudUploadHelper.UploadCallback() {
            @Override
            public void onUploadRequired(final DelegateFragment fragment, final CloudMusicLists lists, final MusicCloudUploadParams params, final CheckResult result) {
                // The confirm dialog is built on the UI thread, and isAlive is checked there, so a
                // fragment that has died in the meantime shows nothing.
                MyCloudMusicListFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAlive()) {
                            UploadConfirmDialog dialog = new UploadConfirmDialog(MyCloudMusicListFragment.this, lists, page.getFilter(), params);
                            dialog.setReplaceMode(false);
                            dialog.showDialog();
                        }
                    }
                });
            }
        });
    }

    public void onEventMainThread(CloudChangeEvent event) {
        // Only change type 3 refreshes the list here.
        if (event.type == 3 && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void requestLiveRoom() {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }
        // Live status is requested at most until a status arrives. It is skipped with no network,
        // with a status already held, or with a list ID of 0 or less.
        if (liveStatusManager != null && liveStatus == null && listId > 0) {
            liveStatusManager.loadUserLiveStatus(listId);
        }
    }

    @Override
    public void onDefaultHeaderReady(SpecialHeaderBitmapLoader.HeaderBitmaps headerBitmaps) {
    }

    public void showLiveStatus(StartStatusEntity liveStatus) {
        // The show event is reported only for a non-null status. The banner refresh is scheduled
        // either way.
        if (liveStatus != null) {
            UmsAgent.onEventWithThreeParams(getContext(), "hm_songlist_live_show", "", String.valueOf(liveStatus.globalCollectionId), String.valueOf(liveStatus.listUserId), String.valueOf(UserPrefs.getValidUserId()));
        }
        // Emits one item after a delay on the io scheduler, then refreshes the banner on the main
        // thread. The emitted empty string is ignored.
        Observable.just("").delay(500L, TimeUnit.MICROSECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                refreshLiveBanner((String)o);
            }


            public void refreshLiveBanner(String unused) {
                if (liveLayout != null && contentView != null) {
                    // 0 is View.VISIBLE. The banner slides in only while the content is showing;
                    // otherwise it is shown without animation.
                    boolean contentVisible = contentView.getVisibility() == 0;
                    toggleLiveBanner(contentVisible);
                }
            }

        });
    }

    public void toggleLiveBanner(boolean slide) {
        // Does nothing once the live layout is already visible, so a shown banner is never
        // animated again.
        if (liveLayout == null || liveLayout.getVisibility() == 0) {
            return;
        }
        // Without sliding, fromUserView goes back to alpha 1 before being hidden, so a later fade
        // starts from full opacity. Any running set is cancelled.
        if (!slide) {
            liveLayout.setUserLiveStatusVisibility(View.VISIBLE);
            if (fromUserView != null) {
                fromUserView.setAlpha(1.0f);
                fromUserView.setVisibility(View.GONE);
            }
            if (liveAnimatorSet != null) {
                liveAnimatorSet.cancel();
            }
            return;
        }
        // At most one expand animation runs at a time. If the layout gives no expand animator, the
        // banner stays hidden.
        if (liveAnimatorSet == null || !liveAnimatorSet.isRunning()) {
            AnimatorSet expandSet = liveLayout.createExpandAnimator();
            if (expandSet == null) {
                return;
            }
            liveLayout.setVisibility(View.VISIBLE);
            ObjectAnimator fromAlpha = ObjectAnimator.ofFloat(fromUserView, "alpha", 1, 0);
            fromAlpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (fromUserView != null) {
                        fromUserView.setAlpha(1.0f);
                        fromUserView.setVisibility(View.GONE);
                    }
                }


                // Cancelling goes through the same path as ending, so a cancelled fade still
                // leaves fromUserView hidden and opaque.
                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }


                @Override
                public void onAnimationStart(Animator animation) {
                }


                @Override
                public void onAnimationRepeat(Animator animation) {
                }

            });
            // The 250 ms fade of fromUserView plays together with the expand set.
            fromAlpha.setDuration(250L);
            liveAnimatorSet = new AnimatorSet();
            liveAnimatorSet.playTogether(expandSet, fromAlpha);
            liveAnimatorSet.start();
        }
    }

    private void showAuditRejection() {
        if (playlist != null && !hasPostFailed) {
            // Only a published playlist (pubType not 0) whose pubStatus is 2 shows the rejection.
            // hasPostFailed stops a second dialog within this fragment.
            boolean isShow = playlist.getPubType() != 0 && playlist.getPubStatus() == 2;
            if (!isShow) {
                return;
            }
            // A non-empty deny reason replaces the playlist description, which then becomes the
            // dialog message.
            if (!TextUtils.isEmpty(denyReason)) {
                playlist.setDescription(denyReason);
            }
            // The switch is read on the io scheduler. Entrance source 3 reads the protected switch
            // and every other source reads the normal one. saveAuditReason uses the same split, so
            // the switch read is always the switch turned off.
            auditSubscription = Observable.just(entranceSource).map(new Func1() {
                @Override
                public Object call(Object o) {
                    return checkRecordSwitch((Integer)o);
                }


                public Boolean checkRecordSwitch(Integer i) {
                    if (entranceSource == 3) {
                        return PostRecordHelper.isProtectedSwitchOn(playlist.getGlobalId());
                    } else {
                        return PostRecordHelper.isSwitchOn(playlist.getGlobalId());
                    }
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    reportCollectState((Boolean)o);
                }


                public void reportCollectState(Boolean isOn) {
                    // These are checked again on the main thread because the lookup was
                    // asynchronous. The flag is set and the switch turned off before showing, so
                    // neither this fragment nor a later open shows the dialog again.
                    if (isOn && isAlive() && !hasPostFailed) {
                        hasPostFailed = true;
                        saveAuditReason(playlist.getGlobalId());
                        MessageDialog dialog = new MessageDialog(getContext());
                        dialog.setTitle("未通过原因");
                        // An empty description falls back to a fixed message. Otherwise the
                        // description goes through PlaylistInfo.joinJsonStrings.
                        if (TextUtils.isEmpty(playlist.getDescription())) {
                            dialog.setMessage("歌单封面或介绍内容有违规，审核不通过");
                        } else {
                            dialog.setMessage(PlaylistInfo.joinJsonStrings(playlist.getDescription()));
                        }
                        dialog.getTitleView().setAlpha(0.76f);
                        // 17 is Gravity.CENTER.
                        dialog.getTitleView().setGravity(17);
                        dialog.setPositiveHint("我知道了");
                        dialog.setButtonMode(1);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }

                        });
                        dialog.show();
                    }
                }

            });
        }
    }

    /**
     * 在后台关闭对应的提示开关，避免重复弹窗
     */
    private void saveAuditReason(final String globalId) {
        // A null or empty global ID clears nothing.
        if (TextUtils.isEmpty(globalId)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (entranceSource == 3) {
                    PostRecordHelper.turnProtectedSwitchOff(globalId);
                } else {
                    PostRecordHelper.turnSwitchOff(globalId);
                }
            }
        });
    }

    @Override
    public SpecialCollectUserFragment getHostFragment() {
        return null;
    }

    @Override
    public void onLoadMoreFailed() {
    }

    @Override
    public ArrayList<SpecialCollectUserModel> getDataList() {
        return null;
    }

    @Override
    protected boolean disableWaitFirstStartInRTMode() {
        return true;
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @Override
    public int getThisPage() {
        return 21;
    }

    @Override
    public void onClick(View v) {
        try {
            // A tracking failure is swallowed so handleClick always runs.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }


    /**
     * The fragment is held weakly so queued messages cannot keep it in memory. Unlike DataHandler,
     * this handler does not check isAlive.
     */
    private static class FragmentHandler extends SafeHandler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            MyCloudMusicListFragment fragment = fragmentRef.get();
            fragment.handleExposeMessage(msg);
        }

    }

    /**
     * Each drag listener ignores callbacks once the fragment is collected or not alive. A
     * drag-remove is handled as a long click at that position.
     */
    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;


        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void onDragRemove(int position) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            fragmentRef.get().performItemLongClick(position);
        }


        @Override
        public void onDragFinished() {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            fragmentRef.get().disableSlide();
        }

    }

    private static class DragMoveListener implements DragSortListView.DropListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;


        public DragMoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void onDrop(int from, int to) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            fragmentRef.get().moveItem(from, to);
        }

    }

    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;


        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void onDragStarted(int position, int x) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            // List sliding is turned off while an item is dragged.
            fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
        }

    }

    private static class DragSpeedListener implements DragSortListView.DragSpeedProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;


        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public float computeDragSpeed(float mQuickDragRatio, long consecutiveDragNum) {
            // Drag speed is 0 once the fragment is gone or not alive.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return 0;
            }
            return fragmentRef.get().getDragSpeed(mQuickDragRatio, consecutiveDragNum);
        }

    }

    /*
     * 设置歌曲为伴奏线程
     */
    private static class AccompanimentLoader extends Thread {
        private KGMusic music;
        private WeakReference<MyCloudMusicListFragment> fragmentRef;


        public AccompanimentLoader(KGMusic music, MyCloudMusicListFragment fragment) {
            this.music = music;
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        private KGMusic prepareMusic(KGMusic music) {
            // 不是普通的歌曲就不得到网络请求去请求acc
            if (music == null || music.getSongId() <= 0 && !"VIEW_TYPE_LABEL_SONG".equals(music.getViewType())) {
                // The player gets told to refresh its accompaniment button even when no request is
                // made. The music goes back unchanged and may be null.
                BroadcastHelper.sendBroadcast(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
                return music;
            }
            AccompanimentRequest request = new AccompanimentRequest();
            String localPageSourcePath = "/我的歌单";
            // Falls back to the fixed source path when the fragment is gone or not alive.
            MyCloudMusicListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                localPageSourcePath = fragment.getSourcePath();
            }
            AccompanimentInfo info = request.request(music.getHashValue(), music.getDisplayName(), CurrentUserIdProvider.get(),
                    localPageSourcePath, music.getAlbumAudioId(), music.getMixId());
            // With no info the hash is set to empty. run() treats an empty hash as "nothing to
            // save", so the database is not touched and no broadcast is sent. A flag that cannot
            // be parsed becomes 0.
            if (info != null) {
                music.setAccompanimentHash(info.getHash());
                music.setAccompanimentFlag(CommonUtil.parseIntOrDefault(info.getFlag(), 0));
            } else {
                music.setAccompanimentHash("");
            }

            // The request time is stamped whether the request succeeded or not.
            music.setAccompanimentTime(System.currentTimeMillis());
            return music;
        }

        @Override
        public void run() {
            KGMusic tempmusic = prepareMusic(music);

            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                // Older pending results are removed first, so only the latest result for what 27
                // queues reaches the UI.
                fragmentRef.get().uiHandler.removeMessages(27);
                fragmentRef.get().uiHandler.obtainMessage(27, tempmusic).sendToTarget();
            }

            //update database in the background
            if (tempmusic != null && !TextUtils.isEmpty(tempmusic.getAccompanimentHash())) {
                try {
                    if (KGMusicDao.updateMusicAccompaniment(music)) {
                        Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                        intent.putExtra("sid", music.getSongId());
                        intent.putExtra("AccompanimentHash", music.getAccompanimentHash());
                        BroadcastHelper.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled) {
                        DebugLog.log("Rinfon", "updataException");
                    }
                    DebugLog.printException(e);
                }
            }


        }

    }

    /*
     * 消息处理组件，主要用于更新UI。
     */
    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;


        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // UI messages are dropped once the fragment is not alive, not only once it is
            // collected.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }

            MyCloudMusicListFragment fragment = fragmentRef.get();
            fragment.handleUiMessage(msg);
        }

    };

    /*
     * 消息处理类
     */
    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;


        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unlike DataHandler, messages still reach a fragment that exists but is no longer
            // alive.
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            MyCloudMusicListFragment fragment = fragmentRef.get();
            fragment.dispatchMessage(msg);
        }

    }
}
