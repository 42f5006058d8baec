/*
 * Pairs two contracts for the multi-room screen. View2 (through EqFragmentListener) covers
 * feedback shown to the user: network and error tips, search results, loading state, the sharing
 * flag, the room name and the current MultiRoomSongInfo. Presenter (through EqFragmentView typed
 * on View2) covers playback controls, sharing, dialogs, warnings, title and song display, and the
 * MusicFeesListener page host. Implementations are expected to talk only through these two types.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.DialogInterface;

import com.zaltatro.android.app.eq.fragment.EqFragmentListener;
import com.zaltatro.android.app.eq.fragment.EqFragmentView;
import com.zaltatro.common.musicfees2.MusicFeesListener;

public interface MultiRoomContract4 {
  
  interface View2 extends EqFragmentListener {
    
    void showNetworkError();
    
    void showSearchResult();
    
    MultiRoomSongInfo getSongInfo();
    
    void refreshList();

    void setSharing(boolean bool);
    
    void showErrorTip();
    
    void showLoading();
    
    void dismissLoading();
    
    void showRoomName(String paramString);
  }
  
  /**
   * The EqFragmentView type argument binds this contract to View2, so an implementation works with
   * that view type.
   */
  interface Presenter extends EqFragmentView<View2> {
    
    long getPageKey();
    
    void showSongList(EffectHelper.EffectItem item);
    
    void reportProgress(long paramLong1, long paramLong2, long paramLong3);
    
    void setVolume(int paramInt);
    
    void setMode(int paramInt);
    
    void setProgress(int paramInt);
    
    void setPlaying(boolean paramBoolean);

    void setLoading(boolean paramBoolean);
    void setEnabled(boolean bool);
    
    void shareTo(String shareTitle, String shareUrl);
    
    void onSearchRequested();
    
    void showWarning(String text);
    
    void showDialog(boolean isBack, DialogInterface.OnDismissListener listener);
    
    void showTitle(String paramString);
    
    void showSongInfo(String name, MultiRoomSongInfo info);

    MusicFeesListener getPageHost();
  }
}
