package com.zaltatro.android.app.miniapp;

import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.app.miniapp.action.RouteOpenAction;
import com.zaltatro.android.app.miniapp.args.MiniAppArgsParser;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;

/**
 * The running mini app's session: its state (current page, routes, game and match) and the
 * arguments it was launched with. Each change is published to the view model's state data as a
 * copy of the state, so that observers never see it half changed.
 */
public class MiniAppSession {

    private final MiniAppState state = new MiniAppState();
    private final MutableLiveData<MiniAppState> stateData;
    private MiniAppArgsParser launchArgs = MiniAppArgsParser.parse(null);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MiniAppSession(MutableLiveData<MiniAppState> stateData) {
        this.stateData = stateData;
    }

    private com.zaltatro.android.app.miniapp.engine.download.AppDownloadHelper.DownloadTask downloadTask;

    /** The package of the app being loaded; a new load replaces it. */
    public void setDownloadTask(com.zaltatro.android.app.miniapp.engine.download.AppDownloadHelper.DownloadTask task) {
        downloadTask = task;
    }

    public com.zaltatro.android.app.miniapp.engine.download.AppDownloadHelper.DownloadTask getDownloadTask() {
        return downloadTask;
    }

    /** How the app is loaded and whether that failed: its download task, or an empty one before any load. */
    public com.zaltatro.android.app.miniapp.engine.download.AppDownloadHelper.DownloadTask getAppInfo() {
        return downloadTask != null ? downloadTask
                : com.zaltatro.android.app.miniapp.engine.download.AppDownloadHelper.createTask(null);
    }

    public MiniAppState getState() {
        return state;
    }

    public MiniAppArgsParser getLaunchInfo() {
        return launchArgs;
    }

    /** Open (count 0) once the session took its launch arguments; events for the app wait until then. */
    private final java.util.concurrent.CountDownLatch status = new java.util.concurrent.CountDownLatch(1);

    public java.util.concurrent.CountDownLatch getStatus() {
        return status;
    }

    /** Takes the launch arguments: the app's route becomes the current page, the game route the game state. */
    public void setLaunchArgs(MiniAppArgsParser args) {
        launchArgs = args;
        status.countDown();
        applyRoutes(args.getRouteEntity(), args.getGameRouteEntity());
        publish();
    }

    /** Opens a page now: its route becomes the current page, its game route the game state. */
    public void openRoute(RouteOpenAction action) {
        applyRoutes(action.getAppRoute(), action.getGameRoute());
        publish();
    }

    /** Applies an action now; an open-route action opens its page. */
    public void dispatch(RouteOpenAction action) {
        openRoute(action);
    }

    /** Opens a page once the main thread is free, after what runs on it now. */
    public void postAction(final RouteOpenAction action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                openRoute(action);
            }
        });
    }

    /**
     * Runs a load for the app (such as a page's published event): each event that it emits makes
     * the observers hear the session's state again.
     */
    public void send(com.zaltatro.common.ad.source.DataSource<com.zaltatro.android.app.miniapp.event.MiniAppEvent,
            com.zaltatro.android.app.miniapp.event.MiniAppEvent> source) {
        source.subscribe(new com.zaltatro.common.ad.Emitter<com.zaltatro.android.app.miniapp.event.MiniAppEvent,
                com.zaltatro.android.app.miniapp.event.MiniAppEvent>() {
            @Override
            public void onNext(com.zaltatro.android.app.miniapp.event.MiniAppEvent event) {
                publish();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void applyRoutes(AppRouteEntity route, GameRouteEntity game) {
        if (route != null) {
            state.routeMap.put(route.getPid(), route);
            state.setCurrentPid(route.getPid());
        }
        if (game != null) {
            GameState gameState = state.getGameState();
            gameState.setGameId(game.getGameId());
            gameState.setPlayers(game.getPlayer());
            gameState.setVersion(game.getAppVersion());
            gameState.setGameInviteMode(game.getInviteMode());
            gameState.setInvitedUserInfo(game.getInvitedUserInfo());
            gameState.setAcceptUserInfo(game.getAcceptUserInfo());
            gameState.setRandomString(game.getRandomString());
            state.setMuteVoice(game.isMuteVoice());
        }
    }

    /** The users of the match now: the current user and the opponents, with the fight key. */
    public void setMatchConfig(GameRoomState config) {
        GameRoomState room = state.getAppRunState();
        room.setCurrentUser(config.getCurrentUser());
        room.setOpponents(config.getOpponents());
        room.setFightKey(config.getFightKey());
        room.setAutoMatch(config.isAutoMatch());
        publish();
    }

    private void publish() {
        MiniAppState copy = new MiniAppState(state);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stateData.setValue(copy);
        } else {
            stateData.postValue(copy);
        }
    }
}
