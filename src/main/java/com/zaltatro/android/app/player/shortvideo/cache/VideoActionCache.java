/*
 * Keeps one process-wide map from a key derived from a video bean to its like count, like flag,
 * tread count and tread flag, so a value set through one bean can be read back through another
 * bean with the same key. cacheBean records a bean's values only the first time its key is seen.
 * The setters write the bean and then update an existing entry but never add one, so an entry
 * exists only after cacheBean. Getters read under the read lock, while setters and clear write
 * under the write lock. When the key is empty, both getters and setters fall back to the bean's
 * own fields.
 */
package com.zaltatro.android.app.player.shortvideo.cache;

import android.text.TextUtils;

import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.report.SvLikeHelper;

import java.util.HashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 点赞/踩状态缓存
 */
public class VideoActionCache {
    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static VideoActionCache instance;

    /**
     * Created lazily by getLock; every access to cache goes through it.
     */
    private ReadWriteLock lock;
    private HashMap<String, ActionState> cache = new HashMap<>();

    public static VideoActionCache getInstance() {
        if (instance == null) {
            synchronized (VideoActionCache.class) {
                if (instance == null) {
                    instance = new VideoActionCache();
                }
            }
        }
        return instance;
    }

    private VideoActionCache() {
    }

    /**
     * After this, getters with a non-empty key return "" or -1 until cacheBean runs again for that
     * key.
     */
    public void clear() {
        try {
            getLock().writeLock().lock();
            cache.clear();
        } finally {
            getLock().writeLock().unlock();
        }
    }

    /**
     * synchronized so two first callers cannot each build their own lock and lose mutual
     * exclusion.
     */
    private synchronized ReadWriteLock getLock() {
        if (lock == null) {
            lock = new ReentrantReadWriteLock();
        }
        return lock;
    }


    /**
     * An existing entry is left untouched, so a later bean with the same key does not overwrite
     * values changed through the setters; call clear to take fresh values.
     */
    public void cacheBean(SvVideoInfoEntity.DataBean bean) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            getLock().writeLock().lock();
            if (cache.containsKey(key)) {
                return;
            } else {
                cache.put(key, new ActionState(
                        bean.likes,
                        bean.is_likes,
                        bean.treads,
                        bean.is_tread
                ));
            }
        } finally {
            getLock().writeLock().unlock();
        }
    }

    /**
     * Empty key gives the bean's own likes, or "" for a null bean. Otherwise it gives the cached
     * likes, or "" for an uncached key; the bean's field is not read in that case.
     */
    public String getLikes(SvVideoInfoEntity.DataBean bean) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            return bean != null ? bean.likes : "";
        }
        try {
            getLock().readLock().lock();
            ActionState tempState = cache.get(key);
            if (tempState == null) {
                return "";
            } else {
                return tempState.likes;
            }
        } finally {
            getLock().readLock().unlock();
        }
    }

    /**
     * The bean field is written on both paths, but the cache changes only when an entry for the
     * key already exists.
     */
    public void setLikes(SvVideoInfoEntity.DataBean bean, String likes) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            if (bean != null) {
                bean.likes = likes;
            }
            return;
        }
        // Written before taking the lock, so the bean changes even when no entry is cached.
        bean.likes = likes;
        try {
            getLock().writeLock().lock();
            ActionState tempState = cache.get(key);
            if (tempState != null) {
                tempState.likes = likes;
            }
        } finally {
            getLock().writeLock().unlock();
        }
    }


    /**
     * -1 means no value: a null bean with an empty key, or a key that was never cached.
     */
    public int getIsLikes(SvVideoInfoEntity.DataBean bean) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            return bean != null ? bean.is_likes : -1;
        }
        try {
            getLock().readLock().lock();
            ActionState tempState = cache.get(key);
            if (tempState == null) {
                return -1;
            } else {
                return tempState.isLikes;
            }
        } finally {
            getLock().readLock().unlock();
        }
    }

    /**
     * Same order as setLikes: the bean first, then any existing entry.
     */
    public void setIsLikes(SvVideoInfoEntity.DataBean bean, int isLikes) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            if (bean != null) {
                bean.is_likes = isLikes;
            }
            return;
        }
        bean.is_likes = isLikes;
        try {
            getLock().writeLock().lock();
            ActionState tempState = cache.get(key);
            if (tempState != null) {
                tempState.isLikes = isLikes;
            }
        } finally {
            getLock().writeLock().unlock();
        }
    }

    /**
     * Mirrors getLikes for the tread count, with "" when nothing is known.
     */
    public String getTreads(SvVideoInfoEntity.DataBean bean) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            return bean != null ? bean.treads : "";
        }
        try {
            getLock().readLock().lock();
            ActionState tempState = cache.get(key);
            if (tempState == null) {
                return "";
            } else {
                return tempState.treads;
            }
        } finally {
            getLock().readLock().unlock();
        }
    }

    /**
     * Same order as setLikes: the bean first, then any existing entry.
     */
    public void setTreads(SvVideoInfoEntity.DataBean bean, String treads) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            if (bean != null) {
                bean.treads = treads;
            }
            return;
        }
        bean.treads = treads;
        try {
            getLock().writeLock().lock();
            ActionState tempState = cache.get(key);
            if (tempState != null) {
                tempState.treads = treads;
            }
        } finally {
            getLock().writeLock().unlock();
        }
    }


    /**
     * Mirrors getIsLikes; -1 when the key is uncached, or the bean is null and the key is empty.
     */
    public int getIsTread(SvVideoInfoEntity.DataBean bean) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            return bean != null ? bean.is_tread : -1;
        }
        try {
            getLock().readLock().lock();
            ActionState tempState = cache.get(key);
            if (tempState == null) {
                return -1;
            } else {
                return tempState.isTread;
            }
        } finally {
            getLock().readLock().unlock();
        }
    }

    public void setIsTread(SvVideoInfoEntity.DataBean bean, int isTread) {
        String key = SvLikeHelper.getKey(bean);
        if (TextUtils.isEmpty(key)) {
            if (bean != null) {
                bean.is_tread = isTread;
            }
            return;
        }
        bean.is_tread = isTread;
        try {
            getLock().writeLock().lock();
            ActionState tempState = cache.get(key);
            if (tempState != null) {
                tempState.isTread = isTread;
            }
        } finally {
            getLock().writeLock().unlock();
        }
    }

    /**
     * Mutable per-key record; the setters change its fields in place while holding the write lock,
     * and the getters read it under the read lock.
     */
    private class ActionState {
        private String likes;
        private int isLikes;
        private String treads;
        private int isTread;

        public ActionState(String likes, int isLikes, String treads, int isTread) {
            this.likes = likes;
            this.isLikes = isLikes;
            this.treads = treads;
            this.isTread = isTread;
        }
    }


}
