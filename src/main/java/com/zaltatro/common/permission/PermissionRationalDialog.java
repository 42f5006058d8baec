/*
 * A title/content/location dialog whose views are created in onCreate from text captured by the
 * constructors. Clicks go to DataCollector first and then to caller-supplied listeners. The
 * positive button calls an OnClickListener, the negative button calls a stored OnCancelListener,
 * and touches outside the window call a separate outside-click listener. The button paths do not
 * dismiss the dialog themselves.
 */
package com.zaltatro.common.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.button.KGCommonButton;

public class PermissionRationalDialog extends Dialog implements View.OnClickListener {
    /**
     * These texts are held until onCreate copies them into the views. mLocationText starts empty,
     * so the two-string constructor leaves the location row hidden.
     */
    private String mTitleText;
    private String mContentText;
    private String mLocationText = "";
    private OnClickListener mOnClickListener;
    private OnCancelListener mOnCancelListener;
    private OnCancelListener mOnOutsideClickListener;


    /**
     * These view fields stay null until onCreate runs, which Dialog does on the first show() or
     * create().
     */
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mLocationTv;
    private KGCommonButton mPositiveBtn;
    private KGCommonButton mNegativeBtn;

    @Deprecated
    public PermissionRationalDialog(Context context, int titleId, int msgId, int locationId) {
        super(context,R.style.PopDialogTheme);
        mOnClickListener = null;
        mOnCancelListener = null;
        mOnOutsideClickListener = null;
        mTitleText = context.getString(titleId);
        mContentText = context.getString(msgId);
        mLocationText = context.getString(locationId);
    }


    @Deprecated
    public PermissionRationalDialog(Context context, String titleText, String msgText) {
        super(context,R.style.PopDialogTheme);
        mOnClickListener = null;
        mOnCancelListener = null;
        mOnOutsideClickListener = null;
        mTitleText = titleText;
        mContentText = msgText;
    }

    @Deprecated
    public PermissionRationalDialog(Context context, String titleText, String msgText, String locationText) {
        super(context,R.style.PopDialogTheme);
        mOnClickListener = null;
        mOnCancelListener = null;
        mOnOutsideClickListener = null;
        mTitleText = titleText;
        mContentText = msgText;
        mLocationText = locationText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_rational_dialog);
        mTitleTv = findViewById(R.id.permission_rational_dialog_title);
        mLocationTv = findViewById(R.id.permission_rational_dialog_location);
        mTitleTv.setText(mTitleText);
        mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
        mContentTv = findViewById(R.id.permission_rational_dialog_content);
        mContentTv.setText(mContentText);

        // An empty or null location hides the row with GONE so it takes no space; otherwise the
        // row is shown with the text.
        if(TextUtils.isEmpty(mLocationText)){
            mLocationTv.setVisibility(View.GONE);
        }else{
            mLocationTv.setVisibility(View.VISIBLE);
            mLocationTv.setText(mLocationText);
        }


        mPositiveBtn = findViewById(R.id.positiveBtn);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn = findViewById(R.id.negativeBtn);
        mNegativeBtn.setOnClickListener(this);
        int gray = Color.parseColor("#797979");
        mNegativeBtn.setButtonState(new CustomButtonState(gray, Color.TRANSPARENT, gray));
        int pressBackground = Color.parseColor("#FFCB1ECB");
        int background = Color.parseColor("#FFFFFFFF");
        mPositiveBtn.setButtonState(new CustomButtonState(Color.TRANSPARENT, pressBackground, background));
    }

    /**
     * Matches buttons by view id, not by reference. A missing listener makes the click a no-op,
     * and neither branch dismisses the dialog.
     */
    public void onClickImplOnPermissionRationalDialog(View v) {
        if (v.getId() == R.id.positiveBtn && mOnClickListener != null) {
            mOnClickListener.onClick(this, 0);
        } else if (v.getId() == R.id.negativeBtn && mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
    }

    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Overrides Dialog's registration without calling super. The stored listener is invoked by the
     * negative-button branch of onClickImplOnPermissionRationalDialog.
     */
    @Override
    public void setOnCancelListener(OnCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
    }

    public void setOnOutsideClickListener(OnCancelListener onOutsideClickListener) {
        this.mOnOutsideClickListener = onOutsideClickListener;
    }

    /**
     * Notifies the outside-click listener before handing the event to Dialog, so any
     * cancel-on-touch-outside handling in super still runs afterwards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOutOfBounds(getContext(), event)) {
            if (null != mOnOutsideClickListener) {
                mOnOutsideClickListener.onCancel(this);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Treats a touch as outside when it lies more than the scaled window touch slop beyond the
     * decor view. With width 800 and slop 16, x = 820 is outside (820 > 816) while x = 810 is not.
     * With no window it reports inside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        if (getWindow() == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onClick(View v) {
        try{
            // Collection failures are ignored so the click is still routed.
            DataCollector.getInstance().collect(v);
        }catch (Throwable e){
        }
        this.onClickImplOnPermissionRationalDialog(v);
    }
}
