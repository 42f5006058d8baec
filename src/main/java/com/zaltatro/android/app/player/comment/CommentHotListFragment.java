/*
 * Shows a song's full featured-comment list using its own layout and a CommentBarDelegate header
 * that handles the comment bar, the new-comment tip, the subtitle and key presses. The tab name
 * comes from the "jump_old_comment_list_title" argument with a fixed fallback. onCreate writes it
 * into the arguments and, for a CommentDelegate, into its extra info, and updateTitle adds the
 * comment count. Comments posted here are sent over EventBus as a CommentWrapper, and incoming
 * wrappers are dropped while this fragment is resumed. Several base hooks are overridden with
 * empty bodies.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.event.CommentRefreshEvent;
import com.zaltatro.android.app.common.comment.helper.CommentManager;
import com.zaltatro.android.app.player.comment.data.CommentIdRecordUtil;
import com.zaltatro.android.app.player.comment.diversion.CommentBarDelegate;
import com.zaltatro.android.app.player.comment.diversion.CommentDelegate;
import com.zaltatro.android.app.player.comment.event.CommentWrapper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.skinpro.utils.SkinUtils;

import de.greenrobot.event.EventBus;

@FragmentId(293212224)
public class CommentHotListFragment extends CommentsListFragment {
    private CommentBarDelegate headerPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.bas, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// Created here and released in onDestroyView; updateTitle and the refresh event call it
	// without a null check, so they must not run before the view exists.
	headerPresenter = new CommentBarDelegate(this, commentLoader);
	headerPresenter.setupView(view);
	// The jump type defaults to 0 when there are no arguments or the key is absent; only 0
	// triggers onLoadEmpty here.
	int jumpType = getArguments() != null ? getArguments().getInt("key_jump_old_comment_list_with_keyboard", 0) : 0;

	if (jumpType == 0) {
	    onLoadEmpty();
	}
    }

    @Override
    protected void setupHeader() {
	super.setupHeader();
	// Keeps the list's left, top and right margins but forces the bottom margin to 0.
	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshListView.getLayoutParams();
	params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
	refreshListView.setLayoutParams(params);
    }

    @Override
    protected boolean canAddNewComment() {
	// 评论框状态
	return PlayerUtils.isViewShown(findViewById(R.id.gyu));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Assumes arguments were supplied; a missing bundle throws here and again when the tab name is
	// stored below.
	String tabName = getArguments().getString("jump_old_comment_list_title");
	if (TextUtils.isEmpty(tabName)) {
	    tabName = "精彩评论";
	}
	if (commentFeature != null && commentFeature instanceof CommentDelegate) {
	    commentFeature.setExtraInfo(tabName);
	}

	// Stores the resolved name, fallback included, so later readers of the arguments see the same
	// tab name.
	getArguments().putString("key_inner_comment_list_tab_tagname", tabName);
    }

    @Override
    public void onResume() {
	super.onResume();

    }

    @Override
    public void onFragmentResume() {
	super.onFragmentResume();
	// Tracks fragment-level visibility for the CommentWrapper filter below.
	isFragmentResumed = true;
    }

    @Override
    public void onFragmentPause() {
	super.onFragmentPause();
	isFragmentResumed = false;
    }

    private boolean isFragmentResumed = false;

    @Override
    public void onPause() {
	super.onPause();
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	headerPresenter.release();
    }

    @Override
    public void onEventMainThread(CommentRefreshEvent event) {
	headerPresenter.updateNewTip(CommentManager.getInstance().getUpdateItem());
    }


    @Override
    public void updateTitle() {
	String tabName = getArguments().getString("jump_old_comment_list_title");
	if (TextUtils.isEmpty(tabName)) {
	    tabName = "精彩评论";
	}
	// With tab "X" and commentCount 12 the subtitle is "X(12)"; with a count of 0 or less it is
	// just "X".
	String title = commentCount > 0 ? tabName.concat("(").concat(String.valueOf(commentCount)).concat(")") : tabName;

	headerPresenter.setSubTitle(title);
	super.updateTitle();
    }


    @Override
    protected void onCommentPosted(CommentEntity entity, int commentIndex, String banaData) {
	super.onCommentPosted(entity, commentIndex, banaData);
	// Type 1 marks the post as coming from this list; other lists receive it through
	// onEventMainThread(CommentWrapper).
	EventBus.getDefault().post(new CommentWrapper(entity, commentIndex, 1, banaData));
    }


    @Override
    public void onEventMainThread(CommentWrapper wrapper) {
	// While this fragment is resumed, wrapper events are ignored rather than applied by the base
	// list.
	if (isFragmentResumed) {
	    return;
	}
	super.onEventMainThread(wrapper);
    }

    @Override
    public boolean hasMenu() {
	return false;
    }

    @Override
    public int getStatusBarActionType() {
	// Light, white and custom light skins use status bar type 1; other skins use the base choice.
	if (SkinUtils.isLightSkin() ||
		SkinUtils.isWhiteSkin()
		|| SkinUtils.isCustomLightSkin()) {
	    return 1;
	}

	return super.getStatusBarActionType();
    }

    @Override
    protected CommentExposureTracker getScrollListener() {
	// No tracker without scroll statistics; otherwise the record key combines albumAudioId and
	// requestHash.
	if (scrollStatistics == null) {
	    return null;
	}
	return scrollStatistics.getCommentPageWithMeta(codeGenerator, getSourcePath2(), getSourcePath(), CommentIdRecordUtil.buildKey(albumAudioId, requestHash));
    }

    @Override
    protected void loadCommentData() {
    }

    @Override
    protected void initFloatButton() {
    }

    @Override
    protected String getHeaderTitle() {
	return "该歌曲暂无最赞评论～";
    }

    @Override
    protected String getSourceCount() {
	return "全部精彩评论页";
    }

    @Override
    protected void onPrepareView() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The header consumes the key first, for example to handle its own input; otherwise the base
	// fragment handles it.
	if (headerPresenter != null && headerPresenter.handleKeyDown(keyCode, event)) {
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showKtvOpusEntry() {

    }
}
