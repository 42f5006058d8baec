/*
 * Turns stream probe events into APM records under two metrics. onProbeFor opens the
 * new-first-frame metric with a time point, onProbeIf and onProbeInt add fields to it and record a
 * duration, and reset stops it. onProbeTimed does its work in the shared resolver's callback and
 * writes the first-frame metric with the measured time. Tabs for the new-first-frame fields come
 * from getTab, and the first-frame tab comes from the resolver.
 */
package com.zaltatro.fanxing.fxstream.report;

import android.util.Log;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.fxstream.core.StreamRoomResolver;

public class StreamEventReporter extends StreamReporterBase implements StreamDataSource.ProbeResult {

    public StreamEventReporter(StreamRoomResolver resolver) {
        super(resolver);
    }

    @Override
    public void onProbeFor(ReservedWords event) {
        // The -2L passed here is the same value the later recordDuration calls in onProbeIf and
        // onProbeInt use.
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                -2L);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                "para", event.tryWord);
    }

    @Override
    public void onProbeIf(ReservedWords event) {
        // The tab comes from the base class's source provider, so it is "0-0-0" when no provider
        // is set.
        String tab = getTab(event.intWord);
        Log.d("FAStreamReporter", Thread.currentThread().getName()
                + " " + "onExitRoom" + " typeid=43101" + " isOk=" + event.doFlag
                + ",roomId=" + event.intWord + ",tab=" + tab + ", streamId="+event.caseWord );

        // The fields are put before recordDuration, since that call comes last for the metric.
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "state",
                event.voidWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "room_id",
                event.intWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "tab",
                tab);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                "transaction", event.thisWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                "userdefined", event.longWord);
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                -2L);

    }

    @Override
    public void onProbeInt(ReservedWords event) {
        // mtype stays "0" unless a source is found and its new id matches KAN_SWITCH_SCREEN's new
        // id. A missing source also gives "0".
        String tab = getTab(event.intWord);
        String mtype = "0";
        Source source = getSource(event.intWord);
        if (source != null) {
            String from = source.getDesc();
            int sourceId = source.getNewId();
            if (Source.KAN_SWITCH_SCREEN.getNewId() == sourceId) {
                mtype = "1";
            }
        }
        // The logged mtype is event.charWord. The m_type field written below is the computed
        // value.
        Log.d("FAStreamReporter", "onFirstFrame typeid=43101"
                + " mtype=" + event.charWord + ",roomId=" + event.intWord + ",tab="+tab + ", streamId="+event.caseWord);

        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                "transaction", event.thisWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "state",
                event.voidWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "tab",
                tab);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "streamid",
                event.caseWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "room_id",
                event.intWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "state_2",
                event.breakWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "userdefined",
                event.longWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "m_type",
                mtype);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME, "para",
                event.tryWord);
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME,
                -2L);
    }

    @Override
    public void onProbe(ReservedWords event) {
    }

    @Override
    public void reset() {
        // Only the new-first-frame metric is stopped; the first-frame metric used by onProbeTimed
        // is not touched.
        ApmReporter2.getInstance().stopRecord(ApmDataEnum.APM_FX_VIDEO_NEW_FIRST_FRAME);
    }

    // 报告首屏时间
    @Override
    public void onProbeTimed(final ReservedWords event, final long firstScreenTime) {
        // All reporting runs in the resolver callback. A room id that does not parse to a positive
        // number means the callback never runs, so nothing is recorded for this event.
        resolver.resolveTab(event.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int source) {
                // Any record in progress for this metric is stopped and a new time point is set
                // before fields are added. recordDuration then closes it with firstScreenTime.
                ApmReporter2.getInstance().stopRecord(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME);
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        0L);
                String mtype = "0";

                // client_type stays -1 when no Source is found for the room. Otherwise it takes
                // the source's value and is written as state_1.
                int client_type = -1;
                Source sourceInfo = getSource(event.intWord);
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
                // The player's debug info string is attached as the fs field.
                String fs = PreloadManager.getInstance().getPlayerControl().getDebugInfo();

                // Here tab and source are the resolver's results, for example "3-120-5-7" and its
                // nextIndex. On an empty or failed lookup they are "" and -1. The logged
                // clientType is that resolver source, not client_type.
                Log.d("FAStreamReporter",
                        Thread.currentThread().getName() +
                                " " + "首屏时长" +
                                " typeid=" + 43001 + " " + "info=" + event.shortWord + "time="
                                + firstScreenTime + ",roomId=" + event.intWord + ",tab=" + tab +
                                ",clientType=" + source + ",mtype=" + mtype);

                // para carries the resolver's source number as text, for example "-1" after a
                // failed lookup.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "para", source + "");
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "para1", event.gotoWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "fs", fs);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "tab", tab);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "streamid", event.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "ad_ind", event.byteWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "room_id", event.intWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "state_1", client_type + "");
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "state_2", event.breakWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "sty", event.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "m_type", mtype);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "transaction", event.thisWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        "sbr", event.shortWord);
                ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_VIDEO_FIRST_FRAME,
                        firstScreenTime);
            }
        });
    }

    @Override
    public void onProbeNew(ReservedWords event) {
    }
}
