/*
 * Serves the game functions that a mini-game calls through its JavaScript bridge. invoke takes a
 * function name and JSON params and checks the appid against the current session's game id. It
 * then routes the call to handlers for scores, ranking, saved game data, opponent matching,
 * game-over results, room state changes, sharing, friend actions, and the user and gift panels.
 * When the isFakeUserId flag is true, which is the default, most handlers turn ids from the game
 * into account ids with GameUserIdMapper.encodeAccountId and the session's game id. Work that
 * needs a reply goes out as messages through MiniAppMessageSender, and answers reach the
 * IJSCallback on the main thread. Gift objects are shared through the GameOverSessionRefs
 * singleton, so the game-over handler can close a panel that showGiftBoard opened.
 */
package com.zaltatro.android.app.miniapp.api.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;

import c.t;

import com.zaltatro.android.app.miniapp.GameState;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.action.RouteOpenAction;
import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.api.storage.StorageApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.page.game.compete.CompeteUserManager;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultFragment;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultController;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverJsCallback;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverSessionRefs;
import com.zaltatro.android.app.miniapp.main.page.game.control.GameMicManager;
import com.zaltatro.android.app.miniapp.main.page.game.control.HeadPosEntity;
import com.zaltatro.android.app.miniapp.main.page.game.score.ScoreLevelCalculator;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterPageSwitchEvent;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.main.process.contact.net.MiniAppContactApi;
import com.zaltatro.android.app.miniapp.main.process.contact.net.ShortUrlEntity;
import com.zaltatro.android.app.miniapp.main.process.account.GameUserIdMapper;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.minigame.gift.GiftController;
import com.zaltatro.android.app.minigame.gift.GiftSendDialog;
import com.zaltatro.android.app.minigame.gift.GiftSender;
import com.zaltatro.android.app.minigame.rank.RankMainFragmentMiniGame;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 游戏对战房间部分
 */
public class GameApi extends BaseApi {
    /**
     * Function names this api answers to. apis() returns all eighteen of them.
     */
    private static final String KEY_score = "score";
    private static final String KEY_showRank = "showRank";
    private static final String KEY_saveGameInfo = "saveGameInfo";
    private static final String KEY_getGameInfo = "getGameInfo";
    private static final String KEY_matchPlayer = "matchPlayer";
    private static final String KEY_matchDone = "matchDone";
    /**
     * The wire name is all lower case, unlike the constant's own name.
     */
    private static final String KEY_gameOver = "gameover";
    private static final String KEY_userStateChange = "userStateChange";
    private static final String KEY_toShare = "toShare";
    private static final String KEY_customizeShare = "customizeShare";
    private static final String KEY_defeatRegister = "defeatRegister";
    private static final String KEY_setHeadImgPos = "setHeadImgPos";
    private static final String KEY_showUserBoard = "showUserBoard";
    private static final String KEY_showUserBoardForMultiPlayer = "showUserBoardForMultiPlayer";
    private static final String KEY_showGiftBoard = "showGiftBoard";
    private static final String KEY_addFriend = "addFriend";
    private static final String KEY_checkFriendStatus = "checkFriendStatus";
    private static final String KEY_getShortLink = "getShortLink";
    /**
     * Values of the state field in userStateChange. State 0 calls setPlayerExitRoom(true). No
     * constant or branch exists for 2, so state 2, or any value above 8, does nothing.
     */
    private static final int USER_STATE_ROBOT = 0;

    /**
     * 用户状态(退出房间)：1
     */
    private static final int USER_STATE_EXIT_ROOM = 1;
    /**
     * 用户状态(准备邀请)
     */
    private static final int USER_STATE_INVITE_READY = 3;
    /**
     * 用户状态(主动断网)
     */
    private static final int USER_STATE_NET_OFFLINE = 4;

    /**
     * 用户状态，自动匹配
     */
    private static final int USER_STATE_AUTO_MATCH = 5;

    /**
     * 对战中房主退出
     */
    private static final int USER_STATE_ROOM_HOST_EXIT = 6;
    /**
     * 对战中房主开始游戏
     */
    private static final int USER_STATE_ROOM_HOST_STARTED = 7;
    /**
     * 对战房间已不存在
     */
    private static final int USER_STATE_ROOM_NOT_EXIST = 8;

