/*
 * Callback through which the banner reports whether it has data to show.
 */
package com.zaltatro.android.audiobook.categoryRec.banner;

public interface BannerStateListener {
	void onNoData();
	void onDataLoaded();
}
