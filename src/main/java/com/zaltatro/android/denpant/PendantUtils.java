/*
 * Pendant helpers for the comment screens: they pick the image source to show, load it into a
 * PendantCallbackImageView through Glide, work out a comment author's pendant data, and open the
 * pendant page or the user center. For comments by the logged-in user, data from
 * AvatorPendantManager takes precedence over the copy carried on the comment entity.
 * isPendantEnabled gates the feature on a valid login plus super-VIP status, and parseUserId maps
 * any unparsable id to -1.
 */
package com.zaltatro.android.denpant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.uiloader.core.gif.GifUtils;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.denpant.widget.PendantCallbackImageView;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.android.useraccount.VIPInfoFragment;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class PendantUtils {

	public static String getPendantJumpUrl() {
		// A missing or empty config value falls back to the built-in default URL.
		String url = ConfigManager.getInstance().getString(AppConstants.PENDANT_JUMP_URL);
		if (TextUtils.isEmpty(url)) {
			url = "http://m.music.example/vip/privilege/pendant.html";
		}
		return url;
	}

	public static boolean canShowPendant(GuestUserInfoEntity guestUserInfoEntity) {
		if (guestUserInfoEntity == null) {
			return false;
		}
		// Only entities whose getAge() is 1 pass this check. An online entity must also be a VIP
		// according to CommentLevelBadge, while an offline one passes directly.
		if (guestUserInfoEntity.getAge() != 1) {
			return false;
		}

		if (guestUserInfoEntity.isOnline()) {
			return CommentLevelBadge.isVipUser(guestUserInfoEntity.getOnlineStatus(), guestUserInfoEntity.getUserFlag());
		}
		return true;

	}

	public static void loadPendantImage(String source, RequestManager request, PendantCallbackImageView imageView, boolean loadStatic) {

		// An empty source cancels any pending animated load and blanks the view, so a recycled
		// view does not keep showing an earlier pendant.
		if (TextUtils.isEmpty(source)) {
			clearPendantImage(imageView);
			imageView.setImageBitmap(null);
			return;
		}

		// The caller may pass null, in which case a RequestManager bound to the image view's
		// context is used.
		if (request == null) {
			request = Glide.with(imageView.getContext());
		}

		if (GifUtils.isGif(source)) {
			// loadStatic decodes a GIF as a single bitmap. Otherwise it is loaded animated into
			// the view's own SimpleTarget, which needs a raw Target cast.
			if (loadStatic) {
				request.load(source)
						.asBitmap()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(imageView);
			} else {
				request.load(source)
						.asGif()
						.into((com.bumptech.glide.request.target.Target) imageView.getSimpleTarget());
			}

		} else {
			request.load(source)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView);
		}


	}

	/**
	 * Only the view's SimpleTarget, used for animated loads, is cleared here.
	 */
	public static void clearPendantImage(PendantCallbackImageView imageView) {
		if (imageView == null) {
			return;
		}
		if (imageView.hasSimpleTarget()) {
			Glide.clear(imageView.getSimpleTarget());
		}
	}

	public static String getPendantSource(AvatorPendantModel.DenpantData pendant) {
		String source = "";
		// The dynamic source wins when it is non-empty. Example: dynamic "" and url "a.png" give
		// "a.png", and a null pendant gives "".
		if (pendant != null) {
			if (!TextUtils.isEmpty(pendant.getDynamic())) {
				source = pendant.getDynamic();
			} else {
				source = pendant.getUrl();
			}
		}
		return source;

	}

	public static void openVipPendantPage(Context context, AvatorPendantModel.DenpantData data, int fromSource, boolean vipSource, int flag) {
		JSONObject jsonObject = new JSONObject();
		try {
			// With null data the JSON stays empty, but the page is still opened. A JSONException
			// is printed, and whatever fields were already put are sent.
			if (data != null) {
				jsonObject.put("url", data.getUrl());
				jsonObject.put("dynamic", data.getDynamic());
				jsonObject.put("pendant_id", data.getPendant_id());
				jsonObject.put("pendant_name", data.getPendant_name());
				jsonObject.put("enter_type", fromSource);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// vipSource chooses the source id for the URL, and the matching pair of values for the KPI
		// report below.
		int source = vipSource ? 207901 : 207902;

		// The encoded JSON is passed as the single data query parameter.
		String param = EncodeUtils.encode(jsonObject.toString());

		StringBuilder url = new StringBuilder();
		url.append(getPendantJumpUrl()).append("?");
		url.append("data=").append(param).append("&source_id=" + source);


		VipJumpUtils.create()
				.setIntent(new Intent(context, VIPInfoFragment.class))
				.setType(1)
				.setUrl(url.toString())
				.setFlags(flag)
				.start(context);

		if (vipSource) {
			KpiReporter.report(new KpiEntityTask(207901, 3065, null, 4020));
		} else {
			KpiReporter.report(new KpiEntityTask(207902, 3065, null, 4021));
		}
	}

	public static void openUserCenter(final String sourcePage, AvatorPendantModel.DenpantData data) {
		// Integer.MIN_VALUE fails the jumpInternalTab > 0 test, so no tab extra is added.
		openUserCenter(sourcePage, Integer.MIN_VALUE, data);
	}

	public static void openUserCenter(final String sourcePage, final int jumpInternalTab, final AvatorPendantModel.DenpantData denpantData) {
		// The callback receives a singerId. A positive id opens the singer detail route with that
		// id; otherwise the user center route opens. Both carry the current user's id and the
		// pendant.
		FragmentLauncher.withUserId(UserPrefs.getValidUserId(), new Action1<Long>() {
			@Override
			public void call(Long singerId) {

				Bundle bundle = new Bundle();
				bundle.putLong("guest_user_id", UserPrefs.getValidUserId());
				bundle.putString("user_info_source_page", sourcePage);
				bundle.putParcelable("user_avator_denpant_model", denpantData);

				if (jumpInternalTab > 0) {
					bundle.putInt("extra_ucenter_jump_tab", jumpInternalTab);
				}

				if (singerId > 0) {
					bundle.putLong("singer_id_search", singerId);
					FragmentRouter.getInstance().open("kugou@common@SingerDetailFragment", bundle);
				} else {
					FragmentRouter.getInstance().open("kugou@common@NewestUserCenterMainFragment", bundle);
				}
			}
		});
	}

	public static AvatorPendantModel.DenpantData getCommentPendant(CommentEntity entity) {
		if (entity == null) {
			return null;
		}
		// An unparsable id becomes -1 before the comparison with the logged-in id.
		long userId = parseUserId(entity.user_id);

		AvatorPendantModel.DenpantData data = null;

		if (userId == UserPrefs.getValidUserId()) {
			data = AvatorPendantManager.getInstance().getPendantData();
		}

		// This is reached both for other users' comments and when the manager has no data, so the
		// pendant fields stored on the comment are used.
		if (data == null) {
			data = new AvatorPendantModel.DenpantData();
			data.setUrl(entity.pendant_url);
			data.setDynamic(entity.pendant_dynamic);
			data.setPendant_id(entity.pendant_id);
			data.setPendant_name(entity.pendant_name);
		}

		return data;
	}

	/**
	 * Same resolution as getCommentPendant, but reading the MV comment's fields.
	 */
	public static AvatorPendantModel.DenpantData getMvCommentPendant(MVComment entity) {
		if (entity == null) {
			return null;
		}
		long userId = parseUserId(entity.userId);

		AvatorPendantModel.DenpantData data = null;

		if (userId == UserPrefs.getValidUserId()) {
			data = AvatorPendantManager.getInstance().getPendantData();
		}

		if (data == null) {
			data = new AvatorPendantModel.DenpantData();
			data.setUrl(entity.pendantUrl);
			data.setDynamic(entity.pendantDynamic);
			data.setPendant_id(entity.pendantId);
			data.setPendant_name(entity.pendantName);
		}

		return data;
	}

	/**
	 * Overwrites the entity's four pendant fields with the current user's pendant; the entity is
	 * left unchanged when the feature is off or no data is held.
	 */
	public static void applySelfPendant(CommentEntity commentEntity) {
		if (!PendantUtils.isPendantEnabled()) {
			return;
		}

		if (commentEntity == null) {
			return;
		}

		AvatorPendantModel.DenpantData data = AvatorPendantManager.getInstance().getPendantData();
		if (data == null) {
			return;
		}

		commentEntity.pendant_url = data.getUrl();
		commentEntity.pendant_dynamic = data.getDynamic();
		commentEntity.pendant_id = data.getPendant_id();
		commentEntity.pendant_name = data.getPendant_name();

	}


	/**
	 * Returns the manager's live source only when the comment's author is the logged-in user; in
	 * every other case, including no login, the passed cacheData is used.
	 */
	public static String getPendantSourceForUser(String commUserId, AvatorPendantModel.DenpantData cacheData) {

		if (!UserPrefs.hasValidUser()) {
			return getPendantSource(cacheData);
		}

		long userId = parseUserId(commUserId);
		if (UserPrefs.getValidUserId() != userId) {
			return getPendantSource(cacheData);
		}

		return getPendantSource(AvatorPendantManager.getInstance().getPendantData());

	}

	public static boolean isPendantEnabled() {
		return UserPrefs.hasValidUser() && UserPrefs.isSuperVip();
	}

	public static long parseUserId(String userId) {
		long userIdLong = -1;
		try {
			// Any exception, including a null or non-numeric string, yields -1 after its stack
			// trace is printed.
			userIdLong = Long.parseLong(userId);
		} catch (Exception e) {
			userIdLong = -1;
			e.printStackTrace();
		}
		return userIdLong;
	}

}
