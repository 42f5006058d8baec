/*
 * Lists songs by display name using the same cva row layout as the playlist list, with the row's
 * menu toggle and icon hidden, and caches the title view in a holder stored as the row's tag so
 * recycled rows only need their text reset.
 */
package com.zaltatro.android.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

public class ShareSongAdapter extends AbstractKGAdapter<KGSong>
{
	private Context context;
	public ShareSongAdapter(Context context,ArrayList<KGSong> data)
	{
		super(data);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SongViewHolder holder = null;
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.cva, null);
			holder = new SongViewHolder();
			holder.titleView = (TextView) convertView.findViewById(com.zaltatro.common.R.id.pl_title);
			// The toggle and icon are hidden only when a row is first inflated; recycled rows keep
			// that state because nothing here shows them again, and INVISIBLE keeps their space in
			// the layout.
			convertView.findViewById(com.zaltatro.common.R.id.pl_toggle_menu).setVisibility(View.INVISIBLE);
			convertView.findViewById(com.zaltatro.common.R.id.pl_icon).setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		}else
		{
			holder = (SongViewHolder) convertView.getTag();
		}
		holder.titleView.setText(getItem(position).getDisplayName());
		return convertView;
	}
	@Override
	public long getItemId(int position)
	{
		// All rows share id 0, so ids cannot tell rows apart.
		return 0;
	}
	static class SongViewHolder{
		TextView titleView;
	}
}
