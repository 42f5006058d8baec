/*
 * Fetches one page of the game list together with the current user's played games and emits them
 * as a PlayedGamesAction, with the list also converted to AppItems. combineLatest waits until both
 * requests have emitted, then emits a combined action, and emits again whenever either source
 * emits later. The requests run on an io thread and the results reach the emitter on the main
 * thread. Any error from either request becomes an action with three nulls. The static converters
 * turn API beans into AppItem lists, with played and unplayed games flagged.
 */
package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.minigame.api.GameListEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.PlayedGameListEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.common.ad.Emitter;
import com.zaltatro.common.ad.source.DataSource;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MergedGameListLoader {
    public static DataSource<MiniAppEvent, MiniAppEvent> loadMergedGames(final int page, final int size) {
        return new DataSource<MiniAppEvent, MiniAppEvent>() {
            @Override
            public void subscribe(final Emitter<MiniAppEvent, MiniAppEvent> emitter) {
                if (DebugLog.DEBUG) DebugLog.log("kg_miniapp", "----> get all net data 1");
                rx.Observable.combineLatest(MiniAppApi.getGameList(page, size)
                        , MiniAppApi.getPlayedGames(UserPrefs.getValidUserId())
                        , new rx.functions.Func2<GameListEntity, PlayedGameListEntity, PlayedGamesAction>() {
                            @Override
                            public PlayedGamesAction call(GameListEntity gameListEntity, PlayedGameListEntity playedGameListEntity) {
                                // The conversion runs inside the combiner on the io thread. A bad
                                // hot value here fails the stream and ends in the error handler.
                                return new PlayedGamesAction(toAppItems(gameListEntity), gameListEntity, playedGameListEntity);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object data) {
                                emitter.onNext((PlayedGamesAction) data);
                            }
                        }, new rx.functions.Action1() {
                            @Override
                            public void call(Object throwable) {
                                // The throwable is not logged. Receivers see only an action whose
                                // list, entity and played data are all null.
                                emitter.onNext(new PlayedGamesAction(null, null, null));
                            }
                        });
            }
        };
    }

    public static List<AppItem> toAppItems(GameListEntity data) {
        List<AppItem> items = new ArrayList<>();
        // A null entity or a null data list gives an empty list, never null.
        if (data != null && data.getData() != null) {
            for (GameListEntity.DataBean item : data.getData()) {
                items.add(new AppItem(item.getGame_type(),
                        Integer.parseInt(item.getHot()),
                        item.getGame_id(),
                        item.getPlayers(),
                        item.getGame_url(),
                        item.getIcon_url(),
                        item.getGame_name(),
                        item.getDetail(),
                        item.getCompany(),
                        item.getOs_ver()));
            }
        }


        return items;
    }

    public static List<AppItem> toPlayedAppItems(PlayedGameListEntity data) {
        List<AppItem> items = new ArrayList<>();
        if (data != null && data.getData() != null) {
            List<PlayedGameListEntity.DataBean.PlayedGamesBean> playedGamesBeans = data.getData().getPlayed_games();
            List<PlayedGameListEntity.DataBean.UnplayGamesBean>  unplayGamesBeans = data.getData().getUnplay_games();

            // Either group may be null on its own, and a null group is skipped.
            if (playedGamesBeans != null) {
                for (PlayedGameListEntity.DataBean.PlayedGamesBean item : playedGamesBeans) {
                    AppItem tmpData = new AppItem(item.getGame_type(),
                            Integer.parseInt(item.getHot()),
                            item.getGame_id(),
                            item.getPlayers(),
                            item.getGame_url(),
                            item.getIcon_url(),
                            item.getGame_name(),
                            item.getDetail(),
                            item.getCompany(),
                            item.getOs_ver());
                    tmpData.setPlayed(true);
                    items.add(tmpData);
                }
            }

            if (unplayGamesBeans != null) {
                for (PlayedGameListEntity.DataBean.UnplayGamesBean item : unplayGamesBeans) {
                    AppItem tmpData = new AppItem(item.getGame_type(),
                            Integer.parseInt(item.getHot()),
                            item.getGame_id(),
                            item.getPlayers(),
                            item.getGame_url(),
                            item.getIcon_url(),
                            item.getGame_name(),
                            item.getDetail(),
                            item.getCompany(),
                            item.getOs_ver());
                    tmpData.setPlayed(false);
                    items.add(tmpData);
                }
            }
        }

        return items;
    }
}
