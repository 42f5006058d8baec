package com.zaltatro.android.kuqun.follow;

import com.zaltatro.android.kuqun.KuqunUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the groups of a followed or recommended group list from the server's "info" array: each
 * entry's id, group id, name, cover, avatar, live status and link status. A repeated group is kept
 * once; with removeIdle the groups that are not live (status 0) are dropped.
 */
public class KuqunFollowParser {

    public static List<MiniChildBean2> parseMembers(JSONArray array, boolean removeIdle) {
        List<MiniChildBean2> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            MiniChildBean2 bean = new MiniChildBean2();
            bean.id = item.optInt("id");
            bean.groupId = item.optInt("groupid");
            bean.name = item.optString("name");
            bean.imgUrl = item.optString("img");
            bean.avatarUrl = item.optString("avatar");
            bean.status = item.optInt("status");
            bean.linkStatus = item.optInt("link_status");
            if (!result.contains(bean)) {
                result.add(bean);
            }
        }
        return removeIdle ? KuqunUtils.removeZeroItems(result) : result;
    }
}
