/*
 * Shows a guest's playlist section on top of AbsGuestPlayListDelegate, adding a selector that
 * filters the adapter between two playlist kinds. A click on the title's select view reaches
 * onClick, which tracks it and opens a split dialog fed with the adapter's special and normal
 * counts and its current sort mode. The chosen option rebuilds the adapter list and refreshes the
 * title count and selector drawable. setData refreshes the same count and drawable after new data
 * arrives, and release dismisses the kept dialog.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.widget.TrackPickDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.ArrayList;

public class FavGuestPlayListDelegate extends AbsGuestPlayListDelegate {

    /** 歌单分类选择 */
    private TrackPickDialog mSplitPlaylistDialog;

    public FavGuestPlayListDelegate(DelegateFragment fragment, long userId) {
        super(fragment, userId);

        // Registers this delegate as the listener, so clicks on the select view arrive in onClick
        // below.
        itemTitleView.getTitleSelect().setOnClickListener(this);
    }

    public void onClickImplOnFavGuestPlayListDelegate(View v) {
        // Base click handling runs first; the split dialog opens only for the select view's id.
        super.onClick(v);
        if (v.getId() == R.id.jo2) {
            selectPlayListType();
        }
    }

    @Override
    public void setData(ArrayList<Playlist> list) {
        super.setData(list);
        // 更新列表数量
        updateTitle();
    }

    /**
     * 更新列表数量
     */
    private void updateTitle() {
        if (playListAdapter != null) {
            int num = 0;
            // Sort mode 1 counts normal playlists, 2 counts special ones, and anything else counts
            // the sum: with 3 special and 5 normal, mode 0 gives 8.
            switch (playListAdapter.getSortMode()) {
                case 1:
                    num = playListAdapter.getNormalCount();
                    break;
                case 2:
                    num = playListAdapter.getSpecialCount();
                    break;
                default:
                    num = playListAdapter.getSpecialCount() + playListAdapter.getNormalCount();
                    break;
            }
            itemTitleView.setTipNum(num);
            // The last argument is true only when both kinds are non-empty, e.g. 3 and 5, but
            // false for 3 and 0.
            SkinDrawableFactory.bindSelectPlaylistSourceView(itemTitleView
                            .getTitleSelect(),
                    playListAdapter.getSortMode(),playListAdapter.getSpecialCount()>0 && playListAdapter.getNormalCount()>0);
        }
    }

    @Override
    public void release() {
        super.release();
        // Dismisses the dialog only if it was ever opened and is still showing.
        if (mSplitPlaylistDialog != null && mSplitPlaylistDialog.isShowing()) {
            mSplitPlaylistDialog.dismiss();
        }
    }

    /**
     * 选择要显示的列表分类
     */
    private void selectPlayListType() {
        // The previous dialog is passed in and the returned one stored, so release reaches
        // whichever dialog is current.
        mSplitPlaylistDialog = PlaylistActions.showSplitDialog(fragment,
                mSplitPlaylistDialog, playListAdapter.getSpecialCount(), playListAdapter.getNormalCount(), !guestMode,
                mUserId, playListAdapter.getSortMode(), new PlaylistActions.TripleValueCallback() {

                    @Override
                    public void onSelected(int which, boolean refresh, long mUserId) {
                        // The callback's parameter shadows the field, hence the explicit outer
                        // reference; a selection carrying another user's id is ignored.
                        if (FavGuestPlayListDelegate.this.mUserId == mUserId) {
                            // Choices 1 and 2 pass through unchanged; any other value, such as 0,
                            // becomes 3.
                            int type = 3;
                            switch (which) {
                                case 1:
                                    type = 1;
                                    break;
                                case 2:
                                    type = 2;
                                    break;
                                default:
                                    break;
                            }

                            if (playListAdapter != null) {
                                playListAdapter.rebuildList(type);
                                updateTitle();
                            }
                        }
                    }
                });
    }

    @Override
    protected String getFt() {
        return "个人中心-收藏歌单";
    }

    @Override
    protected int getType() {
        return 4;
    }

    @Override
    public void onClick(View v) {
        // A failure in click tracking is swallowed so it never stops the click from being handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onClickImplOnFavGuestPlayListDelegate(v);
    }

}
