package com.zaltatro.framework.musicfees.feesmgr;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the fee service about one song (a local one, say) for playing, puts the answer's privilege
 * and pay type on the song, and hands the item back, with the song as its data, on the main
 * thread.
 */
public class FeesRequest {

    public interface Callback {
        void onResult(List<FeeResult> result);
    }

    private final KGMusicWrapper wrapper;
    private Callback callback;

    public FeesRequest(KGMusicWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public FeesRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** Runs the request off the main thread; the callback hears even when no answer came (the song unchanged). */
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FeeResult item = new FeeResult();
                if (wrapper != null) {
                    item.setHash(wrapper.getHash());
                    item.setName(wrapper.getTrackName());
                    item.setType(FeeListUtils.DEFAULT_TYPE);
                    item.setBehavior(FeeListUtils.DEFAULT_BEHAVIOR);
                    FeeResponse response = new FeeListUtils().requestFee(item, FeeListUtils.SOURCE_LOCAL,
                            FeeListUtils.DEFAULT_BEHAVIOR, FeeListUtils.DEFAULT_MODE);
                    KGMusic music = wrapper.getKGMusic();
                    if (response != null && response.getData() != null && !response.getData().isEmpty() && music != null) {
                        SongInfo2 song = response.getData().get(0);
                        music.setPrivilege(song.getPrivilege());
                        music.setPayType(song.getPayType());
                    }
                }
                item.setData(wrapper);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            List<FeeResult> result = new ArrayList<>();
                            result.add(item);
                            callback.onResult(result);
                        }
                    }
                });
            }
        }, "FeesRequest").start();
    }
}
