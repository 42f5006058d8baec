package com.zaltatro.android.app.player.domain.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.player.domain.presenter.PlayerDomainPresenter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The musician panel of the player page: the singer and the song that plays, over the page's
 * blurred background.
 */
public class DomainPresenter extends PlayerDomainPresenter {

    private final FrameworkActivity activity;
    private Dialog dialog;
    private TextView infoView;

    public DomainPresenter(FrameworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show(KGMusicWrapper song, Bitmap blurredBackground) {
        if (activity == null || activity.isFinishing() || song == null) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            infoView = new TextView(activity);
            infoView.setGravity(Gravity.CENTER);
            infoView.setTextColor(0xFFFFFFFF);
            int padding = DisplayUtils.dipToPx(24.0f);
            infoView.setPadding(padding, padding, padding, padding);
            dialog.setContentView(infoView);
        }
        if (blurredBackground != null && !blurredBackground.isRecycled()) {
            infoView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blurredBackground));
        }
        String singer = song.getSingerName();
        String name = song.getSongName();
        infoView.setText(TextUtils.isEmpty(singer) ? name : singer + "\n" + (name == null ? "" : name));
        dialog.show();
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        release();
    }
}
