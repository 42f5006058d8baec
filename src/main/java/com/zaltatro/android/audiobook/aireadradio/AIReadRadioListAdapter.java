/*
 * Recycler adapter for AI-read radio list entries. Each row inflates one item layout into an
 * AIReadRadioItemHolder, and binding hands that holder the item at the row's position together
 * with the position.
 */
package com.zaltatro.android.audiobook.aireadradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioListModel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class AIReadRadioListAdapter extends AbstractKGRecyclerAdapter<AudioBookAIReadRadioListModel.AIListDataBean.AIReadRadioListBean> {
	
	private Context context;
	private LayoutInflater inflater;
	
	public AIReadRadioListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
		return new AIReadRadioItemHolder(inflater.inflate(R.layout.a7, parent, false), parent);
	}
	
	@Override
	public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
		// A null holder is skipped rather than bound.
		if (holder != null) {
			holder.refresh(getItem(position), position);
		}
	}
}
