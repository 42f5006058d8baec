/*
 * Lists the singers and songs the user has blacklisted and lets them unblock one row or a
 * multi-selection. initViews loads the rows on the io scheduler: it runs a BlackListManager sync
 * when the last one is over an hour old, builds rows through AbandonItemBuilder, then fills the
 * adapter or shows the empty view on the main thread. Both unblock paths check login and network,
 * turn each row into a BlackEntry through DislikeHelper, remove it through BlackListManager, and
 * drop the matching TrashCanCache entry. After that they report a statistics event and refresh the
 * list. EventBus events, a broadcast and the base class's edit-panel callbacks drive reloads and
 * selection mode, and all of them share the adapter created in onActivityCreated.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.personalfm.exclusive.dislike.TrashEntries;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.AbandonSettingAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingAbandonCommonItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter.AbandonItemBuilder;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.DislikeReporter;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.recommend.black.BlackEntry;
import com.zaltatro.android.recommend.black.BlackItem;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment (猜你喜欢 / 每日推荐 / 私人歌单 ) 不感兴趣歌曲列表
 */

@FragmentId(value = 432162796)
public class RecBlackListListSongFragment extends RecBlackListBaseFragment implements BlackListSelectionHost.SelectionListener, AbandonSettingAdapter.SelectionListener {

