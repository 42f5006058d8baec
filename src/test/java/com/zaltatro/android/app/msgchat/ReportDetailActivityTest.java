package com.zaltatro.android.app.msgchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zaltatro.android.app.msgchat.adapter.ReportReasonItem;
import com.zaltatro.android.remix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The report page that a chat's settings open: the user picks a report type, then a reason. */
@RunWith(RobolectricTestRunner.class)
public class ReportDetailActivityTest {

    /** Android recreates the page (the device turns): a tapped type still opens the reason page for that type. */
    @Test
    public void recreatedPageTakesTheTappedType() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReportDetailActivity.class)
                .putExtra("guest_user_id", 42L);
        ActivityController<ReportDetailActivity> report = Robolectric.buildActivity(ReportDetailActivity.class, open).setup();
        report.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ReportDetailActivity.ReportDetail1Fragment types = null;
        ReportDetailActivity.ReportDetail2Fragment reasons = null;
        for (Fragment f : report.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportDetailActivity.ReportDetail1Fragment) {
                types = (ReportDetailActivity.ReportDetail1Fragment) f;
            } else if (f instanceof ReportDetailActivity.ReportDetail2Fragment) {
                reasons = (ReportDetailActivity.ReportDetail2Fragment) f;
            }
        }
        ListView list = types.getView().findViewById(R.id.c39);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ViewPager) report.get().findViewById(R.id.ez4)).getCurrentItem());
        assertEquals(((ReportReasonItem) list.getAdapter().getItem(2)).getId(), reasons.reportItem.getId());
    }
}
