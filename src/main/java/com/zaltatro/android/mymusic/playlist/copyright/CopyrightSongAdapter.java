/*
 * Lists playlist songs next to a replacement track found for each one, and lets the user select
 * rows and play the replacements. Each row is matched to its replacement through musicMap under
 * the string key songId + hashKey. Rows with no entry, or with a null entry, are shown disabled
 * and cannot be checked. Selection lives in checkedItems and checkedMap, which toggleItemChecked,
 * selectAllAvailable, removeItem and removeItemsByIds change together. getBetterVersionItems and
 * collectItemsToUpdate then split the selection by whether the replacement's music id is in
 * betterVersionIds, and collectItemsToUpdate also records a summary string that
 * getPendingUpdateInfo returns. setSelectionListener and setBetterVersionIds must be called before
 * rows are bound or clicked, because those paths use both fields without null checks.
 */
package com.zaltatro.android.mymusic.playlist.copyright;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.base.AbsSkinCheckBox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.glide.CornerTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CopyrightSongAdapter
		extends AbstractKGRecyclerAdapter {
	/**
	 * Summary built by collectItemsToUpdate; it stays null, and reads as "", until a call finds at
	 * least one checked item that has a replacement.
	 */
	private String pendingUpdateInfo;
	private ColorFilter boldLineColorFilter;
	/**
	 * Skin primary text color at 60% alpha, applied to the badge background of each row.
	 */
	private ColorFilter primaryTextColorFilter;
	/**
	 * Selected rows in selection order, kept in step with checkedMap, which holds the same rows
	 * under songId + hashKey mapped to each row's replacement.
	 */
	private List<CloudMusicItem> checkedItems;
	private HashMap<String, KGMusic> checkedMap;
	private Drawable placeholderDrawable;
	/**
	 * Replacement for each row, keyed by the decimal song id followed by the hash key, so song id
	 * 12 with hash "ab" gives "12ab"; a missing key and a null value both make the row
	 * unavailable.
	 */
	private HashMap<String, KGMusic> musicMap;
	private Context context;
	private DelegateFragment fragment;
	private LayoutInflater inflater;
	private OnSongActionListener actionListener;
	private OnSelectionChangedListener selectionListener;
	/**
	 * Music ids of replacements counted as better versions; only the keys are read.
	 */
	private HashMap<Long, Long> betterVersionIds;
	private int cornerRadius;

	public CopyrightSongAdapter(DelegateFragment fragment, List<CloudMusicItem> list, OnSongActionListener listener) {
		super(list);
		this.context = fragment.getActivity();
		this.fragment = fragment;
		this.actionListener = listener;
		this.inflater = fragment.getLayoutInflater(null);
		// Starts empty, so every row binds as unavailable until setMusicMap supplies the
		// replacements.
		this.musicMap = new HashMap<>(list.size());
		this.checkedMap = new HashMap<>();
		this.checkedItems = new ArrayList<>();
		this.placeholderDrawable = this.fragment.getResources().getDrawable(R.drawable.f3e);
		// 4dp converted once to pixels, used for both corner radii of the cover images.
		this.cornerRadius = DisplayUtils.dpToPx(4.0F);
		this.boldLineColorFilter = SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
		this.primaryTextColorFilter = SkinManager2.getInstance()
				.getAlphaColorFilter(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.6F);
	}

	public void setMusicMap(HashMap<String, KGMusic> musicMap) {
		this.musicMap = musicMap;
	}

	public void setSelectionListener(OnSelectionChangedListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setBetterVersionIds(HashMap<Long, Long> betterVersionIds) {
		this.betterVersionIds = betterVersionIds;
	}

	public String getPendingUpdateInfo() {
		// Never returns null, so callers get "" before any summary has been built.
		return this.pendingUpdateInfo == null ? "" : this.pendingUpdateInfo;
	}

	@Override
	public long getItemId(int i) {
		// Positions inside the list use the music id as the stable item id; any other position
		// falls back to the position itself.
		if ((this.mDatas != null) && (i >= 0) && (i < this.mDatas.size())) {
			return ((CloudMusicItem) this.mDatas.get(i)).getMusic().getId();
		}
		return i;
	}

	@Override
	public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
		View view = this.inflater.inflate(R.layout.abd, null);
		return new SongViewHolder(view);
	}

	@Override
	public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
		if (viewHolder != null) {
			viewHolder.refresh(getItem(i), i);
		}
	}

	public boolean hasCheckedItems() {
		return this.checkedItems.size() > 0;
	}

	private void toggleItemChecked(AbsSkinCheckBox checkBox, CloudMusicItem item) {
		// Rows marked not-checkable ignore clicks entirely, so an unavailable row never enters the
		// selection.
		if (checkBox.isNotCheck()) {
			return;
		}
		String hashKey = item.getMusic().getHashKey();
		long songId = item.getSongId();
		// The checkbox is flipped first, and its new state decides whether the item is added or
		// removed.
		checkBox.setChecked(!checkBox.isChecked());
		if (checkBox.isChecked()) {
			this.checkedItems.add(item);
			if (DebugLog.isDebug) {
				String tag = "devuser_repace";
				StringBuilder logBuilder = new StringBuilder();
				logBuilder.append("click hash : ");
				logBuilder.append(item.getMusic().getHash());
				logBuilder.append(" ");
				logBuilder.append(hashKey);
				DebugLog.debug(tag, logBuilder.toString());
			}
			HashMap<String, KGMusic> checked = this.checkedMap;
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append(songId);
			keyBuilder.append(hashKey);
			// The StringBuilder key has the same form as the songId + hashKey concatenation used
			// for musicMap, so the replacement stored here is the one that row maps to.
			checked.put(keyBuilder.toString(), this.musicMap.get(songId + hashKey));
		} else {
			this.checkedItems.remove(item);
			HashMap<String, KGMusic> checked = this.checkedMap;
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append(songId);
			keyBuilder.append(hashKey);
			checked.remove(keyBuilder.toString());
		}
		// Fires on every toggle, so selectionListener must already be set.
		this.selectionListener.onSelectionChanged();
	}

	public void selectAllAvailable() {
		for (Object data : this.mDatas) {
			CloudMusicItem item = (CloudMusicItem) data;
			String hashKey = item.getMusic().getHashKey();
			long songId = item.getSongId();
			// Skips rows without a replacement and rows already selected, so repeated calls add no
			// duplicates; for example, with three rows where one has no replacement and one is
			// already checked, only one row is added.
			if ((this.musicMap.get(songId + hashKey) != null) && !this.checkedMap.containsKey(songId + hashKey)) {
				this.checkedItems.add(item);
				this.checkedMap.put(songId + hashKey, this.musicMap.get(songId + hashKey));
			}
		}
		this.selectionListener.onSelectionChanged();
	}

	public void removeItem(CloudMusicItem item) {
		// Calls the superclass directly, because removeData in this class is overridden to route
		// back into this method.
		super.removeData(item);
		this.checkedItems.remove(item);
		String hashKey = item.getMusic().getHashKey();
		long songId = item.getSongId();
		// Same key form as checkedMap uses, so the row's entry is dropped from both selection
		// structures.
		this.checkedMap.remove(songId + hashKey);
		this.selectionListener.onSelectionChanged();
	}

	public List<CloudMusicItem> getBetterVersionItems() {
		// Iterates over a copy of the selection.
		ArrayList<CloudMusicItem> snapshot = new ArrayList<>(this.checkedItems);
		List<CloudMusicItem> result = new ArrayList<>();
		for (CloudMusicItem item : snapshot) {
			long songId = item.getSongId();
			String hashKey = item.getMusic().getHashKey();
			KGMusic music = this.musicMap.get(songId + hashKey);
			// Keeps only selected rows whose replacement's music id is a key in betterVersionIds;
			// rows with no replacement are skipped.
			if ((music != null) && (this.betterVersionIds.containsKey(Long.valueOf(music.getMusicId())))) {
				result.add(item);
			}
		}
		return result;
	}

	public List<CloudMusicItem> collectItemsToUpdate() {
		ArrayList<CloudMusicItem> snapshot = new ArrayList<>(this.checkedItems);
		List<CloudMusicItem> result = new ArrayList<>();
		// Entries of "songId,hashKey,betterMusicId,betterHashKey" joined by ';'
		String info = "";
		for (CloudMusicItem item : snapshot) {
			String hashKey = item.getMusic().getHashKey();
			long songId = item.getSongId();
			KGMusic music = this.musicMap.get(songId + hashKey);
			if (music != null) {
				// For song id 5 with hash "h1" and a replacement with id 9 and hash "h2", this
				// appends "5,h1,9,h2;". Every selected row that has a replacement is recorded,
				// including rows left out of the result below.
				info = info + songId + "," + hashKey + "," + music.getMusicId() + "," + music.getHashKey() + ";";
				// Rows whose replacement is already a better version are excluded; each other row
				// gets its replacement attached through setReplacement before it is returned.
				if (!this.betterVersionIds.containsKey(Long.valueOf(music.getMusicId()))) {
					item.setReplacement(music);
					result.add(item);
				}
			}
		}
		// Drops the trailing ';'. When no entries were built, the previous pendingUpdateInfo is
		// left as it was.
		if (info.length() > 1) {
			this.pendingUpdateInfo = info.substring(0, info.length() - 1);
		}
		return result;
	}

	public void removeItemsByIds(List<Integer> deletedIds) {
		Iterator<CloudMusicItem> iterator = mDatas.iterator();
		while (iterator.hasNext()) {
			CloudMusicItem item = iterator.next();
			// Rows without music are never removed, and matching uses item.getId() rather than the
			// song id.
			if (item != null && item.getMusic() != null && deletedIds.contains(item.getId())) {
				iterator.remove();
			}
		}
		// Clears the whole selection, not just the removed rows, and refreshes the list without
		// calling selectionListener.
		checkedItems.clear();
		checkedMap.clear();
		notifyDataSetChanged();
	}

	@Override
	public void removeData(Object data) {
		// Any removal through the base adapter API also clears that row's selection and notifies
		// the listener.
		removeItem((CloudMusicItem) data);
	}

	interface OnSelectionChangedListener {
		void onSelectionChanged();
	}

	/**
	 * Rebinds every click listener on each bind, so the listeners capture the current item and
	 * position instead of those of the row this view showed before.
	 */
	public class SongViewHolder
			extends KGRecyclerView.ViewHolder {
		private RelativeLayout rowLayout;
		private RelativeLayout contentLayout;
		private RelativeLayout updateLayout;
		private TextView nameView;
		private TextView subtitleView;
		private SkinTrueCustomCheckbox checkBox;
		private KGTransImageView moreButton;
		private TextView missingView;
		private TextView singerView;
		private TextView infoView;
		private ImageView coverImage;
		private KGTransImageView playButton;
		private TextView updateBadge;
		private ImageView statusIcon;

		public SongViewHolder(View view) {
			super(view);
			this.checkBox = ((SkinTrueCustomCheckbox) view.findViewById(R.id.gzx));
			this.nameView = ((TextView) view.findViewById(R.id.e1o));
			this.subtitleView = ((TextView) view.findViewById(R.id.h02));
			this.moreButton = ((KGTransImageView) view.findViewById(R.id.gzy));
			this.moreButton.setNormalAlpha(0.6F);
			this.moreButton.setPressedAlpha(0.3F);
			this.missingView = ((TextView) view.findViewById(R.id.gzz));
			this.singerView = ((TextView) view.findViewById(com.zaltatro.common.R.id.tv_singer));
			this.infoView = ((TextView) view.findViewById(R.id.h03));
			this.coverImage = ((ImageView) view.findViewById(R.id.epr));
			this.playButton = ((KGTransImageView) view.findViewById(R.id.az6));
			this.statusIcon = ((ImageView) view.findViewById(R.id.h01));
			this.updateLayout = ((RelativeLayout) view.findViewById(R.id.h00));
			this.contentLayout = ((RelativeLayout) view.findViewById(R.id.gzw));
			this.rowLayout = ((RelativeLayout) view.findViewById(com.zaltatro.common.R.id.rl_content));
			this.updateBadge = ((TextView) view.findViewById(com.zaltatro.common.R.id.tv_better));
			// The badge background is tinted once per holder with the dimmed primary text color.
			this.updateBadge.getBackground().setColorFilter(CopyrightSongAdapter.this.primaryTextColorFilter);
		}

		@Override
		public void refresh(Object data, int position) {
			bindSong((CloudMusicItem) data, position);
		}

		public void bindSong(CloudMusicItem cloudItem, int i) {
			if (cloudItem == null) {
				return;
			}
			KGMusic song = cloudItem.getMusic();
			if (song == null) {
				return;
			}

			// The checkbox takes no clicks or focus itself; checking goes through the row and
			// content layouts, which pass this checkbox to toggleItemChecked.
			this.checkBox.setClickable(false);
			this.checkBox.setFocusable(false);
			this.checkBox.setFocusableInTouchMode(false);
			this.checkBox.setTag(cloudItem);
			this.rowLayout.setOnClickListener(new View.OnClickListener() {
				public void handleClick(View view) {
					CopyrightSongAdapter.this.toggleItemChecked(SongViewHolder.this.checkBox, cloudItem);
				}

				@Override
				public void onClick(View view) {
					try {
						// Errors from click tracking are swallowed so the click is still handled.
						DataCollector.getInstance().trackClick(view);
					} catch (Throwable t) {

					}
					handleClick(view);
				}
			});
			this.contentLayout.setOnClickListener(new View.OnClickListener() {
				public void handleClick(View v) {
					CopyrightSongAdapter.this.toggleItemChecked(SongViewHolder.this.checkBox, cloudItem);
				}

				@Override
				public void onClick(View view) {
					try {
						DataCollector.getInstance().trackClick(view);
					} catch (Throwable t) {

					}
					handleClick(view);
				}
			});
			this.moreButton.setOnClickListener(new View.OnClickListener() {
				public void handleClick(View view) {
					if (CopyrightSongAdapter.this.actionListener != null) {
						// Passes the position captured when the row was bound.
						CopyrightSongAdapter.this.actionListener.onItemAction(i, cloudItem);
					}
				}

				@Override
				public void onClick(View view) {
					try {
						DataCollector.getInstance().trackClick(view);
					} catch (Throwable t) {

					}
					handleClick(view);
				}
			});
			// Both views share rowClickListener, which reads the Integer position tag; that tag is
			// set only in the branch for rows that have a musicMap key.
			this.updateLayout.setOnClickListener(CopyrightSongAdapter.this.rowClickListener);
			this.playButton.setOnClickListener(CopyrightSongAdapter.this.rowClickListener);
			this.rowLayout.setTag(cloudItem);

			String hash = song.getHashKey();
			long id = cloudItem.getSongId();
			String artist = song.getSingerName();
			String name = song.getSongName();
			this.singerView.setText(artist);
			this.nameView.setText(name);
			// No key in musicMap: the row shows the missing label, hides the replacement area, is
			// disabled and is marked not-checkable.
			if (!CopyrightSongAdapter.this.musicMap.containsKey(id + hash)) {
				this.missingView.setVisibility(View.VISIBLE);
				this.updateLayout.setVisibility(View.GONE);

				this.rowLayout.setEnabled(false);
				this.contentLayout.setEnabled(false);
				this.nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
				this.singerView.setTextColor(
						SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.3F));
				// The right padding equals the missing label's measured text width plus 10dp, so
				// the name stops short of the label.
				this.nameView.setPadding(0, 0, (int) (this.missingView.getPaint().measureText(this.missingView.getText().toString()) + DisplayUtils.dpToPx(10.0F)), 0);
				this.checkBox.setIsNotCheck(true);
				this.checkBox.setChecked(false);
			} else {
				this.missingView.setVisibility(View.GONE);
				this.nameView.setPadding(0, 0, 0, 0);
				KGMusic model2 = CopyrightSongAdapter.this.musicMap.get(id + hash);
				this.playButton.setTag(Integer.valueOf(i));
				this.updateLayout.setTag(Integer.valueOf(i));
				// The key is present but maps to null: the row is disabled like a missing row, but
				// the missing label is not shown.
				if (model2 == null) {
					this.checkBox.setIsNotCheck(true);
					this.rowLayout.setEnabled(false);
					this.contentLayout.setEnabled(false);
					this.updateLayout.setVisibility(View.GONE);
					this.nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
					this.singerView.setTextColor(
							SkinManager2.getInstance().getAlphaColor(SkinColorType.SECONDARY_TEXT, 0.3F));
					this.checkBox.setChecked(false);
				} else {
					if (DebugLog.isDebug) {
						DebugLog.debug("devuser_pic", "pic: " + model2.getPic());
					}
					long betterId = model2.getMusicId();
					this.rowLayout.setEnabled(true);
					this.contentLayout.setEnabled(true);
					// Both branches set the same checkbox state; only the badge text depends on
					// whether the replacement's music id is in betterVersionIds.
					if (CopyrightSongAdapter.this.betterVersionIds.containsKey(Long.valueOf(betterId))) {
						this.updateBadge.setText("更优版本，已在歌单");
						this.checkBox.setIsNotCheck(false);
						this.checkBox.setChecked(CopyrightSongAdapter.this.checkedMap.containsKey(id + cloudItem.getMusicHash()));
					} else {
						this.updateBadge.setText("更优版本");
						this.checkBox.setIsNotCheck(false);
						this.checkBox.setChecked(CopyrightSongAdapter.this.checkedMap.containsKey(id + cloudItem.getMusicHash()));
					}
					this.updateLayout.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(model2.getImageUrl())) {
						// Removes the "{size}/" segment from the image URL and loads the cover
						// with rounded corners, using the placeholder while loading and on error.
						Glide.with(CopyrightSongAdapter.this.fragment).load(model2.getImageUrl().replace("{size}/", "")).bitmapTransform(
								new BitmapTransformation[]{new CornerTransformation(CopyrightSongAdapter.this.context,
										CopyrightSongAdapter.this.cornerRadius, CopyrightSongAdapter.this.cornerRadius)}).placeholder(
								CopyrightSongAdapter.this.placeholderDrawable).error(
								CopyrightSongAdapter.this.placeholderDrawable).crossFade().into(this.coverImage);
					} else {
						this.coverImage.setImageDrawable(CopyrightSongAdapter.this.placeholderDrawable);
					}
					this.nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
					this.singerView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
					String betterArtist = model2.getSingerName();
					String betterName = model2.getSongName();
					this.subtitleView.setText(betterName);
					this.infoView.setText(betterArtist);
					this.infoView.setText(CopyrightSongHelper.formatSingerAlbum(CopyrightSongAdapter.this.context, model2.getAlbumName(), betterArtist));
					// A separate icon marks the replacement that is playing now; the
					// notifyDataSetChanged call in rowClickListener reruns this check after each
					// tap.
					if (PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.comparePlaySongAndInputSong(model2)) {
						this.playButton.setImageDrawable(
								CopyrightSongAdapter.this.context.getResources().getDrawable(
										R.drawable.e01));
					} else {
						this.playButton.setImageDrawable(
								CopyrightSongAdapter.this.context.getResources().getDrawable(
										R.drawable.e02));
					}
				}
			}
		}
	}

	/**
	 * Handles taps on the update area and the play button. It finds the row from the view's
	 * position tag and that row's replacement from musicMap, and does nothing when there is no
	 * replacement.
	 */
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		public void handleClick(View view) {
			int i = ((Integer) view.getTag()).intValue();
			CloudMusicItem cloudMusicItem = (CloudMusicItem) CopyrightSongAdapter.this.getItem(i);
			KGMusic song = CopyrightSongAdapter.this.musicMap.get(cloudMusicItem.getSongId() + cloudMusicItem.getMusic().getHashKey());
			if (song == null) {
				return;
			}
			// When the replacement is already the current song, a tap toggles between pause and
			// play; otherwise playback starts a new one-item list holding only the replacement.
			if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
				if (PlaybackServiceUtil.isPlaying()) {
					PlaybackServiceUtil.pause(7);
				} else {
					PlaybackServiceUtil.play();
				}
			} else {
				ArrayList<KGMusic> list = new ArrayList<KGMusic>();
				list.add(song);
				Initiator from = Initiator.create(CopyrightSongAdapter.this.fragment.getPageKey());
				PlaybackServiceUtil.playMusicList(CopyrightSongAdapter.this.context, list.toArray(new KGMusic[0]), 0, -3L, from, CopyrightSongAdapter.this.fragment.getContext().getMusicFeesDelegate());
			}
			// Rebinds all rows so every play icon matches the new playback state.
			CopyrightSongAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onClick(View view) {
			try {
				DataCollector.getInstance().trackClick(view);
			} catch (Throwable t) {

			}
			handleClick(view);
		}
	};

	/**
	 * Callback for the more button, given the row's bound position and its item.
	 */
	public interface OnSongActionListener {
		void onItemAction(int position, CloudMusicItem item);
	}
}
