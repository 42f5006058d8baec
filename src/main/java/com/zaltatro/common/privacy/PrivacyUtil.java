/*
 * Holds the built-in privacy notice and helpers around it: showing the notice in a PrivacyDialog,
 * opening detail screens with a title and url, and turning notice HTML into text whose links are
 * PrivacyLinkSpan objects. PrivacyDialog calls buildClickablePrivacyText from its onCreate. Each
 * replacement span gets the link text, with book-title brackets removed, as its title. The
 * agreement queries read back the new-install flag stored by PrivacyManager, which the dialog
 * writes on agree and on a new-install disagree.
 */
package com.zaltatro.common.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.zaltatro.common.utils.DebugLog;

import java.util.Arrays;
import java.util.List;

public class PrivacyUtil {

  private static final String[] PRIVACY_URLS = new String[]{
      "https://music.example/service.html",
      "https://music.example/privacy.html",
      "https://music.example/children.html",
  };

  /**
   * Arrays.asList returns a fixed-size list backed by the array, so add or remove on this public
   * list throws UnsupportedOperationException.
   */
  public static final List<String> PRIVACY_URL_LIST = Arrays.asList(PRIVACY_URLS);
  /**
   * Built once when the class is initialised, so every showPrivacyDialog call reuses this single
   * instance. Its first argument is the time in seconds at class initialisation, not the time the
   * dialog is shown.
   */
  private static final PrivacyNotice NOTICE = new PrivacyNotice(
      System.currentTimeMillis() / 1000,
      "用户协议及隐私政策概要",
      1,
      "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
          + "感谢您信任并使用迷思音乐！"
          + "迷思音乐由示例企业（以下简称“我们”）研发和运营，我们将通过"
          + "<a href=https://music.example/service.html>"
          + "<font color=#CB1ECB>《迷思音乐用户服务协议》</font></a>"
          + "和"
          + "<a href=https://music.example/privacy.html>"
          + "<font color=#CB1ECB>《迷思音乐隐私政策》</font></a>"
          + "帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。"
          + "在使用过程中，请您特别关注："
          + "<br>"
          + "<ol>"
          + "<li>"
          + "1.为向您提供音视频的播放、发布内容、评论互动、用户注册等相关服务，我们会根据您使用服务的具体功能需要，收集必要的用户个人信息；"
          + "您可以通过"
      + "<a href=https://activity.example/privacy/v-a5b44f47/index.html>"
          + "<font color=#CB1ECB>《迷思音乐APP个人信息收集清单》</font></a>"
          + "，了解我们个人信息收集的情况。"
          + "</li>"
          + "<li>"
          + "2.基于您对系统权限的授权同意，我们可能会获取您的设备信息（以保障您帐号与交易安全）、存储权限（上传图片）等，您有权拒绝或取消授权；"
          + "您可以通过"
          + "<a href=https://activity.example/privacy/v-08c948fd/index.html>"
          + "<font color=#CB1ECB>《应用权限说明》</font></a>"
          + "查看我们调用应用权限的情况。"
          + "</li>"
          + "<li>"
          + "3.我们会采取业界先进的安全措施保护您的信息安全。"
          + "</li>"
          + "<li>"
          + "4.未经您同意，我们不会主动与第三方共享或对外提供您的个人信息。"
          + "您可以通过"
          + "<a href=https://activity.example/privacy/v-958f2ce8/index.html>"
          + "<font color=#CB1ECB>《迷思音乐第三方共享信息清单》</font></a>"
          + "了解我们接入第三方SDK及与第三方共享个人信息的情况。"
          + "</li>"
          + "<li>"
          + "5.您可以查询、更正、删除您的个人信息，我们也提供帐号注销的渠道。"
          + "</li>"
          + "</ol>"
          + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
          + "您可以通过阅读完整版"
          + "<a href=https://music.example/service.html>"
          + "<font color=#CB1ECB>《迷思音乐用户服务协议》</font></a>"
          + "和"
          + "<a href=https://music.example/privacy.html>"
          + "<font color=#CB1ECB>《迷思音乐隐私政策》</font></a>"
          + "了解详细信息。"
          + "如果您是14周岁以下的未成年人，"
          + "您需要和您的监护人一起仔细阅读"
          + "<a href=https://music.example/children.html style='color:red'>"
          + "<font color=#CB1ECB>《迷思音乐儿童隐私政策》</font></a>，"
          + "并在征得您的监护人同意后，使用我们的产品、服务或向我们提供个人信息。"
          + "<br>"
          + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;请您务必在使用本软件前仔细阅读上述文件"
          + "，如您同意，请点击“同意”后开始使用我们的服务。",

      "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
          + "请放心，迷思音乐将依据相关法律法规保障您的信息安全，我们会严格按照"
          + "<a href=https://music.example/service.html>"
          + "<font color=#CB1ECB>《用户协议》</font></a>"
          + "和"
          + "<a href=https://music.example/privacy.html>"
          + "<font color=#CB1ECB>《隐私政策》</font></a>"
          + "的约定使用和保护您的个人信息。"
          + "<br><br>"
          + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
          + "您需要同意前述协议和政策才能继续使用迷思音乐的相关服务。",

      true
  );


