/*
 * An RxJava Action1 that takes a Boolean toggle state and sends it as a playlist-detail toggle
 * trace event, tagged with the owning fragment's source path and the playlist's global id.
 */
package com.zaltatro.android.mymusic.playlist;

class MyCloudMusicListFragment$18 implements rx.functions.Action1 {
    final MyCloudMusicListFragment owner;

    MyCloudMusicListFragment$18(MyCloudMusicListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void call(Object obj) {
        reportCollectState((Boolean) obj);
    }

    public void reportCollectState(Boolean bool) {
        // The state travels as ivar1, "1" for true and "0" for false; a null argument would throw
        // when it is unboxed.
        com.zaltatro.framework.service.util.BackgroundServiceUtil.trace(com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask.create(owner.getContext(), com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.PLAYLIST_DETAIL_TOGGLE, "自建歌单详情页").setFo(owner.getSourcePath()).setGlobalCollectionId(owner.playlist.getGlobalId()).setIvar1(String.valueOf(bool.booleanValue()?1:0)));
    }
}
