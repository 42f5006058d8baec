/*
 * Drives the action bar of one opus item in a dynamic feed list (praise, comment, share, gift and
 * the more menu) and runs each action against the server. bind() stores the row's position,
 * EventInfo and list type, then wires the views with this unit as the click listener, and onClick
 * routes each tap by view id. KtvDialogFactory arrives asynchronously from KtvModuleManager, so
 * handlers that need it check isKtvNotReady first. Async callbacks recheck the soft-referenced
 * fragment and listener before touching UI, and report changes back to ListHeaderDelegate by
 * position. Follow and favorite states are cached in static maps keyed by player or opus id and
 * shared by every instance.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinTextWithDrawable;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.dto.sing.opus.AddOrDelBookmarkResult;
import com.zaltatro.dto.sing.opus.ChorusOpusInfo;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.opus.SGetOpusPrivateInfo;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;
import com.zaltatro.ktv.android.common.dialog.CommonDialogs;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.common.user.LoginGuard;
import com.zaltatro.ktv.android.common.widget.DynamicPraiseView;
import com.zaltatro.ktv.android.dynamic.InviteFriendDialog;
import com.zaltatro.ktv.android.dynamic.dialog.OpusCommentDialog;
import com.zaltatro.ktv.android.dynamic.dialog.OpusMoreMenuDialog;
import com.zaltatro.ktv.android.model.IntHolder;
import com.zaltatro.ktv.android.model.RangeRecord;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.opus.AddBookmarkProtocol;
import com.zaltatro.ktv.android.protocol.opus.AddOrDelBookmarkProtocol;
import com.zaltatro.ktv.android.protocol.opus.CancelPraiseProtocol;
import com.zaltatro.ktv.android.protocol.opus.DeleteFeedProtocol;
import com.zaltatro.ktv.android.protocol.opus.DeleteOpusProtocol;
import com.zaltatro.ktv.android.protocol.opus.ForwardOpusProtocol;
import com.zaltatro.ktv.android.protocol.opus.OpusPrivateInfoProtocol;
import com.zaltatro.ktv.android.protocol.opus.PraiseOpusProtocol;
import com.zaltatro.ktv.android.song.helper.SongHelper;
import com.zaltatro.ktv.android.zone.event.ZoneOpusDeleteEvent;
import com.zaltatro.ktv.delegate.AbsCommentFragment;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.GlobalPlayDelegate;
import com.zaltatro.ktv.level.KtvCommentInputCallback;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.stats.util.KtvLoginChecker;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One instance serves one list row at a time and is rebound through bind() as rows are recycled,
 * so every per-item field below describes whichever event was bound last.
 */
public class DynamicOpusActionUnit implements View.OnClickListener {
	// 0未关注；1已经关注
	public static Map<Long, Integer> followStates;
	// 0未收藏；1已经收藏
	public static Map<Long, Integer> favoriteStates;
	/**
	 * Re-fetched on every bind; the praise success callback animates it only when the row still
	 * shows the praised event.
	 */
	private DynamicPraiseView praiseView;
	/**
	 * Set before a praise or cancel request and cleared in both callbacks, so taps in between are
	 * ignored; bind() also clears it so a recycled row is not blocked by the previous item's
	 * request.
	 */
	private AtomicBoolean praiseInProgress = new AtomicBoolean(false);
	/**
	 * Guards cancelFavorite only; addFavorite has no such flag.
	 */
	private boolean bookmarkInProgress = false;
	/**
	 * True while onFavoriteClick waits for the server's favorite state, so repeated taps on the
	 * more button do nothing until it answers.
	 */
	private boolean privateInfoLoading = false;
	/**
	 * Soft reference, so the fragment can be collected while requests are pending; every handler
	 * and callback checks get() for null before using it.
	 */
	private SoftReference<KtvBaseFragment> fragmentRef;
	/**
	 * Row index passed to ListHeaderDelegate; praise callbacks capture it at request time, while
	 * delete callbacks read this field when the response arrives.
	 */
	private int position;
	/**
	 * Package-private so PlayerFragmentOpenerTask can read the currently bound event.
	 */
	EventInfo eventInfo;
	private SoftReference<ListHeaderDelegate> listenerRef;
	/**
	 * Labels of the open more menu; onMenuItemSelected maps a clicked position back to a label
	 * through this array, and bind() clears it.
	 */
	private CharSequence[] menuItems;
	/**
	 * Null until the KtvModuleManager subscription in the constructor delivers; isKtvNotReady
	 * reports that state.
	 */
	private KtvDialogFactory dialogFactory;
	/**
	 * Lets a deleted opus be dropped from global playback; null until the module arrives, so
	 * delete callbacks check it.
	 */
	private GlobalPlayDelegate playDelegate;
	private AbsCommentFragment commentFragment;
	/**
	 * Selects tracking labels, the more menu's contents, whether play is delegated to the list,
	 * and which delete request is sent.
	 */
	private int listType;
	/**
	 * Optional; when null, shareOpus2 skips the blocked-song check.
	 */
	private SongHelper songHelper;

	// Lets the comment dialog's send task open the comment input.
	static void openCommentInput(DynamicOpusActionUnit unit, EventInfo info) {
		unit.showCommentInput(info);
	}

	/**
	 * Keeps only soft references to the fragment and listener, then requests the KTV module;
	 * handlers that depend on dialogFactory or playDelegate must tolerate the time before the
	 * subscription fires.
	 */
	public DynamicOpusActionUnit(KtvBaseFragment fragment,
			ListHeaderDelegate listener) {
		fragmentRef = new SoftReference<KtvBaseFragment>(fragment);
		listenerRef = new SoftReference<ListHeaderDelegate>(listener);

		// Captured before subscribing, so the play delegate is built for the activity the fragment
		// had at construction even if the module arrives later; subscription errors go to
		// EmptyCallback.
		final Activity activity = fragment.getActivity();
		KtvModuleManager.observeModule("DynamicOpusUserActionUnit#init")
				.subscribe(new Action1<KtvDialogFactory>() {
					@Override
					public void call(KtvDialogFactory dialogFactory) {
						DynamicOpusActionUnit.this.dialogFactory = dialogFactory;
						playDelegate = dialogFactory
								.getGlobalPlayDelegate(activity);
					}

				}, new EmptyCallback());

	}

	public void setSongHelper(SongHelper helper) {
		songHelper = helper;
	}

	/**
	 * Must be called for every bind of a row: it replaces the item state and resets the leftovers
	 * of the previous item before the views are wired.
	 */
	public void bind(ItemHolder holder, int position, EventInfo eventInfo,
			int listType) {
		this.position = position;
		this.eventInfo = eventInfo;
		this.listType = listType;

		// A null menu makes onMenuItemSelected ignore clicks until showMoreMenu rebuilds the items
		// for the new event.
		menuItems = null;
		praiseInProgress.set(false);
		// The old dialog was built from the previous item's menu labels, so it is dismissed and
		// dropped; showMoreMenu then builds a fresh one.
		dismissMoreMenu();
		bindViews(holder);
	}

	/**
	 * Built lazily by showMoreMenu and reused while the same item stays bound; cleared after a
	 * follow or favorite change so the next open rebuilds it with the new favorite label.
	 */
	private OpusMoreMenuDialog moreMenuDialog;
	private OpusCommentDialog commentDialog;
	/**
	 * Relation read by toggleFollow, used by doFollow's callback to pick the success toast;
	 * requestFollow keeps its own local copy.
	 */
	private int relation;

