/*
 * Keeps the message list for one open chat with a target user: it loads the list from ChatMsgDao,
 * adds incoming and outgoing items, updates their send, read, invite and follow states, and asks a
 * weakly held GameInviteCallback to redraw. A single shared instance holds the target uid, the
 * list and the listener. load sets the target and should run before the add methods, because
 * isTarget accepts messages only for targetUid and only while a listener is set. Background work
 * runs on RxJava io threads, results are applied to msgList on the main thread, and refreshList
 * always posts its callback to the main thread. Changes to items are written back through
 * ChatMsgDao so that stored history follows the list.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.main.page.game.api.FollowApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.FollowEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultMessage;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.achievement.event.AchievementRefreshEvent;
import com.zaltatro.android.app.minigame.achievement.api.AchieveUserEntity;
import com.zaltatro.android.app.minigame.achievement.api.UserInfoApi2;
import com.zaltatro.android.app.minigame.api.GetSameGamesEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.gift.GiftMsgHandler;
import com.zaltatro.android.app.minigame.home.tab.msglist.event.MsgListRefreshEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.BaseMsgItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.ChatSystemItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.ChatTextItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.GameInviteCallback;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.GiftItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.InviteItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.TimeItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.TipItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatInviteInfo;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import c.Call;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 消息人列表管理
 */
public class ChatMsgListManager {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation guarantees it is built once.
     */
    private static class InstanceHolder {
        static final ChatMsgListManager instance = new ChatMsgListManager();
    }

    /**
     * Set from UserPrefs in load and stays 0 until then.
     */
    private long myUid = 0;//自己的uid
    /**
     * Compared by isTarget, isTargetId, onInviteResult and isFollowing; stays 0 until load sets
     * it.
     */
    private long targetUid = 0;//对方的uid
    private String avatarUrl;
    private String userName;
    /**
     * Lets only one load proceed; load sets it to true and only release sets it back to false.
     */
    private boolean loading = false;
    /**
     * Shared instance used to parse game results and invite content and to serialise entities for
     * ChatMsgDao.updateMsgContent; callers can reach it through getGson.
     */
    private Gson gson = new Gson();

    /**
     * Items of the open chat, sorted by timestamp in load and in both add methods; the async
     * callbacks change it on the main thread.
     */
    private List<BaseMsgItem> msgList = new ArrayList<>();

    /**
     * Held weakly so the singleton does not keep the UI callback alive; every notify path checks
     * get() for null, and hasListener also gates isTarget.
     */
    private WeakReference<GameInviteCallback> listenerRef;

    /**
     * Static cache from uid to follow state, filled by queryFollowState and follow; release does
     * not clear it, so a later load starts from the state last cached for that uid.
     */
    private static final Map<Long, Boolean> followStateCache = new HashMap<>();

    private ChatMsgListManager() {
    }

