/*
 * Helpers for the signed-in user's profile, logout and follow state. savePersonalInfo and
 * loadPersonalInfo share the "user_personal_info" preference. Saving writes the profile's JSON
 * there; loading reads it back, drops it if it belongs to another user id, and otherwise rebuilds
 * a profile from stored user data. logoutUser empties the same key. updateFollowState adjusts a
 * relation code, postFollowEvents broadcasts the result, and buildLevelIconSpan turns a level into
 * an inline image span.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.widget.BitmapImageSpan;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.userCenter.event.UserFollowChangeEvent;
import com.zaltatro.common.useraccount.event.UserInfoChangedEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UserStatusHelper;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.preferences.provider.PreferenceBundle;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.service.message.MessageUtil;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.utils.UserDataStore;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncDispatcher;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import de.greenrobot.event.EventBus;

public class UserInfoUtils {

	/**
	 * Holds 36 drawable ids in a fixed order, so any index into it must stay within 0 to 35.
	 */
	public static int levelIconResIds[] = {
			R.drawable.cpn, R.drawable.cpo, R.drawable.cpz, R.drawable.cq_, R.drawable.cqg,
			R.drawable.cqh, R.drawable.cqi, R.drawable.cqj, R.drawable.cqk, R.drawable.cql
			, R.drawable.cpp, R.drawable.cpq, R.drawable.cpr, R.drawable.cps, R.drawable.cpt,
			R.drawable.cpu, R.drawable.cpv, R.drawable.cpw, R.drawable.cpx, R.drawable.cpy
			, R.drawable.cq0, R.drawable.cq1, R.drawable.cq2, R.drawable.cq3, R.drawable.cq4,
			R.drawable.cq5, R.drawable.cq6, R.drawable.cq7, R.drawable.cq8, R.drawable.cq9,
			R.drawable.cqa, R.drawable.cqb, R.drawable.cqc, R.drawable.cqd, R.drawable.cqe,R.drawable.cqf
	};

	public static void savePersonalInfo(UserCenterProfile profile) {
		if (DebugLog.enabled) {
			DebugLog.info("UserInfoKugouUtils", "savePersonalInfo");
		}

		// Only a non-null profile with gender 1 is stored. Profiles returned by loadPersonalInfo
		// always carry gender 1, so they pass this check.
		if (profile != null && profile.getGender() == 1) {
			PreferenceBundle bundle=new PreferenceBundle();
			bundle.put("user_personal_info", profile.toJsonString());
			PreferenceManager2.getInstance().save(bundle);
			
			UserInfoCache.save(profile);
			
			UserPrefs.saveUserInfo(profile);
			EventBus.getDefault().post(new UserInfoChangedEvent());
			// Listeners receive the general change event first, then the account entity carrying
			// the nickname.
			EventBus.getDefault().post(new UserAccountEntity(3, profile.getTargetNickName()));
		}
	}
	
	public static UserCenterProfile loadPersonalInfo(){
	    UserCenterProfile profile = UserCenterProfile.fromJson(PreferenceManager2.getInstance().getString("user_personal_info", ""));
	    // A stored profile for a user other than the current valid id is erased and ignored, so a
	    // previous account's data is not returned.
	    if (profile != null && profile.getUserId() != UserPrefs.getValidUserId()) {
	        PreferenceManager2.getInstance().writeString("user_personal_info", "");
	        profile = null;
	    }
	    if (profile == null) {
            // Falls back to saved user data, or to data built on the spot, and copies its id,
            // name, avatar and VIP fields.
            UserData userData = UserDataStore.getUserData();
            if(userData == null){
                userData = UserDataStore.buildUserData();
            }
            if (userData != null) {
                profile = new UserCenterProfile();
                profile.setUserId(userData.getUserId());
                profile.setTargetNickName(userData.getNickname());
                profile.setTargetPic(userData.getAvatarUrl());
                profile.setVipEndTime(userData.getVipEndTime());
                profile.setVipType(userData.getVipType());
                profile.setSvipEndTime(userData.getSvipEndTime());
                profile.setMType(userData.getMusicVipType());
                profile.setMEndTime(userData.getMusicVipEndTime());
                // Counts are set to -1 rather than 0, which keeps them distinct from a real count
                // of zero.
                profile.setFriendNum(-1);
                profile.setFollowedNum(-1);
                profile.setFanNum(-1);
                profile.setKuGroupNum(-1);
                profile.setGender(1);
            }
        } else {
            profile.setGender(1);
        }
	    // Null is returned only when there was no usable stored profile and no user data.
	    // Otherwise the cached y type is applied.
	    if (profile != null)
	        profile.setYType(PreferenceManager2.getInstance().getCachedYType());
	    return profile;
	}


	public static void logoutUser() {
		// Ends the session by cancelling notifications 1000, 1001 and 1004 and resetting
		// login-related preferences. It also erases the stored profile so loadPersonalInfo cannot
		// return it.
		NotificationHelper.getInstance().cancel(1000);
		NotificationHelper.getInstance().cancel(1001);
		NotificationHelper.getInstance().cancel(1004);

		PreferenceManager2.getInstance().setLastUserId(0L);
		PreferenceManager2.getInstance().setLastLoginTime(-1L);
		PreferenceManager2.getInstance().setLastActiveTime(0L);
		PreferenceManager2.getInstance().setLastSyncTime(-1L);

		PreferenceManager2.getInstance().writeString("user_personal_info", "");
		PreferenceManager2.getInstance().setStatusText("0");
		PreferenceManager2.getInstance().setRetryCount(0);
		PreferenceManager2.getInstance().setFailCount(0);
		PreferenceManager2.getInstance().setMode(0);
		NavigationUtils.userLogout();

		PreferenceManager2.getInstance().setSessionToken("");
		// Cookie clearing is wrapped so that any exception from it is ignored and the remaining
		// logout steps still run.
		try {
	        CookieSyncManager.createInstance(KGCommonApplication.getContext());
	        CookieManager manager = CookieManager.getInstance();
            manager.removeAllCookie();
		} catch (Exception e) {
		    
		}
		PreferenceManager2.getInstance().setStatusCode(0);
		DownloadManager2.getInstance().release();

		CloudPlaylistHelper.getInstance().clear();

        BroadcastHelper.send(new Intent("com.zaltatro.android.user_logout")); //发送用户登出的广播

		MessageUtil.stopPush();

		UserStatusHelper.notifyVipOrMusicPkgChanged(0, 0, true);

		CommonStats.getInstance().setFlag(50, false);

		CloudSyncDispatcher.getInstance().stop();

        PrivilegeManager.getInstance().reset();
	}

	public static int updateFollowState(SingerFollowEvent event, int relation, long userId) {
		// Following sets the lowest bit and unfollowing clears it, for codes 0 to 3 only. Follow
		// turns 0 into 1 and 2 into 3; unfollow turns 1 into 0 and 3 into 2. Other codes pass
		// through unchanged.
		if (event.isFocus()) {
			if (relation == 2 || relation == 0) {
				relation++;
			}
		} else {
			if (relation == 3 || relation == 1) {
				relation--;
			}
		}

		// The updated relation is recorded for the user through StrangerMsgHelper before it is
		// returned.
		RelationshipEntity entity = new RelationshipEntity();
		entity.userId = userId;
		entity.relation = relation;
		StrangerMsgHelper.addStranger(entity);
		return relation;
	}

	public static void postFollowEvents(int relation, long singerId, long userId) {
		// Nothing is posted for relation 0 or for a non-positive singer id. The follow flag is
		// relation != 1, so relation 1 posts false and relations 2 or 3 post true.
		if (relation != 0 && singerId > 0) {

			EventBus.getDefault().post(new UserFollowChangeEvent(singerId, userId,
					relation != 1));

			// Besides the follow event, this syncs my-music, asks for refreshed singer bills and
			// requests a user center refresh.
			new MyMusicSyncHelper().sync(0);

			SingerBillsRequest request = new SingerBillsRequest(true);
			request.setSingerId(singerId);
			request.setFollow(relation != 1);
			request.setNeedRefresh(true);
			EventBus.getDefault().post(request);

			//刷新用户中心数据
			UserCenterUpdateEvent event2 = new UserCenterUpdateEvent(true);
			event2.setRefresh(true);
			EventBus.getDefault().post(event2);
		}
	}

	public static SpannableString buildLevelIconSpan(Context context, int level) {
		// Any error while decoding the image or building the span also ends in null.
		try {
			Bitmap bmp = null;
			// Only levels 1 and 0 map to an image. Any other level leaves bmp null, so the method
			// returns null.
			if (level == 1) {
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ci0);
			} else if(level == 0) {
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ci1);
			}

			if (bmp != null && !bmp.isRecycled()) {
				// The image span covers characters 2 to 4, replacing "ic" and keeping the two
				// leading spaces as a gap before the icon.
				SpannableString span = new SpannableString("  ic");
				span.setSpan(new BitmapImageSpan(context, bmp), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				return span;
			}
		} catch (Throwable e) {
		}

		return null;
	}
}
