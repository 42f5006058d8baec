/*
 * Holds one message-center record and builds it either from a server JSON object or as a local
 * placeholder. While building, it computes a showType bitmask that the canShow methods read back.
 * buildFromJson may drop a message because of its platform, a business switch or its tag. It fills
 * fields from the outer object and its nested message object, then derives showType through
 * determineShowType, which asks MsgCenterFilter. Records sort by msgid and pass between components
 * as Parcelables, and the unread count rides on the entity itself through fromUnreadPair and
 * toUnreadPair.
 */
package com.zaltatro.common.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.entity.base.BaseKeyEntity;
import com.zaltatro.common.msgcenter.MsgCenterFilter;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息记录
 *
 */
public class MsgEntity extends BaseKeyEntity implements Comparable<MsgEntity>, Parcelable {

    public MsgEntity() {
        super();
    }

    @Override
    public int compareTo(MsgEntity another) {
        // Orders by msgid ascending; signum folds the long difference into -1, 0 or 1 so it fits
        // the int that compareTo returns.
        return Long.signum(this.msgid - another.msgid);
    }

    /**
     * 服务端对应字段
     */
    public long uid;
    public String tag;
    public long msgid;
    public String message;
    public int msgtype;
    public long addtime;
    public long myuid;
    public long lastmsgid;
    public int norep;

    /**
     * -1 means no push type; buildFromJson keeps -1 when the message object has no pushtype.
     */
    public int pushtype = -1;

    public static final String KEY_IS_ORIGINAL = "isOriginal";
    public static final String KEY_ORIGINAL_SZIE = "originalSize";
    public static final String KEY_LOC_PATH = "locPath";
    public static final String KEY_SER_PATH = "url";

    public boolean oldMsg = false;

    public boolean isLast;

    public int arep;

    /**
     * 服务端返回的组id
     */
    public int groupId;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_YUNYIN = 1;
    public static final int TYPE_OPERATE = 2;
    public static final int TYPE_YUNYIN_USR_SPEC = 3;
    public static final int TYPE_SHOW_ONLY = 4;
    public static final int TYPE_FX_FOLLOW = 5;
    public static final int TYPE_MYSELF_READ = 6;
    public static final int TYPE_ALREADY_READ = 7;
    public static final int TYPE_KTV_CONTACTS_MERGED = 8;

    /**
     * buildFromJson overwrites this with optInt("type"), which gives 0 (TYPE_NORMAL) when the key
     * is absent.
     */
    public int type = TYPE_NORMAL;
    public int mark; // 标记位，1:游客消息

    /**
     * 发送状态
     */
    public int sendState = SEND_STATE_NULL;
    /**
     * States for sendState, which starts at SEND_STATE_NULL; neither builder changes it.
     */
    public static final int SEND_STATE_NULL = 0;
    public static final int SEND_STATE_PRE = 1;
    public static final int SEND_STATE_DONE = 2;
    public static final int SEND_STATE_FAIL = 3;

    public boolean isDelete = false;

    public boolean isMsgDone = false;

    /** 按位的超限标记 */
    private int sdk_exceeded;

    /** 标星 */
    private int star_status;

    public int mode;

    /**
     * Prefixes the type number, e.g. msgtype 12 gives "gfm:12".
     */
    public static String makeGfmTag(int msgtype) {
        return "gfm:" + msgtype;
    }

    /**
     * Values of the "md" field; buildFromJson gates only watch, play and sing, so md "listen" or
     * any other value passes through.
     */
    private static final String MD_KAN = "watch";
    private static final String MD_GAME = "play";
    private static final String MD_KTV = "sing";
    private static final String MD_LISTEN = "listen";

    public static final int MSG_TYPE_ARTIST_MOBILE_ONLINE_NOTICE = 306;// 手机版明星上线通知
    public static final int MSG_TYPE_ARTIST_PC_ONLINE_NOTICE = 302;// Pc版明星上线通知
    public static final int MSG_TYPE_KAN_FOLLOW_ANCHORS_ONLINE_NUM = -5; // 直播关注的明星上线人数
    public static final int MSG_TYPE_KAIBO_PUSH = -4; // 开播通知
    public static final int MSG_TYPE_SYSTEM_UNREAD_BREAK_CON = -3;
    public static final int MSG_TYPE_SYSTEM_LOG_INOUT = -2; // 登入登出
    public static final int MSG_TYPE_SYSTEM_OFFLINE = -1; // 离线

