/*
 * Web page fragment for the import flow that hides the title bar's close button and restyles the
 * bottom bar, action button and primary text with skin colors. It does this when the view is
 * created and again after every skin change.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

@com.zaltatro.common.base.FragmentId(id = 611158759)
public class ImportPlaylistWebViewFragment extends KGFelxoWebFragment {

    private Button actionButton;
    private TextView primaryText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both views come from the refresh view and must be found before getImageSaver runs, since
        // it styles them.
        actionButton = (Button) getRefreshView().findViewById(com.zaltatro.android.remix.R.id.ml);
        primaryText = (TextView) getRefreshView().findViewById(com.zaltatro.android.remix.R.id.d5s);
        getTitleDelegate().setCloseVisible(false);
        getImageSaver();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getImageSaver();
    }
    
    private void getImageSaver() {
        bottomView.setBackgroundColor(getResources().getColor(com.zaltatro.android.remix.R.color.a63));
        actionButton.setTextColor(getResources().getColorStateList(com.zaltatro.common.R.drawable.skin_headline_text_white));
        actionButton.setBackgroundDrawable(getResources().getDrawable(com.zaltatro.common.R.drawable.skin_common_widget_inverse));
        primaryText.setTextColor(getResources().getColor(com.zaltatro.android.remix.R.color.skin_primary_text));
    }
}
