/*
 * Connects the conch push receiver to the action lifecycle: onStart installs an AdapterCenterImpl
 * into the IAdapterCenter service, reports an event when a report service is available, and
 * registers the ConchPushReceiver singleton for push id 6050; onStop unregisters that same
 * singleton.
 */
package talvarix.internal;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.ActionI;
import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.IActionReportService;
import pelmelix.common.gourd.vine.IAdapterCenter;

// ActionI subclass that registers the conch push receiver

@SdkMark(code = 58)
public class ConchPushAction extends ActionI {

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public void onStart(Bundle bundle) {
        GourdEnv.getInstance().getService(IAdapterCenter.class).setRoachImpl(new AdapterCenterImpl());

        IActionReportService actionReport = GourdEnv.getInstance().getService(IActionReportService.class);
        // The report service may be absent, so the event is sent only when the lookup returns
        // non-null.
        if (actionReport != null) {
            actionReport.rtActData(399344, 0);
        }

        ConchPushReceiver conchPushReceiver = ConchPushReceiver.getInstance();
        List<Integer> pushIds = new ArrayList<Integer>();
        pushIds.add(6050);
        conchPushReceiver.conchManager.registerConchPush(pushIds, conchPushReceiver, false);
    }


    @Override
    public void onStop() {
        ConchPushReceiver conchReceiver = ConchPushReceiver.getInstance();
        // Unregistration passes the singleton instance, the same object that onStart registered.
        conchReceiver.conchManager.unRegisterConchPush(conchReceiver);
    }

    @Override
    public void clean() {
        // no-op
    }
}
