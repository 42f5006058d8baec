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
