package com.zaltatro.fanxing.allinone.base.fastream.agent.stream;

/**
 * Each call returns a stream; enableCache decides whether it joins the preload cache.
 */
public interface StreamFactory {

    /**
     * 创建播放器
     *
     * @param enableCache 是否加入预加载缓存
     * @return 流对象
     */
    LiveStream create(boolean enableCache, boolean enableClock);
}
