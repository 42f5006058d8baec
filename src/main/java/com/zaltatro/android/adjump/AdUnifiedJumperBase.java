/*
 * Turns an ad's jump target into navigation inside the app, and reports splash clicks.
 * dispatchJump switches on the target's jump type, parses its JSON payload through
 * AdUnifiedUrlParser and checks the required keys. It then opens the matching page, player, live
 * room, web page, mini program or outside app, returning false when it cannot. For splash and
 * popup-window sources, several branches attach an AdStayEntity holding the target id and source
 * name. Song jumps play at once and leave a static pendingPlayTask, which onQueueReloaded runs and
 * cancelPendingPlay discards. The static deepLinkOpened flag written by the EmbededPage branch is
 * read later by sendSplashClickBiDirect to label the click report.
 */
package com.zaltatro.android.adjump;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zaltatro.android.ads.adstat.bi.AdStayEntity;
import com.zaltatro.android.ads.adstat.bi.AdStayTracker;
import com.zaltatro.android.advertise.AdvertiseUtils;
import com.zaltatro.android.advertise.util.AdJumpHelper;
import com.zaltatro.android.advertise.util.AdMasterUrlChecker;
import com.zaltatro.android.advertise.util.AdUrlBuilder;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.audiobookroute.AudioBookRouter;
import com.zaltatro.android.app.eq.fragment.navi.EqNavigator;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.player.domain.menu.font.entity.FontSize;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader;
import com.zaltatro.android.netmusic.radio.protocol.fm.FmListLoader.FmListResult;
import com.zaltatro.android.netmusic.search.radio.listener.RadioSongCallback;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.WeChatShareHelper;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member here is static, so its two static fields are shared by all callers, and overlapping
 * jumps see each other's values.
 */
public class AdUnifiedJumperBase {

    /**
     * Replay of the last song started by playSong. It is set after the first play call and run by
     * onQueueReloaded on BackgroundExecutor. It goes back to null when the task finishes or when
     * cancelPendingPlay clears it. A new playSong overwrites it without cancelling the old one.
     */
    private static Runnable pendingPlayTask;

    /**
     * Set to true just before an EmbededPage deep link is started, and to false if starting it
     * throws or the target has no deep link. sendSplashClickBiDirect reads it to label the click
     * "DeepLink" or "H5". Within
     * this class only the EmbededPage branch writes it, so other jump types leave the previous
     * value in place.
     */
    protected static boolean deepLinkOpened;

    /**
     * Writing the constant first makes a null sourceName give false instead of throwing, e.g.
     * "mobile_window" gives true and null gives false.
     */
    private static boolean isSplashOrWindow(AdJumpContext context) {
        return "mobile_splash".equals(context.sourceName) || "mobile_window".equals(context.sourceName);
    }

