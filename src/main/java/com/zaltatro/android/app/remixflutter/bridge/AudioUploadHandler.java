/*
 * Uploads audio, video and image files picked on the Flutter side, and reports start, progress,
 * success and failure back to Flutter as UploadFileEvent protobuf bytes sent through
 * ChannelManager's uploadSink. Each upload runs inside an Observable subscribed on the io
 * scheduler and hands an UploadResult to handlers observed on the main thread; a failed result
 * there sends the failure event, while a thrown error is only logged. Audio and video go through
 * UploadTask and its callback. Video uploads also keep a per-user list of PartialFileEntity
 * records in KeyValueStore: a record is added on initialization, replaced when the upload id
 * changes, removed on success and flagged finished on failure. Images are first reduced to at most
 * 4096 pixels per side, then posted with an authorization token fetched just before.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zaltatro.android.app.lyrics_video.upload.PartialFileEntity;
import com.zaltatro.android.app.lyrics_video.upload.UploadTask;
import com.zaltatro.android.app.remixflutter.channel.ChannelManager;
import com.zaltatro.android.app.remixflutter.channel.api.UploadAuthorizationFallbackApi;
import com.zaltatro.android.app.remixflutter.channel.api.UploadRemixImageRequest;
import com.zaltatro.android.app.remixflutter.channel.proto.Events;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.UploadResult2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every lifecycle override below is empty, so all behaviour sits in the upload methods, the event
 * senders and the static record helpers.
 */
public class AudioUploadHandler extends FlutterPageBase {


    public AudioUploadHandler(FlutterContainerFragment flutterFragment) {
        super(flutterFragment);
    }

