package com.zaltatro.fanxing.allinone.base.fastream.agent;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.LiveStream;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.StreamBuilder;
import com.zaltatro.fanxing.allinone.base.fastream.agent.stream.impl.StreamBuilderImpl;
import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceHub;
import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.handler.StreamListener;
import com.zaltatro.fanxing.allinone.base.fastream.player.PlayerApi;
import com.zaltatro.fanxing.allinone.base.fastream.quality.QualityController;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamService;
import com.zaltatro.fanxing.allinone.base.fastream.roompush.RoomPushApi;
import com.zaltatro.fanxing.allinone.base.fastream.roomstream.StreamPlayer;
import com.zaltatro.fanxing.allinone.base.fastream.entity.FrameInfo2;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PooledBuffer;
import com.zaltatro.fanxing.allinone.base.fastream.entity.RoomState;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 快流SDK统一入口（门面）
 * 对外提供所有核心功能接口，隐藏底层实现细节
 */
public class PreloadManager {
    // 快流内核
    private ServiceProvider fastreamCore;
    // 应用上下文
    private Application application;

    // 快流实体缓存管理（业务入口）
    private EntityCache entityCache;
    // 取流请求管理（业务入口）
    private StreamRequester streamRequester;
    // 播放控制（业务入口）
    private PlayerControl playerControl;
    // 事件分发（业务入口）
    private EventDispatcher eventDispatcher;
    // 底层组件
    private PlayerComponents components;
    // 布局监听注册
    private LayoutRegistry layoutRegistry;
    // 房间状态查询
    private StreamInfoQuery streamInfoQuery;
    // 预加载请求
    private PreloadRequest preloadRequest;
    // 初始化状态（volatile 保证可见性）
    private volatile boolean initialized = false;

    /**
     * 单例实例（volatile 保证内存可见性）
     */
    private static volatile PreloadManager instance;

