/*
 * Groups the push messages addressed to one user id and can build that grouping from a JSON object
 * through fromJson. fromType is set only through its setter and is never read from JSON.
 */
package com.zaltatro.common.push.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMessage {
    private int fromType;
    private long uid;
    private List<PushMessage> messages;

    /**
     * Leaves uid and fromType at 0 and messages null, so getMessages returns null until
     * setMessages is called.
     */
    public UserMessage() {

    }

    public UserMessage(long uid, List<PushMessage> messages) {
        this.uid = uid;
        this.messages = messages;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setMessages(List<PushMessage> messages) {
        this.messages = messages;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<PushMessage> getMessages() {
        return messages;
    }

    public long getUid() {
        return uid;
    }

    /**
     * A missing or unparseable uid becomes -1, and a missing messages array yields an empty list,
     * never null. For example, {"uid":5,"messages":[{"id":"a","m":"x"},3]} gives uid 5 and one
     * message with send number a, an empty module and body x. The non-object entry 3 is skipped.
     */
    public static UserMessage fromJson(JSONObject jsonObject){
        // 用户id
        long uid = jsonObject.optLong("uid",-1);

        List<PushMessage> pushMessageList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("messages");
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject pushMessageItem = jsonArray.optJSONObject(j);
                if (pushMessageItem != null) {
                    // The JSON key id holds the send number, md the module and m the body; any
                    // missing key becomes an empty string.
                    String sendNumber = pushMessageItem.optString("id", "");
                    String module = pushMessageItem.optString("md","");
                    String messageObject = pushMessageItem.optString("m","");
                    pushMessageList.add(new PushMessage(module, messageObject, sendNumber));
                }
            }
        }

        return new UserMessage(uid,pushMessageList);
    }

    @Override
    public String toString() {
        return "UserMessage{" +
                "fromType=" + fromType +
                ", uid=" + uid +
                ", messages=" + messages +
                '}';
    }
}
