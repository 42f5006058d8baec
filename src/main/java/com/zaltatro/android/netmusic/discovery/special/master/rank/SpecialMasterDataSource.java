package com.zaltatro.android.netmusic.discovery.special.master.rank;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.loader.ListCallbacks;
import com.zaltatro.android.netmusic.discovery.relativelist.loader.RelativeListLoader;
import com.zaltatro.android.netmusic.discovery.special.master.protocol2.SpecialMasterProtocol;

import java.util.ArrayList;

public class SpecialMasterDataSource extends RelativeListLoader {

    public SpecialMasterDataSource(ListCallbacks.Listener callback) {
        super(callback);
    }

    /**
     * A new SpecialMasterProtocol is built on every call, and its list is returned to the base
     * loader unchanged.
     */
    @Override
    public ArrayList<MasterListItem> fetchItems() {
        SpecialMasterProtocol protocol = new SpecialMasterProtocol();
        return protocol.fetchSpecialMasters();
    }
}
