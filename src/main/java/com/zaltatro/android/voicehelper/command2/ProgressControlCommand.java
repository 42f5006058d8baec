/*
 * Seeks within the current track by a spoken number of seconds. The direction given to the
 * constructor picks the way: 10002 seeks backward, 10001 seeks forward, and any other value does
 * nothing but still returns 1. execute returns 5 when there is no current music wrapper. Otherwise
 * it reads the time argument, uses 30 when time is missing or below 1, and clamps the target to
 * the track bounds.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressControlCommand extends BaseCommand {

    private int direction;

    public ProgressControlCommand(SemanticResult result, JSONObject json, int direction) {
        super(result, json);
        this.direction = direction;
    }


    private int parseTime() {
        int time = 0;
        if (getJson() != null) {
            JSONArray jsonArray = getJson().optJSONArray("args");
            if (jsonArray != null && jsonArray.length() > 0) {
                Map<String, String> args = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        args.put(object.optString("type"), object.optString("value"));
                    }
                }

                try {
                    // A missing time entry or a non-numeric value throws here and is swallowed.
                    // That leaves 0, which execute raises to 30.
                    time = Integer.parseInt(args.get("time"));
                    if (DebugLog.enabled)
                        DebugLog.log("voice helper", "time = " + time);
                } catch (Exception e) {
                }
            }
        }
        return time;
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "ProgressControlCommand " + direction);
        }
        if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
            return 5;
        }
        int time = parseTime();

        // default step in seconds
        if (time < 1) {
            time = 30;
        }

        switch (direction) {
            case 10002:
                seekBackward(time);
                break;
            case 10001:
                seekForward(time);
                break;
            default:
                break;
        }
        return 1;
    }


    private void seekForward(int time) {
        // Seconds are scaled by 1000 and the sum is capped at getDuration. For example, position
        // 200000 plus 30 seconds gives 230000, which a duration of 220000 caps to 220000.
        long pos = PlaybackServiceUtil.getCurrentPosition() + time * 1000;
        if (pos > PlaybackServiceUtil.getDuration()) {
            pos = PlaybackServiceUtil.getDuration();
        }

        PlaybackServiceUtil.seek((int) pos);
    }

    private void seekBackward(int time) {
        // Clamped at 0. For example, position 10000 minus 30 seconds gives -20000, so the seek
        // goes to 0.
        long pos = PlaybackServiceUtil.getCurrentPosition() - time * 1000;
        if (pos < 0) {
            pos = 0;
        }

        PlaybackServiceUtil.seek((int) pos);
    }


}
