/*
 * Wraps the network game list request in a DataSource. On each subscribe it fetches one page,
 * pairs the result with games read from a local debug file, and pushes a GameListAction to the
 * emitter on the main thread for each list it receives. The fetch and the local file read both run
 * on an io scheduler thread, because the map step sits upstream of observeOn. Failures emit an
 * action with both parts null instead of an error.
 */
package com.zaltatro.android.app.minigame.data;

import android.support.v4.util.Pair;

import com.zaltatro.android.app.miniapp.event.MiniAppEvent;
import com.zaltatro.android.app.minigame.api.GameListEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.common.ad.Emitter;
import com.zaltatro.common.ad.source.DataSource;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AllGamesLoader {
    public static DataSource<MiniAppEvent, MiniAppEvent> loadAllGames(final int page, final int size) {
        return new DataSource<MiniAppEvent, MiniAppEvent>() {
            @Override
            public void subscribe(final Emitter<MiniAppEvent, MiniAppEvent> emitter) {
                if (DebugLog.DEBUG) DebugLog.log("kg_miniapp", "----> get all net data 1");
                // Page and size go straight to the API; nothing here checks their range.
                MiniAppApi.getGameList(page, size)
                        .subscribeOn(Schedulers.io())
                        .map(new rx.functions.Func1() {
                            @Override
                            public Object call(Object o) {
                                GameListEntity data = (GameListEntity) o;
                                if (DebugLog.DEBUG) DebugLog.log("kg_miniapp", "----> get all net data");
                                // Runs on the io thread, so the blocking file read in
                                // loadLocalGames stays off the main thread.
                                return new Pair<>(data, loadLocalGames(data));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                Pair<GameListEntity, List<AppItem>> data = (Pair<GameListEntity, List<AppItem>>) o;
                                // Delivered on the main thread. first is the network entity and
                                // second is the local list, which is empty outside debug builds.
                                emitter.onNext(new GameListAction(data.first, data.second));
                            }
                        }, new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                Throwable throwable = (Throwable) o;
                                DebugLog.logError(throwable);
                                // The error is logged and turned into an ordinary event with a
                                // null entity and a null list, so receivers must check for null
                                // rather than expect onError.
                                emitter.onNext(new GameListAction(null, null));
                            }
                        });
            }
        };
    }

    // Debug builds only: reads the game list from a local game.json file
    public static List<AppItem> loadLocalGames(GameListEntity data) {
        List<AppItem> items = new ArrayList<>();

        if (DebugLog.DEBUG) DebugLog.log("kg_miniapp", "----> get all local data");

        if (DebugLog.DEBUG) {
            try {
                items.clear();
                final String path = StoragePaths.mixesDir.concat("game.json");
                final String data2 = FileUtils2.readText(path);
                // Any exception in this block, whether from reading or from parsing, is logged and
                // ends the loop. The items added before it are returned.
                final JSONArray arr = new JSONArray(data2);
                final int len = arr.length();
                for(int i = 0; i < len; i++) {
                    final JSONObject tmpobj = arr.optJSONObject(i);
                    // Array slots that are not JSON objects are skipped.
                    if (tmpobj == null) {
                        continue;
                    }
                    final String url = tmpobj.optString("url");
                    final String icon = tmpobj.optString("icon");
                    final String name = tmpobj.optString("name");
                    final String intro = tmpobj.optString("intro");
                    final int gameId = tmpobj.optInt("gameId", 0);
                    // A missing gameId becomes 0 and missing players becomes 1, while missing
                    // strings become empty.
                    final int players = tmpobj.optInt("players", 1);

                    final AppItem newitem = new AppItem(1, 999, gameId, players,
                            url, icon, "", name, intro, "测试", 28);
                    items.add(newitem);
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }

        return items;
    }
}