    /**
     * Created in onActivityCreated, so nothing that touches it can run before then. Single
     * removals edit its item list directly, while multi-select removals reload it through
     * initViews.
     */
    private AbandonSettingAdapter adapter;
    /**
     * Builds the row list inside initViews on the io scheduler, with filter flag 1 set when it is
     * created.
     */
    private AbandonItemBuilder presenter;
    /**
     * Read from the "BLACK_LIST_MODULE_ID" argument and passed only to the adapter constructor; it
     * stays 0 when the fragment has no arguments.
     */
    private int moduleId;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container; the child views are looked up in
        // onViewCreated.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.b03, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //RecyclerView
        needCurPlaying = (KGRecyclerView) view.findViewById(com.zaltatro.common.R.id.recycler_view);
        emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        // The reminder text lives inside the empty view, so it is only visible when showEmptyView
        // has hidden the list.
        final TextView reminderText = (TextView) emptyView.findViewById(com.zaltatro.android.remix.R.id.dhz);
        final TextView noticeText = (TextView) findViewById(com.zaltatro.android.remix.R.id.ipb);
        noticeText.setText("[猜你喜欢]、[每日推荐]、[私人主题歌单]将不会为你推荐以上歌曲");
        final SpannableString text = new SpannableString("你还未拉黑任何歌曲");
        reminderText.setText(text);
        // Adds 2dp, converted to pixels by DisplayUtil, on top of a 1.3 line-height multiplier; at
        // a density of 3 that is 6px extra per line.
        reminderText.setLineSpacing(DisplayUtil.dipToPx(getContext(), 2.0f), 1.3f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments moduleId keeps its default of 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            moduleId = bundle.getInt("BLACK_LIST_MODULE_ID");
        }
        // The adapter is built after moduleId is read so that it receives the argument value; the
        // fragment serves as both its host and its selection listener.
        adapter = new AbandonSettingAdapter(this, moduleId);
        adapter.setListener(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        needCurPlaying.setLayoutManager(layoutManager);
        needCurPlaying.setAdapter(adapter);

        // Must exist before initViews runs, because the io-side map calls buildAbandonItems on it.
        presenter = new AbandonItemBuilder(this);
        presenter.setFilterFlags(1);

        // Registration comes before the first load so that PositionInfo and RecommendSettingHolder
        // events can reach this fragment; it is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Each call starts its own asynchronous load, and whichever finishes last decides the
        // adapter contents.
        initViews();
        initViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.rec_black_list");
        // The base-class helper registers refreshReceiver, and that receiver reloads the list
        // whenever this action arrives.
        safeRegistBroadcast(refreshReceiver, filter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated, so the EventBus handlers stop firing
        // once the view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The removal paths in this fragment post new PositionInfo(275) with position 1 when singer
     * entries were scanned and 2 when song entries were scanned. This handler reacts to the song
     * case only, by hiding the list.
     */
    public void onEventMainThread(final PositionInfo position) {

        if (position.rank == 275 && position.position == 2) {
            showEmptyView();
        }
    }

    private void initViews() {
        // The emitted item is only a trigger and is ignored by the map. observeOn moves the map
        // onto the io scheduler, so the sync and the row building run off the main thread.
        Observable.just(Observable.empty())
                .observeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<RecommendSettingAbandonCommonItem>>() {
                    @Override
                    public ArrayList<RecommendSettingAbandonCommonItem> call(Object o) {
                        // Example: a sync 90 minutes ago gives 5,400,000 ms, which is over
                        // 3,600,000, so a sync runs; a sync 30 minutes ago skips straight to
                        // building rows.
                        long lastTime = DailyBillsPreference.getInstance().getBlacklistPreSyncTime();
                        long now = System.currentTimeMillis();
                        //sync the blacklist when the last sync is older than an hour
                        if (now - lastTime > 60 * 60 * 1000) {
                            // The loading dialog opened here is closed in the subscriber, which
                            // dismisses it on every load whether or not a sync ran.
                            showLoadingDialog();
                            try {
                                // An interrupt during the 100ms pause is only printed, and the
                                // sync still runs.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Passes the same one-hour interval as the check above, with false as
                            // the second argument.
                            BlackListManager.getInstance(19).trySync(getContext(), false, 60 * 60 * 1000);
                        }

                        // Built after the optional sync so that the rows reflect whatever the sync
                        // changed.
                        return presenter.buildAbandonItems();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<RecommendSettingAbandonCommonItem>>() {
                    @Override
                    public void call(ArrayList<RecommendSettingAbandonCommonItem> items) {
                        dismissLoadingDialog();
                        // Stays 0 when the builder returns null or an empty list, which also
                        // routes to the empty view.
                        int itemCount = 0;
                        if (items != null && items.size() > 0) {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                            needCurPlaying.setVisibility(View.VISIBLE);
                            itemCount = items.size();
                        } else {
                            showEmptyView();
                        }

                        // Reports the loaded row count with a selection count of 0, so listeners
                        // reset any selection state after every reload.
                        RecommendSettingHolder holder = new RecommendSettingHolder(3);

                        holder.itemCount = itemCount;
                        holder.selectedCount = 0;
                        EventBus.getDefault().post(holder);
                    }
                });
    }

    private void showEmptyView() {
        // Only swaps visibility; the adapter keeps whatever items it already has.
        needCurPlaying.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(RecommendSettingHolder holder) {
        // Only doCount 1 acts: it leaves selection mode through onEditModeEnter and reloads the
        // list.
        if (holder.doCount == 1) {
            onEditModeEnter();
            initViews();
        }
    }

    @Override
    public void onItemToggled(int index, final RecommendSettingAbandonCommonItem item) {//取消屏蔽(单选)
        //checking user status
        if (item == null) return;

        if (!UserPrefs.hasValidUser()) {
            ToastUtils.showToast(getContext(), "请先登录");
            return;
        }

        //checking network
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showErrorToast(getContext(), "未找到可用网络");
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.openNetworkSettings(getContext());
            return;
        }

        BlackEntry blackItem = null;

        // Type 769 rows are unblocked through their singer item (time, id, name) and type 770 rows
        // through their song item (time, hash, name). A row missing its part shows a message and
        // stops.
        if (item.getType() == 769) {
            if (item.getSingerItem() == null) {
                AppUtils.showMessage("歌手信息为空");
                return;
            }
            blackItem = DislikeHelper.createSingerBlacklistItem(item.getSingerItem().getTime(), item.getSingerItem()
                    .getSingerId(), item.getSingerItem().getSingerName());
        } else if (item.getType() == 770) {
            if (item.getSongItem() == null) {
                AppUtils.showMessage("歌曲信息为空");
                return;
            }
            blackItem = DislikeHelper.createSongBlacklistItem(item.getSongItem().getTime(), item.getSongItem()
                    .getSongHash(), item.getSongItem().getSongName());
        }
        // The dialog is dismissed on every exit of the subscriber: failure, cache exception, error
        // callback or success.
        showLoadingDialog();
        // Only the removal runs on the io scheduler. The callbacks are delivered on the main
        // thread.
        Observable.just(blackItem).subscribeOn(Schedulers.io())
                .map(new Func1<BlackEntry, Boolean>() {
                    @Override
                    public Boolean call(BlackEntry blackEntry) {
                        // The entry built by DislikeHelper is cast to BlackItem for removeItem,
                        // and the Boolean result decides which branch the subscriber takes.
                        return BlackListManager.getInstance(19)
                                .removeItem((BlackItem) blackEntry);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // A false result stops here, before the trash cache or the list is
                        // touched.
                        if (!success) {
                            dismissLoadingDialog();
                            ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.ag9);
                            return;
                        }

                        TrashEntries.SingerEntry singerEntry;
                        TrashEntries.SongEntry songEntry;
                        // These stay empty when no trash entry matches, and the statistics event
                        // is still reported with the empty values.
                        String ft = "", eventKey = "";
                        String sh = "";
                        String sn = "";
                        // Becomes 1 as soon as any singer entry is scanned and 2 for any song
                        // entry, even when none of them match. It is 0 only when the cache list is
                        // empty or holds no entry of the row's kind.
                        int position = 0;
                        try {
                            TrashCanCache cache = new TrashCanCache();
                            // Any exception from here to the save, including a null data object or
                            // a null hash in an entry, lands in the catch below. By then
                            // BlackListManager has already removed the item, so only the local
                            // cleanup and the list update are skipped.
                            TrashCanData data = cache.loadData();
                            //data processing
                            ArrayList<TrashEntries.TrashEntry> TrashCanEntries = data.getRecommendItems();
                            if (TrashCanEntries != null && TrashCanEntries.size() > 0) {
                                if (item.getType() == 769) {
                                    // Example: cache [SongEntry A, SingerEntry B] and unblocking
                                    // singer B. At i=0 the song is skipped, at i=1 position
                                    // becomes 1 and the ids match, so the entry is reported,
                                    // removed and the loop breaks.
                                    for (int i = 0; i < TrashCanEntries.size(); i++) {
                                        if (TrashCanEntries.get(i) instanceof TrashEntries.SingerEntry) {
                                            position = 1;
                                            singerEntry = (TrashEntries.SingerEntry) TrashCanEntries.get(i);
                                            if (((TrashEntries.SingerEntry) TrashCanEntries.get(i)).getSingerId() == item.getSingerItem().getSingerId()) {
                                                SingerInfo info = new SingerInfo();
                                                info.setSingerId(singerEntry.getSingerId());
                                                info.setSingerName(singerEntry.getSingerName());
                                                // The row index and a SingerInfo rebuilt from the
                                                // cache entry go to DislikeReporter before the entry
                                                // is dropped.
                                                DislikeReporter.unblockSinger(index, info);
                                                // The immediate break means the index shift caused
                                                // by remove(i) never affects the loop.
                                                TrashCanEntries.remove(i);

                                                ft = "个性化-不感兴趣-黑名单管理-歌手";
                                                eventKey = "解除屏蔽-歌手";
                                                sh = info.getSingerId() + "";
                                                sn = info.getSingerName();
                                                break;
                                            }
                                        }
                                    }
                                } else if (item.getType() == 770) {
                                    for (int i = 0; i < TrashCanEntries.size(); i++) {
                                        if (TrashCanEntries.get(i) instanceof TrashEntries.SongEntry) {
                                            position = 2;
                                            songEntry = (TrashEntries.SongEntry) TrashCanEntries.get(i);
                                            if ((songEntry).getSongHash()
                                                    .equals(item.getSongItem().getSongHash())) {
                                                KGMusic songItem = new KGMusic();
                                                songItem.setSongName(songEntry.getSongName());
                                                songItem.setReason(songEntry.getReason());
                                                songItem.setHash(songEntry.getSongHash());
                                                // The song report carries the cached reason as well
                                                // as the name and hash.
                                                DislikeReporter.unblockSong(index, songItem);
                                                TrashCanEntries.remove(i);

                                                ft = "个性化-不感兴趣-黑名单管理-歌曲";
                                                eventKey = "解除屏蔽-歌曲";
                                                sh = songEntry.getSongHash();
                                                sn = songEntry.getSongName();
                                                break;
                                            }

                                        }
                                    }
                                }
                                // Saved whenever the list was non-empty, even when nothing
                                // matched.
                                cache.saveData(data);
                            }
                        } catch (Exception ex) {
                            ToastUtils.showErrorToast(KGCommonApplication.getContext(), "请重试");
                            dismissLoadingDialog();
                            DebugLog.e(ex);
                            return;
                        }

                        // Event 6693 uses the eventKey picked above, with ft, sh and sn set from
                        // the matched entry.
                        StatisticsEvent StatisticsEvent = new StatisticsEvent(KGCommonApplication.getContext(),
                                new EasyTraceEvent(6693, eventKey, "点击", ""));
                        StatisticsEvent.setFt(ft).setSh(sh).setSn(sn);
                        StatisticsReporter.report(StatisticsEvent);

                        // Only this row leaves the adapter's list; the other rows are not
                        // reloaded.
                        adapter.getItems().remove(item);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        // Removing the last row shows the empty view and posts PositionInfo.
                        if (adapter.getItems().size() == 0) {
                            showEmptyView();
                            PositionInfo info = new PositionInfo(275);
                            info.position = position;
                            EventBus.getDefault().post(info);
                        }

                        dismissLoadingDialog();
                        // Reached only when BlackListManager returned true and the cache step did
                        // not throw, whether or not a trash entry matched.
                        ToastUtils.showErrorToast(KGCommonApplication.getContext(), "已还原");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any exception thrown inside removeItem ends here, with the same toast as
                        // a false result.
                        dismissLoadingDialog();
                        ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.ag9);
                    }
                });
    }

    @Override
    public void onSubmit(int doCount, final List<RecommendSettingAbandonCommonItem> items) {//多选点击确定时触发
        if (items == null) return;
        // Leaves selection mode before the login and network checks, so the selection ends even
        // when those checks fail.
        onEditModeEnter();

        //checking user status
        if (!UserPrefs.hasValidUser()) {
            ToastUtils.showToast(getContext(), "请先登录");
            return;
        }

        //checking network
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showErrorToast(getContext(), "未找到可用网络");
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.openNetworkSettings(getContext());
            return;
        }

        List<BlackEntry> blackList = new ArrayList<>();
        // Null rows, rows missing their singer or song part, and rows whose type is neither 769
        // nor 770 are skipped. The batch then holds only the entries that could be built.
        for (int i = 0; i < items.size(); i++) {
            RecommendSettingAbandonCommonItem item = items.get(i);
            if (item != null) {
                BlackEntry blackItem = null;
                if (item.getType() == 769) {
                    if (item.getSingerItem() == null) {
                        AppUtils.showMessage("歌手信息为空");
                        continue;
                    }
                    blackItem = DislikeHelper.createSingerBlacklistItem(item.getSingerItem().getTime(),
                            item.getSingerItem()
                                    .getSingerId(), item.getSingerItem().getSingerName());
                } else if (item.getType() == 770) {
                    if (item.getSongItem() == null) {
                        AppUtils.showMessage("歌曲信息为空");
                        continue;
                    }
                    blackItem = DislikeHelper.createSongBlacklistItem(item.getSongItem().getTime(),
                            item.getSongItem()
                                    .getSongHash(), item.getSongItem().getSongName());
                }
                if (blackItem != null)
                    blackList.add(blackItem);
            }
        }
        showLoadingDialog();
        // The cast to Object lets the list pass through a Func1 of Object, and the map casts it
        // back to List<BlackEntry> for removeItems.
        Observable.just((Object) blackList).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object blackEntry) {
                        return BlackListManager.getInstance(19)
                                .removeItems((List<BlackEntry>) blackEntry);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // Collects the matched singer ids or song hashes with a comma after each.
                        // Example: hashes h1 and h2 give "h1,h2," before the trailing comma is
                        // trimmed.
                        StringBuilder stringBuilder = new StringBuilder();
                        TrashEntries.SingerEntry singerEntry;
                        TrashEntries.SongEntry songEntry;
                        if (!success) {
                            dismissLoadingDialog();
                            ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.ag9);
                            return;
                        }
                        //data processing
                        String ft = "", eventKey = "";
                        // Set the same way as in onItemToggled: the kind of the last scanned
                        // entry, whether or not it matched.
                        int position = 0;
                        try {
                            TrashCanCache cache = new TrashCanCache();
                            TrashCanData data = cache.loadData();
                            ArrayList<TrashEntries.TrashEntry> TrashCanEntries = data.getRecommendItems();
                            if (TrashCanEntries != null && TrashCanEntries.size() > 0) {

                                // Each selected row removes at most one cache entry, because the
                                // inner loop breaks on its first match.
                                for (int t = 0; t < items.size(); t++) {
                                    RecommendSettingAbandonCommonItem commonItem = items.get(t);
                                    if (commonItem.getType() == 769) {
                                        for (int i = 0; i < TrashCanEntries.size(); i++) {
                                            // A row without a singer item skips every iteration,
                                            // so it never matches.
                                            if (commonItem.getSingerItem() == null) continue;
                                            if (TrashCanEntries.get(i) instanceof TrashEntries.SingerEntry) {
                                                position = 1;
                                                singerEntry = (TrashEntries.SingerEntry) TrashCanEntries.get(i);
                                                if (((TrashEntries.SingerEntry) TrashCanEntries.get(i)).getSingerId() == commonItem
                                                        .getSingerItem().getSingerId()) {
                                                    TrashCanEntries.remove(i);

                                                    ft = "个性化-不感兴趣-黑名单管理-歌手";
                                                    eventKey = "解除屏蔽-歌手-多选";

                                                    stringBuilder.append(commonItem.getSingerItem().getSingerId())
                                                            .append(",");
                                                    break;
                                                }
                                            }
                                        }
                                    } else if (commonItem.getType() == 770) {
                                        for (int i = 0; i < TrashCanEntries.size(); i++) {
                                            if (commonItem.getSongItem() == null) continue;
                                            if (TrashCanEntries.get(i) instanceof TrashEntries.SongEntry) {
                                                position = 2;
                                                songEntry = (TrashEntries.SongEntry) TrashCanEntries.get(i);
                                                if ((songEntry).getSongHash()
                                                        .equals(commonItem.getSongItem().getSongHash())) {
                                                    TrashCanEntries.remove(i);

                                                    ft = "个性化-不感兴趣-黑名单管理-歌曲";
                                                    eventKey = "解除屏蔽-歌曲-多选";
                                                    stringBuilder.append(commonItem.getSongItem().getSongHash())
                                                            .append(",");

                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                                cache.saveData(data);
                            }
                        } catch (Exception ex) {
                            ToastUtils.showErrorToast(KGCommonApplication.getContext(), "请重试");
                            dismissLoadingDialog();
                            DebugLog.e(ex);
                            return;
                        }
                        // Trims the trailing comma; an empty builder is left as is and sh is
                        // reported empty.
                        if (stringBuilder.length() > 0) stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        StatisticsEvent StatisticsEvent = new StatisticsEvent(KGCommonApplication.getContext(),
                                new EasyTraceEvent(6693, eventKey, "点击", ""));
                        // Unlike the single path, no song name is set, because sh already carries
                        // every matched id or hash.
                        StatisticsEvent.setFt(ft)
                                .setSh(stringBuilder.toString());
                        StatisticsReporter.report(StatisticsEvent);

                        // Reloads from the presenter instead of removing rows one by one. The
                        // reload is asynchronous and shows the empty view itself when no rows come
                        // back.
                        initViews();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                        // Checks the adapter as it stands when this line runs, and posts
                        // PositionInfo with the position of the last entry scanned.
                        if (adapter.getItems().size() == 0) {
                            PositionInfo info = new PositionInfo(275);
                            info.position = position;
                            EventBus.getDefault().post(info);
                        }

                        dismissLoadingDialog();
                        ToastUtils.showErrorToast(KGCommonApplication.getContext(), "已还原");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(getContext(), com.zaltatro.android.remix.R.string.ag9);
                    }
                });
    }

    @Override
    public void onSelectionChanged(int selectedCount, boolean selectedAll) {
        // Updates the count label through the protected overload and mirrors the adapter's
        // all-selected state in the box.
        onSelectionChanged(selectedCount);
        selectAllBox.setChecked(selectedAll);
    }

    @Override
    protected void showEditPanel() {
        super.showEditPanel();
        // The base panel is shown first, then the adapter enters selection mode.
        adapter.enterSelectionMode();
    }

    @Override
    public void onEditModeEnter() {
        super.onEditModeEnter();
        // Despite the name, this ends the adapter's selection mode after the base handling. Both
        // removal paths and the doCount 1 event call it.
        adapter.exitSelectionMode();
    }

    @Override
    protected void onSelectionChanged(int count) {
        super.onSelectionChanged(count);
        // Example: a count of 3 shows "已选3首歌".
        this.countText.setText("已选" + count + "首歌");
    }

    @Override
    protected void onSelectAllClicked() {
        super.onSelectAllClicked();
        // Reads the box after the base handler runs: a checked box clears the selection and an
        // unchecked one selects every row.
        if (selectAllBox.isChecked()) {
            adapter.deselectAll();
        } else {
            adapter.selectAll();
        }
    }

    @Override
    protected void onDoneClicked() {
        super.onDoneClicked();
        // The adapter handles the submit; the fragment is registered as its listener, which
        // receives multi-select results through onSubmit.
        adapter.submitSelected();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter registers only this action.
            if ("com.zaltatro.android.rec_black_list".equals(intent.getAction())) {
                initViews();
            }
        }
    };
}
