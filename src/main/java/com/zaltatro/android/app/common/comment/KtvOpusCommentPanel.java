/*
 * Attaches a karaoke opus to a comment being written and keeps the comment input panel's extra
 * views in step with it. Upload events and progress updates passed to onUploadStatusEvent and
 * onUploadUpdate store the opus info on the keyboard view and move uploadStatus. That status is
 * shared state that controls back-key handling, closing, submitting and the fragment's swipe.
 * Clicking the post button or the upload tip anchor runs a login check and an optional permission
 * fetch before the post dialog opens. Panel show and hide calls go through updatePanelViews and
 * scheduleSyncTip, which swap the sync checkboxes and hide or restore content children. Back
 * handling and onDestroyView both call updateActionButtons, which cancels an unfinished upload and
 * detaches the opus.
 */
package com.zaltatro.android.app.common.comment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.app.common.comment.addplaylist.event.SelectionEvent;
import com.zaltatro.android.app.common.comment.entity.CmtKtvOpusEntity;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.common.comment.helper.CommentHelper2;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.TipPopupWindow;
import com.zaltatro.android.app.entity.KtvPostOpusPermissionEntity;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.player.comment.helper.ImageUploadManager;
import com.zaltatro.android.app.player.comment.views.CmtKeyboardKtvView;
import com.zaltatro.android.app.player.comment.views.OpusPostDialog;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.usergrade.OpusPermissionApi;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiczone.util.MZPerCheckableView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.opus.PBOpusInfo;
import com.zaltatro.dto.sing.opus.ZoneHomeOpusInfo;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.upload.KtvCommitUploadStatusEvent;
import com.zaltatro.ktv.android.common.upload.KtvUploadUpdateInfo;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.level.GlobalPlayDelegate;

