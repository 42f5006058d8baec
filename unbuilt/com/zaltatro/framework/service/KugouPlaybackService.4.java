package com.zaltatro.framework.service;

import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import com.zaltatro.android.app.personalfm.PersonalFmTracer;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.player.base.RightMenuBuilder;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.service.ServiceErrorHandler;
import com.zaltatro.crash.core.util.StackTraceUtil;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.audioad.log.AdLogger;
import com.zaltatro.framework.audioad.record.AdPlayRecorder;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.ktv.SeguePlayerManager;
import com.zaltatro.framework.service.ktv.SegueRecorderManager;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;
import com.zaltatro.framework.specialradio.playback.SpecialRadioHistory;
import com.zaltatro.framework.specialradio.playback.SpecialRadioPlayerManager;
import com.zaltatro.ktv.framework.service.KtvErrorListener;
import com.zaltatro.ktv.framework.service.KtvScoreListener;
import com.zaltatro.ktv.framework.service.MergeSegmentListener;
import com.zaltatro.ktv.framework.service.PlayerCompletionListener;

/**
 * Binder-side facade that forwards each remote call to a playback, KTV, ad or radio manager. Every
 * method catches Exception, passes it to ServiceErrorHandler and returns a fallback (0, false, "",
 * null or an empty array). A caller therefore cannot tell a failed call from a real zero or false
 * result. Throwables that are not Exceptions are not caught.
 */
public class KugouPlaybackService extends IPlaybackService.PlaybackServiceStub {

	public final int ktvSeekType;
	public final int bpmMessageWhat;

	public final int delayedMessageWhat;

	private final com.zaltatro.android.kuqun.player.KuqunPlayerCallback.Stub kuqunCallback;

	public KugouPlaybackService.PlaybackHandler playbackHandler;
	private PlayerManager playbackController;
	private HandlerThread handlerThread;
	/**
	 * Volatile so a write on one thread is seen by other threads without locking. A
	 * read-then-write on these flags is still not atomic.
	 */
	private volatile boolean isBinding;
	private volatile boolean isPreparing;
	private volatile boolean isFadingOut;

	private RightMenuBuilder[] audioEffects;

