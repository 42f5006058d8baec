/*
 * Routes media-picking and upload calls from Flutter to bridge handlers attached to the screen's
 * FlutterContainerFragment, and reports the pending video uploads. Pick and upload branches find
 * the fragment by uniqueId, register a new handler as a plugin hook and start it; any reply comes
 * from those handlers. getAllUploadingVideo instead reads the current user's stored upload list on
 * an io thread and replies on the main thread with a protobuf VideoUploadListResponse. handleCall
 * returns false for unknown method names, and also when uploadVideoFile lacks a path or uniqueId.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.gson.Gson;
import com.zaltatro.android.app.lyrics_video.upload.PartialFileEntity;
import com.zaltatro.android.app.remixflutter.bridge.AudioUploadHandler;
import com.zaltatro.android.app.remixflutter.bridge.VideoPickerHandler;
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.channel.proto.Video;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.CollectionUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 上传音频、图片
 */
public class MediaUploadHandler {

    /**
     * Pick branches read uniqueId from a protobuf SimpleRequest, while upload branches read map
     * arguments. For a pick request, a parse failure is only logged and no reply is sent.
     */
    public static boolean handleCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("openAlbumForMusic")) {
            try {
                Base.SimpleRequest request = Base.SimpleRequest.newBuilder().mergeFrom((byte[]) call.arguments).build();
                FlutterContainerFragment rootFragment = FlutterContainerFragment.findByRoute(request.getBase().getUniqueId());
                if (rootFragment != null) {
                    // The handler receives result and call, so the pick outcome is replied from
                    // it. The two pick methods differ only in calling openVideoPicker or
                    // openFoldPicker.
                    VideoPickerHandler videoPickerHandler =
                            new VideoPickerHandler(rootFragment, result, call);
                    rootFragment.removePluginHook(videoPickerHandler);
                    rootFragment.addPluginHook(videoPickerHandler);
                    videoPickerHandler.openVideoPicker();
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("openFileForMusic")) {
            try {
                Base.SimpleRequest request = Base.SimpleRequest.newBuilder().mergeFrom((byte[]) call.arguments).build();
                FlutterContainerFragment rootFragment = FlutterContainerFragment.findByRoute(request.getBase().getUniqueId());
                if (rootFragment != null) {
                    VideoPickerHandler videoPickerHandler =
                            new VideoPickerHandler(rootFragment, result, call);
                    rootFragment.removePluginHook(videoPickerHandler);
                    rootFragment.addPluginHook(videoPickerHandler);
                    videoPickerHandler.openFoldPicker();
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("uploadMusicFile")) {
            // path may stay null and is still passed to uploadRemixAudio. AudioUploadHandler is
            // built from the fragment alone and never receives result, so this branch sends no
            // reply.
            String path = null;
            if (call.hasArgument("path")) {
                path = (String) call.argument("path");
            }
            if (call.hasArgument("uniqueId")) {
                String routerKey = (String) call.argument("uniqueId");
                FlutterContainerFragment rootFragment = FlutterContainerFragment.findByRoute(routerKey);
                if (rootFragment != null) {
                    AudioUploadHandler audioUploadToOssManager =
                            new AudioUploadHandler(rootFragment);
                    rootFragment.removePluginHook(audioUploadToOssManager);
                    rootFragment.addPluginHook(audioUploadToOssManager);
                    audioUploadToOssManager.uploadRemixAudio(path);
                }
            }
            return true;
        } else if (call.method.equals("uploadImageFile")) {
            // Same flow as uploadMusicFile, ending in uploadRemixImage.
            String path = null;
            if (call.hasArgument("path")) {
                path = (String) call.argument("path");
            }
            if (call.hasArgument("uniqueId")) {
                String routerKey = (String) call.argument("uniqueId");
                FlutterContainerFragment rootFragment = FlutterContainerFragment.findByRoute(routerKey);
                if (rootFragment != null) {
                    AudioUploadHandler audioUploadToOssManager =
                            new AudioUploadHandler(rootFragment);
                    rootFragment.removePluginHook(audioUploadToOssManager);
                    rootFragment.addPluginHook(audioUploadToOssManager);
                    audioUploadToOssManager.uploadRemixImage(path);
                }
            }
            return true;
        } else if (call.method.equals("uploadVideoFile")) {
            String path = null;
            if (call.hasArgument("path")) {
                path = (String) call.argument("path");
            }
            // Unlike audio and image, a missing path or uniqueId skips this block entirely and
            // falls through to the final return false. fileName is optional and is passed on as
            // null when absent.
            if (call.hasArgument("uniqueId") && path != null) {
                String routerKey = null;
                String fileName = null;
                if (call.hasArgument("fileName")) {
                    fileName = (String) call.argument("fileName");
                }
                if (call.hasArgument("uniqueId")) {
                    routerKey = (String) call.argument("uniqueId");
                    FlutterContainerFragment rootFragment = FlutterContainerFragment.findByRoute(routerKey);
                    if (rootFragment != null) {
                        AudioUploadHandler videoUploadToOssManager =
                                new AudioUploadHandler(rootFragment);
                        rootFragment.removePluginHook(videoUploadToOssManager);
                        rootFragment.addPluginHook(videoUploadToOssManager);
                        videoUploadToOssManager.uploadRemixVideo(path, fileName);
                    }
                }
                return true;
            }
        } else if (call.method.equals("getAllUploadingVideo")) {
            try {
                // The request is used only for its uniqueId, to require a registered fragment.
                // Without one, nothing is read and no reply is sent.
                Video.VideoUploadListRequest requestData = Video.VideoUploadListRequest.parseFrom((byte[]) (call.arguments()));
                FlutterContainerFragment rootFragment = FlutterContainerFragment.findByRoute(requestData.getBase().getUniqueId());
                if (rootFragment != null) {
                    rx.Observable.create(new rx.Observable.OnSubscribe<List<UploadItem>>() {
                        @Override
                        public void call(Subscriber<? super List<UploadItem>> subscriber) {
                            // This runs on the io scheduler. Each stored PartialFileEntity becomes
                            // an UploadItem whose error takes the entity's uploadFinished value.
                            // progress is never set, so it stays at 0.0.
                            List<PartialFileEntity> updatingItemList = loadUploadingVideos();
                            List<UploadItem> result = new ArrayList<>();
                            for (PartialFileEntity item : updatingItemList) {
                                UploadItem uploadItem = new UploadItem();
                                uploadItem.fileName = item.fileName;
                                uploadItem.error = item.uploadFinished;
                                result.add(uploadItem);
                                DebugLog.log("upload-video", "queryUploadProgress : " + item.toString());
                            }
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<UploadItem>>() {
                                           @Override
                                           public void call(List<UploadItem> queryUploadProgressResult) {
                                               if (DebugLog.enabled) {
                                                   DebugLog.log("upload-video", "UploadVideoProgressResult : " + queryUploadProgressResult.size());
                                               }
                                               Video.VideoUploadListResponse.Builder builder = Video.VideoUploadListResponse.newBuilder();
                                               builder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                               if (CollectionUtils.isNotEmpty(queryUploadProgressResult)) {
                                                   for (UploadItem item : queryUploadProgressResult) {
                                                       Video.FileUploadEntity.Builder builderProgress = Video.FileUploadEntity.newBuilder();
                                                       // An item with error set gets the error upload state
                                                       // and no progress. Otherwise its progress is sent,
                                                       // and for every item built above that progress is
                                                       // 0.0.
                                                       if (item.error) {
                                                           builderProgress.setUploadState(Video.FileUploadEntity.UploadStatus.error);
                                                       } else {
                                                           builderProgress.setProgress(item.progress);
                                                       }
                                                       builderProgress.setFileName(item.fileName);
                                                       builder.addList(builderProgress.build());
                                                   }
                                               }
                                               // An empty list still replies, with the default
                                               // success base and no entries.
                                               result.success(builder.build().toByteArray());
                                           }
                                       }, new Action1<Throwable>() {
                                           @Override
                                           public void call(Throwable throwable) {
                                               Video.VideoUploadListResponse.Builder builder = Video.VideoUploadListResponse.newBuilder();
                                               // An exception thrown while reading or mapping the
                                               // store replies with status -1 and the throwable's
                                               // message.
                                               builder.setBase(MusicProtoConverter.buildResponseBase(-1,throwable.getMessage()));
                                               result.success(builder.build().toByteArray());
                                           }
                                       }
                            );
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Plain holder passed from the io step to the main-thread reply. Its fields are written only
     * before onNext emits the list.
     */
    public static class UploadItem {
        public String fileName;
        public boolean error;
        public double progress;
    }

    private static List<PartialFileEntity> loadUploadingVideos() {
        // Entries live in the upload_video_data store under upload_video_key followed by the user
        // id, so each user sees only their own list; for example, user id 123 reads the key
        // upload_video_key123.
        KeyValueStore keyValueStore = KeyValueStore.getStore(KGCommonApplication.getContext(), "upload_video_data");
        JSONArray jsonArray = keyValueStore.getArray("upload_video_key" + UserPrefs.getValidUserId());
        Gson gson = new Gson();
        List<PartialFileEntity> list = new ArrayList<>();
        // A missing array yields an empty list. Non-object entries, and entries that Gson maps to
        // null, are skipped, so the result can be shorter than the stored array.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    PartialFileEntity item = gson.fromJson(jsonObject.toString(), PartialFileEntity.class);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("EditVideoFragment", "read current item :  " + list.size());
        }
        return list;
    }
}
