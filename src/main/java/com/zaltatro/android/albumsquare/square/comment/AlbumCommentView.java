/*
 * Adapts the shared comment input panel for album comments. It hides the count text, the icon, the
 * huf image and the emoji icon, both when the panel views are first set up and on every visibility
 * update, and drops the GIF search panel once the emoji views are initialized.
 */
package com.zaltatro.android.albumsquare.square.comment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.common.comment.KtvOpusCommentPanel;
import com.zaltatro.android.common.delegate.DelegateFragment;

public class AlbumCommentView extends KtvOpusCommentPanel {
    public AlbumCommentView(Activity activity, ViewGroup container, DelegateFragment fragment) {
        super(activity, container, fragment);
    }

    @Override
    protected void updatePanelVisibility(boolean canAdd, boolean start) {
        // The base visibility logic runs first, so the hides below win over anything it just made
        // visible.
        super.updatePanelVisibility(canAdd, start);
        if (getCountText() != null) {
            getCountText().setVisibility(View.GONE);
        }
        if (getIconView() != null) {
            getIconView().setVisibility(View.GONE);
        }
        ((ImageView) this.panelLayout.findViewById(com.zaltatro.android.remix.R.id.huf)).setVisibility(View.GONE);
        getEmojiIcon().setVisibility(View.GONE);
    }

    @Override
    protected void initEmojiViews() {
        super.initEmojiViews();
        this.gifSearchPanel = null;
    }

    @Override
    protected void initPanelViews() {
        super.initPanelViews();
        ((ImageView) this.panelLayout.findViewById(com.zaltatro.android.remix.R.id.huf)).setVisibility(View.GONE);
        getEmojiIcon().setVisibility(View.GONE);
    }
}
