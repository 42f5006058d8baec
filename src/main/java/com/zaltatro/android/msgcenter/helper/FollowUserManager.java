/*
 * Keeps an in-memory set of followed user ids for the message center and shows a guide dialog. The
 * set is filled from the local store by loadFollowUsers, or by fetchFollowUsers from the
 * follow-list request, which also writes the fetched list back through MsgCenterManager.
 * addFollowUser and removeFollowUser edit only the set. updateFollowUserData changes only the
 * local store, on BackgroundExecutor. showGuideDialog loads the guide image with Glide and shows
 * one reused GuideDialog while the message center fragment is on top.
 */
package com.zaltatro.android.msgcenter.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.msgcenter.GuideDialog;
import com.zaltatro.android.msgcenter.MessageCenterFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.FollowUsersEntity;
import com.zaltatro.common.msgcenter.entity.MessageEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowUserManager {

	/**
	 * Filled by loadFollowUsers and fetchFollowUsers and read by shouldShowMixesGuide; it is a
	 * plain HashSet that is used both from callers and from BackgroundExecutor runs.
	 */
	private Set<Long> followUserIds = new HashSet<Long>();
	// 是否已开始获取关注列表数据
	private boolean followDataReady;

	// 调用关注列表接口失败
	private boolean fetchFailed;

	/**
	 * Created on the first successful image load from that fragment's activity, then reused for
	 * later shows.
	 */
	private GuideDialog guideDialog;		// 引导弹窗

	/** 是否已调取关注列表接口 */
	public boolean isFollowDataReady(){
		return followDataReady;
	}

	/** 添加关注 */
	public void addFollowUser(long uid){
		followUserIds.add(uid);
	}

	/** 删除关注 */
	public void removeFollowUser(long uid){
		followUserIds.remove(uid);
	}

	/**
	 * 加载信息中心中本地关注数据
	 */
	public void loadFollowUsers() {
		if (DebugLog.isLogEnabled()) {
			DebugLog.log("jwh", "initFollowUsers");
		}
		List<FollowUsersEntity> follows;
		follows = MsgCenterManager.getFollowUsers(UserPrefs.getValidUserId());
		// A null or empty local result changes nothing; ids are only added here, so ids already in
		// the set are kept.
		if (follows != null && follows.size() > 0) {
			fetchFailed = false;
			if (DebugLog.isLogEnabled()) {
				DebugLog.log("jwh", "initFollowUsers size>0");
			}
			for (FollowUsersEntity follow : follows) {
				if (follow != null) {
					followUserIds.add(follow.getUserId());
				}
			}
		}
	}

	/**
	 * 拉取关注数据，没数据就拉取
	 */
	public void checkFollowUsers(){
		// Runs the request on the calling thread, unlike refreshFollowUsers.
		fetchFollowUsers(false);
	}

	/**
	 * 拉取关注数据，刷新
	 */
	public void refreshFollowUsers(){
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override public void run() {
				fetchFollowUsers(true);
			}
		});
	}


	private void fetchFollowUsers(boolean isGetNewestFollowUser) {
		// A forced refresh always passes; otherwise any id in the set ends the call before
		// followDataReady is set. For example, after loadFollowUsers finds three local follows,
		// checkFollowUsers does nothing.
		if (followUserIds.size() > 0 && !isGetNewestFollowUser) {
			return;
		}
		followDataReady = true;
		if (DebugLog.isLogEnabled()) {
			DebugLog.log("jwh", "checkIsInitFollowUserData "
					+ "isGetNewestFollowUser:" + isGetNewestFollowUser);
		}
		FollowListProtocol protocol = new FollowListProtocol();
		FriendListResult result = protocol.getFollowList(0);
		// Only a non-empty user list replaces the set; a null or empty list keeps the previous
		// ids.
		if (result != null && result.getUsers() != null
				&& result.getUsers().size() > 0) {
			ArrayList<RoomUser> users = result.getUsers();
			List<FollowUsersEntity> entities = new ArrayList<FollowUsersEntity>();
			long uid = UserPrefs.getValidUserId();
			// Cleared just before refilling, so ids missing from the server list leave the set.
			followUserIds.clear();
			for (RoomUser follo : users) {
				if (follo != null) {
					followUserIds.add(follo.getUserIdNum());
					FollowUsersEntity entity = new FollowUsersEntity();
					entity.setUserId(follo.getUserIdNum());
					entity.setMyUid(uid);
					entities.add(entity);
				}
			}
			MsgCenterManager.updateFollowUsers(entities,
					UserPrefs.getValidUserId(), false, true);
		}else if(result != null && result.getCode() != 1){
			fetchFailed = true;
		}
	}

	/**
	 * 混聊引导判断，当前始终返回 false
	 */
	public boolean shouldShowMixesGuide(MessageEntity messageEntity){
		if(messageEntity != null && !fetchFailed && messageEntity.tag.startsWith("mixeschat:") &&
				followUserIds != null){
			if(messageEntity.uid > 0 && !followUserIds.contains(messageEntity.uid)
					&& messageEntity.subType != 223){
				int subType = messageEntity.subType;
			}
		}
		return false;
	}
	/**
	 * 同步本地关注数据 1.关注 2.取关
	 */
	public void updateFollowUserData(final long userId, final int action){
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				switch (action){
					case 1:	    //关注
						long myUid = UserPrefs.getValidUserId();
						// The follow is written only when checkFollowFlag is true for the current
						// user; otherwise it is only logged.
						if(MsgCenterManager.checkFollowFlag(myUid)){
							MsgCenterManager.addFollowUser(userId, myUid);
						}else {
							if (DebugLog.isLogEnabled()) {
								DebugLog.log("jwh", "\u65e0\u6570\u636e\u4e0d\u9700\u8981\u66f4\u65b0 myUid:" + myUid);
							}
						}
						break;
					case 2:		//取关
						MsgCenterManager.getFollowStatus(userId, UserPrefs.getValidUserId());
						if (DebugLog.isLogEnabled()) {
							DebugLog.log("jwh", "\u5220\u9664\u6570\u636e\u5904\u7406 uid:" + userId);
						}
						break;
					default:
						break;
				}
			}
		});
	}


	/**
	 * 加载引导图片，仅在消息中心页面显示引导弹窗
	 */
	public void showGuideDialog(final AbsFrameworkFragment fragment){
		if(fragment == null){
			return;
		}
		// Held weakly so the pending Glide callback does not keep the fragment alive.
		final WeakReference<AbsFrameworkFragment> fragmentRef = new WeakReference<>(fragment);
		if(PreferenceManager2.getInstance().isGuideDismissed()){//引导弹框不再显示，直接退出
			return;
		}

		if(guideDialog != null && guideDialog.isShowing()){//弹框在显示
			if (DebugLog.isLogEnabled()) {
				DebugLog.log("jwh", "checkIsShowGuide\u5f39\u7a97\u5df2\u7ecf\u5728\u663e\u793a\u4e86");
			}
			return;
		}
		Glide.with(fragment.getActivity()).load("http://cdn.example/v2/sing_img/guide.png") .asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override public void onLoadFailed(Exception e, Drawable drawable) {

			}

			@Override public void onResourceReady(Bitmap bitmap,
												  GlideAnimation<? super Bitmap> animation) {
				// Each check returns silently, so a dropped fragment, a recycled bitmap, delivery
				// off the main thread or another top fragment means no dialog for this call.
				if(fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()){
					return;
				}
				if(bitmap == null || bitmap.isRecycled()){
					return;
				}
				// 限定在主线程执行
				if (Looper.myLooper() != Looper.getMainLooper()) {
					return;
				}
				if(!(FragmentLauncher.getTopFragment() instanceof MessageCenterFragment)){
					return;
				}
				if(guideDialog == null){
					guideDialog = new GuideDialog(fragmentRef.get().getActivity());
				}
				guideDialog.setImage(bitmap);
				guideDialog.show();
			}
		});
	}
}
