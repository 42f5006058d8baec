/*
 * A centred, cancellable dialog with a fixed layout and a custom background. show() displays it
 * and then reports the show to DataCollector, while showUntracked displays it without the report.
 */
package com.zaltatro.android.app.minigame.gift.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class GiftInfoDialog extends Dialog {

    public GiftInfoDialog(Activity context) {
        super(context);
        setContentView(R.layout.bwr);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.aus);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void showUntracked(){
        super.show();
    }

    @Override
    public void show(){
        showUntracked();
        // Tracking errors are ignored so that they never stop the dialog from showing.
        try {
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable e) {
        }
    }
}
