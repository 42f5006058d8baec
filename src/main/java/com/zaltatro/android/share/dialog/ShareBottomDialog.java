/*
 * Shows the common share dialog with its own bottom-sheet layout. onCreate applies the base style
 * and views, then hides the bold bottom divider.
 */
package com.zaltatro.android.share.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.playlist.ShareDialog;

public class ShareBottomDialog extends ShareDialog {

    public ShareBottomDialog(Context context) {
        super(context);
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.share_bottom_dialog_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialogStyle();
        initDialogViews();
        // This runs after the base views are set up, so this layout never shows the bold divider.
        findViewById(R.id.kg_dialog_bottom_divider_bold).setVisibility(View.GONE);
    }
}
