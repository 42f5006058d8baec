package com.zaltatro.android.common.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.remix.R;

/**
 * An activity shown as a dialog: a title on top, the page's own layout in the middle and an OK and
 * a cancel button below. The page sets its layout with setContentView as usual; it goes into the
 * middle of the frame. OK calls {@link #onOKButtonClick(View)}, cancel closes the page.
 */
public class BaseDialogActivity extends AbsBaseActivity {

    private ViewGroup contentFrame;
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;

    private void ensureFrame() {
        if (contentFrame != null) {
            return;
        }
        super.setContentView(R.layout.common_dialog_activity);
        contentFrame = (ViewGroup) findViewById(R.id.common_dialog_activity_content);
        titleView = (TextView) findViewById(R.id.common_dialog_activity_title);
        okButton = (Button) findViewById(R.id.common_dialog_activity_ok);
        cancelButton = (Button) findViewById(R.id.common_dialog_activity_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelButtonClick(v);
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureFrame();
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
    }

    @Override
    public void setContentView(View view) {
        ensureFrame();
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    public void setCommonTitle(CharSequence title) {
        ensureFrame();
        titleView.setText(title);
    }

    public void setCommonTitle(int resId) {
        setCommonTitle(getString(resId));
    }

    public void setOKBtnText(CharSequence text) {
        ensureFrame();
        okButton.setText(text);
    }

    public void setOKBtnText(int resId) {
        setOKBtnText(getString(resId));
    }

    public void setCancelBtnText(CharSequence text) {
        ensureFrame();
        cancelButton.setText(text);
    }

    public Button getOKButton() {
        ensureFrame();
        return okButton;
    }

    /** The OK button was tapped; pages do their work here. */
    protected void onOKButtonClick(View view) {
    }

    /** The cancel button was tapped: the page closes. */
    protected void onCancelButtonClick(View view) {
        finish();
    }
}
