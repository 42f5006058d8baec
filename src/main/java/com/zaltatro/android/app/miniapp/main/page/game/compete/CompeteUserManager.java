/*
 * Prepares the player data for a compete match and serves it to JS callbacks, keeping the match
 * state in the app session's GameRoomState. The expected sequence is: loadCurrentUser resets all
 * flags and asks the host for the current user, cacheCurrentUser stores that user, and
 * fetchUserInfo queries both players and a fight key, then sets hasGameUsers and wakes any waiting
 * request. requestUserInfo either answers at once from the session or waits on the shared lock on
 * an io thread and answers on the main thread. A pending task registered through setPendingTask
 * runs once, whether a request arrives before or after the task is set.
 */
package com.zaltatro.android.app.miniapp.main.page.game.compete;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zaltatro.android.app.miniapp.GameRoomState;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;

import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.user.UserBundleConverter;
import com.zaltatro.android.app.miniapp.main.page.game.api.CompeteApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.FightKeyEntity;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameUserInfoApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameUserInfoEntity;
import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;
import com.zaltatro.android.app.miniapp.main.process.account.GameUserIdMapper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton that gathers both players' data for a compete match and hands it to JS
 * callbacks. A request blocks until fetchUserInfo has stored both players or failed, or 60 seconds
 * pass.
 */
public class CompeteUserManager {

    /**
     * Written when fetchUserInfo succeeds; it holds the encoded id built from the first data row,
     * which is swapped to be the logged-in user's row when two rows come back.
     */
    public static long selfGameUserId;      // 当前用户的 gameUserId
    /**
     * Written when fetchUserInfo succeeds, from the opponent it builds. The class name qualifies
     * it there because a local variable shadows it.
     */
    public static long opponentGameUserId;  // 对手的 gameUserId
    /**
     * Set by requestUserInfo when it has to wait, and cleared by loadCurrentUser. While it is set,
     * setPendingTask runs a new task immediately.
     */
    private boolean pending = false;
    /**
     * Runs at most once per request path: requestUserInfo runs it if it was set before the
     * request, and setPendingTask runs it if it arrives afterwards. loadCurrentUser and
     * notifyListener clear it.
     */
    private Runnable pendingTask = null;
    private ResultListener listener = null;
    /**
     * Set by cacheCurrentUser. Together with hasGameUsers it lets requestUserInfo answer without
     * waiting.
     */
    private boolean hasCurrentUser = false;
    /**
     * Set only after a successful fetchUserInfo has stored both players. It is checked under the
     * lock before waiting, so a request that arrives after success does not block.
     */
    private boolean hasGameUsers = false;
    /**
     * Changed only by setLoaded and by the reset in loadCurrentUser; nothing else in this class
     * reads it.
     */
    private boolean loaded = false;

    /**
     * The monitor shared by the io-thread wait in requestUserInfo and the notifyAll calls in both
     * fetchUserInfo handlers. setPendingTask also runs its task while holding it.
     */
    private final Object lock = new Object();

    public interface ResultListener {
        void onResult(JSONObject data);
    }

    private CompeteUserManager() {
        // Runs once, when SingletonHolder first builds the instance.
        AppUtils.init();
    }

    public static CompeteUserManager getInstance() {
        // The holder class is initialized only on the first call here, and JVM class
        // initialization guarantees a single instance without explicit locking.
        return SingletonHolder.instance;
    }

