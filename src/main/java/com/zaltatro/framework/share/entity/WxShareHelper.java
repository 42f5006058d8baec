/*
 * Holds one dynamic post's ids, texts and image for a WeChat share and turns them into a link, a
 * webpage message and a locally saved image. buildShareUrl and buildWxMessage are independent: the
 * message takes its URL as an argument, so a caller can pass the built link or any other.
 */
package com.zaltatro.framework.share.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.common.widget.ImageDownloader;
import com.zaltatro.common.R;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.share.link.ShareLinkBuilder;
import com.zaltatro.framework.share.common.ShareThumbnailUtil;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * wx分享的辅助类
 */
public class WxShareHelper {

    public int typeId;

    public int dynamicId;

    public long commentId;

    public String title;

    public String summary;

    public String imageUrl;

    public int extraFlag;

    public String extraText;

    /**
     * Puts the three ids into the query in a fixed order, e.g. typeId 3, dynamicId 7 and commentId
     * 12 give typeId=3&dynamicId=7&commentId=12, then lets ShareLinkBuilder finish it for the
     * current user and returns its url.
     */
    public String buildShareUrl() {
        String url = "http://m.music.example/kuHao/dynamic.html?typeId=" + this.typeId
                + "&dynamicId=" + this.dynamicId + "&commentId=" + this.commentId;
        return new ShareLinkBuilder().build(url, CurrentUserIdProvider.get()).url;
    }

    public WXMediaMessage buildWxMessage(Context context, boolean removeSpecialTopic, String url) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = removeSpecialTopic ? summary : title;
        msg.description = summary;

        // A loaded image is scaled to 150 by 150 before encoding, while the bundled default
        // background is encoded at its own size. If both fail, thumbData stays unset.
        Bitmap thumbBmp = BitmapUtil.loadBitmap(imageUrl, CurrentUserIdProvider.get());
        if (thumbBmp != null) {
            msg.thumbData = ShareThumbnailUtil.bitmapToBytes(BitmapUtil.scaleBitmap(thumbBmp, 150, 150), true);
            thumbBmp.recycle();
        } else {
            thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.remix_share_default_bg);
            if (thumbBmp != null) {
                msg.thumbData = ShareThumbnailUtil.bitmapToBytes(thumbBmp, true);
            }
        }
        return msg;
    }

    /**
     * Returns the path under detailImageDir only when the download yields a bitmap; an empty
     * imageUrl or a failed download gives an empty string. A success also saves a JPEG copy to the
     * image cache path.
     */
    public String saveShareImage() {
        String thumb_path = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            thumb_path = StoragePaths.detailImageDir + StringUtils.toFileName(imageUrl);
            Bitmap bitmap = ImageDownloader.download(imageUrl, thumb_path,
                    CurrentUserIdProvider.get());
            if (bitmap != null) {
                BitmapUtil.saveBitmap(bitmap, PreferenceManager2.getInstance()
                        .getImageCachePath(imageUrl), Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
            } else {
                thumb_path = "";
            }
        }
        return thumb_path;
    }
}
