/*
 * Receives the playback side's "state" status notifications (command 3), acknowledges them
 * (command 4), and merges them into a persistent stateData snapshot that getStateData exposes.
 * Every Data field is declared as -100, the value the code treats as absent, so a field still at
 * -100 after parsing leaves the snapshot's value untouched. Present volume and play-mode values
 * are also applied to the phone. A present position is pushed into BusinessFacade.positionTimer,
 * and a present play status is reported through onPlayStateChanged. The first message becomes the
 * snapshot itself, and its still-absent fields are then filled with defaults.
 */
package com.zaltatro.android.app.crossplatform.business;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.zaltatro.android.app.crossplatform.ConnectInfoHelper;
import com.zaltatro.android.app.crossplatform.Utils;
import com.zaltatro.android.app.crossplatform.bean.AbsPackage;
import com.zaltatro.android.app.crossplatform.bean.AbsRequestPackage;
import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStatusNotifyProtocol extends BaseProtocol {

    /**
     * Null until the first command 3 carrying data arrives. Afterwards it is the object later
     * messages are merged into, field by field.
     */
    private RequestPackage.Data stateData;

    /**
     * Returns null before any status notification has been received.
     */
    public RequestPackage.Data getStateData() {
        return stateData;
    }

    protected PlayStatusNotifyProtocol(String name) {
        super(name);
    }

    @Override
    public AbsPackage prepareSend(int cmd, Bundle data, Object extra) {
        switch (cmd) {
            case 4:
                // For command 4, the package is the one the caller stored under "reply_package".
                return (AbsPackage) data.getSerializable("reply_package");
            default:
                break;
        }

        return null;
    }

    @Override
    public boolean onReceive(int cmd, String jsonResponse, IReply iReply) {
        switch (cmd) {
            case 3: {
                RequestPackage requestPackage = Utils.getGson().fromJson(jsonResponse, RequestPackage.class);
                // The acknowledgement goes out before any processing, with sequence id 0 when
                // parsing gave null.
                iReply.reply("state", 4, requestPackage == null ? 0 : requestPackage.getSequence_id(), true);

                RequestPackage.Data receiveData = requestPackage != null ? requestPackage.data : null;
                if (receiveData != null) {
                    try {
                        // The raw JSON is read a second time with org.json to fill b from "volume"
                        // and a from "play_mode". If that read fails, the error is printed and
                        // both keep their parsed values.
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject.has("volume")) {
                            receiveData.b = dataObject.getDouble("volume");
                        }
                        if (dataObject.has("play_mode")) {
                            receiveData.a = dataObject.getInt("play_mode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (DebugLog.enabled) {
                        DebugLog.debug("PlayStatusNotifyProtocol", "onReceive: receiveData:" + receiveData + ",mStateData:" + stateData);
                    }
                    // Must be computed before stateData is assigned below; it also decides whether
                    // defaults are filled in at the end.
                    boolean isFirst = stateData == null;
                    if (isFirst) {
                        // On the first message the snapshot is the received object itself, so the
                        // copies below assign fields to themselves.
                        stateData = receiveData;
                    }

                    if (receiveData.b != -100) {
                        // The volume is applied to the phone first, then recorded in the snapshot.
                        applyVolume(receiveData.b);
                        stateData.b = receiveData.b;
                    }

                    if (receiveData.a != -100) {
                        applyPlayMode(receiveData.a);
                        stateData.a = receiveData.a;
                    }

                    if (receiveData.position != -100) {
                        stateData.position = receiveData.position;

                        if (PlaybackServiceUtil.isQueueEmpty()) {
                            if (DebugLog.enabled) {
                                DebugLog.error("PlayStatusNotifyProtocol", "如果当前播放队列为空，则不更新进度");
                            }
                        } else {
                            // The position is stored in the snapshot either way, but the timer is
                            // moved only when the queue has items. It is scaled by 1000 into the
                            // timer's millisecond count, for example 83.5 becomes 83500.
                            BusinessFacade.positionTimer.setPosition((int) (receiveData.position * 1000));
                        }

                    }

                    if (receiveData.duration != -100) {
                        stateData.duration = receiveData.duration;
                    }

                    if (receiveData.play_speed != -100) {
                        stateData.play_speed = receiveData.play_speed;
                    }

                    if (receiveData.audio_quality != -100) {
                        stateData.audio_quality = receiveData.audio_quality;
                    }

                    if (receiveData.mute != -100) {
                        stateData.mute = receiveData.mute;
                    }

                    if (receiveData.play_status != -100) {
                        //手机端无业务暂停，强制暂停
                        if (ConnectInfoHelper.isNoBusinessState()) {
                            //手机端无业务
                            if (DebugLog.enabled) {
                                DebugLog.error("PlayStatusNotifyProtocol", "如果当前处于业务暂停状态，则强制暂停");
                            }
                            // Overwritten before storing, so both the snapshot and the
                            // onPlayStateChanged callback see 2.
                            receiveData.play_status = 2;
                        }
                        stateData.play_status = receiveData.play_status;
                        // The callback fires only when the message carries a play status.
                        iReply.onPlayStateChanged(stateData.play_status);
                    }
                    if (isFirst) {
                        // Runs after merging, so only fields the first message lacked get
                        // defaults.
                        stateData.updateInvalidData();
                    }
                }

                return true;
            }

            default:
                return false;
        }
    }


    private void applyVolume(double volume) {
        // The scaled value is truncated, not rounded. Example: a maximum of 15 and volume 0.45
        // give 6.75, which becomes 6.
        int targetVolume = (int) (DisplayUtils.getMaxVolume(KGCommonApplication.getContext()) * volume);
        if (DisplayUtils.getVolume(KGCommonApplication.getContext()) != targetVolume) {
            DataChecks.setVolume(targetVolume);
        }
    }

    private void applyPlayMode(int play_mode) {
        PlayMode targetPlayMode = Utils.getLocalPlayMode(play_mode);
        PlayMode curPlayMode = PlaybackServiceUtil.getPlayMode();
        if (DebugLog.enabled) {
            DebugLog.debug("PlayStatusNotifyProtocol",
                    "updatePlayMode: curPlayMode="+curPlayMode+",targetPlayMode="+targetPlayMode+",play_mode="+play_mode);
        }
        // If the target is null or is not one of the three handled modes, no branch matches and
        // the mode stays as it is.
        if (curPlayMode != targetPlayMode) {
            if (targetPlayMode == PlayMode.REPEAT_ALL) {
                PlaybackServiceUtil.setPlayMode(1);
            } else if (targetPlayMode == PlayMode.RANDOM) {
                PlaybackServiceUtil.setPlayMode(3);
            } else if (targetPlayMode == PlayMode.REPEAT_SINGLE) {
                PlaybackServiceUtil.setPlayMode(2);
            }
        }
    }

    public static class RequestPackage extends AbsRequestPackage {
        public Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        public RequestPackage(int sequence) {
            super("state", 3, sequence);
        }

        /**
         * Public fields so callers of getStateData can read the merged values directly.
         */
        public static class Data implements INoProguard {
            public int play_status = -100;
            public int audio_quality = -100;
            public int a = -100;
            @SuppressLint("Range")
            public double play_speed = -100;
            public double position = -100;
            public double duration = -100;
            public double b = -100;
            public int mute =-100;

            public double getPosition() {
                return this.position;
            }


            /**
             * Replaces the -100 marker with defaults: 0 for status, quality, a, position and
             * duration, 1 for play_speed, and 0.5 for b.
             */
            public void updateInvalidData() {
                if (play_status == -100) {
                    play_status = 0;
                }
                if (audio_quality == -100) {
                    audio_quality = 0;
                }
                if (a == -100) {
                    a = 0;
                }
                if (play_speed == -100) {
                    play_speed = 1;
                }
                if (position == -100) {
                    position = 0;
                }
                if (duration == -100) {
                    duration = 0;
                }
                if (b == -100) {
                    b = 0.5;
                }
            }

            @Override
            public String toString() {
                // The labels name a as play_mode and b as volume, the JSON keys they are filled
                // from.
                return "Data{" +
                        "play_status=" + play_status +
                        ", audio_quality=" + audio_quality +
                        ", play_mode=" + a +
                        ", play_speed=" + play_speed +
                        ", position=" + position +
                        ", duration=" + duration +
                        ", volume=" + b +
                        ", mute=" + mute +
                        '}';
            }
        }

    }
}
