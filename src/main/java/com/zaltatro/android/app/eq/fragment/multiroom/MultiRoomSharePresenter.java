/*
 * Shares a multi-room party by rendering a share image for the room and handing the image file
 * path to the chosen target. Each target override first reports trace event EVENT_16318 with the
 * room id, a target label and a host or controlled role taken from ShareParams. It then builds the
 * room URL from configuration, renders and saves the image, passes the path to that target's
 * sender, and finally defers to ShareDelegate. A selection is dropped unless MusicStoreUtils
 * reports the page host available.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.util.EqPathUtils;
import com.zaltatro.android.app.eq.widget.MultiRoomShareView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.share.action.ShareDelegate;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.qq.QQShareSender;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 房间分享Presenter
 */
public class MultiRoomSharePresenter extends ShareDelegate<MultiRoomSharePresenter.ShareParams> {

	@Override
	protected void onShareItemSelected(int mediaStoreType) {
		// When the page host is not available, the selection ends here and none of the share
		// overrides below run.
		if(!MusicStoreUtils.isAvailable(getPageHost())){
			return;
		}
		super.onShareItemSelected(mediaStoreType);
	}

	public static class ShareParams {

		public long sourceId;
		public String shareTitle;
		public String shareUrl;
		public String roomId;
		public boolean isHost;

		/**
		 * The extra argument is stored as roomId, which keys the share URL, the image file path
		 * and every trace report; isHost only picks the role label in those reports.
		 */
		public ShareParams(long sourceId,String shareTitle, String shareUrl, String extra,boolean isHost) {
			this.sourceId = sourceId;
			this.shareTitle = shareTitle;
			this.shareUrl = shareUrl;
			this.roomId = extra;
			this.isHost=isHost;
		}
	}

	/**
	 * Appends the room id to the configured base URL, e.g. base "X" and room "123" give
	 * "X?roomid=123". This assumes the base carries no query string of its own. An empty config
	 * value yields null, and that null is still passed on to the image builder by each caller.
	 */
	private String buildShareUrl(){
		String url = ConfigManager.getInstance().getConfigValue(AppConstants.MULTI_ROOM_SHARE_URL);
		if (TextUtils.isEmpty(url)){
			return  null;
		}
		return url+"?roomid="+shareData.roomId;
	}

	public MultiRoomSharePresenter(ShareParams shareData) {
		super(shareData);
	}

	@Override
	public boolean shareToWeibo(ShareItem entity) {
		StatisticsReporter.report(
				new EasyTraceTask(EqTraceEvents.EVENT_16318).setIvar1(shareData.roomId).setSvar1("新浪微博")
						.setSvar2(shareData.isHost?"主控端":"被控端"));
		// The same saved image path goes to the sender together with the fixed share text.
		getWeiboCallback().share(saveBitmapToFile(buildShareUrl()),getShareText());
		return super.shareToWeibo(entity);
	}

	@Override
	public boolean shareToQq(ShareItem entity) {
		StatisticsReporter.report(
				new EasyTraceTask(EqTraceEvents.EVENT_16318).setIvar1(shareData.roomId).setSvar1("QQ好友")
						.setSvar2(shareData.isHost?"主控端":"被控端"));
		getQqCallback().share(saveBitmapToFile(buildShareUrl()));
		return super.shareToQq(entity);
	}

	@Override
	public boolean shareToQzone(ShareItem entity) {
		StatisticsReporter.report(
				new EasyTraceTask(EqTraceEvents.EVENT_16318).setIvar1(shareData.roomId).setSvar1("QQ空间")
						.setSvar2(shareData.isHost?"主控端":"被控端"));

		// Unlike the other targets, this one receives the room URL as well as the image path, so
		// the URL is built once and reused for both.
		QQShareSender sender = getExtraCallback();
		String url=buildShareUrl();
		sender.share(url,saveBitmapToFile(url));
		return super.shareToQzone(entity);
	}

	@Override
	protected boolean canShare(final ShareItem entity, final boolean bTimeline) {
		StatisticsReporter.report(
				new EasyTraceTask(EqTraceEvents.EVENT_16318).setIvar1(shareData.roomId).setSvar1(bTimeline?"微信好友":"微信朋友圈")
						.setSvar2(shareData.isHost?"主控端":"被控端"));
		// Only the image path and title are sent; the null arguments leave the two remaining
		// fields empty, and !bTimeline picks the destination variant.
		getWxApi().share(saveBitmapToFile(buildShareUrl()),getShareTitle(),null,null,!bTimeline);
		return super.canShare(entity,bTimeline);
	}

	@Override
	public boolean shareToOthers(ShareItem entity) {
		StatisticsReporter.report(
				new EasyTraceTask(EqTraceEvents.EVENT_16318).setIvar1(shareData.roomId).setSvar1("其他")
						.setSvar2(shareData.isHost?"主控端":"被控端"));
		String url=buildShareUrl();
		// The generic share receives the fixed text and the image path, while the other string
		// fields are left empty.
		ShareUtils.shareCustom(context,"",getShareText(),saveBitmapToFile(url),"",false);

		return super.shareToOthers(entity);
	}

	private Bitmap createShareBitmap(String shareUrl){
		MultiRoomShareView view = MultiRoomShareView.create(getPageHost(),shareData,shareUrl);
		return view.toBitmap();
	}

	/**
	 * Renders the share bitmap and writes it as JPEG at quality 100 to a file named from the room
	 * id. It returns the absolute path, or "" when the file cannot be created or opened, and
	 * callers pass that "" on unchanged. The finally block always recycles the bitmap and closes
	 * the stream, including on the early return, so the bitmap must not be used after this method.
	 */
	private  String  saveBitmapToFile(String shareUrl) {
		Bitmap bitmap = null;
		FileOutputStream fos = null;
		try {
			bitmap = createShareBitmap(shareUrl);
			File destFile = FileUtils2.createFile(EqPathUtils.getFilePath(shareData.roomId,".jpeg",true));
			if (destFile == null) {
				return "";
			}
			fos = new FileOutputStream(destFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			return destFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			return  "";
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (fos != null) {
				CursorUtils.closeQuietly(fos);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fixed promotional text sent along with the image by the targets that accept text.
	 */
	private String getShareText(){
		return "\u6211\u5728\u3010\u8770\u86c7\u97f3\u6548-\u4e00\u952e\u6d3e\u5bf9\u3011\u5f00Party\uff0c\u52a0\u5165\u623f\u95f4\u4e00\u8d77\u55e8\uff0c\u4f60\u4e5f\u6765\u8bd5\u8bd5\u5427\uff01";
	}
}
