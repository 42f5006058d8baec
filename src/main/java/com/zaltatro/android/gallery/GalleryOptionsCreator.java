package com.zaltatro.android.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.zaltatro.android.gallery.filter.MediaFilter;
import com.zaltatro.android.gallery.filter.SelectLimitCallback;

import java.util.Collection;
import java.util.List;

public class GalleryOptionsCreator {

    private final Activity  activity;
    private final Fragment  fragment;

    /**
     * The order matters. reset must come first or it would clear the type filter, and
     * setMediaType(4) reads mimeTypes, so it must follow setMimeTypes.
     */
    public GalleryOptionsCreator(Activity activity, Fragment fragment, Collection<GalleryItem> mimeTypes) {
        this.activity = activity;
        this.fragment = fragment;
        GalleryOptions.getInstance().reset();
        GalleryOptions.getInstance().setMimeTypes(mimeTypes);
        GalleryOptions.getInstance().setMediaType(4);
    }

    /** Keeps the picker's default options, which the constructor's reset set. */
    public GalleryOptionsCreator withDefaultOptions() {
        return this;
    }

    public GalleryOptionsCreator withLimit(int limit) {
        GalleryOptions.getInstance().setLimit(limit);
        Log.i("marloTestOptionsCreator", "marloTestOptionsCreator");
        return this;
    }

    public GalleryOptionsCreator withColumns(int columns) {
        GalleryOptions.getInstance().setColumns(columns);
        return this;
    }

    public GalleryOptionsCreator withTitle(String title) {
        GalleryOptions.getInstance().setTitle(title);
        return this;
    }

    public GalleryOptionsCreator withSelectedPaths(List<String> selectedPaths) {
        GalleryOptions.getInstance().setSelectedPaths(selectedPaths);
        return this;
    }

    public GalleryOptionsCreator withPreviewEnabled() {
        GalleryOptions.getInstance().setPreviewEnabled(true);
        return this;
    }

    public GalleryOptionsCreator withConfirmText(String text) {
        GalleryOptions.getInstance().setConfirmText(text);
        return this;
    }

    public GalleryOptionsCreator withCallback(SelectLimitCallback callback) {
        GalleryOptions.getInstance().setCallback(callback);
        return this;
    }

    public GalleryOptionsCreator addFilter(MediaFilter filter) {
        GalleryOptions.getInstance().addFilter(filter);
        return this;
    }

    public GalleryOptionsCreator withPicker(GalleryViewBinder picker) {
        GalleryOptions.getInstance().setPicker(picker);
        return this;
    }

    /** 1 images, 2 videos, 3 both; 4 derives it from the mime types (see GalleryOptions). */
    public GalleryOptionsCreator withMediaType(int mediaType) {
        GalleryOptions.getInstance().setMediaType(mediaType);
        return this;
    }

    /** One pick only. */
    public GalleryOptionsCreator setSingleChoice() {
        GalleryOptions.getInstance().setSingleSelect(true);
        return this;
    }

    public GalleryOptionsCreator withCameraEnabled(boolean cameraEnabled) {
        GalleryOptions.getInstance().setCameraEnabled(cameraEnabled);
        return this;
    }

    /** The folder the camera's photo goes to; empty keeps the UGC image folder. */
    public GalleryOptionsCreator cameraPath(String path) {
        GalleryOptions.getInstance().setCameraPath(path);
        return this;
    }

    /** The most items that may be picked, as withLimit. */
    public GalleryOptionsCreator withMaxCount(int maxCount) {
        return withLimit(maxCount);
    }

    public GalleryOptionsCreator setMaxSelectable(int maxCount) {
        return withLimit(maxCount);
    }

    /** The fewest items the picker's confirm takes (the picker keeps it as its columns). */
    public GalleryOptionsCreator withMinCount(int minCount) {
        return withColumns(minCount);
    }

    public GalleryOptionsCreator setMinSelectable(int minCount) {
        return withMinCount(minCount);
    }

    public GalleryOptionsCreator maxCount(int maxCount) {
        return withLimit(maxCount);
    }

    public GalleryOptionsCreator minCount(int minCount) {
        return withMinCount(minCount);
    }

    public GalleryOptionsCreator title(String title) {
        return withTitle(title);
    }

    public GalleryOptionsCreator selectedPaths(List<String> selectedPaths) {
        return withSelectedPaths(selectedPaths);
    }

    public GalleryOptionsCreator withLimitCallback(SelectLimitCallback callback) {
        return withCallback(callback);
    }

    public GalleryOptionsCreator setLimitCallback(SelectLimitCallback callback) {
        return withCallback(callback);
    }

    /** How items are picked: 1 one only (as setSingleChoice), 2 several, up to the limit. */
    public GalleryOptionsCreator withType(int type) {
        return type == 1 ? setSingleChoice() : this;
    }

    /** What the picked items are called in the picker (the options' title, "图片" unless set). */
    public GalleryOptionsCreator withLabel(String label) {
        GalleryOptions.getInstance().setTitle(label);
        return this;
    }

    /** The options are set as each call makes them; the creator itself opens the picker. */
    public GalleryOptionsCreator build() {
        return this;
    }

    public GalleryOptionsCreator setMaxCount(int maxCount) {
        return withLimit(maxCount);
    }

    /** What may be picked, as withMediaType: 1 images, 2 videos, 3 both. */
    public GalleryOptionsCreator setMode(int mediaType) {
        return withMediaType(mediaType);
    }

    public void setRequestCode(int requestCode) {
        start(requestCode);
    }

    /** Opens the picker; its result comes back to the page under the request code. */
    public void startForResult(int requestCode) {
        start(requestCode);
    }

    public void start(int requestCode) {
        start(requestCode, null);
    }

    /**
     * With no activity this only logs and returns. The extra bundle is added only when it is not
     * null. When a fragment exists, it starts the picker so the result is delivered to that
     * fragment.
     */
    public void start(int requestCode, Bundle options) {
        if (activity == null) {
            Log.e("OptionsCreator", "start error, activity is null");
            return;
        }
        Log.i("OptionsCreator", String.format("Options: %s", GalleryOptions.getInstance().toString()));
        Intent intent = null;
        try {
            // The activity class is looked up by name at run time, so renaming or moving it breaks
            // this line without any build error.
            intent = new Intent(activity, Class.forName("com.zaltatro.android.gallery.albums.KGImagePickerAlbumActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (options != null && intent != null)
            intent.putExtra("parameters", options);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
