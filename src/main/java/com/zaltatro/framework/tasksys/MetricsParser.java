package com.zaltatro.framework.tasksys;

import com.zaltatro.framework.tasksys.entity.ConditionItem;
import com.zaltatro.framework.tasksys.entity.TaskBucket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Turns a metric's "extend" array into what its type's condition tasks match on. Types 1 to 4
 * (reported key/values, object map, value map, string map) match condition groups: each entry of
 * the array is one group, an object whose keys name the values to check, each either
 * {"value": ..., "algo": ...} or a plain value that must be equal. They give a TaskBucket whose
 * index is the type. Other types carry no extra data and give null.
 */
public class MetricsParser {

    public static Object parseExtend(int metricsType, JSONObject objectMetrics) {
        if (metricsType < 1 || metricsType > 4 || objectMetrics == null) {
            return null;
        }
        JSONArray extend = objectMetrics.optJSONArray("extend");
        if (extend == null) {
            return null;
        }
        List<HashMap<String, ConditionItem>> groups = new ArrayList<>();
        for (int i = 0; i < extend.length(); i++) {
            JSONObject group = extend.optJSONObject(i);
            if (group == null) {
                continue;
            }
            HashMap<String, ConditionItem> conditions = new HashMap<>();
            Iterator<String> keys = group.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject rule = group.optJSONObject(key);
                if (rule != null) {
                    conditions.put(key, new ConditionItem(rule.optString("value", null), rule.optString("algo", null)));
                } else {
                    conditions.put(key, new ConditionItem(group.optString(key, null), null));
                }
            }
            groups.add(conditions);
        }
        @SuppressWarnings("unchecked")
        HashMap<String, ConditionItem>[] maps = groups.toArray(new HashMap[0]);
        return new TaskBucket(metricsType, maps);
    }
}
