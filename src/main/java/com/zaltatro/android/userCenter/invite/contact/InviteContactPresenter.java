/*
 * Drives the phone-contact invite screen on top of BaseInvitePresenter. Each loader runs its work
 * on the RxJava io scheduler, switches to the main thread to update currentView, and adds its
 * subscription to the shared subscriptions list. loadFollowStatus gathers the registered users
 * among the given contacts, caches the signed-in user's friend list, and requests recommendation
 * info, which the view shows unless more results remain. After a follow, onUserFollowed loads a
 * static contact-name cache. When the contact's position matches a source enabled by remote
 * config, it shows one reused dialog for setting a remark name.
 */
package com.zaltatro.android.userCenter.invite.contact;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.input.InputDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.friend.FriendRemarkHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.collect.RecommendUserList;
import com.zaltatro.android.userCenter.invite.BaseInvitePresenter;
import com.zaltatro.android.userCenter.invite.ContactInviteManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.database.contact.LocalContactLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InviteContactPresenter extends BaseInvitePresenter{
    /**
     * Static, so the name map is shared by every presenter instance. It is filled on the io thread
     * and reloaded only when null or empty.
     */
    private static HashMap<Long, String> remarkCache;
    /**
     * Created on the first follow and reused. Its listeners are replaced on each follow, so
     * callbacks act on the latest contact.
     */
    private InputDialog remarkDialog;
	/**
	 * Set on the io thread inside loadFollowStatus and returned as is by getFriendList, so it is
	 * null until that load has run.
	 */
	private List<ContactRegisterUserEntity> friendList = null;
    /**
     * 是否已读取到本地通讯录添加好友备注提示配置
     */
    private boolean configLoaded = false;
    /**
     * Remote config text for remark sources. configLoaded becomes true only when this is
     * non-empty, so an empty value is fetched again on each follow.
     */
    private String inviteConfig = null;
    private boolean enabled = true;
	
	@Override
    protected boolean canShowInvite() {
    	// The network check comes first and shows a toast. Only when a network exists is the
    	// online state checked, and that failure shows the no-network view instead. Both failures
    	// hide the loading indicator.
    	if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
        	currentView.showToast(KGApplication.getContext().getString(R.string.c2a));
        	currentView.hideLoading();
    		return false;
    	}
    	if(!EnvManager.isOnline()){
    		currentView.showNoNetwork();
    		currentView.hideLoading();
    		return false;
    	}
    	return true;
    }

	@Override
	protected boolean canRequest() {
		return checkNetworkAndOnline();
	}

    /**
     * 异步读取手机通讯录
     */
    public void loadFriendList() {
        // The contacts read here only decide between refreshing the list and showing the empty
        // view; the list itself is not kept.
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1(){
                    public ArrayList<LocalContactEntity> call(Object obj) {
                        return LocalContactLoader.readPhoneContacts();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object value) {
                        updateEmptyState((ArrayList<LocalContactEntity>) value);
                    }

                    public void updateEmptyState(ArrayList<LocalContactEntity> data) {
                        if (data != null && data.size() > 0) {
                            currentView.refreshList();
                        } else {
                            // 没有任何手机通讯录联系人，应为空。
                            currentView.showEmptyView();
                        }
                    }
                });
        subscriptions.add(subscription);
    }


	@Override
	public void loadData() {
		// Loading is shown before the base class starts loading.
		currentView.showLoading();
		super.loadData();
	}

    /**
     * 刷新通讯录同步状态
     */
    public void refreshSyncState() {
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1() {
                    public Boolean call(Object object) {
                        // This check and the showInitLoading call run on the io scheduler thread,
                        // not on the main thread.
                        boolean hasData = LocalContactLoader.hasPhoneContacts();
                        currentView.showInitLoading();
                        return hasData;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1(){
                    @Override
                    public void call(Object value) {
                        showSyncState((Boolean) value);
                    }

                    public void showSyncState(Boolean hasData) {
                        // With contacts the list is refreshed; with none the view reports that the
                        // address book has no people.
                        if (hasData) {
                            currentView.refreshList();
                        } else {
                            currentView.contactsHasNoPeople();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 手动刷新列表
     */
    public void refreshList() {
        // currentView may be null here, and the refresh is skipped then.
        if(currentView != null){
            currentView.refreshList();
        }
    }

	@Override
	protected List<LocalContactEntity> getContacts() {
		return ContactInviteManager.getInstance().getGroupedContacts();
	}

	
	@Override
	protected void onUserFollowed(final LocalContactEntity contact) {
        // The view is updated before any remark prompt, so the follow shows even when no dialog
        // opens.
        currentView.updateContact(contact);
        if (remarkDialog == null) {
            remarkDialog = new InputDialog(currentView.getDelegateFragment()
                    .getContext());
            // Button texts and the hint are cleared. The title set here is replaced before the
            // dialog is shown.
            remarkDialog.setPositiveButtonText("");
            remarkDialog.setNegativeButtonText("");
            remarkDialog.setTitle("设置好友备注名");
            remarkDialog.getEditText().setHint(
                    "");
            remarkDialog.setCanceledOnTouchOutside(false);
            remarkDialog.setButtonMode(2);
        }
        // The io step only fills remarkCache and emits an empty string. The main-thread step
        // ignores that value and reads the cache directly.
        Observable.just("").subscribeOn(Schedulers.io()).map(
                new Func1(){
                    @Override
                    public Object call(Object o) {
                        return loadNameMap((String) o);
                    }

                    public String loadNameMap(String s) {
                        if (remarkCache == null || remarkCache.isEmpty()) {
                            remarkCache=ContactInviteManager.getInstance().getContactNameMap();
                        }
                        return "";
                    }
                }).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(new Action1() {
            @Override
            public void call(Object value) {
                applyRemark((String) value);
            }

            public void applyRemark(String s) {

                // remarkDialog or contact can be null here, and nothing is shown then.
                if(remarkDialog==null || contact == null){
                    return;
                }
                // Only positions 1, 2 and 3 can open the dialog; any other position leaves every
                // hit flag false.
                int position = contact.getPosition();
                boolean hit1 = position== 1;
                boolean hit2 = position == 2;
                boolean hit3 = position == 3;
                boolean enable1 = false, enable2 = false,enable3 = false;
                // The config is read from ConfigManager until a non-empty value arrives, and then
                // kept for later follows.
                if(!configLoaded ){
                    inviteConfig = ConfigManager.getInstance().getConfig(
                                ConfigKeys.CONTACT_FOLLOW_REMARK_SOURCES
                        );
                    if(!TextUtils.isEmpty(inviteConfig))
                        configLoaded = true;
                }
                // With no config, every enable flag stays false and no dialog opens.
                if(!TextUtils.isEmpty(inviteConfig)){
                    enable1 = inviteConfig.contains("");
                    enable2 = inviteConfig.contains("");
                    enable3 = inviteConfig.contains("");
                }
                ContactRegisterUserEntity user = contact.getKgUser();
                // A dialog needs a hit on an enabled position and a followed user with a non-empty
                // nickname. For example, position 2 with its flag on and a nickname set proceeds,
                // while position 4 never does.
                if(((hit1&&enable1) || (hit2&&enable2) || (hit3&&enable3))
                        && (user!=null && user.getKgNickName()!=null && !user.getKgNickName().isEmpty())){
                    remarkDialog.setTitle("是否设置备注名");
                    // Positions 1 and 3 start with an empty input. Position 2 pre-fills the name
                    // stored for the user's id in remarkCache, or clears the input if none is
                    // found.
                    if (hit1||hit3) {
                        remarkDialog.getEditText().setHint(
                                "");
                        remarkDialog.setInputText("");
                    } else {
                        String nickname = null;
                        if (remarkCache!=null && remarkCache.containsKey(user.getKgId())) {
                            nickname = remarkCache.get(user.getKgId());
                        }
                        if (nickname != null && !nickname.isEmpty()) {
                            remarkDialog.setInputText(nickname);
                        } else {
                            remarkDialog.getEditText().setHint(
                                    "");
                            remarkDialog.setInputText("");
                        }
                    }
                    remarkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            // Cancel hides the soft keyboard for the activity before dismissing.
                            DisplayUtils.hideSoftInput(
                                    currentView.getDelegateFragment().getActivity());
                            remarkDialog.dismiss();
                        }
                    });
                    remarkDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(
                                        DialogInterface dialogInterface) {

                                    View root = currentView.getDelegateFragment()
                                            .getView();
                                    if (root != null) {
                                        // After dismiss, the keyboard toggle runs 100 ms later
                                        // through the fragment's root view. Without a root view
                                        // nothing is posted.
                                        root.postDelayed(new Runnable() {
                                            public void run() {
                                                ((InputMethodManager) currentView.getDelegateFragment()
                                                        .getActivity()
                                                        .getSystemService(
                                                                "input_method"))
                                                        .toggleSoftInput(
                                                                0,
                                                                InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                        }, 100);
                                    }
                                }
                            });
                    remarkDialog
                            .setOnDialogClickListener(new DialogClickListener() {

                                @Override
                                public void onPositiveClick() {
                                    String value = remarkDialog.getInputText();
                                    // Without a network nothing is traced or saved. With one, an
                                    // empty input is traced as an empty confirm and a non-empty
                                    // input as a confirm. Only a non-empty value is sent to
                                    // FriendRemarkHelper for the followed user's id.
                                    if (MusicStoreUtils.checkNetwork(
                                            KGCommonApplication.getContext())){

                                        if(TextUtils.isEmpty(value)){
                                            BackgroundServiceUtil.trace(
                                                    new EasyTraceTask(
                                                            KGCommonApplication.getContext(),
                                                            EasyTraceEvent.CONTACT_REMARK_EMPTY_CONFIRM));
                                        } else {
                                            BackgroundServiceUtil.trace(
                                                    new EasyTraceTask(
                                                            KGCommonApplication.getContext(),
                                                            EasyTraceEvent.CONTACT_REMARK_CONFIRM));
                                        }

                                        if (value != null
                                                && !value.isEmpty()) {
                                            FriendRemarkHelper
                                                    .updateRemark(
                                                            currentView.getDelegateFragment(),
                                                            user.getKgId(),
                                                            value);
                                        }
                                    }
                                }

                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onOptionClick(
                                        DialogOption arg0) {
                                }
                            });
                    remarkDialog.show();
                }
            }
        });


	}

	@Override
	protected void onFollowFinished(int success) {
		// Passes the count from the base class straight to the view.
		currentView.onFollowAllSuccess(success);
	}


    /**
     * The flag set here is the value shouldLoadFromServer returns.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected boolean shouldLoadFromServer() {
        return enabled;
    }

	/**
	 * 取得所有的好友
	 *
	 */
	public List<ContactRegisterUserEntity> getFriendList() {
		return friendList;
	}

    @Override
	public void loadFollowStatus(final List<LocalContactEntity> localContactCb) {
        // A null list makes the io step throw; the exception goes to the error callback, which
        // hides loading.
        Subscription subscription = Observable.just((Object) localContactCb)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return buildRecommendConfig((List) o);
                    }

                    public MsgFilterConfig buildRecommendConfig(List<LocalContactEntity> localContactEntities) {
                        List<ContactRegisterUserEntity> valueDynamicList = new ArrayList<ContactRegisterUserEntity>();
                        // Only contacts with a registered user are passed on. An empty input still
                        // makes the recommend request, with an empty list.
                        for (LocalContactEntity contactEntity : localContactEntities) {
                            if (contactEntity.getKgUser() != null) {
                                valueDynamicList.add(contactEntity.getKgUser());
                            }
                        }
						// The friend list for the current user id is queried once and kept while
						// it is non-empty.
						if (friendList == null || friendList.isEmpty()) {
							friendList = ContactRegisterUserDao.queryByUserId(UserPrefs.getValidUserId());
						}
                        return new RecommendUserList(1).requestRecommendList(valueDynamicList, 0);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void handleRecommendConfig(MsgFilterConfig config) {
                        // A null config changes nothing on screen. When more results remain, the
                        // view shows a toast and hides loading instead of updating; otherwise it
                        // receives the config.
                        if (config != null) {
                            if(config.hasMore()){
                                currentView.showToast(KGApplication.getContext().getString(R.string.ccf));
                                currentView.hideLoading();
                            }else{
                                currentView.updateRecFriendInfo(
                                        config);
                            }
                        }
                    }

                    @Override
                    public void call(Object o) {
                        handleRecommendConfig((MsgFilterConfig) o);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // Any error in the chain only hides loading; no retry is made.
                    public void handleError(Throwable value) {
                        currentView.hideLoading();
                    }
                });
        subscriptions.add(subscription);
	}

	@Override
	public void showData() {
        Subscription subscription = Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1(){
                    @Override
                    public Object call(Object obj) {
                        return loadLocalContacts(obj);
                    }

                    // This step shows init loading from the io thread and returns null, so
                    // showContacts on the main thread always receives null.
                    public List<LocalContactEntity> loadLocalContacts(Object obj) {
                        currentView.showInitLoading();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void showContacts(List<LocalContactEntity> data) {
                        currentView.showContacts(data);
                    }

                    @Override
                    public void call(Object data) {
                        showContacts((List<LocalContactEntity>) data);
                    }
                });
        subscriptions.add(subscription);
	}


	@Override
	public void onError(Throwable e) {
		// Shows loading again and re-runs loadFollowStatus with an empty list, so a recommendation
		// request is still made after the error.
		currentView.showLoading();
		loadFollowStatus(new ArrayList<LocalContactEntity>());
	}

	/**
	 * The view may be gone, so removal is skipped when currentView is null.
	 */
	void removeItem(int position){
		if(currentView != null){
			currentView.deleteItem(position);
		}
	}
}