import de.greenrobot.event.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class KtvOpusCommentPanel extends CommentInputView implements
		CmtKeyboardKtvView.OpusCallback {
	protected CmtKeyboardKtvView keyboardView;
	protected View postButton;
	protected View replyBar;
	/**
	 * Set by updateActionButtons when quitting with status 3 and a task id; showSavedToast
	 * consumes and clears it the next time the panel becomes visible.
	 */
	protected boolean pendingSavedToast = false;
	/**
	 * Passed to each OpusPostDialog this panel builds; it is set together with pendingSavedToast
	 * and reset only by clearForceOpen.
	 */
	public boolean forceOpen = false;
	/**
	 * The requested reply bar state; updatePanelViews shows the bar only while the panel is hidden
	 * and this flag is true.
	 */
	public boolean replyBarVisible = false;
	protected String sourceId;
	protected String shareTag;
	/**
	 * Task handed to cancelUpload2 and retryUpload2; updateActionButtons nulls it whenever it
	 * runs.
	 */
	protected String uploadTaskId;
	/**
	 * Filled by canSend; a non-empty value makes hasPendingOpus true, which in turn makes
	 * isGifSearchDisabled true.
	 */
	protected String opusPath;
	protected String opusHash;
	/**
	 * Status 1 or 2 disables swipe and makes back and closeInput collapse the keyboard panel; 2
	 * and 4 block submitComment; a finished upload event ends at 3, which lets quitting schedule
	 * the saved-locally tip.
	 */
	protected int uploadStatus;
	protected View uploadTipAnchor;
	private TipPopupWindow savedToast;
	/**
	 * Cached result of a permission request; once set, requestPermission reuses it and makes no
	 * network call.
	 */
	private KtvPostOpusPermissionEntity.OpusBean opusPermission;
	/** False on pages that post no opus: the opus keyboard, post button and tip stay hidden. */
	private boolean keyboardEnabled = true;
	/** The scheduler the opus permission request runs on; null keeps the request's own. */
	private rx.Scheduler taskRunner;

	public KtvOpusCommentPanel(Activity activity, ViewGroup content,
			DelegateFragment fragment) {
		super(activity, content, fragment);
	}

	/**
	 * Splits the path with SongNameParser.parse, taking index 0 as the hash and index 1 as the
	 * file path; both go to OpusPostDialog later.
	 */
	public void canSend(String path) {
		String[] hashAndFile = SongNameParser.parse(path);
		opusHash = hashAndFile[0];
		opusPath = hashAndFile[1];
	}

	public void setShareTag(String tag) {
		this.shareTag = tag;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setUploadTaskId(String taskId) {
		this.uploadTaskId = taskId;
	}

	/**
	 * Forwards the status to the keyboard view, then toggles the fragment's slide gesture: status
	 * 1 or 2 turns it off and any other value turns it on, so progress (2) followed by failure (4)
	 * re-enables swiping.
	 */
	public void setUploadStatus2(int status) {
		this.uploadStatus = status;
		if (getKeyboardView() != null) {
			getKeyboardView().setUploadStatus(status);
		}
		switch (status) {
		case 1:
		case 2:
			this.fragment.getDelegate().setSlideEnabled(false);
			break;
		default:
			this.fragment.getDelegate().setSlideEnabled(true);
		}

	}

	public CmtKeyboardKtvView getKeyboardView() {
		return keyboardView;
	}

	/**
	 * Syncs the keyboard view's playing flag with the global player; does nothing when the
	 * fragment has no play delegate.
	 */
	public void setMultiLineMode() {
		GlobalPlayDelegate delegate = hasAvatarVisible();
		if (delegate != null) {
			KtvGenericOpus opus = delegate.getCurrentOpus();
			// Opus ids are compared as primitives; only a match with play status 5 marks the
			// attached opus as playing, any other status or a different opus clears the flag.
			if (opus != null && getKeyboardView().getOpusInfo() != null
					&& opus.getKtvOpusId() == getKeyboardView().getOpusInfo().getKtvOpusId()) {
				if (delegate.getPlayStatus() == 5) {
					getKeyboardView().setPlaying(true);
				} else {
					getKeyboardView().setPlaying(false);
				}
			} else {
				getKeyboardView().setPlaying(false);
			}
		}

	}

	/**
	 * A null uri is ignored and an image that exceeds the upload size only shows a toast;
	 * otherwise any old cover is cleared before the new one is set and uploaded.
	 */
	public void setCoverImage(Uri uri) {
		if (uri == null)
			return;
		if (ImageUploadManager.getInstance().isSizeExceeded(uri)) {
			ToastUtils.showToastRes(this.activity,
					com.zaltatro.common.R.string.kg_multi_image_size_exceed_n);
			return;
		}
		if (getKeyboardView().getOpusCover() != null) {
			getKeyboardView().getOpusCover().clearImage();
			getKeyboardView().getOpusCover().setImageAndUpload(uri);
		}
	}

	/**
	 * Binds both sync checkboxes and starts with the dynamic one shown; setPanelVisible and
	 * updateVisibility later decide which of the two stays visible.
	 */
	public void initViews4() {
		this.dynamicCheckView = (MZPerCheckableView) this.rootView.findViewById(com.zaltatro.common.R.id.mzpcv_checkable);
		this.playlistCheckView = (MZPerCheckableView) this.rootView.findViewById(com.zaltatro.android.remix.R.id.jaa);
		bindSyncCheckbox(this.dynamicCheckView);
		bindSyncCheckbox(this.playlistCheckView);
		adjustLayoutMargins(this.rootView);
		this.dynamicCheckView.setVisibility(View.VISIBLE);
		this.playlistCheckView.setVisibility(View.GONE);
	}

	/**
	 * Moves the avatar to the left of the tip view and pins the tip to the parent's right edge;
	 * either change is skipped when the view's params are not RelativeLayout params.
	 */
	private void adjustLayoutMargins(ViewGroup rootView) {
		ImageView ivUserAvatar = rootView.findViewById(com.zaltatro.android.remix.R.id.az5);
		ViewGroup.LayoutParams params = ivUserAvatar.getLayoutParams();
		if(params instanceof RelativeLayout.LayoutParams){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
			layoutParams.leftMargin = DisplayUtils.dpToPx(10f);
			layoutParams.addRule(RelativeLayout.LEFT_OF, com.zaltatro.android.remix.R.id.drn);
		}

		TextView tipView =rootView.findViewById(com.zaltatro.android.remix.R.id.drn);
		ViewGroup.LayoutParams tipView_params = tipView.getLayoutParams();
		if(tipView_params instanceof RelativeLayout.LayoutParams){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipView_params;
			layoutParams.rightMargin = 0;
			// Adding RIGHT_OF with anchor 0 removes that rule, so ALIGN_PARENT_RIGHT alone places
			// the tip.
			layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layoutParams.leftMargin = DisplayUtils.dpToPx(5f);
			// This overrides the zero right margin set above, letting the tip sit 2dp past the
			// parent's right edge.
			layoutParams.rightMargin = - DisplayUtils.dpToPx(2f);
		}
	}

	private void bindSyncCheckbox(MZPerCheckableView checkbox) {
		checkbox.getTextViewMessage().setText("同步到动态");
		// Checked by default when the user has never unchecked a sync box and the default-state
		// preference is 1; otherwise the stored choice is used.
		if (!CommentSettingPrefs.getInstance().isStarCanceledSyncableView() && PreferenceManager2.getInstance().getSyncDefaultState() == 1) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(PreferenceManager2.getInstance().isSyncDynamicChecked());
		}
		checkbox.setOnCheckChangedListener(new MZPerCheckableView.OnCheckChangedListener() {
			@Override
			public void onCheckChanged(boolean isChecked, boolean trigger) {
				// Only changes flagged by trigger are stored and reported; calls with trigger
				// false leave the preferences untouched.
				if (trigger) {
					PreferenceManager2.getInstance().setSyncDynamicChecked(isChecked);
					KtvOpusCommentPanel.this.onSyncStateChanged();
					if (!isChecked) {
						// Once this mark is set, the default-state rule above no longer forces the
						// box on.
						CommentSettingPrefs.getInstance().markStarCanceledSyncableView();
					}
					StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
							EasyTraceKeys.COMMENT_SYNC_DYNAMIC_CLICK)
							.setSvar1(isChecked ? "勾选" : "取消勾选")
							.setSty(CommentStatUtil.getSongTypeLabel(KtvOpusCommentPanel.this.sourceId)));
				}
			}
		});
		checkbox.getTextViewMessage().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));
		checkbox.getImageViewArrow().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));
		checkbox.getTextViewSyncProtocolEntry().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));
		checkbox.setCheckBoxColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_ALPHA_WIDGET));
		checkbox.getTextViewSyncProtocolEntry().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		checkbox.getTextViewMessage().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		// With no protocol URL the protocol entry is hidden instead of left without a click
		// action.
		if (!TextUtils.isEmpty(CommentHelper2.getInstance().getProtocolUrl())) {
			checkbox.getLayoutProtocolEntry().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tracking errors are swallowed so the protocol page still opens.
					try {
						DataCollector.getInstance().trackClick(v);
					} catch (Throwable err) {
					}
					openProtocolPage(v);
				}

				private void openProtocolPage(View v) {
					CommentHelper2.openWebPage(CommentHelper2.getInstance().getProtocolUrl(), null);
					if (KtvOpusCommentPanel.this.fragment != null) {
						Bundle arguments = KtvOpusCommentPanel.this.fragment.getArguments();
						if (arguments != null) {
							// Sets show_keyboard in the fragment arguments when they exist, before
							// they are written back.
							arguments.putBoolean("show_keyboard", true);
						}
						KtvOpusCommentPanel.this.fragment.setArguments(arguments);
					}
				}
			});
		} else {
			checkbox.getLayoutProtocolEntry().setVisibility(View.GONE);
		}
	}

	@Override
	protected void setPanelVisible(boolean isVisible) {
		// Each time the panel is shown, the checked state is read again and colours switch to
		// BASIC_WIDGET, replacing the BASIC_ALPHA_WIDGET set in bindSyncCheckbox.
		super.setPanelVisible(isVisible);
		if (isVisible) {
			applySkin(this.dynamicCheckView);
			applySkin(this.playlistCheckView);
            updateVisibility();
		}
	}

    /**
     * Keeps one sync checkbox visible: the playlist one while an opus is attached or pending, the
     * dynamic one otherwise.
     */
    private void updateVisibility() {
        if (playlistCheckView != null) {
            if (isGifSearchDisabled()) {
                playlistCheckView.setVisibility(View.VISIBLE);
            } else {
                playlistCheckView.setVisibility(View.GONE);
            }
        }

        if (dynamicCheckView != null) {
            if (isGifSearchDisabled()) {
                dynamicCheckView.setVisibility(View.GONE);
            } else {
                dynamicCheckView.setVisibility(View.VISIBLE);
            }
        }
    }

	private void applySkin(MZPerCheckableView checkbox) {
		if (checkbox != null) {
			if (!CommentSettingPrefs.getInstance().isStarCanceledSyncableView() && PreferenceManager2.getInstance().getSyncDefaultState() == 1) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(PreferenceManager2.getInstance().isSyncDynamicChecked());
			}
			checkbox.getTextViewMessage().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
			checkbox.getImageViewArrow().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
			checkbox.getTextViewSyncProtocolEntry().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
			checkbox.setCheckBoxColor(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
		}
	}

	/**
	 * Reads the box that updateVisibility shows; null means that view was never found.
	 */
	public Boolean getSyncChecked() {
		if (isGifSearchDisabled()) {
			return this.playlistCheckView != null ? Boolean.valueOf(this.playlistCheckView.isChecked()) : null;
		} else {
			return this.dynamicCheckView != null ? Boolean.valueOf(this.dynamicCheckView.isChecked()) : null;
		}
	}

	/**
	 * The keyboard view gets this panel as callback and keyboard delegate, and the post button and
	 * tip anchor both route clicks into onClick.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		this.postButton = rootView.findViewById(com.zaltatro.android.remix.R.id.j_x);
		this.replyBar = rootView.findViewById(com.zaltatro.android.remix.R.id.j_y);
		this.uploadTipAnchor = rootView.findViewById(com.zaltatro.android.remix.R.id.ja5);
		this.keyboardView = (CmtKeyboardKtvView) rootView.findViewById(com.zaltatro.android.remix.R.id.j_s);
		this.keyboardView.setCallBack(this);
		this.keyboardView.setKeyBoardDelegate(this);
		this.postButton.setOnClickListener(this);
		this.uploadTipAnchor.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; while a type-one module has an attached opus uploading
		// (status 2) and the input panel is not shown, back only collapses the keyboard panel and
		// is consumed.
		if ((keyCode == 4) && hasExtraContent() && bindListeners() && !isInputPanelShown2() && this.uploadStatus == 2) {
			this.keyboardView.closePanel(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Tracking errors are ignored so the click is always dispatched.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {

		}
		onViewClick(v);
	}

	public void onViewClick(final View v) {
		// A page without an opus entry view hands null: there is nothing to click.
		if (v == null)
			return;
		// Only the post button and the upload tip anchor take the opus path; every other view gets
		// the parent's click handling.
		if ((com.zaltatro.android.remix.R.id.j_x != v.getId()) && (com.zaltatro.android.remix.R.id.ja5 != v.getId())) {
			super.onClick(v);
			return;
		}
		if (!MusicZoneUtils.canOperate(v.getContext(), true))
			return;

        EasyTraceTask easyTrace = new EasyTraceTask(EasyTraceKeys.COMMENT_OPUS_ENTRY_CLICK);
		// Report value 1 marks the post button and 2 the tip anchor.
		if (com.zaltatro.android.remix.R.id.j_x == v.getId()) {
            easyTrace.setSvar1("1");
		} else if (com.zaltatro.android.remix.R.id.ja5 == v.getId()) {
            easyTrace.setSvar1("2");
		}
		StatisticsReporter.report(easyTrace);

		// When login is needed, no dialog or permission request follows.
		if (CommentLoginHelper.checkNeedLogin(this.fragment.getContext(), Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_posting), "评论")) {
			return;
		}
		// With the check on, the dialog opens only after requestPermission accepts; with it off,
		// the dialog gets a null permission.
		if (CommentCheckHelper.isOpusPermissionCheckEnabled()) {
			requestPermission(v);
		} else {
			showOpusDialog(v, (KtvPostOpusPermissionEntity.OpusBean) null);
		}
		// The reply bar is hidden whether or not the dialog ends up shown.
		setReplyBarVisible(false);
	}

	/**
	 * Hides or shows the keyboard view, post button and tip anchor together; views that are still
	 * null are skipped.
	 */
	public void setKeyboardEnabled(boolean enabled) {
		this.keyboardEnabled = enabled;
		int visibility = enabled ? View.VISIBLE : View.GONE;
		if (this.keyboardView != null)
			this.keyboardView.setVisibility(visibility);
		if (this.postButton != null)
			this.postButton.setVisibility(visibility);
		if (this.uploadTipAnchor != null)
			this.uploadTipAnchor.setVisibility(visibility);
	}

	public void setTaskRunner(rx.Scheduler taskRunner) {
		this.taskRunner = taskRunner;
	}

	public void setOpusPermission(KtvPostOpusPermissionEntity.OpusBean opu) {
		this.opusPermission = opu;
	}

	/**
	 * In limit mode 1 with no posts left, a toast replaces the dialog: the server's tip when
	 * present, else a message with the daily maximum, for example 3. Any other mode opens the
	 * dialog even at zero left.
	 */
	private void handlePermission(View v, KtvPostOpusPermissionEntity.OpusBean opusBean) {
		if ((CommentCheckHelper.getOpusLimitMode() == 1)
				&& (opusBean.getNumLeftUser() <= 0)) {
			if (!TextUtils.isEmpty(opusBean.getNoUseOpusTip())) {
				ToastUtils.showToast(getContext(), opusBean.getNoUseOpusTip());
			} else {
				ToastUtils.showToast(getContext(), String.format(
						"每天仅限在评论区发布%d首歌曲,明天再来吧", new Object[] {
								Integer.valueOf(opusBean.getNumMaxUser()) }));
			}
		} else
			showOpusDialog(v, opusBean);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Uses the cached permission when present; otherwise shows a progress dialog and fetches it,
	 * so only the first click pays for the request.
	 */
	public void requestPermission(final View anchor) {
		if (!this.keyboardEnabled)
			return;
		if (this.opusPermission != null)
			handlePermission(anchor, this.opusPermission);
		else {
			this.fragment.showProgressDialog(false);
			rx.Observable<KtvPostOpusPermissionEntity> request = OpusPermissionApi.request();
			// Without a task runner the request keeps its own scheduler; results always come back
			// on the main thread.
			if (this.taskRunner != null)
				request = request.subscribeOn(this.taskRunner);
			request.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<KtvPostOpusPermissionEntity>() {
						public void onPermissionLoaded(KtvPostOpusPermissionEntity entity) {
							// The progress dialog is dismissed before the alive check, so it
							// closes even when the page has gone.
							KtvOpusCommentPanel.this.fragment.dismissProgressDialog();
							if (!KtvOpusCommentPanel.this.fragment.isAlive())
								return;
							if ((entity == null) || (!entity.isOk())) {
								ToastUtils.showToast(KGCommonApplication.getContext(),"请求网络失败，请稍后重试");
								return;
							}
							// Caching here lets later clicks skip the request until
							// setOpusPermission replaces the value.
							KtvOpusCommentPanel.this
                                    .setOpusPermission(entity.getOpus());
							KtvOpusCommentPanel.this
									.handlePermission(anchor,KtvOpusCommentPanel.this.opusPermission);
						}

						@Override
						public void call(KtvPostOpusPermissionEntity entity) {
							onPermissionLoaded(entity);
						}
					}, new Action1<Throwable>() {
						public void onPermissionError(Throwable throwable) {
							KtvOpusCommentPanel.this.fragment.dismissProgressDialog();
							ToastUtils.showToast(KGCommonApplication.getContext(),"请求网络失败，请稍后重试");
						}

						@Override
						public void call(Throwable throwable) {
							onPermissionError(throwable);
						}
					});
		}
	}

	/**
	 * Hides the panel before showing the dialog and copies the share tag, opus hash and path in
	 * from this panel.
	 */
	private void showOpusDialog(View v,KtvPostOpusPermissionEntity.OpusBean opusBean) {
		onPanelHidden();
		OpusPostDialog dialog = new OpusPostDialog(getContext(), this.forceOpen);
		dialog.setShareTag(this.shareTag);
		dialog.setOpusHash(this.opusHash);
		dialog.setOpusPath(this.opusPath);
		dialog.setPermission(opusBean);
		dialog.setFragment(this.fragment);
		dialog.show();
	}

	@Override
	protected void updatePanelVisibility(boolean isVisible, boolean isForce) {
		super.updatePanelVisibility(isVisible, isForce);
		updatePanelViews(isVisible, isForce);
	}

	@Override
	public void onPlaylistSelected(PlaylistItem listItem) {
		super.onPlaylistSelected(listItem);
		updateVisibility();
	}

	/**
	 * Follow modules first update the sync tip views; only type-one modules get the post button,
	 * reply bar, tip anchor and keyboard switching below.
	 */
	protected void updatePanelViews(boolean isVisible, boolean isForce) {
		if (CommentUtils.isFollowModule(this.sourceId)) {
			this.scheduleSyncTip(isVisible);
		}

		if (!hasExtraContent()) {
			return;
		}

		this.postButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
		// While the panel is visible the reply bar stays hidden regardless of replyBarVisible.
		this.replyBar.setVisibility(isVisible ? View.GONE : (this.replyBarVisible ? View.VISIBLE : View.GONE));
		this.uploadTipAnchor
				.setVisibility(isVisible ? View.VISIBLE : View.GONE);

		if (isVisible) {
			PlayerUtils.hideViews(tagIconView, bottomLimitedFreeIcon);
		} else {
			// The post button was just made visible in this branch, so the tag icon ends hidden.
			tagIconView
					.setVisibility(postButton.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
		}

		// With an opus attached or pending, the keyboard view appears only when the panel is
		// visible and an opus is attached, and the icon and count are hidden; otherwise the
		// keyboard is hidden and they return on show.
		if (isGifSearchDisabled()) {
			if (isVisible) {
				if (bindListeners()) {
					keyboardView.setVisibility(View.VISIBLE);
				}
				getIconView().setVisibility(View.GONE);
				getCountText().setVisibility(View.GONE);
			} else {
				keyboardView.setVisibility(View.GONE);
			}
		} else {
			keyboardView.setVisibility(View.GONE);
			if(isVisible){
				getIconView().setVisibility(View.VISIBLE);
				getCountText().setVisibility(View.VISIBLE);
			}
		}

		showSavedToast(isVisible);
		// An attached or pending opus hides the content children; otherwise the earlier snapshot
		// is restored.
		setChildrenVisible(isVisible, isGifSearchDisabled());
		updateBottomBar(isVisible);
	}

    private void updateCoverVisibility(boolean isVisible) {
        if (bottomLimitedFreeIcon != null) {
            bottomLimitedFreeIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (bottomFlagIcon != null) {
            bottomFlagIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

	/**
	 * True when an opus is attached to the keyboard view or a recorded path is waiting to be
	 * posted.
	 */
	@Override
	public boolean isGifSearchDisabled() {
		return (bindListeners()) || hasPendingOpus();
	}

	/**
	 * Does nothing unless isSyncTipAllowed; otherwise toggles the cover icons, add-playlist view,
	 * quality view, icon and count with the panel.
	 */
	protected void scheduleSyncTip(boolean isVisible) {
		if (!isSyncTipAllowed())
			return;

        // Cover icons show only while the panel is hidden and the module is not type-one.
        updateCoverVisibility(!isVisible && isNotOpusState());

		if (addPlaylistView != null) {
			addPlaylistView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}

		if (PlayerUtils.isViewVisible(addPlaylistView)) {
			if (incomeTagView != null) {
				PlayerUtils.setViewsVisible(SettingPreferences.getInstance().isCommentAddPlaylistDot(), new View[]{incomeTagView});
			}
		}

		if (qualityView != null) {
			// The quality view's status is flipped in each direction, 1 to 0 on show and 0 to 1 on
			// hide, so repeated calls in the same state change nothing.
			if (isVisible && (this.qualityView.getStatus() == 1)) {
				qualityView.setStatus(0);
				qualityView.setVisibility(View.VISIBLE);
			} else if ((!isVisible) && (this.qualityView.getStatus() == 0)) {
				qualityView.setStatus(1);
				qualityView.setVisibility(View.GONE);
			}
		}

		if (hasPendingOpus()) {
			if (isVisible) {
				getIconView().setVisibility(View.GONE);
				getCountText().setVisibility(View.GONE);
			}
		} else if ( isVisible) {
			getIconView().setVisibility(View.VISIBLE);
			getCountText().setVisibility(View.VISIBLE);
		}

		// Type-one modules skip this because updatePanelViews already calls setChildrenVisible
		// itself.
		if (!hasExtraContent()) {
			setChildrenVisible(isVisible, hasPendingOpus());
		}
		updateBottomBar(isVisible);
	}

	/**
	 * Visibility of each content child taken before they were hidden; null when no snapshot is
	 * held.
	 */
	protected boolean[] childVisibilityBackup;

	/**
	 * Does nothing when visible is false, so a hide call neither hides nor restores.
	 */
	public void setChildrenVisible(boolean visible, boolean skipStatus) {
		if (!visible)
			return;

		int childCount = this.contentLayout.getChildCount();
		if (skipStatus) {
			// remember the current visibility once, so it can be restored later
			if (childVisibilityBackup == null) {
				childVisibilityBackup = new boolean[childCount];
				for (int i = 0; i < childCount; i++) {
					childVisibilityBackup[i] = PlayerUtils.isViewVisible(this.contentLayout.getChildAt(i));
				}
			}
			for (int i = 0; i < childCount; i++) {
				// The indicator view is never touched in either direction.
				if (this.contentLayout.getChildAt(i).getId() == this.indicatorView.getId()) {
					continue;
				}
				PlayerUtils.setViewsVisible(false, new View[]{this.contentLayout.getChildAt(i)});
			}
		} else if ((childVisibilityBackup != null) && (childVisibilityBackup.length == childCount)) {
			for (int i = 0; i < childCount; i++) {
				if (this.contentLayout.getChildAt(i).getId() == this.indicatorView.getId()) {
					continue;
				}
				PlayerUtils.setViewsVisible(childVisibilityBackup[i], new View[]{this.contentLayout.getChildAt(i)});
			}
			// Clearing the snapshot lets the next hide take a fresh one.
			childVisibilityBackup = null;
		}
	}

	/**
	 * On show with the flag set, the flag is cleared before posting, so the tip appears once; any
	 * other call dismisses a tip that is still showing.
	 */
	private void showSavedToast(boolean isVisible) {
		if ((isVisible) && (this.pendingSavedToast)) {
			this.pendingSavedToast = false;
			// The 100 ms delay lets the anchor be laid out before the popup is shown against it.
			this.uploadTipAnchor.postDelayed(new Runnable() {

				@Override
				public void run() {
					savedToast = new TipPopupWindow(KtvOpusCommentPanel.this
							.getContext(), "刚录制的作品,已经保存到本地", false);
					KtvOpusCommentPanel.this.savedToast
							.show(KtvOpusCommentPanel.this.uploadTipAnchor);
				}
			}, 100L);
		} else if ((this.savedToast != null)
				&& (this.savedToast.isShowing())) {
			this.savedToast.dismiss();
		}
	}

	public void showPublishTip() {
		new TipPopupWindow(getContext(), "把你的作品发布出来，让我们听听吧~", true)
				.show(this.postButton);
	}

	protected boolean isNotOpusState() {
		return !hasExtraContent();
	}

	@Override
	public boolean hasExtraContent() {
		return CommentUtils.isTypeOneModule(this.sourceId);
	}

	/** A recorded opus was handed to the panel (canSend) and waits to be posted. */
	protected boolean hasPendingOpus() {
		return !TextUtils.isEmpty(this.opusPath);
	}

	/**
	 * True while the keyboard view holds opus info; many checks here rely on this and not on its
	 * name.
	 */
	protected boolean bindListeners() {
		return getKeyboardView().getOpusInfo() != null;
	}

	public GlobalPlayDelegate hasAvatarVisible() {
		return CommentCheckHelper.getGlobalPlayDelegate(this.fragment);
	}

	/**
	 * With an opus attached, status 1 or 2 cancels the upload task, and status 3 on quit schedules
	 * the saved tip and forces the next dialog open; the cover is released in every case.
	 */
	public void updateActionButtons(boolean isQuit) {
		if (bindListeners()) {
			switch (uploadStatus) {
			case 1:
			case 2:
				DebugLog.d("opusdev", "request cancelUpload");
				if (!TextUtils.isEmpty(uploadTaskId)) {
					FragmentStartHelper.cancelUpload2(getContext(),
							uploadTaskId);
				}
				break;

			case 3:
				if ((isQuit) && (!TextUtils.isEmpty(uploadTaskId))) {
					pendingSavedToast = true;
					forceOpen = true;
				}
				break;
			}
			getKeyboardView().getOpusCover().release();
		}

		GlobalPlayDelegate glc = hasAvatarVisible();
		if (glc != null) {
			KtvGenericOpus currentOpus = glc.getCurrentOpus();
			PBOpusInfo opus = getKeyboardView().getOpusInfo();
			// Stops global playback only when it plays the attached opus, compared by id.
			if ((currentOpus != null) && (opus != null)
					&& (currentOpus.getKtvOpusId() == opus.getKtvOpusId())) {
				CommentCheckHelper.getGlobalPlayDelegate(this.fragment).stop(true,true);
			}
		}

		// Detaching the opus and resetting opusFrom to 0 makes bindListeners false, so
		// updateVisibility then shows the dynamic sync box unless a path is still pending.
		uploadTaskId = null;
		getKeyboardView().setPBOpusInfo(null);
		getKeyboardView().setOpusFrom(0);
		updateVisibility();
	}

	/**
	 * Clears the opus state as a quit before closing, either with the parent's animated close or
	 * by dismissing the input panel.
	 */
	@Override
	public void onBackPressedHandled(boolean isAnimating) {
		updateActionButtons(true);
		if (isAnimating) {
			super.closeInput();
		} else {
			dismissInputPanel();
		}
	}

	/**
	 * Marks the upload as in progress (status 1) and asks for a retry of the same task id.
	 */
	@Override
	public void openAtFriendList() {
		setUploadStatus2(1);
		FragmentStartHelper.retryUpload2(getContext(), this.uploadTaskId);
	}

	/**
	 * During an upload in a type-one module, closing only collapses the keyboard panel and the
	 * input stays open.
	 */
	@Override
	public void closeInput() {
		if (hasExtraContent()) {
			switch (uploadStatus) {
			case 1:
			case 2:
				this.keyboardView.closePanel(true);
				return;
			}
		}
		super.closeInput();
	}

	/**
	 * Null events are ignored, and each handled type needs non-null opus info; other types do
	 * nothing.
	 */
	public void onUploadStatusEvent(KtvCommitUploadStatusEvent event) {
		if (event == null) {
			return;
		}
		DebugLog.d("opusdev", "KtvCommitUploadStatusEvent " + event.toString());
		int type = event.type;
		switch (type) {
		case 0:
			if (event.opusInfo != null) {
				// The event's own status reaches the keyboard view and the swipe gate first, but
				// the call further down sets 1 as the final status.
				setUploadStatus2(event.status);
				getKeyboardView().setPBOpusInfo(event.opusInfo);
				updateVisibility();
				getKeyboardView().resetState();
				if (event.opusInfo.getBaseInfo() != null) {
					// A snippet opus (isSnippet 1) records opusFrom 2, any other value 1.
					getKeyboardView().setOpusFrom(1 != event.opusInfo.getBaseInfo().getIsSnippet() ? 1 : 2);
				}
				refreshSendState();
				// An opus was chosen, so a selection event with no item is posted on the default
				// bus.
				EventBus.getDefault().post(new SelectionEvent(null, 1));
				setUploadStatus2(1);
				// An empty input gets a share sentence naming the opus, and the cursor moves to
				// its end.
				if (TextUtils.isEmpty(inputEditText.getText().toString())
						&& !TextUtils.isEmpty(event.opusInfo.getKtvOpusName())) {
					inputEditText.setText(String.format("我刚刚也唱了一首《%s》，快来听听吧~",
							event.opusInfo.getKtvOpusName()));
					cursorPosition = inputEditText.getText().length();
					inputEditText.setSelection(cursorPosition);
				}
			}
			break;

		// Type 1 attaches the opus and sets status 3 without touching the text or posting an
		// event, then syncs the playing flag.
		case 1:
			if (event.opusInfo != null) {
				getKeyboardView().setPBOpusInfo(event.opusInfo);
				updateVisibility();
				setUploadStatus2(3);
				if (event.opusInfo.getBaseInfo() != null) {
					getKeyboardView().setOpusFrom(1 != event.opusInfo.getBaseInfo().getIsSnippet() ? 1 : 2);
				}
				setMultiLineMode();
			}
			break;

		case 2:
		case 3:
		case 4:
		case 5:
			if (event.opusInfo != null) {
				setUploadStatus2(event.status);
				getKeyboardView().resetState();
				getKeyboardView().setPBOpusInfo(event.opusInfo);
				updateVisibility();
				// The event type picks opusFrom, e.g. type 3 gives 4 via mapUploadStatus.
				getKeyboardView().setOpusFrom(mapUploadStatus(type));
				refreshSendState();
				EventBus.getDefault().post(new SelectionEvent(null, 1));
				// The event's status is applied first, but these types always end at status 3.
				setUploadStatus2(3);
				if (TextUtils.isEmpty(inputEditText.getText().toString())
						&& !TextUtils.isEmpty(event.opusInfo.getKtvOpusName())) {
					inputEditText.setText(String.format("我刚刚也唱了一首《%s》，快来听听吧~",
							event.opusInfo.getKtvOpusName()));
					cursorPosition = inputEditText.getText().length();
					inputEditText.setSelection(cursorPosition);
				}
				setMultiLineMode();
			}
			break;
		}
	}

	/**
	 * Progress status 1 updates the bar and sets uploading (2); status 4 sets failure (4); other
	 * statuses only log.
	 */
	public void onUploadUpdate(KtvUploadUpdateInfo ktvUploadUpdateInfo) {
		if (ktvUploadUpdateInfo == null) {
			return;
		}
		DebugLog.d("opusdev", "KtvUploadUpdateInfo "
				+ ktvUploadUpdateInfo.toString());
		int status = ktvUploadUpdateInfo.getStatus();
		if (1 == status) {
			// The progress value is cast to int, so any fraction is dropped.
			int progress = (int) ktvUploadUpdateInfo.getProgress();
			getKeyboardView().setUploadProgress(progress);
			setUploadStatus2(2);
		} else if (4 == status) {
			setUploadStatus2(4);
		}
	}

	public boolean canPostOpus() {
		return CommentCheckHelper.canShowVoiceTip();
	}

	/**
	 * The shown count and last-shown time are saved before the tip appears, so
	 * CommentCheckHelper.canShowVoiceTip can limit later tips.
	 */
	public void showVoicePublishTip() {
		if (canPostOpus()) {
			int publishCount = SettingPreferences.getInstance()
					.getCmtPostOpusGuideShowedTimes();
			SettingPreferences.getInstance().setCmtPostOpusGuideShowedLastTime(System.currentTimeMillis());
			SettingPreferences.getInstance().setCmtPostOpusGuideShowedTimes(publishCount + 1);
			new TipPopupWindow(getContext(), "让我们听听你的声音吧~", true)
					.show(this.postButton);
		}
	}

	/**
	 * With an attached opus in a type-one module, uploading (2) or failed (4) stops the send with
	 * a toast; all other statuses submit normally.
	 */
	@Override
	protected void submitComment(int uiFlag) {
		if ((hasExtraContent()) && (bindListeners())) {
			switch (uploadStatus) {
			case 2:
				ToastUtils.showToast(this.activity, "您的作品正在上传，请稍后发布");
				return;

			case 4:
				ToastUtils.showToast(this.activity, "您的作品上传失败，请重新上传后发布");
				return;
			}
		}

		super.submitComment(uiFlag);
	}

	/**
	 * With an attached opus in a type-one module, the parent's entity gains the opus, its PB info
	 * and the rcmd label opus; a null entity is returned unchanged.
	 */
	@Override
	public CommentContentEntity buildContentEntity() {
		if ((hasExtraContent()) && (bindListeners())) {
			CommentContentEntity entity = super.buildContentEntity();
			if (entity != null) {
				CmtKtvOpusEntity opus = CmtKtvOpusEntity
						.createFromKtvOpusInfo(
								getKeyboardView().getOpusInfo(),
								getKeyboardView().getOpusFrom());
				// The cover's upload URL is added only when the user picked their own cover.
				if (getKeyboardView().getOpusCover().hasSelfCover()) {
					opus.setSelfCover(getKeyboardView().getOpusCover()
							.getUploadUrl());
				}
				entity.setOpus(opus);
				entity.setPbOpusInfo(this.getKeyboardView().getOpusInfo());
				entity.setRcmdLabel("opus");
			}

			return entity;
		}
		return super.buildContentEntity();
	}

	/**
	 * Passes quit false, so leaving this way never schedules the saved tip or force-open.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		updateActionButtons(false);
	}

	/**
	 * A draft holding an opus is replayed through onUploadStatusEvent so the keyboard view and
	 * status come back as after an upload.
	 */
	@Override
	public void applyDraft(CommentContentEntity draft) {
		super.applyDraft(draft);
		if ((draft != null) && (draft.getOpus() != null)) {
			// mapOpusFrom turns the saved opusFrom back into a value for the event; for example a
			// saved 4 becomes 3, and handling type 3 gives opusFrom 4 again.
			onUploadStatusEvent(new KtvCommitUploadStatusEvent(mapOpusFrom(draft
					.getOpus().getOpusFrom()), "", draft.getPbOpusInfo()));
		}
	}

	@Override
	public void saveDraft() {
		super.saveDraft();
	}

	public void clearForceOpen() {
		this.forceOpen = false;
	}

	/**
	 * Stores the flag and applies it at once; replyBar must already be found by initViews.
	 */
	public void setReplyBarVisible(boolean replyBarVisible) {
		this.replyBarVisible = replyBarVisible;
		this.replyBar.setVisibility(replyBarVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Always fetches a fresh permission; with posts left and a non-null opus, it wraps the opus as
	 * a type 3 upload event and closes after 300 ms, otherwise it shows a toast.
	 */
	public void requestOpusPermission(final ZoneHomeOpusInfo opus) {
		this.fragment.showProgressDialog(false);
		OpusPermissionApi.request().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<KtvPostOpusPermissionEntity>() {
					public void onPermissionLoaded(
							KtvPostOpusPermissionEntity entity) {
						KtvOpusCommentPanel.this.fragment.dismissProgressDialog();
						if (!KtvOpusCommentPanel.this.fragment.isAlive())
							return;

						if ((entity == null) || (!entity.isOk())) {
							ToastUtils.showToast(KGCommonApplication.getContext(),
									"请求网络失败，请稍后重试");

							return;
						}
						KtvPostOpusPermissionEntity.OpusBean bean = entity.getOpus();
						KtvOpusCommentPanel.this.setOpusPermission(bean);
						// Unlike handlePermission, the limit mode is not read here; posts left
						// must be above zero.
						if (bean.getNumLeftUser() > 0) {
							if (opus != null) {
								// Only the base info and album URL of the zone opus are copied
								// into the PB info.
								PBOpusInfo baseInfo = new PBOpusInfo();
								baseInfo.setBaseInfo(opus.getBaseInfo());
								baseInfo.setAlbumURL(opus.getAlbumnURL());
								KtvCommitUploadStatusEvent uploadStatusEvent = new KtvCommitUploadStatusEvent(
										3, "", baseInfo);

								KtvOpusCommentPanel.this
										.onUploadStatusEvent(uploadStatusEvent);

								KtvOpusCommentPanel.this.scheduleClose(300L);
							}
						} else if (!TextUtils.isEmpty(bean.getNoUseOpusTip()))
							ToastUtils.showToast(KtvOpusCommentPanel.this
									.getContext(), bean.getNoUseOpusTip());
						else {
							ToastUtils.showToast(KtvOpusCommentPanel.this
									.getContext(), String.format(
									"每天仅限在评论区发布%d首歌曲,明天再来吧",
									new Object[] { Integer.valueOf(bean
											.getNumMaxUser()) }));
						}
					}

					@Override
					public void call(KtvPostOpusPermissionEntity entity) {
						onPermissionLoaded(entity);
					}
				}, new Action1<Throwable>() {
					public void onPermissionError(Throwable throwable) {
						KtvOpusCommentPanel.this.fragment.dismissProgressDialog();

						if (!KtvOpusCommentPanel.this.fragment.isAlive())
							return;
						ToastUtils.showToast(KGCommonApplication.getContext(),
								"请求网络失败，请稍后重试");
					}

					@Override
					public void call(Throwable throwable) {
						onPermissionError(throwable);
					}
				});
	}

	/**
	 * Event types 2 to 5 map to opusFrom 3 to 6; anything else gives 3.
	 */
	private int mapUploadStatus(int previousStatus) {
		switch (previousStatus) {
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 6;
		default:
			return 3;
		}
	}

	/**
	 * Undoes mapUploadStatus for opusFrom 3 to 6, giving 2 to 5; every other value, including 1
	 * and 2, gives 2.
	 */
	private int mapOpusFrom(int opusFrom) {
		switch (opusFrom) {
		case 3:
			return 2;
		case 4:
			return 3;
		case 5:
			return 4;
		case 6:
			return 5;
		default:
			return 2;
		}
	}
}
