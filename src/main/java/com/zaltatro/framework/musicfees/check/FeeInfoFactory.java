/*
 * Copies the fee-related fields of a song object into a new FeeSongBean or MusicFeeParams, picking
 * getters by the object's runtime type. Both builders test KGMusicForUI, KGMusic, KGFile, KGSong
 * and KGMusicWrapper in that order. A wrapper is read through its KGMusic when it has one,
 * otherwise through its KGFile, and its fee info comes from PurchaseUtils.getFeeInfo rather than a
 * fee extra. Null input or any other type gives null, with the class name logged in debug builds;
 * buildFeeSongBeanAny first unwraps a SongGroup to its song.
 */
package com.zaltatro.framework.musicfees.check;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.kpi.playsource.LongAudioFeeSource;

public class FeeInfoFactory {
	
	/**
	 * Returns a fresh bean per call, with the same seven fields filled for every supported type.
	 * The first matching instanceof branch wins, so the test order decides which getters read an
	 * object that matches more than one type.
	 */
	public static FeeSongBean buildFeeSongBean(Object mLocalConfig) {
		if (mLocalConfig == null) return null;
		FeeSongBean songBean = null;
		if (mLocalConfig instanceof KGMusicForUI) {
			songBean = new FeeSongBean();
			KGMusicForUI song = ((KGMusicForUI)mLocalConfig);
			songBean.failProcess = song.getFailProcess();
			songBean.oldCpy = song.getOldCpy();
			songBean.payType = song.getPayType();
			songBean.privilege = song.getPrivilege();
			songBean.albumId = song.getAlbumId();
			songBean.feeInfo = PurchaseUtils.toFeeInfo(song.getFeeExtra());
			songBean.sourceType = song.getSourceType();
		} else if (mLocalConfig instanceof KGMusic) {
			songBean = new FeeSongBean();
			KGMusic song = ((KGMusic)mLocalConfig);
			songBean.failProcess = song.getFailProcess();
			songBean.oldCpy = song.getOldCpy();
			songBean.payType = song.getPayType();
			songBean.privilege = song.getPrivilege();
			songBean.albumId = song.getAlbumId();
			songBean.feeInfo = PurchaseUtils.toFeeInfo(song.getFeeExtra());
			songBean.sourceType = song.getSourceType();
		} else if (mLocalConfig instanceof KGFile) {
			songBean = new FeeSongBean();
			KGFile song = ((KGFile)mLocalConfig);
			songBean.failProcess = song.getFailProcess();
			songBean.oldCpy = song.getOldCpy();
			songBean.payType = song.getPayType();
			songBean.privilege = song.getPrivilege();
			songBean.albumId = song.getAlbumId();
			songBean.feeInfo = PurchaseUtils.toFeeInfo(song.getFeeExtra());
			songBean.sourceType = song.getSourceType();
		} else if (mLocalConfig instanceof KGSong) {
			songBean = new FeeSongBean();
			KGSong song = ((KGSong)mLocalConfig);
			songBean.failProcess = song.getFailProcess();
			songBean.oldCpy = song.getOldCpy();
			songBean.payType = song.getPayType();
			songBean.privilege = song.getPrivilege();
			// KGSong holds its album id as a string, so it is parsed to a long here; the other
			// types pass it through directly.
			songBean.albumId = NumberParser.parseLong(song.getAlbumId());
			songBean.feeInfo = PurchaseUtils.toFeeInfo(song.getFeeExtra());
			songBean.sourceType = song.getSourceType();
		} else if (mLocalConfig instanceof KGMusicWrapper) {
			songBean = new FeeSongBean();
			KGMusicWrapper song = (KGMusicWrapper)mLocalConfig;
			// All fields come from one inner object: KGMusic when present, otherwise KGFile, which
			// is then dereferenced without a null check.
			if (song.hasKGMusic()) {
				songBean.privilege = song.getKGMusic().getPrivilege();
				songBean.payType = song.getKGMusic().getPayType();
				songBean.oldCpy = song.getKGMusic().getOldCpy();
				songBean.failProcess = song.getKGMusic().getFailProcess();
				songBean.albumId = song.getKGMusic().getAlbumId();
				songBean.sourceType = song.getKGMusic().getSourceType();
			} else {
				songBean.privilege = song.getKGFile().getPrivilege();
				songBean.payType = song.getKGFile().getPayType();
				songBean.oldCpy = song.getKGFile().getOldCpy();
				songBean.failProcess = song.getKGFile().getFailProcess();
				songBean.albumId = song.getKGFile().getAlbumId();
				songBean.sourceType = song.getKGFile().getSourceType();
			}
			// Fee info is taken from the wrapper as a whole, not from the inner object's fee
			// extra.
			songBean.feeInfo = PurchaseUtils.getFeeInfo(song);
		}
		else {
			// An unsupported type falls through with songBean still null; the class name is logged
			// only in debug builds.
			if (DebugLog.isDebug()) {
				DebugLog.log("fee-log", "exception:" + mLocalConfig.getClass().getName());
			}
		}
		
		return songBean;
	}
	
