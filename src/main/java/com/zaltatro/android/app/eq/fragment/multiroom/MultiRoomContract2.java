package com.zaltatro.android.app.eq.fragment.multiroom;

import android.graphics.Bitmap;

import com.zaltatro.android.app.eq.fragment.EqFragmentListener;
import com.zaltatro.android.app.eq.fragment.EqFragmentView;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

public interface MultiRoomContract2 {

    /**
     * View contract for the multi-room page, driven by ContractPresenter.
     */
    interface ContractView extends EqFragmentView<ContractPresenter> {
        MusicFeesListener getMusicFeesListener();

        long getPageKey();

        void setCover(Bitmap bitmap, boolean flag);

        void setRoomName(String name);

        void setSongCount(int count);

        void setPlaylist(List<KGMusicWrapper> wrappers);

        void setRoomId(long id);

        void showMessage(String title, String message);

        /**
         * hasParty selects how the notice is presented.
         */
        void showNotice(String message, boolean hasParty);

        void setLoading(boolean show);

        void showEmptyState();

        void setEffects(List<EffectHelper.EffectItem> items, boolean applyCustom);

        void showEffect(EffectHelper.EffectItem item);

        void setPosition(int position);

        void refresh();

        /**
         * Position and duration use the same unit; percent is the buffered amount.
         */
        void updateProgress(long position, long percent, long duration);
    }

    /**
     * User actions from the multi-room page.
     */
    interface ContractPresenter extends EqFragmentListener {

        void onJoinRoom();

        void onCreateRoom();

        void onRefresh();

        void onSearch();

        void onProgressChanged(int percent);

        void onLeaveRoom();

        void onSwitchChanged(boolean playing);

        void onSongSelected(String hash, boolean inLib);

        void onModeChanged(int mode);

        void onSharingChanged(boolean sharing);

        void onCancel();

        void onResume();

        void onFinish();

        void onPause();

        void onBackPressed();

        void onStop();

        void onPlayNext();

        void onShareClick();

        void onPlayModeChanged(int modeId);

        void onVolumeChanged(int percent);

        EffectHelper.EffectItem getSelectedEffect();
    }
}
