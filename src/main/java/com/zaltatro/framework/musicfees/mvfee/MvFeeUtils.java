/*
 * Sends MV fee requests and turns their outcomes into user messages. requestMvFee wraps one
 * track's hash, album id and album audio id into a single-item list. It passes that list with the
 * MV hash to MvFeeRequester, and requestFee does the same for a list the caller built.
 */
package com.zaltatro.framework.musicfees.mvfee;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.protocol.MvFeeRequester;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;

import java.util.ArrayList;
import java.util.List;

public class MvFeeUtils {
    public static FeeResponse requestMvFee(String hash, long albumId, String albumAudioId, String mvHash) {
        return requestFee(buildRequestItems(hash, albumId, albumAudioId), mvHash);
    }

    public static FeeResponse requestFee(List<FeeResult> items, String mvHash) {
        return new MvFeeRequester().request(mvHash, items, 0);
    }

    private static ArrayList<FeeResult> buildRequestItems(String hash, long albumId, String albumAudioId) {
        ArrayList<FeeResult> items = new ArrayList<>();
        FeeResult item = new FeeResult();
        item.setHash(hash);
        // Album ids of 0 or below are left unset; larger ones are narrowed to int.
        if (albumId > 0) {
            item.setAlbumId((int) albumId);
        }
        // A null or empty album audio id is left unset on the item.
        if (!TextUtils.isEmpty(albumAudioId)) {
            item.setAlbumAudioId(albumAudioId);
        }
        items.add(item);
        return items;
    }

    /**
     * Shows the message through MusicFeeDispatcher and returns 4000 whatever the input.
     */
    public static int showMessage(Context context, String message, int errorCode, String clientKey) {
        MusicFeeDispatcher.showMessage(context, 0, 0, 3, message, errorCode, clientKey);
        return 4000;
    }

    /**
     * A null response yields the network-error message. ERROR_DATA_FAILED gives the data-failure
     * message, and any other code gives the busy message.
     */
    public static String getErrorMessage(FeeResponse response) {
        if (response == null) {
            return "网络异常，请稍后重试";
        }
        return response.getErrorCode() == MvFeeRequester.ERROR_DATA_FAILED ? "数据获取失败,请稍后重试" : "网络繁忙,请稍后重试";
    }
}
