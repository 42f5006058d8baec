package com.zaltatro.android.app.dialog;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.common.dialog.CommonDialog;
import com.zaltatro.android.remix.R;

/**
 * Guide shown on the cloud playlist page: offers to import playlists from elsewhere (R.id.hm2) or to
 * dismiss the guide (R.id.bet). The page's listener handles both buttons.
 */
public class CloudPlaylistGuideDialog extends CommonDialog {

    public CloudPlaylistGuideDialog(Context context, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.cloud_playlist_guide_dialog);
        findViewById(R.id.hm2).setOnClickListener(listener);
        findViewById(R.id.bet).setOnClickListener(listener);
    }
}
