/*
 * Shows stored traffic totals in a dialog-style screen and lets the user reset them. onCreate sets
 * the layout and title, labels the OK button as reset, runs FlowZoneUtils.init and fills the text
 * views once. The OK button clears the stored counters through ByteCounterSettings, shows a toast
 * and closes the screen.
 */
package com.zaltatro.android.app.bytecounter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.framework.setting.comment.ByteCounterSettings;

public class ByteCounterActivity
  extends BaseDialogActivity
{
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.fc);
    setCommonTitle(getString(com.zaltatro.common.R.string.bytecount_title));
    setOKBtnText(com.zaltatro.common.R.string.bytecount_reset);
    FlowZoneUtils.init();
    refreshCounters();
  }
  
  /**
   * Reads the wifi, 3G, 2G and unknown totals plus the start time from the ByteCounterSettings
   * singleton, then writes each into its own text view. The 2G text goes to view c and the 3G text
   * to view d.
   */
  private void refreshCounters()
  {
    String str1 = ByteCounterSettings.getInstance().getTrafficText("wifi");
    String str2 = ByteCounterSettings.getInstance().getTrafficText("3G");
    String str3 = ByteCounterSettings.getInstance().getTrafficText("2G");
    String str4 = ByteCounterSettings.getInstance().getTrafficText("unknown");
    String str5 = ByteCounterSettings.getInstance().getBeginTime();
    ((TextView)findViewById(R.id.og)).setText(getString(com.zaltatro.common.R.string.bytecount_begin_time, new Object[] { str5 }));
    ((TextView)findViewById(R.id.ebl)).setText(str1);
    ((TextView)findViewById(R.id.c)).setText(str3);
    ((TextView)findViewById(R.id.d)).setText(str2);
    ((TextView)findViewById(R.id.clx)).setText(str4);
  }
  
  protected void onOKButtonClick(View paramView)
  {
    super.onOKButtonClick(paramView);
    // Counters are cleared before the toast and finish, so the reset is stored even though the
    // screen closes straight away.
    ByteCounterSettings.getInstance().clear();
    ToastMaker.makeText(this, getString(com.zaltatro.common.R.string.bytecount_reset_successful), 1000).show();
    finish();
  }
}
