/*
 * Feeds a music cloud list by flattening MusicCloudGroup objects into rows. The groups are either
 * a local not-backed-up group followed by a cloud group, or one group alone. Each group gives a
 * header row, a hint row in some empty cases, and its files. rebuildIndex turns the groups into
 * groupStartPositions, positionTypes and itemCount, and resolveItem walks those back from a
 * position, so each change to the groups is followed by rebuildIndex. Play-icon taps queue
 * positions that PlayHandler inserts into playback after the animation ends. Menu taps open a
 * ListMoreDialog whose clicks reach the CommentListCallback together with clickedPosition.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.ViewClickTagListener;
import com.zaltatro.android.common.utils.ViewClickTagListener.TagClickCallback;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.ui.MusicCloudGroupLayout.AllUploadClickListener;
import com.zaltatro.android.musiccloud.ui.MusicCloudGroupLayout.EditBtnClickListener;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingRecyclerAdapter;
import com.zaltatro.android.mymusic.playing.PlayingItemInfo;
import com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.dialog8.ListMoreDialog.ListMoreAdapter;
import com.zaltatro.common.dialog8.ListMoreDialog.MenuItemClickListener;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.FavTagHelper.FavTagInfo;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also serves as a SectionIndexer whose sections are the groups, and as an item click listener
 * whose position is read as an index into the dialog's menu.
 */
