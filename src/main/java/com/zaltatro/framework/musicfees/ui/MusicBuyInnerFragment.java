/*
 * Web fragment for the song-purchase screen that takes its URL from the hosting activity. The
 * activity calls setUrl whenever it adds the wallet parameter, and getUrl hands that value back to
 * the base fragment.
 */
package com.zaltatro.framework.musicfees.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;

@com.zaltatro.common.base.FragmentId(value = 436397483)
public class MusicBuyInnerFragment extends KGFlexoWebActivity.KGFelxoWebFragment2 {

    private String url;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        enableDelegate();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getPageType() {
        return 0;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
