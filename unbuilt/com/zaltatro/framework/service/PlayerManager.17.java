package com.zaltatro.framework.service;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;
import com.zaltatro.android.app.player.runmode.RunModePlayRecorder;
import com.zaltatro.android.netmusic.radio.runner.RunnerNotifier;
import com.zaltatro.android.netmusic.radio.runner.RunnerUtil;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.InstructionHandler;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.health.EventCollector;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preference.HistoryCache;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.utils.DailyStatisticUtil;
import java.util.ArrayList;
import java.util.List;
import org.sqlite.database.sqlite.SQLiteException;

public class PlayerManager extends AbstractPlayer {

    /**
     * This is static and volatile, so one value is shared by every instance and seen across
     * threads.
     */
    public static volatile int bufferingLevel = 6;
    private List<KGMusicWrapper> queue;
    private boolean autoPlay4;
    private boolean asyncLoadFlag = false;
    /**
     * Volatile because the play-error branch reads it on the handler thread.
     */
    private volatile int repeatMode2 = 1;
    
    private int bufferPercent = 0;
	private PlayStateListener listener;
	
	private Context context;
	
	public long lastPosition = -1;
	
	public final int maxPrevRetry;
	public final int maxNextRetry ;
	public final int statePaused, maxLevel;
	
    public class PlaybackHandler extends InstructionHandler {

        public PlaybackHandler(String threadName) {
            super(threadName);
        }

