/*
 * Adds detail-page data to the circle: hottest attenders, part of the managers, pinned top
 * messages, tab titles with a default tab index, and URLs for several actions. transferDataTo runs
 * the parent's reflective copy first. When the target is also this type, it then copies the
 * remaining fields through MusicCircleHelper.copyFieldValues. setIndexDefaultOfTabTitles picks the
 * default tab from tabTitles, so setTabTitles has to be called before it. resetAmountOfFollower
 * adjusts the follower count after the follow flag has been changed.
 */
package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicCircleRelated extends DynamicCircle {
	private boolean isApplying;
	private ArrayList<UserEntity> attendersHottest;
	private String urlForHottestAttenders;
	private String urlForApplyingAdministration;// 申请管理员 url
	private int showAdministrationApplyingButton;// 是否显示申请管理员按钮
	private String urlForManagementPage;// 管理分页 url
	private ArrayList<UserEntity> partOfManagers;
	private ArrayList<TopMsg> topList;

	/**
	 * 当前类型，以及与之对应的默认tab下标
	 */
	private int currentType = 0;
	private ArrayList<TabTitle> tabTitles;
	/**
	 * Position in tabTitles, set only by setIndexDefaultOfTabTitles; it stays 0 until a tab
	 * matches.
	 */
	private int indexDefaultOfTabTitles = 0;

	private String urlForCoverClicking;
	private String urlForManagerClicking;

	/**
	 * Builds a TopMsg from the arguments. Its fields are package-private, so outside this package
	 * this is the way to fill them.
	 */
	public TopMsg createTopMsg(String content, String msgInfo, int showHiddenButton,
			String uniqKey, String code, String childrenId, long tid) {
		TopMsg topMsg = new TopMsg();
		topMsg.content = content;
		topMsg.msgInfo = msgInfo;
		topMsg.showHiddenButton = showHiddenButton;
		topMsg.code = code;
		topMsg.uniqKey = uniqKey;
		topMsg.childrenId = childrenId;
		topMsg.tid = tid;
		return topMsg;
	}

	/**
	 * Non-static inner class, so each TopMsg holds a reference to the DynamicCircleRelated that
	 * created it, and that object is serialized along with it.
	 */
	public class TopMsg implements Serializable {
		String content;// 内容
		String childrenId;// 子栏目ID
		String msgInfo;// 内容说明
		/**
		 * 是否显示隐藏按钮
		 */
		int showHiddenButton;
		/**
		 * 标识，唯一键
		 */
		String uniqKey;
		String code;
		/**
		 * 置顶消息的ID
		 */
		long tid;

		public String getContent() {
			return content;
		}

		public String getMsgInfo() {
			return msgInfo;
		}

		public int getShowHiddenButton() {
			return showHiddenButton;
		}

		public String getUniqKey() {
			return uniqKey;
		}

		public String getCode() {
			return code;
		}

		public String getChildrenId() {
			return childrenId;
		}

		public long getTid() {
			return tid;
		}

	}

	public int getCurrentType() {
		return currentType;
	}

	@Override
	public void transferDataTo(DynamicCircle target) {
		super.transferDataTo(target);
		// The parent copy covers only fields declared in DynamicCircle, so this second copy
		// carries this class's fields. It is skipped when the target is a plain DynamicCircle.
		if (target != null && (target instanceof DynamicCircleRelated)) {
			DynamicCircleRelated targetRelated = (DynamicCircleRelated) target;
	        MusicCircleHelper.copyFieldValues(this, targetRelated);
		}
	}

	public String getUrlForCoverClicking() {
		return urlForCoverClicking;
	}

	public DynamicCircleRelated setUrlForCoverClicking(
			String urlForCoverClicking) {
		this.urlForCoverClicking = urlForCoverClicking;

		return this;
	}

	public String getUrlForManagerClicking() {
		return urlForManagerClicking;
	}

	public DynamicCircleRelated setUrlForManagerClicking(
			String urlForManagerClicking) {
		this.urlForManagerClicking = urlForManagerClicking;

		return this;
	}

	public DynamicCircleRelated setApplying(boolean isApplying) {
		this.isApplying = isApplying;

		return this;
	}

	public boolean isApplying() {
		return isApplying;
	}

	public String getUrlForHottestAttenders() {
		return urlForHottestAttenders;
	}

	public DynamicCircleRelated setUrlForHottestAttenders(
			String urlForHottestAttenders) {
		this.urlForHottestAttenders = urlForHottestAttenders;

		return this;
	}

	public ArrayList<UserEntity> getAttendersHottest() {
		return attendersHottest;
	}

	public DynamicCircleRelated setAttendersHottest(
			ArrayList<UserEntity> attendersHottest) {
		this.attendersHottest = attendersHottest;
		return this;
	}

	public String getUrlForApplyingAdministration() {
		return urlForApplyingAdministration;
	}

	public DynamicCircleRelated setUrlForApplyingAdministration(
			String urlForApplyingAdministration) {
		this.urlForApplyingAdministration = urlForApplyingAdministration;
		return this;
	}

	public int getShowAdministrationApplyingButton() {
		return showAdministrationApplyingButton;
	}

	public DynamicCircleRelated setShowAdministrationApplyingButton(
			int showAdministrationApplyingButton) {
		this.showAdministrationApplyingButton = showAdministrationApplyingButton;
		return this;
	}

	public String getUrlForManagementPage() {
		return urlForManagementPage;
	}

	public DynamicCircleRelated setUrlForManagementPage(
			String urlForManagementPage) {
		this.urlForManagementPage = urlForManagementPage;
		return this;
	}

	public ArrayList<UserEntity> getPartOfManagers() {
		return partOfManagers;
	}

	public DynamicCircleRelated setPartOfManagers(
			ArrayList<UserEntity> partOfManagers) {
		this.partOfManagers = partOfManagers;
		return this;
	}

	public ArrayList<TopMsg> getTopList() {
		return topList;
	}

	public DynamicCircleRelated setTopList(ArrayList<TopMsg> topList) {
		this.topList = topList;
		return this;
	}

	public ArrayList<TabTitle> getTabTitles() {
		return tabTitles;
	}

	public void setTabTitles(ArrayList<TabTitle> tabTitles) {
		this.tabTitles = tabTitles;
	}

	/**
	 * Stores currentType even when tabTitles is empty. Otherwise the last tab whose option equals
	 * currentType becomes the default: options [0, 2, 2] with type 2 give index 2. If no tab
	 * matches, the previous index is kept.
	 */
	public void setIndexDefaultOfTabTitles(int currentType) {
		this.currentType = currentType;
		if (CollectionUtils.isEmpty(tabTitles)) {
			return;
		}
		for (int i = 0; i < tabTitles.size(); i++) {
			if (tabTitles.get(i).getOption() == currentType) {
				this.indexDefaultOfTabTitles = i;
			}
		}
	}

	public int getIndexDefaultOfTabTitles() {
		return indexDefaultOfTabTitles;
	}

	/**
	 * Relies on isFollowed already holding the new state. Following adds one; unfollowing
	 * subtracts one but never goes below zero, so 0 stays 0. Each call changes the count again, so
	 * call it once per change.
	 */
	public void resetAmountOfFollower() {
		int amoutOfFollower = getAmoutOfFollowed();
		if (isFollowed()) {
			amoutOfFollower++;
		} else {
			amoutOfFollower--;
			if (amoutOfFollower < 0) {
				amoutOfFollower = 0;
			}
		}
		setAmoutOfFollowed(amoutOfFollower);
	}

}
