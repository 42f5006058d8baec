/*
 * Screen for choosing audiobook programs to download. It is fed by a LoadProgramModeDelegate that
 * the caller places in the static pendingBuyInfo before the fragment is created. onCreate takes
 * and clears that slot; onViewCreated then binds the views, fills the adapter with the delegate's
 * songs and registers for EventBus events. Adapter selection changes come back through
 * onSelectionChanged, which caches the selection and price total that startDownload uses either to
 * hand off to the delegate or to open a ProgramBuyDialog. Tapping a payable item opens a one-item
 * dialog and remembers that item, so purchase and VIP events can remove it.
 */
package com.zaltatro.android.audiobook.programselect;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.detail.MySkinBuyKnowLinearLayout;
import com.zaltatro.android.audiobook.programselect.buy.ProgramBuyDialog;
import com.zaltatro.android.audiobook.programselect.buy.ProgramBuyState;
import com.zaltatro.android.audiobook.programselect.buy.ProgramRefreshEvent;
import com.zaltatro.android.audiobook.programselect.widget.ProgramAutoBuySwitchIcon;
import com.zaltatro.android.audiobook.programselect.widget.ProgramSelectSwitchIcon;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.event.VipStateChangedEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.musicfees.ui.dialog.LoadProgramModeDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;
import com.zaltatro.framework.statistics.kpi.playsource.SongSourceBuilder;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@FragmentId(id = 531759176)
public class SelProgramBuyFragment extends DelegateFragment implements ProgramSelectCallback {

    private View headerView;
    /**
     * One-shot hand-off slot, read in onCreate. It is cleared there so a later instance does not
     * reuse the same delegate; when it is empty, the fragment finishes at once.
     */
    public static LoadProgramModeDelegate pendingBuyInfo;
    private LoadProgramModeDelegate buyInfo;
    private KGRecyclerView programList;
    private ProgramAdapter adapter;

    private ViewGroup selectAllLayout;
    private ProgramSelectSwitchIcon selectAllIcon;
    private TextView selectAllText;

    private ViewGroup autoBuyLayout;
    private ProgramAutoBuySwitchIcon autoBuyIcon;
    private TextView freeHintText;
    private KGCommonButton downloadButton;
    private ViewGroup toggleLayout;
    private ImageView toggleIcon;
    private View hintView;
    private View shadowView;
    /**
     * Compared by reference, not by equals, in the event handlers.
     */
    private QueueItem<KGSong> pendingItem;
    private MySkinBuyKnowLinearLayout buyKnowLayout;

    /**
     * Both lists are filled only by refreshSelection from the adapter, and stay null until the
     * first onSelectionChanged.
     */
    private List<QueueItem<KGSong>> selectedItems;
    private List<QueueItem<KGSong>> selectedSongs;
    //当前是否全选中
    private boolean allChecked = true;
    //是否自动购买
    private boolean autoBuy = false;
    /**
     * Passed to the delegate together with autoBuy in startDownload; its toggle flips only this
     * flag and its icon.
     */
    private boolean freeOnly = true;
    /**
     * Set when the download is handed to the delegate, so onDestroyView leaves that delegate open.
     */
    private boolean skipCleanup = false;
    /**
     * Becomes the kind of the KPI entity built by getStatsEntity.
     */
    private int sourceId = 10015;
    private boolean pendingFlag = false;

    /**
     * Registered on the select-all, auto-buy and toggle layouts in onViewCreated; the download
     * button gets a throttled click stream instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tracking failures are swallowed so they cannot stop the action below.
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {
            }
            switch (v.getId()) {
                case R.id.grb:
                    toggleSelectAll();
                    break;
                case R.id.grf:
                    toggleAutoBuy();
                    break;
                case R.id.grj:
                    startDownload();
                    break;
                case R.id.grk:
                    toggleFreeOnly();
                    break;

            }
        }
    };

    /**
     * canBuyAll and buyPriceTotal are recomputed from the selection in refreshSelection and read
     * by startDownload.
     */
    private boolean canBuyAll = false;
    private int buyPriceTotal = 0;
    /**
     * Set only in checkPurchaseHistory; while it is false, restoreAutoBuy leaves autoBuy at its
     * false default.
     */
    private boolean hasPurchaseHistory = false;
    private KpiEvent statsEntity;

