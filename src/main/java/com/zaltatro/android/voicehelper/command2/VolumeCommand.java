/*
 * Applies one volume or playback action chosen by a numeric code given at construction. execute
 * dispatches on that code. The helpers read the device's maximum and current volume through
 * DataChecks and scale by a fraction from the "decimal" entry of the JSON "args" array, using a
 * fixed default when none is given. Unknown codes do nothing, and execute returns 1 in every case.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolumeCommand extends BaseCommand {
    /**
     * Selects the action in execute; 10007 also marks the command as taking audio.
     */
    private int code;


    public VolumeCommand(SemanticResult semanticResult, JSONObject json, int code) {
        super(semanticResult, json);
        this.code = code;
        if (code == 10007) {
            pausesPlayback = true;
        }
    }

    @Override
    public int execute(Context context) {
        switch (code) {
            case 10002:
                decreaseVolume(context);
                break;
            case 10004:
                setVolumeLow(context);
                break;
            case 10003:
                setVolumeMax(context);
                break;
            case 10005:
                setVolumeHalf(context);
                break;
            case 10006:
                setVolume(context);
                break;
            case 10001:
                increaseVolume(context);
                break;
            case 10007:
                mute(context);
                break;
            case 10008:
                play(context);
                break;
            default:
                break;
        }
        return 1;
    }

    /**
     * Collects the args entries into a map from type to value, where a later duplicate type
     * overwrites an earlier one, then parses the "decimal" value. Null JSON, a missing entry or
     * unparsable text leaves 0, because Double.valueOf throws and the exception is swallowed.
     */
    private double getDecimal() {
        JSONObject json = getJson();
        double value = 0;
        if (json != null) {
            JSONObject jsonObject = getJson();
            JSONArray args = jsonObject.optJSONArray("args");
            if (args != null && args.length() > 0) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < args.length(); i++) {
                    JSONObject obj = args.optJSONObject(i);
                    if (obj != null) {
                        String type = obj.optString("type");
                        String value1 = obj.optString("value");
                        map.put(type, value1);

                    }
                }

                try {
                    value = Double.valueOf(map.get("decimal"));
                    if (DebugLog.enabled) {
                        DebugLog.log("voice helper", "decimal = " + value);
                    }

                } catch (Exception e) {
                }
            }
        }

        return value;
    }

    // 恢复播放
    private void play(Context context) {
        com.zaltatro.framework.service.util.PlaybackServiceUtil.play();
    }

    // 静音
    private void mute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "handleVolumeMute");
        }
        // Mute pauses playback with argument 8 rather than changing the volume; this flag matches
        // the one the constructor sets for code 10007.
        this.pausesPlayback = true;
        PlaybackServiceUtil.pause(8);
    }

    // 调节音量至具体数值
    private void setVolume(Context context) {
        double value = getDecimal();
        // Only a positive fraction acts. With maximum 15 and 0.5, truncation gives level 7; a
        // fraction above 1 gives a level over the maximum, which is ignored.
        if (value > 0) {
            int maxValue = DataChecks.getMaxVolume(context.getApplicationContext());
            int volume = (int) (maxValue * value);
            if (DebugLog.enabled) {
                DebugLog.log("voice helper", "handleVolumeTo: " + volume + "  maxValue: " + maxValue + " value: "
                        + value);
            }
            if (volume >= 0 && volume <= maxValue) {
                DataChecks.setCurrentVolume(volume);
            }
        }
    }

    // 音量调节至中间值
    private void setVolumeHalf(Context context) {
        double value = getDecimal();
        // Without a positive fraction, 0.6 is used, so maximum 15 gives level 9.
        if (value <= 0) {
            value = 0.6;
        }
        int maxValue = DataChecks.getMaxVolume(context.getApplicationContext());
        DataChecks.setCurrentVolume((int) (maxValue * value));
    }

    // 音量调节至较低值
    private void setVolumeLow(Context context) {
        int maxValue = DataChecks.getMaxVolume(context.getApplicationContext());
        // One tenth of the maximum, truncated: maximum 15 gives level 1.
        DataChecks.setCurrentVolume((int) (maxValue * 0.1));
    }

    // 音量调节至最大
    private void setVolumeMax(Context context) {
        DataChecks.setCurrentVolume(DataChecks.getMaxVolume(context.getApplicationContext()));
    }

    // 减小音量
    private void decreaseVolume(Context context) {
        double value = getDecimal();
        // The step defaults to one tenth of the maximum. With maximum 15 and current 10, the step
        // is (int) 1.5 = 1, giving 9; results below 0 are clamped to 0.
        if (value <= 0) {
            value = 0.1;
        }
        int maxValue = DataChecks.getMaxVolume(context.getApplicationContext());
        int curValue = DataChecks.getCurrentVolume(context.getApplicationContext());
        int newValue = curValue - (int) (maxValue * value);
        if (newValue < 0)
            newValue = 0;
        DataChecks.setCurrentVolume(newValue);
    }

    // 增大音量
    private void increaseVolume(Context context) {
        double value = getDecimal();
        // Uses the same step rule as decreaseVolume, but caps the result at the maximum. For
        // example, current 14 plus a 0.2 step of 3 on maximum 15 gives 15.
        if (value <= 0) {
            value = 0.1;
        }
        int maxValue = DataChecks.getMaxVolume(context.getApplicationContext());
        int curValue = DataChecks.getCurrentVolume(context.getApplicationContext());
        int newValue = curValue + (int) (maxValue * value);
        if (newValue >= maxValue)
            newValue = maxValue;
        DataChecks.setCurrentVolume(newValue);
    }

}
