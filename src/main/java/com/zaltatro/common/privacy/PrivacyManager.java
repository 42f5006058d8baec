package com.zaltatro.common.privacy;

import com.zaltatro.common.utils.ConfigManager;

public class PrivacyManager {

  /**
   * The holder class creates the single instance on first use. JVM class initialization makes that
   * thread-safe.
   */
  private static class InstanceHolder {
    private static final PrivacyManager INSTANCE = new PrivacyManager();
  }

  public static PrivacyManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /** Told when a privacy notice is to be shown. */
  public interface PrivacyListener {
    void onNotice(PrivacyNotice notice);
  }

  private final java.util.List<PrivacyListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
  /** The notice that waits to be shown, until resetNotice(). */
  private volatile PrivacyNotice pendingNotice;

  /** The listener hears the notices from now on, and the one that waits now, if any. */
  public void addListener(PrivacyListener listener) {
    if (listener == null) {
      return;
    }
    listeners.add(listener);
    PrivacyNotice notice = pendingNotice;
    if (notice != null) {
      listener.onNotice(notice);
    }
  }

  /** The waiting notice was dealt with (shown and answered). */
  public void resetNotice() {
    pendingNotice = null;
  }

  public void setShownVersion(long version) {
    ConfigManager.get("privacy_policy")
        .putLong("privacy_shown_version_long", version);
    // Once the long key is written, the older int key is removed. An int value of 0, or an absent
    // key, is left as it is.
    if (ConfigManager.get("privacy_policy")
        .getInt("privacy_shown_version", 0) > 0) {
      ConfigManager.get("privacy_policy")
          .remove("privacy_shown_version");
    }
  }

  public void setNewInstallPrevAgree(boolean prevAgree) {
    ConfigManager.get("privacy_policy")
        .putBoolean("new_install_prev_agree", prevAgree);
  }

  /**
   * defValue is returned when the key has never been written.
   */
  public boolean isNewInstallPrevAgree(boolean defValue) {
    return ConfigManager.get("privacy_policy")
        .getBoolean("new_install_prev_agree", defValue);
  }

}
