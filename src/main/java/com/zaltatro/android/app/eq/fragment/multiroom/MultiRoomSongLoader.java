/*
 * Drives a song search screen: showMessage fetches keyword suggestions, while showProgress and
 * isSelectable fetch pages of search results. Each request is queued as an Instruction on
 * instructionHandler, which makes the protocol call and posts the result as a Message to
 * uiHandler; uiHandler converts the result and hands it to the view. Both handlers hold the loader
 * only weakly and drop all work once release() sets stopped. Suggestions are cached per keyword in
 * songUrlCache until a new search clears it, and localMusics marks results already in the caller's
 * list.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.entity.MusicResponse;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.netmusic.entity.TagGroup;
import com.zaltatro.framework.netmusic.search.protocol.SearchRequest;
import com.zaltatro.framework.netmusic.protocol.request.SearchSuggestProtocol;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 一键派对Presenter
 */

public class MultiRoomSongLoader implements MultiRoomContract3.Presenter {
	
	private MultiRoomContract3.ContractView view;
	private MessageHandler uiHandler;
	private InstructionHandler instructionHandler;
	/**
	 * Suggestion tags keyed by the keyword that produced them; filled by uiHandler and cleared at
	 * the start of each new search.
	 */
	private Map<String, String[]> songUrlCache;
	private ArrayList<KGMusic> localMusics;
	private boolean stopped;
	private String keyword;
	private int pageIndex;
	/**
	 * Set from the converted first page; convertSongs returns null when that page has no song
	 * groups.
	 */
	private List<SongListAdapter.SongItem2> resultItems;
	/**
	 * Total reported with the first page; while it is 0, isSelectable skips its all-loaded check.
	 */
	private int totalCount;
	
	public MultiRoomSongLoader(MultiRoomContract3.ContractView view, ArrayList<KGMusic> musics) {
		this.view = view;
		uiHandler = new MessageHandler(this);
		instructionHandler = new InstructionHandler(this);
		songUrlCache = new HashMap<String, String[]>();
		// A null list is replaced by an empty one so that convertSongs can always iterate it.
		this.localMusics = musics == null ? new ArrayList<KGMusic>() : musics;
	}

	/**
	 * Suggestion flow: an empty keyword clears the names, and a cached, non-empty entry is shown
	 * at once with no request. Otherwise, when the network is up, a request is scheduled.
	 */
	@Override
	public void showMessage(String paramString) {
		if (TextUtils.isEmpty(paramString)) {
			view.showNames(null);
      return;
		}
		String[] res = songUrlCache.get(paramString);
		if ((res != null) && (res.length > 0)) {
			view.showNames(res);
      return;
		}
		final Context mContext = KGCommonApplication.getContext();
    if(!DisplayUtils.isNetworkAvailable(mContext, false)) {
      return;
    }
		// The delay depends on the network type: 10 ms on wifi, 1000 ms on 2G, 500 ms on 3G or 4G,
		// and 0 for any other type.
		String workModel = DisplayUtils.getNetTypeName(mContext);
    long delay = 0L;
    if ("wifi".equals(workModel)) {
			delay = 10;
		} else if ("2G".equals(workModel)) {
			delay = 1000;
		} else if (("3G".equals(workModel)) || ("4G".equals(workModel))) {
			delay = 500;
		}
		// Dropping any still-pending suggestion request before queueing this one means only the
		// latest keyword within the delay window is fetched, e.g. typing "ab" then "abc" quickly
		// sends just "abc".
		instructionHandler.removeInstructions(1);
		Instruction msg = new Instruction();
    msg.what = 1;
    msg.obj =  paramString;
    instructionHandler.sendInstructionDelayed(msg, delay);
	}
	
	@Override
	public ArrayList<KGMusic> getSongs() {
		return localMusics;
	}
	
	/**
	 * Starts a new search. The request always asks for page 1; the page argument is only stored in
	 * pageIndex.
	 */
	@Override
	public void showProgress(String songName, int page) {
		keyword = songName;
		pageIndex = page;
		view.showEmpty();
		final Context context = KGCommonApplication.getContext();
		if(!DisplayUtils.isNetworkAvailable(context, false)) {
			view.hideLoading();
      return;
		}
		// Clearing the cache here means suggestions fetched before this search are requested
		// again.
		songUrlCache.clear();
		Instruction.obtain(instructionHandler, 2, 1, 0, songName).send();
	}
	
	/**
	 * Loads the given next page of the current keyword. It returns false without a request once
	 * everything is loaded (e.g. totalCount 45 with 45 items) or when the network is down.
	 */
	@Override
	public boolean isSelectable(int page) {
		if (totalCount > 0 && resultItems.size() >= totalCount) {
      return false;
		}
		Context context = KGCommonApplication.getContext();
		if(!DisplayUtils.isNetworkAvailable(context, false)){
      return false;
    }
		view.showContent();
		Instruction.obtain(instructionHandler, 2, page, 0, keyword).send();
		return true;
	}
	
	@Override
	public void start() {
	}
	
	@Override
	public void release() {
		// Queued instructions and messages stay in the queues, but both handlers check this flag
		// and discard them.
		stopped = true;
	}
	
	private static class MessageHandler extends Handler {
    /**
     * The weak reference keeps queued messages from holding the loader alive; a collected loader
     * makes the message a no-op.
     */
    private final WeakReference<MultiRoomSongLoader> activityRef;

