/*
 * An InputFilter that checks any inserted text equal to the stored paste content. It lets that
 * text through only when the stored child id equals expectedCode and the stored user id equals the
 * current user. Otherwise it drops the text, shows the intercept tip and reports an interception.
 * arm() sets a one-shot flag: the next filtered edit that is not rejected reports a non-intercept
 * event and posts a ChatEvent. setEnabled(false) skips exactly one filter call, after which the
 * filter turns itself back on.
 */
package com.zaltatro.android.app.msgchat.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.song.ChatEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

/**
 * 过滤粘贴的评论内容：只在 id 和当前用户都匹配时放行
 */

public class EmotionInputFilter implements InputFilter {

  /**
   * When false, the next filter call leaves the input unchanged and resets this to true.
   */
  private boolean enabled = true;
  private String expectedCode = null;
  private boolean hasPendingEvent = false;

  public void setEnabled(boolean enabled) {

    this.enabled = enabled;
  }

  public void arm() {

    hasPendingEvent = true;
    enabled = true;
  }



  public void setExpectedCode(String code){
    expectedCode = code;
  }

  @Override
  public CharSequence filter(CharSequence source,
             int start,
             int end,
             Spanned dest,
             int dstart,
             int dend) {

    if (!enabled) {
      enabled = true;
      return null;
    }
    // Only input identical to the stored paste content is checked; empty or different input falls
    // to the else branch.
    if (!TextUtils.isEmpty(source) && TextUtils.equals(source, CommentSettingPrefs
      .getInstance().getPasteContent())) {
      boolean allowPaste = TextUtils.equals(CommentSettingPrefs
        .getInstance().getPasteCommentSpecialChildId(), expectedCode)
        && TextUtils.equals(CommentSettingPrefs
        .getInstance().getPasteCommentUserId(), String
        .valueOf(UserPrefs.getValidUserId()));
      if (!allowPaste) {
        ToastUtils.show(KGCommonApplication.getContext(),
            CommentSettingPrefs.getInstance().getInterceptTips());
        reportFilterEvent(true, CommentSettingPrefs
            .getInstance().getPasteCommentId());
        // Returning an empty string drops the inserted text from the edit.
        return "";
      } else {
        if (hasPendingEvent) {
          hasPendingEvent = false;
          reportFilterEvent(false, null);
          EventBus.getDefault().post(new ChatEvent());
        }
        String tail = CommentSettingPrefs.getInstance()
          .getPasteCommentContentTail();
        if (TextUtils.isEmpty(tail)) {
          return source;
        } else {
          String s = source.toString();
          int index = s.indexOf(tail);
          // Strips the configured tail and everything after it. For example, "hello tail" with
          // tail "tail" gives index 6 and returns "hello ". An index of 0 or -1 keeps the whole
          // string.
          return index > 0 ? s.substring(0, index) : s;
        }
      }

    } else {
      if (hasPendingEvent) {
        hasPendingEvent = false;
        reportFilterEvent(false, null);
        EventBus.getDefault().post(new ChatEvent());
      }
    }
    // Null tells the framework to accept the source unchanged.
    return null;
  }

  /**
   * b is sent as svar1 "1" or "0"; id is added as svar2 only when non-empty.
   */
  public void reportFilterEvent(boolean b,String id){
    StatisticsEvent statisticsEvent = new StatisticsEvent(KGCommonApplication.getContext(),
      EasyTraceKeys.PASTE_COMMENT_INTERCEPT).setSvar1(b?"1":"0");
    if (!TextUtils.isEmpty(id)) {
      statisticsEvent.setSvar2(id);
    }
    StatisticsReporter.report(statisticsEvent);
  }

}
