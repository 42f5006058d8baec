/*
 * Shows cloud-drive music files in a recycler list built on PlayingRecyclerAdapter, where
 * MusicCloudViewHolder binds each file into a SongItem inside a PlayingItemContainer. The row menu
 * button opens a ListMoreDialog, whose picks go to menuActionHandler together with menuPosition.
 * The insert-play icon queues the row in pendingPositions, and after its animation
 * MusicCloudUiHandler sends every queued file to playback. Upload controls pass their tagged file
 * to fileSelectListener. uploadMode, edit mode and highlightTexts are read at bind time, so a
 * change shows only after rows are rebound, and release needs setSongItemListener to have been
 * called first.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.os.Message;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ViewClickTagListener;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingRecyclerAdapter;
import com.zaltatro.android.mymusic.playing.PlayingItemInfo;
import com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicCloudListAdapter extends PlayingRecyclerAdapter<MusicCloudFile>
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Index of the row whose more menu was last opened, or -1 until one is opened. Dialog picks
	 * and refreshAfterAnimation both act on this row.
	 */
	int menuPosition = -1; /** 点击更多时，当前条目的位置 */
	private boolean uploadMode; /** 是否上传模式 */
	private SongItemCreator songItemListener;
	/**
	 * Passed to every bound row; nothing in this class sets it to anything other than true.
	 */
	private boolean netServiceEnabled = true; /** 是否能连接网络服务器（无网络不能连网络服务器） */
	/**
	 * Keyed by file id. Element 0 replaces the song name and element 1 the singer name, and a null
	 * element keeps the plain text.
	 */
	private HashMap<Long, List<SpannableString>> highlightTexts; /** 要高亮显示的歌曲名、歌手名 */
	/**
	 * Keyed by file id, where a value of 1 means checked. When non-null, an entry overrides the
	 * state taken from the file's SQ mark.
	 */
	private HashMap<Long, Integer> fileCheckStates; /** 单个文件的选中状态 */
	private OnFileActionListener fileSelectListener; /** 点击上传/选中的时候触发 */
	/**
	 * The menu supplied by the caller. openMoreMenu resets currentMenu to it before adjusting the
	 * download and favourite items for the chosen file.
	 */
	private Menu defaultMenu; /** 应有的默认菜单  */
	private Menu currentMenu; /** 当前的菜单 */
	/**
	 * Created during field initialisation with this adapter. The handler holds only a weak
	 * reference to it.
	 */
	MusicCloudUiHandler uiHandler = new MusicCloudUiHandler(this);
	private FavTagHelper.FavTagInfo favTagProvider;
	private static int normalViewType = 1;
	private static int headerViewType = 2;
	CommentListCallback menuActionHandler; // 对弹窗的处理
	private DelegateFragment fragment;
	private int fragmentId; /** 用来解绑songItemListener */
	/**
	 * Gates the row animation in refreshAfterAnimation; every refresh sets it back to false.
	 */
	private boolean awaitingAnimation = false;
	private int lastPosition = 0;
	private ListMoreDialog.ListMoreAdapter moreMenuAdapter;
	private ListMoreDialog moreDialog;
	private float listDimen;
	/**
	 * Row positions waiting for insert-play. Clicks fill the list, and handler message 1 drains it
	 * and then clears it. Duplicates are kept, so tapping the same row twice inserts that song
	 * twice.
	 */
	List<Integer> pendingPositions = new ArrayList<Integer>(); // 延迟播放队列
	private int notFavColor;
	Context context;
	/**
	 * Last row found playing. It is kept when a later scan finds no playing row.
	 */
	private int cachedPlayingPosition;

	/**
	 * Builds the more-menu dialog once and wires the row menu button through
	 * setRightMenuClickListener. The fragment's hash code is saved as the key release uses to
	 * unbind the song item listener.
	 */
	public MusicCloudListAdapter(final DelegateFragment fragment,
								 CommentListCallback menuActionHandler, Menu menu,
								 FavTagHelper.FavTagInfo favTagProvider) {
		super(fragment.getContext(), fragment);
		this.fragment = fragment;
		this.context = fragment.getContext();
		fragmentId = fragment.hashCode();
		// Reads menuActionHandler and menuPosition at click time, so each pick acts on the row the
		// dialog was last opened for.
		moreMenuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
			@Override
			public void onItemClick3(MenuItem menuItem, View view) {
				MusicCloudListAdapter.this.menuActionHandler.onMenuItemClick(menuItem, menuPosition, view);
			}
		});
		moreDialog = new ListMoreDialog(context, moreMenuAdapter);
		defaultMenu = menu;
		currentMenu = defaultMenu;
		notFavColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
		listDimen = context.getResources().getDimension(R.dimen.ajk);
		this.menuActionHandler = menuActionHandler;
		this.favTagProvider = favTagProvider;
		setRightMenuClickListener(toggleMenuClickListener);
	}

	public void setUploadMode(boolean uploadMode) {
		this.uploadMode = uploadMode;
	}

	public void setFileSelectListener(OnFileActionListener fileSelectListener) {
		this.fileSelectListener = fileSelectListener;
	}

	/**
	 * Of the arguments, only position is used, to fetch the dialog's menu item. The action runs in
	 * the animation callback against menuPosition, and refreshAfterAnimation only hands that
	 * callback on when an animation is pending and menuPosition is valid.
	 */
	public void showItemMenu(AdapterView<?> parent, final View view, final int position, long id) {
		final MenuItem item = moreMenuAdapter.getMenuItem(position);
		AnimationHelper.AnimationCallback listener = new AnimationHelper.AnimationCallback() {
			@Override
			public void onAnimationEnd(Animation animation) {
					menuActionHandler.onMenuItemClick(item, menuPosition, view);
			}

			@Override
			public int getMenuItemId() {
				return item.getItemId();
			}
		};
		refreshAfterAnimation(listener, true);
	}

	@Override
	public int[] getSelectedIds() {
		// Returns every index from 0 to n-1, whatever the selection; with 3 rows it gives [0, 1,
		// 2].
		int[] ids = new int[getDatas().size()];
		for (int i = 0; i < getDatas().size(); i++) {
			ids[i] = i;
		}
		return ids;
	}

	/**
	 * Takes the same refresh path as showItemMenu, but with playAnimation false.
	 */
	@Override
	public void setPlaybackListener(final AnimationHelper.AnimationCallback callback) {
		refreshAfterAnimation(callback, false);
	}

	/**
	 * Unbinds using the fragment hash saved in the constructor, then drops both listeners.
	 * songItemListener must already be set, or the first line throws NullPointerException.
	 */
	public void release() {
		songItemListener.release(fragmentId);//解绑
		songItemListener = null;
		menuActionHandler = null;
	}

	/**
	 * Always returns a new array; an empty or null list gives a zero-length array.
	 */
	public MusicCloudFile[] getDataArray() {
		List<MusicCloudFile> dataList = getDatas();
		if (dataList != null && dataList.size() > 0) {
			return dataList.toArray(new MusicCloudFile[dataList.size()]);
		}
		return new MusicCloudFile[0];
	}

	/**
	 * Tracking errors are swallowed so that analytics never stops the insert. The row position
	 * comes from the view's tag keyed R.id.fp and must be an Integer.
	 */
	private View.OnClickListener insetPlayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getInstance().trackClick(v);
			} catch (Throwable e) {

			}
			insertSong(v);
		}

		private void insertSong(View view) {
			final Integer position = (Integer) view.getTag(R.id.fp);
			pendingPositions.add(position);
			// The position is queued first and played after the animation. Because message 1
			// drains the whole queue, several quick taps are inserted in one pass.
			ActionSheetHelper.animateInsertSong(context, view, new ActionSheetHelper.ActionSheetCallback() {
				@Override
				public void onAnimationEnd() {
					uiHandler.sendEmptyMessage(1);
				}
			});
		}

	};

	/*
	 * 点击menu按钮后打开更多菜单
     */
	private View.OnClickListener toggleMenuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getInstance().trackClick(v);
			} catch (Throwable e) {

			}
			openMoreMenuForTag(v);
		}

		// The menu button's plain tag must hold the row position as an Integer, or the cast
		// throws.
		private void openMoreMenuForTag(View view) {
			int position = (Integer) view.getTag();
			openMoreMenu(position);
		}
	};

	/**
	 * Ignores position and playingPosition. A row counts as playing only when its SongItem reports
	 * it and edit mode is off.
	 */
	@Override
	protected boolean isPlayingItem(int position, View view, KGRecyclerView.ViewHolder vh, MusicCloudFile t, int playingPosition) {
		return ((SongItem) ((PlayingItemContainer) view).songItem).isCurIsPlaying() && !this.isEditMode();
	}

	public void setSongItemListener(SongItemCreator songItemListener) {
		this.songItemListener = songItemListener;
	}

	// 查询，设置要高亮显示的内容
	public void setHighlightTexts(HashMap<Long, List<SpannableString>> map) {
		highlightTexts = map;
	}

	/**
	 * Returns early for an out-of-range position, or when currentMenu is null or empty; that check
	 * runs before currentMenu is reset to defaultMenu. Otherwise it restores the default menu and
	 * sets the download items from the file's fee info and SQ mark. It marks the favourite item by
	 * whether a cloud copy of the file is found.
	 */
	public void openMoreMenu(int position) {
		fragment.prepareMoreMenu();
		if ((position == menuPosition) && awaitingAnimation) {
			;
		}

		if (position < 0 || position >= getDatas().size()) {
			return;
		}
		if (awaitingAnimation && (menuPosition != -1)) {
			int lastMenuPosition = menuPosition;
		}
		if (currentMenu == null || currentMenu.size() < 1) {
			return;
		}
		currentMenu = defaultMenu;
		MusicCloudFile f = getDatas().get(position);

		if (f != null) {
			currentMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(f), currentMenu, f.hasSqMark());
			//设置收藏按钮状态
			NetMusicMenuHelper
					.updateFavoriteItem(!(MusicCloudHelper.getCloudMusic(f, false) == null),
							FavTagHelper.getFavKey(f.getAlbumId(), f.getHash())
							, currentMenu);
		}
		moreMenuAdapter.setMenu(currentMenu);
		moreMenuAdapter.notifyDataSetChanged();

		// menuPosition must be set before the dialog shows, so that a pick from the dialog targets
		// this row.
		menuPosition = position;
		moreDialog.setTitleText(f.getSongName());
		moreDialog.updatePayTitles(FeeInfoFactory.buildFeeStatisticsEntity(f), f.getSingerName(), f.getSongName());
		moreDialog.updatePayButton(FeeInfoFactory.buildFeeStatisticsEntity(f));
		moreDialog.show();

	}

	/** 刷新adapter */
	public void refreshAfterAnimation(AnimationHelper.AnimationCallback listener,
									  boolean playAnimation) {
		// Animates the menu row only when an animation is pending and menuPosition is known; a
		// null listener passes -1 as the row to animate. It then clears the flag and redraws the
		// menuPosition row.
		if (awaitingAnimation && menuPosition >= 0) {
			AnimationHelper.animateItem(-1, listener == null ? -1 : menuPosition,  fragment.getRecyclerViewDelegate().getRecyclerView(), true, playAnimation, listener);

		}
		awaitingAnimation = false;
		notifyItemChanged(menuPosition, false);
	}

	/**
	 * Uses the file's last-modified time as the id, so two files with the same timestamp share an
	 * id. A null item falls back to the base id.
	 */
	@Override
	public long getItemId(int position) {
		if (getItem(position) != null) {
			return getItem(position).getLastModified();
		} else {
			return super.getItemId(position);
		}
	}

	/**
	 * Scans from the top and stops at the first file the playback service reports as playing. When
	 * none is playing it returns the match from an earlier call; it returns 0 for an empty list or
	 * before any match.
	 */
	@Override
	public int getPlayingPosition() {
		ArrayList<MusicCloudFile> datas = getDatas();
		if((datas != null && datas.size() >0)){
			for (int i = 0, len = getDatas().size(); i < len; i++)
				if (PlaybackServiceUtil.isPlayingMusic(getDatas().get(i))) {
					cachedPlayingPosition = i;
					break;
				}
			return cachedPlayingPosition;
		}

		return 0;
	}

	@Override
	public long[] getItemIdArray() {
		// Uses the same last-modified ids as getItemId, in list order.
		List<MusicCloudFile> list = getDatas();
		long[] ids = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ids[i] = list.get(i).getLastModified();
		}
		return ids;
	}

	/**
	 * Only clicks from views with ids bfk or bfj are forwarded, with the view's tag cast to
	 * MusicCloudFile. bindPlaceholder sets that tag on the upload text and the upload button.
	 */
	public void onUploadButtonClick(View view) {
		switch (view.getId()) {
			case R.id.bfk:
			case R.id.bfj:
				if (fileSelectListener != null) {
					MusicCloudFile file = (MusicCloudFile) view.getTag();
					fileSelectListener.onFileSelected(file);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * bindPlaceholder reads this cached colour, so after a skin change it must be called before
	 * rows are rebound.
	 */
	public void updateNotFavColor() {
		notFavColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
	}

	/**
	 * A message that arrives after the adapter has been garbage-collected is dropped.
	 */
	static class MusicCloudUiHandler extends SafeHandler {
		private WeakReference<MusicCloudListAdapter> adapterRef;

		public MusicCloudUiHandler(MusicCloudListAdapter adapter) {
			adapterRef = new WeakReference<MusicCloudListAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			MusicCloudListAdapter adapter = adapterRef.get();
			if (null == adapter) {
				return;
			}
			// Message 1 drains pendingPositions and skips positions that are out of range. Each
			// file gets source 1005 and a trace whose label depends on whether its origin is 1,
			// then is checked for forced download and inserted into playback. A PlaybackException
			// is logged and the loop moves on, and the queue is cleared after the loop.
			if (msg.what == 1) {
				Initiator initiator = Initiator.create(adapter.fragment.getPageKey());
				for (Integer position : adapter.pendingPositions) {
					if (position < 0 || position >= adapter.mDatas.size()) {
						continue;
					}
					MusicCloudFile mcf = (MusicCloudFile) adapter.mDatas
							.get(position);
					if (mcf != null) {
						mcf.setSource(1005);
						String system = "云盘";
						if (mcf.getOrigin() == 1) {
							system = "本地";
						}
						BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.MUSIC_CLOUD_INSERT_PLAY).setSvar1(system));
					}

					EncryptedMusicChecker.checkForceDownloadMusic(mcf);
					try {
						PlaybackServiceUtil.insertPlay(adapter.fragment.getContext(), mcf, false, initiator, adapter.fragment.getContext().getMusicFeesDelegate());
					} catch (PlaybackException e) {
						DebugLog.e(e);
					}
				}

				adapter.pendingPositions.clear();
			}
		}
	}

	public interface OnFileActionListener {
		void onFileSelected(MusicCloudFile file);
	}

	/**
	 * Tracking failures are ignored so that the upload action still runs.
	 */
	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {

		}
		onUploadButtonClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			DataCollector.getInstance().trackItemClick(parent, view, position, id);
		} catch (Throwable e) {

		}
		showItemMenu(parent, view, position, id);
	}

	/**
	 * The insert-play and menu listeners are attached once per holder, while tags and per-row
	 * state are set again on every bind.
	 */
	private class MusicCloudViewHolder extends PlayingRecyclerAdapter<MusicCloudFile>.PlayingItemHolder {
		private SongItem songItem;

		public MusicCloudViewHolder(PlayingItemContainer container) {
			super(container);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			songItem = (SongItem) container.songItem;

			songItem.getInsetPlayIcon().setOnClickListener(insetPlayClickListener);
			songItem.getToggleMenuBtn().setOnClickListener(toggleMenuClickListener);
		}

		@Override
		public void bindPlaceholder(int position, View itemView, MusicCloudFile musicCloudFile, int offset) {
			// The base binding runs first; a null file leaves the row with only that binding.
			super.bindPlaceholder(position, itemView, musicCloudFile, offset);
			if (musicCloudFile == null)
				return;

			songItem.setEditMode(isEditMode());
			songItem.setAudioSelectedPos(position);//编辑模式选择框的优化
			// The checked state defaults to the file's SQ mark and is overridden by a
			// fileCheckStates entry when the file id is positive. For example, an SQ file whose
			// entry is 0 shows unchecked.
			int checkStatusFromCloud = musicCloudFile.hasSqMark() ? 1 : 0;
			int checkStatus = checkStatusFromCloud;
			if (fileCheckStates != null && musicCloudFile.getFileId() > 0 && fileCheckStates.containsKey(musicCloudFile.getFileId())) {
				checkStatus = fileCheckStates.get(musicCloudFile.getFileId());

			}

			musicCloudFile.setChecked(checkStatus == 1);
			songItem.setMusicCloudFileCheckLocalIcon(!uploadMode);
			songItem.bindMusic((Object) musicCloudFile, 6);
			songItem.setCanUseNetService(netServiceEnabled);

			songItem.getmFavView().setNotFavDrawableColor(notFavColor);
			songItem.getmFavView().setHasFav(FavTagHelper.getInstance().isFav(
					musicCloudFile.getHash(), musicCloudFile.getAlbumId(),
					musicCloudFile.getSongId()));
			songItem.getmFavView().setClickWithTagListener(favClickListener);
			if (favTagProvider != null) {
				FavTagHelper.FavTagInfo tagInfo = new FavTagHelper.FavTagInfo(
						favTagProvider.getSource(), musicCloudFile, favTagProvider.getModule(), favTagProvider
						.getExtra());
				songItem.getmFavView().setFavTag(tagInfo);
			}

			// Edit mode hides the check control. Otherwise upload mode shows the upload button and
			// hides the menu button, and the upload views are tagged with this file so
			// onUploadButtonClick can pass it on.
			if (isEditMode()) {
				songItem.setCheckState(false, -1);

			} else {
				songItem.setCheckState(uploadMode, com.zaltatro.common.R.drawable.kg_music_cloud_upload_btn_new);

				if (uploadMode) {
					songItem.getToggleMenuBtn().setVisibility(View.GONE);

				} else {
					songItem.getToggleMenuBtn().setVisibility(View.VISIBLE);
				}
				if (songItem.getMusicCloudUploadTv() != null) {
					songItem.getMusicCloudUploadTv().setTag(musicCloudFile);
					songItem.getMusicCloudUploadTv().setOnClickListener(MusicCloudListAdapter.this);
					songItem.getMusicCloudUploadTv().setText(MusicCloudHelper
							.formatFileSize(musicCloudFile.getFileSize()));
				}
				if (songItem.getMusicCloudUploadBtn() != null) {
					songItem.getMusicCloudUploadBtn().setTag(musicCloudFile);
					songItem.getMusicCloudUploadBtn().setOnClickListener(MusicCloudListAdapter.this);
				}
			}

			// A tag state of -1 shows the tag icon; any other value hides it.
			if (musicCloudFile.getTagState() == -1) {
				songItem.getTagIconView().setVisibility(View.VISIBLE);
			} else {
				songItem.getTagIconView().setVisibility(View.GONE);
			}

			// Highlighted names replace the plain ones only when the map has an entry for this
			// file id. That entry must hold at least two elements.
			boolean highlight = false;
			List<SpannableString> values = null;
			if (highlightTexts != null) {
				values = highlightTexts.get(musicCloudFile.getFileId());
				if (values != null) {
					highlight = true;
				}
			}
			if (highlight) {
				songItem.getSongNameView().setText(values.get(0) == null ? musicCloudFile.getSongName() : values.get(0));
				songItem.getSingerNameView().setNameText(values.get(1) == null ? musicCloudFile.getSingerName() : values.get(1),
						musicCloudFile.getNameFlag());
			}

		}

		@Override
		public void bindPlayingItem(int position, View itemView, PlayingItemInfo vh, MusicCloudFile musicCloudFile) {
			// For the playing row, upload mode hides the container's menu and fills its upload
			// area with the file and its size. Otherwise the menu is shown again and the upload
			// area is hidden.
			super.bindPlayingItem(position, itemView, vh, musicCloudFile);
			PlayingItemContainer container = (PlayingItemContainer) itemView;
			if (uploadMode) {
				container.getToggleMenu().setVisibility(View.GONE);
				container.setCloudUploadInfo(MusicCloudHelper.formatFileSize(musicCloudFile.getFileSize()), musicCloudFile);
			} else {
				container.getToggleMenu().setVisibility(View.VISIBLE);
				container.hideCloudUpload();
			}
		}

	}

	/**
	 * Any favourite click rebinds all rows, so every favourite icon re-reads FavTagHelper.
	 */
	private ViewClickTagListener favClickListener = new ViewClickTagListener(new ViewClickTagListener.TagClickCallback() {
		@Override
		public void onTagClick(View v) {
			notifyDataSetChanged();
		}
	});

	@Override
	protected KGRecyclerView.ViewHolder createPlayingHolder(PlayingItemContainer container, int i) {
		return new MusicCloudViewHolder(container);
	}
}
