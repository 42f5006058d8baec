/*
 * Web page fragment whose loadUrl always forwards the URL to execLoadUrl with the flag false.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.common.base.FragmentId;

@FragmentId(value = 723453359)
public class AudioWebFragment extends KGFelxoWebFragment {
    @Override
    public void loadUrl(String url) {
        execLoadUrl(url, false);
    }
}
