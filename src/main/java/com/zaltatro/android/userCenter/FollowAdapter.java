/*
 * Shows a list of recommended users (BannerPlayInfo rows) with avatar, name, description, a
 * verification badge and a follow button, and keeps each button in step with the signed-in user's
 * follow list. loadFollowList fetches that list off the main thread into followUsers, and
 * updateFollowState marks as selected every row whose getTimestamp value equals a followed user's
 * id. Tapping a row's follow area builds a FollowAction that follows or unfollows according to the
 * row's selected flag. On success it flips the flag, posts events and redraws. Every Rx
 * subscription created here is added to requestManager.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerPlayInfo;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGAuthImageView;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final String tag = getClass().getSimpleName();
	private ArrayList<BannerPlayInfo> items;

	private DelegateFragment fragment;
	private LayoutInflater inflater;

	/**
	 * Screen width less 218 dp in pixels; at 3 px per dp on a 1080 px screen this is 1080 − 654 =
	 * 426 px.
	 */
	private int contentWidth = DisplayUtils.getScreenWidth(KGApplication.getContext()) - DisplayUtils.dip2px(KGApplication.getContext(), 218);
	/**
	 * Loads, click streams and follow requests all register here, so the owner can handle them as
	 * one group.
	 */
	public SubscriptionManager2 requestManager = SubscriptionManager2.create();

	public FollowAdapter(DelegateFragment fragment) {
		this.fragment = fragment;
		// Reads the fragment's context here, so the fragment must already be attached when the
		// adapter is built.
		inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// One layout and one holder type serve every row; viewType is not consulted.
		return new FollowViewHolder(inflater.inflate(R.layout.bi9, parent, false));
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if(DebugLog.isDebug)DebugLog.log(tag, "itemViewType:" + holder.getItemViewType() + "position:" + position);
		((FollowViewHolder) holder).bind(items.get(position));
	}

	public void loadFollowList() {
		// The empty string only starts the chain; the mapping runs on an io thread. Status 1
		// counts as success, and anything else clears followUsers so that every row shows as not
		// followed.
		Subscription l = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, ArrayList<RoomUser>>() {
			@Override
			public ArrayList<RoomUser> call(String s) {
				FollowListProtocol followListProtocol = new FollowListProtocol();
				FriendListResult friendResult = followListProtocol.getFollowList(0);
				if(friendResult.getStatus()==1){
					// Written on the io thread and read by updateFollowState on the main thread
					// after the result is delivered; the subscriber ignores its argument and reads
					// this field.
					followUsers = friendResult.getUserList();
					return followUsers;
				}else{
					followUsers = null;
					return null;
				}
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<RoomUser>>() {
			@Override
			public void call(ArrayList<RoomUser> charts) {
				// Flags must be recomputed before the refresh so that rebinding draws the new
				// states. On error only a debug log is written and the old flags stay.
				updateFollowState();
				notifyDataSetChanged();
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				if(DebugLog.isDebug)DebugLog.log(tag,"关注数据出错");
			}
		});

		requestManager.add(l);
	}

	/**
	 * Neither refreshes the list nor recomputes follow flags; call loadFollowList or
	 * notifyDataSetChanged afterwards.
	 */
	public void setItems(ArrayList<BannerPlayInfo> items) {
		this.items = items;
	}

	/**
	 * A row is selected when any followed user's userIdNum equals its getTimestamp value; e.g.
	 * followed ids {7, 9} and rows 9, 4 give true, false.
	 */
	public void updateFollowState(){
		if(followUsers!=null && followUsers.size()>0 && items!=null && items.size()>0){
			for(int i = 0;i<items.size();i++){
				BannerPlayInfo info =items.get(i);
				// Reset first so that a user no longer in the list is cleared.
				info.setSelected(false);
				for(int j = 0;j<followUsers.size();j++){
					if(followUsers.get(j).getUserIdNum()==info.getTimestamp()){
						info.setSelected(true);
					}
				}
			}
		}else if(items!=null && items.size()>0){
			// With no follow data, every row shows as not followed.
			for(int i = 0;i<items.size();i++){
				items.get(i).setSelected(false);
			}
		}
	}

	class FollowViewHolder extends RecyclerView.ViewHolder {
		private ImageView cover;
		private KGAuthImageView authIcon;
		private TextView nameView;
		private TextView descView;
		private SkinSelectorTextView stateView;
		private TextView tagView;
		private View followArea;
		/**
		 * Created once per holder and reused across bindings; the click handler reads boundInfo,
		 * so a recycled holder acts on the row it currently shows.
		 */
		private Subscription clickSubscription;
		private BannerPlayInfo boundInfo;

		public FollowViewHolder(final View itemView) {
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.jqv);
			nameView = (TextView) itemView.findViewById(R.id.jra);
			descView = (TextView) itemView.findViewById(R.id.jrb);
			stateView = (SkinSelectorTextView) itemView.findViewById(R.id.gdd);
			tagView = (TextView) itemView.findViewById(R.id.dvz);
			followArea = itemView.findViewById(R.id.jqy);
			authIcon = (KGAuthImageView) itemView.findViewById(R.id.jr8);
		}

		public void bind(final BannerPlayInfo info) {
			// The cover URL carries a "{size}" placeholder; ".../{size}/a.jpg" becomes
			// ".../150/a.jpg". A placeholder drawable shows until the image loads.
			com.bumptech.glide.Glide.with(fragment).load(info.getSubtitle().replace("{size}", "150")).placeholder(R.drawable.c82).crossFade().into(cover);
			nameView.setText(info.getTitle());
			descView.setText(info.getSubtitleText());
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Tracking errors are swallowed so that they cannot block opening the
						// profile.
						DataCollector.getInstance().trackClick(v);
					} catch (Throwable e) {}
					NavigationUtils.openUserProfileTab(fragment, info.getTimestamp(),29,0,"添加好友-推荐");
				}
			});

			boundInfo = info;
			// Subscribing only when no stream is active keeps rebinding from stacking click
			// handlers on the same view.
			if (clickSubscription == null || clickSubscription.isUnsubscribed()) {
			// Taps within 500 ms of a handled tap are dropped; taps at 0, 200 and 600 ms run the
			// first and the third.
			Subscription l = RxViewUtil.clicks(followArea).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
				@Override
				public void call(Void aVoid) {
					// The constructor takes the direction from boundInfo.isSelected() at tap time,
					// not from the false passed here.
					followAction = new FollowAction(boundInfo, stateView, getPosition(), false);
					followAction.toggleFollow();
				}
			});

			clickSubscription = l;
			requestManager.add(l);
			}


			// Followed rows use text type 1 on a stroke background; the other rows use type 2 on a
			// filled skin colour.
			if (info.isSelected()) {
				stateView.setCurrType(1);
				followArea.setBackgroundDrawable(SkinDrawableFactory.getCommonStrokeDrawable(fragment.getContext()));
			} else {
				stateView.setCurrType(2);
				followArea.setBackgroundDrawable(SkinDrawableFactory.createSkinFillDrawable(fragment.getContext(), SkinColorType.COMMON_WIDGET));
			}

			if(info.getImageUrl()==3){
				authIcon.applyAuth(false, false, true);
			}else{
				authIcon.applyAuth(false, false, false);
			}

			try {
				// View.setTag with an int key throws IllegalArgumentException for keys not
				// accepted as resource ids; the catch lets binding finish anyway.
				itemView.setTag(1879048189, info.getTimestamp());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the most recent action; each tap replaces it.
	 */
	private FollowAction followAction;
	private ArrayList<RoomUser> followUsers;

	class FollowAction {
		BannerPlayInfo item;
		View view;
		long userId;
		int position;
		boolean following;

		public FollowAction(BannerPlayInfo item, View view, int position, boolean following) {
			this.item = item;
			this.view = view;
			this.userId = item.getTimestamp();
			this.following = item.isSelected();
			this.position = position;
		}

		/**
		 * Offline taps return silently after tracing, and ids of zero or below show a toast.
		 * Otherwise a progress dialog opens, and each result or error of the request dismisses it.
		 */
		public void toggleFollow() {
			BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.CLICK_FOLLOW));
			if(DebugLog.isDebug)DebugLog.log(tag,"点击关注按钮");
			if (!MusicStoreUtils.isNetworkAvailable(fragment.getContext())) {
				return;
			}
			if (item == null || userId <= 0) {
				fragment.showToast("未获取到用户信息");
				return;
			}

			fragment.showProgressDialog();
			if (following) {
				Subscription l = Observable.just(item.getTimestamp()).subscribeOn(Schedulers.io()).map(new Func1<Long, FollowResult2>() {
					@Override
					public FollowResult2 call(Long userId) {
						// The emitted value is ignored; the request uses the id captured at
						// construction.
						return new UserRelationFetcher().fetchUserRelation(0, FollowAction.this.userId);
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
					@Override
					public void call(FollowResult2 result) {
						fragment.dismissProgressDialog();
						// On failure the flag stays unchanged, so the button keeps its followed
						// look.
						if (result == null || !result.isSuccess()) {
							ToastUtils.show(fragment.getContext(), "网络繁忙，请稍后重试");
							return;
						}
						SingerFocusHelper.showUnfocusSuccessToast(fragment.getContext());
						item.setSelected(false);
						((AddFollowKgAccountListFragment) fragment).postFollowEvent(userId, 2, result.getRelationStatus());
						// Broadcasts the new relation status to other EventBus subscribers.
						EventBus.getDefault().post(new ActionRecord(0, userId, result.getRelationStatus()));
						notifyDataSetChanged();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						fragment.dismissProgressDialog();
						ToastUtils.show(fragment.getContext(), "网络繁忙，请稍后重试");
					}
				});

				requestManager.add(l);
			} else {
				// Because just emits at once, observeOn here moves the follow request onto an io
				// thread.
				Subscription l = Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, FollowResult2>() {
					@Override
					public FollowResult2 call(Long userId) {
						UserFollowManager followManager = new UserFollowManager();
						return followManager.follow(29, FollowAction.this.userId);
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
					@Override
					public void call(FollowResult2 result) {
						fragment.dismissProgressDialog();
						// Error code 31702 counts as success, so the row becomes followed. A
						// failure with code 34139 returns without a toast, and any other failure
						// shows the busy message.
						if (result == null || !(result.isSuccess() || result.getErrorCode() == 31702)) {
							if(result == null || result.getErrorCode() != 34139)
							ToastUtils.show(fragment.getContext(), "网络繁忙，请稍后重试");
							return;
						}
						item.setSelected(true);
						((AddFollowKgAccountListFragment) fragment).postFollowEvent(userId, 1, result.getRelationStatus());
						EventBus.getDefault().post(new ActionRecord(0, userId, result.getRelationStatus()));
						notifyDataSetChanged();
						SingerFocusHelper.showFocusSuccessToast(fragment.getContext());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
						fragment.dismissProgressDialog();
						ToastUtils.show(fragment.getContext(), "网络繁忙，请稍后重试");
					}
				});
				requestManager.add(l);
			}
		}
	}

	/**
	 * Has an empty body; requestManager is public for cancelling subscriptions.
	 */
	public void release() {

	}
}
