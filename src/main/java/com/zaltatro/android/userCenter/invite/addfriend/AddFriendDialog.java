/*
 * Dialog with two clickable areas, a header view filled with the skin's gradient drawable and a
 * confirm view, both found in its layout when it is constructed. Callers attach a click listener
 * to each area through the two setters after construction. They can also store a source label on
 * the dialog and read it back later when reporting.
 */
package com.zaltatro.android.userCenter.invite.addfriend;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.widget.ActionItem;

import java.util.ArrayList;

public class AddFriendDialog extends BaseDialog {
    public View headerView;
    public View confirmView;
    /**
     * Caller-supplied label. The dialog only stores and returns it and never reads it itself.
     */
    public String source;

    public AddFriendDialog(Context context) {
        super(context);
        setContentView(R.layout.a1n);
        if (getWindow() != null) {
            // Slides in and out like the play queue's bottom sheet.
            getWindow().setWindowAnimations(com.zaltatro.common.R.style.PlayerQueueListAnimation);
        }
        headerView = findViewById(R.id.gdc);
        // The fill drawable is created once per dialog instance from the context given to the
        // constructor.
        headerView.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(context,
                SkinColorType.GRADIENT_COLOR));
        confirmView = findViewById(R.id.gde);
    }

    // No action rows, views or listeners beyond the two areas set up in the constructor.
    protected void setActionItems(ArrayList<ActionItem> symbolList) {

    }

    protected void initViews() {

    }

    protected void initListeners() {

    }

    /**
     * A missing header view makes this a no-op; otherwise the listener replaces any earlier one.
     */
    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        if (headerView != null) {
            headerView.setOnClickListener(headerClickListener);
        }
    }

    public void setConfirmClickListener(View.OnClickListener confirmClickListener) {
        if (confirmView != null) {
            confirmView.setOnClickListener(confirmClickListener);
        }
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source){
        this.source = source;
    }
}
