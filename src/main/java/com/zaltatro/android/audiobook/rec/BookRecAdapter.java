/*
 * Base RecyclerView adapter for a recommendation list. It keeps its own copy of the items and
 * builds one header and one footer container at construction, each wrapped once in a non-clickable
 * holder. Each of the four mutators first runs DataChecks.checkMainThread, and none of them
 * notifies observers.
 */
package com.zaltatro.android.audiobook.rec;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.utils.DataChecks;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐频道底层列表数据适配器
 */
public abstract class BookRecAdapter<T> extends
		RecyclerView.Adapter<KGBookRecRecyclerView.BookRecViewHolder> {

	protected ArrayList<T> items = new ArrayList<T>();

	LinearLayout headerLayout = null;
	LinearLayout footerLayout = null;

	KGBookRecRecyclerView.BookRecViewHolder headerHolder;
	KGBookRecRecyclerView.BookRecViewHolder footerHolder;

	public BookRecAdapter(Context context) {
		initLayouts(context);
		initHolders();
	}

	private void initLayouts(Context context) {
		if (headerLayout == null) {
			headerLayout = new LinearLayout(context);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			headerLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
		}
		if (footerLayout == null) {
			footerLayout = new LinearLayout(context);
			footerLayout.setOrientation(LinearLayout.VERTICAL);
			footerLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
		}

	}

	private void initHolders() {
		headerHolder = new WrapperHolder(headerLayout);
		footerHolder = new WrapperHolder(footerLayout);
	}

	protected void checkThread() {
		DataChecks.checkMainThread();
	}

	public void setItems(List<T> all_do) {
		checkThread();
		// Passing the adapter's own list returns early; otherwise clear() would empty that list
		// before addAll copied anything.
		if (items == all_do) {
			return;
		}
		items.clear();
		// A null argument leaves the adapter empty; elements are copied, so later edits to the
		// caller's list don't reach the adapter.
		if (all_do != null) {
			items.addAll(all_do);
		}
	}

	public void addItems(List<T> do_more) {
		checkThread();
		if (do_more != null && do_more.size() > 0) {
			items.addAll(do_more);
		}
	}

	public void addItem(T more) {
		checkThread();
		if (more != null) {
			items.add(more);
		}
	}

	public void clearItems() {
		checkThread();
		items.clear();
	}

	@Override
	public int getItemCount() {
		if (items == null)
			return 0;
		return items.size();
	}


	/**
	 * Returns the live list, so changes made through it skip checkThread.
	 */
	public ArrayList<T> getItems() {
		return items;
	}
	public T getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= items.size())
			return null;
		return items.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when items before it are added or removed.
		return position;
	}

	public static class WrapperHolder extends KGBookRecRecyclerView.BookRecViewHolder {
		public WrapperHolder(View itemView) {
			super(itemView);
			itemView.setClickable(false);
			itemView.setLongClickable(false);
		}
	}

}
