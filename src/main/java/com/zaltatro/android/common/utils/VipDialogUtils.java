/*
 * Shows a premium-song message dialog with a cancel button and a VIP button, and posts the work to
 * the UI thread so it can be called from any thread. The positive button records a KPI event and
 * then starts the VIP purchase flow. Negative and option clicks do nothing beyond the dialog's own
 * handling.
 */
package com.zaltatro.android.common.utils;

import android.app.Activity;

import com.zaltatro.android.app.dialog.message.AppMessageDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

public class VipDialogUtils {


    /**
     * The activity is used to post the runnable, so it must not be null. Inside the runnable, a
     * finishing activity is skipped so no dialog is shown on a window being torn down.
     */
    public static void showVipDialog(final Activity activity, final String premium_song_info_title, final String premium_song_info_warning) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    // The constructor gets the title and warning joined together, while the title
                    // and message are also set separately below.
                    MessageDialog opensvDialog = new AppMessageDialog(activity, premium_song_info_title + premium_song_info_warning);
                    opensvDialog.setTitle(premium_song_info_title);
                    opensvDialog.setMessage(premium_song_info_warning);
                    // Button mode 2 goes with the negative and positive labels set next.
                    opensvDialog.setButtonMode(2);

                    opensvDialog.setNegativeHint("取消");
                    opensvDialog.setPositiveHint("开通VIP");

                    opensvDialog.setOnDialogClickListener(new DialogClickListener() {
                        public void onOptionClick(DialogOption option) {
                        }

                        // The event is posted with fixed type, source and event ids before the
                        // purchase starts, and the same type id 2018 is also passed to
                        // startVipPurchase.
                        public void onPositiveClick() {
                            KpiEvent kpiEvent = new KpiEvent();
                            kpiEvent.setTypeId(2018);
                            kpiEvent.setSourceId(3013);
                            kpiEvent.setEventId(4001);
                            KpiReporter.postEvent(new KpiEntityTask(kpiEvent));

                            MusicFeeDispatcher.startVipPurchase(activity, 1, 2, 2, null, 2018, "");
                        }

                        public void onNegativeClick() {
                        }
                    });
                    opensvDialog.show();
                }
            }
        });
	}
}
