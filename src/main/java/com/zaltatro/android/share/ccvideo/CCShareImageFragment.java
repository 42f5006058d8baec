/*
 * Shows a song share card with a cover image for one segment. onCreate reads a session key and
 * indices from the arguments, then fetches the song and segment list for that key from
 * SegmentShareCache. onViewCreated fills the title and artist, shows the bitmap from
 * ShareImageBuilder, picks the starting segment and loads its cover through Glide. Visibility and
 * lifecycle callbacks start and accumulate ShareStatsReporter timers. The close button posts a
 * SegmentIndex event on EventBus, and the host's index callbacks show the button again.
 */
package com.zaltatro.android.share.ccvideo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.ccvideo.model.SegmentIndex;
import com.zaltatro.android.share.ccvideo.export.ShareImageBuilder;
import com.zaltatro.android.share.ccvideo.export.ShareStatsReporter;
import com.zaltatro.android.share.ccvideo.export.SegmentShareCache;
import com.zaltatro.android.share.ccvideo.entity.AuthorInfo;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.share.entity.ShareSong;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@FragmentId(id = 428899347)
public class CCShareImageFragment extends ShortVideoBaseFragment implements
		View.OnClickListener {

	private View closeButton;
	
	/**
	 * Created in onCreate even when no song was cached, and released in onDestroy.
	 */
	private ShareImageBuilder bitmapLoader;

	private String sessionKey;
	/**
	 * The segment index from the arguments is used only to pick the segment for the exposure
	 * report; the displayed segment is tracked separately in currentIndex.
	 */
	private int segmentIndex;
	private int climaxIndex;
	private boolean musicListenPart;
	
	private View authorContainer;
	private View authorRow;
	private TextView nicknameText;

	/**
	 * Starts at 0 or 1 in onViewCreated and changes only through setCurrentIndex; its value is
	 * posted when the close button is tapped.
	 */
	private int currentIndex;

	private TextView titleText;
	private ImageView songImage;
	private TextView descriptionText;
	private ImageView coverImage;
	private View placeholderView;
	private Subscription bitmapSubscription;

	private ShareSong shareSong;
	private ArrayList<SvCCSegmentVideoInfo> segmentList;
	private AuthorInfo authorInfo;
	/**
	 * Makes sure the full exposure report is sent on the first visible hint only.
	 */
	private boolean dataLoaded = false;
	/**
	 * Holds the last visibility hint, so resume and pause move the timer only while the page is
	 * shown.
	 */
	private boolean visibleToUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			sessionKey = arguments.getString("key_cc_session_key");
			// Both lookups may return null for an unknown key; every later use checks for null
			// first.
			shareSong = SegmentShareCache.getShareSong(sessionKey);
			segmentList = SegmentShareCache.getSegments(sessionKey);
			segmentIndex = arguments.getInt("key_cc_segment_index");
			climaxIndex = arguments.getInt("key_cc_climax_index");
			musicListenPart = arguments.getBoolean("key_cc_music_listen_part");
		}
		bitmapLoader = new ShareImageBuilder(getHostContext(), shareSong, 1);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		if (isVisibleToUser) {
			loadCover(currentIndex);
			if (!dataLoaded) {
				dataLoaded = true;
				// first time visible: report the exposure once
				ShareStatsReporter.reportAllVideoExposure(segmentIndex, climaxIndex, getCurrentSegment(), shareSong, musicListenPart);
			}
			// Each start has a matching accumulate on hide or pause, so time is counted only while
			// the page is both visible and resumed.
			ShareStatsReporter.startAllVideoTimer();
		} else {
			ShareStatsReporter.accumulateAllVideoTime();
		}
	}
	
	@Override
	protected void dispatchResume() {
		super.dispatchResume();
		if (visibleToUser) {
			ShareStatsReporter.startAllVideoTimer();
		}
	}

	@Override
	protected void dispatchPause() {
		super.dispatchPause();
		if (visibleToUser) {
			ShareStatsReporter.accumulateAllVideoTime();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cj7, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		authorContainer = view.findViewById(R.id.m8d);
		nicknameText = (TextView) view.findViewById(R.id.m8e);
		
		titleText = (TextView) view.findViewById(R.id.m8f);
		descriptionText = (TextView) view.findViewById(R.id.m8h);
		songImage = (ImageView) view.findViewById(R.id.m8j);
		placeholderView = view.findViewById(R.id.f_0);

		authorRow = view.findViewById(R.id.m94);
		closeButton = view.findViewById(R.id.m92);
		closeButton.setOnClickListener(this);
		coverImage = (ImageView) view.findViewById(R.id.m93);
		
		if (shareSong != null) {
			
			// Results are moved to the main thread because the callback writes to a view; a null
			// bitmap leaves the image as it is. The subscription is kept so onDestroy can cancel
			// it.
			bitmapSubscription = bitmapLoader.getLinkQrBitmap(false).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
				@Override
				public void call(Object o) {
					showBitmap((Bitmap)o);
				}

				public void showBitmap(Bitmap o) {
					if (o != null) {
						songImage.setImageBitmap(o);
					}
				}
			});
			
			if (!TextUtils.isEmpty(shareSong.trackName)) {
				titleText.setText(shareSong.trackName);
			}
			if (!TextUtils.isEmpty(shareSong.artistName)) {
				descriptionText.setText(shareSong.artistName);
			}
		}
		// setAuthorInfo may run before the views exist, so any stored author info is applied again
		// here.
		if (authorInfo != null && !TextUtils.isEmpty(authorInfo.nickName) && authorContainer != null && nicknameText != null) {
			authorRow.setVisibility(View.VISIBLE);
			authorContainer.setVisibility(View.VISIBLE);
			nicknameText.setText(authorInfo.nickName);
		}
		
		// A first segment with data type 1 is skipped. Example: a one-item list whose item has
		// type 1 gives currentIndex 1, which is not below size 1, so the placeholder is shown
		// instead of a cover.
		currentIndex = 0;
		if (segmentList != null && !segmentList.isEmpty() && segmentList.get(0).getDataType() == 1) {
			currentIndex = 1;
		}
		if (segmentList == null || currentIndex >= segmentList.size() || segmentList.get(currentIndex) == null) {
			if (placeholderView != null) {
				placeholderView.setVisibility(View.VISIBLE);
			}
		} else {
			loadCover(currentIndex);
		}
	}

	private void loadCover(int toIndex) {
		// An index past the end changes nothing; for an empty list, size minus one is -1, so no
		// index passes.
		if (segmentList != null && toIndex <= segmentList.size() - 1) {
			SvCCSegmentVideoInfo infoClip = segmentList.get(toIndex);
			String url = infoClip.getPlayCover();
			if (!TextUtils.isEmpty(url)) {
				// A failed load or an empty URL shows the placeholder. A loaded bitmap hides it
				// with INVISIBLE, which keeps its layout space.
				SimpleTarget imageTarget = new SimpleTarget() {
	
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						if (placeholderView != null) {
							placeholderView.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
						showBitmap((Bitmap) resource, glideAnimation);
					}
		
					public void showBitmap(Bitmap o,GlideAnimation<? super Bitmap> glideAnimation) {
						if (o != null) {
							coverImage.setImageBitmap(o);
							if (placeholderView != null) {
								placeholderView.setVisibility(View.INVISIBLE);
							}
						}
					}
				};
				Glide.with(getHostContext()).load(url).asBitmap().into(imageTarget);
			} else {
				if (placeholderView != null) {
					placeholderView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Returns null when there is no list or the index is out of range, and that null goes straight
	 * into the exposure report.
	 */
	private SvCCSegmentVideoInfo getCurrentSegment() {
		SvCCSegmentVideoInfo segment = null;
		if (segmentList != null && segmentIndex >= 0 && segmentIndex < segmentList.size()) {
			segment = segmentList.get(segmentIndex);
		}
		return segment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bitmapLoader != null) {
			bitmapLoader.release();
		}
		// Runs after release, so a pending bitmap result is no longer delivered once the fragment
		// is destroyed.
		RxUtils.unsubscribeAll(bitmapSubscription);
	}

	public void setAuthorInfo(AuthorInfo authorInfo) {
		this.authorInfo = authorInfo;
		if (authorInfo != null && !TextUtils.isEmpty(authorInfo.nickName) && authorContainer != null && nicknameText != null) {
			authorRow.setVisibility(View.VISIBLE);
			authorContainer.setVisibility(View.VISIBLE);
			nicknameText.setText(authorInfo.nickName);
		}
	}

	@Override
	public void onClick(View v) {
		// Errors from click tracking are swallowed, so close handling still runs.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {
		}
		onCloseClicked(v);
	}

	public void onCloseClicked(View v) {
		if (v.getId() == R.id.m92) {
			// Taps closer than one second apart are dropped. The button stays hidden until
			// setCurrentIndex or onIndexChanged shows it again.
			if (ClickThrottle.allowClickAfter1s()) {
				closeButton.setVisibility(View.INVISIBLE);
				EventBus.getDefault().post(new SegmentIndex(currentIndex));
			}
		}
	}
	
	/**
	 * Intentionally empty.
	 */
	public void onSelectedChanged(boolean selected) {
		// ignore
	}
	
	/**
	 * The image change is reported only when the index differs from currentIndex. currentIndex
	 * itself is not updated here, and the cover for the given index always loads.
	 */
	public void onSegmentSelected(SvCCSegmentVideoInfo segment, int index) {
		if (currentIndex != index) {
			// 切换图片上报
			ShareStatsReporter.reportImgChange(segment);
		}
		loadCover(index);
	}

	/**
	 * Reports the change before storing the new index, then shows the close button again.
	 */
	public void setCurrentIndex(int tabIndex) {
		if (currentIndex != tabIndex) {
			ShareStatsReporter.reportChangeVideoExposure();
		}
		currentIndex = tabIndex;
		closeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * When tabIndex differs, the cover is redrawn at the stored currentIndex, not at tabIndex; in
	 * both cases the close button is shown again.
	 */
	public void onIndexChanged(int tabIndex) {
		if (currentIndex != tabIndex) {
			loadCover(currentIndex);
		}
		closeButton.setVisibility(View.VISIBLE);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

}