        @Override
        public void handleInstruction(Instruction msg) {

            switch (msg.what) {
            case 1:   // MSG_ADD_TO_PLAYHISTORY
                KGMusicWrapper wrapper = null;
                wrapper = (KGMusicWrapper) msg.obj;
                if (DebugLog.DEBUG)
                	DebugLog.debug("BLUE-KGPlayerManager",
                            "r3 " + (wrapper == null ? "null" : wrapper.getDisplayName()));

                int result;
                try {
                    result = addToHistory(wrapper, msg.arg1);

                    if (DebugLog.isVerbose()) {
                        DebugLog.debug("KGPlayerManager",
                            "addToHistory result = " + result + ", msg.arg1 = "
                                + msg.arg1);
                    }

                    // An addToHistory result of 0 is retried after 500 ms with arg1 raised by one.
                    // While arg1 stays below 2, this gives at most three attempts when the first
                    // message carries arg1 = 0. The early return means run-mode recording happens
                    // only once, on the last attempt.
                    if (result == 0 && msg.arg1 < 2) {
                        Instruction temp = new Instruction();
                        temp.what = 1;
                        temp.obj = wrapper;
                        temp.arg1 = msg.arg1 + 1;
                        PlayerManager.this.handler.sendInstructionDelayed(
                            temp, 500);
                        return;
                    } else if (result > 0) {
                        ArrayList<KGMusicWrapper> kgmusicwrapperlist =
                            HistoryCache.getInstance().getHistory();
                        if (kgmusicwrapperlist.size() > 0) {
                            if (DebugLog.DEBUG) {
                        	DebugLog.debug("BLUE-KGPlayerManager",
                                    "insertMusic Exception2, kgmusicwrapperlist.size() = "
                                        + kgmusicwrapperlist.size());
                            }

                            ArrayList<KGMusicWrapper> failedkgmusiclist = null;
                            for (KGMusicWrapper kgmusicwrapper : kgmusicwrapperlist) {
                        	int addinfo;
                        	addinfo = addToHistory(kgmusicwrapper, 0);
                        	if (addinfo < 0) {
                        	    if (failedkgmusiclist == null)
                        		failedkgmusiclist =
                        		    new ArrayList<KGMusicWrapper>();
                        	    failedkgmusiclist.add(kgmusicwrapper);
                        	    if (DebugLog.DEBUG) {
                        		DebugLog.debug("BLUE-KGPlayerManager",
                                            "insertMusic Exception2, kgmusicwrapper.getDisplayName() = "
                                                + kgmusicwrapper.getDisplayName());
                        	    }
                        	}
                            }

                            if (failedkgmusiclist != null
                        	    && failedkgmusiclist.size() > 0) {
                        	if (DebugLog.DEBUG) {
                        	    DebugLog.debug("BLUE-KGPlayerManager",
                                        "insertMusic Exception3, setHistory failedkgmusiclist.size() = "
                                            + failedkgmusiclist.size());
                        	}
                            }

                            // 把添加失败的歌曲添加到队列中去
                            HistoryCache.getInstance()
                        	    .setHistory(failedkgmusiclist);
                        }
                    } else {
                        // Reached when the result is negative, or still 0 after the retries run
                        // out. The song is kept in the cache for a later replay.
                        HistoryCache.getInstance()
                            .appendHistory(wrapper);
                        if (DebugLog.DEBUG) {
                            DebugLog.debug("BLUE-KGPlayerManager",
                                    "insertMusic Exception1, appendHistory wrapper.getDisplayName() = "
                                        + wrapper.getDisplayName());
                        }
                    }
                    
                    if (RunnerUtil.isRunModeEnabled()) {
                        RunModePlayRecorder.getInstance().record(wrapper);
                    }
                    
                } catch (SQLiteException ex) {
                    DebugLog.printException(ex);
                }
                break;
            case 2: {
                
                PlayRecordDao.updatePlayDuration((long) msg.arg1, (long) msg.arg2);
                
                // Flag 5 needs both the sender's boolean and a played duration in arg2 of at least
                // 30 * 1000 = 30000 ms. A null obj counts as false.
                Boolean reach30s = (Boolean)msg.obj;
                if (reach30s != null && 
                		reach30s.booleanValue() && msg.arg2 >= 30 * 1000) {
                	PlayRecordDao.updateRecordFlag(msg.arg1, 5);
                }
                KGMusicWrapper cw =
                    (KGMusicWrapper) getCurrentWrapper();
                // Health is reported only for songs with a non-zero play type, and only while
                // asyncLoadFlag is set.
                if (cw != null && cw.getPlayType() != 0 && asyncLoadFlag) {
                    DebugLog.warn("health", "playerManagerCallback.isUnhealthSpeed(): "
                            + listener.isUnhealthSpeed() + ", isUnhealthSpeed = true是不健康");
                	healthStatistics.reportHealth(listener.isUnhealthSpeed());
             	}
                DailyStatisticUtil.record();
            }
                break;

            case 3: {

                preloadSong(0);
            }
                break;

            case 4: {
                KGMusicWrapper kgwrapper = (KGMusicWrapper) msg.obj;
                reportPlayRecord(kgwrapper);
            }
            break;

            // This message is accepted and ignored on purpose.
            case 8: {
            }
            break;
            
            case 5: {
                SettingPreferences.getInstance().incrementPlayNum();
            }
            break;

            case 7: {// play error: skip to another song until the retry limit is reached
                // bufferPercent acts as the play-error skip counter and stays in 0..2. For
                // example, starting at 0, one error gives 1 and a skip, and another gives 2 and a
                // skip if the retry limit allows it. The next error resets it to 0 and pauses, so
                // there are at most two skips in a row.
                if (bufferPercent < 2) {
                    bufferPercent++;
                    if (bufferPercent < getRetryLimit()) {
                    	KGMusicWrapper cw =
                                (KGMusicWrapper) msg.obj;
                    	DebugLog.debug("chc", "check: " + msg.obj.getClass().getName() + "  mixId:" + cw.getMixId() + " now mixId:" + PlaybackServiceUtil.getCurrentMixId());
                    	// An error for a song that is no longer current is dropped, but the
                    	// counter has already been raised.
                    	if (cw.getMixId() != PlaybackServiceUtil.getCurrentMixId()) {
                    		return;
                    	}
                    	// Repeat mode 3 skips backwards and mode 1 skips forwards. Both record the
                    	// new current wrapper in queue. Any other mode is handed to
                    	// handlePlayError.
                    	if (repeatMode2 == 3) {
                            playPreviousSong(101);
                            queue.add(getCurrentWrapper());
                    	} else if (repeatMode2 == 1) {
                            if (DebugLog.DEBUG)
                            	DebugLog.print("next--mHowDoIfError == ERROR_NEXT");
                            resetStatus(102);
                            queue.add(getCurrentWrapper());
                    	} else {
                    		handlePlayError(65);
                    	}
                    } else {
                        sendPlayerBroadcast("com.zaltatro.android.music.musicservicecommand.pause");
                        sendPlayerBroadcast("com.zaltatro.android.music.playstatechanged");
                    }
                    
                } else {
                    bufferPercent = 0;
                    sendPlayerBroadcast("com.zaltatro.android.music.musicservicecommand.pause");
                    sendPlayerBroadcast("com.zaltatro.android.music.playstatechanged");
                    if (RunnerUtil.isRunnerRadioActive()) {
                        RunnerNotifier.notifyPlayError(context);
                    }
                }
            }
                break;

            case 12: {
                KGMusicWrapper kgmwrapper = (KGMusicWrapper) msg.obj;
                if (kgmwrapper != null) {
                    traceError(kgmwrapper, msg.arg1,
                            getSessionIndex());
                } else {
                    // A null wrapper cannot be traced, so a fixed exception code is reported
                    // instead.
                    ExceptionReporter.getInstance().report(11600063, 109);
                }
            }
                break;
                
            case 14: {
                KGMusicWrapper kgmwrapper =
                    (KGMusicWrapper) msg.obj;
                KGMusicWrapper wrapper2 =
                    (KGMusicWrapper) getCurrentWrapper();
                // The identity check drops delayed messages for a song that has stopped being
                // current by the time they are handled.
                if (kgmwrapper != null && kgmwrapper == wrapper2) {
                    addHistoryRecordDelay(msg.arg1,
                        kgmwrapper, wrapper2.getSourceTag());
                }
            }
                break;
                
            case 17: {
                KGMusicWrapper kgmwrapper =
                    (KGMusicWrapper) msg.obj;
                KGMusicWrapper wrapper2 =
                    (KGMusicWrapper) PlayerManager.this.currentWrapper;
                if (kgmwrapper != null && kgmwrapper == wrapper2) {
                    recordHistoryWithTime(msg.arg1,
                        kgmwrapper.getKGFile(), 60);
                }
            }
                break;
            case 15: {
                KGMusicWrapper w = (KGMusicWrapper) msg.obj;
                KGMusicWrapper current =
                    (KGMusicWrapper) PlayerManager.this.currentWrapper;
                if (w != null && w == current) {
                    recordFileHistory(msg.arg1, w.getKGFile());
                }
                
            }
        	break;
            } // switch
        }
    }

