/*
 * A singer list item of view type 16, with public fields for the user's status page and an image
 * click listener.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity.item;

import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.PairedImageHolder.ImageItemClickListener;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;

public class UserSingerItem extends SingerItem {

	public StatusPage userInfo;

	public ImageItemClickListener userStat;

	@Override
	public int getType() {
		// The fixed view type, used to pick this row's layout.
		return 16;
	}
}
