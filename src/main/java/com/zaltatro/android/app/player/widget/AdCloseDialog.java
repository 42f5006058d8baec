/*
 * Builds the body of a dialog shown when closing an ad. The body is an inflated layout with an
 * "open VIP" entry and a close entry. Each click is tracked, passed to the optional listener and
 * reported as a statistics event. The VIP entry and one more view are hidden for VIP users, or
 * when a subclass makes shouldHideVip return true. The base dialog calls createContentViews to get
 * the body, and the listener is read only at click time, so setListener works any time before a
 * click.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 广告关闭弹窗
 */
public class AdCloseDialog extends BaseDialog {

  /**
   * May stay null; both click handlers check it, so clicks without a listener are still tracked
   * and reported.
   */
  private AdCloseListener listener = null;

  @Override
  protected View[] createContentViews() {
    LinearLayout layout = new LinearLayout(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    layout.setLayoutParams(params);

    View view = LayoutInflater.from(getContext()).inflate(R.layout.kg_ad_close_dialog_layout, null);
    layout.addView(view);

    view.findViewById(R.id.llOpenVip)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Any failure in click tracking is swallowed so it cannot stop the listener call and
            // the report that follow.
            try {
              DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            if (listener != null) {
              listener.onOpenVip(AdCloseDialog.this);
            }
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.AD_CLOSE_DIALOG_CLICK)
                    .setSvar1(""));
          }
        });
    // Checked only once, when the content is built; a later change in VIP status does not hide the
    // views again.
    if (UserPrefs.isVip() || shouldHideVip()) {
      view.findViewById(R.id.llOpenVip).setVisibility(View.GONE);
        view.findViewById(com.zaltatro.android.remix.R.id.a5k).setVisibility(View.GONE);
    }

    view.findViewById(R.id.llClose)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            if (listener != null) {
              listener.onClose(AdCloseDialog.this);
            }
              // Unlike the VIP entry's report, this one carries a label marking the "not
              // interested" choice.
              StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceKeys.AD_CLOSE_DIALOG_CLICK)
              .setSvar1("点击不感兴趣"));
          }
        });

    return new View[]{layout};
  }

  /**
   * Hook for subclasses; returning true hides the VIP entry even for users who are not VIP.
   */
  public boolean shouldHideVip(){
    return false;
  }

  public AdCloseDialog(Context context) {
    super(context);
    setTitleVisible(true);
    setButtonText("");
  }


  public void setListener(AdCloseListener listener) {
    this.listener = listener;
  }

  public interface AdCloseListener {

    void onOpenVip(AdCloseDialog dialog);

    void onClose(AdCloseDialog dialog);
  }
}
