/*
 * Handles the playback side's "state" media-info notification, which arrives as command 1 and is
 * answered with command 2. onReceive parses the JSON as RequestPackageV2 when isSupported() holds
 * and as the legacy RequestPackage otherwise. In both branches it calls onMediaInfoChange and then
 * replies with the request's sequence id. Only the V2 branch also passes the parsed data block to
 * onMediaPlayChange. prepareSend builds nothing itself: it hands back the reply package the caller
 * placed in the Bundle.
 */
package com.zaltatro.android.app.crossplatform.business;

import android.os.Bundle;

import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.AbsPackage;
import com.zaltatro.android.app.crossplatform.bean.AbsRequestPackage;
import com.zaltatro.android.app.crossplatform.bean.MediaInfo;
import com.zaltatro.android.app.crossplatform.bean.MediaInfo2;
import com.zaltatro.android.app.crossplatform.bean.RadioInfo;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.common.utils.DebugLog;

public class PlayMediaInfoNotifyProtocol extends BaseProtocol {

    protected PlayMediaInfoNotifyProtocol(String name) {
        super(name);
    }

    @Override
    public AbsPackage prepareSend(int cmd, Bundle data, Object extra) {
        if (DebugLog.enabled) {
            DebugLog.debug("PlayMediaInfoNotifyProtocol", "onReceive: 播放内容信息通知（播放端->手机端）");
        }

        switch (cmd) {
            case 2:
                // For command 2 the package comes from the Bundle key "reply_package"; any other
                // command gives null.
                return (AbsPackage) data.getSerializable("reply_package");
            default:
                return null;
        }
    }

    @Override
    public boolean onReceive(int cmd, String jsonResponse, IReply iReply) {
        switch (cmd) {
            case 1: {
                if (isSupported()) {
                    RequestPackageV2 requestPackage = Utils.getGson().fromJson(jsonResponse, RequestPackageV2.class);
                    iReply.onMediaInfoChange();
                    // The reply goes out before onMediaPlayChange runs. When the JSON parses to
                    // null, the reply carries sequence id 0.
                    iReply.reply("state", 2, requestPackage != null ? requestPackage.getSequence_id() : 0, true);
                    if (requestPackage != null && requestPackage.data != null) {
                        iReply.onMediaPlayChange(requestPackage.data);
                    }
                } else {
                    RequestPackage requestPackage = Utils.getGson().fromJson(jsonResponse, RequestPackage.class);
                    iReply.onMediaInfoChange();
                    iReply.reply("state", 2, requestPackage != null ? requestPackage.getSequence_id() : 0, true);
                }
                // Command 1 reports true in both branches, even when the payload could not be
                // parsed.
                return true;
            }
            default:
                return false;
        }
    }


    /**
     * Legacy payload: its private data holds only media_info, and nothing in this class reads it.
     */
    static class RequestPackage extends AbsRequestPackage {
        private Data data;

        public RequestPackage(int sequence) {
            super("state", 1, sequence);
        }

        static class Data implements INoProguard {
            private MediaInfo media_info;
        }
    }

    /**
     * Fields are public because onMediaPlayChange reads them directly.
     */
    public static class RequestPackageV2  extends AbsRequestPackage {
        public RequestPackageV2(int sequence) {
            super("state", 1, sequence);
        }
        public Data data;
        /**
         * Gson fills these public fields from the V2 payload. The whole block, including start_pos
         * and end_pos, is handed to onMediaPlayChange unchanged.
         */
        public static class Data implements INoProguard {
            public MediaInfo2 media_info;
            public RadioInfo radio_info;
            public double start_pos;
            public double end_pos;
        }
    }
}
