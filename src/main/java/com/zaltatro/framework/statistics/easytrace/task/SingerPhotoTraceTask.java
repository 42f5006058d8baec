package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * The trace of a custom singer photo that the player page shows full screen: a view of a photo,
 * with the song's hash (sh), its singer (sn) and the photo's file name (svar1).
 */
public class SingerPhotoTraceTask extends EasyTraceTask {

    public SingerPhotoTraceTask(Context context) {
        super(context, EasyTraceEvent.PHOTO_GALLERY_VIEW);
    }

    public static SingerPhotoTraceTask create(Context context, String hash, String singerName, String fileName) {
        SingerPhotoTraceTask task = new SingerPhotoTraceTask(context);
        task.setSh(hash);
        task.setSn(singerName);
        task.setSvar1(fileName);
        return task;
    }
}