  /**
   * 显示隐私政策和条款的页面
   *
   * @param context Activity或Context
   * @param title   标题
   * @param url     链接地址
   */
  public static void startPrivacyDetailTextActivity(Context context, String title, String url) {
    // Passes the url and title under the same extra keys as startPrivacyDetailActivity; only the
    // target activity class differs.
    Intent intent = new Intent(context, PrivacyDetailTextActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    context.startActivity(intent);
  }

  /**
   * 显示隐私政策和条款的网页
   *
   * @param context Activity或Context
   * @param title   标题
   * @param url     链接地址
   */
  public static void startPrivacyDetailActivity(Context context, String title, String url) {
    // Uses the same "url" and "title" extras as startPrivacyDetailTextActivity, so both screens
    // can be opened with identical arguments.
    Intent intent = new Intent(context, PrivacyDetailActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    context.startActivity(intent);
  }

  /**
   * 显示隐私政策和条款弹窗
   *
   * @param activity Activity
   * @param callback 用户点击同意之后的回调
   */
  public static void showPrivacyDialog(Activity activity, Runnable callback) {
    // Links are always enabled for this notice. The dialog is built either way but shown only
    // while the activity is not finishing, so the callback cannot run for a finishing activity.
    PrivacyDialog dialog = new PrivacyDialog(activity, NOTICE, callback, true);
    if (!activity.isFinishing()) {
      dialog.show();
    }
  }

  /**
   * 构建可交互的隐私政策和条款文本内容
   *
   * @param context 上下文
   * @param html    html文本内容
   */
  public static Spanned buildClickablePrivacyText(Context context, String html, boolean linkFlag) {
    Spanned spanned;
    // FROM_HTML_MODE_LEGACY on API 24 and later matches the behaviour of the single-argument
    // fromHtml used on older versions.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
      spanned = Html.fromHtml(html);
    }
    // The Spanned from fromHtml cannot be changed, so the text is copied into a builder before its
    // spans are replaced.
    SpannableStringBuilder sb = new SpannableStringBuilder(spanned);
    //查找所有标签URLSpan
    URLSpan[] urlSpans = sb.getSpans(0, spanned.length(), URLSpan.class);
    for (URLSpan urlSpan : urlSpans) {
      // Start, end and flags are read before removing the span, because they can no longer be
      // looked up once it is gone.
      int start = sb.getSpanStart(urlSpan);
      int end = sb.getSpanEnd(urlSpan);
      int flags = sb.getSpanFlags(urlSpan);
      if (DebugLog.isDebug) {
        DebugLog.debug("PrivacyUtil", "start: " + start + ", end: " + end + ", flags: " + flags);
      }
      sb.removeSpan(urlSpan); // 需要先移除 urlSpan 的样式
      String url = urlSpan.getURL();
      // The title is the linked text without 《 and 》; for example, "《迷思音乐隐私政策》" becomes
      // "迷思音乐隐私政策".
      String title = sb.subSequence(start, end).toString().replace("《", "").replace("》", "");
      // The new span covers exactly the old range with the old flags, so typing near the link
      // behaves as it did with the URLSpan.
      sb.setSpan(new PrivacyLinkSpan(context, title, url, linkFlag),
          start, end, flags);
    }
    // HTML without any links comes back unchanged in content, just copied into the builder.
    return sb;
  }

  /**
   * 隐私政策是否已同意过
   */
  public static boolean isPrivacyAgreed() {
    // Reads the stored new-install flag and returns true when it was never written. PrivacyDialog
    // stores false on agree and true on a new-install disagree.
    return PrivacyManager.getInstance().isNewInstallPrevAgree(true);
  }

  /**
   * Whether the app is still restricted: the user has not agreed to the privacy policy yet
   * (PrivacyDialog writes false on agree; a never-asked install has no value).
   */
  public static boolean isRestricted() {
    // Reads the same stored flag with the same default of true.
    return PrivacyManager.getInstance().isNewInstallPrevAgree(true);
  }

  /**
   * 隐私政策是否未同意过
   */
  public static boolean isPrivacyNotAgreed() {
    // This is always the negation of isPrivacyAgreed, including when the flag was never written
    // and this returns false.
    return !isPrivacyAgreed();
  }

}