public class MusicCloudListAdapter2 extends PlayingRecyclerAdapter<MusicCloudFile>
		implements AdapterView.OnItemClickListener, SectionIndexer {

	/**
	 * Holder for the hint row that positionTypes marks for an empty group; rows of item type 2 are
	 * created with it.
	 */
	private class GroupHeaderViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
		private View cloudContainer;
		private TextView cloudCountView;
		private TextView cloudTitleView;
		private TextView localTitleView;

		public GroupHeaderViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			this.localTitleView = (TextView) itemView.findViewById(R.id.i0h);
			this.cloudContainer = itemView.findViewById(R.id.i0i);
			this.cloudTitleView = (TextView) itemView.findViewById(R.id.i0j);
			this.cloudCountView = (TextView) itemView.findViewById(R.id.i0k);
		}

		/**
		 * Shows the local title for the local group key and the cloud title plus count for any
		 * other key. In the cloud case the count text already in the view is recoloured in place:
		 * characters 3 up to 7 get the headline colour, so that text must be at least 7 characters
		 * long or setSpan throws.
		 */
		public void bindHeader(GroupFileItem groupFileItem, int i) {
			if ("group_local_music_un_backup".equals(groupFileItem.groupKey)) {
				this.localTitleView.setVisibility(View.VISIBLE);
				this.cloudContainer.setVisibility(View.GONE);
				this.localTitleView
						.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
				return;
			}
			this.localTitleView.setVisibility(View.GONE);
			this.cloudContainer.setVisibility(View.VISIBLE);
			this.cloudTitleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
			String text = this.cloudCountView.getText().toString();
			SpannableString spannableString = new SpannableString(text);
			spannableString.setSpan(
					new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)),
					3,
					7,
					33);
			this.cloudCountView.setText(spannableString);
		}

		/**
		 * Row taps on a hint row are registered but do nothing.
		 */
		@Override
		public void onClick(View v) {
		}

		@Override
		public void refresh(Object obj, int position) {
			bindHeader((GroupFileItem) obj, position);
		}
	}

	/**
	 * Holder for a group's header row at each start position; edit-button clicks go to
	 * onEditModeBtnClick and a tap toggles only the cloud group.
	 */
	private class GroupViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
		private MusicCloudGroupLayout groupLayout;
		private View rootView;

		public GroupViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			this.rootView.setOnClickListener(this);
			this.groupLayout = (MusicCloudGroupLayout) itemView.findViewById(R.id.i0z);
			this.groupLayout.setFloatView(false);
		}

		public void bindGroup(MusicCloudGroup musicCloudGroup, int i) {
			if (musicCloudGroup == null) {
				return;
			}
			// The adjust view is shown (0 is View.VISIBLE) only on the row at position 0 while in
			// edit mode; every other case hides it with 8, View.GONE.
			if (isEditMode()) {
				if (i == 0) {
					this.groupLayout.setAdjustViewVisibility(0);
				} else {
					this.groupLayout.setAdjustViewVisibility(8);
				}
			} else {
				this.groupLayout.setAdjustViewVisibility(8);
			}
			// Type 1 for the cloud key and 2 otherwise, see getGroupType; the layout also gets the
			// remembered expand state of the local group.
			int groupType = getGroupType(musicCloudGroup);
			this.groupLayout.setUnBackupGroupExpand(MusicCloudListAdapter2.this.unBackupExpanded);
			this.groupLayout.setGroupType(groupType);
			this.groupLayout.bindGroup(musicCloudGroup, isEditMode());
			this.groupLayout.setOnEditModeBtnClickListener(new EditBtnClickListener() {
				@Override
				public void onEditModeClick(boolean z, int i) {
					onEditModeBtnClick(z, i);
				}
			});
			// The group is kept as the tag so onGroupClick can read its key back from the clicked
			// view.
			this.rootView.setTag(musicCloudGroup);
		}

		/**
		 * Only the cloud group reacts, and it toggles group index 1 through selectCloudGroup
		 * whatever position this row has.
		 */
		public void onGroupClick(View v) {
			if (!"group_music_cloud".equals(((MusicCloudGroup) v.getTag()).getKey())) {
				return;
			}
			selectCloudGroup();
		}

		@Override
		public void onClick(View v) {
			// Click tracking failures are swallowed so they never stop the toggle.
			try {
				DataCollector.getInstance().trackClick(v);
			} catch (Throwable e) {
			}
			onGroupClick(v);
		}

		@Override
		public void refresh(Object obj, int position) {
			bindGroup((MusicCloudGroup) obj, position);
		}
	}

	/**
	 * Holder for file rows. Origin 1 marks a local file awaiting backup and any other origin a
	 * cloud file; that split decides between upload controls and the overflow menu.
	 */
	private class SongViewHolder extends PlayingItemHolder implements View.OnClickListener {
		private boolean isLocalFile;
		/**
		 * musicCloudFile and position keep the values of the last bind for onUploadClick.
		 */
		private MusicCloudFile musicCloudFile;
		private int position;
		private SongItem songItemView;
		private PlayingItemContainer container;

		public SongViewHolder(PlayingItemContainer playingItemContainer) {
			super(playingItemContainer);
			this.container = playingItemContainer;
			this.songItemView = (SongItem) playingItemContainer.songItem;
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, own height.
			this.itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
			this.songItemView.getInsetPlayIcon().setOnClickListener(playClickListener);
			this.songItemView.getToggleMenuBtn().setOnClickListener(menuClickListener);
		}

		/**
		 * Binds a file row. The position is stored even for a null file, but the rest of the
		 * binding is skipped then.
		 */
		@Override
		public void bindPlaceholder(int adapterPosition, View itemView, MusicCloudFile file, int partialRefresh) {
			super.bindPlaceholder(adapterPosition, itemView, file, partialRefresh);
			this.position = adapterPosition;
			if (file == null) {
				return;
			}
			this.musicCloudFile = file;
			this.isLocalFile = file.getOrigin() == 1;
			this.songItemView.setEditMode(isEditMode());
			this.songItemView.setAudioSelectedPos(adapterPosition);
			this.songItemView.setMusicCloudFileCheckLocalIcon(!this.isLocalFile);
			// The favourite flag comes from the file unless updateFavStates recorded a value for
			// its positive favKey; that recorded 1 or 0 wins and is written back into the file
			// before binding. Example: isFavorite() is true but favStateMap holds 0 for the key,
			// so the row binds as not favourite.
			int isFavorite = file.isFavorite() ? 1 : 0;
			if (favStateMap != null && file.getFavKey() > 0
					&& favStateMap.containsKey(Long.valueOf(file.getFavKey()))) {
				isFavorite = favStateMap.get(Long.valueOf(file.getFavKey())).intValue();
			}
			file.setFavorite(isFavorite == 1);
			this.songItemView.bind(file, 6);
			this.songItemView.setCanUseNetService(canUseNetService);
			this.songItemView.getmFavView().setNotFavDrawableColor(favNotColor);
			this.songItemView.getmFavView()
					.setHasFav(FavTagHelper.getInstance()
							.isFav(file.getFileHash(), file.getRemotePath(), file.getExtraInfo()));
			this.songItemView.getmFavView().setClickWithTagListener(favClickListener);
			// With a page-level FavTagInfo each row gets its own copy carrying this file, with
			// backup enabled only for cloud files.
			if (favTagInfo != null) {
				FavTagInfo favTagInfo = new FavTagInfo(
						MusicCloudListAdapter2.this.favTagInfo.getFo(),
						file,
						MusicCloudListAdapter2.this.favTagInfo.getFt(),
						MusicCloudListAdapter2.this.favTagInfo.getSvar1());
				favTagInfo.setBackupEnabled(!this.isLocalFile);
				this.songItemView.getmFavView().setFavTag(favTagInfo);
			}
			// In edit mode the upload control is hidden; otherwise local files show it with their
			// size and hide the menu toggle, and cloud files do the reverse.
			if (isEditMode()) {
				this.songItemView.setMusicCloudUploadVisible(false, -1);
			} else {
				this.songItemView.setMusicCloudUploadVisible(this.isLocalFile,
						com.zaltatro.common.R.drawable.kg_music_cloud_upload_btn_new);
				if (this.isLocalFile) {
					this.songItemView.getToggleMenuBtn().setVisibility(View.GONE);
				} else {
					this.songItemView.getToggleMenuBtn().setVisibility(View.VISIBLE);
				}
				// Both upload views carry the file as tag and send clicks to this holder's
				// onClick, which ends in onUploadClick.
				if (this.songItemView.getMusicCloudUploadTv() != null) {
					this.songItemView.getMusicCloudUploadTv().setTag(file);
					this.songItemView.getMusicCloudUploadTv()
							.setText(MusicCloudHelper.formatFileSize(file.getFileSize()));
					this.songItemView.getMusicCloudUploadTv().setOnClickListener(this);
				}
				if (this.songItemView.getMusicCloudUploadBtn() != null) {
					this.songItemView.getMusicCloudUploadBtn().setTag(file);
					this.songItemView.getMusicCloudUploadBtn().setOnClickListener(this);
				}
			}
			// A tag state of -1 is the only value that shows the tag icon.
			if (file.getTagState() == -1) {
				this.songItemView.getTagIconView().setVisibility(View.VISIBLE);
			} else {
				this.songItemView.getTagIconView().setVisibility(View.GONE);
			}
		}

		/**
		 * Applies the same local-versus-cloud split to the container of the playing row: local
		 * files get upload info with their size and no menu toggle, cloud files the menu toggle
		 * and no upload info.
		 */
		@Override
		public void bindPlayingItem(int position, View view, PlayingItemInfo playingItemInfo,
				MusicCloudFile musicCloudFile) {
			super.bindPlayingItem(position, view, playingItemInfo, musicCloudFile);
			PlayingItemContainer playingItemContainer = (PlayingItemContainer) view;
			if (musicCloudFile.getOrigin() == 1) {
				playingItemContainer.getToggleMenu().setVisibility(View.GONE);
				playingItemContainer.setCloudUploadInfo(MusicCloudHelper.formatFileSize(musicCloudFile.getFileSize()),
						musicCloudFile);
				return;
			}
			playingItemContainer.getToggleMenu().setVisibility(View.VISIBLE);
			playingItemContainer.hideCloudUpload();
		}

		/**
		 * Reports the file and position stored by the last bind, not the tag on the clicked view;
		 * does nothing without an ItemPlayListener.
		 */
		public void onUploadClick(View v) {
			if (itemPlayListener != null) {
				itemPlayListener.onItemPlayClick(musicCloudFile, position);
			}
		}

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getInstance().trackClick(v);
			} catch (Throwable e) {
			}
			onUploadClick(v);
		}
	}

	/**
	 * Extracts the key under which collectFiles matches old groups to new ones.
	 */
	interface GroupKeyProvider {
		Object getGroupKey(MusicCloudGroup musicCloudGroup);
	}

	/**
	 * One row inside a group: the group, the index into its files and the group key. file stays
	 * null when the index falls outside the list, as for the hint row of an empty group, which
	 * uses index 0.
	 */
	public static class GroupFileItem {
		/**
		 * Filled only when resolveItem is asked to resolve it; otherwise it stays 0.
		 */
		int positionInGroup;
		MusicCloudFile file;
		MusicCloudGroup group;
		int index;
		String groupKey;

		public GroupFileItem(MusicCloudGroup musicCloudGroup, int i) {
			this.group = musicCloudGroup;
			this.index = i;
			this.groupKey = musicCloudGroup.key;
			resolveFile();
		}

		/**
		 * Leaves file null for an empty list or for an index below 0 or at or past the size.
		 */
		private void resolveFile() {
			if (this.group != null) {
				if (!this.group.files.isEmpty()) {
					if (this.index > -1 && this.index < this.group.files.size()) {
						this.file = this.group.files.get(this.index);
					}
				}
			}
		}

		public MusicCloudGroup getGroup() {
			return this.group;
		}

		public MusicCloudFile getFile() {
			return this.file;
		}

		public String getGroupKey() {
			return this.groupKey;
		}
	}

	/**
	 * A keyed list of files with an expanded flag that starts true and is inverted by
	 * toggleExpanded.
	 */
	public static class MusicCloudGroup {
		boolean expanded = true;
		List<MusicCloudFile> files;
		String key;

		public MusicCloudGroup(List<MusicCloudFile> list, String key) {
			this.files = list;
			this.key = key;
		}

		public void toggleExpanded() {
			this.expanded = !this.expanded;
		}

		/**
		 * Number of file rows the group adds after its header: 0 while expanded is true, the full
		 * file count while it is false. Example: 5 files give 0 rows when expanded and 5 when not.
		 */
		public int getVisibleCount() {
			if (this.expanded) {
				return 0;
			}
			return getFileCount();
		}

		/**
		 * A null files list counts as 0.
		 */
		public int getFileCount() {
			return this.files == null ? 0 : this.files.size();
		}

		public String getKey() {
			return this.key;
		}
	}

	/**
	 * Runs queued insert-play requests. It holds the adapter through a WeakReference, so a pending
	 * message does not keep the adapter reachable and is dropped once the adapter is gone.
	 */
	static class PlayHandler extends SafeHandler {
		private WeakReference<MusicCloudListAdapter2> outer;

		public PlayHandler(MusicCloudListAdapter2 adapter) {
			this.outer = new WeakReference<>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			MusicCloudListAdapter2 adapter = this.outer.get();
			if (adapter != null) {
				// Message 1 is the only one handled. It is sent when an insert animation ends and
				// drains every position queued so far, so messages from later animations may find
				// the queue already empty.
				if (msg.what == 1) {
					Initiator initiator = Initiator.create(adapter.fragment.getPageKey());
					Iterator<Integer> it = adapter.pendingFiles.iterator();
					while (it.hasNext()) {
						Integer integer = it.next();
						// Positions become files only now, so they refer to whatever rows sit
						// there when the message arrives; rows without a file are skipped.
						MusicCloudFile fileAt = adapter.getFileAt(integer.intValue());
						if (fileAt == null) {
							continue;
						}
						if (fileAt != null) {
							fileAt.setSource(1005);
							// Both trace events label the file by origin, with 1 meaning local.
							String str = fileAt.getOrigin() == 1 ? "本地" : "云盘";
							BackgroundServiceUtil.trace(
									new EasyTraceTask(EasyTraceEvent.MUSIC_CLOUD_INSERT_PLAY).setSvar1(str));
							EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_CLICK);
							easyTraceTask.setFo(adapter.fromPage);
							easyTraceTask.setFt(fileAt.getOrigin() == 1 ? "本地未备份" : "已上传云盘");
							easyTraceTask.setSvar1("插播");
							StatisticsReporter.report(easyTraceTask);
						}
						MusicCloudFile musicCloudFile = fileAt;
						// An insert failure is logged and the loop goes on with the next queued
						// position.
						EncryptedMusicChecker.checkForceDownloadMusic(musicCloudFile);
						try {
							PlaybackServiceUtil.insertPlay(adapter.fragment.getContext(), musicCloudFile, false,
									initiator, adapter.fragment.getContext().getMusicFeesDelegate());
						} catch (PlaybackException e) {
							DebugLog.error(e);
						}
					}
					adapter.pendingFiles.clear();
				}
			}
		}
	}

	/**
	 * Receives the negation of the flag passed to onEditModeBtnClick.
	 */
	public interface EditModeListener {
		void onEditModeChanged(boolean z);
	}

	public interface EditStartListener {
		void onEditStart();
	}

	/**
	 * Receives the group's new expanded flag and its index after selectGroup toggles it.
	 */
	public interface GroupClickListener {
		void onGroupEditClick(boolean z, int i);
	}

	/**
	 * Receives the group key chosen for multi-select: the cloud key for index 1, the local key
	 * otherwise.
	 */
	public interface GroupSelectListener {
		void onGroupSelected(String str);
	}

	/**
	 * Called from upload taps on local file rows with the holder's stored file and position.
	 */
	public interface ItemPlayListener {
		void onItemPlayClick(MusicCloudFile musicCloudFile, int i);
	}

	public interface UploadAllListener {
		void onUploadAllClick();
	}

	/**
	 * Group type for the cloud key; every other key gets TYPE_LOCAL_HEADER, which also equals the
	 * item type of hint rows, so createOtherHolder builds the hint-row holder for it.
	 */
	private static int TYPE_CLOUD_GROUP = 1;
	private static int TYPE_LOCAL_HEADER = 2;
	private EditStartListener editStartListener;
	private GroupSelectListener multiSelectListener;
	private MusicCloudGroupLayout singleGroupLayout;
	private MusicCloudGroupLayout cloudGroupLayout;
	private MusicCloudGroupLayout localGroupLayout;
	private ItemPlayListener itemPlayListener;
	private UploadAllListener uploadAllListener;
	private GroupClickListener groupClickListener;
	private EditModeListener editModeListener;
	/**
	 * Receives menu actions from the dialog; set to null by release.
	 */
	CommentListCallback menuActionListener;
	/**
	 * Row whose menu was opened last; set by showMoreMenu and -1 before that.
	 */
	int clickedPosition;
	/**
	 * Menu shown in the dialog; showMoreMenu resets it to menu before adjusting its items and
	 * opens the dialog only while it holds at least one item.
	 */
	private Menu downloadMenu;
	private FavTagInfo favTagInfo;
	/**
	 * Adapter position of each group's header, in the same order as groups; filled by
	 * rebuildIndex.
	 */
	private List<Integer> groupStartPositions;
	/**
	 * Row count including headers and hint rows; returned by getCount.
	 */
	private int itemCount;
	private List<MusicCloudGroup> groups;
	/**
	 * Remembered expanded flag of the local group, reused by createGroups and passed to group
	 * header rows.
	 */
	private boolean unBackupExpanded;
	private Menu menu;
	/**
	 * Hint-row positions mapped to their group's key.
	 */
	private Map<Integer, String> positionTypes;
	private DelegateFragment fragment;
	private SongItemCreator songItemListener;
	Context context3;
	/**
	 * Sum of the file counts of all groups, whatever their expanded flag; returned by
	 * getTotalCount.
	 */
	private int totalFileCount;
	/**
	 * Stored copies of the lists given to setLocalAndCloudFiles or setGroupFiles; createGroups
	 * wraps these same list objects.
	 */
	private ArrayList<MusicCloudFile> cloudFiles;
	private ArrayList<MusicCloudFile> localFiles;
	private boolean canUseNetService;
	private boolean editMode;
	private float menuItemWidth;
	private int fragmentHash;
	private int sourceType;
	private String fromPage;
	/**
	 * Adapter positions tapped for insert play and not yet handled by PlayHandler.
	 */
	List<Integer> pendingFiles;
	/**
	 * favKey to recorded favourite flag (1 or 0), created by the first updateFavStates call and
	 * read while binding rows.
	 */
	private HashMap<Long, Integer> favStateMap;
	private int flagCount;
	private int favNotColor;
	private ViewClickTagListener favClickListener;
	PlayHandler playHandler;
	/**
	 * Last position found playing; returned again when no row matches.
	 */
	private int playingPosition2;
	private View.OnClickListener playClickListener;
	private View.OnClickListener menuClickListener;
	private ListMoreDialog moreDialog;
	private ListMoreAdapter moreDialogData;

	/**
	 * Same as getFileAt: null for header and hint rows.
	 */
	@Override
	public MusicCloudFile getItem(int i)
	{
		return getFile(i);
	}

	/**
	 * The page's Menu is kept as both menu and downloadMenu; with a null favTagInfo rows get no
	 * FavTagInfo.
	 */
	public MusicCloudListAdapter2(DelegateFragment delegateFragment,
			CommentListCallback commentListCallback, Menu menu, FavTagInfo favTagInfo, int sourceType, String str) {
		super(delegateFragment.getActivity(), delegateFragment);
		this.pendingFiles = new ArrayList<>();
		this.canUseNetService = true;
		this.flagCount = 0;
		this.clickedPosition = -1;
		this.editMode = false;
		this.groupStartPositions = new ArrayList<>();
		this.positionTypes = new ConcurrentHashMap<>();
		this.groups = new ArrayList<>();
		this.cloudFiles = new ArrayList<>();
		this.localFiles = new ArrayList<>();
		this.unBackupExpanded = true;
		this.favNotColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
		// After a favourite toggle the whole list is refreshed and a trace reports the new state
		// and whether the row was a not-uploaded file.
		this.favClickListener = new ViewClickTagListener(new TagClickCallback() {
			@Override
			public void onTagClick(View view) {
				MusicCloudListAdapter2.this.notifyDataSetChanged();
				boolean z = (view instanceof ScaleAnimatorImageView)
						&& ((ScaleAnimatorImageView) view).hasFav;
				String ft = view.getTag() != null
						&& (view.getTag() instanceof FavTagInfo)
						&& !((FavTagInfo) view.getTag()).isUploaded()
								? "本地可备份"
								: "已上传云盘";
				EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_CLICK);
				easyTraceTask.setFo(MusicCloudListAdapter2.this.fromPage);
				easyTraceTask.setFt(ft);
				easyTraceTask.setSvar1(z ? "红心收藏" : "取消收藏");
				StatisticsReporter.report(easyTraceTask);
			}
		});
		this.playHandler = new PlayHandler(this);
		this.playClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					DataCollector.getInstance().trackClick(view);
				} catch (Throwable e) {
				}
				onPlayClick(view);
			}

			// The row's position comes from the view's R.id.fp tag and is queued before the
			// animation starts, so taps made during it join the same batch.
			public void onPlayClick(View view) {
				Integer position = (Integer) view.getTag(R.id.fp);
				MusicCloudListAdapter2.this.pendingFiles.add(position);
				// the queued positions are played once the animation has finished
				ActionSheetHelper.animateInsertSong(MusicCloudListAdapter2.this.context3, view,
						new ActionSheetHelper.ActionSheetCallback() {
							@Override
							public void onAnimationEnd() {
								MusicCloudListAdapter2.this.playHandler.sendEmptyMessage(1);
							}
						});
			}
		};
		this.menuClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					DataCollector.getInstance().trackClick(view);
				} catch (Throwable e) {
				}
				onClick2(view);
			}

			// The view's plain tag must be the Integer row position; the tap is reported before
			// the dialog opens.
			public void onClick2(View view) {
				EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_CLICK);
				easyTraceTask.setFo(MusicCloudListAdapter2.this.fromPage);
				easyTraceTask.setFt("已上传云盘");
				easyTraceTask.setSvar1("歌曲菜单");
				StatisticsReporter.report(easyTraceTask);
				MusicCloudListAdapter2.this.showMoreMenu(((Integer) view.getTag()).intValue());
			}
		};
		this.fragment = delegateFragment;
		this.context3 = delegateFragment.getContext();
		this.fragmentHash = delegateFragment.hashCode();
		// Dialog item clicks pass clickedPosition, which showMoreMenu set before opening the
		// dialog.
		this.moreDialogData = new ListMoreAdapter(new MenuItemClickListener() {
			@Override
			public void onItemClick3(MenuItem item, View v) {
				MusicCloudListAdapter2.this.menuActionListener.onMenuItemClick(item,
						MusicCloudListAdapter2.this.clickedPosition, v);
			}
		});
		this.moreDialog = new ListMoreDialog(this.context3, this.moreDialogData);
		this.menu = menu;
		this.downloadMenu = menu;
		this.menuItemWidth = this.context3.getResources().getDimension(R.dimen.ajk);
		this.menuActionListener = commentListCallback;
		this.favTagInfo = favTagInfo;
		this.sourceType = sourceType;
		this.fromPage = str;
		// The same menu listener is also registered with the base class.
		setRightMenuClickListener(this.menuClickListener);
	}

	/**
	 * Header positions map to type 0 and hint positions to 2 (TYPE_LOCAL_HEADER); the header check
	 * comes first, and file rows fall back to the base type.
	 */
	@Override
	public int getItemType(int i) {
		if (this.groupStartPositions.contains(Integer.valueOf(i))) {
			return 0;
		}
		if (this.positionTypes.containsKey(Integer.valueOf(i))) {
			return 2;
		}
		return super.getItemType(i);
	}

	/**
	 * Treats i as an index into the dialog's menu, ends the item-click state, and runs the menu
	 * action for clickedPosition once the animation callback reports its end.
	 */
	public void showItemMenu(AdapterView<?> adapterView, final View view, int i, long j) {
		final MenuItem menuItem = this.moreDialogData.getMenuItem(i);
		notifyItemClickDone(new AnimationCallback() {
			@Override
			public void onAnimationEnd(Animation animation) {
				MusicCloudListAdapter2.this.menuActionListener.onMenuItemClick(menuItem,
						MusicCloudListAdapter2.this.clickedPosition, view);
			}

			@Override
			public int getMenuItemId() {
				return menuItem.getItemId();
			}
		}, true);
	}

	/**
	 * Lists every row position except group headers, so hint rows of empty groups are included.
	 * Example: starts [0, 1] with itemCount 7 give 2 to 6.
	 */
	@Override
	public int[] getSelectedIds() {
		List<Integer> arrayList = new ArrayList<>();
		for (int i = 0; i < this.itemCount; i++) {
			if (!this.groupStartPositions.contains(Integer.valueOf(i))) {
				arrayList.add(Integer.valueOf(i));
			}
		}
		int[] iArr = new int[arrayList.size()];
		for (int i2 = 0; i2 < arrayList.size(); i2++) {
			iArr[i2] = arrayList.get(i2).intValue();
		}
		return iArr;
	}

	/**
	 * Same positions as getSelectedIds, mapped through getItemId.
	 */
	@Override
	public long[] getItemIdArray() {
		List<Long> arrayList = new ArrayList<>();
		for (int i = 0; i < this.itemCount; i++) {
			if (!this.groupStartPositions.contains(Integer.valueOf(i))) {
				arrayList.add(Long.valueOf(getItemId(i)));
			}
		}
		long[] jArr = new long[arrayList.size()];
		for (int i2 = 0; i2 < arrayList.size(); i2++) {
			jArr[i2] = arrayList.get(i2).longValue();
		}
		return jArr;
	}

	/**
	 * Scans rows from the top for the first file matching the playing song and caches its
	 * position; with no match the previous cached value is returned, and an empty list returns 0.
	 */
	@Override
	public int getPlayingPosition() {
		if (getCount() > 0) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				if (PlaybackServiceUtil.comparePlaySongAndInputSong(getFileAt(i))) {
					this.playingPosition2 = i;
					break;
				}
			}
			return this.playingPosition2;
		}
		return 0;
	}

	/**
	 * Ends the item-click state with the flag false, where showItemMenu passes true.
	 */
	@Override
	public void setPlaybackListener(AnimationCallback animationCallback) {
		notifyItemClickDone(animationCallback, false);
	}

	/**
	 * Keeps the given order and skips positions without a file, such as headers, hint rows or
	 * positions outside the list.
	 */
	public ArrayList<MusicCloudFile> getFilesAt(int[] positions) {
		ArrayList<MusicCloudFile> arrayList = new ArrayList<>();
		if (positions == null || positions.length == 0) {
			return arrayList;
		}
		for (int fileAt : positions) {
			MusicCloudFile musicCloudFile = getFileAt(fileAt);
			if (musicCloudFile != null) {
				arrayList.add(musicCloudFile);
			}
		}
		return arrayList;
	}

	/**
	 * Toggles the expanded flag of the group at index i, rebuilds the row index, then refreshes
	 * the floating layouts and the list. An index at or past the group count does nothing, so
	 * selectCloudGroup has no effect while only one group is shown. The local group's new flag is
	 * remembered for the next rebuildGroups.
	 */
	public void selectGroup(int i) {
		if (this.groups != null) {
			if (this.groups.size() > i) {
				MusicCloudGroup musicCloudGroup = this.groups.get(i);
				musicCloudGroup.toggleExpanded();
				rebuildIndex();
				updateSingleGroupLayout(this.groups.get(0));
				updateGroupLayouts();
				notifyDataSetChanged();
				if (this.groupClickListener != null) {
					this.groupClickListener.onGroupEditClick(musicCloudGroup.expanded, i);
				}
				if ("group_local_music_un_backup".equals(musicCloudGroup.getKey())) {
					this.unBackupExpanded = musicCloudGroup.expanded;
				}
			}
		}
	}

	/**
	 * Index 1 is the cloud group in the two-group layout built by createGroups.
	 */
	public void selectCloudGroup() {
		selectGroup(1);
	}

	/**
	 * Index 0 is the local group in the two-group layout, or the only group after setGroupFiles.
	 */
	public void selectLocalGroup() {
		selectGroup(0);
	}

	@Override
	protected KGRecyclerView.ViewHolder createPlayingHolder(PlayingItemContainer playingItemContainer, int viewType) {
		return new SongViewHolder(playingItemContainer);
	}

	/**
	 * View type 2 builds the hint-row holder and 0 the group header holder; any other type yields
	 * null.
	 */
	@Override
	protected KGRecyclerView.ViewHolder createOtherHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_LOCAL_HEADER) {
			return new GroupHeaderViewHolder(
					LayoutInflater.from(this.context3).inflate(R.layout.are, parent, false));
		} else if(viewType == 0){
			return new GroupViewHolder(LayoutInflater.from(this.context3).inflate(R.layout.ark, parent, false));
		}

		return null;
	}

	/**
	 * Binds only when the resolved item matches the row type: a GroupFileItem for a hint row, a
	 * MusicCloudGroup for a header. Anything else leaves the holder unbound.
	 */
	@Override
	protected void bindOtherHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
		super.bindOtherHolder(viewHolder, position);
		int itemType = getItemType(position);
		Object resolveItemAt;
		if (itemType == TYPE_LOCAL_HEADER) {
			resolveItemAt = resolveItemAt(position, false);
			if (resolveItemAt != null && viewHolder != null) {
				if (resolveItemAt instanceof GroupFileItem) {
					((GroupHeaderViewHolder) viewHolder).bindHeader((GroupFileItem) resolveItemAt, position);
					return;
				}
			} else {
				return;
			}
		} else if(itemType == 0){
			resolveItemAt = resolveItemAt(position, false);
			if (resolveItemAt != null && viewHolder != null) {
				if (resolveItemAt instanceof MusicCloudGroup) {
					((GroupViewHolder) viewHolder).bindGroup((MusicCloudGroup) resolveItemAt, position);
					return;
				}
			} else {
				return;
			}
		}
	}

	public void setSongItemCreator(SongItemCreator songItemCreator) {
		this.songItemListener = songItemCreator;
	}

	/**
	 * A row counts as playing only outside edit mode and when its song item says it holds the
	 * current song.
	 */
	@Override
	protected boolean isPlayingItem(int position, View itemView, KGRecyclerView.ViewHolder holder,
			MusicCloudFile musicCloudFile, int action) {
		return ((SongItem) ((PlayingItemContainer) itemView)
				.songItem).isCurIsPlaying() && !isEditMode();
	}

	/**
	 * Opens the more dialog for row i. It returns early for positions outside 0 to itemCount-1,
	 * rows without a file, or a missing or empty downloadMenu. The first argument to showGoHotMenu
	 * is true only when the same row is opened again while editMode is set.
	 */
	public void showMoreMenu(int i) {
		boolean z = i == this.clickedPosition && this.editMode;
		if (i >= 0 && i < this.itemCount) {
			MusicCloudFile musicCloudFile = getFileAt(i);
			if (musicCloudFile == null) {
				return;
			}
			if (this.editMode) {
				int i3 = clickedPosition;
			}
			// Download and favourite items are rebuilt from this file on each call because one
			// Menu object is shared by all rows.
			if (this.downloadMenu != null && this.downloadMenu.size() >= 1) {
				this.downloadMenu = this.menu;
				this.downloadMenu = KGSystemUtil.setDownloadMenuItemState(
						FeeInfoFactory.buildFeeSongBean(musicCloudFile),
						this.downloadMenu, musicCloudFile.isFavorite());
				NetMusicMenuHelper.updateFavItem(FavTagHelper.buildFavTag(musicCloudFile.getRemotePath(), musicCloudFile.getFileHash()), this.downloadMenu);
				GoHotCountManager.showGoHotMenu(z, this.moreDialogData, this.downloadMenu,
						musicCloudFile.getMixId());
				this.moreDialogData.setMenu(this.downloadMenu);
				this.moreDialogData.notifyDataSetChanged();
				// clickedPosition is set before showing, so dialog item clicks report this row.
				this.clickedPosition = i;
				this.moreDialog.setTitleText(musicCloudFile.getTitle());
				this.moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(musicCloudFile), musicCloudFile.getSubTitle(), musicCloudFile.getTitle());
				this.moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(musicCloudFile));
				this.moreDialog.show();
			}
		}
	}

	/**
	 * Records the favourite flag for each entry with a positive favKey; later entries with the
	 * same key overwrite earlier ones, and a null list changes nothing. Rows pick the values up on
	 * their next bind.
	 */
	public void updateFavStates(List<KGMusicForUI> musicForUIs) {
		if (musicForUIs != null) {
			if (this.favStateMap == null) {
				this.favStateMap = new HashMap<>();
			}
			for (KGMusicForUI kGMusicForUI : musicForUIs) {
				if (kGMusicForUI.getFavKey() > 0) {
					this.favStateMap.put(Long.valueOf(kGMusicForUI.getFavKey()),
							kGMusicForUI.isFavorite() ? 1 : 0);
				}
			}
		}
	}

	/**
	 * When editMode is set and a row was clicked, animates that row, or position -1 without a
	 * callback, and passes z through. In every case editMode is cleared and clickedPosition is
	 * refreshed with a false payload.
	 */
	public void notifyItemClickDone(AnimationCallback animationCallback, boolean z) {
		if (this.editMode && this.clickedPosition >= 0) {
			KGRecyclerView recyclerView = this.fragment.getRecyclerViewDelegate().getRecyclerView();
			int i;
			int i2;
			if (animationCallback == null) {
				i = -1;
				i2 = -1;
			} else {
				i2 = -1;
				i = this.clickedPosition;
			}
			AnimationHelper.animateItem(i2, i, recyclerView, true, z, animationCallback);
		}
		this.editMode = false;
		notifyItemChanged(this.clickedPosition, Boolean.valueOf(false));
	}

	/**
	 * setSongItemCreator must have run before this, since the creator is used without a null
	 * check.
	 */
	public void release() {
		this.songItemListener.release(this.fragmentHash);
		this.songItemListener = null;
		this.menuActionListener = null;
	}

	public void setCanUseNetService(boolean z) {
		this.canUseNetService = z;
	}

	public void setItemPlayListener(ItemPlayListener itemPlayListener) {
		this.itemPlayListener = itemPlayListener;
	}

	public void setUploadAllListener(UploadAllListener uploadAllListener) {
		this.uploadAllListener = uploadAllListener;
	}

	public void setGroupClickListener(GroupClickListener groupClickListener) {
		this.groupClickListener = groupClickListener;
	}

	/**
	 * Row count from the last rebuildIndex, not the number of files.
	 */
	@Override
	public int getCount() {
		return this.itemCount;
	}

	@Override
	public int getTotalCount() {
		return this.totalFileCount;
	}

	/**
	 * Local files (origin 1), headers and hint rows use the base id; cloud files use their
	 * last-modified value as id.
	 */
	@Override
	public long getItemId(int i) {
		MusicCloudFile musicCloudFile = getFileAt(i);
		if (musicCloudFile == null || musicCloudFile.getOrigin() == 1) {
			return super.getItemId(i);
		}
		return musicCloudFile.getLastModified();
	}

	public MusicCloudFile getFile(int i) {
		return getFileAt(i);
	}

	/**
	 * Sections are groups: the section is clamped into range and its header position returned.
	 * Example: section 5 with groups starting at 0 and 1 gives 1; no groups give -1.
	 */
	@Override
	public int getPositionForSection(int i) {
		if (this.groups != null) {
			if (!this.groups.isEmpty()) {
				int size = this.groups.size();
				if (i < 0) {
					i = 0;
				} else if (i >= size) {
					i = size - 1;
				}
				return this.groupStartPositions.get(i).intValue();
			}
		}
		return -1;
	}

	/**
	 * Counts group starts at or before the position and subtracts 1. Example: starts [0, 1] and
	 * position 4 give 1; a position before the first start gives -1.
	 */
	@Override
	public int getSectionForPosition(int i) {
		int i2 = 0;
		while (i2 < this.groupStartPositions.size() && this.groupStartPositions.get(i2).intValue() <= i) {
			i2++;
		}
		return i2 - 1;
	}

	/**
	 * Reads the live index lists; resolveItem with syncGuard set works on copies instead.
	 */
	public Object resolveItemAt(int position, boolean resolvePositionInGroup) {
		return resolveItem(position, resolvePositionInGroup, false);
	}

	/**
	 * Maps an adapter position to its group header, a {@link GroupFileItem} or null.
	 * With syncGuard the lookup works on copies of the index lists.
	 */
	public Object resolveItem(int position, boolean resolvePositionInGroup, boolean syncGuard) {
		List<Integer> groupStarts;
		List<MusicCloudGroup> groups;
		Map<Integer, String> types;
		if (syncGuard) {
			groupStarts = new ArrayList<>(this.groupStartPositions);
			groups = new ArrayList<>(this.groups);
			types = new ConcurrentHashMap<>(this.positionTypes);
		} else {
			groupStarts = this.groupStartPositions;
			types = this.positionTypes;
			groups = this.groups;
		}
		// Finds the last group whose start is at or before the position, so the position must not
		// lie before the first start.
		int i2 = 0;
		while (i2 < groupStarts.size() && groupStarts.get(i2).intValue() <= position) {
			i2++;
		}
		int i3 = i2 - 1;
		int i4 = groupStarts.get(i3).intValue();
		try {
			MusicCloudGroup musicCloudGroup = groups.get(i3);
			if (i4 == position) {
				return musicCloudGroup;
			}
			List<MusicCloudFile> list = musicCloudGroup.files;
			// File index counted from the row after the header. Example: a start of 1 and position
			// 4 give file index 2.
			int i5 = (position - i4) - 1;
			if (list != null) {
				if (i5 >= 0) {
					// An empty group whose hint row sits at this position yields an item with
					// index 0 and a null file.
					if (list.size() == 0 && types.containsKey(Integer.valueOf(position))) {
						return new GroupFileItem(musicCloudGroup, 0);
					}
					// Positions past the end of the last group's files resolve to null.
					if (i5 >= list.size()) {
						return null;
					}
					GroupFileItem groupFileItem = new GroupFileItem(musicCloudGroup, i5);
					if (resolvePositionInGroup) {
						groupFileItem.positionInGroup = getPositionInGroup(position, i3);
						return groupFileItem;
					}
					return groupFileItem;
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
		return null;
	}

	/**
	 * Carries collapsed state across a rebuild: every new group whose key matches an old group
	 * with expanded false gets false too. The flag is never set back to true, and null or empty
	 * inputs or a null key provider leave the new groups untouched.
	 */
	protected void collectFiles(List<MusicCloudGroup> oldResults, List<MusicCloudGroup> newResults, GroupKeyProvider groupKeyProvider) {
		if (oldResults != null) {
			if (newResults != null) {
				if (!oldResults.isEmpty()) {
					if (!newResults.isEmpty() && groupKeyProvider != null) {
						Set<Object> hashSet = new HashSet<>();
						for (MusicCloudGroup musicCloudGroup : oldResults) {
							if (!musicCloudGroup.expanded) {
								hashSet.add(groupKeyProvider.getGroupKey(musicCloudGroup));
							}
						}
						for (MusicCloudGroup musicCloudGroup2 : newResults) {
							if (hashSet.contains(groupKeyProvider.getGroupKey(musicCloudGroup2))) {
								musicCloudGroup2.expanded = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Lays out rows group by group: a header at the running count, an optional hint row, then
	 * getVisibleCount file rows. Example: a local group of 3 files with expanded true, then a
	 * cloud group of 5 files with expanded false, give starts [0, 1], itemCount 7 and
	 * totalFileCount 8.
	 */
	private void rebuildIndex() {
		this.itemCount = 0;
		this.totalFileCount = 0;
		if (this.groups != null) {
			this.groupStartPositions.clear();
			this.positionTypes.clear();
			for (int i = 0; i < this.groups.size(); i++) {
				MusicCloudGroup musicCloudGroup = this.groups.get(i);
				this.groupStartPositions.add(Integer.valueOf(this.itemCount));
				int fileCount = musicCloudGroup.getFileCount();
				// an empty group outside edit mode gets one extra row for its hint
				if (fileCount == 0 && !musicCloudGroup.expanded && !isEditMode()) {
					this.itemCount++;
					// The hint row sits at header position + 1; the following += adds the header
					// itself and 0 file rows. Example: an empty cloud group starting at 1 gives
					// hint position 2 and itemCount 3.
					this.positionTypes.put(Integer.valueOf(this.itemCount), musicCloudGroup.key);
				}
				this.itemCount += musicCloudGroup.getVisibleCount() + 1;
				this.totalFileCount += fileCount;
			}
		}
	}

	/**
	 * Two-group mode: the base data is local files followed by cloud files, and the groups are
	 * rebuilt over the stored copies.
	 */
	public void setLocalAndCloudFiles(ArrayList<MusicCloudFile> localFiles2, ArrayList<MusicCloudFile> cloudFiles2) {
		super.setData(collectGroupFiles(localFiles2, cloudFiles2, false));
		rebuildGroups();
	}

	/**
	 * Single-group mode for one known key: the other stored list is emptied and one group with
	 * expanded false is built over the given list, so its files show as rows. Any other key
	 * changes nothing. Unlike rebuildGroups, no collapsed state is carried over and the two
	 * floating layouts are not refreshed.
	 */
	public void setGroupFiles(ArrayList<MusicCloudFile> musicCloudFile, String str) {
		if ("group_local_music_un_backup".equals(str)) {
			super.setData(collectGroupFiles(musicCloudFile, null, true));
		} else if ("group_music_cloud".equals(str)) {
			super.setData(collectGroupFiles(null, musicCloudFile, true));
		} else {
			return;
		}
		List<MusicCloudGroup> createGroupList = createGroupList(str, musicCloudFile);
		List<MusicCloudGroup> list = this.groups;
		// Contents are replaced in place so the groups list object stays the same.
		if (list != createGroupList) {
			this.groups.clear();
			this.groups.addAll(createGroupList);
		}
		rebuildIndex();
		updateSingleGroupLayout(this.groups.get(0));
	}

	/**
	 * Builds the local and cloud groups afresh, keeps the collapsed state of any old group with
	 * the same key, then replaces the group list in place and rebuilds the index and the floating
	 * layouts.
	 */
	private void rebuildGroups() {
		List<MusicCloudGroup> createGroups = createGroups();
		collectFiles(this.groups, createGroups, new GroupKeyProvider() {
			@Override
			public Object getGroupKey(MusicCloudGroup musicCloudGroup) {
				return musicCloudGroup.getKey();
			}
		});
		List<MusicCloudGroup> list = this.groups;
		if (list != createGroups) {
			this.groups.clear();
			this.groups.addAll(createGroups);
		}
		rebuildIndex();
		updateSingleGroupLayout(this.groups.get(0));
		updateGroupLayouts();
	}

	/**
	 * For a non-negative group index this gives position minus (group index + 1). Example:
	 * position 4 in group 1 gives 2.
	 */
	private int getPositionInGroup(int i, int i2) {
		int i3 = i2 + 1;
		while (i2 < 0) {
			if (this.groups.get(i2).getFileCount() == 0) {
				i3++;
			}
		}
		return i - i3;
	}

	/**
	 * The local group comes first and the cloud group second, the order selectLocalGroup and
	 * selectCloudGroup rely on. The cloud group starts with expanded false, so its files show as
	 * rows; the local group takes the remembered unBackupExpanded.
	 */
	private List<MusicCloudGroup> createGroups() {
		List<MusicCloudGroup> arrayList = new ArrayList<>();
		MusicCloudGroup musicCloudGroup = new MusicCloudGroup(this.localFiles, "group_local_music_un_backup");
		musicCloudGroup.expanded = this.unBackupExpanded;
		arrayList.add(musicCloudGroup);
		musicCloudGroup = new MusicCloudGroup(this.cloudFiles, "group_music_cloud");
		musicCloudGroup.expanded = false;
		arrayList.add(musicCloudGroup);
		return arrayList;
	}

	private List<MusicCloudGroup> createGroupList(String str, ArrayList<MusicCloudFile> arrayList) {
		List<MusicCloudGroup> arrayList2 = new ArrayList<>();
		MusicCloudGroup musicCloudGroup = new MusicCloudGroup(arrayList, str);
		musicCloudGroup.expanded = false;
		arrayList2.add(musicCloudGroup);
		return arrayList2;
	}

	/**
	 * Returns local files then cloud files as one list for the base class. A non-null list also
	 * replaces the stored copy unless it is that copy itself; with z set, a null list clears the
	 * matching copy.
	 */
	private List<MusicCloudFile> collectGroupFiles(List<MusicCloudFile> list, List<MusicCloudFile> cloudFiles, boolean z) {
		List<MusicCloudFile> arrayList = new ArrayList<>();
		if (list != null) {
			if (this.localFiles != list) {
				this.localFiles.clear();
				if (this.localFiles != null) {
					this.localFiles.addAll(list);
				}
			}
			arrayList.addAll(list);
		} else if (z) {
			this.localFiles.clear();
		}
		if (cloudFiles != null) {
			if (this.cloudFiles != cloudFiles) {
				this.cloudFiles.clear();
				if (this.cloudFiles != null) {
					this.cloudFiles.addAll(cloudFiles);
				}
			}
			arrayList.addAll(cloudFiles);
		} else if (z) {
			this.cloudFiles.clear();
		}
		return arrayList;
	}

	/**
	 * Null for headers, hint rows (whose file is null) and unresolvable positions.
	 */
	public MusicCloudFile getFileAt(int i) {
		Object resolveItemAt = resolveItemAt(i, false);
		if (resolveItemAt == null) {
			return null;
		}
		if (resolveItemAt instanceof MusicCloudGroup) {
			return null;
		}
		return resolveItemAt instanceof GroupFileItem
				? ((GroupFileItem) resolveItemAt).file
				: null;
	}

	/**
	 * Like getFileAt but returns the whole item with positionInGroup filled.
	 */
	public GroupFileItem getFileItem(int position) {
		Object resolveItemAt = resolveItemAt(position, true);
		if (resolveItemAt == null) {
			return null;
		}
		if (resolveItemAt instanceof MusicCloudGroup) {
			return null;
		}
		if (resolveItemAt instanceof GroupFileItem) {
			return (GroupFileItem) resolveItemAt;
		}
		return null;
	}

	/**
	 * Returns a new list, so callers can change it without touching the stored one.
	 */
	public ArrayList<MusicCloudFile> getCloudFiles() {
		return new ArrayList<>(this.cloudFiles);
	}

	public ArrayList<MusicCloudFile> getLocalFiles() {
		return new ArrayList<>(this.localFiles);
	}

	/**
	 * Wires the floating header of single-group mode: outside edit mode a tap toggles group 0, its
	 * edit button goes to onEditModeBtnClick, and upload-all taps reach the UploadAllListener if
	 * one is set.
	 */
	public void bindCloudGroupLayout(MusicCloudGroupLayout musicCloudGroupLayout) {
		this.singleGroupLayout = musicCloudGroupLayout;
		this.singleGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				onCloudGroupClick(v);
			}

			public void onCloudGroupClick(View view) {
				if (!MusicCloudListAdapter2.this.isEditMode()) {
					MusicCloudListAdapter2.this.selectLocalGroup();
				}
			}
		});
		this.singleGroupLayout.setOnEditModeBtnClickListener(new EditBtnClickListener() {
			@Override
			public void onEditModeClick(boolean z, int i) {
				MusicCloudListAdapter2.this.onEditModeBtnClick(z, i);
			}
		});
		this.singleGroupLayout.setOnAllUploadBtnClickListener(new AllUploadClickListener() {
			@Override
			public void onAllUploadClick() {
				if (MusicCloudListAdapter2.this.uploadAllListener != null) {
					MusicCloudListAdapter2.this.uploadAllListener.onUploadAllClick();
				}
			}
		});
	}

	/**
	 * Wires the two floating headers of two-group mode. The cloud layout toggles group 1. The
	 * local layout toggles group 1 first and, if that leaves it with expanded false, toggles group
	 * 0 too. Example: group 1 at true becomes false, so group 0 flips; from false it becomes true
	 * and group 0 stays.
	 */
	public void bindGroupLayouts(MusicCloudGroupLayout musicCloudGroupLayout,
			MusicCloudGroupLayout musicCloudGroupLayout2) {
		this.cloudGroupLayout = musicCloudGroupLayout;
		this.cloudGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				onCloudClick(v);
			}

			public void onCloudClick(View view) {
				if (!MusicCloudListAdapter2.this.isEditMode()) {
					MusicCloudListAdapter2.this.selectCloudGroup();
				}
			}
		});
		this.cloudGroupLayout.setOnEditModeBtnClickListener(new EditBtnClickListener() {
			@Override
			public void onEditModeClick(boolean z, int i) {
				MusicCloudListAdapter2.this.onEditModeBtnClick(z, i);
			}
		});
		this.localGroupLayout = musicCloudGroupLayout2;
		this.localGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				onLocalClick(v);
			}

			public void onLocalClick(View view) {
				if (!MusicCloudListAdapter2.this.isEditMode()) {
					MusicCloudListAdapter2.this.selectCloudGroup();
					if (MusicCloudListAdapter2.this.groups != null && MusicCloudListAdapter2.this.groups.size() >= 2
							&& !MusicCloudListAdapter2.this.groups.get(1).expanded) {
						MusicCloudListAdapter2.this.selectLocalGroup();
					}
				}
			}
		});
		this.localGroupLayout.setOnEditModeBtnClickListener(new EditBtnClickListener() {
			@Override
			public void onEditModeClick(boolean z, int i) {
				MusicCloudListAdapter2.this.onEditModeBtnClick(z, i);
			}
		});
	}

	public void setMultiSelectListener(GroupSelectListener groupSelectListener) {
		this.multiSelectListener = groupSelectListener;
	}

	public void setEditStartListener(EditStartListener editStartListener) {
		this.editStartListener = editStartListener;
	}

	/**
	 * Refreshes the single floating header, if bound, with the given group's type and edit state.
	 */
	private void updateSingleGroupLayout(MusicCloudGroup musicCloudGroup) {
		if (this.singleGroupLayout != null) {
			int groupType = getGroupType(musicCloudGroup);
			this.singleGroupLayout.setGroupType(groupType);
			this.singleGroupLayout.bindGroup(musicCloudGroup, isEditMode());
		}
	}

	/**
	 * Both floating layouts are bound to the group at index 1 with its type; nothing happens until
	 * both are bound or while fewer than two groups exist.
	 */
	private void updateGroupLayouts() {
		if (this.cloudGroupLayout != null && this.localGroupLayout != null) {
			if (this.groups != null) {
				if (this.groups.size() >= 2) {
					MusicCloudGroup musicCloudGroup = this.groups.get(1);
					int groupType = getGroupType(musicCloudGroup);
					this.cloudGroupLayout.setGroupType(groupType);
					this.cloudGroupLayout.bindGroup(musicCloudGroup, isEditMode());
					this.localGroupLayout.setGroupType(groupType);
					this.localGroupLayout.bindGroup(musicCloudGroup, isEditMode());
				}
			}
		}
	}

	/**
	 * 1 for the cloud key, 2 for any other key.
	 */
	private int getGroupType(MusicCloudGroup musicCloudGroup) {
		return musicCloudGroup.key.equals("group_music_cloud")
				? TYPE_CLOUD_GROUP
				: TYPE_LOCAL_HEADER;
	}

	private void notifyEditMode(boolean z) {
		if (this.editModeListener != null) {
			this.editModeListener.onEditModeChanged(z);
		}
	}

	/**
	 * Builds a comma-separated list of remote paths, starting at the row's file and going on
	 * through its group, on copies of the index. Headers, hint rows and rows whose index is past
	 * the files return null.
	 */
	@Override
	protected String collectHashes(int i) {
		int i2 = 0;
		Object resolveItem = resolveItem(i, false, true);
		if (resolveItem != null && (resolveItem instanceof GroupFileItem)) {
			GroupFileItem groupFileItem = (GroupFileItem) resolveItem;
			int i3 = groupFileItem.index;
			MusicCloudGroup group = groupFileItem.getGroup();
			if (group == null) {
				return null;
			}
			if (group.files == null || group.files.isEmpty()) {
				return null;
			}
			int size = group.files.size();
			if (size <= i3) {
				return null;
			}
			StringBuilder stringBuilder = new StringBuilder();
			// walks on from the item, wrapping to the start, over at most 10 files
			while (i2 < 10 && i3 < size) {
				// Every non-null file counts toward the 10, but only non-empty, non-local remote
				// paths are appended. Wrapping happens only after a non-null last file, so a group
				// shorter than 10 repeats paths: 3 files from index 1 visit 1, 2, 0, 1, 2, 0, 1,
				// 2, 0, 1. A null last entry ends the walk instead.
				MusicCloudFile musicCloudFile = group.files.get(i3);
				if (musicCloudFile != null) {
					String remotePath = musicCloudFile.getRemotePath();
					if (!FileUtils2.isLocalPath(remotePath)
							&& !TextUtils.isEmpty(remotePath)) {
						if (TextUtils.isEmpty(stringBuilder)) {
							stringBuilder.append(remotePath);
						} else {
							stringBuilder.append(",").append(remotePath);
						}
					}
					i2++;
					if (i3 == size - 1) {
						i3 = -1;
					}
				}
				i3++;
			}
			return stringBuilder.toString();
		}
		return null;
	}
	
	public void setEditModeListener(EditModeListener editModeListener) {
		this.editModeListener = editModeListener;
	}

	/**
	 * Rows pick up the new colour on their next bind.
	 */
	public void refreshSkin() {
		this.favNotColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
	}

	/**
	 * z true starts editing through EditStartListener. z false reports a multi-select trace and
	 * selects the cloud key for i 1 or the local key otherwise, but only when a
	 * GroupSelectListener is set. In both cases the EditModeListener gets !z.
	 */
	private void onEditModeBtnClick(boolean z, int i) {
		if (z) {
			if (this.editStartListener != null) {
				this.editStartListener.onEditStart();
			}
		} else if (this.multiSelectListener != null) {
			String str = i == 1
					? "group_music_cloud"
					: "group_local_music_un_backup";
			EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_CLICK);
			easyTraceTask.setFo(this.fromPage);
			easyTraceTask.setFt(i == 1 ? "已上传云盘" : "本地可备份");
			easyTraceTask.setSvar1("多选");
			StatisticsReporter.report(easyTraceTask);
			this.multiSelectListener.onGroupSelected(str);
		}
		notifyEditMode(!z);
	}

	/**
	 * The position is used as a menu index by showItemMenu.
	 */
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		try {
			DataCollector.getInstance().trackItemClick(adapterView, view, position, id);
		} catch (Throwable e) {
		}
		showItemMenu(adapterView, view, position, id);
	}

	/**
	 * No section labels; only the position mapping of SectionIndexer is supplied.
	 */
	@Override
	public Object[] getSections() {
		return new Object[0];
	}

}
