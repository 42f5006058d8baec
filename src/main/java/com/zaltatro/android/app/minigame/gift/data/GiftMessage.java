/*
 * Holds one gift event for the mini game: parse fills the core fields from a JSON message, and the
 * setters below fill the display fields (sender, amounts, effect, combo) that the gift queue
 * reads. Several getters read a different field than their name suggests, so check the body before
 * relying on a getter. GiftTransferState wraps an instance, and a renderer reads it once, setting
 * handled through markHandled. copy clones only the parsed fields plus seatNumText and
 * receiverType; every other field starts at its default in the copy.
 */
package com.zaltatro.android.app.minigame.gift.data;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessage extends MsgEntity {
    private long userId;
    private int groupId;
    private int type;
    private String imageUrl;
    private String nickname;
    private int nums;
    private int giftId;
    private String giftName;
    private String giftImage;
    private int seatNum;
    private boolean showAnimation;
    /**
     * Backs getSeatNum and setSeatNum, while parse fills seatNum instead. A freshly parsed message
     * therefore reports seat 0 until setSeatNum is called.
     */
    private int seatNumOverride;
    private boolean finalFlag;
    private String receiverId;
    private String receiverName;
    private int receiverType;
    /**
     * Filled from r_type by parse. getReceiverType reads receiverType instead, and only
     * setReceiverType and copy set that field.
     */
    private int receiverTypeRaw;
    /**
     * Holds the raw gift_coins value divided by 100, as set by setGiftCoins.
     */
    private float giftCoins;
    /**
     * Backs getGroupId; parse writes groupId, not this field, so getGroupId stays 0 after parsing
     * until setGroupIdOverride is called.
     */
    private int groupIdOverride;
    /**
     * In the code shown, only copy assigns this field, and getSeatNumValue returns it.
     */
    private String seatNumText;
    /** The account id of the user the gift is shown for. */
    private long kugouId;
    /** That user's avatar url. */
    private String userImg;
    /** The sender's shown name. */
    private String senderName;
    /** How many of the gift were sent. */
    private int amount;
    /** The amount shown on the animation. */
    private int displayAmount;
    /** The current user's id, as text. */
    private String userIdText;
    /** Where the gift comes from: 1 a record of the gift box. */
    private int sourceType;
    /** Position in the sender's queue; -1 for a gift pushed by message. */
    private int index;
    /** The game the gift was sent in. */
    private int gameId;
    /** The sender's account id; 0 when unknown. */
    private long senderId;
    /** The sender's avatar url. */
    private String avatarUrl;
    /** The gift's icon url. */
    private String giftIconUrl;
    /** True for a gift that arrived as a pushed message. */
    private boolean fromMessage;
    /** 0 a normal gift, 1 a special one. */
    private int giftType;
    /** The gift's price in coins. */
    private int giftPrice;
    /** The send state of a gift shown before the server echoes it: 0 sent from here. */
    private int status;
    /** The effect the gift plays, and its kind. */
    private int effectId;
    private int effectType;
    /** How many were sent in one combo. */
    private int comboCount;
    /** True for a gift the current user sent from this device. */
    private boolean fromLocal;
    /** Set once the gift was taken for display, so it is shown once. */
    private boolean handled;

    public int getSeatNum() {
        return seatNumOverride;
    }

    public void setSeatNum(int seatNum) {
        seatNumOverride = seatNum;
    }

    public int getGroupId() {
        return groupIdOverride;
    }

    public void setGroupIdOverride(int groupId) {
        groupIdOverride = groupId;
    }

    @Override
    public String toJson() {
        return null;
    }

    public boolean isFinalFlag() {
        return finalFlag;
    }

    public void setFinalFlag(boolean finalFlag) {
        this.finalFlag = finalFlag;
    }

    /**
     * Returns receiverId, so under this name callers get the r_userid value that parse or
     * setReceiverId stored.
     */
    public String getImageUrl() {
        return receiverId;
    }

    public void setReceiverId(String r_userid) {
        this.receiverId = r_userid;
    }


    /**
     * Returns giftName, meaning the parsed gift_name or the value from setGiftName.
     */
    public String getNickname() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
    
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userid) {
        this.userId = userid;
    }

    /**
     * Returns groupId, the parsed groupid. The gift_id value is read through getGiftIdOld.
     */
    public int getGiftId() {
        return groupId;
    }


    /**
     * Returns imageUrl, the parsed imgurl or the value from setImageUrl. The formatted gift_img
     * value is held in giftImage.
     */
    public String getGiftImage() {
        return imageUrl;
    }

    public void setImageUrl(String imgurl) {
        this.imageUrl = imgurl;
    }

    /**
     * Returns nickname, the parsed nickname or the value from setNickname.
     */
    public String getGiftName() {
        return nickname;
    }

    public void setNickname(String nickName) {
        this.nickname = nickName;
    }

    public int getNums(){
        return nums;
    }

    public void setNums(int nums){
        this.nums = nums;
    }

    @Override
    public void parse(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Each opt call falls back on a missing key: -1 for msgtype, 0 for other numbers, and
            // an empty string for text. A malformed string throws from the JSONObject constructor
            // before any field is assigned, so the message keeps its earlier values.
            msgType = jsonObject.optInt("msgtype", -1);
            userId = jsonObject.optLong("userid");
            groupId = jsonObject.optInt("groupid");
            type = jsonObject.optInt("type");
            imageUrl = jsonObject.optString("imgurl");
            nickname = jsonObject.optString("nickname");
            nums = jsonObject.optInt("nums");
            giftId = jsonObject.optInt("gift_id");
            giftName = jsonObject.optString("gift_name");
            // The empty default passes "" rather than null to ImageUrlUtil when gift_img is
            // absent.
            giftImage = ImageUrlUtil.formatImageUrl(jsonObject.optString("gift_img", ""));

            // A missing is_show_animation defaults to 1, so animation is on unless the message
            // sends another value.
            showAnimation = 1 == jsonObject.optInt("is_show_animation", 1);
            seatNum = jsonObject.optInt("seatnum");
            receiverId = jsonObject.optString("r_userid");
            receiverName = jsonObject.optString("r_name");
            receiverTypeRaw = jsonObject.optInt("r_type");
            // Goes through the setter so the value is divided by 100; for example, gift_coins 250
            // is stored as 2.5f.
            setGiftCoins(jsonObject.optInt("gift_coins"));
            jsonObject.optJSONObject("extras");

        } catch (JSONException e) {
            DebugLog.e(e);
        }

    }

    public int getGiftIdOld() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }


    /**
     * Returns giftImage, the formatted gift_img URL, not the receiver's name.
     */
    public String getReceiverNameValue() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public void setGiftCoins(int giftCoins) {
        // Uses float division, so an odd raw value keeps its cents: 199 becomes 1.99f rather than
        // 1.
        this.giftCoins = giftCoins / 100f;
    }


    public String getSeatNumValue() {
        return seatNumText;
    }


    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    public boolean isShowAnimation() {
        return showAnimation;
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    /**
     * Returns null for null input. Only the fields assigned below are carried over, so the copy's
     * override fields, display fields, finalFlag, showAnimation and handled keep their defaults;
     * for example, the copy's getSeatNum returns 0.
     */
    public static GiftMessage copy(GiftMessage giftMessage) {
        if (giftMessage == null) {
            return null;
        }
        GiftMessage newMsg = new GiftMessage();
        newMsg.setMsgType(giftMessage.msgType);
        newMsg.setUserId(giftMessage.userId);
        newMsg.groupId = giftMessage.groupId;
        newMsg.type = giftMessage.type;
        newMsg.setImageUrl(giftMessage.imageUrl);
        newMsg.setNickname(giftMessage.nickname);
        newMsg.setNums(giftMessage.nums);
        newMsg.setGiftId(giftMessage.giftId);
        newMsg.setGiftName(giftMessage.giftName);
        newMsg.setGiftImage(giftMessage.giftImage);
        newMsg.seatNum = giftMessage.seatNum;
        newMsg.setReceiverId(giftMessage.receiverId);
        newMsg.setReceiverName(giftMessage.receiverName);
        newMsg.receiverTypeRaw = giftMessage.receiverTypeRaw;
        // Copied directly rather than through setGiftCoins, because that setter divides by 100 and
        // would shrink an already converted value a second time.
        newMsg.giftCoins = giftMessage.giftCoins;
        newMsg.seatNumText = giftMessage.seatNumText;
        newMsg.setReceiverType(giftMessage.receiverType);
        return newMsg;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }


    public long getKugouId() {
        return kugouId;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDisplayAmount() {
        return displayAmount;
    }

    public void setDisplayAmount(int displayAmount) {
        this.displayAmount = displayAmount;
    }

    public String getUserIdText() {
        return userIdText;
    }

    public void setUserIdText(String userIdText) {
        this.userIdText = userIdText;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGiftIconUrl() {
        return giftIconUrl;
    }

    public void setGiftIconUrl(String giftIconUrl) {
        this.giftIconUrl = giftIconUrl;
    }

    public boolean isFromMessage() {
        return fromMessage;
    }

    public void setFromMessage(boolean fromMessage) {
        this.fromMessage = fromMessage;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public int getComboCount() {
        return comboCount;
    }

    public void setComboCount(int comboCount) {
        this.comboCount = comboCount;
    }

    public boolean isFromLocal() {
        return fromLocal;
    }

    public void setFromLocal(boolean fromLocal) {
        this.fromLocal = fromLocal;
    }

    /** A gift the user sent from here is played at once, without waiting for the gift frame. */
    public boolean isImmediate() {
        return fromLocal;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * One way: no method resets the flag, so once a message is marked, GiftTransferState.isValid
     * stays false for it.
     */
    public void markHandled() {
        handled = true;
    }
}
