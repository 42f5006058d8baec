/*
 * Binds each RecentWeekUser in a list to a recycled row view. The first time a row is shown, its
 * layout is inflated and its four child views are cached in a ViewHolder on the view's tag; later
 * calls reuse them. The list passed to the base adapter is also kept here and indexed by position,
 * so both see the same items.
 */
package com.zaltatro.android.recentweek.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.recentweek.model.RecentWeekUser;
import com.zaltatro.android.recentweek.util.CacheKeys;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.widget.KGSexImageView;
import com.zaltatro.glide.CircleTransformation;

import java.util.ArrayList;

public class RecentWeekAdapter extends AbstractKGAdapter<RecentWeekUser> {

	private Context context;
	private ArrayList<RecentWeekUser> data;
	private Fragment fragment;
	private LayoutInflater inflater;
	
	public RecentWeekAdapter(Context context,ArrayList<RecentWeekUser> data,DelegateFragment fragment){
		super(data);
		this.context = context;
		this.data = data;
		this.fragment = fragment;
		// The inflater comes from the fragment, and the fragment is also what Glide binds each
		// avatar load to.
		inflater = fragment.getLayoutInflater(null);
	}
	@Override
	public View getView(int p, View v, ViewGroup parent) {
		ViewHolder holder;
		if(v == null){
			v = inflater.inflate(R.layout.c_h, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) ViewHolderUtils.findView(v, R.id.eah);
			holder.avatarView = (ImageView) ViewHolderUtils.findView(v, R.id.ea_);
			holder.sexView = (KGSexImageView) ViewHolderUtils.findView(v, R.id.eaf);
			holder.timeView = (TextView) ViewHolderUtils.findView(v, R.id.ea9);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		
		// With an empty list nothing is bound and the view is returned as is; a null user at the
		// position is skipped the same way.
		if(this.getCount()>0){
			RecentWeekUser user = data.get(p);
			if(user!=null){
				holder.nameView.setText(user.getNickname());
				// Gender 0 or 1 adds 17dp of right padding to the name, and any other value resets
				// it to zero; the reset matters because a recycled row may still carry padding
				// from its previous user.
				if(user.getGender()==1||user.getGender()==0){
					holder.nameView.setPadding(0, 0, DisplayUtils.dip2px(context, 17f), 0);
				}else{
					holder.nameView.setPadding(0, 0, 0, 0);
				}
				holder.sexView.setSex(user.getGender());
				// The access time is multiplied by 1000 before formatting, so 1700000000 is passed
				// on as 1700000000000.
				holder.timeView.setText(CacheKeys.formatTime(user.getAccessTime()*1000L));
				Glide.with(fragment)
						.load(user.getPic())
						.placeholder(R.drawable.e72)
						.bitmapTransform(new BitmapTransformation[]{new CircleTransformation(context)})
						.into(holder.avatarView);
			}
		}
		return v;
	}

	/**
	 * Holds the row's child views so they are looked up once per inflated row, not on every bind.
	 */
	static class ViewHolder{
		public TextView nameView;
		public ImageView avatarView;
		public KGSexImageView sexView;
		public TextView timeView;
	}
}
