/*
 * Declares the contract for a stream data source plus the collaborator interfaces it is assembled
 * from. Queries are answered by injected providers (SourceInfo2, SourceFacade, TimeProvider,
 * PlanProvider, CountProvider, StatsHolder). Most listener interfaces come in pairs: a listener
 * the source drives and a nested callback the listener reports back through.
 * StreamAddressDataSource relays ResultCallback events to ProgressListener, NetworkCallback to
 * DataListener, ServerCallback to ErrorCallback and DispatchCallback to ErrorHandler, so each
 * relayed pair has matching parameter lists.
 */
package com.zaltatro.fanxing.allinone.base.fastream.core.source;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaltatro.fanxing.allinone.base.fastream.entity.BufferConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PreloadConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ProxyConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;
import com.zaltatro.fanxing.allinone.base.fastream.session.control.SessionCore;

public interface StreamDataSource {
    /**
     * The flags, counts and tags from here to isDataReady, and again from isStaticEnabled to
     * isInterfaceEnabled, are read from SourceInfo2 by StreamAddressDataSource, mostly under
     * different method names.
     */
    boolean hasCase();
    String getIntTag();
    String[] getNewTags();
    String getTryTag();
    boolean isByteReady();
    boolean isCaseEnabledFlag();
    int getCharCount();
    PreloadConfig[] getPreloadConfigs();
    BufferConfig getBufferConfig();
    boolean isLongEnabled();
    int getThisCount();
    int getVoidCount();
    int getBreakCount();
    int[] getCatchIds();
    int getClassCount();
    int getConstCount();
    int getFinalCount();
    boolean isFloatEnabled();
    boolean isShortEnabled();
    long getSuperValue();
    boolean isThrowEnabled();
    /**
     * Key-based accessors; the key reaches SourceInfo2 unchanged, so its format is whatever
     * SourceInfo2 expects.
     */
    int findIndex(String key);
    void setIntParam(String key, int value);
    boolean isWhileEnabled();
    boolean isDataReady();
    /**
     * isImportEnabled, getNativeHandles, isReturnEnabled, checkLimit and the Context-taking
     * queries are answered by SourceFacade in StreamAddressDataSource.
     */
    boolean isImportEnabled();
    long[] getNativeHandles();
    ProxyConfig getProxyConfig(String key);
    void setStringParam(String key, String value);
    String formatValue(String template, Object data);
    /**
     * Answered by CountProvider, not SourceInfo2, even though SourceInfo2 also declares a
     * getPublicCount.
     */
    int getPublicCount();
    int getContextInfo(Context context);
    int queryIf(Context context);
    int queryFor(Context context);
    int queryInt(Context context);
    int queryNew(Context context);
    boolean isTryEnabled(Context context);
    int readBytes(Context context);
    boolean isReturnEnabled();
    boolean checkLimit(long delay);
    int adjustContext(Context context, float value);
    int countCase(Context context);
    boolean isStaticEnabled();
    int getSwitchCount();
    int getThrowsCount();
    int getQueueSize();
    int getDefaultCount();
    int getExtendsCount();
    boolean isFinallyEnabled();
    boolean isPackageEnabled();
    boolean isPrivateEnabled();
    float isAbstractEnabled();
    boolean isContinueEnabled();
    int getStrictCount();
    int getVolatileCount();
    boolean isInterfaceEnabled();
    /**
     * Time lookups backed by TimeProvider's getElapsed, getElapsedAt and getTimestamp, in that
     * order.
     */
    int lookupFor(String value);
    int lookupIf(String value, int delay);
    long lookupLong(String key);
    /**
     * Delegated to PlanProvider.createSession with the same arguments.
     */
    SessionCore selectSession(List<ServerConfig.HostAddress> list, int delay);
    /**
     * Cached statically by StreamAddressDataSource after the first non-null StatsHolder result.
     */
    StatsProvider getStatsProvider();
    /**
     * Outbound notifications: the first two reach the ResultListener, the next two the
     * NetworkListener, and onServerEvent the ServerListener; each is dropped while its listener is
     * unset.
     */
    void notifyStreamEvent(long timestamp, int delay, boolean value);
    void setIds(List<Integer> list);
    void notifyBlock(long timestamp, int delay);
    void notifyStreamIds(List<Integer> ids);
    void onServerEvent();
    /**
     * Setting the result, network, dispatch or server listener also registers the source as its
     * callback; progress and data listeners go into lists that skip equal instances.
     */
    void setSourceInfo(SourceInfo2 info);
    void setSourceFacade(SourceFacade facade);
    void setCountProvider(CountProvider provider);
    void setPlanProvider(PlanProvider provider);
    void setResultListener(ResultListener listener);
    void setNetworkListener(NetworkListener listener);
    void addProgressListener(ProgressListener listener);
    void setDispatchListener(DispatchListener listener);
    void setErrorHandler(ErrorHandler handler);
    void addDataListener(DataListener listener);
    void setErrorCallback(ErrorCallback callback);
    void setMarker(Marker2 marker);
    void setServerListener(ServerListener listener);
    void setStatsHolder(StatsHolder holder);
    void setTimeProvider(TimeProvider provider);
    /**
     * Triggers DispatchListener.onDispatch; results return through DispatchCallback.
     */
    void startDispatch();
    void releaseResources();
    /**
     * All four are fetched from ProviderCallback on each call; getCallbacks maps to
     * getProbeResult.
     */
    Observer2 getObserver();
    ProbeResult getCallbacks();
    SourceObserver getSourceObserver();
    StreamResolver getStreamResolver();
    void setProviderCallback(ProviderCallback callback);
    /** Layout the host is playing now; PreloadManager skips a room preload whose cached layouts start with it. */
    int getPlayingLayout();
    /** Whether a bitrate switch is under way; RateController then keeps the stream url's host as it is. */
    boolean isSwitching();
    /** Whether the device may render hardware-decoded video through GL; PlayerController turns GL output on only then. */
    boolean isGlCompatible();
    /** Asks the host for the server time that DelayTracker's clock sync waits for. */
    void flush();

