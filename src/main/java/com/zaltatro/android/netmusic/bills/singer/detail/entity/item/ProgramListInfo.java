package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.ProgramListHolder;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

/** The radio programs row of the singer detail page: the loaded programs and who hears their clicks. */
public class ProgramListInfo extends SingerItem {

    /** The row type of the singer detail list that shows programs. */
    public static final int TYPE = 11;

    private BillInfo.BillsResult programResult;
    private ProgramListHolder.ProgramClickListener listener;

    public BillInfo.BillsResult getProgramResult() {
        return programResult;
    }

    public void setData(BillInfo.BillsResult result) {
        this.programResult = result;
    }

    public ProgramListHolder.ProgramClickListener getListener() {
        return listener;
    }

    public void setListener(ProgramListHolder.ProgramClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
