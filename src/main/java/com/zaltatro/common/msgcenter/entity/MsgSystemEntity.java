/*
 * UI model of a system message: display text, title, image and action URLs, plus a jump type and
 * JumpInfo describing where tapping leads. It only holds data on top of MsgEntityBaseForUI and has
 * no logic of its own.
 */
package com.zaltatro.common.msgcenter.entity;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;

import org.json.JSONObject;

public class MsgSystemEntity extends MsgEntityBaseForUI {
    /**
     * Values for jumpType; each picks the kind of page a tap opens.
     */
    public static final int JUMPTYPE_WEBVIEW = 1;
    public static final int JUMPTYPE_CLOUDMUSIC = 2;
    public static final int JUMPTYPE_ALBUM = 3;
    public static final int JUMPTYPE_SINGER = 4;
    public static final int JUMPTYPE_RANK = 5;
    public static final int JUMPTYPE_TYPE = 6;
    public static final int JUMPTYPE_AUDIO = 7;

    public static final int JUMPTYPE_KAN = 8;
    public static final int JUMPTYPE_CHANG = 9;
    public static final int JUMPTYPE_GAME = 10;
    public static final int JUMPTYPE_GROUP = 11; //群
    public static final int JUMPTYPE_HARDWARE = 12;
    public static final int JUMPTYPE_RINGTONE = 13; //彩铃
    public static final int JUMPTYPE_VIPINFO = 14; //付费和vip信息
    public static final int JUMPTYPE_LIANTONG = 15; //联通

    public String content;
    public int jumpType;
    public String title;
    public JumpInfo jumpInfo;
    public String actionUrl;
    public String imageUrl;
    public String extraText;
    public long userId;

    /**
     * Target of a jump: its own type and object id, free-form data and a raw JSON object for extra
     * fields.
     */
    public static class JumpInfo {
        public int type;
        public long objectId;
        public String data;
        public String title;
        public int flag;
        public String iconUrl;
        public JSONObject json;
    }
}