    /**
     * Parameter names exposed to other classes. Here, PARAM_key names the storage key in
     * handleSaveGameInfo and PARAM_result names the share result in toShare.
     */
    public static final String PARAM_key = "key";
    public static final String PARAM_result = "result";
    public static final String PARAM_score = "score";
    public static final String PARAM_rank_type = "type";
    public static final String PARAM_kugouId = "userId";
    public static final String PARAM_gameId = "appid";

    /**
     * Message field that carries the score JSON in doPostScore.
     */
    public static final String KEY_SCORE = "key_score";
    public static final String KEY_SCORE_RESULT = "score_result";

    /**
     * Weak reference to the last user panel dialog opened by showUserBoard. hideDialog can dismiss
     * it at game over without keeping the dialog alive. It stays null until the first panel is
     * shown.
     */
    private WeakReference<GiftSendDialog> userPanelDialogRefs = null;
    private GiftController mGiftViewDelegate;
    private GiftSender mSendGiftDelegate;

    public GameApi(Context context) {
        super(context);
    }

    /**
     * Tells the bridge which names to route here. A name listed here but without a case in invoke
     * or handleNoAppIdEvent is accepted and then silently ignored.
     */
    @Override
    public String[] apis() {
        return new String[]{
                KEY_score, KEY_showRank, KEY_saveGameInfo, KEY_getGameInfo,
                KEY_matchPlayer, KEY_matchDone, KEY_gameOver, KEY_userStateChange,
                KEY_toShare, KEY_customizeShare, KEY_defeatRegister, KEY_setHeadImgPos,
                KEY_showUserBoard, KEY_showUserBoardForMultiPlayer, KEY_showGiftBoard, KEY_addFriend,
                KEY_checkFriendStatus, KEY_getShortLink
        };
    }