	private void dismissMoreMenu() {
		if (moreMenuDialog != null) {
			if (moreMenuDialog.isShowing()) {
				moreMenuDialog.dismiss();
			}
			moreMenuDialog = null;
		}

		moreMenuDialog = null;
	}

	/**
	 * Shows the comment input; the hint names the event player only when that player is also the
	 * opus inviter, e.g. inviter id 42 and event player id 42 gives the reply hint, while a null
	 * inviter or id 0 keeps the default hint.
	 */
	private void showCommentInput(final EventInfo eventInfo) {
		if (eventInfo == null || eventInfo.getEventPlayer() == null) {
			ToastUtils.show(KGCommonApplication.getContext(),
					"参数错误，请稍后重试");
			return;
		}

		if (fragmentRef.get() == null) {
			return;
		}

		// Fetched now, before the asynchronous module callback, and reused there to show the
		// input.
		final FragmentManager supportFragmentManager = fragmentRef.get()
				.getFragmentManager();
		if (supportFragmentManager == null) {
			return;
		}

		PlayerBase opusInviter = eventInfo.getOpusBaseInfo()
				.getInviterPlayer();
		boolean canReply = false;
		if (opusInviter != null && opusInviter.getPlayerId() > 0) {
			long inviter = opusInviter.getPlayerId();
			if (eventInfo.getEventPlayer().getPlayerId() == inviter) {
				canReply = true;
			}
		}

		final boolean replyToInviter = canReply;
		// Obtains the factory through its own subscription instead of the dialogFactory field, and
		// rechecks the fragment inside, because the callback can run after the fragment is gone.
		KtvModuleManager.observeModule("DynamicOpusUerAU").subscribe(
				new Action1<KtvDialogFactory>() {

					@Override
					public void call(KtvDialogFactory dialogFactory) {
						if (fragmentRef == null || fragmentRef.get() == null) {
							return;
						}

						Activity activity = fragmentRef.get().getActivity();
						if (activity == null) {
							return;
						}

						// The callback passed to the input fragment overrides nothing.
						commentFragment = dialogFactory.getKtvTarget()
								.getInputFragment(activity,
										new KtvCommentInputCallback() {

										});
						if (commentFragment == null) {
							ToastUtils
									.show(activity,
											"初始化评论失败，请重试一次或者重新打开页面");
							return;
						}

						// The song id comes from the bound event field, while the reply hint uses
						// the parameter; when called through openCommentInput both are the same
						// object.
						if (DynamicOpusActionUnit.this.eventInfo != null
								&& DynamicOpusActionUnit.this.eventInfo.getOpusBaseInfo() != null) {
							commentFragment.setSongId(DynamicOpusActionUnit.this.eventInfo
									.getOpusBaseInfo().getSongId());
						}

						if (replyToInviter) {
							commentFragment.setHint(activity.getString(
									R.string.ktv_reply_commend_hint,
									eventInfo.getEventPlayer().getNickname()));
						}

						// Zero dim keeps the list behind the input fully visible.
						commentFragment.setDimAmount(0.0F);
						commentFragment.showInput(supportFragmentManager);
					}
				}, new EmptyCallback());
	}

	/**
	 * Stored only to be sent with DeleteOpusProtocol in deleteOpusRemote.
	 */
	public void setFromPage(int fromPage) {
		this.fromPage = fromPage;
	}

	/**
	 * Runs for every tap on the row's action views. It stops when no event is bound, the fragment
	 * is gone, or the login checker blocks, then dispatches by view id; each branch except the
	 * more button also needs the opus info.
	 */
	public void onActionClick(View v) {
		if (eventInfo == null) {
			return;
		}
		if (fragmentRef.get() == null) {
			return;
		}

		if (KtvLoginChecker.isBlocked()) {
			return;
		}

		final Activity activity = fragmentRef.get().getActivity();
		OpusBaseInfo opusInfo = eventInfo.getOpusBaseInfo();
		int id = v.getId();
		if (id == R.id.ktv_dynamic_btn_comment_layout) {
			if (opusInfo == null) {
				return;
			}

			// 判断不能评论的源作品
			if (eventInfo.getIsComment() == 1) {
				// 作品不允许评论,不开放评论
				ToastUtils.showToast(fragmentRef.get().getActivity(),
						"主人不允许评论该作品哦");
				return;
			}

			// Hot-list clicks (listType 5) get an extra hot event on top of the normal tracking
			// below.
			if (listType == 5) {
				EventTracker.trackHotEvent(activity,
						"ktv_click_dynamic_hot_comment");
			}

			// Friend-interaction events 8 and 9 track the comment action with label "3"; every
			// other type uses "listType#eventType", e.g. listType 1 and eventType 2 give "1#2".
			if (eventInfo.getEventType() == 8) {
				// 点赞并评论
				EventTracker.trackEvent(activity,
						"ktv_click_dynamic_friend_praise_interaction", "3");
			} else if (eventInfo.getEventType() == 9) {
				// 点评论并评论
				EventTracker.trackEvent(activity,
						"ktv_click_dynamic_friend_comment_interaction", "3");
			} else {
				// 评论
				EventTracker.trackEvent(activity,
						"ktv_click_comment", listType
								+ "#" + eventInfo.getEventType());
			}

			// The dialog receives the opus id and current comment count; its send listener is a
			// PlayerFragmentOpener holding this unit, and PlayerFragmentOpenerTask reads the
			// unit's eventInfo only when it runs, so a rebind in between changes the target event.
			commentDialog = new OpusCommentDialog(fragmentRef.get(),
					opusInfo.getOpusId(), eventInfo.getCommentNum());
			commentDialog.setSendListener(new PlayerFragmentOpener(this,
					activity));
			commentDialog.show();

		} else if (id == R.id.ktv_dynamic_btn_share_layout) {
			if (opusInfo == null) {
				return;
			}

			if (listType == 5) {
				EventTracker.trackHotEvent(activity,
						"ktv_click_dynamic_hot_share");
			}

			EventTracker.trackEvent(activity, "ktv_click_dynamic_send",
					listType + "#" + eventInfo.getEventType());

			shareOpus2();

		} else if (id == R.id.ktv_dynamic_btn_praise_layout) {
			if (opusInfo == null) {
				return;
			}

			// Same friend-interaction split as the comment branch, with label "2" for praise.
			if (eventInfo.getEventType() == 8) {
				// 点赞并点赞
				EventTracker.trackEvent(activity,
						"ktv_click_dynamic_friend_praise_interaction", "2");
			} else if (eventInfo.getEventType() == 9) {
				// 点评论并点赞
				EventTracker.trackEvent(activity,
						"ktv_click_dynamic_friend_comment_interaction", "2");
			} else {
				// 点赞
				EventTracker.trackEvent(activity,
						"ktv_dynamic_praise", listType + "#"
								+ eventInfo.getEventType());
			}

			// The praise itself runs in PraiseLoginCallback, which gets this unit, only once the
			// user is logged in.
			LoginGuard.runAfterLogin(activity,
					"DynamicOpusUserActionUnit.ktv_dynamic_btn_praise_layout",
					new PraiseLoginCallback(this));

		} else if (id == R.id.ktv_dynamic_btn_gift_layout) {
			if (opusInfo == null) {
				return;
			}

			if (listType == 5) {
				EventTracker.trackHotEvent(activity,
						"ktv_click_dynamic_hot_gift");
			}

			EventTracker.trackEvent(activity,
					"ktv_click_dynamic_gift", listType + "#"
							+ eventInfo.getEventType());

			// Gift handling is likewise deferred to GiftLoginCallback after login.
			LoginGuard.runAfterLogin(activity,
					"DynamicOpusUserActionUnit.ktv_dynamic_btn_gift_layout",
					new GiftLoginCallback(this));


		} else if (id == R.id.ktv_dynamic_opus_item_menu_more) {
			// The more button's label always ends in "#1" rather than the event type; the menu is
			// opened through onFavoriteClick, which first resolves the favorite state.
			EventTracker.trackEvent(activity,
					"ktv_click_dynamic_more", listType + "#"
							+ 1);

			onFavoriteClick();
		}
	}

