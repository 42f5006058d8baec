/*
 * Static helpers that turn a chat target (ChatMsgInfo) and one kind of payload into a message
 * string, pass it to MsgCenterManager.sendMsg, and then record a follow-trace event for the room.
 * Most senders also drive one APM event through ApmManager. reportSendPara starts the event with a
 * type code. When an input check fails, reportSendStat adds te, fs and position, and
 * reportSendResult(false) closes the event. When the check passes, the sender only marks
 * delay_start and leaves the event open. Resending an existing UI entity and the two URL-based
 * result reports use the same APM helpers.
 */
package com.zaltatro.android.app.msgchat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.chat.ChatCCVideoData;
import com.zaltatro.android.app.chat.ChatSegueData;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.bean.ChatMsgInfo;
import com.zaltatro.android.app.msgchat.content.FileMsg;
import com.zaltatro.android.app.msgchat.content.ImageMsg;
import com.zaltatro.android.app.msgchat.content.OpusShareMsg;
import com.zaltatro.android.app.msgchat.content.ShareCardMsg;
import com.zaltatro.android.app.msgchat.content.SharePlaylistMsg;
import com.zaltatro.android.app.msgchat.content.SongMsg;
import com.zaltatro.android.app.msgchat.content.TextMsg;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.msgchat.utils.MsgEntityUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.kuqun.kuqunchat.KuqunMessage;
import com.zaltatro.android.kuqun.kuqunchat.location.LocationResult;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.msgcenter.protocol.UploadAuthorizationProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.FollowTraceHelper;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.ktv.android.song.entity.SongEntity;

import java.util.List;

public class ChatMsgSender {

    /**
     * Para "1" is recorded before the check. A null or empty text then gets the stat fields and a
     * false result, which ends the event, and nothing is sent.
     */
    public static void sendText(ChatMsgInfo info, String text) {
        ChatMsgSender.reportSendPara("40121", "1");//文字
        if (TextUtils.isEmpty(text)) {
            ChatMsgSender.reportSendStat("40121", "E4", "1001", "02");
            ChatMsgSender.reportSendResult("40121", false);
            return;
        }
        // This mark comes after the check, so a rejected send never records delay_start.
        ApmManager.getInstance().markTime("40121", "delay_start");
        String content = TextMsg.create(text, info.type, info.title, info.count, info.extra, info.index);
        // Text, song, KTV, raw, video, segue and share messages pass false as the fourth argument.
        // Formatted text, images, files and location pass true.
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, false, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }


