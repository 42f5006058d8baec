/*
 * Looks up, on a background executor, the contact record linking the current valid user to the
 * given user id. If that record exists, it sends the given trace event with svar1 set to the
 * followed or not-followed label. When no record is found, nothing is traced.
 */
package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class FollowTraceHelper {
	public static void trackFollowStatus(final long userId, final EasyTraceEvent event) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The database lookup runs here, off the caller's thread, so trackFollowStatus
				// returns before any trace is sent.
				ContactRegisterUserEntity entity = ContactRegisterUserDao.queryByUserIdAndKgId(UserPrefs.getValidUserId(), userId);
				if(entity != null){
					EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), event);
					if (entity.isFollowed()) {
						task.setSvar1("关注");
					} else {
						task.setSvar1("未关注");
					}
					BackgroundServiceUtil.trace(task);
				}
			}
		});

	}
}
