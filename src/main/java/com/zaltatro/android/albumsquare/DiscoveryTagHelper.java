package com.zaltatro.android.albumsquare;

/**
 * A photo-album template of the album square: its title, its icon in the square and its picture in
 * the template list, how many photos it takes (count to total), whether it shows a hint mark, and whether its resources are
 * being fetched.
 */
public class DiscoveryTagHelper {
    public final String title;
    public final int iconResId;
    public final int imageRes;
    public final int count;
    public final int total;
    private final boolean hint;
    private boolean loading;

    public DiscoveryTagHelper(String title, int iconResId, int imageRes, int count, int total, boolean hint) {
        this.title = title;
        this.iconResId = iconResId;
        this.imageRes = imageRes;
        this.count = count;
        this.total = total;
        this.hint = hint;
    }

    public boolean hasHint() {
        return hint;
    }

    /** Marks the template as having its resources fetched. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
