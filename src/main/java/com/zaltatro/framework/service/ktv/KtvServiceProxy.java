/*
 * Exposes KTV recording, segue and merge operations as static calls on the object returned by the
 * inherited service(). Each wrapper makes one service call inside a try block, reports any
 * Exception to ExceptionReporter and swallows it, so callers never receive a failure. Wrappers
 * that return a value fall back to 0, which callers cannot tell apart from a real 0. Many wrapper
 * names differ from the service methods they call, so behaviour should be traced through the
 * service call, not the wrapper name.
 */
package com.zaltatro.framework.service.ktv;

import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.ktv.framework.service.KtvErrorListener;
import com.zaltatro.ktv.framework.service.KtvPitchListener;
import com.zaltatro.ktv.framework.service.KtvScoreListener;
import com.zaltatro.ktv.framework.service.KtvSessionCallback;
import com.zaltatro.ktv.framework.service.MergeSegmentListener;
import com.zaltatro.ktv.framework.service.PlayerCompletionListener;
import com.zaltatro.ktv.framework.service.PlayerErrorListener;

public class KtvServiceProxy extends PlaybackServiceUtil {
    
    /**
     * segueMode is passed unchanged to pauseKtv. The catch also covers any exception raised while
     * obtaining the service itself.
     */
    public static void setSegueMode(int segueMode) {
		try {
			service().pauseKtv(segueMode);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * setFormatType and setRecordFormat both forward their int to confirmKtvSong, so the two calls
	 * have the same effect.
	 */
	public static void setFormatType(int type) {
		try {
			service().confirmKtvSong(type);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void startSegueRecord(int segueId, String outputFile, long startRecordMs) {
		try {
			service().queueKtvSong(segueId, outputFile, startRecordMs);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setRecordFormat(int format) {
		try {
			service().confirmKtvSong(format);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setRecordingFlags(boolean playVumeter, boolean recordVumeter) {
		try {
			service().setKtvFlags(playVumeter, recordVumeter);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setRecordMode(int mode) {
		try {
			service().setKtvRole(mode);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * The three values are passed in the same order to the service's notifySegueUpdate.
	 */
	public static void startSegue(int startMs, int endMs, boolean originalMode) {
		try {
			service().notifySegueUpdate(startMs, endMs, originalMode);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * Both volumes are passed to getSegueValue, and 0 is returned when the call fails.
	 */
	public static int getMixLevel(int originalVolume, int kugouVolume) {
		try {
			return service().getSegueValue(originalVolume, kugouVolume);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
			return 0;
		}
	}

	public static void setVolumes(int nativeVolume, int mixVolume) {
		try {
			service().setSegueVolume(nativeVolume, mixVolume);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setMixVolume(int gain) {
		try {
			service().setKtvChannel(gain);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setStartPosition(int positionMs) {
		try {
			service().setKtvMode(positionMs);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * The listener is only handed on to createKtvRoom. If that call throws, this wrapper makes no
	 * callback, so a caller waiting on the listener hears nothing.
	 */
	public static void mergeRecordFiles(String destPath, String destaccompany, long accompanyStartMs, long accompanyEndMs, MergeSegmentListener listener) {
		try {
			service().createKtvRoom(destPath, destaccompany, accompanyStartMs, accompanyEndMs, listener);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setSpeed(int speed, int formatType) {
		try {
			service().setSegueMode(speed, formatType);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * All seven values and the listener go to joinKtvRoom in the same order. As with
	 * mergeRecordFiles, a failure produces no listener callback.
	 */
	public static void mergeSegueFiles(String recordFile, String accompanyPath, int firstFileStartMs, int betweenStartMs, int fileHandBetweenStartMs, int fileHandBetweenEndMs, int delayTime, MergeSegmentListener listener) {
		try {
			service().joinKtvRoom(recordFile, accompanyPath, firstFileStartMs, betweenStartMs, fileHandBetweenStartMs, fileHandBetweenEndMs, delayTime, listener);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setMixEnabled(int mix, boolean enable) {
		try {
			service().setKtvOption(mix, enable);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * A failed query returns 0, which looks the same as a real result of 0.
	 */
	public static int queryPosition(int originalAudioLen, int originalAudioOffset) {
		try {
			return service().queryKtvValue(originalAudioLen, originalAudioOffset);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
			return 0;
		}
	}

	public static void setSeekPosition(int postion) {
		try {
			service().setKtvTempo(postion);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * The long start time is forwarded unchanged to seekKtv.
	 */
	public static void setRecordTime(long startRecordMs) {
		try {
			service().seekKtv(startRecordMs);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setVolumeLevel(int volumeLevel) {
		try {
			service().setKtvVolume(volumeLevel);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static int getRecordState(int nativeLevel) {
		try {
			return service().getKtvCount(nativeLevel);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
			return 0;
		}
	}

	/**
	 * The result stays a long; on failure it is 0.
	 */
	public static long getRecordedTime(int nativeLevel) {
		try {
			return service().getKtvPosition(nativeLevel);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
			return 0;
		}
	}

	public static void startAccompanyRecord(String outputFile, String accompanyPath, int retryTime, long startRecordMs, long accompanyEndMs, String recorderType) {
		try {
			service().playKtvSongWithInfo(outputFile, accompanyPath, retryTime, startRecordMs, accompanyEndMs, recorderType);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void resetPlayer(int what) {
		try {
			service().setKtvRouting(what);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * The service takes an int: true becomes 1 and false becomes 0.
	 */
	public static void setRecordEnabled(boolean enabled) {
		try {
			service().setRecordEnabled(enabled ? 1 : 0);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * The long from getKtvDuration is narrowed to int, so values above 2147483647 wrap.
	 */
	public static int getPlayPosition(int retryTime) {
		try {
			return (int) service().getKtvDuration(retryTime);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
			return 0;
		}
	}

	public static int getRecordPosition() {
		try {
			return service().getKtvStatus();
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
			return 0;
		}
	}

	/**
	 * This and the other listener setters that take an int pass it unchanged alongside the
	 * listener; a null listener is forwarded as is.
	 */
	public static void setInfoListener(int error, KtvSessionCallback listener) {
		try {
			service().setInfoListener(error, listener);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setCompletionListener(int error, PlayerCompletionListener listener) {
		try {
			service().dispatchKtvEntity(error, listener);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void startRecord(String path, int format) {
		try {
			service().playKtvSong(path, format);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * Forwards to leaveKtvRoom with no arguments; failures are reported and not rethrown.
	 */
	public static void resetRecorder() {
		try {
			service().leaveKtvRoom();
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setPreparedListener(int error, KtvPitchListener listener) {
		try {
			service().setPreparedListener(error, listener);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * Forwards to stopKtv; since the exception is swallowed, callers cannot tell whether the
	 * release happened.
	 */
	public static void release() {
		try {
			service().stopKtv();
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setErrorListener(int error, PlayerErrorListener listener) {
		try {
			service().setErrorListener(error, listener);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	public static void setStopListener(int error, KtvScoreListener listener) {
		try {
			service().dispatchKtvCallback(error, listener);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}

	/**
	 * Unlike the other listener setters, this one sends only the listener, with no int, through
	 * sendKtvMessage.
	 */
	public static void setStartRecordListener(KtvErrorListener listener) {
		try {
			service().sendKtvMessage(listener);
		} catch (Exception e) {
			ExceptionReporter.getInstance().report(e);
		}
	}
}
