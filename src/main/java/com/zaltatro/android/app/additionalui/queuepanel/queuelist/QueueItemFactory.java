/*
 * Maps a queue's musicLinkSource code to the QueueItem subclass that represents it in the queue
 * panel. Most codes map straight to one class. Codes 1013, 1014 and 1016 also call
 * queueInfoEntity.hasSpecialRadio() to choose between a special variant and the plain one. Each
 * item is constructed from the context alone.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

import com.zaltatro.common.player.queue2.QueueInfoEntity;

/**
 * 工厂类
 */
public class QueueItemFactory {

    /**
     * queueInfoEntity is dereferenced only for types 1013, 1014 and 1016, so it may be null for
     * other types but not for those three. Every branch assigns a new instance, so the result is
     * never null.
     */
    public static QueueItem createQueueItem(int type, Context context, QueueInfoEntity queueInfoEntity) {
        QueueItem item = null;
        switch (type) {
            case 1001:
            case 1005:
            case 1006:
            case 1007:
                item = new GeneralQueueItem(context);
                break;
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
                item = new CloudPlaylistItem(context);
                break;
            case 1017:
            case 1021:
                item = new AlbumQueueItem(context);
                break;
            case 1022:
                item = new ItemInfo(context);
                break;
            // Without a special radio, 1014 shares GeneralQueueItem with 1001, 1005, 1006 and
            // 1007.
            case 1014:
               if (queueInfoEntity.hasSpecialRadio()) {
                   item = new SpecialDailyQueueItem(context);
               } else {
                   item = new GeneralQueueItem(context);
               }
                break;
            case 1016:
                if (queueInfoEntity.hasSpecialRadio()) {
                    item = new SpecialSingerQueueItem(context);
                } else {
                    item = new SingerQueueItem(context);
                }
                break;
            case 1013:
                if (queueInfoEntity.hasSpecialRadio()) {
                    item = new SpecialRadioQueueItem(context);
                } else {
                    item = new RadioQueueItem(context);
                }
                break;
            case 1018:
                item = new RankingQueueItem(context);
                break;
            case 1023:
                item = new MvPageLoader(context);
                break;
            case 1025:
                item = new SceneQueueItem(context);
                break;
            // Any code not listed, including unknown ones, falls back to FlowZoneUtils.
            default:
                item = new FlowZoneUtils(context);
                break;
        }
        return item;
    }
}
