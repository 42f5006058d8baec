package com.zaltatro.android.app.minigame.animation;

/**
 * 礼物缓存监听
 */
public interface GiftCacheListener {

    /**
     * 开始加载
     * @param animationItem 动画资源
     */
    void onLoadStart(AnimationItem animationItem);

    /**
     * 加载成功
     * @param animationItem 动画资源
     */
    void onLoadSuccess(AnimationItem animationItem);

    /**
     * 加载失败
     * @param animationItem 动画资源
     */
    void onLoadFailed(AnimationItem animationItem);

    /**
     * 命中缓存
     * @param animationItem 动画资源
     */
    void onCacheHit(AnimationItem animationItem);

    /**
     * 缓存更新
     * @param animationItem 动画资源
     */
    void onCacheUpdate(AnimationItem animationItem);
}
