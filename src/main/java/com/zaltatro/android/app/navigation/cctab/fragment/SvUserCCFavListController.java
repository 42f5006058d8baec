/*
 * Acts as the view side of the favourites list contract: it owns the selectable grid adapter, the
 * pull-to-refresh list, a bottom bar with delete and select-all buttons, and a lazily built
 * loading dialog. The first request goes out once the page is both visible and has its view, and
 * the presenter answers through onListLoaded and onDeleteResult. List results, delete results and
 * adapter selection changes all end in updateBottomBar, so onViewCreated must have run before any
 * of them arrive.
 */
package com.zaltatro.android.app.navigation.cctab.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.android.app.navigation.cctab.fragment.SvUserCCFavContract.ContractPresenter;
import com.zaltatro.android.app.player.shortvideo.delegate2.ShortVideoBaseDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.drawable.SkinDrawable;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.fanxing.widget.PullToRefreshRecyclerView;
import com.zaltatro.shortvideo.util.SvDialogUtil;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SvUserCCFavListController extends ShortVideoBaseDelegate implements SvUserCCFavContract.ContractView<SvUserCCFavContract.ContractPresenter>, OpusListAdapter.OpusSelectionListener {

    /**
     * Read from the "from" argument in the constructor, defaulting to 0 when absent.
     */
    private final int sourceType;
    private int pageIndex;
    ContractPresenter presenter;
    OpusListAdapter adapter;

    private Dialog loadingDialog;

    private PullToRefreshRecyclerView refreshView;

    Dialog deleteDialog;
    Button selectAllButton;
    private LinearLayout bottomLayout;

    private boolean isUserVisible;
    /**
     * Becomes true on the first request attempt and is never reset, so loadDataIfNeeded fires at
     * most once per controller.
     */
    private boolean dataRequested = false;

    /**
     * The adapter is created and wired here, before any view exists, so selection callbacks and
     * the button listener can reach it; the bundle must be non-null.
     */
    public SvUserCCFavListController(SvUserCCFavListFragment fragment, Bundle bundle) {
        super(fragment);
        adapter = new OpusListAdapter();
        adapter.setListener(this);
        sourceType = bundle.getInt("from", 0);
    }

    public void onUserVisibilityChanged(boolean visible) {
        isUserVisible = visible;
        loadDataIfNeeded();
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        initBottomBar(view);
        refreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.m9l);
        KgDataRecylerView lvList = (KgDataRecylerView) refreshView.getRefreshableView();

        refreshView.setFriction(1.8f);
        // Pulling stays off until the first initial-load result picks a mode in onListLoaded.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KgDataRecylerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KgDataRecylerView> pullToRefreshBase) {
                if (presenter != null) {
                    presenter.requestData(true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KgDataRecylerView> pullToRefreshBase) {
                // Without a presenter or further pages, the refresh is still completed so the
                // indicator does not keep spinning.
                if (presenter != null && presenter.hasMorePages()) {
                    presenter.requestData(false);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
        lvList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        lvList.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dp2px(e2Context(), 1.0f)));
        adapter.setEditMode(true);
        lvList.setAdapter(adapter);
        lvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        loadDataIfNeeded();
    }

    private Context e2Context() {
        return getContext();
    }

    /**
     * Asks for a load with initialLoad true, so the list is requested from the start, and only
     * when the presenter reports it is ready and the controller is not destroyed.
     */
    public void loadNextPageIfAvailable() {
        if (isDestroyed()) {
            return;
        }
        if (presenter != null && presenter.isReadyToLoad()) {
            presenter.requestData(true);
        }
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public void setPresenter(ContractPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 批量删除返回
     */
    @Override
    public void onDeleteResult(boolean ok, String message, Set<String> selectedIds) {
        if (isDestroyed()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (selectedIds == null) {
            return;
        }
        // On failure the list is left untouched; the failure toast appears only when online,
        // because checkNetworkAvailable shows the offline tip itself otherwise.
        if (!ok) {
            if (checkNetworkAvailable()) {
                ToastUtils.showFailToast(getHostContext(), "竖屏MV删除失败！");
            }
            return;
        }
        // Each item whose getLvId equals any deleted id is removed through the iterator; for
        // example, deleted ids {a, c} over items a, b, c leave only b.
        List<SvpLvOpus.SvpLvItem> datas = adapter.getData();
        if (datas != null) {
            Iterator<SvpLvOpus.SvpLvItem> iterator = datas.iterator();
            while (iterator.hasNext()) {
                SvpLvOpus.SvpLvItem data = iterator.next();
                for (String selectedId : selectedIds) {
                    if (selectedId.equals(data.getLvId())) {
                        iterator.remove();
                    }
                }
            }
        }
        // After the selection is cleared, the list is requested again from the start if the
        // presenter is ready.
        adapter.clearSelection();
        loadNextPageIfAvailable();
    }

    private boolean checkNetworkAvailable() {
        if (!UserPrefs.isOnline()) {
            FanxingUtils.showOfflineTip(getContext());
            return false;
        }
        return true;
    }

    /**
     * 列表数据返回
     */
    @Override
    public void onListLoaded(boolean isSuccess, boolean hasNext, boolean isShowNoData, int nextPage, List<SvpLvOpus.SvpLvItem> data, boolean isInitLoad) {
        // A null list is treated as empty so setData and addData always receive a list.
        if (data == null) {
            data = new ArrayList<>();
        }
        refreshView.onRefreshComplete();
        adapter.setEmptyState(isShowNoData);
        if (isSuccess) {
            adapter.setData(data);
            pageIndex = nextPage;
        } else {
            // With no network a no-connection toast is shown; with network, a service-error toast
            // appears only for non-initial loads that pass the online check. Edit mode is then
            // turned off and the possibly empty list is appended.
            if (!DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext())) {
                ToastUtils.showToast(getHostContext(), "未找到可用的网络连接");
            } else if (!isInitLoad && checkNetworkAvailable()) {
                ToastUtils.showToast(getHostContext(), "服务异常，请稍后再试");
            }
            adapter.setEditMode(false);
            adapter.addData(data);
        }
        // Only initial loads change the pull mode: an empty adapter or no next page allows
        // pull-down only, otherwise pull-down and pull-up are both enabled.
        if (isInitLoad) {
            if (adapter.isDataEmpty()) {
                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else if (!hasNext) {
                refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
        updateBottomBar();
    }

    /**
     * Requests data once, only when the page is visible and the view exists; whichever of
     * onViewCreated and onUserVisibilityChanged comes second triggers it.
     */
    public void loadDataIfNeeded() {
        if (dataRequested) {
            return;
        }
        if (isUserVisible && refreshView != null) {
            // The flag is set before the presenter check, so if there is no presenter yet, later
            // calls do not retry.
            dataRequested = true;
            adapter.setEditMode(true);
            if (presenter != null) {
                presenter.requestData(true);
            }
        }
    }

    @Override
    public void onCheckChanged(View view, boolean checked) {
        // Turning a check on re-enables edit mode and reloads from the start; unchecking does
        // nothing here.
        if (checked && presenter != null) {
            adapter.setEditMode(true);
            presenter.requestData(true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (presenter != null) {
            presenter.onItemSelected(adapter.getItem(position));
        }
    }

    @Override
    public void showLoading(boolean show) {
        // The loading dialog is built on first use and ignores back presses and outside touches,
        // so it closes through showLoading(false) or onDestroy.
        if (loadingDialog == null) {
            loadingDialog = SvDialogUtil.createLoadingDialog(getHostContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (show) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // selection changed
    @Override
    public void onSelectionChanged() {
        updateBottomBar();
    }

    /**
     * Sets the select-all label from the selection size and hides the bar, keeping its space, when
     * the adapter has no data; it needs the views bound in initBottomBar.
     */
    final void updateBottomBar() {
        if (adapter == null) {
            return;
        }
        if (null != adapter.getSelectedIds()) {
            // The clear-selection label appears once every item or 100 items are selected: 150
            // items with 100 selected gives clear, while 5 items with 4 selected gives select-all.
            if (adapter.getSelectedIds().size() >= adapter.getItemCount() || adapter.getSelectedIds().size() >= 100) {
                selectAllButton.setText("取消选择");
            } else {
                selectAllButton.setText("全选");
            }
        }
        bottomLayout.setVisibility(adapter.isDataEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Binds the bottom bar, applies the skin's dialog drawable as its background when one exists,
     * and routes both buttons to the shared click listener.
     */
    private void initBottomBar(View v) {
        bottomLayout = (LinearLayout) v.findViewById(com.zaltatro.common.R.id.bottom_layout);
        SkinDrawable skinDrawable = SkinManager2.getInstance().getDrawable(SkinResourceType.DIALOG);
        if (skinDrawable != null) {
            bottomLayout.setBackground(skinDrawable);
        }
        v.findViewById(android.R.id.button1).setOnClickListener(clickListener);
        selectAllButton = (Button) v.findViewById(android.R.id.button3);
        selectAllButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new ButtonClickListener(this);

    /**
     * Spaces grid items by multiples of the base spacing, which is 1 dp converted to pixels.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount = 2;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Top is 4x and bottom 1x (4x for the last item). Even positions get left 10x and
            // right 2x, odd positions the mirror. With 3 px spacing, position 0 gets left 30 and
            // right 6.
            outRect.bottom = spacing;
            outRect.top = spacing * 4;
            int position = parent.getChildAdapterPosition(view);
            if (position % 2 == 0) {
                outRect.left = spacing * 10;
                outRect.right = spacing * 2;
            } else {
                outRect.left = spacing * 2;
                outRect.right = spacing * 10;
            }

            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing * 4;
            }
        }
    }


    /**
     * Joins ids with commas in the set's iteration order, with no trailing comma because one is
     * added only while count is below size; three ids give "x,y,z", and null or empty input gives
     * null.
     */
    public String joinSelectedIds(Set<String> set) {
        if (set == null || set.isEmpty()) {
            return null;
        }
        final StringBuilder sb1 = new StringBuilder();
        int size = set.size();
        int count = 0;
        for (String id : set) {
            sb1.append(id);
            count += 1;
            if (count < size) {
                sb1.append(",");
            }
        }
        final String result = sb1.toString();
        if (DebugLog.isDebug()) {
            DebugLog.debug("jdoe", "result: " + result);
        }
        return result;
    }

}
