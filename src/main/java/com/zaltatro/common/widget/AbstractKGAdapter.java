/*
 * Keeps an adapter's rows in one ArrayList, and every mutator follows the same order: a debug-only
 * check that the caller is the application's main thread, then the change, then the
 * notifyDataChanged hook. Most mutators ignore null or out-of-range arguments instead of throwing.
 * getCount and getItem read the list directly and are never thread-checked.
 */
package com.zaltatro.common.widget;

import android.widget.BaseAdapter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter基类，除继承{@link BaseAdapter}方法外，主要封装了
 * {@link #setData}, {@link #addData}, {@link #clearData} 等方法。
 * 并在调试模式下加入线程检查。<br>
 * 如果本地开发产品要求所有的adapter均只能在主线程中修改数据，可以继承该类
 *
 * @param <T> 本Adapter中对应于每个Item的数据类型
 */
public abstract class AbstractKGAdapter<T> extends BaseAdapter {
    /**
     * This field is public and is also returned by getDatas. Outside code can therefore change
     * rows without the thread check or the hook.
     */
    public ArrayList<T> mDatas = new ArrayList<T>();

    public AbstractKGAdapter() {
        super();
    }

    /**
     * setData runs during construction here. The thread check applies to whoever creates the
     * adapter, and notifyDataChanged runs before any subclass constructor body.
     */
    public AbstractKGAdapter(List<T> list) {
        setData(list);
    }

    protected void checkRunInUiThread() {
        // The check is skipped entirely when DebugLog is not in debug mode.
        if (DebugLog.isDebugMode() && (Thread.currentThread() != KGCommonApplication.getMainThread())) {
            // Only the original thread that created a view hierarchy can touch its views
            throw new RuntimeException("Make sure the content of your adapter is modified from UI" +
                    " thread");
        }
    }

    /**
     * 一次性设置本Adapter对应的所有数据，以取代传统的
     * {@link #clearData} + {@link #addData}方式
     */
    public void setData(List<T> data) {
        checkRunInUiThread();
        // Passing the adapter's own list would otherwise clear it and then add from the now-empty
        // list, losing every row.
        if (mDatas == data) {
            return;
        }

        mDatas.clear();
        // A null list just empties the adapter, and still notifies.
        if (data != null) {
            mDatas.addAll(data);
        }

        notifyDataChanged();
    }

    public void setData(T[] data) {
        checkRunInUiThread();

        mDatas.clear();
        if (data != null) {
            for (T d : data) {
                mDatas.add(d);
            }
        }
        notifyDataChanged();
    }

    public void addData(List<T> data) {
        checkRunInUiThread();
        if (data != null && data.size() > 0) {
            mDatas.addAll(data);
            notifyDataChanged();
        }
    }

    public void addData(T data) {
        checkRunInUiThread();
        if (data != null) {
            mDatas.add(data);
            notifyDataChanged();
        }
    }

    /**
     * 插入一个新的元素到某个位置
     */
    public void addData(int location, T data) {
        checkRunInUiThread();
        // location may equal the size, which appends. Anything outside 0..size is silently
        // ignored.
        if ((location >= 0) && (location <= mDatas.size()) && data != null) {
            mDatas.add(location, data);
            notifyDataChanged();
        }
    }

    /**
     * 插入一系列的新的元素到某个位置
     */
    public void addData(int location, List<T> data) {
        checkRunInUiThread();
        if ((location >= 0) && (location <= mDatas.size()) && data != null && data.size() > 0) {
            mDatas.addAll(location, data);
            notifyDataChanged();
        }
    }

    public void removeData(T data) {
        checkRunInUiThread();
        if (data != null) {
            // Only the first equal element is removed. The hook is called even when nothing
            // matched.
            mDatas.remove(data);
            notifyDataChanged();
        }
    }

    public void removeData(int location) {
        checkRunInUiThread();
        if (location >= 0 && location < mDatas.size()) {
            mDatas.remove(location);
            notifyDataChanged();
        }
    }

    public void clearData() {
        checkRunInUiThread();
        mDatas.clear();
        notifyDataChanged();
    }

    /** Told when a row animation of the list ends; null when nobody waits for it. */
    protected com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback animationCallback;

    public void setAnimationCallback(com.zaltatro.android.common.utils.AnimationHelper.AnimationCallback callback) {
        this.animationCallback = callback;
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    public ArrayList<T> copyDatas() {
        // Shallow clone: a new list holding the same element references, so later adapter changes
        // do not affect it.
        return (ArrayList<T>) getDatas().clone();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return (position >= 0 && position < mDatas.size()) ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    /**
     * Every mutator calls this after changing the list. Its body here is empty.
     */
    protected void notifyDataChanged() {

    }

}
