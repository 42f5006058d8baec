/*
 * A screen listing recent read-aloud records. A RecordPresenter loads and deletes them and reports
 * back through the RecordContract view methods, which switch between the loading footer, failure,
 * empty and list views. Tapping a record opens AiMakeMainFragement for status 0 and
 * AIWebReaderFragment for any other status, passing along the container id the screen was opened
 * with. Through EventBus the fragment closes itself on a FinishEvent for the same container and
 * reloads on a MineListItem of type 5. requestDelete shows a progress dialog and hands the record
 * to the presenter; onDeleteResult updates the list and reports the outcome in a toast.
 */
package com.zaltatro.android.aiRead.make;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.aiRead.presenter.RecordPresenter;
import com.zaltatro.android.aiRead.mvp.RecordContract;
import com.zaltatro.android.aiRead.delegate.FinishEvent;
import com.zaltatro.android.aiRead.make.webreader.AIWebReaderFragment;
import com.zaltatro.android.aiRead.util.UrlTextUtils;
import com.zaltatro.android.audiobook.aireadradio.AiReadRecordAdapter;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadEmptyCommonView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.audiobook.AIReadRecordBean;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 414465598)
public class AIReadRecordFragment extends DelegateFragment implements RecordContract.RecordView {
    private LoadMoreRecyclerView recyclerView;
    private KGLoadFailureCommonViewBase failureView;
    private KGLoadEmptyCommonView emptyView;
    private View footerView;
    private AiReadRecordAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecordContract.Presenter presenter;
    /**
     * The list the click handler indexes and deletes act on; showRecords replaces it with the
     * presenter's list.
     */
    private List<AIReadRecordBean> records = new ArrayList<>();
    /**
     * Container id from the opener's arguments; matched against FinishEvent.containerId and
     * forwarded to the fragments opened from a record.
     */
    private int fromContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a34, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        // Requires arguments to be set; a missing key gives 0.
        fromContainer = getArguments().getInt("key.from.container", 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any registration exception is swallowed so building the view continues.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception exception) {

        }
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "最近朗读");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                recyclerView.scrollToPosition(0);
            }
        });
        initRecyclerView();
        // The first load starts only after initRecyclerView, since the view callbacks it leads to
        // use the adapter and the state views.
        presenter = new RecordPresenter(this);
        presenter.loadRecords();
        failureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                presenter.loadRecords();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                handleClick(v);
            }
        });

        EasyTraceReporter.report(EasyTraceKeys.AI_READ_RECORD_SHOW);
    }

    private void initRecyclerView() {
        recyclerView = (LoadMoreRecyclerView) $(R.id.ghg);
        failureView = (KGLoadFailureCommonViewBase) $(R.id.d5n);
        footerView = $(R.id.c6p);
        emptyView = (KGLoadEmptyCommonView) $(R.id.a90);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AiReadRecordAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView rv, View view, int pos, long id) {
                AIReadRecordBean bean = records.get(pos);
                if (bean == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Status 0 opens the record as text with the record itself; any other status
                // treats getContent() as a URL and opens the web reader.
                if (bean.getStatus() == 0) {
                    bundle.putParcelable("key.radio.record_title_data", bean);
                    bundle.putInt("key.from.container", fromContainer);
                    startFragmentFromRecent(AiMakeMainFragement.class, bundle);
                    EasyTraceReporter.reportSvar1And2(EasyTraceKeys.AI_READ_RECORD_ITEM_CLICK, "文本", bean.getContent());
                } else {
                    // In low-data mode web records are blocked with a toast and nothing opens.
                    if(UrlTextUtils.isLowDataMode(getContext())){
                        ToastUtils.show(getContext(), "暂不支持网页朗读哦~");
                        return;
                    }
                    bundle.putString("web_url", UrlTextUtils.ensureHttpPrefix(bean.getContent()));
                    // The web reader is opened without its title menu or playing bar.
                    bundle.putBoolean("felxo_fragment_has_title_menu", false);
                    bundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    bundle.putInt("key.from.container", fromContainer);
                    bundle.putParcelable("key.radio.record_title_data", bean);
                    startFragmentFromRecent(AIWebReaderFragment.class, bundle);
                    // Web records report their URL through escapeParams, while text records report
                    // raw content.
                    EasyTraceReporter.reportSvar1And2(EasyTraceKeys.AI_READ_RECORD_ITEM_CLICK, "网页", UrlTextUtils.escapeParams(bean.getContent()));
                }
            }

            @Override
            public void onItemClick(KGRecyclerView rv, View view, int pos, long id) {
                // Tracking errors are ignored so the click is still handled.
                try {
                    DataCollector.getInstance().trackItemClick(rv, view, pos, id);
                } catch (Throwable t) {
                }
                handleItemClick(rv, view, pos, id);
            }
        });
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        readArguments();
    }

    /**
     * Closes only when the event targets this screen's container: with fromContainer 2, an event
     * with containerId 2 finishes it and one with containerId 3 is ignored.
     */
    public void onEventMainThread(FinishEvent event) {
        DebugLog.d("TAG", "=====mPreContainerId====:::" + fromContainer + "-----::;" + event.containerId);
        if (fromContainer != event.containerId) {
            return;
        }
        finish(true);
    }


    private LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    public void onEventMainThread(MineListItem event) {
        // Null events and types other than 5 are ignored; type 5 reloads the list.
        if (event != null && event.getType() == 5) {
            presenter.loadRecords();
        }
    }

    @Override
    public void showRecords(List<AIReadRecordBean> records) {
        // Adopts the presenter's list as this fragment's own, so later clicks and deletes index
        // the same data the adapter was given.
        this.records = records;
        adapter.setData(records);
        adapter.notifyDataSetChanged();
    }

    public void requestDelete(AIReadRecordBean bean) {
        showProgressDialog(true);
        presenter.deleteRecord(bean);
        EasyTraceReporter.report(EasyTraceKeys.AI_READ_RECORD_DELETE);
    }

    @Override
    public void onDeleteResult(boolean result, AIReadRecordBean record) {
        dismissProgressDialog();
        if (result) {
            // Removal relies on the record's equals; the adapter is then given the list again and
            // fully redrawn.
            records.remove(record);
            adapter.setData(records);
            adapter.notifyDataSetChanged();
            // Deleting the last record switches to the empty view.
            if (isRecordsEmpty()) {
                showHints("暂无最近朗读记录");
            }
            ToastUtils.show(getContext(), "删除成功");
        } else {
            ToastUtils.show(getContext(), "删除失败");
        }
    }


    private boolean isRecordsEmpty() {
        return !CollectionUtils.isNotEmpty(records);
    }

    @Override
    public void showLoading() {
        // Each show method hides three of footer, failure, empty and list views and shows the
        // fourth, so one state is visible at a time.
        PlayerUtils.hideViews(failureView, emptyView, recyclerView);
        PlayerUtils.showViews(new View[]{footerView});
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void showFailure() {
        PlayerUtils.hideViews(footerView, emptyView, recyclerView);
        PlayerUtils.showViews(new View[]{failureView});
    }

    @Override
    public void showContent() {
        PlayerUtils.hideViews(footerView, emptyView, failureView);
        PlayerUtils.showViews(new View[]{recyclerView});
    }

    @Override
    public void showHints(String... message) {
        PlayerUtils.hideViews(footerView, recyclerView, failureView);
        PlayerUtils.showViews(new View[]{emptyView});
        // Whatever message is passed, the empty view shows this fixed text.
        emptyView.setText("暂无最近朗读记录");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The subscription lasts from onViewCreated to detach.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // presenter may be null if the view was destroyed before onViewCreated created it.
            presenter.release();
        }
    }
}
