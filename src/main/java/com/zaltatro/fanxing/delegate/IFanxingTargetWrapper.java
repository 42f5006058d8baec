package com.zaltatro.fanxing.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import rx.Observable;

/** The calls the app makes into the loaded live plug-in. */
public interface IFanxingTargetWrapper {

    /** The live service's system config has been loaded (or failed to load). */
    void doSomethingAfterGetSystemConfig(Context context);

    /** Opens the live room with the given id, of the given kind, counting the entry for source. */
    void enterLiveRoom(Context context, String roomId, com.zaltatro.fanxing.enterproxy.LiveRoomType type,
                       com.zaltatro.fanxing.enterproxy.Source source);

    /** Opens a room the live service picks, counting the entry for source. */
    void enterRandomLiveRoom(Context context, com.zaltatro.fanxing.enterproxy.Source source);

    /** Opens the live page that an enter request's JSON names. */
    void handleEnterJson(Context context, String json);

    /** Hands the plug-in the share link that opened the app, after the live page it names is open. */
    void handleShareEntrance(Context context, String url);

    /** Hands the plug-in the name of the song that led into the live room. */
    void songNameChecker(String songName);

    /** Opens the plug-in's component (a page named for statistics) from a fragment. */
    Observable<?> startFanxingComponentAsObservable(String component, AbsFrameworkFragment fragment, Bundle args);

    /** Opens the plug-in's component from a context, with the given intent flags. */
    Observable<?> startFanxingComponentAsObservable(String component, Context context, Bundle args, int flags);

    /** Opens the short-video topic that a notification message names. */
    void toSVTopicFromNotificationMsg(Context context, Bundle bundle);

    /** Opens the short-video player for the video that a notification message names. */
    void toSVPlayerFromNotificationMsg(Context context, Bundle bundle);

    /** Shows the sign-in notice. */
    void fxSignNotice(Activity activity);

    /** Shows the new sign-in notice. */
    void fxNewSignNotice(Activity activity);

    /** Opens the live room that a notification-bar message names. */
    void enterRoomFromNotificationBar(MsgEntity msg, String roomId);

    /** Opens the live page that a notification-bar message of a followed live show names (the message's body). */
    void enterKugouLivePageFromNotificationBar(String message);

    /** Opens the live page of the given room ids or category, coming from the given page. */
    void jump2FanxingLive(int playpageFrom, String roomidsOrLiveCategory, long starKugouId, int liveFrom);

    /** Opens the guardians page. */
    void startMyGuardianActivity(AbsFrameworkFragment fragment, Bundle bundle);

    /** Shows the live user card of the given user. */
    void showUserInfoByKugou(Context context, long kugouId);

    /** Reports the install prompt's info (by its id) to the live service; the caller names the kind. */
    void reportFanxingDownloadInfo(Context context, int type, int infoId);

    /** The live tab that the follow list's entrance names as the first one the user came from. */
    void setFollowFirstEntrance(String title);

    /** The user logged in (or out): the plug-in takes the new account. */
    void kgLoginSuccessHandle(Context context);

    void kgLogoutSuccessHandle(Context context);

    /** Asks the plug-in to fetch its list of downloads (of the apps it advertises). */
    void getDownloadList();

    /** Prepares the plug-in's gift animations. */
    void gdxAnimInit(Context context);

    /** Prepares the plug-in's handling of entries that lead users to the live service. */
    void diversionHandlerInit(Context context);

    /** Asks for the config of the live service's boss teams. */
    void requestBossTeamConfig();

    /** Opens (true) or closes the socket of the boss calls, while the live tab shows. */
    void startBossCallSocket(boolean open);

    /** The live main page shows (true) or not. */
    void setKanMainFragmentShow(boolean show);

    /** Puts the live module's development server config in place (debug builds). */
    void replaceKugouLiveDevConfig();

    /** Registers (true) or unregisters the plug-in's messages with the message centre. */
    void setMsgCenterRepository(boolean register);
}