	/**
	 * Finds the row's views, skins the three text buttons, fills the counters and attaches this
	 * unit as click listener.
	 */
	private void bindViews(ItemHolder holder) {
		praiseView = (DynamicPraiseView) holder
				.getView(R.id.ktv_dynamic_praise_layout);
		TextView praiseNum = (TextView) (holder
				.getView(R.id.ktv_dynamic_praise_num));
		SkinTextWithDrawable shareBtn = (SkinTextWithDrawable) (holder
				.getView(R.id.ktv_dynamic_btn_share));
		SkinTextWithDrawable giftBtn = (SkinTextWithDrawable) (holder
				.getView(R.id.ktv_dynamic_btn_gift));
		SkinTextWithDrawable commentBtn = (SkinTextWithDrawable) (holder
				.getView(R.id.ktv_dynamic_btn_comment));

		View moreMenu = holder.getView(R.id.ktv_dynamic_opus_item_menu_more);

		shareBtn.setSkinColorType(SkinColorType.BASIC_WIDGET);
		giftBtn.setSkinColorType(SkinColorType.BASIC_WIDGET);
		commentBtn.setSkinColorType(SkinColorType.BASIC_WIDGET);

		// An unbound row keeps its skin but gets no counters or listeners from this bind; any
		// listener left from an earlier bind reaches onActionClick, which returns on a null event.
		if (eventInfo == null) {
			return;
		}

		praiseView.setPraise(eventInfo.isHasPraise());

		// A zero count shows empty text with a plain description; otherwise the formatted count is
		// shown and used in the description, e.g. "点赞 " + text + "人".
		if (eventInfo.getPraiseNum() == 0) {
			praiseNum.setText("");
			praiseNum.setContentDescription("点赞");
		} else {
			// Formatted once for the description; the praise text formats the same count again.
			final String text = CommonUtil.formatCountInt(eventInfo
					.getPraiseNum());
			praiseNum.setText(CommonUtil.formatCountInt(eventInfo
					.getPraiseNum()));
			praiseNum.setContentDescription("点赞 " + text + "人");
		}

		if (eventInfo.getCommentNum() == 0) {
			commentBtn.setText("");
			commentBtn.setContentDescription("评论");
		} else {
			final String text = CommonUtil.formatCountInt(eventInfo
					.getCommentNum());
			commentBtn.setText(text);
			commentBtn.setContentDescription("评论 " + text + "条");
		}

		if (eventInfo.getGiftNum() == 0) {
			giftBtn.setText("");
			giftBtn.setContentDescription("送礼");
		} else {
			final String text = CommonUtil.formatCountInt(eventInfo
					.getGiftNum());
			giftBtn.setText(text);
			giftBtn.setContentDescription("送礼 " + text + "个");
		}

		(holder.getView(R.id.ktv_dynamic_btn_praise_layout))
				.setOnClickListener(this);
		(holder.getView(R.id.ktv_dynamic_btn_comment_layout))
				.setOnClickListener(this);
		(holder.getView(R.id.ktv_dynamic_btn_gift_layout)).setOnClickListener(this);
		(holder.getView(R.id.ktv_dynamic_btn_share_layout)).setOnClickListener(this);
		// All five views share this unit as listener, so onActionClick tells them apart by id.
		moreMenu.setOnClickListener(this);

	}

	/**
	 * Tracks an interaction only for items whose recommend reason equals "新作品推荐"; praiseOpus calls
	 * it with label "2" after a successful praise.
	 */
	private void reportNewWorksInteraction(final Activity activity,
			String label) {
		if ("新作品推荐".equals(eventInfo.getRecommendReason())) {
			EventTracker.trackEvent(activity,
					"ktv_dynamic_hot_neworks_interaction", label);
		}
	}

	/**
	 * Two routes: for listType 1, 5, 6 and 10 the list is told which position played and a
	 * RangeRecord with opus and player ids is posted on EventBus; every other list opens
	 * PlayOpusFragment with the opus id, hash and name.
	 */
	final void playOpus() {
		if (eventInfo == null) {
			return;
		}

		if (fragmentRef.get() == null) {
			return;
		}

		if (eventInfo.getOpusBaseInfo() == null
				|| eventInfo.getOpusBaseInfo().getPlayer() == null) {
			return;
		}

		OpusBaseInfo opus = eventInfo.getOpusBaseInfo();

		if (listType == 1
				|| listType == 5
				|| listType == 6
				|| listType == 10) {
			// The listener is soft-referenced and may be gone; the RangeRecord is posted either
			// way.
			if (listenerRef.get() != null) {
				listenerRef.get().notifyPlayed(position);
			}

			EventBus.getDefault().post(
					new RangeRecord(opus.getOpusId(), opus.getPlayer()
							.getPlayerId(), 0));
			return;
		}

		final String opusHash = opus.getOpusHash();
		final long opusId = opus.getOpusId();
		final String opusName = opus.getOpusName();

		final Bundle args = new Bundle();
		args.putLong("PLAY_OPUS_ID_KEY", opusId);
		args.putString("PLAY_OPUS_HASH_KEY", opusHash);
		args.putString("PLAY_OPUS_NAME_KEY", opusName);
		// Asks the play page to open its send-gift step right away.
		args.putBoolean("PLAY_OPUS_SEND_GIFT_IMMEDIATELY", true);
		KtvModuleManager.observeModule("DynamicOpusUserActionUnit").subscribe(
				new Action1<KtvDialogFactory>() {

					@Override
					public void call(KtvDialogFactory dialogFactory) {
						// Reports the recommend type before the play page starts.
						reportRecommendType2(eventInfo, opusId);
						dialogFactory.getKtvTarget().startFragment(
								"PlayOpusFragment", args);
					}
				}, new EmptyCallback());
	}

	/**
	 * Only events of type 107 that carry extra data report their recommend type, along with three
	 * empty strings.
	 */
	private void reportRecommendType2(final EventInfo eventInfo,
			final long opusId) {
		if (eventInfo.getEventType() == 107
				&& eventInfo.getExtra() != null && fragmentRef.get() != null) {
			dialogFactory.getGlobalPlayDelegate(fragmentRef.get().getActivity())
					.reportRecommendType(opusId,
							eventInfo.getExtra().getRecommendType(), "", "", "");
		}

	}

	/**
	 * Shares the bound opus through the KTV module; it stops when data is missing, when the module
	 * is not loaded (a loading toast is shown), or when the song helper marks the song blocked,
	 * which returns silently.
	 */
	private void shareOpus2() {
		if (isDataEmpty2()) {
			return;
		}

		if (isKtvNotReady(true)) {
			return;
		}

		if (songHelper != null
				&& songHelper.isSongBlocked(eventInfo.getOpusBaseInfo()
						.getSongId())) {
			return;
		}

		// The share initiator is derived from the fragment's page key.
		Initiator initiator = Initiator.fromPageKey(fragmentRef.get()
				.getPageKey());
		dialogFactory.getKtvTarget().shareOpus(
				fragmentRef.get().getActivity(), initiator, listType,
				eventInfo.getOpusBaseInfo());
	}

