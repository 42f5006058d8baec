/*
 * Holds one horn message and keeps two raw JSON strings in step with parsed views of them. Setting
 * the jump or extra string parses it into a JumpBean or PushSource through setJumpObject or
 * setExtraObject, and these then rewrite the string from the parsed object. Parse errors are
 * printed and swallowed, so the earlier parsed view stays in place.
 */
package com.zaltatro.android.ksplugin.horn;

import android.text.TextUtils;

import org.json.JSONObject;

public class OnlineHornBean {
    private long id;
    private int msgType;
    private int pushType;
    private String icon;
    private String content;
    private long startTime;
    private long endTime;
    private String extraJson;
    private String jumpJson;
    private int showedStatus;
    private long queryUserId;
    private PushSource pushSource;
    private JumpBean jumpBean;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getJumpJson() {
        return jumpJson;
    }

    public void setJumpJson(String jumpJson) {
        // The raw string is stored first; on success setJumpObject replaces it with the
        // JSONObject's own serialization, so its whitespace can change. On null, empty or invalid
        // text the raw value stays and jumpBean keeps its previous value.
        this.jumpJson = jumpJson;
        parseJumpJson(this);
    }

    public void setJumpObject(JSONObject jsonObject) {
        // A null object leaves both jumpJson and jumpBean untouched.
        if (jsonObject != null) {
            this.jumpJson = jsonObject.toString();
            JumpBean jumpBean = new JumpBean();
            try {
                // Missing keys fall back to type 0, an empty title and null params, so an object
                // with none of the three keys still yields a JumpBean.
                jumpBean.type = jsonObject.optInt("type", 0);
                jumpBean.title = jsonObject.optString("title");
                jumpBean.params = jsonObject.optJSONObject("params");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The new bean replaces the old one even if the try block was cut short, keeping
            // whatever fields were set before the exception.
            this.jumpBean = jumpBean;
        }
    }

    public JumpBean getJumpBean() {
        return jumpBean;
    }

    public void setQueryUserId(long queryUserId) {
        this.queryUserId = queryUserId;
    }

    public int getShowedStatus() {
        return showedStatus;
    }

    public void setShowedStatus(int showedStatus) {
        this.showedStatus = showedStatus;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        // Same flow as setJumpJson: the text is parsed into a PushSource and rewritten by
        // setExtraObject, and empty or invalid text leaves pushSource as it was.
        this.extraJson = extraJson;
        parseExtraJson(this);
    }

    public void setExtraObject(JSONObject json) {
        if (json != null) {
            this.extraJson = json.toString();
            PushSource pushSource = new PushSource();
            try {
                // msgPushFrom falls back to 0 when the key is missing or cannot be read as a
                // number.
                pushSource.msgPushFrom = json.optInt("msgPushFrom", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.pushSource = pushSource;
        }
    }

    public PushSource getPushSource() {
        return pushSource;
    }

    private static void parseExtraJson(OnlineHornBean onlineHornBean) {
        if (onlineHornBean != null && !TextUtils.isEmpty(onlineHornBean.getExtraJson())) {
            try {
                onlineHornBean.setExtraObject(new JSONObject(onlineHornBean.getExtraJson()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void parseJumpJson(OnlineHornBean onlineHornBean) {
        if (onlineHornBean != null && !TextUtils.isEmpty(onlineHornBean.getJumpJson())) {
            try {
                onlineHornBean.setJumpObject(new JSONObject(onlineHornBean.getJumpJson()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // Leaves out pushSource and jumpBean; their content shows only through the raw extra and
        // jump strings.
        return "OnlineHornBean{" +
                "id=" + id +
                ", msgtype=" + msgType +
                ", pushtype=" + pushType +
                ", icon='" + icon + '\'' +
                ", content='" + content + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", extraJsonStr='" + extraJson + '\'' +
                ", jumpJsonStr='" + jumpJson + '\'' +
                ", showedStatus=" + showedStatus +
                ", queryUserID=" + queryUserId +
                '}';
    }

    public static class PushSource {
        //消息推送来源
        private int msgPushFrom;

        public int getMsgPushFrom() {
            return msgPushFrom;
        }
    }

    public static class JumpBean {
        private int type;
        private String title;
        private JSONObject params;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public JSONObject getParams() {
            // Returns a fresh empty object when none was parsed, so callers never get null;
            // changes to that fresh object are not kept in the bean.
            if (params == null) {
                return new JSONObject();
            }
            return params;
        }

        @Override
        public String toString() {
            return "JumpBean{" +
                    "type=" + type +
                    ", title='" + title + '\'' +
                    ", params=" + params +
                    '}';
        }
    }
}
