/*
 * Shows a list of AlbumInfo items in a KGRecyclerView, with a cover image, a title and a subtitle
 * on each row. The adapter inflates a row layout into an AlbumViewHolder, and on each bind it
 * hands the item at that position to the holder's refresh, which fills the views through
 * bindAlbum. The enclosing adapter's Context is shared with every holder for sizing cover URLs and
 * for Glide loads.
 */
package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class PlaylistAlbumAdapter extends AbstractKGRecyclerAdapter<AlbumInfo>
{
	private android.view.LayoutInflater inflater;
	private android.content.Context context;
	/**
	 * The inflater and context are both read from the parent fragment once, so the fragment must
	 * already have a context when the adapter is built.
	 */
	public PlaylistAlbumAdapter(com.zaltatro.android.common.delegate.DelegateFragment parentFragment)
	{
		this.inflater = parentFragment.getLayoutInflater((Bundle) null);
		this.context = parentFragment.getContext();
	}

	@Override
	  public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int type) {
	    View inflate = inflater.inflate(R.layout.avl, parent, false);
	    KGRecyclerView.ViewHolder holder = new AlbumViewHolder(inflate);
	    return holder;
	  }

	  @Override
	  public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
	    // A null holder is skipped; otherwise refresh is the only path to bindAlbum.
	    if (holder != null) {
	      AlbumInfo albumInfo = getItem(position);
	      holder.refresh(albumInfo, position);
	    }
	  }
	  
	public class AlbumViewHolder extends com.zaltatro.common.widget.recyclerview.KGRecyclerView.ViewHolder
	{
		android.widget.ImageView coverView;
		android.widget.TextView titleView;
		android.widget.TextView subtitleView;
		public AlbumViewHolder(android.view.View itemView)
		{
			super(itemView);
			this.coverView = (android.widget.ImageView) itemView.findViewById(com.zaltatro.android.remix.R.id.i9f);
			this.titleView = (android.widget.TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.i9g);
			this.subtitleView = (android.widget.TextView) itemView.findViewById(com.zaltatro.android.remix.R.id.i9h);
		}
		/**
		 * Calls the base refresh first, then binds. A null album leaves the views untouched, so a
		 * recycled row keeps whatever it showed before.
		 */
		public void bindAlbum(AlbumInfo album, int position)
		{
			super.refresh(album, position);
			if(album != null)
			{
				this.titleView.setText(album.getTitle());
				this.subtitleView.setText(album.getSubtitle());
				java.lang.String imageUrl = null;
				// With no cover URL, imageUrl stays null and Glide shows only the placeholder
				// drawable.
				if(!TextUtils.isEmpty(album.getCoverUrl()))
				{
					imageUrl = DisplayUtils.getSizedImageUrl(PlaylistAlbumAdapter.this.context, album.getCoverUrl(), 3, false);
				}
				// Cover type 1 always shows a fixed drawable; the sized URL computed above is then
				// unused.
				if(album.getCoverType() == 1)
				{
					this.coverView.setImageResource(com.zaltatro.android.remix.R.drawable.drk);
				}
				else
				{
					Glide.with(PlaylistAlbumAdapter.this.context).load(imageUrl).placeholder(com.zaltatro.android.remix.R.drawable.chp).into(this.coverView);
				}
			}
		}
		/**
		 * Each bind from onBoundViewHolder arrives here, so the cast assumes the adapter only ever
		 * holds AlbumInfo items.
		 */
		@Override
		public void refresh(Object dataT, int position)
		{
			bindAlbum((AlbumInfo) dataT, position);
		}
	}
}
