/*
 * Turns a song, a playback wrapper or a fee parameter bean into one FeeFrontInterceptParams. It
 * then maps the calling channel to an intercept page type and hands a new dialog entity to
 * FeeFrontInterceptDialogUtils.startVipPage. Each entry point returns false for a null source
 * object or an unmapped channel, and otherwise returns the result of startVipPage.
 * buildDialogMessage separately chooses the fee dialog message for a queued song.
 */
package com.zaltatro.framework.musicfees.feefront;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * <pre>
 *   @文件描述：收费前置拦截分发器
 * </pre>
 */
public class FeeFrontInterceptDispatcher {

  public static String buildDialogMessage(QueueItem<KGSong> queueItem, int fromType) {
    if (queueItem == null || queueItem.getItem() == null || queueItem.getFeeTask() == null) {
      return "";
    }

    String message = "";
    if (queueItem.getItem() != null && queueItem.getItem().isMusicPackExpired()) {
      message = "您的音乐包会员已过期，可续费后下载";
    } else if (FeeGate.isEnabled() && queueItem.getFeeTask() != null
        && MusicFeesChecker2.isNewCopyright(queueItem.getFeeTask())) {
      if (UserPrefs.hasValidUser()) {
        message = KGCommonApplication.getContext()
            .getString(R.string.kg_music_pkg_download_msg_logined_v2);
      } else {
        message = KGCommonApplication.getContext()
            .getString(R.string.kg_music_pkg_download_msg_no_login_v2);
      }
    } else {
      message = KGCommonApplication.getContext().getString(R.string.kg_music_pkg_download_msg_v1);
    }
    if ((fromType == 15 || fromType == 16) && !UserPrefs.hasKey118Value()) {
      message = KGCommonApplication.getContext()
          .getString(R.string.fees_dialog_message_copyright_download_forbidden3);
    }
    return message;
  }

  /**
   * The song's fields, moduleId, and content as banner text are copied unchanged. The channel
   * alone decides which page type is used.
   */
  public static boolean interceptSong(Context context, int channel, int moduleId, String content,
      KGSong item) {
    FeeFrontInterceptParams params = null;
    if (item != null) {
      params = new FeeFrontInterceptParams();
      params.setSingerName(item.getSingerName());
      params.setModuleId(moduleId);
      params.setSongName(item.getSongName());
      params.setSource(item.getSongSource());
      params.setSongId(item.getSongId());
      params.setBannerUrl(content);
      params.setTitle(item.getTitle());
      params.setSubtitle(item.getSubtitle());
      params.setHash(item.getHash());
    }
    return params != null && interceptWithParams(context, channel, params);
  }


  /**
   * When the wrapper is neither song type nor file type, source stays 0.
   */
  public static boolean interceptWrapper(Context context, int channel, int moduleId, String content, KGMusicWrapper wrapper) {
    FeeFrontInterceptParams params = null;
    if (wrapper != null) {
      params = new FeeFrontInterceptParams();
      params.setSingerName(wrapper.getSingerName());
      params.setModuleId(moduleId);
      params.setSongName(wrapper.getSongName());
      if (wrapper.isSongType()) {
        params.setSource(wrapper.getSong().getSongSource());
      } else if (wrapper.isFileType()) {
        params.setSource(wrapper.getFile().getSourceType());
      }
      params.setSongId(wrapper.getSongId());
      params.setBannerUrl(content);
      params.setTitle(wrapper.getTitle());
      params.setSubtitle(wrapper.getSubtitle());
      params.setHash(wrapper.getHash());
    }
    return params != null && interceptWithParams(context, channel, params);
  }

  /**
   * Follows the same path as interceptSong, filling each slot from a field of MusicFeeParams.
   */
  public static boolean interceptBean(Context context, int channel, int moduleId, String content, MusicFeeParams musicFeeParams) {
    FeeFrontInterceptParams params = null;
    if (musicFeeParams != null) {
      params = new FeeFrontInterceptParams();
      params.setSingerName(musicFeeParams.userToken);
      params.setModuleId(moduleId);
      params.setSongName(musicFeeParams.fileHash);
      params.setSource(musicFeeParams.feeType);
      params.setSongId(musicFeeParams.fileSize);
      params.setBannerUrl(content);
      params.setTitle(musicFeeParams.vipKey);
      params.setSubtitle(musicFeeParams.sessionKey);
      params.setHash(musicFeeParams.payPackage);
    }
    return params != null && interceptWithParams(context, channel, params);
  }