    /**
     * Entry point for every async call. An empty appid sends the call to handleNoAppIdEvent.
     * Otherwise the appid must equal the session's game id, or be the special literal compared
     * case-insensitively. Any other appid is logged and dropped, and the callback is never called.
     */
    @Override
    public void invoke(String fun, JSONObject params, final IJSCallback callback) {
        // optString returns an empty string for a missing key, so a missing appid and an empty one
        // both take the no-appid path.
        String appId = params.optString("appid");
        if (TextUtils.isEmpty(appId)) {
            handleNoAppIdEvent(fun, params, callback);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            callback.onFail(1001);
            return;
        }
        // Reads the game id from the current session. getAppSession() is dereferenced without a
        // check, so a session must exist by this point.
        String gameId = String.valueOf(MiniAppManager.getInstance().getAppSession().getState().getGameId());
        if (!appId.equalsIgnoreCase("kugou") && !TextUtils.equals(appId, gameId)) {
            DebugLog.warn("kg_miniapp", "not the same game: " + fun + " params: " + params);
            return;
        }

        // Replaces the special appid in params with the real game id, so later handlers see a
        // numeric id. doPostScore depends on this because it parses appid as an integer. Example:
        // with game id 1234, params appid becomes "1234".
        if (appId.equalsIgnoreCase("kugou")) {
            try {
                if (DebugLog.DEBUG) {
                    DebugLog.debug("kg_miniapp", "fix appId: " + gameId);
                }
                params.put("appid", gameId);
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
        // setHeadImgPos, defeatRegister and getShortLink have no case here. With a non-empty appid
        // they are accepted and ignored, and no callback is made.
        switch (fun) {
            case KEY_score:
                doPostScore(params, callback);
                break;
            // Opens the rank page by posting an OuterPageSwitchEvent with the game id under
            // key_game_id. Without a valid session nothing happens. The callback is never answered
            // either way.
            case KEY_showRank:
                //排行榜
                if (MiniAppManager.getInstance().hasValidSession()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_game_id", MiniAppManager.getInstance().getAppSession().getState().getGameId());
                    EventBus.getDefault().post(new OuterPageSwitchEvent(3, RankMainFragmentMiniGame.class, bundle));
                }
                break;
            case KEY_saveGameInfo:
                //保存游戏数据
                handleSaveGameInfo(params, callback);

                break;
            case KEY_getGameInfo:
                handleGetGameInfo(params, callback);
                break;
            // Forwards the raw params to the listeners registered with CompeteUserManager. Nothing
            // answers the game here.
            case KEY_matchDone:
                //匹配的对手用户数据到达
                if (DebugLog.DEBUG) {
                    DebugLog.debug("kg_miniapp", "game api: match done");
                }
                handleMatchDone(params);
                break;
            case KEY_matchPlayer:
                if (DebugLog.DEBUG) {
                    DebugLog.debug("kg_miniapp", "game api: match player");
                }
                // The callback goes to CompeteUserManager.requestUserInfo and is not answered in
                // this class.
                CompeteUserManager.getInstance().requestUserInfo(callback);
                break;
            case KEY_gameOver:
                //游戏结束后展示结算弹窗
                if (DebugLog.DEBUG) {
                    DebugLog.debug("kg_miniapp", "game api: game over");
                }
                // The result page event is posted first. The callback is then kept in the
                // GameOverJsCallback singleton instead of being answered here.
                handleGameOver(params);
                GameOverJsCallback.getInstance().setCallback(callback);
                break;
            case KEY_userStateChange:
                //用户状态变化, 1：表示退出房间
                int userState = params.optInt("state");
                long tUserId = params.optLong("tuserId");
                if (userState == USER_STATE_ROBOT) {
                    GameResultController.getInstance().setPlayerExitRoom(true);
                } else if (userState == USER_STATE_INVITE_READY) {
                    CompeteUserManager.getInstance().setLoaded(true);
                } else if (userState == USER_STATE_EXIT_ROOM) {
                    GameResultController.getInstance().resetPage();
                    GameResultController.getInstance().markAllMsgCancelled(11);
                } else if (userState == USER_STATE_NET_OFFLINE) {
                    //主动断网
                    showNetOfflineDialog();
                } else if (userState == USER_STATE_AUTO_MATCH) {
                    //自动开始游戏
                    if (MiniAppManager.getInstance().hasValidSession()) {
                        // Builds a new game route that reuses the current game state's id, player
                        // count and version. The fixed false, 1 and null arguments are passed as
                        // they stand. The route is opened together with the current route as
                        // lastGameRoute.
                        MiniAppState appState = MiniAppManager.getInstance().getAppSession().getState();
                        AppRouteEntity lastGameRoute = appState.getCurrentRoute();
                        GameState gameState = appState.getGameState();
                        GameRouteEntity gameRouteEntity = new GameRouteEntity(gameState.getGameId(),
                                gameState.getPlayers(),
                                gameState.getVersion(),
                                false,
                                1,
                                null);
                        MiniAppManager.getInstance().getAppSession().openRoute(
                                new RouteOpenAction(gameRouteEntity, lastGameRoute));
                    }
                } else if (userState == USER_STATE_ROOM_HOST_EXIT) {
                    //房主退出房间
                    ToastUtils.show(getContext(), "对方网络不稳定或已退出游戏，对战结束");
                    //结束游戏
                    delayExitGame();
                } else if (userState == USER_STATE_ROOM_HOST_STARTED) {
                    //房主开始游戏
                    ToastUtils.show(getContext(), "对方已开始游戏，对战结束");
                    //结束游戏
                    delayExitGame();
                } else if (userState == USER_STATE_ROOM_NOT_EXIST) {
                    //房间不存在
                    ToastUtils.show(getContext(), "当前房间不存在");
                    //结束游戏
                    delayExitGame();
                }

                break;
            // Sharing sends message type 120001 and custom sharing sends 120004. Both read the
            // icon and name from the current route.
            case KEY_toShare:
                //游戏分享
                toShare(120001, params, callback,
                        MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute());
                break;
            case KEY_customizeShare:
                //自定义分享
                toShare(120004, params, callback,
                        MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute());
                break;
            case KEY_addFriend:
                //添加好友
                addFriendCall(params, callback);
                break;
            case KEY_checkFriendStatus:
                //检查好友接口
                isFriendCall(params, callback);
                break;
            // Single-player mode reads only userId. The multi-player variant below reads toUserId
            // plus otherUserIds.
            case KEY_showUserBoard:
                showUserBoard(false, params, callback);
                break;
            case KEY_showUserBoardForMultiPlayer:
                showUserBoard(true, params, callback);
                break;
            case KEY_showGiftBoard:
                showGiftBoard(params, callback);
                break;
        }
    }

    /**
     * Asks a short-link service for a short form of params.url and answers the game with a
     * shortUrl field. A client with a Gson converter is built on every call and used to create
     * MiniAppContactApi. A request error answers with callbackFailJsonObj.
     */
    private void getShortUrl(JSONObject params, final IJSCallback callback) {
        String url = params.optString("url");
        t retrofit = new t.a_2()
                .b("miniapp").a(new String[]{"http://shortlink.example/app/encode.php"}).a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a(c.a.a.i.a()).b();
        try {
            // The map is signed while url holds the encoded value, and url is then overwritten
            // with the raw value before sending.
            Map<String, String> paramsMap = ApiParams.create().putParam("business", "bh5").putParamObject("code", 1)
                    .putParam("url", EncodeUtils.encode(url))
                    .putParamObject("is_short", 1).signWithExtra(null).getParams();
            paramsMap.put("url", url);
            // The request runs on an io thread and the reply is handled on the main thread. The
            // reply's getData() becomes shortUrl.
            retrofit.a(MiniAppContactApi.class).fetchShortUrl(paramsMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ShortUrlEntity>() {
                        @Override
                        public void call(ShortUrlEntity data) {
                            Map<String, String> jsonObject = ApiParams.create().putParam("shortUrl", data.getData())
                                    .getParams();
                            callbackSuccessJsonObj(jsonObject, callback);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DebugLog.printException(throwable);
                            callbackFailJsonObj(callback);
                        }
                    });
        } catch (Exception e) {
            // An exception while building or subscribing is only logged, and the game gets no
            // answer in that case.
            DebugLog.printException(e);
        }
    }

    /**
     * Opens the gift panel to send a gift to toUserId, with the other players passed as extras. It
     * runs only when the context is an Activity; otherwise nothing happens and the callback is not
     * called. The GiftController and GiftSender are created once and kept in GameOverSessionRefs,
     * so later calls reuse them with a new receiver. The panel opens only after getIsCanSendGift
     * reports back and checkParentalMode returns false for that result.
     */
    private void showGiftBoard(JSONObject params, IJSCallback callback) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // If the activity is not available, a toast is shown and the call ends without
            // answering the game.
            if (!DisplayUtils.isAvailable(activity)) {
                ToastUtils.showById(activity, R.string.c2a);
                return;
            }
            GiftController mGiftController = GameOverSessionRefs.getInstance().getGift();
            if (mGiftController == null) {
                // The controller attaches to the first child of the content view, so the
                // activity's root layout must be a ViewGroup or the cast fails.
                ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
                ViewGroup rlContainer = (ViewGroup) decorView.getChildAt(0);
                mGiftController = new GiftController(activity, rlContainer, false, null);
                GameOverSessionRefs.getInstance().setGift(mGiftController);
            }
            GiftSender mSendGiftDelegate = GameOverSessionRefs.getInstance().getReward();
            if (mSendGiftDelegate == null) {
                mSendGiftDelegate = new GiftSender(activity, 0);
                // A new sender is hooked to the controller's load listener before it is stored. A
                // reused sender keeps the hookup it was given when it was created.
                mSendGiftDelegate.onGiftEvent(mGiftController.getLoadListener());
                GameOverSessionRefs.getInstance().setReward(mSendGiftDelegate);
            }
            int gameId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
            //别人的userId
            JSONArray users = params.optJSONArray("otherUserIds");
            // isFakeUserId defaults to true. Example: with the flag absent, an otherUserIds entry
            // of 42 becomes String.valueOf(encodeAccountId(gameId, 42)). With the flag false it
            // stays "42".
            boolean isFakeUserId = params.optBoolean("isFakeUserId", true);
            // A missing otherUserIds array gives an empty extras array.
            int userLength = users != null ? users.length() : 0;
            String[] others = new String[userLength];
            for (int i = 0; i < userLength; i++) {
                long otherId = users.optLong(i);
                others[i] = String.valueOf(isFakeUserId ? GameUserIdMapper.encodeAccountId(gameId, otherId) : otherId);
            }
            // A missing toUserId reads as 0 and is still encoded when the flag is true.
            long userId = params.optLong("toUserId");
            // The sender receives the encoded receiver id, but setReceiverName receives the raw
            // toUserId.
            mSendGiftDelegate.onResult(String.valueOf(isFakeUserId ? GameUserIdMapper.encodeAccountId(gameId, userId) : userId), "");
            mSendGiftDelegate.setReceiverName(callback, String.valueOf(userId));
            GameOverSessionRefs.getInstance().setCallback(callback);
            mSendGiftDelegate.setExtras(others);
            // The sender is copied into a final local because mSendGiftDelegate is reassigned
            // above and the anonymous class below cannot capture it.
            final GiftSender giftSender = mSendGiftDelegate;

            getIsCanSendGift(new GiftCheckCallback() {
                @Override
                public void onGiftCheckResult(boolean isSendOpen) {
                    if (DisplayUtils.checkParentalMode(isSendOpen, mContext, "青少年模式下，无法进行送礼", null, true, false)) {
                        return;
                    }
                    giftSender.onMessage("");
                }
            });
        }
    }

