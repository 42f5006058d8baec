/*
 * Starts the picker's fluent setup: from() captures an Activity or a Fragment, and withMimeTypes
 * hands them to a new GalleryOptionsCreator. That constructor resets the shared options, sets the
 * mime types and then derives the media type.
 */
package com.zaltatro.android.gallery;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.Arrays;
import java.util.Collection;

public class ImagePickerBuilder {
    private Activity activity;
    private Fragment fragment;

    private ImagePickerBuilder(Activity activity) {
        this.activity = activity;
    }

    private ImagePickerBuilder(Fragment fragment) {
        this.fragment = fragment;
        // The host activity is also taken because the creator needs one to start the picker; if
        // the fragment is detached it is null, and the creator's start then logs and returns.
        this.activity = fragment.getActivity();
    }

    public static ImagePickerBuilder from(Activity activity) {
        return new ImagePickerBuilder(activity);
    }

    public static ImagePickerBuilder from(Fragment fragment) {
        return new ImagePickerBuilder(fragment);
    }

    public GalleryOptionsCreator withMimeTypes(Collection<GalleryItem> mediaTypes) {
        return new GalleryOptionsCreator(activity, fragment, mediaTypes);
    }

    public GalleryOptionsCreator withMimeTypes(GalleryItem... mediaTypes) {
        return new GalleryOptionsCreator(activity, fragment, Arrays.asList(mediaTypes));
    }
}
