package com.zaltatro.android.netmusic.discovery.special.master.rank;

import com.zaltatro.android.netmusic.discovery.relativelist.data.RelativeListContract;
import com.zaltatro.android.netmusic.discovery.relativelist.data.RelativeListDataSource;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.special.master.protocol2.SpecialMasterProtocol;

import java.util.ArrayList;

public class SpecialMasterDataSource extends RelativeListDataSource {

    public SpecialMasterDataSource(RelativeListContract.LoadCallback callback) {
        super(callback);
    }

    /**
     * A new SpecialMasterProtocol is built on every call, and its list is returned to the base
     * data source unchanged.
     */
    @Override
    public ArrayList<MasterListItem> createItems() {
        SpecialMasterProtocol protocol = new SpecialMasterProtocol();
        return protocol.fetchSpecialMasters();
    }
}
