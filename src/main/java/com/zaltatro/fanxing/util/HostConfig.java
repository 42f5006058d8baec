/*
 * Provides app-wide settings: storage directory paths and chat hosts are fixed once in the static
 * initializer, feature switches and limits are read straight from SystemConfig with built-in
 * defaults, and several network routing tables are parsed from '#'-separated config strings. Each
 * table is parsed lazily on first access under its own lock and a loaded flag. Only the host keys
 * and the connection-pool routing have force-reload entry points; the other tables are parsed at
 * most once per process. Many parsers compare a random percentage against a rate taken from the
 * config, so a feature may be on in one run and off in another. isRoutingActive ties the tables
 * together: it chooses the config source and default for the connection-pool and pre-connect
 * parsers, and it gates the probe, DNS and load-balance strings.
 */
package com.zaltatro.fanxing.util;

import android.os.Environment;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.core.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every member is static and the class keeps no instance state, so all callers share the cached
 * tables below.
 */
public class HostConfig {

    /**
     * Set in the static block from BuildEnv.isTestPackage, so it is fixed for the life of the
     * process.
     */
    public static final String splashActivityClassName;
    /**
     * Built from the external storage root when the class loads; most directory fields below are
     * formed by appending a relative path ending in a slash to it.
     */
    public static final String kugouDir;
    public static final String giftGifDir;
    public static final String userImageDir;
    public static final String userImageCacheDir;
    public static final String cropImageDir;
    public static final String shareImageDir;

    public static final String albumDir;

    public static final String apkDir;
    public static final String cupidApkDir;
    public static final String diversionDir;
    public static final String shortVideoApkDir;
    public static final String shortVideoAudioDir;
    public static final String logDir;
    public static final String liveDataDir;
    /** The folder of the live lists' cached answers (a list's cache file is named after the list). */
    public static final String CACHE_PATH;
    /**
     * Unlike the other directories, this one is built directly from the absolute storage root, not
     * from kugouDir.
     */
    public static final String songDir;
    /**
     * Holds two fixed hosts in declaration order, assigned in the static block.
     */
    public static final String[] chatHosts;
    // 约20%概率为 true
    private static final boolean sampled = NumberUtils.randomInt(1, 100) <= 20;
    // Host key 配置缓存
    private static final Map<String, HostKeyProtocolEntity> hostKeyCache = new HashMap<>();
    /**
     * Set to true after every load attempt, even one that failed and cleared the cache, so a
     * failed parse stays empty until forceRefreshHostKeys runs.
     */
    private static volatile boolean hostCacheLoaded = false;
    // host 白名单
    private static final List<String> hostAllowList = new ArrayList<>();
    /**
     * Holds a fresh random draw on each loadRouting; isHostAllowed needs both this flag and list
     * membership to return true.
     */
    private static volatile boolean hostRoutingEnabled = false;
    // 路由分组配置是否生效
    private static volatile boolean chatRouteEnabled = false;
    // 路由分组：key -> [hosts,...]
    private static final Map<String, List<String>> routeHosts = new HashMap<>();
    // host -> 分组名
    private static final Map<String, String> hostGroupNames = new HashMap<>();
    // host -> [hosts,...]
    private static final Map<String, List<String>> groupHosts = new HashMap<>();
    /**
     * Keyed by the same host as groupHosts and filled from the part after the colon in the third
     * probe-config section.
     */
    private static final Map<String, Set<String>> groupExtraHosts = new HashMap<>();
    /**
     * Never reset, so loadGroups parses the probe config at most once per process.
     */
    private static volatile boolean groupsLoaded = false;

    /**
     * Guards loadGroups and the four group maps; isRoutingActive also takes it, so code that calls
     * isRoutingActive may acquire it while holding another lock.
     */
    private static final Object routeLock = new Object();
    /**
     * Used only for the double-checked initialisation of inRollout.
     */
    private static final Object hostLock = new Object();
    /**
     * Stays null until the first isInRollout call; the draw made then holds for the rest of the
     * process.
     */
    private static Boolean inRollout;
    /**
     * Serialises loadGroupMembers so that the pre-connect config is parsed by a single thread.
     */
    private static final Object hostGroupLock = new Object();
    private static volatile boolean groupMembersLoaded = false;
    /**
     * True only when the pre-connect switch is on and its rate draw succeeds; while it is false,
     * no groups or probe path are parsed.
     */
    private static volatile boolean quicEnabled = false;
    private static final Map<String, List<String>> hostGroupMembers = new HashMap<>();
    /**
     * Stays null unless the pre-connect config has a third section and at least one group was
     * parsed.
     */
    private static volatile String probePath;

    private static final Object listLock = new Object();
    /**
     * Checked without the lock as a fast path; loadHostLists checks it again under listLock.
     */
    private static volatile boolean listsLoaded = false;
    private static List<String> primaryHosts;
    private static List<String> backupHosts;
    /**
     * Clamped to the range 0 to 15 by loadRouting.
     */
    private static volatile int maxRetryCount = 0;
    private static volatile boolean routingLoaded = false;
    private static volatile boolean retryEnabled = false;
    /**
     * Either 0 or at least 500 after loadRouting; it is reported only when retryEnabled is true.
     */
    private static volatile long retryIntervalMs = 0;
    // DomainProtocolInfo 策略配置
    private static final Map<String, java.util.List<DomainProtocolInfo>> hostStrategies = new HashMap<>();
    /**
     * Written in a finally block, so a parse failure still marks the strategies as loaded, leaving
     * an empty map.
     */
    private static volatile boolean strategiesLoaded = false;

    public static final boolean isInvisibleAttentionLabelEnabled() {
        // A missing key reads as zero, so the label is on only when the value is exactly 1.
        return SystemConfig.getIntOrZero("invisible_attention_label_switch") == 1;
    }

    public static int getNearbyDistance() {
        int dis = SystemConfig.getIntOrZero("fx_nearby_distance");
        // A missing, zero or negative value falls back to 100; for example, -5 gives 100 and 250
        // gives 250.
        return dis <= 0 ? 100 : dis;
    }

