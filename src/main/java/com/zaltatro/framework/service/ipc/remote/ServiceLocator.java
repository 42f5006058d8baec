/*
 * Resolves an integer service key to the IpcCallback object that handles calls for that service.
 * Each key in the 1000 and 2000 ranges names one singleton or channel, and getService returns that
 * object's callback view. Any key without a case yields null, so callers must check for null
 * before dispatching.
 */
package com.zaltatro.framework.service.ipc.remote;

import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.apm.resource.PerfMonitor;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.common.utils.ProcessStateUtil;
import com.zaltatro.framework.audioad.manager.AdInfoManager;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigProxy;
import com.zaltatro.framework.specialradio.ipc.RadioIpcHelper;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.service.ipc.remote.cache.SongIdCache;

public class ServiceLocator implements IpcService{
	
    /**
     * Each call asks the provider again, so the result reflects whatever instance its accessor
     * returns at that moment; nothing is cached here.
     */
    @Override
    public IpcCallback getService(int service) {
        switch (service) {
        	// Keys 1001 and 2008 select the primary and secondary NetworkUtils channels, and 1002
        	// and 2009 two PreferenceStore instances, so one class can back more than one key.
        	case 1001:
        		return NetworkUtils.Channel.primary().asIpcCallback();
        	case 1002:
        		return com.zaltatro.common.preferences.PreferenceStore.forSettings().asIpcCallback();
        	case 1003:
        		return MyMusicHelper.MyMusicService.getInstance().asIpcCallback();
        	case 1004:
        		// Some providers expose their callback under another method name, such as
        		// asRemote, asRemoteCallback, getRemoteCallback or asService, but each must return
        		// an IpcCallback for this switch to compile.
        		return PerfMonitor.Dispatcher.select().asRemote();
        	case 1005:
        		return com.zaltatro.common.network.verify.NetworkVerifier.getInstance().asIpcCallback();
        	case 1006:
        	    return ExceptionReporter.ReportService.getInstance().asIpcCallback();
        	case 1007:
        		return com.zaltatro.framework.statistics.kpi.KpiService.getInstance().asIpcCallback();
        	case 1008:
        		return com.zaltatro.common.kingcard.ipc.KingCardService.getInstance().asIpcCallback();
        	case 1009:
        		return com.zaltatro.android.mymusic.meetbyaccident.MeetService.getInstance().asIpcCallback();
        	case 1010:
        		return PersonalRecommendUtil.HistoryBox.getInstance().asIpcCallback();
        	case 1011:
        		return com.zaltatro.framework.service.notification.DownloadNotification.NotificationService.getInstance().asIpcCallback();
        	case 1014:
        	    return AdInfoManager.getInstance().asIpcCallback();
        	// 2001 is also the key SongIdCache uses in its own IpcClient calls; asService casts
        	// the cache instance, which works only when that instance is the local implementation.
        	case 2001:
        		return SongIdCache.getInstance().asService();
        	case 2002:
        		return com.zaltatro.ringtone.RingtoneService.getInstance().asIpcCallback();
        	case 2003:
        		return com.zaltatro.common.app.monitor.core.AppMonitor.getInstance().asIpcCallback();
        	case 2004:
        		return ProcessStateUtil.getInstance().asIpcCallback();
        	case 2005:
        		return com.zaltatro.android.mymusic.personalfm.ipc.PersonalFmService.getInstance().asIpcCallback();
        	case 2006:
        		return com.zaltatro.common.filemanager.service.FileManagerService.getInstance().asIpcCallback();
        	case 2007:
        	    return MusicTraceTask.TraceService.getInstance().asIpcCallback();
        	case 2008:
        		return NetworkUtils.Channel.secondary().asIpcCallback();
        	case 2009:
        		return com.zaltatro.common.preferences.PreferenceStore.forMusic().asIpcCallback();
        	case 2010:
        		return LocalMusicDao.DaoService.getInstance().asIpcCallback();
        	case 2012:
        	    return com.zaltatro.framework.audioad.manager.AdPlayManager.getInstance().asIpcCallback();
        	case 2013:
        		return FeeConfigProxy.getInstance().asRemoteCallback();
        	case 2014:
        		return RadioIpcHelper.getInstance().getRemoteCallback();

        	// Keys with no case, such as 1012 or 2011, return null rather than throwing.
        	default:
        		return null;
       }
    }

}
