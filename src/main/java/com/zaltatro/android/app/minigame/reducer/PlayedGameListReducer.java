/*
 * Builds a home state the same way as the game list reducer and also marks the games the user has
 * played. Entries become AppItems without a banner URL, are split into hot and new by
 * game_class_v2, and all of them stay in the category list. The action's played-games list then
 * flags the matching category items by game id. The result is marked pending and refreshing.
 */
package com.zaltatro.android.app.minigame.reducer;

import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.api.GameListEntity;
import com.zaltatro.android.app.minigame.api.PlayedGameListEntity;
import com.zaltatro.android.app.minigame.data.PlayedGamesAction;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.common.ad.Reducer;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlayedGameListReducer implements Reducer<PlayedGamesAction, GameHomeState> {
    @Override
    public GameHomeState reduce(PlayedGamesAction action, GameHomeState state) {
        GameHomeState newstate = new GameHomeState();
        // Set before the null check, so even the empty result is pending.
        newstate.setPending(true);

        // A null game list yields a fresh state with only pending and loaded set.
        if (action.gameList == null) {
            newstate.setLoaded(true);
            return newstate;
        }

        newstate.setLoaded(false);

        newstate.setRecentGames(state.getRecentGames());

        //上面播放记录的数据
        //下面三种分类的数据
        List<GameListEntity.DataBean> data = action.gameList.getData();

        AppItem item;
        List<AppItem> categoryItems = new ArrayList<>();
        List<AppItem> hotItems = new ArrayList<>();
        List<AppItem> newItems = new ArrayList<>();
        for (GameListEntity.DataBean bean : data) {


            item = new AppItem(bean.getGame_type(), Integer.parseInt(bean.getHot()),
                    bean.getGame_id(),
                    bean.getPlayers(), bean.getGame_url(), bean.getIcon_url(),
                    bean.getGame_name(), bean.getDetail(), bean.getCompany(), bean.getOs_ver());

            if (bean.getGame_class_v2() == 1) {
                hotItems.add(item);
            } else if (bean.getGame_class_v2() == 2) {
                newItems.add(item);
            }
            categoryItems.add(item);
        }

        newstate.setCategoryGames(categoryItems);
        newstate.setHotGames(hotItems);
        newstate.setNewGames(newItems);

        //上面播放记录的数据
        if (action.recentGames != null) {
            newstate.setRecentGames(action.recentGames);
        }
        newstate.setLoaded(false);


        //下面是已玩过的游戏
        List<PlayedGameListEntity.DataBean.PlayedGamesBean> played_games = action.playedList.getData().getPlayed_games();

        // Only category items are scanned, but the hot and new lists hold the same AppItem
        // objects, so those entries are flagged as well.
        markPlayedGames(newstate.getCategoryGames(), played_games);

        newstate.setRefreshing(true);


        if (DebugLog.DEBUG) {
            DebugLog.debug("kg_miniapp", "----> reduce all data");
        }
        return newstate;
    }

    /**
     * Nested scan over both lists, so the cost grows with their product; every category item whose
     * id matches is flagged, and a null played list changes nothing.
     */
    private void markPlayedGames(List<AppItem> categoryItems, List<PlayedGameListEntity.DataBean.PlayedGamesBean> played_games) {
        if (played_games == null) {
            return ;
        }

        for (PlayedGameListEntity.DataBean.PlayedGamesBean bean : played_games) {
            for (AppItem item : categoryItems) {
                if (bean.getGame_id() == item.gameId) {
                    item.setPlayed(true);
                }
            }
        }
    }
}
