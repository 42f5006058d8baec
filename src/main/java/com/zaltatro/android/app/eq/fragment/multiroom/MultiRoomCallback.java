/*
 * Callback set for multi-room session events: users joining and leaving, messages and errors keyed
 * by an id, changes to the playing, pause and effect flags, playback progress and song updates.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

/**
 * 会话回调
 *
 */
public interface MultiRoomCallback {
  
	void onUserJoined(long id,int joinErrorCode,String info);

  void onUserLeft(long id,int joinErrorCode, String info);
  
  void onMessage(long id, int what, String info);
  
  void onError(long id, int errorCode, String info);
  
  void onFlagsChanged(boolean isPlaying, boolean isPause, boolean isEffect);
  
  void onProgress(long currentTime, int isPlaying);

  void onSongUpdated(int groupId, long targetId, long songId,String link,String realPathUrl);
}