    /**
     * Sends async message 80005 and reads the game_process_info JSON from the reply. If that
     * string cannot be parsed, the error is only printed and the callback is never called, so the
     * gift panel stays closed.
     */
    private void getIsCanSendGift(GiftCheckCallback callback) {
        //查询 父模式的状态下能不能送礼
        MiniAppMessageSender.send(
                MessageBuilder.forAsync(80005)
                        .setCallback(new MessageCallback() {
                            @Override
                            public boolean handleMessage(Message result) {
                                String jsonData = result.getData().getString("game_process_info");
                                //判断状态是 可以送礼
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    boolean isOpen = jsonObject.optBoolean("isParentalPatternOpen");//是否开启了
                                    boolean isOverdue = jsonObject.optBoolean("isParentalPatternOverdue");//是否过期了
                                    // Both flags read as false when missing, so an empty object
                                    // allows sending. Example: open true and overdue false gives
                                    // false; open true and overdue true gives true.
                                    boolean canSendGift = !isOpen || isOverdue;//没开或过期了，就可以送礼

                                    // The result is delivered through a one-item Observable that
                                    // drops a null callback. Subscribing on the main thread makes
                                    // the synchronous emission, and so onGiftCheckResult, run
                                    // there.
                                    Observable.just(callback)
                                            .filter(new Func1<GiftCheckCallback, Boolean>() {
                                                @Override
                                                public Boolean call(GiftCheckCallback iJSCallback) {
                                                    return iJSCallback != null;
                                                }
                                            })
                                            .map(new Func1<GiftCheckCallback, Void>() {
                                                @Override
                                                public Void call(GiftCheckCallback iJSCallback) {
                                                    iJSCallback.onGiftCheckResult(canSendGift);
                                                    return null;
                                                }
                                            })
                                            .subscribeOn(AndroidSchedulers.mainThread())
                                            .subscribe();
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                                return true;
                            }
                        })
                        .build()
        );


    }

