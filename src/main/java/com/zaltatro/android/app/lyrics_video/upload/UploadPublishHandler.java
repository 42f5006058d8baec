/*
 * Runs a publish pipeline on a background handler thread as a chain of numbered messages. Message
 * 0 stores the PublishRequest, 1 makes a half-size JPEG cover, 2 gets an image authorization, 3
 * uploads the cover, 4 uploads the video through UploadTask (whose onSuccess2 posts 5), 5 calls
 * the publish API, and, when sharing is enabled, 7 uploads shrunken copies of the album images and
 * submits their URLs under the share id. Each step posts the next only on success, and failures
 * are reported and passed to the listener's onPublishFailed. The volatile cancelled flag set by
 * cancel() is checked at the start of steps 1 to 5 and 7. Message 0 must be handled first, because
 * steps 1, 4, 5 and 7 read the request.
 */
package com.zaltatro.android.app.lyrics_video.upload;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.rx.RequestSubscriber;
import com.zaltatro.android.app.lyrics_video.BackgroundHandler;
import com.zaltatro.android.app.lyrics_video.LyricsVideoPaths;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.msgcenter.protocol.FileUploader;
import com.zaltatro.common.msgcenter.protocol.ImageUploader;
import com.zaltatro.common.msgcenter.protocol.UploadAuthorizationProtocol;
import com.zaltatro.common.useraccount.protocol.LyricsVideoProtocol;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.share.entity.ShareSong;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UploadPublishHandler extends BackgroundHandler implements
        UploadTask.UploadCallback {

    /**
     * Set only by message 0. Steps 1, 4, 5 and 7 dereference it, so message 0 must be handled
     * before any of them.
     */
    private PublishRequest request;//总要求

    public interface UploadStateListener {

        void onThumbUploaded(String thumbPath, String thumbUrl);

        void onUploadComplete(PartialFileEntity entity);

        void onUploadProgress(int progress);

        void onPublishSuccess2(String shareId, String shareUrl);

        void onPublishFailed(int type);
    }

    /**
     * Defaults only until message 0, which overwrites all three business types with the request's
     * values, even null ones.
     */
    private String videoBizType = "sharevideo";

    //   封面图 预览图
    private String thumbBizType = "coolimg";

    private String imageBizType = "sharevideoimg";
    /**
     * thumbPath is written by step 1 and read by step 3. thumbUrl comes from request.coverUrl or
     * from step 3's upload, and is sent with the publish call in step 5.
     */
    private String thumbPath, thumbUrl;
    /**
     * shareId is written by the publish result in step 5 and read when step 7 submits the image
     * URLs. cancelled is volatile so that a cancel() made on another thread is seen by the handler
     * thread's checks.
     */
    private volatile String shareId;
    private volatile boolean cancelled;
    private UploadTask uploadTask;
    private UploadStateListener stateListener;
    /**
     * The uploaded video's state, from request.initialEntity or from onSuccess2. Step 5 reads its
     * name, hash, duration and length, so it must be non-null by then.
     */
    private PartialFileEntity entity;
    /**
     * Paths of the thumbnails written in step 7. They are deleted after the images are submitted.
     */
    private List<String> tempFiles = new ArrayList<>();
    /**
     * Counts failed image batches in step 7. Failures one to three re-post the step, and the
     * fourth quits.
     */
    private int retryCount = 0;

    @Override
    protected String getThreadName() {
        return "lyrics_video_upload_publish";
    }

    /**
     * Each case is one pipeline step chosen by msg.what. The method always returns true, so every
     * message counts as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                request = (PublishRequest) msg.obj;
                videoBizType = request.videoBizType;
                thumbBizType = request.thumbBizType;
                imageBizType = request.imageBizType;
                // A non-empty coverUrl preloads the cover URL. The publish call uses it unless
                // step 3 later overwrites it.
                if (!TextUtils.isEmpty(request.coverUrl)){
                    thumbUrl = request.coverUrl;
                }
                // An initialEntity fills the uploaded-video state up front, so step 5 has an
                // entity even when step 4's upload is not what produced it.
                if(request.initialEntity != null){
                    entity = request.initialEntity;
                }
                break;
            case 1:
                if (cancelled) {
                    break;
                }
                Bitmap bitmap;
                // A String obj is taken as an image path and decoded at about 360 by 360.
                // Otherwise the cover is a frame read from the video with MediaMetadataRetriever.
                if (msg.obj instanceof String) {
                    bitmap = BitmapUtils.decodeBitmap((String) msg.obj, 360, 360, true);
                } else {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    // Only IllegalArgumentException from setting the data source is caught; it
                    // reports, fails the pipeline and returns. The finally block still releases
                    // the retriever, ignoring any error from release.
                    try {
                        media.setDataSource(request.videoPath);
                        bitmap = media.getFrameAtTime();
                    } catch (IllegalArgumentException e) {
                        ExceptionReporter.getInstance().report(11544361, 0, e.getMessage());
                        notifyFailed();
                        return true;
                    } finally {
                        try {
                            media.release();
                        } catch (Exception e) {
                        }
                    }
                }
                // Halves both sides before saving, e.g. a 1080x1920 frame becomes 540x960. The
                // result is written as JPEG to the shared output thumb path.
                Matrix matrix = new Matrix();
                matrix.setScale(0.5f, 0.5f);//长宽缩放比列
                Bitmap sbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                thumbPath = LyricsVideoPaths.outputThumbPath;
                // Step 2 is posted only when the JPEG was written. A failed save reports twice
                // under the same code and fails the pipeline.
                if (BitmapUtil.saveBitmap(sbm, thumbPath, Bitmap.CompressFormat.JPEG)) {
                    sendMessage(2, thumbPath);
                } else {
                    ExceptionReporter.getInstance().report(11544361, 0, "save thumb fail");
                    ExceptionReporter.getInstance().report(11544361, 0, "thumb null");
                    notifyFailed();
                }
                break;
            case 2://图片文件token
                if (cancelled) {
                    break;
                }
                // Asks for a POST authorization under the thumbnail business type. A null result,
                // a status other than 1 or an empty token ends the pipeline; otherwise the token
                // travels to step 3 as msg.obj.
                UploadAuthorizationProtocol authorizationProtocol = new UploadAuthorizationProtocol();
                UploadAuthorizationProtocol.UploadAuthorizationResult authorizationResult = authorizationProtocol.requestAuthorization(
                        thumbBizType,
                        "",
                        "POST",
                        2);
                if (authorizationResult == null || authorizationResult.status != 1 || TextUtils.isEmpty(authorizationResult.authorization)) {
                    ExceptionReporter.getInstance().report(11544361, 1, "thumb upload init fail");
                    notifyFailed();
                } else {
                    sendMessage(3, authorizationResult.authorization);
                }
                break;
            case 3:
                if (cancelled) {
                    break;
                }
                ImageUploader uploader = new ImageUploader(60000, 30000);
                UploadResult2 uploadResult
                        = uploader.uploadFilePath(
                        thumbPath,
                        thumbBizType,
                        (String) msg.obj);
                // The cover counts as uploaded only with status 1 and data carrying a non-empty
                // URL.
                if (uploadResult == null
                        || uploadResult.getStatus() != 1
                        || uploadResult.getData() == null
                        || TextUtils.isEmpty((uploadResult.getData().getUrl()))) {
                    ExceptionReporter.getInstance().report(11544361, 2, "thumb upload fail");
                    notifyFailed();
                } else {
                    // This URL replaces any coverUrl taken in message 0. The listener learns it
                    // before the video upload starts.
                    thumbUrl = uploadResult.getData().getUrl();
                    if (stateListener != null) {
                        stateListener.onThumbUploaded(thumbPath, thumbUrl);
                    }
                    sendEmptyMessage(4);
                }
                break;
            case 4:
                if (cancelled) {
                    break;
                }
                // A fresh entity holding only the video path; UploadTask.run fills in name, md5,
                // extension, length and duration itself. run() is called directly, so the whole
                // chunked upload blocks this thread, and its onSuccess2, onFailure and onProgress
                // callbacks arrive here during the call.
                PartialFileEntity videoEntity = new PartialFileEntity();
                videoEntity.filePath = request.videoPath;
                uploadTask = new UploadTask(videoBizType, "", videoEntity, this);
                uploadTask.run();
                break;
            case 5:
                if (cancelled) {
                    break;
                }
                // 上传完成，请求发布接口
                int songId = 0;
                if (request != null && request.song != null) {
                    songId = (int) request.song.mixId;
                    if (songId == 0) {
                        songId = (int) request.song.audioId;
                    }
                }

                // Without a song, the request's fallback file id and URL are sent instead of the
                // song's.
                String audioFileId = (request != null && request.song != null) ?
                        request.song.albumAudioId : request.fallbackFileId;

                String fileUrl = (request != null && request.song != null) ?
                        request.song.filePath : request.fallbackFileUrl;

                // The share title is picked at random from fixed texts. The argument after
                // audioFileId is the inverse of shareEnabled.
                String name = randomShareTitle();
                PublishRequest req = request;
                // Both schedulers are immediate, so subscription, mapping and the subscriber's
                // callbacks run on the current handler thread.
                Observable<String> observable = LyricsVideoProtocol
                        .publish(
                                name,
                                thumbUrl,
                                entity.fileName,
                                entity.fileHash,
                                entity.duration,
                                entity.fileLength,
                                songId,
                                fileUrl,
                                audioFileId,
                                !req.shareEnabled,
                                req.sourceType,
                                req.publishType,
                                req.withAudio,
                                request.getExtraId(),
                                request.getExtraKey()
                        )
                        .map(new Func1<LyricsVideoProtocol.PublishResult, String>() {
                            @Override
                            public String call(LyricsVideoProtocol.PublishResult result) {
                                return parsePublishResult(result);
                            }

                            // Returns the share id, or an empty string when cancelled or when
                            // status is not 1. On failure, error_code 70001 reaches
                            // onPublishFailed as type 1 and any other code as type 0, so an empty
                            // string here means the listener was already told or the pipeline was
                            // cancelled.
                            public String parsePublishResult(LyricsVideoProtocol.PublishResult result) {
                                if (cancelled) {
                                    return "";
                                }
                                if (result.status != 1) {
                                    if (stateListener != null) {
                                        stateListener.onPublishFailed(
                                                result.error_code == 70001 ? 1 : 0);
                                    }
                                    return "";
                                }
                                // Stores the id for step 7 and builds the share URL by appending
                                // shareid and source query parameters from the result data and
                                // request.sourceType.
                                shareId = result.data;
                                String shareUrl = "https://share.example/apps/music_video_share/index.html?shareid=" + result.data + "&source=" + request.sourceType;
                                if (stateListener != null) {
                                    stateListener.onPublishSuccess2(shareId, shareUrl);
                                }
                                return result.data;
                            }
                        }).subscribeOn(Schedulers.immediate()).observeOn(Schedulers.immediate());
                observable.subscribe(new RequestSubscriber<String>() {
                    @Override
                    public void onNext(String shareId) {
                        onPublishResult(shareId);
                    }

                    // An empty id was already handled in the map, so only a real id with sharing
                    // enabled moves on to the image upload in step 7.
                    public void onPublishResult(String shareId) {
                        if (cancelled || TextUtils.isEmpty(shareId)) {
                            return;
                        }
                        if (request.shareEnabled) {
                            sendEmptyMessage(7);
                        }
                    }

                    // Errors thrown by the request or the map report code 3 and fail with type 0.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ExceptionReporter.getInstance().report(11544361, 3, "publish fail");
                        notifyFailed();
                    }
                });
                break;
            case 6:
                // Setting the listener through a message keeps it on the handler thread, in queue
                // order with the steps.
                stateListener = (UploadStateListener) msg.obj;
                break;
            case 7:
                if (cancelled) {
                    break;
                }
                // 上传图片
                Map<String, String> imageFileMap = new HashMap<>();
                // request.imagePaths is changed in place: each entry whose thumbnail is saved is
                // replaced by the thumbnail path. A retried step 7 therefore starts from the
                // thumbnails.
                List<String> imagePaths = request.imagePaths;

                // Each image is shrunk to about 256 by 256 into the indexed thumb path. The file
                // is created first if it is missing, and a failed create only prints the stack
                // trace.
                for (int i = 0; i < imagePaths.size(); i++) {
                    File output = new File(LyricsVideoPaths.getThumbPath(i));
                    if (!output.exists()) {
                        try {
                            output.createNewFile();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Bitmap thumb = BitmapUtils.decodeBitmap(imagePaths.get(i), 256, 256, false);
                    if (cancelled) {
                        break;
                    }
                    if (BitmapUtil.saveBitmap(thumb, LyricsVideoPaths.getThumbPath(i), Bitmap.CompressFormat.JPEG)) {
                        tempFiles.add(LyricsVideoPaths.getThumbPath(i));
                        imagePaths.set(i, LyricsVideoPaths.getThumbPath(i));
                    }
                }
                // Keys each file by content hash plus "." plus extension, e.g. hash h of a.jpg
                // gives h.jpg. uploadBatchFiles finds the local file by the filename that the
                // batch authorization returns. Two images with the same hash and extension share
                // one key, and the later path wins.
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (TextUtils.isEmpty(imagePaths.get(i))) {
                        continue;
                    }
                    File file = new File(imagePaths.get(i));
                    imageFileMap.put(
                            FixMusicManager.getFileHash(file) + "." + FileUtils2.getExtension(file.getPath()),
                            imagePaths.get(i));
                }

                // One request authorizes every path in request.imagePaths, which by now holds the
                // thumbnail paths. The flatMap then uploads each authorized file and submits the
                // collected URLs under shareId.
                LyricsVideoProtocol
                        .requestBatchAuth(imageBizType, "POST", request.imagePaths)
                        .flatMap(new Func1<LyricsVideoProtocol.BatchAuthResult, Observable<LyricsVideoProtocol.CommonResult>>() {
                            @Override
                            public Observable<LyricsVideoProtocol.CommonResult> call(LyricsVideoProtocol.BatchAuthResult result) {
                                return uploadBatchFiles(result);
                            }

                            public Observable<LyricsVideoProtocol.CommonResult> uploadBatchFiles(LyricsVideoProtocol.BatchAuthResult result) {
                                FileUploader uploader = new FileUploader(60000, 30000);
                                List<String> urls = new ArrayList<>();
                                // Files upload one after another in response order, and the URLs
                                // keep that order.
                                for (LyricsVideoProtocol.AuthResult entity : result.data) {
                                    File file = new File(imageFileMap.get(entity.filename));
                                    UploadResult2 uploadResult = uploader.uploadFileDetailed(
                                            file,
                                            imageBizType,
                                            entity.authorization,
                                            entity.filename,
                                            FileUtils2.getExtension(file.getPath()));
                                    // A non-1 status aborts the whole batch into the error action.
                                    // A retry uploads every image again, including ones already
                                    // sent.
                                    if (uploadResult.getStatus() != 1) {
                                        throw new IllegalArgumentException("");
                                    }
                                    urls.add(uploadResult.getData().getUrl());
                                }
                                return LyricsVideoProtocol.submitImages(shareId, urls);
                            }
                        })
                        .subscribeOn(Schedulers.immediate())
                        .observeOn(Schedulers.immediate())
                        .subscribe(new Action1<LyricsVideoProtocol.CommonResult>() {
                            @Override
                            public void call(LyricsVideoProtocol.CommonResult commonResult) {
                                cleanupTempFiles(commonResult);
                            }

                            // Runs after a successful submit. It deletes the temporary thumbnails
                            // without inspecting the result, then quits the handler thread, ending
                            // the pipeline.
                            public void cleanupTempFiles(LyricsVideoProtocol.CommonResult commonResult) {
                                for (String path : tempFiles) {
                                    File file = new File(path);
                                    file.delete();
                                }
                                quit();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                retryBatchUpload(throwable);
                            }

                            // Re-posts step 7 after 2000 ms. A failing batch therefore runs at
                            // most four times in all before quit().
                            public void retryBatchUpload(Throwable throwable) {
                                retryCount++;
                                if (retryCount < 4) {
                                    handler.sendEmptyMessageDelayed(7, 2 * 1000);
                                } else {
                                    quit();
                                }
                            }
                        });

                break;
        }
        return true;
    }

    /**
     * Picks one of the three titles uniformly, with a new Random on each call.
     */
    private String randomShareTitle() {
        String[] names = {"快来看看我新制作的音乐影集吧~", "制作音乐影集，记录美好时刻", "用音乐传递生活的美好时刻"};
        Random prng = new Random();
        return names[prng.nextInt(3)];
    }

    /**
     * Posts the listener as message 6 rather than assigning it, so the change takes effect on the
     * handler thread.
     */
    public void setStateListener(UploadStateListener listener) {
        sendMessage(6, listener);
    }

    /**
     * The flag and the null listener stop further steps and callbacks. A call already in progress
     * finishes, but its later notifications find no listener.
     */
    public void cancel() {
        cancelled = true;
        stateListener = null;
        quit();
    }

    /**
     * Every failure path reports type 0 through here. Only a publish error_code of 70001 uses type
     * 1.
     */
    private void notifyFailed() {
        Log.d("UploadAndPublishActive", "notifyFailed: ");
        if (stateListener != null) {
            stateListener.onPublishFailed(0);
        }
    }

    /**
     * 视频上传成功
     */
    @Override
    public void onSuccess2(PartialFileEntity entity) {
        if (stateListener != null) {
            stateListener.onUploadComplete(entity);
        }
        this.entity = entity;
        sendEmptyMessage(5);
    }

    @Override
    public void onFailure(PartialFileEntity entity) {
        ExceptionReporter.getInstance().report(11544361, 4, "thumb upload fail");
        notifyFailed();
    }

    @Override
    public void onProgress(int finished, long total, int speed, PartialFileEntity entity) {
        if (stateListener != null) {
            stateListener.onUploadProgress((int) (finished * 100f / total));
        }
    }

    /**
     * No action is needed on start, URL change or initialization.
     */
    @Override
    public void onStarted(PartialFileEntity entity) {

    }

    @Override
    public void onUrlChanged(PartialFileEntity entity, String oldUrl, String oldId) {

    }

    @Override
    public void onInitialized(PartialFileEntity entity) {

    }

    /**
     * Only sourceType and publishType are final. Step 7 also rewrites entries of imagePaths.
     */
    public static class PublishRequest {
        public String videoPath;
        public ShareSong song;
        public List<String> imagePaths;
        public String videoBizType;
        public String thumbBizType;
        public String imageBizType;
        public String fallbackFileId;
        public String fallbackFileUrl;
        public final int sourceType;
        public final int publishType;
        public boolean withAudio;
        public boolean shareEnabled;
        public String coverUrl;
        public PartialFileEntity initialEntity;
        /**
         * Optional values set through the setters after construction and passed to the publish
         * call; they stay null when unset.
         */
        private String extraId;
        private String extraKey;

        public PublishRequest(String videoPath, ShareSong song, List<String> imagePaths, String videoBizType,
                              String thumbBizType, String imageBizType, String fallbackFileId,
                              String fallbackFileUrl, int sourceType, int publishType, boolean withAudio,
                              boolean shareEnabled, String coverUrl, PartialFileEntity entity) {
            this.videoPath = videoPath;
            this.song = song;
            this.imagePaths = imagePaths;
            this.videoBizType = videoBizType;
            this.thumbBizType = thumbBizType;
            this.imageBizType = imageBizType;
            this.fallbackFileId = fallbackFileId;
            this.fallbackFileUrl = fallbackFileUrl;
            this.sourceType = sourceType;
            this.publishType = publishType;
            this.withAudio = withAudio;
            this.shareEnabled = shareEnabled;
            this.coverUrl = coverUrl;
            this.initialEntity = entity;
        }

        public void setExtraId(String id) {
            this.extraId = id;
        }

        public void setExtraKey(String key) {
            this.extraKey = key;
        }

        public String getExtraId() {
            return extraId;
        }

        public String getExtraKey() {
            return extraKey;
        }
    }


}
