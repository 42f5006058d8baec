/*
 * Serves as the StreamDataSource hub: queries go straight to the injected SourceInfo2,
 * SourceFacade, TimeProvider, PlanProvider, CountProvider or ProviderCallback, and events are
 * relayed between listeners. Setting the result, network, dispatch or server listener also
 * registers this object as that listener's callback. What the listener reports therefore comes
 * back here and is passed on: result events to every ProgressListener, network events to every
 * DataListener, dispatch events to the ErrorHandler and server events to the ErrorCallback.
 * Setters must run before the calls that use them, because most methods dereference their field
 * unchecked. Only the five outbound methods from notifyStreamEvent to onServerEvent skip a missing
 * listener.
 */
package com.zaltatro.fanxing.allinone.base.fastream.core.source;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaltatro.fanxing.allinone.base.thread.executor.AppExecutor;
import com.zaltatro.fanxing.allinone.base.fastream.service.BaseServiceModule;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.fastream.entity.BufferConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PreloadConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ProxyConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.allinone.base.fastream.session.control.SessionCore;

public class StreamAddressDataSource extends BaseServiceModule implements StreamDataSource
        , StreamDataSource.ResultListener.ResultCallback
        , StreamDataSource.NetworkListener.NetworkCallback
        , StreamDataSource.DispatchListener.DispatchCallback, StreamDataSource.ServerListener.ServerCallback {

    /**
     * Source of most flag, count and tag queries below; setSourceInfo must run before any of them
     * is called.
     */
    private SourceInfo2 sourceInfo;
    private Marker2 marker;
    private ErrorCallback errorCallback;
    private ErrorHandler errorHandler;
    private SourceFacade sourceFacade;
    /**
     * Static and volatile: the first getStatsProvider call on any instance fills it, and every
     * later instance returns that same object even if its own StatsHolder differs.
     */
    private static volatile StatsProvider statsProvider;
    private StatsHolder statsHolder;
    private TimeProvider timeProvider;
    private ProviderCallback providerCallback;
    private PlanProvider planProvider;
    private CountProvider countProvider;
    private ResultListener resultListener;
    /**
     * Copy-on-write, so an add from another thread cannot corrupt the array that the AppExecutor
     * task in onResultInfo reads by index.
     */
    private List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    /**
     * Plain ArrayList, read by index in the onNetwork* fan-out methods on whatever thread the
     * NetworkListener calls back on.
     */
    private List<DataListener> dataListeners = new ArrayList<>();
    private Releasable releasable;
    private DispatchListener dispatchListener;
    private ServerListener serverListener;
    private NetworkListener networkListener;

    @Override
    public void init(Application baseApp, boolean enable) {
        super.init(baseApp, enable);

    }

    @Override
    public void setSourceInfo(SourceInfo2 info) {
        sourceInfo = info;
    }

    @Override
    public void setSourceFacade(SourceFacade facade) {
        sourceFacade = facade;
    }

    @Override
    public void setCountProvider(CountProvider provider){
        countProvider = provider;
    }


    @Override
    public void setPlanProvider(PlanProvider provider) {
        planProvider = provider;
    }

    /**
     * Wires both directions: the listener is stored for notifyStreamEvent and setIds, and this
     * object becomes its ResultCallback so its results reach the ProgressListeners. A null
     * listener throws at setCallback.
     */
    @Override
    public void setResultListener(ResultListener listener) {
        resultListener = listener;
        resultListener.setCallback(this);
    }

    /**
     * Same two-way wiring as setResultListener: stored for notifyBlock and notifyStreamIds, and
     * registered so its NetworkCallback events fan out to the DataListeners.
     */
    @Override
    public void setNetworkListener(NetworkListener listener) {
        networkListener = listener;
        networkListener.setCallback(this);
    }

    /**
     * indexOf compares with equals, so a listener already in the list, or one equal to it, is not
     * added again and receives each event once.
     */
    @Override
    public void addProgressListener(ProgressListener listener) {


        int index = progressListeners.indexOf(listener);
        if (index == -1) {
            progressListeners.add(listener);
        }

    }

    /**
     * Stored for startDispatch; the DispatchCallback registered here routes onDispatchConfig and
     * onDispatchDone to the ErrorHandler.
     */
    @Override
    public void setDispatchListener(DispatchListener listener) {
        dispatchListener = listener;
        dispatchListener.setCallback(this);
    }

    @Override
    public void setErrorHandler(ErrorHandler handler){
        errorHandler = handler;
    }

    /**
     * Same equals-based duplicate check as addProgressListener.
     */
    @Override
    public void addDataListener(DataListener listener) {



        int index = dataListeners.indexOf(listener);
        if (index == -1) {
            dataListeners.add(listener);
        }
    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    @Override
    public void setMarker(Marker2 marker) {
        this.marker = marker;
    }


    /**
     * Stored for onServerEvent; its ServerCallback events pass on to the ErrorCallback.
     */
    @Override
    public void setServerListener(ServerListener listener) {
        serverListener = listener;
        serverListener.setCallback(this);
    }

    /**
     * Read only while the static cache is empty, so it must be set before the first
     * getStatsProvider call; once a non-null provider is cached, no holder is consulted again.
     */
    @Override
    public void setStatsHolder(final StatsHolder holder) {
        statsHolder = holder;
    }

    @Override
    public void setTimeProvider(TimeProvider provider) {
        timeProvider = provider;
    }

    @Override
    public void setProviderCallback(ProviderCallback callback){
        providerCallback = callback;
    }

    /**
     * This getter and the rest down to isDataReady read SourceInfo2 under different names (hasCase
     * reads isBreakEnabled, getIntTag reads getCatchInfo), so the pairing can only be checked
     * here; nothing is cached.
     */
    @Override
    public boolean hasCase() {
        return sourceInfo.isBreakEnabled();
    }

    @Override
    public String getIntTag() {
        return sourceInfo.getCatchInfo();
    }

    @Override
    public String[] getNewTags() {
        return sourceInfo.getFinallyTags();
    }

    @Override
    public String getTryTag() {
        return sourceInfo.getClassInfo();
    }

    @Override
    public boolean isByteReady() {
        return sourceInfo.isConstEnabled();
    }

    @Override
    public boolean isCaseEnabledFlag() {
        return sourceInfo.isFinalEnabled();
    }

    @Override
    public int getCharCount() {
        return sourceInfo.getFloatCount();
    }

    @Override
    public PreloadConfig[] getPreloadConfigs() {
        return sourceInfo.getPreloadConfigs();
    }

    @Override
    public BufferConfig getBufferConfig() {
        return sourceInfo.getBufferInfo();
    }

    @Override
    public boolean isLongEnabled() {
        return sourceInfo.isThrowEnabled();
    }

    @Override
    public int getThisCount() {
        return sourceInfo.getWhileCount();
    }

    @Override
    public int getVoidCount() {
        return sourceInfo.getDoubleInfo();
    }

    @Override
    public int getBreakCount() {
        return sourceInfo.getImportCount();
    }

    @Override
    public int[] getCatchIds() {
        return sourceInfo.getNativeIds();
    }

    @Override
    public int getClassCount() {
        return sourceInfo.getPublicCount();
    }

    @Override
    public int getConstCount() {
        return sourceInfo.getReturnCount();
    }

    @Override
    public int getFinalCount() {
        return sourceInfo.getStaticCount();
    }

    @Override
    public boolean isFloatEnabled() {
        return sourceInfo.isSwitchEnabled();
    }

    @Override
    public boolean isShortEnabled() {
        return sourceInfo.isThrowsEnabled();
    }

    @Override
    public long getSuperValue() {
        return sourceInfo.getLongValue();
    }

    @Override
    public boolean isThrowEnabled() {
        return sourceInfo.isPackageEnabled();
    }

    /**
     * findIndex and setIntParam pass the key through unchanged; any lookup or storage rule lives
     * in SourceInfo2.
     */
    @Override
    public int findIndex(String key) {
        return sourceInfo.indexInfo(key);
    }

    @Override
    public void setIntParam(String key, int value) {
        sourceInfo.setIntInfo(key, value);
    }

    @Override
    public boolean isWhileEnabled() {
        return sourceInfo.isExtendsEnabled();
    }

    @Override
    public boolean isDataReady() {
        return sourceInfo.isDefaultEnabled();
    }

    /**
     * These two, and the Context-taking queries further down, are answered by the SourceFacade
     * rather than SourceInfo2.
     */
    @Override
    public boolean isImportEnabled() {
        return sourceFacade.isFacadeEnabled();
    }

    @Override
    public long[] getNativeHandles() {
        return sourceFacade.getFacadeHandles();
    }

    /**
     * Back to SourceInfo2: proxy lookup, string parameters and template formatting are delegated
     * with their arguments unchanged.
     */
    @Override
    public ProxyConfig getProxyConfig(String address) {
        return sourceInfo.findProxy(address);
    }

    @Override
    public void setStringParam(String key, String value) {
        sourceInfo.setStringInfo(key, value);
    }

    @Override
    public String formatValue(String template, Object data) {
        return sourceInfo.formatInfo(template, data);
    }

    /**
     * The one query answered by CountProvider; setCountProvider must have run first.
     */
    @Override
    public int getPublicCount() {
        return countProvider.getCount();
    }

    /**
     * From here to countCase, each query hands its Context, plus the delay or scale factor where
     * present, to the matching SourceFacade method and returns that result as is.
     */
    @Override
    public int getContextInfo(Context context) {
        return sourceFacade.facadeInit(context);
    }

    @Override
    public int queryIf(Context context) {
        return sourceFacade.facadeIf(context);
    }

    @Override
    public int queryFor(Context context) {
        return sourceFacade.facadeFor(context);
    }

    @Override
    public int queryInt(Context context) {
        return sourceFacade.facadeInt(context);
    }

    @Override
    public int queryNew(Context context) {
        return sourceFacade.facadeNew(context);
    }

    @Override
    public boolean isTryEnabled(Context context) {
        return sourceFacade.facadeTry(context);
    }

    @Override
    public int readBytes(Context context) {
        return sourceFacade.facadeBytes(context);
    }

    @Override
    public boolean isReturnEnabled() {
        return sourceFacade.isFacadeReady();
    }

    @Override
    public boolean checkLimit(long delay) {
        return sourceFacade.facadeCheck(delay);
    }

    @Override
    public int adjustContext(Context context, float value) {
        return sourceFacade.facadeScale(context, value);
    }

    @Override
    public int countCase(Context context) {
        return sourceFacade.facadeCase(context);
    }

    /**
     * Another run of SourceInfo2 getters under renamed pairings, e.g. getQueueSize returns
     * getIntCount and isAbstractEnabled returns the float from getRatio.
     */
    @Override
    public boolean isStaticEnabled() {
        return sourceInfo.isReady();
    }

    @Override
    public int getSwitchCount() {
        return sourceInfo.getIfCount();
    }

    @Override
    public int getThrowsCount() {
        return sourceInfo.getForCount();
    }

    @Override
    public int getQueueSize() {
        return sourceInfo.getIntCount();
    }

    @Override
    public int getDefaultCount() {
        return sourceInfo.getNewCount();
    }

    @Override
    public int getExtendsCount() {
        return sourceInfo.getTryCount();
    }

    @Override
    public boolean isFinallyEnabled() {
        return sourceInfo.isByteEnabled();
    }

    @Override
    public boolean isPackageEnabled() {
        return sourceInfo.isCaseEnabled();
    }

    @Override
    public boolean isPrivateEnabled() {
        return sourceInfo.isCharEnabled();
    }

    @Override
    public float isAbstractEnabled() {
        return sourceInfo.getRatio();
    }

    @Override
    public boolean isContinueEnabled() {
        return sourceInfo.isGotoEnabled();
    }

    @Override
    public int getStrictCount() {
        return sourceInfo.getLongCount();
    }

    @Override
    public int getVolatileCount() {
        return sourceInfo.getThisCount();
    }

    @Override
    public boolean isInterfaceEnabled() {
        return sourceInfo.isVoidEnabled();
    }

    /**
     * All three lookups forward to TimeProvider; lookupIf passes its delay as the second argument
     * of getElapsedAt.
     */
    @Override
    public int lookupFor(String value) {
        return timeProvider.getElapsed(value);
    }

    @Override
    public int lookupIf(String value, int delay) {
        return timeProvider.getElapsedAt(value, delay);
    }

    @Override
    public long lookupLong(String key) {
        return timeProvider.getTimestamp(key);
    }

    /**
     * Session creation is left to PlanProvider, which gets the host list and delay unchanged.
     */
    @Override
    public SessionCore selectSession(List<ServerConfig.HostAddress> list, int delay) {
        return planProvider.createSession(list, delay);
    }

    /**
     * Double-checked locking: the outer test keeps later calls lock-free, the inner test stops two
     * threads from both fetching, and volatile publishes the result. If getStats returns null, the
     * next call asks again.
     */
    @Override
    public StatsProvider getStatsProvider() {

        if (statsProvider == null) {
            // Locks on the class rather than the instance because the cached field is static and
            // shared.
            synchronized (StreamAddressDataSource.class) {
                if (statsProvider == null) {
                    statsProvider = statsHolder.getStats();
                }
            }
        }
        return statsProvider;
    }

    /**
     * Outbound: tells the ResultListener about a stream event; before setResultListener the call
     * does nothing.
     */
    @Override
    public void notifyStreamEvent(long timestamp, int delay, boolean value) {
        if (resultListener != null) {
            resultListener.onResult(timestamp, delay, value);
        }
    }

    /**
     * Hands the id list to the ResultListener, likewise skipped while none is set.
     */
    @Override
    public void setIds(List<Integer> list) {
        if (resultListener != null) {
            resultListener.onResultIds(list);
        }
    }

    /**
     * Network-side counterparts of the two methods above, forwarded to the NetworkListener when
     * one is set.
     */
    @Override
    public void notifyBlock(long timestamp, int delay) {
        if (networkListener != null) {
            networkListener.onNetworkEvent(timestamp, delay);
        }
    }

    @Override
    public void notifyStreamIds(List<Integer> ids) {
        if (networkListener != null) {
            networkListener.onNetworkIds(ids);
        }
    }

    /**
     * Starts the ServerListener if one is set; its replies come back through onInfo, onReset and
     * onError.
     */
    @Override
    public void onServerEvent() {
        if (serverListener != null) {
            serverListener.onStart();
        }
    }

    /**
     * From here to onNetworkFail, each event reaches every DataListener in registration order. The
     * size is read once, so a listener added mid-loop is skipped that pass, and an exception stops
     * the rest.
     */
    @Override
    public void onNetworkInfo(long timestamp, long value, JSONObject info) {
        final int len = dataListeners.size();
        for (int i = 0 ; i < len; i++) {
            dataListeners.get(i).onDataInfo(timestamp, value, info);
        }
    }

    @Override
    public void onNetworkTick(long timestamp) {
        final int len = dataListeners.size();
        for (int i = 0 ; i < len; i++) {
            dataListeners.get(i).onData(timestamp);

        }
    }

    @Override
    public void onNetworkError(long index, Integer delay, String host) {
        final int len = dataListeners.size();
        for (int i = 0 ; i < len; i++) {
            dataListeners.get(i).onDataError(index, delay, host);

        }
    }

    @Override
    public void onNetworkArray(List<Integer> ids, long elapsed, JSONArray info) {
        final int len = dataListeners.size();
        for (int i = 0 ; i < len; i++) {
            dataListeners.get(i).onDataArray(ids, elapsed, info);

        }
    }

    @Override
    public void onNetworkIdsChanged(List<Integer> ids) {
        final int len = dataListeners.size();
        for (int i = 0 ; i < len; i++) {
            dataListeners.get(i).onDataIds(ids);

        }
    }

    @Override
    public void onNetworkFail(List<Integer> ids, Integer value, String info){
        final int len = dataListeners.size();
        for (int i = 0 ; i < len; i++) {
            dataListeners.get(i).onDataFail(ids, value, info);

        }
    }

    /**
     * Unlike the other result callbacks, this one is posted to AppExecutor, so onProgressInfo
     * arrives later on an executor thread and may follow events delivered synchronously after it.
     * Final arguments let the Runnable capture them.
     */
    @Override
    public void onResultInfo(final long watchDuration, final long videoDuration, final int status, final boolean isEnd, final JSONObject watchInfo) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Size is read when the task runs, so a listener added after onResultInfo was
                // called but before the task runs is included.
                final int len = progressListeners.size();
                for (int i = 0 ; i < len; i++) {
                    progressListeners.get(i).onProgressInfo(watchDuration, videoDuration, status, isEnd, watchInfo);
                }
            }
        });

    }

    /**
     * Runs on the caller's thread; the listener count is logged first, so len=0 in the log means
     * the error reached no listener.
     */
    @Override
    public void onResultError(long timestamp2, int requestId, boolean isVideoStream) {
        int len = progressListeners.size();
        StreamLog.log(StreamAddressDataSource.class, "onStreamAddressDataSourceNetworkError(" + timestamp2 + ") listener len=" + len);

        for (int i = 0 ; i < len; i++) {
            progressListeners.get(i).onProgress(timestamp2, requestId, isVideoStream);
        }
    }

    /**
     * Same synchronous fan-out as onResultError, logging status code and message before each
     * onProgressFail.
     */
    @Override
    public void onResultFail(long timestamp2, int region, boolean isVideoStream, Integer statusCode, String message) {
        int len = progressListeners.size();
        StreamLog.log(StreamAddressDataSource.class, "onStreamAddressDataSourceFail(" + timestamp2 + ", " + statusCode + ", " + message + ") listener len=" + len);

        for (int i = 0 ; i < len; i++) {
            progressListeners.get(i).onProgressFail(timestamp2, region, isVideoStream, statusCode, message);
        }
    }

    /**
     * The remaining result callbacks relay synchronously without logging: onResultArray to
     * onProgressArray, onResultIdsChanged to onProgressIds, onResultIdFail to onProgressFailIds.
     */
    @Override
    public void onResultArray(List<Integer> ids, long elapsed, JSONArray info) {
        int len = progressListeners.size();

        for (int i = 0 ; i < len; i++) {
            progressListeners.get(i).onProgressArray(ids, elapsed, info);

        }
    }

    @Override
    public void onResultIdsChanged(List<Integer> ids) {
        int len = progressListeners.size();

        for (int i = 0 ; i < len; i++) {
            progressListeners.get(i).onProgressIds(ids);

        }
    }

    @Override
    public void onResultIdFail(List<Integer> ids, Integer deviceId, String error) {
        final int len = progressListeners.size();

        for (int i = 0 ; i < len; i++) {
            progressListeners.get(i).onProgressFailIds(ids, deviceId, error);

        }
    }

    /**
     * Asks the DispatchListener to dispatch; the outcome returns through onDispatchConfig or
     * onDispatchDone. setDispatchListener must run first.
     */
    @Override
    public void startDispatch(){
        dispatchListener.onDispatch();
    }

    @Override
    public void releaseResources(){
        releasable.release();
    }

    /**
     * A received ServerConfig goes to ErrorHandler.onError and a finished dispatch to clearError,
     * so setErrorHandler must come before startDispatch.
     */
    @Override
    public void onDispatchConfig(ServerConfig config){
        errorHandler.onError(config);
    }

    @Override
    public void onDispatchDone(){
        errorHandler.clearError();
    }

    /**
     * ServerCallback events pass one-to-one, with the same arguments, to the ErrorCallback.
     */
    @Override
    public void onInfo(JSONObject info) {
        errorCallback.onInfo(info);
    }

    @Override
    public void onReset() {
        errorCallback.onReset();
    }

    @Override
    public void onError(Integer value, String info) {
        errorCallback.onError(value, info);
    }

    /**
     * These four getters return whatever ProviderCallback currently supplies; unlike
     * getStatsProvider, nothing is cached.
     */
    @Override
    public Observer2 getObserver() {
        return providerCallback.getObserver();
    }

    @Override
    public ProbeResult getCallbacks() {
        return providerCallback.getProbeResult();
    }

    @Override
    public SourceObserver getSourceObserver() {
        return providerCallback.getSourceObserver();
    }

    @Override
    public StreamResolver getStreamResolver() {
        return providerCallback.getStreamResolver();
    }

    /**
     * Each of these forwards to SourceFacade with no null check, so setSourceFacade must have run.
     */
    @Override
    public int getPlayingLayout() {
        return sourceFacade.getPlayingLayout();
    }

    @Override
    public boolean isSwitching() {
        return sourceFacade.isSwitching();
    }

    @Override
    public boolean isGlCompatible() {
        return sourceFacade.isGlCompatible();
    }

    @Override
    public void flush() {
        sourceFacade.flush();
    }

}
