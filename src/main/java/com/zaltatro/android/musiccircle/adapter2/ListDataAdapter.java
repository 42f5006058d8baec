/*
 * Keeps a typed list of items behind an Android list adapter, reporting the list size as the count
 * and each position as its id. Callers replace, append or insert items. None of these methods
 * notifies the adapter's observers, so any refresh is left to the caller. The add and insert
 * methods check, only in debug builds, that they run on the thread named main.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.widget.BaseAdapter;

import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataAdapter<T extends ListItem> extends BaseAdapter {

	protected ArrayList<T> items = new ArrayList<T>();

	@Override
	public Object getItem(int position) {
		// Delegates to getItemAt, so an out-of-range position throws from the backing ArrayList.
		return getItemAt(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public T getItemAt(int position) {
		return items.get(position);
	}

	/**
	 * Clears before checking, so a null or empty list leaves the adapter empty rather than
	 * unchanged.
	 */
	public void replaceItems(List<T> list) {
		items.clear();

		if (list == null || list.size() < 1) {
			return;
		}

		items.addAll(list);
	}

	public void clear() {
		items.clear();
	}

	public ArrayList<T> getItems() {
		// Returns the live backing list, not a copy, so changes made through it reach the adapter
		// directly and skip the main-thread check.
		return items;
	}

	// ========== 以下方法必须在UI线程调用 ==========

	/**
	 * 插入一个元素，必须在ui线程调用该方法，不需要检查是否存在相同的元素
	 */
	public void addItem(T item) {
		if (DebugLog.isDebug) {
			AppUtils.assertEquals(Thread.currentThread().getName(), "main");
		}

		if (item == null) {
			return;
		}

		items.add(item);
	}
	
	/**
	 * 插入一个元素，必须在ui线程调用该方法，不需要检查是否存在相同的元素
	 */
	public void insertItem(int index, T item) {
		if (DebugLog.isDebug) {
			AppUtils.assertEquals(Thread.currentThread().getName(), "main");
		}

		// A null item or a negative index is ignored without any error.
		if (item == null || index < 0) {
			return;
		}

		// An index at or past the end appends instead of throwing: with 3 items, index 7 puts the
		// item at position 3.
		if (index >= items.size()) {
			items.add(item);
			return;
		}
		
		items.add(index, item);
	}

	public void appendItems(List<T> list) {
		if (DebugLog.isDebug) {
			AppUtils.assertEquals(Thread.currentThread().getName(), "main");
		}

		if (list == null || list.size() < 1) {
			return;
		}
		
		items.addAll(list);
	}
	
	public void insertItems(int start, List<T> list) {
		if (DebugLog.isDebug) {
			AppUtils.assertEquals(Thread.currentThread().getName(), "main");
		}

		if (list == null || list.size() < 1) {
			return;
		}

		// A start at or past the current size appends the whole list at the end.
		if(start>=items.size()) {
			items.addAll(list);
			return;
		}

		items.addAll(start, list);
		
	}

}
