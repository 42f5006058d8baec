/*
 * Feeds KGSong items to a recycler list, showing each song's name and singer, with placeholders
 * for empty values. The divider under the last row is hidden. setSongs copies the given list into
 * an array and hands it to the base adapter's setData.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

public class SongListAdapter extends AbstractKGRecyclerAdapter<KGSong> {

	private Context context;
	private LayoutInflater inflater;

	private KGSong[] songs;

	public SongListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is ignored, so the previous data stays shown. An empty list installs an empty
	 * array.
	 */
	public void setSongs(ArrayList<KGSong> songs) {
		if (songs == null)
			return;

		this.songs = new KGSong[songs.size()];
		for (int i = 0; i < songs.size(); i ++ ) {
			this.songs[i] = songs.get(i);
		}
		this.setData(this.songs);
	}

	@Override
	public void	onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
		SongViewHolder viewHolder = (SongViewHolder) holder;
		KGSong song = getItem(position);
		// A null or empty name falls back to the unknown-singer or unknown-song label.
		viewHolder.singerNameView.setText(!TextUtils.isEmpty(song.getSingerName()) ? song.getSingerName() : "未知歌手");
		viewHolder.songNameView.setText(!TextUtils.isEmpty(song.getSongName()) ? song.getSongName() : "未知歌曲");

		// 最后一项不显示分割线
		if (position == mDatas.size() - 1) {
			viewHolder.dividerView.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because holders are recycled. Without this, a
			// holder last used for the final row would keep its divider hidden.
			viewHolder.dividerView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
		return new SongViewHolder(inflater.inflate(R.layout.b8g, null));
	}

	/**
	 * Finds the song name, singer name and divider views once per row, so binding reuses them
	 * instead of looking them up again.
	 */
	static class SongViewHolder extends KGRecyclerView.ViewHolder {
		private TextView songNameView;
		private TextView singerNameView;

		private View dividerView;

		public SongViewHolder(View itemView) {
			super(itemView);
			songNameView = (TextView) itemView.findViewById(R.id.dn7);
			singerNameView = (TextView) itemView.findViewById(R.id.djl);
			dividerView = itemView.findViewById(R.id.j46);
		}
	}

}
