package com.zaltatro.android.app.minigame.gift.data;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filled from JSON by parse(). toJson() returns null, so this message is never serialised back.
 */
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
    private int seatNumOverride;
    private boolean finalFlag;
    private String receiverId;
    private String receiverName;
    private int receiverType;
    private int receiverTypeRaw;
    private float giftCoins;
    private int groupIdOverride;
    private String seatNumText;

    /**
     * Reads and writes seatNumOverride. The "seatnum" value from parse() is stored in seatNum,
     * which no getter here returns.
     */
    public int getSeatNum() {
        return seatNumOverride;
    }

    public void setSeatNum(int seatNum) {
        seatNumOverride = seatNum;
    }

    /**
     * Returns groupIdOverride, which only setGroupIdOverride sets. The parsed "groupid" is
     * returned by getGiftId().
     */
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
     * Returns receiverId, which is "r_userid".
     */
    public String getImageUrl() {
        return receiverId;
    }

    public void setReceiverId(String r_userid) {
        this.receiverId = r_userid;
    }


    /**
     * Returns giftName, which is "gift_name". GiftTransferState.getGiftName() relies on this.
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
     * Returns groupId, which is "groupid". The parsed "gift_id" comes from getGiftIdOld().
     */
    public int getGiftId() {
        return groupId;
    }


    public String getGiftImage() {
        return imageUrl;
    }

    public void setImageUrl(String imgurl) {
        this.imageUrl = imgurl;
    }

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

    /**
     * Only the JSONObject constructor can throw, and it runs before any field is assigned, so
     * malformed input leaves every field unchanged. Keys that are absent give 0 or "", except
     * msgtype, which gives -1.
     */
    @Override
    public void parse(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            msgType = jsonObject.optInt("msgtype", -1);
            userId = jsonObject.optLong("userid");
            groupId = jsonObject.optInt("groupid");
            type = jsonObject.optInt("type");
            imageUrl = jsonObject.optString("imgurl");
            nickname = jsonObject.optString("nickname");
            nums = jsonObject.optInt("nums");
            giftId = jsonObject.optInt("gift_id");
            giftName = jsonObject.optString("gift_name");
            giftImage = ImageUrlUtil.formatImageUrl(jsonObject.optString("gift_img", ""));

            // An absent key counts as 1, so animation is shown by default.
            showAnimation = 1 == jsonObject.optInt("is_show_animation", 1);
            seatNum = jsonObject.optInt("seatnum");
            receiverId = jsonObject.optString("r_userid");
            receiverName = jsonObject.optString("r_name");
            // "r_type" fills receiverTypeRaw only. receiverType is set only by setReceiverType and
            // copy.
            receiverTypeRaw = jsonObject.optInt("r_type");
            // The value arrives in hundredths and is divided on store, e.g. 250 becomes 2.5f.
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
     * Returns giftImage, which is the formatted "gift_img".
     */
    public String getReceiverNameValue() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public void setGiftCoins(int giftCoins) {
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
     * null returns null. showAnimation, finalFlag, seatNumOverride and groupIdOverride are not
     * copied, so showAnimation ends up false in the copy. giftCoins is assigned directly, not
     * through setGiftCoins, so it is not divided by 100 a second time.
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
        newMsg.giftCoins = giftMessage.giftCoins;
        newMsg.seatNumText = giftMessage.seatNumText;
        newMsg.setReceiverType(giftMessage.receiverType);
        return newMsg;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

}
