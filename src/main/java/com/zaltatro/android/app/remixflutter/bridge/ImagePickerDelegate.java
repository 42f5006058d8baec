/*
 * Lets Flutter pick up to maxCount images and replies to one MethodChannel result with their file
 * paths. pickImages opens the gallery picker under request 11. onActivityResult turns the returned
 * MediaItem list into a list of paths and sends it, or sends an empty list on cancel or missing
 * data. After either reply, result is nulled and release() is called, so one call gets one answer.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.gallery.GalleryItem;
import com.zaltatro.android.gallery.ImagePickerBuilder;
import com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.filter.MinSizeFilter;
import com.zaltatro.android.remix.R;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ImagePickerDelegate extends FlutterPageBase {

    private MethodChannel.Result result;
    private MethodCall call;
    /**
     * Read only when pickImages builds the picker, so changes must come before that call.
     */
    private int maxCount = 9;

    public ImagePickerDelegate(FlutterContainerFragment fragment, MethodCall call, MethodChannel.Result result) {
        super(fragment);
        this.result = result;
        this.call = call;
    }

    /**
     * 设置最大选择数量，默认 9
     */
    public void setMaxCount(int maxCount) {
        // The value is stored unchecked and passed to the picker as its limit.
        this.maxCount = maxCount;
    }

    public void pickImages() {
        final Bundle permissionBundle =
                KGImagePickerAlbumActivity.buildPermissionBundle(
                        null, R.string.o7);

        // Picker is limited to JPEG and PNG with the minimum-size filter, camera allowed, media
        // type 1, and at most maxCount selections.
        ImagePickerBuilder.from(fragmentRef.get())
                .withMimeTypes(GalleryItem.JPEG, GalleryItem.PNG)
                .addFilter(MinSizeFilter.create())
                .withCameraEnabled(true).withMediaType(1)
                .withLimit(maxCount)
                .withTitle("选择照片")
                .start(
                        11,
                        permissionBundle);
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
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStart() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. A null result means this call was already answered.
        if (requestCode == 11) {
            if (result != null) {
                // On cancel or missing data result is answered with an empty list, then the delegate is released.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // With no scheduler set, this chain runs synchronously on the calling thread,
                    // so the reply is sent before onActivityResult returns.
                    rx.Observable.just((List<MediaItem>) data.getSerializableExtra("result_image_info_list"))
                            .map(new Func1<List<MediaItem>, List<String>>() {
                                @Override
                                public List<String> call(List<MediaItem> mediaItems) {
                                    return toPaths(mediaItems);
                                }

                                public List<String> toPaths(List<MediaItem> items) {
                                    // One path per item, in the order the picker returned them.
                                    List<String> paths = new ArrayList<String>();
                                    for (MediaItem item : items) {
                                        paths.add(item.getPath());
                                    }
                                    return paths;
                                }
                            })
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    deliverResult((List<String>) o);
                                }

                                public void deliverResult(List<String> paths) {
                                    // The reply is followed by release(), so this delegate does no
                                    // more work for the call.
                                    result.success(paths);
                                    result = null;
                                    release();
                                }
                            });
                } else {
                    // Cancel is reported as an empty list rather than an error, so Flutter cannot
                    // tell a cancel from an empty selection.
                    result.success(new ArrayList<String>());
                    result = null;
                    release();
                }
            }
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void showProgress() {

    }
}
