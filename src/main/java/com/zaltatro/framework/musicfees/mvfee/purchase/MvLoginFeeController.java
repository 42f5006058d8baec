/*
 * Download fee flow that adds two gates before the inherited result handling. An unpaid user
 * starting at SQ or higher goes to another flow. Otherwise a login is required first.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.LoginHelper;

public class MvLoginFeeController extends MvDownloadFeeFlow {

    public MvLoginFeeController(DelegateFragment delegate, AbsFrameworkActivity activity) {
        super(delegate, activity);
    }

    @Override
    protected void applyFeeResult(final MvFeeRequest request, final boolean start) {

        // Example: start true, quality SQ and an unpaid user gives startOtherFlow. With start
        // false, only the login check applies.
        boolean needPay = start && request.getQuality().getType() >= AudioQuality.SQ.getType() && !UserPrefs.isPaidUser();

        if (needPay) {
            startOtherFlow(request);
        } else {

            if (!UserPrefs.hasValidUser()) {
                // After login the method runs again with the same arguments, so the SQ check is
                // repeated with the logged-in user's paid status. Cancelling the login ends the
                // flow.
                runAfterLogin(new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        applyFeeResult(request, start);
                    }

                    @Override
                    public void onCancelled() {

                    }

                });
            } else {
                super.applyFeeResult(request, start);
            }
        }
    }
}
