/*
 * Turns a ranking-list detail into JSON by way of an FmQueueInfo: rank types 3, 4 and 7 give an
 * empty string, other types copy the rank fields.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import com.zaltatro.android.common.utils.ChannelUtil;
import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.common.player.queue.FmQueueInfo;

public class QueueTrackJsonBuilder
{
    public static String toJson(RankDetail detail) {
    	int listType = detail.getRankType();
    	if (4 == listType
    			|| 3 == listType
    			|| 7 == listType) {
    		return "";
    	} else {
			FmQueueInfo info = new FmQueueInfo();
			info.rankId = detail.getRankId();
			info.rankName = detail.getRankName();
			info.rankImage = detail.getRankImage();
			info.rankCid = detail.getRankCid();
			info.rankIntro = detail.getRankIntro();
			info.rankUpdateTime = detail.getRankUpdateTime();
			// Only rank type 5 also carries the volume id.
			if (5 == listType) {
				info.rankVolId = detail.getRankVolId();
			}
			return ChannelUtil.toJson(info);
		}
    }
}
