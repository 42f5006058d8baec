/*
 * Holds one process-wide set of media-picker settings, created lazily through a holder-class
 * singleton. Callers reset it first, then set the mime types (which also adds a type filter), then
 * the media type, because setMediaType's derive mode reads those mime types. Setters store what
 * they are given without copying, so a list passed in or returned is the very object the options
 * keep. limitSet tells a caller-set limit apart from the default of 100.
 */
package com.zaltatro.android.gallery;

import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.android.gallery.filter.MediaFilter;
import com.zaltatro.android.gallery.filter.SelectLimitCallback;
import com.zaltatro.android.gallery.filter.SelectLimitNotifier;
import com.zaltatro.android.gallery.filter.TypeFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GalleryOptions {

    /**
     * Content URI of the MediaStore files table on the external volume, which covers images and
     * videos in one table.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * Mime types to be selected
     */
    private Collection<GalleryItem> mimeTypes;
    /**
     * 1 images, 2 videos, 3 both, as setMediaType assigns them; stays 0 until setMediaType runs.
     */
    private int mediaType;

    /**
     * reset sets this to true; setSingleSelect changes it.
     */
    private boolean singleSelect      = false;
    /**
     * Most items that may be picked; setLimit also marks limitSet.
     */
    private int     limit             = 100;
    private int     columns           = 1;
    /**
     * True only after setLimit; reset clears it again.
     */
    private boolean limitSet = false;
    private String  title             = "图片";
    private List<String> selectedPaths     = new ArrayList<>();
    private boolean      previewEnabled    = false;
    private String       confirmText       = "确定";
    /**
     * Null until reset installs a SelectLimitNotifier, which happens before a creator applies any
     * caller settings.
     */
    private SelectLimitCallback callback          = null;
    /**
     * One list is reused for the singleton's lifetime; reset clears it in place, so a reference
     * from getFilters also sees it emptied.
     */
    private List<MediaFilter>   filters           = new ArrayList<>();
    private boolean             cropping          = false;
    private GalleryConfig       cropConfig;
    private boolean             cameraEnabled     = false;
    /** The folder the camera writes its photo into; empty keeps the UGC image folder. */
    private String              cameraPath        = "";

    /**
     * Optional custom view for the picker; reset drops it.
     */
    private GalleryViewBinder picker;

    public GalleryViewBinder getPicker() {
        return picker;
    }

    public void setPicker(GalleryViewBinder picker) {
        this.picker = picker;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public String getCameraPath() {
        return cameraPath;
    }

    public void setCameraPath(String cameraPath) {
        // Null is stored as "", so readers only need to test for an empty string.
        this.cameraPath = cameraPath == null ? "" : cameraPath;
    }

    /**
     * The JVM initializes OptionsHolder on the first call here, so the instance is built once and
     * class-init rules make that step thread-safe.
     */
    public static GalleryOptions getInstance() {
        return OptionsHolder.INSTANCE;
    }

    private static final class OptionsHolder {
        private static final GalleryOptions INSTANCE = new GalleryOptions();
    }

    /**
     * Restores every default except mimeTypes and mediaType, which keep their last values until
     * set again.
     */
    public void reset() {
        singleSelect = true;
        limit = 100;
        columns = 1;
        limitSet = false;
        title = "图片";
        // A new list is made rather than clearing the old one, so a list a caller passed in
        // earlier is left unchanged.
        selectedPaths = new ArrayList<>();
        previewEnabled = false;
        confirmText = "确定";
        callback = new SelectLimitNotifier();
        // Without this, each session's TypeFilter from setMimeTypes would pile up on the ones
        // before it.
        filters.clear();
        cropping = false;
        cropConfig = null;
        cameraEnabled = false;
        cameraPath = "";
        picker = null;
    }

    /**
     * Every call adds one more TypeFilter, so two calls without a reset leave two type filters in
     * the list.
     */
    public void setMimeTypes(Collection<GalleryItem> mimeTypes) {
        this.mimeTypes = mimeTypes;
        addFilter(TypeFilter.create(mimeTypes));
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
        limitSet = true;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void setSelectedPaths(List<String> selectedPaths) {
        // The caller's list is kept as is; later changes by the caller show through here.
        this.selectedPaths = selectedPaths;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public SelectLimitCallback getCallback() {
        return callback;
    }

    public void setCallback(SelectLimitCallback callback) {
        this.callback = callback;
    }

    public void addFilter(MediaFilter filter) {
        filters.add(filter);
    }

    public List<MediaFilter> getFilters() {
        return filters;
    }

    public int getMediaType() {
        return mediaType;
    }

    // 4 derives the media type from the selected mime types
    public void setMediaType(int mediaType) {
        // Derive mode: mime types all in videoTypes give 2, else all in imageTypes give 1, else 3.
        // An empty mimeTypes collection counts as contained by any collection under containsAll,
        // so it gives 2.
        if (mediaType == 4) {
            if (GalleryItem.videoTypes().containsAll(mimeTypes)) {
                mediaType = 2;
            } else if (GalleryItem.imageTypes().containsAll(mimeTypes)) {
                mediaType = 1;
            } else {
                mediaType = 3;
            }
        }
        this.mediaType = mediaType;
    }

    public boolean isLimitSet() {
        return limitSet;
    }

    public boolean isCropping() {
        return cropping;
    }

    public GalleryConfig getCropConfig() {
        return cropConfig;
    }
}
