/*
 * Shows a full-screen dialog with two ways to get past a paid skin: a VIP button that opens the
 * VIP page (or the login page when no valid user exists), and a second button that calls the
 * manager's useSkinRecord. The close icon and the outside area both go through closeDialog, which
 * shows a toast, resets the manager and dismisses its tip. Showing the dialog and jumping to the
 * VIP page each submit a KPI event through reportExposure.
 */
package com.zaltatro.android.app.player.domain.soclip.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.feeswitch.state.VipButtonState;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.CustomButtonState;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

public class SoclipVipDialog extends CommonDialog implements View.OnClickListener {

  private ViewGroup outsideArea;
  private ImageView closeButton;
  private KGCommonButton vipButton;
  private KGCommonButton adButton;
  private TextView messageText;

  /**
   * The window is configured first, and the findViewById calls below depend on setContentView
   * having run before them.
   */
  public SoclipVipDialog(Context context) {
    super(context);
    setupWindow(context);
    setContentView(R.layout.ci0);
    setCanceledOnTouchOutside(true);
    outsideArea = (ViewGroup) findViewById(R.id.m6h);
    outsideArea.setOnClickListener(new View.OnClickListener() {
      // An outside tap is handled like the close icon: it shows the toast, resets the manager and
      // dismisses the tip.
      public void onOutsideClick(View view) {
        closeDialog(true);
      }

      @Override
      public void onClick(View v) {
        // click tracking must never break the click itself
        try {
          DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {}
        onOutsideClick(v);
      }
    });
    closeButton = (ImageView) findViewById(com.zaltatro.common.R.id.close);
    closeButton.setOnClickListener(this);
    vipButton = (KGCommonButton) findViewById(R.id.m6k);
    adButton = (KGCommonButton) findViewById(R.id.m6l);
    messageText = (TextView) findViewById(R.id.m6j);
    vipButton.setSize(0);
    adButton.setSize(0);
    adButton.setOnClickListener(this);
    adButton.setButtonState(new CustomButtonState(Color.parseColor("#ff704920"), Color.WHITE,
        Color.parseColor("#ff704920")));
    vipButton.setOnClickListener(this);
    vipButton.setButtonState(new VipButtonState());
  }

  public void setMessage(String msg) {
    messageText.setText(msg);
  }

  public void handleClick(View view) {
    if (view == closeButton) {
      closeDialog(true);
    } else if (view == vipButton) {
      // Without a valid user, the login page opens and closeDialog(false) runs, with no toast and
      // no KPI event.
      if (!UserPrefs.hasValidUser()) {
        KGSystemUtil.startLoginFragment(getContext(), false, "付费");
        closeDialog(false);
        return;
      }
      // The charge enter id 2115 matches the kind that reportExposure sets.
      VipJumpUtils.create().setIntent(new Intent(getContext(), VIPInfoFragment.class)).setFromType(0)
          .setChargeEnterId(2115).jump(getContext());
      // Reported after the jump with isView false, so index 4000 is set and unsent is false.
      reportExposure(false);
      closeDialog(false);
    } else if (view == adButton) {
      onAdButtonClick();
    }
  }

  @Override
  public void show() {
    showDialog();
    try {
      DataCollector.getInstance().trackShow(this);
    } catch (Throwable e) {}
  }

  public void showDialog() {
    super.show();
    reportExposure(true);
  }

  /**
   * toFree controls only the toast; both branches reset the manager and dismiss its tip.
   */
  private void closeDialog(boolean toFree) {
    if (toFree) {
      ToastUtils.showToast(KGCommonApplication.getContext(), "已为您切换到免费动效");
    }
    SoclipPortraitManager.getInstance().reset();
    SoclipPortraitManager.getInstance().dismissTip();
  }

  /**
   * Dismisses the tip and hands the paid skin to useSkinRecord without resetting the manager.
   */
  private void onAdButtonClick() {
    SoclipPortraitManager.getInstance().dismissTip();
    SoclipPortraitManager.getInstance().useSkinRecord();
  }

  /**
   * For isView true the event is marked unsent and no index is set; for false, index 4000 is set.
   * Level 3096 and kind 2115 are the same in both cases.
   */
  private void reportExposure(boolean isView) {
    KpiEvent kpiEvent = new KpiEvent();
    kpiEvent.setLevel(3096);
    kpiEvent.setKind(2115);
    kpiEvent.setUnsent(isView);
    if (!isView) {
      kpiEvent.setIndex(4000);
    }
    KpiReporter.submit(new KpiEntityTask(kpiEvent));
  }

  /**
   * Sizes the window to the full display reported by WindowManager, removes decor padding so
   * content reaches the edges, dims what lies behind by 0.6 and centres the window.
   */
  private void setupWindow(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    int screenHeight = windowManager.getDefaultDisplay().getHeight();
    Window window = getWindow();
    window.getDecorView().setPadding(0, 0, 0, 0);
    window.setDimAmount(0.6f);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = screenWidth;
    lp.height = screenHeight;
    window.setAttributes(lp);
    window.setGravity(Gravity.CENTER);
  }

  @Override
  public void onClick(View v) {
    try {
      DataCollector.getInstance().trackClick(v);
    } catch (Throwable e) {}
    handleClick(v);
  }
}
