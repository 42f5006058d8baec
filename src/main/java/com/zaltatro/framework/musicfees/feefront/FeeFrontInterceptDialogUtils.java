/*
 * Decides whether a fee-front interception may open the VIP page, and in startVipPage also
 * launches it. Both entry points run the same gates in order: a configured jump URL, a user-id
 * last-digit rollout check, then a content-label match; the first check that fails returns false.
 * jumpToVipPage also sends logged-out users to the callback's login handler and fills the entity
 * from SongInfo2. startVipPage reads an entity that is already filled and starts the intercept web
 * activity. The per-channel digit map is parsed once and kept in a static field that both paths
 * share.
 */
package com.zaltatro.framework.musicfees.feefront;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.dispatch.FeeCallback;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.entity.KuBiBuyInfo;
import com.zaltatro.framework.musicfees.label.ContentLabelManager;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * <pre>
 *   @文件描述：收费前置拦截跳转 VIP 页的工具
 * </pre>
 */
public class FeeFrontInterceptDialogUtils {

  /**
   * Maps a channel key to a string of allowed last digits. It is filled on the first isIdAllowed
   * call and reused for the rest of the process, so later config changes are not picked up.
   */
  private static SparseArray<String> idLabels;

  /**
   * Returns false when songInfo2 is null, the URL is empty, the tail or label check fails, or the
   * fee type is unsupported. mExtras must be non-null and is filled in place with banner text,
   * song and singer names, song id, and encoded title and subtitle. A logged-out user gets true
   * after onNeedLogin when a callback exists. Otherwise the method returns true only when the
   * callback and its activity are both non-null.
   */
  public static boolean jumpToVipPage(FeeCallback feeCallback, int fromType,
      SongInfo2 songInfo2, FeeFrontInterceptDialogEntity mExtras) {
    if (DebugLog.enabled) {
      DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage");
    }
    if (songInfo2 == null) {
      return false;
    }
    String jumpUrl = getVipJumpUrl();
    if (TextUtils.isEmpty(jumpUrl)) {
      if (DebugLog.enabled) {
        DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage  url is null");
      }
      return false;
    }
    // Channel 0 uses the global tail list; any other channel uses its own entry from the JSON map.
    if (mExtras.getChannel() == 0) {
      if (!isLastDigitAllowed()) {
        if (DebugLog.enabled) {
          DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage id no match");
        }
        return false;
      }
    } else {
      if (!isIdAllowed(mExtras.getChannel())) {
        if (DebugLog.enabled) {
          DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage id no match");
        }
        return false;
      }
    }
    if (!ContentLabelManager.getInstance().matchesContent(fromType, songInfo2.getLabel())) {
      if (DebugLog.enabled) {
        DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage label no match");
      }
      return false;
    }
    // 未登录时交由回调处理
    if (!UserPrefs.hasValidUser()) {
      if (feeCallback == null) {
        return false;
      }
      // A fixed string is passed to the login handler, and true tells the caller the case was
      // handled.
      feeCallback.onNeedLogin("\u4ed8\u8d39");
      return true;
    }
    // The primary text is used whenever it is non-empty, otherwise the fallback text. If both are
    // empty, the banner keeps whatever the caller set. The first two branches give the same
    // result.
    if (songInfo2.getFeeTip() != null) {// 优先使用主文案，其次备用文案
      if (!TextUtils.isEmpty(songInfo2.getFeeTip().getPrimaryText())
          && TextUtils.isEmpty(songInfo2.getFeeTip().getFallbackText())) {
        mExtras.setBannerUrl(songInfo2.getFeeTip().getPrimaryText());
      } else if (!TextUtils.isEmpty(songInfo2.getFeeTip().getPrimaryText())) {
        mExtras.setBannerUrl(songInfo2.getFeeTip().getPrimaryText());
      } else if (!TextUtils.isEmpty(songInfo2.getFeeTip().getFallbackText())) {
        mExtras.setBannerUrl(songInfo2.getFeeTip().getFallbackText());
      }
    }
    // The banner is filled before this check, so mExtras keeps the new text even when false is
    // returned here.
    if (!isSupportedFeeType(mExtras.getFeeType())) {
      if (DebugLog.enabled) {
        DebugLog.log("FeeFrontInterceptDialogUtils", "canMusicFree false");
      }
      return false;
    }
    mExtras.setSongName(songInfo2.getSongName());
    mExtras.setSingerName(songInfo2.getSingerName());
    mExtras.setSongId(songInfo2.getSongId());
    // The parse result is read at indices 0 and 1, which become the encoded title and subtitle.
    String[] name = SongNameParser.parse(songInfo2.getDisplayName());
    mExtras.setTitle(EncodeUtils.encode(name[0]));
    mExtras.setSubtitle(EncodeUtils.encode(name[1]));
    KuBiBuyInfo kuBiBuyInfo = null;
    // Only fee types 3 and 7 build purchase info; the other supported types pass null to
    // setKuBiBuyInfo.
    if (mExtras.getFeeType() == 3 || mExtras.getFeeType() == 7) {
      kuBiBuyInfo = new KuBiBuyInfo();
      kuBiBuyInfo.url =
          ConfigManager.getInstance().getConfig(AppConstants.KUBI_BUY_URL);
      kuBiBuyInfo.hash = songInfo2.getHash();
      kuBiBuyInfo.songName = songInfo2.getSongName();
      kuBiBuyInfo.singerName = songInfo2.getSingerName();
      // The price arrives in hundredths, so 250 becomes 2.5f.
      kuBiBuyInfo.price = songInfo2.getPrice() / 100.0f;
      kuBiBuyInfo.title = mExtras.getTitle();
      kuBiBuyInfo.subtitle = mExtras.getSubtitle();
      kuBiBuyInfo.moduleId = mExtras.getModuleId();
      kuBiBuyInfo.userExtra = PreferenceManager2.getInstance().getUserExtra();
    }
    String inputLabel =
        KpiEvent.formatValue(songInfo2.getSongName(), songInfo2.getSongId());
    VipJumpUtils.create().setFromType(0)
        .setFunnelHash(inputLabel).setSpecialId("").setJumpUrl(jumpUrl)
        .setSpecialId(mExtras.getHash()).setFunnelSourceId(mExtras.getModuleId())
        .setNewCpy(MusicFeesChecker2.isNewCopyright(songInfo2))
        .setKuBiBuyInfo(kuBiBuyInfo)
        .setInterceptDialogText(mExtras.getBannerUrl());
    if (feeCallback != null && feeCallback.getActivity() != null) {
      if (DebugLog.enabled) {
        DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage jump");
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Read from config on every call, so a change takes effect on the next check.
   */
  private static String getVipJumpUrl() {
    return ConfigManager.getInstance().getConfig(AppConstants.VIP_JUMP_URL);
  }

  // 用户 ID 末位是否在配置的放量尾号中
  private static boolean isLastDigitAllowed() {
    // A logged-out user is tested as digit "0". The match is a plain substring test: with config
    // "1,3,5" and user id 2025, the digit "5" is found and true is returned. An empty or missing
    // config returns false.
    String lastDigit = "0";
    if (UserPrefs.hasValidUser()) {
      lastDigit = String.valueOf(UserPrefs.getUserId() % 10);
    }
    String allowed = ConfigManager.getInstance().getConfig(AppConstants.VIP_INTERCEPT_USER_TAILS);
    if (!TextUtils.isEmpty(allowed)) {
      return allowed.contains(lastDigit);
    }
    return false;
  }

  // 按渠道配置的尾号判断用户 ID 末位是否放量
  private static boolean isIdAllowed(int channel) {
    // Uses the same digit rule as isLastDigitAllowed, but the allowed digits come from the JSON
    // entry for this channel.
    String lastDigit = "0";
    if (UserPrefs.hasValidUser()) {
      lastDigit = String.valueOf(UserPrefs.getUserId() % 10);
    }
    // The field is assigned before parsing, so a parse exception keeps the entries read so far,
    // and the map is never parsed again. Empty keys and empty values are skipped. For example,
    // config {"4":"02468"} stores "02468" under 4, and a user id ending in 3 on channel 4 gets
    // false.
    if (idLabels == null) {
      idLabels = new SparseArray<>();
      String configStr = ConfigManager.getInstance().getConfig(AppConstants.VIP_INTERCEPT_CHANNEL_TAILS);
      try {
        JSONObject jsonObject = new JSONObject(configStr);
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(jsonObject.getString(key))) {
            idLabels.put(NumberParser2.parseInt(key), jsonObject.getString(key));
          }
        }
      } catch (Exception ignored) {
      }
    }
    // A channel absent from the map gives null, so false is returned.
    String digits = idLabels.get(channel);
    if (!TextUtils.isEmpty(digits)) {
      return digits.contains(lastDigit);
    }
    return false;
  }

  public static boolean startVipPage(Context context, int fromType, FeeFrontInterceptDialogEntity mExtras) {
    if (DebugLog.enabled) {
      DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage");
    }
    String jumpUrl = getVipJumpUrl();
    if (TextUtils.isEmpty(jumpUrl)) {
      if (DebugLog.enabled) {
        DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage  url is null");
      }
      return false;
    }
    if (!isIdAllowed(mExtras.getChannel())) {
      if (DebugLog.enabled) {
        DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage id no match");
      }
      return false;
    }
    if (!ContentLabelManager.getInstance().matchesContent(fromType, mExtras.getTitle())) {
      if (DebugLog.enabled) {
        DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage label no match");
      }
      return false;
    }
    String inputLabel =
        KpiEvent.formatValue(mExtras.getSongName(), mExtras.getSongId());
    VipJumpUtils.VipJumpEntity entity = VipJumpUtils.create().setFromType(0)
        .setFunnelHash(inputLabel).setSpecialId("").setJumpUrl(jumpUrl)
        .setSpecialId(mExtras.getHash()).setFunnelSourceId(mExtras.getModuleId())
        .setNewCpy(!MusicFeesChecker2.isOldCopyright(mExtras.getSource()))
        .setInterceptDialogText(mExtras.getBannerUrl());
    if (DebugLog.enabled) {
      DebugLog.log("FeeFrontInterceptDialogUtils", "goToVipPage jump");
    }
    // This is set to true only in the catch, so the method returns true exactly when startActivity
    // returned without throwing.
    boolean startResult = false;
    try {
      Intent intent = new Intent();
      intent.setClassName(context,
          "com.zaltatro.framework.musicfees.ui.feeintercept.FeeInterceptWebActivity");
      intent.putExtra("vip_jump_entity", entity);
      // mExtras reaches the activity in its Parcel form, so only the fields that the entity writes
      // to the parcel arrive there.
      intent.putExtra("fee_front_intercept_parm", mExtras);
      intent.putExtra("canSwipe", false);
      context.startActivity(intent);
    } catch (Exception e) {
      startResult = true;
    }
    return !startResult;
  }

  /**
   * Accepts the range 2 to 8 inclusive; 0, 1 and anything above 8 are rejected.
   */
  public static boolean isSupportedFeeType(int feeType) {
    return feeType == 2 || feeType == 3 || feeType == 4 || feeType == 5 || feeType == 6
        || feeType == 7 || feeType == 8;
  }
}
