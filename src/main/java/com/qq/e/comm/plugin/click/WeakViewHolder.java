/*
 * Holds a click's source view through a weak reference, so the holder never keeps that view alive,
 * along with the label, index and count the caller sets. getContext finds the Android Context from
 * the view on demand and caches it. notifyClicked sends a Clicked event back to the view once a
 * click has run.
 */
package com.qq.e.comm.plugin.click;

import android.content.Context;
import android.view.View;

import com.qq.e.comm.plugin.view.AdContainer;
import com.qq.e.comm.plugin.view.event.ClickEvent;
import com.qq.e.comm.plugin.view.event.ClickEventType;
import com.qq.e.comm.plugin.view.event.ClickableAdView;

import java.lang.ref.WeakReference;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class WeakViewHolder<T> {
	private int index;
	private String label;
	private int count;
	private WeakReference<T> viewRef;
	private Context context;

	static {
		SdkLoadIndicator_55.trigger();
	}
	
	public WeakViewHolder(WeakReference<T> view) {
		this.viewRef = view;
	}
	public T getView() {
		return viewRef != null ? viewRef.get() : null;
	}

	/**
	 * The cache fills only once a Context is found, so a call made after the view was collected
	 * returns null, and each later call looks again.
	 */
	public Context getContext() {
		if (context != null) {
			return context;
		}
		T view = getView();
		if (view instanceof View) {
			context = ((View) view).getContext();
		} else if (view instanceof AdContainer) {
			// An AdContainer wraps a view, so the Context comes from that inner view.
			context = ((AdContainer) view).getView().getContext();
		}
		return context;
	}
	
	public void notifyClicked() {
		// getView reads the weak reference again on each call, so the view can be cleared between
		// this check and the dispatch.
		if (getView() != null) {
			if (getView() instanceof ClickableAdView) {
				((ClickableAdView) getView()).dispatchClickEvent(new ClickEvent(ClickEventType.Clicked, null));
			}
		}
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIndex() {
		return index;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return count;
	}
}
