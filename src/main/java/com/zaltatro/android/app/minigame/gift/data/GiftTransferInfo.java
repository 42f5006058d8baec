/*
 * Carries a gift's display data through a Builder. The Builder sets identity, type, count and name
 * fields in a few grouped calls, and build passes them to the private constructor. copy and clone
 * give a field-by-field duplicate made by Object.clone. Apart from setHit and setExtraFlag,
 * instances cannot be changed after building.
 */
package com.zaltatro.android.app.minigame.gift.data;

public class GiftTransferInfo implements Cloneable {

    private String giftName;
    private String nickname;
    private String sendName;
    private String imageUrl;
    private String giftImage;
    private int extraFlag;
    private boolean sendFlag;
    private boolean hitFlag;
    private boolean continuousHit;
    private long transferTime;
    private int giftType;
    private int sendType;
    private int giftId;
    private int giftTypeCode;
    private int receiveCount;
    private int giftSupport;
    private int effectId;
    private int effectType;

    /**
     * Takes every Builder field. extraFlag, effectId and effectType are not on the Builder, so
     * they start at 0 here, and only extraFlag has a setter.
     */
    private GiftTransferInfo(Builder builder) {
        hitFlag = builder.hitFlag;
        imageUrl = builder.imageUrl;
        nickname = builder.nickname;
        continuousHit = builder.continuousHit;
        transferTime = builder.transferTime;
        giftType = builder.giftType;
        giftId = builder.giftId;
        giftName = builder.giftName;
        giftImage = builder.giftImage;
        giftTypeCode = builder.giftTypeCode;
        sendFlag = builder.sendFlag;
        sendType = builder.sendType;
        sendName = builder.sendName;
        giftSupport = builder.giftSupport;
        receiveCount = builder.receiveCount;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Prints only giftId, giftName, continuousHit and giftSupport, using the labels written here.
     */
    @Override
    public String toString() {
        return "KuqunGiftTransferInfo{" +
                "giftId=" + giftId +
                ", giftName='" + giftName + '\'' +
                ", isContiHit=" + continuousHit +
                ", giftSuprt=" + giftSupport +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Object.clone succeeds because the class implements Cloneable. The copy shares the String
     * references and copies the primitive fields. If the exception is still caught, the method
     * returns this same instance.
     */
    public GiftTransferInfo copy() {
        try {
            return (GiftTransferInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this;
    }

    public boolean isHit() {
        return hitFlag;
    }

    public void setHit(boolean hit) {
        hitFlag = hit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public int getGiftTypeCode() {
        return giftTypeCode;
    }

    public String getGiftNameValue() {
        return giftName;
    }

    /** The gift's animation effect: its id and type, as the gift message that shows it carries them. */
    public int getEffectId() {
        return effectId;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    public static class Builder {
        private boolean hitFlag;
        private boolean sendFlag;
        private String imageUrl;
        private String nickname;
        private String sendName;
        private long transferTime;
        private boolean continuousHit;
        private int giftType;
        private int sendType;
        private int giftId;
        private String giftName;
        private String giftImage;
        private int giftTypeCode;
        private int receiveCount;
        private int giftSupport;

        /**
         * Despite the parameter names, imageUrl is stored as giftImage and nickName as giftName,
         * alongside giftId.
         */
        public Builder setUserInfo(int giftIdVal,
                                   String imageUrl, String nickName) {
            giftId = giftIdVal;
            giftImage = imageUrl;
            giftName = nickName;
            return this;
        }

        /**
         * Sets giftType, giftTypeCode and receiveCount together.
         */
        public Builder setCounts(int type, int code, int receiveCt) {
            giftType = type;
            giftTypeCode = code;
            receiveCount = receiveCt;
            return this;
        }

        /**
         * Fills the imageUrl and nickname fields that getImageUrl and getNickname return.
         */
        public Builder setNames(String imgUrl, String nick) {
            imageUrl = imgUrl;
            nickname = nick;
            return this;
        }

        public GiftTransferInfo build() {
            return new GiftTransferInfo(this);
        }
    }

}
