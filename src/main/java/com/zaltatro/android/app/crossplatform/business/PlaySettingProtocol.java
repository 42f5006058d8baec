/*
 * Exchanges the "setting" package, which carries volume and play mode between the phone and the
 * playback side. prepareSend with command 1 builds an outgoing request from the phone's current
 * state. When isSupported() holds, the V2 form adds audio quality, audio effect and play speed.
 * With command 2, prepareSend returns a reply package the caller prepared. onReceive treats an
 * incoming command 2 as an acknowledgement that succeeds only when its status is 1. It treats
 * command 1 as a request: it applies the received volume and play mode on the phone and then
 * replies with command 2.
 */
package com.zaltatro.android.app.crossplatform.business;

import android.os.Bundle;

import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.AbsPackage;
import com.zaltatro.android.app.crossplatform.bean.AbsRequestPackage;
import com.zaltatro.android.app.crossplatform.bean.BaseResponsePackage;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;

class PlaySettingProtocol extends BaseProtocol {

    protected PlaySettingProtocol(String name) {
        super(name);
    }

    @Override
    public AbsPackage prepareSend(int cmd, Bundle data, Object extra) {
        if (DebugLog.enabled) {
            DebugLog.debug("PlaySettingProtocol", "PlaySettingProtocol: prepareSend, cmd=" + cmd);
        }
        AbsPackage absPackage = null;
        switch (cmd) {
            case 1: {
                // Bundle.getBoolean gives false when the key is missing, so the current volume is
                // included unless the caller asks to ignore it.
                boolean ignoreVolume = data.getBoolean("ignore_volume");
                if (this.isSupported()) {
                    RequestPackageV2.Data protocolData = new RequestPackageV2.Data(ignoreVolume);
                    // Each request gets a fresh id from Utils.getSequenceId. The Data constructor
                    // snapshots volume, mode, quality and speed at this moment.
                    absPackage = new RequestPackageV2(Utils.getSequenceId(), protocolData);
                } else {
                    RequestPackage.Data protocolData = new RequestPackage.Data(ignoreVolume);
                    absPackage = new RequestPackage(Utils.getSequenceId(), protocolData);
                }
                break;
            }
            case 2:
                // For command 2, the package is the one the caller stored under "reply_package".
                absPackage = (AbsPackage) data.getSerializable("reply_package");
                break;
            default:
                break;
        }

        if (DebugLog.enabled) {
            DebugLog.verbose("PlaySettingProtocol", "send: " + Utils.getGson().toJson(absPackage));
        }

        return absPackage;
    }

    @Override
    public boolean onReceive(int cmd, String jsonResponse, IReply iReply) {
        if (DebugLog.enabled) {
            DebugLog.verbose("PlaySettingProtocol", "receive: " + jsonResponse);
        }
        switch (cmd) {
            case 2: {
                BaseResponsePackage responsePackage = Utils.getGson().fromJson(jsonResponse, BaseResponsePackage.class);
                // A missing body or any status other than 1 counts as failure.
                return responsePackage != null && responsePackage.getStatus() == 1;
            }
            case 1: {
                // Only volume and play_mode are read, and both exist in the legacy Data, so the
                // legacy class is used for either protocol version.
                RequestPackage requestPackage = Utils.getGson().fromJson(jsonResponse, RequestPackage.class);

                // Null data is passed through, and checkPlayModeAndVolumeChange then does nothing.
                checkPlayModeAndVolumeChange(requestPackage != null ? requestPackage.data : null);

                // The acknowledgement is sent with true even when no data could be applied.
                iReply.reply("setting", 2, requestPackage != null ? requestPackage.getSequence_id() : 0, true);
                return true;
            }
            default:
                break;
        }
        return false;
    }

    private void checkPlayModeAndVolumeChange(RequestPackage.Data requestData) {
        if (requestData != null) {
            //音量
            if (requestData.volume != -1) {
                // A volume of -1 (the ignoreVolume marker) is skipped. Otherwise the fraction is
                // scaled and rounded. Example: a maximum of 15 and volume 0.45 give 6.75, which
                // becomes 7.
                int targetVolume = (int) Math.round(DisplayUtils.getMaxVolume(KGCommonApplication.getContext()) * requestData.volume);
                // The system volume is written only when it differs from the target.
                if (DisplayUtils.getVolume(KGCommonApplication.getContext()) != targetVolume) {
                    DataChecks.setVolume(targetVolume);
                }
            }
            //播放模式
            PlayMode targetPlayMode = Utils.getLocalPlayMode(requestData.play_mode);
            // When Utils.getLocalPlayMode returns null, or the mode already matches, the play mode
            // is left alone.
            if (targetPlayMode != null && PlaybackServiceUtil.getPlayMode() != targetPlayMode) {
                if (targetPlayMode == PlayMode.REPEAT_ALL) {
                    // setPlayMode takes integer codes: REPEAT_ALL maps to 1, REPEAT_SINGLE to 2
                    // and RANDOM to 3. Any other PlayMode falls through without a change.
                    PlaybackServiceUtil.setPlayMode(1);
                } else if (targetPlayMode == PlayMode.RANDOM) {
                    PlaybackServiceUtil.setPlayMode(3);
                } else if (targetPlayMode == PlayMode.REPEAT_SINGLE) {
                    PlaybackServiceUtil.setPlayMode(2);
                }
            }
        }
    }

    static class RequestPackage extends AbsRequestPackage {
        private Data data;

        public RequestPackage(int sequence, Data data) {
            super("setting", 1, sequence);
            this.data = data;
        }

        static class Data {
            private double volume;
            /**
             * The field initializer runs during construction, so each package captures the play
             * mode current at that moment, converted to the protocol's code.
             */
            private int play_mode = Utils.getProtocolPlayMode(PlaybackServiceUtil.getPlayMode());

            public Data(boolean ignoreVolume) {
                if (ignoreVolume) {
                    volume = -1;
                } else {
                    // Volume is sent as a fraction of the maximum. Example: 6 of 15 gives 0.4. The
                    // value -1 tells the receiver to leave volume alone.
                    this.volume = (DisplayUtils.getVolume(KGCommonApplication.getContext()) * 1.0d)
                            / DisplayUtils.getMaxVolume(KGCommonApplication.getContext());
                }
            }
        }
    }

    static class RequestPackageV2 extends AbsRequestPackage {
        private Data data;

        public RequestPackageV2(int sequence, Data data) {
            super("setting", 1, sequence);
            this.data = data;
        }

        static class Data implements INoProguard {
            private double volume;
            private int play_mode = Utils.getProtocolPlayMode(PlaybackServiceUtil.getPlayMode());
            private int audio_quality;
            private int audio_effection = 0;//暂无
            private double play_speed;

            public Data(boolean ignoreVolume) {
                if (ignoreVolume) {
                    volume = -1;
                } else {
                    this.volume = (DisplayUtils.getVolume(KGCommonApplication.getContext()) * 1.0d)
                            / DisplayUtils.getMaxVolume(KGCommonApplication.getContext());
                }

                // Quality comes from the Wi-Fi play quality preference, converted by
                // Utils.getProtocolQuality. Play speed is read from the playback service below.
                this.audio_quality = Utils.getProtocolQuality(SettingPreferences.getInstance().getWifiPlayQuality());

                this.play_speed = PlaybackServiceUtil.getPlaySpeed();
            }

        }
    }
}
