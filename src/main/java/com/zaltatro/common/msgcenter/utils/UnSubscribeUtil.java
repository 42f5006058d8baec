/*
 * Keeps the current user's set of unsubscribed tags in the "sp_unsubscribe_file" preferences,
 * under a key ending in the user id, as Gson JSON of a DataBean wrapper. updateRemoteTags fetches
 * the list through UnSubscribeProtocol, replaces the cached set with the list's non-empty tags and
 * broadcasts the new set. addCacheTag and removeCacheTags read the cached set with getCacheTags,
 * change it and write it back with saveCacheTags, and do so only when a valid user exists.
 */
package com.zaltatro.common.msgcenter.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.UnSubscribeBean;
import com.zaltatro.common.msgcenter.protocol.UnSubscribeProtocol;
import com.zaltatro.common.utils.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 取关tag列表的更新和本地缓存工具类
 *
 */
public class UnSubscribeUtil {

    /**
     * 取关tag列表更新
     */
    public static void updateRemoteTags() {
        if (DebugLog.DEBUG) {
            DebugLog.log("UnSubscribeUtil", "updateUnSubscribeTags");
        }
        UnSubscribeProtocol.getUnSubscribeList(new UnSubscribeProtocol.UnSubscribeListCallback() {
            @Override
            public void onList(ArrayList<UnSubscribeBean> list) {
                // A null list leaves the cache untouched; an empty list overwrites it with an
                // empty set and still broadcasts.
                if (list != null) {
                    // All the work runs inside map on an io thread because of subscribeOn; the
                    // mapped null result is discarded by the bare subscribe().
                    rx.Observable.just((Object) list).map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            // Collecting into a HashSet drops duplicates and the empty check skips
                            // null or empty tags; for example, tags "a", "a" and "" give the set
                            // {"a"}.
                            HashSet<String> set = new HashSet<>();
                            for (UnSubscribeBean bean : (ArrayList<UnSubscribeBean>) o) {
                                if (!TextUtils.isEmpty(bean.tag)) {
                                    set.add(bean.tag);
                                }
                            }
                            // 保存取关tag列表到本地缓存
                            saveCacheTags(set);
                            if (DebugLog.DEBUG) {
                                DebugLog.log("UnSubscribeUtil", "updateUnSubscribeTags set " + set.toString());
                            }
                            // 广播通知取关tag列表已刷新
                            Intent intent = new Intent("com.zaltatro.android.action.unsubscribe_refresh_action");
                            // The set travels as a Serializable extra under "tags".
                            intent.putExtra("tags", set);
                            BroadcastHelper.send(intent);
                            return null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
                }
            }
        });
    }

    /**
     * Empty tags and calls made without a valid user are ignored; adding a tag that is already
     * present still rewrites the same JSON.
     */
    public static void addCacheTag(String tag) {
        if (DebugLog.DEBUG) {
            DebugLog.log("UnSubscribeUtil", "addCacheUnSubscribeTags");
        }
        if (!TextUtils.isEmpty(tag)) {
            if (UserPrefs.hasValidUser()) {
                HashSet<String> set = getCacheTags();
                set.add(tag);
                saveCacheTags(set);
            }
        }
    }

    /**
     * A null set is ignored, and tags that are not in the cache are simply not found.
     */
    public static void removeCacheTags(HashSet<String> set) {
        if (DebugLog.DEBUG) {
            DebugLog.log("UnSubscribeUtil", "removeCacheUnSubscribeTags");
        }
        if (set != null) {
            if (UserPrefs.hasValidUser()) {
                HashSet<String> oldSet = getCacheTags();
                oldSet.removeAll(set);
                saveCacheTags(oldSet);
            }
        }
    }

    /**
     * Returns a fresh set on each call, so changes to it are not stored unless they are passed to
     * saveCacheTags; with nothing stored it returns an empty set.
     */
    public static HashSet<String> getCacheTags() {
        long uid = UserPrefs.getValidUserId();
        if (DebugLog.DEBUG) {
            DebugLog.log("UnSubscribeUtil", "getCacheUnSubscribeTags uid = " + uid);
        }
        HashSet<String> set;
        String json = ConfigManager.getSp("sp_unsubscribe_file")
                                   .getString("sp_unsubscribe_list" + uid, "");
        if (!TextUtils.isEmpty(json)) {
            // Gson uses the field name as the JSON key, so stored data looks like
            // {"set":["a","b"]}; renaming DataBean.set would stop previously stored data from
            // loading.
            DataBean bean = new Gson().fromJson(json, DataBean.class);
            set = bean.getData();
        } else {
            set = new HashSet<>();
        }
        return set;
    }

    private static void saveCacheTags(HashSet<String> set) {
        DataBean bean = new DataBean();
        bean.setData(set);
        String str = new Gson().toJson(bean, DataBean.class);
        // The key is built from the user id at save time, so updateRemoteTags writes to whichever
        // user is current when the io work runs.
        ConfigManager.getSp("sp_unsubscribe_file").putString("sp_unsubscribe_list" + UserPrefs.getValidUserId(), str);
    }

    private static class DataBean implements INotObfuscateEntity {
        private HashSet<String> set = new HashSet<>();

        public void setData(HashSet<String> set) {
            this.set = set;
        }

        public HashSet<String> getData() {
            return set;
        }
    }
}