    /**
     * Returns true whenever a branch reaches break. It returns false for a null target or an
     * unknown jump type, and when isUnifiedUrlValid or hasAllKeys fails. PlaySong, KanChang,
     * PlayFM, Applets and WXApplets also return false for an unsupported host or missing support.
     * True only means the branch ran: the kuqun branches on a non-AbsBaseActivity host show a
     * toast and still return true. Only PlayFM uses parent.
     */
    protected static boolean dispatchJump(final AbsFrameworkFragment context, View parent, AdJumpTarget urlStander, AdJumpContext adcontext) {
        if (urlStander == null) {
            DebugLog.logDebug("AdUnifiedJumperBase", "adEnterCore :urlStander null");
            return false;
        }
        // The match is exact and case-sensitive; a null jump type would throw NullPointerException
        // from the String switch.
        switch (urlStander.getJumpType()) {
            // This is the only branch that parses the payload without first calling
            // isUnifiedUrlValid. The font size travels in the jumpUrl key: optInt reads 3 or "3"
            // as 3 and a non-numeric value as 0. The value is posted as a FontSize event on the
            // default EventBus, and no page is opened here.
            case "StarFont":
                JSONObject object = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(object, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                int fontSize = object.optInt("jumpUrl");
                EventBus.getDefault().post(new FontSize(fontSize));
                break;
            case "AppSongList":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject songlistObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(songlistObject, "id")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                // Only an auto value of exactly 1 starts playback. A missing key gives the default
                // 0, and "auto": 2 also gives false.
                boolean autoStart = songlistObject.optInt("auto", 0) == 1 ? true : false;
                // globalListID is not among the checked keys, so the page may get an empty value
                // for it while the numeric id is required.
                SpecialDetailFragment.start(context, songlistObject.optString("globalListID"), songlistObject.optInt("id"),
                        adcontext.pagePath, autoStart);
                break;
            case "AppAlbum":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject albumObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(albumObject, "id")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                boolean albumAutoStart = albumObject.optInt("auto", 0) == 1 ? true : false;
                // The stay bundle stays null for other sources, so the album page gets no
                // AdStayEntity; AppSinger, AppSkin and PlayMV follow the same pattern.
                Bundle albumStaybundle = null;
                if (isSplashOrWindow(adcontext)) {
                    albumStaybundle = new Bundle();
                    AdStayEntity albumStayEntity = new AdStayEntity(urlStander.getId(), adcontext.sourceName);
                    albumStaybundle.putParcelable(AdStayTracker.EXTRA_KEY, albumStayEntity);
                }
                AlbumDetailFragment.startAlbumDetail(context, albumObject.optInt("id"),
                        adcontext.pagePath, albumAutoStart, albumStaybundle);
                break;
            case "AppSinger":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject singerObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(singerObject, "singerId", "singerName")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                Bundle staybundle = null;
                if (isSplashOrWindow(adcontext)) {
                    staybundle = new Bundle();
                    AdStayEntity stayEntity = new AdStayEntity(urlStander.getId(), adcontext.sourceName);
                    staybundle.putParcelable(AdStayTracker.EXTRA_KEY, stayEntity);
                }
                // The singer page receives both id and name from the payload, and its identifier
                // is the page path with a singer suffix appended.
                SingerDetailFragment.launchWithSearch(context, singerObject.optInt("singerId"),
                        singerObject.optString("singerName"), adcontext.pagePath + "/歌手", staybundle);
                break;
            // No payload is read, so the URL and key checks are skipped; only the optional stay
            // bundle depends on the source.
            case "AppSkin":
                Bundle skinStaybundle = null;
                if (isSplashOrWindow(adcontext)) {
                    skinStaybundle = new Bundle();
                    AdStayEntity stayEntity = new AdStayEntity(urlStander.getId(), adcontext.sourceName);
                    skinStaybundle.putParcelable(AdStayTracker.EXTRA_KEY, stayEntity);
                }
                NavigationUtils.startSkinFragmentWithArgs(context, 1066, 2, skinStaybundle);
                break;
            case "AppAudioEffect":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject eqEffectObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(eqEffectObject, "eqJumpType")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                EqNavigator.openEffectPage(context, eqEffectObject.optInt("eqJumpType"));
                break;
            case "AppAudioEffectDetail":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject eqEffectDetailObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(eqEffectDetailObject, "effectId", "effectType")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                EqNavigator.openEffectDetail(context, eqEffectDetailObject);
                break;
            case "AppKuqunHome":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject kuqunHomeObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                // tabId is not checked, so a missing value reaches openKuqun as 0. A host that is
                // not an AbsBaseActivity only gets a toast, and the branch still returns true.
                int jumpToTabId = kuqunHomeObject.optInt("tabId");
                if (context.getActivity() instanceof AbsBaseActivity) {
                    AdJumpHelper.openKuqun((AbsBaseActivity) context.getActivity(), jumpToTabId, -1, adcontext.pagePath + "/酷群/首页");
                } else {
                    ToastUtils.show(context.getHostContext(), "此页面类型不支持跳转语音直播页！");
                }
                break;
            case "AppKuqunChat":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject kuqunChatObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(kuqunChatObject, "kuqunId")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                int kuqunId = kuqunChatObject.optInt("kuqunId");
                if (context.getActivity() instanceof AbsBaseActivity) {
                    // Unlike the home branch, which passes the payload's tab and -1, this passes a
                    // fixed tab value and the chat's kuqunId.
                    AdJumpHelper.openKuqun((AbsBaseActivity) context.getActivity(), 2, kuqunId, adcontext.pagePath + "/酷群/详情页");
                } else {
                    ToastUtils.show(context.getHostContext(), "此页面类型不支持跳转语音直播页！");
                }
                break;
            case "AppRadioHome":
                // Here the bundle is always created and the stay entity is added to it, so the
                // router always gets the page-path identifier even for non-splash sources.
                Bundle audioradioHomeBundle = new Bundle();
                audioradioHomeBundle.putString("key_identifier", adcontext.pagePath);
                audioradioHomeBundle.putBoolean("key_use_identifier_source", false);
                if (isSplashOrWindow(adcontext)) {
                    AdStayEntity stayEntity = new AdStayEntity(urlStander.getId(), adcontext.sourceName);
                    audioradioHomeBundle.putParcelable(AdStayTracker.EXTRA_KEY, stayEntity);
                }
                AudioBookRouter.openAudioBookHomeWithBundle(audioradioHomeBundle);
                break;
            case "AppRadioDetail":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                // No key is checked; the whole payload object goes to the router, which reads it
                // itself.
                JSONObject radioDetailObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                Bundle bundle = new Bundle();
                if (isSplashOrWindow(adcontext)) {
                    AdStayEntity stayEntity = new AdStayEntity(urlStander.getId(), adcontext.sourceName);
                    bundle.putParcelable(AdStayTracker.EXTRA_KEY, stayEntity);
                }
                bundle.putString("key_identifier", adcontext.pagePath + "/有声电台/详情页");
                bundle.putBoolean("key_use_identifier_source", false);
                AudioBookRouter.openRadioDetailWithSourceAndBundle(context, radioDetailObject, false, bundle);
                break;
            case "AppRadioCategory":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                // Same shape as the detail branch: an always-present bundle with its own
                // identifier suffix, plus the stay entity only for splash or window.
                JSONObject radioCategoryObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                Bundle categoryBundle = new Bundle();
                if (isSplashOrWindow(adcontext)) {
                    AdStayEntity stayEntity = new AdStayEntity(urlStander.getId(), adcontext.sourceName);
                    categoryBundle.putParcelable(AdStayTracker.EXTRA_KEY, stayEntity);
                }
                categoryBundle.putString("key_identifier", adcontext.pagePath + "/有声电台/分类页");
                categoryBundle.putBoolean("key_use_identifier_source", false);
                AudioBookRouter.openRadioCategoryWithBundle(context, radioCategoryObject, categoryBundle);
                break;
            case "PlaySong":
                JSONObject songObject;
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                songObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(songObject, "songName", "hashValue")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                if (context.getActivity() instanceof AbsBaseActivity) {
                    // autoPause is true only when the page path equals the splash resource path
                    // exactly. Any other path plays without it.
                    boolean autoPause = "/资源位/启动闪屏".equals(adcontext.pagePath);
                    playSong(context, songObject, adcontext.pagePath, autoPause);
                } else {
                    ToastUtils.show(context.getHostContext(), "此页面类型不支持跳转到播放页播放歌曲");
                    // Playback needs an AbsBaseActivity host, so any other host gets a toast and
                    // the jump reports failure.
                    return false;
                }
                break;
            case "EmbededPage":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject webJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(webJson, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                // The click is reported before navigating. For AdMaster URLs, each __IMEI__
                // placeholder is replaced with the MD5 of the upper-cased IMEI; other URLs are
                // sent as given. The Browser branch repeats this block.
                if (AdUnifiedUrlParser.hasAllKeys(webJson, "clickTrack")) {
                    String clickTrack = webJson.optString("clickTrack");
                    String validClickTrack = AdMasterUrlChecker.getInstance().isAdMasterUrl(clickTrack)
                            ? clickTrack.replace("__IMEI__", Md5Utils.md5(DisplayUtils.getImei(KGApplication.getContext()).toUpperCase()))
                            : clickTrack;
                    AdvertiseUtils.send(validClickTrack);
                }
                Bundle webFragBundle = new Bundle();
                webFragBundle.putString("key_identifier", adcontext.pagePath + "/H5");
                webFragBundle.putBoolean("key_use_identifier_source", false);
                // isPlayBar defaults to 1, so a missing key keeps the playing bar; any other
                // explicit value removes it.
                boolean hasPlayingBar = webJson.optInt("isPlayBar", 1) == 1;
                webFragBundle.putBoolean("felxo_fragment_has_playing_bar", hasPlayingBar);
                // extra_splash_id is added for splash only. The stay entity below is added for
                // splash and window alike, under its own key rather than AdStayTracker.EXTRA_KEY.
                if ("mobile_splash".equals(adcontext.sourceName)) {
                    webFragBundle.putInt("extra_splash_id", urlStander.getId());
                }
                if (isSplashOrWindow(adcontext)) {
                    AdStayEntity stayEntity = new AdStayEntity(urlStander.getId(), adcontext.sourceName);
                    webFragBundle.putParcelable("extra_ad_stay_entity", stayEntity);
                }
                // This local is true only when the payload's displayBar equals 0. A missing key
                // defaults to 1 and leaves the delay extra unset.
                boolean displayBar = webJson.optInt("displayBar", 1) == 0;
                if (displayBar) {
                    webFragBundle.putBoolean("extra_delay_dismiss_plarbar", true);
                }

                // The flag is raised before startActivity, so it stays true when the link starts.
                // If starting it throws (for example when nothing handles the URI), the catch
                // lowers it and opens the same web page as the else branch.
                if (!TextUtils.isEmpty(webJson.optString("deepLink"))) {
                    try {
                        deepLinkOpened = true;
                        Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse(webJson.optString("deepLink")));
                        deeplink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(deeplink);
                    } catch (Exception e) {
                        deepLinkOpened = false;
                        DebugLog.logError(e);
                        // The fallback reuses the bundle built above. Its URL is built from
                        // jumpUrl, the target id and the source name.
                        KGFelxoWebFragment.startWebPage(context, webJson.optString("title"),
                                AdUrlBuilder.buildUrl(webJson.optString("jumpUrl"), urlStander.getId(), adcontext.sourceName), webFragBundle);
                    }
                } else {
                    deepLinkOpened = false;
                    KGFelxoWebFragment.startWebPage(context, webJson.optString("title"),
                            AdUrlBuilder.buildUrl(webJson.optString("jumpUrl"), urlStander.getId(), adcontext.sourceName), webFragBundle);
                }

                break;
            case "PlayMV":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject PlayMvJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
                // Only mvHash is required; fileName, singerName and thumbnail reach the player as
                // whatever optString yields, possibly empty.
                if (!AdUnifiedUrlParser.hasAllKeys(PlayMvJson, "mvHash")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整 ，mv hash缺失");
                    return false;
                }
                Bundle staybundle1 = null;
                if (isSplashOrWindow(adcontext)) {
                    staybundle1 = new Bundle();
                    AdStayEntity entity = new AdStayEntity(urlStander.getId(), adcontext.sourceName);
                    staybundle1.putParcelable(AdStayTracker.EXTRA_KEY, entity);
                }
                MVPlaybackFragment.startPlayback(context, PlayMvJson.optString("fileName"), PlayMvJson.optString("singerName"),
                        PlayMvJson.optString("mvHash"), PlayMvJson.optString("thumbnail"), staybundle1);

                break;
            case "KanChang":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject kanchangJsonObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(kanchangJsonObject, "kanChangId")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整 ，看唱id缺失");
                    return false;
                }
                // Like PlaySong, this needs an AbsBaseActivity host and returns false otherwise.
                if (context.getActivity() instanceof AbsBaseActivity) {
                    int id = kanchangJsonObject.optInt("kanChangId");
                    openKanChang(context, id);
                } else {
                    ToastUtils.show(context.getHostContext(), "此页面类型不支持跳转到看唱页面");
                    return false;
                }
                break;
            case "Live":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject liveJsonObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(liveJsonObject, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                String jumpUrl = liveJsonObject.optString("jumpUrl");
                // The raw jumpUrl is first passed through AdJumpHelper.resolveUrl, and the
                // resolved form is opened with the context's source and clickTag.
                String resolvedJumpUrl = AdJumpHelper.resolveUrl(jumpUrl);
                AdJumpHelper.openLive(context.getHostContext(), context, resolvedJumpUrl, adcontext.source, adcontext.clickTag);
                break;
            case "SingLive":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject singLiveJsonObj = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(singLiveJsonObj, "id")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                // The room id is read as an int and passed as its decimal string, e.g. 1024
                // becomes "1024"; a non-numeric id becomes "0".
                int roomId = singLiveJsonObj.optInt("id");
                RoomEnterUtil.enterPcRoom(context.getHostContext(), String.valueOf(roomId), adcontext.source);
                break;

            case "ShortVideoPage":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject shortVideoPageJsonOb = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(shortVideoPageJsonOb, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                String opusUrl = shortVideoPageJsonOb.optString("jumpUrl");
                // The jumpUrl is itself parsed as JSON, and a source value is added when parsing
                // succeeds. A null result is still handed on. The navigator gets
                // FragmentLauncher's current fragment, not the context argument.
                JSONObject opusParseJson = AdJumpHelper.parseShortVideoJson(opusUrl);
                if (opusParseJson != null) {
                    try {
                        opusParseJson.put("source", Source.URI_BANNER.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LiveListNavigator.openOpusListFromJson(
                        com.zaltatro.common.base.FragmentLauncher.getCurrentFragment(), opusParseJson, 44);
                break;

            case "ShortVideoMusicCollection":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject shortMusicCollectionJsonOb = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(shortMusicCollectionJsonOb, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                String shortMusicCollectionStr = shortMusicCollectionJsonOb.optString("jumpUrl");
                JSONObject shortMusicCollectionJson = AdJumpHelper.parseShortVideoJson(shortMusicCollectionStr);
                // No source field is written into the JSON here; the source value and a fixed mode
                // number go as separate arguments.
                LiveListNavigator.playAudioFromJson(
                        com.zaltatro.common.base.FragmentLauncher.getCurrentFragment(),
                        shortMusicCollectionJson,
                        3,
                        Source.URI_BANNER.getValue());
                break;

            case "ShortVideoTopicCollection":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject videoTopicCollectionJsonOb = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(videoTopicCollectionJsonOb, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                String videoTopicCollectionStr = videoTopicCollectionJsonOb.optString("jumpUrl");
                JSONObject videoTopicCollectionJson = AdJumpHelper.parseShortVideoJson(videoTopicCollectionStr);
                // When parsing fails nothing is opened, yet the branch returns true. Otherwise
                // from and source are written into the nested params object, which may be null and
                // is then skipped, before the page is opened by its pageType.
                if (videoTopicCollectionJson != null) {
                    String pageType = videoTopicCollectionJson.optString("pageType");
                    JSONObject param = videoTopicCollectionJson.optJSONObject("params");
                    if (param != null) {
                        try {
                            param.put("from", 4);
                            param.put("source", Source.URI_BANNER.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LiveListNavigator.openKanchangVideo(context.getHostContext(), pageType, param);
                }
                break;

            case "ListenShortVideoTab":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject videoListenPageJsonOb = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(videoListenPageJsonOb, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数缺失");
                    return false;
                }
                String videoListenPageUrl = videoListenPageJsonOb.optString("jumpUrl");
                JSONObject videoListenPageJson = AdJumpHelper.parseShortVideoJson(videoListenPageUrl);
                // Same flow as the topic branch, but params are passed through unchanged.
                if (videoListenPageJson != null) {
                    String pageType = videoListenPageJson.optString("pageType");
                    JSONObject param = videoListenPageJson.optJSONObject("params");
                    LiveListNavigator.openKanchangVideo(context.getHostContext(), pageType, param);
                }
                break;

            case "VipCenter":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject vipJsonObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(vipJsonObject, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整 ，跳转链接缺失");
                    return false;
                }
                String vipUrl = vipJsonObject.optString("jumpUrl");
                // A non-empty URL opens the VIP page through openVipWithUrl; an empty one takes
                // the plain openVip entry with fixed arguments.
                if (!TextUtils.isEmpty(vipUrl)) {
                    MusicFeeDispatcher.openVipWithUrl(context.getHostContext(), 1, "", -1, false, vipUrl, "", adcontext.pagePath, "");
                } else {
                    MusicFeeDispatcher.openVip(context.getHostContext(), 1, 0, 0, adcontext.pagePath);
                }
                break;

            case "AppRankList":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject rankJsonObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(rankJsonObject, "id")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整 ，排行榜id缺失");
                    return false;
                }
                // title is optional here; only id was checked.
                RankingSongListFragment.start(context, rankJsonObject.optInt("id"),
                        rankJsonObject.optString("title"), adcontext.pagePath + "/排行榜");
                break;
            case "PlayFM":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject playFmJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(playFmJson, "id", "fmType")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整");
                    return false;
                }
                // id and fmType are copied into FmJumpParams. The music-fees delegate comes from
                // the host activity, so a host that is not an AbsBaseActivity makes the jump fail
                // with a toast.
                FmJumpParams params = new FmJumpParams(playFmJson.optInt("id"), playFmJson.optInt("fmType"));
                View parentView = parent;
                if (context.getActivity() instanceof AbsBaseActivity) {
                    AbsBaseActivity activityDelegate = AbsBaseActivity.class.cast(context.getActivity());
                    playFm(context, activityDelegate.getMusicFeesDelegate(), params, parentView, adcontext.pagePath + "/电台");
                } else {
                    ToastUtils.show(context.getHostContext(), "此页面类型不支持跳转到fm");
                    return false;
                }
                break;
            case "AppKugouAccount":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject kugouJsonObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(kugouJsonObject, "title", "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整 ，排行榜id缺失");
                    return false;
                }
                // Same rule as PlaySong's autoPause: true only for the exact splash page path. The
                // fourth argument to the page is always false.
                boolean autoDownload = "/资源位/启动闪屏".equals(adcontext.pagePath);
                FlowSpecialWebFragment.start(context,
                        kugouJsonObject.optString("title"),
                        kugouJsonObject.optString("jumpUrl"),
                        adcontext.pagePath + "/酷狗号",
                        false,
                        autoDownload);

                break;
            case "AppEnergyList":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject energyJsonObject = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(energyJsonObject, "singerId")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整");
                    return false;
                }
                // singerId is read as a long here, while AppSinger reads its singerId with optInt.
                SingerPageNavigator.openDiscoverySinger(context, energyJsonObject.optLong("singerId"));
                break;

            case "SongComment":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject commentJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(commentJson, "singerSong", "songHash", "mixsongid")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整");
                    return false;
                }
                String songName = commentJson.optString("singerSong");
                KGSong comMusic = new KGSong(adcontext.pagePath + "/单曲");
                comMusic.setHash(commentJson.optString("songHash"));
                comMusic.setAlbumAudioId(commentJson.optLong("mixsongid"));
                comMusic.setSongName(songName);
                comMusic.setType(1);
                // Both flags map 1 to true and anything else, including a missing key, to false.
                // The comment page receives them with a fixed source label, whatever the click's
                // real source.
                boolean autoPause = commentJson.optInt("auto", 0) == 1 ? true : false;
                boolean auto = commentJson.optInt("isNewSong", 0) == 1 ? true : false;
                String source = "闪屏";
                NavigationUtils.openAlbumComments(context, songName, commentJson.optLong("mixsongid"), commentJson.optString("songHash"), source, autoPause, auto);
                break;
            case "AIRadioDetail":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                // There is no key check and no stay entity here, unlike the other radio branches;
                // the payload goes to the router whole.
                JSONObject aiRadioJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
                Bundle aiRadioBundle = new Bundle();
                aiRadioBundle.putString("key_identifier", adcontext.pagePath + "/AI电台/详情页");
                aiRadioBundle.putBoolean("key_use_identifier_source", false);
                AudioBookRouter.openAiRadio(context, aiRadioJson, aiRadioBundle);

                break;
            case "Browser":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject browserJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
                if (!AdUnifiedUrlParser.hasAllKeys(browserJson, "jumpUrl")) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "参数不完整");
                    return false;
                }
                if (AdUnifiedUrlParser.hasAllKeys(browserJson, "clickTrack")) {
                    String clickTrack = browserJson.optString("clickTrack");
                    String validClickTrack = AdMasterUrlChecker.getInstance().isAdMasterUrl(clickTrack)
                            ? clickTrack.replace("__IMEI__", Md5Utils.md5(DisplayUtils.getImei(KGApplication.getContext()).toUpperCase()))
                            : clickTrack;
                    AdvertiseUtils.send(validClickTrack);
                }
                // The link is handed to DisplayUtils.openDownloadUrl with the host context instead
                // of an in-app web page.
                DisplayUtils.openDownloadUrl(context.getHostContext(),
                        browserJson.optString("jumpUrl"));
                break;
            case "NewSongOrder":
                // This and GameSquare need no payload. GameSquare launches through
                // FragmentLauncher with an empty Bundle and does not use the context fragment.
                NavigationUtils.openNewSongOrderFragment(context);
                break;
            case "GameSquare":
                FragmentLauncher.launch(MgrFragment.class, new Bundle());
                break;
            case "Applets":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject appletsJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
                String appletsId = appletsJson.optString("id");
                String appletsPath = appletsJson.optString("path");
                // The jump fails with a toast and false when id is empty or when
                // isAndroidMarshmallowOrLater reports false; path may be empty.
                if (TextUtils.isEmpty(appletsId) || !MineMiniAppUtils.getInstance().isAndroidMarshmallowOrLater()) {
                    ToastUtils.show(context.getHostContext(), "参数错误");
                    return false;
                }
                String sceneCode = "";
                // A String switch needs a non-null sourceName, or it throws NullPointerException.
                // Splash and window each get their own scene code, and other sources pass an empty
                // one.
                switch (adcontext.sourceName) {
                    case "mobile_splash":
                        sceneCode = "13";
                        break;
                    case "mobile_window":
                        sceneCode = "7";
                        break;
                    default:
                        break;
                }
                // The path is URI-encoded first, so characters such as ? and & reach the launcher
                // as %3F and %26.
                MiniAppLauncher.openLocalApp(context, false, appletsId, Uri.encode(appletsPath), 0, sceneCode);
                break;
            case "WXApplets":
                if (!AdUnifiedUrlParser.isUnifiedUrlValid(urlStander)) {
                    DebugLog.logDebug("AdUnifiedJumperBase", "跳转链接为空");
                    return false;
                }
                JSONObject wxAppletsJson = AdUnifiedUrlParser.parseJumpJson(urlStander);
                String wxAppletsId = wxAppletsJson.optString("id");
                String wxAppletsPath = wxAppletsJson.optString("path");
                int type = wxAppletsJson.optInt("type");
                // Types 1 and 2 map to themselves. Any other value, including a missing type read
                // as 0, maps to 0, e.g. type 3 gives 0. Neither id nor path is checked.
                int miniProgramType = 0;
                if (type == 1) {
                    miniProgramType = 1;
                } else if (type == 2) {
                    miniProgramType = 2;
                }
                WeChatShareHelper weChatShareHelper = new WeChatShareHelper();
                // Without WeChat the result is an error toast and false. A launch exception is
                // only logged, and the branch still returns true.
                if (weChatShareHelper.isWxInstalled()) {
                    try {
                        weChatShareHelper.launchMiniProgramWithType(wxAppletsId, wxAppletsPath, miniProgramType);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                } else {
                    ToastUtils.showError(context.getHostContext(), "请安装微信客户端");
                    return false;
                }
                break;
            default:
                // Unknown jump types land here and return false without logging.
                return false;
        }
        return true;
    }

    private static void openKanChang(AbsFrameworkFragment context, int kanChangId) {
    }

    /**
     * Builds one KGSong from the payload, starts it at once, stores pendingPlayTask to replay it
     * with the same Initiator, then shows the player. The song's source path is the identifier
     * plus a single-song segment and the name, so the path depends on the caller's page path.
     */
    private static void playSong(AbsFrameworkFragment context, JSONObject object, String identifier, boolean autoPause) {
        final String songName = object.optString("songName");
        final Initiator initiator = Initiator.create(2097152L);
        final AbsFrameworkFragment fragment = context;
        final KGSong song = new KGSong(identifier + "/单曲/" + songName);
        song.setHash(object.optString("hashValue"));
        song.setSongName(songName);
        song.setType(1);
        if (!TextUtils.isEmpty(object.optString("duration"))) {
            // duration comes in seconds and is stored in milliseconds, e.g. "215" becomes 215000.
            // An absent or empty value leaves the song's default.
            song.setDuration(object.optLong("duration") * 1000);
        }

        long albumAudioId = object.optLong("album_audio_id");
        // Only a positive album_audio_id is applied; a missing key reads as 0 and is skipped.
        if (albumAudioId > 0) {
            song.setAlbumAudioId(albumAudioId);
        }

        // 音乐包设置
        try {
            // A failure while applying the three privilege levels is only logged, so playback
            // continues with whatever privileges the song already had.
            song.setPrivileges(object.optInt("privilege"), object.optInt("320privilege"), object.optInt("sqprivilege"));
            if (DebugLog.enabled) {
                DebugLog.logVerbose("inflateKGSong", "privilege:" + song.getPrivilege());
            }
        } catch (Exception ex) {
            if (DebugLog.enabled) {
                DebugLog.logDebug("inflateKGSong", Log.getStackTraceString(ex));
            }
        }

        // The fees delegate is looked up here and again inside the task, so the replay uses
        // whichever delegate is current when it runs.
        PlaybackServiceUtil.playSongs(KGApplication.getContext(), new KGSong[]{song}, 0, -3,
                initiator, getMusicFeesDelegate3(context));

        // This is assigned after the first playSongs call, and the task sets the field back to
        // null after its replay. A later onQueueReloaded then finds nothing to run.
        pendingPlayTask = new Runnable() {

            @Override
            public void run() {
                PlaybackServiceUtil.playSongs(KGApplication.getContext(), new KGSong[]{song}, 0, -3,
                        initiator, getMusicFeesDelegate3(fragment));
                pendingPlayTask = null;
            }
        };

        // The player is shown last, so the pending task already exists by the time the player page
        // opens.
        context.showPlayerFragment(false);
    }

    /** The player's queue has reloaded: the play left waiting for it runs now. */
    public static void onQueueReloaded() {
        // The field is read once into a local, so the null check and execute see the same task
        // even if the field is cleared in between.
        Runnable task = pendingPlayTask;
        if (task != null) {
            BackgroundExecutor.getInstance().execute(task);
        }
    }

    /**
     * Cancels only when a task is set, then clears the field so a later queue reload does not run
     * it.
     */
    public static void cancelPendingPlay() {
        if (pendingPlayTask != null) {
            BackgroundExecutor.getInstance().cancel(pendingPlayTask);
            pendingPlayTask = null;
        }
    }

    /**
     * Prefers the music-fees delegate of the activity held by MediaActivity.instance. Otherwise it
     * uses the fragment's activity when that is an AbsBaseActivity, and returns null when neither
     * applies or fragment is null.
     */
    private static MusicFeesListener getMusicFeesDelegate3(AbsFrameworkFragment fragment) {
        MusicFeesListener listener = null;
        if (com.zaltatro.android.app.MediaActivity.instance != null && com.zaltatro.android.app.MediaActivity.instance.get() != null) {
            listener = com.zaltatro.android.app.MediaActivity.instance
                    .get().getMusicFeesDelegate();
        } else if (fragment != null) {
            if (fragment.getActivity() instanceof AbsBaseActivity) {
                AbsBaseActivity activity = AbsBaseActivity.class.cast(fragment.getActivity());
                listener = activity.getMusicFeesDelegate();
            }
        }
        return listener;
    }

    /**
     * Starts a RadioSongLoader for the FM id and type. When it reports songs, the callback makes
     * sure the Channel has a name, then plays the channel and its songs with an Initiator built
     * from the fragment's page key and path.
     */
    private static void playFm(final AbsFrameworkFragment context, final MusicFeesListener musicFees, final FmJumpParams params, View parent, String identifier) {
        final String url = identifier;
        RadioSongLoader loader = new RadioSongLoader(context, new RadioSongCallback() {

            @Override
            public void onGetRadioSongDataComplete(KGSong[] songs, int chooseFmId, int chooseFmType, Channel channel) {
                // A null channel is replaced by one built from the chosen id and type. Any channel
                // still missing a name takes the name of the first fetchFmList entry, and stays
                // unnamed if that fetch fails or returns no items.
                if (channel == null || TextUtils.isEmpty(channel.getChannelName())) {
                    if (channel == null) {
                        channel = new Channel();
                        channel.setCategoryId(chooseFmId);
                        channel.setSourceType(chooseFmType);
                    }
                    FmListLoader fmload = new FmListLoader(context.getActivity());
                    // fetchFmList returns its result directly, so the callback waits for it before
                    // playing anything.
                    FmListResult result = fmload.fetchFmList(chooseFmId, chooseFmType);
                    if (result != null && result.isSuccess() && result.items.size() > 0) {
                        channel.setChannelName(result.items.get(0).fmName);
                    }
                }
                // The page path gets a ",90" suffix before it goes into the Initiator used for
                // both play calls below.
                Initiator initiator = Initiator.create(context.getPageKey()).withPagePath(
                        context.getPagePath() + ",90");
                // The channel is handed to the player before the songs, which start from index 0
                // with the chosen FM id.
                PlaybackServiceUtil.playChannel(channel, initiator);
                PlaybackServiceUtil.playRadioSongs(context.getHostContext(), songs, 0, chooseFmId, -4, initiator, musicFees);
            }
        }, url);
        // The identifier is given to the loader twice, through its constructor and through setUrl,
        // before load starts with the FM id and type.
        loader.setUrl(url);
        loader.load(parent, params.fmId, params.fmType, 5);
    }

    /**
     * Runs sendSplashClickBiDirect on BackgroundExecutor instead of the calling thread, so
     * deepLinkOpened is read when the task runs, not when this method is called.
     */
    protected static void sendSplashClickDelayed(final AdJumpTarget urlStander, final SplashAd ad) {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                sendSplashClickBiDirect(urlStander, ad);
            }
        });
    }

    /**
     * A null ad stops the report with only a log line. urlStander may be null; then sn stays
     * empty.
     */
    protected static void sendSplashClickBiDirect(AdJumpTarget urlStander, SplashAd ad) {
        if (ad == null) {
            if (DebugLog.enabled) {
                DebugLog.logInfo("AdUnifiedJumperBase", "sendSplashClickBiDirect fail~! because splash null");
            }
            return;
        }

        long startTime = System.currentTimeMillis();

        String sn = "";

        // sn is set only for EmbededPage targets, to DeepLink or H5 depending on the shared flag.
        // For every other jump type it stays empty.
        if (urlStander != null && !TextUtils.isEmpty(urlStander.getJumpType()) && "EmbededPage".equals(urlStander.getJumpType())) {
            sn = deepLinkOpened ? "DeepLink" : "H5";
        }
        String fs = "";
        // fs separates splashes that carry a voice from those that do not, based on whether
        // getVoice is empty.
        if (TextUtils.isEmpty(ad.getVoice())) {
            fs = "普通闪屏";
        } else {
            fs = "语音闪屏";
        }

        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.SPLASH_CLICK).setSn(sn).setSvar1(String.valueOf(ad.getId())).setFs(fs);
        // The recorded screen size and click position from ClickEventRecorder go out with the
        // current screen width and height as strings.
        task.setIvar1(ClickEventRecorder.getInstance().getScreenSize()).setIvarr2(String.valueOf(DisplayUtils.getScreenWidth())).setIvar3(ClickEventRecorder.getInstance().getClickPosition()).setIvar4(String.valueOf(DisplayUtils.getScreenHeight()));

        StatisticsReporter.report(task);

        // The elapsed time covers building and reporting the task, and is only logged when debug
        // logging is on.
        long endTime = System.currentTimeMillis();
        if (DebugLog.enabled) {
            DebugLog.logVerbose("perfTest", String.format(Locale.CHINA, "para time cost:%d", endTime - startTime));
        }
    }

    /**
     * Mutable holder for the FM id and type read in dispatchJump. The no-argument constructor
     * leaves both at 0.
     */
    public static class FmJumpParams {

        public int fmId;
        public int fmType;

        public FmJumpParams() {
        }

        public FmJumpParams(int id, int type) {
            fmId = id;
            fmType = type;
        }
    }
}
