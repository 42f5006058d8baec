/*
 * Builds playlist rows for a local playlist fragment, caching a holder in each convertView's tag
 * so recycled rows skip the view lookups. Each row shows the list name, its song count, the
 * creator, an issue tag and a cover loaded with Glide, and sectionTexts, when set, replaces the
 * title and creator with spannable text for that list id. While selection is shown, rows show a
 * checkbox and a more button, and the subtitle adds how many of the list's songs
 * LocalMusicController counts as selected; otherwise those views are gone and the action area
 * takes the right margin. bindView applies the same visibility and margin rules to a row view it
 * is given.
 */
package com.zaltatro.android.mymusic.localmusic.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.entity.MusicExtra;
import com.zaltatro.android.mymusic.localmusic.LocalMusicController;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.localmusic.LocalPlayListFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.SkinCustomPartialCheckbox;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.PlaylistTagView;

import java.util.HashMap;
import java.util.List;

public class PlayListAdapter extends LocalSongAdapter<LocalPlayListFragment> {

	/**
	 * Holds the row's child views so a recycled row need not look them up again.
	 */
	static class PlayListItemHolder {
		TextView titleView;
		ImageView coverView;
		TextView subtitleView;
		PlaylistTagView tagView;
		ImageView moreButton;
		View actionArea;
		View selectArea;
		SkinCustomPartialCheckbox checkBox;
	}

	// Replacement texts per list id: index 0 for the title, index 1 for the creator
	private HashMap<Long, List<SpannableString>> sectionTexts;


	public PlayListAdapter(LocalPlayListFragment context) {
		super(context);
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		PlayListItemHolder holder = null;
		// A new row is inflated and its holder is built and stored as the tag once; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			holder = new PlayListItemHolder();
			convertView = inflater.inflate(R.layout.anl, parent, false);
			holder.selectArea = convertView.findViewById(R.id.fw8);
			holder.checkBox = (SkinCustomPartialCheckbox) convertView.findViewById(R.id.qa);
			holder.titleView = (TextView) convertView.findViewById(com.tencent.talvarix.R.id.line1);
			holder.coverView = (ImageView) convertView.findViewById(com.tencent.talvarix.R.id.icon);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.c2p);
			holder.moreButton = (ImageView) convertView.findViewById(R.id.f1);
			holder.actionArea = convertView.findViewById(R.id.hqm);
			holder.tagView = (PlaylistTagView) convertView.findViewById(R.id.hs2);
			holder.tagView.applySmallBlueStyle();
			convertView.setTag(holder);
		} else {
			holder = (PlayListItemHolder) convertView.getTag();
		}

		LocalSongItem2 songItem2 = (LocalSongItem2) getItem(position);

		FolderEntity2 folderEntity2 = songItem2.songItemContent;

		long id = LocalMusicHelper.resolveId(folderEntity2);

		// This text is replaced inside updateItemState when selection is shown, for example 12首
		// becomes 12首，已选3首 when 3 songs are selected.
		String s = folderEntity2.getCount() + "首";
		holder.subtitleView.setText(s);

		// This has to run before the creator is appended below, because it may reset the subtitle
		// with setText and would wipe the appended text.
		updateItemState(holder, id, songItem2);

		SpannableString hString = null;
		SpannableString sString = null;

		// A list found for this id must hold at least two entries, since index 1 is read for the
		// creator.
		if (sectionTexts != null) {
			List<SpannableString> list = sectionTexts.get(folderEntity2.getListId());
			if (list != null) {
				hString = list.get(0);
				sString = list.get(1);
			}
		}

		// Falls back to the plain name when no replacement title exists for this list.
		holder.titleView.setText(hString == null ? folderEntity2.getName() : hString);
		String artist = folderEntity2.getCreatorName();
		if (!TextUtils.isEmpty(artist)) {
			holder.subtitleView.append("    by ");
			// The creator is appended only when it is non-empty, giving text such as 12首    by
			// name, with the replacement span used if there is one.
			holder.subtitleView.append(sString == null ? artist : sString);
		}
		// The extra must be a MusicExtra for this cast; an issue number of 3 shows the tag 第3期,
		// and 0 or less hides the tag.
		int plId = LocalMusicHelper.getIssueNumber(((MusicExtra) folderEntity2.getExtra()).getInfo());
		if (plId > 0) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setText("第"+plId+"期");
		} else {
			holder.tagView.setVisibility(View.GONE);
		}
		String url = DisplayUtils.resizeImageUrl(localIconView, folderEntity2.getImageUrl(), 3, false);
		// An empty resized URL takes a separate load of an empty string with a single drawable,
		// while a real URL is loaded with two drawables.
		if (TextUtils.isEmpty(url)) {
			com.bumptech.glide.g_2.a(insertPlayIcon).load("").b(R.drawable.f07).into(holder.coverView);
		} else {
			com.bumptech.glide.g_2.a(insertPlayIcon).load(url).b(R.drawable.f0a).e(R.drawable.f07).into(holder.coverView);
		}
		return convertView;
	}

	public void setSectionTexts(HashMap<Long, List<SpannableString>> sectionText) {
		this.sectionTexts = sectionText;
	}

	@Override
	public void bindView(View convertView) {
		super.bindView(convertView);
		final View selectArea = convertView.findViewById(R.id.fw8);
		final View moreButton = convertView.findViewById(R.id.f1);
		final View checkBox = convertView.findViewById(R.id.qa);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
		// The right margin of the more button is showIncomeTag when tagIconView is true and
		// incomeTagView otherwise, the same rule updateItemState uses.
		if (tagIconView == true) {
			lp.rightMargin = showIncomeTag;
		} else {
			lp.rightMargin = incomeTagView;
		}
		moreButton.setLayoutParams(lp);

		// The select area, checkbox and more button are shown or hidden together, following
		// isSelectionHidden.
		if (!isSelectionHidden()) {
			selectArea.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.VISIBLE);
		} else {
			selectArea.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
		}
	}

	private void updateItemState(final PlayListItemHolder holder, long id, LocalSongItem2 songItem2) {
		if (!isSelectionHidden()) {
			holder.selectArea.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.moreButton.setVisibility(View.VISIBLE);
			// The selected count is looked up by the id resolved from the folder, and it drives
			// both the checkbox state and the subtitle suffix.
			int selectedCount = LocalMusicController.getInstance().getSelectedCount(id);
			bindCheckState(holder.selectArea, holder.checkBox, songItem2, selectedCount);
			bindMoreButton(holder.moreButton, songItem2.data);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.moreButton.getLayoutParams();
			if (tagIconView == true) {
				lp.rightMargin = showIncomeTag;
			} else {
				lp.rightMargin = incomeTagView;
			}
			holder.moreButton.setLayoutParams(lp);
			String s = songItem2.getSongCount() + "首";
			if (selectedCount > 0) {
				s += "，已选" + selectedCount + "首";
			}
			holder.subtitleView.setText(s);

			// While selection is shown the action area gets no right margin; when it is hidden,
			// the branch below gives it the margin chosen by tagIconView.
			lp = (RelativeLayout.LayoutParams) holder.actionArea.getLayoutParams();
			lp.rightMargin = 0;
			holder.actionArea.setLayoutParams(lp);
		} else {
			holder.selectArea.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.actionArea.getLayoutParams();
			if (tagIconView == true) {
				lp.rightMargin = showIncomeTag;
			} else {
				lp.rightMargin = incomeTagView;
			}
			holder.actionArea.setLayoutParams(lp);
		}
	}
}
