/*
 * Sends one chat message when run. When needUpload is set, the content is JSON naming a local file
 * under "locPath", either at the top level or inside "data". An image file may first be re-encoded
 * as JPEG. An upload authorization is then requested, the file is uploaded, and the file's url
 * replaces locPath in the JSON before the subclass's send() runs. After a successful send, the
 * msgtype is read from the returned message JSON, and locPath is added back so the result still
 * points at the local file. run() passes the outcome to the subclass callbacks. Upload statistics
 * go through ChatMsgSender under an id chosen by getSendType().
 */
package com.zaltatro.common.msgcenter.send;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.ChatMsgSender;
import com.zaltatro.android.app.msgchat.image.send.ImageTypeChecker;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.SendResult2;
import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.msgcenter.protocol.BaseFileUploadProtocol;
import com.zaltatro.common.msgcenter.protocol.FileUploader;
import com.zaltatro.common.msgcenter.protocol.ImageUploader;
import com.zaltatro.common.msgcenter.protocol.UploadAuthorizationProtocol;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 如果是通用消息发送器，则需要先上传图片，拿到url再发送
 */
public abstract class BaseSendTask implements Runnable {
    private boolean needUpload;
    /**
     * Replaced by the rewritten JSON after a successful upload; send() reads it through
     * getContent(), so it sees the url.
     */
    private String content;

    protected String getContent() {
        return content;
    }

    public BaseSendTask(String content, boolean needUpload) {
        this.content = content;
        this.needUpload = needUpload;
    }

