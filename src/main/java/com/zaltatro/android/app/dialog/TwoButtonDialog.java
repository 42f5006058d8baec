/*
 * Shows a message in a title-less BaseDialog2 and forwards its positive and negative button clicks
 * to an optional listener; with no listener, the clicks do nothing here.
 */
package com.zaltatro.android.app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;

public class TwoButtonDialog extends BaseDialog2 {

    private TextView messageView;
    private TwoButtonListener listener;

    public TwoButtonDialog(Context context) {
        super(context);
        setTitleVisible(false);
    }

    /**
     * messageView is assigned in makeBodyView, so call this only after the body view has been
     * built.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setListener(TwoButtonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPositiveBtnClick() {
        if (listener != null) {
            listener.onPositive();
        }
    }

    @Override
    protected void onNegativeBtnClick() {
        if (listener != null) {
            listener.onNegative();
        }
    }

    @Override
    protected View makeBodyView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cdm, null);
        messageView = view.findViewById(R.id.a1b);
        return view;
    }

    public interface TwoButtonListener {
        void onPositive();

        void onNegative();
    }
}