	/**
	 * Toggles praise: an already praised event is cancelled, otherwise praised; taps are ignored
	 * while either request is pending.
	 */
	final void onPraiseClick() {
		if (fragmentRef.get() == null) {
			return;
		}

		if (eventInfo == null) {
			return;
		}

		if (praiseInProgress.get()) {
			return;
		}

		if (eventInfo.isHasPraise()) {
			cancelPraise();
		} else {
			if (listType == 5) {
				if (fragmentRef != null && fragmentRef.get() != null) {
					EventTracker.trackHotEvent(fragmentRef.get().getActivity(),
							"ktv_click_dynamic_hot_good");
				}
			}
			praiseOpus();
		}
	}

	/**
	 * Sends a praise for the opus's player and id, passing the opus type minus one, e.g. type 2 is
	 * sent as 1.
	 */
	private void praiseOpus() {
		OpusBaseInfo infoBase = eventInfo.getOpusBaseInfo();
		if (infoBase == null || infoBase.getPlayer() == null) {
			return;
		}

		if (fragmentRef.get() == null) {
			return;
		}

		final Activity activity = fragmentRef.get().getActivity();

		PraiseOpusProtocol protocol = new PraiseOpusProtocol(activity);
		long opusId = infoBase.getOpusId();
		int currentListOpusType = infoBase.getType() - 1;

		// Event and position are captured here so the result updates the praised item even if the
		// row was rebound before the response.
		final EventInfo praisedInfo = eventInfo;
		final int praisedPosition = position;
		praiseInProgress.set(true);
		protocol.request(infoBase.getPlayer().getPlayerId(), opusId,
				currentListOpusType, 1, new PraiseOpusProtocol.PraiseOpusCallback() {

					@Override
					public void onSuccess(HashMap entity) {
						praiseInProgress.set(false);

						if (fragmentRef.get() == null) {
							return;
						}

						// With the listener gone the response is dropped and the local counters
						// stay unchanged.
						if (listenerRef.get() == null) {
							return;
						}

						// On a positive flag the captured event is marked praised and its count
						// raised by one, e.g. 4 becomes 5; the animation plays only when the row
						// still shows that event.
						if (isResultSuccess(entity)) {
							praisedInfo.setHasPraise(true);
							praisedInfo.setPraiseNum(praisedInfo.getPraiseNum() + 1);
							if (praisedInfo == eventInfo) {
								praiseView.showPraiseAnim();
							}
							listenerRef.get().updateItem(praisedPosition, praisedInfo);
							reportNewWorksInteraction(activity, "2");
							if (DebugLog.enabled) {
								DebugLog.log("点赞成功");
							}
						}
					}

					@Override
					public void onError(int code, String message,
							ProtocolError errorCode) {
						praiseInProgress.set(false);

						if (fragmentRef.get() == null) {
							return;
						}

						ToastUtils.showToast(
								fragmentRef.get().getActivity(), message);
					}
				});
	}


	/**
	 * Cancels a praise with the same type-minus-one rule, also sending listType.
	 */
	private void cancelPraise() {
		if (fragmentRef.get() == null) {
			return;
		}

		if (eventInfo == null) {
			return;
		}

		OpusBaseInfo base = eventInfo.getOpusBaseInfo();
		if (base == null || base.getPlayer() == null) {
			return;
		}

		long opusId = base.getOpusId();
		int currentListOpusType = base.getType() - 1;
		Activity activity = fragmentRef.get().getActivity();

		final EventInfo praisedInfo = eventInfo;
		final int praisedPosition = position;
		praiseInProgress.set(true);
		new CancelPraiseProtocol(activity).request(opusId,
				currentListOpusType, listType, new CancelPraiseProtocol.CancelPraiseCallback() {

					@Override
					public void onSuccess(HashMap entity) {
						praiseInProgress.set(false);

						if (fragmentRef.get() == null) {
							return;
						}

						if (listenerRef.get() == null) {
							return;
						}

						boolean success = isResultSuccess(entity);
						if (success) {
							praisedInfo.setHasPraise(false);
							// The count is lowered only when above zero, so it never goes
							// negative.
							if (praisedInfo.getPraiseNum() > 0) {
								praisedInfo.setPraiseNum(praisedInfo
										.getPraiseNum() - 1);
							}

							listenerRef.get().updateItem(praisedPosition, praisedInfo);
						}

						if (DebugLog.enabled) {
							if (success) {
								DebugLog.log("已取消点赞");
							} else {
								// The failure log reads the current position and event fields, not
								// the captured ones.
								DebugLog.log("取消点赞失败 mPosition:" + position
										+ " praiseNum:"
										+ eventInfo.getPraiseNum());
							}
						}
					}

					@Override
					public void onError(int code, String message,
							ProtocolError errorCode) {
						praiseInProgress.set(false);

						if (fragmentRef.get() == null) {
							return;
						}

						ToastUtils.showToast(
								fragmentRef.get().getActivity(), message);
					}
				});
	}

	/**
	 * A response counts as success only when the map exists, holds the key "flag", and that value
	 * is true; a null map or missing key gives false.
	 */
	private boolean isResultSuccess(HashMap entity) {
		return entity != null && entity.containsKey("flag")
				&& (Boolean) entity.get("flag");
	}

	/**
	 * Chorus is offered when allowChorusType is 2 or the opus already has a chorus player.
	 */
	private boolean isChorusAllowed(OpusBaseInfo opusInfo) {
		return opusInfo.getAllowChorusType() == 2
				|| opusInfo.getChorusPlayer() != null;
	}

