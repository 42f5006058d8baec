/*
 * Holds one friend-recommendation entry: user, tag, counts, texts, priority, link and a follow
 * status of 0 or 1. A static helper supplies the follow-button label, taken from ConfigManager on
 * first use and cached for later calls.
 */
package com.zaltatro.common.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

public class RecommendFriendInfo {
	private long uid;

	private int type;
	private String tag;
	private long time;

	private int count;
	private String message;

	private String content;

	private String title;
	private String subtitle;

	private int priority;

	
	//0:未关注 1：已关注
	private int status;

	
	private String link;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
	
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Maps true to 1 (followed) and false to 0.
	 */
	public void setStatusFlag(boolean flag){
		if(flag){
			setStatus(1);
		}else{
			setStatus(0);
		}
	}
	
	

	/**
	 * @return 已关注
	 */
	public boolean isActive() {
		// Any positive status counts as followed, not only 1.
		return getStatus() > 0;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	public String getLink() {
		return link;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

    /**
     * Static cache shared by all instances, filled on the first call to getFollowText2.
     */
    private static String followText;

    public static String getFollowText2(int type) {
        // A null config value leaves the cache null, so the lookup repeats on the next call; an
        // empty string is cached.
        if (followText == null) {
            followText = ConfigManager.getInstance().
                    getString(ConfigKeys.FOLLOW_TEXT);
            if (DebugLog.isDebug) DebugLog.debug("RecommendFriendProtocol", "getFollowText() followText: " + followText);
        }

        // Falls back to "关注" unless type is 1 and the configured text is non-empty, e.g. type 2
        // always gets "关注".
        if (TextUtils.isEmpty(followText) || type != 1)
            return "关注";

        return followText;
    }
}
