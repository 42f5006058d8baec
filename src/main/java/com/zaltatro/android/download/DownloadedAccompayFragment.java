/*
 * Shows the downloaded KTV accompaniments and chorus works as one list, sorted by download time
 * with the newest first. Loading starts in onActivityCreated. onDexLoaded marks the module ready
 * and subscribes to song changes, and every change calls scheduleSync. Syncs run on the work
 * looper in handleSyncMessage, which waits briefly for the module, reloads both lists and, only
 * when they differ, swaps them under the fragment lock and posts an update. handleUpdateMessage
 * then runs on the main looper, rebuilds the merged index list, publishes the count and refreshes
 * the adapter, the totals and the visibility. The action button opens KTV, but not until the
 * module has loaded.
 */
package com.zaltatro.android.download;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.AccompanySortItem;
import com.zaltatro.android.common.entity.KtvChorusOpus;
import com.zaltatro.android.common.entity.KtvSongInfo;
import com.zaltatro.android.common.widget.KGSpanTextView;
import com.zaltatro.android.download.event.DownloadCountEvent;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skin.SkinDrawables;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@FragmentId(value = 221055128)
public class DownloadedAccompayFragment extends DownloadManagerBaseFragment implements TitleDelegate.OnTitleClickListener2, KtvSongManager.DexLoadListener {
    private View headerView;
    /**
     * The sync thread replaces this list as a whole under the fragment lock, and the main-thread
     * update reads it inside the same lock.
     */
    List<KtvSongInfo> accompanyList;
    private Button actionButton;
    /**
     * Chorus works, kept and swapped together with accompanyList.
     */
    List<KtvChorusOpus> chorusList;
    View contentArea;
    private TextView footerTextView;
    private KGSpanTextView hintTextView;
    View loadingView;
    private TextView songCountView;
    SyncHandler syncHandler;
    KtvSongManager.SongChangeListener syncListener;
    private TextView totalSizeView;
    KtvSongAdapter adapter = null;
    KGRecyclerView recyclerView = null;
    View emptyView = null;
    /**
     * Gives the display order, with one AccompanySortItem per row. Each item is built with type 0
     * for an accompanyList entry or 1 for a chorusList entry, the index into that list, and the
     * download time. It is rebuilt from scratch on every update.
     */
    List<AccompanySortItem> mergedList = null;
    boolean first = true;
    boolean resumed = false;
    boolean refreshPending = false;
    UpdateHandler updateHandler = null;
    /**
     * Set once bindViews has found the views. An update that arrives before that re-posts itself
     * after one second.
     */
    private boolean viewReady = false;
    /**
     * Set by onDexLoaded. Both the sync wait loop and onActionClick test it.
     */
    private boolean dbSynced = false;
    /**
     * Remembers an action click made before the module loaded, so onDexLoaded can repeat it.
     */
    private boolean pendingShow = false;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Both handlers must exist before bindViews calls scheduleSync. Updates touch views, so
        // they go to the main looper. Syncs may sleep and read song data, so they go to the work
        // looper.
        this.updateHandler = new UpdateHandler(Looper.getMainLooper(), this);
        this.syncHandler = new SyncHandler(getWorkLooper(), this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.af7, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupViews();
        bindViews(view);
    }

    private void setupViews() {
        enableTitleDelegate();
        enableRecyclerViewDelegate(null);
        initDelegates();
        getTitleDelegate().setTitleBarVisible(false);
    }

