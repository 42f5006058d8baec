/*
 * Web fragment that, when a music list loads, attaches a source label to every track, made from a
 * fixed prefix followed by the page title.
 */
package com.zaltatro.android.netmusic.discovery.ui;

import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.QueryResponse;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.web.MusicListCallback;

import java.util.List;

@FragmentId(id = 773366219)
public class DiscoveryRankFelxoWebFragment extends KGFelxoWebFragment implements MusicListCallback {
    @Override
    public void onMusicListLoaded(List<KGMusic> musics) {
        // An empty title leaves the tracks untagged.
        if (TextUtils.isEmpty(this.mTitle)) {
            return;
        }
        for (KGMusic kgMusic : musics) {
            QueryResponse.putExtra(kgMusic, "epctfs", "来自" + this.mTitle);
        }
    }
}
