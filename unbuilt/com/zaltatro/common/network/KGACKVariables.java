/*
 * Supplies the application-side implementations of AckVariables' overridable hooks, mostly by
 * forwarding to app-wide singletons and static helpers: KGCommonApplication for context and
 * process state, ConfigManager for configured URLs and strings, BroadcastHelper for receivers and
 * broadcasts, BackgroundExecutor for work, and NetgateIpcClient for host, netgate and retry data.
 * The class holds no fields, so each call reads fresh values from those services. handleNetQuality
 * is the largest piece: it turns one request attempt and its exception, if any, into a
 * NetQualityData record. getExtraAckProtocolEntity joins getAckHostList with HostConfig's protocol
 * table.
 */
package com.zaltatro.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.apm.netquality.NetQualityData;
import com.zaltatro.common.apm.netquality.NetQualityType;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.request.BaseNetRequest;
import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.common.network.netgate.request.NetgateRequest;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryEntryRequest;
import com.zaltatro.common.network.retry.RetryRequest;
import com.zaltatro.common.network.retry.RetryUrlRequest;
import com.zaltatro.common.network.retrystatics.KeyedRetryStatistics;
import com.zaltatro.common.network.retrystatics.RetryStatistics;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.StatisticsRequest;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.fanxing.entity.AckHostListWrapper;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.framework.statistics.event.FrameworkStatisticsEvent;
import com.zaltatro.framework.service.ipc.core.host.IpcHostProvider;
import com.zaltatro.framework.service.ipc.core.netgate.NetgateIpcClient;
import com.zaltatro.framework.service.ipc.core.trace.quality.NetQualityReporter;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;

public class KGACKVariables extends AckVariables {

    @Override
    public Context getContext() {
        return KGCommonApplication.getContext();
    }

    @Override
    public boolean isBgProcess() {
        return KGCommonApplication.isSupportProcess();
    }

    @Override
    public void setServerTime(long t) {
        UserPrefs.setKey43Value(t);
    }

    @Override
    public long getStartTime() {
        return KGCommonApplication.mStartTime;
    }

    /**
     * Picks one of three event codes: connect error with timeout, connect error without timeout,
     * or any other error. isTimeOut matters only when isConnectError is true.
     */
    @Override
    public void sendException(boolean isConnectError, boolean isTimeOut, String message) {
        StatisticsEvent event = new StatisticsEvent(111);
        if (isConnectError) {
            event.setCode(isTimeOut ? 1201113 : 1201112);
        } else {
            event.setCode(1201111);
        }
        event.setContent(message);
        StatisticsManager.submit(new FrameworkStatisticsEvent(KGCommonApplication.getContext(), event));
    }

    @Override
    public boolean isAvalidNetSetting(Context context) {
        return NetworkUtils.isValidNetSetting(context);
    }

    /**
     * These config getters call ConfigManager on each use instead of keeping a copy.
     */
    @Override
    public String getRetryTime() {
        return ConfigManager.getInstance().getString(ConfigKeys.ACK_RETRY_TIME);
    }

    @Override
    public void registerSysReceiver(BroadcastReceiver broadcastReceiver,
                                    IntentFilter filter) {
        BroadcastHelper.registerSysReceiver(broadcastReceiver, filter);
    }

    @Override
    public void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        BroadcastHelper.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public String getBackupAddress() {
        return ConfigManager.getInstance().getString(ConfigKeys.ACK_BACKUP_ADDRESS);
    }

    @Override
    public String getAckUrl() {
        return ConfigManager.getInstance().getString(ConfigKeys.ACK_URL);
    }

    @Override
    public int getDefalutRawResource() {
        return R.raw.ack_default;
    }

    /**
     * Runs the runnable on BackgroundExecutor instead of on the calling thread.
     */
    @Override
    public void execute(Runnable runnable) {
        BackgroundExecutor.getInstance().execute(runnable);
    }

    @Override
    public void setLocalServers(String data) {
        DownloadManager2.setLocalServers(data);
    }

    @Override
    public NetConfig getHttpClient() {
        return NetworkManager.getDefaultClient();
    }