    public static ChatMsgListManager getInstance() {
        return (InstanceHolder.instance);
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * 加载
     *
     * @param msgEntity
     */
    void load(boolean isAddInviteItemToUI, final MsgEntity msgEntity) {

        // The target fields and msgList are reset before the loading flag is checked.
        myUid = UserPrefs.getValidUserId();
        targetUid = msgEntity.gettUid();
        userName = msgEntity.gettUserName();
        avatarUrl = msgEntity.gettAvatarUrl();
        msgList.clear();
        // Read from the cache at this point, before queryFollowState runs, so the invite item
        // starts with the state last cached for this uid.
        final boolean following = isFollowing();
        // A second call before release only resets the fields and the list, then returns here.
        if (!loading) {
            loading = true;
        } else {
            return;
        }

        // The map step runs on the io thread and builds a separate list there. The subscriber adds
        // the returned list to msgList on the main thread.
        Observable.just(new long[]{myUid, targetUid})
                .map(new Func1<long[], List<BaseMsgItem>>() {
                    @Override
                    public List<BaseMsgItem> call(long[] idArr) {
                        // Blocking database read; it runs on the io thread chosen by subscribeOn
                        // below.
                        List<BaseMsgItem> messages = ChatMsgDao.queryMessages(idArr[0], idArr[1]);

                        // History invites are closed and unsent states settled before the items
                        // reach the UI.
                        markInviteStates(messages);
                        List<BaseMsgItem> items = new ArrayList<>(messages);

                        // An empty history still gets one TimeItem stamped with the current time,
                        // so addTimeDivider later has a last item to compare against.
                        if (items.size() == 0) {
                            items.add(new TimeItem(System.currentTimeMillis()));
                        }

                        //按需添加对方资料的邀请条目
                        if (isAddInviteItemToUI) {
                            ChatInviteInfo chatInviteInfo = new ChatInviteInfo();
                            StringBuilder inviteId;
                            // Blocking network call on the io thread; a null entity or null data
                            // leaves the invite id unset, and the card is still added.
                            AchieveUserEntity userEntity = UserInfoApi2.fetchUserInfoCall(String.valueOf(UserPrefs.getValidUserId()), String.valueOf(msgEntity.gettUid()));
                            if (userEntity != null) {
                                final AchieveUserEntity.DataBean data = userEntity.getData();
                                if (data != null) {
                                    // For example, city "X", empty constellation and age 20 give
                                    // "X 20岁".
                                    inviteId = buildAchieveInfo(data);
                                    chatInviteInfo.setInviteId(inviteId.toString());
                                }
                            }

                            // The accepted flag carries the cached follow state; the other fields
                            // are copied from msgEntity as they stand.
                            chatInviteInfo.setAccepted(following);
                            chatInviteInfo.setGameName(String.valueOf(msgEntity.gettUid()));
                            chatInviteInfo.setAvatarUrl(msgEntity.gettAvatarUrl());
                            chatInviteInfo.setNickName(msgEntity.gettUserName());
                            chatInviteInfo.setInviteState(msgEntity.gettSex());
                            items.add(new InviteItem(chatInviteInfo));
                        }
                        return items;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<BaseMsgItem>>() {
                    @Override
                    public void call(List<BaseMsgItem> messages) {
                        // Runs on the main thread, appending the io-built list to msgList.
                        msgList.addAll(messages);
                        // Both calls are asynchronous and change msgList again when they finish:
                        // one adds a tip item and the other attaches app lists to invite items.
                        queryFollowState(targetUid);
                        loadSameGames();

                        // Sorting by timestamp puts the InviteItem and the time header among the
                        // history items.
                        sortMsgList();
                        refreshList(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.error(throwable);
                    }
                });
    }

    /**
     * Joins city, constellation and age, each non-empty part followed by a space, with "岁" after
     * the age; an age of 0 or less is left out, and if every part is empty or zero the builder
     * stays empty.
     */
    public static StringBuilder buildAchieveInfo(AchieveUserEntity.DataBean dataBean) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(dataBean.getCity())) {
            builder.append(dataBean.getCity());
            builder.append(" ");
        }

        if (!TextUtils.isEmpty(dataBean.getConstellation())) {
            builder.append(dataBean.getConstellation());
            builder.append(" ");
        }

        if (dataBean.getAge() > 0) {
            builder.append(dataBean.getAge());
            builder.append("岁");
        }
        return builder;
    }

    /**
     * 获取共玩的游戏列表
     */
    private void loadSameGames() {
        // Fetches the games both users play; on success the same AppItem list is attached to every
        // InviteItem present in msgList when the response arrives.
        MiniAppApi.getSameGames(UserPrefs.getValidUserId(), targetUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetSameGamesEntity>() {
                    @Override
                    public void call(GetSameGamesEntity getSameGamesEntity) {
                        // Only errcode 0 with non-null data, and non-null games below, changes
                        // anything.
                        if (getSameGamesEntity.getErrcode() == 0 &&
                                getSameGamesEntity.getData() != null) {
                            Gson gson = new Gson();
                            if (DebugLog.enabled) {
                                DebugLog.log("kg_miniapp", gson.toJson(getSameGamesEntity));
                            }
                            if (getSameGamesEntity.getData().getGames() != null) {
                                List<GetSameGamesEntity.DataBean.GamesBean> games = getSameGamesEntity.getData().getGames();
                                List<AppItem> appList = new ArrayList<>();
                                for (GetSameGamesEntity.DataBean.GamesBean gamesBean : games) {
                                    // The hot field must hold integer text for Integer.parseInt.
                                    AppItem appItem = new AppItem(gamesBean.getGame_class(), Integer.parseInt(gamesBean.getHot()), gamesBean.getGame_id(), gamesBean.getPlayers(),
                                            gamesBean.getGame_url(), gamesBean.getIcon_url(), gamesBean.getGame_name(), gamesBean.getDetail(), gamesBean.getCompany(), gamesBean.getOs_ver());
                                    appList.add(appItem);
                                }
                                // Invite items added after this response do not receive the list.
                                for (BaseMsgItem baseMsgItem : msgList) {
                                    if (baseMsgItem instanceof InviteItem) {
                                        ChatInviteInfo chatInviteInfo = (ChatInviteInfo) ((InviteItem) baseMsgItem).getData();
                                        chatInviteInfo.setAppList(appList);
                                    }
                                }
                                // false is passed on to setInviteEnabled.
                                refreshList(false);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure only logs, and invite items keep the app list they had.
                        DebugLog.log("kg_miniapp", "get same games failed");
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 查询关注状态
     */
    private void queryFollowState(Long targetUid) {
        Observable.just(targetUid)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Pair<Long, Boolean>>() {
                    @Override
                    public Pair<Long, Boolean> call(Long l) {
                        // Blocking relation query on the io thread; a relation of 1 or 3 maps to
                        // true and any other value maps to false.
                        RelationshipEntity entity = new RelationshipProtocol().fetchRelation(l, 0);
                        return new Pair<>(l, entity.relation == 1 || entity.relation == 3);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Long, Boolean>>() {
                    @Override
                    public void call(Pair<Long, Boolean> pair) {
                        // The result is cached under the queried uid, but isFollowing then reads
                        // the entry for the current targetUid.
                        followStateCache.put(pair.first, pair.second);

                        boolean isFollowing = isFollowing();

                        // The tip is appended after the last sort, so it stays at the end of the
                        // list until the next sort.
                        if (!isFollowing) {
                            msgList.add(new TipItem("临时对话保留24小时，互相关注永久保留对话"));
                        }

                        // Pushes the state into game result and invite items and fires
                        // onInviteStart.
                        updateFollowState(isFollowing);
                        refreshList(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.error(throwable);
                    }
                });
    }

    /**
     * A uid with no cache entry counts as not following.
     */
    public boolean isFollowing() {
        Boolean state = followStateCache.get(targetUid);
        boolean isFollowing = state != null && state;
        return isFollowing;
    }

    /**
     * 标记消息的邀请状态 更新邀请结果状态
     *
     * @param messages
     */
    private void markInviteStates(List<BaseMsgItem> messages) {
        // A null or empty list is left alone.
        if (messages == null || messages.size() == 0) {
            return;
        }
        for (BaseMsgItem baseMsgItem : messages) {
            if (baseMsgItem instanceof GameResultMessage) {//游戏结果
                final GameResultEntity gameResultEntity = (GameResultEntity) baseMsgItem.getData();
                // Each game result from history gets try-again state 2.
                gameResultEntity.setTryAgainState(2);
            } else if (baseMsgItem instanceof ChatTextItem) {
                //邀请 邀请回复
                final ChatMsgEntity chatMsgEntity = (ChatMsgEntity) baseMsgItem.getData();
                int msgInviteState = chatMsgEntity.getMsgInviteState();
                //历史消息中未结束的邀请状态改为结束状态
                switch (msgInviteState) {
                    // Open states 10, 15, 16 and 21 become 11 and state 22 becomes 14; any other
                    // state is kept, so for example 12 stays 12.
                    case 10:
                    case 15:
                    case 16:
                    case 21:
                        chatMsgEntity.setMsgInviteState(11);
                        break;
                    case 22:
                        chatMsgEntity.setMsgInviteState(14);
                        break;
                }

                // 1 is the value updateMsgState uses for a successful send and 3 the value for a
                // failed one, so any loaded message not recorded as sent successfully is shown
                // with the failure value.
                if (chatMsgEntity.getMsgState() != 1) {
                    chatMsgEntity.setMsgState(3);
                }
            } else if (baseMsgItem instanceof ChatSystemItem) {
                // System items follow the same send-state rule but have no invite state.
                final ChatMsgEntity chatSystemEntity = (ChatMsgEntity) baseMsgItem.getData();
                if (chatSystemEntity.getMsgState() != 1) {
                    chatSystemEntity.setMsgState(3);
                }
            }
        }
    }


    /**
     * 释放
     */
    public void release() {

        // Dropping the callback stops all notify paths and makes isTarget false, so new messages
        // are only stored until setListener is called again.
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        // Resetting the flag lets the next load run.
        loading = false;

        clearMsgList();
    }

    /**
     * Clears memory only; stored messages stay in ChatMsgDao.
     */
    void clearMsgList() {
        msgList.clear();
    }

    /**
     * 关注
     */
    public void follow(final Context context, final long uid) {

        // The follow request runs on the io thread; an IOException or a null body turns into
        // errcode -1.
        Observable.just(uid)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long id) {
                        Call<FollowEntity> entityCall = FollowApi.follow(id);
                        FollowEntity body = null;
                        try {
                            body = entityCall.execute().body();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return body != null ? body.getErrcode() : -1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer errcode) {
                        // Runs on the main thread, and the achievement refresh is posted whatever
                        // the result.
                        EventBus.getDefault().post(new AchievementRefreshEvent());

                        // 0 and 31702 both count as following; for example 31702 caches true and
                        // also shows the "already following" toast, while -1 caches false and
                        // shows no toast because showFollowError has no branch for it.
                        boolean isFollowing = errcode == 0 || errcode == 31702;
                        followStateCache.put(uid, isFollowing);
                        updateFollowState(isFollowing);
                        refreshList(false);

                        showFollowError(context, errcode);
                        // The message list refresh is posted after the UI state has been updated.
                        EventBus.getDefault().post(new MsgListRefreshEvent());
                    }
                });
    }

    /**
     * Maps known error codes to toasts; 0 and any code not listed show nothing.
     */
    public static void showFollowError(Context context, int errcode) {
        if (errcode == 31701) {
            showToast(context, "由于对方设置，你无法对ta进行关注");
        } else if (errcode == 31704) {
            showToast(context, "你已经拉黑ta了，无法再关注");
        } else if (errcode == 31703) {
            showToast(context, "你关注的用户数已超过上限");
        } else if (errcode == 31712) {
            showToast(context, "对方的粉丝数已超过上限");
        } else if (errcode == 20001) {
            showToast(context, "网络繁忙, 请重试");
        } else if (errcode == 31702) {
            showToast(context, "你已经关注ta了");
        }
    }

    private static void showToast(Context context, String toastMsg) {
        ToastUtils.show(context, toastMsg);
    }

    /**
     * 更新关注状态
     */
    private void updateFollowState(Boolean isFollow) {
        // Game result items and invite cards both mirror the follow state.
        for (BaseMsgItem baseMsgItem : msgList) {
            if (baseMsgItem instanceof GameResultMessage) {
                final GameResultEntity gameResultEntity = (GameResultEntity) baseMsgItem.getData();
                gameResultEntity.setFollow(isFollow);
            } else if (baseMsgItem instanceof InviteItem) {
                ((ChatInviteInfo) baseMsgItem.getData()).setAccepted(isFollow);
            }
        }

        // onInviteStart fires after every follow-state update while a listener is attached.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onInviteStart();
        }
    }

    public boolean hasListener() {
        return listenerRef != null && listenerRef.get() != null;
    }

    /**
     * 是否是目标的消息
     *
     * @param uid
     * @return
     */
    private boolean isTarget(long uid) {
        // Also needs a listener, so messages that arrive with no chat screen attached are stored
        // but kept out of the list.
        return hasListener() && uid == targetUid;
    }

    /**
     * 是否是与目标用户相关的消息
     *
     * @param targetId
     * @return
     */
    private boolean isTargetId(String targetId) {
        // Gift ids arrive as strings, so targetUid is turned into its decimal text for the
        // comparison.
        return hasListener() && TextUtils.equals(targetId, String.valueOf(targetUid));
    }

    /**
     * 添加一条事件消息
     *
     * @param uuid
     * @param msg
     */
    public String addEventMsg(boolean isMeSend, String uuid, ChatMsgEntity msg) {

        // The divider is added first, so it sits before this message in the list.
        addTimeDivider(msg.getAddTime(), msg.getUid(), msg.getTargetUid());

        boolean isTarget = isTarget(msg.getTargetUid());

        // Only type 1 is handled; any other type returns null without storing the message,
        // although a divider may already have been added and stored above.
        if (msg.getMsgType() == 1) {

            ChatSystemItem chatSystemItem = new ChatSystemItem(msg);

            if (isMeSend) {
                chatSystemItem.setUuid(uuid);
            }

            if (isTarget) {
                // An incoming message marks all unread ChatTextItems read.
                notifyUnread(msg);
                msgList.add(chatSystemItem);
            }

            uuid = chatSystemItem.getUuid();

            // Stored whether or not the message belongs to the open chat.
            ChatMsgDao.insertChatTextMsg(msg.isMine(), chatSystemItem);
        } else {
            return null;
        }

        sortMsgList();

        // The list is refreshed only for the open chat, and the isMine flag is passed on to
        // setInviteEnabled.
        if (isTarget) {
            refreshList(msg.isMine());
        }

        return uuid;
    }

    /**
     * Collections.sort is a stable merge sort, so items with equal timestamps, such as a divider
     * and the message it heads, keep the order in which they were added.
     */
    private void sortMsgList() {
        Collections.sort(msgList, new Comparator<BaseMsgItem>() {
            @Override
            public int compare(BaseMsgItem lhs, BaseMsgItem rhs) {
                long leftUid = lhs.getTimestamp();
                long rightUid = rhs.getTimestamp();
                return compareUid(leftUid, rightUid);
            }
        });
    }

    /**
     * Compares with relational operators instead of subtracting, because a long difference cast to
     * int could overflow and flip the sign.
     */
    public static int compareUid(long left, long right) {
        if (left < right) {
            return -1;
        } else if (left == right) {
            return 0;
        }
        return 1;
    }

    /**
     * 添加一条消息
     *
     * @param msg
     */
    public String addMsgAndGetId(boolean isMeSend, String uuid, ChatMsgEntity msg) {

        // The divider goes in first, as in addEventMsg.
        addTimeDivider(msg.getAddTime(), msg.getUid(), msg.getTargetUid());

        boolean isTarget = isTarget(msg.getTargetUid());

        // Type 1 builds a system item that ignores the caller's uuid and skips notifyUnread; type
        // 2 builds a text item; any other type returns null without storing the message.
        if (msg.getMsgType() == 1) {

            ChatSystemItem chatSystemItem = new ChatSystemItem(msg);

            if (isTarget) {
                msgList.add(chatSystemItem);
            }

            uuid = chatSystemItem.getUuid();

            ChatMsgDao.insertChatTextMsg(msg.isMine(), chatSystemItem);
        } else if (msg.getMsgType() == 2) {
            ChatTextItem chatTextItem = new ChatTextItem(msg);

            if (isMeSend) {
                chatTextItem.setUuid(uuid);
            }

            if (isTarget) {
                notifyUnread(msg);
                msgList.add(chatTextItem);
            }

            uuid = chatTextItem.getUuid();

            // As with system items, the text message is stored even when it is not for the open
            // chat.
            ChatMsgDao.insertChatTextMsg(msg.isMine(), chatTextItem);
        } else {
            return null;
        }

        sortMsgList();

        if (isTarget) {
            refreshList(msg.isMine());
        }

        return uuid;
    }

    /**
     * Marks every invite read only when the new message is incoming and at least one ChatTextItem
     * is unread.
     */
    public void notifyUnread(ChatMsgEntity msg) {

        boolean hasUnread = hasUnreadInvite();

        if (hasUnread && !msg.isMine()) {
            markAllRead();
        }
    }

    public void onGameResult(ContentValues values) {
        AppUtils.checkState();
        String msg = values.getAsString("message");
        // The message column is parsed as GameResultEntity JSON, and msg_id becomes the item uuid.
        GameResultEntity gameResultEntity = gson.fromJson(msg, GameResultEntity.class);
        GameResultMessage gameResultMessage = new GameResultMessage(gameResultEntity);

        String msgId = values.getAsString("msg_id");
        gameResultMessage.setUuid(msgId);

        // Added only when the other player is the open target; this method neither stores nor
        // sorts it, and the item goes to the end of the list.
        if (isTarget(gameResultEntity.getOtherUserInfo().getUserId())) {
            msgList.add(gameResultMessage);
            refreshList(true);
        }
    }

    /**
     * 礼物消息
     *
     * @param giftMsgEntity
     */
    public void onGiftMsg(GiftMsgHandler.GiftMsgEntity giftMsgEntity) {
        GiftItem giftItem = new GiftItem(giftMsgEntity);
        // The gift is added to the list only when its target id matches the open chat.
        if (isTargetId(giftMsgEntity.getTargetUserId())) {
            msgList.add(giftItem);
            refreshList(!giftMsgEntity.isSendToMe());
        }

        // Stored for every gift; both ids must be numeric text for Long.parseLong.
        ChatMsgDao.insertGiftMsg(giftItem, !giftMsgEntity.isSendToMe(), Long.parseLong(giftMsgEntity.getMyUserId()), Long.parseLong(giftMsgEntity.getTargetUserId()));
    }

    /**
     * Adds a divider only when the message is more than 60,000 ms newer than the last item in the
     * list, and never when the list is empty or the message is not for the open chat. For example, last item at 1,000,000 and message at
     * 1,060,001 gives a divider; 1,060,000 does not. The divider is stored before the message
     * itself, so it sorts ahead of it.
     */
    private void addTimeDivider(long msgTime, long myUid, long tUid) {
        // After sortMsgList the last item is the newest, so the gap is measured from the latest
        // shown item.
        if (isTarget(tUid) && msgList.size() > 0) {
            long timestamp = msgList.get(msgList.size() - 1).getTimestamp();
            if (msgTime - timestamp > 60 * 1000) {
                TimeItem timeItem = new TimeItem(msgTime);
                msgList.add(timeItem);
                ChatMsgDao.insertTipMsg(timeItem, myUid, tUid);
            }
        }
    }

    /**
     * 更新消息状态
     *
     * @param uuid
     * @param isSendSuccess
     */
    public void updateMsgState(String uuid, boolean isSendSuccess) {
        // Only the first system or text item whose uuid matches is updated; success stores state 1
        // and failure stores 3, in memory and in ChatMsgDao.
        for (BaseMsgItem msgItem : msgList) {
            if (msgItem instanceof ChatSystemItem || msgItem instanceof ChatTextItem) {
                ChatMsgEntity entity = (ChatMsgEntity) msgItem.getData();
                if (msgItem.getUuid().equals(uuid)) {
                    int state;
                    if (isSendSuccess) {
                        state = 1;
                    } else {
                        state = 3;
                    }
                    entity.setMsgState(state);
                    ChatMsgDao.updateSendState(uuid, state);
                    break;
                }
            }
        }

        // The refresh runs even when no item matched.
        refreshList(false);
    }

    /**
     * 更新消息id
     *
     * @param newId
     * @param oldId
     */
    public void updateMsgContent(String newId, String oldId) {
        // Every item with the old uuid is renamed, and ChatMsgDao is told once per matching item.
        for (BaseMsgItem msgItem : msgList) {
            if (TextUtils.equals(msgItem.getUuid(), oldId)) {
                msgItem.setUuid(newId);
                ChatMsgDao.updateMsgId(oldId, newId);
            }
        }
    }

    /**
     * 标记消息为已读
     *
     * @param msgId
     */
    public void markRead(String msgId) {

        // Only a ChatSystemItem with this uuid gets its own read flag and stored show state set.
        for (BaseMsgItem baseMsgItem : msgList) {
            if (baseMsgItem instanceof ChatSystemItem) {
                ChatMsgEntity msgEntity = (ChatMsgEntity) baseMsgItem.getData();
                if (baseMsgItem.getUuid().equals(msgId)) {
                    msgEntity.setHasRead(true);

                    ChatMsgDao.updateShowState(msgId, 0);
                    break;
                }
            }
        }
        // All ChatTextItems are then marked read, whether or not the id matched.
        markAllRead();

        refreshList(false);
    }

    /**
     * 是否有未读的游戏邀请消息
     *
     * @return
     */
    private boolean hasUnreadInvite() {
        boolean hasUnread = false;
        // Scans from the end, newest first, and stops at the first unread text item.
        for (int i = msgList.size() - 1; i >= 0; i--) {
            BaseMsgItem baseMsgItem = msgList.get(i);
            if (baseMsgItem instanceof ChatTextItem) {
                ChatMsgEntity entity = (ChatMsgEntity) baseMsgItem.getData();
                if (!entity.isHasRead()) {
                    hasUnread = true;
                    break;
                }
            }
        }
        return hasUnread;
    }

    /**
     * 标记所有邀请消息为已读
     */
    private void markAllRead() {
        for (BaseMsgItem baseMsgItem : msgList) {
            if (baseMsgItem instanceof ChatTextItem) {
                final ChatMsgEntity entity = (ChatMsgEntity) baseMsgItem.getData();
                entity.setHasRead(true);
            }
        }
        // The stored read state is updated after the in-memory flags.
        ChatMsgDao.markInviteMsgsRead(0);
    }


    /**
     * 更新邀请消息的邀请状态
     */
    public void updateInviteState(int gameId, int inviteState) {
        // subscribeOn the main thread makes the loop run there, the same thread as the other list
        // changes.
        Observable.just(new int[]{gameId, inviteState})
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<int[]>() {
                    @Override
                    public void call(int[] states) {
                        int targetGameId = states[0];
                        int targetState = states[1];

                        for (BaseMsgItem baseMsgItem : msgList) {
                            if (baseMsgItem instanceof ChatTextItem) {
                                final ChatMsgEntity entity = (ChatMsgEntity) baseMsgItem.getData();
                                final String content = entity.getContent();
                                // Each text item's content is parsed as invite JSON to read its
                                // game id.
                                final InviteInfoEntity infoEntity = gson.fromJson(content, InviteInfoEntity.class);

                                if (infoEntity.getAppItem().gameId == targetGameId) {
                                    int msgInviteState = entity.getMsgInviteState();
                                    // Only open states 10, 12, 15, 16 and 21 take the new state;
                                    // for example an item already at 11 or 14 keeps it, and the
                                    // whole entity is stored again as JSON.
                                    if (msgInviteState == 10 || msgInviteState == 12 || msgInviteState == 21 || msgInviteState == 15 || msgInviteState == 16) {
                                        entity.setMsgInviteState(targetState);
                                        ChatMsgDao.updateMsgContent(baseMsgItem.getUuid(), gson.toJson(entity));
                                    }
                                }
                            }
                        }
                        refreshList(false);
                    }
                });
    }

    /**
     * 将所有可过期失效的邀请结果设为过期
     */
    void expireInvites() {
        // Every invite in state 22 becomes 14, the same change markInviteStates makes when history
        // is loaded.
        for (BaseMsgItem baseMsgItem : msgList) {
            if (baseMsgItem instanceof ChatTextItem) {
                ChatMsgEntity entity = (ChatMsgEntity) baseMsgItem.getData();
                int msgInviteState = entity.getMsgInviteState();
                if (msgInviteState == 22) {//将所有可过期设为过期
                    entity.setMsgInviteState(14);
                    ChatMsgDao.updateMsgContent(baseMsgItem.getUuid(), gson.toJson(entity));
                }
            }
        }
        refreshList(false);
    }

    /**
     * Unlike onInviteResult, this forwards the invite without checking the sender against
     * targetUid.
     */
    public void notifyInvite(InviteInfoEntity inviteInfoEntity) {

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onInviteReceived(inviteInfoEntity);
        }
    }

    public void notifyInviteResult(InviteInfoEntity inviteInfoEntity) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().showInvite(inviteInfoEntity);
        }
    }

    /**
     * Posts to the main thread so callers on any thread can use it; inviteEnable is passed to
     * setInviteEnabled, and nothing happens without a listener.
     */
    private void refreshList(final boolean inviteEnable) {

        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().setInviteEnabled(inviteEnable);
                }
            }
        });
    }

    /**
     * 邀请对方回应
     *
     * @param fromUid
     * @param inviteRes
     * @param inviteInfoEntity
     */
    public void onInviteResult(long fromUid, boolean inviteRes, InviteInfoEntity inviteInfoEntity) {
        // Results from anyone other than the open target are ignored.
        if (fromUid != targetUid) {
            return;
        }

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onInviteResult(inviteRes, inviteInfoEntity);
        }
    }

    /**
     * 通知重置邀请状态
     */
    public void notifyReset() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().clearInvite();
        }
    }

    /**
     * Replaces any earlier listener; because only a weak reference is kept, the caller must hold
     * the listener itself.
     */
    public void setListener(GameInviteCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * 接受邀请：加入游戏
     */
    public void acceptGame(boolean sentByMe, InviteInfoEntity inviteInfoEntity) {
        // Nothing launches without a listener, or while it reports an invite as showing.
        if (listenerRef != null && listenerRef.get() != null) {
            if (listenerRef.get().isInviteShowing()) {
                return;
            }
        } else {
            return;
        }

        try {
            AppItem appItem = inviteInfoEntity.getAppItem();
            GameRouteEntity gameRouteEntity = new GameRouteEntity(appItem.gameId, appItem.players,
                    appItem.appVersion, false, 2, null);

            long myUid = UserPrefs.getValidUserId();
            long fromUid = targetUid;
            long invitedUid = sentByMe ? myUid : fromUid;
            long acceptUid = sentByMe ? fromUid : myUid;

            final GameResultEntity.UserInfo userInfo1 = new GameResultEntity.UserInfo();
            userInfo1.setUserId(invitedUid);
            final GameResultEntity.UserInfo userInfo2 = new GameResultEntity.UserInfo();
            userInfo2.setUserId(acceptUid);

            gameRouteEntity.setInvitedUserInfo(userInfo1);
            gameRouteEntity.setAcceptUserInfo(userInfo2);
            gameRouteEntity.setRandomString(inviteInfoEntity.getRandomString());

            // Launches with the application context; any exception in building or launching the
            // route is printed and dropped.
            GameLauncher.launchGame(KGCommonApplication.getContext(), appItem, gameRouteEntity);
            DebugLog.log("dev_game", "loadAcceptGame: " + gameRouteEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public long getTargetUid() {
        return targetUid;
    }

    /**
     * Returns msgList itself, so changes made by the caller show up in the manager.
     */
    List<BaseMsgItem> getMsgList() {
        return msgList;
    }

    /**
     * Removes only the first item with this uuid, deletes it from ChatMsgDao and refreshes; if
     * nothing matches, nothing changes.
     */
    public void removeMsg(String id) {
        for (int i = 0; i < msgList.size(); i++) {
            if (TextUtils.equals(msgList.get(i).getUuid(), id)) {
                msgList.remove(i);
                ChatMsgDao.deleteMessage(id);
                refreshList(false);
                break;
            }
        }
    }

}
