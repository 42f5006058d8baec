package com.zaltatro.common.database.game;

import com.zaltatro.android.app.minigame.gift.GiftMsgHandler;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.RawMsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a game centre gift message that the message centre intercepts (extras of type 1) into
 * the game chat's store instead: the payload's extras, with the top-level icon url copied in,
 * goes on as message type 10, as the game pages hand on gift messages, and the gift handler
 * files it in the conversation with the other player.
 */
public class GameMsgDao {

    public static void saveMsg(MsgEntity entity) {
        if (entity == null || entity.message == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(entity.message);
            JSONObject extras = json.optJSONObject("extras");
            if (extras == null || extras.optInt("type") != 1) {
                return;
            }
            extras.put("iconurl", json.optString("iconurl"));
            RawMsgEntity raw = new RawMsgEntity();
            raw.setMsgType(10);
            raw.setMessage(extras.toString());
            raw.setUid(entity.uid);
            GiftMsgHandler.handleGiftMessage(raw);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }
}