    /**
     * True for both operation kinds, though buildFromJson clears myuid only for TYPE_YUNYIN.
     */
    public boolean isTypeYunyinKind() {
        return this.type == TYPE_YUNYIN || this.type == TYPE_YUNYIN_USR_SPEC;
    }

    /**
     * Not filled by buildFromJson; it is set through fromUnreadPair and carried through the
     * Parcel.
     */
    private int unreadCount;

    public static MsgEntity fromUnreadPair(MsgEntity m, int unreadCount) {
        // Mutates and returns the same instance, so every holder of m sees the new count; m must
        // not be null.
        m.unreadCount = unreadCount;
        return m;
    }

    public boolean isVisitorMsg() {
        return mark == 1;
    }

    public Pair<MsgEntity, Integer> toUnreadPair() {
        return new Pair<>(this, unreadCount);
    }

    /**
     * A set bit hides the message from that place, so showType 0 shows it everywhere.
     */
    public static final int SHOW_TYPE_MASK_NO_MSG_CENTER = 0x1;
    public static final int SHOW_TYPE_MASK_NO_NOTIFY = 0x2;
    public static final int SHOW_TYPE_MASK_NO_MSG_CENTER_READ = 0x4;

    public int showType;

    /**
     * 消息中心是否可显示
     */
    public boolean canShowMsgCenter() {
        // E.g. showType 3 makes this and canShowNotify false while canShowMsgCenterRead stays
        // true.
        return (showType & SHOW_TYPE_MASK_NO_MSG_CENTER) == 0;
    }

    public boolean canShowNotify() {
        return (showType & SHOW_TYPE_MASK_NO_NOTIFY) == 0;
    }

    public boolean canShowMsgCenterRead() {
        return (showType & SHOW_TYPE_MASK_NO_MSG_CENTER_READ) == 0;
    }

    /**
     * Starts at 0 and ORs in a hide bit for each place MsgCenterFilter rejects; msgJson is the
     * message string and is parsed only for msgtype 106 or 152.
     */
    private static int determineShowType(String tag, int msgtype, int type, String msgJson, long myuid, long uid) {
        int showType = 0;
        if (type == MsgEntity.TYPE_OPERATE) {// 运营消息
            // Operation messages skip the filter and the tag: they are hidden from the center and
            // from notifications but still shown in the read list.
            showType = MsgEntity.SHOW_TYPE_MASK_NO_MSG_CENTER | MsgEntity.SHOW_TYPE_MASK_NO_NOTIFY;
        } else if (tag != null) {
            // 只保留tag第一个冒号之前的前缀，比如 xx:yy 取为 xx:
            if (tag.contains(":")) {
                String[] split = tag.split(":");
                tag = split[0] + ":";
            }
            if (!MsgCenterFilter.canMsgCenterShow(tag, msgtype, type, myuid,
                    uid)) {
                // Plain assignment matches |= here because showType is still 0 at this point.
                showType = MsgEntity.SHOW_TYPE_MASK_NO_MSG_CENTER;
            }
            if (!MsgCenterFilter.canMsgCenterReadShow(tag, msgtype, type,
                    myuid, uid)) {
                showType |= MsgEntity.SHOW_TYPE_MASK_NO_MSG_CENTER_READ;
            }

            if (!MsgCenterFilter.canNotifyShow(msgtype, type, myuid, uid)) {
                showType |= MsgEntity.SHOW_TYPE_MASK_NO_NOTIFY;
            }
            // FxChat消息不弹通知
            if (MsgCenterFilter.isFxChatMsg(tag)) {
                showType |= MsgEntity.SHOW_TYPE_MASK_NO_NOTIFY;
            }
        }

        if (msgtype == 106 || msgtype == 152) {
            JSONObject jSchat;
            try {
                jSchat = new JSONObject(msgJson);
                long fromUserId = jSchat.getLong("userid");

                if (fromUserId != myuid) {// 把消息隐藏
                    // Replaces the mask built above with TYPE_ALREADY_READ, whose value 7 sets all
                    // three mask bits, hiding the message from the center, notifications and the
                    // read list.
                    showType = TYPE_ALREADY_READ;
                }
            } catch (JSONException e) {
                // On bad JSON or a missing userid the mask computed above is kept.
                DebugLog.logException(e);
            }
        }

        return showType;
    }

