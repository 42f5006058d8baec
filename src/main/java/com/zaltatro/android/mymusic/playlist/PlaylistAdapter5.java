/*
 * Recycler adapter that draws one row per Playlist and uses the list id as the item id. Each row
 * holder looks up its views once. Its bindPlaylist then resets the status icon and sets the
 * checkbox, status animation, title, counts, cover and tags from the Playlist, helped by
 * PlaylistActions. A touch-down on a row's more button reports that holder to the
 * ViewHolderTouchListener given to the constructor. Both the context and the Glide loads come from
 * fragment.getActivity(), so the fragment must be attached when the adapter is built and bound.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

public class PlaylistAdapter5 extends BaseRecyclerAdapter<Playlist> {
	private Context context;
	private LayoutInflater inflater;
	private DelegateFragment fragment;
	private ViewHolderTouchListener listener;

	public PlaylistAdapter5(DelegateFragment fragment, ArrayList<Playlist> playlists,
			ViewHolderTouchListener listener) {
		super(playlists);

		this.context = fragment.getActivity();
		this.fragment = fragment;
		this.listener = listener;
		inflater = fragment.getLayoutInflater(null);
	}

	public interface ViewHolderTouchListener {
		void onViewHolderTouch(PlaylistViewHolder viewHolder);
	}

	@Override
	public int[] getSelectedIds() {
		// Returns every index from 0 to size-1, not a checked subset; for three playlists the
		// result is {0, 1, 2}.
		int[] mVisibleIndexArray = new int[getDatas().size()];

		for (int i = 0; i < getDatas().size(); i++) {
			mVisibleIndexArray[i] = i;
		}
		return mVisibleIndexArray;
	}

	@Override
	public long[] getItemIdArray() {
		// The ids are in adapter order, so index i here matches position i in the recycler.
		long[] cloudMusicAddAll = new long[getDatas().size()];

		for (int i = 0; i < getDatas().size(); i++) {
			cloudMusicAddAll[i] = getDatas().get(i).getListId();
		}
		return cloudMusicAddAll;
	}

	@Override
	public long getItemId(int position) {
		// Falls back to the position itself when the data is null or the position is out of range;
		// for example, position 7 in a 5-item list yields 7.
		if (mDatas != null && position >= 0 && position < mDatas.size())
			return mDatas.get(position).getListId();
		else
			return position;
	}

	@Override
	public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated without a parent, so the layout's root params are dropped; the
		// holder constructor sets full-width, wrap-content params to replace them.
		View convertView = inflater.inflate(R.layout.b2d, null);

		PlaylistViewHolder holder = new PlaylistViewHolder(convertView);

		return holder;
	}

	@Override
	public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
		// The position is passed as refresh's second argument.
		if (holder != null)
			holder.refresh(this.getItem(position), position);
	}

	public class PlaylistViewHolder extends KGRecyclerView.ViewHolder {

		ImageView coverImage;
		TextView nameView;
		TextView authorView;
		TextView infoView;
		View divider;
		SkinBasicTransIconBtn moreButton;
		CheckBox checkBox;
		ImageView downloadIcon;
		ImageView privateIcon;
		PlaylistTagView tagView;
		PostTextView postStateView;
		ImageView statusIcon;

		public PlaylistViewHolder(View itemView) {
			super(itemView);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			statusIcon = (ImageView) itemView.findViewById(R.id.cuy);
			coverImage = (ImageView) itemView.findViewById(R.id.cv_);
			nameView = (TextView) itemView.findViewById(R.id.cv3);
			authorView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.playlist_by_name);

			infoView = (TextView) itemView.findViewById(R.id.cv9);
			divider = itemView.findViewById(R.id.b8m);
			moreButton = (SkinBasicTransIconBtn) itemView.findViewById(R.id.a7o);
			checkBox = (CheckBox) itemView.findViewById(R.id.qa);
			// touchListener is already assigned at this point, because Java runs field
			// initializers before the rest of the constructor body.
			moreButton.setOnTouchListener(touchListener);
			downloadIcon = (ImageView) itemView.findViewById(R.id.gdg);
			privateIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_private);
			// The icon starts hidden, and bindPlaylistOwnerIcon sets it again on each bind.
			privateIcon.setVisibility(View.GONE);
			tagView = (PlaylistTagView) itemView.findViewById(R.id.hs2);
			postStateView = (PostTextView) itemView.findViewById(com.zaltatro.common.R.id.tv_poststate);
		}

		private View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					DataCollector.getInstance().collectTouchEvent(v, event);
				} catch (Throwable t) {
					// 数据采集失败不影响触摸处理
				}
				return handleTouch(v, event);
			}

			boolean handleTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Only ACTION_DOWN is consumed, and only when a listener exists, so the listener
				// is told once per gesture. For any other action, or with no listener, returning
				// false lets the button's own handling go on.
				if (action == MotionEvent.ACTION_DOWN) {
					if (listener != null) {
						listener.onViewHolderTouch(PlaylistViewHolder.this);
						return true;
					}
				}
				return false;
			}

		};

		@Override
		public void refresh(Object object, int moduleId) {
			Playlist playlist = (Playlist) object;

			bindPlaylist(playlist, moduleId);
		}

		public void bindPlaylist(Playlist playlist, int position) {
			// Holders are reused, so a previous row's spinning animation and icon are cleared
			// before this row's state is set.
			statusIcon.clearAnimation();
			statusIcon.setVisibility(View.GONE);

			if (playlist.getType() <= 0) {
				statusIcon.setVisibility(View.GONE);
			}
			checkBox.setChecked(EnvManager.isSelectedListContain(playlist.getListId()));
			// The status icon appears only for permission 1 with a subtype other than 1. Subtype 2
			// shows a spinning icon and subtype 3 a still one; any other subtype leaves it hidden.
			if (playlist.getPermission() == 1 && playlist.getSubType() != 1) {
				if (playlist.getSubType() == 2) {
					statusIcon.setVisibility(View.VISIBLE);
					statusIcon.setBackgroundResource(R.drawable.b82);
					Animation animation = AnimationUtils.loadAnimation(context, com.zaltatro.common.R.anim.downloading_music_rotate);
					// A linear interpolator keeps the rotation at an even speed instead of easing
					// in and out on each turn.
					animation.setInterpolator(new LinearInterpolator());
					statusIcon.startAnimation(animation);
				} else if (playlist.getSubType() == 3) {
					statusIcon.setVisibility(View.VISIBLE);
					statusIcon.setBackgroundResource(R.drawable.b83);
				}
			}

			PlaylistActions.bindPlaylistTitle(playlist, nameView);

			PlaylistActions.bindPlaylistStatusTextImpl(context, postStateView, playlist, true);
			PlaylistActions.bindPlaylistSongCount(context, playlist, infoView, playlist.isDeleted());
			String coverUrl = playlist.getUrl(76);

			int defaultImage;
			// Chooses the fallback cover. A list whose name equals R.string.b1h gets f04;
			// otherwise a list gets f07 if it has songs and f08 if it has none. For example, any
			// other list with 0 songs gets f08.
			if (context.getString(R.string.b1h).equals(playlist.getListName()))
				defaultImage = R.drawable.f04;
			else
				defaultImage = playlist.getSongCount() > 0 ? R.drawable.f07 : R.drawable.f08;

			// For position 1 the cover is loaded here. The fallback is used directly when the url
			// is empty or the list is the b1h one; otherwise Glide loads the url at 150x150, with
			// the fallback as the error image. Rows at other positions go through
			// PlaylistActions.loadPlaylistIcon.
			if (playlist.getPosition() == 1) {
				if (TextUtils.isEmpty(coverUrl) || context.getString(R.string.b1h).equals(playlist.getListName())) {
					coverImage.setImageResource(defaultImage);

				} else {
					com.bumptech.glide.Glide.with(fragment.getActivity()).load(coverUrl).override(150, 150).placeholder(R.drawable.f0_).error(defaultImage).crossFade()
							.into(coverImage);
				}
			} else {
				PlaylistActions.loadPlaylistIcon(fragment.getActivity(), playlist, coverImage, downloadIcon);
			}
			// The author line is hidden on every row.
			authorView.setVisibility(View.GONE);
			PlaylistActions.updatePlaylistTag(tagView, playlist);
			PlaylistActions.bindPlaylistOwnerIcon(playlist, privateIcon);
		}
	}

	@Override
	public void setPlaybackListener(AnimationCallback callback) {
	}
}
