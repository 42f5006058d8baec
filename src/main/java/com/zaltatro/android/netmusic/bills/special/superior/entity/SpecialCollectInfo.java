/*
 * A plain holder for a playlist, a total count, its owner and the users who collected it. The
 * fields are public and have no defaults, so they start as null or zero.
 */
package com.zaltatro.android.netmusic.bills.special.superior.entity;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;

import java.util.ArrayList;

public class SpecialCollectInfo {
    public Playlist playlist;// general info
    public long total;// count
    public SpecialCollectUserModel owner;// owner info
    public ArrayList<SpecialCollectUserModel> collectUsers;// users info
}