    public static int getCollectListOpenFlag(){
        // Reads a field of a global config object and returns 0 until that object has been set.
        if (com.zaltatro.fanxing.AppGlobals.config != null){
            return com.zaltatro.fanxing.AppGlobals.config.isOpenCollectListData;
        }
        return 0;
    }


    public static boolean isDrainageQbEnabled() {
        // Because of the equality test, any value other than 1, including 2, turns the feature
        // off; a missing key defaults to 1.
        return SystemConfig.getInt("fx_drainage_qb_type", 1) == 1;
    }

    public static boolean isAppearancePkEnabled() {
        return SystemConfig.getInt("fx_enable_appearance_pk", 1) == 1;
    }

    public static boolean isHomeBigVideoEnabled() {
        // Reads through ConfigManager with a ConfigKey instead of SystemConfig, so this switch
        // comes from a different config store.
        return ConfigManager.getInstance().getInt(new ConfigKey("show.config.switch.home_big_video"), 1) == 1;
    }

    /**
     * 新打点开关
     */
    public static boolean isNewBiEnabled() {
        // Defaults to on when the key is absent.
        return SystemConfig.getInt("fx_new_bi", 1) == 1;
    }

    /**
     * 看tab最大释放数量
     */
    public static int getKanTabReleaseMaxCount() {
        // Defaults to 6 when the key is absent.
        return SystemConfig.getInt("android_kan_tab_release_max_count", 6);
    }

    /**
     * 推荐Tab请求开关
     */
    public static boolean isRecommendPageRequestEnabled() {
        return SystemConfig.getInt("recommend_page_request_switch", 1) == 1;
    }

    /**
     * 推荐页请求个数
     */
    public static int getRecommendPageSize() {
        // Defaults to 16 entries per request.
        return SystemConfig.getInt("recommend_page_size", 16);
    }

    public static boolean isHomeBeanFanTipsEnabled() {
        return SystemConfig.getInt("fx_home_bean_fan_tips_s", 1) == 1;
    }

    public static int getKanFirstHomePageIndex() {
        return SystemConfig.getInt("fx_kan_first_home_page_index", 1);
    }
    /**
     * 引导下载
     */
    public static boolean isEnterRoomGuideDownloadEnabled() {
        // Defaults to off, unlike most of the switches in this class.
        return SystemConfig.getInt("enter_room_guide_download_fx_on", 0) == 1;
    }

    /**
     * 官方精选位置
     */
    public static int getOfficialChoicePosition(){
        return  SystemConfig.getInt("official_choice_position", 5);
    }

    /**
     * pk主动过滤
     */
    public static boolean isPkFilterEnabled(){
        return SystemConfig.getInt("pkFilter",1) == 1;
    }

    /**
     * 过滤时pk图标开关，配置为0时返回true
     */
    public static boolean isPkIconWhenFilterOff(){
        // The default is 0, so this returns true when the key is absent.
        return SystemConfig.getInt("pkIconWhenFilter",0) == 0;
    }

    /**
     * pk主动过滤按钮文案
     */
    public static String getPkFilterText(){
        // The default button text is returned when the key is absent.
        return SystemConfig.getString("pkFilterText","过滤PK");
    }


    public static int getPkStatusRefreshLimit(){
        return SystemConfig.getInt("pkStatusRefreshLimitCount",30);
    }

    public static boolean isPkFilterDefaultOn(){
        return SystemConfig.getInt("pkFilterDefault",1) == 1;
    }

    /**
     * 引导下载返回天数
     */
    public static int getEnterRoomGuideDownloadDay() {
        // Defaults to -1 when the key is absent.
        return SystemConfig.getInt("enter_room_guide_download_fx_day", -1);
    }

    /**
     * 首页下载浮标显示频率
     */
    public static int getHomeDownloadFloatShowCycle() {
        return SystemConfig.getInt("fx_home_download_float_show_cycle", 0);
    }

    /**
     * 开播下载开关
     */
    public static boolean isBeginLiveDownloadEnabled() {
        return SystemConfig.getInt("fx_begin_live_download_enable", 0) == 1;
    }


    /**
     * 引导下载天数，在X天内不在出现
     */
    public static int getEnterRoomGuideToFxCancelDay() {
        // Defaults to 7 days.
        return SystemConfig.getInt("enter_room_guide_tofx_cancel_day", 7);
    }

    /**
     * 是否显示红包广场入口
     */
    public static boolean isRedPacketSquareEntranceEnabled() {
        return SystemConfig.getInt("fx_red_packet_square_entrance_s", 1) == 1;
    }

    /**
     * 系统提醒
     */
    public static boolean isSystemNotificationEnabled() {
        return SystemConfig.getInt("fx_system_notification_enable", 1) == 1;
    }

    /**
     * 开播提醒总开关
     */
    public static boolean isSubscribeEnabled() {
        return SystemConfig.getInt("fx_enable_subscribe", 1) == 1;
    }

    /**
     * 是否对所有用户开放开播提醒
     */
    public static boolean isSubscribeForAllEnabled() {
        // Defaults to 0, so opening to all users needs an explicit 1.
        return SystemConfig.getInt("fx_subscribe_for_all_enable", 0) == 1;
    }

    /**
     * Whether the live home shows the face-score entrance (off unless the config turns it on).
     */
    public static boolean isFaceScoreEntranceEnabled() {
        return SystemConfig.getInt("fx_facescore_home_entrance_enable", 0) == 1;
    }

    /**
     * 附近的人是否开启筛选
     */
    public static boolean isNearbyFilterEnabled() {
        return SystemConfig.getInt("fx_nearby_enble_fliter", 0) == 1;
    }

    /**
     * 是否开启显示附近的人排除异性开关
     */
    public static boolean isNearbySexFilterEnabled() {
        return SystemConfig.getInt("fx_nearby_enble_fliter_sex", 0) == 1;
    }

