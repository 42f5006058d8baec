package com.zaltatro.android.app;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.crossplatform.PlaySourceTracker;
import com.zaltatro.android.app.crossplatform.history.CrossPlatformHistory;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.lockscreen.event.LiveEntranceEvent;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.android.app.tabting.XTingMainFragment;
import com.zaltatro.android.audioidentify.download.FufuRadarAppDownloader;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.concerts.ui.ConcertListFragment;
import com.zaltatro.android.concerts.ui.ConcertsDetailsFragment;
import com.zaltatro.android.cpm.presenter.CommonCpmPresenter;
import com.zaltatro.android.denpant.AvatorPendantManager;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.dialog.PendantDialog;
import com.zaltatro.android.denpant.event.DismissPendantDialogEvent;
import com.zaltatro.android.denpant.event.PendantUpdateEvent;
import com.zaltatro.android.denpant.event.ShowPendantDialogEvent;
import com.zaltatro.android.msgcenter.event.MsgJumpEvent;
import com.zaltatro.android.msgcenter.event.MsgJumpResumeEvent;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.qrcodescan.QRCodeScanFragment;
import com.zaltatro.android.qrcodescan.UserQRCodeFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.useraccount.UserInfoLoader;
import com.zaltatro.android.useraccount.vip.VipPageCloseHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.TabRequestEvent;
import com.zaltatro.common.business.unicom.entity.UnicomResultEvent;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.events.CommonEvent;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.network.check.NetworkChecker;
import com.zaltatro.common.network.check.NetworkStateEvent;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.useraccount.entity.UserAccountMessage;
import com.zaltatro.common.useraccount.event.LoginEvent;
import com.zaltatro.common.userinfo.BindPhoneChecker;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.ActivityHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.NavigationMoreWindow;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import java.lang.ref.WeakReference;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback,
		GuideAppRecommendUtil.VersionGuideCallBack, ActivityHost {

    public static WeakReference<MediaActivity> instance;
    
    private Bundle pendingBundle;
    
	private ActivityHelper helper;
	private MediaHandler uiHandler;
	BootHelper bootHelper;
	
	PendantDialog denpantHelper;
	private CommonCpmPresenter cpmHelper;
	private NavigationMoreWindow moreWindow;

	private final int requestCode;
	private MessageDialog popDialog;
	
	private PlaybackClient dataHelper;

	private class KpiInstructionHandler extends InstructionHandler {

		public KpiInstructionHandler(String tag) {
			super(tag);
		}

		@Override
		public void handleInstruction(Instruction cmd) {
			super.handleInstruction(cmd);
			if ( cmd.what == 5 ){
				StatisticsManager.send(new KpiPlayCount(MediaActivity.this));
			}
		}
	}


	public void onEventMainThread(TabRequestEvent event) {
		int source = event.getSource();
		if (source == 0) {

			EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_SEARCH);
			String fo = "";
			if (event.getPage() == 1) {
				fo = "";
			} else if (event.getPage() == 2) {
				fo = "";
			} else if (event.getPage() == 3) {
				fo = "/发现/电台听书";
			} else if (event.getPage() == 4) {
				fo = "";
			} else if (event.getPage() == 5) {
				fo = "";
			} else if (event.getPage() == 6) {
				fo = "";
			}
			task.setFo(fo);
			BackgroundServiceUtil.trace(task);

			Bundle data = new Bundle();
			data.putString("search_entrance", fo);
			if (getFragmentHost().getMainTingFragment() != null && getFragmentHost().getMainTingFragment() instanceof XTingMainFragment) {
				XTingMainFragment fragment = (XTingMainFragment) getFragmentHost().getMainTingFragment();
				if (fragment != null && fragment.getCurrentPosition()==2) {
					data.putBoolean("isFromToProgram", true);
				} else if (fragment != null && fragment.getCurrentPosition()==1){
					data.putBoolean("", true);
				}
			}

			getFragmentHost().startFragment(SearchMainFragment.class, data, true);
		} else if (source == 2) {
			showMusicFeesDialog(event.getData());
			BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_MUSIC_FEES));

		} else if (source == 1 && event.shouldRefresh()) {
			getDelegate().refresh(true);
		}
	}

	private void showMoreMenu(View view) {

		if (moreWindow == null){
			moreWindow = new NavigationMoreWindow(getActivity(),
					com.zaltatro.common.R.layout.kg_navigation_more_layout,
					new TitleQuickActionWindow.TitleMenuItemClickListener() {
						@Override
						public void onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case com.zaltatro.android.remix.R.id.bg_:
									if (!NetworkChecker.isAvailable()) {
										NetworkChecker.showNetworkTip(1009);
										return;
									}
									Bundle bundle = new Bundle();
									bundle.putString("from_source", "");
									NavigationMoreUtils.startAudioIdentify(getFragmentHost(), bundle);

									//统计
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_AUDIO_IDENTIFY));
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.AUDIO_IDENTIFY_ENTRY).setFo(""));
									String svar1 = FufuRadarAppDownloader.isAppInstalled() ? "" : "";
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.AUDIO_IDENTIFY_APP_STATE).setSvar1(svar1));


									break;
								case com.zaltatro.android.remix.R.id.bie:
									getFragmentHost().startFragment(QRCodeScanFragment.class, null, true);

									//统计
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_SCAN_QR_CODE));
									PlaySourceTracker.setSource("");
									CrossPlatformHistory.getInstance().reset();
									break;
								case com.zaltatro.android.remix.R.id.bg9:
									if (!UserPrefs.hasValidUser()) {
										KGSystemUtil.startLoginFragment(MediaActivity.this, true, "");
										return;
									}
									getFragmentHost().startFragment(AddFriendFragment.class, null, true);

									//统计
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.CLICK_ADD_FRIEND));
									break;
								case com.zaltatro.android.remix.R.id.bha:
									if (!UserPrefs.hasValidUser()) {
										NavigationUtils.startLoginFragment(MediaActivity.this, "");
										return;
									}
									Bundle bundle2 = new Bundle();
									bundle2.putString("fromFo", "右上角加好友二维码");
									getFragmentHost().startFragment(UserQRCodeFragment.class, bundle2, true);
									//统计
									BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
											EasyTraceEvent.CLICK_MY_QR_CODE).setIvar1(String.valueOf(3)));

									break;
							}
							moreWindow.dismiss();
						}
					});
		}

		Menu menu = DisplayUtils.createMenu(KGApplication.getContext());
		menu.clear();
		menu.add(
				Menu.NONE,
				com.zaltatro.android.remix.R.id.bg_,
				0,
				com.zaltatro.common.R.string.kg_navigation_audio_indentify_string).setIcon(com.zaltatro.common.R.drawable.kg_navigation_music_indentify);
		menu.add(
				Menu.NONE,
				com.zaltatro.android.remix.R.id.bie,
				0,
				com.zaltatro.common.R.string.kg_navigation_scan_qr_code_string).setIcon(com.zaltatro.android.remix.R.drawable.chk);

		menu.add(
				Menu.NONE,
				com.zaltatro.android.remix.R.id.bg9,
				0,
				com.zaltatro.common.R.string.kg_navigation_add_friend_string).setIcon(com.zaltatro.android.remix.R.drawable.cha);
		menu.add(
				Menu.NONE,
				com.zaltatro.android.remix.R.id.bha,
				0,
				com.zaltatro.common.R.string.kg_navigation_my_qr_code_string).setIcon(com.zaltatro.android.remix.R.drawable.chg);

		moreWindow.clearAllActionItems();
		for (int i = 0, size = menu.size(); i < size; i++) {
			moreWindow.addActionItem(new ActionItem(menu.getItem(i)));
		}
		moreWindow.showAlignRight(view);
	}

    public void onEventMainThread(LiveEntranceEvent event) {
	    Bundle bundle = new Bundle();
	    bundle.putBoolean("flag_new_instance", true);
	    bundle.putString("source", event.getSource());
	    getFragmentHost().startFragmentFromRecent(KanLiveFragmentOut.class, bundle, true);
    }
    
    public void onEventMainThread(PendantUpdateEvent event) {

		if (event != null) {

			AvatorPendantManager.getInstance().updatePendant(event.getData());

		}
	}

	public void onEventMainThread(LoginEvent event) {

		if (BindPhoneChecker.needBindPhone()) {

			if (LoginEvent.TYPE_MAIN == event.type) {
				getAccountUtils().checkBindPhone(getActivity(), true);
			} else if (BindPhoneChecker.needBindPhone()) {
				SetOrBindPhoneActivity.start(getActivity());
			}
		}
	}

	public void onEventMainThread(ShowPendantDialogEvent event) {
		if(!PendantUtils.isPendantEnabled()){
			return;
		}
		if (denpantHelper != null && denpantHelper.isShowing())
			return;
		denpantHelper = new PendantDialog(getActivity());
		denpantHelper.show();
	}
	
	public void onEventMainThread(DismissPendantDialogEvent event) {
		if (denpantHelper != null && denpantHelper.isShowing())
			denpantHelper.dismiss();
	}
	
	/**
	 * 通知中心消息跳转
	 */
	public void onEventMainThread(MsgJumpEvent event){
		Bundle data = (Bundle) event.data;
		MainFragmentContainer mainFragmentContainer = getFragmentHost().getMainFragmentContainer();
		if(getFragmentHost() instanceof MainFragmentContainer) {
			if (event.type == 1) {
				getFragmentHost().getMainFragmentContainer().switchToTab(2);
				data.putInt("key_from_type", 2);
				data.putString("extra_key_from", "通知中心推送消息/演出详情页");
				getFragmentHost().getMainFragmentContainer().startFragment(
				        ConcertsDetailsFragment.class, data, true);
			} else if (event.type == 2) {
				data.putInt("key_from_type", 2);
				getFragmentHost().getMainFragmentContainer().switchToTab(2);
				getFragmentHost().getMainFragmentContainer().startFragment(
				        ConcertListFragment.class, data,
						true);
			}
		} else {
		    //演出消息
			mainFragmentContainer.showMainFragment(false);
			getFragmentHost().getMainFragmentContainer().switchToTab(2);
			pendingBundle = data;
		}
	}
	
	public void onEventMainThread(VipPageCloseEvent event) {
		if (event.getType() == 1) {
			VipPageCloseHandler.getInstance().onPageClose(event);
		}

	}
	
	public void onEventMainThread(MsgJumpResumeEvent event) {
		if (pendingBundle == null) {
			return;
		}
		int msgType = pendingBundle.getInt("key_jump_from_msg_type");
		if (msgType == 1) {
			pendingBundle.putInt("key_from_type", 2);
			pendingBundle.putString("extra_key_from", "通知中心推送消息/演出详情页");
			getFragmentHost().getMainFragmentContainer().startFragment(
			        ConcertsDetailsFragment.class, pendingBundle, true);
		} else if (msgType == 2) {
			pendingBundle.putInt("key_from_type", 2);
			getFragmentHost().getMainFragmentContainer().startFragment(
			        ConcertListFragment.class, pendingBundle,
					true);
		}
		pendingBundle = null;
	}

	public void onEventMainThread(CommonEvent event) {
		if (CommonEvent.KEY_UPDATE.equals(event.key)) {
			UserInfoLoader.getInstance().load(activityContext, uiHandler);
		}
	}

	public void onEventMainThread(UnicomResultEvent event) {

		if (DebugLog.isDebug){
			DebugLog.debug("TrafficMonthlyUtil", "onEventMainThread");
		}

		int requestId = event.code;
		if (803 == requestId){
			if(UserPrefs.isKey44Enabled()){
				UserPrefs.setKey44Enabled(false);
				ToastUtils.show(getActivity(), false, getActivity().getResources().getString(com.zaltatro.common.R.string.kg_china_net_invalid_tips));
			}
		}
	}
	
	public void onEventMainThread(NetworkStateEvent event) {
		int status = event.getState();
		scheduleUpdate(status);
	}

    private void scheduleUpdate(int status) {
        uiHandler.removeMessages(33);
        uiHandler.obtainMessage(33, status, 0).sendToTarget();
    }
	
	public void onEventMainThread(UserAccountMessage event) {
		if (DebugLog.isDebug)
			DebugLog.trace("", event.getMessage());
		if ("msg_realtimepush_fail".equals(event.getMessage())) {
			KGSystemUtil.showLoginTipsDialog(activityContext);
		} else if ("msg_get_kgmusicsprivilege_fail".equals(event.getMessage())) {
			KGSystemUtil.showLoginTipsDialog(activityContext);
		}
	}

	public interface ActionCallback{
		void onDone();
	}

	private void traceViewAction(String action, Uri uri){
		long start = System.currentTimeMillis();

		if (Intent.ACTION_VIEW.equals(action) && uri != null){
			String scheme = uri.getScheme();
			if (!TextUtils.isEmpty(scheme) && scheme.startsWith("")){
				CommentUtils.traceLaunch(uri.toString(), false);
			}
			else {
                CommentUtils.setStartupTraced(true);
            }
		}
		else {
            CommentUtils.setStartupTraced(true);
        }

		if (DebugLog.isDebug){
			DebugLog.info("log.test", "Trace time = "+(System.currentTimeMillis()-start));
		}
	}
}
