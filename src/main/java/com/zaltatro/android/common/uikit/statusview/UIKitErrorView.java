/*
 * Placeholder for error states that inflates the uikit_errorview layout into itself at
 * construction.
 */
package com.zaltatro.android.common.uikit.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zaltatro.common.R;

public class UIKitErrorView extends FrameLayout {
    public UIKitErrorView(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        initView(context);
    }

    private void initView(Context context){
        LayoutInflater layoutinflater = LayoutInflater.from(context);
        // Attaching to this view makes the layout's root a child of this FrameLayout.
        layoutinflater.inflate(R.layout.uikit_errorview, this, true);
    }
}
