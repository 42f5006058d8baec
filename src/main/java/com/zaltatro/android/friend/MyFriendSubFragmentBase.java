/*
 * Base for friend-list tabs hosted inside a parent fragment, handling the per-user menu, follow
 * and unfollow actions, remark caching and keyword highlighting. A follow action flows from a
 * click or a confirmation dialog to FollowUpdateHandler on a work looper, which makes the network
 * call in updateFollowStatus, posts EventBus events and sends the outcome to FollowResultHandler
 * on the main looper for toasts. Navigation, loading indicators, tab switching and contact lookups
 * are forwarded to the ParentCallback found in onViewCreated, with framework defaults or null when
 * there is none. The handlers and the EventBus registration exist only between onViewCreated and
 * onDestroyView, so follow calls must happen in that window.
 */
package com.zaltatro.android.friend;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.android.userCenter.util.StatisticsReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.choice.OptionListDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.android.userCenter.util.StatisticsReporter;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.ActionRecord;
import com.zaltatro.common.userCenter.DisplayUserEntity;
import com.zaltatro.common.userCenter.DynamicItem;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserCenterStatistics;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.fanxing.livehall.bean.MobileFollowRoomIdEvent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class MyFriendSubFragmentBase extends DelegateFragment {
	/**
	 * Message codes: 1 goes to the work-thread handler, while 2 and 3 go to the main-thread
	 * handler.
	 */
	private static final int UPDATE_FOLLOW = 1;
	private static final int UPDATA_FOLLOW_FAILL = 2;
	private static final int UPDATA_FOLLOW_SUCCEED = 3;
	private static final String TAG = MyFriendSubFragmentBase.class.getSimpleName();
	/**
	 * These four labels are the option texts of the per-user menu; showFriendMoreDialog builds its
	 * item arrays from them, so item positions map back to these strings.
	 */
	private final String remarkLabel = "设置备注名";
	private final String chatLabel = "聊天";
	private final String followLabel = "关注";
	private final String unfollowLabel = "取消关注";
	protected boolean refreshing = false;
	protected static final String SHOULD_SKIP_LOAD_STAR_VIP = "load_star_vip";
	public HashMap<Long, RoomUser> mSpecialTalentMap = new HashMap<Long, RoomUser>();
	public HashMap<Long, RoomUser> mLoadedExpertRecMap = new HashMap<Long, RoomUser>();
	public HashSet<String> mExposedSet = new HashSet<String>();
	private MessageDialog deleteDialog;
	/**
	 * Computed once, when the instance is built, by calling the subclass override, and then passed
	 * to ParentCallback calls so the parent can tell tabs apart.
	 */
	protected int fragmentType = getFragmentType();
	/**
	 * Keyed by user id as a decimal string; cacheUserMarks fills it and applyCachedMarks reads it,
	 * so marks from one result can be laid onto a later one.
	 */
	private HashMap<String, CacheEntry> cachedMarks = new HashMap<String, CacheEntry>();
	/**
	 * Implemented by the parent fragment. onViewCreated picks it up only when getParentFragment()
	 * is an instance; otherwise parentCallback stays null and the forwarding methods fall back or
	 * return null.
	 */
	public static interface ParentCallback {
		void startFragment(Class<? extends Fragment> cls, Bundle data);

		void waitForFragmentFirstStart();

		ArrayList<Integer> getFriendSource(int type);

		void showLoading(int type);

		void showRefresh(int type);

		void switchTab(int source, int type);

		void notifyDataChanged();

		List<ContactRegisterUserEntity> getRegisteredContacts();
	}

	protected ParentCallback parentCallback;
	public View.OnClickListener menuClickListener = new View.OnClickListener() {
		// The view tag decides the data source. A RoomUser feeds the dialog from its own fields. A
		// DynamicItem is mapped onto the same parameters: view count in the follow-type slot,
		// owner id as user id, source type as level, title as avatar URL and tag as remark. Any
		// other tag does nothing.
		private void handleMenuClick(View v) {
			if (v != null && v.getTag() != null
					&& v.getTag() instanceof RoomUser) {
				final RoomUser ui = (RoomUser) v.getTag();
				
			    showFriendMoreDialog(v, ui.getNickName(), ui.getFollowStatus(),
						ui.getUserId(), ui.getLevel(),
						ui.getAvatarUrl(), ui.getRemarkName());
				
				// 上报关注来源
				StatisticsReporter.reportSecondary(ui.getUserId(),
						ui.getRoomRole() == 1,
						ui.hasVipPrivilege() ? ui.getVip().getNickName()
								: null, "点击管理菜单", ui.getLevel(),
						ui.getNickName(), String.valueOf(ui.getFansCount()));
			} else if (v != null && v.getTag() != null
					&& v.getTag() instanceof DynamicItem) {
				final DynamicItem di = (DynamicItem) v.getTag();
				showFriendMoreDialog(v, di.getDefaultTitle(), di.getViewCount(),
						di.getOwnerId(), di.getSourceType(),
						di.getTitle(), di.getTag());
				// getUserInfoByUserId returns null in this class, so unless a subclass overrides
				// it the report below takes the null branch with level -1 and fans "0".
				RoomUser userInfo = getUserInfoByUserId(di.getOwnerId());
				// There are three report shapes: a VIP user sends the VIP nickname, a known
				// non-VIP user sends null for it, and an unknown owner sends default values.
				if (userInfo != null && userInfo.hasVipPrivilege()) {
					StatisticsReporter.reportSecondary(di.getOwnerId(),
							userInfo.getRoomRole() == 1,
							userInfo.getVip().getNickName(),
							"点击管理菜单", di.getSourceType(),
							userInfo.getNickName(), String.valueOf(userInfo.getFansCount()));
					
				} else if (userInfo == null) {
					StatisticsReporter.reportSecondary(di.getOwnerId(),
							false, null,
							"点击管理菜单", -1, null, "0");
				} else {
					StatisticsReporter.reportSecondary(di.getOwnerId(),
							userInfo.getRoomRole() == 1, null,
							"点击管理菜单", di.getSourceType(),
							userInfo.getNickName(), String.valueOf(userInfo.getFansCount()));
				}
				
			}
		}

		@Override
		public void onClick(View v) {
			// The collector call is wrapped so that a failure in click tracking cannot stop the
			// menu from opening.
			try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable throwable) {}
			handleMenuClick(v);
		}
	};

	/**
	 * Holds the values that applyCachedMarks restores: primaryFlag carries chat status, remarkName
	 * the remark, starLevel the gender value and statusCode the identity, matching the constructor
	 * arguments in cacheUserMarks.
	 */
	public class CacheEntry{
		public CacheEntry(int primaryFlag,String remarkName, int starLevel,int statusCode) {
			this.primaryFlag =primaryFlag;
			this.remarkName = remarkName;
			this.starLevel =starLevel;
			this.statusCode =statusCode;
		}
		public int primaryFlag;
		public String remarkName;
		public int starLevel;
		private int statusCode;
	}
	/**
	 * Stores only muted or manager users, and an existing entry for the same id is replaced.
	 * Expects a non-null result whose friend list is non-null.
	 */
	public void cacheUserMarks(FriendListResult result) {
		if(cachedMarks !=null) {
			for(RoomUser user :result.getFriends()) {
				if(user.isMuted() || user.isManager()){
					
					cachedMarks.put(String.valueOf(user.getUserId()), new CacheEntry(user.getChatStatus(),user.getRemarkName(), user.getGender(),user.getIdentity()));
				}
			}
		}
	}
	/**
	 * Writes cached values back onto matching users in both the main list and the other-friends
	 * list; users without an entry keep their fields. Example: if user 42 was cached with remark
	 * "A", a fresh result containing 42 gets remark "A" plus the cached chat status, gender and
	 * identity.
	 */
	public void applyCachedMarks(FriendListResult result) {
		if(cachedMarks !=null && result !=null) {
			for(RoomUser user :result.getFriends()) {	
				if(cachedMarks.containsKey(String.valueOf(user.getUserId()))) {
					CacheEntry remark =	 cachedMarks.get(String.valueOf(user.getUserId()));
					user.setChatStatus(remark.primaryFlag);
					user.setRemarkName(remark.remarkName);
					user.setGender(remark.starLevel);
					user.setIdentity(remark.statusCode);
				}
			}
			// The other-friends list may be null, so it is checked before the loop; the main list
			// is iterated without a check.
			List<RoomUser> tempList = result.getOtherFriends();
			if (tempList != null) {
				for(RoomUser user :tempList) {	
					if(cachedMarks.containsKey(String.valueOf(user.getUserId()))) {
						CacheEntry remark =	cachedMarks.get(String.valueOf(user.getUserId()));
						user.setChatStatus(remark.primaryFlag);
						user.setRemarkName(remark.remarkName);
						user.setGender(remark.starLevel);
						user.setIdentity(remark.statusCode);
					}
				}
			}
		}
	}
	private FollowResultHandler followResultHandler;
	/**
	 * Runs on the main looper and turns background follow results into UI. A failure message
	 * carries the error code in arg1 and the pre-change type in arg2; a success carries the new
	 * relation in arg1 and the user id in obj. The owner is held weakly so a queued message does
	 * not keep a destroyed fragment reachable.
	 */
	private static class FollowResultHandler extends SafeHandler {

		private WeakReference<MyFriendSubFragmentBase> ownerRef;

		public FollowResultHandler(Looper looper, MyFriendSubFragmentBase owner) {
			super(looper);
			ownerRef = new WeakReference<MyFriendSubFragmentBase>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_FOLLOW_FAILL:
				if (ownerRef != null && ownerRef.get() != null) {
					ownerRef.get().showFollowError(msg.arg1, msg.arg2);
				}
				break;
			case UPDATA_FOLLOW_SUCCEED:
				if (ownerRef != null && ownerRef.get() != null) {
					ownerRef.get().updataFollowSucceed((Long) msg.obj,
							msg.arg1);
				}
				break;
			default:
				break;
			}
		}
	}

	private FollowUpdateHandler followUpdateHandler;
	private InstructionHandler instructionHandler;
	
	/**
	 * Runs on the looper from getWorkLooper(), so the blocking network calls in updateFollowStatus
	 * stay off the main thread. It unpacks a FriendActionState into updateFollowStatus(userId,
	 * retryCount, resultCode, actionType), which become id, type, rel and num there.
	 */
	private static class FollowUpdateHandler extends SafeHandler {

		private WeakReference<MyFriendSubFragmentBase> ownerRef;

		public FollowUpdateHandler(Looper looper, MyFriendSubFragmentBase owner) {
			super(looper);
			ownerRef = new WeakReference<MyFriendSubFragmentBase>(owner);

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_FOLLOW:
				if (ownerRef != null && ownerRef.get() != null && msg.obj!=null && msg.obj instanceof FriendActionState) {
					FriendActionState state = (FriendActionState) msg.obj;
					ownerRef.get().updateFollowStatus(state.getUserId(),state.getRetryCount(), state.getResultCode(), state.getActionType());
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Dispatches only instruction code 1, to onInstruction; other codes are ignored.
	 */
	private static class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler{

        private WeakReference<MyFriendSubFragmentBase> ownerRef;
        public InstructionHandler(String name, MyFriendSubFragmentBase owner) {
            super(name);
            ownerRef = new WeakReference<MyFriendSubFragmentBase>(owner);
        }

        @Override
        public void handleInstruction(Instruction ins) {
            if(ins.what==1){
                if(ownerRef!=null&&ownerRef.get()!=null){
                    ownerRef.get().onInstruction((InstructionData) ins.obj);
                }
            }
        }
    }
	
	/**
	 * Drops any still-pending instruction 1 before queueing the new one, so when several arrive
	 * quickly only the latest data is handled. Requires needsInstructionQueue() to return true,
	 * since onViewCreated creates the handler only then.
	 */
	protected void postInstruction(InstructionData data){
        instructionHandler.removeInstructions(1);
        instructionHandler.obtainInstruction(1, data).send();
    }
	
	protected void onInstruction(InstructionData data){}
	
	/**
	 * Subclasses return true to have onViewCreated create the instruction handler.
	 */
	protected boolean needsInstructionQueue(){
        return false;
    }
	
	/**
	 * Without network nothing happens. Otherwise the progress dialog stays up until a result
	 * message reaches the main handler, and markStart here pairs with markEnd in
	 * updateFollowStatus.
	 */
	protected void onFollowClick(FriendActionState state) {
		StatisticsEvent statistics = new StatisticsEvent(getContext(),EasyTraceEvent.FRIEND_FOLLOW_CLICK);
		statistics.setSvar1("全网");
		com.zaltatro.common.statistics.report.StatisticsReporter.send(statistics);
		if (MusicStoreUtils.checkNetwork(getContext())) {
			showProgressDialog();
			// The retry count is read as the type argument of updateFollowStatus; 2 is neither 1
			// nor 3, so that method takes the follow branch.
			state.setRetryCount(2);

			UserCenterStatistics.markStart("42124");
			followUpdateHandler.obtainMessage(UPDATE_FOLLOW, state).sendToTarget();
		}
	}

	protected void onUnfollowClick(FriendActionState state) {
		if (MusicStoreUtils.checkNetwork(getContext())) {
			showProgressDialog();
			// The result code becomes the rel argument. The type comes from whatever retry count
			// the state already carries, and a value of 1 or 3 there selects the unfollow branch.
			state.setResultCode(0);
			UserCenterStatistics.markStart("42124");
			followUpdateHandler.obtainMessage(UPDATE_FOLLOW, state)
					.sendToTarget();
		}
	}

	/**
	 * Any dialog still showing is dismissed first, so only one confirmation is on screen. The
	 * positive button runs onUnfollowClick with the same state, and the other buttons do nothing.
	 */
	protected void showDeleteFollowDailog(final FriendActionState state) {
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
		deleteDialog = new MessageDialog(getContext());
		deleteDialog.setTitleVisible(false);
		deleteDialog.setMessage("确定对ta取消关注？");
		deleteDialog.setOnDialogClickListener(new DialogClickListener() {

			@Override
			public void onPositiveClick() {
				onUnfollowClick(state);
			}

			@Override
			public void onNegativeClick() {

			}

			@Override
			public void onOptionClick(DialogOption dialogOption) {

			}
		});
		deleteDialog.show();
	}

	/**
	 * The UI steps run only while the current fragment is alive. Type 1 or 3 means a follow just
	 * succeeded and 0 or 2 an unfollow, matching the values updateFollowStatus sets; other values
	 * post the events but show no toast.
	 */
	private void updataFollowSucceed(long id, int type) {
		AbsFrameworkFragment fragment = getCurrentFragment();
		if (fragment != null && fragment.isAlive()) {
			dismissProgressDialog();
			EventBus.getDefault().post(
					new ActionRecord(getFragmentType(),
							id, type));
			EventBus.getDefault().post(new MobileFollowRoomIdEvent(0, 0L));
			if (type == 1 || type == 3) {
				showToast("关注成功", R.drawable.dp0);
			} else if (type == 0 || type == 2) {
				showToast("取消关注成功", R.drawable.dp0);
			}
		}
	}

	/**
	 * Runs on the work thread and blocks on the network. Trace for a follow with type 2:
	 * follow(rel, id) succeeds with follow state 1, so FriendPageRange(0, 0, 1) is posted and type
	 * becomes 3. Then IdCountPair(id, 2, 3) is posted, the stranger relation is stored as 3 and
	 * result is 2. The success message carries 3 to updataFollowSucceed.
	 */
	private void updateFollowStatus(long id, int type, int rel, int num) {
		int result = 1;// 2表示关注成功，0表示失败
		FollowResult2 data = null;
		// type 为 1 或 3 时取消关注，否则关注；成功后 type 变为新的关系值
		if (type != 1 && type != 3) {
			data = new UserFollowManager().follow(rel, id);
			if (data != null && data.isSuccess()) {
				if (data.getFollowState() == 1) {
					EventBus.getDefault().post(new FriendPageRange(0, 0, 1));
					type = 3;
				} else {
					type = 1;
				}
				EventBus.getDefault().post(new IdCountPair(id, 2, type));
				RelationshipEntity entity = new RelationshipEntity();
				entity.userId = id;
				entity.relation = type;
				StrangerMsgHelper.addStranger(entity);
				EventBus.getDefault().post(new UnreadEvent(true));
				result = 2;
			} else {
				result = 0;
			}

		} else {
			// In the unfollow path, type 1 becomes 0 and type 3 becomes 2, and only the second
			// also posts FriendPageRange with -1. On success, result stays 1 here rather than 2.
			data = new UserRelationFetcher().fetchUserRelation(
					0, id);
			if (data != null && data.isSuccess()) {
				if (type == 1) {
					type = 0;
				} else {
					EventBus.getDefault().post(new FriendPageRange(0, 0, -1));
					type = 2;
				}
				EventBus.getDefault().post(new IdCountPair(id, 1, type));
				RelationshipEntity entity = new RelationshipEntity();
				entity.userId = id;
				entity.relation = type;
				StrangerMsgHelper.addStranger(entity);
				EventBus.getDefault().post(new UnreadEvent(true));
			} else {
				result = 0;
			}
		}
		UserCenterStatistics.markEnd("42124",
				data);
		// The field is copied to a local because onDestroyView can null it. A null handler means
		// the view is gone, so only the follow events are posted and the parent is not notified.
		FollowResultHandler handler = followResultHandler;
		if (handler == null) {
			UserInfoUtils.postFollowEvents(result, num, id);
			return;
		}
		// A success message carries the new type, and a failure message carries the server error
		// code and the type before the change. When data is null, neither message is sent.
		if (data != null && data.isSuccess()) {
			handler.obtainMessage(UPDATA_FOLLOW_SUCCEED, type, 0,id)
					.sendToTarget();
		} else if (data != null) {
			handler.obtainMessage(UPDATA_FOLLOW_FAILL, data.getErrorCode(),
					type).sendToTarget();
		}
		// Follow events go out whether or not the call succeeded, with result 2, 1 or 0 and num
		// taken from the state's action type.
		UserInfoUtils.postFollowEvents(result, num, id);
		if (parentCallback != null) {
			parentCallback.notifyDataChanged();
		}
	}

	/**
	 * Here type is the value before the change, so 1 or 3 means an unfollow attempt. Each known
	 * follow error code maps to its own message (for example 31703 shows the following-limit
	 * text), and any other code gets a generic failure text. Code 20001 shows the busy-network
	 * text on both paths.
	 */
	private void showFollowError(int errorCode, int type) {
		AbsFrameworkFragment fragment = getCurrentFragment();
		if (fragment != null && fragment.isAlive()) {
			dismissProgressDialog();
			if (type != 1 && type != 3) {
				if (errorCode == 31701) {
					showToast("由于对方设置，你无法对ta进行关注", R.drawable.doy);
				} else if (errorCode == 31704) {
					showToast("你已经拉黑ta了，无法再关注", R.drawable.doy);
				} else if (errorCode == 31703) {
					showToast("你关注的用户数已超过上限", R.drawable.doy);
				} else if (errorCode == 31712) {
					showToast("对方的粉丝数已超过上限", R.drawable.doy);
				} else if (errorCode == 20001) {
					showToast("网络繁忙, 请重试", R.drawable.doy);
				} else if (errorCode == 31702){
					showToast("你已经关注ta了", R.drawable.doy);
				}  else {
					showToast("关注失败", R.drawable.doy);
				}
			} else {
				if (errorCode == 20001) {
					showToast("网络繁忙, 请重试", R.drawable.doy);
				} else {
					showToast("取消关注失败", R.drawable.doy);
				}
			}
		}
	}

	protected void showToast(String text, int iconRes) {
		CustomToast.showCustomIconToast(getContext(), iconRes, text, 0).show();
	}

	/**
	 * The menu content depends on followType and id. With followType >= 0 and id > 0 the items are
	 * remark, chat and unfollow; with followType >= 0 and id <= 0 there is only unfollow; with
	 * followType < 0 the items are chat and follow.
	 */
	private void showFriendMoreDialog(final View anchor, final String name,
			final int followType, final long id, final int type,
			final String headUrl, final String remarkName) {
		final OptionListDialog dlg = new OptionListDialog(getActivity());
		dlg.setTitleText(name);
		dlg.setTitleVisible(true);
		if (followType >= 0) {
			String[] options;
			if (id > 0) {
                options = new String[] { remarkLabel, chatLabel, unfollowLabel };
            } else {
                options = new String[] { unfollowLabel };
            }
			dlg.setItems(options);
		} else {
			String[] options = new String[] { chatLabel, followLabel };
			dlg.setItems(options);
		}
		dlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private void handleItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				dlg.dismiss();
				// Positions map back to those arrays. For followType >= 0, position 0 opens the
				// remark page, 1 starts a chat and 2 calls onMoreMenuShown; for followType < 0,
				// position 0 chats and 1 calls onMoreMenuShown. With id <= 0 every item calls
				// onMoreMenuShown.
				if (id > 0) {
					if (followType >= 0 && position == 0) {
						//当位置在第一行，即为备注名
						FriendRemarkHelper.openRemarkFragment(MyFriendSubFragmentBase.this, id,remarkName,name);
						BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.FRIEND_REMARK_CLICK));
					} else if (followType >= 0 && position == 1 || (followType < 0 && position == 0)) {
						//聊天
						startChatFragment(id,type,headUrl,name);
					} else if (followType >= 0 && position == 2 || (followType < 0 && position == 1)) {
						onMoreMenuShown(anchor);
					}
				} else if (id <= 0) {
					onMoreMenuShown(anchor);
				}
			}

			@Override
			public void onItemClick(AdapterView parent, final View view, final int position, final long rowId) {
                // Tracking failures are swallowed so they cannot block item handling.
                try {
                    DataCollector.getInstance().onItemClick(parent, view, position, rowId);
                } catch (Throwable throwable) {
                }

                handleItemClick(parent, view, position, rowId);
		    }
		});
		dlg.show();
	}

	/**
	 * An empty hook. The follow and unfollow menu items reach only this method, so a subclass must
	 * override it to act on them.
	 */
	public void onMoreMenuShown(View anchor) {
	}

	/**
	 * Passes the own avatar path, target id, type, avatar URL and nickname to the chat page under
	 * "chat_depend_info". The chat class is looked up by name at run time; if it is not found, the
	 * stack is logged and no page opens.
	 */
	public void startChatFragment(long userId,int type,String headUrl,String name){
		Bundle data = new Bundle();
		MsgChatDependInfo dependInfo = new MsgChatDependInfo(PreferenceManager2.getInstance().getAvatarPath(), userId,type);
		dependInfo.targetAvatarUrl = headUrl;
		dependInfo.targetNickName = name;
		data.putSerializable("chat_depend_info", dependInfo);
        data.putString("source_page", "个人空间/好友列表/私聊");
        try {
			Class cls = Class.forName("com.zaltatro.android.app.msgchat.ChatFragment");
			FragmentLauncher.start(cls, data);
        } catch (ClassNotFoundException e) {
			DebugLog.printStack(e);
		}
	}

	public abstract void refreshTab(int source, int type, boolean force);

	public abstract int getCount();

	public abstract int getFragmentType();

	public abstract void loadData();

	public abstract void updateData(boolean res, long id);

	public abstract ArrayList<Integer> getAllSource();

	public abstract ListView getListView();

	public abstract int getSelectedCount();

	public void onResumeRefresh() {

	}

	public void onParentRefresh() {

	}

	public void onSelectedChanged(boolean selected) {

	}

	/*
	 * 刷新皮肤
	 */
	public void refreshSkin() {
		onSkinAllChanged();
	}

	/**
	 * Order matters: the handlers must exist before any follow click posts to followUpdateHandler,
	 * and the instruction handler is created only when needsInstructionQueue() asks for it. Errors
	 * from EventBus registration are ignored.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment fragment = getParentFragment();
		if (fragment instanceof ParentCallback) {
			parentCallback = (ParentCallback) fragment;
		}
		try{
			EventBus.getDefault().register(this);	
		}catch(Exception e){
			
		}
		followUpdateHandler = new FollowUpdateHandler(getWorkLooper(), this);
		followResultHandler = new FollowResultHandler(Looper.getMainLooper(),
				this);
		if(needsInstructionQueue()) {
            instructionHandler = new InstructionHandler(MyFriendSubFragmentBase.class.getSimpleName(), this);
        }
	}

	/**
	 * Clears queued messages on both handlers and quits the work looper, so a pending follow
	 * request does not run after the view is gone. followResultHandler becomes null, and
	 * updateFollowStatus checks that before posting results.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (followResultHandler != null) {
			followResultHandler.removeCallbacksAndMessages(null);
			followResultHandler = null;
		}
		if (followUpdateHandler != null) {
			followUpdateHandler.removeCallbacksAndMessages(null);
			if (followUpdateHandler.getLooper() != null) {
				followUpdateHandler.getLooper().quit();
			}
			followUpdateHandler = null;
		}
		if(instructionHandler!=null) {
            instructionHandler.removeCallbacksAndInstructions(null);
        }
		try{
			EventBus.getDefault().unregister(this);		
		}catch(Exception e){
			
		}
		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
	}

	/**
	 * Navigation goes through the parent when one is attached, so the parent decides how the page
	 * opens; otherwise the framework default is used.
	 */
	@Override
	public void startFragment(Class cls, Bundle data) {
		if (parentCallback != null) {
			parentCallback.startFragment(cls, data);
		} else {
			super.startFragment(cls,data);
		}
	}

	@Override
	public void waitForFragmentFirstStart() {
		if (parentCallback != null) {
			parentCallback.waitForFragmentFirstStart();
		} else {
			super.waitForFragmentFirstStart();
		}
	}

	protected void onPageShow() {
		// 空实现
	}

	/**
	 * Returns null when no parent is attached, so callers must handle null.
	 */
	public ArrayList<Integer> getFriendSouce() {
		if (parentCallback != null) {
			return parentCallback.getFriendSource(fragmentType);
		}
		return null;
	}

	public void showLoading() {
		if (parentCallback != null) {
			parentCallback.showLoading(fragmentType);
		}

	}

	public void showRefresh() {
		if (parentCallback != null) {
			parentCallback.showRefresh(fragmentType);
		}
	}

	public List<ContactRegisterUserEntity> getRegisteredContactList() {
		if (parentCallback != null) {
			return parentCallback.getRegisteredContacts();
		}
		return null;
	}

	/**
	 * The parent receives this tab's fragmentType, not the type argument.
	 */
	public void switchToTab(int source, int type) {
		if (parentCallback != null) {
			parentCallback.switchTab(source, fragmentType);
		}
	}

	/*
	 * 将好友名称拆分为两部分
	 */
	public void splitNameParts(ArrayList<RoomUser> friends, boolean splitHalf) {

		// A null or empty list returns at once. Only users with a non-empty remark name get a
		// prefix and suffix, and the code relies on SongNameSplitter.split returning at least two
		// entries.
		if (CollectionUtils.isEmpty(friends)) {
            return;
        }

		for (RoomUser friendInfo : friends) {
			if (!TextUtils.isEmpty(friendInfo.getRemarkName())) {
				String[] nameParts = SongNameSplitter.split(friendInfo.getRemarkName());
				friendInfo.setPrefix(nameParts[0]);
				friendInfo.setSuffix(nameParts[1]);
			}
		}
	}

	/*
	 * 高亮显示关键词，标题与副标题都未命中时返回 null
	 */
	public DisplayUserEntity highlightKeyword(DisplayUserEntity f,
			CharSequence key) {

		// Three match tiers are tried in order, each a case-sensitive contains check. Tier one
		// checks the title and brief directly; tier two checks the hint for the title and the
		// suffix for the brief; tier three checks the default subtitle for the title and the
		// prefix for the brief. A title with no text returns null before any tier runs.
		int titleColorID = SkinManager2.getInstance().getColor(
				SkinColorType.HEADLINE_TEXT);

		String title = f.getDefaultTitle();
		String lRchars = f.getDefaultSubtitle();
		String lLchars = f.getDefaultHint();
		String subTitle = f.getBrief();
		String li = f.getPrefix();
		String se = f.getSuffix();

		if (TextUtils.isEmpty(title)) {
            return null;
        }

		SpannableString highlightedTitle = new SpannableString(title);
		ForegroundColorSpan highLight = new ForegroundColorSpan(titleColorID);

		SpannableString highlightedSubtitle = null;
		if (!TextUtils.isEmpty(subTitle)) {
			highlightedSubtitle = new SpannableString(subTitle);
		}

		if ((title != null && title.contains(key))
				|| (!TextUtils.isEmpty(subTitle) && subTitle.contains(key))) {

			boolean isHighlightTitle = false;
			boolean isHighlightSubtitle = false;

			// Only the first occurrence gets the colour span. Example: title "Alice" with key "li"
			// gives start 1 and a span from 1 to 3, and that styled title is bound on the entity.
			int start = title.indexOf(key.toString());
			if (start > -1) {
				highlightedTitle.setSpan(highLight, start,
						start + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				f.bindStyledText(highlightedTitle);

				isHighlightTitle = true;
			}

			if (highlightedSubtitle != null && !TextUtils.isEmpty(subTitle)) {
				start = subTitle.indexOf(key.toString());

				if (start > -1) {
					highlightedSubtitle.setSpan(highLight, start,
							start + key.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					f.setStyledText(highlightedSubtitle);

					isHighlightSubtitle = true;
				}
			}

			// The side with no match has its styled text cleared so an old highlight is not shown;
			// when both sides matched, both stay set. Tier one always ends by returning f.
			if (isHighlightTitle && !isHighlightSubtitle) {
				f.setStyledText(null);
			} else if (!isHighlightTitle && isHighlightSubtitle) {
				f.bindStyledText(null);
			}
		} else if ((!TextUtils.isEmpty(lLchars) && lLchars.contains(key))
				|| (!TextUtils.isEmpty(se) && se.contains(key))) {
			boolean isHighlightTitle = false;
			boolean isHighlightSubtitle = false;

			// buildHighlight gets the title, key and hint with true here, and the default subtitle
			// with false in the next tier. The entity is returned only if at least one side was
			// highlighted; otherwise the result is null.
			if (!TextUtils.isEmpty(lLchars) && lLchars.contains(key)) {
				highlightedTitle = LocalMusicHelper.buildHighlight(
						title, key.toString(), lLchars, true);
				f.bindStyledText(highlightedTitle);

				isHighlightTitle = true;
			}

			if (highlightedSubtitle != null && !TextUtils.isEmpty(subTitle)) {
				if (!TextUtils.isEmpty(se) && se.contains(key)) {
					highlightedSubtitle = LocalMusicHelper.buildHighlight(
							subTitle, key.toString(), se, true);
					f.setStyledText(highlightedSubtitle);

					isHighlightSubtitle = true;
				}
			}

			if (isHighlightTitle && !isHighlightSubtitle) {
				f.setStyledText(null);
			} else if (!isHighlightTitle && isHighlightSubtitle) {
				f.bindStyledText(null);
			}
			if (isHighlightTitle && highlightedTitle != null) {
				return f;
			}
			if (isHighlightSubtitle && highlightedSubtitle != null) {
				return f;
			}
			return null;
		} else if ((!TextUtils.isEmpty(lRchars) && lRchars.contains(key))
				|| (!TextUtils.isEmpty(li) && li.contains(key))) {
			boolean isHighlightTitle = false;
			boolean isHighlightSubtitle = false;

			if (!TextUtils.isEmpty(lRchars) && lRchars.contains(key)) {
				highlightedTitle = LocalMusicHelper.buildHighlight(
						title, key.toString(), lRchars, false);
				f.bindStyledText(highlightedTitle);

				isHighlightTitle = true;
			}

			if (highlightedSubtitle != null && !TextUtils.isEmpty(subTitle)) {
				if (!TextUtils.isEmpty(li) && li.contains(key)) {
					highlightedSubtitle = LocalMusicHelper.buildHighlight(
							subTitle, key.toString(), li, false);
					f.setStyledText(highlightedSubtitle);

					isHighlightSubtitle = true;
				}
			}

			if (isHighlightTitle && !isHighlightSubtitle) {
				f.setStyledText(null);
			} else if (!isHighlightTitle && isHighlightSubtitle) {
				f.bindStyledText(null);
			}
			if (isHighlightTitle && highlightedTitle != null) {
				return f;
			}
			if (isHighlightSubtitle && highlightedSubtitle != null) {
				return f;
			}
			return null;
		} else {
			return null;
		}

		return f;
	}

	/*
	 * 等待对应操作标记的数据库插入完成，最多等待20秒
	 */
	public void awaitDbInsert(HashMap<Integer, CountDownLatch> eventMap,
			int operationMark) {
		// Blocks the calling thread for up to 20 seconds on the latch stored for operationMark. A
		// null map, a missing key or a null latch returns at once. A timeout ends the wait
		// silently, and an interrupt is logged before returning.
		if(eventMap == null) {
            return;
        }

		if (eventMap.containsKey(operationMark)) {
			if (DebugLog.isDebug) {
                DebugLog.log(TAG, "waiting db insert..." + "operation mark is "
                        + operationMark);
            }
			CountDownLatch countLatch = eventMap.get(operationMark);
			if (countLatch != null) {
				try {
					countLatch.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					DebugLog.printStack(e);
				}
			}
			if (DebugLog.isDebug) {
                DebugLog.log(TAG, "db insert finish," + "operation mark is"
                        + operationMark);
            }
		}
	}

	/**
	 * The default lookup has no data; menuClickListener falls back to default report values when
	 * this returns null.
	 */
	protected RoomUser getUserInfoByUserId(long userId) {
		return null;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/**
	 * @param lastLoginTimeStamp 本地记录的登录时间戳
	 * @return 距今的分钟数
	 */
	public int getLocalLastLoginTimeInterval(long lastLoginTimeStamp) {
		DebugLog.log("FollowProtocol",
				"" + (int) ((System.currentTimeMillis() - lastLoginTimeStamp) / (1000 * 60)));
		// Whole minutes since the timestamp, truncated by integer division: a difference of 150000
		// ms gives 2. A timestamp in the future gives a negative result.
		return (int) ((System.currentTimeMillis() - lastLoginTimeStamp) / (1000 * 60));
	}
}
