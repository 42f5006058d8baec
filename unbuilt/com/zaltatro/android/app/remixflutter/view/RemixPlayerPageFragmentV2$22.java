/*
 * Click listener that records the click for analytics, then opens a singer dialog over the stored
 * song list; RemixPlayerPageFragmentV2$22$1 handles the selection.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.view.View;

import com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.List;

class RemixPlayerPageFragmentV2$22 implements View.OnClickListener{
    final RemixPlayerPageFragmentV2 fragment;
    final List songs;
    RemixPlayerPageFragmentV2$22( RemixPlayerPageFragmentV2 f, List s ){
        fragment = f;
        songs = s;
    }
    public void showAuthorPicker(View v) {
        RemixPlayerPageFragmentV2$22$1 callback = new RemixPlayerPageFragmentV2$22$1(this);
        SingerBillDialog dialog = new SingerBillDialog(fragment.getActivity(), callback, songs);
        // Touching outside the dialog dismisses it without a selection.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
       try {
           // Any Throwable from click tracking is swallowed, so tracking can never stop the dialog
           // from opening.
           DataCollector.getInstance().trackClick(view);
       }catch( Throwable e ){}
       showAuthorPicker(view);
    }
}
