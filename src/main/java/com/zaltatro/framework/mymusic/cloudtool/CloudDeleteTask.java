/*
 * Deletes songs from a playlist, both in the local database and on the cloud list. The constructor
 * drops items with a negative file id from the caller's list and notes whether the cover must
 * change. applyDeletion does the local side and queues a request packet. execute does the server
 * side: it sends cloud ids through CollectFileWriter.deleteFiles, then stores the new list
 * version, clears offline records and posts events. The setters are read only inside execute's
 * callbacks, so they must be called before execute.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.mymusic.LoseMusicStatistics;
import com.zaltatro.framework.mymusic.collectlist.CollectFileWriter;
import com.zaltatro.framework.mymusic.cloudlist2.ApiException;
import com.zaltatro.framework.mymusic.cloudlist2.CollectListSummary;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;

public class CloudDeleteTask extends CloudTask {
	private boolean shouldPostSync;
	private boolean shouldPostRefresh;
	private boolean notifyFlag;
	/**
	 * Replaced by the constructor argument, so removals below change the caller's own list.
	 */
	private List<CloudMusicItem> musics = new ArrayList<CloudMusicItem>();
	private boolean coverChanged = false;
	private List<Integer> removedIds = new ArrayList<Integer>();
	private ArrayList<FileFavKey> extraItems = new ArrayList<FileFavKey>();
	/**
	 * Defaults to 2 unless setSourceType is called.
	 */
	private int sourceType = 2;
	private Context context = KGCommonApplication.getContext();
	private Playlist playlist;
	
	public CloudDeleteTask(List<CloudMusicItem> music,Playlist playlist) {
		super();
		this.musics = music;
		this.playlist = playlist;
		this.sessionId = com.zaltatro.common.environment.UserPrefs.getValidUserId();
		// Items whose file id is at or above this start id make coverChanged true, which the
		// completion callback in execute uses.
		int startid=PlaylistSongDao.getStartId(playlist.getListId());
		if (DebugLog.DEBUG)
			DebugLog.log("zhpu_add", "delete musics size "+music.size());
		if (musics != null) {
			// An explicit iterator is used so iter.remove can drop entries during the loop without
			// a ConcurrentModificationException.
			for (Iterator<CloudMusicItem> iter = musics.iterator(); iter.hasNext();) {
				CloudMusicItem item = iter.next();
				if (item != null&& startid<=item.getFileId()) {
					if (DebugLog.DEBUG)
						DebugLog.log("zhpu_add", "delete music file :"+item.getFileId());
					coverChanged = true;
				}
				if (item != null&& item.getFileId() < 0) {
					iter.remove();// 无FileId，删除此首
					if (DebugLog.DEBUG)
						DebugLog.d(
								"BLUE",
								"in cloudDeleteMusicsThread, plyalistMusics with no fileId");
				}
			}// for
		}//if
	}
	
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	@Override
	public void execute() {
	    // Local ids are copied now into a final array so the asynchronous success callback can
	    // delete the matching offline rows.
	    final long [] ids=new long[musics.size()];
		for(int i=0;i<ids.length;i++){
			ids[i]=musics.get(i).getLocalId();
		}
	    // The stored playlist is reread; its favorite count is passed as the first argument of
	    // deleteFiles, and a zero value is reported with the local id, both counts and the list
	    // name.
	    final Playlist dbPlaylist=KGPlayListDao.getPlaylist((long)playlist.getListId());
		if(dbPlaylist.getFavoriteCount()==0){
			// 云端列表id为0，上报异常信息
			JSONObject ex=new JSONObject();
			try {
				ex.put("localId", playlist.getListId());
				ex.put("newLisId", dbPlaylist.getFavoriteCount());
				ex.put("oldLisId",playlist.getFavoriteCount());
				ex.put("name", playlist.getListName());
				ExceptionReporter.getInstance().report(11607743, DeviceInfoUtils.getGitVersion() + ",type:1,uid:" + UserPrefs.getValidUserId()
							+", songsize:"+ musics.size()+" json:" + ex.toString());
			} catch (JSONException e) {
				DebugLog.e(e);
			}
		}
		List<Long> list=new ArrayList<Long>();
		for(CloudMusicItem mi:musics){
			list.add(Long.valueOf(mi.getCloudId()));
		}
		// The three actions act as onNext, onError and onCompleted. In RxJava onCompleted does not
		// follow onError, so the cover update runs only after a successful delete.
		CollectFileWriter.deleteFiles(dbPlaylist.getFavoriteCount(), dbPlaylist.getDataVersion(), dbPlaylist.getListType(), list)
		.subscribe(new Action1<CollectListSummary>(){
					@Override
					public void call(CollectListSummary cloudListSummary) {
						 Intent broadIntent = new Intent(
							        "com.zaltatro.android.collect_service_finish");
						 broadIntent.putExtra("method", "deleteSongs");
						 broadIntent.putExtra("listid", playlist.getFavoriteCount());
						 BroadcastHelper.sendBroadcast(broadIntent);
						int dv;
					    int serverCount;
						dv=cloudListSummary.getListVer();
						serverCount=PlaylistSongDao.getSongCount(playlist.getListId());
						// The server's count is compared with the local song count, and a mismatch
						// triggers notifyResult before the local version is updated.
						if(CloudPlaylistHelper.isCountMismatch(cloudListSummary.getCount(),serverCount)){
							notifyResult();
						}
						PlaylistOfflineDao.deleteSongs(2, ids,dbPlaylist.getListId());
						// The new version is written both to the database and to the in-memory
						// copy, so later requests use it.
						KGPlayListDao.updateListVersion(dbPlaylist.getListId(),dv);
					    dbPlaylist.setDataVersion(dv);
					    // shouldPostRefresh is only checked when shouldPostSync is true, so a
					    // refresh event is never posted without a sync page.
					    if(shouldPostSync){
							CloudSongPage page=new CloudSongPage(dbPlaylist.getListId(),1, removedIds);
							page.setSongs(extraItems);
							EventBus.getDefault().post(page);
					        if (shouldPostRefresh) {
					              EventBus.getDefault().post(new DownloadBtn());
					        }
					     }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // Only ApiException resets the sync state to 0 and notifies; other errors
                        // are ignored.
                        if (error instanceof ApiException) {
                            PreferenceManager2.getInstance().setSyncState(0);
                            notifyResult();
                        }
                    }
                },
                new Action0() {
                    @Override
                    public void call() {
                    	// 更新图片
                        if (coverChanged&&!"我喜欢".equals(playlist.getListName()) && coverChanged) {
                                if (DebugLog.DEBUG)
                                	DebugLog.d("zzm", "deleteMusicsByPlayList--updatePlayListCoverPic()");

                                CoverUpdater.updateCoverForPlaylist(playlist,false);
                          }
                    }
                });
	}

	/**
	 * Songs with a cloud id above zero are deleted by cloud id, the rest by local id. For example,
	 * items with cloud ids 0 and 5 put the first item's local id in nocloud and 5 in cloud.
	 */
	public void applyDeletion(Initiator initiator)  {
		  ArrayList<Long> nocloud = new ArrayList<Long>();
	      ArrayList<Long> cloud = new ArrayList<Long>();
	      for(int i=musics.size()-1;i>-1;--i){
	          CloudMusicItem mi=musics.get(i);
	          if(mi.getCloudId()>0){
	          cloud.add(mi.getCloudId());
	          }else{
	          nocloud.add(mi.getLocalId());	
	          }
	      }
	      PlaylistSongDao.deleteSongs(playlist.getListId(), nocloud,cloud);
	      // For position 2 lists the removed songs are also written to the offline table with type
	      // 2.
	      if(playlist.getPosition()==2){
	    	  PlaylistOfflineDao.insertPlaylistSongs(2, musics, playlist);
	      }
	      LoseMusicStatistics.saveMyFavNumAsync(LoseMusicStatistics.TYPE_ALL);
	      // Download tasks are removed only for permission 1 lists, and only for items whose file
	      // key is not empty.
	      if(playlist.getPermission()==1){
		      for (CloudMusicItem item : musics) {
		            if (!TextUtils.isEmpty(item.getFileKey())) {
		            	//移除该歌曲对应的下载任务
		            	DownloadManager2.getInstance().removeDownload(item.getFileKey(),item.getCloudId(),playlist.getListId());
		            }
		      }
	      }
		  RequestPacket.submit(new RequestPacket.Payload(initiator,
                    2, playlist, musics
            ));
	}

	/**
	 * Has an effect only when shouldPostSync is also true.
	 */
	public void setShouldPostRefresh(boolean shouldPostRefresh) {
		this.shouldPostRefresh = shouldPostRefresh;
	}

	public void setShouldPostSync(boolean shouldPostSync) {
		this.shouldPostSync = shouldPostSync;
	}

	public void setNotifyFlag(boolean flag) {
		this.notifyFlag = flag;
	}
	
}