    /**
     * The key is the lowercase MD5 of app id, app key, version code and client time concatenated
     * with no separator. For example, app id 1, key s, version 100 and time 12345 hash the text
     * 1s10012345. Only the hash of the app key is sent, and clienttime is in seconds. Hashtable
     * throws NullPointerException on a null value, so a null app id, mid or uuid makes this call
     * throw.
     */
    @Override
    public Hashtable<String, String> getAckRequestParams() {
        String appId = ConfigManager.getInstance().getString(ConfigKeys.APP_ID);
        String appSercet = ConfigManager.getInstance().getString(ConfigKeys.APP_KEY);
        int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        long clientTime = System.currentTimeMillis() / 1000;
        String key = new Md5Utils().getMd5(appId + appSercet + String.valueOf(clientVer) + clientTime).toLowerCase();
        Hashtable<String, String> hashtable = new Hashtable<>();
        hashtable.put("appid", appId);
        hashtable.put("clientver", String.valueOf(clientVer));
        hashtable.put("uid", "" + PreferenceManager2.getInstance().getUserId());
        hashtable.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        hashtable.put("uuid", PreferenceManager2.getInstance().getUuid());
        hashtable.put("clienttime", String.valueOf(clientTime));
        hashtable.put("key", key);
        return hashtable;
    }

    @Override
    public boolean isEnableProtocolRetry() {
        return NetworkSync.isProtocolRetryEnabled();
    }

    @Override
    public boolean canUseUnicomProxy() {
        return UnicomFlowHelper.canUseProxy();
    }

    @Override
    public boolean isProbePickUp() {
        return NetQualityType.BUSINESS.isPickedUp();
    }

