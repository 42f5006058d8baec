/*
 * Routes numbered requests from mini-game processes to host-side game features: launching games,
 * reporting scores, following opponents, listing played games, and relaying received chat, invite
 * and gift messages. The ids in handleMessage and handleQuery are handled synchronously and always
 * return null. The ids in handleAsyncMessage reply later through a MiniAppCallback: blocking work
 * runs on the RxJava io scheduler, and results are handed back on the Android main thread, wrapped
 * by the inherited toMessage or built by hand. Received messages are split by type into invite
 * handling, which drives GameResultController, and gift handling, which posts EventBus events.
 */
package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.game;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.miniapp.main.page.game.api.FollowApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.FollowEntity;
import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;
import com.zaltatro.android.app.miniapp.main.page.game.event.GameCenterOpenEvent;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverJsCallback;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultController;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.GameOverMsgManager;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.RawMsgEntity;
import com.zaltatro.android.app.miniapp.main.process.account.GameUserIdMapper;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.MiniGameController;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.achievement.event.FollowChangedEvent;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.PlayedGameListEntity;
import com.zaltatro.android.app.minigame.data.MergedGameListLoader;
import com.zaltatro.android.app.minigame.data.PlayedAction;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.gift.GiftMsgHandler;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.event.GiftInfoEvent;
import com.zaltatro.android.app.minigame.gift.event.GiftSendEvent;
import com.zaltatro.android.app.minigame.gift.event.GiftTextEvent;
import com.zaltatro.android.app.minigame.gift.event.RechargeExitEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 游戏宿主消息处理中心
 *
 */

public class GameHostDispatcher extends MessageDispatcher2 {

    /**
     * Created on the first 70002 request and reused afterwards, so a 70003 that arrives before any
     * 70002 finds it null and does nothing.
     */
    private GameOverMsgManager gameOverMsgManager;
    /**
     * Created lazily on the first invite message and reused for every later one.
     */
    private Gson gson;

    /**
     * Twelve ids; each is handled in exactly one of handleMessage, handleAsyncMessage or
     * handleQuery, and the others ignore it.
     */
    @Override
    public int[] getHandledIds() {
        return new int[]{70001, 70002, 70003, 70005, 70006, 70100, 70007, 70008, 70009, 70010, 70101, 70102};
    }

    /**
     * Synchronous ids. Any id not matched by a case falls through, and null is returned for every
     * id.
     */
    @Override
    public Message handleMessage(int what, Bundle data) {
        switch (what) {
            case 70002:
                if (gameOverMsgManager == null) {
                    gameOverMsgManager = new GameOverMsgManager();
                }
                // Registers under the class name sent in the bundle; 70003 must send the same name
                // to unregister it.
                gameOverMsgManager.register(true, data.getString("key_kma_classname"));
                break;
            case 70003:
                if (gameOverMsgManager != null) {
                    gameOverMsgManager.unregister(data.getString("key_kma_classname"));
                }
                break;
            case 70009:
                // Both parcels are passed straight to GameLauncher without null checks here.
                AppItem game = data.getParcelable("app_item");
                GameRouteEntity entity = data.getParcelable("GameRouteEntity");
                GameLauncher.launchGame(KGCommonApplication.getContext(), game, entity);
                break;
            case 70010:
                // A request without a "game_score" parcel is dropped silently.
                ContentValues gameScore = data.getParcelable("game_score");
                if (gameScore != null) {
                    ChatMsgListManager.getInstance().onGameResult(gameScore);
                }
                break;
        }
        return null;
    }

