/*
 * Shows a privacy notice dialog that cannot be cancelled, built from a PrivacyNotice. The dialog
 * shows the notice title, HTML content turned into tappable links by PrivacyUtil, and one or two
 * buttons depending on the notice style. Agreeing stores the agreement through PrivacyManager,
 * runs the caller's callback and then dismisses. Disagreeing ends the app: it kills the process
 * for a new install and calls the application exit otherwise. Show, agree, known and disagree
 * statistics events are reported only for notices that are not new installs, all with the label
 * built in onCreate.
 */
package com.zaltatro.common.privacy;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.dialog.base.DialogPriority;
import com.zaltatro.common.permission.CustomButtonState;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 显示隐私政策和条款的弹窗
 */
@DialogPriority(priority = 102f)
public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

  private PrivacyNotice notice;
  private TextView titleView;
  private TextView contentView;
  private KGCommonButton agreeButton;
  private TextView disagreeButton;
  private Runnable callback;
  /**
   * Stays empty for new-install notices, because only onCreate's non-new-install branch assigns
   * it.
   */
  private String statisticsTag = "";
  /**
   * Passed through to buildClickablePrivacyText, which hands it to every PrivacyLinkSpan it
   * creates.
   */
  private boolean linkFlag;

  /**
   * 弹窗显示的构造函数
   *
   * @param notice   隐私政策和条款Notice {@link PrivacyNotice}
   * @param callback 用户点击同意之后的回调
   */
  public PrivacyDialog(Context context, PrivacyNotice notice, Runnable callback, boolean linkFlag) {
    super(context, R.style.PopDialogTheme);
    this.notice = notice;
    this.callback = callback;
    // Neither outside taps nor the back key close the dialog, so it only goes away through the two
    // buttons in onClick.
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    this.linkFlag = linkFlag;
  }

  /**
   * Views exist only after setContentView, so every findViewById and setup call has to follow it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.privacy_notice_dialog_layout);
    titleView = findViewById(R.id.privacy_notice_dialog_title);
    titleView.setText(notice.getTitle());
    contentView = findViewById(R.id.privacy_notice_dialog_content);
    // The notice content is HTML; buildClickablePrivacyText replaces each link in it with a
    // PrivacyLinkSpan over the same text range.
    contentView.setText(PrivacyUtil.buildClickablePrivacyText(getContext(), notice.getContent(), linkFlag));
    contentView.setHighlightColor(Color.TRANSPARENT);
    // Without LinkMovementMethod the TextView does not deliver taps to the link spans. The
    // transparent highlight hides the selection tint that a tapped link would otherwise show.
    contentView.setMovementMethod(LinkMovementMethod.getInstance());
    agreeButton = findViewById(R.id.privacy_notice_dialog_agree);
    agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    agreeButton.setOnClickListener(this);
    agreeButton.setButtonState(new CustomButtonState(0, Color.parseColor("#FFCB1ECB"),
        Color.parseColor("#FFFFFFFF")));
    disagreeButton = findViewById(R.id.privacy_notice_dialog_disagree);
    disagreeButton.setOnClickListener(this);
    // Style 1 shows both agree and disagree buttons. Every other style shows a single acknowledge
    // button and hides the disagree button.
    if (notice.getStyle() == 1) {
      agreeButton.setText("同意");
      disagreeButton.setText("不同意并退出APP");
      disagreeButton.setVisibility(View.VISIBLE);
    } else {
      agreeButton.setText("我知道了");
      disagreeButton.setVisibility(View.GONE);
    }
    // For example, style 1 gives the label "隐私政策更新弹窗（同意样式）", and any other style gets the
    // "（我知道了样式）" suffix.
    if (!notice.isNewInstall()) {
      statisticsTag = "隐私政策更新弹窗" + (notice.getStyle() == 1 ?
          "（同意样式）" : "（我知道了样式）");
      EasyTraceKeys.PRIVACY_DIALOG_SHOW.setLabel(statisticsTag);
      StatisticsReporter.onEvent(EasyTraceKeys.PRIVACY_DIALOG_SHOW);
    }
  }

  /**
   * The agree and disagree handlers are told apart by view id; clicks from any other view do
   * nothing.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.privacy_notice_dialog_agree) {
      if (!notice.isNewInstall()) {
        // A style other than 1 or 2 reports no event here, even though onCreate gives it the
        // acknowledge layout.
        if (notice.getStyle() == 1) {
          EasyTraceKeys.PRIVACY_DIALOG_AGREE.setLabel(statisticsTag);
          StatisticsReporter.onEvent(EasyTraceKeys.PRIVACY_DIALOG_AGREE);
        } else if (notice.getStyle() == 2) {
          EasyTraceKeys.PRIVACY_DIALOG_KNOWN.setLabel(statisticsTag);
          StatisticsReporter.onEvent(EasyTraceKeys.PRIVACY_DIALOG_KNOWN);
        }
      }

      // The agreement is stored before the callback runs, so code started by the callback already
      // reads the cleared flag and the new shown version.
      PrivacyManager.getInstance().setNewInstallPrevAgree(false);
      PrivacyManager.getInstance().setShownVersion(notice.getVersion());
      if (callback != null) {
        callback.run();
      }
      dismiss();
    } else if (v.getId() == R.id.privacy_notice_dialog_disagree) {
      if (!notice.isNewInstall()) {
        EasyTraceKeys.PRIVACY_DIALOG_DISAGREE.setLabel(statisticsTag);
        StatisticsReporter.onEvent(EasyTraceKeys.PRIVACY_DIALOG_DISAGREE);
      }
      // A new install stores true in the flag before the process is killed. The later dismiss()
      // only matters if exit() returns.
      if (notice.isNewInstall()) {
        PrivacyManager.getInstance().setNewInstallPrevAgree(true);
        Process.killProcess(Process.myPid());
      } else {
        KGCommonApplication.exit();
      }
      dismiss();
    }
  }

}
