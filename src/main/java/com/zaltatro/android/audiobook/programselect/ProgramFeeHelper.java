package com.zaltatro.android.audiobook.programselect;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.download.DownloadHelper;
import com.zaltatro.framework.musicfees.ui.dialog.LoadProgramModeDelegate;
import com.zaltatro.framework.musicfees.ui.pay.model.PriceInfo;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * What the program download flow (LoadProgramModeDelegate) hands on: the songs to download, the
 * contract parameter of an auto-buy, a direct buy, and the result of a download without a buy.
 */
public class ProgramFeeHelper {

    /**
     * A direct buy is a payment, and no payment service runs here (AutoBuyContractManager is its
     * stand-in): the buy is not made and the flow closes.
     */
    public static void handleDirectBuy(LoadProgramModeDelegate delegate) {
        delegate.closeView();
    }

    /** Hands the queued songs to the download list; trigger as DownloadHelper.downloadMusics takes it. */
    public static void downloadSongs(List<QueueItem<KGSong>> items, Initiator source, int trigger) {
        List<com.zaltatro.android.common.entity.KGMusic> musics = new ArrayList<>();
        for (QueueItem<KGSong> item : items) {
            if (item != null && item.getItem() != null) {
                musics.add(item.getItem().toKGMusic());
            }
        }
        DownloadHelper.downloadMusics(musics, SettingPreferences.getInstance().getQuality(), source, false, trigger);
    }

    /** The program and the contract's type (1 sign, -1 unsign) as the contract request carries them. */
    public static String buildContractParam(int programId, int type) {
        return programId + ":" + type;
    }

    /** A download without a buy: nothing was bought. */
    public static PriceInfo createBuyResult() {
        return ItemInfo.createPriceInfo();
    }
}