    /**
     * Replies arrive later on the main thread through the callback. For 70001, the try only covers
     * exceptions thrown while building the chain; errors inside the stream go to that chain's own
     * error action.
     */
    @Override
    public void handleAsyncMessage(final MiniAppCallback callback, int what, Bundle data) {
        switch (what) {
            case 70001:
                try {
                    queryAndSendPlayedGames(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 70005:
                reportScore(callback, data);
                break;
            case 70006:
                reportScoreWithResult(callback, data);
                break;
            case 70007:
                // 查询关注状态
                rx.Observable
                        .just(new Pair<>(callback, data.getLong("is_follow")))
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Pair<MiniAppCallback, Long>, Pair<MiniAppCallback, Boolean>>() {
                            // Runs on the io scheduler chosen by subscribeOn, so the relation
                            // query stays off the caller's thread. The target uid is read from the
                            // "is_follow" bundle key.
                            @Override
                            public Pair<MiniAppCallback, Boolean> call(Pair<MiniAppCallback, Long> pair) {
                                Long targetUid = pair.second;
                                RelationshipEntity entity = new RelationshipProtocol()
                                        .queryRelation(targetUid, 0);
                                // Only relation values 1 or 3 count as following; a null entity or
                                // any other value gives false. For example, relation 3 yields true
                                // and relation 2 yields false.
                                boolean relationStatus = entity != null && (entity.relation == 1 || entity.relation == 3);
                                return new Pair<>(pair.first, relationStatus);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Pair<MiniAppCallback, Boolean>>() {
                            @Override
                            public void call(Pair<MiniAppCallback, Boolean> pair) {
                                try {
                                    // The reply carries only the boolean follow state.
                                    pair.first.handleMsg(toMessage(pair.second));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case 70008:
                // 关注游戏对手
                rx.Observable
                        .just(new Pair<>(callback, data.getLong("target_user_id")))
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Pair<MiniAppCallback, Long>, Pair<MiniAppCallback, Integer>>() {
                            // Both a null FollowEntity and an IOException map to -1, so the reply
                            // cannot tell them apart. Otherwise the server errcode is passed
                            // through unchanged.
                            @Override
                            public Pair<MiniAppCallback, Integer> call(Pair<MiniAppCallback, Long> pair) {
                                try {
                                    // 请求接口
                                    FollowEntity entity = FollowApi.follow(pair.second)
                                            .a()
                                            .d();
                                    return new Pair<>(pair.first, entity != null ? entity.getErrcode() : -1);
                                } catch (IOException e) {
                                    return new Pair<>(pair.first, -1);
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Pair<MiniAppCallback, Integer>>() {
                            @Override
                            public void call(Pair<MiniAppCallback, Integer> pair) {
                                try {
                                    // FollowChangedEvent is posted before the reply and on every outcome,
                                    // including errcode -1.
                                    EventBus.getDefault().post(new FollowChangedEvent());
                                    if (pair != null) {
                                        pair.first.handleMsg(toMessage(pair.second.intValue()));
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Reads the "key_score" JSON and keeps score as a string, unlike reportScoreWithResult, which
     * reads it as an int. If submission throws IOException, map returns null and the callback gets
     * no reply at all. Other throwables reach the error action and are only logged.
     */
    private void reportScore(final MiniAppCallback callback, Bundle data) {
        JSONObject scoreJson = JsonHelper.parseJsonOrEmpty(data.getString("key_score"));
        final String appId = JsonHelper.getJsonString(scoreJson, "appid", "");
        final String score = JsonHelper.getJsonString(scoreJson, "score", "");
        rx.Observable.just(callback)
                .subscribeOn(Schedulers.io())
                .map(new Func1<MiniAppCallback, Pair<int[], MiniAppCallback>>() {
                    @Override
                    public Pair<int[], MiniAppCallback> call(MiniAppCallback callback) {
                        try {
                            // submitScore returns an int array; toMessage turns that array into
                            // the reply Message.
                            return new Pair<>(MiniAppApi.submitScore(appId, score), callback);
                        } catch (IOException e) {
                            DebugLog.printException(e);
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<int[], MiniAppCallback>>() {
                    @Override
                    public void call(Pair<int[], MiniAppCallback> pair) {
                        if (pair != null) {
                            try {
                                pair.second.handleMsg(toMessage(pair.first));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });

    }

    /**
     * Reads appid, score, result and key, defaulting to "" or 0 when missing. For example,
     * {"appid":"a1","score":120,"result":1,"key":"k"} becomes submitFightScore("a1", 120, "k", 1);
     * note that key comes before result in the call.
     */
    private void reportScoreWithResult(final MiniAppCallback callback, Bundle data) {
        JSONObject scoreJson = JsonHelper.parseJsonOrEmpty(data.getString("key_score"));

        final String appId = JsonHelper.getJsonString(scoreJson, "appid", "");
        final int score = JsonHelper.getJsonInt(scoreJson, "score", 0);
        final int result = JsonHelper.getJsonInt(scoreJson, "result", 0);
        final String key = JsonHelper.getJsonString(scoreJson, "key", "");

        rx.Observable.just(callback)
                .subscribeOn(Schedulers.io())
                .map(new Func1<MiniAppCallback, Pair<int[], MiniAppCallback>>() {
                    @Override
                    public Pair<int[], MiniAppCallback> call(MiniAppCallback callback) {
                        try {
                            return new Pair<>(MiniAppApi.submitFightScore(appId, score, key, result), callback);
                        } catch (IOException e) {
                            DebugLog.printException(e);
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<int[], MiniAppCallback>>() {
                    @Override
                    public void call(Pair<int[], MiniAppCallback> pair) {
                        try {
                            // The PlayedAction is dispatched before the reply and even when the
                            // submission failed and pair is null. It is skipped only when no
                            // controller is registered.
                            MiniGameController controller = GameHomeManager.getInstance().getCallback();
                            if (controller != null) {
                                controller.dispatch(new PlayedAction(appId));
                            }

                            if (pair != null) {
                                pair.second.handleMsg(toMessage(pair.first));
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });

    }

    /**
     * 查询玩过的游戏列表
     */
    private void queryAndSendPlayedGames(final MiniAppCallback callback) {
        // observeOn here moves the flatMap and map stages onto the io scheduler; the second
        // observeOn brings delivery back to the main thread. A failed request or conversion only
        // reaches the error action, so the callback receives no reply in that case.
        rx.Observable.just(callback)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<MiniAppCallback, rx.Observable<PlayedGameListEntity>>() {
                    @Override
                    public rx.Observable<PlayedGameListEntity> call(MiniAppCallback miniAppCallback) {
                        // The played-games request is made for the current valid user id, not for
                        // an id sent by the caller.
                        return MiniAppApi.getPlayedGames(UserPrefs.getValidUserId());
                    }
                })
                .map(new Func1<PlayedGameListEntity, List<AppItem>>() {
                    @Override
                    public List<AppItem> call(PlayedGameListEntity playedGameListEntity) {
                        // Converts the server entity into AppItem objects; that list is what
                        // replyGameList sends back.
                        return MergedGameListLoader.toPlayedAppItems(playedGameListEntity);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AppItem>>() {
                    @Override
                    public void call(List<AppItem> items) {
                        replyGameList(callback, items);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }

    /**
     * Copies the list into an ArrayList because Bundle.putParcelableArrayList only accepts that
     * type. A RemoteException from a dead callback is printed and otherwise ignored.
     */
    private void replyGameList(MiniAppCallback callback, List<AppItem> list) {
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("game_list", new ArrayList<>(list));
            Message msg = Message.obtain();
            msg.setData(bundle);
            callback.handleMsg(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous notifications that return null. 70101 and 70102 only post EventBus events; 70102
     * takes the gift name from the "host_msg_song_hash" key.
     */
    @Override
    public Message handleQuery(int what, Bundle data) {
        if (what == 70100) {
            handleReceivedMsg(data);
        } else if (what == 70101) {
            EventBus.getDefault().post(new RechargeExitEvent());
        } else if (what == 70102) {
            String gift_name = data.getString("host_msg_song_hash");
            EventBus.getDefault().post(new GiftTextEvent(gift_name));
        }
        return null;
    }

    /**
     * No async query ids are handled, so any callback passed here is never answered.
     */
    @Override
    public void handleAsyncQuery(MiniAppCallback callback, int what, Bundle data) {

    }

    /**
     * 处理接收到的消息
     */
    private void handleReceivedMsg(Bundle data) {
        // Message type 2 goes to invite handling and type 20 goes to gift handling; every other
        // type is ignored. Any exception in either path is caught below and logged only when debug
        // logging is on.
        RawMsgEntity msgEntity = data.getParcelable("host_msg_receive");
        if (msgEntity != null) {
            try {
                if (msgEntity.getMsgType() == 2) {
                    GameUserEntity otherUser;
                    GameUserEntity mine = MiniAppManager.getInstance().getAppSession().getState().getAppRunState().getCurrentUser();//本人用户信息
                    List<GameUserEntity> players = MiniAppManager.getInstance().getAppSession().getState().getAppRunState().getOpponents();//玩家用户信息
                    // Only the first opponent is considered. With no opponents the message is
                    // dropped.
                    if (players != null && players.size() > 0) {
                        otherUser = players.get(0);
                    } else {
                        return;
                    }
                    // Both game user ids are decoded with the current game id so they can be
                    // compared with the sender uid. For example, if mine decodes to 1001 and the
                    // message uid is 1001, belongMyself is true. If the uid matches neither
                    // decoded id, the message is dropped.
                    long mineToGameId = GameUserIdMapper.decodeAccountId(MiniAppManager.getInstance().getAppSession().getState().getGameId(), mine.gameUserId);
                    long targetToGameId = GameUserIdMapper.decodeAccountId(MiniAppManager.getInstance().getAppSession().getState().getGameId(), otherUser.gameUserId);
                    boolean belongMyself = mineToGameId == msgEntity.getUid();
                    if (!belongMyself && targetToGameId != msgEntity.getUid()) {
                        return;
                    }
                    GameUserEntity user = belongMyself ? mine : otherUser;
                    ChatMsgEntity entity = new ChatMsgEntity();
                    // The owner uid is always the local user, and the target uid is always the
                    // sender, even when the sender is the local user.
                    entity.setUid(UserPrefs.getValidUserId());
                    entity.setTargetUid(msgEntity.getUid());
                    entity.setNickName(user.nickName);
                    entity.setAvatarUrl(user.avatarUrl);
                    entity.setMine(belongMyself);
                    entity.setMsgState(1);
                    // The entity is only partly filled at this point; handleInviteMsg adds the
                    // content and invite fields, but only for invite flag 1.
                    handleInviteMsg(msgEntity, belongMyself, entity);
                } else if (msgEntity.getMsgType() == 20) {//处理礼物消息
                    handleGiftMsg(msgEntity);
                }
            } catch (Exception e) {
                if (DebugLog.debugEnabled) {
                    AppUtils.logError("handleReceivedMsg", e);
                }
            }
        }
    }

    /**
     * Expects a JSON string with a top-level "iconurl" and an "extras" object, and only acts on
     * extras with type 1. A gift whose sender id equals the current user id posts GiftSendEvent;
     * any other gift posts GiftInfoEvent. An empty message or missing extras is ignored, and
     * malformed JSON is only logged.
     */
    private void handleGiftMsg(RawMsgEntity msgEntity) {
        String msg = msgEntity.getMessage();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(msg);
            // Despite its name, xml holds the top-level icon url string.
            String xml = object.optString("iconurl");
            JSONObject message = object.optJSONObject("extras");
            if (message != null) {
                int type = message.optInt("type");
                if (type == 1) {
                    // The icon url is copied into extras so that the Gson-mapped GiftMsgEntity
                    // carries it along with the other gift fields.
                    message.put("iconurl", xml);
                    // Uses ChatMsgListManager's Gson instance rather than this class's gson field.
                    GiftMsgHandler.GiftMsgEntity giftMsgEntity = ChatMsgListManager.getInstance().getGson().fromJson(message.toString(), GiftMsgHandler.GiftMsgEntity.class);
                    if (TextUtils.equals(giftMsgEntity.getFrom_kugouid(), String.valueOf(UserPrefs.getValidUserId()))) {
                        //自己送出的礼物
                        EventBus.getDefault().post(new GiftSendEvent(convertGift(giftMsgEntity)));
                    } else {
                        //别人送的礼物
                        EventBus.getDefault().post(new GiftInfoEvent(convertGift(giftMsgEntity)));
                    }
                }
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * Builds a GiftMessage from the parsed entity. A non-numeric sender id makes Long.parseLong
     * throw NumberFormatException; handleGiftMsg does not catch it, so it reaches the catch in
     * handleReceivedMsg.
     */
    private GiftMessage convertGift(GiftMsgHandler.GiftMsgEntity giftMsgEntity) {
        GiftMessage message = new GiftMessage();
        // Index -1 is set on every converted gift, as on every gift pushed by message.
        message.setIndex(-1);
        //游戏id
        message.setGameId(giftMsgEntity.getGame_id());
        // An empty sender id leaves the sender id unset instead of failing.
        if (!TextUtils.isEmpty(giftMsgEntity.getFrom_kugouid())) {
            message.setSenderId(Long.parseLong(giftMsgEntity.getFrom_kugouid()));
        }
        //user头像
        message.setAvatarUrl(giftMsgEntity.getAvatarUrl());
        //赠送人名字
        message.setSenderName(giftMsgEntity.getFrom_user_name());
        //接受赠送的人名字
        message.setReceiverName(giftMsgEntity.getTo_user_name());
        //礼物id
        message.setGiftId((int) giftMsgEntity.getGift_id());
        //礼物小图
        message.setGiftIconUrl(ImageUrlUtil.toFullUrl(giftMsgEntity.getIconurl()));
        message.setAmount(giftMsgEntity.getAmount());
        //接收人kugou id
        message.setReceiverId(giftMsgEntity.getTo_kugouid());
        //礼物名字
        message.setGiftName(giftMsgEntity.getGift_name());
        // The display amount starts equal to the sent amount.
        message.setDisplayAmount(giftMsgEntity.getAmount());
        message.setFromMessage(true);
        // Only the exact string "1" maps to gift type 0; any other value maps to type 1.
        if (giftMsgEntity.getNormal().equals("1")) {
            message.setGiftType(0);
        } else {
            message.setGiftType(1);
        }
        return message;
    }

    /**
     * Pulls the "msg" string out of the message JSON, parses it as InviteInfoEntity, and branches
     * on its invite flag, 1 through 6; any other flag does nothing. Flags 4 and 6 pass their own
     * number to onRoundState, while flag 5 passes 4 to GameOverJsCallback.handleState.
     */
    private void handleInviteMsg(RawMsgEntity msgEntity, boolean belongMyself, ChatMsgEntity entity) {
        String innerMsg = JsonHelper.getStringFromJson(msgEntity.getMessage(), "msg", "");
        if (DebugLog.debugEnabled) {
            DebugLog.log("kg_miniapp", "handleInviteMsg: " + innerMsg);
        }
        if (gson == null) {
            gson = new Gson();
        }
        // An empty inner message stops here before any parsing, so no invite branch runs.
        if (TextUtils.isEmpty(innerMsg)) {
            return;
        }
        InviteInfoEntity inviteInfo = gson.fromJson(innerMsg, InviteInfoEntity.class);
        if (inviteInfo.getInviteFlag() == 1) {
            // Only flag 1 stores the raw inner JSON as chat content, with invite state 12 and
            // message type 2.
            entity.setContent(innerMsg);
            entity.setMsgInviteState(12);
            entity.setMsgType(2);
            GameResultController.getInstance().showInvite(belongMyself, inviteInfo);

        } else if (inviteInfo.getInviteFlag() == 2) {
            GameResultController.getInstance().resetPage();

        } else if (inviteInfo.getInviteFlag() == 3) {
            // GameCenterOpenEvent is posted before the invite route is opened.
            EventBus.getDefault().post(new GameCenterOpenEvent());
            GameResultController.getInstance().openInviteRoute(true, inviteInfo);
        } else if (inviteInfo.getInviteFlag() == 4) {
            GameResultController.getInstance().onRoundState(4);
        } else if (inviteInfo.getInviteFlag() == 5) {
            GameOverJsCallback.getInstance().handleState(4);
        } else if (inviteInfo.getInviteFlag() == 6) {
            GameResultController.getInstance().onRoundState(6);
        }
    }
}
