package com.zaltatro.framework.musicfees.packagead;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;

/**
 * The music package dialog of the fee flow (MusicFeesDialogHost): it shows the package's advert,
 * whose click the main screen opens ("music.download.dialog.jump.ad" with the advert as "ad_info").
 */
public class PackageDialog extends BaseDialog {
    private final TextView adView;
    private MusicPackageAdInfo adInfo;

    public PackageDialog(Context context) {
        super(context);
        adView = new TextView(context);
        adView.setVisibility(View.GONE);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adInfo != null) {
                    BroadcastHelper.sendBroadcast(new Intent("music.download.dialog.jump.ad").putExtra("ad_info", adInfo));
                    dismiss();
                }
            }
        });
        setContentView(adView);
    }

    /** Shows the advert (its title); null hides it. */
    public void setPackageAd(MusicPackageAdInfo adInfo) {
        this.adInfo = adInfo;
        adView.setText(adInfo == null ? null : adInfo.getTitle());
        adView.setVisibility(adInfo == null ? View.GONE : View.VISIBLE);
    }
}
