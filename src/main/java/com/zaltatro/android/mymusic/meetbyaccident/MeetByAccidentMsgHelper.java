/*
 * Builds a JSON list of chat messages whose senders have meet relation 1 and pushes it to a web
 * page, and applies the switch and delete actions the page sends back. attach stores the fragment
 * and a message source, then requestMsgList reads pairs of message and unread count on an io
 * thread. collectUnCheckMsgs turns "mixeschat:" messages and one fixed "mchat:" tag into
 * MessageEntity items, and a batched query looks up senders whose relation is not cached. Accepted
 * items collect in meetUsers, which callbackAllMsg sorts newest first and sends through
 * sendResultToWeb. The isNew flag set in attach tells an incremental list from the provider apart
 * from a full reload.
 */
package com.zaltatro.android.mymusic.meetbyaccident;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.flexowebview.AbsFlexoLogicFragment;
import com.zaltatro.android.msgcenter.helper.MsgAvatarUtils;
import com.zaltatro.android.msgcenter.model.MsgListChangedEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterFilter;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.MsgSettingManager;
import com.zaltatro.common.msgcenter.badge.MsgDeleteHelper;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.MessageEntity;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.follow.MsgSettingDao;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.msgcenter.protocol.TagDeleteProtocol;
import com.zaltatro.common.userCenter.MeetStatusBatchQuery;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.protocol.GetUserMeetStatusProtocol.UserMeetStatusResult;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MeetByAccidentMsgHelper {
    /**
     * Held only inside attach, so concurrent attach calls set provider, fragment and isNew one at
     * a time; the io-thread work that follows runs outside it.
     */
    private final Object lock = new Object();
    /**
     * Target of every JavaScript callback made by sendResultToWeb; replaced on each attach.
     */
    private AbsFlexoLogicFragment fragment;
    /**
     * Read twice per attach: once to set isNew and again on the io thread in requestMsgList.
     */
    private MsgListProvider msgProvider;
    /**
     * Items to show, added by collectUnCheckMsgs, filterMeetRelations and the batch callback;
     * cleared at the start of each requestMsgList and sorted in place by callbackAllMsg.
     */
    private ArrayList<MessageEntity> meetUsers = new ArrayList();
    /**
     * True when the provider returned a list, meaning an incremental update. When true, the
     * no-user case and empty results send nothing to the page, the current user's own messages get
     * count 0, and the value is echoed to the page as "isNew".
     */
    private boolean isNew = false;


    /**
     * Both steps run under lock; requestMsgList returns quickly because its work is scheduled on
     * an io thread.
     */
    public void attach(AbsFlexoLogicFragment fragment, MsgListProvider provider) {
        synchronized (lock) {
            this.msgProvider = provider;
            this.fragment = fragment;
            List<Pair<MsgEntity, Integer>> entitys = null;
            if (msgProvider != null) {
                entitys = msgProvider.getMsgList();
            }
            // A provider that returns null, such as the one used after a reconnect, forces a full
            // reload from MsgCenterManager.getAllPairs.
            isNew = entitys != null;
            requestMsgList();
        }
    }

    /**
     * Returns true only when a type 1 or type 2 action was applied; empty json, an empty tag, any
     * other type, malformed JSON or an unparsable msgid give false. Example:
     * {"type":1,"tag":"t","isCheck":true} stores setting 1 for tag t.
     */
    public boolean handleMsgAction(Activity activity, String json) {
        if (TextUtils.isEmpty(json))
            return false;


        if (DebugLog.isDebug)
            DebugLog.log("MeetByAccident", "setMsgSilence(" + json + ")");
        try {
            JSONObject obj = new JSONObject(json);
            int type = obj.optInt("type");
            String tag = obj.optString("tag");
            if (TextUtils.isEmpty(tag))
                return false;
            // isCheck true maps to setting 1, anything else, including a missing key, maps to 0,
            // and MsgListChangedEvent tells listeners to refresh.
            if (type == 1) {// 开关类的
                boolean ischeck = obj.optBoolean("isCheck");
                if (DebugLog.isDebug)
                    DebugLog.log("MeetByAccidentMsgHelper", "tag:" + tag + " isCheck:" + ischeck);

                if (ischeck) {
                    MsgSettingManager.getInstance().updateMsgSetting(tag, 1);
                } else {
                    MsgSettingManager.getInstance().updateMsgSetting(tag, 0);
                }
                EventBus.getDefault().post(new MsgListChangedEvent());
                return true;
            } else if (type == 2) {// 删除的
                // Long.parseLong throws NumberFormatException for an empty or non-numeric msgid,
                // which is caught below so the method returns false.
                String msgid = obj.optString("msgid");
                long msgId = Long.parseLong(msgid);
                if (DebugLog.isDebug)
                    DebugLog.log("MeetByAccidentMsgHelper", "tag:" + tag + " msgid:" + msgId);

                // Only the first stored match is deleted; with no match nothing is changed and
                // false is returned.
                List<MsgEntity> list = MsgStore.queryByMsgId(msgId);
                if (list == null || list.size() <= 0) {
                    return false;
                }
                MsgEntity entity = list.get(0);
                if (DebugLog.isDebug)
                    DebugLog.log("MeetByAccidentMsgHelper", "entity:" + entity);

                // The tag is marked read before the delete request, so its unread state changes
                // even when the request does not return status 1.
                MsgCenterManager.markRead(tag);
                TagDeleteProtocol.DeleteResult result = TagDeleteProtocol.deleteTag(tag, msgId);
                // Status 1 posts an UnreadEvent and deletes locally with false as the last
                // argument; any other result, including null, deletes locally with true.
                if (result != null && result.status == 1) {
                    EventBus.getDefault().post(new UnreadEvent(true));
                    MsgDeleteHelper.deleteMsg(UserPrefs.getValidUserId(), entity, false);
                } else {
                    MsgDeleteHelper.deleteMsg(UserPrefs.getValidUserId(), entity, true);
                }
                EventBus.getDefault().post(new MsgListChangedEvent());
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Starts one load; the Observable chain does nothing until subscribe is called at its end.
     */
    private void requestMsgList() {
        if (DebugLog.isDebug)
            DebugLog.log("MeetByAccidentMsgHelper", "requestMsgList");
        // Without a valid user the page gets status 0 and no list, and only on a full reload; the
        // empty error string adds no "err" key.
        if (!UserPrefs.hasValidUser()) {
            if (!isNew) {
                sendResultToWeb(0, null, "");
            }
            return;
        }
        // Clearing here drops items from the previous load; they are added again on the io thread.
        meetUsers.clear();

        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, String>() {
            @Override
            public String call(Object o) {
                // Runs on the io thread, so the provider is asked again here rather than reusing
                // the list read in attach.
                List<Pair<MsgEntity, Integer>> list = null;
                if (msgProvider!=null)
                    list =  msgProvider.getMsgList();
                if (DebugLog.isDebug)
                    DebugLog.log("MeetByAccidentMsgHelper", "requestMsgList isNew " + isNew);
                if (!isNew) {
                    list = MsgCenterManager.getAllPairs();
                }


                // A null list still answers the page with status 1 and an empty array, even when
                // isNew is true.
                if (list == null) {
                    sendResultToWeb(1, new JSONArray(), null);
                    return null;
                }

                final ArrayList<MessageEntity> unCheckList = collectUnCheckMsgs(list,isNew);

                if (DebugLog.isDebug)
                    DebugLog.log("MeetByAccidentMsgHelper", "unCheckMsgList " + unCheckList.toString());
                // Non-empty means some senders still need a relation lookup; otherwise meetUsers
                // already holds everything and is sent at once.
                if (!CollectionUtils.isEmpty(unCheckList)) {
                    final int unCheckSize = unCheckList.size();

                    // A one-element array lets the anonymous callback update it; it totals the
                    // relations received across all batches.
                    final int[] currUnCheckSize = {0};
                    // Batches are keyed by the sender uid of each unchecked message.
                    MeetStatusBatchQuery trans2 = new MeetStatusBatchQuery<MessageEntity>(unCheckList) {
                        @Override
                        public long getBatchKey(MessageEntity data) {
                            return data.uid;
                        }
                    };

                    trans2.queryMeetStatus(new MeetStatusBatchQuery.MeetStatusCallback() {
                        @Override
                        public void onResult(UserMeetStatusResult result) {
                            if (result.isSuccess()) {
                                List<UserMeetStatusResult.DataBean.RelationsBean> relations = result.getData().getRelations();
                                if (relations != null) {
                                    // Every returned relation counts toward completion whatever
                                    // its value; only relation 1 adds the message to meetUsers.
                                    currUnCheckSize[0] += relations.size();
                                    for (final UserMeetStatusResult.DataBean.RelationsBean relationsBean : relations) {
                                        if (relationsBean.getRelation() == 1) {

                                            // The first message with the matching uid takes the
                                            // name and cover from the result and joins meetUsers.
                                            for (MessageEntity mess : unCheckList) {
                                                if (mess.uid == relationsBean.getUserid()) {
                                                    mess.nickName = relationsBean.getUser_name();
                                                    mess.avatarUrl = relationsBean.getUser_cover();
                                                    meetUsers.add(mess);
                                                    break;
                                                }
                                            }

                                        }
                                    }

                                }

                                // Completion test: with 5 unchecked messages and batches returning
                                // 3 and then 2 relations, the total reaches 5 on the second
                                // callback and the list is sent. Failed results add nothing to the
                                // total.
                                if (unCheckSize == currUnCheckSize[0]) {
                                    if (DebugLog.isDebug)
                                        DebugLog.log("MeetByAccidentMsgHelper", "unCheckSize " + unCheckSize + ",currUnCheckSize[0] " + currUnCheckSize[0]);

                                    callbackAllMsg();
                                }
                            }
                        }
                    });

                } else {
                    callbackAllMsg();
                }
                // The returned string only feeds the empty subscriber below.
                return "";
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            // Subscribing starts the chain and the emitted value is ignored; results reach the
            // page through sendResultToWeb.
            @Override
            public void call(Object o) {

            }
        });


    }


    /**
     * 移除已有偶遇关系记录的消息，关系为1的加入偶遇列表
     */
    private void filterMeetRelations(ArrayList<MessageEntity> list) {
        // Uses the relation map cached by UserMeetStatusResult. A message with a cached entry is
        // removed from the list whatever its relation, so only senders without one go to the batch
        // query. A null or empty map leaves the list unchanged.
        ArrayList<MessageEntity> removeList = new ArrayList<>();
        HashMap<Long, UserMeetStatusResult.DataBean.RelationsBean> relationsBeanMap = UserMeetStatusResult.getMeetRelationsBeanMap();
        if (relationsBeanMap != null && relationsBeanMap.size() > 0) {
            for (MessageEntity mess : list) {
                UserMeetStatusResult.DataBean.RelationsBean relationsBean = relationsBeanMap.get(mess.uid);
                if (relationsBean != null) {
                    if (relationsBean.getRelation() == 1) {
                        mess.nickName = relationsBean.getUser_name();
                        mess.avatarUrl = relationsBean.getUser_cover();
                        meetUsers.add(mess);
                    }
                    removeList.add(mess);
                }
            }
            if (DebugLog.isDebug)
                DebugLog.log("MeetByAccidentMsgHelper", "removeCheckList size:" + removeList.size());

            // Removing after the loop avoids changing the list while it is being iterated.
            list.removeAll(removeList);

        }
    }

    /**
     * With no items, a full reload gets status 1 with an empty array and an incremental update
     * sends nothing.
     */
    private void callbackAllMsg() {
        if (DebugLog.isDebug)
            DebugLog.log("MeetByAccidentMsgHelper", "callbackAllMsg");

        if (meetUsers.size() == 0) {
            if (!isNew)
                sendResultToWeb(1, new JSONArray(), null);
            return;
        }

        // The map step runs on an io thread and sorts meetUsers itself, not a copy; the page call
        // happens on the main thread.
        Observable.just(meetUsers).map(new Func1<ArrayList<MessageEntity>, JSONArray>() {
            @Override
            public JSONArray call(ArrayList<MessageEntity> list) {


                // 时间排序
                Collections.sort(list, new Comparator<MessageEntity>() {
                    @Override
                    public int compare(MessageEntity lhs, MessageEntity rhs) {
                        if (lhs == null)
                            return 1;
                        if (rhs == null)
                            return -1;

                        // Newest first: comparing times 100 and 200 gives signum(200 - 100) = 1,
                        // so the 200 item comes first; null items go last. signum turns the long
                        // difference into -1, 0 or 1 without casting it to int.
                        return Long.signum(rhs.time - lhs.time);
                    }
                });

                JSONArray jsonArray = new JSONArray();
                for (MessageEntity item : list) {
                    JSONObject obj = new JSONObject();
                    // A put that throws skips only that item; the rest of the array is still
                    // built.
                    try {
                        obj.put("status", item.status);
                        obj.put("count", item.count);
                        obj.put("first_msg", item.firstMsg);
                        // msgid is sent as a string; handleMsgAction reads it back with optString
                        // and parses it.
                        obj.put("msgid", String.valueOf(item.msgId));
                        obj.put("", item.msgTypeCode);
                        obj.put("tag", item.tag);
                        obj.put("time", item.time);
                        obj.put("nickName", item.nickName);
                        obj.put("uid", item.uid);
                        obj.put("url", item.avatarUrl);
                        jsonArray.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return jsonArray;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        JSONArray jsonArray = (JSONArray) o;
                        if (DebugLog.isDebug)
                            DebugLog.log("MeetByAccidentMsgHelper", "callbackAllMsg:" + jsonArray);
                        sendResultToWeb(1, jsonArray, null);
                    }
                });
    }


    /**
     * Converts one pair of stored message and unread count into a display item; with ignorMySend
     * set, a message sent by the current user gets count 0.
     */
    private static MessageEntity buildMsgItem(Pair<MsgEntity, Integer> entityPair, boolean ignorMySend) {
        MessageEntity item = new MessageEntity();
        item.tag = entityPair.first.tag;
        item.time = entityPair.first.addtime;
        item.message = entityPair.first.message;
        item.count = entityPair.second.intValue();

        if (ignorMySend && UserPrefs.getValidUserId() == entityPair.first.uid) {
            item.count = 0;
        }
        item.msgId = entityPair.first.msgid;
        item.msgTypeCode = StrangerMsgHelper.getMsgType(item.message);
        item.source = StrangerMsgHelper.getSource(item.message);
        item.firstMsg = StrangerMsgHelper.getMsgHead(item.message);
        item.excluded = false;
        // For "mixeschat:" the sender uid is used unless it is the current user or 0, in which
        // case the uid is parsed from the tag; for "mchat:" the target uid always comes from the
        // tag.
        if (item.tag.startsWith("mixeschat:")) {
            item.uid = entityPair.first.uid;
            if (item.uid == UserPrefs.getValidUserId() || item.uid == 0)
                item.uid = MsgChatDependInfo.parseMyUid(item.tag);
            FriendEntity friend = UserInfoCache.getFriend("" + item.uid, 0);
            // A missing friend or an empty nickname falls back to an empty entity with nickname
            // "", so friend is not null below.
            if (friend == null || TextUtils.isEmpty(friend.getNickName())) {
                friend = FriendEntity.createEmpty();
                friend.setNickName("");
            }
            item.nickName = friend.getNickName();
            item.avatarUrl = MsgAvatarUtils.getAvatarUrl(friend.getAvatarUrl());
            item.iconRes = R.drawable.eo7;
            item.chatType = 1;
        } else if (item.tag.startsWith("mchat:")) {
            item.uid = MsgChatDependInfo.parseTargetUid(item.tag);
            FriendEntity friend = UserInfoCache.getFriend("" + item.uid, 0);
            if (friend == null || TextUtils.isEmpty(friend.getNickName())) {
                friend = FriendEntity.createEmpty();
                friend.setNickName("");
            }
            item.nickName = friend.getNickName();
            item.avatarUrl = MsgAvatarUtils.getAvatarUrl(friend.getAvatarUrl());
            item.iconRes = R.drawable.eo7;
            item.chatType = 1;
        }

        // A stored tag status below 0 is clamped to 0.
        item.status = MsgSettingDao.getTagStatus(item.tag);

        if (item.status < 0) {
            item.status = 0;
        }
        // With status 1 and unread messages, the count is prefixed to the head text: count 3 and
        // head "hi" give "3hi".
        if (!item.excluded) {
            if (item.status == 1) {
                if (item.count > 0)
                    item.firstMsg = "" + item.count + "" + item.firstMsg;
            }
        }

        //不展示老版本不识别的msg_type的消息
        if (item.msgTypeCode > 0
                && !MsgCenterFilter.isKnownMsgType(item.msgTypeCode)
                && !TextUtils.equals("notification", item.tag)
                && !TextUtils.equals("singlesout", item.tag)) {
            item.firstMsg = "";
        }

        return item;
    }


    /**
     * Returns the "mixeschat:" items that still need a relation lookup. As a side effect it adds
     * the fixed "mchat:" tag items and cached meet relations to meetUsers. Example: messages from
     * A (friend, level 3), B (friend, level 8) and C (no friend entry) leave B and C before cached
     * relations are removed.
     */
    private ArrayList<MessageEntity> collectUnCheckMsgs(List<Pair<MsgEntity, Integer>> list, boolean isNew) {
        ArrayList<RoomUser> friends = UserInfoRelationDao.getFriends(UserPrefs.getValidUserId(), 0);
        ArrayList<MessageEntity> filterFriends = new ArrayList<>();
        ArrayList<MessageEntity> unCheckList = new ArrayList<>();
        for (Pair<MsgEntity, Integer> entityPair : list) {
            MsgEntity entity = entityPair.first;
            if (entity != null && entity.tag.startsWith("mixeschat:")) {
                // isNew decides whether the current user's own messages get count 0.
                MessageEntity messageEntity = buildMsgItem(entityPair, isNew);
                // 过滤 友消息
                for (RoomUser friend : friends) {
                    if (friend.getUserId() == entity.uid) {
                        if (friend.getLevel() != 8) {
                            filterFriends.add(messageEntity);
                        }
                    }
                }
                unCheckList.add(messageEntity);
            } else if (entity != null && entity.tag.equals("mchat:1292686997")) {
                // 偶遇消息
                MessageEntity messageEntitys = buildMsgItem(entityPair, false);
                meetUsers.add(messageEntitys);
            }
        }

        // removeAll relies on MessageEntity.equals; items already in meetUsers and those from
        // friends whose level is not 8 are dropped before cached relations are applied.
        unCheckList.removeAll(meetUsers);
        unCheckList.removeAll(filterFriends);
        filterMeetRelations(unCheckList);

        if (DebugLog.isDebug)
            DebugLog.log("MeetByAccidentMsgHelper", "mUserMsgList " + meetUsers + "\n" +
                    "filterFriends " + filterFriends + "\n" +
                    "unCheckList " + unCheckList);

        return unCheckList;

    }


    /**
     * Builds {status, isNew, pairList if given, err if non-empty} and calls the page function
     * KgWebMobileCall.returnMeetChatList through loadUrl. Callers pass status 0 when there is no
     * valid user and 1 otherwise.
     */
    private void sendResultToWeb(int status, JSONArray list, String errMsg) {
        if (DebugLog.isDebug)
            DebugLog.log("MeetByAccidentMsgHelper", "callBackJson");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("isNew", isNew);
            if (list != null)
                jsonObject.put("pairList", list);
            if (!TextUtils.isEmpty(errMsg)) {
                jsonObject.put("err", errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "javascript:KgWebMobileCall.returnMeetChatList(" + jsonObject.toString() + ")";
        fragment.loadUrl(url);
    }


    /**
     * Supplies pairs of message and unread count; returning null asks for a full reload instead.
     */
    public interface MsgListProvider {
        public List<Pair<MsgEntity, Integer>> getMsgList();
    }


}
