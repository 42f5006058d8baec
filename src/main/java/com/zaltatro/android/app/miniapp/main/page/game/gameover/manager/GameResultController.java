/*
 * Singleton that builds and tracks the result of each finished match between the local player and
 * one opponent. loadResult polls the room state on the main thread until an opponent is known.
 * fillResult then checks the result's user ids against the decoded room ids, updates the running
 * win tally and stores the result message, and persistResult sends the score update and fetches
 * follow status on an io thread. currentMsg, the win counts and the rematch flags are shared with
 * onRoundState, markAllMsgCancelled and followUser. These change the current result's
 * tryAgainState and ask the weakly held invite page to redraw.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.GameRoomState;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.page.game.api.CompeteApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.FightKeyEntity;
import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverJsCallback;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.miniapp.main.page.game.score.ScoreLevelCalculator;
import com.zaltatro.android.app.miniapp.main.process.account.GameUserIdMapper;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgDao;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.GameInviteCallback;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 玩家的ID是经过变化的，这里统一使用变化后的，时刻进行映射，避免出错。
 * 玩家的输赢等信息。收集
 * 排除重复消息。
 * 获取fightkey，更新分数等级相关信息。
 * 获取是否关注
 */
public class GameResultController {
    /**
     * Running win tally against the current opponent. fillResult restarts it when the app or the
     * opponent changes, and for every result whose decoded opponent id is 0.
     */
    private int mineWinCount = 0;
    private int otherWinCount = 0;

    /**
     * Decoded id of the last opponent. Together with appId, it decides whether fillResult
     * continues the tally or starts over.
     */
    private long otherGameUserId = 0;
    private int appId;
    /**
     * Counts loadResult's failed readiness checks; reset to 0 at the start of each loadResult
     * call.
     */
    private int retryCount = 0;
    private boolean replayRequested = false;//是否请求过再来一局
    /**
     * Static and synchronized because it is written from the io thread in applyScoreAndFollow and
     * from the main thread in followUser. It is keyed by the other player's user id, and
     * resetState does not clear it, so a follow status fetched once is reused for later results.
     */
    private static final Map<Long, Boolean> followCache = Collections.synchronizedMap(new HashMap<Long, Boolean>());

    private boolean opponentReady = false;
    /**
     * Set by setPlayerExitRoom, by markAllMsgCancelled and by fillResult for opponent id 0. While
     * set, fillResult gives new results tryAgainState 5. Only setPlayerExitRoom(false) clears it.
     */
    private boolean msgCancelled = false;//用户取消（退房间）
    /**
     * Replaced on the main thread after fillResult stores a new result; resetState sets it to
     * null.
     */
    private GameResultMessage currentMsg;//保存结算消息

    private GameResultController() {
        AppUtils.init();
    }

    private static class InstanceHolder {
        static final GameResultController instance = new GameResultController();
    }

    public static GameResultController getInstance() {
        return InstanceHolder.instance;
    }

    private Gson gson = new Gson();
    private WeakReference<GameInviteCallback> pageRef;
    /**
     * Room fight keys already used. fetchFightKey returns a key as-is the first time it sees it
     * and requests a fresh one for later results with the same room key.
     */
    private List<String> handledKeys = new ArrayList<>();

