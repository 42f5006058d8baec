/*
 * Static helpers that serve the mini-app host. They read the running app's route and game id from
 * the session held by MiniAppManager, and many of them fall back to a default, a direct callback
 * or nothing when there is no valid session or a game is running. Per-user, per-app flags live in
 * preferences and preview settings live in a key-value store, both keyed by the app's pid. Other
 * helpers send typed messages to mini-app processes, join chunked music responses in a shared
 * static map, check and download the JS SDK, and build share bundles and home-screen shortcuts.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.api.media.CollectApi;
import com.zaltatro.android.app.miniapp.api.media.MusicApi;
import com.zaltatro.android.app.miniapp.engine.download.JsSdkDownloader;
import com.zaltatro.android.app.miniapp.engine.download.JsSdkResultEntity;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppPackageApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.event.MiniAppPidMessageSender;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.musiclib.MusicDetailResponse;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.musiclib.MusicSheetListResponse;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.splash.shortcut.ShortcutHandler;
import com.zaltatro.android.app.miniapp.route.MiniAppRouteUtils;
import com.zaltatro.android.app.miniapp.route.MiniAppShortCutEntity;
import com.zaltatro.android.app.miniapp.route.JsSdkEntity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.discovery.dailybills.LoginCallbackManager;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.PrefsManager;
import com.zaltatro.common.utils.StorageUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MiniAppUtil{
  public static String lastUrl;
  /** The mini app the player process last showed, and whether it was a game: a new app's start resets the player. */
  public static String lastPid;
  public static boolean lastIsGame;
  public static boolean enabled = true;

  private static boolean jsSdkUpdating = false;

  /**
   * Music responses still waiting for their final chunk, as message type to (chunk index to song
   * list). Only one assembly exists per message type at a time, and handleMusicResponse removes
   * the entry when a finishing chunk or an error arrives.
   */
  private static HashMap<Integer, LinkedHashMap<Integer, ArrayList<Object>>> pendingResponses = new HashMap<>();

  /**
   * Allows any non-empty URL when no session is valid, when a game is running, or when the current
   * route lists no hosts; only a non-game session with a host list actually filters. An empty or
   * null URL is always rejected.
   */
  public static boolean isUrlInWhiteList(String url) {
    if (DebugLog.isDebug) {
      DebugLog.info("kg_url_miniapp", "isInWhiteList url=" + url);
    }
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    if (MiniAppManager.getInstance().hasValidSession()
        && MiniAppManager.getInstance().getAppSession().getState().getGameId() == 0) {
      if (url.startsWith("content://") || url.startsWith("file://")) {
        return true;
      }
      List<String> host = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute().getWhiteListHost();
      if (host != null && host.size() > 0) {
        // The URL's host is taken once, lowercased. The loop stops at the first listed domain that
        // matches, so i equals the list size only when no entry matched.
        String urlHost = hostOf(url);
        int i = 0;
        while (i < host.size()) {
          String domain = host.get(i);
          Pattern p = null;
          // 含*.且长度超过2时，按子域名正则匹配
          if (domain.contains("*.") && domain.length() > 2) {
            p = Pattern.compile("((http|https)://)(([a-zA-z0-9-]+\\.){0,})(" + Pattern.quote(domain.substring(2)) + ").*");
            if (p.matcher(url).matches() && isHostWithin(urlHost, hostOf(domain.substring(2)))) {
              break;
            }
          } else if (isHostWithin(urlHost, hostOf(domain))) {
            break;
          }
          i++;
        }
        if (i == host.size()) {
          if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", String.format("url不在白名单内，请检查参数 url: %s", url));
          }
          return false;
        } else {
          return true;
        }
      }
    }
    return true;
  }

  private static String hostOf(String value) {
    if (TextUtils.isEmpty(value)) {
      return null;
    }
    String host = value.contains("://") ? Uri.parse(value).getHost() : Uri.parse("http://" + value).getHost();
    return TextUtils.isEmpty(host) ? null : host.toLowerCase(Locale.US);
  }

  /**
   * A null on either side never matches, so an entry or URL without a parsable host allows
   * nothing.
   */
  private static boolean isHostWithin(String urlHost, String domainHost) {
    if (urlHost == null || domainHost == null) {
      return false;
    }
    return urlHost.equals(domainHost) || urlHost.endsWith("." + domainHost);
  }

  //外链
  public static boolean isOuterUrlMiniApp(){
    // True only with a valid session whose current route exists, is not a game (game id 0) and is
    // flagged as an outer URL.
    boolean result = false;
    if(MiniAppManager.getInstance().hasValidSession()){
      MiniAppState appState = MiniAppManager.getInstance().getAppSession().getState();
      AppRouteEntity routeEntity = appState.getCurrentRoute();
      if(routeEntity != null && appState.getGameId() == 0 && routeEntity.isOuterUrl()){
        result = true;
      }
    }
    return result;
  }

  public static AppRouteEntity getCurrentRouteEntity() {
    if (MiniAppManager.getInstance().hasValidSession()) {
      return MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
    }
    return null;
  }

  /**
   * Compares the first three dot-separated numbers with the fixed local version "1.0.7", field by
   * field from the left. Example: "1.1.0" gives 1 = 1, then 1 > 0, so true; "1.0.7" is equal in
   * all three fields and gives false. Null or empty input gives false, fewer than three parts
   * gives true, and parts after the third are ignored. A non-numeric part makes Integer.parseInt
   * throw NumberFormatException.
   */
  public static boolean isSdkVersionHigher(String sdkVersion) {
    if (!TextUtils.isEmpty(sdkVersion)) {
      String[] split = sdkVersion.split("\\.");
      if (split.length < 3) {
        return true;
      }
      String sdkVision = "1.0.7";
      String[] localSplit = sdkVision.split("\\.");
      if (DebugLog.isDebug) {
        DebugLog.info("MiniCommonUtil", "sdkVersion = " + sdkVersion+", localSplit = "+sdkVision);
      }
      for (int i = 0; i < 3; i++) {
        if (Integer.parseInt(split[i]) > Integer.parseInt(localSplit[i])) {
          return true;
        }
        if (Integer.parseInt(split[i]) < Integer.parseInt(localSplit[i])) {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Reads the route, game id, players, version and mute flag from the session state. It calls
   * getAppSession without checking hasValidSession, so a session must exist.
   */
  public static void refreshAppState(Context context, MiniAppCallback callback) {
    MiniAppState appState = MiniAppManager.getInstance().getAppSession().getState();
    appState.getCurrentRoute();
    appState.getGameId();
    appState.getPlayers();
    appState.getVersion();
    appState.isMuteVoice();
  }

  public static void showSdkUpdateTip() {
    if (DebugLog.isDebug) {
      DebugLog.info("kg_miniapp", "showSDKUpdateDialog");
    }
    // The toast uses the application context, so it can be shown without an activity.
    ToastUtils.show(KGCommonApplication.getContext(), "请更新到悦听最新版本后可使用");
  }

  /**
   * Nothing is shown for a null context. Codes 40101 and 40102 each pick a fixed message; any
   * other code shows the same dialog with an empty message.
   */
  public static void showErrorDialog(Context context, int code) {
    if (DebugLog.isDebug) {
      DebugLog.info("kg_miniapp", "showErrorDialog");
    }
    if (context != null) {
      String msg = "";
      if (code == 40101) {
        msg = "抱歉，该小程序已被下架";
      } else if (code == 40102) {
        msg = "抱歉，该小程序已被作者删除";
      }
      MessageDialog messageDialog = new MessageDialog(context);
      messageDialog.setIcon(false, R.drawable.d1);
      messageDialog.setMessage(msg);
      messageDialog.setTitleVisible(false);
      messageDialog.setPositiveHint("知道了");
      messageDialog.setButtonMode(1);
      messageDialog.show();
    }
  }

  /**
   * Does nothing without a valid session or for an outer-URL app. A running game (game id above 0)
   * sends a different message type from an ordinary mini app.
   */
  public static void sendMiniAppStatusMsg() {
    if (MiniAppManager.getInstance().hasValidSession() != true) {
      return;
    }
    if (MiniAppUtil.isOuterUrlMiniApp()) {
      return;
    }
    MessageBuilder builder;
    if (MiniAppManager.getInstance().getAppSession().getState().getGameId() > 0) {
      builder = MessageBuilder.create(130018);
    } else {
      builder = MessageBuilder.create(130006);
    }
    MiniAppMessageSender.send(builder.build());
  }


  /**
   * Either extra may be missing, in which case null is passed to the builder for that field.
   */
  public static void openVipFromIntent(Context context, Intent intent) {
    String collectionHash = intent.getStringExtra("params_report_hash");
    String collectionId = intent.getStringExtra("params_report_globalCollectionId");
    VipJumpUtils
        .create()
        .setVipType(1)
        .setPayMode(1)
        .setSourceId(206902)
        .setHash(collectionHash)
        .setGlobalCollectionId(collectionId)
        .jump(context);
  }

  /**
   * Logged-out users only get a login tip. For a logged-in user, a URL in the bundle wins over an
   * album id; with neither, or with no bundle, nothing opens.
   */
  public static void handlePayAlbumIntent(Context context, Intent intent) {
    if (UserPrefs.isLoggedIn()) {
      Bundle bundle = intent.getBundleExtra("pay_album_params");
      if (bundle != null) {
        String url = bundle.getString("pay_album_params_url");
        String albumId = bundle.getString("pay_album_params_albumid");
        String channelId = bundle.getString("pay_album_params_track_name");

        // A missing channel id is replaced by an empty string before it reaches the web starter.
        if (TextUtils.isEmpty(channelId)) {
          channelId = "";
        }

        if (!TextUtils.isEmpty(url)) {
          KugouWebUtils.startWebActivity(context, channelId, url,
              "flexo_web_source_pay_album");
        } else {
          if (!TextUtils.isEmpty(albumId)) {
            startAlbumPayWeb(context, albumId);
          }
        }
      }
    } else {
      DialogUtils.showLoginTip(context, "付费");
    }
  }

  /**
   * Returns false and opens nothing when offline or when the album id is empty. The URL appends
   * its query to the configured base: base "B" with app id 7 and album "123" gives
   * "B?appid=7&album_id=123", so a base that already holds a "?" would get a second one.
   */
  private static boolean startAlbumPayWeb(Context context, String albumId) {
    if (!MusicStoreUtils.isNetworkAvailable(context)) {
      return false;
    }

    if (TextUtils.isEmpty(albumId)) {
      return false;
    }

    String baseUrl = ConfigManager.getInstance().getString(AppConstants.PAY_ALBUM_WEB_URL);
    long version = DisplayUtils.getAppId();
    Intent intent = new Intent(context, KGFlexoWebActivity.class);
    Bundle bundle = new Bundle();
    // These flags set up the web page: no title menu or playing bar, a fully transparent page, no
    // left-edge swipe and a hidden progress bar.
    bundle.putBoolean("felxo_fragment_has_title_menu", false);
    bundle.putBoolean("felxo_fragment_has_playing_bar", false);
    bundle.putBoolean("extra_full_page_transparent", true);
    bundle.putBoolean("extra_full_page_transparent_ignore_navigation", true);
    bundle.putBoolean("edge_left_swipe", false);
    bundle.putBoolean("no_enter_exit_animation", false);
    bundle.putBoolean("kg_felxo_web_fragment_hide_progressbar", true);
    bundle.putBoolean("sendDestoryMsg", true);
    String url = baseUrl + "?appid=" + version + "&album_id=" + albumId;

    bundle.putString("web_url", url);
    bundle.putString("source", "flexo_web_source_pay_album");
    intent.putExtras(bundle);
    context.startActivity(intent);

    return true;
  }

  /**
   * Only an ordinary mini app (game id 0 or less) whose "MusicPlayer_on" API is a MusicApi does
   * the copy. Otherwise a non-null callback gets null at once, so the caller hears back either
   * way.
   */
  public static void copyPlayList2(MusicApi.CopyCallback callback) {
    if (MiniAppManager.getInstance().hasValidSession()
        && MiniAppManager.getInstance().getAppSession().getState().getGameId() <= 0) {
      IApi api = MiniAppManager.getInstance().getApisManager()
          .getApi("MusicPlayer_on");
      if (api instanceof MusicApi) {
        ((MusicApi) api).copyPlayList(callback);
        return;
      }
    }
    if (callback != null) {
      callback.onListReady(null);
    }
  }

  /**
   * Uses the same gate as copyPlayList2. When the dialog can't be shown, the runnable runs
   * straight away, so the caller's follow-up step still happens.
   */
  public static void showMusicCopyDialog(ArrayList<KGMusicWrapper> lists, Runnable runnable) {
    if (MiniAppManager.getInstance().hasValidSession()
        && MiniAppManager.getInstance().getAppSession().getState().getGameId() <= 0) {
      IApi api = MiniAppManager.getInstance().getApisManager()
          .getApi("MusicPlayer_on");
      if (api instanceof MusicApi) {
        ((MusicApi) api).showCopyDialog(lists, runnable);
        return;
      }
    }
    if (runnable != null) {
      runnable.run();
    }
  }

  /**
   * Activity classes registered by index for reopenMiniApp. The map is created lazily on first
   * registration, and a later class for the same index replaces the earlier one.
   */
  private static HashMap<Integer, Class> activityClassMap;

  @SuppressLint("UseSparseArrays")
  public static void registerActivityClass(int index, Class<?> cls) {
    if (activityClassMap == null) {
      activityClassMap = new HashMap<>();
    }
    activityClassMap.put(index, cls);
  }

  /**
   * Starts the registered class only while MiniAppProcessManager reports its process alive. An
   * unknown index, no registrations or a dead process open nothing, and any exception from
   * starting the activity is printed and swallowed.
   */
  public static void reopenMiniApp(Context context, int index) {
    if (DebugLog.isDebug) {
      DebugLog.info("kg_miniapp", "reOpenMiniApp");
    }
    if (activityClassMap != null) {
      Class cls = activityClassMap.get(index);
      if (cls != null) {
        try {
          Intent intent = new Intent(context, cls);
          String clsName = cls.getName();
          if (MiniAppProcessManager.isAlive(clsName)) {
            context.startActivity(intent);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Keys combine the pid and the current user id, e.g. "sp_collect_42_1001" for pid 42 and user
   * 1001, so each account keeps its own value. An empty pid writes nothing, and the getters then
   * return false or 0.
   */
  public static void setCollectFlag(String pid, boolean isCollect) {
    if (!TextUtils.isEmpty(pid)) {
      PrefsManager.getInstance("sp_switch_name_").putBoolean(
          "sp_collect_" + pid + "_" + UserPrefs.getUserId(),
          isCollect);
    }
  }

  public static boolean getCollectFlag(String pid) {
    if (!TextUtils.isEmpty(pid)) {
      return PrefsManager.getInstance("sp_switch_name_").getBoolean(
          "sp_collect_" + pid + "_" + UserPrefs.getUserId(),
          false);
    }
    return false;
  }

  /**
   * Count keys use the "sp_collect_count_" prefix, apart from the flag keys, which read
   * "sp_collect_<pid>_".
   */
  public static void setCollectCount(String pid, int collectCount) {
    if (!TextUtils.isEmpty(pid)) {
      PrefsManager.getInstance("sp_switch_name_").putInt(
          "sp_collect_count_" + pid + "_" + UserPrefs.getUserId(),
          collectCount);
    }
  }

  public static int getCollectCount(String pid) {
    if (!TextUtils.isEmpty(pid)) {
      return PrefsManager.getInstance("sp_switch_name_").getInt(
          "sp_collect_count_" + pid + "_" + UserPrefs.getUserId(),
          0);
    }
    return 0;
  }

  /**
   * Copy flags follow the same pid-and-user key scheme under the "sp_copy_" prefix.
   */
  public static void setCopyFlag(String pid, boolean isCopy) {
    if (!TextUtils.isEmpty(pid)) {
      PrefsManager.getInstance("sp_switch_name_").putBoolean(
          "sp_copy_" + pid + "_" + UserPrefs.getUserId(),
          isCopy);
    }
  }

  public static boolean getCopyFlag(String pid) {
    if (!TextUtils.isEmpty(pid)) {
      return PrefsManager.getInstance("sp_switch_name_").getBoolean(
          "sp_copy_" + pid + "_" + UserPrefs.getUserId(),
          false);
    }
    return false;
  }

  /**
   * Needs both the title and url extras; without them only a warning toast appears. A logged-in
   * user gets the web page at once; otherwise a login callback opens it after login or
   * registration.
   */
  public static void openMiniAppEntrance(Context context, Intent intent) {
    final String title = intent.getStringExtra("title");
    final String url = intent.getStringExtra("url");

    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
      if (DebugLog.isDebug) {
        DebugLog.info("kg_miniapp", "openEntrance title:" + title + ",url:" + url);
      }

      if (UserPrefs.isLoggedIn()) {
        KugouWebUtils.openWebFragment(title, url);
      } else {
        // Every outcome clears the callback, so it fires once and a later login elsewhere does not
        // reopen this page.
        LoginCallbackManager.getInstance().setCallback(new LoginCallbackManager.Callback() {
          @Override
          public void onLoginSuccess(FrameworkActivity frameworkActivity) {
            LoginCallbackManager.getInstance().clear();
            KugouWebUtils.openWebFragment(title, url);
          }

          @Override
          public void onRegisterSuccess(FrameworkActivity frameworkActivity) {
            LoginCallbackManager.getInstance().clear();
            KugouWebUtils.openWebFragment(title, url);
          }

          @Override
          public void onCancel(FrameworkActivity frameworkActivity) {
            LoginCallbackManager.getInstance().clear();
          }
        });

        KGSystemUtil.startLoginFragment(context, "/听/小程序", "其他");
      }
    } else {
      ToastUtils.showWarning(context, "暂不支持该功能");
    }
  }

  /**
   * The parameters travel as named fields of one message type, and the map is put as given.
   */
  public static void reportBiEvent(int a, String r, String b, String ft, Map<String, Object> param) {
    MiniAppMessageSender.send(MessageBuilder.create(130005)
        .put("params_bi_a", a)
        .put("params_bi_r", r)
        .put("params_bi_b", b)
        .put("params_bi_ft", ft)
        .put("params_bi_map", param)
        .build());
  }

  /** Whether the running mini app was opened from the search results (the launch source "15" that the search page passes). */
  public static boolean isFromSearchResult() {
    AppRouteEntity entity = getCurrentRouteEntity();
    return entity != null && "15".equals(entity.getFrom());
  }

  /**
   * Without a session, the defaults "2" and "0" make the result false. With a session, the current
   * route is read without a null check, and the result is true when either the type or the
   * official flag is "1".
   */
  public static boolean isOpenApiType() {
    String miniAppType = "2";
    String miniAppOfficial = "0";
    if (MiniAppManager.getInstance().hasValidSession()) {
      AppRouteEntity entity = MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute();
      miniAppType = entity.getMiniAppType();
      miniAppOfficial = entity.getMiniAppOfficial();
    }
    if (DebugLog.isDebug) {
      DebugLog.info("kg_miniapp", "OpenApi miniAppType " + miniAppType + ",miniAppOfficial " + miniAppOfficial);
    }
    return "1".equals(miniAppType) || "1".equals(miniAppOfficial);
  }

  /**
   * An empty or null map leaves the trace task without custom parameters.
   */
  public static void reportStatistics(StatisticsItem key, HashMap<String, Object> params) {
    EasyTraceTask report = new EasyTraceTask(KGCommonApplication.getContext(), key);
    if (params != null && !params.isEmpty()) {
      report.setCustomParamMap(params);
    }
    StatisticsReporter.send(report);
  }

  /**
   * 判断剩余内存是否达到限制
   *
   * @param specifyMb 限制大小，单位mb
   * @return 剩余大小未知或不小于限制时返回true
   */
  public static boolean isMemoryWithinLimit(int specifyMb) {
    // Bytes are cut to whole megabytes by integer division, so under 1 MB free counts as 0 and,
    // like an unknown size, returns true. Example: 50 MB free against a 100 MB limit gives false,
    // while 100 MB gives true.
    long freeStorage = StorageUtils.getAvailableExternalSize();
    long currentStorage = freeStorage / 1024L / 1024L;
    if (currentStorage <= 0 || currentStorage >= specifyMb) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * With no scheduler given, the mapping runs on the calling thread during subscribe. A message
   * whose what is 1 carries one chunk; chunks are stored by index under the message type until one
   * marked finished arrives, and then they are joined and sent as JSON. Any other what drops the
   * stored chunks and reports the fail message.
   */
  public static void handleMusicResponse(final int msgType, Message msg, CollectApi.ResultCallback resultCallback) {
    Observable.just(msg).map(new Func1<Message, Object>() {
      @Override
      public Object call(Message message) {
        if (message.what == 1) {
          Bundle bundle = message.getData();
          String data = bundle.getString("response_data");
          int index = bundle.getInt("response_index");
          boolean isFinish = bundle.getBoolean("is_finish");
          if(DebugLog.isDebug){
            DebugLog.info("MiniCommonUtil", "msgType "+msgType+", index "+index + ", isFinish " + isFinish);
          }
          Gson gson = new Gson();
          if (msgType == 90001) {
            MusicDetailResponse.DataBean dataBean = gson.fromJson(data, MusicDetailResponse.DataBean.class);
            LinkedHashMap pendingData = pendingResponses.get(msgType);
            if (pendingData == null) {
              pendingData = new LinkedHashMap<>();
              pendingResponses.put(msgType, pendingData);
            }
            // A repeated index replaces the earlier chunk stored for that index.
            pendingData.put(index, dataBean.getSong_data_list());

            if (isFinish) {
              MusicDetailResponse.DataBean musicDetailData = new MusicDetailResponse.DataBean();
              // Chunks are read by index from 0 to size-1, not in arrival order. Example: chunks
              // arriving as 1, 0, 2, with the last one marked finished, join as 0, 1, 2.
              for (int i = 0; i < pendingData.size(); i++) {
                musicDetailData.addSongList((ArrayList) pendingData.get(i));
              }
              pendingResponses.remove(msgType);
              if (DebugLog.isDebug) {
                DebugLog.info("MiniCommonUtil", "MusicDetailResponse callbackData");
              }
              if (resultCallback != null) {
                resultCallback.onSuccess(gson.toJson(musicDetailData));
              }
            }
          } else if (msgType == 90002) {
            // The sheet-list path mirrors the detail path, but it also carries a total.
            MusicSheetListResponse.DataBean dataBean = gson.fromJson(data, MusicSheetListResponse.DataBean.class);
            LinkedHashMap pendingData = pendingResponses.get(msgType);
            if (pendingData == null) {
              pendingData = new LinkedHashMap<>();
              pendingResponses.put(msgType, pendingData);
            }
            pendingData.put(index, dataBean.getSong_data_list());

            if (isFinish) {
              MusicSheetListResponse.DataBean musicSheetData = new MusicSheetListResponse.DataBean();
              for (int i = 0; i < pendingData.size(); i++) {
                musicSheetData.addSongList((ArrayList) pendingData.get(i));
              }
              // The total is taken from the finishing chunk only.
              musicSheetData.setTotal(dataBean.getTotal());
              pendingResponses.remove(msgType);
              if (DebugLog.isDebug) {
                DebugLog.info("MiniCommonUtil", "MusicSheetListResponse callbackData");
              }
              if (resultCallback != null) {
                resultCallback.onSuccess(gson.toJson(musicSheetData));
              }
            }
          }
        } else {
          // 错误信息
          pendingResponses.remove(msgType);
          // Dropping the partial chunks means the next response of this type starts from an empty
          // assembly.
          if (resultCallback != null) {
            String failMsg = message.getData().getString("fail_msg");
            resultCallback.onFail(failMsg);
          }
        }
        return null;
      }
    }).subscribe();
  }

  /**
   * Prefix for per-pid preview keys; the preview version adds "version_" after it, which keeps its
   * keys apart from the type keys.
   */
  private static final String PREVIEW_TYPE_TAG = "key_mini_app_preview_";

  /**
   * The type is stored as text, and getPreviewType reads back only "1" and "2". A null pid becomes
   * "null" in the key through string concatenation.
   */
  public static void setPreviewType(String pid, int previewType) {
    KeyValueStore.getInstance(KGCommonApplication.getContext()).put(PREVIEW_TYPE_TAG + pid, "" + previewType);
  }

  /**
   * True only when the current app's stored preview type is 2. With no route, the type stays 0.
   */
  public static boolean isPreviewMode() {
    int previewType = 0;
    AppRouteEntity entity = getCurrentRouteEntity();
    if (entity != null) {
      previewType = getPreviewType(entity.getPid());
    }
    return previewType == 2;
  }

  public static int getPreviewType(String pid) {
    String previewType = KeyValueStore.getInstance(KGCommonApplication.getContext()).get(PREVIEW_TYPE_TAG + pid);
    if (!TextUtils.isEmpty(previewType)) {
      if ("1".equals(previewType)) {
        return 1;
      }
      if ("2".equals(previewType)) {
        return 2;
      }
    }
    return 0;
  }

  /**
   * The message goes to the process of the given pid rather than to the current app.
   */
  public static void sendShareAction(String pid, int shareAction) {
    MiniAppPidMessageSender.send(pid, MessageBuilder.create(130009)
        .put("params_share_action", shareAction)
        .build());
  }

  public static void reportPosition(String position) {
    MiniAppMessageSender.send(MessageBuilder.create(130012)
        .put("position", position)
        .build());
  }

  public static void setPreviewVersion(String pid, String version) {
    KeyValueStore.getInstance(KGCommonApplication.getContext()).put(PREVIEW_TYPE_TAG + "version_" + pid, version);
  }

  public static String getPreviewVersion(String pid) {
    return KeyValueStore.getInstance(KGCommonApplication.getContext()).get(PREVIEW_TYPE_TAG + "version_" + pid);
  }

  static void checkAndUpdateJsSdk(boolean canUseOldJsSdk) {
    // A fetch is skipped while the flag is set. The flag is raised only once the server returns
    // usable info, and it is cleared when the check completes or fails.
    if (jsSdkUpdating) return;
    // The fetch and the mapping run on an IO thread, and with no observeOn the subscriber
    // callbacks run there too. A null result or missing info maps to null, which only clears the
    // flag.
    MiniAppPackageApi.fetchJsSdk()
        .map(new Func1<JsSdkResultEntity, JsSdkEntity>() {
          @Override
          public JsSdkEntity call(JsSdkResultEntity resultEntity) {
            if (resultEntity == null || resultEntity.getStatus() != 1 || resultEntity.getData() == null) {
              if (DebugLog.isDebug) {
                DebugLog.info("MiniCommonUtil", "checkAndUpdateJsSdk data null..");
              }
              return null;
            }
            JsSdkResultEntity.DataBean.InfoBean infoBean = resultEntity.getData().getInfo();
            if (infoBean == null) {
              if (DebugLog.isDebug) {
                DebugLog.info("MiniCommonUtil", "checkAndUpdateJsSdk data null..");
              }
              return null;
            }
            jsSdkUpdating = true;
            JsSdkEntity jsSdkEntity = new JsSdkEntity();
            jsSdkEntity.setUrl(infoBean.getUrl());
            jsSdkEntity.setHash(infoBean.getHash());
            jsSdkEntity.setEncrypted_hash(infoBean.getEncryptHash());
            String jsSdkPath = MiniAppUtils.getJsDir(true);
            File jsSdkFile = new File(jsSdkPath);
            String currFileHash = "";
            if (jsSdkFile.exists()) {
              currFileHash = Md5Utils.getFileMd5(jsSdkFile);
            }
            if (DebugLog.isDebug) {
              DebugLog.info("MiniCommonUtil", "currFileHash = " + currFileHash);
            }
            // A download starts when the old SDK may not be reused, when the file is missing or
            // yields no hash, or when its MD5 differs from the server's encrypted hash. Example:
            // with canUseOldJsSdk true and equal hashes, no download starts, but the entity is
            // still returned.
            if (!canUseOldJsSdk || !jsSdkFile.exists() || TextUtils.isEmpty(currFileHash)
                || !currFileHash.equals(jsSdkEntity.getEncrypted_hash())) {
              JsSdkDownloader.download(jsSdkEntity);
            }
            return jsSdkEntity;
          }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<JsSdkEntity>() {
          @Override
          public void call(JsSdkEntity jsSdkEntity) {
            if (DebugLog.isDebug) {
              DebugLog.info("MiniCommonUtil", "checkAndUpdateJsSdk jsSdkEntity: " + jsSdkEntity);
            }
            jsSdkUpdating = false;
            if (jsSdkEntity != null) {
              // The info is cached whether or not a download was started.
              CacheHelper.getInstance().setJsSdkInfo(jsSdkEntity);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if (DebugLog.isDebug) {
              DebugLog.info("MiniCommonUtil", "checkAndUpdateJsSdk throwable: " + throwable);
            }
            jsSdkUpdating = false;
          }
        });
  }

  /**
   * A null activity or bundle, or a value under "params_kma_class" that is not a Class, does
   * nothing. The class is started only while its process is alive, and exceptions are printed and
   * swallowed.
   */
  public static void launchActivityFromBundle(Activity activity, Bundle bundle) {
    if (activity == null || bundle == null) return;
    Serializable cls = bundle.getSerializable("params_kma_class");
    if (cls instanceof Class) {
      Class tmpCls = (Class) cls;
      Intent intent = new Intent(activity, tmpCls);
      try {
        String clsName = tmpCls.getName();
        if (MiniAppProcessManager.isAlive(clsName)) {
          activity.startActivity(intent);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Adds success and failure callbacks to the user-helper callback that the user center receives.
   */
  public interface UserInfoCallback extends MiniAppUserHelper.UserInfoCallback {
    void onSuccess();
    void onFailure();
  }

  /**
   * The user center opens first. The page manager is then told the current page was left, but only
   * when a session is valid.
   */
  public static void openGuestUserInfo(long kugouId, String nickName, String imgUrl, UserInfoCallback callback) {
    startUserInfoActivity(kugouId, nickName, imgUrl, callback);
    if (MiniAppManager.getInstance().hasValidSession()) {
      MiniAppManager.getInstance().getPageManager().onPageLeave();
    }
  }

  /**
   * Returns null without app info. An empty title or subtitle falls back to the route's share text
   * and then to a fixed default, and the default title inserts the app name. The title, subtitle,
   * icon and pid go into the bundle alongside the share URL.
   */
  public static Bundle buildShareBundle(AppRouteEntity currentAppInfo, String shareTitle, String shareSubTitle, String pagePath, String srouce) {
    if (currentAppInfo == null) {
      return null;
    }
    if (DebugLog.isDebug) {
      DebugLog.info("kg_miniapp", "currentAppInfo " + currentAppInfo.toString());
    }
    if (TextUtils.isEmpty(shareTitle)) {
      shareTitle = currentAppInfo.getShareTitle();
      if (TextUtils.isEmpty(shareTitle)) {
        shareTitle = String.format("欢迎来到音乐小程序「%s」", currentAppInfo.getName());
      }
    }
    if (TextUtils.isEmpty(shareSubTitle)) {
      shareSubTitle = currentAppInfo.getShareSubTitle();
      if (TextUtils.isEmpty(shareSubTitle)) {
        shareSubTitle = "带你发现不一样的音乐世界";
      }
    }
    // Example: a 60-character subtitle becomes its first 50 characters plus "...", 53 in all. The
    // title is never shortened.
    if (shareSubTitle.length() > 50) {
      shareSubTitle = shareSubTitle.substring(0, 50) + "...";
    }

    String pid = currentAppInfo.getPid();

    String iconUrl = currentAppInfo.getIcon();
    if (TextUtils.isEmpty(iconUrl)) {
      iconUrl = "https://img.example/mini_app_default_icon.png";
    }

    StringBuilder urlBuilder = new StringBuilder();
    // The pid is appended as is. The path, and for the "from_web" source also the title, subtitle
    // and icon, are URL-encoded so their characters can't break the query.
    urlBuilder.append("https://share.example/mini-app/index.html?");
    urlBuilder.append("id=");
    urlBuilder.append(pid);
    urlBuilder.append("&");
    urlBuilder.append("type=2");
    if (!TextUtils.isEmpty(pagePath)) {
      urlBuilder.append("&");
      urlBuilder.append("path=");
      urlBuilder.append(EncodeUtils.urlEncode(pagePath));
    }
    if ("from_web".equals(srouce)) {
      urlBuilder.append("&");
      urlBuilder.append("title=");
      urlBuilder.append(EncodeUtils.urlEncode(shareTitle));
      urlBuilder.append("&");
      urlBuilder.append("desc=");
      urlBuilder.append(EncodeUtils.urlEncode(shareSubTitle));
      urlBuilder.append("&");
      urlBuilder.append("icon=");
      urlBuilder.append(EncodeUtils.urlEncode(iconUrl));
    }
    String url = urlBuilder.toString();
    Bundle bundle = new Bundle();
    bundle.putString("share_last_url", url);
    bundle.putString("share_title", shareTitle);
    bundle.putString("share_subtitle", shareSubTitle);
    bundle.putString("share_icon", iconUrl);
    bundle.putString("share_pid", pid);
    if (DebugLog.isDebug) {
      DebugLog.info("kg_miniapp", "share url=" + url);
    }
    return bundle;
  }

  /**
   * Packs the guest's id, nickname and picture with a fixed source-page name for the user center.
   */
  private static void startUserInfoActivity(long kugouId, String nickName, String imgUrl, UserInfoCallback callback) {
    Bundle bundle = new Bundle();
    bundle.putLong("guest_user_id", kugouId);
    bundle.putString("guest_nick_name", nickName);
    bundle.putString("guest_pic", imgUrl);
    bundle.putString("user_info_source_page", "小程序");
    NavigationUtils.openUserCenterWithCallback(bundle, callback);
  }

  /**
   * Pins a home-screen shortcut to the running mini app or game: its name, under the app's own
   * icon, opening the app's route through the shortcut intent that the main screen handles. Needs
   * a valid session and a launcher that pins shortcuts (Android 8 and later); otherwise nothing.
   */
  public static void addDesktopShortcut(Context context, MiniAppCallback callback) {
    // getCurrentRouteEntity returns null without a valid session, so the getAppSession call below
    // runs only when a session exists.
    AppRouteEntity route = getCurrentRouteEntity();
    if (context == null || route == null || android.os.Build.VERSION.SDK_INT < 26) {
      return;
    }
    android.content.pm.ShortcutManager manager = context.getSystemService(android.content.pm.ShortcutManager.class);
    if (manager == null || !manager.isRequestPinShortcutSupported()) {
      return;
    }
    MiniAppState state = MiniAppManager.getInstance().getAppSession().getState();
    MiniAppShortCutEntity entity = new MiniAppShortCutEntity();
    entity.setName(route.getName());
    entity.setIcon(route.getIcon());
    entity.setDesc(route.getDesc());
    entity.setCompany(route.getCompany());
    entity.setRoute(MiniAppRouteUtils.buildAppRoute(route.getPid(), route.getAppPath(), false));
    entity.setGameId(state.getGameId());
    entity.setPlayers(state.getPlayers());
    entity.setAppVersion(state.getVersion());
    entity.setMuteVoice(state.isMuteVoice());
    // The intent targets the main activity by class name with a custom action. The entity carries
    // the route, game id, players, version and mute flag for the shortcut handler.
    Intent intent = new Intent("kugou.intent.action.SHORTCUT");
    intent.setClassName(context.getPackageName(), "com.zaltatro.android.app.MediaActivity");
    intent.putExtra(ShortcutHandler.EXTRA_ENTITY, entity);
    // The pid is used as the label when the name is empty.
    String label = TextUtils.isEmpty(route.getName()) ? route.getPid() : route.getName();
    // The id "miniapp_" plus the pid gives each app one fixed shortcut id across repeated
    // requests.
    android.content.pm.ShortcutInfo info = new android.content.pm.ShortcutInfo.Builder(context, "miniapp_" + route.getPid())
        .setShortLabel(label)
        .setIcon(android.graphics.drawable.Icon.createWithResource(context, context.getApplicationInfo().icon))
        .setIntent(intent)
        .build();
    manager.requestPinShortcut(info, null);
  }

  /**
   * Marker type with no methods.
   */
  public interface MiniAppCallback {}
}
