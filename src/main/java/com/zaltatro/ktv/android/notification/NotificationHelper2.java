/*
 * Shows the KTV module's notification for the current opus, titled with the author and opus name
 * and using the author's avatar. Each post builds a fresh notification info held in a shared field
 * and publishes it at once without an image. It then either reuses a PNG cached under the
 * notification directory, or downloads the image with Glide, saves it on an IO thread and
 * republishes on the main thread. refreshNotification is the only route to the registry and does
 * nothing until an info exists.
 */
package com.zaltatro.ktv.android.notification;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.KGNotificationInfo;
import com.zaltatro.common.registry.NotificationRegistry;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.level.KtvOpusManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * KTV模块的 Notification管理类
 */
public class NotificationHelper2{

	/**
	 * Eagerly created single instance returned by getInstance.
	 */
	private static final NotificationHelper2 INSTANCE = new NotificationHelper2();

	/**
	 * Id passed for every notification this class posts.
	 */
	private static final int NOTIFICATIONID_KTV = 3;

	/**
	 * Info from the latest post; postNotification replaces it, and refreshNotification and the
	 * download callback read it.
	 */
	private KGNotificationInfo notificationInfo = null;

	private NotificationHelper2() {
	}

	public static NotificationHelper2 getInstance() {
		return INSTANCE;
	}

	public void showCurrentOpus(boolean isLowBattery) {
	    // Asserts that the call runs in the support process before anything is posted.
	    AppUtils.assertTrue(KGCommonApplication.isSupportProcess());
		KtvGenericOpus opusItem = KtvOpusManager.getInstance().getCurrentOpus();
		// With no current opus, nothing is posted.
		if (opusItem == null)
			return;
		String imageUrl = opusItem.getKtvOpusAuthorHeadUrl();
		// Title joins author and opus name, e.g. author "A" and opus "B" give "A - B".
		String opusName = opusItem.getKtvOpusAuthorName()
				+ " - " + opusItem.getKtvOpusName();
		showNotification(opusName, imageUrl, isLowBattery);
	}

	public void showNotification(final String displayName,
			final String imageUrl, boolean isLowBattery) {

		postNotification(NOTIFICATIONID_KTV, displayName, imageUrl, isLowBattery);
	}

	/**
	 * 发送通知
	 */
	private void postNotification(final int notificationId,
			final String displayName, final String imageUrl,
			boolean isLowBattery) {
		if (DebugLog.isDebug)
			DebugLog.debug("KTVNotificationManager", "showNotification->displayName:" + displayName
					+ ",imageUrl:" + imageUrl + ",key:" + notificationId);

		// A new info with an empty image path is posted first, so the title shows before any image
		// is ready.
		notificationInfo = new KGNotificationInfo();
		notificationInfo.setNotificationId(notificationId);
		notificationInfo.setTitle(displayName);
		notificationInfo.setImagePath("");
		refreshNotification(isLowBattery);

		// The MD5 of the URL names the cache file, e.g. notificationDir + "notify_" + md5 +
		// ".png", so the same URL reuses one file.
		String md5MetaData = FileUtils2.getMd5(imageUrl);
		// With an empty URL or hash, no image is looked up and the text-only notification stays.
		if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(md5MetaData)) {
			final String filePath = KtvConstants.notificationDir + "notify_"
					+ md5MetaData + ".png";
			if (FileUtils2.exists(filePath)) {
				// 已经存在
				if (DebugLog.isDebug)
					DebugLog.debug("KTVNotificationManager", "showNotification->file has exist,no need download,filePath:"
							+ filePath);
				notificationInfo.setImagePath(filePath);
				// The cached file is found, so the notification is reposted with the image right
				// away.
				refreshNotification(isLowBattery);
			} else {
				// 不存在文件
				downloadImage(imageUrl, filePath);
			}
		}
	}

	/**
	 * Loads the URL as a bitmap through Glide; the result arrives in the callbacks below, not as a
	 * return value.
	 */
	private void downloadImage(final String imageUrl, final String filePath) {
		if (DebugLog.isDebug)
			DebugLog.debug("KTVNotificationManager", "downloadImage->imageUrl:" + imageUrl);

		com.bumptech.glide.Glide
				.with(KGCommonApplication.getContext())
				.load(imageUrl)
				.asBitmap()
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource,
								  GlideAnimation<? super Bitmap> glideAnimation) {
						if (resource != null) {
							// Moves the file write to an IO thread; the mapped value is a
							// placeholder that is not used.
							rx.Observable.just("")
									.subscribeOn(Schedulers.io())
									.map(new Func1() {
										@Override
										public Object call(Object s) {
											saveBitmap(resource, filePath);
											if (DebugLog.isDebug)
												DebugLog.debug("KTVNotificationManager",
														"downloadImage->success->filePath:" + filePath);
											return "";
										}
									}).observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Action1<Object>() {
										@Override
										public void call(Object str) {
											// Runs on the main thread after the save; it sets the
											// path on the info held at that moment and reposts
											// with isLowBattery false.
											if (notificationInfo != null) {
												notificationInfo.setImagePath(filePath);
												refreshNotification(false);
											}
										}
									}, new Action1() {
										@Override
										public void call(Object o) {
											// Errors from the save chain are only printed.
											printError((Throwable) o);
										}

										public void printError(Throwable throwable) {
											throwable.printStackTrace();
										}
									});
						}
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						// A failed load is only logged, so the notification keeps no image.
						if (DebugLog.isDebug)
							DebugLog.debug("KTVNotificationManager", "downloadImage->fail");

					}
				});

	}

	/**
	 * Sends the current info to the registry; exceptions are caught and logged so a failed post
	 * does not reach the caller.
	 */
	private void refreshNotification(boolean isLowBattery) {
		if (notificationInfo == null)
			return;

		if (DebugLog.isDebug) {
			DebugLog.debug("KTVNotificationManager", "updateNotification");
		}
		try {
			NotificationRegistry.getInstance().notify(notificationInfo, true);
		} catch (Exception e) {
			DebugLog.error(e);
		}
	}

	/**
	 * Returns null for an empty path or a null or recycled bitmap. Otherwise it writes a PNG and
	 * returns filePath, including when an IO error was logged.
	 */
	private String saveBitmap(Bitmap bitmap, String filePath) {
		if (TextUtils.isEmpty(filePath))
			return null;
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}

		File file = new LocalFile(filePath);
		// Deletes any existing file so the new image replaces it.
		if (file.exists())
			FileUtils2.delete(file);

		FileOutputStream out = null;
		try {

			File parentFile = file.getParentFile();
			// Creates missing parent directories before the file is created.
			if (parentFile != null && !parentFile.exists())
				parentFile.mkdirs();
			file.createNewFile();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
		} catch (FileNotFoundException e) {
			DebugLog.error(e);
		} catch (IOException e) {
			DebugLog.error(e);
		} finally {
			// Closes the stream on every path, including after an exception.
			CursorUtils.closeQuietly(out);
		}

		return filePath;
	}

}
