/*
 * Turns stream-quality events received through StreamDataSource.Observer2 into APM records: three
 * block or failure rates and one first-packet duration. Each callback gets a ReservedWords whose
 * intWord is the room id. The three rate callbacks pass it to resolveTab and fill their record
 * only inside onResolved, once tab and clientType are known. The duration callback looks the tab
 * up synchronously with getTab instead. Every record goes to the shared ApmReporter2 singleton:
 * the flag or time point and the string fields are put first, and startRecord or recordDuration is
 * called last. setEnabled is not handled here; it is passed on to the delegate observer when one
 * is set.
 */
package com.zaltatro.fanxing.fxstream.report;

import android.util.Log;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;
import com.zaltatro.fanxing.fxstream.core.StreamRoomResolver;

/**
 * Each APM record is keyed by its own ApmDataEnum constant, so the four reports never write into
 * one another's record.
 */
public class StreamQualityReporter extends StreamReporterBase implements StreamDataSource.Observer2 {

    /**
     * setEnabled reads this observer, and nothing is forwarded while it is null.
     */
    private StreamDataSource.Observer2 delegate;

    /**
     * The resolver is handed to StreamReporterBase, which supplies the resolver and getTab used by
     * the callbacks.
     */
    public StreamQualityReporter(StreamRoomResolver roomResolver) {
        super(roomResolver);
    }

    /**
     * 音频卡顿率上报
     * <p>
     * typeId：            43039
     */
    @Override
    public void onBegin(final ReservedWords info) {
        // The record is built only in onResolved, so no audio-block data is written until the room
        // id has been resolved to a tab and clientType.
        resolver.resolveTab(info.intWord, new StreamRoomResolver.ResolveCallback() {

            @Override
            public void onResolved(String tab, int clientType) {
                // The log line repeats the key fields of the record, including the thread name,
                // which shows which thread onResolved runs on.
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " 音频卡顿率 typeid=4303" + "9" + " isOk=" + info.doFlag + ",roomId=" + info.intWord + ",tab=" + tab + ", streamId=" + info.caseWord + ", clientType=" + clientType);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, info.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "tab", tab);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "streamid", info.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "room_id", info.intWord);
                // Only this report sends the buf_cnt and buf_cnt_detect keys; the other reports
                // share the para, ad_ind, state and sty keys with it.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "buf_cnt", info.classWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "buf_cnt_detect", info.constWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "buf_time", info.finalWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "para2", info.elseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "para1", info.gotoWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "para", info.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "ad_ind", info.byteWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "state_1", info.catchWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "state_2", info.breakWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "sty", info.forWord);
                // clientType exists only in the callback, so m_type is set here rather than before
                // resolveTab is called.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_BLOCK_RATE, "m_type", String.valueOf(clientType));
                // startRecord comes after every put for this enum, so each field set above is in
                // place when the record is started.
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
    public void onInt(final ReservedWords info) {
        // This has the same resolve-then-record shape as onBegin, but it writes to the CDN network
        // block-rate enum and sends a different set of keys.
        resolver.resolveTab(info.intWord, new StreamRoomResolver.ResolveCallback() {

            @Override
            public void onResolved(String tab, int clientType) {

                // The log names catchWord and breakWord as the normal and serious block counts;
                // they are the same values sent below as state_1 and state_2.
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " CDN网络卡顿率 typeid=4331" + "7" + " isBlock=" + info.doFlag + ",roomId=" + info.intWord + ",normalBlockCount=" + info.catchWord + ",seriousBlockCount=" + info.breakWord + ",tab=" + tab + ", streamId=" + info.caseWord + ", clientType=" + clientType);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, info.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "tab", tab);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "streamid", info.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "room_id", info.intWord);
                // userdefined and transaction appear only in this report; there is no buf_cnt pair
                // here.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "userdefined", info.longWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "sty", info.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "transaction", info.thisWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "buf_time", info.finalWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "para2", info.elseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "para1", info.gotoWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "para", info.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "ad_ind", info.byteWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "state_1", info.catchWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "state_2", info.breakWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_NET_BLOCK_RATE, "m_type", String.valueOf(clientType));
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
    public void onFor(ReservedWords info) {
        // The tab comes from a synchronous lookup instead of resolveTab, so this record has no
        // clientType and no m_type key.
        final String tab = getTab(info.intWord);
        Log.d("FAStreamReporter", Thread.currentThread().getName() + " CDN首包时长 typeid=4331" + "5" + " 时长=" + info.tryWord + ".roomId=" + info.intWord + ",tab=" + tab + ", streamId=" + info.caseWord);
        // The value starts at 0 so that a failed parse still leaves a duration to record.
        long tryScValue = 0L;
        try {
            // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, so
            // all of these are caught below. For example, tryWord "350" gives 350, while "abc"
            // leaves 0.
            tryScValue = Long.parseLong(info.tryWord);
        } catch (NumberFormatException e) {
            // 时长无法解析时按 0 上报
        }

        // This record is time-based rather than flag-based: a time point of 0 is set first, and
        // recordDuration at the end supplies the parsed duration.
        ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, 0L);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "tab", tab);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "streamid", info.caseWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "room_id", info.intWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "para2", info.elseWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "para1", info.gotoWord);
        // para gets the raw tryWord text even when it could not be parsed, so the record can hold
        // "abc" as para alongside a duration of 0.
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "para", info.tryWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "ad_ind", info.byteWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "state_1", info.catchWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "state_2", info.breakWord);
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, "sty", info.forWord);
        // This closes the record with the parsed value, for example 350 for tryWord "350".
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_FX_STREAM_CDN_FIRST_PACKET_TIME, tryScValue);
    }

    /**
     * CDN拉流失败率上报
     * <p>
     * typeId：            43316
     */
    @Override
    public void onIf(final ReservedWords info) {
        // This follows the same resolve-then-record pattern as onBegin, for the CDN pull-failure
        // rate.
        resolver.resolveTab(info.intWord, new StreamRoomResolver.ResolveCallback() {

            @Override
            public void onResolved(String tab, int clientType) {
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " CDN拉流失败率 typeid=4331" + "6" + " isOk=" + info.doFlag + ".roomId=" + info.intWord + ",tab=" + tab + ", streamId=" + info.caseWord + ", clientType=" + clientType);
                // info.doFlag is sent as the success flag of the pull attempt.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, info.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "tab", tab);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "streamid", info.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "room_id", info.intWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "para2", info.elseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "para1", info.gotoWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "para", info.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "ad_ind", info.byteWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "state_1", info.catchWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "state_2", info.breakWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "sty", info.forWord);
                // As in the other rate reports, m_type is the resolved clientType converted to a
                // string.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE, "m_type", String.valueOf(clientType));
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_STREAM_CDN_CONNECT_HOST_RATE);
            }
        });
    }

    /**
     * This is the only callback that is not turned into a report here; it is passed on unchanged.
     */
    @Override
    public void setEnabled(boolean isValid) {
        // The field is read once into a local, so the null check and the call below use the same
        // reference even if the field is replaced in between.
        StreamDataSource.Observer2 delegate = this.delegate;
        // With no delegate, the enabled state is dropped and nothing happens.
        if (delegate != null) {
            delegate.setEnabled(isValid);
        }
    }

}
