/*
 * Reads and writes comment id lists as JSON strings in a key-value store under the app's cache
 * directory, and builds the keys used for them. A list saved by CommentExposureRecorder is read
 * back by getRecordIds and joined into a comma-separated string.
 */
package com.zaltatro.android.app.player.comment.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;

public class CommentIdRecordUtil {

    private final static String cachePath = KGCommonApplication.getContext().getCacheDir() + File.separator + "comment_ids_record";

    private static KeyValueStore getCache() {
        // A store is opened on each call; no instance is kept in this class.
        KeyValueStore cacheKeyValue = KeyValueStore.open(new File(cachePath), 1024 * 1024 * 10, Integer.MAX_VALUE);
        return cacheKeyValue;
    }

    public static String buildKey(long businessId, String saveKey) {
        // saveKey wins when non-empty, otherwise the business id is used; for example businessId
        // 42 with saveKey null gives key_42.
        return "key_" + (TextUtils.isEmpty(saveKey) ? String.valueOf(businessId) : saveKey);
    }

    public static void saveIds(String key, String valueList) {
        getCache().put(key, valueList);

    }

    public static String getCachedValue(String key) {
        return getCache().get(key);
    }

    private static ArrayList<String> getIdList(String key) {
        ArrayList<String> localIds = null;
        String local = getCache().get(key);
        if (!TextUtils.isEmpty(local)) {
            // Returns null, not an empty list, when nothing is stored under the key.
            localIds = new Gson().fromJson(local, ArrayList.class);
            if (DebugLog.isDebug) {
                DebugLog.log("CommentIdRecordUtil", "getAsList(" + key + ")---> " + localIds.toString());
            }
        }

        return localIds;
    }

    public static String buildAllKey(String key) {
        String keyAll = "_all";
        // A null key yields just _all, while key_42 becomes key_42_all.
        if (key != null) {
            keyAll = key +   keyAll;
        }
        return keyAll;
    }

    /**
     *  获取需要附加的已记录评论id，以逗号分隔
     */
    public static String getRecordIds(boolean isOnlyHotNew,String moduleCode, long businessId, String saveKey) {
        String recordIds = null;
        // Ids are returned only for this one module code and while the exposure limit is positive;
        // otherwise the result stays null.
        if (TextUtils.equals("fc4be23b4e972707f36b8a828a93ba8a", moduleCode) &&
                CommentConfig.getQoLimit() > 0) {
            ArrayList<String> localIds;
            // isOnlyHotNew reads the list under the plain key, otherwise under its _all variant.
            if (isOnlyHotNew) {
                localIds = CommentIdRecordUtil.getIdList(CommentIdRecordUtil.buildKey(businessId, saveKey));
            } else {
                String keyAll = CommentIdRecordUtil.buildAllKey(CommentIdRecordUtil.buildKey(businessId, saveKey
                ));
                localIds = CommentIdRecordUtil.getIdList(keyAll);
            }
            if (CollectionUtils.isNotEmpty(localIds)) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String id : localIds) {
                    stringBuilder.append(id);
                    stringBuilder.append(",");
                }
                // Removes the trailing comma, so [1, 2, 3] becomes 1,2,3; the list is non-empty
                // here, so at least one comma exists.
                int ridIndex = stringBuilder.length() - 1;
                stringBuilder.deleteCharAt(ridIndex);
                recordIds = stringBuilder.toString();
            }
        }
        return recordIds;
    }
}