	public static FeeSongBean buildFeeSongBeanAny(Object mLocalConfig) {
		if (mLocalConfig == null) return null;
		
		// A SongGroup is unwrapped to its song, and a null song then yields null; any other
		// object, including one of an unsupported type, is passed on unchanged.
		if (mLocalConfig instanceof SongGroup){
			return buildFeeSongBean(((SongGroup)mLocalConfig).getSong());
		} else {
			return buildFeeSongBean(mLocalConfig);
		}
	}
	
	/**
	 * Uses the same type dispatch as buildFeeSongBean, adding hash, mix id, singer, display name,
	 * audio id, song name and fee source. Fields that a branch does not set keep the
	 * MusicFeeParams defaults.
	 */
	public static MusicFeeParams buildFeeStatisticsEntity(Object _object) {
		if (_object == null) {
			return null;
		}
		MusicFeeParams feeParams = null;
		if (_object instanceof KGMusicForUI) {
			feeParams = new MusicFeeParams();
			KGMusicForUI hashtag = ((KGMusicForUI) _object);
			feeParams.hash = hashtag.getHash();
			feeParams.mixId = hashtag.getMixId();
			feeParams.albumId = hashtag.getAlbumId();
			
			feeParams.failProcess = hashtag.getFailProcess();
            feeParams.oldCpy = hashtag.getOldCpy();
            feeParams.payType = hashtag.getPayType();
            feeParams.privilege = hashtag.getPrivilege();

			feeParams.singer = hashtag.getSinger();
			feeParams.displayName = hashtag.getDisplayName();
			
			// audioId is always stored as text via String.valueOf. Only this branch also passes
			// songName through String.valueOf, so a null name becomes the text "null"; the other
			// branches copy the name as is.
			feeParams.audioId = String.valueOf(hashtag.getAudioId());
			feeParams.songName = String.valueOf(hashtag.getSongName());
			
			feeParams.feeInfo = PurchaseUtils.toFeeInfo(hashtag.getFeeExtra());	
			// feeSource is computed from the object passed in, not from the cast reference; for a
			// wrapper that means the wrapper itself.
			feeParams.feeSource = LongAudioFeeSource.getFeeSource(_object);
			feeParams.sourceType = hashtag.getSourceType();
			feeParams.specialTag = hashtag.getSpecialTag();
		} else if (_object instanceof KGMusic) {
			feeParams = new MusicFeeParams();
			KGMusic hashtag = (KGMusic) _object;
			feeParams.hash = hashtag.getHash();
			feeParams.mixId = hashtag.getMixId();
			feeParams.albumId = hashtag.getAlbumId();

			feeParams.failProcess = hashtag.getFailProcess();
			feeParams.oldCpy = hashtag.getOldCpy();
			feeParams.payType = hashtag.getPayType();
			feeParams.privilege = hashtag.getPrivilege();

			feeParams.singer = hashtag.getSinger();
			feeParams.displayName = hashtag.getDisplayName();

			feeParams.audioId = String.valueOf(hashtag.getAudioId());
			feeParams.songName = String.valueOf(hashtag.getSongName());

			feeParams.feeInfo = PurchaseUtils.toFeeInfo(hashtag.getFeeExtra());
			feeParams.feeSource = LongAudioFeeSource.getFeeSource(_object);
			feeParams.sourceType = hashtag.getSourceType();
			feeParams.specialTag = hashtag.getSpecialTag();
		} else if (_object instanceof KGFile) {
			feeParams = new MusicFeeParams();
			KGFile hashtag = (KGFile) _object;
			
			// KGFile supplies no display name here, so one is built below from the song name and
			// singer; this branch sets no specialTag.
			feeParams.hash = hashtag.getHash();
			feeParams.mixId = hashtag.getMixId();
			feeParams.albumId = hashtag.getAlbumId();

			feeParams.failProcess = hashtag.getFailProcess();
			feeParams.oldCpy = hashtag.getOldCpy();
			feeParams.payType = hashtag.getPayType();
			feeParams.privilege = hashtag.getPrivilege();

			feeParams.singer = hashtag.getSinger();
			
			feeParams.audioId = String.valueOf(hashtag.getAudioId());
			feeParams.songName = hashtag.getSongName();
			// Song name comes first: song A with singer B gives "A - B". With no singer, the fixed
			// escaped text follows the dash; with no song name, displayName is left unset.
			if (!TextUtils.isEmpty(feeParams.songName) && !TextUtils.isEmpty(feeParams.singer)) {
				feeParams.displayName = feeParams.songName + " - " + feeParams.singer;
			} else if (!TextUtils.isEmpty(feeParams.songName)) {
				feeParams.displayName = feeParams.songName + " - \u672a\u77e5\u6b4c\u624b";
			}
			
			feeParams.feeInfo = PurchaseUtils.toFeeInfo(hashtag.getFeeExtra());	
			feeParams.feeSource = LongAudioFeeSource.getFeeSource(_object);
			feeParams.sourceType = hashtag.getSourceType();
		} else if (_object instanceof KGSong) {
			feeParams = new MusicFeeParams();
			KGSong hashtag = (KGSong) _object;
			feeParams.hash = hashtag.getHash();
			feeParams.mixId = hashtag.getMixId();
			// The string album id is parsed to a long, as in buildFeeSongBean.
			feeParams.albumId = NumberParser.parseLong(hashtag.getAlbumId());

			feeParams.failProcess = hashtag.getFailProcess();
			feeParams.oldCpy = hashtag.getOldCpy();
			feeParams.payType = hashtag.getPayType();
			feeParams.privilege = hashtag.getPrivilege();

			feeParams.singer = hashtag.getSinger();
			feeParams.displayName = hashtag.getDisplayName();
			
			feeParams.audioId = String.valueOf(hashtag.getAudioId());
			feeParams.songName = hashtag.getSongName();
			
			feeParams.feeInfo = PurchaseUtils.toFeeInfo(hashtag.getFeeExtra());	
			feeParams.feeSource = LongAudioFeeSource.getFeeSource(_object);
			feeParams.sourceType = hashtag.getSourceType();
			feeParams.specialTag = hashtag.getSpecialTag();
		} else if (_object instanceof KGMusicWrapper) {
			feeParams = new MusicFeeParams();
			KGMusicWrapper hashtag = (KGMusicWrapper) _object;
			// The inner KGMusic supplies every field, including display name and specialTag; the
			// KGFile branch below builds its display name instead and sets no specialTag.
			if (hashtag.hasKGMusic()) {
				feeParams.hash = hashtag.getKGMusic().getHash();
				feeParams.mixId = hashtag.getKGMusic().getMixId();
				feeParams.albumId = hashtag.getKGMusic().getAlbumId();

				feeParams.privilege = hashtag.getKGMusic().getPrivilege();
				feeParams.payType = hashtag.getKGMusic().getPayType();
				feeParams.oldCpy = hashtag.getKGMusic().getOldCpy();
				feeParams.failProcess = hashtag.getKGMusic().getFailProcess();

				feeParams.singer = hashtag.getKGMusic().getSinger();
				feeParams.displayName = hashtag.getKGMusic().getDisplayName();
				
				feeParams.audioId = String.valueOf(hashtag.getKGMusic().getAudioId());
				feeParams.songName = hashtag.getKGMusic().getSongName();
				feeParams.sourceType = hashtag.getKGMusic().getSourceType();
				feeParams.specialTag = hashtag.getKGMusic().getSpecialTag();
			} else {
				feeParams.hash = hashtag.getKGFile().getHash();
				feeParams.mixId = hashtag.getKGFile().getMixId();
				feeParams.albumId = hashtag.getKGFile().getAlbumId();
				feeParams.privilege = hashtag.getKGFile().getPrivilege();
				feeParams.payType = hashtag.getKGFile().getPayType();
				feeParams.oldCpy = hashtag.getKGFile().getOldCpy();
				feeParams.failProcess = hashtag.getKGFile().getFailProcess();
				feeParams.singer = hashtag.getKGFile().getSinger();
				
				feeParams.audioId = String.valueOf(hashtag.getKGFile().getAudioId());
				feeParams.songName = hashtag.getKGFile().getSongName();
				// This is the reverse of the plain KGFile branch: song A with singer B gives "B -
				// A" here. When the singer is missing, the fixed escaped text comes before the
				// dash.
				if (!TextUtils.isEmpty(feeParams.songName) && !TextUtils.isEmpty(feeParams.singer)) {
					feeParams.displayName = feeParams.singer + " - " + feeParams.songName;
				} else if (!TextUtils.isEmpty(feeParams.songName)) {
					feeParams.displayName = "\u672a\u77e5\u6b4c\u624b - " + feeParams.songName;
				}
				feeParams.sourceType = hashtag.getKGFile().getSourceType();
			}

			// Applies to both inner branches: fee info always comes from the whole wrapper.
			feeParams.feeInfo = PurchaseUtils.getFeeInfo((KGMusicWrapper) _object);	
			feeParams.feeSource = LongAudioFeeSource.getFeeSource(_object);
		}
		else {
			// An unsupported type leaves feeParams null; the class name is logged only in debug
			// builds.
			if (DebugLog.isDebug()) {
				DebugLog.log("fee-log", "createFunnelStatistProxy exception:"
						+ _object.getClass().getName());
			}
		}

		return feeParams;
	}
}