    @Override
    public void handleNetQuality(NetConfig httpClient, RetryRequest retryRequest, BaseNetRequest baseNetRequest, Exception e, int maxErrorLength, boolean hasAppInfo, int appId, int clientVer) {
        // Nothing is reported unless there is both a retry request and a client to read the server
        // IP and client tag from.
        if (retryRequest == null || httpClient == null) {
            return;
        }
        String url = retryRequest.url;
        String host = "";
        boolean isHttps = false;
        // The host comes from the retry request's own host field. An exact-case Host header
        // overrides it, with the last such header winning, and the URL's host fills in when it is
        // still empty. A malformed URL keeps whatever host was found and leaves isHttps false.
        try {
            if (retryRequest instanceof RetryUrlRequest) {
                host = ((RetryUrlRequest) retryRequest).host;
            } else if (retryRequest instanceof RetryEntryRequest) {
                host = ((RetryEntryRequest) retryRequest).entry.host;
            }
            Header[] headers = baseNetRequest.getHttpHeaders();
            if (headers != null) {
                for (Header header : headers) {
                    if (header.getName().equals("Host")) {
                        host = header.getValue();
                    }
                }
            }
            URI urlObject = new URI(url);
            if (TextUtils.isEmpty(host)) {
                host = urlObject.getHost();
            }
            String scheme = urlObject.getScheme();
            isHttps = "https".equalsIgnoreCase(scheme);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        String ip = null;
        String errorMessage = "";
        // These defaults describe a failure whose type matches none of the branches below. With no
        // exception, the attempt counts as a success with code 0.
        int isSuccess = 0;
        int errCode = 7;
        if (e != null) {
            String message = e.getMessage();
            // The message is cut to maxErrorLength characters before the exception code is
            // prefixed; for example, a limit of 10 turns Connection refused into Connection. A
            // null message becomes the text null.
            if (message != null && message.length() > maxErrorLength) {
                message = message.substring(0, maxErrorLength);
            }
            errorMessage = String.valueOf(ExceptionCodeUtil.getCode(e)) + ":" + message;
            errorMessage = NetworkUtils.encode(errorMessage);
            // Branch order matters: ConnectException is a subclass of SocketException, and every
            // type here is an IOException, so the more specific checks must come first to keep
            // their own codes.
            if (e instanceof java.net.UnknownHostException) {
                errCode = 1;
            } else if (e instanceof java.net.SocketTimeoutException) {
                errCode = 5;
            } else if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
                errCode = 2;
                // For HTTPS connect timeouts, the message is split on spaces, and the last word
                // that parses as a plain IPv4 address is reported as the IP in place of the
                // client's server IP. A word with a port or slash attached does not match.
                if (isHttps) {
                    // 从异常信息中取出连接超时的IPv4地址
                    String exceptionMessage = e.getMessage();
                    try {
                        String[] s = null;
                        if (!TextUtils.isEmpty(exceptionMessage)) {
                            s = exceptionMessage.split(" ");
                        }
                        for (int i = 0; s != null && i < s.length; i++) {
                            if (InetAddressUtils.isIPv4Address(s[i])) {
                                ip = s[i];
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (e instanceof java.net.ConnectException) {
                errCode = 3;
            } else if (e instanceof java.net.SocketException) {
                errCode = 4;
            } else if (e instanceof IOException) {
                if (e instanceof HttpResponseException) {
                    HttpResponseException responseError = (HttpResponseException) e;
                    if (responseError.getErrorType() == 3) {
                        String decodeUrl = url.replace("http://", "");
                        StringBuilder exceptionBuilder = new StringBuilder(httpClient.getServerIp())
                                .append("#")
                                .append(decodeUrl.substring(0, Math.min(50, decodeUrl.length())))
                                .append("#")
                                .append(responseError.getResponseBody() == null ? "" : new String(responseError.getResponseBody()));
                        ExceptionReporter.getInstance().report(11967933, exceptionBuilder.toString());
                    } else if (responseError.getErrorType() == 4) {
                        CrashReporter.postException(e);
                    }
                }
            }
        } else {
            isSuccess = 1;
            errCode = 0;
        }
        // Statistics requests are reported in the STATISTICS mode and everything else as BUSINESS.
        // The policy key comes from a NetgateRequest, or otherwise from IpcHostProvider's default.
        NetQualityType sendMode = NetQualityType.BUSINESS;
        if (baseNetRequest instanceof StatisticsRequest) {
            sendMode = NetQualityType.STATISTICS;
        }
        String policyKey;
        if (baseNetRequest instanceof NetgateRequest) {
            NetgateRequest netgateRequest = (NetgateRequest) baseNetRequest;
            policyKey = netgateRequest.getPolicyKey();
        } else {
            policyKey = IpcHostProvider.getDefaultPolicyKey();
        }
        // Without app info, the passed appId and clientVer are ignored: clientVer comes from
        // DisplayUtils.getVersionCode, and appId is parsed from config, staying 0 if that value is
        // empty. A non-numeric config value throws NumberFormatException out of this method.
        if (!hasAppInfo) {
            String configAppId = ConfigManager.getInstance().getString(ConfigKeys.APP_ID);
            clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            appId = 0;
            if (!TextUtils.isEmpty(configAppId)) {
                appId = Integer.valueOf(configAppId).intValue();
            }
        }
        // The tag field joins client tag, retry count and encoded error message with dashes, such
        // as 2-1-code:message. costTime is divided by 1000, and an extracted IP wins over the
        // client's server IP.
        NetQualityData netQualityData =
                NetQualityData.create(host,
                        isSuccess,
                        retryRequest.requestType,
                        0,
                        TextUtils.isEmpty(ip) ? httpClient.getServerIp() : ip,
                        retryRequest.costTime / 1000,
                        errCode,
                        String.valueOf(httpClient.getClientTag()) + "-" + retryRequest.retryCount + "-" + errorMessage,
                        policyKey,
                        appId,
                        clientVer);
        // create may return null, in which case nothing is reported.
        if (netQualityData != null) {
            NetQualityReporter.report(new NetQualityEntity(sendMode, netQualityData));
        }
    }

    @Override
    public void networkHasReady() {
        // The intent carries only the action and no extras.
        Intent intent = new Intent("com.zaltatro.android.action.network_has_ready");
        BroadcastHelper.sendBroadcast(intent);
    }

    @Override
    public List<String> getRequestRetryUrls(BaseNetRequest baseNetRequest) {
        // Returns the request's configured retry domains with empty and repeated entries removed,
        // keeping first-seen order; for example, a, empty, a, b gives a, b. Requests that are not
        // AbstractNetRequest, or that have no configured array, get an empty list.
        List<String> retryDomain = new ArrayList<String>();
        if (baseNetRequest instanceof AbstractNetRequest) {
            ConfigKey key = ((AbstractNetRequest) baseNetRequest).getConfigKey();
            String[] domains = ConfigManager.getInstance().getStringArray(key);
            if (domains != null) {
                for (String domain : domains) {
                    if (!TextUtils.isEmpty(domain) && !retryDomain.contains(domain)) {
                        retryDomain.add(domain);
                    }
                }
            }
        }
        return retryDomain;
    }

    @Override
    public RetryStatistics getRetryStaticsLOG() {
        // A new KeyedRetryStatistics is built on each call, and nothing is cached.
        return new KeyedRetryStatistics(KGCommonApplication.getContext());
    }

    @Override
    public String getKingProxyCheckUrl(String host) {
        // Scheme and path come from the configured check URL, while host replaces the authority.
        // Because the builder starts empty, the configured URL's query and fragment are dropped,
        // and only plat, version, model, net_type and mid are appended.
        Context context = KGCommonApplication.getContext();
        Uri uri = Uri.parse(ConfigManager.getInstance().getString(ConfigKeys.KING_PROXY_CHECK_URL));
        return new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(host)
                .path(uri.getPath())
                .appendQueryParameter("plat", DisplayUtils.getPlatform(context))
                .appendQueryParameter("version", String.valueOf(UserAccountUtils.getVersionCode(context)))
                .appendQueryParameter("model", Build.MODEL)
                .appendQueryParameter("net_type", String.valueOf(DisplayUtils.getNetworkType(context)))
                .appendQueryParameter("mid", DisplayUtils.getMid(context))
                .build().toString();
    }

    @Override
    public void reportKingProxyError(int errCode, String url, Exception exception, long localTime) {
        // With no exception, the code, URL and local time are formatted into the report text. With
        // an exception, only the exception is reported and those three values are not sent.
        if (exception == null) {
            ExceptionReporter.getInstance().report(11301442,
                    String.format(Locale.getDefault(), "c:%d,m:%s,t:%d",
                            errCode, url, localTime));
        } else {
            ExceptionReporter.getInstance().reportException(11301442, exception);
        }
    }

    /**
     * This and the following netgate methods forward their arguments unchanged to NetgateIpcClient
     * and return its result.
     */
    @Override
    public void markRequest(String policyKey, String markKey, int flag, int value) {
        NetgateIpcClient.markRequest(policyKey, markKey, flag, value);
    }

    @Override
    public List<HostEntry> getNetgate(String hostKey) {
        return NetgateIpcClient.getNetgate(hostKey);
    }

    @Override
    public boolean setNetgateAvailable(String hostKey, boolean isAvaliable) {
        return NetgateIpcClient.setNetgateAvailable(hostKey, isAvaliable);
    }

    @Override
    public void setLastNetworkActiveMillies(long value) {
        NetgateIpcClient.setLastNetworkActiveMillies(value);
    }

    @Override
    public List<String> getAckDnsAddress(String hostKey) {
        return NetgateIpcClient.getAckDnsAddress(hostKey);
    }

    @Override
    public HostKeyProtocolEntity getAckProtocolEntity(String hostKey){
        return NetgateIpcClient.getAckProtocolEntity(hostKey);
    }

    @Override
    public boolean setAckDnsAddressAvailable(String hostKey, String ip, boolean isAvaliable) {
        return NetgateIpcClient.setAckDnsAddressAvailable(hostKey, ip, isAvaliable);
    }

    @Override
    public RetryConfigInfo getRetryConfigInfo(String hostKey) {
        return NetgateIpcClient.getRetryConfigInfo(hostKey);
    }

    @Override
    public List<HostEntry.UrlHostEntity> getAckHostList(String hostKey){
        // A null wrapper from the IPC client gives null, not an empty list.
        AckHostListWrapper hostListWrapper = NetgateIpcClient.getAckHostList(hostKey);
        return hostListWrapper != null ? hostListWrapper.getHosts() : null;
    }

    @Override
    public HostKeyProtocolEntity getExtraAckProtocolEntity(String ackDns) {
        // With no protocol table there is nothing to match, so null is returned before any IPC
        // call.
        Map<String, HostKeyProtocolEntity> hostKeyProtocols = HostConfig.getHostKeyProtocols();
        if (hostKeyProtocols == null || hostKeyProtocols.isEmpty()) {
            return null;
        }
        String host = ackDns;
        // The lookup key is ackDns itself when no host list comes back, and otherwise the first
        // entry's host. A first entry that is null or has an empty host forces a null result, even
        // if ackDns is in the table. For example, ackDns d with first entry host h looks up h, not
        // d.
        List<HostEntry.UrlHostEntity> urlHostEntityList = getAckHostList(ackDns);
        if (urlHostEntityList != null && !urlHostEntityList.isEmpty()) {
            HostEntry.UrlHostEntity hostEntity = urlHostEntityList.get(0);
            if (hostEntity != null && !TextUtils.isEmpty(hostEntity.host)) {
                host = hostEntity.host;
            } else {
                host = null;
            }
        }
        if (TextUtils.isEmpty(host) || !hostKeyProtocols.containsKey(host)) {
            return null;
        }
        HostKeyProtocolEntity keyProtocolEntity = hostKeyProtocols.get(host);
        // An entity with a null or empty protocols list counts as absent.
        if (keyProtocolEntity == null || keyProtocolEntity.protocols == null || keyProtocolEntity.protocols.isEmpty()) {
            return null;
        }
        return keyProtocolEntity;
    }

    @Override
    public String getBgServiceConnectAction() {
        return "com.zaltatro.android.action.background_service_connected";
    }

}
