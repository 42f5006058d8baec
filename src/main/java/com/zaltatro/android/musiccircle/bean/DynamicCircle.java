/*
 * Serializable data holder for one circle: title, cover, follow state and count, latest feed text,
 * several URLs, and attached share-permission and activity objects. Every setter returns this so
 * calls can be chained. transferDataTo copies this object's state into another instance by
 * reflecting over the fields declared here. It falls back to chained setter calls when no fields
 * are found or a field cannot be accessed.
 */
package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class DynamicCircle implements Serializable {
	private long id;
	private String cover;
	private String title;
	private String subTitle;
	private String fansName;// 吧名
	private String lastFeedContent;// 最新鲜事动态
	private String textForNewFeed;// 最新鲜事标题
	private int amoutOfFollowed;// 关注人数
	private String tag;// 频道的热门标签
	/**
	 * This flag and the followed list below are set through two overloads of setFollowed, one
	 * taking a boolean and one taking the list.
	 */
	private boolean isFollowed;
	private boolean isManager;// 当前用户是否是该频道的管理者
	private boolean newFeedExist;// 是否有最新鲜事
	private ArrayList<UserEntity> followed;
	private boolean isFollowingShown = false;
	private String urlForFansDiscussing;// 粉丝说
	private String urlForThatSoCallFansName;

	private DynamicSharePermission dynamicSharePermission = null;

	private DynamicActivityEntity dynamicActivity = null;

	/**
	 * 设置粉丝说URL
	 */
	public DynamicCircle setUrlForFansDiscussing(String urlForFansDiscussing) {
		this.urlForFansDiscussing = urlForFansDiscussing;

		return this;
	}

	/**
	 * 获取粉丝说URL
	 */
	public String getUrlForFansDiscussing() {
		return urlForFansDiscussing;
	}

	/**
	 * 设置用户是否能在当前频道操作权限
	 */
	public DynamicCircle setManager(boolean isManager) {
		this.isManager = isManager;

		return this;
	}

	/**
	 * 设置那啥粉丝名URL
	 * 
	 * @param urlForThatSoCallFansName
	 *            简称：USC真爱粉--UrlForThatSoCallFansName
	 */
	public DynamicCircle setUrlForThatSoCallFansName(String urlForThatSoCallFansName) {
		this.urlForThatSoCallFansName = urlForThatSoCallFansName;

		return this;
	}

	/**
	 * 获取那啥粉丝名URL
	 * 
	 * @return 简称：USC真爱粉--UrlForThatSoCallFansName
	 */
	public String getUrlForThatSoCallFansName() {
		return urlForThatSoCallFansName;
	}

	/**
	 * 设置是否显示关注
	 */
	public DynamicCircle setFollowingShown(boolean isFollowingShown) {
		this.isFollowingShown = isFollowingShown;

		return this;
	}

	/**
	 * 是否显示关注
	 */
	public boolean isFollowingShown() {

		return isFollowingShown;
	}

	/**
	 * 获取用户是否是该频道的管理者
	 */
	public boolean isManager() {
		return isManager;
	}

	/**
	 * Copies by reference: after the call the lists and nested objects are shared between this
	 * object and target. A null target does nothing.
	 */
	public void transferDataTo(DynamicCircle target) {
		if (target == null) {
			return;
		}
		// getDeclaredFields returns only fields declared in DynamicCircle itself, so a subclass's
		// own fields are not copied here and the subclass must copy them.
		Field[] fields = DynamicCircle.class.getDeclaredFields();
		if (fields==null||fields.length<1) {
			//没有取到字段，用旧版本方法拷贝
			transforDataToOldVersion(target);
		}else {
			for (Field field : fields) {
				if (field != null) {
					field.setAccessible(true);
				}
				
				try {
					// If any field fails, every field is copied again through the setters and the
					// loop stops. Fields already copied are simply overwritten with the same
					// values.
					field.set(target, field.get(this));
				} catch (IllegalAccessException e) {
					//字段无法访问，用旧版本方法拷贝
					transforDataToOldVersion(target);
					break;
				}
			}
		}
	}
	
	/*
	 * 旧版本拷贝方法
	 */
	private void transforDataToOldVersion(DynamicCircle target) {
		// Each field has to appear in this chain. A field added to the class but not here is
		// dropped whenever this fallback path runs.
		target.setId(id).setCover(cover).setTitle(title).setSubTitle(subTitle)
		.setFollowed(isFollowed).setFansName(fansName).setAmoutOfFollowed(
				amoutOfFollowed).setLastFeedContent(lastFeedContent)
		.setNewFeedExist(newFeedExist).setTextForNewFeed(textForNewFeed).setTag(tag)
		.setUrlForThatSoCallFansName(urlForThatSoCallFansName)
		.setManager(isManager).setDynamicSharePermission(dynamicSharePermission)
		.setUrlForFansDiscussing(urlForFansDiscussing)
		.setFollowed(followed)
		.setFollowingShown(isFollowingShown)
		.setDynamicActivity(dynamicActivity);
	}

	/**
	 * 设置分享权限
	 */
	public DynamicCircle setDynamicSharePermission(
			DynamicSharePermission dynamicSharePermission) {
		this.dynamicSharePermission = dynamicSharePermission;

		return this;
	}

	/**
	 * 获取分享权限
	 */
	public DynamicSharePermission getDynamicSharePermission() {
		return dynamicSharePermission;
	}

	public DynamicCircle setDynamicActivity(DynamicActivityEntity dynamicActivity) {
		this.dynamicActivity = dynamicActivity;

		return this;
	}

	public DynamicActivityEntity getDynamicActivity() {
		return dynamicActivity;
	}

	public DynamicCircle setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public String getTag() {
		return tag;
	}

	public DynamicCircle setLastFeedContent(String lastFeedContent) {
		this.lastFeedContent = lastFeedContent;
		return this;
	}

	public DynamicCircle setNewFeedExist(boolean newFeedExist) {
		this.newFeedExist = newFeedExist;
		return this;
	}

	public DynamicCircle setTextForNewFeed(String textForNewFeed) {
		this.textForNewFeed = textForNewFeed;
		return this;
	}

	public String getLastFeedContent() {
		return lastFeedContent;
	}

	/**
	 * 是否有新鲜事
	 * @return 是否有新鲜事
	 */
	public boolean isNewFeedExist() {
		return newFeedExist;
	}

	public String getTextForNewFeed() {
		return textForNewFeed;
	}

	public String getFansName() {
		return fansName;
	}

	public DynamicCircle setFansName(String fansName) {
		this.fansName = fansName;
		return this;
	}

	public int getAmoutOfFollowed() {
		return amoutOfFollowed;
	}

	public DynamicCircle setAmoutOfFollowed(int amoutOfFollowed) {
		this.amoutOfFollowed = amoutOfFollowed;
		return this;
	}

	public ArrayList<UserEntity> getFollowed() {
		return followed;
	}

	public DynamicCircle setFollowed(ArrayList<UserEntity> followed) {
		this.followed = followed;
		return this;
	}

	public long getId() {
		return id;
	}

	public String getCover() {
		return cover;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public DynamicCircle setId(long id) {
		this.id = id;
		return this;
	}

	public DynamicCircle setCover(String cover) {
		this.cover = cover;
		return this;
	}

	public DynamicCircle setTitle(String title) {
		this.title = title;
		return this;
	}

	public DynamicCircle setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		return this;
	}

	public DynamicCircle setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
		return this;
	}

}
