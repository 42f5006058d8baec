/*
 * Applies a follow or unfollow event to the visitor rows held by an adapter, and refreshes the
 * list once if any row changed.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.update;

import com.zaltatro.android.netmusic.bills.singer.detail.visitor.adapter.VisitorsAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.IVisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsEntity;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class VisitorStateUpdater {

	public static void updateVisitorFollowState(UserRelationEvent event, VisitorsAdapter adapter) {
		if (event == null) {
			return;
		}
		boolean cb = false;
		if (adapter != null && !CollectionUtils.isEmpty(adapter.getDatas())) {
			List<IVisitorsEntity> datas = adapter.getDatas();
			for (IVisitorsEntity one : datas) {
				if (one instanceof VisitorsEntity) {
					VisitorsEntity entity = (VisitorsEntity) one;
					// Only online visitors with a positive id equal to the event's relatedId
					// change. An eventType of 1 sets followed, and any other value clears it.
					// Every matching row is updated, not just the first.
					if (entity.isOnline() && entity.getUserId() > 0 && entity.getUserId() == event.relatedId) {
						entity.setFollowed(event.eventType == 1);
						cb = true;
					}
				}
			}
			if (cb) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
