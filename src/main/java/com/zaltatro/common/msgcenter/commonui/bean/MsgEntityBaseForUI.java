/*
 * A message entity with the state the chat list needs for display: a sort time, whether a
 * timestamp shows above the row, a flag read from the message JSON, meet-tip data, a quick-reply
 * flag, a local id for messages still being sent, and extra page data. The copy constructor takes
 * the stored fields from a MsgEntity and leaves these display fields at their defaults. Callers
 * pass a message's neighbours in list order to judgeShowTime or needShowTime, which set the
 * showTime value that isShowTime later returns.
 */
package com.zaltatro.common.msgcenter.commonui.bean;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于界面显示的基类
 */
public class MsgEntityBaseForUI extends MsgEntity {
    //界面上排序用的时间
    private long sortTime = -1;
    /**
     * Written by judgeShowTime and needShowTime and read by isShowTime; false until one of them
     * runs.
     */
    private boolean showTime = false;

    /**
     * Set only by parseBwFlag; false until it has read a message with "_bw" equal to 1.
     */
    private boolean bwFlag = false;


    /**
     * Stays null until setMeetTipData is called.
     */
    private ArrayList<String> meetTipData;
    //转跳输入框的标记
    private boolean segueQuickReply = false;
    /** Local id of a message this user sent, until the server's id is known; -1 when none. */
    private long fakeId = -1;
    /** Extra data the page keeps with the message (a JSON string); null when none. */
    private String extraInfo;


    public MsgEntityBaseForUI() {

    }

    /**
     * Copies fifteen stored fields from the entity. The sort time, display flags, fake id and
     * extra info keep their defaults.
     */
    public MsgEntityBaseForUI(MsgEntity entity) {
        this.uid = entity.uid;
        this.tag = entity.tag;
        this.msgid = entity.msgid;
        this.message = entity.message;
        this.msgtype = entity.msgtype;
        this.addtime = entity.addtime;
        this.myuid = entity.myuid;
        this.isLast = entity.isLast;
        this.type = entity.type;
        this.sendState = entity.sendState;
        this.isDelete = entity.isDelete;
        this.isMsgDone = entity.isMsgDone;
        this.mark = entity.mark;
        this.mode = entity.mode;
        this.groupId = entity.groupId;

    }


    public long getSortTime() {
        return sortTime;
    }

    /**
     * sort time for display in list
     */
    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    /**
     * 获取消息发送状态
     */
    public int getSendState() {
        return sendState;
    }

    /**
     * 设置消息发送状态
     */
    public void setSendState(int sendState) {
        this.sendState = sendState;
    }


    /**
     * Largest gap, in the same units as addtime, that still hides the time above a message.
     */
    private static final int OFFSET_SHOW_TIME = 240;

    /**
     * The checks run in order, and the first match decides. The first message always shows its
     * time. A message of type 299 never shows one. A message followed by a type-299 message always
     * shows one. Otherwise the time is hidden when the gap to prev is under 240. For example,
     * addtimes 1000 and 1200 differ by 200, so the time is hidden; 1000 and 1300 differ by 300, so
     * it shows.
     */
    public boolean judgeShowTime(MsgEntityBaseForUI prev, MsgEntityBaseForUI next) {
        if (prev == null) {
            //第一条
            showTime = true;
        } else if (msgtype == 299) {
            showTime = false;
        } else if (next != null && next.msgtype == 299) {
            showTime = true;
        } else if (Math.abs(addtime - prev.addtime) < OFFSET_SHOW_TIME) {
            showTime = false;
        } else {
            showTime = true;
        }
        return showTime;
    }


    /**
     * 根据上一条消息判断是否需要显示时间
     */
    public boolean needShowTime(MsgEntityBaseForUI prev) {

        if (prev == null) {
            //第一条
            showTime = true;
        } else if (Math.abs(addtime - prev.addtime) < OFFSET_SHOW_TIME) {
            showTime = false;
        } else {
            showTime = true;
        }

        return showTime;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Leaves the flag unchanged when the message is empty or is not valid JSON. Otherwise "_bw"
     * equal to 1 sets it, and any other value, or a missing key, clears it.
     */
    public void parseBwFlag() {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            int bwFlagInteger = jsonObject.optInt("_bw", 0);
            bwFlag = bwFlagInteger == 1 ? true : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean isBwFlag() {
        return bwFlag;
    }

    /**
     * The message is this user's own when its sender uid equals the owner uid stored with it.
     */
    protected boolean isSelf() {
        return myuid == uid;
    }

    public boolean isOtherSender() {
        return !isSelf();
    }

    public ArrayList<String> getMeetTipData() {
        return meetTipData;
    }

    public void setMeetTipData(ArrayList<String> meetTipData) {
        this.meetTipData = meetTipData;
    }

    public boolean isSegueQuickReply() {
        return segueQuickReply;
    }

    public void setSegueQuickReply(boolean segueQuickReply) {
        this.segueQuickReply = segueQuickReply;
    }

    public long getFakeId() {
        return fakeId;
    }

    public void setFakeId(long fakeId) {
        this.fakeId = fakeId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** Marks the message as the last of its page (the isLast flag). */
    public void setLastFlag(boolean last) {
        this.isLast = last;
    }
}
