package com.zaltatro.fanxing.kugoulive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.listview.PullToRefreshListView;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.category.entity.LoadCategoryFailEntity;
import com.zaltatro.fanxing.category.entity.LoadCategorySuccessEntity;
import com.zaltatro.fanxing.category.homelist.CategoryDataSource;
import com.zaltatro.fanxing.category.homelist.HomeListDataManager;
import com.zaltatro.fanxing.category.homelist2.HomeListRequest;
import com.zaltatro.fanxing.util.BaseClassify;

import java.util.ArrayList;
import java.util.List;

/**
 * The live home page: the rooms that the live list request answers for the recommended category,
 * one row each (the anchor's name), in a list that a pull refreshes. Rooms are not entered from
 * here: the live module isn't installed.
 */
public class KugouLiveHomePageFragment extends DelegateFragment {

    /** The line above the list: how many rooms are live, or why none are shown. */
    protected TextView singerNameView;
    protected PullToRefreshListView insertPlayIcon;
    protected View mvIconView;
    /** The rooms loaded so far. */
    protected HomeListDataManager songItemContent;
    protected long lastRefreshTime;
    private ArrayAdapter<String> roomAdapter;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kugou_live_home_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        songItemContent = new HomeListDataManager();
        initViews(view);
    }

    protected void initViews(View view) {
        findViews(view);
        loadDataIfEmpty();
    }

    protected void findViews(View view) {
        singerNameView = (TextView) view.findViewById(R.id.kugou_live_home_status);
        mvIconView = view.findViewById(R.id.kugou_live_home_icon);
        insertPlayIcon = (PullToRefreshListView) view.findViewById(R.id.kugou_live_home_list);
        roomAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        insertPlayIcon.getRefreshableView().setAdapter(roomAdapter);
        insertPlayIcon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                lastRefreshTime = System.currentTimeMillis();
                requestData();
            }
        });
    }

    /** Loads the rooms unless some are shown already. */
    public void loadDataIfEmpty() {
        if (songItemContent.getItems().isEmpty()) {
            lastRefreshTime = System.currentTimeMillis();
            requestData();
        } else {
            showContent();
        }
    }

    /** Asks the live list request for the first page of the recommended rooms. */
    protected void requestData() {
        if (loading || getContext() == null) {
            return;
        }
        loading = true;
        LoadCategoryBO category = new LoadCategoryBO();
        category.setcId(BaseClassify.CID_RECOMMEND);
        category.setPage(1);
        category.setUiMode(1);
        songItemContent.load(new HomeListRequest(getContext(), category), new CategoryDataSource.LoadCallback() {
            @Override
            public void onSuccess(List<HomeListUiEntity> list, LoadCategorySuccessEntity entity) {
                loading = false;
                showContent();
            }

            @Override
            public void onFailure(LoadCategoryFailEntity entity) {
                loading = false;
                showFailure();
            }
        });
    }

    /** Shows the rooms loaded so far. */
    protected void showContent() {
        if (roomAdapter == null) {
            return;
        }
        insertPlayIcon.onRefreshComplete();
        List<String> names = new ArrayList<>();
        for (HomeListUiEntity item : songItemContent.getItems()) {
            HomeRoom room = item == null ? null : item.getRoomData();
            if (room != null) {
                names.add(room.getNickName());
            }
        }
        roomAdapter.clear();
        roomAdapter.addAll(names);
        singerNameView.setText(names.isEmpty() ? getString(R.string.kugou_live_home_empty)
                : getString(R.string.kugou_live_home_count, names.size()));
    }

    private void showFailure() {
        if (singerNameView == null) {
            return;
        }
        insertPlayIcon.onRefreshComplete();
        singerNameView.setText(getString(R.string.kugou_live_home_failed));
    }

    /** The page was hidden: a pull in progress ends. */
    protected void onInvisible() {
        if (insertPlayIcon != null) {
            insertPlayIcon.onRefreshComplete();
        }
    }
}
