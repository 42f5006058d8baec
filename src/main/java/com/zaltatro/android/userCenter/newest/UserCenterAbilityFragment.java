/*
 * Shows a user's talent page in the user center. It checks offline mode and the network, then
 * requests the user's identity data; on status 1 it stores a wrapped copy in a static cache keyed
 * by user id and embeds a KGFelxoWebFragment that loads a fixed web page. Failures show errorView,
 * whose retry button runs the same sequence again. It also listens on the default EventBus: a
 * CountRecord event refreshes the guest header or opens a works list, and a UserInfoUpdateEvent
 * hides both status views. The registration made in onViewCreated is undone in onDestroyView,
 * which also drops the cache entry and cancels the load helper.
 */
package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.s;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.model.CountRecord;
import com.zaltatro.common.userinfo.UserInfoUpdateEvent;
import com.zaltatro.android.userCenter.guesthead.GuestHeadView;
import com.zaltatro.android.userCenter.newest.request.UserCenterCallback;
import com.zaltatro.android.userCenter.newest.request.UserIdentityApi;
import com.zaltatro.android.userCenter.shortvideo.UserShortVideoFragment;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.play.SvPlayJumper;

import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户中心才艺界面
 */
@com.zaltatro.common.base.FragmentId(id = 993207788)
public class UserCenterAbilityFragment extends UserCenterBaseFragment implements UserCenterCallback {

	/**
	 * Holds the transaction of the latest showTalentWeb call; each successful load begins a new
	 * one.
	 */
	private FragmentTransaction transaction;
	/** 显示才艺的webFragment */
	private KGFelxoWebFragment talentWebFragment;

	/**
	 * Static, so every instance shares it; an entry is written only if the user id has none yet,
	 * and it is removed when that user's view is destroyed.
	 */
	public static HashMap<Long, String> talentInfoCache = new HashMap<Long, String>();

	/**
	 * Compared against CountRecord.count in onEventMainThread to choose between refreshing the
	 * guest header and opening works.
	 */
	public static int TYPE_GUEST = 0;
	public static int TYPE_WORKS = 1;

	private LoadInfo loadingHelper;
	private boolean isGuest;
	private GuestHeadView guestHeadHelper;

