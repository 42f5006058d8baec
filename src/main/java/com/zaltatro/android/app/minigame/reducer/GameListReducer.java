/*
 * Builds a new home state from a game list response. Entries are split into hot and new lists by
 * game_class_v2, and every entry also goes into the category list. Recent games come from the old
 * state unless the action carries its own, and local games are merged in last.
 */
package com.zaltatro.android.app.minigame.reducer;

import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.api.GameListEntity;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.minigame.data.GameListAction;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.common.ad.Reducer;

import java.util.ArrayList;
import java.util.List;

public class GameListReducer implements Reducer<GameListAction, GameHomeState> {
    @Override
    public GameHomeState reduce(GameListAction action, GameHomeState state) {
        GameHomeState newstate = new GameHomeState();
        // A null response yields a fresh state with only loaded set; no lists from the old state
        // carry over.
        if (action.response == null) {
            newstate.setLoaded(true);
            return newstate;
        }


        newstate.setLoaded(false);

        newstate.setRecentGames(state.getRecentGames());

        //上面播放记录的数据
        //下面三种分类的数据
        List<GameListEntity.DataBean> data = action.response.getData();

        AppItem item;
        List<AppItem> categoryItems = new ArrayList<>();
        List<AppItem> hotItems = new ArrayList<>();
        List<AppItem> newItems = new ArrayList<>();
        for (GameListEntity.DataBean bean : data) {
            // Integer.parseInt throws NumberFormatException when hot is not a decimal number,
            // which ends the whole reduce.
            item = new AppItem(bean.getGame_type(), Integer.parseInt(bean.getHot()),
                    bean.getGame_id(),
                    bean.getPlayers(), bean.getGame_url(), bean.getIcon_url(), bean.getBanner_url(),
                    bean.getGame_name(), bean.getDetail(), bean.getCompany(), bean.getOs_ver());

            // Class 1 goes to hot, class 2 to new, and any other value only to the category list;
            // for example, class 3 is listed only under category.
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
        MiniGameUtils.loadLocalGames(newstate);
        return newstate;
    }
}
