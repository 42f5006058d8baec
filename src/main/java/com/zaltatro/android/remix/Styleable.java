package com.zaltatro.android.remix;

/**
 * The attribute sets that the album square views read by their own names; each is the styleable of
 * res/values/album_view_attrs.xml, whose attributes stand in the order of the indices the views read.
 */
public final class Styleable {

    private Styleable() {
    }

    public static final int[] AlbumBottomTabItemView = R.styleable.AlbumBottomTabItemView;
    public static final int[] AlbumContentRoundFrameLayout = R.styleable.AlbumContentRoundFrameLayout;
}
