/*
 * A dialog whose body is a layout holding two text views, filled through setPrimaryText and
 * setSecondaryText. Both fields are set only in makeBodyView, so the setters work only after that
 * method has run.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;

public class TwoLineDialog extends BaseDialog2 {

    private TextView primaryText;
    private TextView secondaryText;

    public TwoLineDialog(Context context) {
        super(context);
    }

    @Override
    protected View makeBodyView() {
        View view= LayoutInflater.from(getContext()).inflate(R.layout.bu6,null);
        primaryText = (TextView) view.findViewById(com.tencent.talvarix.R.id.text);
        secondaryText = (TextView) view.findViewById(R.id.dv7);
        return view;
    }

    public void setPrimaryText(CharSequence msg){
        primaryText.setText(msg);
    }

    public void setSecondaryText(CharSequence msg){
        secondaryText.setText(msg);
    }

}
