package com.zaltatro.android.netmusic.ablumstore;

import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;

/** Opens the pages the album store's lists lead to. */
public class AlbumStoreNavigator {

    /** The album's page, titled with its name and singer, from the page the list is on. */
    public static void openAlbum(DelegateFragment fragment, StoreAlbum album) {
        if (fragment == null || album == null || album.albumid <= 0) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("albumid", album.albumid);
        data.putString("mTitle", album.albumname);
        data.putString("mTitleClass", album.albumname);
        data.putString("singer", album.singername);
        data.putInt("singerid", album.singerid);
        data.putString("imageurl", album.img);
        fragment.startFragment(AlbumDetailFragment.class, data);
    }
}