    /**
     * 加载当前用户信息
     */
    GameUserEntity loadCurrentUser(String pid, String gameId) {
        // Every flag and the pending task are reset first, so state left over from a previous
        // match cannot let requestUserInfo answer with old players.
        hasCurrentUser = false;
        hasGameUsers = false;
        loaded = false;
        pendingTask = null;
        pending = false;
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "getCurUserInfo: " + pid + " gameId: " + gameId);
        }
        // This is a synchronous message to the host. Its result must be a Bundle, and a null
        // result ends the load with MatchErrorException code 1.
        Bundle bundleData =
                (Bundle) MiniAppMessageSender.sendForResult(
                        MessageBuilder
                                .create(10001)
                                .put("loginType", 1)
                                .put("pid", pid)
                                .put("appid", gameId)
                                .build());
        if (bundleData == null) {
            throw new MatchErrorException(1);
        }
        return UserBundleConverter.toGameUser(bundleData);
    }

    /**
     * 用户信息未加载完成时，最多等待 60 秒后再回调
     */
    public void requestUserInfo(final IJSCallback callback) {
        // With both flags set, the answer is built at once on the calling thread from the
        // session's stored state.
        if (hasCurrentUser && hasGameUsers) {
            callbackWithCachedUsers(callback);
        } else {
            if (pendingTask != null) {
                // A task registered before this request runs synchronously here, on the caller's
                // thread, before any waiting starts.
                pendingTask.run();
            }
            // Marking the request as pending lets a setPendingTask call made during the wait run
            // its task straight away.
            pending = true;
            // The callback is passed through unchanged; the map step only delays it on an io
            // thread until the lock is notified or 60 seconds pass, and the answer is then
            // delivered on the main thread.
            rx.Observable.just(callback).subscribeOn(Schedulers.io()).map(new Func1<IJSCallback, IJSCallback>() {
                @Override
                public IJSCallback call(IJSCallback iJSCallback) {
                    synchronized (lock) {
                        try {
                            // This is woken by notifyAll in fetchUserInfo's success or error
                            // handler. A timeout or an interruption both fall through to the
                            // callback, which fails if no opponent has been stored.
                            if (!hasGameUsers) {
                                // wait releases the lock while blocked, which lets the
                                // fetchUserInfo handlers enter their synchronized blocks and call
                                // notifyAll.
                                lock.wait(60 * 1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return iJSCallback;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<IJSCallback>() {
                @Override
                public void call(IJSCallback iJSCallback) {
                    callbackWithCachedUsers(iJSCallback);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    DebugLog.printException(throwable);
                    // Any error in the waiting chain reports failure to the original callback.
                    callback.onFail();
                }
            });
        }
    }

    private void callbackWithCachedUsers(IJSCallback callback) {
        // A failure anywhere, such as a missing session state or no first opponent, is caught and
        // turned into callback.onFail(). Only the current user and the first opponent are sent, as
        // {"code":"0","msg":"success","data":[self, opponent]}.
        try {
            GameRoomState gameRoomState = MiniAppManager.getInstance().getAppSession().getState().getAppRunState();
            GameUserEntity currentUser = gameRoomState.getCurrentUser();
            List<GameUserEntity> opponents = gameRoomState.getOpponents();
            JSONObject response = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(toJson(currentUser));
            jsonArray.put(toJson(opponents.get(0)));
            response.put("code", "0");
            response.put("msg", "success");
            response.put("data", jsonArray);
            callback.callback("success", response);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    private JSONObject toJson(GameUserEntity account) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The same id is written under both the "useid" and "userid" keys. The robot flag is
            // the string "1" or "0", while level and sex are passed through unchanged.
            jsonObject.put("useid", account.gameUserId);
            jsonObject.put("userid", account.gameUserId);
            jsonObject.put("level", account.getLevel());
            jsonObject.put("sex", account.sex);
            jsonObject.put("robot", account.isAi() ? "1" : "0");  // 是否为机器人，1是，0否
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the caller receives null, and that null becomes an element of the
            // data array.
            return null;
        }

        return jsonObject;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * 缓存当前用户信息
     */
    void cacheCurrentUser(GameUserEntity gameUserEntity) {
        // The session's match config is replaced by a new GameRoomState that holds only this user,
        // which drops any previous opponents until fetchUserInfo stores new ones.
        hasCurrentUser = true;

        GameRoomState matchConfig = new GameRoomState();
        matchConfig.setCurrentUser(gameUserEntity);
        MiniAppManager.getInstance().getAppSession().setMatchConfig(matchConfig);
    }

    /**
     * 发起请求获取双方用户信息
     */
    void fetchUserInfo(final String fightKey, final long opponentKugouId, final GameUserEntity currentUser) {
        // Gets the session state once; the rx handlers below read the game id and invite mode from
        // it on their own threads.
        final MiniAppState state = MiniAppManager.getInstance().getAppSession().getState();
        final int gameId = state.getGameId();
        long selfUid = UserPrefs.getValidUserId();
        long opponentGameUserId = 0;
        long[] userIds;

        // If the passed entity is AI, only the logged-in user is queried and the opponent's
        // encoded id stays 0. Otherwise the opponent's raw id is encoded with the game id and
        // added as a second query id.
        if (currentUser != null && currentUser.isAi()) {
            userIds = new long[]{selfUid};
        } else {
            opponentGameUserId = GameUserIdMapper.encodeAccountId(gameId, opponentKugouId);
            userIds = new long[]{selfUid, opponentGameUserId};
        }

        // The anonymous classes below need a final copy of this local.
        final long finalOpponentGameUserId = opponentGameUserId;

        GameUserInfoApi
                .getUserInfo(gameId, userIds)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<GameUserInfoEntity, Boolean>() {
                    @Override
                    public Boolean call(GameUserInfoEntity gameUserInfoEntity) {
                        // A null or empty response is filtered out, which ends the stream without
                        // calling either handler, so no waiter is woken and requestUserInfo waits
                        // until its timeout.
                        return gameUserInfoEntity != null && gameUserInfoEntity.getData() != null && gameUserInfoEntity.getData().size() > 0;
                    }
                })
                .map(new Func1<GameUserInfoEntity, Pair<String, GameUserInfoEntity>>() {
                    @Override
                    public Pair<String, GameUserInfoEntity> call(GameUserInfoEntity gameUserInfoEntity) {
                        // A new fight key is requested only when none was passed in. The request
                        // runs synchronously on this io thread through a() and d(), which yield a
                        // FightKeyEntity or null.
                        if (TextUtils.isEmpty(fightKey)) {
                            String newFightKey = null;
                            try {
                                FightKeyEntity body = null;
                                List<GameUserInfoEntity.DataBean> users = gameUserInfoEntity.getData();
                                long[] reqUserIds;
                                // A single row means only the logged-in user was queried, so
                                // opponentKugouId fills the second slot. For example, rows [self]
                                // give {self's raw id, opponentKugouId}.
                                if (users.size() == 1) {    // 对手为机器人，此时没有只能自己构建信息
                                    reqUserIds = new long[]{users.get(0).getKugouid(), opponentKugouId};
                                } else {
                                    reqUserIds = new long[]{users.get(0).getKugouid(), users.get(1).getKugouid()};
                                }
                                // In the AI case, finalOpponentGameUserId is 0 when the type is
                                // chosen.
                                int fightKeyType = CompeteApi.getFightKeyType(state.getGameState().getGameInviteMode(), gameId, finalOpponentGameUserId);
                                if (DebugLog.enabled) {
                                    DebugLog.log("kg_miniapp", "getUserInfo userId: " + Arrays.toString(reqUserIds) + " fightKeyType: " + fightKeyType);
                                }
                                body = CompeteApi
                                        .requestFightKey(state.getGameId(), fightKeyType, reqUserIds)
                                        .a()
                                        .d();
                                // A missing body or data leaves the key null, and the pair is
                                // still emitted with the null key.
                                if (body != null && body.getData() != null) {
                                    newFightKey = body.getData().getFight_key();
                                }
                            } catch (IOException e) {
                                if (DebugLog.enabled) {
                                    DebugLog.log("kg_miniapp", Log.getStackTraceString(e));
                                }
                                // Rethrowing as an unchecked exception sends the failure to the
                                // error handler, which wakes any waiting request.
                                throw new IllegalStateException();
                            }
                            return new Pair<>(newFightKey, gameUserInfoEntity);
                        }
                        // A fight key passed in by the caller is kept as it is.
                        return new Pair<>(fightKey, gameUserInfoEntity);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<String, GameUserInfoEntity>>() {
                    @Override
                    public void call(Pair<String, GameUserInfoEntity> pair) {
                        GameUserInfoEntity gameUserInfoEntity = pair.second;
                        int currentGameId = state.getGameId();
                        GameUserEntity selfUser;
                        GameUserEntity opponentUser;
                        GameRoomState matchConfig = new GameRoomState();
                        matchConfig.setFightKey(pair.first);
                        if (DebugLog.enabled) {
                            DebugLog.log("kg_miniapp", "getUserInfo gameUserInfoEntity size: " + gameUserInfoEntity.getData().size());
                        }
                        // With two rows, the first row is made the logged-in user's. For example,
                        // rows [opponent, self] are swapped to [self, opponent]. The swap runs
                        // whenever the first row does not match, without checking the second row.
                        if (gameUserInfoEntity.getData().size() == 2) {
                            GameUserInfoEntity.DataBean dataBean1 = gameUserInfoEntity.getData().get(0);
                            GameUserInfoEntity.DataBean dataBean2 = gameUserInfoEntity.getData().get(1);
                            if (dataBean1.getKugouid() != UserPrefs.getValidUserId()) {
                                GameUserInfoEntity.DataBean temp;
                                temp = dataBean1;
                                dataBean1 = dataBean2;
                                dataBean2 = temp;
                            }
                            selfUser = new GameUserEntity(GameUserIdMapper.encodeAccountId(currentGameId, dataBean1.getKugouid()),
                                    dataBean1.getNickname(),
                                    dataBean1.getHeadimg(),
                                    dataBean1.getGender());
                            selfUser.setLevel(dataBean1.getSegment());
                            selfUser.setScore(dataBean1.getScore());

                            opponentUser = new GameUserEntity(GameUserIdMapper.encodeAccountId(currentGameId, dataBean2.getKugouid()),
                                    dataBean2.getNickname(),
                                    dataBean2.getHeadimg(),
                                    dataBean2.getGender());

                            opponentUser.setLevel(dataBean2.getSegment());
                            opponentUser.setScore(dataBean2.getScore());

                        } else {
                            // With one row, the self user comes from that row, and the opponent is
                            // rebuilt from the passed entity, keeping its AI flag. If the passed
                            // level is 0, the opponent takes the self row's segment, so a segment
                            // of 5 gives the opponent level 5. This branch sets no score for the
                            // opponent.
                            GameUserInfoEntity.DataBean dataBean1 = gameUserInfoEntity.getData().get(0);
                            selfUser = new GameUserEntity(GameUserIdMapper.encodeAccountId(currentGameId, dataBean1.getKugouid()),
                                    dataBean1.getNickname(),
                                    dataBean1.getHeadimg(),
                                    dataBean1.getGender());
                            selfUser.setLevel(dataBean1.getSegment());
                            selfUser.setScore(dataBean1.getScore());

                            opponentUser = new GameUserEntity(currentUser.gameUserId, currentUser.nickName, currentUser.avatarUrl, currentUser.sex);
                            opponentUser.setLevel(currentUser.getLevel() == 0 ? dataBean1.getSegment() : currentUser.getLevel());
                            opponentUser.setAi(currentUser.isAi());
                        }

                        selfGameUserId = selfUser.gameUserId;
                        // The class name is needed here because the local opponentGameUserId
                        // declared above shadows the static field.
                        CompeteUserManager.opponentGameUserId = opponentUser.gameUserId;
                        matchConfig.setCurrentUser(selfUser);
                        // The opponents list always holds a single entry, which is the one
                        // callbackWithCachedUsers reads.
                        matchConfig.setOpponents(Arrays.asList(opponentUser));
                        MiniAppManager.getInstance().getAppSession().setMatchConfig(matchConfig);
                        // The flag is set before notifyAll, so a woken waiter, or a request that
                        // arrives later, sees that both players are stored.
                        hasGameUsers = true;

                        synchronized (lock) {    // 释放阻塞线程
                            lock.notifyAll();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.enabled) {
                            DebugLog.log("kg_miniapp", Log.getStackTraceString(throwable));
                        }
                        DebugLog.printException(throwable);
                        // Waiters are woken on failure as well, so they stop early;
                        // callbackWithCachedUsers then fails if no opponent has been stored.
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });
    }

    void setPendingTask(Runnable pendingTask) {
        // The task is kept so that a later requestUserInfo can run it. If a request is already
        // waiting, the task also runs now, on this caller's thread and under the lock.
        this.pendingTask = pendingTask;
        synchronized (lock) {
            if (pending) {
                this.pendingTask.run();
            }
        }
    }

    public void setListener(ResultListener listener) {
        // The listener receives results only through notifyListener.
        this.listener = listener;
    }

    public void release() {
        // Releasing only logs; no field or flag is changed.
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "release");
        }
    }

    public void notifyListener(JSONObject jsonObject) {
        // After the listener has been notified, pendingTask is cleared, so the next request does
        // not run the task again.
        if (listener != null) {
            listener.onResult(jsonObject);
        }
        pendingTask = null;
    }

    private static class SingletonHolder {

        final static CompeteUserManager instance = new CompeteUserManager();
    }
}
