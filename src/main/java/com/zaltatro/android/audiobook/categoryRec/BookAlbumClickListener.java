/*
 * Handles a tap on an album entry: after recording the click with DataCollector, it opens the long
 * audio detail page through CategoryNavigator and reports a statistics event. The position and
 * source tag are optional and are set by chained setters after construction.
 */
package com.zaltatro.android.audiobook.categoryRec;

import android.view.View;

import com.zaltatro.android.audiobook.categoryRec.entity.BookAlbumBean;
import com.zaltatro.android.audiobook.categoryRec.main.CategoryChannelRecFragment;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 专辑项点击响应器。
 *
 */
public class BookAlbumClickListener implements View.OnClickListener {
	private CategoryChannelRecFragment fragment;
	private BookAlbumBean album;
	/**
	 * Stays 0 unless setPosition is called, which selects the event without a position.
	 */
	private int index;
	private String sourceTag;

    public BookAlbumClickListener(CategoryChannelRecFragment fragment, BookAlbumBean album) {
		this.fragment = fragment;
		this.album = album;
    }

	public BookAlbumClickListener setPosition(int index) {
		this.index = index;
		return this;
	}

	public BookAlbumClickListener setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
		return this;
	}

	public void trackAlbumClick(View view) {
		// Returns at once if fragment or album is null; otherwise navigation is started before the
		// event is built and reported.
		if(fragment==null||album==null)return;
        CategoryNavigator.openLongAudioDetail(fragment, album, sourceTag);
		//统计事件
		String sourcePath = fragment.getSourcePath() + "/" + sourceTag;
		String tagName = fragment.releaseBanner();
		String albumId = String.valueOf(album.getAlbum_id());
		// A positive index, e.g. 3, sends ALBUM_CLICK_WITH_POSITION with ivar3 "3" and the
		// fragment's source tag in svar1; 0 or below sends ALBUM_CLICK, with this listener's
		// sourceTag in svar1 and the fragment's in svar2.
		if (index > 0) {
			StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.ALBUM_CLICK_WITH_POSITION)
					.setIvar1(tagName)
					.setIvarr2(albumId)
					.setIvar3(String.valueOf(index))
					.setFo(sourcePath)
					.setSvar1(fragment.getSourceTag());
			StatisticsReporter.report(event);
		} else {
			StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.ALBUM_CLICK)
					.setIvar1(tagName)
					.setIvarr2(albumId)
					.setSvar1(sourceTag)
					.setFo(sourcePath)
					.setSvar2(fragment.getSourceTag());
			StatisticsReporter.report(event);
		}
	}

	@Override
	public void onClick(View view) {
		// Any Throwable from click tracking is dropped so the navigation still happens.
		try {
        	DataCollector.getInstance().trackClick(view);
		} catch (Throwable t) {
		}
		trackAlbumClick(view);
	}
}