    private View createFooterView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.af9, null);
        // updateCountText writes the end-of-list totals into this view.
        this.footerTextView = (TextView) inflate.findViewById(R.id.h81);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return inflate;
    }

    private void bindViews(View view) {
        this.hintTextView = (KGSpanTextView) view.findViewById(R.id.zu);
        this.songCountView = (TextView) view.findViewById(R.id.h81);
        this.totalSizeView = (TextView) view.findViewById(R.id.h82);
        this.recyclerView = (KGRecyclerView) view.findViewById(android.R.id.list);
        this.recyclerView.addFooterView(createFooterView());
        this.emptyView = view.findViewById(R.id.a90);
        this.contentArea = view.findViewById(R.id.c48);
        this.loadingView = view.findViewById(R.id.c75);
        view.findViewById(R.id.yz).setVisibility(View.GONE);
        this.actionButton = (Button) view.findViewById(R.id.ap);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                try {
                    DataCollector.getInstance().trackClick(view2);
                } catch (Throwable unused) {
                }
                DownloadedAccompayFragment.this.onActionClick();
            }
        });
        // The flag is set before the first sync is queued, because handleUpdateMessage keeps
        // re-posting itself while viewReady is false.
        this.viewReady = true;
        scheduleSync();
    }

    /**
     * Before the module loads, shows a progress dialog and keeps the click. If the load fails,
     * onDexLoadFailed drops it. Once the module is loaded, clears the pending flag, opens KTV
     * through registerCallback and traces the click.
     */
    void onActionClick() {
        if (!this.dbSynced) {
            // the KTV module is not loaded yet; retried from onDexLoaded()
            showProgressDialog();
            this.pendingShow = true;
            return;
        }
        this.pendingShow = false;
        registerCallback();
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.ACCOMPANY_ACTION_CLICK));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The listener is created here but is only registered in onDexLoaded. Any song added or
        // removed queues a fresh sync.
        this.syncListener = new KtvSongManager.SongChangeListener() {
            @Override
            public void onSongAdded(String str) {
                DownloadedAccompayFragment.this.scheduleSync();
            }

            @Override
            public void onSongRemoved(String str) {
                DownloadedAccompayFragment.this.scheduleSync();
            }
        };
        // showLoadingState also looks up headerView, which updateEmptyState uses, so it must run
        // before the first update.
        showLoadingState();
        KtvSongManager.getInstance(getContext()).addDexLoadListener((KtvSongManager.DexLoadListener) this);
        KtvSongManager.getInstance(getContext()).load();
    }

    /**
     * Counts songs plus chorus works and sums their bytes. A song adds its getFileSize, and a
     * chorus work adds its accompaniment size plus its vocal size. For songs of 3,000,000 and
     * 2,000,000 bytes and one chorus of 1,000,000 + 500,000, the count is 3 and the total is
     * 6,500,000. The total is formatted by MusicCloudHelper for the header and by StringUtils for
     * the footer.
     */
    void updateCountText() {
        List<KtvSongInfo> list = this.accompanyList;
        int songCount = list != null ? list.size() : 0;
        List<KtvSongInfo> list2 = this.accompanyList;
        int totalSize = 0;
        if (list2 != null) {
            for (KtvSongInfo ktvSongInfo : list2) {
                totalSize += ktvSongInfo.getFileSize();
            }
        }
        List<KtvChorusOpus> list3 = this.chorusList;
        if (list3 != null) {
            for (KtvChorusOpus ktvChorusOpus : list3) {
                totalSize += ktvChorusOpus.getAccompanySize() + ktvChorusOpus.getVocalSize();
            }
        }
        List<KtvChorusOpus> list4 = this.chorusList;
        int count = songCount + (list4 != null ? list4.size() : 0);
        String sizeText = MusicCloudHelper.formatSize(totalSize);
        this.songCountView.setText(count + "个伴奏");
        this.totalSizeView.setText("/" + sizeText);
        String string = getString(com.zaltatro.common.R.string.kg_dm_accompany_list_end_hint, Integer.valueOf(count));
        String footerSizeText = com.zaltatro.common.utils.StringUtils.formatFileSize(totalSize);
        this.footerTextView.setText(string + footerSizeText);
    }

    void showLoadingState() {
        this.headerView = findViewById(R.id.h80);
        this.headerView.setVisibility(View.GONE);
        this.contentArea.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty merged list shows only emptyView. Otherwise the header, the content area and
     * the list are shown. The loading view is hidden either way.
     */
    private void updateEmptyState() {
        this.loadingView.setVisibility(View.GONE);
        List<AccompanySortItem> list = this.mergedList;
        if (list == null || list.size() <= 0) {
            this.headerView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.contentArea.setVisibility(View.GONE);
            return;
        }
        this.headerView.setVisibility(View.VISIBLE);
        this.contentArea.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
    }

    /**
     * Falls back to a new empty list when no manager is returned.
     */
    List<KtvSongInfo> loadSongs() {
        KtvSongManager manager = KtvSongManager.getInstance(getContext());
        if (manager != null) {
            return manager.getSongList();
        }
        return new ArrayList();
    }

    /**
     * Same fallback as loadSongs, for chorus works.
     */
    List<KtvChorusOpus> loadChorusOpus() {
        KtvSongManager manager = KtvSongManager.getInstance(getContext());
        if (manager != null) {
            return manager.getChorusOpusList();
        }
        return new ArrayList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KtvSongManager.getInstance(getContext()).removeSongChangeListener(this.syncListener);
        KtvSongManager.getInstance(getContext()).release();
        // Clearing both queues stops any queued sync or update from running against the destroyed
        // views. A sync that is already running is not interrupted.
        this.syncHandler.removeCallbacksAndMessages(null);
        this.updateHandler.removeCallbacksAndMessages(null);
    }

    void registerCallback() {
        KtvSongManager.getInstance(getContext()).openKtv((AbsFrameworkFragment) this);
    }

    public void scheduleSync() {
        // A sync still waiting in the queue is dropped before a new one is queued, so a burst of
        // add and remove events leads to one reload.
        this.syncHandler.removeMessages(240);
        this.syncHandler.sendEmptyMessage(240);
    }

    /**
     * Stores the flag and, once the views are bound, queues a sync. Before that point, bindViews
     * queues one itself.
     */
    public void setRefreshPending(boolean z) {
        this.refreshPending = z;
        if (this.viewReady) {
            scheduleSync();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        this.resumed = false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        this.resumed = true;
    }

    @Override
    public void onSkinColorChanged() {
        super.onSkinColorChanged();
        this.actionButton.setTextColor(SkinDrawables.getButtonTextColor(getContext()));
        // Rebuilds the button background for the new theme from two rounded rectangles: a
        // transparent one with a theme-colored outline and one filled with the theme color.
        // DrawableUtils.createSelector combines the two.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadius(5.0f);
        gradientDrawable.setColor(0);
        gradientDrawable.setStroke(2, SkinDrawables.getThemeColor(getContext()));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(0);
        gradientDrawable2.setCornerRadius(5.0f);
        gradientDrawable2.setColor(SkinDrawables.getThemeColor(getContext()));
        this.actionButton.setBackgroundDrawable(DrawableUtils.createSelector(gradientDrawable, gradientDrawable2));
        KtvSongAdapter ktvSongAdapter = this.adapter;
        if (ktvSongAdapter != null) {
            // Repaints the rows so they pick up the new colors.
            ktvSongAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTitleClick(View view) {
        if (this.recyclerView != null) {
            getRecyclerViewDelegate().scrollToPosition(0);
        }
    }

    /**
     * Handles message 241 on the main looper. Building the merged list and feeding the adapter run
     * under the same lock the sync thread uses to swap the lists. This way the adapter never gets
     * songs from one sync and chorus works from another. The merged size is saved under
     * download_accompay_count and posted as a DownloadCountEvent of type 2.
     */
    public void handleUpdateMessage(Message message) {
        if (message.what == 241) {
            if (!this.viewReady) {
                this.updateHandler.sendEmptyMessageDelayed(message.what, 1000L);
                return;
            }
            if (this.adapter == null) {
                this.adapter = new KtvSongAdapter(getContext(), this, this.recyclerView);
            }
            synchronized (this) {
                buildMergedList();
                PreferenceUtils.putInt(KGCommonApplication.getContext(), "download_accompay_count", this.mergedList.size());
                EventBus.getDefault().post(new DownloadCountEvent(2, this.mergedList.size()));
                this.adapter.setData(this.mergedList);
                this.adapter.setSongList(this.accompanyList);
                this.adapter.setChorusList(this.chorusList);
            }
            // The first update installs the adapter, and later updates only notify it.
            if (getRecyclerViewDelegate().getAdapter() == null) {
                getRecyclerViewDelegate().setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }
            updateCountText();
            updateEmptyState();
        }
    }

    /**
     * Clears and refills mergedList with one entry per song and then one per chorus work, then
     * sorts it.
     */
    private void buildMergedList() {
        if (this.mergedList == null) {
            this.mergedList = new ArrayList();
        }
        this.mergedList.clear();
        if (!CollectionUtils.isEmpty(this.accompanyList)) {
            for (int i = 0; i < this.accompanyList.size(); i++) {
                List<AccompanySortItem> list = this.mergedList;
                List<KtvSongInfo> list2 = this.accompanyList;
                list.add(new AccompanySortItem(0, i, list2.get(i).getDownloadTime()));
            }
        }
        if (!CollectionUtils.isEmpty(this.chorusList)) {
            for (int j = 0; j < this.chorusList.size(); j++) {
                List<AccompanySortItem> list3 = this.mergedList;
                List<KtvChorusOpus> list4 = this.chorusList;
                list3.add(new AccompanySortItem(1, j, list4.get(j).getDownloadTime()));
            }
        }
        // newest first
        Collections.sort(this.mergedList, new Comparator<AccompanySortItem>() {
            public int compareItems(AccompanySortItem item, AccompanySortItem other) {
                // Sorts in descending order of time. If item has time 200 and other has 100, diff
                // is -100, so item sorts first. Equal times return 0, and Collections.sort is
                // stable, so ties keep songs ahead of chorus works in their list order.
                long diff = other.getTime() - item.getTime();
                if (diff > 0) {
                    return 1;
                }
                return diff < 0 ? -1 : 0;
            }

            @Override
            public int compare(AccompanySortItem item, AccompanySortItem other) {
                return compareItems(item, other);
            }
        });
    }

    /**
     * Handles message 240 on the work looper. It waits for the module, reloads both lists and
     * posts an update only when they have changed.
     */
    public void handleSyncMessage(Message message) {
        int found;
        if (message.what == 240) {
            waitForFragmentFirstStart();
            if (!this.dbSynced) {
                if (DebugLog.DEBUG) {
                    DebugLog.debug("MSG_WORK_SYNC_DATABASE isMainLooper:" + (Looper.myLooper() == Looper.getMainLooper()));
                }
                // The loop also ends early when the fragment dies or the module loads, and it is
                // skipped entirely on the main looper. If the module is still not ready after 20
                // tries, loading goes ahead anyway.
                int waitNum = 0;
                // wait up to 20 * 100 ms for the KTV module on a worker thread
                while (isAlive() && !this.dbSynced && waitNum < 20 && Looper.myLooper() != Looper.getMainLooper()) {
                    waitNum++;
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("MSG_WORK_SYNC_DATABASE sleep begin waitNum:" + waitNum);
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        DebugLog.error(e);
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("MSG_WORK_SYNC_DATABASE sleep end");
                    }
                }
                // If the fragment died while waiting, no reload is done.
                if (!isAlive()) {
                    return;
                }
            }
            List<KtvSongInfo> loadSongs = loadSongs();
            List<KtvChorusOpus> loadChorusOpus = loadChorusOpus();
            // Starts out as changed. Contents are compared only when both held lists are non-empty
            // and have the same sizes as the new lists, so an empty held list always forces an
            // update.
            int changed = 1;
            List<KtvSongInfo> list = this.accompanyList;
            if (list != null && list.size() > 0 && this.accompanyList.size() == loadSongs.size()) {
                List<KtvChorusOpus> list2 = this.chorusList;
                if (list2 != null && list2.size() > 0 && this.chorusList.size() == loadChorusOpus.size()) {
                    // Every held song's hash must appear in the new song list, and every held
                    // chorus opusId must appear in the new chorus list. Held hashes A,B against
                    // new hashes B,A, with matching chorus ids, give changed 0 and no update. Any
                    // missing entry gives 1.
                    Iterator<KtvSongInfo> it = this.accompanyList.iterator();
                    int songMissing = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            found = 0;
                            break;
                        }
                        KtvSongInfo next = it.next();
                        Iterator<KtvSongInfo> it2 = loadSongs.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                if (TextUtils.equals(next.getHash(), it2.next().getHash())) {
                                    found = 1;
                                    break;
                                }
                            } else {
                                found = 0;
                                break;
                            }
                        }
                        if (found == 0) {
                            songMissing = 1;
                            break;
                        }
                    }
                    int opusMissing = 0;
                    for (KtvChorusOpus ktvChorusOpus : this.chorusList) {
                        Iterator<KtvChorusOpus> it3 = loadChorusOpus.iterator();
                        while (true) {
                            if (it3.hasNext()) {
                                if (TextUtils.equals(ktvChorusOpus.getOpusId(), it3.next().getOpusId())) {
                                    found = 1;
                                    break;
                                }
                            } else {
                                found = 0;
                                break;
                            }
                        }
                        if (found == 0) {
                            opusMissing = 1;
                            break;
                        }
                    }
                    changed = opusMissing != 0 ? 1 : songMissing;
                }
            }
            if (changed != 0) {
                // The swap happens under the lock that handleUpdateMessage holds while it reads
                // the lists.
                synchronized (this) {
                    this.accompanyList = loadSongs;
                    this.chorusList = loadChorusOpus;
                }
                if (this.first) {
                    this.first = false;
                }
                // Drops any queued update so that only one is posted.
                this.updateHandler.removeMessages(241);
                this.updateHandler.sendEmptyMessage(241);
            }
        }
    }

    @Override
    public void onDexLoaded() {
        if (DebugLog.DEBUG) {
            DebugLog.info("ktv_download", "ktv dex com");
        }
        // This releases the sync wait loop. Song change events are received only from this point
        // on.
        this.dbSynced = true;
        KtvSongManager.getInstance(getContext()).addSongChangeListener(this.syncListener);
        // Repeats a click made during loading. dbSynced is now true, so this time the click goes
        // through.
        if (this.pendingShow) {
            dismissProgressDialog();
            onActionClick();
        }
    }

    @Override
    public void onDexLoadStart() {
    }

    @Override
    public void onDexLoadStateChanged(int i) {
    }

    @Override
    public void onDexLoadProgress(int i, float f, int i2) {
    }

    @Override
    public void onDexLoadFailed(int i) {
        // Drops a waiting click. dbSynced stays false, so a later click waits again.
        if (this.pendingShow) {
            this.pendingShow = false;
            dismissProgressDialog();
        }
    }

    @Override
    public boolean isKGFragmentLifeCycleDelay() {
        return true;
    }

    /**
     * Runs syncs on the work looper. It holds the fragment through a WeakReference, so queued
     * messages do not keep the fragment alive, and messages are ignored once it has been
     * collected.
     */
    private static class SyncHandler extends SafeHandler {
        private WeakReference<DownloadedAccompayFragment> fragmentRef;

        public SyncHandler(Looper looper, DownloadedAccompayFragment downloadedAccompayFragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(downloadedAccompayFragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                this.fragmentRef.get().handleSyncMessage(message);
            }
        }
    }

    /**
     * Same weak-reference pattern on the main looper, for view updates.
     */
    private static class UpdateHandler extends SafeHandler {
        private WeakReference<DownloadedAccompayFragment> fragmentRef;

        public UpdateHandler(Looper looper, DownloadedAccompayFragment downloadedAccompayFragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(downloadedAccompayFragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                this.fragmentRef.get().handleUpdateMessage(message);
            }
        }
    }
}
