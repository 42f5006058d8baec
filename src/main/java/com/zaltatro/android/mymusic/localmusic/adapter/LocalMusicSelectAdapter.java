/*
 * Shows local music entries as rows with checkboxes and keeps which are checked in a map keyed by
 * music id, apart from the item list. setItems replaces the list and then drops checked ids that
 * no longer appear in it; selectAll, resetSelection and toggleSelection change the map, and each
 * row holder reads the map when it is bound to set its checkbox. getSelectedItems walks the list
 * in order and keeps the entries whose id is checked. Each row's menu view carries that row's
 * LocalMusic as its tag, so the click handler can open a FilePathDialog for it.
 */
package com.zaltatro.android.mymusic.localmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SelectableLocalMusic;
import com.zaltatro.android.common.uikit.PlayingText.PlayingViewTextView;
import com.zaltatro.android.mymusic.localmusic.filedialog.FilePathDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalMusicSelectAdapter extends KGRecyclerView.Adapter {

	/**
	 * Only true is ever stored, and unchecking removes the key, so the map's size is the number of
	 * distinct checked ids that getSelectedCount reports.
	 */
	private Map<Long, Boolean> selectedIds = new HashMap<>();
	private List<SelectableLocalMusic> items;
	private LayoutInflater inflater;
	private Context context;
	private DelegateFragment fragment;
	/**
	 * Row title text; bind picks this one or the next by the item's own isSelected flag, not by
	 * this adapter's map.
	 */
	private String missingFileHint = "未找到本地文件，可重新下载";
	private String missingFileLabel = "未找到本地文件";

	public LocalMusicSelectAdapter(DelegateFragment fragment) {
		this.fragment = fragment;
		this.context = this.fragment.getContext();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
		View itemView = inflater.inflate(R.layout.anj, viewGroup, false);
		return new LocalMusicItemHolder(itemView);
	}

	@Override
	public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
		((LocalMusicItemHolder) viewHolder).bind(getItem(i), i);
	}

	/**
	 * The list must be non-null, because pruneSelection copies it right after it is assigned.
	 */
	public void setItems(List<SelectableLocalMusic> items) {
		this.items = items;
		pruneSelection();
	}

	public SelectableLocalMusic getItem(int position) {
		// An out-of-range position gives null, and bind returns early on null, so the row keeps
		// whatever it showed before.
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Clearing first removes ids left over from earlier lists. Entries that share an id collapse
	 * into one key, so two entries with id 5 give a selected count of 1.
	 */
	public void selectAll() {
		if (getCount() > 0) {
			clearSelection();
			for (SelectableLocalMusic item : items) {
				if (item == null || item.getLocalMusic() == null) {
					continue;
				}
				LocalMusic mLocalMusic = item.getLocalMusic();
				selectedIds.put(mLocalMusic.getMusicId(), true);
			}
			notifyDataSetChanged();
		}
	}

	public void resetSelection() {
		clearSelection();
		notifyDataSetChanged();
	}

	/**
	 * Only the map changes here, so a row shows the new state the next time it is bound.
	 */
	public void toggleSelection(long id) {
		if (!isSelected(id)) {
			selectedIds.put(id, true);
		} else {
			selectedIds.remove(id);
		}
	}

	// Drops selected ids that are no longer in the item list
	private void pruneSelection() {
		// Builds the set of ids in the current list, skipping null entries and null music; the
		// removal loop below uses the iterator so entries can be deleted while iterating.
		List<SelectableLocalMusic> list = new ArrayList<>(items);
		Set<Long> idSet = new HashSet<>();
		for (SelectableLocalMusic item : list) {
			if (item == null || item.getLocalMusic() == null) {
				continue;
			}
			idSet.add(item.getLocalMusic().getMusicId());
		}
		Iterator<Map.Entry<Long, Boolean>> iterator = selectedIds.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Boolean> entry = iterator.next();
			if (!idSet.contains(entry.getKey())) {
				iterator.remove();
			}
		}
	}

	private boolean isSelected(long id) {
		// An id that is missing or mapped to false reads as unselected.
		Boolean selected = selectedIds.containsKey(id) ? selectedIds.get(id) : null;
		return selected != null && selected.booleanValue();
	}

	public int getSelectedCount() {
		return selectedIds.size();
	}

	public List<SelectableLocalMusic> getSelectedItems() {
		// Gives null when there is no list or it is empty, but an empty list when there are items
		// and none is checked.
		if (items == null || items.isEmpty()) {
			return null;
		}
		List<SelectableLocalMusic> result = new ArrayList<>();
		// Entries that share a checked id are all returned, so the result can be larger than
		// getSelectedCount.
		for (SelectableLocalMusic item : items) {
			if (item == null || item.getLocalMusic() == null) {
				continue;
			}
			LocalMusic mLocalMusic = item.getLocalMusic();
			if (isSelected(mLocalMusic.getMusicId())) {
				result.add(item);
			}
		}
		return result;
	}

	private void clearSelection() {
		selectedIds.clear();
	}

	private class LocalMusicItemHolder extends KGRecyclerView.ViewHolder {
		private TextView titleView;
		private View menuView;
		private PlayingViewTextView playingView;
		private SkinCustomCheckbox checkBox;

		@Override
		public void refresh(Object object, int position) {
			SelectableLocalMusic musicItem = (SelectableLocalMusic) object;
			bind(musicItem, position);
		}

		public LocalMusicItemHolder(View itemView) {
			super(itemView);
			checkBox = (SkinCustomCheckbox) itemView.findViewById(R.id.hrs);
			titleView = (TextView) itemView.findViewById(R.id.hrv);
			menuView = itemView.findViewById(R.id.hrt);
			playingView = (PlayingViewTextView) itemView.findViewById(R.id.hru);

			// The menu listener reads the LocalMusic that bind stored in the view's tag.
			menuView.setOnClickListener(new View.OnClickListener() {
				public void showMenu(View v) {
					LocalMusic mLocalMusic = (LocalMusic) v.getTag();
					new FilePathDialog(fragment, context, mLocalMusic).show();
				}

				@Override
				public void onClick(View v) {
					// A failure while tracking the click is swallowed so that the menu still
					// opens.
					try {
						DataCollector.getInstance().trackClick(v);
					} catch (Throwable throwable) {

					}
					showMenu(v);
				}
			});
		}

		public void bind(SelectableLocalMusic item, int position) {
			if (item == null || item.getLocalMusic() == null) {
				return;
			}

			LocalMusic mLocalMusic = item.getLocalMusic();
			boolean isDefiniteSelected = item.isSelected();
			long id = mLocalMusic.getMusicId();

			// The checkbox state comes from selectedIds, not from the entry's own flag, which only
			// picks the title text.
			if (isSelected(id)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			titleView.setText(isDefiniteSelected ? missingFileHint : missingFileLabel);
			
            // The song text is set to 15 dp, converted to pixels for this context.
            playingView.applyTextSize(DisplayUtils.dip2px(context, 15.0F), false);
            playingView.setTextSkinColorType(SkinColorType.PRIMARY_TEXT);
            playingView.setHasClick(false);
            playingView.setSongText(mLocalMusic.getSongName(),
                    mLocalMusic.getSingerName());
            
			// A recycled row overwrites the tag here, so the menu always opens for the entry bound
			// last.
			menuView.setTag(mLocalMusic);
		}
	}
}
