package com.zaltatro.common.filemanager;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.downloadengine.DownloadEngine;
import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadOption;
import com.zaltatro.common.filemanager.downloadengine.DownloadTaskInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.P2PParam;
import com.zaltatro.common.filemanager.downloadengine.entity.ApnProxy;
import com.zaltatro.common.filemanager.downloadengine.entity.AppStateChange;
import com.zaltatro.common.filemanager.downloadengine.entity.HashInfo;
import com.zaltatro.common.filemanager.downloadengine.http.HttpConfig;
import com.zaltatro.common.filemanager.downloadengine.share.LocateCallback;
import com.zaltatro.common.filemanager.entity.FileTaskInfo;
import com.zaltatro.common.filemanager.entity.HeaderInfo;
import com.zaltatro.common.filemanager.errorcategory.ErrorCategory;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.token.TokenManager;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;

public class FileManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to an object that is not fully constructed.
     */
    private volatile static FileManager instance = null;

    /**
     * The first unsynchronized check avoids locking once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each building an instance.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set only by init and null until then, so the plain forwarding methods below throw
     * NullPointerException if they are called first.
     */
    private DownloadEngine engine;

    /**
     * Each call builds a new engine from a configuration snapshot taken at that moment and
     * replaces any engine held before.
     */
    public void init(Context context, Engine.DownloadListener2 listener2, Engine.EngineListener listener3, Engine.TaskListener listener4, HttpConfig.HttpConfigProvider provider, boolean useP2P, boolean wifiBit) {
        engine = new DownloadEngine(context, listener2, listener3, listener4, provider, createConfig(useP2P, wifiBit));
    }

    /**
     * Values are read once here, so later changes to config or to the user reach the engine only
     * through setters such as setUserId or updateP2PParam.
     */
    private DownloadTaskInfo createConfig(boolean useP2P, boolean wifiBit) {
        DownloadTaskInfo config = new DownloadTaskInfo();
        ConfigManager configManager = ConfigManager.getInstance();

        String dispatchUrl = configManager.getString(ConfigKeys.DISPATCH_URL);

        long peerId = PreferenceManager2.getInstance().getPeerId();
        DebugLog.info("DownloadEngine::init peerID [" + peerId + "]");
        String packTag = PreferenceManager2.getInstance().getPackTag();
        int screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        // Stays 0 when the ROM version string is missing or is not a plain integer, because the
        // parse failure is swallowed.
        int romValue = 0;
        try {
            String rom = DisplayUtils.getRomVersion(KGCommonApplication.getContext());
            romValue = Integer.parseInt(rom);
        } catch (Exception e) {
        }

        // This fallback is kept if the lookup throws, and the same value is also passed to getInt
        // as the default for an absent key.
        int appId = 3258;
        try {
            appId = ConfigManager.getInstance().getInt(ConfigKeys.APP_ID, 3258);
        } catch (Exception e) {
        }

        String token = TokenManager.getInstance().getToken();
        UserInfo2 user = UserPrefs.getUserInfo();
        boolean isVUser = UserPrefs.isVipUser();
        // user is dereferenced directly, so UserPrefs.getUserInfo must return a non-null object
        // here.
        long userId = user.userId;
        int vipType = UserPrefs.getVipType();
        String userName = user.userName;
        int maxRetryTime = configManager.getIntValue(ConfigKeys.MAX_RETRY_TIME);
        int tickCount = configManager.getIntValue(ConfigKeys.TICK_COUNT);
        int fn = ConfigManager.getInstance().getIntValue(ConfigKeys.ENGINE_FN);
        String macid = DisplayUtils.getMacId();
        // breakInterval is filled from the retry-limit setting, not from a key of its own.
        int breakInterval = getRetryLimit();
        String catchMessage = PreferenceManager2.getInstance().getCatchMessage();
        String superPath = ConfigManager.getInstance().getString(ConfigKeys.SUPER_PATH);
        // Built from the same config values that updateP2PParam uses, but here superPath is only
        // stored in the config and does not switch on the param's super-path flag.
        P2PParam p2pParam = createP2PParam(useP2P, wifiBit);
        config.version = 7700;
        config.dispatchUrl = dispatchUrl;
        config.packTag = packTag;
        config.screenWidth = screenWidth;
        config.romValue = romValue;
        config.appId = appId;
        config.token = token;
        config.userId = userId;
        config.vipType = vipType;
        config.peerId = peerId;
        config.userName = userName;
        config.isVUser = isVUser;
        config.maxRetryTime = maxRetryTime;
        config.tickCount = tickCount;
        config.fn = fn;
        config.macid = macid;
        config.breakInterval = breakInterval;
        config.catchMessage = catchMessage;
        config.superPath = superPath;
        config.p2pParam = p2pParam;
        config.enabled = true;
        return config;

    }

    public DownloadEngine getEngine() {
        return engine;
    }

    public void cancelTask(int category) {
        engine.cancelTask(category);
    }

    public void addHashInfo(HashInfo info) {
        engine.addHashInfo(info);
    }

    public void addHashInfos(HashInfo[] info) {
        engine.addHashInfos(info);
    }

    public void addShareInfo(LocateCallback info) {
        engine.addShareInfo(info);
    }

    public void setNetworkFlag(boolean b) {
        engine.setNetworkFlag(b);
    }

    public void setNetworkFlagValue(Boolean b) {
        engine.setNetworkFlagValue(b);
    }

    public void removeTask(long id) {
        engine.removeTask(id);
    }

    /**
     * The engine takes the user id as text, so 42 is passed as "42".
     */
    public void setUserId(long uid) {
        engine.setUserId(String.valueOf(uid));
    }

    public boolean addDownloadTask(String hashstr, String newname, int quality) {
        return engine.addDownloadTask(hashstr, newname, quality);
    }

    public void notifyAppStateChange(AppStateChange change) {
        engine.notifyAppStateChange(change);
    }

    public void setStoragePath(String newpath) {
        engine.setStoragePath(newpath);
    }

    /**
     * Does nothing before init. The network type decides both the engine's type code and whether
     * an APN proxy is looked up.
     */
    public void updateNetworkProxy() {
        if (engine != null) {

            Context ctx = KGCommonApplication.getContext();
            int networkType = NetworkUtils.getNetworkType(ctx);
            String apn = "";
            ApnProxy apnProxy = null;
            String proxyStr = "";
            int type = 0;
            // Types 1, 3 and 4 count as mobile: they get engine type 2 and a tag such as
            // "net:4g,<apn name>" for type 1. Type 2 gets engine type 1 and no APN proxy. Any
            // other value, 5 included, leaves type 0 and an empty tag.
            switch (networkType) {
                case 1:
                case 3:
                case 4:
                    apn = NetworkUtils.getApnName(ctx);
                    apnProxy = getApnProxy(apn);
                    proxyStr = "net:" + getNetworkTypeName(networkType) + "," + apn;
                    type = 2;
                    break;
                case 2:
                    apnProxy = null;
                    type = 1;
                    break;
                default:
                    break;
            }

            // The third argument is always null from this caller.
            engine.setNetworkInfo(type, proxyStr, null);
            // 无 APN 代理或为系统默认代理时使用系统代理
            if (null != apnProxy && !apnProxy.isDefaultProxy()) {
                engine.setProxy(apnProxy.getHost(), apnProxy.getPort());
            } else {
                engine.setProxy(Proxy.getDefaultHost(), Proxy.getDefaultPort());
            }
        }
    }

    /**
     * Creates the target directory before the request is built. beenP2P becomes the useP2P flag on
     * the converted request.
     */
    public boolean startDownload(FileTaskInfo file, boolean beenP2P, DownloadOption downloadOption) {
        FileUtils2.ensureDirectory(file.getFilePath());

        DownloadFileInfo dfi = toDownloadFileInfo(file, beenP2P);
        return engine.startDownload(dfi, downloadOption);
    }

    /**
     * Converted with P2P off; unlike startDownload, no directory is created.
     */
    public void stopDownload(FileTaskInfo file) {
        engine.stopDownload(toDownloadFileInfo(file, false));
    }

    public void updateDownload(FileTaskInfo file, boolean useP2P, boolean wifiBit) {
        engine.updateDownload(toDownloadFileInfo(file, useP2P), wifiBit);
    }

    public int getRetryLimit() {
        return ConfigManager.getInstance().getIntValue(ConfigKeys.RETRY_LIMIT);
    }

    /**
     * A non-empty super path is pushed straight to the engine and turns on the param's super-path
     * flag; an empty one leaves both untouched.
     */
    public void updateP2PParam(boolean useP2P, boolean wifiBit) {
        if (engine == null) {
            return;
        }
        P2PParam p2p = createP2PParam(useP2P, wifiBit);
        String superPath = ConfigManager.getInstance().getString(ConfigKeys.SUPER_PATH);
        if (!TextUtils.isEmpty(superPath)) {
            engine.setSuperPath(superPath);
            p2p.setSuperPathEnabled(true);
        }
        engine.updateP2PParam(p2p);
    }

    public DownloadFileInfo toDownloadFileInfo(FileTaskInfo file, boolean useP2P) {
        String wantNodesStr = "";

        // Want-nodes are passed only when the engine reports the feature is on; otherwise the
        // empty string goes through.
        if (engine.isWantNodesEnabled()) {
            wantNodesStr = file.getWantNodes();
        }

        String createNodeStr = file.getCreateNode();

        // Source types 8 and 10 use the raw quality as priority. Every other type gets quality
        // plus one, so quality 2 becomes 3. For those other types, quality equal to QUALITY_LOW's
        // value also clears the create-node string.
        int priority = file.getQuality();
        if (file.getSourceType() != 8 && file.getSourceType() != 10) {
            priority = file.getQuality() + 1;
            if (file.getQuality() == QualityLevel.QUALITY_LOW.getValue())
                createNodeStr = "";
        }
        // The error category derived from the source type is passed in the constructor's status
        // slot.
        int status = ErrorCategory.getCategory(file.getSourceType());

        DownloadFileInfo dfi = new DownloadFileInfo(String.valueOf(file.getId()), file.getFilePath(), file.getHash(), wantNodesStr,
                createNodeStr, file.getUseNodeId(), file.getEmptyNode(), file.getErrorNode(), priority, file.getFileSize(), file.getDownloadedSize(), file.getPieceIndex(),
                file.getMixId(), file.getExtName(), file.getMimeType(), file.getSourceUrl(), file.getBitrate(), status, file.getDuration(),
                file.getAlbumId(), file.getExtraInfo());

        dfi.setUseP2P(useP2P);
        // The task's own priority is set separately from the quality-derived value given to the
        // constructor.
        dfi.setPriority(file.getPriority());
        dfi.setExtraParams(file.getExtraParams());

        // A header is attached only when hasHeader is true and getHeader also returns non-null.
        if (file.hasHeader()) {
            HeaderInfo header = file.getHeader();
            if (header != null) {
                dfi.setHeader(header.getKey(), header.getValue(), header.getType(), header.getExtra());
            }
        }

        return dfi;
    }

    /**
     * Turns the numeric type into the label used in the proxy tag: 1 "4g", 3 "3g", 4 "2g", 5 "5g",
     * anything else empty. updateNetworkProxy only calls it for 1, 3 and 4.
     */
    private static String getNetworkTypeName(int netType) {
        String netName = "";
        switch (netType) {
            case 1:
                netName = "4g";
                break;
            case 3:
                netName = "3g";
                break;
            case 4:
                netName = "2g";
                break;
            case 5:
                netName = "5g";
                break;
            default:
                break;
        }

        return netName;
    }

    /**
     * Matches the APN name, ignoring case, against four known WAP names, each mapped to a fixed
     * host on port 80; "3gwap" and "uniwap" share one host. Any other name falls back to the
     * system default proxy, and the result is null when that host is empty or its port is not
     * positive.
     */
    private ApnProxy getApnProxy(String apn) {
        final String CTWAP = "ctwap";
        final String CMWAP = "cmwap";
        final String WAP3G = "3gwap";
        final String UNIWAP = "uniwap";
        final String CTWAP_PROXY = "10.0.0.200";
        final String CMWAP_PROXY = "10.0.0.172";
        final String UNIWAP_PROXY = "10.0.0.172";

        ApnProxy dp = null;

        // equalsIgnoreCase means "CTWAP" or "CtWap" also match, and a null apn simply fails every
        // comparison and reaches the system-default branch.
        if (CTWAP.equalsIgnoreCase(apn)) {
            dp = new ApnProxy(CTWAP_PROXY, 80);
        } else if (CMWAP.equalsIgnoreCase(apn)) {
            dp = new ApnProxy(CMWAP_PROXY, 80);
        } else if (WAP3G.equalsIgnoreCase(apn) || UNIWAP.equalsIgnoreCase(apn)) { // 3GWAP也走cmwap通道
            dp = new ApnProxy(UNIWAP_PROXY, 80);
            // 获取系统的代理
        } else {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (!TextUtils.isEmpty(host) && port > 0) {
                dp = new ApnProxy(host, port);
            }
        }
        return dp;
    }

    /**
     * Reads each tuning value from config with a per-key default. Cache sizes and the minimum
     * speed are multiplied by 1024 only when positive, so a -1 default stays -1; the
     * DISK_CACHE_MAX default of 40 becomes 40960.
     */
    public P2PParam createP2PParam(boolean useP2P, boolean wifiBit) {
        P2PParam p2pParam = new P2PParam();
        int minSpeed = ConfigManager.getInstance().getInt(ConfigKeys.MIN_SPEED, -1);
        if (minSpeed > 0) {
            minSpeed = minSpeed * 1024;
        }
        p2pParam.setMinSpeed(minSpeed);
        int circleCacheSize = ConfigManager.getInstance().getInt(ConfigKeys.CIRCLE_CACHE_SIZE, -1);
        if (circleCacheSize > 0) {
            circleCacheSize = circleCacheSize * 1024;
        }
        p2pParam.setCircleCacheSize(circleCacheSize);

        int diskCacheMax = ConfigManager.getInstance().getInt(ConfigKeys.DISK_CACHE_MAX, 40);
        if (diskCacheMax > 0) {
            diskCacheMax = diskCacheMax * 1024;
        }
        p2pParam.setDiskCacheMax(diskCacheMax);
        int diskCacheMin = ConfigManager.getInstance().getInt(ConfigKeys.DISK_CACHE_MIN, -1);
        if (diskCacheMin > 0) {
            diskCacheMin = diskCacheMin * 1024;
        }
        p2pParam.setDiskCacheMin(diskCacheMin);
        p2pParam.setPlayThreshold(ConfigManager.getInstance().getInt(ConfigKeys.PLAY_THRESHOLD, -1));
        p2pParam.setDownloadThreshold(ConfigManager.getInstance().getInt(ConfigKeys.DOWNLOAD_THRESHOLD, -1));
        p2pParam.setMvPlayThreshold(ConfigManager.getInstance().getInt(ConfigKeys.MV_PLAY_THRESHOLD, 0));
        p2pParam.setMvDownloadThreshold(ConfigManager.getInstance().getInt(ConfigKeys.MV_DOWNLOAD_THRESHOLD, 0));
        p2pParam.setMaxPeerCount(ConfigManager.getInstance().getInt(ConfigKeys.MAX_PEER_COUNT, -1));
        p2pParam.setMaxConnectionCount(ConfigManager.getInstance().getInt(ConfigKeys.MAX_CONNECTION_COUNT, -1));
        p2pParam.setMaxUploadCount(ConfigManager.getInstance().getInt(ConfigKeys.MAX_UPLOAD_COUNT, -1));
        // The push speed limit defaults to 200 and is passed without the 1024 scaling applied to
        // the cache sizes.
        int maxPlaySize = ConfigManager.getInstance().getInt(ConfigKeys.PUSH_SPEED_LIMIT, 200);
        p2pParam.setPushSpeedLimit(maxPlaySize);
        p2pParam.setPieceTimeout(ConfigManager.getInstance().getInt(ConfigKeys.PIECE_TIMEOUT, -1));
        p2pParam.setPeerTimeout(ConfigManager.getInstance().getInt(ConfigKeys.PEER_TIMEOUT, -1));
        p2pParam.setCdnTimeout(ConfigManager.getInstance().getInt(ConfigKeys.CDN_TIMEOUT, -1));
        p2pParam.setMvMinSpeed(ConfigManager.getInstance().getInt(ConfigKeys.MV_MIN_SPEED, 0));
        p2pParam.setMvCdnAccelerate(ConfigManager.getInstance().getInt(ConfigKeys.MV_CDN_ACCELERATE, 0));
        p2pParam.setP2POptions(ConfigManager.getInstance().getValue(ConfigKeys.P2P_OPTIONS));
        p2pParam.setExtraSource(ConfigManager.getInstance().getInt(ConfigKeys.EXTRA_SOURCE, 1));
        p2pParam.setMvSuspendBuffer(ConfigManager.getInstance().getInt(ConfigKeys.MV_SUSPEND_BUFFER, 1));
        p2pParam.setUploadInterval(ConfigManager.getInstance().getInt(ConfigKeys.UPLOAD_INTERVAL, -1));
        p2pParam.setPushCount(ConfigManager.getInstance().getInt(ConfigKeys.PUSH_COUNT, -1));
        p2pParam.setPushTimeout(ConfigManager.getInstance().getInt(ConfigKeys.PUSH_TIMEOUT, -1));
        p2pParam.setPushMode(ConfigManager.getInstance().getIntValue(ConfigKeys.PUSH_MODE));
        // Stored as an int flag: only the value 1 counts as enabled, so 0, 2 or a missing value
        // mean off.
        p2pParam.setPushEnabled(ConfigManager.getInstance().getIntValue(ConfigKeys.PUSH_ENABLED) == 1);
        p2pParam.setUseP2P(useP2P);
        p2pParam.setP2POn(PreferenceManager2.getInstance().isP2POn());
        p2pParam.setFakeHash(ConfigManager.getInstance().getValue(ConfigKeys.FAKE_PUSH_HASH));
        int numerator = ConfigManager.getInstance().getIntValue(ConfigKeys.SCALE_NUMERATOR);
        int denominator = ConfigManager.getInstance().getIntValue(ConfigKeys.SCALE_DENOMINATOR);
        // The scale ratio is set only when both parts are positive. With 0 and 5, neither setter
        // runs and P2PParam keeps its own values.
        if (numerator > 0 && denominator > 0) {
            p2pParam.setScaleNumerator(Integer.valueOf(numerator));
            p2pParam.setScaleDenominator(Integer.valueOf(denominator));
        }
        p2pParam.setSuperNodeEnabled(1 == ConfigManager.getInstance().getIntValue(ConfigKeys.SUPER_NODE_ENABLED));
        p2pParam.setSuperNodeMode(ConfigManager.getInstance().getIntValue(ConfigKeys.SUPER_NODE_MODE));
        p2pParam.setWifiBit(wifiBit);

        // Logs the param's derived getters rather than the raw config inputs, so it shows what the
        // param itself reports after the setters above.
        DebugLog.debug("kugoup2p-param", p2pParam.getMinMVDownloadSpeed() + ", " + p2pParam.getPlayMVCDNAccelerate()
                + ", " + p2pParam.getPlaySongScale() + ", " + p2pParam.getPushScale() + ", " + p2pParam.getDownSongScale()
                + ", " + p2pParam.getPlayMVScale() + ", " + p2pParam.getDownMVScale() + ", " + "suspend:"
                + p2pParam.getMVAutoSuspendBuffer() + ", " + "extrasrc:" + p2pParam.getSongExtraSrc()
                + ", max push speed:" + p2pParam.getMaxPushSpeed() + ", " + "fake hash:" + p2pParam.getFakePushHash());
        return p2pParam;
    }
}
