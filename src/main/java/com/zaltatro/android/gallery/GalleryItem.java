package com.zaltatro.android.gallery;

import com.zaltatro.android.gallery.data.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The media types the gallery picker offers. A TypeFilter keeps the items whose MIME type (or, when the
 * store has none, file extension) matches one of the chosen types.
 */
public enum GalleryItem {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MP4("video/mp4", "mp4"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    MKV("video/x-matroska", "mkv"),
    AVI("video/avi", "avi");

    private final String mimeType;
    private final Set<String> extensions;

    GalleryItem(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        List<String> list = new ArrayList<>();
        Collections.addAll(list, extensions);
        this.extensions = Collections.unmodifiableSet(new java.util.HashSet<>(list));
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isVideo() {
        return mimeType.startsWith("video/");
    }

    /** Whether the item's MIME type is this type's, or, with no MIME type, whether its file extension is. */
    public boolean matches(MediaItem item) {
        if (item == null) {
            return false;
        }
        String type = item.getMimeType();
        if (type != null && type.length() > 0) {
            String lower = type.toLowerCase(Locale.US);
            return mimeType.equals(lower) || (this == BMP && "image/x-ms-bmp".equals(lower));
        }
        return matchesExtension(item.getPath());
    }

    private boolean matchesExtension(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        return dot >= 0 && extensions.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }

    /**
     * Whether an accept entry of a web page ("image/png", "image/*", "*\/*" or ".png") takes this type.
     */
    private boolean isAcceptedBy(String accept) {
        String a = accept.trim().toLowerCase(Locale.US);
        if (a.isEmpty()) {
            return false;
        }
        if (a.equals("*/*") || a.equals("*")) {
            return true;
        }
        if (a.startsWith(".")) {
            return extensions.contains(a.substring(1));
        }
        if (a.endsWith("/*")) {
            return mimeType.startsWith(a.substring(0, a.length() - 1));
        }
        return mimeType.equals(a) || (this == BMP && "image/x-ms-bmp".equals(a));
    }

    public static Set<GalleryItem> ofAll() {
        return EnumSet.allOf(GalleryItem.class);
    }

    public static Set<GalleryItem> getAllMimeTypes() {
        return ofAll();
    }

    public static Set<GalleryItem> imageTypes() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public static Set<GalleryItem> getImageMimeTypes() {
        return imageTypes();
    }

    public static Set<GalleryItem> videoTypes() {
        return EnumSet.of(MP4, MPEG, QUICKTIME, THREEGPP, MKV, AVI);
    }

    /** The still pictures a user may pick by default: every image type but the animated GIF. */
    public static Set<GalleryItem> defaultTypes() {
        return EnumSet.of(JPEG, PNG, BMP, WEBP);
    }

    public static Set<GalleryItem> getDefaultTypes() {
        return defaultTypes();
    }

    public static Set<GalleryItem> createDefault() {
        return defaultTypes();
    }

    public static Set<GalleryItem> getMimeTypes() {
        return defaultTypes();
    }

    /** The types an income-tagged album shows: pictures and videos alike. */
    public static Set<GalleryItem> showIncomeTag() {
        return ofAll();
    }

    /** The types that a web page's accept list names; empty when it names none that the gallery shows. */
    public static List<GalleryItem> fromPaths(List<String> acceptTypes) {
        List<GalleryItem> result = new ArrayList<>();
        if (acceptTypes == null) {
            return result;
        }
        for (GalleryItem item : values()) {
            for (String accept : acceptTypes) {
                if (accept != null && item.isAcceptedBy(accept)) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }
}
