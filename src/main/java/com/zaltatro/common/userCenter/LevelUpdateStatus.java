/*
 * Keeps two per-user flags, one for friends and one for follows, in a key-value file in the app's
 * files directory whose name is built from the signed-in user's id. The is* methods read a flag
 * and the mark* methods set it to "1". Nothing here clears a flag, so once marked it stays set for
 * that user.
 */
package com.zaltatro.common.userCenter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;

public class LevelUpdateStatus {
	
	// keys of the locally stored flags
	private static final String FRIEND_LEVEL_UPDATE_STATUS = "friend_level_update_status";
	private static final String FOLLOW_LEVEL_UPDATE_STATUS = "follow_level_update_status";
	
	/**
	 * Names the per-user file, e.g. user id 42 gives friend_and_follow_update_42, so each account
	 * keeps its own flags.
	 */
	private static String getStoreLocal(long userID) {
		return "friend_and_follow_update_" + userID;
	}
	
	/**
	 * Reopens the store and reads the current user id on every call, so after an account switch it
	 * reads the new user's file.
	 */
	private static boolean getUpdateStatus(String key) {
		String hasUpdateLevel = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(), getStoreLocal(UserPrefs.getValidUserId()))).getAsString(key);
		if (DebugLog.isDebug) {
			DebugLog.print("level-log", "hasUpdateLevel:" + hasUpdateLevel + " key:" + key);
		}
		// Only the value "1" counts as set; a missing value or any other text gives false, and
		// equalsIgnoreCase returns false for null.
		return "1".equalsIgnoreCase(hasUpdateLevel);
	}
	
	private static void setUpdateStatus(String key) {
		KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(), getStoreLocal(UserPrefs.getValidUserId()))).put(key, "1");
		if (DebugLog.isDebug) {
			DebugLog.print("level-log", "setUpdateLevelStatus:" + key);
		}
	}
	
	public static boolean isFriendLevelUpdated() {
		return getUpdateStatus(FRIEND_LEVEL_UPDATE_STATUS);
	}
	
	public static void markFriendLevelUpdated() {
		setUpdateStatus(FRIEND_LEVEL_UPDATE_STATUS);
	}
	
	public static boolean isFollowLevelUpdated() {
		return getUpdateStatus(FOLLOW_LEVEL_UPDATE_STATUS);
	}
	
	public static void markFollowLevelUpdated() {
		setUpdateStatus(FOLLOW_LEVEL_UPDATE_STATUS);
	}

}
