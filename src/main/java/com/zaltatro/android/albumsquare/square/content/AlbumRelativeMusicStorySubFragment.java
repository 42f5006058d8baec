/*
 * Child list page of the related-stories screen: during initFooter it reads the song mix id and
 * display name from the arguments the parent passes on and gives them to the inherited presenter.
 * It returns the inherited refreshLayout as the view the parent's scroll layout tracks, and
 * reports mode 10.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.base.FragmentId;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

/**
 * 关联音乐故事的子页面
 */
@FragmentId(713462939)
public class AlbumRelativeMusicStorySubFragment extends AlbumContentBaseFragment
        implements ScrollableHelper.ScrollableContainer {

    private String displayName;
    private long songMixId;

    @Override
    protected void initViews(View root, Bundle bundle) {
        super.initViews(root, bundle);
    }

    @Override
    public void initFooter() {
        super.initFooter();
        // Without arguments songMixId stays 0 and displayName stays null, not "", and both are
        // still passed to the presenter.
        if (getArguments() != null){
            songMixId =  getArguments().getLong("key_song_mixid", 0L);
            displayName = getArguments().getString("key_display_name", "");
        }
        presenter.setStoryId(songMixId);
        presenter.setStoryKey(displayName);
    }

    @Override
    String getSourceId() {
        return null;
    }

    @Override
    public View getScrollableView() {
        return refreshLayout;
    }

    @Override
    int getMode() {
        return 10;
    }
}
