/*
 * Shows a three-column grid of games for one classification, read from the fragment arguments. In
 * onViewCreated it builds the grid and then passes itself to GameHomeManager.observe;
 * onDestroyView passes it to unobserve. Each state update arrives through onChanged and goes to
 * applyData. applyData flags the item whose gameId matches the state's sort type and keeps only
 * items of this classification; a classification of -1 shows the hot games list instead. The
 * RecyclerView is exposed as the scrollable view for ScrollableHelper.
 */
package com.zaltatro.android.app.minigame.classify;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.GameBaseFragment;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.b.GameListAdapter;
import com.zaltatro.android.app.minelist.playlistrec.GridSpacingItemDecoration;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 游戏分类列表
 */
@FragmentId(id = 833639133)
@PageTitle(title = "游戏分类页")
public class GameClassifyFragment extends GameBaseFragment implements Observer, ScrollableHelper.ScrollableContainer {

    private RecyclerView recyclerView;
    private GameListAdapter adapter;
    /**
     * Read from the "classify_type" argument, defaulting to 0; the value -1 selects the hot games
     * list instead of filtering.
     */
    private int classifyType;

    @Override
    public void onChanged(@Nullable Object data) {
        // A value that is not a GameHomeState throws ClassCastException here; null reaches
        // applyData and is ignored.
        applyData((GameHomeState) data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bxt, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here or this throws NullPointerException. The type is
        // read before observing, so applyData never filters with a stale value.
        classifyType = getArguments().getInt("classify_type", 0);
        initViews(view);
        // Registration comes after initViews because applyData dereferences adapter.
        GameHomeManager.getInstance().observe(this);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.kwg);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The 9 dp spacing is converted to pixels; the span count of 3 must match the
        // GridLayoutManager's.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DisplayUtil.dip2px(getContext(), 9.0F)).setSpanCount(3));
        adapter = new GameListAdapter(1);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with observe in onViewCreated, so state updates stop reaching the adapter once the
        // view is gone.
        GameHomeManager.getInstance().unobserve(this);
    }

    public void applyData(GameHomeState data) {
        if (data != null) {
            int sortType = data.getSortType();
            List<AppItem> games = data.getCategoryGames();
            AppItem item;
            List<AppItem> filterList = new ArrayList<>();
            // getCategoryGames() must return a non-null list.
            for (Iterator<AppItem> iterator = games.iterator(); iterator.hasNext(); ) {
                item = iterator.next();
                // Runs on every category game, not only the filtered ones, and even when
                // classifyType is -1. For example, with sortType 12, the item with gameId 12 is
                // set true and all others are reset to false.
                item.rankActivityHintShow = item.gameId == sortType;
                if (item.appClassify == classifyType) {
                    filterList.add(item);
                }
            }

            // With -1, filterList is ignored and hot games are shown. Otherwise an empty filter
            // result leaves the adapter's previous items in place.
            if (classifyType == -1) {
                adapter.setItems(data.getHotGames());
                adapter.notifyDataSetChanged();
            } else if (filterList.size() > 0) {
                adapter.setItems(filterList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
