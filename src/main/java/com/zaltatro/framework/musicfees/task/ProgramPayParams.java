/*
 * Holds the purchase parameters for a program album or episode and converts them to and from a
 * JSON string keyed by the COLUMN_ constants. Setters return the same instance, so calls can be
 * chained after newInstance(). toJson writes every field and lets an attached PurchaseDetail
 * supply the page counts, price and special tag. fromJson reads the same keys back into the
 * existing object, so a round trip carries feeInfo's values as plain price and specialTag, while
 * feeInfo itself is never written. Query methods derive free-to-play and album-paid status from
 * price, type and needAlbumBuy.
 */
package com.zaltatro.framework.musicfees.task;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramPayParams {
    private static final String COLUMN_ALBUM_ID = "albumId";
    private static final String COLUMN_ALBUM_IMG = "albumImg";
    private static final String COLUMN_ALBUM_NAME = "albumName";
    private static final String COLUMN_CUR_ID = "currentId";
    private static final String COLUMN_CUR_NUM = "currentNum";
    private static final String COLUMN_DISPLAY_NAME = "displayname";
    private static final String COLUMN_ESTIMATE_TOTAL = "estimateTotal";
    /**
     * Key under which extraData is written by toJson and read back by fromJson.
     */
    private static final String COLUMN_FO = "fo";
    private static final String COLUMN_NEED_ALBUM_BUY = "needAlbumBuy";
    private static final String COLUMN_NO_VALID_FUNNEL_HASH = "noValidFunnelHash";
    private static final String COLUMN_PRICE = "price";
    private static final String COLUMN_SONGS_TOTAL = "songsTotal";
    private static final String COLUMN_SPECIAL_TAG = "specialTag";
    private static final String COLUMN_SUPPORTTICKET = "supportTicket";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_VIP_FREE = "isVipFree";
    private static final String COLUMN_FEE_TYPE = "feeType";
    private static final String COLUMN_FEE_SOURCE_ID = "feeSourceId";
    private static final String COLUMN_CURRENT_HASH = "currentHash";
    private String albumName;
    private int albumId;
    private String albumImg;
    private boolean supportTicket;
    private int songsTotal;
    private int estimateTotal;
    private int currentNum;
    private long currentId;
    private int price;
    private int specialTag;
    private PurchaseDetail feeInfo;
    /**
     * Defaults to true for a new instance, but fromJson sets it to false when the key is absent,
     * because optBoolean falls back to false.
     */
    private boolean isVipFree = true;

    private int feeType; //计费类型
    private int feeSourceId = 0;

    public ProgramPayParams setFeeSourceId(int feeSourceId) {
        this.feeSourceId = feeSourceId;
        return this;
    }

    public int getFeeSourceId() {
        return feeSourceId;
    }

    public boolean isNoValidFunnelHash() {
        return noValidFunnelHash;
    }

    public ProgramPayParams setNoValidFunnelHash(boolean noValidFunnelHash) {
        this.noValidFunnelHash = noValidFunnelHash;
        return this;
    }

    private int type;
    private boolean noValidFunnelHash = false;
    /**
     * Starts as an empty string; fromJson replaces it with the "fo" value, which is also empty
     * when that key is missing.
     */
    private String extraData = "";
    private String displayName;
    private boolean needAlbumBuy;
    private String currentHash;

    public boolean isSupportTicket() {
        return supportTicket;
    }

    public ProgramPayParams setSupportTicket(boolean supportTicket) {
        this.supportTicket = supportTicket;
        return this;
    }

    public boolean isVipFree() {
        return isVipFree;
    }

    /**
     * Free only when VIP-free and the price is zero or below; for example, isVipFree true with
     * price 0 gives true, and with price 100 gives false.
     */
    public boolean isFreeToPlay() {
        return isVipFree() && price <= 0;
    }

    public ProgramPayParams setVipFree(boolean vipFree) {
        isVipFree = vipFree;
        return this;
    }

    public ProgramPayParams setFeeType(int feeType) {
        this.feeType = feeType;
        return this;
    }

    public ProgramPayParams setAlbumName(String albumName) {
        this.albumName = albumName;
        return this;
    }

    public ProgramPayParams setAlbumId(int albumId) {
        this.albumId = albumId;
        return this;
    }

    public ProgramPayParams setAlbumImg(String albumImg) {
        this.albumImg = albumImg;
        return this;
    }

    public ProgramPayParams setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ProgramPayParams setSongsTotal(int songsTotal) {
        this.songsTotal = songsTotal;
        return this;
    }

    public ProgramPayParams setEstimateTotal(int estimateTotal) {
        this.estimateTotal = estimateTotal;
        return this;
    }

    public ProgramPayParams setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
        return this;
    }

    public ProgramPayParams setCurrentId(long currentId) {
        this.currentId = currentId;
        return this;
    }

    public ProgramPayParams setCurrentHash(String currentHash) {
        this.currentHash = currentHash;
        return this;
    }

    public ProgramPayParams setNeedAlbumBuy(boolean needAlbumBuy) {
        this.needAlbumBuy = needAlbumBuy;
        return this;
    }

    public ProgramPayParams setType(int type) {
        this.type = type;
        return this;
    }

    public ProgramPayParams setFeeInfo(PurchaseDetail feeInfo) {
        this.feeInfo = feeInfo;
        return this;
    }

    public ProgramPayParams setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getAlbumName() {
        return albumName;
    }


    /**
     * Null or empty input returns null and leaves every field untouched; any other input returns
     * this same instance.
     */
    public ProgramPayParams fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Only this constructor can throw JSONException; if it does, no field changes and the
            // instance is still returned. After it succeeds, the opt calls fill each missing key
            // with 0, false or an empty string, overwriting any earlier value.
            JSONObject objJson = new JSONObject(json);
            this.type = objJson.optInt(COLUMN_TYPE);
            this.feeType = objJson.optInt(COLUMN_FEE_TYPE);
            this.albumName = objJson.optString(COLUMN_ALBUM_NAME);
            this.albumId = objJson.optInt(COLUMN_ALBUM_ID);
            this.albumImg = objJson.optString(COLUMN_ALBUM_IMG);
            this.displayName = objJson.optString(COLUMN_DISPLAY_NAME);
            this.supportTicket = objJson.optBoolean(COLUMN_SUPPORTTICKET);
            this.isVipFree = objJson.optBoolean(COLUMN_VIP_FREE);
            this.songsTotal = objJson.optInt(COLUMN_SONGS_TOTAL);
            this.estimateTotal = objJson.optInt(COLUMN_ESTIMATE_TOTAL);
            this.currentNum = objJson.optInt(COLUMN_CUR_NUM);
            this.currentId = objJson.optLong(COLUMN_CUR_ID);
            this.feeSourceId = objJson.optInt(COLUMN_FEE_SOURCE_ID);
            this.noValidFunnelHash = objJson.optBoolean(COLUMN_NO_VALID_FUNNEL_HASH);
            this.currentHash = objJson.optString(COLUMN_CURRENT_HASH);
            // The flag travels as an integer and only 1 means true, so 2 or a missing key both
            // give false.
            this.needAlbumBuy = objJson.optInt(COLUMN_NEED_ALBUM_BUY) == 1;
            this.price = objJson.optInt(COLUMN_PRICE);
            this.specialTag = objJson.optInt(COLUMN_SPECIAL_TAG);
            this.extraData = objJson.optString(COLUMN_FO);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return this;
    }


    public static ProgramPayParams newInstance() {
        return new ProgramPayParams();
    }

    public String toJson() {
        JSONObject objJson = new JSONObject();
        // Mutates the object: when songsTotal is not positive and feeInfo is set, both songsTotal
        // and estimateTotal take feeInfo's book page count, so later getters and a second toJson
        // see those values.
        if (songsTotal <= 0 && feeInfo != null) {
            songsTotal = feeInfo.getBookPage();
            estimateTotal = feeInfo.getBookPage();
        }
        try {
            objJson.put(COLUMN_TYPE, type);
            objJson.put(COLUMN_FEE_TYPE, feeType);
            // An empty album name is written as a fixed default label, while the field itself
            // stays empty.
            objJson.put(COLUMN_ALBUM_NAME, TextUtils.isEmpty(albumName) ? "我的默认" : albumName);
            objJson.put(COLUMN_ALBUM_ID, albumId);
            objJson.put(COLUMN_ALBUM_IMG, albumImg);
            objJson.put(COLUMN_DISPLAY_NAME, displayName);
            objJson.put(COLUMN_SUPPORTTICKET, supportTicket);
            objJson.put(COLUMN_VIP_FREE, isVipFree);
            objJson.put(COLUMN_SONGS_TOTAL, songsTotal);
            objJson.put(COLUMN_ESTIMATE_TOTAL, estimateTotal);
            objJson.put(COLUMN_CUR_NUM, currentNum);
            objJson.put(COLUMN_CUR_ID, currentId);
            objJson.put(COLUMN_FEE_SOURCE_ID, feeSourceId);
            objJson.put(COLUMN_NO_VALID_FUNNEL_HASH, noValidFunnelHash);
            objJson.put(COLUMN_CURRENT_HASH, currentHash);
            objJson.put(COLUMN_NEED_ALBUM_BUY, needAlbumBuy ? 1 : 0);
            objJson.put(COLUMN_PRICE, price);
            objJson.put(COLUMN_SPECIAL_TAG, specialTag);
            objJson.put(COLUMN_FO, extraData);
            // Written after the plain fields, so feeInfo's book price and book state replace price
            // and specialTag in the JSON. For example, price 0 with a book price of 200 serializes
            // as price 200, and fromJson then sets price to 200.
            if (feeInfo != null) {
                objJson.put(COLUMN_PRICE, feeInfo.getBookPrice());
                objJson.put(COLUMN_SPECIAL_TAG, feeInfo.getBookState());
            }
        } catch (JSONException e) {
            // When a put fails, the keys written before it are kept and the partial object is
            // still returned as a string.
            DebugLog.printException(e);
        }
        if (DebugLog.isDebug)
            DebugLog.logDebug("ProgramPayParams", objJson.toString());
        return objJson.toString();
    }


    public int getAlbumId() {
        return albumId;
    }

    public ProgramPayParams setPrice(int price) {
        this.price = price;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public long getCurrentId() {
        return currentId;
    }

    public int getPrice() {
        return price;
    }

    public boolean isAlbumPaid() {
        // Type 2 with needAlbumBuy false counts as paid; type 2 with needAlbumBuy true, or any
        // other type, does not.
        return type == 2 && !needAlbumBuy;
    }

    public boolean isNeedAlbumBuy() {
        return needAlbumBuy;
    }

    public String getCurrentHash() {
        return currentHash;
    }
}
