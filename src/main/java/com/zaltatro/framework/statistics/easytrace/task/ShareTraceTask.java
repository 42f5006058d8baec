package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.entity.EasyTraceShareEntity;

/**
 * One share: fo is where the shared thing came from, svar1 the channel, ivar1 its kind, sn its
 * name and sh its hash; the details the share has go to svar2 to svar4, ivar2 to ivar5 and
 * fields of their own names.
 */
public class ShareTraceTask extends EasyTraceTask {
    static final EasyTraceEvent SHARE = new EasyTraceEvent(19009, "SHARE", "分享", "分享");

    public ShareTraceTask(Context context, EasyTraceShareEntity entity) {
        super(context, SHARE, entity.getSource());
        setSvar1(entity.getChannel());
        setIvar1(String.valueOf(entity.getType()));
        setSn(entity.getName());
        setSh(entity.getHash());
        setSvar2(firstNonEmpty(entity.getAlbumName(), entity.getExtraInfo()));
        setSvar3(firstNonEmpty(entity.getSubtitle(), entity.getTypeName()));
        setSvar4(entity.getQuality());
        if (entity.getBitrate() > 0) {
            setIvar2(String.valueOf(entity.getBitrate()));
        }
        if (entity.getDuration() > 0) {
            setIvar3(String.valueOf(entity.getDuration()));
        }
        setIvar4(entity.isOffline() ? "1" : "0");
        setIvar5(entity.getSourceId());
        setAbsSvar5(entity.getContentUrl());
        setCustom("source_type", entity.getSourceType());
        setCustom("folder", entity.getFolder());
        setCustom("module", entity.getModule());
        setCustom("extra", entity.getExtra());
    }

    private static String firstNonEmpty(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }
}
