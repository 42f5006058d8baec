/*
 * RecyclerView that fills itself in its constructor with games whose players count is above zero.
 * The games are grouped under a "recently played" header and an "all" header. It first tries the
 * state of the MiniGameController held by GameHomeManager. When there is no controller, or it has
 * no category games, it fetches the list through MiniAppApi on the io scheduler. That list is
 * converted by AllGamesLoader and MergedGameListLoader and shown on the main thread. buildItems
 * writes into the shared items field, and both paths hand that list to QuickMatchAdapter.
 */
package com.zaltatro.android.app.minigame.invite.quicmatch;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.MiniGameController;
import com.zaltatro.android.app.minigame.api.GameListEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.data.AllGamesLoader;
import com.zaltatro.android.app.minigame.data.MergedGameListLoader;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InviteQuickMatchGameLayout extends RecyclerView {
    /**
     * A single list instance is reused; buildItems clears and refills it on each call.
     */
    private List<Object> items = new ArrayList<>();
    private QuickMatchAdapter adapter;
    private LinearLayoutManager layoutManager;
    private QuickMatchAdapter.ItemClickListener clickListener;

    public InviteQuickMatchGameLayout(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        // Loading starts in the constructor, so it runs as soon as the view is inflated.
        loadGames(context);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void loadGames(Context context) {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        adapter = new QuickMatchAdapter();
        setAdapter(adapter);
        MiniGameController miniGameController = GameHomeManager.getInstance().getCallback();
        // Stays null when there is no controller; the condition below short-circuits before size()
        // on that path.
        List categoryGames = null;
        if (miniGameController != null) {
            categoryGames = miniGameController.getState().getCategoryGames();
        }

        //如果取不到数据，重新从后台拉一次
        if (miniGameController != null && categoryGames.size() != 0) {
            // Recent games fill the capped first section and category games fill the second, both
            // filtered by players.
            buildItems(filterPlayed(miniGameController.getState().getRecentGames()), filterPlayed(categoryGames));
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } else {
            // The null seed is moved to the io scheduler, so the network call and item building
            // run off the main thread.
            Observable.just((Object) null).observeOn(Schedulers.io())
                    .flatMap(new Func1() {
                        @Override
                        public Object call(Object obj) {
                            return fetchGameList(obj);
                        }

                        public Observable<GameListEntity> fetchGameList(Object obj) {
                            return MiniAppApi.getGameList(1, 0);
                        }
                    }).map(new Func1() {
                @Override
                public Object call(Object obj) {
                    return mapToItems((GameListEntity) obj);
                }

                public List<Object> mapToItems(GameListEntity entity) {
                    // Local games fill the recent section and the merged list fills the all
                    // section.
                    List localGames = filterPlayed(AllGamesLoader.loadLocalGames(entity));
                    List mergedGames = filterPlayed(MergedGameListLoader.toAppItems(entity));
                    buildItems(localGames, mergedGames);
                    // Returns the shared items field, which the subscriber then installs in the
                    // adapter on the main thread.
                    return items;
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    showItems((List) obj);
                }

                public void showItems(List<Object> list) {
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            }, new Action1() {
                @Override
                public void call(Object obj) {
                    showError((Throwable) obj);
                }

                public void showError(Throwable th) {
                    // Errors are only logged, and the adapter keeps its empty list.
                    DebugLog.printException(th);
                }
            });
        }
        adapter.setClickListener(
                new QuickMatchAdapter.ItemClickListener() {

                });
    }

    /**
     * The first section is capped at eight entries and the second is not. For example, 12 recent
     * games give a header plus 8 games, while a null or empty list adds no header at all.
     */
    private void buildItems(List<AppItem> list, List<AppItem> list1) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.add("最近玩过");
            items.addAll(list.subList(0, Math.min(8, list.size())));
        }
        if (list1 != null && list1.size() > 0) {
            items.add("全部");
            items.addAll(list1);
        }
    }

    /**
     * Keeps only games with players above zero; for example, counts 0, 3 and 5 leave two games. A
     * null or empty input is returned unchanged, and buildItems accepts null.
     */
    private List<AppItem> filterPlayed(List<AppItem> list) {
        if (list == null || list.size() == 0) {
            return list;
        }

        List<AppItem> filterList = new ArrayList<>();
        for (AppItem item : list) {
            if (item.players > 0) {
                filterList.add(item);
            }
        }
        return filterList;
    }

    public void setOnItemClickListener(QuickMatchAdapter.ItemClickListener listener) {
        clickListener = listener;
    }

}
