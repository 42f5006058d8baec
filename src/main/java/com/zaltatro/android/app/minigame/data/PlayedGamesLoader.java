/*
 * Wraps the played-games request for the current user in a DataSource. On subscribe it calls the
 * API on an io thread and hands each result, wrapped in an InitAction, to the emitter on the main
 * thread.
 */
package com.zaltatro.android.app.minigame.data;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.PlayedGameListEntity;
import com.zaltatro.common.ad.Emitter;
import com.zaltatro.common.ad.source.DataSource;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlayedGamesLoader {
    public static DataSource<MiniAppEvent, MiniAppEvent> loadPlayedGames() {
        return new DataSource<MiniAppEvent, MiniAppEvent>() {
            @Override
            public void subscribe(final Emitter<MiniAppEvent, MiniAppEvent> emitter) {
                // The user id is read when subscribe runs, not when the source is created.
                MiniAppApi.getPlayedGames(UserPrefs.getValidUserId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object data) {
                                emitter.onNext(new InitAction((PlayedGameListEntity) data));
                            }
                        }, new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                Throwable throwable = (Throwable) o;
                                // Errors are logged and still reported as an InitAction with null
                                // data, so the receiver gets an event either way and must handle
                                // null.
                                DebugLog.logError(throwable);
                                emitter.onNext(new InitAction(null));
                            }
                        });
            }
        };
    }
}
