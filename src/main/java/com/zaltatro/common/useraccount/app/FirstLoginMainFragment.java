/*
 * Hosts the first-login screen as a swipeable set of login tabs and chooses which tab opens first
 * from the arguments, the previous login type and the QR-code preference. setupTabs runs from
 * onActivityCreated: it builds the tabs, fills the swipe adapter and seeds currentFragment. The
 * page-selection callbacks keep currentFragment in step, and isForeground, back handling and exit
 * reporting all read it. Activity results and new bundles are passed on to the child tabs. A
 * third-party bind-phone event, received while registered on EventBus between attach and detach,
 * opens the phone binding screen. Leaving reports statistics, then finishes and marks the fragment
 * finished so the inherited background check stays silent.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.event.EventThirdLoginBindPhone;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import de.greenrobot.event.EventBus;

@FragmentId(id = 861183962)
public class FirstLoginMainFragment extends HijackingAccountFragment implements DelegateHelper.DelegateListener {
	 /**
	  * Describes one login tab: the fragment class to create, the child-fragment tag used to find
	  * an existing instance, and the title appended to the page identifier.
	  */
	 class TabInfo {
		Class<? extends CommonBaseAccountFragment> fragmentClass = CloudLoginFragment.class;
		public String tag;
		public String title;
		private CommonBaseAccountFragment fragment;
		
		/**
		 * All three arguments are required, and a null one throws here, so a bad tab list fails as
		 * soon as setupTabs builds it.
		 */
		TabInfo(Class<? extends CommonBaseAccountFragment> cls,String tag,String title) {
			if(cls==null || tag==null || title==null)
				throw new RuntimeException("param is illegality cls "+cls+""+tag+", title "+title);
			this.fragmentClass = cls;
			this.tag=tag;
			this.title=title;
		}
		
		/**
		 * Resolves lazily and caches the result. It first looks for a fragment already registered
		 * under the tag in the child fragment manager, and otherwise creates a new one through the
		 * no-arg constructor. If instantiation throws, the error is logged and null is returned.
		 */
		CommonBaseAccountFragment getFragment(){
			if(fragment==null){
				fragment = (CommonBaseAccountFragment) getChildFragmentManager().findFragmentByTag(tag);
    			if(fragment==null){
    				try {
						fragment = fragmentClass.newInstance();
					} catch (java.lang.InstantiationException e) {
						DebugLog.e(e);
					} catch (IllegalAccessException e) {
						DebugLog.e(e);
					}
    			}
			}
			return fragment;
		}
	}
	/**
	 * Null until setupTabs runs; getIdentifier and onActivityResult index it with the swipe
	 * delegate's current item.
	 */
	private TabInfo[] tabs = null;
	SwipeDelegate.FragmentAdapter fragmentAdapter;
	/**
	 * The page shown now; null before setupTabs. It is read by isForeground, the back key handling
	 * and the exit reporting.
	 */
	AbsFrameworkFragment currentFragment;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any registration error is ignored; onDetach unregisters.
		try {
			EventBus.getDefault().register(this);
		}catch(Exception e) {}
	}
	
	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comm_first_login_main_fragment, container, false);
	}
	
	@Override
	protected boolean isForeground() {
		if(currentFragment!=null){
			// Once a page exists, foreground means its login has not been triggered and the host
			// is not finished; the base hijackBlocked flag is then not consulted.
			return !((RegBaseFragment)currentFragment).loginTriggered && !isFinished; 
		}
		return super.isForeground();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupTabs();
	}

	/**
	 * Called by EventBus when a third-party login needs a phone number; opens the bind screen with
	 * the third-party info taken from the event.
	 */
	public void onEvent(EventThirdLoginBindPhone event) {
		Intent intent = new Intent(getContext(), SetOrBindPhoneActivity.class);
		intent.putExtra("is_jump_once", true);
		intent.putExtra("is_from", "is_from_third_first_login");
		intent.putExtra("extra_key_third_info", event.getThirdLoginInfo());
		startActivity(intent);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setupTabs() {
		enableSwipeDelegate(this);
		enableTitleDelegate();
		initDelegates();
		
		findViewById(R.id.kg_login_title_bar_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {}
				finishWithReport(0);
			}
		});
		
		// With the QR preference, the QR tab comes first, so the cloud tab is at 1 and the SMS tab
		// at 2. Otherwise the cloud tab is 0 and the SMS tab is 1.
		if ( DisplayUtils.isQRCodeLoginPreferred() ) {
			tabs = new TabInfo[] {
					new TabInfo(QRCodeLoginFragment.class, "fg_tag_cloud_login",""),
					new TabInfo(CloudLoginFragment.class, "fg_tag_cloud_login",""),
					new TabInfo(ShortMessageLoginFragment.class, "fg_tag_short_msg_login",""),
					};
		} else {
			tabs = new TabInfo[] {
					new TabInfo(CloudLoginFragment.class, "fg_tag_cloud_login",""),
					new TabInfo(ShortMessageLoginFragment.class, "fg_tag_short_msg_login",""),
					};
		}
		
		fragmentAdapter = new SwipeDelegate.FragmentAdapter();
		// The caller's arguments, or an empty bundle, are given to each tab that is not yet added.
		Bundle paramBundle = getArguments();
		if (paramBundle == null) {
            paramBundle = new Bundle();
        }
		for(TabInfo tab:tabs){
			CommonBaseAccountFragment fragment = tab.getFragment();
			// Fragments already attached, such as ones found by tag, are neither given arguments
			// nor added to the adapter again.
			if(fragment.isAdded()) continue;
			fragment.setArguments(paramBundle);
			fragmentAdapter.addPage(tab.getFragment(),tab.title,tab.tag);
		}
		
		// An explicit "current_tab" wins. After binding, user type 1 selects tab 1 and anything
		// else selects tab 0. Otherwise tab 1 is kept only when the previous login type was
		// "PHONE_PWD"; for example, no "current_tab", no bind flag and "PHONE_PWD" gives tab 1.
		// The QR preference below then overrides all of these with 0.
		int defaultTab = 1;
		int switchTab = paramBundle.getInt("current_tab",-1);
		if(switchTab == -1){
			if(paramBundle.getBoolean("from_bind_view", false)){
				String accountName = paramBundle.getString("first_account");
	        	// An empty account name counts as user type 0 and so opens tab 0.
	        	int userType = !TextUtils.isEmpty(accountName)? LoginHelper.getInstance().getUserType(accountName):0;
	        	defaultTab = userType ==1 ? 1:0;
			} else {
				if(!"PHONE_PWD".equals(AudioEffectPreferences.getInstance().getPreviousLoginType())){
					defaultTab = 0;
				}
			}
		} else {
			defaultTab = switchTab;
		}
		boolean showQRcodeLoginDirectly = DisplayUtils.isQRCodeLoginPreferred();
		if ( showQRcodeLoginDirectly ) {
			defaultTab = 0;
		}
		
		getSwipeDelegate().setAdapter(fragmentAdapter);
		getSwipeDelegate().setCurrentItem(defaultTab,false);
		// Seeded here so that isForeground and back handling have a page before any selection
		// callback.
		currentFragment = fragmentAdapter.getFragments().get(getSwipeDelegate().getCurrentItem());
	}
	
	@Override
	public void onNewBundle(Bundle paramBundle) {
		super.onNewBundle(paramBundle);
		// Passes the new bundle on to every adapter page, after the base class has handled it.
		if (fragmentAdapter != null && fragmentAdapter.getFragments() != null) {
            for (AbsFrameworkFragment fragment : fragmentAdapter.getFragments()) {
                fragment.onNewBundle(paramBundle);
            }
        }
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public String getIdentifier() {
		SwipeDelegate swipeDelegate = getSwipeDelegate();
		// The bounds check keeps the tab index valid. With a valid index, the current tab's title
		// is appended to the base identifier; otherwise the base identifier is returned alone.
		if(swipeDelegate!=null && swipeDelegate.getCurrentItem()>=0 && swipeDelegate.getCurrentItem()<tabs.length){
			return SourcePathTracer.create().append(super.getIdentifier()).append(tabs[swipeDelegate.getCurrentItem()].title).toString();
		}
		return super.getIdentifier();
	}

	@Override
	public void onPageSelected(int position) {
		// Uses the delegate's current item rather than the position argument.
		currentFragment = fragmentAdapter.getFragments().get(getSwipeDelegate().getCurrentItem());
	}
	
	@Override
	public void onPageSelectedAfterAnimation(int position) {
		// Once the swipe animation ends, dismisses an error popup still showing on the selected
		// page and hides the keyboard.
		if(currentFragment==null)
			currentFragment = fragmentAdapter.getFragments().get(getSwipeDelegate().getCurrentItem());
		if(currentFragment instanceof CommonBaseAccountFragment){
			CommonBaseAccountFragment cbafm = (CommonBaseAccountFragment) currentFragment;
			if(cbafm.errorPopup!=null && cbafm.errorPopup.isShowing()){
				cbafm.errorPopup.dismiss();
			}
		}
		
		hideSoftInput();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// After a bind-screen result, user type 0 moves to tab 0 and type 1 to tab 1; any other
		// type or an empty account keeps the current tab. For example, tab 0 with a type-1 account
		// switches to 1 and forwards the result to tabs[1]. The result is forwarded only if that
		// tab's fragment has been created.
		int currentTab = getSwipeDelegate().getCurrentItem();
		if(data!=null && data.getExtras()!=null && data.getExtras().getBoolean("from_bind_view")){
			String accountName = data.getExtras().getString("first_account");
			int userType = TextUtils.isEmpty(accountName)? 0:LoginHelper.getInstance().getUserType(accountName);
			int defaultTab = TextUtils.isEmpty(accountName)? currentTab: (userType==0)? 0: (userType==1)?1:currentTab;
			
			if(currentTab != defaultTab)
				currentTab = defaultTab;
			
			getSwipeDelegate().setCurrentItem(currentTab,false);
		}
		
		if(tabs!=null && tabs.length>0 && tabs.length>currentTab){
			if(tabs[currentTab].fragment!=null)
				tabs[currentTab].fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. The host finishes with a report only when the current page
		// does not handle back, and does nothing while no page is set.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AbsFrameworkFragment fragment= currentFragment;
			if(fragment!=null && !fragment.onKeyDown(keyCode, event))
				finishWithReport(1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * srcType is 0 from the title-bar back button and 1 from the back key. The SMS branch picks
	 * its back event by whether the quick-login view is showing, then reports a page-back event
	 * with the "login_source_type" argument. The other branch reports an account-login back and a
	 * page exit. Both branches then hide the keyboard and finish.
	 */
	private void finishWithReport(int srcType){
		boolean smsLogin = isShortMessageTab(getSwipeDelegate().getCurrentItem());
		if ( smsLogin ) {
			final AbsFrameworkFragment f = currentFragment;
			boolean isQuickLoginShown;
			if ( f instanceof ShortMessageLoginFragment ) {
				isQuickLoginShown = ((ShortMessageLoginFragment) f).isQuickLoginShown();
			} else {
				isQuickLoginShown = false;
			}
			
			if ( isQuickLoginShown ) {
				StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SMS_QUICK_LOGIN_BACK).setSvar1(srcType==0?"":""));
			} else {
				StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SMS_LOGIN_BACK).setSvar1(srcType==0?"":""));
			}
			
			String srcTypeStr = "";
			Bundle arguments = getArguments();
			if ( arguments != null ) {
				srcTypeStr = arguments.getString("login_source_type", "");
			}
			StatisticsReporter.report(new EasyTraceTask(getContext(), StatisticsKeys.LOGIN_PAGE_BACK)
				.setSvar1(isQuickLoginShown?"":"手机号登录页")
				.setAbsSvar3(srcTypeStr));
		} else {
			StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ACCOUNT_LOGIN_BACK).setSvar1(srcType==0?"":""));
			StatisticsReporter.reportTrace(EasyTraceKeys.LOGIN_PAGE_EXIT);
		}
		hideSoftInput();
		finish();
	}
	
	private boolean isShortMessageTab(int i){
		return i==1;
	}
	
	@Override
	public void finish() {
		// Marks the fragment finished after the base finish, so a pending check from onPause sees
		// isForeground as false and shows no toast.
		super.finish();
		isFinished = true;
	}
}