    public MessageHandler(MultiRoomSongLoader activityRef) {
      this.activityRef = new WeakReference<MultiRoomSongLoader>(activityRef);
    }
    
		@Override
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			MultiRoomSongLoader lock = activityRef.get();
			if (lock == null) {
				return;
			}
			if (lock.stopped) {
        return;
			}
			switch (paramMessage.what) {
			case 2:
				MusicResponse res = (MusicResponse) paramMessage.obj;
				int pageIndex = paramMessage.arg1;
				if (null != res && res.isSuccess()) {
					ArrayList<SongGroup> songGroup = res.getSongGroups();
					if (pageIndex == 1) {
						// The first page replaces resultItems and sets the total used by
						// isSelectable(). Later pages go to showSongs(), whose adapter appends them
						// to resultItems, the list it was built with.
						lock.totalCount = res.getTotal();
						lock.resultItems =  lock.convertSongs(songGroup);
						lock.view.appendSongs(lock.resultItems, lock.totalCount);
					} else {
                List songs = lock.convertSongs(songGroup);
                lock.view.showSongs(songs);
					}
				} else {
					// A failed first page only hides loading, while a failed later page sends null
					// to showSongs so the view can end its load-more state.
					if (pageIndex == 1) {
						lock.view.hideLoading();
					} else {
						lock.view.showSongs(null);
					}
				}
				break;
			case 1:
				// A null result means no usable suggestions (the request failed, returned no tags,
				// or answered a different keyword), so the names are cleared.
				if (paramMessage.obj == null) {
					lock.view.showNames(null);
					return;
				}
				TagGroup songName = (TagGroup) paramMessage.obj;
				String[] songNames = songName.getTags();
				String keyWord = songName.getTitle();
				// The cache key is the response title, which the instruction handler has already
				// checked equals the requested keyword.
				lock.songUrlCache.put(keyWord, songNames);
				lock.view.showNames(songNames);
				break;
			}
		}
	}
	

  /**
   * Converts one page of groups into rows, keeping only songs whose fee type is playable and
   * flagging those whose song key matches an entry in localMusics. It returns null for a null or
   * empty page, and an empty list when no song is playable. Example: local keys {A, B} with
   * results A, C give rows (A, true) and (C, false).
   */
  private List<SongListAdapter.SongItem2> convertSongs(ArrayList<SongGroup> songGroups) {
		if (songGroups == null || songGroups.size() == 0) {
			return null;
		}
		ArrayList<SongListAdapter.SongItem2> list = new ArrayList<SongListAdapter.SongItem2>();
		if (songGroups.size() > 0) {
			for (int i = 0; i < songGroups.size(); i++) {
				SongGroup song = songGroups.get(i);
				KGSong kgsong = song.getSong();
				if (MusicFeeUtils.isPlayable(kgsong.getFeeType())) {
					boolean isInList = false;
          Iterator<KGMusic> localIterator = localMusics.iterator();
          // The loop either stops on the first key match with isInList set, or runs out of local
          // songs with it false; both paths add exactly one row and break.
          while (true) {
            if (localIterator.hasNext()) {
              if (!localIterator.next().getSongKey().equals(kgsong.getSongKey())) {
                continue;
              }
              isInList = true;
            }
            list.add(new SongListAdapter.SongItem2(kgsong.toKGMusic(), isInList));
            break;
          }
				}
			}
		}
		return list;
	}
	
	private static class InstructionHandler extends
			com.zaltatro.common.instruction.InstructionHandler {
    /**
     * Like MessageHandler, this holds the loader weakly, so queued instructions do not keep it
     * alive.
     */
    private final WeakReference<MultiRoomSongLoader> presenterRef;

    public InstructionHandler(MultiRoomSongLoader activityRef) {
      this.presenterRef = new WeakReference<MultiRoomSongLoader>(activityRef);
    }
		
		@Override
		public void handleInstruction(Instruction instruction) {
			super.handleInstruction(instruction);
			MultiRoomSongLoader lock = presenterRef.get();
			if (lock == null) {
				return;
			}
			if (lock.stopped) {
        return;
			}
			switch (instruction.what) {
			case 2:
				String keyword = (String) instruction.obj;
				int pageIndex = instruction.arg1;
				// The page number is echoed as arg1 so that uiHandler can tell the first page from
				// later ones.
				MusicResponse res = SearchRequest.searchSongs(keyword, pageIndex, "", true,
						false, "");
				// Every response, null or invalid included, is posted; the UI side handles failures.
				Message.obtain(lock.uiHandler, 2, pageIndex, 0, res).sendToTarget();
				break;
			case 1:
				String songStr = (String) instruction.obj;
				SearchSuggestProtocol parser = new SearchSuggestProtocol();
				TagGroup tages = parser.request(songStr);
				if (tages == null) {
					Message.obtain(lock.uiHandler, 1, null).sendToTarget();
				} else {
					String[] songNames = tages.getTags();
					String keyWord = tages.getTitle();
					// A reply whose title differs from the requested keyword belongs to another
					// query and is treated as empty, so stale suggestions are never shown or
					// cached.
					if (songNames == null || songNames.length == 0 || !songStr.equals(keyWord)) {
						Message.obtain(lock.uiHandler, 1, null).sendToTarget();
					} else {
						Message.obtain(lock.uiHandler, 1, tages).sendToTarget();
					}
				}
				break;
			}
		}
	}
}
