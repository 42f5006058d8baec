/*
 * Turns list exposure messages into one batched statistics trace for music zone items. Each
 * message carries a ListAdapter in obj and a start position and item count in arg1 and arg2. The
 * MusicZoneBean items in that range that were not reported before are appended to three
 * comma-separated builders. The builders are fields that are reused and cleared for each message,
 * while exposedKeys keeps every key already traced for the life of this instance, so a key is
 * traced at most once per reporter.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.task.trace.ExposureTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.ArrayList;

public class MusicZoneExposureReporter extends ListExposureHandler {
    private int tabType = 0;//推荐tab：0， 关注tab：1

    /**
     * Keys already traced: dynamic IDs as strings on tab 0, song hashes on tab 1. Each item costs
     * one linear contains check.
     */
    private ArrayList<String> exposedKeys;
    private StringBuilder hashBuilder;
    private StringBuilder useridBuilder;
    private StringBuilder dynamicIdBuilder;  //动态Id
    public MusicZoneExposureReporter(int tabType){
        this.tabType = tabType;
        exposedKeys = new ArrayList<String>(100);
        hashBuilder = new StringBuilder();
        useridBuilder = new StringBuilder();
        dynamicIdBuilder = new StringBuilder();
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        // Without a ListAdapter the method returns false and nothing is traced.
        if (!(msg.obj instanceof ListAdapter)) {
            return false;
        }
        // The builders are shared fields, so they are emptied first; otherwise entries from the
        // previous message would be sent again.
        hashBuilder.delete(0, hashBuilder.length());
        useridBuilder.delete(0, useridBuilder.length());
        dynamicIdBuilder.delete(0, dynamicIdBuilder.length());

        ListAdapter adapter = unwrapAdapter(msg.obj);

        // Example: arg1 = 3 with one header and arg2 = 4 gives first = 2 and last = 6, scanning
        // adapter indexes 2 to 5. With arg1 = 0, first becomes -1 and is clamped to 0 below.
        int first = msg.arg1 - getHeaderCount(msg.obj);
        int last = msg.arg2 + first;

        // A range ending at or before index 0 covers only headers, so false is returned.
        if (last < 1) {
            return false;
        }

        first = Math.max(first, 0);

        for (int i = first; i < last; i++) {
            // Indexes past the adapter's count and items that are not MusicZoneBean are skipped.
            if(i < adapter.getCount() && adapter.getItem(i) != null && adapter.getItem(i) instanceof MusicZoneBean) {
                MusicZoneBean item = (MusicZoneBean)adapter.getItem(i);
                // each key is reported only once
                if(tabType == 0) {
                    if(exposedKeys.contains(String.valueOf(item.dynamicID))) {
                        continue;
                    }
                    // Tab 0 appends only items with a positive dynamic ID and writes one entry to
                    // each of the three builders.
                    if(item.dynamicID > 0) {
                        dynamicIdBuilder.append(item.dynamicID).append(",");
                        hashBuilder.append(item.song.getHash()).append(",");
                        useridBuilder.append(item.userid).append(",");
                        exposedKeys.add(String.valueOf(item.dynamicID));
                    }
                } else if(tabType == 1) {
                    if(exposedKeys.contains(item.song.getHash())) {
                        continue;
                    }
                    // Tab 1 keys on the song hash and appends the dynamic ID only when it is
                    // positive, so the dynamic ID list can be shorter than the hash and user ID
                    // lists.
                    if (!TextUtils.isEmpty(item.song.getHash())) {
                        hashBuilder.append(item.song.getHash()).append(",");
                        useridBuilder.append(item.userid).append(",");
                        if (item.dynamicID > 0) {
                            dynamicIdBuilder.append(item.dynamicID).append(",");
                        }
                        exposedKeys.add(item.song.getHash());
                    }
                }
                if(DebugLog.logEnabled) DebugLog.debug("MusicZoneItemExposure","hash:"+item.song.getHash()+" name:"+item.song.getSongName());
            }
        }

        // A tabType other than 0 or 1 appends nothing, so no trace is sent. A trace is sent only
        // when some builder gained an entry.
        if (!TextUtils.isEmpty( hashBuilder.toString())
                || !TextUtils.isEmpty( useridBuilder.toString())
                || !TextUtils.isEmpty( dynamicIdBuilder.toString())) {
            if(DebugLog.isLogEnabled()) DebugLog.debug("MusicZoneItemExposure","tab = " + tabType + " hashBuilder:" + hashBuilder.toString());
            if(DebugLog.isLogEnabled()) DebugLog.debug("MusicZoneItemExposure","tab = " + tabType + " useridBuilder:" + useridBuilder.toString());
            if(DebugLog.isLogEnabled()) DebugLog.debug("MusicZoneItemExposure","tab = " + tabType + " dynamicidBuilder:" + dynamicIdBuilder.toString());
            String fo = "";
            // The fo label marks which tab produced the exposure.
            switch (tabType) {
                case 0 :
                    fo = "音乐圈/推荐页";
                    break;
                case 1 :
                    fo = "音乐圈/关注页";
                    break;
                default:
                    fo = "";
            }

            // Each builder keeps its trailing comma, for example "a1,b2,". Hashes go to hashes,
            // user IDs to svar1 and dynamic IDs to svar2.
            BackgroundServiceUtil.trace(new ExposureTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MUSIC_ZONE_ITEM_EXPOSURE)
                    .setHashes(hashBuilder.toString()).setSvar1(useridBuilder.toString()).setSvar2(dynamicIdBuilder.toString())
                    .setFo(fo));
        }
        // True is returned once a range was scanned, even if every item in it had been reported
        // before.
        return true;
    }

}