	/**
	 * Called on every load attempt; the previous helper is cancelled before a new one is built on
	 * the igg failure view.
	 */
	private void initLoadingHelper() {
		if (loadingHelper != null) {
			loadingHelper.cancel();
		}
		loadingHelper = LoadReporter.newBuilder().setFailureView((KGLoadFailureCommonView1) findViewById(R.id.igg)).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once per creation; decides whether getGuestHead builds its own GuestHeadView or
		// defers to the parent.
		isGuest = getArguments().getBoolean("extra_user_center", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// singerDetail is inherited; when it is true a different layout is used and onSuccess and
		// onFailure return at once.
		if (singerDetail)
			return inflater.inflate(R.layout.clw, container, false);
		return inflater.inflate(R.layout.clv, container, false);
	}

	/*以下界面相关的代码*/
	private View loadingView;
	private View errorView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingView = findViewById(R.id.c6p);
		errorView = findViewById(R.id.d5n);

		errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {

				}
				// Retry reruns the full check-and-fetch sequence, including a fresh load helper.
				initCommentManager();
			}
		});
		// Registered before the first load, so events sent while the request is pending are
		// delivered.
		registerEventBus();

		initCommentManager();
		// In singer-detail mode the page gets the skin's main background and its own title bar;
		// onSkinAllChanged applies that background again.
		if (singerDetail) {
			getView().setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
			enableTitleDelegate();
			getTitleDelegate().setTitleStyle(0);
			getTitleDelegate().setBackEnabled(true);
			getTitleDelegate().setSearchEnabled(false);
			getTitleDelegate().setTitle((CharSequence) "音乐超人");
		}
	}

	private void initCommentManager() {
		initLoadingHelper();
		// Offline mode blocks loading only when EnvManager also reports offline; both offline
		// branches show errorView and call onSuccess without sending a request.
		if (DisplayUtils.isOfflineMode(getContext()) && !EnvManager.isOnline()) {
			DisplayUtils.showOfflineModeDialog(getContext());
			errorView.setVisibility(View.VISIBLE);
			onSuccess();
		} else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			errorView.setVisibility(View.VISIBLE);
			onSuccess();
		} else {
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			// The first a(...) override handles a received response and the second a Throwable;
			// both return early when getView() is null, so a late reply never touches the views of
			// a destroyed page.
			UserIdentityApi.fetchUserIdentity(userId)
					.a(new c.d_2<ResponseBody>() {
						@Override
						public void a(c.b_2<ResponseBody> call, s<ResponseBody> response) {
							if (getView() == null) {
								return;
							}
							try {
								// Decodes the body with the platform default charset; a parse
								// error or a missing "status" key lands in the catch below and is
								// treated as a failure.
								String jsonStr = new String(response.d().bytes());
								JSONObject json = new JSONObject(jsonStr);
								if (json.getInt("status") == 1) {
									// Wraps the raw reply as {"status":1,"json":<reply
									// text>,"canJumpSoundEffect":true}; an existing cache entry
									// for this user is kept, not overwritten.
									JSONObject jsonTxt = new JSONObject();
									jsonTxt.put("status", 1);
									jsonTxt.put("json", jsonStr);
									jsonTxt.put("canJumpSoundEffect", true);
									if (!talentInfoCache.containsKey(userId)) {
										talentInfoCache.put(userId, jsonTxt.toString());
									}
									showTalentWeb();
									errorView.setVisibility(View.GONE);
									DebugLog.debug("ability-talent", "getUserTalentInfo onSuccess talentInfoJson = " + jsonTxt.toString());
								} else {
									loadingView.setVisibility(View.GONE);
									errorView.setVisibility(View.VISIBLE);
									onSuccess();
								}
							} catch (Exception e) {
								e.printStackTrace();
								loadingView.setVisibility(View.GONE);
								errorView.setVisibility(View.VISIBLE);
								onSuccess();
							}
						}

						@Override
						public void a(c.b_2<ResponseBody> call, Throwable t) {
							if (getView() == null) {
								return;
							}
							DebugLog.debug("ability-talent", "getUserTalentInfo onError throwable = " + t.getMessage());
							loadingView.setVisibility(View.GONE);
							errorView.setVisibility(View.VISIBLE);
							onSuccess();
						}
					});


		}
	}

	private void showTalentWeb() {
		transaction = getChildFragmentManager().beginTransaction();
		talentWebFragment = new KGFelxoWebFragment();
		Bundle bundle = new Bundle();
		// isGuest2 is inherited; the guest view appends the viewed user's uid to the URL, while
		// the owner view uses the plain URL plus the "个人中心" identifier.
		if (isGuest2()) {
			bundle.putString("web_url", "https://h5.app.example/apps/superMan/html/index.html?uid=" + userId);
		} else {
			bundle.putString("web_url", "https://h5.app.example/apps/superMan/html/index.html");
            bundle.putString("key_identifier", "个人中心");
		}
		bundle.putBoolean("extra_from_usercenter_ability", true);
		// Forwards extra_from_source from this fragment's own arguments, defaulting to 0.
		bundle.putInt("extra_from_source", getArguments().getInt("extra_from_source", 0));
		talentWebFragment.setArguments(bundle);
		transaction.add(R.id.ix3, talentWebFragment, "USERCENTER_ABILITY_FRAGMENT_TAG");
		talentWebFragment.setFragmentFirstStartInvoked();
		// commitAllowingStateLoss lets the add go through even if the reply arrives after state
		// was saved, at the cost of losing it on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Every index goes to the parent, but the ability-tab trace is sent only for index 3 and is
	 * tagged as guest or owner view.
	 */
	public void reportTabClick(int index) {
		super.onTabChanged(index);
		if (index == 3) {
			StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.USER_CENTER_ABILITY_TAB)
					.setSvar1(isGuest2() ? "客态" : "主态"));
		}
	}

	private void registerEventBus() {
		// A failed registration is only printed, and then none of the event handlers below are
		// called.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onEventMainThread(CountRecord record) {
		// Acts only when the record's timestamp equals this page's userId; count TYPE_GUEST (0)
		// refreshes the header with that id, TYPE_WORKS (1) opens works, and any other count is
		// ignored.
		if (userId == record.timestamp) {
			if (record.count == TYPE_GUEST) {
				refreshGuestInfo(record.timestamp);
			} else if (record.count == TYPE_WORKS) {
				openWorks();
			}
		}
	}

	public void onEventMainThread(UserInfoUpdateEvent event) {
		if (loadingView != null && errorView != null) {
			loadingView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
		}
	}

	@Override
	public GuestHeadView getGuestHead() {
		// For guests a GuestHeadView is built on the first call and reused, with its dialog and
		// navigation callbacks routed to this fragment; owners get the parent's header.
		if (isGuest) {
			if (guestHeadHelper == null) {
				guestHeadHelper = new GuestHeadView(getContext(), getPageKey(), new GuestHeadView.GuestHeadCallback() {
					@Override
					public boolean isDialogShowing() {
						return isProgressDialogShowing();
					}

					@Override
					public void showMessage(String msg) {
						showProgressDialog(true, msg);
					}

					@Override
					public void dismissDialog() {
						dismissProgressDialog();
					}

					@Override
					public void onCancel() {
						dismissProgressDialog();
					}

					@Override
					public void openFragment(Class c, Bundle bundle) {
						DebugLog.debug("ability-talent", "fragment = " + c.getName() + " userId = " + userId);
						startFragment(c, bundle);
					}
				});
			}
			return guestHeadHelper;
		} else {
			return super.getGuestHead();
		}
	}

	private void refreshGuestInfo(long kugouId) {
		if (getGuestHead() != null)
			getGuestHead().refresh(kugouId);
	}

	private void openWorks() {
		// Restricted mode skips everything. Guests open the viewed user's short videos, through
		// SvPlayJumper when sv_enable_new_opus_list is 1 and UserShortVideoFragment otherwise.
		// Owners need a positive id from GlobalUser; without one a toast shows, and after the
		// login attempt the list opens only if the user is logged in.
		if (MusicFeeUtils.isRestricted()) {
			return;
		}
		if (isGuest2()) {
			Bundle data = new Bundle();
			if (ShortVideoConfig.getInt("sv_enable_new_opus_list", 0) == 1) {
				data.putLong("kugouId", userId);
				data.putString("title", "短视频");
				data.putInt("from", 0);
				SvPlayJumper.start(8, this, data);
			} else {
				data.putLong("extra_userid", userId);
				startFragment(UserShortVideoFragment.class, data);
			}
		} else if (GlobalUser.getFanxingUserId() <= 0) {
			ToastUtils.showShort(getActivity(), "正在加载...");
			GlobalUser.tryLogin(getActivity(), new Runnable() {
				@Override
				public void run() {
					if (GlobalUser.isLogin()) {
						Bundle data = new Bundle();
						data.putLong("userId", GlobalUser.getFanxingUserId());
						data.putLong("kugouId", GlobalUser.getKugouUserId());
						data.putString("title", "作品");
						data.putInt("filter", 1);
						data.putInt("from", 0);
						LiveListNavigator.openOpusListBySwitch(UserCenterAbilityFragment.this, data);
					}
				}
			});

		} else {
			Bundle data = new Bundle();
			data.putLong("userId", GlobalUser.getFanxingUserId());
			data.putLong("kugouId", GlobalUser.getKugouUserId());
			data.putString("title", "作品");
			data.putInt("filter", 1);
			data.putInt("from", 0);
			LiveListNavigator.openOpusListBySwitch(this, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the entry means a later visit fetches and wraps the data again; the unregister
		// pairs with registerEventBus in onViewCreated.
		if (talentInfoCache != null && talentInfoCache.containsKey(userId)) {
			talentInfoCache.remove(userId);
		}
		EventBus.getDefault().unregister(this);
		if (loadingHelper != null) {
			loadingHelper.cancel();
		}
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		if (singerDetail) {
			getView().setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
		}
	}

	/*
	* 接口callback
	* */
	@Override
	public void onSuccess() {
		// In the default layout this switches the helper to its legacy load-failed display; in
		// singer-detail mode it does nothing.
		if (singerDetail) {
			return;
		}
		loadingHelper.showLoadFailedLegacy();
	}

	@Override
	public void onFailure() {
		// In the default layout this marks content shown and succeeded, then cancels the helper;
		// in singer-detail mode it does nothing.
		if (singerDetail) {
			return;
		}
		loadingHelper.notifyContentShown();
		loadingHelper.succeed();
		loadingHelper.cancel();
	}

	@Override
	public void onTabChanged(int index) {
		// Page tracking failures are swallowed so that reportTabClick always runs.
		try {
			com.zaltatro.common.datacollect.DataCollector.getInstance().trackPage((Object) this);
		} catch (Throwable e) {

		}
		reportTabClick(index);
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

}