	/**
	 * Opens the more menu; favoriteOptionText is the favorite label chosen by onFavoriteClick. The
	 * labels are computed only when no dialog exists, so a reused dialog keeps the labels from the
	 * time it was built.
	 */
	private void showMoreMenu(String favoriteOptionText) {
		if (isKtvNotReady(true)) {
			return;
		}

		if (eventInfo == null || eventInfo.getEventPlayer() == null
				|| eventInfo.getOpusBaseInfo() == null) {
			return;
		}

		if (fragmentRef.get() == null) {
			return;
		}

		if (moreMenuDialog == null) {
			long currUserKugouId = GlobalUser2.getKugouUserId();
			long eventPlayerKugouId = eventInfo.getEventPlayer().getPlayerId();

			OpusBaseInfo base = eventInfo.getOpusBaseInfo();
			long opusPlayerKugouId = (base.getPlayer() != null) ? base
					.getPlayer().getPlayerId() : 0;
			// An inviter counts only when its player id is non-zero.
			boolean hasInviter = (base.getInviterPlayer() != null && base
					.getInviterPlayer().getPlayerId() != 0) ? true : false;

			// Events posted by the current user get favorite, delete and possibly chorus; events
			// by others get invite, possibly chorus, favorite and report.
			if (currUserKugouId == eventPlayerKugouId) {
				// 本人分享的作品
				if (listType == 2 || listType == 10) {
					if (hasInviter && currUserKugouId != opusPlayerKugouId
							&& eventInfo.getEventType() != 4) {
						menuItems = new CharSequence[] { favoriteOptionText };
					} else {
						menuItems = new CharSequence[] { favoriteOptionText,
								"删除" };
					}
				} else if (listType == 3) {
					// List 3 always offers delete, with chorus first when allowed.
					if (isChorusAllowed(base)) {
						menuItems = new CharSequence[] { "加入合唱",
								favoriteOptionText, "删除" };
					} else {
						menuItems = new CharSequence[] { favoriteOptionText,
								"删除" };
					}
				} else {
					// Other lists also check opus status: with chorus allowed and no foreign
					// inviter, status 1 gives chorus, favorite and delete, e.g. status 0 leaves
					// only delete.
					int opusStatus = base.getStatus();
					if (isChorusAllowed(base)) {
						// 可以加入合唱的作品
						if (hasInviter && currUserKugouId != opusPlayerKugouId
								&& eventInfo.getEventType() != 4) {
							menuItems = new CharSequence[] { "加入合唱",
									favoriteOptionText };
						} else if (opusStatus == 1) {
							menuItems = new CharSequence[] { "加入合唱",
									favoriteOptionText, "删除" };
						} else {
							menuItems = new CharSequence[] { "删除" };
						}
					} else if (hasInviter
							&& currUserKugouId != opusPlayerKugouId
							&& eventInfo.getEventType() != 4) {
						menuItems = new CharSequence[] { favoriteOptionText };
					} else if (opusStatus == 1) {
						if (isChorusAllowed(base)) {
							menuItems = new CharSequence[] { "加入合唱",
									favoriteOptionText, "删除" };
						} else {
							menuItems = new CharSequence[] {
									favoriteOptionText, "删除" };
						}
					} else {
						menuItems = new CharSequence[] { "删除" };
					}
				}

			} else {
				// 别人分享的作品
				switch (listType) {
				case 1:
				case 7:
					if (isChorusAllowed(base)) {
						menuItems = new CharSequence[] { "约歌", "加入合唱",
								favoriteOptionText, "举报" };
						break;
					}
					menuItems = new CharSequence[] { "约歌", favoriteOptionText,
							"举报" };
					break;
				case 2:
				case 10:
					menuItems = new CharSequence[] { favoriteOptionText, "举报" };
					break;
				case 3:
				case 4:
				case 6:
					if (isChorusAllowed(base)) {
						menuItems = new CharSequence[] { "约歌", "加入合唱",
								favoriteOptionText, "举报" };
						break;
					}
					menuItems = new CharSequence[] { "约歌", favoriteOptionText,
							"举报" };
					break;
				case 5:
				case 8:
				case 9:
					if (isChorusAllowed(base)) {
						menuItems = new CharSequence[] { "约歌", "加入合唱",
								favoriteOptionText, "举报" };
						break;
					}
					menuItems = new CharSequence[] { "约歌", favoriteOptionText,
							"举报" };
					break;
				default:
					break;
				}
			}

			// dialogFactory is non-null here because isKtvNotReady returned false above.
			moreMenuDialog = dialogFactory.getKtvTarget()
					.getDynamicOpusMoreMenuDialog(
							fragmentRef.get().getActivity(), menuItems);
			moreMenuDialog.setCancelable(true);
			moreMenuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				private void dismissAndSelect(AdapterView<?> parent, View view,
						int position, long id) {
					moreMenuDialog.dismiss();
					onMenuItemSelected(parent, view, position, id);
				}

				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					// Tracking failures are swallowed so a tracker error cannot stop the menu
					// action.
					try {
						DataCollector.getInstance().trackItemClick(parent, view,
								position, id);
					} catch (Throwable e) {
					}
					;
					dismissAndSelect(parent, view, position, id);
				}
			});

		}

		// Shown only when not already visible; an exception from show() is logged instead of
		// propagated.
		if (!moreMenuDialog.isShowing()) {
			try {
				moreMenuDialog.show();
			} catch (Exception e) {
				DebugLog.logError(e);
			}
		}
	}

	/**
	 * Page code passed to the opus delete request; set through setFromPage.
	 */
	private int fromPage;

	/**
	 * Dispatches by label text rather than index, since each menu layout puts items at different
	 * positions; a position past the array is ignored.
	 */
	private void onMenuItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if (eventInfo == null || menuItems == null
				|| eventInfo.getOpusBaseInfo() == null) {
			return;
		}

		if (fragmentRef.get() == null) {
			return;
		}

		if (menuItems.length <= position) {
			return;
		}

		final String optionText = menuItems[position].toString();
		if (optionText.equals("加入合唱")) {
			startChorus();
		} else if (optionText.equals("收藏") || optionText.equals("取消收藏")) {
			toggleFavorite(optionText);
		} else if (optionText.equals("删除")) {
			confirmDeleteOpus();
		} else if (optionText.equals("约歌")) {
			inviteFriend();
		} else if (optionText.equals("关注") || optionText.equals("取消关注")) {
			toggleFollow();
		} else if (optionText.equals("举报")) {
			if (eventInfo.getOpusBaseInfo() == null) {
				return;
			}

			// Opens the feedback page with type 1 for the opus id.
			FragmentStartHelper.startFeedBack(1,
					eventInfo.getOpusBaseInfo().getOpusId(), 0);
		}
	}

	/**
	 * A cached relation of 1 or 3 asks for unfollow confirmation, any other cached value follows
	 * directly, and an uncached player is treated as relation 1 and also asked to confirm
	 * unfollow.
	 */
	private void toggleFollow() {
		if (eventInfo == null || eventInfo.getEventPlayer() == null) {
			return;
		}

		long playerId = eventInfo.getEventPlayer().getPlayerId();

		if (followStates != null && followStates.containsKey(playerId)) {
			relation = followStates.get(playerId);
			if (relation == 1 || relation == 3) {
				confirmUnfollow();
			} else {
				doFollow();
			}
		} else {
			relation = 1;
			confirmUnfollow();
		}
	}

	/**
	 * Opens the invite dialog for the opus's singer; needs the KTV module and shows the loading
	 * toast when it is missing.
	 */
	private void inviteFriend() {
		if (eventInfo == null || eventInfo.getOpusBaseInfo() == null) {
			return;
		}

		PlayerBase player = eventInfo.getOpusBaseInfo().getPlayer();
		if (player == null) {
			return;
		}

		if (isKtvNotReady(true)) {
			return;
		}

		InviteFriendDialog dialog = dialogFactory.getKtvTarget()
				.getInviteFriendDialog(fragmentRef.get().getActivity(),
						fragmentRef.get());
		dialog.setPlayer(player);
		dialog.loadData();
		dialog.show();
	}

	/**
	 * True until the module delivers dialogFactory; with tips set and a live fragment, the user
	 * sees the loading toast.
	 */
	private boolean isKtvNotReady(boolean tips) {
		if (dialogFactory == null) {
			if (tips && fragmentRef.get() != null) {
				Activity activity = fragmentRef.get().getActivity();
				ToastUtils
						.showToast(activity,
								activity.getString(R.string.ktv_dex_loading_tips));
			}
			return true;
		}
		return false;
	}

	/**
	 * The confirmation pronoun follows the event player's sex: 0 gives "她", 1 gives "他", anything
	 * else "TA".
	 */
	private void confirmUnfollow() {
		int sex = eventInfo.getEventPlayer().getSex();
		String title;
		if (sex == 0) {
			title = "她";
		} else if (sex == 1) {
			title = "他";
		} else {
			title = "TA";
		}

		if (fragmentRef.get() == null) {
			return;
		}

		CommonDialogs.showDialog(fragmentRef.get().getActivity(), "确定取消对" + title
				+ "的关注吗", "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The fragment can die while the dialog is open, so confirm only dismisses in that
				// case.
				if (fragmentRef.get() == null
						|| !fragmentRef.get().isAlive()) {
					dialog.dismiss();
					return;
				}

				doFollow();
				dialog.dismiss();
			}
		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * requestFollow runs on the io scheduler and its result is handled on the main thread; the
	 * toast text follows the relation field set by toggleFollow.
	 */
	private void doFollow() {
		rx.Observable.just((Object) null).observeOn(Schedulers.io())
				.map(new Func1<Object, FollowResult2>() {

					@Override
					public FollowResult2 call(Object v) {
						return requestFollow();
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<FollowResult2>() {

					@Override
					public void call(FollowResult2 result) {
						// A null result, returned when the fragment or event is gone, shows
						// nothing.
						if (result != null && result.isSuccess()) {
							if (isDataEmpty2()) {
								return;
							}
							if (relation == 1 || relation == 3) {
								ToastUtils.showToast(fragmentRef.get()
										.getActivity(), "取消关注成功");
							} else {
								ToastUtils.showToast(fragmentRef.get()
										.getActivity(), "关注成功");
							}
						} else if (result != null
								&& result.getErrorCode() == 31702) {
							ToastUtils.showToast(fragmentRef.get()
									.getActivity(), "您已经关注对方了");
						}
					}
				});
	}

	/**
	 * Runs off the main thread. A missing cache entry is stored as 1 first; relation 1 or 3 sends
	 * fetchUserRelation(2, id) and caches 0 on success, anything else sends follow(2, id) and
	 * caches 1 on success or on error 31702. E.g. an uncached player 7 is stored as 1, unfollowed,
	 * then cached 0, so the next toggleFollow follows.
	 */
	private FollowResult2 requestFollow() {
		if (fragmentRef.get() == null || eventInfo == null
				|| eventInfo.getEventPlayer() == null) {
			return null;
		}

		final long playerId = eventInfo.getEventPlayer().getPlayerId();
		int relation;
		if (followStates == null) {
			followStates = new HashMap<Long, Integer>();
		}

		if (followStates.containsKey(playerId)) {
			relation = followStates.get(playerId);
		} else {
			relation = 1;
			followStates.put(playerId, 1);
		}

		FollowResult2 result;
		if (relation == 1 || relation == 3) {
			result = new UserRelationFetcher().fetchUserRelation(
					2, playerId);

			if (result.isSuccess()) {
				if (followStates != null) {
					followStates.put(playerId, 0);
				}

				// The menu is dropped so the next open rebuilds it.
				dismissMoreMenu();
			}
		} else {
			result = new UserFollowManager().follow(
					2, playerId);
			if (result.isSuccess()) {
				if (followStates != null) {
					followStates.put(playerId, 1);
				}

				dismissMoreMenu();

			} else if (result.getErrorCode() == 31702) {
				if (followStates != null) {
					followStates.put(playerId, 1);
				}

				dismissMoreMenu();
			}
		}

		return result;
	}

	/**
	 * Both branches show the same confirmation; forwarded events (forwardOpusId above 0) remove
	 * the forward, while otherwise lists 8 and 9 delete the opus itself and every other list
	 * deletes only the feed entry.
	 */
	private void confirmDeleteOpus() {
		if (fragmentRef.get() == null) {
			return;
		}

		if (listType != 8 && listType != 9) {
			CommonDialogs.showCancelableDialog(fragmentRef.get().getActivity(),
					"确定删除动态？", "仅删除动态信息，动态对应作品仍可在我的作品查找", "删除",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (fragmentRef.get() == null
									|| !fragmentRef.get().isAlive()) {
								dialog.dismiss();
								return;
							}

							if (eventInfo.getForwardOpusId() > 0) {
								deleteForwardOpus();
							} else {
								deleteFeed(eventInfo);
							}

							dialog.dismiss();
						}
					}, "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else {
			CommonDialogs.showCancelableDialog(fragmentRef.get().getActivity(),
					"确定删除动态？", "仅删除动态信息，动态对应作品仍可在我的作品查找", "删除",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (fragmentRef.get() == null
									|| !fragmentRef.get().isAlive()) {
								dialog.dismiss();
								return;
							}

							if (eventInfo.getForwardOpusId() > 0) {
								deleteForwardOpus();
							} else {
								deleteOpusRemote(eventInfo
										.getOpusBaseInfo());
							}

							dialog.dismiss();
						}
					}, "取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Removes a forwarded opus; on a true response the opus is dropped from global playback and
	 * the row at the current position field is removed.
	 */
	private void deleteForwardOpus() {
		if (fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
			return;
		}

		if (eventInfo == null) {
			return;
		}

		final long forwardOpusId = eventInfo.getForwardOpusId();
		new ForwardOpusProtocol(fragmentRef.get().getActivity()).request(
				forwardOpusId, new ForwardOpusProtocol.ForwardOpusCallback() {

					@Override
					public void onSuccess(Boolean entity) {
						if (fragmentRef.get() == null
								|| !fragmentRef.get().isAlive()) {
							return;
						}

						if (entity) {
							Activity activity = fragmentRef.get()
									.getActivity();
							if (eventInfo != null
									&& eventInfo.getOpusBaseInfo() != null) {
								long opusId = eventInfo.getOpusBaseInfo()
										.getOpusId();
								if (playDelegate != null) {
									playDelegate.deleteOpus(opusId);
								}
							}
							if (listenerRef.get() != null) {
								listenerRef.get().removeItem(position);
							}
							ToastUtils
									.showToast(
											activity,
											activity.getResources()
													.getString(
															R.string.ktv_opus_delete_success));
						}
					}

					@Override
					public void onError(int code, String message,
							ProtocolError errorCode) {
						if (fragmentRef.get() == null
								|| !fragmentRef.get().isAlive()) {
							return;
						}

						Activity activity = fragmentRef.get().getActivity();
						// An empty server message falls back to the generic delete-failure string.
						if (TextUtils.isEmpty(message)) {
							ToastUtils
									.showToast(
											activity,
											activity.getResources()
													.getString(
															R.string.ktv_opus_delete_fail));
						} else {
							ToastUtils.showToast(activity, message);
						}
					}
				});
	}

	/**
	 * Deletes the opus, sending fromPage with its id; on success it toasts, posts the zone delete
	 * event and IntHolder(0), drops the opus from playback and removes the row.
	 */
	private void deleteOpusRemote(final OpusBaseInfo mOpusBaseInfo) {
		if (fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
			return;
		}

		if (mOpusBaseInfo == null) {
			return;
		}
		final long mOpusId = mOpusBaseInfo.getOpusId();
		new DeleteOpusProtocol(fragmentRef.get().getActivity()).request(
				fromPage, mOpusId, new DeleteOpusProtocol.DeleteOpusCallback() {
					@Override
					public void onSuccess(Boolean entity) {
						if (fragmentRef.get() == null
								|| !fragmentRef.get().isAlive()) {
							return;
						}

						Activity activity = fragmentRef.get().getActivity();

						if (entity) {
							ToastUtils.showToast(activity, activity
									.getResources().getString(
											R.string.ktv_opus_delete_success));

							// Zone event kind: 0 when the opus has an inviter with id above 0,
							// otherwise 1 for opus type 3 and 2 for any other type.
							if (mOpusBaseInfo.getInviterPlayer() != null
									&& mOpusBaseInfo.getInviterPlayer()
											.getPlayerId() > 0) {
								EventBus.getDefault().post(
										new ZoneOpusDeleteEvent(mOpusBaseInfo
												.getOpusId(),
												0)
												.withResult(true));
							} else {
								if (mOpusBaseInfo.getOpusType() == 3) {
									EventBus.getDefault()
											.post(new ZoneOpusDeleteEvent(
													mOpusBaseInfo.getOpusId(),
													1)
													.withResult(true));
								} else {
									EventBus.getDefault()
											.post(new ZoneOpusDeleteEvent(
													mOpusBaseInfo.getOpusId(),
													2)
													.withResult(true));
								}
							}

							EventBus.getDefault().post(new IntHolder(0));

							if (playDelegate != null) {
								playDelegate.deleteOpus(mOpusBaseInfo
										.getOpusId());
							}

							if (listenerRef.get() != null) {
								listenerRef.get().removeItem(position);
							}
						} else {
							ToastUtils.showToast(activity, activity
									.getResources().getString(
											R.string.ktv_opus_delete_fail));
						}

						if (DebugLog.enabled) {
							DebugLog.logWithTag("PlayOpusFragment",
									"DeleteOpusProtocol success! opusId:"
											+ mOpusBaseInfo.getOpusId()
											+ " status:" + entity);
						}
					}

					@Override
					public void onError(int code, String message,
							ProtocolError errorCode) {
						if (fragmentRef.get() == null
								|| !fragmentRef.get().isAlive()) {
							return;
						}

						Activity activity = fragmentRef.get().getActivity();

						if (TextUtils.isEmpty(message)) {
							ToastUtils.showToast(activity, activity
									.getResources().getString(
											R.string.ktv_opus_delete_fail));
						} else {
							ToastUtils.showToast(activity, message);
						}

						if (DebugLog.enabled) {
							DebugLog.logWithTag("PlayOpusFragment",
									"DeleteOpusProtocol fail! opusId:"
											+ mOpusBaseInfo.getOpusId()
											+ " msg:" + message + " type："
											+ errorCode);
						}
					}
				});
	}

	/**
	 * Deletes only the feed entry, sending feed id and opus id; the parameter shadows the field,
	 * and success runs the same follow-up as deleteOpusRemote.
	 */
	private void deleteFeed(EventInfo eventInfo) {
		if (fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
			return;
		}

		if (eventInfo.getOpusBaseInfo() == null) {
			return;
		}
		final OpusBaseInfo opusBaseInfo = eventInfo.getOpusBaseInfo();
		new DeleteFeedProtocol(fragmentRef.get().getActivity()).request(
				eventInfo.getFeedId(), eventInfo.getOpusBaseInfo().getOpusId(),
				new DeleteFeedProtocol.DeleteFeedCallback() {
					@Override
					public void onSuccess(Boolean entity) {
						if (fragmentRef.get() == null
								|| !fragmentRef.get().isAlive()) {
							return;
						}

						Activity activity = fragmentRef.get().getActivity();

						if (entity) {
							ToastUtils.showToast(activity, activity
									.getResources().getString(
											R.string.ktv_opus_delete_success));

							if (opusBaseInfo.getInviterPlayer() != null
									&& opusBaseInfo.getInviterPlayer()
											.getPlayerId() > 0) {
								EventBus.getDefault().post(
										new ZoneOpusDeleteEvent(opusBaseInfo
												.getOpusId(),
												0)
												.withResult(true));
							} else {
								if (opusBaseInfo.getOpusType() == 3) {
									EventBus.getDefault()
											.post(new ZoneOpusDeleteEvent(
													opusBaseInfo.getOpusId(),
													1)
													.withResult(true));
								} else {
									EventBus.getDefault()
											.post(new ZoneOpusDeleteEvent(
													opusBaseInfo.getOpusId(),
													2)
													.withResult(true));
								}
							}

							EventBus.getDefault().post(new IntHolder(0));

							if (playDelegate != null) {
								playDelegate.deleteOpus(opusBaseInfo
										.getOpusId());
							}

							if (listenerRef.get() != null) {
								listenerRef.get().removeItem(position);
							}
						} else {
							ToastUtils.showToast(activity, activity
									.getResources().getString(
											R.string.ktv_opus_delete_fail));
						}

						if (DebugLog.enabled) {
							DebugLog.logWithTag("PlayOpusFragment",
									"DeleteOpusProtocol success! opusId:"
											+ opusBaseInfo.getOpusId()
											+ " status:" + entity);
						}
					}

					@Override
					public void onError(int code, String message,
							ProtocolError errorCode) {
						if (fragmentRef.get() == null
								|| !fragmentRef.get().isAlive()) {
							return;
						}

						Activity activity = fragmentRef.get().getActivity();

						if (TextUtils.isEmpty(message)) {
							ToastUtils.showToast(activity, activity
									.getResources().getString(
											R.string.ktv_opus_delete_fail));
						} else {
							ToastUtils.showToast(activity, message);
						}

						if (DebugLog.enabled) {
							DebugLog.logWithTag("PlayOpusFragment",
									"DeleteOpusProtocol fail! opusId:"
											+ opusBaseInfo.getOpusId()
											+ " msg:" + message + " type："
											+ errorCode);
						}
					}
				});
	}

	/**
	 * 收藏或者取消收藏
	 *
	 * @param optionText
	 */
	private void toggleFavorite(String optionText) {
		// Any label other than "取消收藏" adds a favorite.
		if (optionText.equals("取消收藏")) {
			cancelFavorite();
		} else {
			addFavorite();
		}
	}

	/**
	 * Adds a favorite for the current user; opus ids of zero or less are ignored, and no
	 * in-progress flag blocks repeats.
	 */
	private void addFavorite() {
		if (fragmentRef.get() == null) {
			return;
		}

		long opusId = eventInfo.getOpusBaseInfo().getOpusId();
		if (opusId <= 0) {
			return;
		}

		new AddBookmarkProtocol(fragmentRef.get().getActivity()).request(
				GlobalUser2.getKugouUserId(), opusId, new AddBookmarkProtocol.AddBookmarkCallback() {

					@Override
					public void onSuccess(AddOrDelBookmarkResult entry) {
						// The result is handled only while fragment, event and opus info still
						// exist.
						if (isDataEmpty2()) {
							return;
						}

						handleFavoriteResult(entry);
					}

					@Override
					public void onError(int errorCode, String errorMsg,
							ProtocolError errorCodeType) {
						if (fragmentRef.get() == null
								|| !fragmentRef.get().isAlive()) {
							return;
						}

						ToastUtils.showToast(fragmentRef.get().getActivity(),
								"收藏失败，请重试。");
					}
				});
	}

	/**
	 * Removes a favorite; the in-progress flag is set before the request and cleared in both
	 * callbacks.
	 */
	private void cancelFavorite() {
		if (fragmentRef.get() == null) {
			return;
		}
		long opusId = eventInfo.getOpusBaseInfo().getOpusId();
		if (opusId <= 0) {
			return;
		}

		if (bookmarkInProgress) {
			return;
		}

		AddOrDelBookmarkProtocol protocol = new AddOrDelBookmarkProtocol(
				fragmentRef.get().getActivity());
		bookmarkInProgress = true;

		protocol.request(GlobalUser2.getKugouUserId(), opusId,
				new AddOrDelBookmarkProtocol.AddOrDelBookmarkCallback() {

					@Override
					public void onSuccess(AddOrDelBookmarkResult entry) {
						bookmarkInProgress = false;

						if (isDataEmpty2()) {
							return;
						}

						if (entry != null) {
							int result = entry.getResult();
							// Result 1 caches the opus as not favorited, drops the menu and posts
							// IntHolder(1); 0 and 2 show toasts, and other codes are silent.
							switch (result) {
							case 1:
								if (favoriteStates == null) {
									favoriteStates = new HashMap<Long, Integer>();
								}

								favoriteStates.put(eventInfo.getOpusBaseInfo()
										.getOpusId(), 0);

								dismissMoreMenu();
								ToastUtils
										.showToast(
												fragmentRef.get().getActivity(),
												"取消收藏成功");
								EventBus.getDefault().post(new IntHolder(1));
								break;
							case 0:
								ToastUtils.showToast(
										fragmentRef.get().getActivity(),
										"取消收藏失败，请重试。");
								break;
							case 2:
								ToastUtils.showToast(fragmentRef.get()
										.getActivity(), "操作太频繁了哦");
								break;
							default:
								break;
							}
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg,
							ProtocolError errorCodeType) {
						bookmarkInProgress = false;

						if (fragmentRef.get() == null) {
							return;
						}

						ToastUtils.showToast(fragmentRef.get().getActivity(),
								"取消收藏失败，请重试。");
					}
				});
	}

	/**
	 * Result -1 is a failure, 1 caches the opus as favorited, drops the menu and posts
	 * IntHolder(1), 3 means already favorited, 2 means the limit is reached, and any other code
	 * shows the too-frequent toast; a null entry shows nothing.
	 */
	private void handleFavoriteResult(AddOrDelBookmarkResult entry) {
		if (entry != null) {
			int result = entry.getResult();
			switch (result) {
			case -1:
				ToastUtils.showToast(fragmentRef.get().getActivity(),
						"收藏失败，请重试。");
				break;
			case 1:
				if (favoriteStates == null) {
					favoriteStates = new HashMap<Long, Integer>();
				}
				favoriteStates.put(eventInfo.getOpusBaseInfo().getOpusId(),
						1);

				dismissMoreMenu();
				ToastUtils.showToast(fragmentRef.get().getActivity(), "收藏成功");
				EventBus.getDefault().post(new IntHolder(1));
				break;
			case 3:
				ToastUtils.showToast(fragmentRef.get().getActivity(),
						"作品已收藏");
				break;
			case 2:
				ToastUtils.showToast(fragmentRef.get().getActivity(),
						"您收藏的作品数已达上限");
				break;
			default:
				ToastUtils.showToast(fragmentRef.get().getActivity(),
						"操作太频繁了哦");
				break;
			}
		}
	}

	/**
	 * The chorus info is built before subscribing, so it reflects the event bound at click time.
	 */
	private void startChorus() {
		Bundle args = new Bundle();
		args.putParcelable("CHORUS_INFO", buildChorusInfo(eventInfo));
		KtvModuleManager.observeModule("DynamicOpusUserActionUnit").subscribe(
				new Action1<KtvDialogFactory>() {

					@Override
					public void call(KtvDialogFactory dialogFactory) {
						dialogFactory.getKtvTarget().startFragment(
								"ChorusOpusFragment", args);
					}

				}, new EmptyCallback());
	}

	/**
	 * Joining an existing chorus reuses its chorus player and parent id; otherwise the singer
	 * becomes the chorus player and the opus itself the parent, e.g. opus 100 without a chorus
	 * player gets parent 100. Without opus info an empty object is returned.
	 */
	private ChorusOpusInfo buildChorusInfo(EventInfo eventInfo) {
		ChorusOpusInfo info = new ChorusOpusInfo();
		if (eventInfo.getOpusBaseInfo() != null) {
			OpusBaseInfo baseInfo = eventInfo.getOpusBaseInfo();
			PlayerBase player = baseInfo.getPlayer();
			info.setOpusId(baseInfo.getOpusId());
			if (baseInfo.getChorusPlayer() != null) {
				info.setChorusPlayer(baseInfo.getChorusPlayer());
				info.setOpusParentId(baseInfo.getOpusParentId());
			} else {
				info.setChorusPlayer(baseInfo.getPlayer());
				info.setOpusParentId(baseInfo.getOpusId());
			}

			info.setCreateTime(baseInfo.getCreateTime());
			info.setOpusName(baseInfo.getOpusName());
			info.setOpusHash(baseInfo.getOpusHash());
			info.setVocalOpusHash(baseInfo.getVocalOpusHash());
			// The vocal size is narrowed to int.
			info.setVocalOpusSize((int) baseInfo.getVocalOpusSize());
			info.setSongHash(baseInfo.getSongHash());
			info.setSongId(baseInfo.getSongId());
			info.setPlayer(player);
			info.setPitch(baseInfo.getPitch());
		}

		return info;
	}

	/**
	 * Resolves the favorite label, then opens the menu: logged-out users (id 0 or less) go to
	 * login, and status below 1 skips the lookup and uses "取消收藏".
	 */
	private void onFavoriteClick() {
		if (isDataEmpty2() || privateInfoLoading) {
			return;
		}

		long currentUserId = GlobalUser2.getKugouUserId();
		if (currentUserId <= 0) {
			LoginGuard.startLogin(fragmentRef.get().getActivity());
			return;
		}

		int status = eventInfo.getOpusBaseInfo().getStatus();
		if (status < 1) {
			showMoreMenu("取消收藏");
			return;
		}

		long opusId = eventInfo.getOpusBaseInfo().getOpusId();
		// A cached 0 gives "收藏" and any other cached value "取消收藏".
		if (favoriteStates != null && favoriteStates.containsKey(opusId)) {
			int isFavorite = favoriteStates.get(opusId);
			if (isFavorite == 0) {
				showMoreMenu("收藏");
			} else {
				showMoreMenu("取消收藏");
			}
		} else {
			// Uncached opus: asks the server, caches its isFavorite value and opens the menu,
			// unless the fragment is no longer alive.
			OpusPrivateInfoProtocol protocol = new OpusPrivateInfoProtocol(
					fragmentRef.get().getActivity());
			privateInfoLoading = true;
			protocol.loadPrivateInfo(opusId, currentUserId,
					new OpusPrivateInfoProtocol.OpusPrivateInfoCallback() {

						@Override
						public void onSuccess(SGetOpusPrivateInfo entry) {
							privateInfoLoading = false;

							if (!isFragmentAlive()) {
								return;
							}

							if (entry == null) {
								return;
							}

							if (favoriteStates == null) {
								favoriteStates = new HashMap<Long, Integer>();
							}
							favoriteStates.put(opusId, entry.getIsFavorite());

							if (entry.getIsFavorite() == 1) {
								showMoreMenu("取消收藏");
							} else {
								showMoreMenu("收藏");
							}
						}

						@Override
						public void onFail(int errorCode, String errorMsg,
								ProtocolError errorCodeType) {
							privateInfoLoading = false;

							if (fragmentRef.get() == null) {
								return;
							}

							ToastUtils.showToast(fragmentRef.get()
									.getActivity(), errorMsg);
						}
					});
		}
	}

	/**
	 * True when the fragment, event or opus info is missing, which makes callers return early;
	 * also logged under debug.
	 */
	private boolean isDataEmpty2() {
		if (fragmentRef == null || fragmentRef.get() == null
				|| eventInfo == null || eventInfo.getOpusBaseInfo() == null) {
			if (DebugLog.enabled) {
				DebugLog.logWithTag("DynamicOpusUserActionUnit", "isDataEmpty() is true");
			}
			return true;
		}

		return false;
	}

	/**
	 * Stricter than isDataEmpty2 because it also needs the fragment's isAlive().
	 */
	private boolean isFragmentAlive() {
		return fragmentRef != null && fragmentRef.get() != null
				&& fragmentRef.get().isAlive();
	}

	@Override
	public void onClick(View v) {
		// Tracking is isolated so a tracker error cannot prevent the action.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {
		}
		;
		onActionClick(v);
	}
}
