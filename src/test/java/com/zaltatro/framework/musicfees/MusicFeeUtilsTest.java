package com.zaltatro.framework.musicfees;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicFeeUtilsTest {

    @Test
    public void songThatMustBeBoughtStaysLocked() {
        KGSong song = new KGSong("test");
        // The right code of a paid song, with VIP rights on the better qualities.
        song.setPrivilege(MusicFeeUtils.FEE_BUY | MusicFeeUtils.FEE_VIP << 4);
        assertTrue(MusicFeeUtils.isNeedBuy(song.getPrivilege()));
        assertTrue(MusicFeeUtils.isFeeSong(song.getPrivilege()));
        assertFalse(MusicFeeUtils.isFree(song.getPrivilege()));

        FeeSongBean bean = new FeeSongBean();
        bean.privilege = song.getPrivilege();
        bean.payType = song.getPayType();
        assertFalse(MusicFeeUtils.canPlay(bean));
        assertFalse(MusicFeeUtils.isFree(bean));

        // A song without fee info plays; one without rights doesn't.
        assertTrue(MusicFeeUtils.canPlay(null));
        bean.privilege = MusicFeeUtils.FEE_BLOCKED;
        assertFalse(MusicFeeUtils.canPlay(bean));
    }

    @Test
    public void serverAnswerOfMustBuyIsNotAllowed() {
        SongInfo2 info = new Gson().fromJson("{\"hash\":\"ab12\",\"privilege\":" + (MusicFeeUtils.FEE_BUY | MusicFeeUtils.FEE_VIP << 4) + ",\"payType\":3}", SongInfo2.class);
        assertTrue(MusicFeesChecker2.checkSongFee(info));
        assertFalse(MusicFeesChecker2.canDownload(info.getPrivilege(), info.getPayType()));
        assertFalse(MusicFeesChecker2.isExempt(info.getPayType(), info.getPrivilege(), info.getPackageInfo()));
        assertFalse(MusicFeesChecker2.checkSongFee(null));
        // Neither a song to be bought nor, without an active music VIP, a VIP song may go on.
        assertFalse(MusicFeeUtils.isAllowed(info));
        assertFalse(MusicFeeUtils.hasPlayPrivilege(new Gson().fromJson("{\"privilege\":" + MusicFeeUtils.FEE_VIP + "}", SongInfo2.class)));
        assertTrue(MusicFeeUtils.hasPlayPrivilege(new Gson().fromJson("{\"privilege\":0}", SongInfo2.class)));
    }
}
