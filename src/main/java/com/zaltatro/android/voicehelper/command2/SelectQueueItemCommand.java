/*
 * Plays a queue entry picked by a spoken one-based index. execute returns 5 on an empty queue,
 * then reads the index argument and strips any surrounding brackets. It brings the index into the
 * range 1 to queue size and plays the matching zero-based item. A missing or unparsable index
 * keeps the default of 1.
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

public class SelectQueueItemCommand extends BaseCommand {


    public SelectQueueItemCommand(SemanticResult result, JSONObject json) {
        super(result, json);
    }

    @Override
    public int execute(Context context) {
        if (PlaybackServiceUtil.getQueueSize() == 0) {
            return 5;
        }

        Integer index = 1;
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
                    String indexStr = args.get("index");
                    // A value like [3] becomes 3; the first and last characters are dropped
                    // without checking the closing bracket.
                    if (indexStr.startsWith("[")) {
                        indexStr = indexStr.substring(1, indexStr.length() - 1);
                    }

                    index = Integer.valueOf(indexStr);
                    if (DebugLog.enabled)
                        DebugLog.log("voice helper", "index = " + index);
                } catch (Exception e) {
                }
            }
            int queueSize = PlaybackServiceUtil.getQueueSize();
            if (queueSize > 0) {
                // Index 0 is treated as the first item, not counted from the end.
                if (index == 0) {
                    index = 1;
                } else if (index < 1) {
                    // a negative index counts from the end of the queue
                    index += queueSize + 1;
                }
                // With a queue of 5, index 9 becomes 5 and -1 becomes 5, while -7 becomes -1 and
                // then 1. The index minus one gives the zero-based position.
                if (index > queueSize) {
                    index = queueSize;
                } else if (index < 1) {
                    index = 1;
                }
                int i = index - 1;
                PlaybackServiceUtil.playQueueItem(i);
            }
        }
        return 1;
    }


}
