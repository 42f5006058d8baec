/*
 * Shows a fixed row of followed-user avatars in a guest profile header, with one slot per child of
 * the item container in the layout. loadData fetches the list on an IO thread and applies it on
 * the main thread. For the logged-in user, it first shows a copy cached in preferences and, after
 * a successful fetch, writes the fresh JSON back under the same key. refreshView turns a result
 * into visible slots, the total count, the badge and the more link. Clicks are tracked and then
 * forwarded to the optional OnGuestItemCallback.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.AddedUserListFetcher;
import com.zaltatro.common.userCenter.wid.SkinGuestHeadTextView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuestFollowDelegate extends BaseGuestHeadDelegate {
	private FriendListResult userInfoResult;
	private View mChildView;
	private SkinGuestHeadTextView mNumView;
	private View mTitleView;
	private View mMoreView;
	private ArrayList<ItemHolder> viewHolders;
	private int mSource;
	private OnGuestItemCallback onGuestItemCall;

	/**
	 * Receives the more link and avatar taps; while none is set, those clicks are only tracked.
	 */
	public interface OnGuestItemCallback {
		void onMoreClick();

		void onItemClick(RoomUser user);
	}

	public GuestFollowDelegate(Context context, long userId, int source) {
		super(context, R.layout.bgt, userId);
		mSource = source;
		// The first child of the root is the block that refreshView hides or shows as a whole.
		mChildView = rootView.getChildAt(0);

		ViewGroup group = (ViewGroup) rootView.findViewById(R.id.brn);
		viewHolders = new ArrayList<ItemHolder>();
		// The number of slots is fixed by the layout; refreshView never shows more users than
		// this.
		for (int i = 0, count = group.getChildCount(); i < count; i++) {
			View itemView = group.getChildAt(i);
			viewHolders.add(new ItemHolder(itemView));
		}

		mNumView = (SkinGuestHeadTextView) rootView.findViewById(R.id.aqy);
		mTitleView = rootView.findViewById(R.id.aqw);
		mMoreView = rootView.findViewById(R.id.aqx);
		mMoreView.setOnClickListener(new View.OnClickListener() {
			public void handleClick(View v) {
				if (onGuestItemCall != null) {
					onGuestItemCall.onMoreClick();
				}
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
				}
				handleClick(v);
			}
		});

	}

	/**
	 * Reads the cached follow list off the main thread and renders it on the main thread; the
	 * subscription joins the delegate's shared subscriptions.
	 */
	public void loadLocalData(long userId) {
		final String CACHE_KEY = "UserCenterFollowAnchor";
		rx.Subscription subscription = rx.Observable.just(Long.valueOf(userId))
				.observeOn(Schedulers.io())
				.map(new rx.functions.Func1() {

					@Override
					public Object call(Object o) {
						return loadCache((Long) o);
					}

					private FriendListResult loadCache(Long aLong) {
						FriendListResult bean = new FriendListResult();
						// Only the logged-in user's own list is read from preferences, so any
						// other id yields an empty result; an empty stored string is also left
						// unparsed.
						if (UserPrefs.getValidUserId() == aLong.longValue()) {
							// The key pair is the constant plus the id as a string, the same pair
							// loadData writes to.
							String data = getPreferenceValue(CACHE_KEY, ""
									+ aLong);
							if (!TextUtils.isEmpty(data)) {
								AddedUserListFetcher.parseAddedUsers(bean,
										data);
							}
						}
						return bean;
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1() {

					@Override
					public void call(Object o) {
						applyResult((FriendListResult) o);
					}

					private void applyResult(FriendListResult result) {
						refreshView(result);
					}
				});
		subscriptions.add(subscription);
	}

	@Override
	public void loadData(final long userId) {

		// For the logged-in user the cached list is shown first; a successful network result below
		// then replaces it.
		if (userId == UserPrefs.getValidUserId()) {
			loadLocalData(userId);
		}

		final String CACHE_KEY = "UserCenterFollowAnchor";
		rx.Subscription subscription = rx.Observable.just(Long.valueOf(userId))
				.observeOn(Schedulers.io())
				.map(new rx.functions.Func1() {

					@Override
					public Object call(Object o) {
						return fetch((Long) o);
					}

					private FriendListResult fetch(Long aLong) {
						AddedUserListFetcher followFetcher = new AddedUserListFetcher();
						// The fetch runs on the IO scheduler selected above, so the request stays
						// off the main thread.
						FriendListResult followMusic = followFetcher
								.getAddedUsers(1, aLong, 1, 6);

						return followMusic;
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new rx.functions.Action1() {

					@Override
					public void call(Object o) {
						applyResult((FriendListResult) o);
					}

					private void applyResult(FriendListResult result) {
						// A null result or a status other than 1 leaves the current view,
						// including any cached list, unchanged.
						if (result != null && result.getStatus() == 1) {
							refreshView(result);
                            // 缓存本地
							if (UserPrefs.getValidUserId() == userId) {
								reportAsync(CACHE_KEY, ""
										+ UserPrefs.getValidUserId(),
										result.cacheJson);
							}
						}
					}
				});
		subscriptions.add(subscription);
	}

	public void setOnGuestItemCall(OnGuestItemCallback onGuestItemCall) {
		this.onGuestItemCall = onGuestItemCall;
	}

	private void refreshView(FriendListResult userInfoResult) {

		// A missing or failed result hides the whole block; only a successful one is traced.
		if (userInfoResult == null
				|| userInfoResult.getStatus() != 1) {
			mChildView.setVisibility(View.GONE);
			return;
		} else {
			BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication
					.getContext(), EasyTraceEvent.WT));
		}

		this.userInfoResult = userInfoResult;
		// An empty list, or a total of zero or less, also hides the block.
		if (userInfoResult.getUserList().size() != 0
				&& userInfoResult.getTotalCount() > 0) {
			mChildView.setVisibility(View.VISIBLE);
		} else {
			mChildView.setVisibility(View.GONE);
			return;
		}

		// 设置歌手数量
		mNumView.setNum(userInfoResult.getTotalCount());

		int showCount = userInfoResult.getUserList().size();
		int count = viewHolders.size();
		// The more link appears when the total exceeds the slot count: with 4 slots, a total of 10
		// shows it, while a total of 4 does not.
		boolean showMore = userInfoResult.getTotalCount() > count;
		mMoreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
		for (int i = 0; i < count; i++) {
			final ItemHolder holder = viewHolders.get(i);
			// Unused slots become INVISIBLE rather than GONE, so they still occupy their space in
			// the layout.
			if (i >= showCount) {
				holder.itemView.setVisibility(View.INVISIBLE);
				continue;
			}
			holder.itemView.setVisibility(View.VISIBLE);
			final RoomUser user = userInfoResult.getUserList().get(i);
			// The badge shows only when both the star flag (k_star) and the song count equal 1.
			if (user.getStarFlag() == 1 && user.getSongCount() == 1) {
				holder.badgeView.setVisibility(View.VISIBLE);
			} else {
				holder.badgeView.setVisibility(View.GONE);
			}

			com.bumptech.glide.Glide
					.with(context)
					.load(user.getAvatarUrl().replace("_45x45.jpg", "_100x100.jpg"))
					.placeholder(R.drawable.e72).into(holder.avatarView);
			// The listener is replaced on every refresh and captures this slot's current user, so
			// a tap reports the user shown now.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				public void handleClick(View v) {
					if (onGuestItemCall != null) {
						onGuestItemCall.onItemClick(user);
					}
				}

				@Override
				public void onClick(View v) {
					try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) { }
					handleClick(v);
				}
			});
		}

	}

	/**
	 * Holds the views of one avatar slot, looked up once when the delegate is built.
	 */
	private static class ItemHolder {

		private View itemView;
		private ImageView avatarView;
		private ImageView badgeView;

		public ItemHolder(View itemView) {
			this.itemView = itemView;
			avatarView = (ImageView) itemView.findViewById(R.id.bro);
			badgeView = (ImageView) itemView.findViewById(R.id.brp);
		}

	}
   
}
