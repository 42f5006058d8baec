package com.zaltatro.framework.musicfees;

import android.content.Context;

import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee check of albums: each album is asked about, and its answer (whether it is to be bought,
 * its price) is kept with its item for the album screens.
 */
public class AlbumFeeTask extends FeeTask<SingerAlbum> {
    public static final String TYPE_ALBUM = "album";

    protected final Context context;
    protected final SingerAlbum[] albums;
    private String payParams;

    public AlbumFeeTask(Context context, SingerAlbum[] albums) {
        this.context = context;
        this.albums = albums;
    }

    /** The pay parameters of an album purchase that the album page started (JSON), or null. */
    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    public String getPayParams() {
        return payParams;
    }

    public SingerAlbum[] getAlbums() {
        return albums;
    }

    /** Whether the album is to be bought, by its answer or, without one, by its list's charge. */
    public boolean isToBuy(QueueItem<SingerAlbum> item) {
        return item.getFeeTask() != null ? MusicFeeUtils.isBuyable(item.getFeeTask())
                : MusicFeeUtils.isNeedBuy(item.getItem().getCharge());
    }

    @Override
    public boolean canQueue() {
        return albums != null && albums.length > 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int resolveCode(int code) {
        return code;
    }

    @Override
    public List<QueueItem<SingerAlbum>> fetchItems() {
        List<QueueItem<SingerAlbum>> result = new ArrayList<QueueItem<SingerAlbum>>();
        if (albums != null) {
            for (SingerAlbum album : albums) {
                if (album != null) {
                    result.add(new QueueItem<SingerAlbum>(album));
                }
            }
        }
        return result;
    }

    @Override
    public FeeResult buildResult(SingerAlbum item) {
        FeeResult result = new FeeResult();
        result.setType(TYPE_ALBUM);
        result.setAlbumId(item.getAlbumId());
        result.setName(item.getAlbumName());
        result.setBehavior("play");
        return result;
    }

    @Override
    public boolean canAccept(QueueItem<SingerAlbum> item) {
        return item.getItem() != null && item.getItem().getAlbumId() > 0;
    }
}