    /**
     * 房间链接转换总开关
     */
    public static boolean isFxRoomUrlTranslateEnabled() {
        return SystemConfig.getInt("fx_enable_fx_room_url_translate_switch", 1) == 1;
    }

    /**
     * 广告流 adid 开关
     */
    public static boolean isAdvertiseAdidEnabled() {
        return SystemConfig.getInt("advertise_flow_adid_enable", 1) == 1;
    }

    /**
     * 附近tab 名称更新开关
     */
    public static boolean isNearbyTabNameSyncEnabled() {
        final int type = SystemConfig.getInt("fx_nearby_tab_name_sync_enable", 1);
        // The intermediate variable does not change the result; only a value of exactly 1 enables
        // the sync.
        return type == 1;
    }

    /**
     * 分级推荐总开关
     */
    public static boolean isClassifySettingEnabled() {
        return SystemConfig.getInt("fx_classify_setting_enable", 1) == 1;
    }

    /**
     * 分级弹窗开关
     *
     * @return 默认开启, true=开启, false=关闭
     */
    public static boolean isClassifyAlertSplashEnabled() {
        return SystemConfig.getInt("fx_classify_alert_splash_screen_enable", 1) == 1;
    }

    /**
     * 分级推荐版本号
     */
    public static int getClassifyVersion(){
        // Defaults to 0 when no version is configured.
        return SystemConfig.getInt("fx_classify_version", 0);
    }

    /**
     * 分级推荐弹窗频繁度时间间隔
     */
    public static int getClassifyAlertTimeInterval(){
        // Defaults to 180 when the key is absent.
        return SystemConfig.getInt("fx_classify_alert_time_interval", 180);
    }

    /**
     * 分级推荐无效进房次数
     */
    public static int getClassifyAlertInvalidEnterRoomLimit(){
        return SystemConfig.getInt("fx_classify_alert_invalid_enter_room_limit", 3);
    }

    /**
     * 分级推荐曝光上限
     */
    public static int getClassifyExposureLimit(){
        return SystemConfig.getInt("fx_classify_exposure_limit", 6);
    }

    /**
     * 分级推荐停留时长且不进房限制时间
     */
    public static int getClassifyStaySecondNotEnter(){
        return SystemConfig.getInt("fx_classify_stay_second_not_enter", 30);
    }

    /**
     * 房间曝光有效时长，最小为1
     */
    public static int getRoomExposureValidDuration(){
        int exposureValidDurationTime = SystemConfig.getInt("fx_room_exposure_valid_duration", 2);
        // Values below 1 are raised to 1; for example, a configured 0 or -3 gives 1, while 4 stays
        // 4.
        return Math.max(exposureValidDurationTime, 1);
    }

    static {
        // Only the splash class name depends on this build flag; every path below is the same for
        // both kinds of package.
        final boolean v = com.zaltatro.fanxing.pro.env.BuildEnv.isTestPackage;
        // 测试包
        splashActivityClassName = v ? "com.zaltatro.android.test.SplashActivity"
                : "com.zaltatro.android.app.splash.SplashActivity";

        // The storage root is read once at class load, so these paths keep that value even if the
        // storage location changes later.
        kugouDir = Environment.getExternalStorageDirectory().toString() + "/kugou";
        giftGifDir = kugouDir + "/fanxing/.gift/.gif/";
        userImageDir = kugouDir + "/fanxing/.images/.user/";
        userImageCacheDir = kugouDir + "/fanxing/.images/.user/";
        cropImageDir = kugouDir + "/fanxing/.images/.crop/";
        shareImageDir = kugouDir + "/fanxing/.images/.share/";
        albumDir = kugouDir + "/fanxing/fanxing_album/";
        apkDir = kugouDir + "/fanxing/apk/";
        cupidApkDir = kugouDir + "/cupid/apk/";
        diversionDir = kugouDir + "/fanxing/.diversion/";
        shortVideoApkDir = kugouDir + "/shortvideoapp/apk/";
        shortVideoAudioDir = kugouDir + "/shortvideoapp/audio/";
        logDir = kugouDir + "/fanxing/log/";
        liveDataDir = kugouDir + "/fanxing/.live/.data/";
        // CACHE_PATH is nested inside liveDataDir, so it is assigned after it.
        CACHE_PATH = liveDataDir + "cache/";
        songDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fanxing/song/";

        final String CHAT_BASE_URL_DGD = "chat1.stream.example";
        final String CHAT_BASE_URL_ZJB = "chat2.stream.example";
        // The array keeps the two hosts in this order.
        chatHosts = new String[] { CHAT_BASE_URL_DGD, CHAT_BASE_URL_ZJB };
    }

    // 获取 host key 协议配置
    public static Map<String, HostKeyProtocolEntity> getHostKeyProtocols() {
        // Locks on the map itself; loading and copying happen under the same lock. The copy lets
        // callers iterate safely while forceRefreshHostKeys clears and refills the cache.
        synchronized (hostKeyCache) {
            loadHostKeys(false);
            return new HashMap<>(hostKeyCache);
        }
    }

    // 强制重新加载 host key 配置
    public static void forceRefreshHostKeys() {
        synchronized (hostKeyCache) {
            // Reparses immediately, even if a load already happened, under the same lock that
            // readers use.
            loadHostKeys(true);
        }
    }