    /**
     * Returns null when an upload was needed but produced no url; otherwise it returns whatever
     * send() returns.
     */
    private SendResult2 sendMessage() {
        String url = null;
        String localPicPath = null;
        // True when locPath was found inside "data"; it decides where the url is written below.
        boolean wrapedString = false;
        try {
            if (needUpload) {
                JSONObject jsonObj = new JSONObject(content);
                localPicPath = jsonObj.optString("locPath");
                boolean isOriginal = jsonObj.optBoolean("isOriginal");
                JSONObject data = null;
                if (!TextUtils.isEmpty(localPicPath)) {
                    // The local path is removed so it is not sent; it is added back to the
                    // returned entity after sending.
                    jsonObj.remove("locPath");
                } else {
                    data = jsonObj.optJSONObject("data");
                    if (data != null) {
                        localPicPath = data.optString("locPath");
                        if (!TextUtils.isEmpty(localPicPath)) {
                            wrapedString = true;
                            data.remove("locPath");
                        }
                    }
                }
                boolean isImage = false;
                // 是否生成了需要在上传后删除的压缩文件
                boolean isCompressedCopy = false;
                String realPath = localPicPath;
                // When there is no path or the file is missing, no upload happens, url stays null
                // and the method returns null at the check after the try block.
                if (localPicPath != null && new LocalFile(localPicPath).exists()) {
                    if (ImageTypeChecker.isImageFile(localPicPath)) {
                        isImage = true;
                        // An original PNG or BMP is re-encoded as a JPEG at quality 100, and
                        // originalSize is replaced with the size of the new file.
                        if (isPngOrBmp(isOriginal, localPicPath)) {
                            realPath = compressLossless(localPicPath); // convert png/bmp to jpeg
                            if (realPath != null) {
                                jsonObj.remove("originalSize");
                                jsonObj.put("originalSize", fileSize(realPath)); // 已经压缩，修改原始大小字段
                            }
                        } else if (needCompress(isOriginal, localPicPath)) {
                            realPath = compressToLimit(localPicPath); // scale down and compress
                        }
                    }
                    // A failed compression (null) falls back to the source file. A different path
                    // means a temporary copy, which is deleted after the upload attempt.
                    if (realPath != null && !realPath.equals(localPicPath)) {
                        isCompressedCopy = true;
                    } else {
                        realPath = localPicPath;
                    }
                    // 40127 is used for every send type except 2, which uses 40128.
                    String statId = "40127";
                    if (getSendType() == 2) {
                        statId = "40128";
                    }
                    ChatMsgSender.reportSendPara(statId, isImage ? "1" : "0");
                    UploadAuthorizationProtocol auth = new UploadAuthorizationProtocol();
                    String bucket = isImage ? UploadAuthorizationProtocol.UploadBucket.imageMsg : UploadAuthorizationProtocol.UploadBucket.voiceMsg;
                    // The trailing argument is 2 for an image and 1 for any other file, the same
                    // code later passed to buildUrl.
                    UploadAuthorizationProtocol.UploadAuthorizationResult authResult = auth.requestAuthorization(bucket, "", "POST", isImage ? 2 : 1);
                    // The authorization counts only with status 1 and a non-empty authorization
                    // string.
                    if (authResult != null && authResult.status == 1 && !TextUtils.isEmpty(authResult.authorization)) {
                        String authorization = authResult.authorization;
                        BaseFileUploadProtocol uploadProtocol = null;
                        if (isImage) {
                            // Both uploaders get the same timeout values, 60 000 and 30 000.
                            uploadProtocol = new ImageUploader(60 * 1000, 30 * 1000);
                        } else {
                            uploadProtocol = new FileUploader(60 * 1000, 30 * 1000);
                        }
                        UploadResult2 ret = uploadProtocol.uploadFilePath(realPath, bucket, authorization);
                        if (ret == null || !ret.isSuccess()) {
                            if (DebugLog.DEBUG) {
                                DebugLog.d("BLUE", "BaseSendTask: upload file failed");
                            }
                            if (ret != null) {
                                ApmRecord apmRecord = uploadProtocol.getApmInfo();
                                // The error type from the APM record is reported unless it is
                                // empty or "E2". Otherwise "E2" is reported with the upload's own
                                // error code. Stage "02" marks the upload and "01" marks the
                                // authorization.
                                if (apmRecord != null && !TextUtils.isEmpty(apmRecord.getErrorType()) && !"E2".equals(apmRecord.getErrorType())) {
                                    ChatMsgSender.reportSendStat(statId, apmRecord.getErrorType(), apmRecord.getErrorCode(), "02");
                                } else {
                                    ChatMsgSender.reportSendStat(statId, "E2", ret.getErrorCode() + "", "02");//上传失败
                                }
                                ChatMsgSender.reportSendResult(statId, false);
                            }
                        } else {
                            // The url is built from the bucket and file name the server returned.
                            url = buildUrl(ret.getData().getBucket(), ret.getData().getFilename(), isImage ? 2 : 1);
                            ChatMsgSender.reportSendResult(statId, true);
                            if (DebugLog.DEBUG) {
                                DebugLog.d("BLUE", "BaseSendTask: upload file suc, " + url);
                            }
                        }
                        // The temporary copy is deleted whether the upload worked or not.
                        if (isCompressedCopy) {
                            FileUtils2.deleteFile(realPath);
                        }
                    } else {
                        // A null authorization result reports nothing; the task only cleans up and
                        // gives up.
                        if (authResult != null) {
                            ApmRecord apmRecord = auth.getApmInfo();
                            //上传授权失败
                            if (apmRecord != null && !TextUtils.isEmpty(apmRecord.getErrorType()) && !"E2".equals(apmRecord.getErrorType())) {
                                ChatMsgSender.reportSendStat(statId, apmRecord.getErrorType(), apmRecord.getErrorCode(), "01");
                            } else {
                                ChatMsgSender.reportSendStat(statId, "E2", authResult.errorCode + "", "01");
                            }
                            ChatMsgSender.reportSendResult(statId, false);
                        }
                        if (isCompressedCopy) {
                            FileUtils2.deleteFile(realPath);
                        }
                        return null;
                    }
                    // A failed upload returns null, so run() reports failure with code 0.
                    if (url == null) {
                        return null;
                    }
                    if (!wrapedString) {
                        // The url goes next to where locPath was found: at the top level, or
                        // inside "data".
                        jsonObj.put("url", url);
                    } else {
                        JSONObject object = jsonObj.getJSONObject("data");
                        if (object != null) {
                            object.put("url", url);
                        }
                    }
                    this.content = jsonObj.toString();
                }
            }
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        if (needUpload && url == null) {
            return null;
        }

        SendResult2 result = send();

        // The returned entity's msgtype comes from "msgtype" in its message JSON. If that key is
        // missing, the exception is logged and the result is still returned. Any second entity
        // gets the same msgtype and message.
        if (result != null && result.isSuccess() && result.entity != null) {
            try {
                String message = result.entity.message;
                if (message == null || TextUtils.isEmpty(message)) {

                } else {
                    JSONObject obj = new JSONObject(message);
                    result.entity.msgtype = obj.getInt("msgtype");
                    if (result.secondEntity != null) {
                        result.secondEntity.msgtype = result.entity.msgtype;
                    }
                    if (needUpload && url != null) {
                        // The local path is put back at the top level of the returned message,
                        // even when it was first read from "data".
                        obj.put("locPath", localPicPath);
                        result.entity.message = obj.toString();
                        if (result.secondEntity != null) {
                            result.secondEntity.message = result.entity.message;
                        }
                    }
                }
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
        return result;
    }

    /**
     * Returning 2 selects the 40128 statistics id in sendMessage; any other value selects 40127.
     */
    protected abstract int getSendType();

    @Override
    public final void run() {
        SendResult2 result = sendMessage();
        if (result != null && result.isSuccess() && result.entity != null) {
            //发送成功
            result.entity.sendState = 2;
            onSendSucceeded(result.entity, result.code);

            if (result.secondEntity != null) {
                result.secondEntity.sendState = 2;
                onSecondEntitySent(result.secondEntity);
            }
        } else {
            //发送失败
            onSendFailed(result == null ? 0 : result.code, result == null ? "" : result.tips);
        }
    }

    /**
     * Hook for a second entity in a successful result; it does nothing unless overridden.
     */
    public void onSecondEntitySent(MsgEntity entity) {

    }

    public abstract void onSendSucceeded(MsgEntity entity, int tipId);

    public abstract void onSendFailed(int resultCode, String tips);

    /**
     * Called after any upload, on the thread running the task; it must read the content through
     * getContent().
     */
    public abstract SendResult2 send();


    /**
     * A JPEG path in the compress folder, named after the current time in milliseconds.
     */
    private String buildImagePath() {
        return StoragePaths.compressDir + System.currentTimeMillis() + ".jpg";
    }

    /**
     * A GIF is shrunk only at 1 048 576 bytes or more, whatever the original flag says. For
     * example, a 2 MiB GIF sent as original is still shrunk. Any other image is shrunk only when
     * it is not sent as original.
     */
    private boolean needCompress(boolean isOriginal, String local) {
        if (isGif(local)) {
            return fileSize(local) >= 1024 * 1024;
        }
        return !isOriginal;
    }

    private boolean isGif(String local) {
        return (local != null && local.toLowerCase().trim().endsWith(".gif"));
    }

    /**
     * True only when the file is sent as original and ends in .png or .bmp, in any letter case.
     */
    private boolean isPngOrBmp(boolean isOriginal, String local) {
        if (isOriginal && local != null) {
            local = local.toLowerCase().trim();
            return local.endsWith(".png") || local.endsWith(".bmp");
        }
        return false;
    }

    /**
     * Decodes the whole picture and writes it as a JPEG at quality 100. It returns null when the
     * file cannot be decoded or the write fails.
     */
    private String compressLossless(String local) {
        String thumb = null;
        Bitmap bitmap = BitmapFactory.decodeFile(local);
        if (bitmap != null) {
            thumb = buildImagePath();
            if (!saveBitmap(bitmap, thumb, 100)) {
                thumb = null;
            }
        }
        return thumb;
    }

    /** The picture read at most maxWidth pixels wide, keeping its proportions; null when unreadable. */
    private static Bitmap decodeToWidth(String path, int maxWidth) {
        Bitmap bitmap = BitmapUtils.decodeBitmap(path, maxWidth, 1, false);
        if (bitmap == null || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // Keeps the proportions in long arithmetic with a minimum of 1. For example, 1600x1200
        // with a maximum width of 800 gives 800x600.
        int height = Math.max(1, (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth()));
        return BitmapUtils.scaleBitmap(bitmap, maxWidth, height);
    }

    /** The picture scaled down so its longer side is at most maxSide pixels; as it is when smaller. */
    private static Bitmap scaleToSide(Bitmap bitmap, double maxSide) {
        // Both sides are scaled by the same ratio. For example, 800x3000 with a maximum of 1024
        // gives a ratio of 1024/3000, so the result is 273x1024.
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        double ratio = maxSide / longer;
        return BitmapUtils.scaleBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
                Math.max(1, (int) (bitmap.getHeight() * ratio)));
    }

    /**
     * First writes the picture at most 800 wide at quality 70. If that write fails or the file is
     * 1 MiB or more, the same path is rewritten with the longer side limited to 1024. It returns
     * null when the last write fails or the file cannot be decoded.
     */
    private String compressToLimit(String local) {
        String thumb = null;
        Bitmap originBitmap = decodeToWidth(local, 800);// resize

        if (originBitmap != null) {
            thumb = buildImagePath();
            boolean ret = saveBitmap(originBitmap, thumb, 70);
            if (DebugLog.DEBUG)
                DebugLog.log("BLUE", "BaseSendTask: image file size max width" + fileSize(thumb));
            if (!ret || fileSize(thumb) >= 1024 * 1024) {
                ret = saveBitmap(scaleToSide(originBitmap, 1024.0), thumb, 70);
                if (DebugLog.DEBUG)
                    DebugLog.log("BLUE", "BaseSendTask: image file size max size" + fileSize(thumb));
            }
            if (!ret) {
                thumb = null;
            }
        }
        return thumb;
    }

    /**
     * Any existing file at the path is deleted first. It returns what Bitmap.compress reports, and
     * false when the file cannot be created or opening it throws.
     */
    private boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        File thumbFile = new LocalFile(path);
        if (thumbFile.exists()) {
            FileUtils2.deleteFile(thumbFile, 0);
        }
        thumbFile = FileUtils2.createFile(path);
        if (thumbFile != null) {
            FileOutputStream o = null;
            try {
                o = new FileOutputStream(thumbFile);
                boolean ret = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, o);
                return ret;
            } catch (IOException e) {
                DebugLog.e(e);
            } finally {
                if (o != null) {
                    try {
                        o.close();
                    } catch (IOException e) {
                        DebugLog.e(e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 for a missing path or a directory.
     */
    private long fileSize(String localPath) {
        File file = new LocalFile(localPath);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    private String buildUrl(String pre, String path, int pic) {
        String origin = "";
        if (pic == 2) {
            origin = ConfigManager.getInstance().getConfig(ConfigKeys.IMAGE_HOST);
            if (TextUtils.isEmpty(origin)) {
                origin = "bssdl.example";
            }
        } else if (pic == 1) {
            origin = ConfigManager.getInstance().getConfig(ConfigKeys.FILE_HOST);
            if (TextUtils.isEmpty(origin)) {
                origin = "bssdlbig.example";
            }
        }
        String ret = "http://" + pre + "." + origin + "/" + path;
        return ret;
    }
}
