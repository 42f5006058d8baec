/*
 * Binds ranked FollowResult2 rows into a list. Each row has a rank icon for the top three, an
 * avatar loaded through Glide with the fragment, a name, and a consumption count. The caller
 * supplies the data through setItems and appendItems, and setMode changes how the last row's
 * divider is aligned.
 */
package com.zaltatro.android.netmusic.bills.songlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.netmusic.bills.entity.FollowResult2;

import java.util.ArrayList;
import java.util.Locale;

public class ConsumeRankAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Fragment fragment;

	protected static class RankViewHolder {
		ImageView rankIcon;
		ImageView avatar;
		TextView nameText;
		TextView consumeText;
		View lineView;
		View badgeView;
	}

	private ArrayList<FollowResult2> items;
	private int mode;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public ConsumeRankAdapter(Fragment f) {
		this.context = f.getActivity();
		this.inflater = LayoutInflater.from(this.context);
		this.fragment = f;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so nothing is bound before setItems.
		return items != null ? items.size() : 0;
	}

	public FollowResult2 getItemAt(int arg0) {
		return items != null ? items.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		RankViewHolder holder;
		View view = null;
		if (convertView == null) {
			holder = new RankViewHolder();
			view = inflater.inflate(R.layout.cg9, parent, false);
			holder.rankIcon = (ImageView) view.findViewById(R.id.d7b);
			holder.avatar = (ImageView) view.findViewById(R.id.d76);
			holder.nameText = (TextView) view.findViewById(R.id.d7e);
			holder.consumeText = (TextView) view.findViewById(R.id.d78);
			holder.lineView = view.findViewById(R.id.d7a);
			holder.badgeView = view.findViewById(R.id.d79);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RankViewHolder) view.getTag();
		}

		// From each item, detail is used as the avatar source, errorMessage as the name, and
		// status as the number shown after the label.
		FollowResult2 item = getItemAt(pos);
		Drawable rankDrawable = null;
		// Positions 0 to 2 get their own drawable. Any later row gets a null drawable, which
		// clears an icon left on a recycled view, and its one-based rank is stored as the icon's
		// tag; position 5 is tagged 6.
		switch (pos) {
		case 0:
			rankDrawable = context.getResources().getDrawable(R.drawable.feg);
			break;
		case 1:
			rankDrawable = context.getResources().getDrawable(R.drawable.fei);
			break;
		case 2:
			rankDrawable = context.getResources().getDrawable(R.drawable.fef);
			break;
		default:
			holder.rankIcon.setTag(pos + 1);
			break;
		}
		holder.rankIcon.setImageDrawable(rankDrawable);

		// Passing the fragment to Glide ties the request to the fragment's lifecycle.
		Glide.with(fragment).load(item.detail).placeholder(R.drawable.b7b).crossFade()
				.into(holder.avatar);

		holder.nameText.setText(item.errorMessage);
		holder.consumeText.setText(String.format(Locale.CHINA, "消费：%d",
				item.status));
		
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.lineView.getLayoutParams(); 	
		// In mode 1 the last row's divider loses its ALIGN_LEFT anchor. Every other row is aligned
		// to d77. Both branches are needed because a recycled row keeps the rule set the last time
		// it was bound.
		if ( this.mode ==1 && pos == getCount()-1) {
			lp.addRule(RelativeLayout.ALIGN_LEFT, 0);
		} else {
			lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.d77);
		}
		
		holder.badgeView.setVisibility(View.VISIBLE);
		
		return view;
	}

	public void setItems(ArrayList<FollowResult2> l) {
		items = l;
	}

	public void appendItems(ArrayList<FollowResult2> l) {
		// Requires that setItems was given a non-null list. The items are added to that same list
		// object, which the adapter keeps by reference.
		items.addAll(l);
	}

	public void setMode(int m) {
		mode = m;
	}
}
