package com.zaltatro.fanxing.allinone.base.fastream.entity;

/**
 * Every new instance starts with these defaults. streamUrl and proxyConfig have no initialiser and
 * start null.
 */
public class PlayerConfig {
    public String streamUrl;
    public String sourceUrl = null;// 原始流地址
    public long lastTime = 0;
    public long totalBytes = 0;
    public int retryCount = 0; // 当前重试次数
    public boolean enableProxy = false;
    public boolean enableCache = false; // 是否启用缓存
    public boolean enableRetry = true; // 是否启用重试
    public boolean enableDebug = false; // 是否调试
    public boolean enableLog = false; // 是否记录日志
    public int bufferSize = 0; // 缓存大小
    public boolean useHttps = false; // 是否使用HTTPS
    public int threadCount = 0; // 线程数量
    public int priority = 0; // 播放优先级
    public String token = null; // 访问令牌
    public String cookie = null; // 凭证
    public String region = null; // 所属区域
    public PreloadConfig[] preloadConfigs = null;//Preload服务器配置
    public boolean isLive = false; //是否直播
    public BufferConfig bufferConfig = null; //缓冲区配置
    public long seekPosition = 0; //初始播放位置
    /**
     * Defaults start retryCount at 0 against a limit of 2. Nothing here keeps retryCount within
     * retryLimit.
     */
    public int retryLimit = 2; //播放失败重试次数
    public int connectTimeout = 150; // 连接超时
    public int readTimeout = 300; // 读取超时
    public boolean forceRefresh = false; // 是否强制刷新清晰度 默认否
    public boolean enableVideo = false; // 是否加载视频 默认否
    public int idleTimeout = 60000; // 空闲超时
    public long expireTime = -1; // 播放过期时间
    public int mode = 1; // 播放模式
    public boolean enableP2P = false; //是否启用P2P 默认不启用
    public int errorCode = -1; // 错误码

    /**
     * May stay null. ParamConverter.toHttpProxyParam turns null into a null proxy param.
     */
    public ProxyConfig proxyConfig;
}
