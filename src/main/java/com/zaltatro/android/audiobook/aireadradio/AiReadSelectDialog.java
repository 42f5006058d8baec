/*
 * Shows a dialog that lists AIUserData entries supplied by the host, through a UserListAdapter in
 * a paging list, plus a button that opens AIEditContentFragment in create mode. The host registers
 * a SelectCallback: a tapped item reports its position and the adapter to it and then dismisses
 * the dialog, and reaching the list's footer asks it for more. The host answers with refreshData
 * for a fresh list or appendData for a following page, and ends the footer's loading state with
 * setLoadMoreState or showMessage. Without a callback, taps on items and load requests are
 * dropped.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.aiRead.make.AIEditContentFragment;
import com.zaltatro.android.aiRead.make.AiMakeSetTitleImgFragement;
import com.zaltatro.android.audiobook.entity.AIUserData;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.List;

public class AiReadSelectDialog extends BaseFragmentDialog implements View.OnClickListener {

    private UserListAdapter adapter;

    private View contentView;

    View headerView;

    private LoadMoreRecyclerView recordList;

    private LinearLayoutManager layoutManager;

    /**
     * Null when built with the one-argument constructor, and then dispatchClick does nothing.
     */
    View.OnClickListener clickListener;

    SelectCallback callback;

    private DelegateFragment fragment;

    private KGCommonButton createButton;

    private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            if (callback != null) {
                callback.onLoadMore();
            }
        }
    };

    public AiReadSelectDialog(AiMakeSetTitleImgFragement fragement) {
        this(fragement, null);
    }

    public AiReadSelectDialog(AiMakeSetTitleImgFragement fragement, View.OnClickListener in) {
        super(fragement.getContext());
        clickListener = in;
        this.fragment = fragement;
        // setupViews reads contentView, which only createBodyViews assigns, so that inflation has
        // to have happened by this point.
        setupViews();
    }

    private void setupViews() {
        createButton = (KGCommonButton) contentView.findViewById(R.id.enq);
        createButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                StatisticsReporter.onEvent(EasyTraceKeys.AI_RADIO_CREATE_CLICK);
                Bundle bundle = new Bundle();
                bundle.putBoolean("key.radio.create", true);
                fragment.startFragment(AIEditContentFragment.class, bundle);
            }

            @Override
            public void onClick(View view) {
                // Tracking errors are swallowed so the click always reaches handleClick.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {}
                handleClick(view);
            }
        });
        recordList = (LoadMoreRecyclerView) contentView.findViewById(R.id.enp);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recordList.setLayoutManager(layoutManager);
        // Rows are supplied later through refreshData or appendData.
        adapter = new UserListAdapter(fragment.getContext(), null, false);
        adapter.onAttachedToRecyclerView(recordList);
        recordList.addLoadMoreFooter();
        recordList.setLoadMoreListener(loadMoreListener);
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                if (callback != null) {
                    // Selection needs a callback: without one the tap neither reports nor closes
                    // the dialog.
                    callback.onItemSelected(position, adapter);
                    dismiss();
                }
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {}
                handleItemClick(parent, view, position, id);
            }
        });
    }

    @Override
    protected View[] createBodyViews() {
        contentView = getLayoutInflater().inflate(R.layout.al, null);
        return new View[]{contentView};
    }

    @Override
    protected View createTitleView() {
        headerView = getLayoutInflater().inflate(R.layout.ai, null);
        return headerView;
    }

    /**
     * Replaces all rows, jumps back to the top and sizes the list for the new count, while
     * appendData keeps the scroll position and the current height.
     */
    public void refreshData(List<AIUserData> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        recordList.scrollToPosition(0);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) recordList.getLayoutParams();
        linearParams.height = computeListHeight();
    }

    public void appendData(List<AIUserData> data) {
        adapter.addData(data);
        adapter.notifyDataSetChanged();
    }

    // One row per item for up to five items, otherwise limited by two thirds of the screen height.
    private int computeListHeight() {
        int count = adapter.getCount();
        // An empty list gives a height of 0 unless 48 dp alone reaches two thirds of the screen.
        if (count <= 5) {
            // Example on a 2000 px screen at 3 px per dp: three items give 3 × 204 = 612 px, and
            // 612 + 144 = 756 stays under 1333, so 612 is returned.
            int listHeight = DisplayUtil.dip2px(getContext(), 68) * count;
            if (listHeight + DisplayUtils.dip2px(48) >= DisplayUtil.getScreenHeight(getContext()) * 2 / 3) {
                // The cap is two thirds of the screen less 116 dp, so on that screen it is 1333 −
                // 348 = 985 px.
                return DisplayUtil.getScreenHeight(getContext()) * 2 / 3 - DisplayUtil.dip2px(getContext(), 116);
            }
            return listHeight;
        } else {
            // Six or more items always get the cap, whatever their real height.
            return DisplayUtil.getScreenHeight(getContext()) * 2 / 3 - DisplayUtil.dip2px(getContext(), 116);
        }
    }

    public void setSelectCallback(SelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Hands the outcome of a load-more round to the list footer.
     */
    public void setLoadMoreState(boolean success, boolean hasMore) {
        recordList.onLoadComplete(success, hasMore);
    }

    /**
     * Reports a failed load to the list with retMsg as its text.
     */
    public void showMessage(int retCode, String retMsg) {
        recordList.onLoadError(0, retMsg);
    }

    public void dispatchClick(View view) {
        if (clickListener != null) clickListener.onClick(view);
    }

    /**
     * Dialog-level click handler: tracks the click, then forwards it to the listener given at
     * construction.
     */
    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {}
        dispatchClick(view);
    }

    /**
     * Implemented by the host to learn which row was picked and to supply further pages.
     */
    public interface SelectCallback {
        void onItemSelected(int position, AbstractKGRecyclerAdapter adapter);

        void onLoadMore();
    }
}
