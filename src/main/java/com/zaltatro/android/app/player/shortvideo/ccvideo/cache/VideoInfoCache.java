/*
 * Process-wide cache of video info beans, grouped by video id in the order they were added. Every
 * access to the map takes one lock, so threads see a consistent map. addBean keeps only beans that
 * SvVideoInfoEntity.isValid accepts. It appends rather than replaces, so getFirstBean and hasVideo
 * reflect the earliest bean stored for an id. updateLikeAndTread copies like and tread counts and
 * flags from a given bean into the first cached bean with the same id.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.cache;

import com.zaltatro.android.app.player.shortvideo.report.SvLikeHelper;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity.DataBean;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频信息缓存
 *
 */
public class VideoInfoCache {
    /**
     * Guards beanMap. Methods call each other while holding it, which works because Java monitors
     * are reentrant.
     */
    private final Object lock = new Object();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile VideoInfoCache instance;
    // 按 videoId 存放的视频信息
    private HashMap<String, List<DataBean>> beanMap = new HashMap<>();

    /**
     * Creates the one shared instance lazily, locking on the class only while it is still null.
     */
    public static VideoInfoCache getInstance() {
        if (instance == null) {
            synchronized (VideoInfoCache.class) {
                if (instance == null) {
                    instance = new VideoInfoCache();
                }
            }
        }

        return instance;
    }

    private VideoInfoCache() {
    }

    /**
     * True only when the id has a list whose first element is non-null. An id that maps to an
     * empty list returns false.
     */
    public boolean hasVideo(String videoId) {
        synchronized (lock) {
            if (beanMap.containsKey(videoId)) {
                return getFirstBean(videoId) != null;
            }

            return false;
        }
    }

    /**
     * 獲取緩存的第一條数据
     */
    public DataBean getFirstBean(String videoId) {
        // Returns null for an unknown id or an empty list, otherwise the earliest bean added for
        // that id.
        synchronized (lock) {
            List<DataBean> cacheList = getBeanList(videoId);
            if (cacheList == null || cacheList.isEmpty()) {
                return null;
            }

            if (DebugLog.isEnabled()) {
                DebugLog.logVerbose("SvCCVideoInfoCache", "cacheList: " + cacheList.size());
            }
            return cacheList.get(0);
        }
    }

    /**
     * Returns the stored list itself, or null for an unknown id. Changes made to it after this
     * returns happen outside the lock.
     */
    public List<DataBean> getBeanList(String videoId) {
        synchronized (lock) {
            return beanMap.get(videoId);
        }
    }

    /**
     * 添加缓存
     */
    public void addBean(DataBean model) {
        // Beans rejected by isValid are dropped without notice. A valid bean is appended even when
        // the same one is already stored, so adding it twice gives a list of size 2.
        synchronized (lock) {
            if (SvVideoInfoEntity.isValid(model)) {
                String videoId = model.video_id;
                List<DataBean> cacheList = getBeanList(videoId);
                if (cacheList == null) {
                    cacheList = new ArrayList<>();
                    beanMap.put(videoId, cacheList);
                }
                cacheList.add(model);
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug("SvCCVideoInfoCache", "cache videoId =  " + videoId + ",cache size = " + cacheList.size());
                }
            }
        }
    }

    /**
     * 批量添加
     */
    public void addBeans(List<DataBean> list) {
        // Holds the lock for the whole batch so no other thread sees it half added. The list
        // itself must not be null.
        synchronized (lock) {
            for (DataBean dataBean : list) {
                addBean(dataBean);
            }
        }
    }

    /**
     * 清空缓存
     */
    public void clear() {
        synchronized (lock) {
            beanMap.clear();
        }
    }

    /**
     * 根据videoId更新缓存中的喜欢和不喜欢数量
     */
    public void updateLikeAndTread(DataBean cacheDataBean) {
        // A null bean, or an id with no cached list, leaves the cache unchanged.
        if (beanMap == null || cacheDataBean == null) {
            return;
        }

        synchronized (lock) {
            List<DataBean> sList = getBeanList(cacheDataBean.video_id);
            if (sList != null && !sList.isEmpty()) {
                for (int i = 0; i < sList.size(); i++) {
                    DataBean dataBean = sList.get(i);
                    if (dataBean == null) {
                        continue;
                    }

                    if (!dataBean.video_id.equals(cacheDataBean.video_id)) {
                        continue;
                    }

                    // Writes into the cached object itself, so any other holder of that bean sees
                    // the new counts and flags.
                    SvLikeHelper.setLikes(dataBean, SvLikeHelper.getLikes(cacheDataBean));
                    SvLikeHelper.setTreads(dataBean, SvLikeHelper.getTreads(cacheDataBean));
                    SvLikeHelper.setIsLike(dataBean, SvLikeHelper.getIsLike(cacheDataBean));
                    SvLikeHelper.setIsTread(dataBean, SvLikeHelper.getIsTread(cacheDataBean));
                    if (DebugLog.isEnabled()) {
                        DebugLog.logDebug("SvCCVideoInfoCache", "updateLikeAndTreadByVideoId: videoId=" + cacheDataBean.video_id
                                + " likes=" + SvLikeHelper.getLikes(cacheDataBean) + " is_likes=" + SvLikeHelper.getIsLike(cacheDataBean)
                                + " treads=" + SvLikeHelper.getTreads(cacheDataBean) + " is_tread=" + SvLikeHelper.getIsTread(cacheDataBean));
                        DebugLog.logTrace("SvCCVideoInfoCache", "updateLikeAndTreadByVideoId: ");
                    }
                    // Only the first matching bean is updated. Later duplicates for the same id
                    // keep their old values.
                    break;
                }
            }
        }
    }

}