    //主线程Handler
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    //加载结算结果，用户信息未就绪时每2秒重试，最多5次
    public void loadResult(final Context context, final int appId, final GameResultEntity entity) {
        // Removes any retry still pending from an earlier call, so only one polling loop runs at a
        // time and the counter restarts from 0.
        mainHandler.removeCallbacksAndMessages(null);
        retryCount = 0;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Checks run with retryCount 0 through 5, six in all, 2 s apart. The run after the
                // sixth failure, about 12 s in, sees 6 and shows the timeout toast instead of
                // checking again.
                if (retryCount > 5) {
                    DebugLog.log("kg_miniapp", "execRecorderTimes: " + retryCount);
                    showToast(context, "数据获取超时");
                    return;
                }
                MiniAppState miniAppState = MiniAppManager.getInstance().getAppSession().getState();
                GameRoomState gameRoomState = miniAppState.getAppRunState();
                if (isUserInfoReady(gameRoomState)) {
                    // Any exception from fillResult, including its id-mismatch
                    // IllegalStateException, closes the mini app through the page manager.
                    try {
                        fillResult(context, appId, entity, gameRoomState);
                    } catch (Exception e) {
                        if (DebugLog.enabled) {
                            DebugLog.log("kg_miniapp", "userInfo Error: " + Log.getStackTraceString(e));
                        }
                        MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
                    }
                } else {
                    DebugLog.log("kg_miniapp", "isUserInfo not Ready");
                    retryCount += 1;
                    // Reposts this same Runnable, so the next check reads fresh room state.
                    mainHandler.postDelayed(this, 2000);
                }
            }
        };
        mainHandler.post(task);
    }

    private boolean isUserInfoReady(GameRoomState gameRoomState) {
        // Ready means at least one opponent is listed; fillResult only uses the first one.
        return gameRoomState != null && gameRoomState.getOpponents() != null && gameRoomState.getOpponents().size() > 0;
    }

    private void fillResult(final Context context, final int appId, final GameResultEntity entity, final GameRoomState gameRoomState) {
        final GameUserEntity userInfo = gameRoomState.getCurrentUser();
        final GameUserEntity otherUserInfo = gameRoomState.getOpponents().get(0);

        //变化后的值
        final long mineUserId = GameUserIdMapper.decodeAccountId(appId, userInfo.gameUserId);
        final long userId = GameUserIdMapper.decodeAccountId(appId, otherUserInfo.gameUserId);//对手id
        // A result whose two ids are not exactly this player and this opponent throws, and
        // loadResult's catch closes the mini app.
        if (checkUserMismatch(mineUserId, userId, entity)) {
            //检测下发的结算userid 是否与自己和对手id 一致
            throw new IllegalStateException("登录的用户和结算页面提交的用户信息不匹配");
        }
        // Each new result clears the rematch request from the previous result.
        replayRequested = false;

        // A new app or a new opponent starts the tally from zero; a further result against the
        // same opponent in the same app keeps it, so 1-0 can become 2-0. An opponent id of 0
        // resets the tally every time.
        if (this.appId != appId || this.otherGameUserId != userId) {
            resetState();
            this.appId = appId;
            this.otherGameUserId = userId;
            if (userId == 0) {
                msgCancelled = true;
            }
        } else {
            //人机对战，重置状态
            if (userId == 0) {
                resetState();
                msgCancelled = true;
            }
        }

        List<GameResultEntity.ResultBean> resultBeans = entity.getResultBeanList();
        //只统计两人对局的结果
        if (resultBeans.size() == 2) {
            //注意userid 已经是映射过后的gameUserId
            if (resultBeans.get(0).getResult() == -1) {
                if (resultBeans.get(0).getUserId() == mineUserId) {
                    mineWinCount += 1;
                } else if (resultBeans.get(0).getUserId() == userId) {
                    otherWinCount += 1;
                }
            } else if (resultBeans.get(1).getResult() == -1) {
                if (resultBeans.get(1).getUserId() == mineUserId) {
                    mineWinCount += 1;
                } else if (resultBeans.get(1).getUserId() == userId) {
                    otherWinCount += 1;
                }
            }
            entity.setMineTotalWinCount(mineWinCount);
            entity.setOtherTotalWinCount(otherWinCount);
        }

        entity.setMineUserInfo(toUserInfo(userInfo));
        entity.setOtherUserInfo(toUserInfo(otherUserInfo));
        // An AI opponent gets 5 and anyone else gets 1, but a set msgCancelled forces 5 either
        // way.
        entity.setTryAgainState(otherUserInfo.isAi() ? 5 : 1);
        if (msgCancelled) {
            entity.setTryAgainState(5);
        }
        //开启线程更新排位分，或者关注信息
        Observable.just(new GameResultMessage(entity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<GameResultMessage, GameResultMessage>() {
                    @Override
                    public GameResultMessage call(GameResultMessage m) {
                        ChatMsgDao.saveGameUser(userId, otherUserInfo);
                        ChatMsgDao.insertGameResultMsg(m, mineUserId, userId);
                        persistResult(context, m, gameRoomState, mineUserId);
                        return m;
                    }
                }).subscribe(new Action1<GameResultMessage>() {
                    @Override
                    public void call(GameResultMessage m) {
                        // Assigned only after the message has been saved, so the rematch methods
                        // act on the stored result.
                        currentMsg = m;
                        refreshChat();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
                    }
                });
    }

    public long getOtherGameUserId() {
        return otherGameUserId;
    }

    /**
     * 获取appid
     */
    public int getAppId() {
        return appId;
    }

    /**
     * 准备状态
     */
    public void setOpponentReady(boolean ready) {
        this.opponentReady = ready;
    }

    public boolean isOpponentReady() {
        return opponentReady;
    }

    /** True once a rematch ("再来一局") was asked for in this round of results. */
    public boolean isReplayRequested() {
        return replayRequested;
    }

    /**
     * 重置
     */
    public void resetState() {
        // msgCancelled, opponentReady, appId, otherGameUserId and followCache are left unchanged.
        this.mineWinCount = 0;
        this.otherWinCount = 0;
        handledKeys.clear();
        replayRequested = false;
        currentMsg = null;
    }

    /**
     * 玩家是否选择退出房间
     */
    public void setPlayerExitRoom(boolean playerExitRoom) {
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "setPlayerExitRoom");
        }
        this.msgCancelled = playerExitRoom;
    }

    public boolean isMsgCancelled() {
        return this.msgCancelled;
    }


    /**
     * 保存结果(排位分和等级更新，获取fightkey，获取是否关注，在io线程处理)
     */
    private void persistResult(final Context context, final GameResultMessage msg, final GameRoomState gameRoomState, final long userId) {
        //更新自己的排位分数
        Observable.just(new Pair<>(gameRoomState.getFightKey(), msg))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Pair<String, GameResultMessage>, Object>() {
                    @Override
                    public Object call(Pair<String, GameResultMessage> pair) {
                        applyScoreAndFollow(pair, userId, context);
                        return null;
                    }
                })
                .subscribe();
    }

    /**
     * 保存排位分数，获取是否关注
     */
    private void applyScoreAndFollow(Pair<String, GameResultMessage> pair, long userId, Context context) {
        //更新自己的排位分，根据等级重新计算
        GameResultMessage msg = pair.second;
        GameResultEntity resultEntity = msg.getData();
        // The entry whose id is the local user's drives the score update; each other entry drives
        // the follow-status lookup.
        for (GameResultEntity.ResultBean bean : resultEntity.getResultBeanList()) {
            if (bean.getUserId() == userId) {//如果是自己
                try {
                    String fightKey = fetchFightKey(pair);
                    int[] level = null;
                    // With a null or empty key no score message is sent, level stays null and the
                    // scores are left unchanged.
                    if (!TextUtils.isEmpty(fightKey)) {
                        JSONObject json = new JSONObject();
                        json.put("score", bean.getUserScore());
                        json.put("result", toResultCode(bean));
                        json.put("key", fightKey);
                        json.put("appid", appId);
                        // Message 70006 is sent synchronously, and the reply is read as an int
                        // array. Index 1 becomes the new score, and index 1 minus index 0 becomes
                        // the change: {1200, 1225} gives score 1225 and a change of +25.
                        level = (int[]) MiniAppMessageSender.sendForResult(MessageBuilder.create(70006)
                                .put("key_score", json.toString()).build());
                    }
                    if (level != null) {
                        //更新本地分数数值
                        List<Integer> dsLevel = ScoreLevelCalculator.getInstance().getScorePointList(context, level, appId);
                        // The level is recalculated from the new score against the point list for
                        // this app.
                        resultEntity.getMineUserInfo().setLevel(ScoreLevelCalculator.calculateLevel(level[1], dsLevel));
                        resultEntity.setScoreChanged(level[1] - level[0]);
                        resultEntity.getMineUserInfo().setScore(level[1]);
                        resultEntity.getMineUserInfo().setScorePointList(dsLevel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                long gameUserId = bean.getUserId();
                // A null reply is not cached, so the next result asks again with message 70007.
                if (!followCache.containsKey(gameUserId)) {
                    Boolean isFollow = (Boolean) MiniAppMessageSender.sendForResult(MessageBuilder.create(70007)
                            .put("is_follow", gameUserId).build());
                    if (isFollow != null) {
                        followCache.put(gameUserId, isFollow);
                        resultEntity.setFollow(isFollow);
                    }
                } else {
                    Boolean isFollow = followCache.get(gameUserId);
                    if (isFollow != null) {
                        resultEntity.setFollow(isFollow);
                    }
                }
            }
        }
        // The updated entity is written back under the message's uuid. refreshChat then hops to
        // the main thread, because this runs on io.
        ChatMsgDao.updateGameResult(msg.getUuid(), resultEntity);
        refreshChat();
    }

    /**
     * 获取fightkey，首次直接使用房间的key，之后重新请求。
     */
    private String fetchFightKey(Pair<String, GameResultMessage> pair) {
        // The first result in a room uses the room key. A later result carrying the same room key
        // gets a freshly requested key instead.
        if (!handledKeys.contains(pair.first)) {
            handledKeys.add(pair.first);
            return pair.first;
        } else {
            try {
                long[] gameUserIds = new long[2];
                List<GameResultEntity.ResultBean> resultBeans = pair.second.getData().getResultBeanList();
                // The request needs exactly two player ids; any other count yields no key.
                if (resultBeans.size() != 2) {
                    return null;
                }
                for (int i = 0; i < resultBeans.size(); i++) {
                    gameUserIds[i] = resultBeans.get(i).getUserId();
                }
                MiniAppState miniAppState = MiniAppManager.getInstance().getAppSession().getState();
                // Counts as the first round only while both tallies are still zero.
                boolean isFirstRound = (mineWinCount == 0 && otherWinCount == 0);
                int fightKeyType = CompeteApi.getFightKeyType(miniAppState.getGameState().getGameInviteMode(), isFirstRound);
                if (DebugLog.enabled) {
                    DebugLog.log("kg_miniapp", "fightKeyType： " + fightKeyType);
                }
                // A blocking request on the io thread; an IOException or an empty reply makes this
                // method return null.
                FightKeyEntity fightKeyEntity = CompeteApi.requestFightKey(miniAppState.getGameId(), fightKeyType, gameUserIds).a().d();
                if (fightKeyEntity != null && fightKeyEntity.getData() != null) {
                    return fightKeyEntity.getData().getFight_key();
                }
            } catch (IOException ignored) {
            }
            return null;
        }
    }


    /**
     * 关注
     */
    public void followUser(final Context context, final long userId) {
        // The request runs on io, and a null reply becomes -1. The reply handler updates currentMsg
        // only when a result message is loaded.
        Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long uid) {
                        Object obj = MiniAppMessageSender.sendForResult(MessageBuilder.create(70008)
                                .put("target_user_id", uid).build());
                        if (obj != null) {
                            return (Integer) obj;
                        } else {
                            return -1;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer code) {
                        boolean followed;
                        // 0 and 31702 count as followed. The outcome is cached for this user, so
                        // applyScoreAndFollow reuses it for later results.
                        if (code == 0 || code == 31702) {
                            followed = true;
                        } else {
                            followed = false;
                        }
                        followCache.put(userId, followed);
                        if (currentMsg != null) {
                            currentMsg.getData().setFollow(followed);
                        }
                        refreshChat();
                        // Codes without a message, such as 0 or the -1 used for a null reply, show
                        // no toast.
                        showFollowError(context, code);
                    }
                });
    }

    /**
     * Maps follow error codes to toasts; any code not listed shows nothing.
     */
    public static void showFollowError(Context context, int errCode) {
        if (errCode == 31701) {
            showToast(context, "由于对方设置，你无法对ta进行关注");
        } else if (errCode == 31704) {
            showToast(context, "你已经拉黑ta了，无法再关注");
        } else if (errCode == 31703) {
            showToast(context, "你关注的用户数已超过上限");
        } else if (errCode == 31712) {
            showToast(context, "对方的粉丝数已超过上限");
        } else if (errCode == 20001) {
            showToast(context, "网络繁忙, 请重试");
        } else if (errCode == 31702) {
            showToast(context, "你已经关注ta了");
        } else if (errCode == 20018) {
            showToast(context, "帐号过期，请重启游戏");
        }
    }

    private static void showToast(Context context, String message) {
        ToastUtils.show(context, message);
    }

    /**
     * Maps -1 to 1, -2 to 2 and -3 to 3; any other value gives 0.
     */
    private int toResultCode(GameResultEntity.ResultBean resultBean) {
        int code = 0;
        int fullResultCode = resultBean.getResult();
        if (fullResultCode == -1) {
            code = 1;
        } else if (fullResultCode == -2) {
            code = 2;
        } else if (fullResultCode == -3) {
            code = 3;
        }
        return code;
    }

    /**
     * 校验id是否匹配
     */
    private boolean checkUserMismatch(long mineUserId, long userId, GameResultEntity data) {
        // Returns true for a mismatch, the inverse of isPairMatch, and logs both sets of ids when
        // debug logging is on.
        if (!isPairMatch(mineUserId, userId, data)) {
            if (DebugLog.enabled) {
                DebugLog.logError("kg_miniapp", "匹配获取的用户id和结算的用户id不匹配 mineUserId: " + mineUserId
                        + " otherUserId: " + userId
                        + " resultId1: " + data.getResultBeanList().get(0).getUserId()
                        + " resultId2: " + data.getResultBeanList().get(1).getUserId());
            }
            return true;
        }
        return false;
    }

    /**
     * 标记所有消息对手退出房间
     */
    public void markAllMsgCancelled(int tryAgainStatus) {
        if (currentMsg != null) {
            GameResultEntity resultEntity = currentMsg.getData();
            // Only states 1, 3 and 4 move to 5; a result already in state 2, 5 or 6 keeps its
            // state.
            if (resultEntity.getTryAgainState() == 3
                    || resultEntity.getTryAgainState() == 1
                    || resultEntity.getTryAgainState() == 4) {
                resultEntity.setTryAgainState(5);
            }
        }
        // Set even when there is no current message, so the next result fillResult builds also
        // starts in state 5.
        msgCancelled = true;
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "markAllMsgCancel");
        }
        refreshChat();
    }

    /**
     * 队伍再来一局状态
     */
    public void onRoundState(int state) {
        // State 3 records the request and then falls through. A current result in state 1 becomes
        // 3; in any other state it is unchanged.
        if (state == 3) {
            replayRequested = true;
        } else if (state == 4) {
            //已请求过再来一局时，回调JS再来一局成功
            if (replayRequested) {
                GameOverJsCallback.getInstance()
                        .getCallback()
                        .onSuccess(
                                JsonHelper.mapToJson(
                                        ApiParams.create().put("code", String.valueOf(0)).put("msg", "success")
                                                .put("state", "2").build()
                                )
                        );
                if (DebugLog.enabled) {
                    DebugLog.log("kg_miniapp", "再来一局");
                }
                GameResultController.getInstance().onRoundState(2);
                GameResultController.getInstance().notifyPageRefresh();
                return;
            }
        }
        if (currentMsg != null) {
            GameResultEntity data = currentMsg.getData();
            // States 6 and 2 are applied whatever the current state is, and 6 also hides the
            // invite. Any other state is applied only over state 1.
            if (state == 6) {
                data.setTryAgainState(state);
                //取消等待，清除再来一局的视图
                GameResultController.getInstance().notifyPageDismiss();
            } else if (state == 2) {
                data.setTryAgainState(state);
            } else {
                if (data.getTryAgainState() == 1) {
                    data.setTryAgainState(state);
                }
            }
        }
        // Runs even when there is no current message.
        refreshChat();
    }

    /**
     * 通知邀请页面清除邀请
     */
    public void notifyPageRefresh() {
        // These page methods act only while the weakly held page is still alive; otherwise the
        // call does nothing.
        if (pageRef != null && pageRef.get() != null) {
            pageRef.get().clearInvite();
        }
    }

    /**
     * 通知邀请页面隐藏邀请
     */
    public void notifyPageDismiss() {
        if (pageRef != null && pageRef.get() != null) {
            pageRef.get().hideInvite();
        }
    }

    /**
     * 重置邀请页面
     */
    public void resetPage() {
        if (pageRef != null && pageRef.get() != null) {
            pageRef.get().refreshInvite();
        }
    }

    /**
     * 邀请的页面执行的操作
     */
    public void setPage(GameInviteCallback refView) {
        this.pageRef = new WeakReference<>(refView);
    }

    /**
     * 进入邀请环节
     */
    public void showInvite(boolean isInviter, InviteInfoEntity inviteInfo) {
        if (pageRef != null && pageRef.get() != null) {
            pageRef.get().onInviteResult(isInviter, inviteInfo);
        }
    }

    /**
     * 刷新页面，不在主线程时切换到主线程执行
     */
    private void refreshChat() {
        GameInviteCallback page = pageRef != null ? pageRef.get() : null;
        if (page != null) {
            // On the main thread the page is updated directly. Elsewhere, this method re-runs
            // itself on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                page.setInviteEnabled(false);
            } else {
                Observable.just(null)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<Object, Object>() {
                            @Override
                            public Object call(Object o) {
                                refreshChat();
                                return null;
                            }
                        })
                        .subscribe();
            }
        }
    }

    /**
     * 邀请再来一局
     */
    public void openInviteRoute(boolean isInviter, InviteInfoEntity inviteInfo) {
        // Any exception, for example from a room with no opponent, is printed and swallowed, and
        // the invite message is not sent.
        try {
            AppItem item = inviteInfo.getAppItem();
            GameRouteEntity entity = new GameRouteEntity(item.gameId, item.players, item.appVersion, false, 2, null);
            MiniAppState miniAppState = MiniAppManager.getInstance().getAppSession().getState();
            GameRoomState state = miniAppState.getAppRunState();
            int appId = miniAppState.getGameId();

            GameUserEntity userInfo = state.getCurrentUser();
            GameUserEntity otherUserInfo = state.getOpponents().get(0);
            //变化后的值
            final long mineUserId = GameUserIdMapper.decodeAccountId(appId, userInfo.gameUserId);
            final long userId = GameUserIdMapper.decodeAccountId(appId, otherUserInfo.gameUserId);//对手id

            // When isInviter is true, the local user fills the invited slot and the opponent the
            // accept slot; when it is false, the two swap.
            long invitedId = isInviter ? mineUserId : userId;//被邀请
            long acceptId = !isInviter ? mineUserId : userId;//接受邀请
            GameResultEntity.UserInfo invitedUserInfo = new GameResultEntity.UserInfo();
            invitedUserInfo.setUserId(invitedId);
            GameResultEntity.UserInfo acceptUserInfo = new GameResultEntity.UserInfo();
            acceptUserInfo.setUserId(acceptId);

            entity.setInvitedUserInfo(invitedUserInfo);
            entity.setAcceptUserInfo(acceptUserInfo);
            entity.setRandomString(inviteInfo.getRandomString());


            //发送点击邀请消息
            MiniAppMessageSender.send(MessageBuilder.createAsync(70009)
                    .put("app_item", item)
                    .put("GameRouteEntity", entity).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新了id值，赋值使用
     */
    private GameResultEntity.UserInfo toUserInfo(GameUserEntity otherUserInfo) {
        // Ids are decoded with the appId field. When fillResult calls this, that field already
        // equals the result's appId, because it was either equal or just assigned.
        GameResultEntity.UserInfo userInfo = new GameResultEntity.UserInfo();
        if (otherUserInfo.isAi()) {
            userInfo.setUserId(0);//AI userId = 0
        } else {
            userInfo.setUserId(GameUserIdMapper.decodeAccountId(appId, otherUserInfo.gameUserId));//用户id
        }
        userInfo.setAvatarUrl(otherUserInfo.avatarUrl);
        userInfo.setLevel(otherUserInfo.getLevel());
        userInfo.setScore(otherUserInfo.getScore());
        userInfo.setNickName(otherUserInfo.nickName);
        return userInfo;
    }

    /**
     * 判断是否为结算页面的数据
     *
     * @return true 如果是自己的，false 则不是
     */
    private boolean isPairMatch(long mineUserId, long userId, GameResultEntity data) {
        // The order of the two entries does not matter. With mine 10 and opponent 20, [10, 20] and
        // [20, 10] match, [10, 10] does not, and any list size other than 2 never matches.
        List<GameResultEntity.ResultBean> resultBeanList = data.getResultBeanList();
        if (resultBeanList.size() == 2) {
            if (resultBeanList.get(0).getUserId() == mineUserId) {//先找自己，如果是自己，则验证对方的id
                return resultBeanList.get(1).getUserId() == userId;
            } else if (resultBeanList.get(0).getUserId() == userId) {//找对方，如果是对方，则验证自己
                return resultBeanList.get(1).getUserId() == mineUserId;
            }
        }
        return false;
    }

    public GameResultMessage getCurrentMsg() {
        return currentMsg;
    }
}
