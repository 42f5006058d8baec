/*
 * Turns message-center JSON into MsgCommentEntity objects and classifies message type numbers.
 * parseCommentEntity reads comment messages field by field, returning early when opt_type is not
 * accepted and marking problems in errorFlags. parseKtvEntity builds an OpusInfo for supported KTV
 * types, and createCommentEntity returns an entity already flagged as a bz_type error. The type
 * checks and isValidEntity sort the shared public arrays in place before each binary search.
 */
package com.zaltatro.android.msgcenter.presenter;

import android.text.TextUtils;

import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.MusicZoneMsgCenterBean;
import com.zaltatro.common.msgcenter.MsgCenterFilter;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.OpusInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgParserHelper {

    /**
     * Every entry of LIKE_TYPES and COMMENT_TYPES also appears here, and those two arrays do not
     * overlap; all three arrays are reordered in place by the is*Type methods.
     */
    public static final int[] SUPPORTED_TYPES = { 601, 603, 604, 605, 607, 617, 619, 615, 618, 623 };
    public static final int[] LIKE_TYPES = { 603, 605, 617, 619 };
    public static final int[] COMMENT_TYPES = { 601, 604, 607, 615, 618, 623 };

    /**
     * These are the accepted values of the code field for isValidEntity; matching is exact and
     * case-sensitive.
     */
    public static final String[] VALID_KEYS = {
            "fc4be23b4e972707f36b8a828a93ba8a",
            "94f1792ced1df89aa68a7939eaf2efca",
            "db3664c219a6e350b00ab08d7f723a79",
            "ca53b96fe5a1d9c22d71c8f522ef7c4f",
            "ca13e713e1fa5d23554a162606b0f721",
            "5e89f46253bd219bb39c08a37d28ce15",
            "137f95631b6c93ca635718c0aaa86845",
            "kugouaccount",
            "kugouaccountlike",
            "5f66f4966c3fc622ac4b8bee77a546fb"};

    /**
     * No JSON is read here: only the base fields are copied and the bz_type bit is set, so
     * hasError on the result returns true.
     */
    public static MsgCommentEntity createCommentEntity(MsgEntity msgEntity) {
        MsgCommentEntity entity = new MsgCommentEntity(msgEntity);
        entity.errorFlags = MsgCommentEntity.ERROR_BZTYPE;
        return entity;
    }

    public static MsgCommentEntity parseCommentEntity(MsgEntity msgEntity, JSONObject jsonObj) throws JSONException {
        MsgCommentEntity entity = new MsgCommentEntity(msgEntity);
        // user_id is optional, so an empty value leaves user_id at 0. A non-numeric value such as
        // "12a" sets the user id error and parsing continues.
        String tempStr = jsonObj.optString("user_id");
        if (!TextUtils.isEmpty(tempStr)) {
            try {
                entity.user_id = Long.parseLong(tempStr);
            } catch (NumberFormatException ne) {
                DebugLog.printException(ne);
                entity.errorFlags = MsgCommentEntity.ERROR_USERID;
            }
        }
        /** 解析兼容性逻辑 */
        if (!MsgCenterFilter.isKnownMsgType(entity.msgtype)) {
            entity.errorFlags = MsgCommentEntity.ERROR_NEW_MSGTYPE;
        }

        entity.userPic = jsonObj.optString("user_pic");
        entity.userName = jsonObj.optString("user_name");
        entity.originContent = jsonObj.optString("origin_content");
        entity.like_title = jsonObj.optString("like_title");
        entity.objectId = jsonObj.optString("object_id");
        entity.objectName = jsonObj.optString("object_name");
        entity.time = jsonObj.optString("time");
        entity.code = jsonObj.optString("code");
        // A missing opt_type defaults to "0", which fails the check below.
        entity.optType = jsonObj.optString("opt_type", "0");
        entity.jumpType = jsonObj.optInt("jumptype", 0);
        entity.titleForNotify = jsonObj.optString("title", "");

        // Integer.decode also accepts forms such as "0x2" or "#2". Only the values 1 or 2 pass,
        // and the accepted value is stored as extraFlag. Anything else, such as "3" or "abc", sets
        // the opt_type error and returns with all fields below still unset.
        try {
            if (Integer.decode(entity.optType) == MsgCommentEntity.COMMENT_TYPE_MUSIC_COMMENT
                    || Integer.decode(entity.optType) == MsgCommentEntity.COMMENT_TYPE_MUSIC_PLAY) {
                entity.setExtraFlag(Integer.decode(entity.optType));
            } else {
                entity.errorFlags = MsgCommentEntity.ERROR_OPTTYPE;
                return entity;
            }
        } catch (NumberFormatException ne) {
            DebugLog.printException(ne);
            entity.errorFlags = MsgCommentEntity.ERROR_OPTTYPE;
            return entity;
        }

        entity.autoPlay = jsonObj.optInt("auto_play");
        entity.privilege = jsonObj.optInt("privilege");
        entity.alert = jsonObj.optString("alert");
        entity.commentId = jsonObj.optString("comment_id");
        entity.mvHash = jsonObj.optString("mvhash");
        entity.replyParams = jsonObj.optString("reply_params", "");
        entity.oneCommentParams = jsonObj.optString("getonecomment_params", "");
        entity.allCommentParams = jsonObj.optString("getallcomment_params", "");
        entity.albumPic = jsonObj.optString("album_pic");
        entity.objectHash = jsonObj.optString("object_hash");
        entity.mixId = jsonObj.optString("mixsongid");
        entity.optExtType = jsonObj.optString("opt_ext_type");
        // Only the value 1 counts as a like reply; a missing key or any other value gives false.
        entity.isLikeReply = jsonObj.optInt("is_like_reply", 0) == 1 ? true : false;
        entity.tid = jsonObj.optString("tid");
        entity.objectPic = jsonObj.optString("object_pic");


        // Jump data comes from open_method.common. If either object is missing, url, title and
        // method stay null and themeType stays 0.
        JSONObject method = jsonObj.optJSONObject("open_method");
        if (method != null) {
            JSONObject common = method.optJSONObject("common");// 拿到的是通用参数
            if (common != null) {
                entity.url = common.optString("url");
                entity.title = common.optString("title");
                entity.method = common.optString("method");
                entity.themeType = common.optInt("theme", 0);
            }
        }

        // For the mcomment2 tag, msginfo becomes a MusicZoneMsgCenterBean; opt_type is already
        // known to be 1 or 2 here, so the repeated check passes whenever msginfo is an object. For
        // other tags, msginfo becomes a DynamicParam built with tid, which is why tid must be read
        // before this block.
        if (jsonObj.has("msginfo")) {
            if ("mcomment2".equals(entity.tag)) {
                if ((Integer.decode(entity.optType) == MsgCommentEntity.COMMENT_TYPE_MUSIC_COMMENT
                        || Integer.decode(entity.optType) == MsgCommentEntity.COMMENT_TYPE_MUSIC_PLAY)
                        && jsonObj.optJSONObject("msginfo") != null)
                    entity.musicZoneBean = MusicZoneMsgCenterBean.parseJson(jsonObj.optJSONObject("msginfo").toString());
            } else {
                JSONObject msginfo = jsonObj.optJSONObject("msginfo");
                if (msginfo != null) {
                    entity.dynamicParam = DynamicParam.parse(msginfo, entity.tid);
                }
            }
        }
        JSONObject buttons_show = jsonObj.optJSONObject("buttons_show");
        if (buttons_show != null) {
            // reply defaults to 1 when buttons_show exists but lacks that key.
            entity.replyButton = buttons_show.optInt("reply", 1);
        }

        entity.notice = jsonObj.optString("notice", "");

        // This check must run last because it needs both code and the url and title read from
        // open_method.
        if (!isValidEntity(entity)) {
            entity.errorFlags = MsgCommentEntity.ERROR_CODE;
        }

        return entity;
    }

    public static boolean isValidEntity(MsgCommentEntity entity) {
        // The shared array is sorted in place on each call because binarySearch needs sorted
        // input. A code that is not listed still passes when both url and title are non-empty.
        Arrays.sort(VALID_KEYS);
        boolean isValid = false;
        if (Arrays.binarySearch(VALID_KEYS, entity.code) >= 0) isValid = true;
        else if(!TextUtils.isEmpty(entity.url) && !TextUtils.isEmpty(entity.title)) {
             isValid = true;
        }

        return isValid;
    }

    /**
     * The array is sorted in place, then binarySearch is run on it; a non-negative index means
     * msgType is listed. For example, 615 is found and 602 is not.
     */
    public static boolean isSupportedType(int msgType) {
        Arrays.sort(SUPPORTED_TYPES);
        return Arrays.binarySearch(SUPPORTED_TYPES, msgType) >= 0;
    }
    public static boolean isCommentType(int msgType) {
        Arrays.sort(COMMENT_TYPES);
        return Arrays.binarySearch(COMMENT_TYPES, msgType) >= 0;
    }
    public static boolean isLikeType(int msgType) {
        Arrays.sort(LIKE_TYPES);
        return Arrays.binarySearch(LIKE_TYPES, msgType) >= 0;
    }

    public static MsgCommentEntity parseKtvEntity(MsgEntity msgEntity, JSONObject jsonObj) throws JSONException {
        // Both checks must pass; otherwise the else branch returns an entity carrying only the
        // base fields and the KTV type error.
        if (isSupportedType(msgEntity.msgtype) && MsgCenterFilter.isKnownMsgType(msgEntity.msgtype)) {
            // Extra logging for type 604 happens only when DebugLog.isDebug is set.
            if (msgEntity.msgtype == 604 && DebugLog.isDebug) {
                DebugLog.log("ravenlog MSGparserHelper", "parserKTV_bztype --- jsonObj:" + jsonObj);
            }
            MsgCommentEntity entity = new MsgCommentEntity(msgEntity);
            // opusInfo and its PlayerInfo are always created and attached, so they are non-null
            // even without playerBase; in that case the player setters are simply skipped.
            OpusInfo opusInfo = new OpusInfo();
            OpusInfo.PlayerInfo playerInfo = new OpusInfo.PlayerInfo();
            opusInfo.setPlayer(playerInfo);
            entity.opusInfo = opusInfo;
            JSONObject player = jsonObj.optJSONObject("playerBase");
            if (player != null) {
                playerInfo.setNickname(player.optString("nickname"));
                playerInfo.setHeadImg(player.optString("headImg"));
                playerInfo.setAuthExplain(player.optString("authExplain"));
                playerInfo.setPlayerId(player.optInt("playerId"));
                playerInfo.setSex(player.optInt("sex"));
                playerInfo.setIsStar(player.optInt("isStar"));
                playerInfo.setIsFx(player.optInt("isFx"));
            }
            opusInfo.setOpusHash(jsonObj.optString("opusHash"));
            // msgtype is read again here from the JSON body, separately from the base message's
            // msgtype.
            opusInfo.setMsgType(jsonObj.optInt("msgtype"));
            opusInfo.setAlert(jsonObj.optString("alert"));
            opusInfo.setOpusName(jsonObj.optString("opusName"));
            opusInfo.setOpusSinger(jsonObj.optString("opusSinger"));
            opusInfo.setOpusId(jsonObj.optLong("opusId"));


            entity.albumPic = jsonObj.optString("album_pic");
            entity.objectHash = jsonObj.optString("object_hash");
            entity.like_title = jsonObj.optString("like_title");

            // Types 619 and 605 read only forwardOpusId. Comment types read the comment id, air
            // time, content and source, plus replycontent for 607 and 623 and forwardOpusId for
            // 618 and 604. The like types 603 and 617 read nothing extra here.
            if (619 == msgEntity.msgtype || 605 == msgEntity.msgtype) {
                opusInfo.setForwardOpusId(jsonObj.optInt("forwardOpusId"));
            } else if (isCommentType(msgEntity.msgtype)) {
                opusInfo.setCommentId(jsonObj.optString("commentId"));
                opusInfo.setAirTime(jsonObj.optInt("airTime"));
                opusInfo.setContent(jsonObj.optString("content"));
                opusInfo.setCommentSource(jsonObj.optInt("commentSource"));

                if (607 == msgEntity.msgtype || 623 == msgEntity.msgtype) {
                    opusInfo.setReplyContent(jsonObj.optString("replycontent"));
                }

                if (618 == msgEntity.msgtype || 604 == msgEntity.msgtype)
                    opusInfo.setForwardOpusId(jsonObj.optInt("forwardOpusId"));
            }

            return entity;
        } else {
            // Unsupported or unknown types copy only the base fields and set the KTV type error,
            // so hasError returns true for them.
            MsgCommentEntity entity = new MsgCommentEntity(msgEntity);
            entity.errorFlags = MsgCommentEntity.ERROR_KTV_MSGTYPE;
            return entity;
        }
    }

}
