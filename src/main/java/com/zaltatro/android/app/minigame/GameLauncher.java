/*
 * Entry points for starting a mini game, showing the invite dialog and accepting an invite. Paths
 * check network and online state, and when there is no valid user they open login and post a
 * LoginCompleteEvent carrying a Runnable that resumes the action once login holds. Game starts
 * funnel into launchGame, which in one process type forwards the request as a message and
 * otherwise reaches startGame, where the route entity is filled and the mini app page is opened.
 * lastGameId records the game started most recently.
 */
package com.zaltatro.android.app.minigame;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.EmptyGameListModel;
import com.zaltatro.android.app.minigame.invite.InviteGameDialog;
import com.zaltatro.android.app.msgchat.content.GameInviteMsg;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * 启动游戏的统一入口
 */
public class GameLauncher {
    /**
     * 由直接调起游戏的场景直接调用,需要检查登录
     */
    public static void launchGameFromView(View view, AppItem appItem) {
        // Checks run in order: no network shows a toast, offline shows a tip, and only then is the
        // launch branch chosen.
        if (!NetworkUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            ToastUtils.showToast(KGCommonApplication.getContext(), R.string.c2a);
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(view.getContext());
        } else if ((appItem.players > 0 && !MiniAppProcessManager.getInstance().isLaunched(appItem.route))) {
            GameLauncher.launchWithLoginCheck(view, appItem);
        } else {
            GameLauncher.launchGame(view.getContext(), appItem, new GameRouteEntity());
        }
    }

