package com.zaltatro.fanxing.allinone.base.fastream.entity;

/**
 * Defaults keep minCacheMs (5000) below maxCacheMs (20000), but nothing enforces that ordering.
 */
public class BufferConfig {
    public int maxCacheMs = 20000; //可缓存区域最大值 单位毫秒
    public int minCacheMs = 5000; //缓存区域最小值
    public int fpsThreshold = 70; //FPS阈值
    public int seekTimeoutMs = 3000; //seek超时时间
    public int errorCount = 0; //缓冲区错误次数
    public boolean isLowLatency = false; //是否为低延迟模式
    public int checkIntervalMs = 1000; //检查播放速度的时间间隔
    public int droppedFrames = 0; // 卡顿次数
    public float speedThreshold = 0.4f; //播放速度阈值
    public float speedRatio = 1.0f; //播放速度倍率 默认1.0
    /** Cache sizes handed to the native live player by FxLiveStreamImpl (LiveParam fields of the same names). */
    public int levelCache;
    public int initialCache;
    public int increaseCache;
    public int prepareCacheSec;
    public int stuckCacheSec;
}
