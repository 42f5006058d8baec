/*
 * Opens share dialogs for custom content, mini apps and games, and turns shared game data back
 * into a game launch. shareGame writes a JSON payload with a mode and optional invite info into
 * the share. dispatchGameMode later reads that payload and either launches the invited game, opens
 * MgrFragment, or fetches game info by id. Network calls use Retrofit clients with Gson
 * converters, and requestGameInfo returns an RxJava Observable that callers schedule themselves.
 * Dialogs and toasts get their context from getContext, which uses the live MediaActivity when
 * there is one and otherwise the application context.
 */
package com.zaltatro.android.app.miniapp.main.process.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import c.a.a.i;
import c.t;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.process.contact.net.KuKeyEntity;
import com.zaltatro.android.app.miniapp.main.process.contact.net.MiniAppContactApi;
import com.zaltatro.android.app.minigame.api.SingleGameInfoEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.share.countersign.entity.GameShareInfo;
import com.zaltatro.android.share.countersign.entity.MiniAppShareInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.share.action.GameShareDialog;
import com.zaltatro.framework.share.action.GameShareHandler;
import com.zaltatro.framework.share.action.MiniAppShareDialog;
import com.zaltatro.framework.share.action.WeiboShareTarget;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MiniAppShareHelper {

    private static class SingletonHolder {
        static MiniAppShareHelper INSTANCE = new MiniAppShareHelper();
    }

    public static MiniAppShareHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MiniAppShareHelper() {

    }

    /**
     * Reads title, subTitle, path and icon into the share content and passes the kma activity
     * class name on in the intent. A null param returns without showing anything or replying.
     */
    public void shareCustomToKma(int kmaProcessId, Bundle param, String callback) {
        if (param == null) return;
        ShareCustomContent content = new ShareCustomContent();
        content.setTitle(param.getString("title"));
        content.setSubTitle(param.getString("subTitle"));
        content.setPath(param.getString("path"));
        content.setIconUrl(param.getString("icon"));
        content.setTypeLabel("小程序");

        Initiator initiator = Initiator.create(1024L);
        Intent intent = new Intent();
        intent.putExtra("key_kma_activity", param.getString("key_kma_classname"));
        Context context = getContext();
        new WeiboShareTarget<>(content).show(context, initiator, intent, -1);
        // The reply to the kma process goes out straight after show returns, without waiting for
        // the user to finish sharing.
        Message msg = Message.obtain();
        msg.what = 65606;
        MiniAppProcessManager.getInstance().sendKMAMessage(kmaProcessId, callback, msg);
    }

    /**
     * Copies bundle strings into the share info as the lines below pair them. The pid and from
     * values go to the dialog, and callback is both stored in the intent and handed to the dialog.
     */
    public void shareMiniApp(Bundle param, String callback, MiniAppShareDialog.MiniAppShareListener listener) {
        MiniAppShareInfo miniAppShareInfo = new MiniAppShareInfo();
        miniAppShareInfo.setTitle(param.getString("title"));
        miniAppShareInfo.setImageUrl(param.getString("subTitle"));
        miniAppShareInfo.setPath(param.getString("icon"));
        miniAppShareInfo.setUserName(param.getString("path"));
        miniAppShareInfo.setDesc(param.getString("imageData"));
        String weAppName = param.getString("pid");
        String area = param.getString("from");

        Context context = getContext();
        Intent intent = new Intent();
        intent.putExtra("key_kma_activity", callback);
        MiniAppShareDialog shareDialog = new MiniAppShareDialog(miniAppShareInfo, callback
                , weAppName, area, listener);
        shareDialog.show(context, Initiator.create(1024L), intent);
    }

    /**
     * These mode values are written into the share data by shareGame and compared against it again
     * in dispatchGameMode.
     */
    public static final String MODE_INVITE = "invite";
    public static final String MODE_SHARE = "share";
    private static final String defaultShareImageUrl = "https://webimg.example/fcbde6006e07511c24a2766c5f5e0718.jpg";

    /**
     * Builds the JSON share data and a GameShareInfo, then shows the game share dialog. Invite
     * mode uses the caller's image and a random invite text. Share mode replaces the title, text
     * and image with fixed values.
     */
    public void shareGame(String callBack, String shareImg, String path, boolean isInvite,
                          String inviteInfo, GameShareDialog.GameShareListener listener) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mode", isInvite ? MODE_INVITE : MODE_SHARE);
            // In share mode the value is null, and org.json removes the key, so the payload holds
            // only "mode". In invite mode inviteInfo must be valid JSON.
            jsonObject.put("inviteInfo", isInvite ? new JSONObject(inviteInfo) : null);

            String title = "游戏邀请";
            String des = getInviteText(-1);
            if (!isInvite) {
                title = "乐音小游戏上线了！";
                des = getDefaultSlogan();
                shareImg = defaultShareImageUrl;
            }

            GameShareInfo gameShareInfo = new GameShareInfo();
            gameShareInfo.setTitle(title);
            gameShareInfo.setDescription(des);
            gameShareInfo.setImageUrl(shareImg);
            gameShareInfo.setPath(path);
            String shareData = jsonObject.toString();
            gameShareInfo.setShareData(shareData);
            // The same payload is stored twice: once as plain JSON and once passed through
            // UserAccountUrlUtils.encode and then URL-encoded.
            gameShareInfo.setEncodedData(EncodeUtils.urlEncode(UserAccountUrlUtils.encode(shareData)));

            Context context = getContext();
            Intent intent = new Intent();
            intent.putExtra("key_kma_activity", callBack);
            GameShareDialog shareDialog = new GameShareDialog(gameShareInfo, callBack, listener);
            shareDialog.show(context, Initiator.create(1024L), intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a GameShareHandler for caller-built content. shareData and the callback are passed
     * through unchanged, and the kma activity name goes in the intent.
     */
    public void shareContent(String callBack, ShareCustomContent shareContent, String shareData, GameShareHandler.GameShareCallback gameShareCallback) {
        Context context = getContext();
        Intent intent = new Intent();
        intent.putExtra("key_kma_activity", callBack);
        GameShareHandler gameShareHandler = new GameShareHandler(shareContent, callBack, shareData, gameShareCallback);
        gameShareHandler.show(context, Initiator.create(1024L), intent);
    }

    /**
     * @param index 文案下标，小于0时随机选一条
     */
    public static String getInviteText(int index) {
        String[] inviteText = new String[]{"花你三分钟，来玩局小游戏", "hi, 我在乐音小游戏，快来一起玩吧！", "已开好房，不服来战！"};
        // A non-negative index must be 0, 1 or 2, or the array access throws. Any negative index
        // picks one of the three at random.
        if (index >= 0) {
            return inviteText[index];
        }
        Random random = new Random();
        return inviteText[random.nextInt(3)];
    }

    /**
     * Routes a decoded share payload by its mode. A missing mode gives an empty string and falls
     * to default, which does nothing.
     */
    public static void dispatchGameMode(MediaActivity activity, JSONObject jsonObject) {
        String mode = jsonObject.optString("mode");
        switch (mode) {
            case MODE_INVITE:
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.CLICK_GAME_INVITE));
                JSONObject inviteInfo = jsonObject.optJSONObject("inviteInfo");
                // Without inviteInfo the click is still reported, but no game is launched.
                if (inviteInfo != null) {
                    String label = inviteInfo.optString("label");
                    String iconUrl = inviteInfo.optString("iconUrl");
                    String desc = inviteInfo.optString("desc");
                    String gameUrl = inviteInfo.optString("url");
                    String company = inviteInfo.optString("company");
                    String inviteRandomString = inviteInfo.optString("inviteRandomString");

                    int gameId = inviteInfo.optInt("gameId");
                    int modeId = inviteInfo.optInt("mode");
                    long inviteUid = inviteInfo.optLong("inviteUid");
                    int players = inviteInfo.optInt("player");
                    int appVersion = inviteInfo.optInt("appVersion");
                    boolean isVocal = inviteInfo.optBoolean("voice");

                    GameResultEntity.UserInfo userInfo = new GameResultEntity.UserInfo();
                    userInfo.setUserId(inviteUid);
                    // Missing keys fall back to the org.json opt defaults, 0, false or an empty
                    // string, so a partial inviteInfo still launches with those values.
                    AppItem appItem = new AppItem(0, 0, gameId, players, gameUrl, iconUrl, label, desc, company, appVersion);
                    GameRouteEntity gameRouteEntity = new GameRouteEntity(gameId, players, appVersion, isVocal, modeId, userInfo);
                    gameRouteEntity.setRandomString(inviteRandomString);
                    GameLauncher.launchGame(activity, appItem, gameRouteEntity);
                }
                break;
            case MODE_SHARE:
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.CLICK_GAME_SHARE));
                activity.getDelegate().startFragment(MgrFragment.class, null);
                break;
            // Unlike the two modes above, this case reports no statistics event before fetching
            // the game by appId.
            case "joinGame":
                joinGameByAppId(activity, jsonObject);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches game info on the io scheduler and launches on the main thread. The queryString is
     * passed to the route as its random string. Network errors are only logged.
     */
    private static void joinGameByAppId(MediaActivity mediaActivity, JSONObject jsonObject) {
        int appId = jsonObject.optInt("appId");
        final String queryString = jsonObject.optString("queryString");

        requestGameInfo(appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingleGameInfoEntity>() {
                    @Override
                    public void call(SingleGameInfoEntity infoEntity) {
                        SingleGameInfoEntity.DataBean dataBean = infoEntity.getData();
                        // The error code is checked before the data, so this response shows a
                        // toast even when data is present.
                        if (infoEntity.getErrcode() == 373427) {
                            ToastUtils.show(getContext(), "乐音版本不支持");
                            return;
                        }
                        // A missing game or a game id of 0 ends silently.
                        if (dataBean == null || dataBean.getGame_id() == 0) return;
                        AppItem appItem = new AppItem(dataBean.getGame_type(), 0, dataBean.getGame_id(),
                                dataBean.getPlayers(), dataBean.getGame_url(), dataBean.getIcon_url(),
                                dataBean.getGame_name(), dataBean.getDetail(), dataBean.getCompany(),
                                dataBean.getOs_ver());
                        GameResultEntity.UserInfo userInfo = new GameResultEntity.UserInfo();
                        GameRouteEntity gameRouteEntity = new GameRouteEntity(appItem.gameId, appItem.players,
                                appItem.appVersion, false, 5, userInfo);
                        gameRouteEntity.setRandomString(queryString);
                        // The response arrives later, so the launch is skipped if the activity is
                        // gone or finishing by then.
                        if (mediaActivity != null && !mediaActivity.isFinishing()) {
                            GameLauncher.launchGame(mediaActivity, appItem, gameRouteEntity);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }

    /**
     * Same flow as joinGameByAppId, but the id comes straight from the caller and no random string
     * is set on the route.
     */
    public static void joinGame(MediaActivity mediaActivity, int gameId) {
        requestGameInfo(gameId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingleGameInfoEntity>() {
                    @Override
                    public void call(SingleGameInfoEntity infoEntity) {
                        SingleGameInfoEntity.DataBean dataBean = infoEntity.getData();
                        if (infoEntity.getErrcode() == 373427) {
                            ToastUtils.show(getContext(), "乐音版本不支持");
                            return;
                        }
                        if (dataBean == null || dataBean.getGame_id() == 0) return;
                        AppItem appItem = new AppItem(dataBean.getGame_type(), 0, dataBean.getGame_id(),
                                dataBean.getPlayers(), dataBean.getGame_url(), dataBean.getIcon_url(),
                                dataBean.getGame_name(), dataBean.getDetail(), dataBean.getCompany(),
                                dataBean.getOs_ver());
                        GameResultEntity.UserInfo userInfo = new GameResultEntity.UserInfo();
                        GameRouteEntity gameRouteEntity = new GameRouteEntity(appItem.gameId, appItem.players,
                                appItem.appVersion, false, 5, userInfo);
                        if (mediaActivity != null && !mediaActivity.isFinishing()) {
                            GameLauncher.launchGame(mediaActivity, appItem, gameRouteEntity);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printException(throwable);
                    }
                });
    }

    /**
     * 把游戏页地址换成短链，失败时返回null
     */
    public static KuKeyEntity requestKuKey(String callBack) {
        // The base URL comes from config under the mini app service key, with a built-in default
        // when the key is absent.
        t apiClient = new t.a_2()
                .b("miniapp")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.KEY_MINI_APP_SERVICE_URL, "http://t.service.example/app/"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .b();
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", 320);
            json.put("tip", "false");
            // callBack must be a JSON object string. If it is not, parsing throws, the error is
            // logged, and null is returned.
            json.put("jsonStr", new JSONObject(callBack));
            json.put("minandr", 10009);
            // The whole JSON command is URL-encoded into the data query parameter of the game page
            // address, and that address is what gets shortened.
            String url = String.format("http://m.example/webapp/game/index.html?data=%s", EncodeUtils.urlEncode(json.toString()));
            Map<String, String> paramsMap = ApiParams.create()
                    .putParam("url", url)
                    .putParamObject("cmid", 5)
                    .putParam("md5", Md5Utils.md5("YOUR_SHARE_SALT" + Md5Utils.md5(url)))
                    .putParamObject("is_short", 1)
                    .putParam("refresh", "1")
                    .putParam("caller", "mlist")
                    .getParams();
            c.b_2<KuKeyEntity> observable2 = apiClient.a(MiniAppContactApi.class).fetchKuKey(paramsMap);
            // The entity is returned from the call chain itself. Any exception, including a failed
            // request, is logged and leads to the null return below.
            return observable2.a().d();
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return null;
    }

    /**
     * Builds a client for the game info endpoint and a signed parameter map with client fields,
     * game_id and the Android SDK level. The returned Observable has no scheduler set, so callers
     * choose one, as joinGame does.
     */
    public static rx.Observable<SingleGameInfoEntity> requestGameInfo(int appId) {
        t apiClient = new t.a_2()
                .b("miniapp")
                .a(new String[]{"https://h5activity.example/game/v2/game_info"})
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .b();
        Map<String, String> paramsMap = ApiParams.create()
                .putClientVer()
                .putClientTime(new String[0])
                .putMid(new String[0])
                .putAppId(new String[0])
                .putUuid()
                .putUuid()
                .putDfid()
                .putParamObject("game_id", appId)
                .putParam("os_ver", String.valueOf(Build.VERSION.SDK_INT))
                .signDefault()
                .getParams();
        rx.Observable<SingleGameInfoEntity> observable = apiClient.a(MiniAppContactApi.class).fetchSingleGameInfo(paramsMap);
        return observable;
    }

    /**
     * MediaActivity.instance is a weak reference, so it may be null or already cleared. In both
     * cases the application context is used instead, which is never tied to an activity.
     */
    public static Context getContext() {
        WeakReference<MediaActivity> instance = MediaActivity.instance;
        if (instance != null && instance.get() != null) {
            return instance.get();
        } else {
            return KGCommonApplication.getContext();
        }
    }

    //分享默认文案
    private static String getDefaultSlogan() {
        return "边听歌、边约好友玩小游戏！快来一起pk吧";
    }
}
