/*
 * Parses a gift notification from one message-center entry, all inside the constructor, and
 * exposes the results through read-only getters. Only messages accepted by
 * MsgTypeUtils.isMchatMessage are read. The outer JSON body carries an extras string, which is
 * itself parsed as a second JSON object holding the gift fields. Display fields such as alert,
 * content, the image URLs and the desc list come from the outer object, and only when the gift
 * type is 1. Any JSONException is logged and swallowed, so callers may get an object whose fields
 * are only partly filled.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.entity;

import android.text.TextUtils;

import com.zaltatro.android.msgcenter.helper.MsgTypeUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 游戏中心礼物消息
 */
public class GiftMsgParser {

    private long time;
    private long fromKugouId;
    private String fromUserName;
    private long toKugouId;
    private String giftName;
    private String iconUrl;
    private String imgUrl;
    private int normal;
    private int amount;
    private int type = 0;
    private String alert;
    private String content;
    private List<String> descList;
    private long msgId;
    private String extras;

    /**
     * 从消息中心的消息解析收礼相关数据
     */
    public GiftMsgParser(com.zaltatro.common.msgcenter.entity.MsgEntity message) {
        if (MsgTypeUtils.isMchatMessage(message)) {
            String data = message.message;
            // msgId is taken before any JSON parsing, so it is kept even when the body later fails
            // to parse.
            msgId = message.msgid;
            try {
                JSONObject jsonObject = new JSONObject(data);
                extras = jsonObject.optString("extras");
                // optString returns an empty string when the key is absent, so a message without
                // extras is treated as having no gift payload.
                if (TextUtils.isEmpty(extras)) {
                    type = 0;
                } else {
                    JSONObject gift = new JSONObject(extras);
                    // getInt, getString and getLong throw if a key is missing or not convertible,
                    // and fields set before the throw stay set. For example, extras with type 1
                    // and amount 3 but no normal leaves type 1 and amount 3, while giftName stays
                    // null.
                    type = gift.getInt("type");//礼物类型，仅 1 继续解析
                    amount = gift.getInt("amount");//送礼数量
                    normal = gift.getInt("normal");
                    fromKugouId = gift.optLong("from_kugouid");//送礼人ID
                    fromUserName = gift.optString("from_user_name");//送礼人昵称
                    toKugouId = gift.optLong("to_kugouid");//被送礼物的人 ID
                    giftName = gift.getString("gift_name");//礼物名称
                    time = gift.getLong("time");
                    // For any other type, only the fields read from extras are filled; alert,
                    // content, the URLs and descList stay null.
                    switch (type) {
                        case 1:
                            alert = jsonObject.optString("alert");
                            content = jsonObject.optString("content");
                            iconUrl = jsonObject.optString("iconurl");//礼物图标
                            imgUrl = jsonObject.optString("imgurl");//礼物大图
                            parseDesc(jsonObject);
                            TextUtils.isEmpty(jsonObject.optString("jump"));
                            break;
                    }
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
    }

    /**
     * Builds descList from the outer "desc" array, turning each element into text with
     * String.valueOf, so 5 becomes "5" and a JSON null becomes "null". If "desc" exists but is not
     * an array, the list is already created when getJSONArray throws, so it stays empty and the
     * constructor's catch handles the exception.
     */
    private void parseDesc(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("desc")) {
            descList = new ArrayList<>();
            JSONArray descArray = jsonObject.getJSONArray("desc");
            if (descArray != null) {
                for (int i = 0; i < descArray.length(); i++) {
                    Object o = descArray.get(i);
                    descList.add(String.valueOf(o));
                }
            }
        }
    }

    /**
     * 礼物数量
     */
    public int getAmount() {
        return amount;
    }

    /**
     * 礼物名称
     */
    public String getGiftName() {
        return giftName;
    }

    /**
     * 送礼人昵称
     */
    public String getFromUserName() {
        return fromUserName;
    }

    /**
     * 送礼人id
     */
    public long getFromKugouId() {
        return fromKugouId;
    }

    /**
     * 消息id
     */
    public long getMsgId() {
        return msgId;
    }

    /**
     * 礼物类型，无 extras 时为 0
     */
    public int getType() {
        // Also 0 for non-mchat messages, or when parsing fails before the type key is read.
        return type;
    }

    /**
     * 礼物中的图标地址
     */
    public String getIconUrl() {
        return iconUrl;
    }
}
