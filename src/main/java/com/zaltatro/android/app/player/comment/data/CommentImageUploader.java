/*
 * Uploads a local comment image and returns addresses that can be used to show it.
 * uploadCommentImages checks the file, measures it through readImageSize (as a GIF first, then as
 * a still bitmap), obtains an upload authorization for the web image bucket and sends the file.
 * For a GIF it also saves a decoded bitmap as a temporary JPEG and uploads that with the same
 * authorization. buildImageUrl assembles each address from the hash and filename the upload
 * returns, and failures surface as exceptions rather than a null result.
 */
package com.zaltatro.android.app.player.comment.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.common.gifcomment.search.GifLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.msgcenter.protocol.FileUploader;
import com.zaltatro.common.msgcenter.protocol.UploadAuthorizationProtocol;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class CommentImageUploader {

    public interface UploadCallback {
    }

    /**
     * Sets the width and height of imagesBean and returns true when the file opens as a GIF. Any
     * exception from GifDrawable is taken to mean a still image, which Glide then decodes at
     * original size, blocking until done. If that decode also fails, a RuntimeException is thrown,
     * so either a size is set or the call throws.
     */
    private static boolean readImageSize(String srcPath, CommentContentEntity.ImagesBean imagesBean) throws RuntimeException {
        GifDrawable gifDrawable = null;
        try {
            gifDrawable = new GifDrawable(srcPath);
            imagesBean.setWidth(gifDrawable.getIntrinsicWidth());
            imagesBean.setHeight(gifDrawable.getIntrinsicHeight());
            // Only the size is needed, so the drawable is stopped and its memory released straight
            // away.
            gifDrawable.stop();
            gifDrawable.recycle();
        } catch (Exception ex) {
            // 不是gif，下面按静态图片读取
        }
        // gifDrawable is non-null only when the constructor succeeded.
        boolean gifImage = gifDrawable != null;
        if (!gifImage) {
            try {
                Bitmap bitmap = Glide.with(KGCommonApplication.getContext())
                        .load(srcPath).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                imagesBean.setWidth(bitmap.getWidth());
                imagesBean.setHeight(bitmap.getHeight());
            } catch (Exception ex) {
                // 读取静态图片尺寸失败
                throw new RuntimeException("get bitmap size fail");
            }

        }
        return gifImage;
    }

    /**
     * 上传评论图片
     */
    public static String[] uploadCommentImages(String uploadPath, UploadCallback callback,
                                               CommentContentEntity.ImagesBean imagesBean) throws RuntimeException, IOException {
        // Checked before any network call, so a missing file fails without asking for
        // authorization.
        if (!FileUtils2.isFileExist(uploadPath)) {
            // 文件不存在
            throw new RuntimeException("uploadPath not exist");
        }
        // 判断gif返回长宽
        boolean gifImage = readImageSize(uploadPath, imagesBean);
        if (DebugLog.isDebug) {
            DebugLog.print("GifCommonKeywordMgr-upload-gif", "gifImage:" + gifImage);
        }

        UploadAuthorizationProtocol p = new UploadAuthorizationProtocol();
        // One authorization for the web image bucket serves both uploads below; only status 1 with
        // a non-empty token counts as success, and anything else throws.
        UploadAuthorizationProtocol.UploadAuthorizationResult r = p.requestAuthorization(UploadAuthorizationProtocol.UploadBucket.webImg, "", "POST", 2);
        if (r != null && r.status == 1 && !TextUtils.isEmpty(r.authorization)) {
            String authorization = r.authorization;
            FileUploader uploader = new FileUploader(60 * 1000, 30 * 1000);
            File uploadFile = new File(uploadPath);
            if (uploadFile.exists()) {
                uploadFile.length();
            }

            // The suffix follows what readImageSize found, not the file name, so a GIF with
            // another extension still goes up as gif.
            String suffix = gifImage ? "gif" : "jpg";
            UploadResult2 uploadResult = uploader.uploadFileDetailed(uploadFile, UploadAuthorizationProtocol.UploadBucket.webImg, authorization, null, suffix);
            if (uploadResult == null || !uploadResult.isSuccess()) {
                throw new RuntimeException("upload fail");
            } else {
                // Index 0 holds the address of the uploaded file. Index 1 holds a still-image
                // address: the JPEG made from the GIF, or for a still image the same address as
                // index 0.
                String[] result = new String[2];
                String hash = uploadResult.getData().getHash();
                String path = uploadResult.getData().getFilename();
                result[0] = buildImageUrl(hash, path, 2);
                //上传静图
                if (gifImage) {
                    Bitmap bitmap = null;
                    String hdPath = null;
                    try {
                        // A failure while decoding, saving or uploading the still image throws out
                        // of the method, so the address of the already uploaded GIF is not
                        // returned.
                        bitmap = GifLoader.decodeBitmap(new File(uploadPath));
                        hdPath = CommentUtils.createFile(".jpg").getAbsolutePath();//压缩格式jpg，这个文件会有删除逻辑
                        BitmapUtil.saveBitmap(bitmap, hdPath, Bitmap.CompressFormat.JPEG);
                        File uploadFileHd = new File(hdPath);
                        if (uploadFileHd.exists()) {
                            uploadFileHd.length();
                        }
                        UploadResult2 uploadResultHd = uploader.uploadFileDetailed(uploadFileHd, UploadAuthorizationProtocol.UploadBucket.webImg,
                                authorization, null, "jpg");
                        if (uploadResultHd == null || !uploadResultHd.isSuccess()) {
                            throw new RuntimeException("upload urlAudit  fail");
                        } else {
                            result[1] = buildImageUrl(uploadResultHd.getData().getHash(), uploadResultHd.getData().getFilename(), 2);
                        }
                    }  finally {
                        // Runs on success and failure alike: the decoded bitmap is recycled and
                        // the temporary JPEG deleted.
                        if (bitmap != null) {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                        if (!TextUtils.isEmpty(hdPath)) {
                            FileUtils2.deleteFile(new LocalFile(hdPath));
                        }
                    }
                }else {
                    result[1] = result[0];
                }

                return result;
            }
        } else {
            throw new RuntimeException("get authorization fail");
        }
    }

    /**
     * Uploads a picture (a web page's screenshot or drawing) as a comment image: it is saved to a
     * temporary JPEG, which goes up as {@link #uploadCommentImages} sends a file and is deleted after.
     * Returns the picture's address; any failure throws.
     */
    public String upload(Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new RuntimeException("no bitmap to upload");
        }
        String path = CommentUtils.createFile(".jpg").getAbsolutePath();
        try {
            BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
            // Passes no callback and a throwaway bean. The saved file is a JPEG, so both indexes
            // hold the same address.
            return uploadCommentImages(path, null, new CommentContentEntity.ImagesBean())[0];
        } finally {
            // The temporary JPEG is deleted even when the upload throws.
            FileUtils2.deleteFile(new LocalFile(path));
        }
    }

    /**
     * 让评论图片url直接可用
     */
    private static String buildImageUrl(String fid, String albumId, int type) {
        // Type 2 takes the comment image host and type 1 the big-image host, each with a fixed
        // fallback when the config value is empty; any other type leaves the host empty.
        String diffStr = "";
        if (type == 2) {
            diffStr = ConfigManager.getInstance().getString(ConfigKeys.COMMENT_IMAGE_HOST);
            if (TextUtils.isEmpty(diffStr)) {
                diffStr = "img.example";
            }
        } else if (type == 1) {
            diffStr = ConfigManager.getInstance().getString(ConfigKeys.COMMENT_IMAGE_BIG_HOST);
            if (TextUtils.isEmpty(diffStr)) {
                diffStr = "img-big.example";
            }
        }

        StringBuilder sb = new StringBuilder();
        // "http://"  前缀
        sb.append("http://");
        sb.append(fid);
        sb.append(".");
        sb.append(diffStr);

        sb.append("/").append(albumId);
        return sb.toString();
    }
}
