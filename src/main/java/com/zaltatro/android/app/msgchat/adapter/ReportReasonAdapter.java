/*
 * Fixed list of report reasons, shown one per row with at most one row highlighted. Each item
 * pairs an integer with its label, and that integer differs from the row position, so callers take
 * the item from getItem rather than using the position.
 */
package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.common.R;

public class ReportReasonAdapter extends BaseAdapter{
	ReportReasonItem[]reasons={
			new ReportReasonItem(8, "政治反动"),
			new ReportReasonItem(2, "色情骚扰"),
			new ReportReasonItem(1, "垃圾广告"),
			new ReportReasonItem(3, "诽谤侮辱"),
			new ReportReasonItem(4, "血腥暴力"),
			new ReportReasonItem(6, "涉毒涉恐"),
			new ReportReasonItem(9, "假冒明星"),
			new ReportReasonItem(7, "其他原因"),
	};
	Context context;
	/**
	 * -1 means no row is highlighted. setSelectedPosition only stores the index, so the list must
	 * be redrawn to show a change.
	 */
	int selectedPosition=-1;
	public ReportReasonAdapter(Context ctx)
	{
		this.context=ctx;
	}
	@Override
	public int getCount() {
		return reasons.length;
	}

	@Override
	public Object getItem(int position) {
		return reasons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the holder stored in the row's tag. Selection is shown through the text view's
	 * selected state, which is reset on every bind so a recycled row keeps no old highlight.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.kg_report_list1_item, parent,false);
			holder=new ViewHolder();
			holder.textContent=(TextView)convertView.findViewById(R.id.tv_content);
			holder.selectedIcon=(ImageButton)convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.textContent.setText(reasons[position].getLabel());
		if(position==selectedPosition)
			holder.textContent.setSelected(true);
		else
			holder.textContent.setSelected(false);
	
		return convertView;
	}
	class ViewHolder
	{
		TextView textContent;
		ImageButton selectedIcon;
	}
	public void setSelectedPosition(int position)
	{
		this.selectedPosition=position;
	}

}