    /**
     * Supplies the observer objects that the four getters above hand out.
     */
    public interface ProviderCallback {
        Observer2 getObserver();
        SourceObserver getSourceObserver();
        ProbeResult getProbeResult();
        StreamResolver getStreamResolver();
    }

    public interface StreamResolver {
        void resolve(ReservedWords words);
        void onResolved(ReservedWords words);
        void onFailed(ReservedWords words);
    }

    /**
     * Driven by notifyStreamEvent and setIds; reports back through the ResultCallback that
     * setResultListener installs.
     */
    public interface ResultListener {
        void onResult(long value, int delay, boolean duration);
        void setCallback(ResultCallback callback);
        void onResultIds(List<Integer> ids);

        /**
         * Each method has a ProgressListener twin with the same parameters; onResultError becomes
         * onProgress, and onResultInfo is delivered asynchronously via AppExecutor.
         */
        interface ResultCallback {
            void onResultFail(long value, int delay, boolean duration, Integer code, String info);
            void onResultInfo(long value, long delay, int enabled, boolean duration, JSONObject info);
            void onResultError(long value, int delay, boolean duration);
            void onResultArray(List<Integer> ids, long value, JSONArray info);
            void onResultIdFail(List<Integer> ids, Integer code, String info);
            void onResultIdsChanged(List<Integer> ids);
        }
    }

    /**
     * Receives result events relayed from ResultCallback; several may be registered, equal
     * instances only once.
     */
    public interface ProgressListener {
        void onProgress(long value, int delay, boolean duration);
        void onProgressFail(long value, int delay, boolean duration, Integer code, String info);
        void onProgressInfo(long value, long delay, int enabled, boolean duration, JSONObject info);
        void onProgressIds(List<Integer> ids);
        void onProgressArray(List<Integer> ids, long value, JSONArray info);
        void onProgressFailIds(List<Integer> ids, Integer code, String info);
    }

    /**
     * Backs getPublicCount.
     */
    public interface CountProvider {
        int getCount();
    }

    /**
     * Driven by notifyBlock and notifyStreamIds; setNetworkListener installs its NetworkCallback.
     */
    public interface NetworkListener {
        void onNetworkEvent(long value, int delay);
        void setCallback(NetworkCallback callback);
        void onNetworkIds(List<Integer> ids);

        /**
         * Mirrors DataListener one-for-one: onNetworkTick becomes onData, onNetworkInfo
         * onDataInfo, onNetworkError onDataError, and so on.
         */
        interface NetworkCallback {
            void onNetworkInfo(long value, long delay, JSONObject info);
            void onNetworkError(long value, Integer code, String info);
            void onNetworkArray(List<Integer> ids, long value, JSONArray info);
            void onNetworkFail(List<Integer> ids, Integer code, String info);
            void onNetworkIdsChanged(List<Integer> ids);
            void onNetworkTick(long value);
        }

    }

    /**
     * onStart is called from onServerEvent; ServerCallback has the same three methods as
     * ErrorCallback, which receives them unchanged.
     */
    public interface ServerListener {
        void onStart();
        void setCallback(ServerCallback callback);

        interface ServerCallback {
            void onInfo(JSONObject info);
            void onReset();
            void onError(Integer code, String info);
        }
    }


    /**
     * Receiver list for NetworkCallback events; registration is deduplicated by equals.
     */
    public interface DataListener {
        void onData(long value);
        void onDataInfo(long value, long delay, JSONObject info);
        void onDataError(long value, Integer code, String info);
        void onDataIds(List<Integer> ids);
        void onDataArray(List<Integer> ids, long value, JSONArray info);
        void onDataFail(List<Integer> ids, Integer code, String info);
    }

