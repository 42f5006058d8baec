/*
 * Carries one song's play request data and fee fields, and decides through shouldRequestFee
 * whether a fee check is requested before playback. That decision has two paths. The first runs
 * only while FeeGate is enabled and covers non-VIP fee types when the play-ad switch is on. The
 * second covers songs that can show a single-buy label and are not exempted by isNoFeeNeeded.
 */
package com.zaltatro.framework.musicfees.entity;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.state.NetworkState;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.MusicFeeChecker2;
import com.zaltatro.framework.musicfees.check.SingleBuyLabelUtils;

public class MusicFeeParams {

    public String musicId;
    public int quality;
    public int fileType;
    public long fileSize;
    public int feeType;
    public int costType;
    public String trackName;
    public String fileHash;
    public String userToken;
    public boolean hasFreeAccess;
    public boolean isTrial = false;
    public boolean isPlaying = false;
    public int sourceType;
    public MusicTransParamEnenty transParam;
    public String payPackage;
    public String vipKey;
    public String sessionKey;

    // The song's identity and fee fields as FeeInfoFactory copies them for the fee statistics.
    public String hash;
    public long mixId;
    public long albumId;
    public int failProcess;
    public int oldCpy;
    public int payType;
    public int privilege;
    public String singer;
    public String displayName;
    public String audioId;
    public String songName;
    public String feeInfo;
    public int feeSource;
    public int specialTag;
    /** The song's menu was opened from a singer's or an album's detail page. */
    public boolean fromDetailPage;

    public MusicFeeParams() {

    }

    /**
     * 绿钻用户播放高音质的绿钻歌曲，且单曲购买未开启时，不需要付费
     */
    private static boolean isNoFeeNeeded(MusicFeeParams MusicFeeParams) {
        //如果是绿钻 320+ 不需要弹框
        boolean isN = MusicFeeChecker2.isVipFeeType(MusicFeeParams.feeType) &&
                MusicFeeChecker2.isHighQuality(MusicFeeParams.fileType, MusicFeeParams.quality)
                && UserPrefs.isMusicVipActive() && !SingleBuyLabelUtils.isSingleBuyPgEnabled()
                ;
        // True only for a VIP fee type at high quality while the user's music VIP is active and
        // single-buy is off; shouldRequestFee then skips its second path.
        return isN;
    }

    /**
     * 判断是否需要请求付费
     */
    public static boolean shouldRequestFee(MusicFeeParams MusicFeeParams) {
        // Result of the FeeGate path; it stays false when the gate is off, so only the single-buy
        // path can decide.
        boolean isNotVipSong = false;
        //开关打开时，非绿钻歌曲在播放前广告开关打开的情况下请求
        if (FeeGate.isEnabled()){
            boolean playAdSwitch = FeeGate.isPlayAdSwitchOn();
            // Requires a non-VIP fee type, the play-ad switch on, needsFeeCheck true, and a usable
            // network. On a preferred network the per-song allowance is not consulted; on any
            // other network isAllowedOnCurrentNetwork must allow the song.
            isNotVipSong = !MusicFeeChecker2.isVipFeeType(MusicFeeParams.feeType) && playAdSwitch && MusicFeeChecker2.needsFeeCheck(MusicFeeParams.musicId, MusicFeeParams.fileType, MusicFeeParams
                    .quality)
                    && (NetworkState.isPreferredNetwork()
                    ||
                    (!NetworkState.isPreferredNetwork() && MusicFeeChecker2.isAllowedOnCurrentNetwork(MusicFeeParams
                            .musicId, MusicFeeParams
                            .fileType, MusicFeeParams
                            .quality)));
            // A true result returns at once; a false one falls through to the single-buy path
            // instead of ending the check.
            if (isNotVipSong) {
                return true;
            }
        }
        // Requires the single-buy label for this vipKey and userToken, no isNoFeeNeeded exemption,
        // needsFeeCheck true, and the same network condition as above. Example: a VIP song at high
        // quality for an active VIP with single-buy off is exempted and returns false.
        return SingleBuyLabelUtils.canShowSingleBuyLabelForSong(MusicFeeParams.vipKey, MusicFeeParams.userToken) && !isNoFeeNeeded(MusicFeeParams) && MusicFeeChecker2
                .needsFeeCheck(MusicFeeParams.musicId, MusicFeeParams.fileType, MusicFeeParams.quality)
                && (NetworkState.isPreferredNetwork()
                ||
                (!NetworkState.isPreferredNetwork() && MusicFeeChecker2.isAllowedOnCurrentNetwork(MusicFeeParams
                        .musicId, MusicFeeParams
                        .fileType, MusicFeeParams.quality)));
    }
}