    /**
     * 查看用户信息
     *
     * @param isMultiPlayer 是否多人对战
     * @param params        传递参数
     * @param callback      回调
     */
    private void showUserBoard(boolean isMultiPlayer, JSONObject params, IJSCallback callback) {
        int gameId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
        boolean isFakeUserId = params.optBoolean("isFakeUserId", true);
        String[] others;
        String[] originOthers;
        long userId;
        if (isMultiPlayer) {
            //别人的userId
            JSONArray users = params.optJSONArray("otherUserIds");
            int userLength = users != null ? users.length() : 0;
            others = new String[userLength];
            originOthers = new String[userLength];
            for (int i = 0; i < userLength; i++) {
                long otherId = users.optLong(i);
                originOthers[i] = String.valueOf(otherId);
                others[i] = String.valueOf(isFakeUserId ? GameUserIdMapper.encodeAccountId(gameId, otherId) : otherId);
            }
            userId = params.optLong("toUserId");
        } else {
            others = new String[0];
            originOthers = new String[0];
            userId = params.optLong("userId");

        }
        // If the encoded target equals the signed-in user id from UserPrefs, no panel is shown and
        // the callback is not called. The player cannot open a panel on themselves.
        long toUserId = isFakeUserId ? GameUserIdMapper.encodeAccountId(gameId, userId) : userId;
        if (toUserId == UserPrefs.getValidUserId()) {
            return;
        }
        GiftSendDialog dialog = new GiftSendDialog(getContext());
        // The dialog receives both the encoded ids and the raw ids taken from the game.
        dialog.setGameInfo(String.valueOf(toUserId), others, String.valueOf(userId), originOthers);
        dialog.showSendGift(isMultiPlayer, gameId, callback);

        // Only the newest dialog is tracked, so hideDialog can no longer reach an earlier dialog
        // that is still open.
        userPanelDialogRefs = new WeakReference<GiftSendDialog>(dialog);

    }

