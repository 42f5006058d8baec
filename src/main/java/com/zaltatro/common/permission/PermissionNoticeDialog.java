/*
 * A non-cancelable two-button dialog that shows the version- and maker-specific notice text from
 * PermissionLabelUtil. The constructor inflates the layout, fills the content and styles the
 * buttons. Callers then attach button text and DialogInterface listeners through chained setters
 * before show(). Each click goes to DataCollector first and then to the matching listener, after
 * which the dialog dismisses. Subclasses change the layout and text by overriding getLayoutId and
 * getContentText.
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.button.KGCommonButton;

public class PermissionNoticeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private KGCommonButton mPositiveBtn;
    private KGCommonButton mNegativeBtn;
    private OnClickListener positiveClickListener;
    private OnClickListener negativeClickListener;

    /**
     * The constructor calls the overridable getLayoutId and getContentText, so a subclass override
     * runs before that subclass's own constructor body and field initialisers. Back press and
     * outside touches are disabled, leaving the buttons as the only way out.
     */
    PermissionNoticeDialog(Context context) {
        super(context,R.style.PopDialogTheme);
        mContext = context;
        setContentView(getLayoutId());

        View root = findViewById(R.id.permission_notice_root);

        TextView contentTextView = (TextView) findViewById(R.id.permission_notice_content);
        contentTextView.setText(getContentText());

        mPositiveBtn = (KGCommonButton) root.findViewById(R.id.permission_notice_ok);
        mPositiveBtn.setOnClickListener(this);

        mNegativeBtn = (KGCommonButton) root.findViewById(R.id.permission_notice_cancel);
        mNegativeBtn.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int gray = Color.parseColor("#797979");
        mNegativeBtn.setButtonState(new CustomButtonState(gray, Color.TRANSPARENT, gray));
        int pressBackground = Color.parseColor("#FFCB1ECB");
        int background = Color.parseColor("#FFFFFFFF");
        mPositiveBtn.setButtonState(new CustomButtonState(Color.TRANSPARENT, pressBackground, background));
    }

    protected CharSequence getContentText() {
        return PermissionLabelUtil.getNoticeString();
    }

    protected int getLayoutId() {
        return R.layout.permission_notice_dialog_layout;
    }

    /**
     * Makes the button visible and stores the listener, then returns this for chaining, e.g.
     * dialog.setPositiveTextAndListener(a, l1).setNegativeTextAndListener(b, l2).show().
     */
    public PermissionNoticeDialog setPositiveTextAndListener(String text,
                                                             OnClickListener listener) {
        mPositiveBtn.setVisibility(View.VISIBLE);
        mPositiveBtn.setText(text);
        this.positiveClickListener = listener;
        return this;
    }

    public PermissionNoticeDialog setNegativeTextAndListener(String text,
                                                             OnClickListener listener) {
        mNegativeBtn.setVisibility(View.VISIBLE);
        mNegativeBtn.setText(text);
        this.negativeClickListener = listener;
        return this;
    }

    /**
     * Dismisses only after a listener has run. A button whose listener is null leaves the dialog
     * open, and since the dialog cannot be cancelled it stays until dismissed in code.
     */
    public void onClickImplOnPermissionNoticeDialog(View v) {
        if(v == mPositiveBtn){
            if(positiveClickListener != null){
                positiveClickListener.onClick(this,0);
                this.dismiss();
            }
        }else if(v == mNegativeBtn){
            if(negativeClickListener != null){
                negativeClickListener.onClick(this,0);
                this.dismiss();
            }
        }
    }


    @Override
    public void show() {
        // Skips showing when the host Activity is finishing, because adding a dialog window to a
        // finishing Activity can throw WindowManager.BadTokenException.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }

        super.show();
    }

    @Override
    public void onClick(View v) {
        // Collection errors are swallowed so that tracking never stops the click handling below.
        try{
            DataCollector.getInstance().collect(v);
        }catch (Throwable e){
        }
        this.onClickImplOnPermissionNoticeDialog(v);
    }
}
