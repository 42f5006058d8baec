/*
 * Reports decoder switches and bit rates as APM rate events. The event id comes from the CodeSet
 * found for the module id, not from the module id itself. reportDecoderState uses the CodeSet's
 * second code and reportBitRate uses its first code. If the lookup fails, each method only writes
 * a debug log and sends nothing. parseVideoType turns a free-text description into a small numeric
 * category that is sent with the bit rate.
 */
package com.zaltatro.svapm;

import com.zaltatro.svapm.core.apm.ApmConfig;
import com.zaltatro.svapm.core.apm.ApmData2;
import com.zaltatro.svapm.status.CodeSet;
import com.zaltatro.svapm.status.CodeSetFactory;
import com.zaltatro.svapm.common.utils.Logger;

public class DecoderReporter {

    public static final String TAG = DecoderReporter.class.getSimpleName();

    /**
     * apm上报解码器状态
     *
     * @param moduleId        模块id
     * @param decoderStateKey 1：H265硬解切换H264硬解，2：H264硬解切换软解，3：开启H265硬解，4：开启H264硬解
     */
    public void reportDecoderState(int moduleId, int decoderStateKey) {
        CodeSet module = CodeSetFactory.forCode(moduleId);
        // A null CodeSet or a non-positive second code means the module has no decoder-state event
        // id, so the method returns before anything is built.
        if (module == null || module.getSecondCode() <= 0) {
            Logger.debug(TAG, " SVApmStatistics apmDecoderState module is null or module.getDecoderStateType()<=0 moduleId:" + moduleId);
            return;
        }

        int decoderStateType = module.getSecondCode();
        ApmData2 apmData2 = new ApmData2(decoderStateType, ApmData2.RequestType.RATE_TYPE, ApmConfig.PICKUP_PERCENT);

        Logger.debug(TAG, " SVApmStatistics apmDecoderState " + " moduleId:" + moduleId + " getPickupPercent:" + apmData2.getPickupPercent());
        // Keys 1 and 2 call startRate(false) and keys 3 and 4 call startRate(true). The "para"
        // field is "1" for keys 1 and 3 and "2" for keys 2 and 4, so only the boolean separates a
        // switch from an enable. Any other key matches no case and nothing is sent, although the
        // ApmData2 has already been built.
        switch (decoderStateKey) {
            case 1:
                // 切换硬解
                Logger.debug(TAG, " SVApmStatistics apmDecoderState H265_HARD_TO_H264_HARD moduleId:" + moduleId);
                apmData2.startRate(false);
                apmData2.log("para", "1");
                apmData2.end();
                break;
            case 2:
                // 切换软解码
                Logger.debug(TAG, " SVApmStatistics apmDecoderState H264_HARD_TO_H264_SOFT moduleId:" + moduleId);
                apmData2.startRate(false);
                apmData2.log("para", "2");
                apmData2.end();
                break;
            case 3:
                // 开启硬解码
                Logger.debug(TAG, " SVApmStatistics apmDecoderState H265_HARD moduleId:" + moduleId);
                apmData2.startRate(true);
                apmData2.log("para", "1");
                apmData2.end();
                break;
            case 4:
                // 开启硬解码
                Logger.debug(TAG, " SVApmStatistics apmDecoderState H264_HARD moduleId:" + moduleId);
                apmData2.startRate(true);
                apmData2.log("para", "2");
                apmData2.end();
                break;

        }
    }

    /**
     * apm上报解码器信息，bit rate
     *
     * @param moduleId    模块id
     * @param bitRate     上报值
     * @param hashKeyName 用于解析视频类型的描述
     */
    public void reportBitRate(int moduleId, long bitRate, String hashKeyName) {
        CodeSet module = CodeSetFactory.forCode(moduleId);
        // This check uses the first code, while reportDecoderState checks the second. A module may
        // therefore report bit rates but not decoder states, or the other way round.
        if (module == null || module.getFirstCode() <= 0) {
            Logger.debug(TAG, "SVApmStatistics apmBitRate module is null or module.getBitRateType()<=0 moduleId:" + moduleId);
            return;
        }

        int videoType = parseVideoType(hashKeyName);
        int bitRateType = module.getFirstCode();
        ApmData2 apmData2 = new ApmData2(bitRateType, ApmData2.RequestType.RATE_TYPE, ApmConfig.PICKUP_PERCENT);
        apmData2.startRate(true);
        apmData2.log("frame", "" + bitRate);
        apmData2.log("para1", "" + videoType);
        apmData2.end();
        Logger.debug(TAG, " SVApmStatistics apmBitRate moduleId:" + moduleId + " bitRate:" + bitRate + " comment:" + hashKeyName + " mVideoType:" + videoType + " :" + apmData2.getPickupPercent());
    }

    /**
     * Matching is case-insensitive. A null text, or one without "[r]" or "[i]", gives 5. "[r]" is
     * checked first, so it wins when both markers appear. For example, "Clip [R] iPhone" gives 3
     * and "clip [i]" gives 2.
     */
    public static int parseVideoType(String hashKeyName) {
        int videoType = 5;
        if (hashKeyName != null) {
            String lc = hashKeyName.toLowerCase();
            if (lc.contains("[r]")) {
                videoType = lc.contains("iphone") ? 3 : 4;
            } else if (lc.contains("[i]")) {
                videoType = lc.contains("iphone") ? 1 : 2;
            }
        }
        return videoType;
    }
}
