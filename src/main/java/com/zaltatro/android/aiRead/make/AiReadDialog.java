/*
 * A MessageDialog subclass whose only change is to override getBodyLayout so that it returns its
 * own layout resource.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Context;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

public class AiReadDialog extends MessageDialog {

    public AiReadDialog(Context context) {
        super(context);
    }

    @Override
    public int getBodyLayout() {
        return R.layout.a_;
    }
}
