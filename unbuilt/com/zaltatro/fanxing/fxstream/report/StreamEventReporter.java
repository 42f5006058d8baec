package com.zaltatro.fanxing.fxstream.report;

import android.util.Log;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.fastream.entity.report.StreamEventInfo;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.fxstream.core.StreamRoomResolver;

/**
 * Events are fed into two APM records. APM_FX_VIDEO_NEW_FIRST_FRAME covers room entry, first frame
 * and exit. APM_FX_VIDEO_FIRST_FRAME covers the first-screen duration.
 */
public class StreamEventReporter extends StreamReporterBase implements StreamDataSource.ProbeResult {

    public StreamEventReporter(StreamRoomResolver resolver) {
        super(resolver);
    }

    @Override
    public void onEnterRoom(StreamEventInfo event) {
        // This opens the record. onFirstFrame or onExitRoom closes it with recordDuration, and
        // onCancel stops it.
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                -2L);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                "para", event.para);
    }

    @Override
    public void onExitRoom(StreamEventInfo event) {
        // This tab comes from sourceProvider, not from the resolver, so with no provider set it is
        // "0-0-0".
        String tab = getTab(event.roomId);
        Log.d("FAStreamReporter", Thread.currentThread().getName()
                + " " + "onExitRoom" + " typeid=43101" + " isOk=" + event.isOk
                + ",roomId=" + event.roomId + ",tab=" + tab + ", streamId="+event.streamId );

        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "state",
                event.state);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "room_id",
                event.roomId);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "tab",
                tab);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                "transaction", event.transaction);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                "userdefined", event.userDefined);
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                -2L);

    }

    @Override
    public void onFirstFrame(StreamEventInfo event) {
        // mtype "1" marks entry from the KAN_SWITCH_SCREEN source. Any other source, or none,
        // reports "0".
        String tab = getTab(event.roomId);
        String mtype = "0";
        Source source = getSource(event.roomId);
        if (source != null) {
            String from = source.getDesc();
            int sourceId = source.getNewId();
            if (Source.KAN_SWITCH_SCREEN.getNewId() == sourceId) {
                mtype = "1";
            }
        }
        Log.d("FAStreamReporter", "onFirstFrame typeid=43101"
                + " mtype=" + event.mType + ",roomId=" + event.roomId + ",tab="+tab + ", streamId="+event.streamId);

        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                "transaction", event.transaction);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "state",
                event.state);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "tab",
                tab);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "streamid",
                event.streamId);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "room_id",
                event.roomId);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "state_2",
                event.state2);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "userdefined",
                event.userDefined);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "m_type",
                mtype);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "para",
                event.para);
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                -2L);
    }

    @Override
    public void onFirstScreenTimeout(StreamEventInfo event) {
    }

    @Override
    public void onCancel() {
        // Stops the record opened in onEnterRoom.
        ApmReporter2.getInstance().stopRecord(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME);
    }

    // 报告首屏时间
    @Override
    public void reportFirstScreenDuration(final StreamEventInfo event, final long firstScreenTime) {
        // The report is sent only once the tab is resolved, which may wait for a network reply.
        // For a room id that is not a positive number the callback never runs, so nothing is
        // reported.
        resolver.resolveTab(event.roomId, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int source) {
                // Any open record of this type is stopped first. A fresh one then starts at time
                // point 0, so recordDuration below carries firstScreenTime.
                ApmReporter2.getInstance().stopRecord(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME);
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        0L);
                String mtype = "0";

                // With no source, state_1 reports -1 and m_type reports "0".
                int client_type = -1;
                Source sourceInfo = getSource(event.roomId);
                String from_where = "";
                if (null != sourceInfo) {
                    from_where = sourceInfo.getDesc();
                    client_type = sourceInfo.getValue();
                    if (Source.KAN_SWITCH_SCREEN.getNewId() == sourceInfo.getNewId()) {
                        mtype = "1";
                    } else {
                        mtype = "0";
                    }
                }
                String fs = PreloadManager.getInstance().getPlayerControl().getFsValue();

                Log.d("FAStreamReporter",
                        Thread.currentThread().getName() +
                                " " + "首屏时长" +
                                " typeid=" + 43001 + " " + "info=" + event.sbr + "time="
                                + firstScreenTime + ",roomId=" + event.roomId + ",tab=" + tab +
                                ",clientType=" + source + ",mtype=" + mtype);

                // "para" and the logged clientType both carry the resolver's source value, which
                // is status.quality or -1 on an empty or failed query, not client_type.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "para", source + "");
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "para1", event.para1);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "fs", fs);
                // This tab is the resolver's, e.g. "2-150-1-3", or "" when the query came back
                // empty or failed.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "tab", tab);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "streamid", event.streamId);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "ad_ind", event.adInd);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "room_id", event.roomId);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "state_1", client_type + "");
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "state_2", event.state2);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "sty", event.sty);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "m_type", mtype);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "transaction", event.transaction);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "sbr", event.sbr);
                ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        firstScreenTime);
            }
        });
    }

    @Override
    public void onRetry(StreamEventInfo event) {
    }
}