    /**
     * Starts an audio upload that keeps no stored record. filePath is captured by every callback,
     * so each event sent to Flutter names the same local path. The method returns at once, and the
     * upload itself runs on an io thread.
     */
    public void uploadRemixAudio(String filePath) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeAudioUpload((Subscriber) o);
            }

            // Builds the UploadTask callback and runs the task. The subscriber receives one
            // UploadResult and then completion when the task reports success or failure.
            public void subscribeAudioUpload(Subscriber<? super UploadResult> subscriber) {
                UploadTask.UploadCallback listener = new UploadTask.UploadCallback() {
                    @Override
                    public void onStarted(PartialFileEntity entity) {
                        // entity.fileName is not set here before the task runs, so the name sent
                        // is whatever the entity holds when UploadTask calls back.
                        sendUploadStartEvent(entity.fileName, filePath);
                    }

                    // Audio keeps no stored record, so a changed URL or upload id needs no
                    // bookkeeping here, unlike the video path.
                    @Override
                    public void onUrlChanged(PartialFileEntity entity, String url, String staleUploadId) {
                    }

                    @Override
                    public void onInitialized(PartialFileEntity entity) {
                    }

                    @Override
                    public void onSuccess2(PartialFileEntity entity) {
                        if (DebugLog.DEBUG)
                            DebugLog.log("RemixSelectFoldFragment", " onUploadSuccess ： " + entity.downloadUrl);
                        UploadResult result = new UploadResult();
                        result.success = true;
                        // The download URL travels in the event's fileName slot, so Flutter learns
                        // where the file now lives; for success this event is sent from the
                        // callback rather than from onResult.
                        sendUploadSuccessEvent(entity.downloadUrl, filePath);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(PartialFileEntity entity) {
                        if (DebugLog.DEBUG)
                            DebugLog.log("RemixSelectFoldFragment", " onUploadFail ： " + entity.downloadUrl);
                        UploadResult result = new UploadResult();
                        result.success = false;
                        // The entity is kept so that onResult, on the main thread, can name the
                        // file in the failure event.
                        result.entity = entity;
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onProgress(int uploadLengh, long totalLength, int speedKb, PartialFileEntity entity) {
                        // The fraction is computed in float; for example, 300 of 1200 bytes gives
                        // 0.25. The two clamps keep the value sent to Flutter between 0 and 1 even
                        // if the reported length passes the total.
                        double progress = uploadLengh / (float) totalLength;
                        if (progress < 0) {
                            progress = 0;
                        }
                        if (progress > 1) {
                            progress = 1;
                        }
                        sendUploadProgressEvent(entity.fileName, speedKb, progress, filePath);
                        if (DebugLog.DEBUG)
                            DebugLog.log("RemixSelectFoldFragment", " uploadLength ： " + uploadLengh + "  totalLength : " + totalLength + " progress : " + progress);
                    }
                };

                // A fresh entity with only the path set; audio never looks at earlier records, so
                // each call starts a new upload.
                PartialFileEntity entity = new PartialFileEntity();
                entity.filePath = filePath;
                UploadTask uploadTask = new UploadTask("mixesaudio", "",
                        entity
                        , listener);
                // run() is called directly, so the upload starts on the io thread that executes
                // this OnSubscribe.
                uploadTask.run();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResult((UploadResult) o);
            }

            // Runs on the main thread. Success needs nothing more because its event was already
            // sent from the callback; failure sends the failure event here, named by the failed
            // entity.
            public void onResult(UploadResult result) {

                if (result.success) {
                    if (DebugLog.DEBUG)
                        DebugLog.log("UploadAudioHandler", "upload remix audio success");
                } else {
                    sendUploadFailureEvent(result.entity.fileName, filePath);
                    if (DebugLog.DEBUG)
                        DebugLog.log("UploadAudioHandler", "upload remix audio fail " + result.errorMessage);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onThrowable((Throwable) o);

            }

            // An exception thrown out of the upload is only logged; Flutter receives no end event
            // in this case.
            public void onThrowable(Throwable throwable) {
                if (DebugLog.DEBUG)
                    DebugLog.log("UploadAudioHandler", "upload remix audio fail throwable " + throwable.getMessage());
            }
        });


    }


    /**
     * Follows the audio flow, plus stored records under the current user that describe unfinished
     * uploads. A non-empty fileName identifies the task: stored records with the same name are
     * dropped before the new upload begins, so submitting the same name again replaces the old
     * task instead of leaving two.
     */
    public void uploadRemixVideo(String filePath, String fileName) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeVideoUpload((Subscriber) o);
            }

            public void subscribeVideoUpload(Subscriber<? super UploadResult> subscriber) {
                final UploadTask.UploadCallback listener = new UploadTask.UploadCallback() {
                    @Override
                    public void onStarted(PartialFileEntity entity) {
                        sendUploadStartEvent(entity.fileName, filePath);
                    }

                    @Override
                    public void onUrlChanged(PartialFileEntity entity, String url, String staleUploadId) {

                        // The record under the stale upload id is removed without deleting the
                        // local file (false), then the entity is stored again, so the stored list
                        // follows the new id.
                        removeUploadRecord(staleUploadId, false);
                        saveUploadRecord(entity);
                    }

                    @Override
                    public void onInitialized(PartialFileEntity entity) {
                        // The first stored record for this upload, written when UploadTask reports
                        // the entity initialized; removeUploadRecord later finds it by uploadId.
                        saveUploadRecord(entity);

                    }

                    @Override
                    public void onSuccess2(PartialFileEntity entity) {
                        if (DebugLog.DEBUG)
                            DebugLog.log("upload-video", " onUploadSuccess ： " + entity.downloadUrl);
                        UploadResult result = new UploadResult();
                        result.success = true;
                        sendUploadSuccessEvent(entity.downloadUrl, filePath);
                        // Passing true also deletes the local file at the record's filePath, so
                        // after a successful upload the source file is removed from the device.
                        removeUploadRecord(entity.uploadId, true);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(PartialFileEntity entity) {
                        if (DebugLog.DEBUG)
                            DebugLog.log("upload-video", " onUploadFail ： " + entity.downloadUrl);
                        UploadResult result = new UploadResult();
                        result.success = false;
                        // The record is not removed on failure; onResult flags it finished by file
                        // name instead.
                        result.entity = entity;
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onProgress(int uploadLengh, long totalLength, int speedKb, PartialFileEntity entity) {
                        double progress = uploadLengh / (float) totalLength;
                        if (progress < 0) {
                            progress = 0;
                        }
                        if (progress > 1) {
                            progress = 1;
                        }
                        sendUploadProgressEvent(entity.fileName, speedKb, progress, filePath);
                        if (DebugLog.DEBUG)
                            DebugLog.log("upload-video", " uploadLength ： " + uploadLengh + "  totalLength : " + totalLength + " progress : " + progress);
                    }
                };

                PartialFileEntity entity = new PartialFileEntity();
                entity.filePath = filePath;
                //判断是否同一名字，同一名字是重复任务
                if (!TextUtils.isEmpty(fileName)) {
                    entity.fileName = fileName;
                    // The records are read once here, and each match is removed by its own
                    // uploadId. removeUploadRecord reloads the store on each call, so several old
                    // records with this name are all cleared. A null or empty fileName skips this
                    // step and leaves entity.fileName unset.
                    List<PartialFileEntity> records = loadUploadRecords();
                    for (PartialFileEntity entity1 : records) {
                        if (entity1.fileName.equals(fileName)) {
                            removeUploadRecord(entity1.uploadId, false);
                        }
                    }

                }
                UploadTask uploadTask = new UploadTask("mixesaudio", "",
                        entity
                        , listener);
                uploadTask.run();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResult((UploadResult) o);
            }

            public void onResult(UploadResult result) {

                if (result.success) {
                    if (DebugLog.DEBUG)
                        DebugLog.log("upload-video", "upload remix audio success");
                } else {
                    // Flags every stored record with this file name as finished but keeps it in
                    // the list; the failure event follows.
                    markUploadRecordDone(result.entity.fileName);
                    sendUploadFailureEvent(result.entity.fileName, filePath);
                    if (DebugLog.DEBUG)
                        DebugLog.log("upload-video", "upload remix audio fail " + result.errorMessage);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onThrowable((Throwable) o);

            }

            public void onThrowable(Throwable throwable) {
                if (DebugLog.DEBUG)
                    DebugLog.log("upload-video", "upload remix audio fail throwable " + throwable.getMessage());
            }
        });


    }


    /**
     * Images skip UploadTask, so there are no progress events and no stored records. The start
     * event is sent from the calling thread before the Observable is built, with an empty name,
     * since images are identified only by path.
     */
    public void uploadRemixImage(String filePath) {
        sendUploadStartEvent("", filePath);
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeImageUpload((Subscriber) o);
            }

            public void subscribeImageUpload(Subscriber<? super UploadResult> subscriber) {

                // Rewrites the file in place when either side reaches 4096 pixels, so the bytes
                // uploaded below are the reduced version.
                compressImage(filePath);
                UploadAuthorizationFallbackApi uploadAuthorizationFallbackApi = new UploadAuthorizationFallbackApi();
                // Authorization is requested synchronously on the io thread; only a reply with
                // status 1 and a non-empty token lets the upload go ahead.
                UploadAuthorizationFallbackApi.AuthorizationResult result = uploadAuthorizationFallbackApi.requestUploadAuthorization("mixesimg",
                        "", "POST", 2);
                // A missing or rejected authorization ends the upload with errorCode left at 0, so
                // onResult sends the plain failure event without the extra toast.
                if (result == null || result.status != 1 || TextUtils.isEmpty(result.authorization)) {
                    UploadResult result1 = new UploadResult();
                    result1.success = false;

                    result1.errorMessage = "get authorization fail";
                    subscriber.onNext(result1);
                    subscriber.onCompleted();


                } else {

                    String authorization = result.authorization;
                    UploadRemixImageRequest uploadRequest = new UploadRemixImageRequest(60000, 30000);

                    UploadResult2 uploadResult2 = uploadRequest.uploadFileDetailed(new File(filePath), "mixesimg", authorization, null, "");


                    UploadResult result1 = new UploadResult();
                    if (uploadResult2 != null && uploadResult2.isSuccess()) {
                        result1.success = true;

                        // As with audio, the returned URL is sent in the event's fileName slot.
                        sendUploadSuccessEvent(uploadResult2.getData().getUrl(), filePath);
                    } else {
                        result1.success = false;
                        result1.errorMessage = "upload fail";
                        if (uploadResult2 != null) {
                            // The server error code is kept so onResult can react to a specific
                            // value; a null response leaves it at 0.
                            result1.errorCode = uploadResult2.getErrorCode();
                        }
                    }
                    subscriber.onNext(result1);
                    subscriber.onCompleted();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResult((UploadResult) o);
            }

            public void onResult(UploadResult result) {

                if (result.success) {
                    if (DebugLog.DEBUG)
                        DebugLog.log("UploadAudioHandler", "upload remix audio success");
                } else {
                    // Code 80031 also shows the error toast below before the usual failure event.
                    if (result.errorCode == 80031) {
                        ToastUtils.showError(KGCommonApplication.getContext(), "图片超过最大宽高限制");
                    }

                    sendUploadFailureEvent("", filePath);
                    if (DebugLog.DEBUG)
                        DebugLog.log("UploadAudioHandler", "upload remix audio fail " + result.errorMessage);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onThrowable((Throwable) o);

            }

            // As with the other uploads, a thrown error is only logged, and no failure event
            // reaches Flutter.
            public void onThrowable(Throwable throwable) {
                if (DebugLog.DEBUG)
                    DebugLog.log("UploadAudioHandler", "upload remix audio fail throwable " + throwable.getMessage());
            }
        });


    }


    /**
     * Rewrites the current user's stored list without the records whose uploadId equals
     * currentUid. It is synchronized on the class, so this load, modify and write does not
     * interleave with the other synchronized writers. When isSuccess is true, the local file of
     * each removed record is deleted as well. An id with no match still rewrites the list
     * unchanged.
     */
    static synchronized void removeUploadRecord(String currentUid, boolean isSuccess) {
        JSONArray array = new JSONArray();
        Gson gson = new Gson();
        List<PartialFileEntity> records = loadUploadRecords();
        Iterator<PartialFileEntity> iterator = records.iterator();
        while (iterator.hasNext()) {
            PartialFileEntity entity1 = iterator.next();
            if (entity1.uploadId.equals(currentUid)) {
                if (DebugLog.DEBUG)
                    DebugLog.log("upload-video", "delete current item :  " + currentUid);
                iterator.remove();
                if (isSuccess) {
                    File file = new File(entity1.filePath);
                    FileUtils2.deleteFile(file);
                }
            }
        }
        // An entity whose Gson output fails to parse as a JSONObject is logged and left out, so
        // this rewrite drops it from storage.
        for (PartialFileEntity entity1 : records) {
            try {
                array.put(new JSONObject(gson.toJson(entity1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The prefix plus the user id gives the same per-account key that loadUploadRecords reads,
        // so each account keeps its own list.
        final String s = "upload_video_key";
        KeyValueStore.get(KGCommonApplication.getContext(), "upload_video_data")
                .put(s + UserPrefs.getValidUserId(), array);
    }


    /**
     * Sets uploadFinished on every record whose fileName equals filename, then writes the whole
     * list back. Unlike removeUploadRecord, the records stay stored. A name that matches nothing
     * still rewrites the list unchanged.
     */
    static synchronized void markUploadRecordDone(String filename) {
        JSONArray array = new JSONArray();
        Gson gson = new Gson();
        List<PartialFileEntity> records = loadUploadRecords();
        for (PartialFileEntity entity1 : records) {
            if (entity1.fileName.equals(filename)) {
                entity1.uploadFinished = true;
            }
        }
        for (PartialFileEntity entity1 : records) {
            try {
                array.put(new JSONObject(gson.toJson(entity1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (DebugLog.DEBUG)
            DebugLog.log("upload-video", "write current item :  " + filename);
        final String s = "upload_video_key";
        KeyValueStore.get(KGCommonApplication.getContext(), "upload_video_data")
                .put(s + UserPrefs.getValidUserId(), array);
        KeyValueStore.get(KGCommonApplication.getContext(), "upload_video_data")
                .put(s + UserPrefs.getValidUserId(), array);

    }


    /**
     * Reads the current user's array and converts each JSON object back into a PartialFileEntity
     * with Gson. If no array is stored, the result is an empty list; entries that are not objects,
     * or that parse to null, are skipped. This method takes no lock itself; the writers call it
     * from inside their own.
     */
    static List<PartialFileEntity> loadUploadRecords() {
        final String s = "upload_video_key";
        JSONArray array = KeyValueStore.get(KGCommonApplication.getContext(), "upload_video_data")
                .getArray(s + UserPrefs.getValidUserId());
        Gson gson = new Gson();
        List<PartialFileEntity> results = new ArrayList<>();
        if (array != null) {
            for (int position = 0; position < array.length(); ++position) {
                JSONObject json = array.optJSONObject(position);
                if (json != null) {
                    PartialFileEntity temp = gson.fromJson(json.toString(), PartialFileEntity.class);
                    if (temp != null) {
                        results.add(temp);
                    }
                }
            }
        }
        if (DebugLog.DEBUG)
            DebugLog.log("upload-video", "read current item :  " + results.size());
        return results;
    }


    /**
     * Appends the entity to the stored list without checking for an existing record with the same
     * uploadId; onUrlChanged removes the stale record before calling this.
     */
    static synchronized void saveUploadRecord(PartialFileEntity entity) {
        JSONArray array = new JSONArray();
        Gson gson = new Gson();


        List<PartialFileEntity> records = loadUploadRecords();


        records.add(entity);

        for (PartialFileEntity entity1 : records) {
            try {
                array.put(new JSONObject(gson.toJson(entity1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (DebugLog.DEBUG)
            DebugLog.log("upload-video", "write current item :  " + entity.uploadId);

        final String s = "upload_video_key";
        KeyValueStore.get(KGCommonApplication.getContext(), "upload_video_data")
                .put(s + UserPrefs.getValidUserId(), array);

    }


    /**
     * Carries the outcome from the upload thread to the main-thread handlers. errorCode and
     * errorMessage are set only on the image path, and entity is set on UploadTask failures so the
     * failure event can name the file.
     */
    public static class UploadResult {
        public int errorCode;
        public String errorMessage;
        public PartialFileEntity entity;
        public boolean success;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onShow() {

    }


    @Override
    public void onHide() {

    }

    @Override
    public void onRestoreState(Bundle bundle) {

    }

    @Override
    public void showProgress() {

    }

    /**
     * Sends nothing when no Flutter listener is attached. The event is built on the caller's
     * thread and posted to the main thread, where the sink is checked again, so a sink cleared in
     * the meantime receives nothing.
     */
    void sendUploadStartEvent(String fileName, String filePath) {
        if (ChannelManager.getInstance().uploadSink != null) {
            Events.UploadFileEvent.Builder builder = Events.UploadFileEvent.newBuilder();
            builder.setUploadStartEvent(Events.UploadStartEvent.newBuilder())
                    .setFileName(fileName)
                    .setFilePath(filePath);
            ThreadUtils.runOnMainThread(() -> {
                postUploadStartEvent(builder);
            });
        }
    }

    /**
     * Serializes the built event to protobuf bytes and passes them to the sink.
     */
    private static void postUploadStartEvent(Events.UploadFileEvent.Builder uploadFileEventBuilder) {
        if (ChannelManager.getInstance().uploadSink != null) {
            ChannelManager.getInstance().uploadSink.success(uploadFileEventBuilder.build().toByteArray());
        }
    }

    /**
     * Progress and speed travel in an UploadingEvent; progress is the 0 to 1 fraction clamped in
     * onProgress.
     */
    void sendUploadProgressEvent(String fileName, int speed, double progress, String filePath) {
        if (ChannelManager.getInstance().uploadSink != null) {
            Events.UploadFileEvent.Builder builder = Events.UploadFileEvent.newBuilder();
            builder.setUploadingEvent(Events.UploadingEvent.newBuilder().setProgress(progress).setSpeed(speed))
                    .setFileName(fileName)
                    .setFilePath(filePath);
            ThreadUtils.runOnMainThread(() -> {
                postUploadProgressEvent(builder);
            });
        }
    }

    private static void postUploadProgressEvent(Events.UploadFileEvent.Builder uploadFileEvent) {
        if (ChannelManager.getInstance().uploadSink != null) {
            ChannelManager.getInstance().uploadSink.success(uploadFileEvent.build().toByteArray());
        }
    }

    /**
     * Success and failure share UploadEndEvent and differ only in its success flag. The first
     * argument is whatever the caller uses as the name; the upload paths pass the download URL.
     */
    void sendUploadSuccessEvent(String fileName, String filePath) {
        if (ChannelManager.getInstance().uploadSink != null) {
            Events.UploadFileEvent.Builder builder = Events.UploadFileEvent.newBuilder();
            builder.setUploadEndEvent(Events.UploadEndEvent.newBuilder().setSuccess(true))
                    .setFileName(fileName)
                    .setFilePath(filePath);
            ThreadUtils.runOnMainThread(() -> {
                postUploadSuccessEvent(builder);
            });
        }
    }

    private static void postUploadSuccessEvent(Events.UploadFileEvent.Builder uploadFileEvent) {
        if (ChannelManager.getInstance().uploadSink != null) {
            ChannelManager.getInstance().uploadSink.success(uploadFileEvent.build().toByteArray());
        }
    }

    /**
     * The image path calls this with an empty name and identifies the file only by filePath.
     */
    void sendUploadFailureEvent(String fileName, String filePath) {
        if (ChannelManager.getInstance().uploadSink != null) {
            Events.UploadFileEvent.Builder builder = Events.UploadFileEvent.newBuilder();
            builder.setUploadEndEvent(Events.UploadEndEvent.newBuilder().setSuccess(false))
                    .setFileName(fileName)
                    .setFilePath(filePath);
            ThreadUtils.runOnMainThread(() -> {
                postUploadFailureEvent(builder);
            });
        }
    }

    private static void postUploadFailureEvent(Events.UploadFileEvent.Builder uploadFileEvent) {
        if (ChannelManager.getInstance().uploadSink != null) {
            ChannelManager.getInstance().uploadSink.success(uploadFileEvent.build().toByteArray());
        }
    }


    /**
     * Limits an image to 4096 pixels per side and writes it back over the same path. A side of
     * exactly 4096 fails the first check, so a 4096x4096 image is still re-encoded, though its
     * size does not change.
     */
    void compressImage(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // BitmapFactory.decodeFile returns null for data it cannot read; such a file is left as is.
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width < 4096 && height < 4096) {
            if (DebugLog.DEBUG)
                DebugLog.log("upload_image", "小于4096 * 4096 不压缩");
            return;
        }
        if (width > 4096) {
            // Scales down to width 4096 and keeps the aspect ratio: 8192x6000 divides by 2.0 and
            // becomes 4096x3000, while 8192x10000 becomes 4096x5000 and is then cropped below.
            height = (int) Math.floor(height / (width * 1.0 / 4096.0));
            width = 4096;
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        }
        if (height > 4096) {

            // Anything still taller than 4096 keeps only its top 4096 rows, so 2000x5000 becomes
            // 2000x4096.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, 4096);
        }

        File file = new File(filePath);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // The file is rewritten as PNG whatever its earlier format. PNG is lossless, so the
            // quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
