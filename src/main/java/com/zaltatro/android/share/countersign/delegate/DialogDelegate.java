/*
 * Wraps an already built Dialog and, when constructed, wires click listeners onto up to three
 * views it finds by id. Each of the two button views, when present, records the click with
 * DataCollector and then dismisses the dialog. Any tracking error is swallowed, so the dismiss
 * still happens. The third view gets a listener that does nothing. A Bundle can be attached and
 * read back, and subclasses supply bindData and unbindData.
 */
package com.zaltatro.android.share.countersign.delegate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public abstract class  DialogDelegate{

    private Dialog dialog = null;
    private Bundle bundle = null;

    /**
     * The dialog must be non-null and already hold its content views, because initClickListeners
     * runs here and looks them up by id; a view that is not found just gets no listener.
     */
    public DialogDelegate(Dialog dialog) {
        this.dialog = dialog;
        initClickListeners();
    }

    private void initClickListeners() {
        View btnLeft = dialog.findViewById(R.id.ay_);
        if (btnLeft != null) {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    dismissDialog(v);
                }

                public void dismissDialog(View v) {
                    dialog.dismiss();
                }
            });
        }

        View btnRight = dialog.findViewById(R.id.ab_);
        if (btnRight != null) {
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    dismissDialog(v);
                }

                public void dismissDialog(View v) {
                    dialog.dismiss();
                }
            });
        }

        View btnDesc = dialog.findViewById(R.id.abq);
        if (btnDesc != null) {
            btnDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public abstract void bindData();

    public abstract void unbindData();

}
