/*
 * Takes a phone and user id from an intent and, when a phone is present, fetches that user's
 * status on a background executor. The fetched status is refreshed, and two of its flags are
 * logged in debug builds; nothing is returned to the caller.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.useraccount.api.UserStatusApi;
import com.zaltatro.common.useraccount.entity.UserStatus;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

public class UserStatusHelper {

  /**
   * Runs off the calling thread; when the API returns null the task ends with no refresh and no
   * log.
   */
  private static void queryUserStatus(final String phone, final long userId) {
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        UserStatus userStatus = new UserStatusApi().fetchStatus(phone, userId);
        if (userStatus != null) {
          userStatus.refresh();

          if (userStatus.isNotCampusCard()) {
            if (DebugLog.DEBUG) {
              DebugLog.debug("不是校园卡");
            }
          }

          if (userStatus.isVipOrBundleActive()) {
            if (DebugLog.DEBUG) {
              DebugLog.debug("VIP及音乐包将在2-3天内生效");
            }
          }
        }

      }
    });
  }


  public static void queryFromIntent(Intent intent) {
    // A missing user id becomes 0 and is still sent; only a missing or empty phone stops the
    // query.
    long userId = intent.getLongExtra("param_userid", 0L);
    String phone = intent.getStringExtra("param_phone");
    if (TextUtils.isEmpty(phone)) {
      return;
    }
    queryUserStatus(phone, userId);
  }
}