    public interface ErrorCallback {
        void onInfo(JSONObject info);
        void onReset();
        void onError(Integer code, String info);
    }

    /**
     * onDispatch is triggered by startDispatch; DispatchCallback sends a ServerConfig to
     * ErrorHandler.onError and completion to clearError.
     */
    public interface DispatchListener {
        void onDispatch();
        void setCallback(DispatchCallback callback);

        interface DispatchCallback {
            void onDispatchConfig(ServerConfig config);
            void onDispatchDone();
        }
    }

    public interface ErrorHandler {
        void onError(ServerConfig config);
        void clearError();
    }

    /**
     * Builds the SessionCore that selectSession returns from the host list and delay.
     */
    public interface PlanProvider {
        SessionCore createSession(List<ServerConfig.HostAddress> list, int delay);
    }

    public interface TimeProvider {
        int getElapsed(String value);
        int getElapsedAt(String value, int delay);
        long getTimestamp(String key);
    }

    /**
     * Holds the values behind most StreamDataSource getters; StreamAddressDataSource reads it on
     * every call without caching.
     */
    public interface SourceInfo2 {
        boolean isBreakEnabled();
        boolean isByteEnabled();
        boolean isCaseEnabled();
        String getCatchInfo();
        boolean isCharEnabled();
        String getClassInfo();
        boolean isConstEnabled();
        boolean isDefaultEnabled();
        ProxyConfig findProxy(String address);
        String formatInfo(String template, Object data);
        void setIntInfo(String key, int value);
        void setStringInfo(String key, String value);
        boolean isReady();
        int getDoubleInfo();
        float getRatio();
        boolean isExtendsEnabled();
        boolean isFinalEnabled();
        String[] getFinallyTags();
        int getFloatCount();
        int getForCount();
        boolean isGotoEnabled();
        int getIfCount();
        int indexInfo(String value);
        int getImportCount();
        int getIntCount();
        int getLongCount();
        int[] getNativeIds();
        int getNewCount();
        boolean isPackageEnabled();
        int getPublicCount();
        int getReturnCount();
        PreloadConfig[] getPreloadConfigs();
        int getStaticCount();
        BufferConfig getBufferInfo();
        boolean isSwitchEnabled();
        int getWhileCount();
        boolean isThrowEnabled();
        boolean isThrowsEnabled();
        int getTryCount();
        boolean isVoidEnabled();
        int getThisCount();
        long getLongValue();
    }

    /**
     * Backs isImportEnabled, getNativeHandles, isReturnEnabled, checkLimit and the Context-taking
     * queries.
     */
    public interface SourceFacade {
        int facadeInit(Context context);
        int facadeIf(Context context);
        int facadeFor(Context context);
        int facadeInt(Context context);
        int facadeNew(Context context);
        int facadeBytes(Context context);
        boolean facadeCheck(long value);
        int facadeCase(Context context);
        int facadeScale(Context context, float value);
        boolean facadeTry(Context context);
        boolean isFacadeEnabled();
        long[] getFacadeHandles();
        boolean isFacadeReady();
        /** Backs StreamDataSource.getPlayingLayout(). */
        int getPlayingLayout();
        /** Backs StreamDataSource.isSwitching(). */
        boolean isSwitching();
        /** Backs StreamDataSource.isGlCompatible(). */
        boolean isGlCompatible();
        /** Backs StreamDataSource.flush(). */
        void flush();
    }

    public interface SourceObserver {
        void onStart(ReservedWords words);
        void onByte(ReservedWords words);
        void onChar(ReservedWords words);
        void onInt(ReservedWords words);
        void onNew(ReservedWords words);
        void onFor(ReservedWords words);
        void onIf(ReservedWords words);
        void onTry(ReservedWords words);
        void onCase(ReservedWords words);
    }

    public interface Observer2 {
        void setEnabled(boolean value);
        void onBegin(ReservedWords words);
        void onInt(ReservedWords words);
        void onFor(ReservedWords words);
        void onIf(ReservedWords words);
    }

    public interface ProbeResult {
        void reset();
        void onProbeFor(ReservedWords words);
        void onProbeIf(ReservedWords words);
        void onProbeInt(ReservedWords words);
        void onProbe(ReservedWords words);
        void onProbeTimed(ReservedWords words, long value);
        void onProbeNew(ReservedWords words);
    }

    /**
     * Obtained once through StatsHolder and shared by every StreamAddressDataSource instance, so
     * calls may come from any of them.
     */
    public interface StatsProvider {
        void recordStat(String value);
        void clearStat(String value);
        float getRate(String value, long delay, long delay2);
        float[] getRates(String value);
        float getScore(String value, long delay, long delay2);
    }

    public interface StatsHolder {
        StatsProvider getStats();
    }


    /**
     * Has no methods; setMarker only stores the instance.
     */
    public interface Marker2 {
    }

    /**
     * Invoked by releaseResources.
     */
    public interface Releasable {
        void release();
    }
}
