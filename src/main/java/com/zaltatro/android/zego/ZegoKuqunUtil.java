/*
 * Builds and parses the string identifiers used for streams and stream users, frames and unframes
 * custom SEI payloads in byte buffers, and assembles JSON command strings from primitives or
 * Bundles. The identifier helpers share one layout: a stream user id "g_<n>_u_<uid>" and a stream
 * id "[m_]s_<userId>_t_<millis>_v_<version>", which the parsers split by finding those markers.
 * All methods are static, and the only shared state is two precompiled patterns. The JSON builders
 * catch their own exceptions and return either an empty string or whatever was built so far.
 */
package com.zaltatro.android.zego;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.datacollect.net.ByteUtil;
import com.zaltatro.common.utils.DebugLog;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZegoKuqunUtil {

    private static Pattern mixStreamIdPattern = Pattern.compile("live/(\\w+)\\?");

    /**
     * 生成流的userID
     */
    public static String generateStreamUserID(int roomId, long uid) {
        // Example: roomId 12 and uid 345 give "g_12_u_345", and parserUserIdFromStreamUserId reads
        // the 345 back.
        return String.format("g_%d_u_%d", roomId, uid);
    }

    /**
     * 生成K歌流的userID
     */
    public static String generateStreamUserIDForKtv(long playerId, long uid) {
        // Uses the same layout as generateStreamUserID, but the first number is a long, so values
        // beyond int range are kept.
        return String.format("g_%d_u_%d",playerId, uid);
    }

    /**
     * 生成流的UserName
     */
    public static String generateStreamUserName(long uid) {
        return String.valueOf(uid);
    }

    /**
     * Entries are tried in list order and the first one the pattern finds wins. A null or empty
     * list, or no match at all, gives an empty string.
     */
    public static String getMixStreamId(List<String> streamList) {
        if (streamList != null && streamList.size() > 0) {
            for (String streamId : streamList) {
                if (!TextUtils.isEmpty(streamId)) {
                    Matcher matcher = mixStreamIdPattern.matcher(streamId);
                    if (matcher.find()) {
                        return matcher.group(1);
                    }
                }
            }
        }
        return("");
    }


    /**
     * 生成流ID
     *
     * @param zegoUserId 流的所属者UserID
     * @param isOwner    是否是主播的流
     */
    public static String generateStreamID(String zegoUserId, boolean isOwner) {
        // For owner id "g_1_u_2" the result is "m_s_g_1_u_2_t_<millis>_v_1"; non-owner ids lack
        // the "m_" prefix. The version part is always 1 here.
        StringBuilder sb = new StringBuilder();
        //主流
        if (isOwner) {
            sb.append("m_");
        }
        sb.append("s_");
        sb.append(zegoUserId);
        sb.append("_t_");
        sb.append(System.currentTimeMillis());
        sb.append("_v_");
        sb.append(1);
        return sb.toString();
    }

    private static Pattern streamVersionPattern = Pattern.compile("_v_(\\d+)");

    /**
     * Returns 0 when there is no "_v_" after the first character, when no digits follow it, or
     * when the digits overflow an int. For example, "s_a_t_5_v_3" gives 3.
     */
    public static int getStreamVersion(String streamId) {
        int ver = 0;
        int index = streamId.indexOf("_v_");
        if (index > 0 && index < streamId.length()) {
            Matcher matcher = streamVersionPattern.matcher(streamId);
            if (matcher.find()) {
                String verString = matcher.group(1);
                try {
                    ver = Integer.parseInt(verString);
                } catch (Exception e) {
                    DebugLog.logException("torahlog", e);
                }
            }
        }
        return ver;
    }

    public static String parserZegoUserIdFromStreamID(String streamId) {
        if (TextUtils.isEmpty(streamId)) {
            return "";
        }
        // The user id is the text between the first "s_" and the first "_t_", so it stops at the
        // first "_t_". For example, "m_s_g_1_u_2_t_9_v_1" gives "g_1_u_2". Missing markers, or a
        // "_t_" before the "s_", give "".
        int sIndex = streamId.indexOf("s_");
        int tIndex = streamId.indexOf("_t_");

        if (tIndex > sIndex && sIndex >= 0) {
            sIndex += 2;
            return streamId.substring(sIndex, tIndex);
        }
        return "";
    }

    public static long parserKugouUserIdFromStreamID(String sterramId) {
        if (TextUtils.isEmpty(sterramId)) {
            return 0;
        }
        // Reads the number between the first "_u_" and the first "_t_", so "m_s_g_1_u_2_t_9_v_1"
        // gives 2. Missing markers, a "_u_" at the very start, or non-numeric text give 0.
        int sIndex = sterramId.indexOf("_u_");
        int tIndex = sterramId.indexOf("_t_");

        if (tIndex > sIndex && sIndex > 0) {
            sIndex += 3;
            String zegoUserId = sterramId.substring(sIndex, tIndex);
            long kugouUserId = 0;
            try {
                kugouUserId = Long.valueOf(zegoUserId);
            } catch (Exception e) {
                DebugLog.logException("kuqun zego", e);
            }
            return kugouUserId;
        }
        return 0;
    }

    public static long parserUserIdFromStreamUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        int sIndex = userId.indexOf("_u_");

        // Takes everything after the first "_u_" as the number, so "g_12_u_345" gives 345. Any
        // trailing text makes parsing fail, and the method returns 0.
        if (sIndex > 0) {
            sIndex += 3;
            String zegoUserId = userId.substring(sIndex);
            long kugouUserId = 0;
            try {
                kugouUserId = Long.valueOf(zegoUserId);
            } catch (Exception e) {
                DebugLog.logException("kuqun zego", e);
            }
            return kugouUserId;
        }
        return 0;
    }


    public static boolean judgeIsOwnerStream(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        // Matches the "m_" prefix that generateStreamID adds for owner streams.
        return targetId.startsWith("m_");
    }

    /**
     * 生成自定义的SEI信息体(由[长度信息]+[1byte NAUL类型]+[1byte sei数据类型]+[Sei数据])
     */
    public static ByteBuffer packageMediaSideInfo(int seiType, byte[] content) {
        // For 10 bytes of content, contentLen is 12 (the NALU byte, the type byte and the content)
        // and the buffer is allocated with 17 bytes. The length header is built from 12, which
        // excludes the header itself.
        int contentLen = 1 + 1 + content.length;
        byte[] lengthHeader = ByteUtil.intToBytes(contentLen);
        int writeSize = contentLen + 5;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(writeSize);
        byteBuffer.put(lengthHeader);

        byteBuffer.put((byte) 0x1F);//NALU type
        // Only the low 8 bits of seiType are kept, so 256 is written as 0.
        byteBuffer.put((byte) (seiType & 0xff));
        // The buffer is returned with its position after the content, not flipped, so a reader has
        // to flip or rewind it before reading.
        byteBuffer.put(content);

        if(DebugLog.isDebugEnabled()){

            DebugLog.logDebug("zegolyric","sendMetaDataForZego---type:"+seiType +" content:"+new String(content));
        }
        return byteBuffer;
    }

    /**
     * 解析SEI数据体
     */
    public static byte[] parseMediaSideInfo(ByteBuffer buffer, int len) {
        // Consumes len bytes in total: a 4-byte int, the NALU byte, then len - 5 bytes. The first
        // of those bytes is the SEI type, and the returned array keeps it. A len below 5 makes the
        // array size negative and throws.
        byte[] content = new byte[len - 3 - 1 - 1];

        // getInt uses the buffer's byte order, which is big-endian unless the caller changed it;
        // the value read is only logged.
        int _len = buffer.getInt();
        byte nalyType = buffer.get();
        buffer.get(content);

        if (DebugLog.isDebugEnabled()) {
            byte[] _content = new byte[content.length - 1];
            System.arraycopy(content, 1, _content, 0, content.length - 1);
            String contentValue = new String(_content);
            DebugLog.logDebug("zhaoliu ", "len:" + _len + " NALU type:" + (nalyType & 0xff) + " kuqun type:" + (content[0] & 0xff) + " data:" + contentValue);
        }


        return content;
    }


    /**
     * Joins the two parts with a dash, so "2" and "1" give "2-1".
     */
    public static String getSeatRuleCommand(String spec_rule, String status) {
        return spec_rule + "-" + status;
    }

    /**
     * spec_rule is stored under "live_seat" and status under "link_sing_seat". A failing put
     * leaves a partial object rather than an empty string.
     */
    public static String getSeatRuleCommand(int cmd, String spec_rule, int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd);
            jsonObject.put("live_seat", spec_rule);
            jsonObject.put("link_sing_seat", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * type is left out when negative. With agree set, pingMuStatus goes under "live_seat" and
     * spec_rule under "link_sing_seat"; otherwise only the error text is added. For example, cmd
     * 5, type -1, agree true, 1, 2 give cmd 5, live_seat 1, link_sing_seat 2 and agree 1.
     */
    public static String getLinkAgreeCmd(int cmd, int type, int pingMuStatus, int spec_rule, boolean agree, String error) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd);
            if (type >= 0) {
                jsonObject.put("type", type);
            }
            if (agree) {
                jsonObject.put("live_seat", pingMuStatus);
                jsonObject.put("link_sing_seat", spec_rule);
            } else {
                jsonObject.put("errorMsg", error);
            }
            jsonObject.put("agree", agree ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String generateCmd(int cmd) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Bundle.getInt gives 0 for a missing key, so an absent "type" takes the type 0 branch with
     * both seats. Type 1 or 2 adds only live_seat, and any other type yields an empty string.
     */
    public static String getApplyAutoOnLinkCmd(int cmd, Bundle bundle) {
        int type = bundle.getInt("type");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", cmd);
            jsonObject.put("type", type);
            if (type == 0) {
                jsonObject.put("live_seat", bundle.getInt("live_seat"));
                jsonObject.put("link_sing_seat", bundle.getInt("link_sing_seat"));
                return jsonObject.toString();
            } else if (type == 1 || type == 2) {
                jsonObject.put("live_seat", bundle.getInt("live_seat"));
                return jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getNotifyLinkUserCmd(int cmd, Bundle bundle) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", cmd);
            JSONObject info = new JSONObject();
            long targetUser = bundle.getLong("applyUser");
            int type = bundle.getInt("applyType");
            // applyType 1 or 2 maps to type 1, with the user under "applyUser" and the original
            // value as "isApply". Type 3 maps to type 2, with the user under "userId". Any other
            // value leaves out "type" and sends an empty info object.
            switch (type) {
                case 1:
                case 2:
                    jsonObject.put("type", 1);
                    info.put("applyUser", targetUser);
                    info.put("isApply", type);
                    break;
                case 3:
                    jsonObject.put("type", 2);
                    info.put("userId", targetUser);
                    break;
            }
            jsonObject.put("info", info);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getManageLinkCmd(int cmd, Bundle bundle) {
        int event = bundle.getInt("event");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", cmd);
            jsonObject.put("event", event);
            jsonObject.put("eventVal", bundle.getInt("eventVal"));
            jsonObject.put("operatorId", bundle.getLong("operatorId"));
            // Event 1 adds the target user, and events 2 and 3 add a count; other events send only
            // the four base keys. Missing Bundle keys read as 0.
            if (event == 1) {
                jsonObject.put("userId", bundle.getLong("targetUser"));
            } else if (event == 2 || event == 3) {
                jsonObject.put("num", bundle.getInt("num"));
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getResponseErrorCmd(int cmd, Bundle bundle) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", cmd);
            jsonObject.put("event", bundle.getInt("event"));
            jsonObject.put("eventVal", bundle.getInt("eventVal"));
            // A missing "errorMsg" reads as null, and JSONObject.put with a null value drops the
            // key.
            jsonObject.put("errorMsg", bundle.getString("errorMsg"));
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Bundle getAcceptLinkApplyData(long userId, int liveSeat, int linkSingSeat, boolean isOldUser, int type) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putInt("live_seat", liveSeat);
        bundle.putInt("link_sing_seat", linkSingSeat);
        bundle.putBoolean("isOldUser", isOldUser);
        // isAgree is always true in the Bundle built here.
        bundle.putBoolean("isAgree", true);
        bundle.putInt("type", type);
        return bundle;
    }

    /**
     * Maps roomId to streamId, so a later entry with the same roomId replaces an earlier one. A
     * missing streamId becomes "" through optString. A missing roomId throws from getString, which
     * ends the loop with the entries read so far. Text that is not a JSON array gives an empty
     * map.
     */
    public static Map<String, String> praseOtherRoomStreams(String streamStr) {
        Map<String, String> result = new HashMap<>(2);

        try {
            JSONArray jsonArray = new JSONArray(streamStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String streamId = jsonObject.optString("streamId");
                String roomId = jsonObject.getString("roomId");
                result.put(roomId, streamId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int safeLongToInt(long value) {
        // Out-of-range values become 0 rather than being truncated: 3000000000L gives 0, where a
        // plain cast would give -1294967296.
        if(value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE){
            return (int) value;
        }
        return 0;
    }
}
