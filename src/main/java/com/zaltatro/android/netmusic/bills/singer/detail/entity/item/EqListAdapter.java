package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.android.app.eq.entity.EqResult;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.SingerViperAdapter;

/**
 * The sound-effect row of a singer's page: the effects the server lists for the singer and who
 * hears a tap on one of them.
 */
public class EqListAdapter extends SingerItem {

    /** The row type of the singer detail list that shows the sound effects. */
    public static final int TYPE = 12;

    private final EqResult eqResult;
    private final SingerViperAdapter.ViperListener listener;

    public EqListAdapter(EqResult eqResult, SingerViperAdapter.ViperListener listener) {
        this.eqResult = eqResult;
        this.listener = listener;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public EqResult getEqResult() {
        return eqResult;
    }

    public SingerViperAdapter.ViperListener getListener() {
        return listener;
    }
}
