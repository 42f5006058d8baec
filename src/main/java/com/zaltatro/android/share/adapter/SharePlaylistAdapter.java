/*
 * Lists playlists by name, inflating the cva layout once per new row and caching its title view in
 * a holder stored as the row's tag, so a recycled row only needs its text reset.
 */
package com.zaltatro.android.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

public class SharePlaylistAdapter extends AbstractKGAdapter<Playlist>
{
	private Context context;
	public SharePlaylistAdapter(Context context,ArrayList<Playlist> data)
	{
		super(data);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PlaylistViewHolder holder = null;
		if(convertView==null)
		{
			// Inflated with a null parent, so the root layout params declared in the XML are not
			// applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.cva, null);
			holder = new PlaylistViewHolder();
			holder.titleView = (TextView) convertView.findViewById(com.zaltatro.common.R.id.pl_title);
			convertView.setTag(holder);
		}else
		{
			holder = (PlaylistViewHolder) convertView.getTag();
		}
		holder.titleView.setText(getItem(position).getListName());
		return convertView;
	}
	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	static class PlaylistViewHolder{
		TextView titleView;
	}
}