    /**
     * Returns null when the message is filtered out, and throws JSONException when "message" is
     * missing or not an object; isLast is stored as given.
     */
    public static MsgEntity buildFromJson(JSONObject jSonMsg, long myuid, boolean isLast) throws JSONException {
        String os = jSonMsg.optString("platform");
        // An empty or absent platform is accepted; only a non-empty value other than "android"
        // drops the message.
        if (!TextUtils.isEmpty(os)) {
            if (!os.equals("android")) {
                return null;
            }
        }

        // 各业务消息开关
        String md = jSonMsg.optString("md");
        if (!TextUtils.isEmpty(md)) {
            if (MD_KAN.equals(md)) {
                // Each switch defaults to false, so a switch that is not present also drops the
                // message.
                if (!CommonStats.getInstance().getBoolean(
                        20001, false)) {
                    return null;
                }
            } else if (MD_GAME.equals(md)) {
                if (!CommonStats.getInstance().getBoolean(
                        40001, false)) {
                    return null;
                }
            } else if (MD_KTV.equals(md)) {
                if (!CommonStats.getInstance()
                        .getBoolean(30001,
                                false)) {
                    return null;
                }
            }
        }

        MsgEntity newMsg = new MsgEntity();

        newMsg.isLast = isLast;
        newMsg.mark = jSonMsg.optInt("mark", 0);
        newMsg.addtime = jSonMsg.optInt("addtime");
        newMsg.tag = jSonMsg.optString("tag");
        newMsg.uid = jSonMsg.optLong("uid");
        newMsg.type = jSonMsg.optInt("type");

        try {
            // If msgid fails to parse, lastmsgid is never assigned and both stay 0; absent keys
            // parse as "0".
            newMsg.msgid = Long.valueOf(jSonMsg.optString("msgid", "0"));
            newMsg.lastmsgid = Long.valueOf(jSonMsg.optString("lastmsgid", "0"));
        } catch (NumberFormatException e) {
            DebugLog.logException(e);
        }
        newMsg.arep = jSonMsg.optInt("arep", 0);

        // The nested object is stored as its string form, which determineShowType parses again.
        JSONObject msgJson = jSonMsg.getJSONObject("message");
        newMsg.message = msgJson.toString();
        newMsg.msgtype = msgJson.optInt("msgtype");
        newMsg.mode = msgJson.optInt("mode");
        newMsg.groupId = msgJson.optInt("groupid", 0);
        newMsg.pushtype = msgJson.optInt("pushtype", -1);

        /*超限标记*/
        newMsg.sdk_exceeded = msgJson.optInt("sdk_exceeded");

        // 标星标识
        newMsg.star_status = msgJson.optInt("star_status");

        // TYPE_YUNYIN records are stored with myuid 0, but determineShowType still receives the
        // caller's myuid.
        if (newMsg.type != TYPE_YUNYIN) {
            newMsg.myuid = myuid;
        } else {
            newMsg.myuid = 0;
        }
        // The tag is rewritten before the known-name check, so the rewritten tag is the one that
        // must be known.
        if ("___CHAT:FANS___".equals(newMsg.tag)) {
            newMsg.tag = MsgTagHelper
                    .buildMixChatTag(myuid, newMsg.uid);
        }

        if (!MsgCenterFilter.isKnownMsgName(newMsg.tag)) {
            return null;
        }

        newMsg.showType = determineShowType(newMsg.tag, newMsg.msgtype, newMsg.type, newMsg.message, myuid, newMsg.uid);
        return newMsg;


    }

    /**
     * 构建一条不弹通知的消息
     */
    public static MsgEntity buildEmptyMsg(String tag, long myuid, long addtime, int msgtype, long uid, String message) {
        // Null or empty tag gives null. The record gets msgid 0 and type TYPE_NORMAL, and only the
        // notification bit is set, so it still shows in the message center.
        if (TextUtils.isEmpty(tag)) return null;
        MsgEntity newMsg = new MsgEntity();
        newMsg.addtime = addtime;
        newMsg.tag = tag;
        newMsg.msgid = 0;
        newMsg.message = message;
        newMsg.msgtype = msgtype;
        newMsg.myuid = myuid;
        newMsg.uid = uid;
        newMsg.showType = MsgEntity.SHOW_TYPE_MASK_NO_NOTIFY;
        return newMsg;
    }

