/*
 * Binds MvItem entries to list rows that show a cover image loaded by Glide, a title and a
 * subtitle. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.zaltatro.android.netmusic.mv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.netmusic.mv.entity.MvItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DisplayUtils;

public class MvListAdapter extends BaseListAdapter<MvItem> {
	private Context context;
	private Drawable placeholder;
	private Fragment fragment;

	/**
	 * The context comes from fragment.getActivity(), so the fragment must be attached; the
	 * placeholder drawable is loaded once and shared by all rows.
	 */
	public MvListAdapter(Fragment fragment) {
		this.context = fragment.getActivity();
		this.fragment = fragment;
		this.placeholder = context.getResources().getDrawable(R.drawable.d6x);
	}

	private class ViewHolder {
		public KGImageView coverView;
		public TextView titleView;
		public TextView subtitleView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A row is inflated and its views are looked up once; recycled rows take the cached holder
		// from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.o5, null);
			holder.coverView = (KGImageView) convertView.findViewById(R.id.cg7);
			holder.titleView = (TextView) convertView.findViewById(R.id.cga);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.cg_);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MvItem item = getItem(position);
		// A null item leaves a recycled row showing whatever it displayed before.
		if (item != null) {
			String cover = item.getCoverUrl();
			// Only a non-empty cover URL is resized; an empty or null one is handed to Glide
			// unchanged.
			if (!TextUtils.isEmpty(cover)) {
				cover = DisplayUtils.getResizedImageUrl(this.context, cover, 1, false);
			}
			// Glide is tied to the fragment, so loads follow the fragment's lifecycle.
			Glide.with(this.fragment).load(cover).placeholder(this.placeholder).fitCenter().crossFade().into(holder.coverView);
			holder.titleView.setText(item.getTitle());
			holder.subtitleView.setText(item.getSubtitle());
		}
		return convertView;
	}
}