    /**
     * Builds the content with ImageMsg.create from the given string and sends it with the fourth
     * argument true. Unlike sendText, it does not check the text and does not start an APM event.
     */
    public static void sendFormattedText(ChatMsgInfo info, String text) {
        String content = ImageMsg.create(text, info.type, info.title, info.count);
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, true, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Sends one message per item, in list order, each with that item's path, width and height. An
     * empty list sends nothing, and no APM event is started.
     */
    public static void sendImages(ChatMsgInfo info, List<ChatImageItem> list) {
        for (ChatImageItem item : list) {
            String content = ImageMsg.createWithSize(item.getPath(), info.type, info.title, info.count, item.width, item.height);
            MsgCenterManager.sendMsg(info.userId, info.roomId, content, true, info.enabled, info.status);
            FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
        }
    }

    /**
     * Follows the same flow as sendText with para "5"; the only rejected input is a null song.
     */
    public static void sendSong(ChatMsgInfo info, KGSong song) {
        ChatMsgSender.reportSendPara("40121", "5");//歌曲
        if (song == null) {
            ChatMsgSender.reportSendStat("40121", "E4", "1001", "02");
            ChatMsgSender.reportSendResult("40121", false);
            return;
        }
        ApmManager.getInstance().markTime("40121", "delay_start");
        String content = SongMsg.create(song, info.type, info.title, info.count, info.extra, info.index);
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, false, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * The content string goes out exactly as given, with no check. Para "7" is also what
     * getStatTypeCode returns for type 274, so a resend of such a message reports the same code.
     */
    public static void sendRawMessage(ChatMsgInfo info, String content) {
        ChatMsgSender.reportSendPara("40121", "7");
        ApmManager.getInstance().markTime("40121", "delay_start");
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, false, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Rejects a null or empty path, a path that does not exist, and a directory, each through the
     * same failure report as sendText. ftype is passed to FileMsg.create unchanged.
     */
    public static void sendFile(ChatMsgInfo info, String file, int ftype) {
        ChatMsgSender.reportSendPara("40121", "2");
        if (TextUtils.isEmpty(file) || !FileUtils2.exists(file) || FileUtils2.isDirectory(file)) {
            ChatMsgSender.reportSendStat("40121", "E4", "1001", "02");
            ChatMsgSender.reportSendResult("40121", false);
            return;
        }
        ApmManager.getInstance().markTime("40121", "delay_start");
        String content = FileMsg.create(file, ftype, info.type, info.title, info.count, false, info.extra, info.index);
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, true, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Follows the same flow as sendSong with para "6", building the content through OpusShareMsg.
     */
    public static void sendKtvSong(ChatMsgInfo info, SongEntity data) {
        ChatMsgSender.reportSendPara("40121", "6");//ktv歌曲
        if (data == null) {
            ChatMsgSender.reportSendStat("40121", "E4", "1001", "02");
            ChatMsgSender.reportSendResult("40121", false);
            return;
        }
        ApmManager.getInstance().markTime("40121", "delay_start");
        String content = OpusShareMsg.create(data, info.type, info.title, info.count, info.extra, info.index);
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, false, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * The whole object is serialised with Gson as the content. A null object returns without
     * starting an APM event or sending.
     */
    public static void sendVideo(ChatMsgInfo info, ChatCCVideoData videoData) {
        if (videoData == null) {
            return;
        }
        String content = new Gson().toJson(videoData);
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, false, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Changes the caller's object before serialising it. source takes info.type, and title,
     * nickname and, when segue_info is present, its lyric_text are set to empty strings. The sent
     * JSON carries empty values in those fields, and the caller sees them changed afterwards.
     */
    public static void sendSegue(ChatMsgInfo info, ChatSegueData data) {
        if (data == null) {
            return;
        }
        data.source = info.type;
        data.title = "";
        data.nickname = "";
        if (data.segue_info != null) {
            data.segue_info.lyric_text = "";
        }
        String content = new Gson().toJson(data);
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, false, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Copies the address, the title and the coordinates (as strings from String.valueOf) into a
     * LocationMessage with type 250 and a fixed display text, then sends its JSON. result is read
     * without a null check, so it must be non-null.
     */
    public static void sendLocation(ChatMsgInfo info, LocationResult result) {
        KuqunMessage.LocationMessage loc = new KuqunMessage.LocationMessage();
        loc.setType(250);
        loc.setAddress(result.getAddress());
        loc.setTitle(result.getTitle());

        loc.setLatitude(String.valueOf(result.getLatitude()));
        loc.setLongitude(String.valueOf(result.getLongitude()));
        loc.setText("[位置]");
        String content = loc.toJson();
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, true, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Builds the content through SharePlaylistMsg, with no null check and no APM event.
     */
    public static void sendShareList(ChatMsgInfo info, ShareList list) {
        String content = SharePlaylistMsg.create(list, info.type, info.title, info.count, info.extra, info.index);
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, false, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Works like sendShareList, but builds the content with ShareCardMsg from the same ShareList
     * type.
     */
    public static void sendShareCard(ChatMsgInfo info, ShareList list) {
        String content = ShareCardMsg.create(list, info.type, info.title, info.count, info.extra, info.index);
        MsgCenterManager.sendMsg(info.userId, info.roomId, content, false, info.enabled, info.status);
        FollowTraceHelper.trackFollowStatus(info.roomId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Re-sends an existing UI entity to targetId. The para code comes from getStatTypeCode on the
     * entity's msgtype, and the entity is set to send state 1. sendMsgWithFlags reuses the
     * entity's sender uid, message body and msgid instead of building new content.
     */
    public static void resendChatMsg(ChatMsgEntityForUI msg, long targetId) {
        if (DebugLog.isDebug) {
            DebugLog.d("ChatFragment->resendChatMsg", "msg:" + msg.toString());
        }
        // True when MsgEntityUtils.getLocPath returns a non-empty local path for the entity; this
        // goes to sendMsgWithFlags as its fourth argument.
        boolean fix_enabled = !TextUtils.isEmpty(MsgEntityUtils.getLocPath(msg));
        if (msg == null) {
            ChatMsgSender.reportSendStat("40121", "E4", "1001", "02");
            ChatMsgSender.reportSendResult("40121", false);
            return;
        }
        ChatMsgSender.reportSendPara("40121", getStatTypeCode(msg.msgtype));
        ApmManager.getInstance().markTime("40121", "delay_start");
        msg.setSendState(1);
        // A tag starting with "mchat:" is sent as formatted, so tag must be non-null here.
        // MsgTagHelper derives the numeric tag id from the same string.
        boolean isFormatted = msg.tag.startsWith("mchat:");
        int tagId = MsgTagHelper.parseTagId(msg.tag);
        MsgCenterManager.sendMsgWithFlags(msg.myuid, targetId, msg.message, fix_enabled, isFormatted, msg.msgid, tagId);
        FollowTraceHelper.trackFollowStatus(targetId, EasyTraceEvent.SEND_CHAT_MSG);
    }

    /**
     * Only adds te, position and fs to an event that is already started; it neither starts nor
     * ends it. Callers therefore call reportSendPara before it and reportSendResult after it.
     */
    public static void reportSendStat(String eventID, String te, String fs, String position) {
        ApmManager.getInstance().addParam(eventID, "te", te);
        ApmManager.getInstance().addParam(eventID, "position", position);
        ApmManager.getInstance().addParam(eventID, "fs", fs);
    }

    /**
     * Records state "1" for success or "0" for failure, then ends the event.
     */
    public static void reportSendResult(String eventID, boolean result) {
        ApmManager.getInstance().addParam(eventID, "state", result ? "1" : "0");
        ApmManager.getInstance().end(eventID);
    }

    /**
     * Opens the APM event and records the payload type code as para. The other report helpers here
     * add to or end the event that this call opened.
     */
    public static void reportSendPara(String eventID, String para) {
        ApmManager.getInstance().start(eventID);
        ApmManager.getInstance().addParam(eventID, "para", para);
    }

    /**
     * Acts only when url is non-empty and contains the voiceMsg upload bucket name. In that case
     * it starts the event with para "0" and ends it at once with status as the result; any other
     * url records nothing.
     */
    public static void reportImageResult(String eventID, String url, boolean status) {
        if (!TextUtils.isEmpty(url) && url.contains(UploadAuthorizationProtocol.UploadBucket.voiceMsg)) {
            ChatMsgSender.reportSendPara(eventID, "0");
            if (status) {
                ChatMsgSender.reportSendResult(eventID, true);
            } else {
                ChatMsgSender.reportSendResult(eventID, false);
            }
        }
    }

    public static void reportHttpLinkResult(String eventID, String url, boolean status) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http://") && url.contains(UploadAuthorizationProtocol.UploadBucket.imageMsg)) {
            reportSendPara(eventID, "1");
            if (status) {
                reportSendResult(eventID, true);
            } else {
                reportSendResult(eventID, false);
            }
        }
    }

    // Maps a message type to the para code reported when sending
    public static String getStatTypeCode(int type) {
        // Maps 201 to "1", 251 to "5", 253 to "6", 274 to "7", and both 203 and 204 to "2". These
        // are the same codes that sendText, sendSong, sendKtvSong, sendRawMessage and sendFile
        // report. Any other type returns null, which resendChatMsg passes to addParam as para.
        switch (type) {
            case 201:
                return "1";
            case 251:
                return "5";
            case 253:
                return "6";
            case 274:
                return "7";
            case 203:
            case 204:
                return "2";
            default:
                return null;
        }
    }
}