    /**
     * Built lazily on first use and then cached, so its value reflects selectedSongs as they were
     * at that first call, not later selections.
     */
    private KpiEvent getStatsEntity() {
        if (statsEntity == null) {
            statsEntity = new KpiEvent();
            statsEntity.setLevel(20003);
            statsEntity.setKind(sourceId);
            statsEntity.setValue(SongSourceBuilder.buildSongSource(selectedSongs));
        }
        return statsEntity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a handed-over delegate, the fragment finishes and returns before tracing;
        // onViewCreated checks buyInfo for the same case.
        if (pendingBuyInfo != null) {
            buyInfo = pendingBuyInfo;
            pendingBuyInfo = null;
        } else {
            finish();
            return;
        }
        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SEL_PROGRAM_BUY_SHOW)
                .setFo(buyInfo.getFirstSongPath()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a71, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where onCreate finished early without a delegate.
        if (buyInfo == null) {
            return;
        }
        headerView = view.findViewById(R.id.c6p);
        programList = (KGRecyclerView) findViewById(android.R.id.list);

        selectAllLayout = $(R.id.grb);
        selectAllIcon = $(R.id.grc);
        selectAllText = $(R.id.grd);

        autoBuyLayout = $(R.id.grf);
        autoBuyIcon = $(R.id.grg);
        freeHintText = $(R.id.gri);
        downloadButton = $(R.id.grj);
        toggleLayout = $(R.id.grk);
        toggleIcon = $(R.id.grl);
        hintView = $(R.id.grh);

        shadowView = $(R.id.gre);
        shadowView.setVisibility(View.GONE);

        buyKnowLayout = $(R.id.glj);
        buyKnowLayout.setFragment(getActivity());
        buyKnowLayout.setType(4);

        selectAllLayout.setOnClickListener(clickListener);
        autoBuyLayout.setOnClickListener(clickListener);
        toggleLayout.setOnClickListener(clickListener);

        // throttleFirst drops any tap within one second of an accepted one, so a double tap runs
        // startDownload once.
        RxViewUtil.clicks(downloadButton).throttleFirst(1L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            public void call(Void ignored) {
                startDownload();
            }
        });

        // Must run before setSelectAllChecked and refreshData below, because both use the adapter
        // it creates.
        initRecyclerView();
        enableTitleDelegate();

        enableRxLifeDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle((CharSequence) "选集下载");
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                StatisticsReporter.traceKey(EasyTraceKeys.SEL_PROGRAM_BUY_BACK);
                finish();
            }
        });
        // Must come before restoreAutoBuy, which reads the hasPurchaseHistory flag this sets.
        checkPurchaseHistory();

        setSelectAllChecked(allChecked);
        setFreeOnlyChecked(freeOnly);

        restoreAutoBuy();

        refreshData();

        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        programList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The shadow shows while the list is scrolling; once scrolling stops, it stays
                // only if the list is off the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (ScrollableHelper.isRecyclerViewTop(programList)) {//最顶部
                        shadowView.setVisibility(View.GONE);
                    } else {
                        shadowView.setVisibility(View.VISIBLE);
                    }
                } else {
                    shadowView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });
    }

    public void onEventMainThread(ProgramRefreshEvent event) {
        restoreAutoBuy();
    }

    /**
     * When the bought songs allow auto-buy and include the pending single item, every list item is
     * first unselected. The pending item is then unselected, removed and forgotten.
     */
    public void onEventMainThread(ProgramBuyState event) {
        List<QueueItem<KGSong>> buyItems = event.getSongs();
        if (!CollectionUtils.isNotEmpty(buyItems) || adapter == null) {
            return;
        }
        List<QueueItem<KGSong>> adapterItems = adapter.getDatas();
        if (!CollectionUtils.isNotEmpty(adapterItems)) {
            return;
        }
        if (ItemInfo.allowsAutoBuy(buyItems) && hasPendingInList(event)) {
            for (QueueItem<KGSong> item : adapterItems) {
                ItemInfo.unselect(item);
            }
        }
        for (QueueItem<KGSong> bought : buyItems) {
            // Stops at the first match, since at most one item is pending.
            if (pendingItem != null && pendingItem == bought) {
                ItemInfo.unselect(bought);
                adapter.removeItem(bought);
                pendingItem = null;
                break;
            }
        }
    }

    private boolean hasPendingInList(ProgramBuyState event) {
        List<QueueItem<KGSong>> buyItems = event.getSongs();
        if (!CollectionUtils.isNotEmpty(buyItems)) {
            return false;
        }
        for (QueueItem<KGSong> item : buyItems) {
            if (pendingItem != null && pendingItem == item) {
                return true;
            }
        }
        return false;
    }

    public void onEventMainThread(VipStateChangedEvent event) {
        // Once the user is a listen-book VIP, a pending item that is no longer payable is dropped
        // from the list.
        if (ListenBookVipUtils.isListenBookVip() && pendingItem != null && !ItemInfo.isPayable(pendingItem)) {
            adapter.removeItem(pendingItem);
            pendingItem = null;
        }
    }

    private void restoreAutoBuy() {
        if (hasPurchaseHistory) {
            // Applied only when purchase history exists, and run again on each ProgramRefreshEvent
            // so the switch follows the delegate's signed state.
            autoBuy = buyInfo.hasSignedAutoBuyFlag();
            setAutoBuyChecked(autoBuy);
        }
    }

    private void refreshSelection() {
        selectedItems = adapter.getSelectedItems();
        selectedSongs = adapter.getSelectedSongs();
        canBuyAll = ItemInfo.allowsAutoBuy(selectedSongs);
        buyPriceTotal = ItemInfo.calcMaxDeduction(selectedSongs);
    }

    private void checkPurchaseHistory() {
        // Counts as history when the maximum deduction over the delegate's unpurchased songs is
        // above zero.
        if (ItemInfo.calcMaxDeduction(ItemInfo.filterUnpurchased(buyInfo.getSongs())) > 0) {
            hasPurchaseHistory = true;
        }
    }

    private void startDownload() {
        if (!CollectionUtils.isNotEmpty(selectedItems)) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "请先选择要下载的节目");
            return;
        }
        StatisticsReporter.traceKey(EasyTraceKeys.SEL_PROGRAM_BUY_DOWNLOAD);
        ProgramBuyDialog dialog = new ProgramBuyDialog(getActivity());
        // The selection and both flags are stored on the delegate before either branch below runs.
        buyInfo.setSongLists(selectedItems, selectedSongs);
        buyInfo.setPaymentFlags(freeOnly, autoBuy);
        // When selectedSongs is empty, or ItemInfo refuses the download for canBuyAll and the song
        // count, the delegate handles the download itself. skipCleanup keeps onDestroyView from
        // closing it, and finish runs before onDownloadClick.
        if (!CollectionUtils.isNotEmpty(selectedSongs) || !ItemInfo.isDownloadAllowed(canBuyAll, selectedSongs.size())) {
            skipCleanup = true;
            finish();
            buyInfo.onDownloadClick();
            return;
        }
        dialog.setAutoBuy(canBuyAll);
        dialog.setData(selectedSongs);
        dialog.setAutoBuyMode(buyInfo.getProgramId());
        dialog.setBizType(UserPrefs.getVipCardExpire());
        dialog.setMaxDeduction(buyPriceTotal);
        dialog.setTicketCount(selectedSongs.size());
        // A new KpiEvent copies the kind and value from the cached entity, rather than handing
        // that entity to the dialog.
        dialog.setKpiEntity(new KpiEvent().setKind(getStatsEntity().getKind()).setValue(getStatsEntity().getValue()));
        dialog.show();
        FunnelReporter.report(new FunnelParamsBuilder(getStatsEntity().withUnsent(false).setIndex(30009)));
    }

    public void downloadSingle(QueueItem<KGSong> songQueueItem) {
        // Only non-null payable items start a single purchase; item clicks send all other items to
        // toggleItem instead.
        if (songQueueItem == null || !ItemInfo.isPayable(songQueueItem)) {
            return;
        }
        // Remembered so the ProgramBuyState and VipStateChangedEvent handlers can remove it from the
        // list later.
        pendingItem = songQueueItem;
        ProgramBuyDialog dialog = new ProgramBuyDialog(getActivity());
        List<QueueItem<KGSong>> singleList = new ArrayList<QueueItem<KGSong>>();
        singleList.add(songQueueItem);
        // Price and auto-buy are computed for this one item alone, not taken from startDownload's
        // cached selection totals.
        int price = ItemInfo.calcMaxDeduction(singleList);
        dialog.setAutoBuy(ItemInfo.allowsAutoBuy(singleList));
        dialog.setData(singleList);
        dialog.setAutoBuyMode(buyInfo.getProgramId());
        dialog.setBizType(UserPrefs.getVipCardExpire());
        dialog.setMaxDeduction(price);
        dialog.setTicketCount(singleList.size());
        // The value is built from this single item instead of the cached entity's value.
        dialog.setKpiEntity(new KpiEvent().setKind(getStatsEntity().getKind()).setValue(SongSourceBuilder.buildSongSource(singleList)));
        dialog.show();
    }

    private void toggleSelectAll() {
        // The statistics value is read after the flip, so "1" means select-all is now on; the same
        // holds in the two toggles below.
        setSelectAllChecked(allChecked ? false : true);
        String params = allChecked ? "1" : "2";
        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SEL_PROGRAM_BUY_SELECT_ALL).setSvar1(params));
    }

    private void toggleAutoBuy() {
        setAutoBuyChecked(autoBuy ? false : true);
        String params = autoBuy ? "1" : "2";
        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SEL_PROGRAM_BUY_AUTO_BUY).setSvar1(params));
    }

    private void toggleFreeOnly() {
        setFreeOnlyChecked(freeOnly ? false : true);
        String params = freeOnly ? "1" : "2";
        StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SEL_PROGRAM_BUY_FREE_ONLY).setSvar1(params));
    }

    private void setSelectAllChecked(boolean checked) {
        selectAllIcon.setSelected(checked);
        allChecked = checked;
        if (allChecked) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }
    }

    private void setAutoBuyChecked(boolean checked) {
        autoBuyIcon.setSelected(checked);
        autoBuy = checked;
    }

    private void setFreeOnlyChecked(boolean checked) {
        toggleIcon.setSelected(checked);
        freeOnly = checked;
    }

    private void initRecyclerView() {
        KGLinearLayoutManager manager = new KGLinearLayoutManager(programList.getContext());
        programList.setLayoutManager(manager);
        programList.setOnItemClickListener(itemClickListener);
        // The fragment serves as both the adapter's callback and its selection listener, so
        // adapter changes reach onSelectionChanged.
        adapter = new ProgramAdapter(this);
        programList.setAdapter(adapter);
        adapter.setSelectionListener(this);
        adapter.notifyDataSetChanged();
    }

    private void refreshData() {
        List<QueueItem<KGSong>> itemList = buyInfo.getSongs();
        adapter.setData(itemList);
        adapter.notifyDataSetChanged();
        // The hint and the button label are fixed texts, set the same way whatever is selected.
        freeHintText.setText("仅可下载已购买或免费内容");
        downloadButton.setText(com.zaltatro.common.R.string.kg_program_sel_free_download);
    }

    private KGRecyclerView.OnItemClickListener itemClickListener = new KGRecyclerView.OnItemClickListener() {

        @Override
        public void onItemClick(KGRecyclerView recyclerView, View itemView, int position, long id) {
            try {
                DataCollector.getInstance().onItemClick(recyclerView, itemView, position, id);
            } catch (Throwable e) {
            }
            // A payable item opens its own purchase dialog instead of toggling, so a click never
            // adds it to the multi-selection.
            final QueueItem<KGSong> item = adapter.getItem(position);
            if (ItemInfo.isPayable(item)) {
                downloadSingle(item);
            } else {
                adapter.toggleItem(item);
            }
            final String albumPath = buyInfo.getFirstSongPath();
            // The audio id falls back to an empty string when the item or its song is null.
            String songId = adapter.getItem(position) != null && adapter.getItem(position).getItem() != null
                    ? String.valueOf(adapter.getItem(position).getItem().getAudioId()) : "";
            StatisticsReporter.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SEL_PROGRAM_BUY_ITEM_CLICK)
                    .setFo(albumPath).setIvar1(songId));
        }
    };

    @Override
    public void onSelectionChanged(int count, int total, long totalPrice) {
        // The title shows the count and the formatted total price. The select-all label switches
        // wording on allChecked and shows the adapter's selected count, read after
        // refreshSelection.
        String title = getString(com.zaltatro.common.R.string.kg_program_sel_buy_title_format, count, DisplayUtils.format(totalPrice));
        getTitleDelegate().setTitle((CharSequence) title);
        refreshSelection();
        if (allChecked) {
            selectAllText.setText(getString(com.zaltatro.common.R.string.kg_program_sel_cancle_allcheck_fomat, adapter.getSelectedCount()));
        } else {
            selectAllText.setText(getString(com.zaltatro.common.R.string.kg_program_sel_allcheck_format, adapter.getSelectedCount()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // closeView is skipped when the download was handed to the delegate, or when no delegate
        // was ever received.
        if (!skipCleanup && buyInfo != null) {
            buyInfo.closeView();
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
