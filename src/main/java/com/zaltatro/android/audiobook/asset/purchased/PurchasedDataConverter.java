/*
 * Converts purchased-content data between the network and playback models. toSongList turns the
 * goods of a purchase page into FeeResult entries, which are used to query local download info.
 * toLongAudioList turns the SongInfo2 records returned by that query into KGLongAudio items. Both
 * return an empty list rather than null when their input is missing.
 */
package com.zaltatro.android.audiobook.asset.purchased;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchasedDataConverter {
    /**
     * Each record is converted into a fresh KGLongAudio created with source and album_id. An item
     * is kept only if at least one of its hash, hq hash, sq hash or res hash is non-empty. A null
     * list gives an empty result.
     */
    public static ArrayList<KGLongAudio> toLongAudioList(List<SongInfo2> songInfoList, String source, int album_id,int content_type) {
        ArrayList<KGLongAudio> result = new ArrayList<>();
        if (songInfoList != null) {
            for (SongInfo2 songInfo : songInfoList) {
                KGLongAudio item = (KGLongAudio) MusicFeeUtils.convertToSong(songInfo, source, album_id, new KGLongAudio(source));
                if (!TextUtils.isEmpty(item.getHash()) || !TextUtils.isEmpty(item.getHqHash()) || !TextUtils.isEmpty(item.getSqHash()) || !TextUtils.isEmpty(item.getResHash())) {
                    result.add(item);
                }

                // This runs after the keep check, so dropped items are set too. Kept items are the
                // same objects held in result, so they carry the content type.
                item.setContentType(content_type);
            }
        }

        return result;
    }

    /**
     * Goods that are null or have an empty hash are skipped, and each hash is lower-cased. When
     * isLive is true every chapter id is 0; otherwise the goods id is used, so a goods id of 57
     * gives chapter 57, or 0 when live.
     */
    public static List<FeeResult> toSongList(PurchasedAbumDataListEntity entity, boolean isLive) {
        List<FeeResult> results = new ArrayList<>();
        if (null == entity || entity.getData() == null || entity.getData().getGoods() == null) {
            return results;
        }
        for (PurchasedAbumDataListEntity.DataBean.GoodsBean bean : entity.getData().getGoods()) {
            if (null != bean && !TextUtils.isEmpty(bean.getHash())) {
                FeeResult result = new FeeResult();
                result.setHash(bean.getHash().toLowerCase());
                result.setName(bean.getName());
                int chapterId = isLive ? 0 : bean.getId();
                result.setChapterId(chapterId);
                result.setType(bean.getType());
                result.setAlbumId(bean.getAlbum_id());
                result.setAlbumAudioId(bean.getAlbum_audio_id());
                results.add(result);
            }
        }

        return results;
    }
}