    /**
     * Must read fields in exactly the order and width writeToParcel writes them; any change to one
     * needs the same change to the other.
     */
    private MsgEntity(Parcel in) {
        uid = in.readLong();
        tag = in.readString();
        msgid = in.readLong();
        message = in.readString();
        msgtype = in.readInt();
        addtime = in.readLong();
        myuid = in.readLong();
        isLast = in.readInt() == 1;
        unreadCount = in.readInt();
        type = in.readInt();
        sendState = in.readInt();
        isDelete = in.readInt() != 0;
        isMsgDone = in.readInt() != 0;
        showType = in.readInt();
        mark = in.readInt();
        mode = in.readInt();
        groupId = in.readInt();
        pushtype = in.readInt();
        oldMsg = in.readInt() != 0;
        arep = in.readInt();
        delTag = in.readString();
        sdk_exceeded = in.readInt();
        star_status = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(tag);
        dest.writeLong(msgid);
        dest.writeString(message);
        dest.writeInt(msgtype);
        dest.writeLong(addtime);
        dest.writeLong(myuid);
        dest.writeInt(isLast ? 1 : 0);
        dest.writeInt(unreadCount);
        dest.writeInt(type);
        dest.writeInt(sendState);
        dest.writeInt(isDelete ? 1 : 0);
        dest.writeInt(isMsgDone ? 1 : 0);
        dest.writeInt(showType);
        dest.writeInt(mark);
        dest.writeInt(mode);
        dest.writeInt(groupId);
        dest.writeInt(pushtype);
        dest.writeInt(oldMsg ? 1 : 0);
        dest.writeInt(arep);
        dest.writeString(delTag);
        dest.writeInt(sdk_exceeded);
        dest.writeInt(star_status);
    }

    /**
     * Parcelable factory; createFromParcel goes through the private Parcel constructor.
     */
    public static final Creator<MsgEntity> CREATOR = new Creator<MsgEntity>() {
        public MsgEntity createFromParcel(Parcel in) {
            return new MsgEntity(in);
        }

        public MsgEntity[] newArray(int size) {
            return new MsgEntity[size];
        }
    };

    /**
     * 返回是否是公众号消息
     */
    public static boolean isOfficalMsg(String tag) {
        if (TextUtils.isEmpty(tag)) return false;

        // Null or empty tags return false; otherwise only the "mchat:" prefix counts.
        return tag.startsWith("mchat:");
    }


    @Override
    public String toString() {
        return "MsgEntity{" + "uid=" + uid + ", tag='" + tag + '\''
                + ", msgid=" + msgid + ", message='" + message + '\''
                + ", msgtype=" + msgtype + ", myuid=" + myuid + ", isLast="
                + isLast + ", type=" + type + ", sendState=" + sendState
                + ", isDelete=" + isDelete + ", unreadCount=" + unreadCount
                + ", isMsgDone=" + isMsgDone + ", showType=" + showType
                + ", mark=" + mark + ", addtime=" + addtime + '}';
    }

    /**
     * Starts empty; neither builder sets it, but it travels in the Parcel.
     */
    public String delTag = "";

    @Override
    public String getKey() {
        // Returns the inherited key field, which this class never assigns.
        return key;
    }

    public boolean isOPExceeded(){
        // sdk_exceeded holds one bit per flag (0x1, 0x2, 0x4, 0x8); a negative value makes every
        // check false. E.g. 5 makes isOPExceeded and isHWExceeded true and the other two false.
        return sdk_exceeded >= 0 && (sdk_exceeded & 0x1) > 0;
    }

    public boolean isVVExceeded(){
        return sdk_exceeded >= 0 && (sdk_exceeded & 0x2) > 0;
    }

    public boolean isHWExceeded(){
        return sdk_exceeded >= 0 && (sdk_exceeded & 0x4) > 0;
    }

    public boolean isMIExceeded(){
        return sdk_exceeded >= 0 && (sdk_exceeded & 0x8) > 0;
    }

    /**
     * 是否是标星消息
     */
    public boolean isStarMsg(){
        // Only the exact value 1 from "star_status" marks a starred message; absent gives 0.
        return star_status == 1;
    }

}
