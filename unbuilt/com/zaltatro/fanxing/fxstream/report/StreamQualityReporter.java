package com.zaltatro.fanxing.fxstream.report;

import android.util.Log;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.report.StreamReportInfo;
import com.zaltatro.fanxing.fxstream.core.StreamRoomResolver;

/**
 * Reports stream quality metrics to ApmReporter2 and, as a StreamDataSource.Observer2, passes
 * state changes on to the delegate when one is set.
 */
public class StreamQualityReporter extends StreamReporterBase implements StreamDataSource.Observer2 {

    private StreamDataSource.Observer2 delegate;

    public StreamQualityReporter(StreamRoomResolver roomResolver) {
        super(roomResolver);
    }

    /**
     * 音频卡顿率上报
     * <p>
     * typeId：            43039
     */
    @Override
    public void reportBlockRate(final StreamReportInfo info) {
        // The flag and fields are put inside the callback, so the entry is built only once the tab
        // and clientType for this room are known; info is final because the callback reads its
        // fields when it runs.
        resolver.resolveTab(info.roomId, new StreamRoomResolver.ResolveCallback() {

            @Override
            public void onResolved(String tab, int clientType) {
                // The type id is split across two literals that join to 43039, the same id as in
                // the Javadoc.
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " 音频卡顿率 typeid=4303" + "9" + " isOk=" + info.result + ",roomId=" + info.roomId + ",tab=" + tab + ", streamId=" + info.streamId + ", clientType=" + clientType);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, info.result);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "tab", tab);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "streamid", info.streamId);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "room_id", info.roomId);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "buf_cnt", info.bufCount);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "buf_cnt_detect", info.bufCountDetect);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "buf_time", info.bufTime);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "para2", info.para2);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "para1", info.para1);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "para", info.para);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "ad_ind", info.adIndex);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "state_1", info.state1);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "state_2", info.state2);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "sty", info.sty);
                // clientType is sent as its decimal text, so 2 becomes "2".
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "m_type", String.valueOf(clientType));
                // startRecord comes after the flag and every field, so all of them are set on this
                // entry before it is recorded.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE);
            }
        });
    }

    /**
     * CDN网络卡顿率上报
     * <p>
     * typeId：            43317
     */
    @Override
    public void reportCdnNetBlockRate(final StreamReportInfo info) {
        resolver.resolveTab(info.roomId, new StreamRoomResolver.ResolveCallback() {

            @Override
            public void onResolved(String tab, int clientType) {

                // The log labels state1 and state2 as the normal and serious block counts; the
                // same values go out as state_1 and state_2.
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " CDN网络卡顿率 typeid=4331" + "7" + " isBlock=" + info.result + ",roomId=" + info.roomId + ",normalBlockCount=" + info.state1 + ",seriousBlockCount=" + info.state2 + ",tab=" + tab + ", streamId=" + info.streamId + ", clientType=" + clientType);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, info.result);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "tab", tab);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "streamid", info.streamId);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "room_id", info.roomId);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "userdefined", info.userDefined);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "sty", info.sty);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "transaction", info.transaction);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "buf_time", info.bufTime);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "para2", info.para2);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "para1", info.para1);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "para", info.para);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "ad_ind", info.adIndex);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "state_1", info.state1);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "state_2", info.state2);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "m_type", String.valueOf(clientType));
                // Keep startRecord last, after all puts for this entry.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE);
            }
        });
    }

    /**
     * CDN 首包时长上报
     * <p>
     * typeId：            43315
     */
    @Override
    public void reportFirstPacketTime(StreamReportInfo info) {
        // Unlike the other reports, this one looks up the tab directly instead of through
        // resolveTab, and it sends no m_type.
        final String tab = getTab(info.roomId);
        Log.d("FAStreamReporter", Thread.currentThread().getName() + " CDN首包时长 typeid=4331" + "5" + " 时长=" + info.para + ".roomId=" + info.roomId + ",tab=" + tab + ", streamId=" + info.streamId);
        // Falls back to 0 when para is not a valid long. Long.parseLong throws
        // NumberFormatException for null, for non-numeric text and for values beyond the long
        // range, so "350" gives 350 while "abc" or null gives 0.
        long tryScValue = 0L;
        try {
            tryScValue = Long.parseLong(info.para);
        } catch (NumberFormatException e) {
            // 时长无法解析时按 0 上报
        }

        // The time point is set to 0 before the fields are put. The duration recorded at the end
        // is then the parsed para value itself, not a difference between two clock readings.
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, 0L);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "tab", tab);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "streamid", info.streamId);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "room_id", info.roomId);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "para2", info.para2);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "para1", info.para1);
        // The raw para text is still sent here even when parsing failed and the duration became 0.
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "para", info.para);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "ad_ind", info.adIndex);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "state_1", info.state1);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "state_2", info.state2);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "sty", info.sty);
        // This call comes last, after all the fields for this entry are put.
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, tryScValue);
    }

    /**
     * CDN拉流失败率上报
     * <p>
     * typeId：            43316
     */
    @Override
    public void reportConnectHostRate(final StreamReportInfo info) {
        resolver.resolveTab(info.roomId, new StreamRoomResolver.ResolveCallback() {

            @Override
            public void onResolved(String tab, int clientType) {
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " CDN拉流失败率 typeid=4331" + "6" + " isOk=" + info.result + ".roomId=" + info.roomId + ",tab=" + tab + ", streamId=" + info.streamId + ", clientType=" + clientType);
                // info.result is sent as the success flag of the pull attempt.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, info.result);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "tab", tab);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "streamid", info.streamId);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "room_id", info.roomId);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "para2", info.para2);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "para1", info.para1);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "para", info.para);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "ad_ind", info.adIndex);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "state_1", info.state1);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "state_2", info.state2);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "sty", info.sty);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "m_type", String.valueOf(clientType));
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE);
            }
        });
    }

    /**
     * Passes the validity state on to the delegate. It does nothing when no delegate is set.
     */
    @Override
    public void onStateChanged(boolean isValid) {
        // Reads the field once, so the null check and the call both use the same reference even if
        // the field changes between them.
        StreamDataSource.Observer2 delegate = this.delegate;
        if (delegate != null) {
            delegate.onStateChanged(isValid);
        }
    }

}