    public PlaybackHandler handler;
    private final EventCollector healthStatistics;

    
    public boolean autoPlay;

    
    private static class LoadInfoHelper {
    	
    	/**
    	 * Both fields are volatile because start, success and failure may be called from different
    	 * threads.
    	 */
    	private volatile LoadInfo reporter;
    	private volatile boolean reportFailed;
    	
    	public void startReport(int songType) {
    		reporter = LoadReporter.newBuilder()
					.setSongType(songType)
					.setTypeId(964257877)
					.setMaxDuration((long) Integer.MAX_VALUE).build();
			// Each new report clears the failed mark from the previous song.
			reportFailed = false;
    	}
    	
    	
    	public void reportSuccess() {
    		// After markFailed, success is suppressed until the next startReport. reportFailure
    		// does not check this flag.
    		if (reportFailed) {
    			if (DebugLog.DEBUG) {
    				DebugLog.info("LoadInfoHelper", "reportSucc-HasReportFail");
    			}
    			return;
    		}
    		// The volatile field is read once into a local, so the null check and the call use the
    		// same object even if startReport runs in between.
    		LoadInfo info = this.reporter;
    		if (info != null)
    			info.succeed();
    		if (DebugLog.DEBUG) {
    			DebugLog.info("LoadInfoHelper", "reportSucc");
    		}
    	}
    	
    	public void reportFailure() {
    		LoadInfo info = this.reporter;
    		if (info != null)
    			info.fail();
    		if (DebugLog.DEBUG) {
    			DebugLog.info("LoadInfoHelper", "reportFail");
    		}
    	}
    	
    	
    	public void markFailed() {
    		reportFailed = true;
    	}

    }
    
    private static class StepTimer {
    	
    	private volatile long startTime;
    	private volatile int code;
    	private String tag;
    	private List<Pair<String, Long>> marks = new ArrayList<Pair<String, Long>>();
    	private long elapsed;
    	
    	public void start() {
    		reset();
    		// elapsedRealtime is monotonic and includes deep sleep, so marks are not affected by
    		// wall-clock changes.
    		startTime = now();
    	}
    	
    	public void markEnd() {
    		addMark("e2");
    	}
    	
    	public void setCode(int a, int b) {
    		// This packs two parts into one number, e.g. setCode(3, 4) gives 34. It stays
    		// unambiguous only while b is between 0 and 9.
    		this.code = a * 10 + b;
    	}
    	
    	public void setTag(String tag) {
    		this.tag = tag;
    	}
    	
    	public void addMark(String name) {
    		marks.add(new Pair<String, Long>(name, now()));
    	}
    	
    	private long now() {
    		return SystemClock.elapsedRealtime();
    	}
    	
    	private void reset() {
    		// A startTime of -1 means no timing has started since the last reset.
    		startTime = -1;
    		code = 0;
    		tag = null;
    		elapsed = 0;
    		marks.clear();
    	}
    }


    private class WrapperSlot {
        private int index;
        private long timestamp;
        int changeCount;
        
        /**
         * Only index and the second long are kept; the wrapper and the first long are not stored.
         * changeCount captures changeCounter at creation, so later changes can be detected by
         * comparing against it.
         */
        public WrapperSlot(KGMusicWrapper wrapper, int index, long l, long l2) {
            this.index= index;
            timestamp = l2;
            changeCount = changeCounter.get();
        }
        
        @Override
        public String toString() {
            return "\n{" + index + ", " + timestamp + "}";
        }
    }
    
    
    private class CachedFile {
    	long delayMillis;
    	KGFile file;
    	
		public CachedFile(KGFile kgfile, long delayMillis) {
			this.delayMillis = delayMillis;
			this.file = kgfile;
		}
    	
    }
}