    /**
     * 获取单例实例
     *
     * @return 快流管理器单例
     */
    public static PreloadManager getInstance() {
        // Double-checked locking. The volatile field makes a fully constructed instance visible to
        // threads that skip the lock because they see a non-null value.
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    // The constructor does no setup, so a non-null instance does not mean the SDK
                    // is ready; the fields are filled only by init.
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private PreloadManager() {
    }

    /**
     * 初始化快流SDK
     *
     * @param context 应用上下文
     */
    public void init(Application context, boolean testMode) {
        // Fast path: once the volatile flag is true, a repeat call returns at once without taking
        // any lock.
        if (initialized) {
            return; // 已初始化，避免重复初始化
        }

        // The second check runs while holding the EventDispatcher class monitor. The flag itself
        // is written after that block has been left.
        synchronized (EventDispatcher.class) {
            if (initialized) {
                return; // 已初始化，退出
            }
        }
        // The flag is set before the core is started and before the helpers below exist. Callers
        // should treat the getters as usable only after init has returned.
        initialized = true;
        this.application = context;
        // The core comes from the ServiceHub singleton and is started with the application context
        // and the testMode switch before any helper reads its modules.
        fastreamCore = ServiceHub.getInstance();
        fastreamCore.start(context, testMode);

        // ==================== 内部组装各个模块，按核心层级注册 ====================
        eventDispatcher = new EventDispatcher(fastreamCore);
        // Each helper gets the same core and takes the module it needs in its own constructor. The
        // EventDispatcher built just above also registers itself as the clock module's render
        // listener while it is being constructed.
        entityCache = new EntityCache(fastreamCore);
        streamRequester = new StreamRequester(fastreamCore);
        playerControl = new PlayerControl(fastreamCore);
        components = new PlayerComponents(fastreamCore);
        layoutRegistry = new LayoutRegistry(fastreamCore);
        streamInfoQuery = new StreamInfoQuery(fastreamCore);
        preloadRequest = new PreloadRequest(fastreamCore);
    }

    // ==================== 参数传递相关接口 ====================

    /**
     * 注册播放数据监听器
     *
     * @param listener 播放数据监听器
     */
    public void addPlayerListener(StreamDataSource.ResultListener listener) {
        // This method and the similar add*Listener methods below pass their argument unchanged to
        // one set* method on the network module. The manager keeps no listener list of its own, so
        // what a second call does depends on that module.
        fastreamCore.getNetworkModule().setResultListener(listener);
    }

    /**
     * 注册播放事件监听器
     *
     * @param listener 播放事件监听器
     */
    public void addEventListener(StreamDataSource.NetworkListener listener) {
        fastreamCore.getNetworkModule().setNetworkListener(listener);
    }

    /**
     * 设置播放状态监听
     *
     * @param listener 播放状态监听器
     */
    public void addStateListener(StreamDataSource.DispatchListener listener) {
        fastreamCore.getNetworkModule().setDispatchListener(listener);
    }

    /**
     * 设置播放信号监听器
     *
     * @param listener 播放信号监听器
     */
    public void addSignalListener(StreamDataSource.PlanProvider listener) {
        fastreamCore.getNetworkModule().setPlanProvider(listener);
    }

    /**
     * 设置播放缓冲区监听
     *
     * @param listener 播放缓冲区监听器
     */
    public void addBufferListener(StreamDataSource.SourceInfo2 listener) {
        fastreamCore.getNetworkModule().setSourceInfo(listener);
    }

    /**
     * 设置播放清晰度监听
     *
     * @param listener 播放清晰度监听器
     */
    public void addQualityListener(StreamDataSource.SourceFacade listener) {
        fastreamCore.getNetworkModule().setSourceFacade(listener);
    }

    /**
     * 设置播放进度监听
     *
     * @param listener 播放进度监听器
     */
    public void addProgressListener(StreamDataSource.CountProvider listener) {
        fastreamCore.getNetworkModule().setCountProvider(listener);
    }

    /**
     * 设置播放码流布局监听
     *
     * @param listener 播放码流布局监听器
     */
    public void addLayoutListener(StreamDataSource.ServerListener listener) {
        fastreamCore.getNetworkModule().setServerListener(listener);
    }

    /**
     * 设置播放异常监听
     *
     * @param listener 播放异常监听器
     */
    public void addErrorListener(StreamDataSource.StatsHolder listener) {
        fastreamCore.getNetworkModule().setStatsHolder(listener);
    }

    /**
     * 设置布局变化监听
     *
     * @param listener 布局变化监听器
     */
    public void setLayoutListener(LayoutRegistry.LayoutListener listener) {
        // Unlike its neighbours, this setter goes to the LayoutRegistry helper, which only stores
        // the listener in a field.
        layoutRegistry.setListener(listener);
    }

    /**
     * 设置渲染回调监听
     *
     * @param listener 渲染回调监听器
     */
    public void addRenderListener(StreamDataSource.TimeProvider listener) {
        fastreamCore.getNetworkModule().setTimeProvider(listener);
    }

    /**
     * 设置音频回调监听
     *
     * @param listener 音频回调监听器
     */
    public void addAudioListener(StreamDataSource.ProviderCallback listener) {
        fastreamCore.getNetworkModule().setProviderCallback(listener);
    }

    /**
     * 重置后按指定级别重新设置
     *
     * @param level 级别
     */
    public void setVolume(int level) {
        // release is called on the clock module first and reset second. The level argument goes
        // only to reset.
        fastreamCore.getClockModule().release();
        fastreamCore.getClockModule().reset(level);
    }

    /**
     * 释放接口
     */
    public void release() {
        // 1、准备播放
        fastreamCore.getDecodeModule().onReady();
        // 2、设置RoomPushApi连接回调
        fastreamCore.getRenderModule().getStatusService().setConnectionCallback(new RoomPushApi.ConnectionCallback() {
            // The callback body is empty, so any connection result delivered to it after this call
            // is ignored. Auto-connect is then turned off and the log module is released.
            @Override
            public void onConnectionResult(boolean connected) {

            }
        });
        // 3、RoomPushApi关闭自动连接
        fastreamCore.getRenderModule().getStatusService().setAutoConnect(false);
        // 4、解除日志绑定
        fastreamCore.getLogModule().release();
    }

    /**
     * 移动网络切换通知
     *
     * @param networkState 网络状态
     */
    public void updateNetwork(int networkState) {
        // This is the only manager method here that checks fastreamCore, so it can be called
        // before init without throwing; before init it does nothing.
        if (fastreamCore != null) {
            fastreamCore.dispatchLevel(networkState);
        }
    }

    // ==================== 核心业务接口 ====================

    /**
     * 创建快流构建器
     *
     * @return 快流构建器
     */
    public StreamBuilder newTaskBuilder() {
        // Each call returns a new builder. No state from the manager is passed into it.
        return new StreamBuilderImpl();
    }

    /**
     * 获取 实体缓存管理器
     */
    public EntityCache getEntityCache() {
        // This getter and the ones below return null until init has run.
        return entityCache;
    }

    /**
     * 获取 取流请求管理
     */
    public StreamRequester getStreamRequester() {
        return streamRequester;
    }

    /**
     * 获取 播放控制管理
     */
    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    /**
     * 获取 事件分发管理
     */
    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    /**
     * 获取 房间状态查询管理器
     */
    public StreamInfoQuery getStreamInfoQuery() {
        return streamInfoQuery;
    }

    /**
     * 获取 请求管理器
     */
    public PreloadRequest getPreloadRequest() {
        return preloadRequest;
    }

    /**
     * 业务数据
     */
    private SparseArray<Boolean> roomStatusFlags = new SparseArray<>();
    /**
     * Two flags per room, keyed by the room ID cast to int. An absent key means no preload is
     * waiting for that room; false means the preload is waiting for that reply; true means that
     * reply has arrived. roomStatusFlags tracks the room-status reply and streamInfoFlags tracks
     * the layout reply.
     */
    private SparseArray<Boolean> streamInfoFlags = new SparseArray<>();

    /**
     * 移除房间的就绪标记
     *
     * @param roomId 房间ID
     */
    void removeRoom(long roomId) {
        synchronized (this) {
            // The (int) cast keeps only the low 32 bits of the ID. For example, 4294967297L and 1L
            // both map to key 1 and share the same flags.
            roomStatusFlags.remove((int) roomId);
            streamInfoFlags.remove((int) roomId);
        }
    }

    /**
     * 清空所有房间的就绪标记
     */
    void clearRooms() {
        synchronized (this) {
            // Drops the flags of every room, so every reply still pending sees a missing entry and
            // gives up its preload.
            roomStatusFlags.clear();
            streamInfoFlags.clear();
        }
    }

    /**
     * 标记房间状态
     *
     * @param roomId      房间ID
     * @param initialized 是否初始化
     */
    void markRoom(long roomId, boolean initialized) {
        synchronized (this) {
            // Both flags get the same value. The preload path passes false, which opens the
            // waiting window for both replies.
            roomStatusFlags.put((int) roomId, initialized);
            streamInfoFlags.put((int) roomId, initialized);
        }
    }

    /**
     * 判断房间是否就绪
     *
     * @param roomId 房间ID
     * @return 是否就绪
     */
    boolean isRoomReady(long roomId) {
        synchronized (this) {
            // This checks only that both entries exist, not their Boolean values. Right after
            // markRoom(id, false) it already returns true, so it means "a preload is still
            // pending", not "both replies have arrived".
            return roomStatusFlags.get((int) roomId) != null && streamInfoFlags.get((int) roomId) != null;
        }
    }

    /**
     * 入房间预加载流信息
     *
     * @param roomId   房间ID
     * @param layoutId 布局ID
     */
    void triggerPreStartPlayAndWaitStreamInfo(long roomId, int layoutId) {
        // 前置判断，无网不走预加载
        if (!NetworkUtils.isNetworkAvailable(application) && !fastreamCore.getNetworkModule().isImportEnabled()) {
            // The method gives up only when the network is unavailable and import is also
            // disabled; if either check passes, it goes on.
            return;
        }

        StreamLog.log(PreloadManager.class, "triggerPreStartPlayWhenEnterRoomAndWaitStreamInfo roomId=" + roomId);
        // The flags are created before either request is sent, so every reply finds an entry. A
        // later removeRoom, from an error or empty callback or from an earlier trigger, deletes
        // them, and any reply that comes after that treats the missing entry as a sign to abandon.
        markRoom(roomId, false);

        // 启动预加载and等待流信息
        if (roomId > 0 && fastreamCore.getNetworkModule().isInterfaceEnabled()) {
            // registerCallback adds this callback for the room and then asks for the room status.
            PreloadManager.getInstance().getStreamInfoQuery().registerCallback(roomId, new RoomStreamService.RoomStatusCallback() {
                @Override
                public void onStatusReceived(long roomId, PooledBuffer status, RoomState initialized, boolean destroyed) {
                    // ready is decided inside the lock, but triggerPreStartPlay is called after
                    // the lock is released, so the monitor is not held while a stream is being
                    // built.
                    boolean ready = false;
                    synchronized (PreloadManager.this) {
                        // A missing entry means the room was removed since markRoom, so this reply
                        // is dropped after logging.
                        if (roomStatusFlags.get((int) roomId) == null) {
                            StreamLog.log(PreloadManager.class, "triggerPreStartPlayWhenEnterRoomAndWaitStreamInfo \u83b7\u53d6RoomStatus\u540e\uff0c\u53d1\u73b0\u5df2\u89e6\u62c9\u6d41\uff0c\u653e\u5f03\u5f53\u524d\u9884\u52a0\u8f7d roomId=" + roomId);
                            return;
                        }
                        // Marks the status half as done. The value true is what the layout
                        // callback looks for.
                        roomStatusFlags.put((int) roomId, true);

                        // 获取 RoomState后，检查 StreamInfo 是否也已就绪
                        Boolean flag = streamInfoFlags.get((int) roomId);
                        // Example: if the layout reply came first, streamInfoFlags already holds
                        // true, so this reply sets roomStatusFlags to true, sees true, and
                        // triggers. If this reply comes first, the other flag is still false, and
                        // the layout callback will trigger later.
                        if (flag != null && flag) {
                            ready = true;
                        }
                    }

                    if (ready) {
                        StreamLog.log(PreloadManager.class, "triggerPreStartPlayWhenEnterRoomAndWaitStreamInfo \u5c31\u7eea\uff0c\u89e6\u53d1\u9884\u52a0\u8f7d roomId=" + roomId);
                        triggerPreStartPlay(roomId, layoutId);
                    }
                }

                @Override
                public void onEmpty(long roomId) {
                    // Removes both flags, so when the other reply arrives it finds no entry and
                    // returns without preloading.
                    removeRoom(roomId);
                }

                @Override
                public void onError(long roomId, Integer errorCode, String errorMsg) {
                    removeRoom(roomId);
                }
            });

            // requestStream passes serverIp -1 and goes on through requestStreamInternal with
            // isFloat false to requestStreamWithOptions with isGuest false.
            PreloadManager.getInstance().getStreamRequester().requestStream(roomId, -1, new RoomStreamService.LayoutCallback() {
                @Override
                public void onLayoutReceived(long responseRoomId, int userId, int responseLayoutId, boolean isCurrentRoom) {
                    boolean ready = false;
                    synchronized (PreloadManager.this) {
                        // This callback checks and sets the flags under responseRoomId from the
                        // reply, not under the outer roomId.
                        if (streamInfoFlags.get((int) responseRoomId) == null) {
                            StreamLog.log(PreloadManager.class, "triggerPreStartPlayWhenEnterRoomAndWaitStreamInfo \u83b7\u53d6StreamInfo\u540e\uff0c\u53d1\u73b0\u5df2\u89e6\u62c9\u6d41\uff0c\u653e\u5f03\u5f53\u524d\u9884\u52a0\u8f7d roomId=" + responseRoomId);
                            return;
                        }
                        streamInfoFlags.put((int) responseRoomId, true);

                        // 获取 StreamInfo后，检查 RoomState 是否也已就绪
                        Boolean flag = roomStatusFlags.get((int) responseRoomId);
                        if (flag != null && flag) {
                            ready = true;
                        }
                    }

                    if (ready) {
                        StreamLog.log(PreloadManager.class, "triggerPreStartPlayWhenEnterRoomAndWaitStreamInfo \u5c31\u7eea\uff0c\u89e6\u53d1\u9884\u52a0\u8f7d roomId=" + responseRoomId);
                        // layoutId is the value the caller passed in, captured by the anonymous
                        // class; responseLayoutId from the reply is not used.
                        triggerPreStartPlay(responseRoomId, layoutId);
                    }
                }

                @Override
                public void onEmpty(long roomId) {
                    removeRoom(roomId);
                }

                @Override
                public void onError(long roomId, Integer errorCode, String errorMsg) {
                    removeRoom(roomId);
                }
            });
        }
    }

    /**
     * 根据码流信息选择最好的码流触发预加载
     * @param roomId 房间ID
     * @param layoutId 布局ID
     */
    void triggerPreStartPlay(long roomId, int layoutId) {
        // 前置判断，无网不走预加载
        if (!NetworkUtils.isNetworkAvailable(application) && !fastreamCore.getNetworkModule().isImportEnabled()) {
            // Same network gate as in the waiting variant. A direct call from PreloadRequest
            // reaches this check too.
            return;
        }

        // 启动预加载快流
        if (roomId > 0 && fastreamCore.getNetworkModule().isInterfaceEnabled()) {
            // 前置判断，已经触播放，则放弃当前预加载
            int[] innerLayouts = PreloadManager.getInstance().getStreamRequester().getLayoutIds(roomId);
            // Only the first two cached layouts are compared with the layout now playing. Example:
            // cached [3, 1] with layout 1 playing gives a match on index 1, so the method returns.
            if (innerLayouts != null && innerLayouts.length > 0) {
                int curLayoutId = fastreamCore.getNetworkModule().getPlayingLayout();
                if (innerLayouts[0] == curLayoutId) {
                    return;
                }
                if (innerLayouts.length > 1 && innerLayouts[1] == curLayoutId) {
                    return;
                }
            }

            // 前置判断，缓存实体大于0，则放弃当前预加载
            if (PreloadManager.getInstance().getEntityCache().size() > 0) {
                // Any cached entity, whatever room it belongs to, stops this preload.
                return;
            }

            // 前置判断，房间已触发播放，则放弃当前预加载
            List<LiveStream> entityList = PreloadManager.getInstance().getEntityCache().getEntitiesByRoom(roomId);
            // getEntitiesByRoom returns a list and not null, but the null check keeps size at 0 if
            // that changes.
            int size = entityList != null ? entityList.size() : 0;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int state = entityList.get(i).getState();
                    // Any entity whose state is neither 0 nor 3 ends the preload for this room
                    // after logging.
                    if (state != 0 && state != 3) {
                        StreamLog.log(PreloadManager.class, "triggerPreStartPlayWhenEnterRoom roomId=" + roomId + "\u5df2\u7ecf\u89e6\u53d1\u4e86\u64ad\u653e\uff0c\u653e\u5f03\u5f53\u524d\u9884\u52a0\u8f7d");
                        return;
                    }
                }
            }

            // 只有在就绪的情况下，才会触播放，
            int bestLayout = chooseBestLayout(roomId, layoutId);
            // -1 from chooseBestLayout means no layout fits, so nothing is built and the room
            // flags stay as they are.
            if (bestLayout != -1) {
                // Readiness means both flag entries still exist. A repeat trigger for the same
                // room fails here, because the line below has already removed them.
                if (!isRoomReady(roomId)) {
                    StreamLog.log(PreloadManager.class, "triggerPreStartPlayWhenEnterRoom roomId=" + roomId + "\u5df2\u7ecf\u89e6\u53d1\u4e86\u64ad\u653e\uff0c\u653e\u5f03\u5f53\u524d\u9884\u52a0\u8f7d");
                    return;
                }
                // The flags are removed before the stream is built, so each markRoom allows at
                // most one preload. Replies still pending for this room will then find no entry.
                removeRoom(roomId);

                StreamLog.log(PreloadManager.class, "triggerPreStartPlayWhenEnterRoom roomId=" + roomId + ",bestLayout=" + bestLayout);
                // The stream is built with auto start off, AV mode 0, sound mode 2 and keep-alive
                // on. The numeric modes are passed through to the builder as they are.
                LiveStream stream = PreloadManager.getInstance().newTaskBuilder().
                        setAutoStart(false).
                        setAVMode(0).
                        setSoundMode(2).
                        setKeepAlive(true).
                        build();
                // The stream is pre-started with the room and the chosen layout, then
                // delayStopDetachStream2(true, true) is called on it right away.
                stream.preStartPlay2(roomId, bestLayout);
                stream.delayStopDetachStream2(true, true);
            }
        }
    }

    /**
     * 根据码流信息以及房间状态，选择最好的码流
     *
     * @param roomId        房间ID
     * @param targetLayout 布局ID
     * @return 最好的码流ID（-1表示没有可用流）
     */
    private int chooseBestLayout(long roomId, int targetLayout) {
        //无效房间ID，直接返回
        if (roomId == 0) {
            // Room ID 0 gives -1 at once, before any cache is read or any request is sent.
            return -1;
        }

        //获取可用布局列表
        List<Integer> availableLayouts = null;
        // The first cached layout ID is passed as the extra argument to getLayoutList. With no
        // cached layouts, availableLayouts stays null.
        int[] cachedLayouts = getStreamRequester().getLayoutIds(roomId);
        if (cachedLayouts != null && cachedLayouts.length > 0) {
            availableLayouts = getStreamRequester().getLayoutList(roomId, cachedLayouts[0]);
        }
        //获取用户所在布局
        int userDefinition = getPlayerControl().getLayoutIndex(roomId);
        //获取房间状态
        PooledBuffer roomStatus = getStreamInfoQuery().getRoomStatus(roomId);

        // Cases in order. Exactly one available layout returns that layout. Otherwise, if the user
        // layout index is not 2 and the room status is missing or its version is not 1, the
        // caller's layout is kept only when exactly two are available, and otherwise -1 is
        // returned. In every other case the result is 1. Example: available [4, 6], index -1 on a
        // cache miss, status null, target 5 gives 5.
        if (availableLayouts != null && availableLayouts.size() == 1) {
            //只有一个可用布局，直接返回该布局
            targetLayout = availableLayouts.get(0);
        } else if (userDefinition != 2 && (roomStatus == null || roomStatus.version != 1)) {
            //可用布局不是两个时，找不到最好的码流；两个时保留传入的布局
            if (availableLayouts == null || availableLayouts.size() != 2) {
                targetLayout = -1;
            }
        } else {
            targetLayout = 1;
        }
        // The result is returned as is; it is not checked against availableLayouts.
        return targetLayout;
    }

    // ==================== 内部管理类定义 ====================

    /**
     * 实体缓存管理器
     * 负责 实体的分配、存储、查找和释放
     */
    public static class EntityCache {
        /**
         * entities maps entity ID to stream. statusTracker is the clock module, which
         * findAvailableEntity asks whether an entity is prepared.
         */
        private ServiceProvider fastreamCore;
        private com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi statusTracker;
        // 实体存储映射（entityId -> Stream）
        private SparseArray<LiveStream> entities;

        EntityCache(ServiceProvider fastreamCore) {
            this.fastreamCore = fastreamCore;
            statusTracker = this.fastreamCore.getClockModule();
            entities = new SparseArray<>();
        }

        public void releaseAll() {
            // Only the manager's room preload flags are cleared; the entities map here is not
            // touched.
            PreloadManager.getInstance().clearRooms();
        }

        /**
         * 根据缓存实体ID，获取LiveStream对象
         */
        public LiveStream getEntity(int cacheEntityId) {
            // Returns null when no stream is stored under that ID.
            return entities.get(cacheEntityId);
        }

        /**
         * 获取一个可用的LiveStream对象，预准备好了，如果没有，返回null
         *
         * @return 可用的LiveStream对象，如果没有，返回null
         */
        public LiveStream findAvailableEntity() {
            // SparseArray walks its keys in ascending order, so the prepared stream with the
            // lowest key is returned first. Preparedness is checked through the stream's own
            // getEntityId.
            int size = entities.size();
            for (int i = 0; i < size; i++) {
                int entityId = entities.keyAt(i);
                LiveStream stream = entities.get(entityId);
                if (statusTracker.isPrepared(stream.getEntityId())) {
                    return stream;
                }
            }
            return null;
        }

        /**
         * 根据房间ID，获取该房间的LiveStream列表
         */
        public List<LiveStream> getEntitiesByRoom(long roomId) {
            // Scans every cached stream and returns a new list each call, which is empty, not
            // null, when no stream matches.
            List<LiveStream> result = new ArrayList<>();
            int size = entities.size();
            for (int i = 0; i < size; i++) {
                int entityId = entities.keyAt(i);
                LiveStream stream = entities.get(entityId);
                if (stream.getRoomId() == roomId) {
                    result.add(stream);
                }
            }
            return result;
        }

        /**
         * 缓存快流实体
         *
         * @param stream 待缓存的快流实例
         */
        public void cacheEntity(LiveStream stream, boolean reuse) {
            // The stream is stored only when reuse is true; otherwise the call only logs. The
            // logged size is read after any put.
            if (reuse) {
                entities.put(stream.getEntityId(), stream);
            }
            int entityId = stream.getEntityId();
            int size = entities.size();
            StreamLog.log(EntityCache.class, "cacheFAStream() entity=" + entityId + " entity size:" + size);
        }

        /**
         * 获取缓存的实体数量
         *
         * @return 实体数量
         */
        public int size() {
            // size and entityCount read the same value.
            return entities.size();
        }

        /**
         * 获取缓存的实体数量
         *
         * @return 实体数量
         */
        public int entityCount() {
            return entities.size();
        }
    }

    /**
     * 取流请求管理器
     * 负责布局请求和布局管理
     */
    public static class StreamRequester {
        private ServiceProvider core;
        // 请求管理器（负责具体请求逻辑）
        private RoomStreamService requestManager;
        // 播放器API（内部依赖）
        private PlayerApi layoutManager;

        StreamRequester(ServiceProvider core) {
            this.core = core;
            // Both the request manager and the status service used elsewhere come from the render
            // module. layoutManager comes from the audio module.
            requestManager = this.core.getRenderModule();
            layoutManager = this.core.getAudioModule();
        }

        /**
         * 请求流布局
         *
         * @param roomId   房间ID
         * @param listener 布局回调监听器
         */
        public void requestStream(long roomId, int serverIp, RoomStreamService.LayoutCallback listener) {
            // This entry point always sends isFloat false.
            requestStreamInternal(roomId, false, serverIp, listener);
        }

        /**
         * 请求取流
         *
         * @param roomId   房间ID
         * @param isFloat  是否浮层
         * @param listener 取流请求回调监听器
         */
        public void requestStreamInternal(long roomId, boolean isFloat, int serverIp, RoomStreamService.LayoutCallback listener) {
            requestStreamWithOptions(roomId, false, isFloat, serverIp, listener);
        }

        /**
         * 请求取流
         *
         * @param roomId   房间ID
         * @param isGuest  是否嘉宾
         * @param isFloat  是否浮层
         * @param listener 取流请求回调监听器
         */
        public void requestStreamWithOptions(long roomId, boolean isGuest, boolean isFloat, int serverIp, RoomStreamService.LayoutCallback listener) {
            // The room is marked as fetched and the callback is registered before requestRoomInfo
            // runs, so the callback is in place when the request goes out. A null listener still
            // sends the request.
            requestManager.markStatusFetched(roomId);
            if (listener != null) {
                requestManager.addLayoutCallback(roomId, listener);
            }
            requestManager.requestRoomInfo(roomId, isGuest, serverIp, isFloat);
        }

        /**
         * 获取布局码流分辨率列表
         *
         * @param roomId 房间ID
         * @return 布局码流分辨率列表
         */
        public int[] getLayoutIds(long roomId) {
            // May return null or an empty array. Every caller in this file checks both before it
            // indexes.
            return requestManager.getCachedLayouts(roomId);
        }

        /**
         * 获取布局码流分辨率列表
         *
         * @param roomId 房间ID
         * @return 布局码流分辨率列表
         */
        public List<Integer> getLayoutList(long roomId, int extra) {
            // extra is passed straight through. chooseBestLayout passes the first cached layout ID
            // here.
            return requestManager.getPreferredLayouts(roomId, extra);
        }

        /**
         * 释放指定列表的所有布局
         *
         * @param layoutIds 布局ID列表
         */
        public void releaseLayouts(List<Integer> layoutIds) {
            // A null or empty list returns without calling the render module.
            if (layoutIds == null || layoutIds.size() == 0) {
                return;
            }
            //移除布局队列
            this.core.getRenderModule().evictLayouts(layoutIds);
            //刷新布局
            this.core.getRenderModule().refreshLayouts(layoutIds, false);
        }
    }

    /**
     * 房间状态查询管理
     * 负责房间状态查询
     */
    public static class StreamInfoQuery {
        private ServiceProvider core;
        // 房间流信息管理器
        private RoomStreamService streamManager;

        StreamInfoQuery(ServiceProvider core) {
            this.core = core;
            // The render module serves both the room-status callbacks and the status cache read by
            // getRoomStatus.
            streamManager = this.core.getRenderModule();
        }

        /**
         * 注册房间状态回调
         *
         * @param roomId   房间ID
         * @param callback 房间状态回调监听器
         */
        public void registerCallback(long roomId, RoomStreamService.RoomStatusCallback callback) {
            // A null callback is skipped, but the status request is still sent.
            if (callback != null) {
                streamManager.addRoomStatusCallback(roomId, callback);
            }
            // 触发状态拉取
            streamManager.requestRoomStatus(roomId, false);
        }

        /**
         * 注册内部房间状态回调
         *
         * @param roomId   房间ID
         * @param callback 房间状态回调监听器
         */
        public void unregisterCallback(long roomId, RoomStreamService.RoomStatusCallback callback) {
            if (callback != null) {
                // Registers through addInnerStatusCallback and then sends the same status request
                // as registerCallback.
                streamManager.addInnerStatusCallback(roomId, callback);
            }
            streamManager.requestRoomStatus(roomId, false);
        }

        /**
         * 获取缓存容量
         */
        public int getStatus() {
            // Returns the render module's cache capacity.
            return streamManager.getCacheCapacity();
        }

        /**
         * 获取房间状态
         *
         * @param roomId 房间ID
         * @return 房间状态
         */
        public PooledBuffer getRoomStatus(long roomId) {
            // The second argument is always true here. chooseBestLayout reads the result's version
            // field.
            return streamManager.getRoomStatus(roomId, true);
        }
    }

    /**
     * 播放控制管理
     * 负责播放生命周期控制（开始、停止、重置）
     */
    public static class PlayerControl {
        private ServiceProvider core;
        // 房间流管理器（核心控制实现）
        private RoomStreamService eventBus;

        PlayerControl(ServiceProvider core) {
            this.core = core;
            // Every method below works through the render module or its status service.
            eventBus = this.core.getRenderModule();
        }

        /**
         * 开始播放指定房间
         */
        public void startPlay(long roomId) {
            // Schedules the TCP start for the room on the status service; stopPlay schedules the
            // close.
            eventBus.getStatusService().scheduleTcpStart(roomId);
        }

        /**
         * 停止播放
         */
        public void stopPlay() {
            eventBus.getStatusService().scheduleTcpClose();
        }

        /**
         * 重置播放器
         */
        public void resetPlayer() {
            // resetPlayer, resetStream and resetLayout all make this same fetchHomeRooms call.
            eventBus.getStatusService().fetchHomeRooms();
        }

        /**
         * 重置房间
         */
        public void resetStream() {
            eventBus.getStatusService().fetchHomeRooms();
        }

        /**
         * 重置布局
         */
        public void resetLayout() {
            eventBus.getStatusService().fetchHomeRooms();
        }

        /**
         * Empties the room list that resetPlayer sends; screens then add their visible rooms with
         * removeEntity.
         */
        public void clearRooms() {
            eventBus.getStatusService().clearHomeRooms();
        }

        /**
         * 获取布局索引，没有缓存时触发拉取并返回-1
         */
        public int getLayoutIndex(long roomId) {
            // The request time is recorded first. On a cache hit the cached status value is
            // returned. On a miss the room is queued as pending, room info and room status are
            // requested, and -1 is returned at once, so the first call for a room gives -1.
            eventBus.getStatusService().recordRequestTime(roomId);
            RoomState status = eventBus.getStatusService().getRoom(roomId);
            int result = -1;
            if (status != null) {
                result = status.status;
            } else {
                eventBus.getStatusService().addPendingRoom(roomId);
                eventBus.requestRoomInfo(roomId, false, -1, false);
                eventBus.requestRoomStatus(roomId, false);
            }
            return result;
        }

        /**
         * 移除房间
         *
         * @param roomId 房间ID
         */
        public void removeEntity(long roomId) {
            // The room ID is cast to int before it is recorded, with the same 32-bit truncation as
            // the preload flags.
            eventBus.getStatusService().recordRecentRoom((int) roomId);
        }

        /**
         * 获取调试信息
         */
        public String getDebugInfo() {
            // Returns the status service's status string unchanged.
            return eventBus.getStatusService().getStatus();
        }
    }

    /**
     * 事件分发管理
     * 负责播放事件的监听注册与分发
     */
    public static class EventDispatcher implements com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi.RenderListener {
        private ServiceProvider fastreamCore;
        private boolean released = false;

        // 主线程Handler（用于事件回调切换线程）
        private Handler mainHandler;
        // 全局播放监听列表（所有房间共享）
        private List<PlaybackListener> globalListeners;
        // 按实体ID存储的播放监听（key：实体ID，value：监听列表）
        private SparseArray<List<PlaybackListener>> entityListeners;
        // 待分发事件队列（用于异步事件处理）
        private List<FrameInfo2> pendingEvents;

        /**
         * statusTracker, the clock module, is the source of the render callbacks and is asked
         * through getRenderedWidth before each delivery; a value of 3 suppresses the delivery.
         */
        private com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi statusTracker;
        private PlayerApi layoutTracker;

        /**
         * 播放监听接口（负责接收快流所有播放相关事件）
         */
        public interface PlaybackListener {

            /**
             * 渲染成功
             */
            void onRendered(long roomId, int entityId, int errorCode);

            /**
             * 播放准备完成
             */
            void onPrepared(long roomId, int entityId, int videoWidth, int videoHeight);

            /**
             * 播放错误
             */
            void onError(long roomId, int entityId, int what, int extra, int innerCode);

            /**
             * 播放完成
             */
            void onPlayComplete(long roomId, int entityId);

            /**
             * 自定义事件回调
             *
             * @param what       事件类型
             * @param extra      事件附加参数
             * @param extraData  事件附加数据
             */
            void onCustomEvent(long roomId, int entityId, int what, int extra, Object extraData);

            /**
             * 渲染结束
             */
            void onRenderFinish(long roomId, int entityId);

            /**
             * 检测到新布局
             */
            void onDetectNewLayout(long roomId, int entityId, int curLayout, int newLayout);

            /**
             * 重试进度
             */
            void onRetryProgress(long roomId, int entityId, int retry);

            /**
             * 开始重试
             */
            void onBeginRetry(long roomId, int entityId, int beginTimesF, int startTimesF);
        }

        /**
         * 生命周期监听接口
         */
        public interface EntityLifecycleListener extends PlaybackListener {

            /**
             * 创建FA实例回调
             */
            void onEntityCreate(long roomId, int entityId);

            /**
             * 销毁FA实例回调
             */
            void onEntityDestroy(long roomId, int entityId);
        }

        /**
         * 构造方法
         *
         * @param fastreamCore 快流内核
         */
        EventDispatcher(ServiceProvider fastreamCore) {
            this.fastreamCore = fastreamCore;
            // Handler bound to the main looper, so every listener method is called on the main
            // thread whatever thread the callback came from.
            mainHandler = new Handler(Looper.getMainLooper());
            globalListeners = new ArrayList<>();
            entityListeners = new SparseArray<>();
            pendingEvents = new ArrayList<>();
            statusTracker = this.fastreamCore.getClockModule();
            // The render listener is registered only after every field is assigned, so a callback
            // that arrives at once finds the handler and the lists ready.
            layoutTracker = this.fastreamCore.getAudioModule();

            //全局监听渲染周期回调
            statusTracker.setRenderListener(this);
        }

        /**
         * 获取监听列表（包含全局监听和实体监听）
         *
         * @param roomId   房间ID
         * @param entityId 实体ID
         * @return 监听列表（全局监听 + 实体监听），没有监听时为null
         */
        private List<PlaybackListener> getListeners(long roomId, int entityId) {
            // Listeners are selected by entityId alone. The copy is made under the lock, so adding
            // or removing listeners later does not change a delivery already in progress, and null
            // is returned when neither source has any listener.
            List<PlaybackListener> allListeners = null;
            synchronized (this) {
            //拷贝并添加全局监听
            if (globalListeners.size() > 0) {
                // Global listeners come first, then the entity's own. A listener registered both
                // ways appears twice and is called twice.
                allListeners = new ArrayList<>();
                allListeners.addAll(globalListeners);
            }
            //拷贝并添加实体级监听
            List<PlaybackListener> entityLevelListeners = entityListeners.get(entityId);
            if (entityLevelListeners != null && entityLevelListeners.size() > 0) {
                if (allListeners == null) {
                    allListeners = new ArrayList<>();
                }
                allListeners.addAll(entityLevelListeners);
            }
            }
            return allListeners;
        }

        @Override
        public void onCompletion(long roomId, int entityId) {
            // The snapshot is taken before the entity's listeners are removed, so the destroy
            // notice still reaches listeners that were registered for this entity.
            List<PlaybackListener> allListeners = getListeners(roomId, entityId);
            //移除该实体的监听
            removeListenersForEntity(entityId);
            //播放后台线程回调，切换到主线程
            if (allListeners != null) {
                // The destroyed check runs on the main thread when the runnable executes, not when
                // the event came in. Only EntityLifecycleListener instances receive
                // onEntityDestroy.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查书否已销毁，如果是，则不抛出
                        if (statusTracker.getRenderedWidth(entityId) == 3) {
                            StreamLog.log(EventDispatcher.class, "onDestroyEntity \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                            return;
                        }
                        //遍历并抛出即时监听
                        int size = allListeners.size();
                        for (int i = 0; i < size; i++) {
                            if (allListeners.get(i) instanceof EntityLifecycleListener) {
                                ((EntityLifecycleListener) allListeners.get(i)).onEntityDestroy(roomId, entityId);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onRendered(long roomId, int entityId) {
            // The tracker's onRendered is turned into onEntityCreate, again only for lifecycle
            // listeners.
            List<PlaybackListener> allListeners = getListeners(roomId, entityId);
            if (allListeners != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查书否已销毁，如果是，则不抛出
                        if (statusTracker.getRenderedWidth(entityId) == 3) {
                            StreamLog.log(EventDispatcher.class, "onCreateEntity \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                            return;
                        }
                        int size = allListeners.size();
                        for (int i = 0; i < size; i++) {
                            if (allListeners.get(i) instanceof EntityLifecycleListener) {
                                ((EntityLifecycleListener) allListeners.get(i)).onEntityCreate(roomId, entityId);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onInfo(long roomId, int entityId, int backlog, int avgBacklog) {
            // Queued as tag 5 with pts = roomId, height = entityId, stride = backlog, rotation =
            // avgBacklog. Example: onInfo(10, 4, 30, 25) reaches listeners as onPrepared(10, 4,
            // 30, 25).
            synchronized (pendingEvents) {
                FrameInfo2 event = new FrameInfo2();
                event.width = 5;
                event.pts = roomId;
                event.height = entityId;
                event.rotation = avgBacklog;
                event.stride = backlog;
                pendingEvents.add(event);
            }
            // Called outside the pendingEvents lock; dispatchNext takes that lock itself.
            dispatchNext();
        }

        @Override
        public void onRenderFinish(long roomId, int entityId, int curLayout, int newLayout) {
            // The tracker's onRenderFinish reaches listeners as onDetectNewLayout with both layout
            // values.
            List<PlaybackListener> allListeners = getListeners(roomId, entityId);
            if (allListeners != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查书否已销毁，如果是，则不抛出
                        if (statusTracker.getRenderedWidth(entityId) == 3) {
                            StreamLog.log(EventDispatcher.class, "onDetectNewLayout \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                            return;
                        }
                        StreamLog.log(EventDispatcher.class, "onDetectNewLayout roomId=" + roomId + ", entity=" + entityId + ",oldLayout=" + curLayout + ", newLayout" );
                        int size = allListeners.size();
                        for (int i = 0; i < size; i++) {
                            if (allListeners.get(i) != null) {
                                allListeners.get(i).onDetectNewLayout(roomId, entityId, curLayout, newLayout);
                            }
                        }
                    }
                });
            }
        }

        /**
         * 分发下一个待处理事件（异步分发逻辑）
         */
        private void dispatchNext() {
            // The head of the queue is removed under the lock and posted after the lock is
            // released. An empty queue does nothing. An event whose tag is not 7, 5 or 8 is
            // removed and dropped.
            FrameInfo2 event = null;
            synchronized (pendingEvents) {
                if (pendingEvents.size() > 0) {
                    event = pendingEvents.remove(0);
                }
            }
            if (event != null) {
                // FrameInfo2 fields are read back as slots: pts holds the room and height holds
                // the entity, as written by onInfo, onError and onPrepared.
                final long roomId = event.pts;
                final int entityId = event.height;
                //渲染事件
                if (event.width == 7) {
                    // For tag 7, stride holds the innerCode from onError, and it is delivered as
                    // the errorCode argument of the listener's onRendered.
                    final int errorCode = event.stride;
                    // post() queues this behind messages already waiting on the main looper, so
                    // queued events are delivered in the order they arrived. Listeners
                    // are looked up when the runnable runs, not when the event was queued. After
                    // delivering, tags 7 and 5 call dispatchNext again from the main thread, so a
                    // backlog drains one event per message.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //检查书否已销毁，如果是，则不抛出
                            if (statusTracker.getRenderedWidth(entityId) == 3) {
                                StreamLog.log(EventDispatcher.class, "onRendered \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                                return;
                            }
                            StreamLog.log(EventDispatcher.class, "onRendered roomId=" + roomId + ", entity=" + entityId);
                            //拷贝并添加播放监听
                            List<PlaybackListener> listeners = getListeners(roomId, entityId);
                            //遍历回调监听
                            if (listeners != null) {
                                int size = listeners.size();
                                for (int i = 0; i < size; i++) {
                                    if (listeners.get(i) != null) {
                                        listeners.get(i).onRendered(roomId, entityId, errorCode);
                                    }
                                }
                            }
                            //处理下一个待分发事件
                            dispatchNext();
                        }
                    });

                } else if (event.width == 5) {
                    // For tag 5, stride holds the backlog and rotation holds the avgBacklog
                    // written by onInfo.
                    final int videoWidth = event.stride;
                    final int videoHeight = event.rotation;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //检查书否已销毁，如果是，则不抛出
                            if (statusTracker.getRenderedWidth(entityId) == 3) {
                                StreamLog.log(EventDispatcher.class, "onPrepared \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                                return;
                            }
                            StreamLog.log(EventDispatcher.class, "onPrepared roomId=" + roomId + ", entity=" + entityId);
                            //拷贝并添加播放监听
                            List<PlaybackListener> listeners = getListeners(roomId, entityId);
                            //遍历回调监听
                            if (listeners != null) {
                                int size = listeners.size();
                                for (int i = 0; i < size; i++) {
                                    if (listeners.get(i) != null) {
                                        listeners.get(i).onPrepared(roomId, entityId, videoWidth, videoHeight);
                                    }
                                }
                            }
                            //处理下一个待分发事件
                            dispatchNext();
                        }
                    });
                } else if (event.width == 8) {
                    // Tag 8 comes from the tracker's onPrepared and is delivered as
                    // onRenderFinish. This runnable does not call dispatchNext; later events are
                    // taken by the next enqueue or by a pending tag 7 or 5 runnable.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //检查书否已销毁，如果是，则不抛出
                            if (statusTracker.getRenderedWidth(entityId) == 3) {
                                StreamLog.log(EventDispatcher.class, "onRenderFinish \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                                return;
                            }
                            StreamLog.log(EventDispatcher.class, "onRenderFinish roomId=" + roomId + ", entity=" + entityId);
                            //拷贝并添加播放监听
                            List<PlaybackListener> listeners = getListeners(roomId, entityId);
                            //遍历回调监听
                            if (listeners != null) {
                                int size = listeners.size();
                                for (int i = 0; i < size; i++) {
                                    if (listeners.get(i) != null) {
                                        listeners.get(i).onRenderFinish(roomId, entityId);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(long roomId, int entityId, int innerCode) {
            // onError is queued as tag 7 with the code in stride, so it keeps its order relative
            // to the other queued events.
            synchronized (pendingEvents) {
                FrameInfo2 event = new FrameInfo2();
                event.pts = roomId;
                event.height = entityId;
                event.width = 7;
                event.stride = innerCode;
                pendingEvents.add(event);
            }
            dispatchNext();
        }

        @Override
        public void onPrepared(long roomId, int entityId) {
            // onPrepared is queued as tag 8 with no payload beyond room and entity.
            synchronized (pendingEvents) {
                FrameInfo2 event = new FrameInfo2();
                event.pts = roomId;
                event.height = entityId;
                event.width = 8;
                pendingEvents.add(event);
            }
            dispatchNext();
        }

        /**
         * 直接回调custom信息
         */
        @Override
        public void onMessage(long roomId, int entityId, int what, int extra, Object extraData) {
            // Custom messages bypass pendingEvents. Here the listener snapshot is taken on the
            // calling thread, while the queued path takes it on the main thread.
            List<PlaybackListener> allListeners = getListeners(roomId, entityId);
            if (allListeners != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查书否已销毁，如果是，则不抛出
                        if (statusTracker.getRenderedWidth(entityId) == 3) {
                            return;
                        }
                        //遍历并抛出即时监听
                        int size = allListeners.size();
                        for (int i = 0; i < size; i++) {
                            if (allListeners.get(i) != null) {
                                allListeners.get(i).onCustomEvent(roomId, entityId, what, extra, extraData);
                            }
                        }
                    }
                });
            }
        }

        /**
         * 分发重试进度
         */
        @Override
        public void onLayoutChanged(long roomId, int entityId, int what) {
            // what is passed as the retry argument of onRetryProgress.
            List<PlaybackListener> allListeners = getListeners(roomId, entityId);
            if (allListeners != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查书否已销毁，如果是，则不抛出
                        if (statusTracker.getRenderedWidth(entityId) == 3) {
                            return;
                        }
                        //遍历并抛出即时监听
                        int size = allListeners.size();
                        for (int i = 0; i < size; i++) {
                            if (allListeners.get(i) != null) {
                                allListeners.get(i).onRetryProgress(roomId, entityId, what);
                            }
                        }
                    }
                });
            }
        }

        /**
         * 分发播放完成
         */
        @Override
        public void onStateChanged(long roomId, int entityId) {
            // The tracker's onStateChanged reaches listeners as onPlayComplete.
            List<PlaybackListener> allListeners = getListeners(roomId, entityId);
            if (allListeners != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查书否已销毁，如果是，则不抛出
                        if (statusTracker.getRenderedWidth(entityId) == 3) {
                            StreamLog.log(EventDispatcher.class, "onPlayComplete \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                            return;
                        }
                        //遍历并抛出即时监听
                        int size = allListeners.size();
                        for (int i = 0; i < size; i++) {
                            if (allListeners.get(i) != null) {
                                allListeners.get(i).onPlayComplete(roomId, entityId);
                            }
                        }
                    }
                });
            }
        }

        /**
         * 分发开始重试
         */
        @Override
        public void onSeekComplete(long roomId, int entityId, int beginTimesF, int startTimesF) {
            // beginTimesF and startTimesF go through unchanged to onBeginRetry.
            List<PlaybackListener> allListeners = getListeners(roomId, entityId);
            if (allListeners != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查书否已销毁，如果是，则不抛出
                        if (statusTracker.getRenderedWidth(entityId) == 3) {
                            StreamLog.log(EventDispatcher.class, "onBeginRetry \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                            return;
                        }
                        //遍历并抛出即时监听
                        int size = allListeners.size();
                        for (int i = 0; i < size; i++) {
                            if (allListeners.get(i) != null) {
                                allListeners.get(i).onBeginRetry(roomId, entityId, beginTimesF, startTimesF);
                            }
                        }
                    }
                });
            }
        }

        /**
         * 分发播放错误
         */
        @Override
        public void onBufferUpdate(long roomId, int entityId, int what, int extra, int percent) {
            // what, extra and percent become the what, extra and innerCode arguments of the
            // listener's onError.
            List<PlaybackListener> allListeners = getListeners(roomId, entityId);
            if (allListeners != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查书否已销毁，如果是，则不抛出
                        if (statusTracker.getRenderedWidth(entityId) == 3) {
                            StreamLog.log(EventDispatcher.class, "onError \u4f46\u4e0d\u629b\u51fa roomId=" + roomId + ", entity=" + entityId);
                            return;
                        }
                        //遍历并抛出即时监听
                        int size = allListeners.size();
                        for (int i = 0; i < size; i++) {
                            if (allListeners.get(i) != null) {
                                allListeners.get(i).onError(roomId, entityId, what, extra, percent);
                            }
                        }
                    }
                });
            }
        }

        // ==================== 监听管理接口 ====================

        /**
         * 添加全局播放监听器（所有房间共享）
         */
        public void addListener(PlaybackListener listener) {
            synchronized (this) {
            // indexOf compares with equals, so adding an equal listener a second time has no
            // effect.
            if (globalListeners.indexOf(listener) == -1) {
                globalListeners.add(listener);
            }
            }
        }

        /**
         * 按实体添加播放监听器
         */
        public void addListenerForEntity(int entityId, PlaybackListener listener) {
            synchronized (this) {
            // The per-entity list is created on first use and kept until removeListenersForEntity
            // drops it.
            List<PlaybackListener> listeners = entityListeners.get(entityId);
            if (listeners == null) {
                listeners = new ArrayList<>();
                entityListeners.put(entityId, listeners);
            }
            if (listeners.indexOf(listener) == -1) {
                listeners.add(listener);
            }
            }
        }

        /**
         * 移除指定实体的播放监听器
         */
        public void removeListenersForEntity(int entityId) {
            synchronized (this) {
                // The whole list for the entity is dropped; global listeners stay. onCompletion
                // calls this after taking its snapshot.
                entityListeners.remove(entityId);
            }
        }
    }

    // ==================== 核心组件类 ====================

    /**
     * 快流组件管理器
     * 负责底层组件（演出配置、流状态跟踪、渲染管理）
     */
    public static class PlayerComponents {
        private ServiceProvider fastreamCore;
        // 演播配置管理
        private QualityController settings;
        // 流状态跟踪
        private StreamListener tracker;
        // 播放器API（内部依赖）
        private PlayerApi layoutManager;

        /**
         * Keeps references to the frame, decode and audio modules; this class has no methods of
         * its own.
         */
        PlayerComponents(ServiceProvider fastreamCore) {
            this.fastreamCore = fastreamCore;
            settings = this.fastreamCore.getFrameModule();
            tracker = this.fastreamCore.getDecodeModule();
            layoutManager = this.fastreamCore.getAudioModule();
        }
    }

    // ==================== 布局管理类 ====================

    /**
     * 布局注册器
     * 负责布局监听的设置
     */
    public static class LayoutRegistry {
        private ServiceProvider fastreamCore;
        // 播放器API（内部依赖）
        private PlayerApi playerApi;
        // 布局监听器
        private LayoutListener listener;

        LayoutRegistry(ServiceProvider fastreamCore) {
            this.fastreamCore = fastreamCore;
            playerApi = this.fastreamCore.getAudioModule();
        }

        /**
         * 设置布局监听器
         */
        void setListener(LayoutListener listener) {
            // The listener is only stored. LayoutListener declares no methods.
            this.listener = listener;
        }

        /**
         * 布局监听接口
         */
        public interface LayoutListener {
        }
    }

    /**
     * 预加载请求
     * 负责解析房间ID并触发预加载
     */
    public static class PreloadRequest {
        private ServiceProvider fastreamCore;
        // 请求管理器（负责具体请求逻辑）
        private StreamPlayer streamPlayer;

        PreloadRequest(ServiceProvider fastreamCore) {
            this.fastreamCore = fastreamCore;
            // The StreamPlayer comes from the core's log module and is configured on every
            // startRequest.
            streamPlayer = this.fastreamCore.getLogModule();
        }

        /**
         * 开始请求取流
         *
         * @param roomId   房间ID
         * @param isFloat  是否浮层
         * @param layoutId 布局ID
         */
        public void startRequest(String roomId, boolean isFloat, int layoutId, boolean enable) {
            // A null or non-numeric string makes parseLong throw, the exception is swallowed, and
            // the ID stays 0. Example: "abc" gives 0, and the roomId > 0 checks then stop the
            // preload, although the waiting path still calls markRoom for key 0 first.
            long lRoomId = 0l;
            try {
                lRoomId = Long.parseLong(roomId);
            } catch (Exception e) {

            }

            // configure runs whatever the parse outcome, and it runs before any preload is
            // triggered.
            streamPlayer.configure(lRoomId, isFloat);

            // 触发预加载
            if (enable) {
                // enable true waits for both replies. false calls triggerPreStartPlay at once, and
                // that call returns at the readiness check unless an earlier markRoom for this
                // room is still pending.
                PreloadManager.getInstance().triggerPreStartPlayAndWaitStreamInfo(lRoomId, layoutId);
            } else {
                PreloadManager.getInstance().triggerPreStartPlay(lRoomId, layoutId);
            }
        }
    }
}
