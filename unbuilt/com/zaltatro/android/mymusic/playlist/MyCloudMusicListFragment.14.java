package com.zaltatro.android.mymusic.playlist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mv.event.MvStateEvent;
import com.zaltatro.android.mymusic.event.PlaylistEvent;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistEditContract;
import com.zaltatro.android.mymusic.playlist.manage.data.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.manage.view.PlaylistActionView;
import com.zaltatro.android.mymusic.widget.ChoiceDialog;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.network.event.NetworkStateEvent;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.mymusic.cloudtool.CloudSongPage;
import com.zaltatro.framework.mymusic.cloudtool.SongReplacedEvent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.tracker.StatisticsHelper;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Playlist page for cloud songs. Drag-sort, search, sort dialog and footer sizing all work through
 * the pull-list delegate. Every handler and drag callback holds the fragment only weakly, so
 * queued messages do not keep it alive after it closes.
 */
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 6)
@com.zaltatro.common.base.FragmentId(value = 969347165)
public class MyCloudMusicListFragment extends DelegateFragment implements
        View.OnClickListener,
        LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback,
        PlaylistActionView.Listener,
        CloudDeleteContract.View2, PlaylistEditContract.ViewCallback,
        primaryColorType, localMusicSortType, SpecialCollectUserView,
        SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {


    protected int sourceType;
    private Bundle arguments;
    private boolean isEditMode2;
    int playlistType;
    private String mTitleName;
    Playlist playlist;
    private View headerContainer;
    private TextView mPrimaryText, mSecondaryText;
    private LinearLayout mHeaderLayout;
    private LinearLayout contentLayout;
    private Button mSearchHintButton;
    private View contentView3;
    private TextView headerTextView;
    public TextView titleView;
    private KGCommonButton actionButton2;
    public TextView countView;
    String playlistName;
    private View bottomBarView;
    private View aiRecDivider;
    private KGTransTextView actionTextView;
    private final String playlistKey;
    private final List<KGMusicForUI> musicList;
    int sourceSelfOrSub;
    private int playlistId, defaultPlaylistId, cloudListId;
    private boolean isCloud;
    ImageView coverImage3;
    private SkinMainFramLyout headerLayout2;
    private DataHandler uiHandler;
    private View emptyView, dragEnabledView;
    Bitmap mCoverBitmap;
    private AllCreationHeadViewTypeOne collectHeadView;
    private Boolean mSearchMode;
    private long cloudUserId;
    private boolean hasDefaultHead;
    private View mHeadViewOne;
    private View autoDownloadTipView;
    StatisticsHelper mStatisticsHelper;
    private View aiRecCard;
    private PlaylistDataManager dataManager;
    private PlaylistAdapter listAdapter;
    private LinearLayout editToolbar;
    private List<KGMusicForUI> displayMusics;
    /**
     * lastScrollIndex holds a pixel height (the search header or the bottom bar), written by
     * updateFooterSpace. It is not a list position.
     */
    private int lastScrollIndex, firstVisibleIndex;
    public View footerView2;
    private Space mFooterSpace;
    private boolean isMainState;
    private GuestSpecialListEntity guestEntity;
    private boolean mNeedRefresh;
    private boolean isEditMode3;
    private boolean isDeleting;
    private int listKind;
    private MessageHandler messageHandler;
    private ChoiceDialog loadingHelper;
    protected HashMap<Long, List<SpannableString>> spannableCache;
    private boolean editing;
    private boolean isSearchMode;
    private SearchDelegate.SearchListener searchListener;

    /**
     * Drops the message once the fragment has been collected. Unlike DataHandler, it does not
     * check isAlive().
     */
    private static class FragmentHandler extends SafeHandler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleExposeMessage(msg);
            }
        }
    }

    /**
     * The array copy runs on every call, as does checkForceDownloadList. Playback from index 0
     * happens only while hasDefaultHead is set, and the flag is cleared afterwards, so later calls
     * with the flag cleared start no playback.
     */
    private void playMusicList(final List<KGMusicForUI> musicList) {
        final KGMusic[] allMusic = new KGMusic[musicList.size()];
        for (int i = 0; i < musicList.size(); i++) {
            allMusic[i] = musicList.get(i);
        }
        EncryptedMusicChecker.checkForceDownloadList(musicList);
        if (hasDefaultHead) {
            Initiator initiator = Initiator.create(getPageKey());
            PlaybackServiceUtil.playAll(getApplicationContext(), allMusic, 0,
                    -3L, initiator, getContext().getMusicFeesDelegate());

            hasDefaultHead = false;
        }

    }

    private boolean isListIncomplete() {
        // Any listKind other than 2 combined with a sourceSelfOrSub outside {0, 1} counts as
        // incomplete, whatever the ids are. Otherwise the list is incomplete when either id is
        // still 0.
        if (listKind != 2 && sourceSelfOrSub != 0 && sourceSelfOrSub != 1) {
            return true;
        }
        return cloudListId == 0 || cloudUserId == 0;
    }

    private boolean isEditablePlaylist() {
        // Any one of the three is enough. playlist must be non-null here.
        return defaultPlaylistId != 0
                || !TextUtils.isEmpty(playlist.getGlobalId())
                || playlist.getFavoriteCount() != 0;
    }

    @Override
    public String getStatisticsSource() {
        // Appends one of two fixed markers, chosen by isMainState, to the source path.
        return getSourcePath() + (isMainState ? "$%&主态" : "$%&客态");
    }

    @Override
    public String getSourcePath() {
        // A guest entity with a non-zero list id takes priority. List type 2 maps to the collected
        // path and type 1 to the self-built path, and the favourite list gets its own path with no
        // id. Any other type falls through to the title-based path below.
        if (guestEntity != null && guestEntity.getListId() != 0) {
            if (guestEntity.getListType() == 2) {
                return "/个人中心/收藏歌单;" + guestEntity.getListId();
            } else if (guestEntity.getListType() == 1) {
                if (isFavoriteList()) {
                    return "/个人中心/自建歌单/我喜欢;";
                } else {
                    return "/个人中心/自建歌单;" + guestEntity.getListId();
                }
            }
        }
        if (getTitleDelegate() != null) {
            String titleName = mTitleName;
            if (titleName == null) {
                titleName = getResources().getString(com.zaltatro.common.R.string.kg_navigation_my_fav_renamed);
            }
            // A non-empty "isfromnav" argument replaces the title and the "/歌单/" segment as the
            // prefix. getArguments() must be non-null here.
            String pathPrefix = getArguments().getString("isfromnav");
            if (playlistType == 0) {
                if (TextUtils.isEmpty(pathPrefix)) {
                    return titleName + "/歌单/自建歌单/" + playlistName;
                }
                return pathPrefix + "自建歌单/" + playlistName;
            } else if (playlistType == 1) {
                if (TextUtils.isEmpty(pathPrefix)) {
                    return titleName + "/歌单/收藏歌单/" + playlistName;
                }
                return pathPrefix + "收藏歌单/" + playlistName;
            } else {

                return titleName + "/歌单/" + playlistName;
            }
        }
        return "未知来源";
    }

    @Override
    public void onNewBundle(Bundle arg0) {
        super.onNewBundle(arg0);

        // Jump back to the top before the new arguments load another list.
        getKGPullListDelegate().getPullListView().setSelection(0);
        // readArguments() overwrites the title, so the old one is captured first. An import
        // re-entry keeps it and forces a refresh.
        String prevTitle = this.mTitleName;
        readArguments();
        actionTextView.setText(arguments.getString("title_key"));
        this.isDeleting = arguments.getBoolean("fromImport", false);
        if (this.isDeleting)
        {
            this.mNeedRefresh = true;
            this.mTitleName = prevTitle;
        }
        loadList(false);
    }

    private int indexOfMusic(long m_id) {
        int count = 0;
        if (musicList == null) return -1;
        for (KGMusic kgmusic : musicList) {
            // Returns the first matching position, or -1 when the list is null or holds no match.
            if (kgmusic != null && kgmusic.h() == m_id) {
                return count;
            }
            count++;
        }
        return -1;
    }

    @Override
    public boolean isModified() {
        return isEditMode3;
    }

    private void showToast6(final String toast) {
        showToastWithDuration(toast, -1);
    }

    private void showToastRes(int toast) {
        showToastResWithDuration(toast, -1);

    }

    private void showToastResWithDuration(int toast, final int duration) {
        showToastWithDuration(getString(toast), duration);
    }


    private void showToastWithDuration(final String toast, final int duration) {
        // Posted to the UI thread so the toast helpers can be called from background event
        // handlers.
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                CustomToast.showCustomIconToast(getContext(), duration, toast, 0).show();
            }
        });

    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        editing = SkinUtils.isSpecialSkin() && CommonSettings.getInstance().isSkinSwitchOn();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (aiRecDivider != null) {
            SkinCommonIconText icontext = (SkinCommonIconText) aiRecCard.findViewById(com.zaltatro.android.remix.R.id.i8n);

        }
        if (mHeadViewOne != null) {
            updateTextViewSkin((TextView) mHeadViewOne.findViewById(com.zaltatro.android.remix.R.id.mzd));
        }
        if (autoDownloadTipView != null) {
            updateTextViewSkin((TextView) autoDownloadTipView.findViewById(com.zaltatro.android.remix.R.id.mzd));
        }
        // The header is restyled only while it is visible.
        if (headerLayout2.getVisibility() == View.VISIBLE) {
            headerLayout2.updateSkin();
        }
        mPrimaryText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        mSecondaryText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        updateCoverBitmap(mCoverBitmap);
        if (collectHeadView != null) {
            collectHeadView.updateSkin();
        }
    }


    public void onEventMainThread(NetworkStateEvent ev) {
        listAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(SongReplacedEvent event) {

        ToastUtils.showToast(KGCommonApplication.getContext(), "已替换歌曲");


    }

    public void onEventBackgroundThread(MvStateEvent event) {
        // Preloading is requested only for a positive playlist id.
        if (playlistId > 0) {
            postPreloadMessage(9);
        }
    }

    public float getDragSpeed(float touchTime, long duration) {
        float ret;
        // Above 0.85 the speed becomes count × 1000 (50 rows give 50000), which reaches either end
        // at once. Below 0.6 it is touchTime × 1; from 0.6 to 0.85 it is × 1.5, so 0.7 gives 1.05.
        if (touchTime > 0.85f) {
            ret = listAdapter.getCount() / 0.001f;
        } else {
            if (touchTime < 0.6f) {
                ret = touchTime * 1.0f;
            } else {
                ret = touchTime * 1.5f;
            }
        }
        return ret;
    }

    // 拖拽排序 -----------------

    public void moveItem(int from, int to) {
        KGMusicForUI item = listAdapter.getItemAt(from);
        if (item == null) {
            return;
        }
        listAdapter.notifyDataSetChanged();

        // Remove then insert, so `to` is an index in the list after the removal.
        listAdapter.removeAt(from);
        listAdapter.insert(item, to);
        // Only a real move marks the list modified, which isModified() reports.
        if (from != to) {
            isEditMode3 = true;
            //拖动后，更新选中的下表
            int selectTids = EnvManager.getSelectedSize();
            if (selectTids > 0) {
                long[] tids = EnvManager.getSelectedIds();
                EnvManager.clearSelectedList();
                for (int i = 0; i < selectTids; ++i) {
                    EnvManager.addToSelectedList(indexOfMusic(tids[i]), tids[i]);
                }
            }
        }

    }

    public void performItemLongClick(int position) {

        if (getKGPullListDelegate() != null && getKGPullListDelegate().getListView() != null && getEditModeDelegate() != null) {
            if (!getEditModeDelegate().isInEditMode()) {
                // position is a data index. The header rows and the first visible position convert
                // it to a child index, and getChildAt returns null for rows off screen, so only a
                // visible row gets the long click.
                if (position >= listAdapter.getDataCount()) {
                    return;
                }
                ListView listView = getKGPullListDelegate().getListView();
                View v = listView.getChildAt(
                        position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                if (v != null) {
                    listView.getOnItemLongClickListener().onItemLongClick(listView, v,
                            position + listView.getHeaderViewsCount(), listAdapter.getItemId(position));
                }
            }
        }
        // Sliding is turned off even when no long click fired.
        if (getKGPullListDelegate() != null && getKGPullListDelegate().getPullListView() != null) {
            getKGPullListDelegate().getPullListView().setSlideEnable(false);
        }
    }

    public void disableSlide() {
        getKGPullListDelegate().getPullListView().setSlideEnable(false);
    }

    public void onEventMainThread(PlaylistEvent event) {
        if (event != null) {
            // Only fills an empty slot; an existing playlist is never replaced.
            if (event.getData() != null && playlist == null) {
                playlist = new Playlist();
            }

        }
    }

    @Override
    public void onLocateClick(View v) {
        if (listAdapter != null) {
            getLocationViewDeleagate().locateMusicWithFlag(listAdapter.getDatas(), true, true, true);
        }
    }

    public void onEventMainThread(CloudSongPage ev) {
        // Events for other pages are ignored.
        if (ev.getPage() != playlistId) return;
        if (isSearchMode) {
            exitEditMode();
        }
        if (playlistId > 0) {
            // Removing before the 10 ms delayed send means a burst of events produces one message
            // 3.
            messageHandler.removeMessages(3);
            messageHandler.sendEmptyMessageDelayed(3, 10);
        }
        // Page size 1 sends the plain broadcast. Size 2 adds the playlist name, so playlist must
        // be non-null then.
        if (ev.getPageSize() == 1) {
            BroadcastHelper.sendBroadcast((new Intent("android.intent.action.cloudmusic.modify.success")));
        }
        if (ev.getPageSize() == 2) {
            Intent intent = new Intent("android.intent.action.cloudmusic.modify.success");
            intent.putExtra("android.intent.action.cloudmusic.success.playlistname", playlist.getListName());
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the fragment stops being alive are dropped.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchMessage2(msg);
            }
        }
    }

    private static class DragRemoveListener implements DragSortListView.OnDragStateCallback {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragRemove(int which) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(which);
            }
        }

        @Override
        public void onDragFinished() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragStartListener implements DragSortListView.OnDragStartCallback {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStarted(int itemIndex, int itemPosition) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getPullListView().setSlideEnable(false);
            }
        }
    }

    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dispatchMessage(msg);
            }
        }
    }

    private static class DragSpeedListener implements DragSortListView.DragSpeedProvider {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float computeDragSpeed(float touchTime, long duration) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragSpeed(touchTime, duration);
            }
            // Once the fragment is gone, the list gets no speed.
            return 0;
        }
    }

    private void showSortDialog(int type) {
        // The sync notification goes out before the dialog logic, on every call.
        CloudSyncNotifier.getInstance().notifyChange(playlistType, playlistName, 1);
        // An open dialog is dismissed, then the same instance is reconfigured and shown again. A
        // new dialog is built whenever none is currently showing.
        if (loadingHelper != null && loadingHelper.isShowing()) {
            loadingHelper.dismiss();
        } else {
            loadingHelper = new ChoiceDialog(getContext(), type, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stats collection must not stop the sort choice, so any Throwable from it is
                    // swallowed.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {

                    }
                    onSortOptionSelected(v);
                }

                public void onSortOptionSelected(View v) {
                    onSortMenuSelected(v.getId());
                }
            }, isFavoriteList());
        }
        loadingHelper.setType(type);
        loadingHelper.selectTypeButton();
        loadingHelper.setTitleVisible(true);
        loadingHelper.setTitleText("排序方式");
        loadingHelper.show();
    }

    /**
     * 更新列表底部空间
     */
    private void updateFooterSpace(int omitNum) {
        int height = contentLayout.getHeight();
        int statusBarHeight = 0;
        // 悬浮条的高度
        int floatLayoutHeight = DeviceUtil.getPlayingBarHeight();

        // The measured playing-bar height can be 0 before layout; the dimension resource is the
        // fallback.
        if (floatLayoutHeight <= 0) {
            floatLayoutHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_playing_bar_height);
        }
        int dimLocation = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.oh);

        int dimFooter = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.ajj);

        // 歌曲项的高度
        int dimSong = DisplayUtils.dip2px(KGCommonApplication.getContext(), 55.0F);

        // The status bar is counted only on API 19 and above.
        if (DisplayUtils.getSdkInt() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        }
        // With the search header shown, its height is used. Before the first layout that height is
        // 0, so it is estimated as 37dp plus the item height and a margin.
        if (contentView3.getVisibility() == View.VISIBLE) {
            lastScrollIndex = contentView3.getHeight();
            if (lastScrollIndex <= 0) {
                lastScrollIndex =DisplayUtils.dip2px(getContext(), 37.0F) +
                        getResources()
                                .getDimensionPixelSize(com.zaltatro.common.R.dimen.list_item_height)
                        + getResources().getDimensionPixelSize(
                        com.zaltatro.common.R.dimen.love_login_username_linearlayout_layout_marginTop);
            }
        } else {
            lastScrollIndex = bottomBarView.getHeight();
            if (editToolbar.getVisibility() == View.GONE) {
                lastScrollIndex -= editToolbar.getHeight();
            }
            if (lastScrollIndex <= 0) {
                // measure(0, 0) uses UNSPECIFIED specs, so the bar reports its natural height
                // before it has been laid out. 35dp is the last fallback.
                bottomBarView.measure(0, 0);
                lastScrollIndex = bottomBarView.getMeasuredHeight();
                if (lastScrollIndex <= 0) {
                    lastScrollIndex = DisplayUtils.dip2px(getContext(), 35.0F);
                }
            }
        }
        // The footer fills whatever the rows leave. Example: 1800 − 150 bar − 100 offset − 60
        // status − 50 footer − 3 × 165 songs − 100 header = 845 px. With more songs than fit, the
        // result clamps to 0.
        int space = Math.max(0, height - floatLayoutHeight - dimLocation - statusBarHeight - dimFooter
                - omitNum * dimSong - lastScrollIndex);

        // The footer is added only once; later calls only resize it.
        if (mFooterSpace == null) {
            mFooterSpace = new Space(getContext());
            mFooterSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, space));
            getKGPullListDelegate().getListView().addFooterView(mFooterSpace);
            getKGPullListDelegate().notifyFooterChanged();
        } else {
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) mFooterSpace.getLayoutParams();
            layoutParams.height = space;
            mFooterSpace.setLayoutParams(layoutParams);
        }
    }

    private void updateEditModeViews(boolean initHeadFooter) {
        // Click listeners are attached only during initial setup, while visibility follows isCloud
        // on every call.
        if (initHeadFooter) {
            emptyView.setOnClickListener(this);
            dragEnabledView.setOnClickListener(this);
        }
        emptyView.setVisibility(isCloud ? View.VISIBLE : View.GONE);
        dragEnabledView.setVisibility(isCloud ? View.VISIBLE : View.GONE);
        updateDragEnabled();
    }

    private void resetSearch() {
        this.getSearchDelegateWrap().dismiss();
        this.getSearchDelegateWrap().reset();
        this.getSearchDelegate().dismiss();
        this.getSearchDelegate().reset();
    }

    private void switchSearchDelegate(boolean select) {
        // Does nothing outside this mode. mSearchMode starts null, so the first call always
        // applies.
        if (!isEditMode2) return;
        if (mSearchMode != null && mSearchMode == select) {
            return;
        }
        mSearchMode = select;
        // Exactly one of the two delegates holds the listener at a time.
        if (mSearchMode) {
            getSearchDelegateWrap().setSearchListener(searchListener);
            getSearchDelegate().setSearchListener((SearchDelegate.SearchListener) null);
        } else {
            getSearchDelegateWrap().setSearchListener((SearchDelegate.SearchListener) null);
            getSearchDelegate().setSearchListener(searchListener);
        }
    }

    private void showSearchResult(List<KGMusicForUI> musicList, boolean exit) {
        listAdapter.setHighlightMap(spannableCache);
        listAdapter.setData(musicList);
        contentView3.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.GONE);
        int count = 0;
        // A null or empty result shows the no-result text and buttons.
        if (musicList == null || musicList.size() <= 0) {
            headerTextView.setText(getString(com.zaltatro.common.R.string.no_search_result));
            mSearchHintButton.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.VISIBLE);
            refreshListLayout(0);
        } else {
            count = musicList.size();
            headerTextView.setText("搜索到" + count + "首歌曲");
            mSearchHintButton.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
        }
        refreshListLayout(count);
        // Message 26 is sent only when there are results and `exit` is set.
        if (count > 0 && exit) {
            messageHandler.obtainMessage(26, musicList).sendToTarget();
        }
    }

    private void refreshListLayout(int filter) {
        // The index is captured before setAdapter, which resets the scroll position. It travels in
        // message 32 so the position can be restored afterwards.
        final int savedFirstVisibleIndex = this.firstVisibleIndex;
        updateFooterSpace(filter);
        getKGPullListDelegate().setAdapter(listAdapter);
        Message msg = Message.obtain();
        msg.arg1 = savedFirstVisibleIndex;
        msg.what = 32;
        // Removing first leaves at most one pending message 32, carrying the latest index.
        uiHandler.removeMessages(32);
        uiHandler.sendMessage(msg);
    }

    private void sendScrollMessage(int firstItemIndex) {
        Message msg = Message.obtain();
        msg.arg1 = firstItemIndex;
        msg.what = 33;
        // Same coalescing as message 32.
        uiHandler.removeMessages(33);
        uiHandler.sendMessage(msg);
    }

    private void scrollToSelection(int firstItemIndex, boolean canTouch, boolean exit) {
        int screenHeight = (int) (DisplayUtils.getScreenWidth() + DisplayUtils.dip2px(KGApplication.getContext(), 219.0F));
        int listOffset = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.oh);
        int statusBarHeight = 0;
        if (DisplayUtils.getSdkInt() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        }
        // realListHandleHeight is the scroll distance measured against the first child's top.
        // realListOffset is the top offset used when selecting position 1.
        int realListHandleHeight = screenHeight - listOffset - statusBarHeight;
        int realListOffset = listOffset + statusBarHeight;
        int firstItemTop2 = 0;
        View firstItemView = getKGPullListDelegate().getPullListView().getChildAt(firstVisibleIndex);
        if (firstItemView != null) {
            firstItemTop2 = firstItemView.getTop();
        }
        // At index 0 or below there are three branches. A touch jumps to row 1 only once the top
        // has scrolled past the handle height. An exit smooth-scrolls to row 1 when the top is
        // within that height. Otherwise a partial scroll returns to the top.
        if (firstItemIndex <= 0) {
            if (canTouch) {
                if (firstItemTop2 < 0 && -firstItemTop2 >= realListHandleHeight) {
                    scrollToPosition(1, realListOffset);
                }
            } else if (exit) {
                if (firstItemTop2 <= 0 && -firstItemTop2 < realListHandleHeight) {
                    getKGPullListDelegate().getListView().smoothScrollToPositionFromTop(1, (int) (realListOffset));
                }
            } else {
                if (firstItemTop2 < 0 && -firstItemTop2 < realListHandleHeight) {
                    getKGPullListDelegate().getListView().smoothScrollToPositionFromTop(0, 0);
                }
            }
        } else if (canTouch) {
            scrollToPosition(1, realListOffset);
        }
    }

    private void scrollToPosition(final int firstItemIndex, final int realListOffset) {
        // Posted so the selection applies after the list's pending layout pass.
        getKGPullListDelegate().getListView().post(new Runnable() {

            @Override
            public void run() {
                getKGPullListDelegate().getListView().setSelectionFromTop(firstItemIndex, realListOffset);
            }
        });
    }

    private void showNoSearchResult() {
        listAdapter.setHighlightMap(spannableCache);
        // Clears the data and shows the no-result header and buttons, with no footer rows
        // reserved.
        listAdapter.clearData();
        contentView3.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.GONE);
        headerTextView.setText(getString(com.zaltatro.common.R.string.no_search_result));
        mSearchHintButton.setVisibility(View.VISIBLE);
        actionButton2.setVisibility(View.VISIBLE);
        refreshListLayout(0);
    }

}
