/*
 * Opens audiobook detail screens from several of the user's lists: subscriptions, local music
 * folders, favorites, the book store and purchased books. Bought albums and directly opened
 * programs go to LongAudioDetailFragment, with arguments built by ProgramArgsBuilder or
 * LongAudioDetailBuilder. Albums not bought go to PurchasedBookDetailFragment with a plain Bundle
 * under keys such as book_id and p_publish. Each entry point also passes a source or identifier
 * string naming where the user came from.
 */
package com.zaltatro.android.audiobook.helper;

import android.os.Bundle;

import com.zaltatro.android.audiobook.LongAudioDetailFragment;
import com.zaltatro.android.audiobook.asset.purchased.PurchasedBookDetailFragment;
import com.zaltatro.android.audiobook.entity.ProgramArgsBuilder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumInfo;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreItem;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.ToastUtils;

public class AudioBookNavigator2 {
    /**
     * 处理我的订阅列表的跳转.
     */
    public static void openSubscribedProgram(DelegateFragment fragment, LocalProgram program) {
        // Stops without navigating when AudioBookNavigator.isProgramPublished returns false. The
        // program id is narrowed to int for the album id, and setUpdateMineProgram is set only on
        // this subscription path.
        if (!AudioBookNavigator.isProgramPublished(fragment, program)) {
            return;
        }
        LongAudioDetailBuilder.create().setAlbumId((int) program.getProgramId()).setTitle(program.getProgramTitle())
                .setImageUrl(program.getImgUrl()).setNewInstance(true)
                .setSource("我的tab/电台/我的订阅").setUpdateMineProgram(true)
                .setIdentifier("/我的tab/电台/我的订阅")
                .launch(fragment);
    }


    /**
     * 本地音乐跳转.
     */
    public static void openLocalMusicProgram(DelegateFragment fragment, FolderEntity2 folder) {
        // The folder id, narrowed to int, is used as the album id; no publish check is made for
        // local folders.
        openLongAudioDetail(fragment, ProgramArgsBuilder.create().setAlbumId((int) folder.getFolderId())
                .setTitle(folder.getName()).setPSource("本地音乐").setReplaceSource("/本地音乐/电台"));
    }

    /**
     * 处理我的收藏的跳转.
     */
    public static void openFavoriteProgram(DelegateFragment fragment, LocalProgram program) {
        if (!AudioBookNavigator.isProgramPublished(fragment, program)) {
            return;
        }

        // Unlike the subscription path, the identifier comes from the calling fragment's source
        // path instead of a fixed label.
        LongAudioDetailBuilder.create().setAlbumId((int) program.getProgramId()).setTitle(program.getProgramTitle())
                .setImageUrl(program.getImgUrl()).setNewInstance(true)
                .setSource("我的收藏/电台").setIdentifier(fragment.getSourcePath())
                .launch(fragment);
    }

    /**
     * 使用专辑信息, 处理书城列表跳转.
     * <p>book_id, book_name, book_img, p_publish
     */
    public static void openAlbumBook(DelegateFragment fragment, AlbumStoreItem albumItem, boolean showUnpublishTip) {
        // With the tip enabled, a bought album whose publish state is 0 or below shows a toast and
        // is not opened. With the tip disabled, it opens the detail page and passes the publish
        // state along.
        if (showUnpublishTip && albumItem.getPublishState() <= 0 && albumItem.isBought()) {
            ToastUtils.show(fragment.getContext(), fragment.getString(R.string.kg_longaudio_book_purchased_unpublish_format, albumItem.getAlbumName()));
            return;
        }
        if (albumItem.isBought()) {
            fragment.startFragment(LongAudioDetailFragment.class, ProgramArgsBuilder.create().setAlbumId(albumItem.getAlbumId()).setTitle(albumItem.getAlbumName())
                    .setImageUrl(albumItem.getImgUrl()).setBoughtFromPurchased(true)
                    .setPublishState(albumItem.getPublishState()).setPSource("已购")
                    .setReplaceSource(fragment.getSourcePath())
                    .toBundle(null));
        } else {
            // Albums not bought open PurchasedBookDetailFragment with the store item's id, name,
            // image, publish state, bought count and special tag in a fresh Bundle.
            // AudiobookSourcePaths receives the calling fragment before the start.
            Bundle bundle = new Bundle();
            bundle.putInt("book_id", albumItem.getAlbumId());
            bundle.putString("book_name", albumItem.getAlbumName());
            bundle.putString("book_img", albumItem.getImgUrl());
            bundle.putInt("p_publish", albumItem.getPublishState());
            bundle.putInt("book_buyed_count", albumItem.getBuyedCount());
            bundle.putInt("book_special_tag", albumItem.getSpecialTag());
            AudiobookSourcePaths.putSourcePathArgument(fragment);
            fragment.startFragment(PurchasedBookDetailFragment.class, bundle);
        }
    }

    /**
     * 使用专辑信息, 处理已购列表跳转.
     */
    public static void openPurchasedBook(DelegateFragment fragment, AlbumInfo albumInfo, boolean showUnpublishTip) {
        // Uses the same publish gate as openAlbumBook, but the detail path gets fixed source
        // labels for the purchased list.
        if (showUnpublishTip && albumInfo.getPublishState() <= 0 && albumInfo.isBought()) {
            ToastUtils.show(fragment.getContext(), fragment.getString(R.string.kg_longaudio_book_purchased_unpublish_format, albumInfo.getAlbumName()));
            return;
        }

        if (albumInfo.isBought()) {
            openLongAudioDetail(fragment, ProgramArgsBuilder.create().setAlbumId(albumInfo.getAlbumId()).setTitle(albumInfo.getAlbumName())
                    .setBoughtFromPurchased(true)
                    .setImageUrl(albumInfo.getImgUrl()).setPublishState(albumInfo.getPublishState()).setPSource("首页/已购").setReplaceSource("我的tab/已购音乐/电台"));
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("book_id", albumInfo.getAlbumId());
            bundle.putString("book_name", albumInfo.getAlbumName());
            bundle.putString("book_img", albumInfo.getImgUrl());
            bundle.putInt("p_publish", albumInfo.getPublishState());
            // This writes into the calling fragment's own arguments, not the new bundle, so the
            // calling fragment needs a non-null arguments Bundle.
            fragment.getArguments().putString("key_custom_identifier", "我的tab/已购音乐/电台");
            bundle.putInt("book_buyed_count", albumInfo.getBuyedCount());
            bundle.putInt("book_special_tag", albumInfo.getSpecialTag());
            fragment.startFragment(PurchasedBookDetailFragment.class, bundle);
        }
    }

    public static void openLongAudioDetail(DelegateFragment fragment, ProgramArgsBuilder programArgsBuilder) {
        // A null builder is ignored; otherwise the bundle from toBundle(null) becomes the detail
        // fragment's arguments.
        if (programArgsBuilder == null) {
            return;
        }
        fragment.startFragment(LongAudioDetailFragment.class, programArgsBuilder.toBundle(null));
    }
}
