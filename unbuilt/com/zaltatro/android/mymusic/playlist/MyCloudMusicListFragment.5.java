package com.zaltatro.android.mymusic.playlist;

import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGPullListView;
import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.mymusic.playlist.contract.HeaderContract;
import com.zaltatro.android.mymusic.playlist.contract.SongListContract;
import com.zaltatro.android.mymusic.playlist.data.loader.PlaylistLoader;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.android.share.countersign.CountersignHelper;
import com.zaltatro.android.share.countersign.entity.CountersignParams;
import com.zaltatro.android.share.countersign.util.CounterSignUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImgView;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.common.utils.stacktrace.TraceHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单详情页(云歌单详情界面)
 */
@FragmentId(id = 969347165)
@FragmentConfig(mode = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener, LocationDelegate.ClickListener,
        TitleDelegate.TitleBarCallback, PlaylistLoader.LoadCallback,
        SongListContract.Callback, HeaderContract.Callback, primaryColorType, localMusicSortType, SpecialCollectUserView,
        SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {
    private long listId;
    private int playlistId;
    int sourceType;
    private int listKind;
    public TextView titleView;
    private PlaylistDataManager dataManager;
    private PlaylistAdapter listAdapter;
    private View loadingView2;
    public View footerView2;
    private View footerView3;
    private View bottomBar, bottomView;
    public TextView countView;
    private LinearLayout contentLayout;
    private LinearLayout addMusicLayout;
    private SkinBasicIconImgView addMusicIcon;
    private LinearLayout bottomAddMusicLayout;

    private SkinBasicIconImgView bottomAddMusicIcon;

    private View headerContainer;
    private SkinMainFramLyout headerLayout2;

    private SpecialFavAndCommentLayout favCommentLayout;
    String playlistName;
    private int shareSource;
    String listUserName;
    private String sourceKey2;
    private int pageSize;

    Playlist playlist;

    private boolean isPrivateList;

    private boolean isEditMode;

    private static class FragmentHandler extends TraceHandler {
        /**
         * A weak reference, so pending messages do not keep a closed fragment in memory; messages
         * that arrive after it is collected are dropped.
         */
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleExposeMessage(msg);
            }
        }
    }

    private static class DataHandler extends TraceHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unlike FragmentHandler and MessageHandler, this handler also drops messages once the
            // fragment is no longer alive.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchMessage2(msg);
            }
        }
    }

    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRemove(int which) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(which);
            }
        }

        @Override
        public void onRemoveFinished() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragMoveListener implements DragSortListView.MoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onMove(int from, int to) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().moveItem(from, to);
            }
        }
    }

    private static class DragStartListener implements DragSortListView.StartListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStart(int start, int end) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }
    }

    private static class DragSpeedListener implements DragSortListView.SpeedProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float getSpeed(float slideRange, long dragSlideDuration) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragSpeed(slideRange, dragSlideDuration);
            }

            // Gives zero speed once the fragment is gone or not alive.
            return 0;
        }
    }

    private static class MessageHandler extends TraceHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dispatchMessage(msg);
            }
        }
    }

    int playlistType;

    String emptyText;
    String errorText;

    private boolean fromPostButtonClick;
    private MessageDialog postDialog;
    private boolean dialogShown;
    private final String playlistKey;
    StatisticsHelper mStatisticsHelper;
    protected int screenHeight;

    private View contentView2;

    private boolean isCloud;

    private long cloudUserId;
    private CloudMusicLists cloudInfo;

    /**
     * 初始化添加歌曲控件
     */
    private void setupAddMusicButtons() {
        if (headerLayout2 != null) {
            addMusicLayout = (LinearLayout) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.i7u);
            addMusicLayout.setOnClickListener(new View.OnClickListener() {
                public void onAddClick(View v) {
                    openAddMusicPage(false);
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Tracking failures are swallowed so the click still opens the add page.
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onAddClick(v);

                }
            });
            addMusicIcon = (SkinBasicIconImgView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.i7v);
            addMusicIcon.setImageResource(com.zaltatro.common.R.drawable.ic_play_fragment_add_music);
            addMusicIcon.updateSkin();
        }

        if (contentView2 != null) {
            // The bottom layout uses the same view ids as the header one; each is looked up in its
            // own parent view.
            bottomAddMusicLayout = (LinearLayout) contentView2.findViewById(com.zaltatro.android.remix.R.id.i7u);
            bottomAddMusicLayout.setOnClickListener(new View.OnClickListener() {
                public void onAddClick(View v) {
                    openAddMusicPage(false);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onAddClick(v);

                }
            });
            bottomAddMusicIcon = (SkinBasicIconImgView) contentView2.findViewById(com.zaltatro.android.remix.R.id.i7v);
            bottomAddMusicIcon.setImageResource(com.zaltatro.common.R.drawable.ic_play_fragment_add_music);
            bottomAddMusicIcon.updateSkin();
        }
        // Runs even when neither parent view exists.
        updateBottomBarVisibility();
    }

    private void showNotEnoughSongsDialog() {
        // The dialog appears at most once per fragment because of dialogShown. It is shown only
        // for a private list opened from the post button that has post status 0.
        if (isPrivateList && fromPostButtonClick && !dialogShown && playlist != null && playlist.getPostStatus() == 0) {
            if (playlist.getSongCount() < 15) {
                // One dialog instance is reused; a second call while it is showing does nothing.
                if (postDialog != null && postDialog.isShowing()) {
                    return;
                }
                // Captured before the dialog shows, so the click handler uses the counts from that
                // moment. It needs at least one song and one adapter row so that setSelection gets
                // a valid index.
                boolean canScrollToBottom = playlist.getSongCount() < 15 && playlist.getSongCount() > 0 && listAdapter != null && listAdapter.getCount() > 0;

                if (postDialog == null) {
                    postDialog = new MessageDialog(getContext());
                }
                postDialog.setTitleVisible(false);
                postDialog.setCanceledOnTouchOutside(false);
                postDialog.getmText().setGravity(Gravity.CENTER_HORIZONTAL);
                postDialog.setMessage(getResources().getString(com.zaltatro.common.R.string.kg_playlist_post_no_enough_15_songs_tips));
                postDialog.setButtonMode(1);
                postDialog.setPositiveHint(getResources().getString(com.zaltatro.common.R.string.kg_playlist_post_no_enough_15_songs_dialog_positive_hint));
                postDialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Scrolls only when the footer is less than half visible. If the header
                        // height is unset, the measured height is stored first so the list layout
                        // accounts for it.
                        if (canScrollToBottom && !isPercentVisible(50)) {
                            if (headerLayout2 != null) {
                                headerLayout2.setVisibility(View.VISIBLE);
                                if (headerLayout2.getLyHg() <= 0) {
                                    headerLayout2.setLyHg(headerLayout2.getMeasuredHeight());
                                }
                            }
                            // Posted so setSelection runs on a later pass of the message loop,
                            // after the header change.
                            getKGPullListDelegate().getListView().post(new Runnable() {
                                @Override
                                public void run() {
                                    getKGPullListDelegate().getListView().setSelection(listAdapter.getCount() - 1);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onOptionClick(DialogOption dialogOption) {

                    }
                });
                postDialog.show();
                dialogShown = true;
            }
        }
    }

    private boolean isPercentVisible(int percent) {

        KGPullListView listView = getKGPullListDelegate().getPullListView();
        if (listView == null) {
            return false;
        }
        View footerView = footerView3;
        if (footerView == null) {
            return false;
        }

        int viewHeight = footerView.getHeight();
        // A zero height would divide by zero below, and a footer not yet laid out counts as not
        // visible.
        if (viewHeight <= 0) {
            return false;
        }

        Rect listRect = new Rect();
        listView.getGlobalVisibleRect(listRect);
        Rect viewRect = new Rect();
        footerView.getGlobalVisibleRect(viewRect);
        int visiblePercent = 0;
        if (viewRect.bottom >= listRect.bottom) {
            //view getGlobalVisibleRect 之后 view.top可能不是0 list.top 同样可能不是0
            int visibleHeight = listRect.bottom - viewRect.top;
            // The footer runs past the list's bottom edge, so only the part from its top down to
            // the list bottom shows. For example, list bottom 1800, footer top 1750 and height 100
            // give 50 percent.
            visiblePercent = visibleHeight * 100 / viewHeight;
        } else {
            // A footer whose visible rect starts at or above the top screen edge counts as not
            // visible.
            if (viewRect.top <= 0) {
                return false;
            }
            // The footer ends above the list bottom, so the visible part is measured from the list
            // top to the footer bottom. List top 200, footer bottom 260 and height 100 give 60; a
            // footer lying fully inside the list goes over 100 until the cap below.
            int bottomVisibleHeight = viewRect.bottom - listRect.top;
            visiblePercent = bottomVisibleHeight * 100 / viewHeight;
        }
        // Capped at 100 so the threshold is compared against a real percentage.
        return Math.min(100, visiblePercent) >= percent;
    }

    private void hideLoading() {
        loadingView2.setVisibility(View.GONE);
    }

    public void hideBottomBar() {
        // Only sourceType 0 enters edit mode; other sources just hide the bar.
        if (sourceType == 0) {
            isEditMode = true;
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    public void showBottomBar() {
        // Undoes hideBottomBar: shows the bar and the loading view and leaves edit mode.
        bottomBar.setVisibility(View.VISIBLE);
        loadingView2.setVisibility(View.VISIBLE);
        isEditMode = false;
    }

    private void disableViewBriefly(final View view, int duration) {
        if (view != null) {
            view.setEnabled(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, duration);
        }
    }

    /**
     * 分享当前歌单
     */
    @Override
    public void onShareClick(View view) {
        // Blocks repeat taps for 500 ms; the view is enabled again even when a check below returns
        // early.
        disableViewBriefly(view, 500);

        // When the user is not logged in, this returns without any message.
        if (!UserPrefs.isLoggedIn()) {
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToastRes(com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(getContext());
            return;
        }
        final ExtendTrace trace = new ExtendTrace();
        trace.setName(getSourcePath());
        trace.setPageType(1);
        trace.setShareType(1);
        trace.setCount(1);
        hideSearchInput();
        // These fields are reused for the share image URL and its formatted form. They are cleared
        // first so that a null playlist shares empty strings rather than values from an earlier
        // share.
        emptyText = "";
        errorText = "";
        if (playlist != null) {
            emptyText = playlist.getUrl(0);
            errorText = StringUtils.formatUrl(playlist.getUrl(0), 0);
        }

        final Initiator initiator = Initiator.create(getPageKey());
        // Branch order matters: sourceType 3 with a positive pageSize wins over the cloud path and
        // the generic path.
        if (sourceType == 3 && pageSize > 0) {

            ShareUtils.shareSpecialBill(getContext(), initiator, pageSize, sourceKey2,
                    playlistName, emptyText,
                    errorText, listId, shareSource, getSourcePath(), listUserName, null, trace);

        } else if (sourceType == 0 && isCloud && (playlistType == 0 || playlistType == 1)) {
            // The cloud list id comes from the local database, so the lookup runs on the io
            // scheduler and sharing continues on the main thread. The int playlistId is widened to
            // long for the query.
            Observable.just(playlistId).map(new Func1<Integer, Integer>() {
                @Override
                public Integer call(Integer integer) {
                    return KGPlayListDao.queryCloudListId((long) integer.intValue());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    boolean specialDynamicPlaylist = playlist != null ? playlist.isSpecialDynamic() : false;
                    // The list type is "5" only for a list named exactly "我喜欢", otherwise "4".
                    CountersignHelper.share(getContext(), initiator,
                            new CountersignParams(integer == null ? 0L : integer.intValue(), sourceKey2, playlistType, listUserName, cloudUserId), ShareUtils.shareTypePlayListShareList(getContext(), playlistName,
                                    CounterSignUtils.convertImageUrl(emptyText), null, cloudUserId, integer.intValue(), sourceKey2,
                                    specialDynamicPlaylist, getSourcePath(), playlistType, listUserName, trace).setShareFrom("2").setListType("我喜欢".equals(playlistName) ? "5" : "4"),
                            null, playlist.getShareParam(), playlist.getShareExtra(), false);
                }
            });
            // Tracked right after subscribing, before the asynchronous lookup has finished.
            PlaylistTracker.getInstance().track(playlistType, playlistName, 8);
        } else {
            // Java precedence groups this as ((sourceType is neither 0 nor 1) or playlistType !=
            // 0), then and listId != 0, shareSource != 0 and listKind != 2. Otherwise the id is
            // looked up in the local database.
            if ((sourceType != 0 && sourceType != 1 || playlistType != 0) && listId != 0L && shareSource != 0 && listKind != 2) {
                ShareUtils.sharePlayList(getContext(), initiator, playlistName, emptyText, errorText, listId, shareSource, getSourcePath());
            } else {
                Observable.just(playlistId).map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer integer) {
                        return KGPlayListDao.queryCloudListId((long) integer.intValue());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        ShareUtils.sharePlayList(getContext(), initiator, playlistName, emptyText, errorText, cloudUserId, integer, getSourcePath());
                    }
                });
            }
        }
    }
}