    /**
     * 检查并调起邀请弹窗
     */
    public static void inviteFriends(Context context, final AppItem item) {
        if (!com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
            //未登录则先登录后再调起弹窗
            NavigationUtils.startLoginFragment(context, "其他");
            // The runnable rechecks the user, so if login does not complete no dialog is shown.
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
                        showInviteDialog(context, item);
                    }
                }
            }));
        } else {
            showInviteDialog(context, item);
        }
    }

    /**
     * 启动游戏
     */
    public static void launchGame(Context context, AppItem appItem, GameRouteEntity gamePageEntity) {
        AppUtils.checkNotNull(gamePageEntity);
        // In this process the item and route entity are sent as message 70009 instead of being
        // launched here; the entity must be non-null, as checked above.
        if (KGCommonApplication.isKmaProcess()) {
            com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender.send(com.zaltatro.android.app.miniapp.main.event.MessageBuilder.create(70009)
                    .put("app_item", appItem).put("GameRouteEntity", gamePageEntity).build());
        } else {
            AppUtils.checkEnvironment();
            //再看是否登录,没有登录引导过去登录
            if (!com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
                NavigationUtils.startLoginFragment(context, "其他");
                // Same deferred pattern as the invite path: startGame runs from the runnable only
                // if a valid user exists by then.
                EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
                            startGame(context, appItem, gamePageEntity);
                        }
                    }
                }));
            } else {
                startGame(context, appItem, gamePageEntity);
            }
        }
    }

    /**
     * 启动游戏须在这个方法中
     */
    private static void startGame(Context context, AppItem appItem, GameRouteEntity gamePageEntity) {
        // Network and online state are checked again here because the deferred runnable may run
        // after the caller's checks, when that state may have changed.
        AppUtils.checkEnvironment();

        //有网才能进入游戏
        if (!NetworkUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            ToastUtils.showToast(KGCommonApplication.getContext(), R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(context);
            return;
        }
        // appVersion acts as a minimum SDK level: for example appVersion 26 on SDK 24 shows an
        // unsupported-system toast and stops.
        if (Build.VERSION.SDK_INT < appItem.appVersion) {
            ToastUtils.showShortToast(KGCommonApplication.getContext(), "当前安卓系统版本不支持");
            return;
        }
        // 统计事件
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "statistics: " + com.zaltatro.common.statistics.trace.StatisticsKeys.MINI_GAME_START.getName());
        }
        com.zaltatro.common.statistics.report.StatisticsReporter.report(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.common.statistics.trace.StatisticsKeys.MINI_GAME_START).setSvar1(appItem.label));

        // Items with appClassify 4 pause music playback before the game and pass the mute flag on
        // in the route entity.
        boolean isMuteVoice = appItem.appClassify == 4;

        if (isMuteVoice) {
            PlaybackServiceUtil.pause();
        }
        // Set before the page opens, whether or not opening succeeds.
        lastGameId = appItem.gameId;
        gamePageEntity.setMuteVoice(isMuteVoice);
        gamePageEntity.setGameId(appItem.gameId);
        gamePageEntity.setPlayer(appItem.players);
        gamePageEntity.setAppVersion(appItem.appVersion);
        // The route entity now carries game id, players, app version and mute flag, and is packed
        // with the item's display fields for the page.
        com.zaltatro.android.app.miniapp.MiniAppLauncher.MiniAppOpenParams params = new com.zaltatro.android.app.miniapp.MiniAppLauncher.MiniAppOpenParams(appItem.label,
                appItem.iconUrl, appItem.desc, appItem.company, gamePageEntity);
        com.zaltatro.android.app.miniapp.MiniAppLauncher.startAppPage("", appItem.route, params);
    }

    /**
     * Static and written only by startGame; holds the gameId of the last game that passed all of
     * its checks.
     */
    public static int lastGameId;

    /**
     * 显示邀请游戏对话框
     */
    private static void showInviteDialog(Context context, final AppItem item) {
        InviteGameDialog dialog = new InviteGameDialog(context, item);
        dialog.setListener(new InviteGameDialog.ActionListener() {

            @Override
            public void onPrimaryAction(AppItem item) {
                // The primary action makes the current user the inviter, with mode 3 and a fresh
                // 32-character random string (a UUID with its four dashes removed).
                GameResultEntity.UserInfo invitedUserInfo = new GameResultEntity.UserInfo();
                invitedUserInfo.setUserId(com.zaltatro.common.environment.UserPrefs.getValidUserId());
                GameRouteEntity entity = new GameRouteEntity(item.gameId, item.players, item.appVersion,
                        false, 3, invitedUserInfo);
                //生成随机数的过程放在本地
                entity.setRandomString(UUID.randomUUID().toString().replaceAll("-", ""));
                launchGame(context, item, entity);
            }

            @Override
            public void onSecondaryAction(AppItem item) {
                // The secondary action launches without any invite data.
                launchGame(context, item, new GameRouteEntity());
            }
        });
        dialog.show();
    }

    /**
     * 收到游戏邀请
     */
    public static void acceptInvite(final Context context, long createTime, final GameInviteMsg msg) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, R.string.c2a);
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineTip(context);
        } else {
            GameInviteMsg.GameInviteInfo gameInviteInfo = msg.getInvite();
            if (gameInviteInfo.gameId > 0) {
                // createTime must be in epoch milliseconds; a message older than 60,000 ms, for
                // example one created 61 seconds ago, is rejected as expired.
                if (System.currentTimeMillis() - createTime > 1000 * 60) { //一分钟之前的消息
                    ToastUtils.showShortToast(context, "约战消息已过期");
                } else {
                    AppItem pageItem = new AppItem(gameInviteInfo.appClassify, 0, gameInviteInfo.gameId, gameInviteInfo.players, gameInviteInfo.route,
                            gameInviteInfo.iconUrl, gameInviteInfo.label, gameInviteInfo.desc, gameInviteInfo.company, gameInviteInfo.appVersion);
                    // The random string and the inviter and accepter ids are taken from the
                    // message rather than generated, unlike the inviting side, which creates its
                    // own random string.
                    GameRouteEntity entity = new GameRouteEntity(pageItem.gameId, pageItem.players, gameInviteInfo.appVersion, false, msg.getInvite().inviteMode, null);
                    GameResultEntity.UserInfo invitedUserInfo = new GameResultEntity.UserInfo();
                    invitedUserInfo.setUserId(msg.getInvite().inviteUid);
                    GameResultEntity.UserInfo acceptUserInfo = new GameResultEntity.UserInfo();
                    acceptUserInfo.setUserId(msg.getInvite().acceptUid);
                    entity.setInvitedUserInfo(invitedUserInfo);
                    entity.setAcceptUserInfo(acceptUserInfo);

                    entity.setRandomString(gameInviteInfo.randomString);
                    launchGame(context, pageItem, entity);
                }
            } else {
                // A game id of zero or below starts no game; instead the game manager fragment is
                // opened from the top fragment, if there is one.
                AbsFrameworkFragment fragment = com.zaltatro.android.app.miniapp.MiniAppLauncher.getTopFragment();
                if (fragment != null) {
                    fragment.startFragment(MgrFragment.class, null);
                }
            }
        }
    }

    /**
     * 判断网络状态
     */
    public static boolean checkNetwork(Context context, boolean showTip) {
        // Returns true only when both the network and online checks pass; showTip decides whether
        // a failing check also shows feedback. The network check here goes through DisplayUtils,
        // while the launch paths use NetworkUtils.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            if (showTip) {
                ToastUtils.showToast(context, R.string.c2a);
            }
            return false;
        }
        if (!EnvManager.isOnline()) {
            if (showTip) {
                DisplayUtils.showOfflineTip(context);
            }
            return false;
        }
        return true;
    }

    /**
     * 检查并调起约战对话框
     */
    private static void launchWithLoginCheck(View view, AppItem appItem) {
        if (!com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(view.getContext(), "其他");
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (com.zaltatro.common.environment.UserPrefs.hasValidUser()) {
                        // After login an EmptyGameListModel event is posted before the dialog
                        // opens.
                        EventBus.getDefault().post(new EmptyGameListModel());
                        showInviteDialogFromView(view, appItem);
                    }
                }
            }));
        } else {
            showInviteDialogFromView(view, appItem);
        }
    }

    /**
     * 显示邀请游戏对话框,来自调起游戏的各个场景(推送,广告,列表点击)
     */
    private static void showInviteDialogFromView(View view, AppItem item) {
        // Same as showInviteDialog, but the context comes from the view.
        InviteGameDialog dialog = new InviteGameDialog(view.getContext(), item);
        dialog.setListener(new InviteGameDialog.ActionListener() {

            @Override
            public void onPrimaryAction(AppItem item) {
                GameResultEntity.UserInfo invitedUserInfo = new GameResultEntity.UserInfo();
                invitedUserInfo.setUserId(com.zaltatro.common.environment.UserPrefs.getValidUserId());
                GameRouteEntity entity = new GameRouteEntity(item.gameId, item.players, item.appVersion,
                        false, 3, invitedUserInfo);
                //生成随机数的过程放在本地
                entity.setRandomString(UUID.randomUUID().toString().replaceAll("-", ""));
                launchGame(view.getContext(), item, entity);
            }

            @Override
            public void onSecondaryAction(AppItem item) {
                launchGame(view.getContext(), item, new GameRouteEntity());
            }
        });
        dialog.show();
    }
}
