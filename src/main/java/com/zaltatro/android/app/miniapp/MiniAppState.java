/*
 * Holds a mini-app page's state: the current pid, flags for X5 loading, load finished, loading
 * indicator, exit and mute, and the route and config maps keyed by pid. Route and config lookups
 * use the current pid. Game calls are delegated to a GameState. A copy constructor builds a new
 * snapshot from an existing state.
 */
package com.zaltatro.android.app.miniapp;

import com.zaltatro.android.app.miniapp.engine.config.AppConfig;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.common.network.config.NetworkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Description page状态信息-mode
 */
public class MiniAppState {
    // 当前pid
    private String currentPid;
    // 是否加载了x5浏览器类库
    private boolean initializedX5 = false;
    // page加载完成
    private boolean loadFinished = false;
    // 显示loding
    private boolean showLoading = false;
    // 是否退出app
    private boolean exitApp = false;

    // 游戏状态数据
    private GameState gameState = new GameState();

    private GameRoomState appRunState = new GameRoomState();

    //是否静音
    private boolean muteVoice;

    // pid -> AppRouteEntity
    final public Map<String, AppRouteEntity> routeMap;
    // pid -> AppConfig
    final public Map<String, AppConfig> configMap;

    /**
     * Starts with empty route and config maps, a null pid and every flag false.
     */
    public MiniAppState() {
        this.routeMap = new HashMap<>();
        this.configMap = new HashMap<>();
    }

    /**
     * The maps are copied into new HashMaps, so adding or removing a pid in the copy leaves the
     * original unchanged. The mapped entities themselves are shared.
     */
    public MiniAppState(MiniAppState rhs) {
        this.routeMap = new HashMap<>(rhs.routeMap);
        this.configMap = new HashMap<>(rhs.configMap);

        this.initializedX5 = rhs.initializedX5;
        this.loadFinished = rhs.loadFinished;
        this.showLoading = rhs.showLoading;
        this.currentPid = rhs.currentPid;
        this.exitApp = rhs.exitApp;
        // gameState and appRunState are assigned by reference, so a change made through the copy
        // also appears in the original.
        this.gameState = rhs.gameState;
        this.appRunState = rhs.appRunState;
        this.muteVoice = rhs.muteVoice;

    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    /**
     * Returns null when no current pid is set or the pid has no entry. The same holds for
     * getCurrentConfig.
     */
    public AppRouteEntity getCurrentRoute() {
        return routeMap.get(currentPid);
    }

    public AppConfig getCurrentConfig() {
        return configMap.get(currentPid);
    }

    /**
     * Also pushes the pid into NetworkConfig, so changing the page also changes the pid used for
     * network settings.
     */
    public void setCurrentPid(String currentPid) {
        this.currentPid = currentPid;

        NetworkConfig.setPid(currentPid);
    }

    public String getCurrentPid() {
        return currentPid;
    }

    public void setInitializedX5(boolean initializedX5) {
        this.initializedX5 = initializedX5;
    }

    public boolean isInitializedX5() {
        return initializedX5;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isExitApp() {
        return exitApp;
    }

    public void setExitApp(boolean exitApp) {
        this.exitApp = exitApp;
    }

    /**
     * This call and the version and player calls below read and write the shared gameState.
     */
    public int getGameId() {
        return gameState.getGameId();
    }

    public void setGameId(int gameId) {
        gameState.setGameId(gameId);
    }

    public void setVersion(int version) {
        gameState.setVersion(version);
    }

    public int getVersion() {
        return gameState.getVersion();
    }

    public int getPlayers() {
        return gameState.getPlayers();
    }

    public void setPlayers(int players) {
        gameState.setPlayers(players);
    }

    public GameState getGameState() {
        return gameState;
    }

    public boolean isMuteVoice() {
        return muteVoice;
    }

    public void setMuteVoice(boolean muteVoice) {
        this.muteVoice = muteVoice;
    }

    public GameRoomState getAppRunState() {
        return appRunState;
    }

    @Override
    public String toString() {
        // The config map and appRunState are not included in this output.
        return "MiniAppState{" +
                "currentPid='" + currentPid + '\'' +
                ", initializedX5=" + initializedX5 +
                ", isLoadFinish=" + loadFinished +
                ", showLoading=" + showLoading +
                ", isExitApp=" + exitApp +
                ", gameState=" + gameState +
                ", muteVoice=" + muteVoice +
                ", appRouteMap=" + routeMap +
                '}';
    }
}
