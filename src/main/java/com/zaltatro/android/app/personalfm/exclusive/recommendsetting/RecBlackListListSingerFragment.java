/*
 * Shows the singers (and any song rows) on the user's recommendation blacklist in a RecyclerView,
 * and lets the user unblock them one at a time or in a batch. Rows are built on an IO thread by
 * AbandonItemBuilder, after a BlackListManager sync when the last sync is more than an hour old,
 * and are then handed to AbandonSettingAdapter on the main thread. An unblock first removes the
 * entry through BlackListManager. It then drops the matching entry from the TrashCanCache
 * recommend list, reports a statistics event and updates the rows. EventBus events, registered
 * from onActivityCreated until onDestroyView, and a broadcast trigger reloads, scrolling and the
 * empty state. Selection mode is shared with the base class through its views and its panel hooks.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.AbandonSettingAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.black.SearchSingerFragment;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter.AbandonItemBuilder;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.widget.BitmapImageSpan;
import com.zaltatro.android.mymusic.DislikeReporter;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.recommend.black.BlackEntry;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAlphaCommonRoundedTextView;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Several views used here come from the base class rather than this file: needCurPlaying (the
 * list), emptyView, headerText, layoutManager, selectAllBox and countText.
 */
@FragmentId(id = 274322966)
public class RecBlackListListSingerFragment extends RecBlackListBaseFragment implements View.OnClickListener, BlackListSelectionHost.SelectionListener, AbandonSettingAdapter.SelectionListener {
    /**
     * Footer row that holds a second search button (j0m); it is hidden while selection mode is on
     * and shown again when selection mode ends.
     */
    private View footerView;
    /**
     * Built in onActivityCreated with filter flag 2, before the first initViews call, whose IO
     * step calls buildAbandonItems on it.
     */
    private AbandonItemBuilder dataSource;
    /**
     * Button ip8; its clicks go through onSearchClick and open SearchSingerFragment, and it is
     * hidden while the selection panel is open.
     */
    private SkinAlphaCommonRoundedTextView editButton;
    /**
     * Created in onActivityCreated with moduleId; the load path fills its item list and the
     * unblock paths read and change that list.
     */
    private AbandonSettingAdapter adapter;
    /**
     * The default of 4 holds only when the fragment has no arguments at all; a bundle without
     * BLACK_LIST_MODULE_ID makes getInt return 0 instead.
     */
    private int moduleId = 4;
    /**
     * True only when the argument BUNDLE_KEY_SCROLL_TO_BOTTOM equals 1; it is cleared after the
     * first non-empty load scrolls down, so later reloads keep their scroll position.
     */
    boolean scrollToBottomPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; views are bound in onViewCreated and the list is wired in
        // onActivityCreated, once the arguments are read.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.b03, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored in the base-class field needCurPlaying, which every method below uses as the list
        // view.
        needCurPlaying = (KGRecyclerView) view.findViewById(com.zaltatro.common.R.id.recycler_view);
        emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        editButton = (SkinAlphaCommonRoundedTextView) view.findViewById(com.zaltatro.android.remix.R.id.ip8);
        editButton.setVisibility(View.VISIBLE);
        editButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
        editButton.setOnClickListener(this);
        ((TextView) findViewById(com.zaltatro.android.remix.R.id.ipb)).setText("[猜你喜欢]、[每日推荐]、" +
                "[私人主题歌单]将不会为你推荐以上歌手的歌曲");
        TextView emptyText = (TextView) emptyView.findViewById(com.zaltatro.android.remix.R.id.dhz);
        // The icon is prepared here and then shown as an image span at the end of the empty-state
        // message.
        Drawable drawable = getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f_x);
        if(drawable != null){
            // mutate() gives this drawable its own state, so the tint set next does not carry over
            // to other drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), PorterDuff.Mode.SRC_ATOP);
            // Bounds run from 5dp to 30dp across and from -5dp to 20dp down, which gives a 25dp by
            // 25dp icon raised 5dp above the text baseline box.
            drawable.setBounds(DisplayUtil.dip2px(KGCommonApplication.getContext(), 5.0F), DisplayUtil.dip2px(KGCommonApplication.getContext(), -5.0F), DisplayUtil.dip2px(KGCommonApplication.getContext(), 30.0F), DisplayUtil.dip2px(KGCommonApplication.getContext(), 20.0F));
        }

        BitmapImageSpan span = new BitmapImageSpan(drawable);
        span.getDrawable().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), PorterDuff.Mode.SRC_ATOP);
        SpannableString ss = new SpannableString("你还未拉黑任何歌手 ");
        // The span covers only the last character, the trailing space, so the icon takes the place
        // of that space after the message.
        ss.setSpan(span, ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyText.setText(ss);
        // Adds 2dp of extra spacing on top of a 1.3 line-height multiplier.
        emptyText.setLineSpacing(DisplayUtil.dip2px(getContext(), 2.0F), 1.3f);
        headerText.setText("歌手黑名单最多可添加 50 位");
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
            // 采集失败不影响点击处理
        }
        // Navigation runs whether or not the click collection above succeeded.
        onSearchClick(v);
    }

    /**
     * The top button (ip8) and the footer button (j0m) both use this fragment as their click
     * listener, so both open the singer search; any other view id does nothing.
     */
    public void onSearchClick(View view) {
        int id = view.getId();
        if (id == com.zaltatro.android.remix.R.id.ip8 || id == com.zaltatro.android.remix.R.id.j0m) {
            startFragment(SearchSingerFragment.class, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            moduleId = data.getInt("BLACK_LIST_MODULE_ID");
            scrollToBottomPending = data.getInt("BUNDLE_KEY_SCROLL_TO_BOTTOM") == 1;
        }
        // Setting this fragment as the adapter listener is how row selection and unblock callbacks
        // come back to the methods below.
        adapter = new AbandonSettingAdapter(this, moduleId);
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        needCurPlaying.setLayoutManager(layoutManager);
        needCurPlaying.setAdapter(adapter);
        // Inflated against the list for its layout params but not attached, since addFooterView
        // adds it below.
        View footer = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.b71, needCurPlaying, false);
        footer.findViewById(com.zaltatro.android.remix.R.id.j0m).setOnClickListener(this);
        footerView = footer;
        ((SkinAlphaCommonRoundedTextView) footer.findViewById(com.zaltatro.android.remix.R.id.j0m)).setSkinColorType(SkinColorType.SECONDARY_TEXT);
        needCurPlaying.addFooterView(footer);
        dataSource = new AbandonItemBuilder(this);
        dataSource.setFilterFlags(2);
        // Registered before the first load, so this fragment also receives its own
        // RecommendSettingHolder post from onItemsLoaded; that handler acts only on doCount 1 or
        // 2.
        EventBus.getDefault().register(this);
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.rec_black_list");
        // Any later broadcast with this action reloads the list through refreshReceiver.
        safeRegistBroadcast(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the register call in onActivityCreated, so EventBus events stop reaching this
        // fragment once its views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rank 275 is posted when the last row is unblocked. Position 1 means a SingerEntry was seen
     * in the trash cache, and only that value switches this fragment to the empty state; other
     * positions are ignored.
     */
    public void onEventMainThread(PositionInfo info) {
        if(info.rank == 275){
            if(info.position == 1){
                showEmptyState();
            }
        }
    }

    private void initViews() {
        // The empty Observable is only a trigger value; the map step ignores it and returns the
        // built rows.
        rx.Observable observable = rx.Observable.just((Object) rx.Observable.empty())
                .observeOn(Schedulers.io())
                .map(new rx.functions.Func1() {

                    @Override
                    public Object call(Object o) {
                        // Worked example: with the last sync at 10:00:00 and now 11:00:01, the gap
                        // is 3,600,001 ms, above 3,600,000, so a sync runs; at exactly one hour it
                        // does not.
                        long cTime = System.currentTimeMillis();
                        long lastLoadTime = DailyBillsPreference.getInstance().getBlacklistPreSyncTime();
                        if (cTime - lastLoadTime > 60 * 60 * 1000) {//超过1小时则重新同步一次
                            // The dialog is shown only when a sync runs, but onItemsLoaded
                            // dismisses it on every load.
                            showProgressDialog();
                            try {
                                // A 100 ms pause before syncing; an interruption is only printed
                                // and the sync still goes ahead.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Uses the same one-hour window; its return value is ignored, and the
                            // rows are built afterwards whether or not the sync ran.
                            BlackListManager.getInstance(19)
                                    .trySync(getContext(), false, 60 * 60 * 1000L);
                        }
                        // Runs on the IO thread; the result then moves to the main thread, where
                        // the subscriber below touches the views.
                        return dataSource.buildAbandonItems();
                    }


                }).observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onItemsLoaded((ArrayList<ItemContracts.RecommendSettingAbandonCommonItem>) o);
            }


            private void onItemsLoaded(ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> items) {
                int count;
                dismissProgressDialog();
                // A null list and an empty list both lead to the empty state with a count of 0.
                if (items != null && items.size() > 0) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    needCurPlaying.setVisibility(View.VISIBLE);
                    if(scrollToBottomPending){
                        // 滚动到列表底部
                        needCurPlaying.fling(0, 1000000);
                        scrollToBottomPending = false;
                    }
                    count = items.size();
                } else {
                    showEmptyState();
                    count = 0;
                }
                // Built with 3 and posted after every load, including an empty one with a count of
                // 0, so that subscribers learn the current row count.
                RecommendSettingHolder holder = new RecommendSettingHolder(3);
                holder.itemCount = count;
                holder.source = 1;
                EventBus.getDefault().post(holder);
            }
        });
    }

    /**
     * Only swaps visibility; the adapter keeps whatever items it holds.
     */
    private void showEmptyState() {
        needCurPlaying.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(RecommendSettingHolder recommendSettingHolder) {
        // doCount 1 leaves selection mode and reloads the rows; doCount 2 scrolls to the top;
        // every other value is ignored.
        switch (recommendSettingHolder.doCount) {
            case 1:
                onEditModeEnter();
                initViews();
                break;
            case 2:
                if (needCurPlaying != null) {
                    needCurPlaying.scrollToPosition(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemToggled(final int position, final ItemContracts.RecommendSettingAbandonCommonItem item) {
        // The guards run in order (login, network, auto sync); each shows its message and returns
        // before any progress dialog is shown.
        if (item == null) return;

        if (!UserPrefs.isLoggedIn()) {
            ToastUtils.showToast(getContext(), "请先登录");
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "未找到可用网络");
            return;
        }
        if (!UserPrefs.isAutoSyncEnabled()) {
            DisplayUtils.promptEnableSync(getContext());
            return;
        }
        BlackEntry toReport = null;
        // Type 769 is a singer row and 770 a song row; each is turned into a BlackEntry from its
        // time, its id or hash, and its name.
        if (item.getType() == 769) {
            if (item.getSingerItem() == null) {
                AppUtils.assertFail("歌手信息为空");
                return;
            }
            toReport = DislikeHelper.createSingerBlacklistItem(item.getSingerItem().getTime(), item.getSingerItem().getSingerId(), item.getSingerItem().getSingerName());
        } else if (item.getType() == 770) {
            if (item.getSongItem() == null) {
                AppUtils.assertFail("歌曲信息为空");
                return;
            }
            toReport = DislikeHelper.createSongBlacklistItem(item.getSongItem().getTime(), item.getSongItem().getSongHash(), item.getSongItem().getSongName());
        }
        showProgressDialog();
        // There is no observeOn here, so the success and error callbacks run on the IO thread;
        // each of their paths dismisses the progress dialog itself.
        rx.Observable.just(toReport)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return BlackListManager.getInstance(19)
                                .removeItem((com.zaltatro.android.recommend.black.BlackItem) o);
                    }
                })
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onRemoveResult((Boolean) o);
                    }

                    private void onRemoveResult(Boolean aBoolean) {
                        // A false result shows the generic failure string and leaves the trash
                        // cache and the list untouched.
                        if (!aBoolean) {
                            dismissProgressDialog();
                            ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.ag9);
                        } else {//成功
                            String fo = "";
                            String eventName = "";
                            String code = "";
                            String shc = "";
                            int resultPosition = 0;
                            // The trash cache is changed only after the server-side removal has
                            // succeeded.
                            try {
                                TrashCanCache tcCache = new TrashCanCache();
                                TrashCanData data = tcCache.loadData();
                                ArrayList<TrashEntries.TrashEntry> shouldSaveEntries = data.getRecommendItems();
                                // With a null or empty cache list, both loops and saveData are
                                // skipped; the statistics fields stay empty strings and the row is
                                // still removed below.
                                if (shouldSaveEntries != null && shouldSaveEntries.size() > 0) {
                                    if (item.getType() == 769) {
                                        for (int i = 0; i < shouldSaveEntries.size(); i++) {
                                            if (shouldSaveEntries.get(i) instanceof TrashEntries.SingerEntry) {
                                                // Set for any SingerEntry scanned, not only the
                                                // matching one. For example, cache [SongEntry,
                                                // SingerEntry id 7] with item id 7 skips index 0,
                                                // sets 1 at index 1, matches it and stops.
                                                resultPosition = 1;
                                                TrashEntries.SingerEntry singerEntry = (TrashEntries.SingerEntry) shouldSaveEntries.get(i);
                                                if (((TrashEntries.SingerEntry) shouldSaveEntries.get(i)).getSingerId() == item.getSingerItem().getSingerId()) {
                                                    SingerInfo info = new SingerInfo();
                                                    info.setSingerId(singerEntry.getSingerId());
                                                    info.setSingerName(singerEntry.getSingerName());
                                                    DislikeReporter.unblockSinger(position, info);
                                                    // Removing by index is fine here because the loop
                                                    // breaks right after.
                                                    shouldSaveEntries.remove(i);
                                                    fo = "个性化-不感兴趣-黑名单管理-歌手";
                                                    eventName = "解除屏蔽-歌手";
                                                    code = info.getSingerId() + "";
                                                    shc = info.getSingerName();
                                                    break;
                                                }
                                            }
                                        }
                                    } else if (item.getType() == 770) {
                                        for (int i = 0; i < shouldSaveEntries.size(); i++) {
                                            if (shouldSaveEntries.get(i) instanceof TrashEntries.SongEntry) {
                                                resultPosition = 2;
                                                TrashEntries.SongEntry songEntry = (TrashEntries.SongEntry) shouldSaveEntries.get(i);
                                                if (songEntry.getSongHash().equals(item.getSongItem().getSongHash())) {
                                                    KGMusic music = new KGMusic();
                                                    music.setDisplayName(songEntry.getSongName());
                                                    music.setArtistName(songEntry.getArtistName());
                                                    // If mixId is not a valid long, the
                                                    // NumberFormatException is caught below and the
                                                    // handler returns before the row is removed.
                                                    music.setMixId(Long.parseLong(songEntry.getMixId()));
                                                    music.setHashValue(songEntry.getSongHash());
                                                    DislikeReporter.unblockSong(position, music);
                                                    shouldSaveEntries.remove(i);
                                                    fo = "个性化-不感兴趣-黑名单管理-歌曲";
                                                    eventName = "解除屏蔽-歌曲";
                                                    code = songEntry.getSongHash();
                                                    shc = songEntry.getSongName();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Saved once after the scan, even when no entry matched and
                                    // the list is unchanged.
                                    tcCache.saveData(data);
                                }
                            } catch (Exception e) {
                                // Any failure while updating the cache or reporting ends here with
                                // a retry toast. The server removal has already happened, so the
                                // row stays until the next reload.
                                ToastUtils.showShortToast(KGCommonApplication.getContext(), "请重试");
                                dismissProgressDialog();
                                DebugLog.e(e);
                                return;
                            }

                            // Event 6693; when nothing matched in the cache, the name, source and
                            // codes are empty strings.
                            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), new EasyTraceEvent(6693, eventName, "点击", ""));
                            event.setFt(fo).setSh(code).setSn(shc);
                            StatisticsReporter.report(event);

                            // Copied into a final local so the Runnable posted below can read it.
                            final int emptyPosition = resultPosition;
                            // This result chain has no main-thread scheduler, so the adapter
                            // update is posted to the UI thread instead of being done here.
                            postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // List.remove(Object) drops the first element equal to the
                                    // toggled item.
                                    adapter.getItems().remove(item);
                                    adapter.notifyDataSetChanged();
                                    // When the last row goes, rank 275 is posted with the kind of entry
                                    // found. The empty state is shown here directly, since this
                                    // fragment reacts to the event only when the position is 1.
                                    if(adapter.getItems().size() == 0){
                                        showEmptyState();
                                        PositionInfo positionInfo = new PositionInfo(275);
                                        positionInfo.position = emptyPosition;
                                        EventBus.getDefault().post(positionInfo);
                                    }
                                }
                            });

                            // Runs right away on the worker thread, so the dialog may close before
                            // the posted row removal has run.
                            dismissProgressDialog();
                            ToastUtils.showShortToast(KGCommonApplication.getContext(), "已还原");
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    private void onError(Throwable throwable) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.ag9);
                    }
                });
    }

    @Override
    public void onSubmit(int position, final List<ItemContracts.RecommendSettingAbandonCommonItem> items) {
        // A null list returns before anything else; otherwise selection mode is left first, so the
        // panel closes even when one of the guards below stops the submit.
        if (items == null) return;
        onEditModeEnter();

        if (!UserPrefs.isLoggedIn()) {
            ToastUtils.showToast(getContext(), "请先登录");
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "未找到可用网络");
            return;
        }
        if (!UserPrefs.isAutoSyncEnabled()) {
            DisplayUtils.promptEnableSync(getContext());
            return;
        }

        List<BlackEntry> toReport = new ArrayList<BlackEntry>();
        // Null rows, rows whose singer or song data is missing, and other types are skipped, so
        // toReport can end up smaller than items or even empty.
        for (int i = 0; i < items.size(); i++) {
            ItemContracts.RecommendSettingAbandonCommonItem item = items.get(i);
            if (item == null) continue;
            BlackEntry matched = null;
            if (item.getType() == 769) {
                if (item.getSingerItem() == null) {
                    AppUtils.assertFail("歌手信息为空");
                    continue;
                }
                matched = DislikeHelper.createSingerBlacklistItem(item.getSingerItem().getTime(), item.getSingerItem().getSingerId(), item.getSingerItem().getSingerName());
            } else if (item.getType() == 770) {
                if (item.getSongItem() == null) {
                    AppUtils.assertFail("歌曲信息为空");
                    continue;
                }
                matched = DislikeHelper.createSongBlacklistItem(item.getSongItem().getTime(), item.getSongItem().getSongHash(), item.getSongItem().getSongName());
            }
            if (matched != null) {
                toReport.add(matched);
            }
        }

        showProgressDialog();

        // As in onItemToggled, the callbacks below run on the IO thread because there is no
        // observeOn.
        rx.Observable.just((Object) toReport)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1() {
                    @Override
                    public Object call(Object o) {
                        return BlackListManager.getInstance(19)
                                .removeItems((List<BlackEntry>) o);
                    }
                })
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onBatchRemoveResult((Boolean) o);
                    }

                    private void onBatchRemoveResult(Boolean aBoolean) {
                        if (!aBoolean) {
                            dismissProgressDialog();
                            ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.ag9);
                        } else {
                            String fo = "";
                            String fn = "";
                            // Collects the matched ids or hashes, joined with commas, for the
                            // statistics event.
                            StringBuilder codes = new StringBuilder();
                            int resultPosition = 0;
                            try {
                                TrashCanCache tcCache = new TrashCanCache();
                                TrashCanData data = tcCache.loadData();
                                ArrayList<TrashEntries.TrashEntry> shouldSaveEntries = data.getRecommendItems();
                                if (shouldSaveEntries != null && shouldSaveEntries.size() > 0) {
                                    // For each selected row, the first matching cache entry is
                                    // removed. fo and fn are overwritten on every match, so a
                                    // mixed selection is reported under the kind of the last
                                    // match.
                                    for (int j = 0; j < items.size(); j++) {
                                        ItemContracts.RecommendSettingAbandonCommonItem item1 = items.get(j);
                                        if (item1.getType() == 769 && item1.getSingerItem() != null) {
                                            for (int i = 0; i < shouldSaveEntries.size(); i++) {
                                                if (shouldSaveEntries.get(i) instanceof TrashEntries.SingerEntry) {
                                                    // As in the single path, this is set for any
                                                    // SingerEntry scanned; after all the loops it
                                                    // reflects the kind of entry scanned last.
                                                    resultPosition = 1;
                                                    if (((TrashEntries.SingerEntry) shouldSaveEntries.get(i)).getSingerId() == item1.getSingerItem().getSingerId()) {
                                                        shouldSaveEntries.remove(i);
                                                        fo = "个性化-不感兴趣-黑名单管理-歌手";
                                                        fn = "解除屏蔽-歌手-多选";
                                                        codes.append(item1.getSingerItem().getSingerId() + ",");
                                                        break;
                                                    }
                                                }
                                            }
                                        } else if (item1.getType() == 770 && item1.getSongItem() != null) {
                                            for (int i = 0; i < shouldSaveEntries.size(); i++) {
                                                if (shouldSaveEntries.get(i) instanceof TrashEntries.SongEntry) {
                                                    resultPosition = 2;
                                                    TrashEntries.SongEntry songEntry = (TrashEntries.SongEntry) shouldSaveEntries.get(i);
                                                    if (songEntry.getSongHash().equals(item1.getSongItem().getSongHash())) {
                                                        shouldSaveEntries.remove(i);
                                                        fo = "个性化-不感兴趣-黑名单管理-歌曲";
                                                        fn = "解除屏蔽-歌曲-多选";
                                                        codes.append(item1.getSongItem().getSongHash() + "," );
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Saved once after all selected rows are matched, including
                                    // when nothing changed.
                                    tcCache.saveData(data);
                                }
                            } catch (Exception e) {
                                // Any failure ends the handler here; the statistics event and the
                                // list reload below do not run.
                                ToastUtils.showShortToast(KGCommonApplication.getContext(), "请重试");
                                dismissProgressDialog();
                                DebugLog.e(e);
                                return;
                            }
                            // Drops the trailing comma: singer ids 12 and 34 give "12,34," and
                            // then "12,34"; an empty builder is left as it is.
                            if(codes.length() > 0) codes.deleteCharAt(codes.length() - 1);
                            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), new EasyTraceEvent(6693, fn, "点击", ""));
                            event.setFt(fo).setSh(codes.toString());
                            StatisticsReporter.report(event);
                            // The rows are refreshed by rebuilding them from dataSource rather
                            // than by removing them one by one; initViews moves back to the main
                            // thread on its own.
                            initViews();
                            // The notify is posted because this callback is not on the UI thread.
                            postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // When the adapter list is empty, rank 275 is posted with
                            // resultPosition; a value of 1 makes this fragment's PositionInfo
                            // handler show the empty state.
                            if(adapter.getItems().size() == 0){
                                PositionInfo positionInfo = new PositionInfo(275);
                                positionInfo.position = resultPosition;
                                EventBus.getDefault().post(positionInfo);
                            }

                            dismissProgressDialog();
                            ToastUtils.showShortToast(KGCommonApplication.getContext(), "已还原");
                        }
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    private void onError(Throwable throwable) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.ag9);
                    }
                });
    }


    /**
     * Created with the fragment, so it already exists when onActivityCreated registers it; any
     * intent with another action is ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.rec_black_list".equals(action)) {
                initViews();
            }
        }
    };

    @Override
    public void onSelectionChanged(final int selectedCount, boolean isAllSelected) {
        // Updates the count text through the one-argument overload and copies the all-selected
        // state onto the checkbox, which onSelectAllClicked later reads.
        onSelectionChanged(selectedCount);
        selectAllBox.setChecked(isAllSelected);
    }


    @Override
    protected void showEditPanel() {
        // The base panel is shown first; then the rows enter selection mode and both search
        // buttons are hidden so they cannot be used during selection.
        super.showEditPanel();
        adapter.enterSelectionMode();
        editButton.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void onEditModeEnter() {
        // Despite its name, this undoes showEditPanel: the adapter leaves selection mode and both
        // search buttons return. It is called from onSubmit and on doCount 1.
        super.onEditModeEnter();
        adapter.exitSelectionMode();
        editButton.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSelectionChanged(int selectedCount) {
        super.onSelectionChanged(selectedCount);
        // For example, 3 selected rows show "已选3个歌手".
        countText.setText(new StringBuilder().append("已选").append(selectedCount).append("个歌手").toString());
    }

    @Override
    protected void onSelectAllClicked() {
        super.onSelectAllClicked();
        // The checkbox is checked only when onSelectionChanged reported that every row is
        // selected, so a click then clears them all; for example, 5 of 5 selected leads to
        // deselectAll, and 4 of 5 leads to selectAll.
        if (selectAllBox.isChecked()) {
            adapter.deselectAll();
        } else {
            adapter.selectAll();
        }
    }

    @Override
    protected void onDoneClicked() {
        super.onDoneClicked();
        // Hands the selected rows to the adapter after the base class has handled the click.
        adapter.submitSelected();
    }
}