    /**
     * Sends sync message 70008 with target_user_id on an io thread and expects an Integer reply. A
     * null reply becomes -1. On the main thread the raw code always goes to showFollowError, and
     * the game always gets a success JSON with a status field. Only a thrown error leads to
     * callbackFailJsonObj.
     */
    private void addFriendCall(JSONObject params, final IJSCallback callback) {
        Observable.just(getUserId(params))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long target) {
                        Message message = MessageBuilder.forSync(70008)
                                .put("target_user_id", target)
                                .build();
                        Object msgResult = MiniAppMessageSender.sendForResult(message);
                        if (msgResult != null) {
                            // A reply of another type throws ClassCastException inside map. RxJava
                            // routes it to the error action, which fails the callback.
                            return (Integer) msgResult;
                        }
                        return -1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer data) {
                        //string(成功1 失败0) - 是否成功
                        String status = data == 0
                                || data == 31702 ? "1" : "0";
                        //是否添加好友失败
                        GameResultController.showFollowError(getContext(), data);
                        Map<String, String> jsonObject = ApiParams.create().putParam("status", status).getParams();
                        callbackSuccessJsonObj(jsonObject, callback);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                        callbackFailJsonObj(callback);
                    }
                });
    }

    /**
     * Reads userId, which is 0 when missing. It is encoded with the current game id unless
     * isFakeUserId is explicitly false. Example: userId 42 with the flag absent returns
     * encodeAccountId(gameId, 42).
     */
    private long getUserId(JSONObject params) {
        boolean isFakeUserId = params.optBoolean("isFakeUserId", true);
        long userId = params.optLong("userId");
        if (!isFakeUserId) {
            return userId;
        } else {
            int gameId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
            return GameUserIdMapper.encodeAccountId(gameId, userId);
        }
    }

    /**
     * Sends sync message 70007 with the target id under is_follow on an io thread and expects a
     * Boolean reply. A null reply counts as false. The game gets status "1" or "0", or a fail JSON
     * if an error is thrown.
     */
    private void isFriendCall(JSONObject params, final IJSCallback callback) {
        Observable.just(getUserId(params))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        Message message = MessageBuilder.forSync(70007).put("is_follow", aLong)
                                .build();
                        Object msgResult = MiniAppMessageSender.sendForResult(message);
                        if (msgResult != null) {
                            return (Boolean) msgResult;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean data) {
                        Map<String, String> jsonObject = ApiParams.create()
                                .putParam("status", data ? "1" : "0")
                                .getParams();
                        callbackSuccessJsonObj(jsonObject, callback);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                        callbackFailJsonObj(callback);
                    }
                });
    }

    /**
     * No synchronous functions are offered, so every sync call returns null.
     */
    @Override
    public Object invokeSync(String fun, String arg) {
        return null;
    }

    /**
     * Sends an async share message of the given type. It carries the full params as a string, the
     * route's icon and name, and mode false. appRouteEntity is read while the message is built, so
     * it must not be null.
     */
    private void toShare(int outerShareType, JSONObject params, final IJSCallback callback,
                         AppRouteEntity appRouteEntity) {
        Message message = MessageBuilder.forAsync(outerShareType)
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message result) {
                        try {
                            // A missing reply bundle counts as a failed share. share_result is
                            // written under both result and status, so either key can be read.
                            Bundle bundle = result.getData();
                            boolean shareResult = false;
                            if (bundle != null) {
                                shareResult = bundle.getBoolean("share_result");
                            }
                            JSONObject json = new JSONObject();
                            json.put(PARAM_result, shareResult);
                            json.put("status", shareResult);
                            callbackSuccessJsonObj(json, callback);
                        } catch (JSONException e) {
                            // A JSON error returns false from the handler and leaves the game
                            // without an answer.
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                })
                .put("game_params", params.toString())
                .put("icon_url", appRouteEntity.getIcon())
                .put("game_name", appRouteEntity.getName())
                .put("mode", false)
                .build();
        MiniAppMessageSender.send(message);
    }

    /**
     * Handles the three names allowed without an appid. Any other name arriving without an appid
     * is ignored and its callback is not answered. Only getShortLink uses the callback.
     */
    private void handleNoAppIdEvent(String param, JSONObject params, IJSCallback callback) {
        switch (param) {
            case KEY_setHeadImgPos:
                //游戏内头像位置校准
                try {
                    // setHeadImgPos needs data.from plus myPos and otherPos, each with integer x,
                    // y, width and height. A missing field throws JSONException, which is printed,
                    // and the mic state is left unchanged.
                    JSONObject data = params.getJSONObject("data");
                    int from = data.getInt("from");
                    JSONObject myPos = data.getJSONObject("myPos");
                    JSONObject otherPos = data.getJSONObject("otherPos");
                    GameMicManager.getInstance().updateMicState(
                            from, getHeadPosEntity(myPos), getHeadPosEntity(otherPos));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case KEY_defeatRegister:
                //认输注册
                GameResultController.getInstance().setOpponentReady(true);
                break;
            case KEY_getShortLink:
                //获取短链
                getShortUrl(params, callback);
                break;
        }
    }

    /**
     * getInt throws JSONException for a missing or non-numeric field. That exception propagates to
     * the caller in handleNoAppIdEvent.
     */
    private HeadPosEntity getHeadPosEntity(JSONObject jsonObject) throws JSONException {
        int x = jsonObject.getInt("x");
        int y = jsonObject.getInt("y");
        int width = jsonObject.getInt("width");
        int height = jsonObject.getInt("height");
        HeadPosEntity headPosEntity = new HeadPosEntity(x, y, width, height);
        return headPosEntity;
    }


    /**
     * 退出游戏
     */
    private void delayExitGame() {
        // Posting to the main looper lets this run from any thread. The killMiniApp page event
        // follows 500 ms later.
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
                    }
                }, 500);
    }

    /**
     * 服务器断联
     */
    private void showNetOfflineDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage("服务器连接断开");
        dialog.setTitleVisible(false);
        dialog.setButtonMode(1);
        dialog.setPositiveHint("退出游戏");
        // Making the dialog non-cancelable keeps it open until the positive button is pressed.
        // That button sends killMiniApp, while the other listener methods do nothing.
        dialog.setCancelable(false);
        dialog.setIcon(false, R.drawable.lb);
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }


    /**
     * 匹配好的对手
     *
     * @param params params
     */
    private void handleMatchDone(JSONObject params) {
        // Forwards the raw matchDone params to CompeteUserManager's listeners.
        CompeteUserManager.getInstance().notifyListener(params);
    }


    /**
     * 游戏结束
     *
     * @param params params
     */
    private void handleGameOver(JSONObject params) {
        List<GameResultEntity.ResultBean> resultBeanList = new ArrayList<>();
        MiniAppMessageSender.send(MessageBuilder.forAsync(80006)
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message result) {
                        return true;
                    }
                })
                .build());
        try {
            JSONArray usersResult = params.optJSONArray("userScores");
            // A missing userScores array yields an empty list, and the result page still opens.
            int userResultLength = usersResult != null ? usersResult.length() : 0;
            int gameId = MiniAppManager.getInstance().getAppSession().getState().getGameId();
            for (int i = 0; i < userResultLength; i++) {
                GameResultEntity.ResultBean resultBean = new GameResultEntity.ResultBean();
                // A non-object entry throws JSONException and stops the loop. Entries read before
                // it are still shown.
                JSONObject scores = usersResult.getJSONObject(i);
                long userid = scores.optLong("userid");
                int userScore = scores.optInt("userScore");
                int result = scores.optInt("result");
                // Unlike the panel handlers, this does not consult isFakeUserId. Non-zero ids are
                // always encoded and 0 stays 0. Example: {userid:0, userScore:10, result:1} gives
                // a bean with id 0, score 10 and result 1. Missing userScore or result read as 0.
                if (userid == 0) {
                    resultBean.setUserId(0);
                } else {
                    resultBean.setUserId(GameUserIdMapper.encodeAccountId(gameId, userid));
                }
                resultBean.setUserScore(userScore);
                resultBean.setResult(result);
                resultBeanList.add(resultBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        GameResultEntity gameResultEntity = new GameResultEntity();
        gameResultEntity.setResultBeanList(resultBeanList);
        bundle.putParcelable("game_over_result", gameResultEntity);
        EventBus.getDefault().post(new OuterPageSwitchEvent(3, GameResultFragment.class, bundle));
        hideDialog();
    }

    /**
     * Dismisses the tracked user panel if it is still referenced and showing, then tells the
     * shared GiftSender to dismiss its panel. Either step does nothing when the matching panel was
     * never opened.
     */
    private void hideDialog() {
        if (null != userPanelDialogRefs) {
            if (userPanelDialogRefs.get() != null) {
                if (userPanelDialogRefs.get() != null && userPanelDialogRefs.get().isShowing()) {
                    userPanelDialogRefs.get().dismiss();
                }
            }
        }
        GiftSender giftSender = GameOverSessionRefs.getInstance().getReward();
        if (giftSender != null) {
            GameOverSessionRefs.getInstance().getReward().dismissPanel();
        }

    }

    /**
     * 存储数据
     */
    private void handleSaveGameInfo(JSONObject params, final IJSCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("kg_miniapp", "handleSaveGameInfo");
        }
        String key = JsonHelper.getJsonString(params, "userId", "");
        try {
            String data = params.optString("gameinfo");
            IApi api = MiniAppManager.getInstance().getApisManager().getApi("setStorage");
            if (api instanceof StorageApi) {
                StorageApi storage = (StorageApi) api;
                JSONObject jsonObject = JsonHelper.mapToJson(
                        ApiParams.create()
                                .putParam(PARAM_key, key)
                                .putParam("data", data)
                                .getParams());
                storage.setStorage(jsonObject, callback);
            } else {
                AppUtils.fail();
                callback.onFail(-1);
            }
        } catch (Exception e) {
            DebugLog.printException(e);
            callback.onFail();
        }
    }

    /**
     * 读取数据
     */
    private void handleGetGameInfo(JSONObject params, final IJSCallback callback) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("kg_miniapp", "handleGetGameInfo");
        }
        String key = JsonHelper.getJsonString(params, "userId", "");
        IApi api = MiniAppManager.getInstance().getApisManager().getApi("getStorage");
        if (api instanceof StorageApi) {
            StorageApi storage = (StorageApi) api;
            try {
                String data = storage.getStorage(key);
                Map<String, String> jsonObject = ApiParams.create()
                        .putParam("gameinfo", data)
                        .putParam("userId", key)
                        .putParam("code", String.valueOf(0))
                        .putParam("msg", "success")
                        .getParams();
                callbackSuccessJsonObj(jsonObject, callback);
            } catch (IOException e) {
                DebugLog.printException(e);
                callback.onFail(-1);
            }
        } else {
            AppUtils.fail();
            callback.onFail();
        }
    }

    /**
     * 积分
     */
    private void doPostScore(JSONObject json, final IJSCallback callback) {
        Observable.just(new Pair<>(json, callback))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Pair<JSONObject, IJSCallback>, Pair<Boolean, IJSCallback>>() {
                    @Override
                    public Pair<Boolean, IJSCallback> call(Pair<JSONObject, IJSCallback> pair) {
                        JSONObject json = pair.first;
                        IJSCallback scoreCallback = pair.second;
                        MiniAppState appState = MiniAppManager.getInstance().getAppSession().getState();
                        // The value chosen here is a message type: 70006 when the session state
                        // has more than zero players, otherwise 70005. A null state also falls
                        // back to 70005. Example: 2 players gives 70006.
                        int gameId = appState != null && appState.getPlayers() > 0 ?
                                70006 : 70005;
                        Message message = MessageBuilder.forSync(gameId)
                                .put(KEY_SCORE, json.toString())
                                .build();
                        Object msgResult = MiniAppMessageSender.sendForResult(message);
                        if (msgResult != null) {
                            // The reply is an int[] and goes to ScoreLevelCalculator together with
                            // appid parsed as an integer. This relies on invoke having replaced
                            // the special appid with the numeric game id.
                            int[] result = (int[]) msgResult;
                            String gameIdCurrent = JsonHelper.getJsonString(json, "appid", "");
                            ScoreLevelCalculator.getInstance().calculate(getContext(), result, Integer.parseInt(gameIdCurrent));
                        }
                        return new Pair<>(msgResult != null, scoreCallback);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Boolean, IJSCallback>>() {
                    @Override
                    public void call(Pair<Boolean, IJSCallback> pair) {
                        if (pair.first) {
                            Map<String, String> codeJson = ApiParams.create()
                                    .putParam("code", String.valueOf(0))
                                    .getParams();
                            callbackSuccessJsonObj(codeJson, pair.second);
                        } else {
                            pair.second.onFail();
                        }
                    }
                });
    }

    /**
     * Receives the send-allowed result from getIsCanSendGift on the main thread. It is called only
     * when the reply JSON could be parsed.
     */
    public interface GiftCheckCallback {
        void onGiftCheckResult(boolean result);
    }
}