	/**
	 * Role 3 routes to the recorder side and any other role to the player side. The other KTV
	 * methods below that branch use the same selector value.
	 */
	@Override
	public void dispatchKtvEntity(int role, final PlayerCompletionListener completionListener) throws RemoteException {
		try {
			if (role == 3) {
				SegueRecorderManager.saveCurrentSegment().setCompletionListener(completionListener);
			} else {
				SeguePlayerManager.isReady().setCompletionListener(completionListener);
			}
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void sendKtvMessage(final KtvErrorListener listener) throws RemoteException {
		try {

			SegueRecorderManager.saveCurrentSegment().setStartRecordListener(listener);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	/**
	 * Type 3 installs a stop listener on the recorder; any other type sets the score callback on
	 * the player.
	 */
	@Override
	public void dispatchKtvCallback(int type, final KtvScoreListener listener) throws RemoteException {
		try {
			if (type == 3)
				SegueRecorderManager.saveCurrentSegment().setStopListener(listener);
			else
				SeguePlayerManager.isReady().setKtvCallback(listener);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvVolume(final int radio) throws RemoteException {
		try {
			SegueRecorderManager.saveCurrentSegment().setKtvVolume(radio);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvMode(final int recorderId) throws RemoteException {
		try {

			SegueRecorderManager.saveCurrentSegment().setKtvMode(recorderId);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvRole(final int role) throws RemoteException {
		try {

			SegueRecorderManager.saveCurrentSegment().setKtvRole(role);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	/**
	 * Both branches take playerId. On failure this returns 0, which looks the same as a real 0.
	 */
	@Override
	public int queryKtvValue(int role, final int playerId) throws RemoteException {
		try {
			if (role == 3){
				return SegueRecorderManager.saveCurrentSegment().notifySegueStart(playerId);
			}else{
				return SeguePlayerManager.isReady().setPlayVolume(playerId);
			}
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	/**
	 * Always queries the recorder; there is no player-side branch.
	 */
	@Override
	public int getKtvStatus() throws RemoteException {
		try {
			return SegueRecorderManager.saveCurrentSegment().getStatus();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	@Override
	public void joinKtvRoom(String roomurl, String roomHost, int userId, int duration, int permission, int roomId, int stageId, MergeSegmentListener listener) throws RemoteException{
		try {
			SegueRecorderManager.saveCurrentSegment().mergeSegueFiles(roomurl, roomHost, userId,
					duration, permission, roomId, stageId, listener);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvMuted(boolean muted) throws RemoteException {
		try {
			SegueRecorderManager.saveCurrentSegment().setMuted(muted);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void leaveKtvRoom() throws RemoteException {
			try {
				SegueRecorderManager.saveCurrentSegment().clearRecorder();
			} catch (Exception e) {
				ServiceErrorHandler.handleException(e);
			}

	}

	@Override
	public void createKtvRoom(String songUrl, String config, long start_ts, long end_ts, MergeSegmentListener listener) throws RemoteException {
		try {
			SegueRecorderManager.saveCurrentSegment().mergeMultiRecordFiles(songUrl,
					config, start_ts, end_ts, listener);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	/**
	 * A negative value stops the current segment. Zero or more sets the segment end in
	 * milliseconds, so 0 ends the segment at the start rather than stopping it.
	 */
	@Override
	public void seekKtv(final long stop) throws RemoteException {
		try {
			if (stop < 0) {
				SegueRecorderManager.saveCurrentSegment().stopRecordingSegment();
			} else {
				SegueRecorderManager.saveCurrentSegment().setSegmentEndMs(stop);
			}
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	/**
	 * rollId 3 reads the recorder position and any other value reads the player position. Returns
	 * 0 on failure.
	 */
	@Override
	public long getKtvPosition(int rollId) throws RemoteException {
		try {
			if (rollId == 3) {
				return SegueRecorderManager.saveCurrentSegment().getPosition();
			} else {
				return SeguePlayerManager.isReady().getPosition();
			}
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	/**
	 * The device check runs before startRecord inside the same try, so if the check throws,
	 * recording is not started.
	 */
	@Override
	public void playKtvSong(final String s, final int id) throws RemoteException {
		try {
			reportDeviceCheck();
			SegueRecorderManager.saveCurrentSegment().startRecord(s, id);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	// Passes the device id to the recorder; without one and without phone-state permission, marks it "noCheck".
	private void reportDeviceCheck() {

 		String did = DeviceInfoUtils.resolveDeviceIdInfo(false);

 		// An id of "0" is treated the same as an empty one.
 		if(!TextUtils.isEmpty(did) && !"0".equals(did)){
 			SegueRecorderManager.saveCurrentSegment().setDeviceId(did);
 		}else{
 			// When the id is missing but the permission is held, no device id is passed to the
 			// recorder at all.
 			boolean hasPermission = PermissionHandler.hasReadPhoneStatePermission();
 			if(!hasPermission){
 				SegueRecorderManager.saveCurrentSegment().setDeviceId("noCheck");
 			}
 		}
	}

	/**
	 * Uses the same order as playKtvSong, with the device check first. The third recorder argument
	 * is always 0L.
	 */
	@Override
    public void playKtvSongWithInfo(String name, String songId, int totalSlice, long msecs, long endTs, String mimeType) throws RemoteException {
        try {
        	reportDeviceCheck();
            SegueRecorderManager.saveCurrentSegment().startAccompanyRecord(name, msecs, 0L, songId, totalSlice, endTs, mimeType);
        } catch (final Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

	@Override
	public int getKtvCount(final int id) throws RemoteException {
		try {
			if (id == 3) {
				return SegueRecorderManager.saveCurrentSegment().getCount();
			} else {
				return SeguePlayerManager.isReady().getCount();
			}
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	@Override
	public void stopKtv() throws RemoteException {
		try {
			SegueRecorderManager.saveCurrentSegment().stopAndClean();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	/**
	 * For type 3 the recorder stops before the player finishes, and the player is finished for
	 * every type. Both calls share one try, so an exception from the recorder stop skips the
	 * player finish.
	 */
	@Override
	public void finishKtvSession(final int typeId) throws RemoteException {
		try {
			if (typeId == 3) {
				SegueRecorderManager.saveCurrentSegment().stop();
			}
			SeguePlayerManager.isReady().finish();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvRouting(final int routing) throws RemoteException {
		try {
			SeguePlayerManager.isReady().setRouting(routing);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public long getKtvDuration(final int id) throws RemoteException {
		try {
			if (id == 3) {
				return SegueRecorderManager.saveCurrentSegment().getDuration();
			} else {
				return SeguePlayerManager.isReady().getDuration();
			}
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	@Override
	public void queueKtvSong(final int type, final String s, final long start_pos) throws RemoteException {
		try {
			SeguePlayerManager.isReady().playSource(s, start_pos);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void confirmKtvSong(final int type) throws RemoteException {
		try {
			SeguePlayerManager.isReady().confirm();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	/**
	 * Type 3 stops only the current recording segment, which is the same call a negative seekKtv
	 * makes. Other types stop the player.
	 */
	@Override
	public void pauseKtv(final int type) throws RemoteException {
		try {
			if (type == 3)
				SegueRecorderManager.saveCurrentSegment().stopRecordingSegment();
			else
				SeguePlayerManager.isReady().stop();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvChannel(final int channels) throws RemoteException {
		try {
			SegueRecorderManager.saveCurrentSegment().setRecordGain(channels);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvFlags(final boolean b, final boolean b2) throws RemoteException {
		try {
			SegueRecorderManager.saveCurrentSegment().setFlags(b, b2);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvOption(final int cmd, final boolean value) throws RemoteException {
		try {
			SegueRecorderManager.saveCurrentSegment().setOption(cmd, value);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setKtvTempo(final int progress) throws RemoteException {
		try {
			SegueRecorderManager.saveCurrentSegment().setPlayVolume(progress);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

    @Override
    public long getAudioPosition() throws RemoteException {
        try {
            return getPlaybackController().getPlayingFileSize();
        } catch (Exception e) {
            ServiceErrorHandler.handleException(e);
            return 0;
        }
    }

    @Override
    public boolean isRadioPlaying() throws RemoteException {
        try {
            return AdPlayerManager.getInstance().isPlaying();
        } catch (Exception e) {
            ServiceErrorHandler.handleException(e);
            return false;
        }
    }

    @Override
    public boolean isPlayerActive() throws RemoteException {
        try {
            return PlayerManager.getInstance().isQueueLoaded();
        } catch (Exception e) {
            ServiceErrorHandler.handleException(e);
            return false;
        }
    }

    @Override
    public boolean isPlayerLooping() throws RemoteException {
        try {
            return PlayerManager.getInstance().isQueueActive();
        } catch (Exception e) {
            ServiceErrorHandler.handleException(e);
            return false;
        }
    }

    @Override
    public void setAudioAdEnabled(final boolean b) throws RemoteException {
        try {
            AudioAdManager.getInstance().setEnabled(b);
        } catch (final Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

    @Override
    public void setAudioAdMuted(final boolean b) throws RemoteException {
        try {
            AudioAdManager.getInstance().setPending(b);
        } catch (final Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

    @Override
    public void setAudioAdVisible(boolean b) throws RemoteException {
        try {
            AudioAdManager.getInstance().setSettingValue(b);
        } catch (Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

    @Override
    public void startAudioAd() throws RemoteException {
        try {
            AudioAdManager.getInstance().resetSetting();
        } catch (Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

    @Override
    public void stopAudioAd() throws RemoteException {
        try {
            AudioAdManager.getInstance().resetAdState();
        } catch (Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

	@Override
	public void pauseRadio(int autoResume) throws RemoteException {
		try {
			AdPlayerManager.getInstance().pause();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

    @Override
    public void nextRadio(int autoResume) throws RemoteException {
        try {
            AdPlayerManager.getInstance().playNext();
        } catch (final Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

    /**
     * Acts only while the queue is not active; otherwise the call does nothing. The skip is
     * recorded and logged before the queue is cleared, and then playback resumes with autoResume.
     */
    @Override
    public void skipAudioAd(int autoResume) throws RemoteException {
        try {
            if (!getPlaybackController().isQueueActive()) {
                AdPlayRecorder.getInstance().onSkip();
                AdLogger.log("skip");
                getPlaybackController().clearQueue();
                resumePlayback(autoResume);
            }
        } catch (final Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

    /**
     * Uses the same guard and logging as skipAudioAd, but refreshes the queue instead of clearing
     * it and does not resume playback.
     */
    @Override
    public void skipAudioAdPrevious(int autoResume) throws RemoteException {
        try {
            if (!getPlaybackController().isQueueActive()) {
                AdPlayRecorder.getInstance().onSkip();
                AdLogger.log("skip");
                getPlaybackController().refreshQueue();
            }
        } catch (final Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

	@Override
	public long getRadioDuration() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getDuration();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	@Override
	public long getRadioPosition() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getPosition();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	/**
	 * True means only that seekTo did not throw; it does not confirm the new position.
	 */
	@Override
	public boolean seekRadio(final int whereto) throws RemoteException {
		try {
			AdPlayerManager.getInstance().seekTo(whereto);
			return true;
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

	@Override
	public String getRadioTitle() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getTrackName();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return "";
		}
	}

	@Override
	public String getRadioArtist() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getDisplayName();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return "";
		}
	}

	@Override
	public String getRadioAlbum() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getArtist();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return "";
		}
	}

	@Override
	public KGMusicWrapper getRadioMusic() throws RemoteException {
		try {
			return AdPlayerManager.getInstance().getCurWrapper();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return null;
		}
	}

	//=======================个性FM========================
	@Override
	public void addSpecialRadio(final SpecialRadioEntity radio) throws RemoteException {
		try {
			SpecialRadioPlayerManager.getInstance().setSpecialRadio(radio);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public SpecialRadioEntity getSpecialRadio() throws RemoteException {
		try {
			return SpecialRadioPlayerManager.getInstance().getSpecialRadio();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return null;
		}

	}

	@Override
	public void addSpecialRadioTracks(final KGMusicWrapper[] tracks) throws RemoteException {
		try {
			SpecialRadioHistory.getInstance().setSongs(tracks);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void removeSpecialRadioTrack(final String radioName) throws RemoteException {
		try {
			SpecialRadioHistory.getInstance().setChannelKey(radioName);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	/**
	 * Falls back to an empty array rather than null, so callers can iterate the result directly.
	 */
	@Override
	public KGMusicWrapper[] getSpecialRadioTracks() throws RemoteException {
		try {
			return SpecialRadioHistory.getInstance().getSongs();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return new KGMusicWrapper[0];
		}
	}

	/**
	 * getSpecialRadio handles its own failures and returns null, so this returns null both when no
	 * radio is set and when the lookup fails. The catch here mainly covers getRadioKey.
	 */
	@Override
	public String getSpecialRadioName() throws RemoteException {
		try {
			final SpecialRadioEntity radio = this.getSpecialRadio();
			if (radio != null) {
				return radio.getRadioKey();
			}
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
		return null;
	}

	@Override
	public boolean isSpecialRadioOn() throws RemoteException {
		try {
			return SpecialRadioPlayerManager.getInstance().isRadioEnabled();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

	/**
	 * The fallback on failure is true, unlike most boolean queries in this class.
	 */
	@Override
	public boolean isSpecialRadioEmpty() throws RemoteException {
		try {
			return SpecialRadioPlayerManager.getInstance().isPlayerRadioActive();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return true;
		}
	}

	@Override
	public boolean isPersonalFmPlaying() throws RemoteException {
		try {
			return MusicRadioManager.getInstance().canPlayPrevious(false);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

	@Override
    public void setSpecialRadioLoop(final boolean loop) throws RemoteException {
        try {
            SpecialRadioPlayerManager.getInstance().onRadioModeChanged(loop);
        } catch (final Exception e) {
            ServiceErrorHandler.handleException(e);
        }
    }

    /**
     * Also falls back to true on failure.
     */
    @Override
    public boolean isSpecialRadioPrepared() throws RemoteException {
        try {
            return SpecialRadioPlayerManager.getInstance().isPlayingSpecialRadio();
        } catch (final Exception e) {
            ServiceErrorHandler.handleException(e);
            return true;
        }
    }

	@Override
	public boolean isSpecialRadioCached() throws RemoteException {
		try {
			return SpecialRadioPlayerManager.getInstance().isRadioCached();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

    @Override
    public void addSpecialRadioTrack(final KGMusicWrapper song) throws RemoteException {
        try {
        SpecialRadioPlayerManager.getInstance().resetNextSong(song);
    } catch (final Exception e) {
        ServiceErrorHandler.handleException(e);
    }

    }
    //=======================内核接口========================


	@Override
	public void setPlayMode2(final int mode) throws RemoteException {
		try {
			getPlaybackController().setStatus(mode);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public int getPlayMode() throws RemoteException {
		try {
			return getPlaybackController().getPlayType();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	@Override
	public void setPlayerIndex(final int index) throws RemoteException {
		try {
			getPlaybackController().setPlayType(index);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public boolean isShuffleOn() throws RemoteException {
		try {
			return getPlaybackController().isPlayingMusicFree();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

	@Override
	public boolean isRepeatOn() throws RemoteException {
		try {
			return getPlaybackController().hasPlayableSource();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

	@Override
	public void setPlayerPaused(final boolean isAutoPlay) throws RemoteException {
		try {
			getPlaybackController().setAutoPlay(isAutoPlay);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public int getQueueSize() throws RemoteException {
		try {
			return getPlaybackController().getQueueCount();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	@Override
	public void setQueueItemState(final int index, final boolean isLyc) throws RemoteException {
		try {
			getPlaybackController().applyPlayModeFull(index, isLyc, true);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public boolean isQueueLocked() throws RemoteException {
		try {
			return getPlaybackController().checkAndPreload();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
		return false;
	}

	@Override
	public int getQueueIndex() throws RemoteException {
		try {
			return getPlaybackController().getSessionIndex();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return 0;
		}
	}

	@Override
	public void setSessionIndex(final int mode) throws RemoteException {
		try {
			getPlaybackController().setSessionIndex(mode);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public AudioInfo getAudioInfo(final String path) throws RemoteException {
		try {
			return getPlaybackController().getAudioInfo(path);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return null;
		}
	}


	@Override
	public void setEqualizerBands(final int[] mBands) throws RemoteException {
		try {
			getPlaybackController().setEqualizerBands(mBands);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public String getCurrentHash() throws RemoteException {
		try {
			return getPlaybackController().getLastLyricHash();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return "";
		}
	}


	@Override
	public boolean isLowQuality() throws RemoteException {
		try {
			return getPlaybackController().isLowQuality();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

	@Override
	public boolean isCurrentLocal() throws RemoteException {
		try {
			return getPlaybackController().isSingleTrack();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

	@Override
	public boolean isPlayingOnline() throws RemoteException {
		try {
			return getPlaybackController().isAutoPlay();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}

	@Override
	public void setTrackName(final long id, final String newName) throws RemoteException {
		try {
			getPlaybackController().setWrapperTitle(id, newName);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void clearQueue() throws RemoteException {
		try {
			getPlaybackController().retryCurrent();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}

	@Override
	public void setQueue(final MusicConInfo[] musicConInfos) throws RemoteException {
		try {
			getPlaybackController().setMusicConInfos(musicConInfos);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
	}


	@Override
	public MusicConInfo getMusicConInfo(final String dmr_uri) throws RemoteException {
		try {
			return getPlaybackController().findMusicConInfo(dmr_uri);
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return null;
		}
	}

	/**
	 * Falls back to null, unlike getSpecialRadioTracks, so callers must check for null.
	 */
	@Override
	public MusicConInfo[] getQueue() throws RemoteException {
		try {
			return getPlaybackController().getMusicConInfos();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
		}
		return null;
	}


	/**
	 * A failure's stack trace is recorded in PersonalFmTracer before the common handler runs. The
	 * result is false on failure.
	 */
	@Override
	public boolean appendQueue(final MusicConInfo[] songs) throws RemoteException {
		try {
			return getPlaybackController().appendMusicConInfos(songs);
		} catch (final Exception e) {
			PersonalFmTracer.getInstance().recordError(StackTraceUtil.getStackTrace(e, 0, true));
			ServiceErrorHandler.handleException(e);
		}
		return false;
	}


	@Override
	public boolean isReady() throws RemoteException {
		try {
			return getPlaybackController().isReady();
		} catch (final Exception e) {
			ServiceErrorHandler.handleException(e);
			return false;
		}
	}



	private final SdCardReceiver networkReceiver;
}
