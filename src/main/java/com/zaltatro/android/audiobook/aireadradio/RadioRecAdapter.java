/*
 * Recommendation-list adapter built on BookRecAdapter whose rows are report items. The view type
 * comes from each RadioItem, and onCreateViewHolder asks makeViewHolder for a matching holder.
 * onBindViewHolder then passes the item and its position to that holder's bind.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.rec.holder.ReportEditHolder;
import com.zaltatro.android.audiobook.rec.holder.ReportItemHolder;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;

public class RadioRecAdapter extends BookRecAdapter {
	private final com.zaltatro.android.common.delegate.DelegateFragment fragment;
	private Context context;
	private LayoutInflater inflater;

	public RadioRecAdapter(DelegateFragment fragment) {
		super(fragment.getContext());
		this.fragment = fragment;
		this.context = fragment.getContext();
		// The fragment's own inflater is used for every holder layout, and the fragment itself is
		// handed to each holder.
		inflater = fragment.getLayoutInflater(null);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Any holder that is not a BookRecViewHolder, such as the empty placeholder, becomes null
		// here, so nothing is bound.
		bindItemHolder(holder instanceof KGBookRecRecyclerView.BookRecViewHolder
				? (KGBookRecRecyclerView.BookRecViewHolder) holder : null, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = makeViewHolder(parent, viewType);
		// RecyclerView must not receive a null holder, so unknown types get an anonymous holder
		// wrapping a bare View.
		return holder != null ? holder : new RecyclerView.ViewHolder(new View(parent.getContext())) {};
	}

	public KGBookRecRecyclerView.BookRecViewHolder makeViewHolder(ViewGroup parent, int viewType) {
		// 25 is ReportItemHolder and 26 is ReportEditHolder. Any other view type returns null;
		// onCreateViewHolder then uses an empty placeholder view and bindItemHolder skips binding.
		if (viewType == 25) {
			return new ReportItemHolder(inflater.inflate(R.layout.av, parent, false), fragment);
		} else if (viewType == 26) {
			return new ReportEditHolder(inflater.inflate(R.layout.aw, parent, false), fragment);
		}
		return null;
	}

	public void bindItemHolder(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
		if (holder != null) {
			holder.bind(getItem(position), position);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Items are cast to RadioItem. A null slot falls back to the base class's view type.
		if (items.get(position) != null) {
			return ((RadioItem) items.get(position)).getViewType();
		}
		return super.getItemViewType(position);
	}

}