    /**
     * Parses "totalRate#rate;host;replacement;name,value,...#..." into hostKeyCache. For example,
     * "100#100;a;b;H,1" always passes both draws and maps a to a protocol entity with header (H,1)
     * and a one-element host list holding b. With a total rate of 0, the cache stays empty.
     */
    private static void loadHostKeys(boolean force) {
        if (hostCacheLoaded && !force) {
            return;
        }
        // Clearing first ensures that a forced reload drops any entries missing from the new
        // config.
        hostKeyCache.clear();
        try {
            String clientKey = SystemConfig.getHttpsConfig();
            // An empty HTTPS config falls back to the built-in string, so the cache is normally
            // filled.
            if (TextUtils.isEmpty(clientKey)) {
                clientKey = "100#100;gzapi.stream.example#100;bjapi.stream.example#100;mo.stream.example#100;svc.stream.example#100;api.stream.example#100;service.stream.example#100;m.stream.example#100;service1.stream.example#100;service2.stream.example#100;svca.stream.example#100;svcb.stream.example#100;www.stream.example#100;song.stream.example;song1.stream.example#100;song1.stream.example#100;song3.stream.example#100;m0.stream.example#100;m1.stream.example#100;m2.stream.example";
            }
            if (!TextUtils.isEmpty(clientKey)) {
                // 第一段为总比例
                final String[] cacheTotalDesc = clientKey.split("#");
                int totalRate = 0;
                if (cacheTotalDesc.length > 0 && cacheTotalDesc[0] != null) {
                    // A non-numeric first segment throws here; the outer catch then leaves the
                    // cache empty.
                    totalRate = Integer.valueOf(cacheTotalDesc[0]);
                }
                // randomPercent returns 0 to 99, so a rate of 100 always passes and a rate of 0
                // never does; a failed draw leaves the cache empty.
                boolean evaluateHttps = randomPercent() < totalRate;
                if (evaluateHttps && cacheTotalDesc.length > 1) {
                    for (int i = 1; i < cacheTotalDesc.length; i++) {
                        final String key = cacheTotalDesc[i];
                        if (!TextUtils.isEmpty(key)) {
                            final String[] schemeInfo = key.split(";");
                            if (schemeInfo.length > 0) {
                                boolean keyValidate = false;
                                try {
                                    // 格式：比例;host;替换 host;header 名,值,...
                                    final int httpsRate = Integer.valueOf(schemeInfo[0]);
                                    // A bad per-entry rate is caught just below and leaves
                                    // keyValidate false, so only that entry is skipped.
                                    final int randomRate = randomPercent();
                                    keyValidate = randomRate < httpsRate;
                                } catch (Throwable e) {

                                }
                                if (keyValidate && schemeInfo.length > 1) {
                                    final String hostKey = schemeInfo[1];
                                    String hostValue = hostKey;
                                    // A missing or empty replacement makes the host map to itself.
                                    if (schemeInfo.length > 2 && !TextUtils.isEmpty(schemeInfo[2])) {
                                        hostValue = schemeInfo[2];
                                    }
                                    List<HostEntry.HeaderParam> header = null;
                                    if (schemeInfo.length > 3) {
                                        final String headerInfo = schemeInfo[3];
                                        if (!TextUtils.isEmpty(headerInfo)) {
                                            final String[] headerAry = headerInfo.split(",");
                                            header = new ArrayList<>();
                                            // Reads the list as name/value pairs; for "A,1,B,2,C",
                                            // the pairs (A,1) and (B,2) are kept and the trailing
                                            // C is dropped. Pairs with an empty name or value are
                                            // skipped.
                                            for (int j = 0, len = headerAry.length; j < len - 1; j += 2) {
                                                final String name = headerAry[j];
                                                final String value = headerAry[j + 1];
                                                if ((j + 1) < len && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                                                    header.add(new HostEntry.HeaderParam(name, value));
                                                }
                                            }
                                        }
                                    }
                                    final List<HostEntry.UrlHostEntity> hosts = new ArrayList<>(1);
                                    hosts.add(new HostEntry.UrlHostEntity(hostValue, 1));
                                    // If the same host key appears again later in the string, it
                                    // replaces the earlier entry.
                                    hostKeyCache.put(hostKey, new HostKeyProtocolEntity(header, hosts));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any parse error discards the entries added so far instead of keeping a partial
            // table.
            hostKeyCache.clear();
        }
        hostCacheLoaded = true;
    }

    // host 是否在白名单内且开关生效
    public static boolean isHostAllowed(String host) {
        // Matches the host as an exact string against the allow list, and only after the routing
        // config has been loaded under this lock.
        synchronized (hostAllowList) {
            loadRouting(false);
            return hostRoutingEnabled && hostAllowList.contains(host);
        }
    }

    public static int getMaxRetryCount() {
        synchronized (hostAllowList) {
            loadRouting(false);
            // Already clamped to the range 0 to 15 during parsing.
            return maxRetryCount;
        }
    }

    public static long getRetryIntervalMs() {
        synchronized (hostAllowList) {
            loadRouting(false);
            // Returns 0 when the retry draw failed, even if an interval was configured.
            return retryEnabled ? retryIntervalMs : 0;
        }
    }

    /**
     * 强制重新加载路由配置
     */
    public static void forceReloadRouting() {
        synchronized (hostAllowList) {
            // Resets every routing value and reparses, including new random draws for routing and
            // retry.
            loadRouting(true);
        }
    }

    /**
     * Parses "rate,host,host,...#maxRetry#retryRate,intervalMs". For example, "100,a,b#6#100,5000"
     * always enables routing for a and b, allows 6 retries, and always enables retry with a 5000
     * ms interval. A retry rate of 0 leaves retry off.
     */
    private static void loadRouting(boolean force) {
        if (routingLoaded && !force) {
            return;
        }
        // Resets all fields first, so a forced reload with shorter config does not keep stale
        // values.
        hostAllowList.clear();
        hostRoutingEnabled = false;
        maxRetryCount = 0;
        retryEnabled = false;
        retryIntervalMs = 0L;
        try {
            String config;
            // isRoutingActive may take routeLock while the caller holds the hostAllowList lock, so
            // these two locks are taken in that order here.
            if (isRoutingActive()) {
                config = SystemConfig.getConnectionPoolConfig();
                if (TextUtils.isEmpty(config)) {
                    config = "100,m0.stream.example,s0.stream.example,m1.stream.example,m2.stream.example,s1.stream.example,s2.stream.example,m0.cloud.stream.example,m1.cloud.stream.example,m2.cloud.stream.example,m0quic.stream.example,m1quic.stream.example,m2quic.stream.example#6#100,5000";
                }
            } else {
                config = SystemConfig.getOriginalConnectionPoolConfig();
                if (TextUtils.isEmpty(config)) {
                    config = "100,gzapi.stream.example,bjapi.stream.example,service1.stream.example,service2.stream.example,mo.stream.example,svc.stream.example,service.stream.example#5#0,0";
                }
            }
            if (TextUtils.isEmpty(config)) {
                config = "0";
            }
            if (!TextUtils.isEmpty(config)) {
                final String[] cacheTotalDesc = config.split("#");

                if (cacheTotalDesc.length > 0 && cacheTotalDesc[0] != null) {
                    final String[] rateHosts = cacheTotalDesc[0].split(",");
                    final int len = rateHosts.length;
                    if (len > 0) {
                        // 第一段：比例,host列表
                        final int totalRate = Integer.valueOf(rateHosts[0]);
                        // The rate draw happens on every load, so a forced reload can flip routing
                        // on or off.
                        hostRoutingEnabled = randomPercent() < totalRate;
                    }
                    // Hosts are stored even when the draw fails; isHostAllowed still requires the
                    // flag.
                    if (len > 1) {
                        for (int j = 1; j < len; j++) {
                            hostAllowList.add(rateHosts[j]);
                        }
                    }
                }

                if (cacheTotalDesc.length > 1 && cacheTotalDesc[1] != null) {
                    // Clamps the retry count into 0 to 15; for example, 20 gives 15 and -2 gives
                    // 0.
                    maxRetryCount = Math.max(0, Math.min(Integer.valueOf(cacheTotalDesc[1]), 15));
                }

                if (cacheTotalDesc.length > 2 && cacheTotalDesc[2] != null) {
                    final String[] retryInfo = cacheTotalDesc[2].split(",");
                    if (retryInfo.length > 0) {
                        final int retryRate = Integer.valueOf(retryInfo[0]);
                        retryEnabled = randomPercent() < retryRate;
                    }
                    if (retryInfo.length > 1) {
                        retryIntervalMs = Long.valueOf(retryInfo[1]);
                        // Raises nonzero intervals below 500 ms to 500; for example, 200 becomes
                        // 500, while 0 stays 0.
                        if (retryIntervalMs != 0 && retryIntervalMs < 500) {
                            retryIntervalMs = 500;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Restores the same cleared state as the reset above, so a parse error leaves routing
            // off.
            hostAllowList.clear();
            hostRoutingEnabled = false;
            maxRetryCount = 0;
            retryEnabled = false;
            retryIntervalMs = 0L;
        }
        // Set even after a failure, so the next call returns cached values until a forced reload.
        routingLoaded = true;
    }

    private static int randomPercent() {
        // Creates a new Random on each call and returns 0 to 99; "randomPercent() < rate" is
        // therefore true for roughly rate percent of calls when rate is between 0 and 100.
        return new Random().nextInt(100);
    }
    // 总开关开启、命中采样且路由分组配置生效时返回 true
    public static boolean isRoutingActive() {
        int autoDispatch = SystemConfig.getUnifiedGatewaySwitch();
        // A negative switch value is treated as 1, so the gateway switch is on unless it is
        // explicitly set to another value.
        autoDispatch = autoDispatch < 0 ? 1 : autoDispatch;
        // Because of short-circuit evaluation, the rollout draw happens only when the switch is 1.
        if (autoDispatch == 1 && isInRollout()) {
            synchronized (routeLock) {
                // Parses the probe config on first use; the result is cached, so chatRouteEnabled
                // stays fixed for the process.
                loadGroups();
                return chatRouteEnabled;
            }
        }
        return false;
    }

    private static boolean isInRollout() {
        // Double-checked initialisation: the rate is read and the random draw made at most once
        // per process.
        if (inRollout == null) {
            synchronized (hostLock) {
                if (inRollout == null) {
                    int rate = 0;
                    try {
                        rate = SystemConfig.getUnifiedGatewaySwitchSample();
                        // Negative rates, and failures while reading the rate, become 0, which
                        // means the process is never in the rollout.
                        rate = rate < 0 ? 0 : rate;
                    } catch (Throwable ignore) {
                        rate = 0;
                    }
                    inRollout = randomPercent() < rate;
                }
            }
        }
        return inRollout;
    }

    public static Map<String, List<String>> getRouteHosts() {
        synchronized (routeLock) {
            loadGroups();
            // Returns the shared map instance, not a copy, unlike getHostKeyProtocols.
            return routeHosts;
        }
    }

    public static Map<String, String> getHostGroupNames() {
        synchronized (routeLock) {
            loadGroups();
            // Maps each host to the group name that preceded it in the third section.
            return hostGroupNames;
        }
    }

    public static Map<String, List<String>> getGroupHosts() {
        synchronized (routeLock) {
            loadGroups();
            // Returns the shared map instance after loading, as the other group getters do.
            return groupHosts;
        }
    }

    public static Map<String, Set<String>> getGroupExtraHosts() {
        synchronized (routeLock) {
            loadGroups();
            return groupExtraHosts;
        }
    }

    /**
     * Parses "rate#key,host,...;key,host,...#group,host,member,...:extra,extra;...". For example,
     * "100#0,a,b#g,h,x:y" gives routeHosts {0:[a,b]}, hostGroupNames {h:g}, groupHosts {h:[h,x]}
     * and groupExtraHosts {h:{y}}.
     */
    private static void loadGroups() {
        if (groupsLoaded) return;
        chatRouteEnabled = false;
        routeHosts.clear();
        hostGroupNames.clear();
        groupHosts.clear();
        groupExtraHosts.clear();
        try {
            String cacheTotalDesc = SystemConfig.getProbeConfig();
            if (TextUtils.isEmpty(cacheTotalDesc)) {
                cacheTotalDesc = "100#0,m0.stream.example,s0.stream.example,m0.cloud.stream.example,m0quic.stream.example;1,m1.stream.example,m2.stream.example,s1.stream.example,s2.stream.example,m1.cloud.stream.example,m2.cloud.stream.example,m1quic.stream.example,m2quic.stream.example#0,mo.stream.example,mo2.stream.example,mo.stream.example,mo.stream.example;0,svc.stream.example,svc1.stream.example,svc.stream.example,svc.stream.example,svc2.stream.example;0,api.stream.example,api2.stream.example,api.stream.example,api.stream.example;0,service.stream.example,service-b.stream.example,service.stream.example,service.stream.example;0,www.stream.example,spare2.stream.example,www.stream.example,www.stream.example;1,gzapi.stream.example;1,bjapi.stream.example,gzapi.stream.example,bjapi2.stream.example,gzapi2.stream.example,bjapi.stream.example,gzapi.stream.example,bjapi.stream.example,gzapi.stream.example;1,service1.stream.example,service2.stream.example,service3.stream.example,service4.stream.example,service1.stream.example,service2.stream.example,service1.stream.example,service2.stream.example;1,svca.stream.example,svcb.stream.example,svc3.stream.example,svc4.stream.example,svca.stream.example,svcb.stream.example,svca.stream.example,svcb.stream.example";
            }
            if (!TextUtils.isEmpty(cacheTotalDesc)) {
                String[] sections = cacheTotalDesc.split("#");
                // 第一段：整体开关
                if (sections.length > 0 && !TextUtils.isEmpty(sections[0])) {
                    // A non-numeric rate throws; the catch below then clears all four maps.
                    int probability = Integer.parseInt(sections[0]);
                    chatRouteEnabled = randomPercent() < probability;
                }
                // When the draw fails, none of the later sections are read and every map stays
                // empty.
                if (chatRouteEnabled && sections.length > 1) {
                    // 第二段：域名分组
                    String section = sections[1];
                    // Entries that share the same key are appended to a single list rather than
                    // replacing each other.
                    if (!TextUtils.isEmpty(section)) {
                        String[] groups = section.split(";");
                        for (String group : groups) {
                            if (TextUtils.isEmpty(group)) continue;
                            String[] parts = group.split(",");
                            // Skips a group that has no key or no host after the key.
                            if (parts.length <= 1 || TextUtils.isEmpty(parts[0])) continue;
                            String canonical = parts[0];
                            for (int i = 1; i < parts.length; i++) {
                                String host = parts[i];
                                if (TextUtils.isEmpty(host)) continue;
                                List<String> list = routeHosts.get(canonical);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    routeHosts.put(canonical, list);
                                }
                                list.add(host);
                            }
                        }

                        if (!routeHosts.isEmpty()) {
                            // 第三段：host 分组及附加 host
                            if (sections.length > 2) {
                                // Splits the third section into entries on ';'; each entry splits
                                // on ':' into its member list and an optional extras list.
                                String announceSec = sections[2];
                                if (!TextUtils.isEmpty(announceSec)) {
                                    String[] anns = announceSec.split(";");
                                    for (String ann : anns) {
                                        if (TextUtils.isEmpty(ann)) continue;
                                        String[] parts = ann.split(":");
                                        if (parts.length <= 0 || TextUtils.isEmpty(parts[0])) continue;
                                        String[] hostNames = parts[0].split(",");
                                        String host = null;
                                        // The host is the second element; the loop below starts at
                                        // index 1, so the host itself is the first member of its
                                        // own group list.
                                        if (hostNames.length > 1 && !TextUtils.isEmpty(hostNames[0])) {
                                            host = hostNames[1];
                                            String groupName = hostNames[0];
                                            if (!TextUtils.isEmpty(host)) {
                                                hostGroupNames.put(host, groupName);
                                                for (int i = 1; i < hostNames.length; i++) {
                                                    String hh = hostNames[i];
                                                    if (!TextUtils.isEmpty(hh)) {
                                                        List<String> list = groupHosts.get(host);
                                                        if (list == null) {
                                                            list = new ArrayList<>();
                                                            groupHosts.put(host, list);
                                                        }
                                                        list.add(hh);
                                                    }
                                                }
                                            }
                                        }
                                        // An entry without text after the colon adds no extras but
                                        // keeps its group mapping.
                                        if (parts.length <= 1 || TextUtils.isEmpty(parts[1])) continue;
                                        // 冒号后的 host 列表存入 groupExtraHosts
                                        if (!TextUtils.isEmpty(host) && !groupHosts.isEmpty()) {
                                            // Extras are stored only when a host was parsed and
                                            // some group exists; they go into a set, so duplicate
                                            // extras collapse.
                                            String[] weightHosts = parts[1].split(",");
                                            for (String hh : weightHosts) {
                                                if (!TextUtils.isEmpty(hh)) {
                                                    Set<String> set = groupExtraHosts.get(host);
                                                    if (set == null) {
                                                        set = new HashSet<>();
                                                        groupExtraHosts.put(host, set);
                                                    }
                                                    set.add(hh);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Without a third section, the parsed route groups are dropped, so
                                // routeHosts is non-empty only when a third section exists.
                                routeHosts.clear();
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            chatRouteEnabled = false;
            routeHosts.clear();
            hostGroupNames.clear();
            groupHosts.clear();
            groupExtraHosts.clear();
        }
        // Set even after an exception, so a failed parse leaves the maps empty for the rest of the
        // process.
        groupsLoaded = true;
    }

    public static boolean isQuicEnabled() {
        // Reads the flag without a lock once loading has finished; the flag is volatile, so the
        // loader's write is visible.
        loadGroupMembers();
        return quicEnabled;
    }

    public static Map<String, List<String>> getHostGroupMembersCopy() {
        loadGroupMembers();
        // Copies the map under its own monitor, a different lock from the hostGroupLock used while
        // it is being filled.
        synchronized (hostGroupMembers) {
            return new HashMap<>(hostGroupMembers);
        }
    }

    public static String getProbePath() {
        loadGroupMembers();
        // Returns null when the config has no path section or no groups.
        return probePath;
    }

    /**
     * Parses "rate#key,member,...;key,member,...#probePath". For example, "100#k,a,b#/p" with the
     * pre-connect switch on maps k to [a,b] and sets the probe path to /p.
     */
    private static void loadGroupMembers() {
        // The unlocked check is a fast path; the check repeated under the lock stops a second
        // thread from parsing again.
        if (groupMembersLoaded) return;
        synchronized (hostGroupLock) {
            if (groupMembersLoaded) return;
            try {
                String cacheTotalDesc;
                // May take routeLock while holding hostGroupLock, because isRoutingActive loads
                // the route groups.
                if (isRoutingActive()) {
                    cacheTotalDesc = SystemConfig.getUnifiedGatewayPreConnectConfig();
                    if (TextUtils.isEmpty(cacheTotalDesc)) {
                        cacheTotalDesc = "100#m0.stream.example,m0.stream.example,m0.cloud.stream.example,m0quic.stream.example;m1.stream.example,m1.stream.example,m1.cloud.stream.example,m1quic.stream.example;m2.stream.example,m2.stream.example,m2.cloud.stream.example,m2quic.stream.example#/_ack_ping";
                    }
                } else {
                    cacheTotalDesc = SystemConfig.getOriginalPreConnectConfig();
                    if (TextUtils.isEmpty(cacheTotalDesc)) {
                        cacheTotalDesc = "100#bjapi.stream.example,bjapi.stream.example;gzapi.stream.example,gzapi.stream.example;service1.stream.example,service1.stream.example;service2.stream.example,service2.stream.example;mo.stream.example,mo.stream.example;svc.stream.example,svc.stream.example;service.stream.example,service.stream.example";
                    }
                }
                // This early return still runs the finally block, so the config counts as loaded.
                if (TextUtils.isEmpty(cacheTotalDesc)) return;
                String[] cacheTotalDescArray = cacheTotalDesc.split("#");
                int enabled = SystemConfig.getPreConnectSwitch();
                // A negative switch value counts as on, as with the gateway switch.
                enabled = enabled < 0 ? 1 : enabled;
                if (enabled != 1) {
                    quicEnabled = false;
                } else {
                    if (cacheTotalDescArray.length > 0 && cacheTotalDescArray[0] != null) {
                        final int totalRate = Integer.valueOf(cacheTotalDescArray[0]);
                        quicEnabled = randomPercent() < totalRate;
                    }
                }
                // When the feature is off, the groups and path are never parsed, so the map stays
                // empty and the path stays null.
                if (!quicEnabled) return;

                if (cacheTotalDescArray.length > 1 && cacheTotalDescArray[1] != null) {
                    String[] groups = cacheTotalDescArray[1].split(";");
                    for (String group : groups) {
                        if (TextUtils.isEmpty(group)) continue;
                        String[] parts = group.split(",");
                        if (parts.length <= 1 || TextUtils.isEmpty(parts[0])) continue;
                        String canonical = parts[0];
                        // A repeated key replaces its earlier list through put, unlike loadGroups,
                        // which appends to it.
                        List<String> list = new ArrayList<>(parts.length - 1);
                        hostGroupMembers.put(canonical, list);
                        for (int i = 1; i < parts.length; i++) {
                            if (TextUtils.isEmpty(parts[i])) continue;
                            list.add(parts[i]);
                        }
                    }
                }

                // A probe path is kept only when at least one group was parsed.
                if (hostGroupMembers.isEmpty() || cacheTotalDescArray.length <= 2 || cacheTotalDescArray[2] == null)
                    return;
                probePath = cacheTotalDescArray[2];
            } catch (Throwable ignore) {
                quicEnabled = false;
                hostGroupMembers.clear();
                probePath = null;
            } finally {
                // Runs on every exit, including the early returns and exceptions, so the load is
                // never retried.
                groupMembersLoaded = true;
            }
        }
    }

    public static List<String> getPrimaryHosts() {
        // Reads the flag without the lock; loadHostLists checks it again under listLock before
        // parsing.
        if (!listsLoaded) loadHostLists();
        return primaryHosts;
    }

    public static List<String> getBackupHosts() {
        if (!listsLoaded) loadHostLists();
        return backupHosts;
    }

    /**
     * Parses "primary,primary#backup,backup"; for example, "a,b#c" gives primary [a,b] and backup
     * [c]. The default string has no '#', so the backup list is empty. Arrays.asList returns
     * fixed-size lists, so callers cannot add to or remove from them.
     */
    private static void loadHostLists() {
        synchronized (listLock) {
            if (listsLoaded) return;
            try {
                String ten = SystemConfig.getDnsConfig();
                if (TextUtils.isEmpty(ten)) {
                    ten = "m0.stream.example,m1.stream.example";
                }
                if (!TextUtils.isEmpty(ten)) {
                    String[] parts = ten.split("#");
                    if (parts.length >= 1 && parts[0] != null) {
                        primaryHosts = Arrays.asList(parts[0].split(","));
                    }
                    if (parts.length >= 2 && parts[1] != null) {
                        backupHosts = Arrays.asList(parts[1].split(","));
                    }
                }
            } catch (Throwable ignore) {
                // 解析失败时使用空列表
            } finally {
                // These lines guarantee that both getters return a non-null list, even when
                // parsing fails.
                if (primaryHosts == null) primaryHosts = new ArrayList<>(0);
                if (backupHosts == null) backupHosts = new ArrayList<>(0);
                listsLoaded = true;
            }
        }
    }

    public static String getProbeConfig() {
        // A negative scheduler switch counts as on; the config string is returned only when
        // routing is also active, and "0" otherwise.
        int autoDispatch = SystemConfig.getSmartSchedulerSwitch();
        autoDispatch = autoDispatch < 0 ? 1 : autoDispatch;
        if (autoDispatch == 1 && isRoutingActive()) {
            String ten = SystemConfig.getNetDispatchDetect();
            if (TextUtils.isEmpty(ten)) {
                // The built-in string is used only when the switch is on, routing is active and no
                // detect config is set.
                return "100#/platform/springcloud/template/server/http2/testget2#30000#2000";
            }
            return ten;
        }
        return "0";
    }

    public static String getDnsConfig() {
        // Uses the same gating as getProbeConfig: a negative switch counts as on, and routing must
        // be active.
        int autoDispatch = SystemConfig.getSmartSchedulerSwitch();
        autoDispatch = autoDispatch < 0 ? 1 : autoDispatch;
        if (autoDispatch == 1 && isRoutingActive()) {
            String ten = SystemConfig.getDomainIpServiceConfig();
            if (TextUtils.isEmpty(ten)) {
                // The built-in DNS string is returned unparsed; callers do their own parsing.
                return "100#120000;5000;3;5;5000#119.28.28.28;119.29.29.29#3#5#20000";
            }
            return ten;
        }
        return "0";
    }

    public static String getLoadBalanceConfig() {
        // Uses the same gating as the other scheduler configs, returning "0" when it is off.
        int autoDispatch = SystemConfig.getSmartSchedulerSwitch();
        autoDispatch = autoDispatch < 0 ? 1 : autoDispatch;
        if (autoDispatch == 1 && isRoutingActive()) {
            String ten = SystemConfig.getNetRequestSmartConfig();
            if (TextUtils.isEmpty(ten)) {
                return "100#0#0.3;0.6;0.2#0.3;0.6;0.2#0.3;0.6;0.2#180;40;40#0;0;0#0";
            }
            return ten;
        }
        return "0";
    }

    // 获取域名策略配置
    public static Map<String, java.util.List<DomainProtocolInfo>> getHostStrategies() {
        // Double-checked on the map's monitor, so the strategy string is parsed by one thread, at
        // most once.
        if (!strategiesLoaded) {
            synchronized (hostStrategies) {
                if (!strategiesLoaded) {
                    try {
                        String ten = SystemConfig.getUnifiedGatewayConfig();
                        if (TextUtils.isEmpty(ten)) {
                            // Format: "key;domain,protocol,https,weight;...#key;...". For example,
                            // "k;d,5,1,2.5" maps k to one entry for d, with the protocol capped
                            // from 5 to 3, https true and weight 2.5.
                            ten = "m0.stream.example;m0.stream.example,1,1,0;m0.cloud.stream.example,1,1,0;m0quic.stream.example,2,1,10000;s0.stream.example,1,2,0#m1.stream.example;m1.stream.example,1,1,0;m1.cloud.stream.example,1,1,0;m1quic.stream.example,2,1,10000;s1.stream.example,1,2,0;m2.stream.example,1,2,0;s2.stream.example,1,2,0#m2.stream.example;m2.stream.example,1,1,0;m2.cloud.stream.example,1,1,0;m2quic.stream.example,2,1,10000;s2.stream.example,1,2,0;m1.stream.example,1,2,0;s1.stream.example,1,2,0";
                        }
                        if (!TextUtils.isEmpty(ten)) {
                            String[] sections = ten.split("#");
                            int len = sections.length;
                            if (len > 0) {
                                for (String section : sections) {
                                    if (TextUtils.isEmpty(section)) continue;
                                    String[] parts = section.split(";");
                                    if (parts.length <= 0) continue;
                                    int size = parts.length;
                                    String key = null;
                                    java.util.List<DomainProtocolInfo> domainProtocolInfos = null;
                                    for (int index = 0; index < size; index++) {
                                        if (index == 0) {
                                            key = parts[0];
                                        } else {
                                            // An empty key ends processing of the whole section,
                                            // so its domain entries are ignored.
                                            if (TextUtils.isEmpty(key)) break;
                                            if (TextUtils.isEmpty(parts[index])) continue;
                                            String[] fullParts = parts[index].split(",");
                                            String domain = null;
                                            int protocol = 0;
                                            boolean https = false;
                                            double weight = 0;

                                            if (fullParts.length > 0) domain = fullParts[0];
                                            if (fullParts.length > 1) {
                                                protocol = Integer.valueOf(fullParts[1]);
                                                if (protocol > 3) {
                                                    protocol = 3;
                                                }
                                            }
                                            if (fullParts.length > 2) {
                                                // Only the exact text "1" turns https on; any other
                                                // value leaves it false.
                                                https = "1".equals(fullParts[2]);
                                            }
                                            if (fullParts.length > 3) {
                                                weight = Double.valueOf(fullParts[3]);
                                            }
                                            // The empty-domain check comes after the numeric
                                            // fields are parsed, so a bad number in such an entry
                                            // still throws.
                                            if (TextUtils.isEmpty(domain)) continue;
                                            DomainProtocolInfo domainInfo = new DomainProtocolInfo(domain, protocol, weight, https);
                                            if (domainProtocolInfos == null) {
                                                domainProtocolInfos = new ArrayList<>();
                                            }
                                            domainProtocolInfos.add(domainInfo);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(key) && domainProtocolInfos != null && !domainProtocolInfos.isEmpty()) {
                                        // A section whose key repeats an earlier one replaces that
                                        // earlier list.
                                        hostStrategies.put(key, domainProtocolInfos);
                                    }
                                }
                            }
                        }
                    } catch (java.lang.Throwable e) {
                        // 解析失败时清空
                        hostStrategies.clear();
                    } finally {
                        strategiesLoaded = true;
                    }
                }
            }
        }
        // Returns the shared map itself; after loading, the map is read without the lock.
        return hostStrategies;
    }

    public static int getFallbackIntervalSeconds() {
        int autoDispatch = SystemConfig.getUnifiedGatewayTimeout();
        // Negative values become 0; other values pass through unchanged.
        return autoDispatch < 0 ? 0 : autoDispatch;
    }

    public static boolean isPollingEnabled() {
        int autoDispatch = SystemConfig.getShouldSmartScheduleAckFirstDomain();
        // Negative values count as 0, so polling is on only when the value is exactly 1.
        autoDispatch = autoDispatch < 0 ? 0 : autoDispatch;
        return autoDispatch == 1;
    }

    public static int getMaxConnections() {
        int autoDispatch = SystemConfig.getMaxSystemVersionDisableCronet();
        // A negative value falls back to 22; zero and positive values are returned unchanged.
        return autoDispatch < 0 ? 22 : autoDispatch;
    }
}
