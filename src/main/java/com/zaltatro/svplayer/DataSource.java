/*
 * Holds the settings for one playback source: a path, a video id, hardware, external clock and
 * video-only switches, and player, module and decoder type numbers, each read and written through
 * plain accessors.
 */
package com.zaltatro.svplayer;

public class DataSource {
  private String path = null;
  private String videoId = null;
  /**
   * Hardware use starts enabled, while the external clock and video-only switches start disabled
   * and every numeric type starts at 0.
   */
  private boolean useHardware = true;
  private boolean userExternalClock = false;
  private boolean playVideoOnly = false;
  private int playerType = 0;

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getVideoId() {
    return videoId;
  }

  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }

  public boolean isUseHardware() {
    return useHardware;
  }

  public void setUseHardware(boolean useHardware) {
    this.useHardware = useHardware;
  }

  public boolean isUserExternalClock() {
    return userExternalClock;
  }

  public void setUserExternalClock(boolean userExternalClock) {
    this.userExternalClock = userExternalClock;
  }

  public boolean isPlayVideoOnly() {
    return playVideoOnly;
  }

  public void setPlayVideoOnly(boolean playVideoOnly) {
    this.playVideoOnly = playVideoOnly;
  }

  public int getPlayerType() {
    return playerType;
  }

  public void setPlayerType(int playerType) {
    this.playerType = playerType;
  }

  public void setUseOpenglRender(boolean useOpenglRender) {

  }

  @Override
  public String toString() {
    // Prints path, the hardware switch, video id, the clock and video-only switches, decoderType
    // and moduleId; playerType is not included.
    StringBuilder sb = new StringBuilder();
    sb.append("path:").append(path);
    sb.append(" ,usehardwre:").append(useHardware);
    sb.append(", videoId:").append(videoId);
    sb.append(", userExternalClock:").append(userExternalClock);
    sb.append(", playVideoOnly:").append(playVideoOnly);
    sb.append(", decoderType:").append(decoderType);
    sb.append(", moduleId:").append(moduleId);
    return sb.toString();
  }

  private int moduleId = 0;

  public int getModuleId() {
    return moduleId;
  }

  public void setModuleId(int moduleId) {
    this.moduleId = moduleId;
  }

  /**
   * 解码器类型
   */
  public int decoderType = 0;

  public int getDecoderType() {
    return decoderType;
  }

  /**
   * The field is public, so writing it directly has the same effect as this setter.
   */
  public void setDecoderType(int decoderType) {
    this.decoderType = decoderType;
  }
}
