/*
 * Turns one raw chat message carrying a gift into app-level events. handleGiftMessage parses the
 * JSON body into a GiftMsgEntity using the chat manager's Gson, then compares the sender and
 * receiver ids with the current user id. A gift from this user is tagged as outgoing and posted as
 * a GiftSendEvent. A gift to this user gets the chat avatar and is posted as a GiftRecordEvent. In
 * both cases ChatMsgListManager.onGiftMsg sees the entity first, and toGiftData builds the
 * GiftMessage that each event carries.
 */
package com.zaltatro.android.app.minigame.gift;

import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.RawMsgEntity;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.event.GiftRecordEvent;
import com.zaltatro.android.app.minigame.gift.event.GiftSendEvent;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

import de.greenrobot.event.EventBus;

public class GiftMsgHandler {
    public static void handleGiftMessage(RawMsgEntity rawMsgEntity) {
        String adStr = rawMsgEntity.getMessage();
        GiftMsgEntity giftMsgEntity = ChatMsgListManager.getInstance().getGson().fromJson(adStr, GiftMsgEntity.class);
        String from_kugouid = giftMsgEntity.getFrom_kugouid();
        String to_kugouid = giftMsgEntity.getTo_kugouid();
        // The user id is turned into a string so it can be compared with the string ids from the
        // JSON. TextUtils.equals treats two nulls as equal and does not throw. A message where
        // neither id matches falls through both branches and is dropped.
        String userId = String.valueOf(UserPrefs.getValidUserId());
        // The sender check runs first, so a gift whose sender and receiver are both this user is
        // handled only as outgoing.
        if (TextUtils.equals(from_kugouid, userId)) {
            //本人赠送礼物
            giftMsgEntity.setSendToMe(false);
            // For an outgoing gift, the target is the receiver and "my" id is the sender. No
            // avatar is set here, so the GiftMessage carries whatever avatarUrl came in the JSON.
            giftMsgEntity.setTargetUserId(to_kugouid);
            giftMsgEntity.setMyUserId(from_kugouid);
            ChatMsgListManager.getInstance().onGiftMsg(giftMsgEntity);
            GiftSendEvent resultEvent = new GiftSendEvent(toGiftData(giftMsgEntity));
            EventBus.getDefault().post(resultEvent);
        } else if (TextUtils.equals(to_kugouid, userId)){
            //他人赠送礼物
            giftMsgEntity.setSendToMe(true);
            // The avatar is set before onGiftMsg and toGiftData run, so both see it.
            giftMsgEntity.setAvatarUrl(ChatMsgListManager.getInstance().getAvatarUrl());
            giftMsgEntity.setMyUserId(to_kugouid);
            giftMsgEntity.setTargetUserId(from_kugouid);
            ChatMsgListManager.getInstance().onGiftMsg(giftMsgEntity);
            postReceivedGift(giftMsgEntity);
        }
    }


    private static void postReceivedGift(GiftMsgEntity giftMsgEntity) {
        GiftRecordEvent recordEvent = new GiftRecordEvent(toGiftData(giftMsgEntity));
        EventBus.getDefault().post(recordEvent);
    }
    /**
     * Copies the entity into a GiftMessage marked as coming from a message, with index -1. The
     * amount fills both amount and displayAmount, and the icon URL goes through
     * ImageUrlUtil.formatImageUrl.
     */
    private static GiftMessage toGiftData(GiftMsgEntity giftMsgEntity) {
        GiftMessage message = new GiftMessage();
        message.setIndex(-1);
        message.setGameId(giftMsgEntity.getGame_id());

        // The sender id is parsed only when present, so an empty id leaves the GiftMessage
        // default. A non-numeric id makes Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(giftMsgEntity.getFrom_kugouid())) {
            message.setSenderId(Long.parseLong(giftMsgEntity.getFrom_kugouid()));
        }

        message.setAvatarUrl(giftMsgEntity.getAvatarUrl());
        message.setSenderName(giftMsgEntity.getFrom_user_name());
        message.setReceiverName(giftMsgEntity.getTo_user_name());
        // The long gift_id is narrowed to int by the cast.
        message.setGiftId((int) giftMsgEntity.getGift_id());
        message.setGiftIconUrl(ImageUrlUtil.formatImageUrl(giftMsgEntity.getIconurl()));
        message.setAmount(giftMsgEntity.getAmount());
        message.setReceiverId(giftMsgEntity.getTo_kugouid());
        message.setGiftName(giftMsgEntity.getGift_name());
        message.setDisplayAmount(giftMsgEntity.getAmount());
        message.setFromMessage(true);
        // A normal value equal to "1" yields gift type 0 and any other value yields 1; for
        // example, "0" gives 1.
        if (giftMsgEntity.getNormal().equals("1")){
            message.setGiftType(0);
        }else {
            message.setGiftType(1);
        }

        return message;
    }

    /**
     * Gson target for the gift JSON. Under Gson's default field naming, the snake_case fields map
     * directly to JSON keys. myUserId, targetUserId and isSendToMe are set locally by
     * handleGiftMessage, which may also overwrite avatarUrl.
     */
    public static class GiftMsgEntity implements INoProguard{
        private int game_id;//游戏id
        private String from_user_name;//赠送人昵称
        private String to_user_name;//接收人昵称
        private int amount;//礼物数量
        private String gift_name;//礼物名
        private String avatarUrl;//赠送人头像
        private String myUserId;//自己id
        private String targetUserId;//对方id
        private boolean isSendToMe;//是否是赠送给自己礼物
        private String iconurl;
        private long gift_id;
        private String to_kugouid;
        private String normal;
        private String from_kugouid;

        public int getGame_id() {
            return game_id;
        }

        public void setGame_id(int game_id) {
            this.game_id = game_id;
        }

        public String getFrom_user_name() {
            return from_user_name;
        }

        public void setFrom_user_name(String from_user_name) {
            this.from_user_name = from_user_name;
        }

        public String getTo_user_name() {
            return to_user_name;
        }

        public void setTo_user_name(String to_user_name) {
            this.to_user_name = to_user_name;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getMyUserId() {
            return myUserId;
        }

        public void setMyUserId(String myUserId) {
            this.myUserId = myUserId;
        }

        public boolean isSendToMe() {
            return isSendToMe;
        }

        public void setSendToMe(boolean sendToMe) {
            isSendToMe = sendToMe;
        }

        public String getTargetUserId() {
            return targetUserId;
        }

        public void setTargetUserId(String targetUserId) {
            this.targetUserId = targetUserId;
        }

        public String getIconurl() {
            return iconurl;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public long getGift_id() {
            return gift_id;
        }

        public void setGift_id(long gift_id) {
            this.gift_id = gift_id;
        }

        public String getTo_kugouid() {
            return to_kugouid;
        }

        public void setTo_kugouid(String to_kugouid) {
            this.to_kugouid = to_kugouid;
        }

        public String getNormal() {
            return normal;
        }

        public void setNormal(String normal) {
            this.normal = normal;
        }

        public String getFrom_kugouid() {
            return from_kugouid;
        }

        public void setFrom_kugouid(String from_kugouid) {
            this.from_kugouid = from_kugouid;
        }
    }

}
