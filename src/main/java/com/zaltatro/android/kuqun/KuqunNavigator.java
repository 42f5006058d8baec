package com.zaltatro.android.kuqun;

import android.os.Bundle;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Obtained through FlowZoneUtils.load in KuqunCommonNavUtil. Its methods are called only after
 * that load succeeds, and a failed load never reaches them.
 */
public interface KuqunNavigator {
	void openFragmentWithSource(AbsFrameworkFragment fragment, int viewType, int sourceType, String viewName);
	void openFragmentFull(AbsFrameworkFragment fragment, int viewType, int sourceType, String viewName, String sourcePath, String titleName, int isSource);
	void openFragmentWithIndex(AbsFrameworkFragment fragment, int viewType, String viewName, int index);
	void openMainWithBundle(Bundle args);
	void openChatFragment(AbsBaseActivity act, int viewType, String viewName);
	void openFragmentWithBundle(AbsFrameworkFragment fragment, int viewType, Bundle args);
	String describeFavWrapper(KGMusicFavWrapper fav);
	/** The id of the group's song list in the cloud, which songs played in the group are added to. */
	String getSpecialId(long groupId);
	/** The source name that songs added from the group's player carry, for the group of that id. */
	String getSourceName(long groupId);
}