  // 将来源类型映射为拦截页类型，未映射的来源不拦截
  private static boolean interceptWithParams(Context context, int channel, FeeFrontInterceptParams params) {
    // -1 means no page. Channels 1 and 8, and anything below 2 or above 11, fall through and
    // return false. For example, channel 5 maps to 29, which becomes the fromType for label
    // matching in startVipPage. Channel 5 itself is stored on the entity and selects the digit
    // list there.
    int interceptPageType = -1;
    switch (channel) {
      case 2:
        interceptPageType = 27;
        break;
      case 3:
        interceptPageType = 28;
        break;
      case 4:
        interceptPageType = 30;
        break;
      case 5:
        interceptPageType = 29;
        break;
      case 6:
        interceptPageType = 23;
        break;
      case 7:
        interceptPageType = 24;
        break;
      case 9:
        interceptPageType = 31;
        break;
      case 10:
        interceptPageType = 37;
        break;
      case 11:
        interceptPageType = 38;
        break;
    }
    if (interceptPageType != -1) {
      // trial, closeable, feeType and timestamp stay at their defaults.
      FeeFrontInterceptDialogEntity mExtras = new FeeFrontInterceptDialogEntity();
      mExtras.setChannel(channel);
      mExtras.setModuleId(params.getModuleId());
      mExtras.setBannerUrl(params.getBannerUrl());
      mExtras.setSongName(params.getSongName());
      mExtras.setSingerName(params.getSingerName());
      mExtras.setSongId(params.getSongId());
      mExtras.setTitle(params.getTitle());
      mExtras.setSubtitle(params.getSubtitle());
      mExtras.setSource(params.getSource());
      mExtras.setHash(params.getHash());
      return FeeFrontInterceptDialogUtils.startVipPage(context, interceptPageType, mExtras);
    }
    return false;
  }

  /**
   * <pre>
   *   @描述：拦截弹窗参数，支持链式调用
   * </pre>
   */
  public static class FeeFrontInterceptParams {

    /**
     * A plain carrier from the public entry points into interceptWithParams. Every setter except
     * setHash returns this.
     */
    private int moduleId;
    private String bannerUrl;
    private String singerName;
    private String songName;
    private long songId;
    private String title;
    private String subtitle;
    private String hash;
    private int source;

    public String getHash() {
      return hash;
    }

    public void setHash(String hash) {
      this.hash = hash;
    }

    public String getBannerUrl() {
      return bannerUrl;
    }

    public FeeFrontInterceptParams setBannerUrl(String bannerUrl) {
      this.bannerUrl = bannerUrl;
      return this;
    }

    public int getModuleId() {
      return moduleId;
    }

    public FeeFrontInterceptParams setModuleId(int moduleId) {
      this.moduleId = moduleId;
      return this;
    }

    public String getSongName() {
      return songName;
    }

    public FeeFrontInterceptParams setSongName(String songName) {
      this.songName = songName;
      return this;
    }

    public String getSingerName() {
      return singerName;
    }

    public FeeFrontInterceptParams setSingerName(String singerName) {
      this.singerName = singerName;
      return this;
    }

    public long getSongId() {
      return songId;
    }

    public FeeFrontInterceptParams setSongId(long songId) {
      this.songId = songId;
      return this;
    }

    public String getTitle() {
      return title;
    }

    public FeeFrontInterceptParams setTitle(String title) {
      this.title = title;
      return this;
    }

    public String getSubtitle() {
      return subtitle;
    }

    public FeeFrontInterceptParams setSubtitle(String subtitle) {
      this.subtitle = subtitle;
      return this;
    }

    public int getSource() {
      return source;
    }

    public FeeFrontInterceptParams setSource(int source) {
      this.source = source;
      return this;
    }
  }
}
